/*
 * Robolectric tests of the base-data screen, which downloads dictionaries, contractors and people
 * in a chain when the forward button is pressed. start() puts a session with the given password in
 * place and builds the screen, and settle() runs the queued tasks. The tests check the stored row
 * counts and their summary, error dialogs that stop the chain, and where back and backward lead:
 * to the menu after success and to MagActivity otherwise.
 */
package pl.velvevel.tlsdamages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.RobolectricSupport;
import pl.velvevel.tlsdamages.Session;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.db.SysKntDao;
import pl.velvevel.tlsdamages.db.SysOsbDao;

/** Base data synchronisation. */
public class TLSynchronizeDataActivityTest extends RobolectricSupport {

	private static TLSynchronizeDataActivity start(String password) {
		// Each start uses a new session holding only a login and a password, so no earlier login
		// state carries over.
		Session session = new Session();
		session.setLogin("jan.kowalski");
		session.setPassword(password);
		app().setSession(session);
		TLSynchronizeDataActivity activity = Robolectric.buildActivity(TLSynchronizeDataActivity.class).setup().get();
		settle(); // also hands AsyncTasks to the executor settle() runs
		return activity;
	}

	@Test
	public void synchronizeStoresAndCountsThenBackGoesToMenu() {
		online();
		TLSynchronizeDataActivity activity = start("haslo123");
		click(activity.findViewById(R.id.forwardButton));

		// 5 groups from dics.tsv (20+7+5+6+6 rows) plus an empty first entry in each of the first four.
		assertEquals(49, new SysDicDao(activity).getCount());
		assertEquals(6, new SysKntDao(activity).getCount());
		assertEquals(4, new SysOsbDao(activity).getCount());
		assertEquals("Dywaniki (T01)", new SysDicDao(activity).getByTlsId(401L).getName());
		// The summary shows the same three counts read from the DAOs, trimmed of surrounding
		// whitespace.
		assertEquals("Stan bazy danych:\n\nSłowniki: 49\n\nKontrahenci: 6\n\nOsoby: 4",
				((EditText) activity.findViewById(R.id.dbContentEditText)).getText().toString().trim());
		assertFalse(latestDialog().isShowing()); // the last progress dialog is gone, no error

		click(activity.findViewById(R.id.backwardButton));
		assertEquals(GridMenuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void errorsStopTheChainAndBackGoesToPositions() {
		// Without online() the first download fails with the no-connection error.
		TLSynchronizeDataActivity activity = start("haslo123");
		click(activity.findViewById(R.id.forwardButton));
		assertEquals("Błąd: Brak połączenia z internetem.", dialogText(latestDialog()));

		online();
		// The wrong password makes the service answer SYS_ERR_006, and the chain stops before
		// storing any dictionaries or contractors.
		activity = start("zle");
		click(activity.findViewById(R.id.forwardButton));
		assertEquals("Błąd: Błąd systemu TLS (SYS_ERR_006).", dialogText(latestDialog()));
		assertEquals(0, new SysDicDao(activity).getCount());
		assertEquals(0, new SysKntDao(activity).getCount());

		// Closing the error with its button and then pressing back opens MagActivity.
		latestDialog().findViewById(R.id.dialog_positive_btn).findViewById(R.id.button).performClick();
		activity.onBackPressed();
		assertEquals(MagActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWithTheErrorOpenClosesItThenGoesOn() {
		TLSynchronizeDataActivity activity = start("haslo123");
		click(activity.findViewById(R.id.forwardButton));
		Dialog error = latestDialog();
		// Back with the error open closes the error only, with no finish and no new activity.
		activity.onBackPressed();
		assertFalse(error.isShowing());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The second back press, with no dialog open, goes to MagActivity.
		activity.onBackPressed();
		assertEquals(MagActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
