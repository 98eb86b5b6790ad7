/*
 * Defines the name and columns of the szkKod table and the SQL that creates it, and SzkKodDao
 * builds its queries from these constants. onCreate runs one CREATE TABLE statement. onUpgrade
 * drops the table with all its rows and recreates it empty, whatever the old and new versions are.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SzkKodTable {

    public static final String TABLE_NAME = "szkKod";

    /**
     * BaseColumns supplies the _ID constant, the string "_id", which onCreate makes the primary
     * key.
     */
    public static class SzkKodColumns implements BaseColumns {

        public static final String KOD01_TLS_ID = "kod01TlsId";

        public static final String KOD01_NAME = "kod01Name";

        public static final String KOD01_VALUE = "kod01Value";

        public static final String KOD02_TLS_ID = "kod02TlsId";

        public static final String KOD02_NAME = "kod02Name";

        public static final String KOD02_VALUE = "kod02Value";

        public static final String KOD03_TLS_ID = "kod03TlsId";

        public static final String KOD03_NAME = "kod03Name";

        public static final String KOD03_VALUE = "kod03Value";

        public static final String INFO = "info";

        public static final String TXT = "txt";

        public static final String KOD_ADDITIONAL_TOYOTA_EQUIPMENT = "additionalToyotaEquipment";

        public static final String SZK_ID = "szkId";

    }

    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME + " (");
        // With AUTOINCREMENT, ids freed by deletes are not reused, because SQLite issues ids above
        // any id the table has ever held.
        sb.append(SzkKodColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(SzkKodColumns.KOD01_TLS_ID + " INTEGER, ");
        sb.append(SzkKodColumns.KOD01_NAME + " TEXT, ");
        sb.append(SzkKodColumns.KOD01_VALUE + " TEXT, ");
        sb.append(SzkKodColumns.KOD02_TLS_ID + " INTEGER, ");
        sb.append(SzkKodColumns.KOD02_NAME + " TEXT, ");
        sb.append(SzkKodColumns.KOD02_VALUE + " TEXT, ");
        sb.append(SzkKodColumns.KOD03_TLS_ID + " INTEGER, ");
        sb.append(SzkKodColumns.KOD03_NAME + " TEXT, ");
        sb.append(SzkKodColumns.KOD03_VALUE + " TEXT, ");
        sb.append(SzkKodColumns.INFO + " TEXT, ");
        sb.append(SzkKodColumns.TXT + " TEXT, ");
        sb.append(SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT + " TEXT, ");
        // szkId is the only column declared NOT NULL. It is the last one, so it has no trailing
        // comma before the closing parenthesis.
        sb.append(SzkKodColumns.SZK_ID + " INTEGER NOT NULL");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
