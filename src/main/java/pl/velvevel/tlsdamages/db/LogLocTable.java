package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Schema helper for the logLoc table, called from the database helper's create and upgrade steps.
 */
public class LogLocTable {
	public static final String TABLE_NAME = "logLoc";

    public static class LogLocColumns implements BaseColumns {
    	public static final String TLS_ID 		= "tls_id";
        public static final String CODE 		= "code";
        public static final String NAME 		= "name";
        public static final String CITY 		= "city";
        public static final String COUNTRY 		= "country";
    }

    public static void onCreate(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        builder.append(LogLocColumns._ID).append(" INTEGER PRIMARY KEY, ");
        // UNIQUE, so getByTlsId sees at most one row.
        builder.append(LogLocColumns.TLS_ID).append(" INTEGER NOT NULL UNIQUE, ");
        builder.append(LogLocColumns.CODE).append(" TEXT, ");
        builder.append(LogLocColumns.NAME).append(" TEXT, ");
        builder.append(LogLocColumns.CITY).append(" TEXT, ");
        builder.append(LogLocColumns.COUNTRY).append(" TEXT ");
        builder.append(");");
        database.execSQL(builder.toString());
    }

    /**
     * Drops and recreates the table whatever the versions are, so all stored locations are lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    	LogLocTable.onCreate(database);
    }
}
