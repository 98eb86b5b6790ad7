/*
 * Defines the magPos table: its name, its column names and the SQL that creates it. The DAO and
 * database helper use these constants so that queries and schema share one source of column names.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MagPosTable {

    public static final String TABLE_NAME = "magPos";

    /**
     * Creates magPos with _id as the integer primary key and tls_id as a NOT NULL UNIQUE integer,
     * which the DAO's tls_id lookups and upserts rely on.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        stringBuilder.append(MagPosColumns._ID + " INTEGER PRIMARY KEY, ");
        stringBuilder.append(MagPosColumns.TLS_ID + " INTEGER NOT NULL UNIQUE, ");
        stringBuilder.append(MagPosColumns.MAG_NAME + " TEXT, ");
        stringBuilder.append(MagPosColumns.LOC_CODE + " TEXT");
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
    }


    /**
     * Drops the table and rebuilds it, discarding every stored row whatever the two version
     * numbers are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * _ID comes from BaseColumns and names the "_id" column used by the DAO's select lists.
     */
    public static class MagPosColumns implements BaseColumns {

        public static final String TLS_ID = "tls_id";
        public static final String MAG_NAME = "mag_name";
        public static final String LOC_CODE = "loc_code";
    }

}
