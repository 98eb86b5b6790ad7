/*
 * Names the sysKnt table and its columns, and creates or recreates the table on a given
 * SQLiteDatabase.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SysKntTable {
    public static final String TABLE_NAME = "sysKnt";
 
    public static class SysKntColumns implements BaseColumns {
    	public static final String TLS_ID = "tls_id";
        public static final String ACRONYM = "acronym";
    }
 
    public static void onCreate(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias. tls_id and acronym are each NOT NULL
        // and UNIQUE, so no two rows may share either value.
        builder.append(SysKntColumns._ID).append(" INTEGER PRIMARY KEY, ");
        builder.append(SysKntColumns.TLS_ID).append(" INTEGER NOT NULL UNIQUE, ");
        builder.append(SysKntColumns.ACRONYM).append(" TEXT NOT NULL UNIQUE ");
        builder.append(");");
        database.execSQL(builder.toString());
    }
 
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	// The version numbers are not read: any upgrade drops the table with all its rows and
    	// creates it empty.
    	database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    	SysKntTable.onCreate(database);
    }
}
