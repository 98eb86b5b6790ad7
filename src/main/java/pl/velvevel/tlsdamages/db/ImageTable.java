/*
 * Defines the images table: the column names, with _ID taken from BaseColumns, and the create and
 * upgrade statements that DatabaseHelper calls. Upgrading drops the table and recreates it empty,
 * whatever the old and new versions are.
 */
package pl.velvevel.tlsdamages.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ImageTable {

    public static class ImageColumns implements BaseColumns {

        public static final String FILE_NAME = "fileName";

        public static final String FILE_PATH = "filePath";

        public static final String SZK_ID = "szkId";
    }

    public static final String TABLE_NAME = "images";

    public static void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE " + ImageTable.TABLE_NAME
                + " (");
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        stringBuilder.append(ImageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        stringBuilder.append(ImageColumns.FILE_NAME + " TEXT, ");
        stringBuilder.append(ImageColumns.FILE_PATH + " TEXT, ");
        // An insert without szkId fails the NOT NULL constraint.
        stringBuilder.append(ImageColumns.SZK_ID + " INTEGER NOT NULL");
        stringBuilder.append(");");

        db.execSQL(stringBuilder.toString());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every stored image row is lost on any version change, because the table is rebuilt
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + ImageTable.TABLE_NAME);
        onCreate(db);
    }
}
