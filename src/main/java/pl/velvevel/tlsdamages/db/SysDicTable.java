/*
 * Declares the sysDic table's name, column names and CREATE statement, which the DAO and database
 * helper share. Rows form a flat list in which parentName links an entry to a group that the DAO
 * can query by name.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SysDicTable {

    public static final String TABLE_NAME = "sysDic";

    /**
     * Creates sysDic with _id as the integer primary key and tls_id as a NOT NULL UNIQUE integer;
     * name, value and parentName are nullable text.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        stringBuilder.append(SysDicColumns._ID + " INTEGER PRIMARY KEY, ");
        // The UNIQUE constraint lets the DAO treat tls_id as the identity for lookups and upserts,
        // and makes its bulk insert skip duplicates.
        stringBuilder.append(SysDicColumns.TLS_ID + " INTEGER NOT NULL UNIQUE, ");
        stringBuilder.append(SysDicColumns.NAME + " TEXT, ");
        stringBuilder.append(SysDicColumns.VALUE + " TEXT, ");
        stringBuilder.append(SysDicColumns.PARENT_NAME + " TEXT ");
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
    }


    /**
     * Drops and recreates the table, losing all stored entries regardless of oldVersion and
     * newVersion.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * _ID is inherited from BaseColumns as "_id". parentName is kept in camel case, so the DAO's
     * raw SQL must spell it the same way.
     */
    public static class SysDicColumns implements BaseColumns {

        public static final String TLS_ID = "tls_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String PARENT_NAME = "parentName";
    }

}
