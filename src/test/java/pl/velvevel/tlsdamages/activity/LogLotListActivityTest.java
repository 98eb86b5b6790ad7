package pl.velvevel.tlsdamages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.RobolectricSupport;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;
import pl.velvevel.tlsdamages.webservice.SysError;
import stubs.tls.TlsDamagesServer;

/** Picking a lot of the form's VIN at the chosen position. */
public class LogLotListActivityTest extends RobolectricSupport {

	/** The session as login and MagActivity leave it, with the VIN the Auto tab puts there. */
	private static LogLotListActivity start(String password, String vin, long magTlsId, String locCode) {
		// magId is 0 here; the lookup uses the position's tlsId and location code together with
		// the VIN.
		loggedIn(password, 0, magTlsId, locCode).setVin(vin);
		// as FragmentAdditional.chooseLogLot starts it
		Intent intent = new Intent(app(), LogLotListActivity.class).putExtra(app().getString(R.string.position), 0);
		LogLotListActivity activity = Robolectric.buildActivity(LogLotListActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	@Test
	public void tickedLotOfTheVinAndLocationIsReturned() {
		online();
		LogLotListActivity activity = start("haslo123", "JTDKB20U093123456", 2, "PLB");
		// Position 2, location PLB, has exactly one lot for this VIN.
		assertEquals(1, activity.getListView().getCount());
		// The lot's select control, not the row, sends the result back.
		activity.getListView().getChildAt(0).findViewById(R.id.lotSelect).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The lot comes back as an extra under the R.string.logLot key.
		TLSDamegesLogLot lot = (TLSDamegesLogLot) shadowOf(activity).getResultIntent().getExtras()
				.get(activity.getString(R.string.logLot));
		assertEquals(7003, lot.getTlsId());
		assertEquals("ZL/2024/7003", lot.getNrExternal());
		assertEquals(Long.valueOf(33), lot.getDriverTlsId());
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void emptyListWarningAndErrors() {
		// Without online() the device has no connection, and the lookup is replaced by an error
		// dialog.
		start("haslo123", "JTDKB20U093123456", 1, "PLA");
		assertEquals("Błąd: Brak połączenia z internetem.", dialogText(latestDialog()));

		online();
		// that car's lot is at another location
		LogLotListActivity activity = start("haslo123", "VF1RFB00X59876543", 1, "PLA");
		assertEquals(0, activity.getListView().getCount());
		assertEquals("Informacja: Nie znaleziono zleceń dla tego numeru VIN.", dialogText(latestDialog()));

		start("zle", "JTDKB20U093123456", 1, "PLA");
		assertEquals("Błąd: Błąd systemu TLS (SYS_ERR_006).", dialogText(latestDialog()));
	}

	/** The service out of reach: no lots and its error; back closes the error before the screen. */
	@Test
	public void serviceDownShowsAnEmptyListAndBackClosesTheDialogFirst() throws Exception {
		online();
		TlsDamagesServer.stop();
		LogLotListActivity activity;
		try {
			activity = start("haslo123", "JTDKB20U093123456", 2, "PLB");
		} finally {
			restartServer();
		}
		assertEquals(0, activity.getListView().getCount());
		// The error shown is the description of SYS_ERR_103.
		assertEquals("Błąd: " + activity.getString(SysError.getDescription(SysError.SYS_ERR_103)), dialogText(latestDialog()));

		shadowOf(activity).setIsTaskRoot(false); // started from the form
		// The first back press only closes the error dialog.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
