/*
 * Reads and writes rows of the magPos table as TLSDamagesMagPos objects through SQLite. Each
 * method opens the database from the helper built in the constructor, runs one query or one
 * transaction, maps cursor rows onto entities column by column, and closes what it opened in a
 * finally block. Rows are keyed for lookups and upserts by tls_id, which the table declares NOT
 * NULL UNIQUE, rather than by the local _id. Exceptions inside the try blocks are caught, so
 * callers get an empty list, null, 0 or a silently skipped write instead of an exception.
 */
package pl.velvevel.tlsdamages.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.db.MagPosTable.MagPosColumns;
import pl.velvevel.tlsdamages.entity.TLSDamagesMagPos;

public class MagPosDao implements DaoInterface<TLSDamagesMagPos> {

    /**
     * Created once per DAO instance; every method asks it for a database connection rather than
     * keeping one open between calls.
     */
    private SQLiteOpenHelper sqliteOpenHelper;

    public MagPosDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
    }


    /**
     * Returns rows whose mag_name or loc_code contains filterText. The four LIKE patterns are
     * bound as parameters, so the text never becomes part of the SQL string.
     */
    @Override
    public List<TLSDamagesMagPos> filter(final String filterText) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);
        String sql = "select _id, tls_id,mag_name,loc_code";
        sql += " from " + MagPosTable.TABLE_NAME;

        List<TLSDamagesMagPos> magPoses = new ArrayList<TLSDamagesMagPos>();

        // A null or empty filter runs no query at all and returns an empty list, not every row.
        if (!TextUtils.isEmpty(filterText)) {
            // For filterText "Ab" the patterns are "%ab%" and "%AB%", so a mag_name of "XaBy"
            // matches through lower(mag_name) like "%ab%".
            String lowerPattern = "%" + filterText.toLowerCase() + "%";
            String upperPattern = "%" + filterText.toUpperCase() + "%";
            sql += " where lower(mag_name) like ? or lower(loc_code) like ?";
            sql += " or upper(mag_name) like ? or upper(loc_code) like ?";
            Cursor cursor = db.rawQuery(sql, new String[]{lowerPattern, lowerPattern, upperPattern, upperPattern});
            // On an empty result the cursor is already after the last row, so the loop body never
            // runs and the list stays empty.
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    TLSDamagesMagPos magPos = new TLSDamagesMagPos();
                    // Column indexes are looked up by name, so they stay correct as long as the
                    // select list keeps naming all four columns.
                    magPos.setId(cursor.getLong(cursor.getColumnIndex(MagPosColumns._ID)));
                    magPos.setTlsId(cursor.getLong(cursor.getColumnIndex(MagPosColumns.TLS_ID)));
                    magPos.setMagName(cursor.getString(cursor.getColumnIndex(MagPosColumns.MAG_NAME)));
                    magPos.setLocCode(cursor.getString(cursor.getColumnIndex(MagPosColumns.LOC_CODE)));
                    magPoses.add(magPos);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // A mapping failure ends the loop early, and the rows read before it are still
                // returned.
                e.printStackTrace();
            } finally {
                // The database is closed only when the filter branch ran, because only that branch
                // opened a cursor on it.
                cursor.close();
                db.close();
            }
        }
        return magPoses;
    }

    /**
     * Returns every row in the order SQLite yields them, using the same four-column mapping as
     * filter. Only the cursor is closed in finally, and a mapping failure is swallowed so the
     * caller gets the rows read so far.
     */
    public List<TLSDamagesMagPos> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);
        String sql = "select _id, tls_id,mag_name,loc_code";
        sql += " from " + MagPosTable.TABLE_NAME;

        List<TLSDamagesMagPos> magPoses = new ArrayList<TLSDamagesMagPos>();

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                TLSDamagesMagPos magPos = new TLSDamagesMagPos();
                magPos.setId(cursor.getLong(cursor.getColumnIndex(MagPosColumns._ID)));
                magPos.setTlsId(cursor.getLong(cursor.getColumnIndex(MagPosColumns.TLS_ID)));
                magPos.setMagName(cursor.getString(cursor.getColumnIndex(MagPosColumns.MAG_NAME)));
                magPos.setLocCode(cursor.getString(cursor.getColumnIndex(MagPosColumns.LOC_CODE)));
                magPoses.add(magPos);
                cursor.moveToNext();
            }
        } catch (Exception e) {


        } finally {
            cursor.close();
        }

        return magPoses;
    }

    /**
     * Looks up a single row by its tls_id and returns null when the count is not exactly one.
     * Because tls_id is UNIQUE, that means no row was found. tlsId must not be null, since
     * toString is called on it.
     */
    public TLSDamagesMagPos getByTlsId(Long tlsId) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);

        String[] columnsToReturn = new String[]{MagPosColumns._ID, MagPosColumns.TLS_ID, MagPosColumns.MAG_NAME, MagPosColumns.LOC_CODE};
        // "?1" is a numbered placeholder bound to the first element of selectionArgs.
        String selection = MagPosColumns.TLS_ID + " = " + "?1 ";
        String[] selectionArgs = new String[]{tlsId.toString()};
        String orderBy = MagPosColumns.TLS_ID + " ASC";

        Cursor cursor = queryBuilder.query(db, columnsToReturn, selection, selectionArgs, null, null, orderBy);
        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                TLSDamagesMagPos magPos = new TLSDamagesMagPos();
                magPos.setId(cursor.getLong(cursor.getColumnIndex(MagPosColumns._ID)));
                magPos.setTlsId(cursor.getLong(cursor.getColumnIndex(MagPosColumns.TLS_ID)));
                magPos.setMagName(cursor.getString(cursor.getColumnIndex(MagPosColumns.MAG_NAME)));
                magPos.setLocCode(cursor.getString(cursor.getColumnIndex(MagPosColumns.LOC_CODE)));
                return magPos;
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
            db.close();
        }
        return null;
    }

    /**
     * Returns the largest tls_id stored, so callers can tell how far earlier inserts reached. The
     * result comes from the single aggregate row, and any exception yields 0.
     */
    @Override
    public long getLastId() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);
        String[] columnsToReturn = new String[]{"max(" + MagPosColumns.TLS_ID + ")"};
        Cursor cursor = queryBuilder.query(db, columnsToReturn, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getColumnCount() != 0) {
                    cursor.moveToFirst();
                    return cursor.getLong(0);
                }
            } catch (Exception ex) {

            } finally {
                cursor.close();
                db.close();
            }
            return 0;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * Upsert keyed by tls_id. It first queries for a row with the entity's tls_id, then inserts
     * when none exists or overwrites tls_id, mag_name and loc_code on the existing row. The local
     * _id is never written, so a new row gets one assigned by SQLite.
     */
    @Override
    public void insert(TLSDamagesMagPos magPos) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(MagPosColumns.TLS_ID, magPos.getTlsId());
        values.put(MagPosColumns.MAG_NAME, magPos.getMagName());
        values.put(MagPosColumns.LOC_CODE, magPos.getLocCode());

        String whereClause = MagPosColumns.TLS_ID + "= ?1 ";
        String[] whereArgs = {String.valueOf(magPos.getTlsId())};
        String[] returnColumns = {MagPosColumns.TLS_ID};
        Cursor cursor = queryBuilder.query(db, returnColumns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        // The transaction starts after the existence lookup, so the insert-or-update decision
        // rests on the cursor read just before it.
        db.beginTransaction();
        try {
            if (cursor.getCount() == 0) {
                db.insert(MagPosTable.TABLE_NAME, null, values);
            } else {
                // Example: with a stored row tls_id 7 and an entity with tls_id 7, getCount is 1
                // and this update rewrites that row in place instead of inserting a duplicate.
                db.update(MagPosTable.TABLE_NAME, values, whereClause, new String[]{String.valueOf(magPos.getTlsId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Bulk insert of all entities inside one transaction, which is committed only if the loop
     * finishes. An exception rolls back every row from this call.
     */
    @Override
    public void insert(List<TLSDamagesMagPos> magPoses) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);
        db.beginTransaction();
        try {
            for (TLSDamagesMagPos magPos : magPoses) {
                ContentValues values = new ContentValues();
                values.put(MagPosColumns.TLS_ID, magPos.getTlsId());
                values.put(MagPosColumns.MAG_NAME, magPos.getMagName());
                values.put(MagPosColumns.LOC_CODE, magPos.getLocCode());

                // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
                // throwing, so an entity whose tls_id already exists is skipped while the rest are
                // still committed.
                db.insert(MagPosTable.TABLE_NAME, null, values);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Returns the number of rows, or 0 if the query throws.
     */
    @Override
    public long getCount() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(MagPosTable.TABLE_NAME);
        // count(tls_id) skips NULLs, but tls_id is NOT NULL, so this equals the row count.
        String[] columnsToReturn = new String[]{"count(" + MagPosColumns.TLS_ID + ")"};
        Cursor cursor = queryBuilder.query(db, columnsToReturn, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getColumnCount() != 0) {
                    cursor.moveToFirst();
                    return cursor.getLong(0);
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
                db.close();
            }
            return 0;
        }
        cursor.close();
        db.close();
        return 0;
    }

    /**
     * Deletes every row but keeps the table and its schema. Uses the writable database inside a
     * transaction that is rolled back if the statement throws.
     */
    @Override
    public void removeAll() {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            db.execSQL("delete from " + MagPosTable.TABLE_NAME + ";");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
