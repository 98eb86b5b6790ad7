/*
 * Defines the sysUsr table name, its column names and the SQL that creates it. Upgrading drops the
 * table and creates it again, so stored users are lost on any version change.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SysUsrTable {

	public static final String TABLE_NAME = "sysUsr";
	
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE " + TABLE_NAME + " (");
		// _ID comes from BaseColumns and is the row key; the DAO looks rows up by tls_id and login
		// instead, both unique.
		stringBuilder.append(SysUsrColumns._ID + " INTEGER PRIMARY KEY, ");
		stringBuilder.append(SysUsrColumns.TLS_ID + " INTEGER NOT NULL UNIQUE, ");
		stringBuilder.append(SysUsrColumns.LOGIN + " TEXT NOT NULL UNIQUE, ");
		stringBuilder.append(SysUsrColumns.PASSWORD + " TEXT, ");
		stringBuilder.append(SysUsrColumns.OSB_TLS_ID + " INTEGER NOT NULL ");
		stringBuilder.append(");");
		db.execSQL(stringBuilder.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Column names shared by the schema above and the queries in SysUsrDao.
	 */
	public static class SysUsrColumns implements BaseColumns {
		public static final String TLS_ID = "tls_id";
		public static final String LOGIN = "login";
		public static final String PASSWORD = "password";
		public static final String OSB_TLS_ID = "osb_tls_id";
	}
	
}
