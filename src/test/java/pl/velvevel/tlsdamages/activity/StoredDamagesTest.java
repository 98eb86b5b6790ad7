/*
 * Robolectric tests that store damages straight through the DAOs, each with codes and a real PNG
 * photo, and then drive the list, edit, sending, VIN history and code-list screens through their
 * buttons and dialogs. Each test checks what the screens leave behind: database rows, files in the
 * images and archive directories, dialog messages and toasts. Android does not pass activity
 * results between these hand-built activities, so the tests pass them on with receiveResult. They
 * do this in the order the real back stack would. The tests share the app database, the session,
 * the image and archive directories and the stub service, and later steps depend on what earlier
 * steps in the same test stored or sent.
 */
package pl.velvevel.tlsdamages.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.RobolectricSupport;
import pl.velvevel.tlsdamages.db.ImageDao;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.db.SysOsbDao;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.db.SzkSzkDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.webservice.XMLManager;
import pl.velvevel.tlsdamages.widget.ImageCarActivity1;
import pl.velvevel.tlsdamages.widget.ImageCarActivity2;
import stubs.tls.TlsDamagesServer;

/** A stored damage edited, the damage list, sending to TLS, a VIN's history, a code list. */
@SuppressWarnings("unchecked")
public class StoredDamagesTest extends RobolectricSupport {

	/**
	 * Android hands the caller the result set when the activity starts finishing (a later setResult
	 * is lost); Robolectric keeps only the last one, so this records the first.
	 */
	public static class FirstResultKodList extends SzkKodListActivity {
		/**
		 * Stays null until the first finish() records the result code; the test compares it with
		 * Integer.valueOf(RESULT_OK).
		 */
		Integer sentCode;
		Intent sentData;

		@Override
		public void finish() {
			// isFinishing() is false only on the first finish() call, so later calls keep the
			// first recorded result.
			if (!isFinishing()) {
				sentCode = shadowOf(this).getResultCode();
				sentData = shadowOf(this).getResultIntent();
			}
			super.finish();
		}
	}

	/** The session as after logging in and choosing position 1. */
	private static void loggedIn() {
		// The login helper from the support class is followed by online(); without online() the
		// screens report the no-connection error, as the data synchronisation test shows.
		loggedIn("haslo123", 1, 1, "PLA");
		online();
	}

	/**
	 * A yard damage with one photo and a code (a front bumper scratch) for each V1/V2 mark given,
	 * or one unmarked code, stored as TabsActivity's save stores it.
	 */
	private static long storeDamage(String vin, long locTlsId, String... txts) throws Exception {
		TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
		szk.setVin(vin);
		szk.setEventPlace("PLAC");
		szk.setEventDate("2024-05-06 07:08");
		szk.setRegisterDate("2024-05-06 07:08");
		szk.setApplicant("jan.kowalski");
		szk.setCauseTLSId(504);
		szk.setLocTLSId(locTlsId);
		SzkSzkDao szkDao = new SzkSzkDao(app());
		szkDao.insert(szk);
		// The row just inserted gets its id from getLastId, and every code and the image below are
		// linked to the damage through setSzkId with this id.
		long id = szkDao.getLastId();
		// With no marks given, one code with a null mark is stored; ("V1", null, "V2") stores
		// three codes in that order.
		for (String txt : txts.length == 0 ? new String[] { null } : txts) {
			TLSDamagesSzkKod kod = new TLSDamagesSzkKod();
			kod.setKod01TlsId(101L);
			kod.setKod01Name("Zderzak przedni");
			kod.setKod01Value("10");
			kod.setKod02TlsId(201L);
			kod.setKod02Name("Rysa");
			kod.setKod03TlsId(302L);
			kod.setKod03Name("2 - 5 cm");
			kod.setTxt(txt);
			kod.setSzkId(id);
			new SzkKodDao(app()).insert(kod);
		}
		// The file name joins the part name and the VIN; later tests look for this exact name in
		// the archive, or delete it to make the photo go missing.
		File photo = new File(FormConst.getTlsDamagesImagesDir(), "Zderzak_przedni_" + vin + ".png");
		// A blank 40 by 30 PNG is enough for the sending path to read and encode the photo.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		ImageField image = new ImageField();
		image.setFileName(photo.getName());
		image.setFilePath(photo.getPath());
		image.setSzkId(id);
		new ImageDao(app()).insert(image);
		return id;
	}

