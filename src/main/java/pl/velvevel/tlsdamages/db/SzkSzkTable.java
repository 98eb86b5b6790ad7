/*
 * Defines the szkSzk table: its name, the column names the DAO uses and the DDL that creates it.
 * onCreate builds and runs the CREATE TABLE statement and onUpgrade drops and rebuilds the table,
 * so these constants and the DAO's select lists must stay in step.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SzkSzkTable {
    public static final String TABLE_NAME = "szkSzk";

    /**
     * Column order in the DDL differs from the DAO's select list, with causeTLSId before eventDate
     * here; that is harmless because the DAO reads columns by name.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // _ID comes from BaseColumns as "_id"; AUTOINCREMENT means an id freed by a delete is not
        // handed out again.
        stringBuilder.append(SzkSzkColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        stringBuilder.append(SzkSzkColumns.VIN + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.CAUSE_TLS_ID + " INTEGER, ");
        stringBuilder.append(SzkSzkColumns.EVENT_DATE + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.REGISTER_DATE + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.APPLICANT + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.VICTIM_TLS_ID + " INTEGER, ");
        stringBuilder.append(SzkSzkColumns.VICTIM_ACRONYM + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.DOER_KNT_TLS_ID + " INTEGER, ");
        stringBuilder.append(SzkSzkColumns.DOER_KNT_ACRONYM + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.DOER_OSB_TLS_ID + " INTEGER, ");
        stringBuilder.append(SzkSzkColumns.DOER_OSB_FIRST_NAME + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.DOER_OSB_SURNAME + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.LOC_TLS_ID + " INTEGER, ");
        stringBuilder.append(SzkSzkColumns.LOT_TLS_ID + " INTEGER, ");
        stringBuilder.append(SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL + " TEXT, ");

        stringBuilder.append(SzkSzkColumns.NOTE + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.STATUS + " TEXT, ");
        stringBuilder.append(SzkSzkColumns.EVENT_PLACE + " TEXT, ");
        // synchronized and toPrint are integer flags; the DAO lists only rows where synchronized
        // is 0.
        stringBuilder.append(SzkSzkColumns.SYNCHRONIZED + " INTEGER,  ");
        stringBuilder.append(SzkSzkColumns.TO_PRINT + " INTEGER ");
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
    }

    /**
     * Any version change discards all stored reports: the table is dropped and recreated empty,
     * whatever oldVersion and newVersion are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Implementing BaseColumns supplies the _ID constant used as the primary key alongside the
     * names below.
     */
    public static class SzkSzkColumns implements BaseColumns {
        public static final String VIN = "vin";
        public static final String CAUSE_TLS_ID = "causeTLSId";
        public static final String EVENT_DATE = "eventDate";
        public static final String REGISTER_DATE = "registerDate";
        public static final String APPLICANT = "applicant";/*wnioskodawca*/
        public static final String VICTIM_TLS_ID = "victimTLSId";/*victim contractor*/
        public static final String VICTIM_ACRONYM = "victimAcronym";/*victim contractor name*/
        public static final String DOER_KNT_TLS_ID = "doerKntTLSId";/*responsible contractor*/
        public static final String DOER_KNT_ACRONYM = "doerKntAcronym";/*responsible contractor name*/
        public static final String DOER_OSB_TLS_ID = "doerOsbTLSId";
        public static final String DOER_OSB_FIRST_NAME = "doerOsbFirstName";
        public static final String DOER_OSB_SURNAME = "doerOsbSurname";
        public static final String LOC_TLS_ID = "locTLSId";
        public static final String LOT_TLS_ID = "lotTLSId";
        public static final String LOT_TLS_LOAD_NR_EXTERNAL = "lotTLSLoadNrExternal";
        public static final String NOTE = "note";
        public static final String STATUS = "status";
        public static final String EVENT_PLACE = "eventPlace";
        public static final String SYNCHRONIZED = "synchronized";
        public static final String TO_PRINT = "toPrint";
    }
}
