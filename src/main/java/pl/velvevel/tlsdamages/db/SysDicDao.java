/*
 * Reads and writes rows of the sysDic table as TLSDamagesSysDic entries, each holding a name,
 * value and parentName. Entries are grouped by parentName, and getChildrenByParentName lists one
 * group. Every method opens the database from the helper made in the constructor, runs one query
 * or one transaction, maps cursor rows onto entities, and closes the cursor in finally. Lookups
 * and upserts use tls_id, which the table keeps NOT NULL UNIQUE. Caught exceptions turn into empty
 * lists, null, 0 or a skipped write.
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

import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;

public class SysDicDao implements DaoInterface<TLSDamagesSysDic> {

    /**
     * Built once per DAO instance; each method takes a fresh connection from it instead of holding
     * one between calls.
     */
    private SQLiteOpenHelper sqliteOpenHelper;

    public SysDicDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
    }


    /**
     * Returns entries whose name, value or parentName contains filterText. All six patterns are
     * bound as parameters rather than concatenated into the SQL.
     */
    @Override
    public List<TLSDamagesSysDic> filter(final String filterText) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);
        String sql = "select tls_id,name,value,parentName";
        sql += " from " + SysDicTable.TABLE_NAME;

        List<TLSDamagesSysDic> dics = new ArrayList<TLSDamagesSysDic>();

        // A null or empty filter returns an empty list without querying, so it never lists the
        // whole table.
        if (!TextUtils.isEmpty(filterText)) {
            // For filterText "Kol" the bound patterns are "%kol%" three times, then "%KOL%" three
            // times, in the same order as the six placeholders below.
            String lowerPattern = "%" + filterText.toLowerCase() + "%";
            String upperPattern = "%" + filterText.toUpperCase() + "%";
            sql += " where lower(name) like ? or lower(value) like ?";
            sql += " or lower(parentName) like ?";
            sql += " or upper(name) like ? or upper(value) like ?";
            sql += " or upper(parentName) like ?";
            Cursor cursor = db.rawQuery(sql, new String[]{lowerPattern, lowerPattern, lowerPattern, upperPattern, upperPattern, upperPattern});
            // On an empty result the cursor starts after the last row and the loop does nothing.
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    TLSDamagesSysDic dic = new TLSDamagesSysDic();
                    // The select list has no _id, so the local row id is never copied onto the
                    // entity; only tls_id identifies it.
                    dic.setTlsId(cursor.getLong(cursor.getColumnIndex(SysDicTable.SysDicColumns.TLS_ID)));
                    dic.setName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.NAME)));
                    dic.setValue(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.VALUE)));
                    dic.setParentName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.PARENT_NAME)));
                    dics.add(dic);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // An error while mapping stops the loop, and the entries read so far are returned.
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }
        return dics;
    }

    /**
     * Returns every entry in the order SQLite yields them. Only the cursor is closed here, and a
     * mapping failure leaves the list with the rows read before it.
     */
    public List<TLSDamagesSysDic> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);
        String sql = "select tls_id,name,value,parentName";
        sql += " from " + SysDicTable.TABLE_NAME;

        List<TLSDamagesSysDic> dics = new ArrayList<TLSDamagesSysDic>();

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                TLSDamagesSysDic dic = new TLSDamagesSysDic();
                dic.setTlsId(cursor.getLong(cursor.getColumnIndex(SysDicTable.SysDicColumns.TLS_ID)));
                dic.setName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.NAME)));
                dic.setValue(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.VALUE)));
                dic.setParentName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.PARENT_NAME)));
                dics.add(dic);
                cursor.moveToNext();
            }
        } catch (Exception e) {


        } finally {
            cursor.close();
        }

        return dics;
    }

    /**
     * Returns the entries whose parentName equals parentName exactly, sorted by ascending tls_id.
     * With no match it returns an empty list.
     */
    public List<TLSDamagesSysDic> getChildrenByParentName(String parentName) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);

        String[] columnsToReturn = new String[]{SysDicTable.SysDicColumns.TLS_ID, SysDicTable.SysDicColumns.NAME, SysDicTable.SysDicColumns.VALUE, SysDicTable.SysDicColumns.PARENT_NAME};
        // "?1" binds to the first element of selectionArgs, so the parent name is passed as a
        // parameter.
        String selectSysDic = SysDicTable.SysDicColumns.PARENT_NAME + " = " + "?1 ";
        String[] selectionArgs = new String[]{parentName};
        String orderBy = SysDicTable.SysDicColumns.TLS_ID + " ASC";
        Cursor cursor = queryBuilder.query(db, columnsToReturn, selectSysDic, selectionArgs, null, null, orderBy);

        List<TLSDamagesSysDic> dics = new ArrayList<TLSDamagesSysDic>();

        // moveToFirst on an empty cursor leaves isAfterLast true, so the loop is skipped and the
        // empty list is returned.
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                TLSDamagesSysDic dic = new TLSDamagesSysDic();
                dic.setTlsId(cursor.getLong(cursor.getColumnIndex(SysDicTable.SysDicColumns.TLS_ID)));
                dic.setName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.NAME)));
                dic.setValue(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.VALUE)));
                dic.setParentName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.PARENT_NAME)));
                dics.add(dic);
                cursor.moveToNext();
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
        return dics;

    }


    /**
     * Returns the entry with the given tls_id, or null unless exactly one row matches. Since
     * tls_id is UNIQUE, null means no such entry. tlsId must be non-null because toString is
     * called on it.
     */
    public TLSDamagesSysDic getByTlsId(Long tlsId) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);

        String[] columnsToReturn = new String[]{SysDicTable.SysDicColumns.TLS_ID, SysDicTable.SysDicColumns.NAME, SysDicTable.SysDicColumns.VALUE, SysDicTable.SysDicColumns.PARENT_NAME};
        String selectSysDic = SysDicTable.SysDicColumns.TLS_ID + " = " + "?1 ";
        String[] selectionArgs = new String[]{tlsId.toString()};
        String orderBy = SysDicTable.SysDicColumns.TLS_ID + " ASC";

        // The ORDER BY has no effect on a result of at most one row, because the selection is an
        // equality test on a unique column.
        Cursor cursor = queryBuilder.query(db, columnsToReturn, selectSysDic, selectionArgs, null, null, orderBy);
        try {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                TLSDamagesSysDic dic = new TLSDamagesSysDic();
                dic.setTlsId(cursor.getLong(cursor.getColumnIndex(SysDicTable.SysDicColumns.TLS_ID)));
                dic.setName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.NAME)));
                dic.setValue(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.VALUE)));
                dic.setParentName(cursor.getString(cursor.getColumnIndex(SysDicTable.SysDicColumns.PARENT_NAME)));
                return dic;
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
            db.close();
        }
        return null;


    }

    /**
     * Returns the highest tls_id stored, read from the single row of the max aggregate. An
     * exception during the read gives 0.
     */
    @Override
    public long getLastId() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);
        String[] columnsToReturn = new String[]{"max(" + SysDicTable.SysDicColumns.TLS_ID + ")"};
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
     * Upsert keyed by tls_id. A lookup for the entity's tls_id decides between inserting a new row
     * and rewriting tls_id, name, value and parentName on the existing one. The local _id is never
     * written.
     */
    @Override
    public void insert(TLSDamagesSysDic dic) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(SysDicTable.SysDicColumns.TLS_ID, dic.getTlsId());
        values.put(SysDicTable.SysDicColumns.NAME, dic.getName());
        values.put(SysDicTable.SysDicColumns.VALUE, dic.getValue());
        values.put(SysDicTable.SysDicColumns.PARENT_NAME, dic.getParentName());

        String whereClause = SysDicTable.SysDicColumns.TLS_ID + "= ?1 ";
        String[] whereArgs = {String.valueOf(dic.getTlsId())};
        String[] returnColumns = {SysDicTable.SysDicColumns.TLS_ID};
        Cursor cursor = queryBuilder.query(db, returnColumns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        // The transaction opens only after the lookup cursor has been obtained, so the branch uses
        // the row count read just before it.
        db.beginTransaction();
        try {
            if (cursor.getCount() == 0) {
                db.insert(SysDicTable.TABLE_NAME, null, values);
            } else {
                // Example: if a row with tls_id 12 exists and the entity also has tls_id 12, the
                // count is 1 and that row is updated in place instead of a second row being
                // inserted.
                db.update(SysDicTable.TABLE_NAME, values, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {

        } finally {
            cursor.close();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Inserts each entry in one transaction, which is committed only if the whole loop completes.
     * Any exception rolls back all rows from this call.
     */
    @Override
    public void insert(List<TLSDamagesSysDic> dics) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);

        db.beginTransaction();
        try {
            for (TLSDamagesSysDic dic : dics) {
                ContentValues values = new ContentValues();
                values.put(SysDicTable.SysDicColumns.TLS_ID, dic.getTlsId());
                values.put(SysDicTable.SysDicColumns.NAME, dic.getName());
                values.put(SysDicTable.SysDicColumns.VALUE, dic.getValue());
                values.put(SysDicTable.SysDicColumns.PARENT_NAME, dic.getParentName());

                // SQLiteDatabase.insert returns -1 on a UNIQUE conflict instead of throwing, so
                // entries whose tls_id is already stored are skipped and the rest still commit.
                db.insert(SysDicTable.TABLE_NAME, null, values);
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
     * Returns the number of stored entries, or 0 if the query throws.
     */
    @Override
    public long getCount() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SysDicTable.TABLE_NAME);
        // tls_id is NOT NULL, so count(tls_id) matches the number of rows.
        String[] columnsToReturn = new String[]{"count(" + SysDicTable.SysDicColumns.TLS_ID + ")"};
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
     * Clears every row but leaves the table in place. Runs on the writable database inside a
     * transaction that is rolled back if the delete throws.
     */
    @Override
    public void removeAll() {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            // Unlike the other methods, this one builds the statement only from the table
            // constant, so no caller input reaches the SQL text.
            db.execSQL("delete from "+ SysDicTable.TABLE_NAME+";");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
