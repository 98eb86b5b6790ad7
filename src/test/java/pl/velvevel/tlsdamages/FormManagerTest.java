/*
 * Writes a six-field form XML into the app's data folder and runs it through FormManager's whole
 * cycle in order: read, save, read back, archive, clear the archive, save again. The first read
 * gets a user whose person fills the @curUsr and @curOsb defaults. The second read gets a blank
 * SysUsr, so any user values it shows must have come from the saved file. The last save goes to
 * the data folder, which archive() has just emptied, and checks that no file descriptor stays open
 * on the result.
 */
package pl.velvevel.tlsdamages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import pl.velvevel.tlsdamages.entity.SysUsr;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;

/**
 * A form XML file read with its fields, subfields, image fields and @now/@curUsr/@curOsb
 * defaults, saved and read back, archived and the archive cleared.
 */
public class FormManagerTest extends RobolectricSupport {

	private static final String FORM_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<form id=\"SZK\" text=\"Szkoda\" keyFieldId=\"vin\">\n"
			+ "  <field id=\"vin\" text=\"VIN\" type=\"answer\" value=\"TST19VIN000000019\" valueText=\"v\" required=\"true\" visible=\"true\" orderNr=\"1\"/>\n"
			+ "  <field id=\"date\" text=\"Data\" type=\"datetime\" defaultValue=\"@now\" required=\"true\" visible=\"true\" orderNr=\"2\"/>\n"
			+ "  <field id=\"usr\" text=\"Rejestrujacy\" type=\"sysUsr\" defaultValue=\"@curUsr\" required=\"true\" visible=\"false\" orderNr=\"3\">\n"
			+ "    <field id=\"osb\" text=\"Osoba\" type=\"sysOsb\" defaultValue=\"@curOsb\" valueText=\"ignored\" required=\"false\" visible=\"true\" orderNr=\"1\"/>\n"
			+ "  </field>\n"
			+ "  <field id=\"img\" text=\"Zdjecie\" type=\"image\" value=\"IMG_19.png\" valueText=\"/images/IMG_19.png\" required=\"false\" visible=\"true\" orderNr=\"4\"/>\n"
			+ "  <field id=\"q\" text=\"Pytanie\" type=\"question_single_choice\" required=\"false\" visible=\"true\" orderNr=\"5\"/>\n"
			+ "  <field id=\"note\" text=\"Uwagi\" type=\"textMultiline\" required=\"false\" visible=\"true\" orderNr=\"6\"/>\n"
			+ "</form>\n";

	@Test
	public void formIsReadWithDefaultsSavedArchivedAndArchiveCleared() throws Exception {
		// The folder path is joined to the name without a separator, so the data folder string
		// must already end with one.
		File file = new File(FormConst.getTlsDamagesDataDir() + "form_19.xml");
		Files.write(file.toPath(), FORM_XML.getBytes(StandardCharsets.UTF_8));
		// The user's tlsId and login and the person's tlsId and names are what @curUsr and @curOsb
		// resolve to.
		TLSDamagesSysOsb osb = new TLSDamagesSysOsb();
		osb.setTlsId(1919);
		osb.setFirstName("Jan");
		osb.setSurname("Nowak");
		SysUsr user = new SysUsr();
		user.setTlsId(19);
		user.setLogin("form.user");
		user.setOsb(osb);

		Form form = FormManager.readForm(file, user);

		assertEquals("SZK|Szkoda|vin|form_19.xml", form.getId() + "|" + form.getText() + "|" + form.getKeyFieldId() + "|" + form.getFileName());
		assertEquals("question fields are dropped, image fields kept apart", 4, form.getObjects().size());
		assertEquals("TST19VIN000000019", form.getObjects().get(0).getValue());
		// @now becomes the current time formatted as date, a space, hours and minutes, for example
		// 2024-05-03 14:07.
		assertTrue(form.getObjects().get(1).getValue().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		Field usr = form.getObjects().get(2);
		// For @curUsr the value is the user's tlsId (19) and valueText is the login.
		// visible="false" from the XML is kept.
		assertEquals("19|form.user|false", usr.getValue() + "|" + usr.getValueText() + "|" + usr.isVisible());
		Field sub = usr.getSubfields().get(0);
		// @curOsb gives the person's tlsId and "surname first-name", here "Nowak Jan", in place of
		// the valueText in the XML.
		assertEquals("1919|Nowak Jan", sub.getValue() + "|" + sub.getValueText());
		// A field with no value attribute reads as an empty string, not null.
		assertEquals("", form.getObjects().get(3).getValue());
		ImageField image = form.getImageFields().get(0);
		// An image field's value becomes its file name and its valueText becomes its file path.
		assertEquals("IMG_19.png|/images/IMG_19.png", image.getFileName() + "|" + image.getFilePath());

		form.getObjects().get(3).setValue("rysa na drzwiach");
		FormManager.saveForm(file.getAbsolutePath(), form);
		// Reading with a blank SysUsr proves that the values checked below come from the file, not
		// from the defaults.
		Form reread = FormManager.readForm(file, new SysUsr());
		// The saved time is read back as it is; @now is not applied again over a stored value.
		assertEquals(form.getObjects().get(1).getValue(), reread.getObjects().get(1).getValue());
		Field rereadUsr = reread.getObjects().get(2);
		// A stored value wins over the default, yet the default string @curUsr itself is still
		// written out.
		assertEquals("19|form.user|@curUsr|false", rereadUsr.getValue() + "|" + rereadUsr.getValueText() + "|" + rereadUsr.getDefaultValue() + "|" + rereadUsr.isVisible());
		assertEquals("1919|Nowak Jan", rereadUsr.getSubfields().get(0).getValue() + "|" + rereadUsr.getSubfields().get(0).getValueText());
		// The edited note and its orderNr 6 survive the save.
		assertEquals("rysa na drzwiach|6", reread.getObjects().get(3).getValue() + "|" + reread.getObjects().get(3).getOrderNr());
		assertEquals("IMG_19.png", reread.getImageFields().get(0).getFileName());

		// archive() moves the file into the archive folder under the same name; it does not copy
		// it.
		FormManager.archive(file);
		File archived = new File(FormConst.getTlsDamagesArchDir() + "form_19.xml");
		assertFalse(file.exists());
		assertEquals(FormManager.readForm(archived, user).getObjects().get(3).getValue(), "rysa na drzwiach");
		FormManager.clearArchive();
		// listFiles() is not null here, so clearArchive() deletes the files but keeps the folder.
		assertEquals(0, new File(FormConst.getTlsDamagesArchDir()).listFiles().length);

		FormManager.saveForm(file.getAbsolutePath(), form);
		// openIn looks in /proc/self/fd for a descriptor still pointing at the file.
		assertFalse("the saved file is closed", openIn(file));
	}
}
