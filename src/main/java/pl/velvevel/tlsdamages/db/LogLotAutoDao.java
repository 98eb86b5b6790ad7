/*
 * Stores links between a lot id, an auto id and a VIN in the logLotAuto table, using the names
 * from LogLotAutoTable and a DatabaseHelper created per instance. Rows are keyed by the
 * autoincrement _id: inserts never set it, while update and remove find a row by the id carried in
 * the entity. Reads return every row or the rows of one lot id, and filter ignores its text.
 * Exceptions inside the try blocks are caught, so reads fall back to the rows collected so far or
 * 0, and writes stop silently or print a stack trace.
 */
package pl.velvevel.tlsdamages.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.entity.TLSDamagesLogLotAuto;

public class LogLotAutoDao implements DaoInterface<TLSDamagesLogLotAuto> {
    private SQLiteOpenHelper sqliteOpenHelper;

    public LogLotAutoDao(Context context) {
        this.sqliteOpenHelper = new DatabaseHelper(context);
    }

    /**
     * The text argument is not used; the result is always that of getAll, even when text is null
     * or empty.
     */
    @Override
    public List<TLSDamagesLogLotAuto> filter(String text) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);
        return getAll();
    }

    /**
     * Maps every row, including its generated _id, to a TLSDamagesLogLotAuto. An empty table gives
     * an empty list, because moveToFirst then leaves the cursor after the last row.
     */
    public List<TLSDamagesLogLotAuto> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);
        StringBuilder statement = new StringBuilder();
        statement.append("select ");
        statement.append("_id,");
        statement.append(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID + ",");
        statement.append(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID + ",");
        statement.append(LogLotAutoTable.LogLotAutoColumns.VIN + " ");
        statement.append("from ");
        statement.append(LogLotAutoTable.TABLE_NAME);
        List<TLSDamagesLogLotAuto> logLotAutos = new ArrayList<TLSDamagesLogLotAuto>();

        Cursor c = db.rawQuery(statement.toString(), null);

        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                TLSDamagesLogLotAuto logLotAuto = new TLSDamagesLogLotAuto();
                logLotAuto.setId(c.getLong(c.getColumnIndex("_id")));
                logLotAuto.setTlsLotId(c.getLong(c.getColumnIndex(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID)));
                logLotAuto.setTlsAutoId(c.getLong(c.getColumnIndex(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID)));
                logLotAuto.setVin(c.getString(c.getColumnIndex(LogLotAutoTable.LogLotAutoColumns.VIN)));
                logLotAutos.add(logLotAuto);
                c.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            c.close();
        }
        return logLotAutos;
    }

    /**
     * Returns the rows whose lot_id equals id. The id is a long appended straight into the SQL
     * text, so for id 7 the literal 7 is written into the where clause and no argument binding is
     * needed.
     */
    public List<TLSDamagesLogLotAuto> getByLotId(long id) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);
        StringBuilder statement = new StringBuilder();
        statement.append("select ");
        statement.append("_id,");
        statement.append(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID + ",");
        statement.append(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID + ",");
        statement.append(LogLotAutoTable.LogLotAutoColumns.VIN + " ");
        statement.append("from ");
        statement.append(LogLotAutoTable.TABLE_NAME + " ");
        statement.append("where +");
        statement.append(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID);
        statement.append(" = ");
        statement.append(id);
        List<TLSDamagesLogLotAuto> logLotAutos = new ArrayList<TLSDamagesLogLotAuto>();

        Cursor c = db.rawQuery(statement.toString(), null);

        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                TLSDamagesLogLotAuto logLotAuto = new TLSDamagesLogLotAuto();
                logLotAuto.setId(c.getLong(c.getColumnIndex("_id")));
                logLotAuto.setTlsLotId(c.getLong(c.getColumnIndex(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID)));
                logLotAuto.setTlsAutoId(c.getLong(c.getColumnIndex(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID)));
                logLotAuto.setVin(c.getString(c.getColumnIndex(LogLotAutoTable.LogLotAutoColumns.VIN)));
                logLotAutos.add(logLotAuto);
                c.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            c.close();
            db.close();
        }
        return logLotAutos;
    }

    /**
     * Returns max(_id), the highest generated key, from the single row the aggregate query yields,
     * or 0 if an exception is caught.
     */
    @Override
    public long getLastId() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);
        String[] columns = {
                "max(_id)"
        };

        Cursor c = sqlBuilder.query(db, columns, null, null, null, null, null);
        try {
            if (c != null && c.getColumnCount() != 0) {
                c.moveToFirst();
                return c.getLong(0);
            }
        } catch (Exception e) {

        } finally {
            c.close();
            db.close();
        }
        return 0;
    }

    /**
     * Adds one new row in its own transaction. The entity's id is not written, so SQLite assigns
     * _id through AUTOINCREMENT, and the same lot, auto and VIN can be stored more than once.
     */
    @Override
    public void insert(TLSDamagesLogLotAuto log) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);

        ContentValues values = new ContentValues();

        values.put(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID, log.getTlsLotId());
        values.put(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID, log.getTlsAutoId());
        values.put(LogLotAutoTable.LogLotAutoColumns.VIN, log.getVin());


        db.beginTransaction();
        try {
            db.insert(LogLotAutoTable.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Adds one row per entity without a transaction, so each insert commits on its own. If
     * anything in the loop throws, the remaining entities are skipped while the rows already
     * inserted stay.
     */
    @Override
    public void insert(List<TLSDamagesLogLotAuto> logs) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);

        try {
            for (TLSDamagesLogLotAuto log : logs) {
                ContentValues values = new ContentValues();
                values.put(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID, log.getTlsLotId());
                values.put(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID, log.getTlsAutoId());
                values.put(LogLotAutoTable.LogLotAutoColumns.VIN, log.getVin());
                db.insert(LogLotAutoTable.TABLE_NAME, null, values);
            }

        } catch (Exception e) {

        } finally {
            db.close();
        }
    }


    /**
     * Overwrites lot_id, auto_id and vin of the row whose _id equals log.getId(); if no row has
     * that _id, nothing changes. The id is concatenated into the where clause, so id 12 gives "_id
     * = 12".
     */
    public void update(TLSDamagesLogLotAuto log) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);

        ContentValues values = new ContentValues();

        values.put(LogLotAutoTable.LogLotAutoColumns.LOT_TLS_ID, log.getTlsLotId());
        values.put(LogLotAutoTable.LogLotAutoColumns.AUTO_TLS_ID, log.getTlsAutoId());
        values.put(LogLotAutoTable.LogLotAutoColumns.VIN, log.getVin());

        db.beginTransaction();

        try {
            String whereClause = LogLotAutoTable.LogLotAutoColumns._ID + " = " + log.getId();
            db.update(LogLotAutoTable.TABLE_NAME, values, whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Counts rows through count(_id). Because _id is the integer primary key, it is never null, so
     * every row is counted.
     */
    @Override
    public long getCount() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(LogLotAutoTable.TABLE_NAME);
        String[] columns = {
                "count(_id)"
        };

        Cursor c = sqlBuilder.query(db, columns, null, null, null, null, null);
        try {
            if (c != null && c.getColumnCount() != 0) {
                c.moveToFirst();
                return c.getLong(0);
            }
        } catch (Exception e) {

        } finally {
            c.close();
            db.close();
        }
        return 0;
    }

    /**
     * Deletes all rows in one transaction; a failure prints the stack trace and is rolled back. A
     * plain DELETE keeps SQLite's AUTOINCREMENT counter, so later inserts do not reuse earlier _id
     * values.
     */
    @Override
    public void removeAll() {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from " + LogLotAutoTable.TABLE_NAME + ";");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Deletes the row whose _id equals log.getId(). It matches on the id alone, and the other
     * fields of log are ignored.
     */
    public void remove(TLSDamagesLogLotAuto log) {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from " + LogLotAutoTable.TABLE_NAME +
                    " where _id = " + log.getId() + " ;");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

}
