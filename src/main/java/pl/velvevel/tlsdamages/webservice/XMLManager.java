/*
 * Turns one damage record, with its code entries and attached images, into an indented UTF-8 XML
 * file, and also handles image recompression, timestamps and archive housekeeping.
 * saveSzkToXMLFile builds a DOM tree under one root: first the flat record fields, then the victim
 * and doer groups, then a list of code entries, then a list of files. Each image is re-encoded
 * through compressPicture and stored as Base64 text. Failures come back as SysError code strings
 * rather than exceptions. archive moves a finished file into the archive directory, and
 * clearArchive deletes every entry found there.
 */
package pl.velvevel.tlsdamages.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.net.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;

/**
 * Holds only static methods and no fields, so calls share no state and can run in any order.
 */
public class XMLManager {
	/**
	 * Returns an empty string on success. Any exception other than an image read error is printed
	 * and yields SYS_ERR_102, and in that case no XML file may have been written.
	 */
	public static String saveSzkToXMLFile(String filePath, TLSDamagesSzkSzk szk) {
		// Stays empty unless one of the failure branches below assigns a code.
		String errorCode = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();

			Element xml = doc.createElement(XMLConst.c_XML_NODE_XML);
			doc.appendChild(xml);

			String today = getFullTime();

			Element tmstamp = doc.createElement(XMLConst.c_XML_SZK_TIMESTAMP);
			// Removing dashes and colons turns the "yyyy-MM-dd HH:mm" shape into "yyyyMMdd HHmm",
			// which keeps the space. If getFullTime failed, this element is empty.
			tmstamp.appendChild(doc.createTextNode(today.replace("-", "").replace(":", "")));
			xml.appendChild(tmstamp);

			Element szkId = doc.createElement(XMLConst.c_XML_SZK_SZK_ID);
			// String concatenation turns any value into text, so a null reference would be written
			// as the literal "null".
			szkId.appendChild(doc.createTextNode(szk.getId() + ""));
			xml.appendChild(szkId);

			Element vin = doc.createElement(XMLConst.c_XML_SZK_VIN);
			vin.appendChild(doc.createTextNode(szk.getVin() + ""));
			xml.appendChild(vin);

			Element applicant = doc.createElement(XMLConst.c_XML_SZK_APPLICANT);
			// A null applicant and an empty applicant both produce an empty element.
			applicant.appendChild(doc.createTextNode(szk.getApplicant() != null && !szk.getApplicant().isEmpty() ? szk.getApplicant() : ""));
			xml.appendChild(applicant);

			Element eventDate = doc.createElement(XMLConst.c_XML_SZK_EVENT_DATE);
			eventDate.appendChild(doc.createTextNode(szk.getEventDate()));
			xml.appendChild(eventDate);

			Element registrationDate = doc.createElement(XMLConst.c_XML_SZK_REGISTRATION_DATE);
			registrationDate.appendChild(doc.createTextNode(szk.getRegisterDate()));
			xml.appendChild(registrationDate);

			Element eventPlace = doc.createElement(XMLConst.c_XML_SZK_EVENT_PLACE);
			eventPlace.appendChild(doc.createTextNode(szk.getEventPlace()));
			xml.appendChild(eventPlace);

			String sLotTlsId = "";
			String sLocTlsId = "";

			// The lot id is filled only for the transport place and the location id only for the
			// yard place, and an id of -1 counts as unset. Both elements are always emitted, empty
			// when their condition fails.
			if (szk.getEventPlace() != null && szk.getEventPlace().equals(FormConst.SZK_EVENT_PLACE_TRANSPORT) && szk.getLotTLSId() != -1)
				sLotTlsId = sLotTlsId + szk.getLotTLSId();
			if (szk.getEventPlace() != null && szk.getEventPlace().equals(FormConst.SZK_EVENT_PLACE_PLAC) && szk.getLocTLSId() != -1)
				sLocTlsId = sLocTlsId + szk.getLocTLSId();

			Element lotTlsId = doc.createElement(XMLConst.c_XML_SZK_LOT_TLS_ID);
			lotTlsId.appendChild(doc.createTextNode(sLotTlsId));
			xml.appendChild(lotTlsId);

			Element locTlsId = doc.createElement(XMLConst.c_XML_SZK_LOC_TLS_ID);
			locTlsId.appendChild(doc.createTextNode(sLocTlsId));
			xml.appendChild(locTlsId);

			Element status = doc.createElement(XMLConst.c_XML_SZK_STATUS);

			String sStat;

			// Status is normalised to one of two values. Anything other than the no-damage status,
			// including null, is written as the waiting-room status.
			if (szk.getStatus() != null) {
				if (szk.getStatus().equals(FormConst.SZK_STATUS_BEZSZKODOWA)) {
					sStat = FormConst.SZK_STATUS_BEZSZKODOWA;
				} else {
					sStat = FormConst.SZK_STATUS_POCZEKALNIA;
				}
			} else {
				sStat = FormConst.SZK_STATUS_POCZEKALNIA;
			}
			status.appendChild(doc.createTextNode(sStat));
			xml.appendChild(status);

			Element cause = doc.createElement(XMLConst.c_XML_SZK_CAUSE_TLS_ID);
			cause.appendChild(doc.createTextNode(szk.getCauseTLSId() + ""));
			xml.appendChild(cause);

			Element note = doc.createElement(XMLConst.c_XML_SZK_NOTE);
			note.appendChild(doc.createTextNode(szk.getNote() != null ? szk.getNote() : ""));
			xml.appendChild(note);

			Element toPrint = doc.createElement(XMLConst.c_XML_SZK_TO_PRINT);
			toPrint.appendChild(doc.createTextNode(szk.getFlagToPrint() + ""));
			xml.appendChild(toPrint);

			Element victim = doc.createElement(XMLConst.c_XML_NODE_VICTIM);
			xml.appendChild(victim);

			Element victimTlsId = doc.createElement(XMLConst.c_XML_SZK_VICTIM_TLS_ID);
			// -1 marks an absent id and is written as an empty element rather than "-1". The same
			// holds for the doer ids below.
			victimTlsId.appendChild(doc.createTextNode(szk.getVictimTLSId() != -1 ? szk.getVictimTLSId() + "" : ""));
			victim.appendChild(victimTlsId);

			Element victimAcronym = doc.createElement(XMLConst.c_XML_SZK_VICTIM_ACRONYM);
			victimAcronym.appendChild(doc.createTextNode(szk.getVictimAcronym() != null ? szk.getVictimAcronym() : ""));
			victim.appendChild(victimAcronym);

			Element doerKnt = doc.createElement(XMLConst.c_XML_NODE_DOER_KNT);
			xml.appendChild(doerKnt);

			Element doerKntTlsId = doc.createElement(XMLConst.c_XML_SZK_DOER_KNT_TLS_ID);
			doerKntTlsId.appendChild(doc.createTextNode(szk.getDoerKntTLSId() != -1 ? szk.getDoerKntTLSId() + "" : ""));
			doerKnt.appendChild(doerKntTlsId);

			Element doerKntAcronym = doc.createElement(XMLConst.c_XML_SZK_DOER_KNT_ACRONYM);
			doerKntAcronym.appendChild(doc.createTextNode(szk.getDoerKntAcronym() != null ? szk.getDoerKntAcronym() : ""));
			doerKnt.appendChild(doerKntAcronym);

			Element doerOsb = doc.createElement(XMLConst.c_XML_NODE_DOER_OSB);
			xml.appendChild(doerOsb);

			Element doerOsbTlsId = doc.createElement(XMLConst.c_XML_SZK_DOER_OSB_TLS_ID);
			doerOsbTlsId.appendChild(doc.createTextNode(szk.getDoerOsbTLSId() != -1 ? szk.getDoerOsbTLSId() + "" : ""));
			doerOsb.appendChild(doerOsbTlsId);

			Element doerOsbFirstName = doc.createElement(XMLConst.c_XML_SZK_DOER_OSB_FIRST_NAME);
			doerOsbFirstName.appendChild(doc.createTextNode(szk.getDoerOsbFirstName() != null ? szk.getDoerOsbFirstName() : ""));
			doerOsb.appendChild(doerOsbFirstName);

			Element doerOsbSurname = doc.createElement(XMLConst.c_XML_SZK_DOER_OSB_SURNAME);
			doerOsbSurname.appendChild(doc.createTextNode(szk.getDoerOsbSurname() != null ? szk.getDoerOsbSurname() : ""));
			doerOsb.appendChild(doerOsbSurname);

			// KODS
			Element kods = doc.createElement(XMLConst.c_XML_NODE_SZK_KODS);
			// The container element is written even when the code list is null or empty.
			xml.appendChild(kods);

			// iteracja pol SZK_KOD
			if (szk.getKods() != null) {
				for (TLSDamagesSzkKod k : szk.getKods()) {
					Element kod = doc.createElement(XMLConst.c_XML_NODE_SZK_KOD);
					kods.appendChild(kod);

					Element kod01TlsId = doc.createElement(XMLConst.c_XML_SZK_KODO1_TLS_ID);
					// A null or non-positive id gives an empty element. For example, 0 or -1 both
					// produce "" and 7 produces "7".
					kod01TlsId.appendChild(doc.createTextNode(k.getKod01TlsId() != null && k.getKod01TlsId() > 0 ? k.getKod01TlsId() + "" : ""));
					kod.appendChild(kod01TlsId);

					Element kod02TlsId = doc.createElement(XMLConst.c_XML_SZK_KODO2_TLS_ID);
					kod02TlsId.appendChild(doc.createTextNode(k.getKod02TlsId() != null && k.getKod02TlsId() > 0 ? k.getKod02TlsId() + "" : ""));
					kod.appendChild(kod02TlsId);

					Element kod03TlsId = doc.createElement(XMLConst.c_XML_SZK_KODO3_TLS_ID);
					kod03TlsId.appendChild(doc.createTextNode(k.getKod03TlsId() != null && k.getKod03TlsId() > 0 ? k.getKod03TlsId() + "" : ""));
					kod.appendChild(kod03TlsId);

					Element kodAdditionalToyotaEquipment = doc.createElement(XMLConst.c_XML_SZK_KOD_ADDITIONAL_TOYOTA_EQUIPMENT);
					kodAdditionalToyotaEquipment.appendChild(doc.createTextNode(k.getAdditionalToyotaEquipment() != null ? k.getAdditionalToyotaEquipment() : ""));
					kod.appendChild(kodAdditionalToyotaEquipment);

					Element kodInfo = doc.createElement(XMLConst.c_XML_SZK_KOD_INFO);
					kodInfo.appendChild(doc.createTextNode(k.getInfo() != null ? k.getInfo() : ""));
					kod.appendChild(kodInfo);

					Element kodTxt = doc.createElement(XMLConst.c_XML_SZK_KOD_TXT);
					kodTxt.appendChild(doc.createTextNode(k.getTxt() != null ? k.getTxt() : ""));
					kod.appendChild(kodTxt);

				}
			}

			// BASE64
			Element images = doc.createElement(XMLConst.c_XML_NODE_SZK_FILES);
			xml.appendChild(images);

			// iteracja pol FILE_FIEL
			if (szk.getImages() != null) {
				for (ImageField imageField : szk.getImages()) {
					Element image = doc.createElement(XMLConst.c_XML_NODE_SZK_FILE);
					images.appendChild(image);

					Element imagePath = doc.createElement(XMLConst.c_XML_SZK_FILE_PATH);

					// A null path gives an empty element here. In that case new File below throws
					// a NullPointerException, which the outer catch reports as SYS_ERR_102.
					imagePath.appendChild(doc.createTextNode(imageField.getFilePath() != null ? imageField.getFilePath() + "" : ""));
					image.appendChild(imagePath);

					Element imageBase64 = doc.createElement(XMLConst.c_XML_SZK_FILE_BASE64);

					try {
						File file = new File(imageField.getFilePath());
						byte[] b = new byte[(int) file.length()];
						FileInputStream fileInputStream = new FileInputStream(file);
						try {
							// These raw bytes are replaced on the next line. compressPicture opens
							// and reads the file again on its own.
							fileInputStream.read(b);

							b = compressPicture(file);
						} finally {
							fileInputStream.close();
						}
						String strBase64 = Base64.encodeBase64String(b);

						imageBase64.appendChild(doc.createTextNode(strBase64));
					} catch (FileNotFoundException e) {
						errorCode = SysError.SYS_ERR_101;
						return errorCode;
					} catch (IOException e) {
						// An IOException from either read lands here. Other exceptions from
						// compressPicture, such as an undecodable image, go to the outer catch.
						errorCode = SysError.SYS_ERR_102;
						return errorCode;
					}
					image.appendChild(imageBase64);
				}
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This key is the Apache/Xalan-specific property for the indentation width.
			// OutputKeys.INDENT alone does not set the number of spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			DOMSource source = new DOMSource(doc);
			// The output file is opened only after the whole tree has been built. Until then, an
			// early return leaves the target path untouched.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			try {
				StreamResult result = new StreamResult(writer);
				transformer.transform(source, result);
			} finally {
				// Closing in finally flushes the BufferedWriter even if transform throws. Without
				// the close, buffered text could be lost.
				writer.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = SysError.SYS_ERR_102;
		}
		return errorCode;
	}

