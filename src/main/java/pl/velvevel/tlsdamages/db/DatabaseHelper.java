/*
 * Opens the app's single SQLite file and builds every table on first run. When the version rises,
 * it passes the old and new version to each table class's onUpgrade. Each time a writable
 * connection opens, it turns on foreign-key enforcement and logs whether SQLite accepted it.
 */
package pl.velvevel.tlsdamages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String LOG_TAG = "TLSDamages";

    public static  final String DATABASE_NAME = "tlsdamages.db";
    /**
     * Raising this value makes the next open call onUpgrade; for ImageTable that drops and
     * recreates the table, losing its rows.
     */
    public static  final int DATABASE_VERSION = 12;


    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getDatabasePath only computes the path; the file may not exist yet when it is printed to
        // standard output.
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        System.out.println("SCIEZKA DO BAZY:" + dbFile.getPath());
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");


            Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
            if (c.moveToFirst()) {
                Log.i(LOG_TAG, "SQLite foreign key support (1 is on, 0 is off): " + c.getInt(0));

            } else {
                Log.i(LOG_TAG, "SQLite foreign key support NOT AVAILABLE");
            }

            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "DataHelper.OpenHelper onCreate creating database " + DATABASE_NAME );
        // Runs only when the database file does not exist yet; each table class issues its own
        // CREATE statement.
        SysUsrTable.onCreate(db);
        SysOsbTable.onCreate(db);
        SysKntTable.onCreate(db);
        SysDicTable.onCreate(db);
        LogLotTable.onCreate(db);
        SzkSzkTable.onCreate(db);
        SzkKodTable.onCreate(db);
        ImageTable.onCreate(db);
        MagPosTable.onCreate(db);
        LogLotAutoTable.onCreate(db);
        LogLocTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "SQLiteOpenHelper onUpgrade - oldVersion:" +oldVersion + " newVersion:" + newVersion );
        // Each table class gets both version numbers and decides for itself whether to migrate or
        // rebuild.
        SysUsrTable.onUpgrade(db, oldVersion, newVersion);
        SysOsbTable.onUpgrade(db, oldVersion, newVersion);
        SysKntTable.onUpgrade(db, oldVersion, newVersion);
        SysDicTable.onUpgrade(db, oldVersion, newVersion);
        LogLotTable.onUpgrade(db, oldVersion, newVersion);
        SzkSzkTable.onUpgrade(db,oldVersion, newVersion);
        SzkKodTable.onUpgrade(db, oldVersion, newVersion);
        MagPosTable.onUpgrade(db, oldVersion, newVersion);
        ImageTable.onUpgrade(db, oldVersion, newVersion);
        LogLotAutoTable.onUpgrade(db, oldVersion, newVersion);
        LogLocTable.onUpgrade(db, oldVersion, newVersion);
    }
}
