/*
 * These Robolectric tests cover three list pickers, each opened with a position extra of 0 and an
 * application session set up beforehand. A shared helper types into the picker's SearchView and
 * ticks one row's checkbox. The tests then check that the picker closes with RESULT_OK and returns
 * the ticked entity under its string-resource key. They also check that the typed query is written
 * back to the session, where the next opening of the same picker filters by it.
 */
package pl.velvevel.tlsdamages.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.RobolectricSupport;
import pl.velvevel.tlsdamages.Session;
import pl.velvevel.tlsdamages.db.LogLocDao;
import pl.velvevel.tlsdamages.db.SysKntDao;
import pl.velvevel.tlsdamages.db.SysOsbDao;
import pl.velvevel.tlsdamages.entity.LogLoc;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;

/** Contractor, person and location pickers over the local tables. */
public class PickerListActivitiesTest extends RobolectricSupport {

	private static <T extends ListOptionMenuActivity> T start(Class<T> picker, Session session) {
		// The session has to be set before the activity is built, because the kept filter is
		// already applied when the activity opens.
		app().setSession(session);
		// as FragmentAdditional starts the pickers
		Intent intent = new Intent(app(), picker).putExtra(app().getString(R.string.position), 0);
		// setup() runs the activity up to resumed, so the list has been filled by the time
		// settle() lets pending work finish.
		T activity = Robolectric.buildActivity(picker, intent).setup().get();
		settle();
		return activity;
	}

	/** The user types in the search field, then ticks a row; returns the picked extra. */
	private static Object typeAndTick(ListOptionMenuActivity activity, int searchId, String text, int row, int checkBoxId,
			int extraKey) {
		((SearchView) activity.findViewById(searchId)).setQuery(text, false);
		// setQuery with submit false filters on text change alone, and settle() lets the list
		// refresh before the row index is used, so the row index counts only filtered rows.
		settle();
		// getChildAt needs the row to be laid out as a child view, which holds for the first rows
		// of a short filtered list.
		activity.getListView().getChildAt(row).findViewById(checkBoxId).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(true, activity.isFinishing());
		// The result comes from the extras under the string value of extraKey, so a picker that
		// used another key would make this return null.
		return shadowOf(activity).getResultIntent().getExtras().get(activity.getString(extraKey));
	}

	@Test
	public void contractorPickerKeepsFilterAndReturnsTickedRow() {
		// Under the kept filter "pol", which ignores case, TOYOTA MOTOR POLAND and KIA POLSKA
		// match and AUTO-CARGO S.A. does not, which gives the count of 2 below.
		new SysKntDao(app()).insert(Arrays.asList(knt(11, "TOYOTA MOTOR POLAND"), knt(13, "KIA POLSKA"),
				knt(22, "AUTO-CARGO S.A.")));
		Session session = new Session();
		session.setSysKntFilterValue("pol");
		SysKntListActivity activity = start(SysKntListActivity.class, session);
		assertEquals(2, activity.getListView().getCount()); // the kept filter is applied on opening

		// Typing "Kia" leaves only KIA POLSKA, so row 0 is the entry with TLS id 13.
		TLSDamagesSysKnt picked = (TLSDamagesSysKnt) typeAndTick(activity, R.id.searchKnt, "Kia", 0, R.id.kntSelect,
				R.string.sysKnt);
		assertEquals(13, picked.getTlsId());
		// The session keeps the query exactly as typed, with its case, in place of the earlier
		// "pol".
		assertEquals("Kia", session.getSysKntFilterValue());
	}

	@Test
	public void personPickerReturnsTickedRow() {
		TLSDamagesSysOsb osb1 = new TLSDamagesSysOsb();
		osb1.setTlsId(31L);
		osb1.setFirstName("Marek");
		osb1.setSurname("Wiśniewski");
		TLSDamagesSysOsb osb2 = new TLSDamagesSysOsb();
		osb2.setTlsId(32L);
		osb2.setFirstName("Piotr");
		osb2.setSurname("Zieliński");
		new SysOsbDao(app()).insert(Arrays.asList(osb1, osb2));
		Session session = new Session();
		SysOsbListActivity activity = start(SysOsbListActivity.class, session);
		assertEquals(2, activity.getListView().getCount());

		// "PIOTR" still matches Piotr, so the search ignores case, and row 0 is the Zieliński
		// entry.
		TLSDamagesSysOsb picked = (TLSDamagesSysOsb) typeAndTick(activity, R.id.searchOsb, "PIOTR", 0, R.id.osbSelect,
				R.string.sysOsb);
		assertEquals("Zieliński", picked.getSurname());
		assertEquals("PIOTR", session.getSysOsbFilterValue());
	}

	@Test
	public void locationPickerReturnsTickedRow() {
		LogLocDao locDao = new LogLocDao(app());
		for (String code : new String[] { "PLA", "PLB", "TPO" }) {
			LogLoc loc = new LogLoc();
			// Each id is the table's last id plus one; the assertion that PLB gets id 2 relies on
			// the table starting empty, which makes the ids 1, 2 and 3 in loop order.
			loc.setTlsId(locDao.getLastId() + 1);
			loc.setCode(code);
			loc.setName1("Plac " + code);
			loc.setCity("Warszawa");
			loc.setCountry("PL");
			locDao.insert(loc);
		}
		Session session = new Session();
		session.setLogLocFilterValue("pl");
		LogLocListActivity activity = start(LogLocListActivity.class, session);
		// The code TPO does not contain "pl", yet all 3 rows show, so the filter also looks at
		// another field of the row, such as the name "Plac TPO" or the country "PL".
		assertEquals(3, activity.getListView().getCount());

		LogLoc picked = (LogLoc) typeAndTick(activity, R.id.searchLoc, "plb", 0, R.id.locSelect, R.string.logLoc);
		assertEquals("PLB", picked.getCode());
		assertEquals(2, picked.getTlsId());
		assertEquals("plb", session.getLogLocFilterValue());
	}
}