	/**
	 * Reads the whole file, decodes it as a bitmap, shrinks it if it is large, and always
	 * re-encodes it as JPEG at quality 70. A PNG input therefore comes back as JPEG bytes. Any
	 * failure propagates to the caller.
	 */
	public static byte[] compressPicture(File file) throws Exception {

		// The buffer size comes from file.length() cast to int, so the file must fit in an
		// int-sized array.
		byte[] fileBytes = new byte[(int) file.length()];
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			fileInputStream.read(fileBytes);
		} finally {
			fileInputStream.close();
		}

		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		// Data that BitmapFactory cannot decode gives a null bitmap, so getWidth throws. From
		// saveSzkToXMLFile that lands in the outer catch and returns SYS_ERR_102.
		Bitmap bmp = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);

		int actW = bmp.getWidth();
		int actH = bmp.getHeight();

		// downscale only when both sides exceed 1500 px, keeping the aspect ratio
		if (actW > 1500 && actH > 1500) {
			double scaleW = 1500.0 / actW;
			double scaleH = 1500.0 / actH;

			// Taking the smaller factor makes the longer side land on 1500. For 3000x2000, the
			// factors are 0.5 and 0.75, so 0.5 is used and the result is 1500x1000. A 4000x1000
			// image is left unscaled because only one side exceeds the limit.
			double scale = Math.min(scaleW, scaleH);

			// The int casts truncate, and a false filter flag skips bilinear filtering when
			// scaling.
			bmp = Bitmap.createScaledBitmap(bmp, (int) (actW * scale), (int) (actH * scale), false);
		}

		bmp.compress(Bitmap.CompressFormat.JPEG, 70, oStream);

		return oStream.toByteArray();

	}

	/**
	 * Returns local time in the device's default time zone, formatted with the pattern below. Any
	 * Throwable is swallowed, and an empty string is returned instead.
	 */
	public static String getFullTime() {
		String tm = "";
		try {
			tm = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		} catch (Throwable e) {
		}
		return tm;
	}

	/**
	 * The destination path is built by plain concatenation, so the archive directory string must
	 * end with a separator. The boolean result of renameTo is ignored, so a failed move goes
	 * unreported.
	 */
	public static void archive(File file) {
		file.renameTo(new File(FormConst.getTlsDamagesArchDir() + file.getName()));
	}

	public static void clearArchive(Context context) {
		// listFiles returns null when the directory does not exist or is not a directory, which
		// the next check treats as nothing to clear.
		File[] files = new File(FormConst.getTlsDamagesArchDir()).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Each entry's delete result is ignored. A non-empty subdirectory would simply remain.
			file.delete();
		}
	}

}