	/** The TLS sending screen as the main menu opens it (every form selected). */
	private static TLSynchronizeFormActivity openSending() {
		Intent intent = new Intent(app(), TLSynchronizeFormActivity.class)
				.putExtra(app().getString(R.string.szkSzk), new TLSDamagesSzkSzk());
		TLSynchronizeFormActivity sync = Robolectric.buildActivity(TLSynchronizeFormActivity.class, intent).setup().get();
		// settle() runs the work the screen posted while loading its list, so the rows exist
		// before a test ticks them.
		settle();
		return sync;
	}

	private static void tickRow(ListView list, int position, int checkBoxId) {
		// getChildAt indexes the rows currently laid out, and performClick toggles the checkbox,
		// so a second call on the same row unticks it.
		list.getChildAt(position).findViewById(checkBoxId).performClick();
	}

	private static void answer(int button) {
		// Always acts on the most recently shown dialog, so each call must follow the action that
		// opened that dialog.
		click(latestDialog().findViewById(button));
	}

	private static View buttonWithText(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		// This takes the first view whose text equals the string resource and throws if no such
		// view is found; it is used for action buttons that have no id the test can reach.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Ticks the list's first row, edits it to the cause "Transport" and saves it, not printed. */
	private static TabsActivity editFirstRow(SzkSzkListActivity list) {
		tickRow(list.listView, 0, R.id.szkSelect);
		list.findViewById(R.id.editButton).performClick();
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		settle();
		((Spinner) tabs.findViewById(R.id.cause_spinner)).setSelection(0);
		tabs.findViewById(R.id.saveButton).performClick();
		answer(R.id.dialog_negative_btn); // not printed
		// After the print question is declined, the form asks whether to send the edited damage;
		// the caller answers that dialog.
		assertEquals(tabs.getString(R.string.confirmation_of_sending_question_after_edit),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		return tabs;
	}

	/** The list shown again, with the result of the closed form. */
	private static void backToList(SzkSzkListActivity list, TabsActivity tabs) {
		assertTrue(tabs.isFinishing());
		// The form's own intent, result code and data are passed to the list, as Android would do
		// when the form closes; the list then refreshes from them.
		shadowOf(list).receiveResult(tabs.getIntent(), shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
		settle();
	}

	@Test
	public void editFromListUpdatesTheRowAndOpensSendingWithIt() throws Exception {
		loggedIn();
		TLSDamagesSysDic cause = new TLSDamagesSysDic();
		cause.setTlsId(501);
		cause.setName("Transport");
		cause.setParentName("SZK_PRZYCZYNY");
		new SysDicDao(app()).insert(cause);
		long id = storeDamage("TST9EDIT000000009", 1);
		SzkSzkListActivity list = Robolectric.buildActivity(SzkSzkListActivity.class).setup().get();
		SzkSzkAdapter listed = (SzkSzkAdapter) list.listView.getAdapter();

		TabsActivity tabs = editFirstRow(list);
		answer(R.id.dialog_negative_btn); // not sent now
		backToList(list, tabs);
		// The list's existing adapter shows the new cause without the list being rebuilt.
		assertEquals(501, listed.getItem(0).getCauseTLSId());

		tabs = editFirstRow(list);
		answer(R.id.dialog_positive_btn); // send now
		assertEquals(501, new SzkSzkDao(app()).getById(id).getCauseTLSId());
		// Saving the edit kept a single code and a single photo; neither was duplicated or
		// dropped.
		assertEquals(1, new SzkKodDao(app()).getBySzkId(id).size());
		assertEquals(1, new ImageDao(app()).getBySzkId(id).size());
		assertTrue(tabs.isFinishing());
		Intent send = shadowOf(tabs).getNextStartedActivity();
		TLSynchronizeFormActivity sync = Robolectric.buildActivity(TLSynchronizeFormActivity.class, send).setup().get();
		SzkSzkAdapter rows = (SzkSzkAdapter) sync.listView.getAdapter();
		// The sending screen opened from the form has only the edited damage selected, not every
		// stored one.
		assertEquals(1, rows.getSelected().size());
		assertEquals(id, rows.getSelected().get(0).getId());
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		answer(R.id.dialog_positive_btn);
		backToList(list, tabs);
		// After the damage is sent it is removed, so the refreshed list is empty.
		assertEquals(0, listed.getCount());
	}

	@Test
	public void listSearchesSelectsAllRemovesAndCleansTheArchive() throws Exception {
		loggedIn();
		storeDamage("TST10LISTA0000010", 1);
		storeDamage("TST10LISTB0000010", 1);
		SzkSzkListActivity list = Robolectric.buildActivity(SzkSzkListActivity.class).setup().get();
		SzkSzkAdapter rows = (SzkSzkAdapter) list.listView.getAdapter();
		assertEquals(2, rows.getCount());
		// a row shown again for a damage without a doer (id 0) shows none
		TLSDamagesSysOsb driver = new TLSDamagesSysOsb();
		driver.setTlsId(31);
		driver.setFirstName("Marek");
		driver.setSurname("Wiśniewski");
		new SysOsbDao(app()).insert(driver);
		// Doer 31 is resolved through the person dictionary inserted above and shown as surname
		// then first name.
		rows.getItem(0).setDoerOsbTLSId(31);
		rows.getItem(1).setDoerOsbTLSId(0);
		View row = rows.getView(0, null, list.listView);
		assertEquals("Wiśniewski Marek", ((TextView) row.findViewById(R.id.doerOsb)).getText().toString());
		// Row 0's view is reused here, so the name it showed must be cleared for doer 0, not left
		// in place.
		assertEquals("", ((TextView) rows.getView(1, row, list.listView).findViewById(R.id.doerOsb)).getText().toString());

		// With nothing ticked, removing only shows a warning, and the positive button closes it.
		list.findViewById(R.id.removeButton).performClick();
		assertEquals(list.getString(R.string.layout_no_selected_objects_to_remove),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		answer(R.id.dialog_positive_btn);

		((SearchView) list.findViewById(R.id.searchSzk)).setQuery("listb", false);
		assertEquals(1, rows.getCount());
		assertEquals("TST10LISTB0000010", rows.getItem(0).getVin());
		list.findViewById(R.id.szkSelectAll).performClick(); // ticks only the rows shown
		list.findViewById(R.id.removeButton).performClick();
		answer(R.id.dialog_positive_btn);
		// Only the ticked row shown by the search was removed; the other damage is still in the
		// database.
		assertEquals(1, new SzkSzkDao(app()).getAll().size());
		assertEquals("TST10LISTA0000010", new SzkSzkDao(app()).getAll().get(0).getVin());
		assertEquals(1, rows.getCount());

		// The archive holds a stray XML file, and cleaning after confirmation deletes it and
		// reports success in a toast.
		File archived = new File(FormConst.getTlsDamagesArchDir(), "android_id_7.TMP");
		assertTrue(archived.createNewFile());
		click(list.findViewById(R.id.cleanButton));
		assertEquals(list.getString(R.string.layout_archive_clear_question),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		answer(R.id.dialog_positive_btn);
		assertFalse(archived.exists());
		assertEquals(list.getString(R.string.info_action_completed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsTheSelectedValidFormsArchivesAndRemovesThem() throws Exception {
		loggedIn();
		long sent = storeDamage("TST11SEND00000011", 1);
		storeDamage("TST11NOLOC0000011", -1); // yard damage without a location
		TLSynchronizeFormActivity sync = openSending();
		// Sending every form while one has no location (-1) stops with SZK_ERR_1008.
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		answer(R.id.dialog_positive_btn);
		assertEquals(sync.getString(R.string.SZK_ERR_1008),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		answer(R.id.dialog_positive_btn);
		// Both damages are still stored, so the failed send removed nothing.
		assertEquals(2, new SzkSzkDao(app()).getAll().size());

		tickRow(sync.listView, 1, R.id.szkSelect); // the stored one with a location
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		answer(R.id.dialog_positive_btn);
		assertEquals(sync.getString(R.string.info_action_completed), ShadowToast.getTextOfLatestToast());
		// Only the damage without a location remains, and the sent one's codes and image rows are
		// deleted with it.
		assertEquals(1, new SzkSzkDao(app()).getAll().size());
		assertEquals(0, new SzkKodDao(app()).getBySzkId(sent).size());
		assertEquals(0, new ImageDao(app()).getBySzkId(sent).size());
		String arch = FormConst.getTlsDamagesArchDir();
		// The sent photo ends up in the archive directory under its original name.
		assertTrue(new File(arch, "Zderzak_przedni_TST11SEND00000011.png").exists());
		// The XML is archived as android_id_<damage id>.TMP and read back as UTF-8.
		String xml = new String(Files.readAllBytes(new File(arch, "android_id_" + sent + ".TMP").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(xml.contains("<VIN>TST11SEND00000011</VIN>"));
		assertTrue(xml.contains("<SZK_KODO1_TLS_ID>101</SZK_KODO1_TLS_ID>"));
		Matcher photo = Pattern.compile("<SZK_FILE_BASE64>([^<]*)</SZK_FILE_BASE64>").matcher(xml);
		assertTrue(photo.find());
		// Carriage returns are escaped as &#13; inside the Base64 text, so they are stripped
		// first, and the MIME decoder skips the remaining line breaks.
		byte[] jpeg = Base64.getMimeDecoder().decode(photo.group(1).replace("&#13;", ""));
		// The stored PNG comes out starting with the JPEG start-of-image bytes, so the photo is
		// re-encoded as JPEG for sending.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { jpeg[0], jpeg[1] });

		// The sent row is gone and no other row is ticked, so sending now gives SZK_ERR_1013.
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton)); // nothing ticked now
		assertEquals(sync.getString(R.string.SZK_ERR_1013),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		// getDescription maps an error code to the string resource the dialog shows.
		assertEquals(R.string.SZK_ERR_1013, SysError.getDescription(SysError.SZK_ERR_1013));

		// the XML and the photos are closed; an XML file that cannot be written is an error, not a success
		assertFalse(openIn(new File(arch, "android_id_" + sent + ".TMP")));
		assertFalse(openIn(new File(arch, "Zderzak_przedni_TST11SEND00000011.png")));
		File picture = new File(FormConst.getTlsDamagesImagesDir(), "picture.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		ImageField image = new ImageField();
		image.setFilePath(picture.getPath());
		TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
		szk.setImages(new ArrayList<>(List.of(image)));
		// The directory "missing" does not exist under the data directory, so the XML cannot be
		// written, and the result is SYS_ERR_102.
		assertEquals(SysError.SYS_ERR_102, XMLManager.saveSzkToXMLFile(FormConst.getTlsDamagesDataDir() + "missing/szk.TMP", szk));
		// The picture read for that failed write is not left open either.
		assertFalse(openIn(picture));
	}

	@Test
	public void historyOfAVinShowsASentDamageItsDescriptionAndCodes() throws Exception {
		loggedIn();
		storeDamage("TST12HIST00000012", 1);
		TLSynchronizeFormActivity sync = openSending();
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		answer(R.id.dialog_positive_btn);
		// The history screen lists damages for the VIN held in the session.
		app().getSession().setVin("TST12HIST00000012");

		SzkSzkInfoListActivity info = Robolectric.buildActivity(SzkSzkInfoListActivity.class).setup().get();
		// The damage sent above comes back from the service as the single history entry.
		assertEquals(1, info.listView.getAdapter().getCount());
		click(info.findViewById(R.id.showInfoButton));
		// Showing details with nothing ticked only warns.
		assertEquals(info.getString(R.string.layout_no_selected_objects),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		answer(R.id.dialog_positive_btn);
		tickRow(info.listView, 0, R.id.szkInfoSelect);
		click(info.findViewById(R.id.showInfoButton));
		// The description combines the event date and place, the cause text and the part, damage
		// and size names of the code.
		assertEquals("2024-05-06 07:08 PLAC, Manewrowanie na placu: Zderzak przedni Rysa 2 - 5 cm",
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		answer(R.id.dialog_positive_btn);
		click(info.findViewById(R.id.szkKodsButton));
		Intent kods = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(SzkKodListActivity.class.getName(), kods.getComponent().getClassName());
		// The codes of the ticked entry go to the code list as a serializable ArrayList under the
		// kods_list key.
		ArrayList<?> codes = (ArrayList<?>) kods.getSerializableExtra(info.getString(R.string.kods_list));
		assertEquals("Rysa", ((TLSDamagesSzkKod) codes.get(0)).getKod02Name());

		// back closes an open warning only; after a warning closed by its button, back closes the list
		tickRow(info.listView, 0, R.id.szkInfoSelect); // unticked
		shadowOf(info).setIsTaskRoot(false); // started from the form
		click(info.findViewById(R.id.showInfoButton));
		// The "nothing selected" warning from showInfoButton is open here, so the first back press
		// only closes it.
		info.onBackPressed();
		assertFalse(info.isFinishing());
		click(info.findViewById(R.id.szkKodsButton));
		answer(R.id.dialog_positive_btn);
		info.onBackPressed();
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		// the service out of reach: its error over an empty list
		TlsDamagesServer.stop();
		try {
			info = Robolectric.buildActivity(SzkSzkInfoListActivity.class).setup().get();
		} finally {
			restartServer();
		}
		assertEquals(0, info.listView.getAdapter().getCount());
		// With the service stopped, the history loads no rows and shows SYS_ERR_103.
		assertEquals(info.getString(R.string.SYS_ERR_103), ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void codeListOfAHistoryEditsAddsRemovesAndHandsTheListBack() throws Exception {
		loggedIn();
		camera();
		TLSynchronizeDataActivity data = Robolectric.buildActivity(TLSynchronizeDataActivity.class).setup().get();
		settle();
		// Downloading the dictionaries first gives the code screen its spinners and the car
		// pictures their parts.
		click(data.findViewById(R.id.forwardButton)); // the dictionaries of the code screen and car pictures
		// The three codes are stored as V1, unmarked, then V2, and the history lists them in that
		// order.
		storeDamage("TST13KODS00000013", 1, "V1", null, "V2");
		TLSynchronizeFormActivity sync = openSending();
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		answer(R.id.dialog_positive_btn);
		TabsActivity form = Robolectric.buildActivity(TabsActivity.class, new Intent()
				.putExtra(app().getString(R.string.szkSzk), new TLSDamagesSzkSzk())).setup().get();
		settle();
		((EditText) form.findViewById(R.id.autoVinText)).setText("TST13KODS00000013");
		// Checking a VIN on the form opens its history, and the form stays behind it to receive
		// photos.
		click(form.findViewById(R.id.buttonCheckVin));
		SzkSzkInfoListActivity info = startedBy(form, shadowOf(form).getNextStartedActivity(), SzkSzkInfoListActivity.class);
		tickRow(info.listView, 0, R.id.szkInfoSelect);
		click(info.findViewById(R.id.szkKodsButton));
		FirstResultKodList list = startedBy(info, shadowOf(info).getNextStartedActivity(), FirstResultKodList.class);
		// All three codes of the entry are listed.
		assertEquals(3, list.listView.getAdapter().getCount());

		tickRow(list.listView, 1, R.id.kodSelect); // the code marked neither V1 nor V2
		buttonWithText(list, R.string.actionEditSzkKod).performClick();
		SzkKodActivity kod = startedBy(list, shadowOf(list).getNextStartedActivity(), SzkKodActivity.class);
		((Spinner) kod.findViewById(R.id.wielkosc_spinner)).setSelection(1); // after the empty entry
		click(kod.findViewById(R.id.cameraButton));
		takePhoto(kod); // goes to the form behind the history
		// The photo is added to the form behind the history, not to the code.
		assertEquals(1, form.getSzkSzk().getImages().size());
		click(kod.findViewById(R.id.saveButton));
		shadowOf(list).receiveResult(kod.getIntent(), shadowOf(kod).getResultCode(), shadowOf(kod).getResultIntent());
		// After the edit, the unmarked code has the new size "do 2 cm" and is listed after the V1
		// and V2 codes.
		assertEquals("[Zderzak przedni/2 - 5 cm/V1, Zderzak przedni/2 - 5 cm/V2, Zderzak przedni/do 2 cm/]",
				codes(((SzkKodAdapter) list.listView.getAdapter()).getAll()));

		buttonWithText(list, R.string.actionAddSzkKod).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		ImageCarActivity1 left = startedBy(list, add, ImageCarActivity1.class);
		left.findViewById(R.id.moreButton).performClick();
		Intent switched = shadowOf(left).getNextStartedActivity();
		assertTrue((switched.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0); // answers the list
		ImageCarActivity2 right = startedBy(left, switched, ImageCarActivity2.class);
		// Touching the middle of the second car picture picks the part that the final list shows
		// for the added code.
		touchCar(right, 0.5f, 0.5f);
		SzkKodActivity added = startedBy(right, shadowOf(right).getNextStartedActivity(), SzkKodActivity.class);
		click(added.findViewById(R.id.cameraButton));
		takePhoto(added);
		assertEquals(2, form.getSzkSzk().getImages().size());
		click(added.findViewById(R.id.saveButton));
		// The added code goes back to the car picture, which finishes; its result then goes to the
		// list under the intent the list originally started.
		shadowOf(right).receiveResult(added.getIntent(), shadowOf(added).getResultCode(), shadowOf(added).getResultIntent());
		assertTrue(right.isFinishing());
		shadowOf(list).receiveResult(add, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());

		buttonWithText(list, R.string.action_remove_selected).performClick(); // the edited code, still ticked
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		shadowOf(list).setIsTaskRoot(false); // started from another screen
		list.onBackPressed();
		// Back on a list that is not the task root returns RESULT_OK with the changed codes.
		assertEquals(Integer.valueOf(Activity.RESULT_OK), list.sentCode);
		// The edited code is gone, and the added code has a part but no size or mark.
		assertEquals("[Zderzak przedni/2 - 5 cm/V1, Zderzak przedni/2 - 5 cm/V2, Drzwi przednie prawe//]",
				codes((ArrayList<TLSDamagesSzkKod>) list.sentData.getSerializableExtra(list.getString(R.string.kods_list))));
		// Editing the history's codes leaves the form's own code list empty.
		assertEquals(0, form.getSzkSzk().getKods().size());
	}

	/**
	 * Formats each code as part name, size and mark joined by slashes, in list order, so a whole
	 * list can be compared as one string.
	 */
	private static String codes(List<TLSDamagesSzkKod> kods) {
		List<String> codes = new ArrayList<>();
		for (TLSDamagesSzkKod kod : kods)
			codes.add(kod.getKod01Name() + "/" + kod.getKod03Name() + "/" + kod.getTxt());
		return codes.toString();
	}

	@Test
	public void backWithTheQuestionOpenClosesOnlyTheQuestion() throws Exception {
		loggedIn();
		storeDamage("TST11BACK00000011", 1);
		TLSynchronizeFormActivity sync = openSending();
		// Sending opens a confirmation question, which the test leaves unanswered.
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		Dialog question = latestDialog();
		// Back with the question open closes only the question; the screen stays and nothing is
		// sent.
		sync.onBackPressed();
		assertFalse(question.isShowing());
		assertFalse(sync.isFinishing());
		assertEquals(1, new SzkSzkDao(app()).getAll().size());

		// With no dialog open, back finishes the screen.
		sync.onBackPressed();
		assertTrue(sync.isFinishing());
	}

	@Test
	public void formWhosePhotoIsGoneStaysAndItsErrorShows() throws Exception {
		loggedIn();
		storeDamage("TST11NOPIC0000011", 1);
		// The photo file is deleted while its image row stays in the database.
		assertTrue(new File(FormConst.getTlsDamagesImagesDir(), "Zderzak_przedni_TST11NOPIC0000011.png").delete());
		TLSynchronizeFormActivity sync = openSending();
		click(sync.findViewById(R.id.synchronizeSelectedFormsButton));
		answer(R.id.dialog_positive_btn);
		assertEquals(sync.getString(R.string.SYS_ERR_101),
				((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		// The failed send keeps the damage stored.
		assertEquals(1, new SzkSzkDao(app()).getAll().size());
	}
}
