/*
 * Shared constants and storage paths for form handling. The static Context set through setContext
 * must be in place before any directory getter runs, because each getter starts from that
 * context's getExternalFilesDir. The XML tag and attribute names are the words FormManager uses to
 * read and write form files. The field type and default-tag strings decide how fields are read,
 * and the integer codes are distinct request identifiers.
 */
package pl.velvevel.tlsdamages;

import android.content.Context;

import java.io.File;

public class FormConst {

    /**
     * Held statically so the path helpers can run without a Context argument; it stays null until
     * setContext is called.
     */
    private static Context context;

    public static String c_str_PATH_SEPARATOR = String.valueOf(File.separatorChar);
    public static String getTlsDamagesRootDir()
    {

        File file = context.getExternalFilesDir(null);
        String path = file.getAbsolutePath();
        // Every returned directory ends with the separator, so callers can append a file name
        // directly, as FormManager.archive does.
        return path + c_str_PATH_SEPARATOR;
    }
    public static String getTlsDamagesDataDir()
    {

        String path = getTlsDamagesRootDir()+"data"+c_str_PATH_SEPARATOR;
        File file = new File(path);
        // Each subdirectory getter creates its folder with mkdirs when it is missing, so callers
        // can write into the returned path without checking that it exists.
        if (!file.exists())
        {
            file.mkdirs();
        }
        return path;
    }
    public static String getTlsDamagesArchDir()
    {

        String path = getTlsDamagesRootDir()+"arch"+c_str_PATH_SEPARATOR;
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return path;
    }
    public static String getTlsDamagesImagesDir()
    {

        String path = getTlsDamagesRootDir()+"images"+c_str_PATH_SEPARATOR;
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return path;
    }

    public static final String XML_TAG_FORM = "form";
    public static final String XML_TAG_FIELD = "field";
    public static final String XML_ATTRIBUTE_FORM_ID = "id";
    public static final String XML_ATTRIBUTE_FORM_TEXT = "text";
    public static final String XML_ATTRIBUTE_FORM_KEY_FIELD_ID = "keyFieldId";
    public static final String XML_ATTRIBUTE_FIELD_ID = "id";
    public static final String XML_ATTRIBUTE_FIELD_TEXT = "text";
    public static final String XML_ATTRIBUTE_FIELD_VALUE = "value";
    public static final String XML_ATTRIBUTE_FIELD_VALUE_TEXT = "valueText";
    public static final String XML_ATTRIBUTE_FIELD_DEFAULT_VALUE = "defaultValue";
    public static final String XML_ATTRIBUTE_FIELD_TYPE = "type";
    public static final String XML_ATTRIBUTE_FIELD_REQUIRED = "required";
    public static final String XML_ATTRIBUTE_FIELD_VISIBLE = "visible";
    public static final String XML_ATTRIBUTE_FIELD_ORDER_NR = "orderNr";

    /**
     * readForm skips both question types and splits image fields off into ImageField objects;
     * every other type goes into the form's plain field list.
     */
    public static final String FIELD_TYPE_QUESTION_SINGLE_CHOICE = "question_single_choice";
    public static final String FIELD_TYPE_QUESTION_MULTIPLE_CHOICE = "question_multiple_choice";
    public static final String FIELD_TYPE_TEXT_MULTILINE = "textMultiline";
    public static final String FIELD_TYPE_DATETIME = "datetime";
    public static final String FIELD_TYPE_IMAGE = "image";
    public static final String FIELD_TYPE_LOG_LOC = "logLoc";
    public static final String FIELD_TYPE_SYS_USR = "sysUsr";
    public static final String FIELD_TYPE_SYS_OSB = "sysOsb";
    public static final String FIELD_TYPE_SYS_KNT = "sysKnt";
    public static final String FIELD_TYPE_ANSWER = "answer";

    /**
     * Integer identifiers, each with its own value, so any two can be told apart in a single
     * switch.
     */
    public static final int LOGOUT = 0;
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int SELECTING_LOT = 2;
    public static final int SELECTING_VICTIM_KNT = 3;
    public static final int SELECTING_DOER_KNT = 4;
    public static final int SELECTING_DOER_OSB = 5;
    public static final int SELECTING_DATE_TIME = 6;
    public static final int PREPARING_NOTE = 7;
    public static final int SHOW_IMAGES = 8;
    public static final int SHOW_SZK_KODS = 9;
    public static final int BARCODE_CAPTURE = 10;
    public static final int CHECK_VIN = 11;
    public static final int REGISTER_FORM = 13;
    public static final int PREPARING_KOD_INFO = 14;
    public static final int ADD_SZK_KOD = 15;
    public static final int REQUEST_IMAGE_CAPTURE_FROM_SZK_KOD = 16;

    public static final String FIELD_EFAULT_VALUE_TAG_PREFIX = "@";
    public static final String FIELD_EFAULT_VALUE_TAG_DATETIME_NOW = "now";
    public static final String FIELD_EFAULT_VALUE_TAG_USR_CUR = "curUsr";
    public static final String FIELD_EFAULT_VALUE_TAG_OSB_CUR = "curOsb";

    public static final String DIC_NAME_PRZYCZYNY = "SZK_PRZYCZYNY";
    public static final String DIC_NAME_WYPOSAZENIE_TOYOTA = "SZKKOD_WYPOSAZENIE_TOYOTA_PL";
    public static final String DIC_NAME_USTERKA = "SZKKOD_ADAMPOL_USTERKI_PL";
    public static final String DIC_NAME_ELEMENT = "SZKKOD_ADAMPOL_ELEMENTY_PL";
    public static final String DIC_NAME_ROZMIAR = "SZKKOD_ADAMPOL_ROZMIAR_PL";


    public static final String SZK_FAM_V1 = "V1";
    public static final String SZK_FAM_V2 = "V2";
    /**
     * Compared in AppUtlis.validateSzkSzk, where TRANSPORT may call for a lot id and PLAC calls
     * for a location id.
     */
    public static final String SZK_EVENT_PLACE_TRANSPORT = "TRANSPORT";
    public static final String SZK_EVENT_PLACE_PLAC = "PLAC";
    public static final String SZK_EVENT_PLACE_DKD = "DKD";
    public static final String SZK_STATUS_POCZEKALNIA = "POCZEKALNIA";
    public static final String SZK_STATUS_BEZSZKODOWA = "BEZSZKODOWA";
    public static final String SESSION_LOGIN_LOCAL = "LOGIN_LOCAL";
    public static final String SESSION_PASSWORD_LOCAL = "PASSWORD_LOCAL";

    public static Context getContext() {
        return context;
    }

    /**
     * Call this before any directory getter; the context is kept in the static field until it is
     * replaced.
     */
    public static void setContext(Context context) {
        FormConst.context = context;
    }
}
