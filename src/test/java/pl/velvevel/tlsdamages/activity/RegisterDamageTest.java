/*
 * These tests register a damage through the real screens, starting from the form that the main
 * menu's first grid item opens. Each external app or other screen that the form starts is answered
 * by passing a result back into its caller. The helpers open, back and answer each take the
 * caller's next started intent in turn, so they must be called in the order the screens start.
 * Dialogs are checked by the end of their message, then closed through their positive or negative
 * button. After saving, the tests read the database through the DAOs to check the stored damage,
 * codes and images.
 */
package pl.velvevel.tlsdamages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.util.Base64;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import pl.velvevel.tlsdamages.Comparators;
import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.Fragment.FragmentSignature;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.RobolectricSupport;
import pl.velvevel.tlsdamages.db.ImageDao;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.db.SzkSzkDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.widget.ImageCarActivity1;
import pl.velvevel.tlsdamages.widget.ImageCarActivity2;

/**
 * Registering a damage and its codes from the main menu. Scanner, camera and the pickers of other
 * screens are answered as they answer; note, date, car pictures and the code screen run.
 */
public class RegisterDamageTest extends RobolectricSupport {

	/** Logged in at position "Plac B" (TLS id 2, local row 7), dictionaries synchronized. */
	@Before
	public void loggedIn() throws Exception {
		camera();
		loggedIn("haslo123", 7, 2, "PLB");
		online();
		// Pressing forward on the synchronization screen fills the local dictionaries, so the
		// cause, element and size spinners have entries in every test.
		TLSynchronizeDataActivity sync = Robolectric.buildActivity(TLSynchronizeDataActivity.class).setup().get();
		settle();
		click(sync.findViewById(R.id.forwardButton));
	}

