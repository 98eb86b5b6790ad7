/*
 * Reads and writes rows of the szkKod SQLite table through a SQLiteOpenHelper, turning each row
 * into a TLSDamagesSzkKod and back. Every read method builds the same fourteen-column select,
 * walks the cursor from the first row until it is past the last one, and builds one entity per
 * row. filter adds a case-folded LIKE search over seven text columns, and it falls back to getAll
 * when the text is empty. Write methods copy the thirteen non-id fields into ContentValues and run
 * inside a transaction, which commits only if setTransactionSuccessful is reached. Most methods
 * close the database in a finally block, so the next call opens it again through the helper.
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

import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;

public class SzkKodDao implements DaoInterface<TLSDamagesSzkKod> {

    /**
     * The only handle to storage. Each method asks it for a database, and the helper opens the
     * file on that first request, not when this field is set.
     */
    private SQLiteOpenHelper sqliteOpenHelper;

    /**
     * Creating the helper does not open or create the database file. That happens on the first
     * getReadableDatabase or getWritableDatabase call, and the helper may create or upgrade the
     * schema at that point.
     */
    public SzkKodDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
    }

    @Override
    public List<TLSDamagesSzkKod> filter(String text) {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        // The select names all fourteen columns of the table, so every getColumnIndex lookup in
        // the loop below finds its column. A column added to SzkKodTable must also be added to
        // this list, the one in getAll and the one in getBySzkId, or it is never read.
        String sqlQuery = "select " + SzkKodTable.SzkKodColumns._ID
                + "," + SzkKodTable.SzkKodColumns.KOD01_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD01_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD01_VALUE
                + "," + SzkKodTable.SzkKodColumns.KOD02_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD02_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD02_VALUE
                + "," + SzkKodTable.SzkKodColumns.KOD03_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD03_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD03_VALUE
                + "," + SzkKodTable.SzkKodColumns.INFO
                + "," + SzkKodTable.SzkKodColumns.TXT
                + "," + SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT
                + "," + SzkKodTable.SzkKodColumns.SZK_ID
                + " from " + SzkKodTable.TABLE_NAME;
        List<TLSDamagesSzkKod> damagesSzkKodList = new ArrayList<TLSDamagesSzkKod>();
        // TextUtils.isEmpty is true for both null and "", so either one returns every row through
        // getAll. A string of spaces is not empty, and it is searched as "% %".
        if (!TextUtils.isEmpty(text)) {
            // the filter text is passed as bound arguments, not concatenated into the SQL
            String lowerPattern = "%" + text.toLowerCase() + "%";
            // Example: text "Ab" gives "%ab%" and "%AB%". Inside the pattern, a % or _ typed by
            // the user still acts as a LIKE wildcard, so "a_c" also matches "abc".
            String upperPattern = "%" + text.toUpperCase() + "%";
            sqlQuery = sqlQuery + " where ";
            // Only the three name columns, the three value columns and info are searched, so txt,
            // additionalToyotaEquipment and the numeric ids never match. These column names are
            // literals, not the SzkKodTable constants, so they must stay equal to them by hand.
            sqlQuery = sqlQuery + " lower(kod01Name) like ? or lower(kod02Name) like "
                    + "? or lower(kod03Name) like ? or "
                    + "lower(info) like ?";
            sqlQuery = sqlQuery + " or lower(kod01Value) like ? or lower(kod02Value) like "
                    + "? or lower(kod03Value) like ?";
            // The upper() half compares the same seven columns with the upper-cased pattern. A row
            // is returned if any one of the fourteen comparisons is true.
            sqlQuery = sqlQuery + " or upper(kod01Name) like ? or upper(kod02Name) like "
                    + "? or upper(kod03Name) like ? or "
                    + "upper(info) like ?";
            sqlQuery = sqlQuery + " or upper(kod01Value) like ? or upper(kod02Value) "
                    + "like ? or upper(kod03Value) like ?";
            // The array must hold fourteen entries in this order: seven lower-case patterns for
            // the lower() conditions, then seven upper-case ones for the upper() conditions,
            // matching the ? marks one by one.
            String[] selectionArgs = {
                    lowerPattern, lowerPattern, lowerPattern, lowerPattern,
                    lowerPattern, lowerPattern, lowerPattern,
                    upperPattern, upperPattern, upperPattern, upperPattern,
                    upperPattern, upperPattern, upperPattern
            };
            Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, selectionArgs);
            // On an empty result, isAfterLast is already true after moveToFirst, so the loop body
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
                    // Each column is found by name, so the mapping does not depend on the order of
                    // the select list.
                    szkKod.setId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns._ID)));
                    szkKod.setKod01TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_TLS_ID)));
                    szkKod.setKod01Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_NAME)));
                    szkKod.setKod01Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_VALUE)));
                    szkKod.setKod02TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_TLS_ID)));
                    szkKod.setKod02Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_NAME)));
                    szkKod.setKod02Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_VALUE)));
                    szkKod.setKod03TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_TLS_ID)));
                    szkKod.setKod03Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_NAME)));
                    szkKod.setKod03Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_VALUE)));
                    szkKod.setInfo(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.INFO)));
                    szkKod.setTxt(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.TXT)));
                    szkKod.setAdditionalToyotaEquipment(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT)));
                    szkKod.setSzkId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.SZK_ID)));
                    damagesSzkKodList.add(szkKod);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
            } finally {
                // An exception inside the loop is caught without a message, and the rows mapped
                // before it are still returned. The cursor and the database are closed on both
                // paths.
                cursor.close();
                sqLiteDatabase.close();
            }
        } else {
            // getAll gets its own database from the helper and runs its own unfiltered query.
            damagesSzkKodList = getAll();
        }
        return damagesSzkKodList;
    }

    /**
     * Returns every row in whatever order SQLite yields it. There is no ORDER BY, so callers get
     * no defined sort.
     */
    public List<TLSDamagesSzkKod> getAll() {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        String sqlQuery = "select " + SzkKodTable.SzkKodColumns._ID
                + "," + SzkKodTable.SzkKodColumns.KOD01_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD01_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD01_VALUE
                + "," + SzkKodTable.SzkKodColumns.KOD02_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD02_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD02_VALUE
                + "," + SzkKodTable.SzkKodColumns.KOD03_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD03_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD03_VALUE
                + "," + SzkKodTable.SzkKodColumns.INFO
                + "," + SzkKodTable.SzkKodColumns.TXT
                + "," + SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT
                + "," + SzkKodTable.SzkKodColumns.SZK_ID
                + " from " + SzkKodTable.TABLE_NAME;
        List<TLSDamagesSzkKod> damagesSzkKodList = new ArrayList<TLSDamagesSzkKod>();
        // Null selection args, because this query has no ? placeholders.
        Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, null);
        // An empty table leaves the cursor past its end at once, so the list comes back empty.
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
                szkKod.setId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns._ID)));
                szkKod.setKod01TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_TLS_ID)));
                szkKod.setKod01Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_NAME)));
                szkKod.setKod01Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_VALUE)));
                szkKod.setKod02TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_TLS_ID)));
                szkKod.setKod02Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_NAME)));
                szkKod.setKod02Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_VALUE)));
                szkKod.setKod03TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_TLS_ID)));
                szkKod.setKod03Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_NAME)));
                szkKod.setKod03Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_VALUE)));
                szkKod.setInfo(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.INFO)));
                szkKod.setTxt(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.TXT)));
                szkKod.setAdditionalToyotaEquipment(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT)));
                szkKod.setSzkId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.SZK_ID)));
                damagesSzkKodList.add(szkKod);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return damagesSzkKodList;
    }

    /**
     * Returns the rows whose szkId equals the argument, as an ArrayList. If no row matches, the
     * list is empty.
     */
    public ArrayList<TLSDamagesSzkKod> getBySzkId(long szkId) {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        // szkId is a long, so concatenating it only adds digits and an optional minus sign. For
        // example, 42 gives "where szkId = 42".
        String sqlQuery = "select " + SzkKodTable.SzkKodColumns._ID
                + "," + SzkKodTable.SzkKodColumns.KOD01_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD01_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD01_VALUE
                + "," + SzkKodTable.SzkKodColumns.KOD02_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD02_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD02_VALUE
                + "," + SzkKodTable.SzkKodColumns.KOD03_TLS_ID
                + "," + SzkKodTable.SzkKodColumns.KOD03_NAME
                + "," + SzkKodTable.SzkKodColumns.KOD03_VALUE
                + "," + SzkKodTable.SzkKodColumns.INFO
                + "," + SzkKodTable.SzkKodColumns.TXT
                + "," + SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT
                + "," + SzkKodTable.SzkKodColumns.SZK_ID
                + " from " + SzkKodTable.TABLE_NAME + " where " + SzkKodTable.SzkKodColumns.SZK_ID + " = " + szkId;
        ArrayList<TLSDamagesSzkKod> damagesSzkKodList = new ArrayList<TLSDamagesSzkKod>();
        Cursor cursor = sqLiteDatabase.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
                szkKod.setId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns._ID)));
                szkKod.setKod01TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_TLS_ID)));
                szkKod.setKod01Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_NAME)));
                szkKod.setKod01Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD01_VALUE)));
                szkKod.setKod02TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_TLS_ID)));
                szkKod.setKod02Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_NAME)));
                szkKod.setKod02Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD02_VALUE)));
                szkKod.setKod03TlsId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_TLS_ID)));
                szkKod.setKod03Name(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_NAME)));
                szkKod.setKod03Value(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD03_VALUE)));
                szkKod.setInfo(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.INFO)));
                szkKod.setTxt(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.TXT)));
                szkKod.setAdditionalToyotaEquipment(cursor.getString(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT)));
                szkKod.setSzkId(cursor.getLong(cursor.getColumnIndex(SzkKodTable.SzkKodColumns.SZK_ID)));
                damagesSzkKodList.add(szkKod);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            sqLiteDatabase.close();
        }
        return damagesSzkKodList;
    }

    @Override
    public long getLastId() {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        String[] columns = {"max(" + SzkKodTable.SzkKodColumns._ID + ")"};
        // With every other argument null there is no where, group, having or order, so this runs
        // select max(_id) from szkKod.
        Cursor cursor = queryBuilder.query(sqLiteDatabase, columns, null, null, null, null, null);
        if (cursor != null) {
            try {
                // An aggregate without GROUP BY yields exactly one row, and the projection has one
                // column, so the value is read from column 0 of the first row.
                if (cursor.getColumnCount() != 0) {
                    cursor.moveToFirst();
                    // Returning inside try still runs finally, so the cursor and database are
                    // closed before the caller gets the value.
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                return 0;
            } finally {
                cursor.close();
                sqLiteDatabase.close();
            }
        }
        return 0;
    }

    /**
     * _id is not put, so SQLite assigns the next AUTOINCREMENT value. The szkKod's own id is
     * ignored and is not updated with the new one. A rejected row makes insert return -1 and
     * raises nothing here.
     */
    @Override
    public void insert(TLSDamagesSzkKod szkKod) {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        ContentValues contentValues = new ContentValues();
        // All thirteen columns except _id are put, and a null string is stored as NULL.
        contentValues.put(SzkKodTable.SzkKodColumns.KOD01_NAME, szkKod.getKod01Name());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD01_VALUE, szkKod.getKod01Value());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD01_TLS_ID, szkKod.getKod01TlsId());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD02_NAME, szkKod.getKod02Name());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD02_VALUE, szkKod.getKod02Value());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD02_TLS_ID, szkKod.getKod02TlsId());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD03_NAME, szkKod.getKod03Name());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD03_VALUE, szkKod.getKod03Value());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD03_TLS_ID, szkKod.getKod03TlsId());
        contentValues.put(SzkKodTable.SzkKodColumns.INFO, szkKod.getInfo());
        contentValues.put(SzkKodTable.SzkKodColumns.TXT, szkKod.getTxt());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT, szkKod.getAdditionalToyotaEquipment());
        contentValues.put(SzkKodTable.SzkKodColumns.SZK_ID, szkKod.getSzkId());
        // setTransactionSuccessful comes after insert, so if insert throws, the transaction is
        // left unmarked and endTransaction rolls it back.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.insert(SzkKodTable.TABLE_NAME, null, contentValues);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    @Override
    public void insert(List<TLSDamagesSzkKod> szkKods) {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        // All rows share one transaction that commits once at the end. An exception on any row
        // skips setTransactionSuccessful, so endTransaction rolls back every row of the batch.
        sqLiteDatabase.beginTransaction();
        try {
            // An empty list commits an empty transaction and adds nothing. A null list throws
            // here, and the catch ends the transaction with nothing written.
            for (TLSDamagesSzkKod szkKod : szkKods) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SzkKodTable.SzkKodColumns.KOD01_NAME, szkKod.getKod01Name());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD01_VALUE, szkKod.getKod01Value());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD01_TLS_ID, szkKod.getKod01TlsId());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD02_NAME, szkKod.getKod02Name());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD02_VALUE, szkKod.getKod02Value());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD02_TLS_ID, szkKod.getKod02TlsId());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD03_NAME, szkKod.getKod03Name());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD03_VALUE, szkKod.getKod03Value());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD03_TLS_ID, szkKod.getKod03TlsId());
                contentValues.put(SzkKodTable.SzkKodColumns.INFO, szkKod.getInfo());
                contentValues.put(SzkKodTable.SzkKodColumns.TXT, szkKod.getTxt());
                contentValues.put(SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT, szkKod.getAdditionalToyotaEquipment());
                contentValues.put(SzkKodTable.SzkKodColumns.SZK_ID, szkKod.getSzkId());
                // The return value is ignored. insert reports a rejected row with -1 instead of
                // throwing, so that row is left out while the rest of the batch still commits.
                sqLiteDatabase.insert(SzkKodTable.TABLE_NAME, null, contentValues);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Overwrites every column except _id in the row whose _id equals szkKod.getId(), so a null
     * text field clears that column. If no row has that id, nothing changes and no error is
     * raised.
     */
    public void update(TLSDamagesSzkKod szkKod) {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        ContentValues contentValues = new ContentValues();
        contentValues.put(SzkKodTable.SzkKodColumns.KOD01_NAME, szkKod.getKod01Name());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD01_VALUE, szkKod.getKod01Value());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD01_TLS_ID, szkKod.getKod01TlsId());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD02_NAME, szkKod.getKod02Name());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD02_VALUE, szkKod.getKod02Value());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD02_TLS_ID, szkKod.getKod02TlsId());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD03_NAME, szkKod.getKod03Name());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD03_VALUE, szkKod.getKod03Value());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD03_TLS_ID, szkKod.getKod03TlsId());
        contentValues.put(SzkKodTable.SzkKodColumns.INFO, szkKod.getInfo());
        contentValues.put(SzkKodTable.SzkKodColumns.TXT, szkKod.getTxt());
        contentValues.put(SzkKodTable.SzkKodColumns.KOD_ADDITIONAL_TOYOTA_EQUIPMENT, szkKod.getAdditionalToyotaEquipment());
        contentValues.put(SzkKodTable.SzkKodColumns.SZK_ID, szkKod.getSzkId());
        sqLiteDatabase.beginTransaction();
        try {
            // The where clause is built from the long id, so id 7 gives "_id = 7". At most one row
            // can match, because _id is the primary key, and the count of changed rows is not
            // used.
            sqLiteDatabase.update(SzkKodTable.TABLE_NAME, contentValues, SzkKodTable.SzkKodColumns._ID + " = " + szkKod.getId(), null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is only printed, and endTransaction then rolls the update back.
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    @Override
    public long getCount() {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkKodTable.TABLE_NAME);
        // count(_id) counts every row, because _id as INTEGER PRIMARY KEY is never NULL. On an
        // empty table the single result row holds 0.
        String[] columns = {"count(" + SzkKodTable.SzkKodColumns._ID + ")"};
        Cursor cursor = queryBuilder.query(sqLiteDatabase, columns, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getColumnCount() != 0) {
                    cursor.moveToFirst();
                    // As in getLastId, returning here still closes the cursor and the database in
                    // finally.
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                return 0;
            } finally {
                cursor.close();
                sqLiteDatabase.close();
            }
        }
        return 0;
    }

    @Override
    public void removeAll() {
        // The rows are deleted, but AUTOINCREMENT keeps its counter. Rows inserted afterwards keep
        // getting ids above every id used before, not ids starting again from 1.
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("delete from " + SzkKodTable.TABLE_NAME + ";");
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Matches on _id only, and the other fields of szkKod are ignored. An id with no row
     * deletes nothing.
     */
    public void remove(TLSDamagesSzkKod szkKod) {
        SQLiteDatabase sqLiteDatabase = sqliteOpenHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // The id is a long, so the statement reads, for example, "delete from szkKod where _id
            // = 5 ;".
            sqLiteDatabase.execSQL("delete from " + SzkKodTable.TABLE_NAME + " where " + SzkKodTable.SzkKodColumns._ID + " = " + szkKod.getId() + " ;");
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

}
