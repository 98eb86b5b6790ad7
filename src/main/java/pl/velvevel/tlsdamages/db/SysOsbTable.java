/*
 * Names the sysOsb table and its columns, and creates or recreates the table on a given
 * SQLiteDatabase.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SysOsbTable {
	public static final String TABLE_NAME = "sysOsb";
	 
    public static class SysOsbColumns implements BaseColumns {
    	public static final String TLS_ID 		= "tls_id";
        public static final String SURNAME 		= "surname";
        public static final String FIRST_NAME	= "first_name";
    }
 
    public static void onCreate(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias. Only tls_id is NOT NULL and UNIQUE;
        // both name columns may be null or repeated across rows.
        builder.append(SysOsbColumns._ID).append(" INTEGER PRIMARY KEY, ");
        builder.append(SysOsbColumns.TLS_ID).append(" INTEGER NOT NULL UNIQUE, ");
        builder.append(SysOsbColumns.FIRST_NAME).append(" TEXT, ");
        builder.append(SysOsbColumns.SURNAME).append(" TEXT ");
        builder.append(");");
        database.execSQL(builder.toString());
    }
 
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	// The version numbers are not read: any upgrade drops the table with all its rows and
    	// recreates it empty.
    	database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    	SysOsbTable.onCreate(database);
    }
}
