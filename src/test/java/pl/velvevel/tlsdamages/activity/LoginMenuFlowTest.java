/*
 * Drives the login, position and menu screens the way a user would, one screen at a time. start()
 * opens the screen an intent names and settles it, next() takes the intent a screen started, and
 * logIn() chains the two from LoginActivity to MagActivity. The connection comes only from
 * online(), so tests that never call it run offline. Offline they rely on users stored by
 * storeUser(), which the app checks against the typed password. Other checks read state back
 * through app().getSession(), the DAOs, the latest dialog and the latest toast.
 */
package pl.velvevel.tlsdamages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.RobolectricSupport;
import pl.velvevel.tlsdamages.Session;
import pl.velvevel.tlsdamages.db.MagPosDao;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.db.SysOsbDao;
import pl.velvevel.tlsdamages.db.SysUsrDao;
import pl.velvevel.tlsdamages.entity.SysUsr;
import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;

/** Log in online/offline, login suggestions, log out and leave, the position, the main menu. */
public class LoginMenuFlowTest extends RobolectricSupport {

	/** The action bar's menu as AppCompat built it from R.menu.main. */
	private static Menu actionBarMenu(Activity activity) {
		// AppCompat builds the action bar menu inside an ActionMenuView somewhere under the decor
		// view, so it has to be found by walking the view tree.
		return findMenu(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first ActionMenuView's menu, or null if there is none.
	 * Views that are not ViewGroups are checked against the loop condition and have no children
	 * searched.
	 */
	private static Menu findMenu(View v) {
		if (v instanceof ActionMenuView) {
			return ((ActionMenuView) v).getMenu();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Menu m = findMenu(((ViewGroup) v).getChildAt(i));
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails at once if the intent opens a different screen than the test expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		// Clears what the new screen started while settling, so next() later returns only intents
		// caused by the test.
		shadowOf(activity).clearNextStartedActivities(); // e.g. the login screen's permission request
		return activity;
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
	}

	/** Logs in from the launcher screen with the login button and opens the screen it starts. */
	private static MagActivity logIn(String user, String password) {
		// Login button, then the screen login started; the login screen must finish once it has
		// started it.
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		type(login, user, password);
		click(login.findViewById(R.id.loginButton));
		assertTrue(login.isFinishing());
		return start(MagActivity.class, next(login));
	}

	/**
	 * Clicks a button of the latest dialog and checks that the click closed it.
	 */
	private static void answer(int buttonId) {
		Dialog dialog = latestDialog();
		click(dialog.findViewById(buttonId));
		assertFalse(dialog.isShowing());
	}

	/**
	 * One dictionary row under SZKKOD_ADAMPOL_ELEMENTY_PL. With it stored, confirming a position
	 * opens the menu instead of asking to synchronize.
	 */
	private static void storeElementDictionary() {
		TLSDamagesSysDic dic = new TLSDamagesSysDic();
		dic.setTlsId(9001);
		dic.setName("Drzwi");
		dic.setValue("100");
		dic.setParentName("SZKKOD_ADAMPOL_ELEMENTY_PL");
		new SysDicDao(app()).insert(dic);
	}

	/** A user stored by an earlier login on this device. */
	private static void storeUser(String login, String password) {
		SysUsr usr = new SysUsr();
		usr.setLogin(login);
		usr.setPassword(password);
		// Each stored user gets the next tlsId after the last one, so two calls give two separate
		// rows.
		usr.setTlsId(new SysUsrDao(app()).getLastId() + 1L);
		usr.setOsb(new TLSDamagesSysOsb());
		new SysUsrDao(app()).insert(usr);
	}

	@Test
	public void onlineLoginStoresPositionsAndUserAndOpensPositions() {
		online();
		MagActivity mag = logIn("jan.kowalski", "haslo123");

		Session session = app().getSession();
		assertEquals("jan.kowalski", session.getLogin());
		assertEquals("haslo123", session.getPassword());
		StringBuilder stored = new StringBuilder();
		for (TLSDamagesMagPos p : new MagPosDao(app()).getAll()) {
			stored.append(p.getTlsId()).append(p.getLocCode()).append(' ');
		}
		// Both positions are stored in order, PLA with tlsId 1 and then PLB with tlsId 2.
		assertEquals("1PLA 2PLB ", stored.toString());
		// getMapByLogin matches from the start of the login; an empty string returns every user.
		assertEquals("haslo123", new SysUsrDao(app()).getMapByLogin("jan.kowalski").get("jan.kowalski").getPassword());

		Spinner spinner = mag.findViewById(R.id.mag_spinner);
		assertEquals(2, spinner.getCount());
		// The spinner lists the two positions and shows the first one selected.
		assertEquals("Plac A - brama północna", spinner.getSelectedItem().toString());
		Menu menu = actionBarMenu(mag);
		assertFalse(menu.findItem(R.id.action_login).isVisible());
		assertTrue(menu.findItem(R.id.action_logout).isVisible());
	}

	@Test
	public void wrongPasswordFromTheMenuShowsTheServerError() {
		online();
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		Menu menu = actionBarMenu(login);
		assertTrue(menu.findItem(R.id.action_login).isVisible());
		assertFalse(menu.findItem(R.id.action_logout).isVisible());
		type(login, "jan.kowalski", "lato2024");
		// The login item of the action bar menu runs the same login as the button.
		menu.performIdentifierAction(R.id.action_login, 0);
		settle();

		// This screen shows the server's bare error code, while other screens add a description.
		assertEquals("Błąd: SYS_ERR_006", dialogText(latestDialog()));
		assertNull(app().getSession());
		assertNull(next(login));
		assertFalse(login.isFinishing());
		// A refused login stores no user under a login starting with "jan".
		assertTrue(new SysUsrDao(app()).getMapByLogin("jan").isEmpty());
		answer(R.id.dialog_positive_btn);
	}

	@Test
	public void offlineLoginSetsSessionAndStoresEachUser() {
		storeUser("anna.nowak", "zima2024");
		storeUser("jan.kowalski", "haslo123");
		logIn("anna.nowak", "zima2024");
		assertEquals("anna.nowak", app().getSession().getLogin());
		// An offline login sets the session but no position.
		assertNull(app().getSession().getMagPos());

		// the next user on this device, still without a connection
		app().setSession(null);
		logIn("jan.kowalski", "haslo123");
		assertEquals("jan.kowalski", app().getSession().getLogin());
		// Both users remain stored with their own passwords after two offline logins.
		Map<String, SysUsr> users = new SysUsrDao(app()).getMapByLogin("");
		assertEquals(2, users.size());
		assertEquals("zima2024", users.get("anna.nowak").getPassword());
		assertEquals("haslo123", users.get("jan.kowalski").getPassword());
	}

	@Test
	public void typingOffersStoredLoginsAndPickingFillsThePassword() {
		online();
		logIn("jan.kowalski", "haslo123");
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		EditText loginField = login.findViewById(R.id.login);
		EditText passwordField = login.findViewById(R.id.password);

		// A text that starts no stored login shows no suggestions.
		loginField.setText("x");
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		loginField.setText("ja");
		// "ja" starts the login stored by the online login above, so the popup offers it.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		assertEquals(1, popup.getMenu().size());
		assertEquals("jan.kowalski", popup.getMenu().getItem(0).getTitle().toString());

		// Picking a suggestion fills in the login and that user's stored password.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		assertEquals("jan.kowalski", loginField.getText().toString());
		assertEquals("haslo123", passwordField.getText().toString());
	}

	@Test
	public void logoutAsksThenLoginScreenEndsTheSessionOnTheServer() {
		online();
		MagActivity mag = logIn("jan.kowalski", "haslo123");

		// The logout item asks for confirmation; No leaves the screen open.
		actionBarMenu(mag).performIdentifierAction(R.id.action_logout, 0);
		assertEquals("Wylogowanie: Czy na pewno wylogować?", dialogText(latestDialog()));
		answer(R.id.dialog_negative_btn);
		assertFalse(mag.isFinishing());

		// Back on the positions screen asks the same question; Yes finishes it and starts the
		// login screen.
		mag.onBackPressed();
		assertEquals("Wylogowanie: Czy na pewno wylogować?", dialogText(latestDialog()));
		answer(R.id.dialog_positive_btn);
		assertTrue(mag.isFinishing());

		// The login screen ends the session on the server, then clears it and reports the finished
		// operation in a toast.
		LoginActivity login = start(LoginActivity.class, next(mag));
		assertNull(app().getSession());
		assertEquals("Operacja zakończona.", ShadowToast.getTextOfLatestToast());
		Menu menu = actionBarMenu(login);
		assertTrue(menu.findItem(R.id.action_login).isVisible());
		assertFalse(menu.findItem(R.id.action_logout).isVisible());
	}

	@Test
	public void logoutOfflineAndRefusedLogout() {
		// a session opened offline with a password the server refuses: its logout is refused
		storeUser("jan.kowalski", "zle-haslo");
		// Offline, the stored password is accepted even though the server would refuse it.
		logIn("jan.kowalski", "zle-haslo");
		online();
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		// Opened online with that session, the login screen shows the server's refusal, and the
		// session stays.
		assertEquals("Błąd: Błąd systemu TLS (SYS_ERR_006).", dialogText(latestDialog()));
		assertEquals("jan.kowalski", app().getSession().getLogin());
		answer(R.id.dialog_positive_btn);

		// the logout item of the login screen, without a connection: the session ends on the device
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(false);
		// Offline, the logout item clears the session and starts LoginActivity again.
		actionBarMenu(login).performIdentifierAction(R.id.action_logout, 0);
		settle();
		assertNull(app().getSession());
		assertEquals(LoginActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void backOnLoginScreenAsksBeforeLeaving() {
		LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
		// Back asks before closing the app; No keeps it open.
		login.onBackPressed();
		assertEquals("Wyjście: Czy zamknąć aplikację?", dialogText(latestDialog()));
		answer(R.id.dialog_negative_btn);
		login.onBackPressed();
		Dialog question = latestDialog();
		login.onBackPressed(); // back again closes the question
		assertFalse(question.isShowing());
		assertFalse(login.isFinishing());

		// Yes on the exit question finishes the login screen.
		login.onBackPressed();
		answer(R.id.dialog_positive_btn);
		assertTrue(login.isFinishing());
	}

	@Test
	public void confirmedPositionOpensMenuOrAsksToSynchronize() {
		online();
		MagActivity mag = logIn("jan.kowalski", "haslo123");
		// Without a dictionary, confirming asks whether to download the base data.
		click(mag.findViewById(R.id.confirmButton));
		assertEquals("Synchronizacja: Brak słowników w bazie. Czy pobrać dane podstawowe z TLS?", dialogText(latestDialog()));
		answer(R.id.dialog_negative_btn);
		assertNull(next(mag));
		click(mag.findViewById(R.id.confirmButton));
		// Yes starts the data synchronization screen and finishes the positions screen.
		answer(R.id.dialog_positive_btn);
		assertEquals(TLSynchronizeDataActivity.class.getName(), next(mag).getComponent().getClassName());
		assertTrue(mag.isFinishing());

		storeElementDictionary();
		mag = start(MagActivity.class, new Intent(app(), MagActivity.class));
		((Spinner) mag.findViewById(R.id.mag_spinner)).setSelection(1);
		click(mag.findViewById(R.id.confirmButton));
		assertEquals(GridMenuActivity.class.getName(), next(mag).getComponent().getClassName());
		assertEquals("PLB", app().getSession().getMagPos().getLocCode());
		assertEquals(2, app().getSession().getMagPos().getTlsId());
	}

	@Test
	public void noPositionChosenIsAnError() {
		storeUser("anna.nowak", "zima2024");
		// An offline login stores no positions, so there is nothing to choose.
		MagActivity mag = logIn("anna.nowak", "zima2024"); // offline: no positions stored
		click(mag.findViewById(R.id.confirmButton));
		assertEquals("Błąd: Nie wybrano magazynu.", dialogText(latestDialog()));
		answer(R.id.dialog_positive_btn);
		assertNull(next(mag));
		// The error keeps the screen, starts nothing and leaves the position unset.
		assertNull(app().getSession().getMagPos());
	}

	@Test
	public void menuTilesOpenTheirScreensAndBackReturnsToPositions() {
		online();
		storeElementDictionary();
		MagActivity mag = logIn("jan.kowalski", "haslo123");
		click(mag.findViewById(R.id.confirmButton));
		GridMenuActivity menu = start(GridMenuActivity.class, next(mag));

		GridView grid = menu.findViewById(R.id.gridView1);
		// Tiles 0 to 3 open these screens, in this order.
		Class<?>[] opened = { TabsActivity.class, SzkSzkListActivity.class, TLSynchronizeDataActivity.class,
				TLSynchronizeFormActivity.class };
		for (int i = 0; i < opened.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent intent = next(menu);
			assertEquals(opened[i].getName(), intent.getComponent().getClassName());
			if (i == 0) {
				// The first tile passes a new damage record with the login as applicant and
				// TRANSPORT as event place.
				TLSDamagesSzkSzk szk = (TLSDamagesSzkSzk) intent.getSerializableExtra(menu.getString(R.string.szkSzk));
				assertEquals("jan.kowalski", szk.getApplicant());
				assertEquals("TRANSPORT", szk.getEventPlace());
			}
		}
		assertFalse(menu.isFinishing());
		// Back on the menu goes back to the positions screen and finishes the menu.
		menu.onBackPressed();
		assertEquals(MagActivity.class.getName(), next(menu).getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void offlineLoginRefusesAnUnknownUserOrAnotherPassword() {
		storeUser("jan.kowalski", "haslo123");
		// Offline, an unknown user and a known user with another password get the same
		// no-connection error, and no session.
		for (String[] typed : new String[][] { { "anna.nowak", "zima2024" }, { "jan.kowalski", "zle-haslo" } }) {
			LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
			type(login, typed[0], typed[1]);
			click(login.findViewById(R.id.loginButton));
			assertEquals("Błąd: Brak połączenia z internetem.", dialogText(latestDialog()));
			assertNull(app().getSession());
			assertNull(next(login));
			assertFalse(login.isFinishing());
			answer(R.id.dialog_positive_btn);
		}
	}

	@Test
	public void loginScreenOpenedOfflineWithASessionEndsItAndGivesWay() {
		// A session and no connection: the login screen clears the session and finishes itself.
		loggedIn("haslo123", 1, 1, "PLA");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
		settle();
		assertNull(app().getSession());
		assertTrue(login.isFinishing());
	}

	@Test
	public void usersStoredTogetherOrByUpdateKeepTheirPerson() {
		TLSDamagesSysOsb osb = new TLSDamagesSysOsb();
		osb.setTlsId(31);
		osb.setFirstName("Marek");
		osb.setSurname("Wiśniewski");
		// The person is stored first, then the user that refers to it.
		new SysOsbDao(app()).insert(osb);
		SysUsr usr = new SysUsr();
		usr.setTlsId(7);
		usr.setLogin("marek.w");
		usr.setPassword("lato2024");
		usr.setOsb(osb);
		SysUsrDao usrDao = new SysUsrDao(app());
		// Inserting a list of users keeps each one's person, found again through a login prefix.
		usrDao.insert(Arrays.asList(usr));
		assertEquals("Wiśniewski", usrDao.getMapByLogin("marek").get("marek.w").getOsb().getSurname());
		// get() returns the one stored user with its person.
		SysUsr only = usrDao.get(); // the only stored user
		assertEquals(7, only.getTlsId());
		assertEquals("Wiśniewski", only.getOsb().getSurname());

		usr.setTlsId(8);
		usr.setLogin("marek.x");
		// update() stores the new tlsId and login and keeps the user's person.
		usrDao.update(usr);
		assertEquals("Wiśniewski", usrDao.getMapByLogin("marek.x").get("marek.x").getOsb().getSurname());
	}
}