	@Test
	public void registerDamage() {
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800001");
		page(tabs, 1);
		pick(tabs, R.id.lotButton, "logLot", lot());
		// 8e: the lot's driver has to sign
		FragmentSignature pad = null;
		// The loop keeps the last FragmentSignature among the pager's fragments, so the pad can be
		// queried directly.
		for (Fragment tab : tabs.getSupportFragmentManager().getFragments())
			pad = tab instanceof FragmentSignature ? (FragmentSignature) tab : pad;
		// No signature is returned while nothing has been drawn.
		assertNull(pad.saveSignature());
		save(tabs);
		// The first save is refused with this error, because the picked lot has a driver and
		// nothing has been signed.
		click(answer(SysError.getDescription(SysError.SZK_ERR_1014), true));
		page(tabs, 4);
		sign(tabs);
		// A PNG file starts with one byte followed by the letters "PNG", so bytes 1 to 3 of the
		// decoded signature prove that it is a PNG image.
		assertEquals("PNG", new String(Base64.decodeBase64(pad.saveSignature()), 1, 3));
		save(tabs);
		click(answer(R.string.confirmation_of_take_foto_cmr_question, false));
		// Answering yes to printing is what gives the flag-to-print value of 1 checked below.
		click(answer(R.string.confirmation_of_to_print_question, true));

		assertTrue(tabs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
		TLSDamagesSzkSzk row = new SzkSzkDao(app()).getAll().get(0);
		assertEquals("JTDKB20U093800001", row.getVin());
		assertEquals(7003, row.getLotTLSId());
		// The cause spinner was never touched, so its first entry is stored; eventData selects
		// index 3 and gets 504, three ids further on.
		assertEquals(501, row.getCauseTLSId());
		assertEquals(2, row.getLocTLSId()); // the position's TLS id, not its local row id
		assertEquals(1, row.getFlagToPrint());
		assertEquals("VIN_JTDKB20U093800001.png", new ImageDao(app()).getBySzkId(row.getId()).get(0).getFileName());
	}

	@Test
	public void vin() {
		TabsActivity tabs = openForm();
		EditText field = tabs.findViewById(R.id.autoVinText);
		// The 20-character scan is cut to its first 17 characters, the length of a VIN, which
		// drops "XYZ".
		scan(tabs, "JTDKB20U093800002XYZ");
		assertEquals("JTDKB20U093800002", field.getText().toString());
		assertEquals("JTDKB20U093800002", tabs.getSzkSzk().getVin());
		ImageField vinImage = tabs.getSzkSzk().getImages().get(0);
		assertEquals("VIN_JTDKB20U093800002.png", vinImage.getFileName());
		// The scanner's barcode image is copied into the app's images directory under the
		// VIN-based name, and the copied file is not empty.
		assertTrue(new File(FormConst.getTlsDamagesImagesDir(), vinImage.getFileName()).length() > 0);

		click(tabs.findViewById(R.id.buttonCheckVin));
		assertStarted(tabs, SzkSzkInfoListActivity.class);
		// The VIN check hands the VIN on through the session rather than through an intent extra.
		assertEquals("JTDKB20U093800002", app().getSession().getVin());
		click(tabs.findViewById(R.id.buttonClearVin));
		assertEquals("", field.getText().toString());
		// A 12-character VIN is refused by the check with SZK_ERR_1004.
		field.setText("JTDKB20U0938");
		click(tabs.findViewById(R.id.buttonCheckVin));
		click(answer(SysError.getDescription(SysError.SZK_ERR_1004), true));

		// a scanned code that is no VIN: its error, cancelled, clears the field
		scan(tabs, "5901234123457");
		AlertDialog invalid = (AlertDialog) latestDialog();
		assertEquals(app().getString(SysError.getDescription(SysError.SZK_ERR_1004)), shadowOf(invalid).getMessage());
		// The dialog is cancelled rather than closed with a button, so clearing the field must
		// happen on cancel as well.
		invalid.cancel();
		settle();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void eventData() {
		TabsActivity tabs = openForm();
		page(tabs, 1);
		tabs.findViewById(R.id.lotButton).performClick();
		// The lot picker is refused until a VIN is set.
		click(answer(SysError.getDescription(SysError.SZK_ERR_1003), true)); // no VIN yet
		scan(tabs, "JTDKB20U093800003");
		// pick returns the intent that the button started, so the test can check which picker
		// activity it targets.
		assertEquals(LogLotListActivity.class.getName(), pick(tabs, R.id.lotButton, "logLot", lot()).getComponent().getClassName());
		assertEquals("ZL/2024/7003", text(tabs, R.id.lotTextId));
		pick(tabs, R.id.victimButton, "sysKnt", knt(12, "RENAULT POLSKA"));
		pick(tabs, R.id.doerKntButton, "sysKnt", knt(22, "AUTO-CARGO S.A."));
		TLSDamagesSysOsb driver = new TLSDamagesSysOsb();
		driver.setTlsId(34);
		driver.setFirstName("Krzysztof");
		driver.setSurname("Wójcik");
		assertEquals(SysOsbListActivity.class.getName(), pick(tabs, R.id.doerOsbButton, "sysOsb", driver).getComponent().getClassName());
		assertEquals("RENAULT POLSKA", text(tabs, R.id.victimTextId));
		assertEquals("AUTO-CARGO S.A.", text(tabs, R.id.doerKntTextId));
		assertEquals("Wójcik Krzysztof", text(tabs, R.id.doerOsbTextId));
		TLSDamagesSzkSzk szk = tabs.getSzkSzk();
		// The three TLS ids come from the picked contractors 12 and 22 and the driver 34.
		assertEquals("12 22 34", szk.getVictimTLSId() + " " + szk.getDoerKntTLSId() + " " + szk.getDoerOsbTLSId());

		tabs.findViewById(R.id.eventDateButton).performClick();
		// DatePicker months start at 0, so (2024, 4, 6) is the 6th of May, which is shown as
		// "2024-05-06".
		SelectingDateTimeActivity date = open(tabs, SelectingDateTimeActivity.class);
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2024, 4, 6);
		((TimePicker) date.findViewById(R.id.timePicker)).setCurrentHour(14);
		((TimePicker) date.findViewById(R.id.timePicker)).setCurrentMinute(30);
		date.findViewById(R.id.selectDateTimeButton).performClick();
		back(tabs, date);
		tabs.findViewById(R.id.noteButton).performClick();
		NoteActivity note = open(tabs, NoteActivity.class);
		((EditText) note.findViewById(R.id.noteEditText)).setText("Rysa na drzwiach");
		click(note.findViewById(R.id.prepareNoteButton));
		back(tabs, note);
		assertEquals("2024-05-06 14:30 Rysa na drzwiach", text(tabs, R.id.eventDateTextId) + " " + text(tabs, R.id.noteId));
		((Spinner) tabs.findViewById(R.id.cause_spinner)).setSelection(3);

		// the yard: lot and parties cleared, the position's location taken
		tabs.findViewById(R.id.radio_Plac).performClick();
		// Choosing the yard empties all four lot and party fields.
		assertEquals("", text(tabs, R.id.lotTextId) + text(tabs, R.id.victimTextId) + text(tabs, R.id.doerKntTextId) + text(tabs, R.id.doerOsbTextId));
		save(tabs);
		click(answer(R.string.confirmation_of_to_print_question, false));
		TLSDamagesSzkSzk row = new SzkSzkDao(app()).getAll().get(0);
		assertEquals("PLAC", row.getEventPlace());
		assertEquals(2, row.getLocTLSId());
		// The cleared lot and party ids are stored as -1.
		assertEquals("-1 -1 -1 -1", row.getLotTLSId() + " " + row.getVictimTLSId() + " " + row.getDoerKntTLSId() + " " + row.getDoerOsbTLSId());
		assertEquals(504, row.getCauseTLSId());
		assertEquals("2024-05-06 14:30 Rysa na drzwiach", row.getEventDate() + " " + row.getNote());
	}

	@Test
	public void damageCodes() {
		// This test runs offline and saves the damage with its codes.
		offline();
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800004");
		page(tabs, 2);
		click(tabs.findViewById(R.id.editSzkKodButton));
		// With no code ticked, edit and remove each only show a message.
		click(answer(R.string.layout_no_selected_objects_to_edit, true));
		click(tabs.findViewById(R.id.removeSzkKodButton));
		click(answer(R.string.layout_no_selected_objects_to_remove, true));

		addCode(tabs, 0.5f, 0.5f); // a door
		click(tabs.findViewById(R.id.addSzkKodButton));
		ImageCarActivity1 left = open(tabs, ImageCarActivity1.class);
		left.findViewById(R.id.moreButton).performClick();
		// The first car picture's more button leads to the second picture, whose result passes
		// back through both pictures to the form.
		ImageCarActivity2 right = open(left, ImageCarActivity2.class);
		saveCode(right, tapCar(right));
		List<TLSDamagesSzkKod> kods = tabs.getSzkSzk().getKods();
		assertEquals("Drzwi przednie lewe", kods.get(0).getKod01Name());
		assertEquals("Drzwi przednie prawe", kods.get(1).getKod01Name());
		// The second code not yet saved has id -2, a negative id distinct from the database ids.
		assertEquals(-2, kods.get(1).getId());

		tick(tabs, 0);
		tick(tabs, 1);
		click(tabs.findViewById(R.id.editSzkKodButton));
		click(answer(R.string.layout_select_one_objects_to_edit, true));
		// Ticking row 1 again unticks it and leaves only the left door ticked, so edit opens on
		// that door.
		tick(tabs, 1);
		click(tabs.findViewById(R.id.editSzkKodButton));
		SzkKodActivity kod = open(tabs, SzkKodActivity.class);
		assertEquals("Drzwi przednie lewe", ((Spinner) kod.findViewById(R.id.element_spinner)).getSelectedItem().toString());
		Spinner size = kod.findViewById(R.id.wielkosc_spinner);
		size.setSelection(position(size, "do 2 cm"));
		click(kod.findViewById(R.id.saveButton));
		back(tabs, kod);
		// The edited left door has moved to index 1 behind the right door, so an edit swaps in the
		// changed code at the end of the list. That is why the later removal of the left door
		// leaves [right door, roof].
		assertEquals(2, kods.size()); // replaced, not added
		assertEquals("do 2 cm", kods.get(1).getKod03Name());
		addCode(tabs, 0.5f, 0.15f); // the roof

		click(tabs.findViewById(R.id.removeSzkKodButton)); // the ticked left door
		click(answer(R.string.layout_remove_question, true));
		assertEquals("[Drzwi przednie prawe, Dach]", names(kods));
		addCode(tabs, 0.05f, 0.7f); // the front bumper, after a removal
		assertEquals("[Drzwi przednie prawe, Dach, Zderzak przedni]", names(kods));
		save(tabs);
		click(answer(R.string.confirmation_of_take_foto_cmr_question, false));
		click(answer(R.string.confirmation_of_to_print_question, false));
		// The stored codes are read back by the id of the only saved damage, and they keep the
		// list's order.
		List<TLSDamagesSzkKod> stored = new SzkKodDao(app()).getBySzkId(new SzkSzkDao(app()).getAll().get(0).getId());
		assertEquals("[Drzwi przednie prawe, Dach, Zderzak przedni]", names(stored));
	}

	private static String names(List<TLSDamagesSzkKod> kods) {
		List<String> names = new ArrayList<>();
		for (TLSDamagesSzkKod kod : kods)
			names.add(kod.getKod01Name());
		return names.toString();
	}

	@Test
	public void photos() {
		offline();
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800009");
		// the CMR photo asked for on save, taken before the Files tab was ever shown
		save(tabs);
		click(answer(R.string.confirmation_of_take_foto_cmr_question, true));
		// takePhoto gives the camera's output Uri, and its file name starts with CMR_ followed by
		// the VIN.
		assertTrue(takePhoto(tabs).getLastPathSegment().startsWith("CMR_JTDKB20U093800009_"));
		answer(tabs, Activity.RESULT_CANCELED, null);
		// The second save asks only about printing, so the CMR question is not asked again once it
		// has been answered.
		save(tabs);
		click(answer(R.string.confirmation_of_to_print_question, false));
		// The two images are the VIN scan and the CMR photo.
		assertEquals(2, new ImageDao(app()).getBySzkId(new SzkSzkDao(app()).getAll().get(0).getId()).size());

		tabs = openForm();
		page(tabs, 3);
		click(tabs.findViewById(R.id.buttonTakePicture));
		Uri output = takePhoto(tabs);
		// The camera is given a content Uri from the app's FileProvider, not a plain file path.
		assertEquals("pl.com.velvevel.tlsdamages5.fileprovider", output.getAuthority());
		answer(tabs, Activity.RESULT_CANCELED, null); // the camera is started again at once: the user stops
		assertNull(shadowOf(tabs).getNextStartedActivity());
		// The cancelled restart keeps the photo taken before it as the form's first image.
		assertEquals(output.getLastPathSegment(), tabs.getSzkSzk().getImages().get(0).getFileName());

		ListView list = listOf(tabs, R.id.imageSelectAll);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent viewer = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// Tapping an image row opens the file in an external viewer as a PNG.
		assertEquals("image/png", viewer.getType());
		assertEquals(output.getLastPathSegment(), viewer.getData().getLastPathSegment());

		// Ticking the row's checkbox and confirming the removal empties the form's image list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageSelect).performClick();
		click(tabs.findViewById(R.id.buttonRemoveSelectedImage));
		click(answer(R.string.layout_remove_question, true));
		assertTrue(tabs.getSzkSzk().getImages().isEmpty());
	}

	@Test
	public void leaveForm() {
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800006");
		tabs.onBackPressed();
		// Answering no to leaving keeps the form open.
		click(answer(R.string.layout_exit_register_new_question, false));
		assertFalse(tabs.isFinishing());
		tabs.findViewById(R.id.cancelButton).performClick();
		click(answer(R.string.layout_exit_register_new_question, true));
		// Leaving without saving finishes the form and stores nothing.
		click(answer(R.string.layout_save_register_new_question, false));
		assertTrue(tabs.isFinishing());
		assertTrue(new SzkSzkDao(app()).getAll().isEmpty());

		// logout: three questions; not saving ends the session and opens the login screen
		tabs = openForm();
		// Choosing logout from the menu starts three questions in a row.
		shadowOf(tabs).clickMenuItem(R.id.action_logout);
		settle();
		click(answer(R.string.layout_logout_question, true));
		click(answer(R.string.layout_exit_register_new_question, true));
		click(answer(R.string.layout_save_register_new_question, false));
		assertNull(app().getSession());
		assertStarted(tabs, LoginActivity.class);
		assertTrue(new SzkSzkDao(app()).getAll().isEmpty());
	}

	/** A new code: reached from the car picture, its result is the form's code. */
	@Test
	public void editDamageCode() {
		offline();
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800007");
		page(tabs, 2);
		click(tabs.findViewById(R.id.addSzkKodButton));
		ImageCarActivity1 car = open(tabs, ImageCarActivity1.class);
		SzkKodActivity kod = tapCar(car);
		Spinner element = kod.findViewById(R.id.element_spinner);
		Spinner equipment = kod.findViewById(R.id.wyposazenie_toyota_spinner);
		element.setSelection(0); // the empty entry: nothing chosen
		settle();
		click(kod.findViewById(R.id.saveButton));
		// An empty element cannot be saved, and KOD_ERR_1001 is shown.
		click(answer(SysError.getDescription(SysError.KOD_ERR_1001), true));
		click(kod.findViewById(R.id.saveButton)); // the error again, closed by back: the screen stays
		shadowOf(kod).setIsTaskRoot(false);
		kod.onBackPressed();
		assertFalse(kod.isFinishing());
		// The equipment spinner stays hidden until the element "Wyposażenie dodatkowe" is chosen,
		// and becomes visible once it is.
		assertEquals(View.GONE, equipment.getVisibility());
		element.setSelection(position(element, "Wyposażenie dodatkowe"));
		settle();
		assertEquals(View.VISIBLE, equipment.getVisibility());
		equipment.setSelection(position(equipment, "Gaśnica (T03)"));
		Spinner defect = kod.findViewById(R.id.usterka_spinner);
		defect.setSelection(position(defect, "Brak elementu"));
		kod.findViewById(R.id.kodInfoId).performClick();
		NoteActivity note = open(kod, NoteActivity.class);
		((EditText) note.findViewById(R.id.noteEditText)).setText("brak gaśnicy w bagażniku");
		click(note.findViewById(R.id.prepareNoteButton));
		back(kod, note);
		kod.findViewById(R.id.kodInfoId).performClick(); // the editor again starts from the edited note
		assertEquals("brak gaśnicy w bagażniku", shadowOf(kod).getNextStartedActivity().getStringExtra(app().getString(R.string.fieldNote)));
		kod.findViewById(R.id.radio_V1).performClick();
		click(kod.findViewById(R.id.cameraButton));
		takePhoto(kod);
		answer(kod, Activity.RESULT_CANCELED, null);
		// Index 0 is the VIN scan, so the code's photo is at index 1, named after the element with
		// the Polish letter ż written as z and spaces replaced by underscores.
		assertTrue(tabs.getSzkSzk().getImages().get(1).getFileName().startsWith("Wyposazenie_dodatkowe_"));
		saveCode(car, kod);

		TLSDamagesSzkKod saved = tabs.getSzkSzk().getKods().get(0);
		// The expected line joins the element value, the second value, the equipment, the note and
		// the V1/V2 choice, separated by spaces.
		assertEquals("100 05 Gaśnica (T03) brak gaśnicy w bagażniku V1", saved.getKod01Value() + " " + saved.getKod02Value()
				+ " " + saved.getAdditionalToyotaEquipment() + " " + saved.getInfo() + " " + saved.getTxt());
	}

	/** A stored code: the list's edit opens the form, the code is updated at once. */
	@Test
	public void storedDamageCodeUpdated() {
		TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
		szk.setVin("JTDKB20U093800008");
		szk.setEventPlace("PLAC");
		new SzkSzkDao(app()).insert(szk);
		TLSDamagesSzkKod stored = new TLSDamagesSzkKod();
		// The code is tied to the damage just inserted through the table's last id.
		stored.setSzkId(new SzkSzkDao(app()).getLastId());
		stored.setKod01TlsId(111L);
		stored.setKod01Name("Dach");
		stored.setKod01Value("20");
		new SzkKodDao(app()).insert(stored);

		GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		GridView grid = menu.findViewById(R.id.gridView1);
		// The grid's second item opens the list of stored damages.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		SzkSzkListActivity list = open(menu, SzkSzkListActivity.class);
		list.findViewById(R.id.registerButton).performClick();
		TLSDamagesSzkSzk fresh = (TLSDamagesSzkSzk) shadowOf(list).getNextStartedActivity().getSerializableExtra("szkSzk");
		// The register button hands a new damage to the form, carrying the position's TLS id 2.
		assertEquals(2, fresh.getLocTLSId()); // the position's TLS id, as from the main menu
		list.<CheckBox>findViewById(R.id.szkSelectAll).setChecked(true);
		list.findViewById(R.id.editButton).performClick();
		TabsActivity tabs = open(list, TabsActivity.class);
		page(tabs, 2);
		tabs.<CheckBox>findViewById(R.id.kodsSelectAll).setChecked(true);
		click(tabs.findViewById(R.id.editSzkKodButton));
		SzkKodActivity kod = open(tabs, SzkKodActivity.class);
		assertEquals("Dach", ((Spinner) kod.findViewById(R.id.element_spinner)).getSelectedItem().toString());
		kod.findViewById(R.id.radio_V2).performClick();
		click(kod.findViewById(R.id.saveButton));
		// The code already has a database row, so saving the code screen writes V2 to the table at
		// once, without saving the form.
		assertEquals("V2", new SzkKodDao(app()).getBySzkId(stored.getSzkId()).get(0).getTxt());
	}

	/** No code handed in: the note editor and V1/V2 work, the new code is the result. */
	@Test
	public void codeScreenWithoutACode() {
		SzkKodActivity kod = Robolectric.buildActivity(SzkKodActivity.class,
				new Intent().putExtra(app().getString(R.string.position), 0)).setup().get();
		settle();
		kod.findViewById(R.id.kodInfoId).performClick();
		// With no code handed in, the note editor starts with an empty string rather than with no
		// extra.
		assertEquals("", shadowOf(kod).getNextStartedActivity().getStringExtra(app().getString(R.string.fieldNote)));
		kod.findViewById(R.id.radio_V2).performClick();
		Spinner element = kod.findViewById(R.id.element_spinner);
		element.setSelection(position(element, "Dach"));
		click(kod.findViewById(R.id.saveButton));
		// The new code comes back in the result intent under the string value of R.string.szkKod.
		assertEquals("V2", ((TLSDamagesSzkKod) shadowOf(kod).getResultIntent().getSerializableExtra(app().getString(R.string.szkKod))).getTxt());
	}

	/** The code screen recreated while the camera app is in front still takes the photo. */
	@Test
	public void codePhotoAfterRecreation() {
		offline();
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800011");
		page(tabs, 2);
		click(tabs.findViewById(R.id.addSzkKodButton));
		ImageCarActivity1 car = open(tabs, ImageCarActivity1.class);
		touchCar(car, 0.5f, 0.5f);
		ActivityController<SzkKodActivity> screen = Robolectric.buildActivity(SzkKodActivity.class,
				shadowOf(car).getNextStartedActivity()).setup();
		click(screen.get().findViewById(R.id.cameraButton));
		// The photo is answered on the recreated activity, so the pending camera request must
		// survive recreation.
		takePhoto(screen.recreate().get());
		// Index 1 again, after the VIN scan; the name comes from the door tapped at the picture's
		// centre.
		assertTrue(tabs.getSzkSzk().getImages().get(1).getFileName().startsWith("Drzwi_przednie_lewe_"));
	}

	/** 8b: the yard chosen on a damage whose place is not set yet takes the position's location. */
	@Test
	public void yardOnADamageWithoutPlace() {
		// The form is opened straight on an empty damage, so event place and location start unset.
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, new Intent()
				.putExtra(app().getString(R.string.szkSzk), new TLSDamagesSzkSzk())).setup().get();
		settle();
		page(tabs, 1);
		tabs.findViewById(R.id.radio_Plac).performClick();
		TLSDamagesSzkSzk szk = tabs.getSzkSzk();
		assertEquals("PLAC 2", szk.getEventPlace() + " " + szk.getLocTLSId());
	}

