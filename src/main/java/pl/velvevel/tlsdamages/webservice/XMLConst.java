/*
 * Collects, as string constants, the names of XML elements and the fields inside them: c_XML_NODE_
 * entries name nodes, c_XML_SZK_ entries name fields. There is no logic here; renaming a constant
 * is harmless, but changing its value changes the name it stands for.
 */
package pl.velvevel.tlsdamages.webservice;

public class XMLConst {
	/**
	 * Some node names pair a plural with a singular, SZK_FILES with SZK_FILE and SZK_KODS with
	 * SZK_KOD.
	 */
	public static final String c_XML_NODE_DOER_OSB = "DOER_OSB";
	public static final String c_XML_NODE_DOER_KNT = "DOER_KNT";
	public static final String c_XML_NODE_SZK_FILES = "SZK_FILES";
	public static final String c_XML_NODE_SZK_FILE = "SZK_FILE";
	public static final String c_XML_NODE_SZK_KODS = "SZK_KODS";
	public static final String c_XML_NODE_SZK_KOD = "SZK_KOD";
	public static final String c_XML_NODE_XML = "XML";
	public static final String c_XML_NODE_VICTIM = "VICTIM";

	public static final String c_XML_SZK_DOER_OSB_TLS_ID = "DOER_OSB_TLS_ID";
	public static final String c_XML_SZK_DOER_OSB_SURNAME = "DOER_OSB_SURNAME";
	public static final String c_XML_SZK_DOER_OSB_FIRST_NAME = "DOER_OSB_FIRST_NAME";

	public static final String c_XML_SZK_DOER_KNT_TLS_ID = "DOER_KNT_TLS_ID";
	public static final String c_XML_SZK_DOER_KNT_ACRONYM = "DOER_KNT_ACRONYM";

	/**
	 * Field values do not follow the constant prefix: some keep SZK_ (SZK_SZK_ID, SZK_FILE_PATH),
	 * others drop it (LOC_TLS_ID, STATUS), so compare against the value, not the constant's name.
	 */
	public static final String c_XML_SZK_LOC_TLS_ID = "LOC_TLS_ID";
	public static final String c_XML_SZK_LOT_TLS_ID = "LOT_TLS_ID";
	public static final String c_XML_SZK_SZK_ID = "SZK_SZK_ID";
	public static final String c_XML_SZK_FILE_PATH = "SZK_FILE_PATH";
	public static final String c_XML_SZK_FILE_BASE64 = "SZK_FILE_BASE64";
	public static final String c_XML_SZK_KOD_TXT = "SZK_KOD_TXT";
	public static final String c_XML_SZK_KOD_INFO = "SZK_KOD_INFO";
	public static final String c_XML_SZK_KOD_ADDITIONAL_TOYOTA_EQUIPMENT = "KOD_ADDITIONAL_TOYOTA_EQUIPMENT";
	public static final String c_XML_SZK_VICTIM_TLS_ID = "VICTIM_TLS_ID";
	public static final String c_XML_SZK_VICTIM_ACRONYM = "VICTIM_ACRONYM";
	public static final String c_XML_SZK_APPLICANT = "APPLICANT";

	/**
	 * Three numbered fields of the same form, differing only in the digit after KODO.
	 */
	public static final String c_XML_SZK_KODO1_TLS_ID = "SZK_KODO1_TLS_ID";
	public static final String c_XML_SZK_KODO2_TLS_ID = "SZK_KODO2_TLS_ID";
	public static final String c_XML_SZK_KODO3_TLS_ID = "SZK_KODO3_TLS_ID";

	public static final String c_XML_SZK_EVENT_PLACE = "EVENT_PLACE";
	public static final String c_XML_SZK_TIMESTAMP = "TIMESTAMP";

	public static final String c_XML_SZK_STATUS = "STATUS";
	public static final String c_XML_SZK_VIN = "VIN";
	public static final String c_XML_SZK_NOTE = "NOTE";
	public static final String c_XML_SZK_CAUSE_TLS_ID = "CAUSE_TLS_ID";
	public static final String c_XML_SZK_TO_PRINT = "TO_PRINT";
	public static final String c_XML_SZK_REGISTRATION_DATE = "REGISTRATION_DATE";

	public static final String c_XML_SZK_EVENT_DATE = "EVENT_DATE";
}
