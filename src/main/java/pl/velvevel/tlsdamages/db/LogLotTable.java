/*
 * Defines the logLot table: the column names that LogLotDao uses in every query, the CREATE TABLE
 * statement built from them, and an upgrade step that drops the table and recreates it.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LogLotTable {

	public static final String TABLE_NAME = "logLot";
	
	/**
	 * Inherits _ID from BaseColumns, which serves as the local primary key next to the tlsId.
	 */
	public static class LogLotColumns implements BaseColumns {

		public static final String TLS_ID = "tlsId";
		public static final String NR_EXTERNAL = "nrExternal";
		public static final String CLIENT_TLS_ID = "clientTlsId";
		public static final String CLIENT_ACRONYM = "clientAcronym";
		public static final String CARRIER_TLS_ID = "carrierTlsId";
		public static final String CARRIER_ACRONYM = "carrierAcronym";
		public static final String DRIVER_TLS_ID = "driverTlsId";
		public static final String DRIVER_FIRST_NAME = "driverFirstName";
		public static final String DRIVER_SURNAME = "driverSurname";
		public static final String ROUTE = "route";
		public static final String TRUCK = "truck";
	}
	
	public static void onCreate(SQLiteDatabase db) {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE " + TABLE_NAME + " (");		
		// INTEGER PRIMARY KEY makes _id the SQLite rowid, assigned on insert, so the DAO never
		// sets it.
		stringBuilder.append(LogLotColumns._ID + " INTEGER PRIMARY KEY, ");
		// NOT NULL UNIQUE allows at most one row per tlsId, which getByTlsId and the list insert
		// depend on.
		stringBuilder.append(LogLotColumns.TLS_ID + " INTEGER NOT NULL UNIQUE, ");
		stringBuilder.append(LogLotColumns.NR_EXTERNAL + " TEXT, ");
		stringBuilder.append(LogLotColumns.CLIENT_TLS_ID + " INTEGER, ");
		stringBuilder.append(LogLotColumns.CLIENT_ACRONYM + " TEXT, ");
		stringBuilder.append(LogLotColumns.CARRIER_TLS_ID + " INTEGER, ");
		stringBuilder.append(LogLotColumns.CARRIER_ACRONYM + " TEXT, ");
		stringBuilder.append(LogLotColumns.DRIVER_TLS_ID + " INTEGER, ");
		stringBuilder.append(LogLotColumns.DRIVER_FIRST_NAME + " TEXT, ");
		stringBuilder.append(LogLotColumns.DRIVER_SURNAME + " TEXT, ");
		stringBuilder.append(LogLotColumns.ROUTE + " TEXT, ");
		stringBuilder.append(LogLotColumns.TRUCK + " TEXT");
		stringBuilder.append(");");		

		final String sql = stringBuilder.toString();
		db.execSQL(sql);
	}
	
	/**
	 * The table is dropped whatever the two versions are, so every stored lot is lost on upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