	/** 8a and 8d: a scan whose image cannot be read, a photo file that cannot be read. */
	@Test
	public void unreadableImages() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from bytes that are no image
		offline();
		TabsActivity tabs = openForm();
		scan(tabs, "JTDKB20U093800012");
		// A zero-length file stands in for the barcode image that cannot be read.
		File empty = File.createTempFile("barcodeimage", ".jpg", tabs.getCacheDir());
		click(tabs.findViewById(R.id.buttonScan));
		answer(tabs, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "JTDKB20U093800013")
				.putExtra("SCAN_RESULT_FORMAT", "CODE_39").putExtra("SCAN_RESULT_IMAGE_PATH", empty.getAbsolutePath()));
		assertEquals("JTDKB20U093800013", tabs.getSzkSzk().getVin()); // the VIN alone

		page(tabs, 3);
		File broken = new File(FormConst.getTlsDamagesImagesDir(), "broken.png");
		assertTrue(broken.createNewFile());
		// The zero-length PNG is added next to the first scan's image.
		tabs.addImageToList(image(broken));
		ListView list = listOf(tabs, R.id.imageSelectAll);
		View row = list.getAdapter().getView(0, null, list); // the first scan's image
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap());
		// Passing the first row as the convertView also checks that a recycled row does not keep
		// the previous bitmap.
		row = list.getAdapter().getView(1, row, list);
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap());
	}

	/** The code screen's sizes are sorted by value: the empty choice, without a value, goes first. */
	@Test
	public void sizeWithoutAValueSortsFirst() {
		TLSDamagesSysDic none = new TLSDamagesSysDic();
		TLSDamagesSysDic small = new TLSDamagesSysDic();
		small.setValue("1");
		List<TLSDamagesSysDic> sizes = new ArrayList<>(List.of(small, none));
		Collections.sort(sizes, Comparators.SYSDIC_VALUE_COMPARATOR);
		// The sort puts the entry whose value is null before "1".
		assertEquals(List.of(none, small), sizes);
	}

	// ------------------------------------------------------------------ helpers

	private static TabsActivity openForm() {
		GridMenuActivity menu = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		GridView grid = menu.findViewById(R.id.gridView1);
		// The grid's first item starts the registration form.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return open(menu, TabsActivity.class);
	}

	/** Runs the screen the caller started last. */
	private static <T extends Activity> T open(Activity caller, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so every open, answer or
		// assertStarted uses up one started screen in order.
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return startedBy(caller, started, type);
	}

	/** Hands the result of a finished screen back to its caller. */
	private static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		// The screen's own intent tells Robolectric which request of the caller is being answered;
		// its result code and data are passed back to the caller.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	/** Answers the caller's last started intent as the started app or screen does. */
	private static Intent answer(Activity caller, int resultCode, Intent data) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		shadowOf(caller).receiveResult(started, resultCode, data);
		settle();
		// The started intent is returned so a caller can inspect what was launched, for example
		// the photo's output Uri.
		return started;
	}

	/** A picker's button, answered as the picker does: the ticked row returned. */
	private static Intent pick(Activity caller, int button, String key, Serializable row) {
		caller.findViewById(button).performClick();
		return answer(caller, Activity.RESULT_OK, new Intent().putExtra(key, row));
	}

	private static void assertStarted(Activity caller, Class<?> type) {
		assertEquals(type.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
	}

	/** Checks the dialog's message and gives its yes/ok or no button. */
	private static View answer(int message, boolean yes) {
		// The dialog text carries a prefix before ": " and the message, so only its end is
		// compared.
		assertTrue(dialogText(latestDialog()).endsWith(": " + app().getString(message)));
		return latestDialog().findViewById(yes ? R.id.dialog_positive_btn : R.id.dialog_negative_btn);
	}

	/** The scanner app: the code read and the barcode image it writes to its cache. */
	private static void scan(TabsActivity tabs, String code) {
		click(tabs.findViewById(R.id.buttonScan));
		try {
			File image = File.createTempFile("barcodeimage", ".jpg", tabs.getCacheDir());
			try (OutputStream out = new FileOutputStream(image)) {
				// A 120 by 40 bitmap is written as a JPEG at quality 90 so that the barcode image
				// is a readable file.
				Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			answer(tabs, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code)
					.putExtra("SCAN_RESULT_FORMAT", "CODE_39").putExtra("SCAN_RESULT_IMAGE_PATH", image.getAbsolutePath()));
		} catch (IOException e) {
			// The IOException is turned into an AssertionError so the tests need not declare it.
			throw new AssertionError(e);
		}
	}

	private static void page(TabsActivity tabs, int tab) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(tab);
		// settle() lets the page's fragment create its views before the test looks them up.
		settle();
	}

	private static void sign(TabsActivity tabs) {
		View pad = tabs.findViewById(R.id.signaturePad);
		long t = SystemClock.uptimeMillis();
		// One stroke, pressed at (20,20), moved to (120,90) after 30 ms and lifted after 60 ms,
		// leaves a mark on the pad.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 120, 90, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 120, 90, 0));
	}

	private static void save(TabsActivity tabs) {
		tabs.findViewById(R.id.saveButton).performClick();
		settle();
	}

	/** A tap in the middle of a car picture (a door) opens SzkKodActivity on it. */
	private static SzkKodActivity tapCar(Activity car) {
		touchCar(car, 0.5f, 0.5f);
		return open(car, SzkKodActivity.class);
	}

	/** The Uszkodzenia tab's add button, the part at (fx, fy) of the first car picture, saved. */
	private static void addCode(TabsActivity tabs, float fx, float fy) {
		click(tabs.findViewById(R.id.addSzkKodButton));
		ImageCarActivity1 car = open(tabs, ImageCarActivity1.class);
		touchCar(car, fx, fy);
		saveCode(car, open(car, SzkKodActivity.class));
	}

	/** Saves the code screen; the car picture passes its result on to the form. */
	private static void saveCode(Activity car, SzkKodActivity kod) {
		click(kod.findViewById(R.id.saveButton));
		back(car, kod);
		// The car picture must close itself once it has received the code.
		assertTrue(car.isFinishing());
	}

	private static void tick(TabsActivity tabs, int row) {
		ListView list = listOf(tabs, R.id.kodsSelectAll);
		// A freshly built row is clicked; each click toggles that row's tick, so ticking the same
		// row twice unticks it.
		list.getAdapter().getView(row, null, list).findViewById(R.id.kodSelect).performClick();
	}

	private static ListView listOf(TabsActivity tabs, int selectAll) {
		// Several tabs each have a list with android.R.id.list, so the search starts from the
		// parent of the tab's own select-all box.
		return (ListView) ((View) tabs.findViewById(selectAll).getParent()).findViewById(android.R.id.list);
	}

	private static int position(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(name))
				return i;
		}
		// The missing entry's name is the failure message.
		throw new AssertionError(name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Background data is switched off in Robolectric's ConnectivityManager shadow.
		shadowOf(cm).setBackgroundDataSetting(false);
	}

	/** Lot 7003 of position PLB as the lot picker returns it: client, carrier, driver. */
	private static TLSDamegesLogLot lot() {
		TLSDamegesLogLot lot = new TLSDamegesLogLot();
		lot.setTlsId(7003);
		lot.setNrExternal("ZL/2024/7003");
		lot.setClientTlsId(13L);
		lot.setClientAcronym("KIA POLSKA");
		lot.setCarrierTlsId(23L);
		lot.setCarrierAcronym("LOGISTYKA WSCHÓD");
		// The lot has a driver, so registerDamage must collect a signature before it can save.
		lot.setDriverTlsId(33L);
		lot.setDriverFirstName("Tomasz");
		lot.setDriverSurname("Lewandowski");
		return lot;
	}

	private static ImageField image(File file) {
		// Only the file name and path are set, which is enough for the image list to show the
		// file.
		ImageField image = new ImageField();
		image.setFileName(file.getName());
		image.setFilePath(file.getPath());
		return image;
	}
}
