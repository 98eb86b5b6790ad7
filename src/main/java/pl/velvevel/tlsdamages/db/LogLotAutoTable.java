/*
 * Defines the logLotAuto table name, its column names and the SQL that creates and rebuilds the
 * table; LogLotAutoDao uses these constants in its queries.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LogLotAutoTable {
    public static class LogLotAutoColumns implements BaseColumns {
        public static final String LOT_TLS_ID = "lot_id";
        public static final String AUTO_TLS_ID = "auto_id";
        public static final String VIN = "vin";

    }

    public static final String TABLE_NAME = "logLotAuto";

    /**
     * Creates the table with _id, the BaseColumns constant, as an autoincrement integer key,
     * lot_id and auto_id as required integers, and vin as optional text.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder createTableBuilder = new StringBuilder();
        createTableBuilder.append("CREATE TABLE " + TABLE_NAME + " (");
        createTableBuilder.append(LogLotAutoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createTableBuilder.append(LogLotAutoColumns.LOT_TLS_ID + " INTEGER NOT NULL , ");
        createTableBuilder.append(LogLotAutoColumns.AUTO_TLS_ID + " INTEGER NOT NULL, ");
        createTableBuilder.append(LogLotAutoColumns.VIN + " TEXT ");
        createTableBuilder.append(");");
        db.execSQL(createTableBuilder.toString());
    }


    /**
     * Drops and recreates the table whatever the version numbers, so every stored row is lost on
     * upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
