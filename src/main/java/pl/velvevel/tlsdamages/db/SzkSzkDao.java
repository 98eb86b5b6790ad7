/*
 * Reads and writes damage-report rows of the szkSzk table through Android SQLite, mapping each row
 * to and from a TLSDamagesSzkSzk entity field by field. Listing goes through filter, which either
 * appends a case-insensitive LIKE search over seven text columns or hands off to getAll; both
 * return only rows whose synchronized flag is 0, newest _id first. getById, getLastId and getCount
 * look at every row regardless of that flag. Writes run inside a transaction, except remove, which
 * first asks SzkKodDao and ImageDao for a report's child rows and deletes those before the report
 * itself.
 */
package pl.velvevel.tlsdamages.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;

/**
 * Holds no open database between calls; every method gets a handle from the helper when it runs.
 */
public class SzkSzkDao {


    /**
     * Source of the database for every method; the handle is fetched per call rather than kept in
     * a field.
     */
    private SQLiteOpenHelper sqliteOpenHelper;
    /**
     * kodDao and imageDao are used only by remove, to find the szkKod and images rows that belong
     * to a report before deleting them.
     */
    private SzkKodDao kodDao;
    private ImageDao imageDao;

    /**
     * Creates the helper and both child DAOs from the given Context; they live as long as this
     * object.
     */
    public SzkSzkDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
        kodDao = new SzkKodDao(context);
        imageDao = new ImageDao(context);
    }



    /**
     * Returns unsynchronized reports whose VIN, event date, victim acronym, responsible contractor
     * acronym, doer first name, surname or event place contains filterText, ignoring case.
     * Whitespace is not trimmed, so a single space is a real search term. If an exception occurs
     * while reading rows, the rows built so far are returned.
     */
    public List<TLSDamagesSzkSzk> filter(String filterText) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        // The base query keeps only rows with synchronized = 0; the search clause below is
        // appended with AND, so it narrows that set and never reaches synchronized rows.
        String sql = "select "
                +
                SzkSzkTable.SzkSzkColumns._ID + "," +
                SzkSzkTable.SzkSzkColumns.VIN + "," +
                SzkSzkTable.SzkSzkColumns.EVENT_DATE + "," +
                SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.REGISTER_DATE + "," +
                SzkSzkTable.SzkSzkColumns.APPLICANT + "," +
                SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM + "," +
                SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME + "," +
                SzkSzkTable.SzkSzkColumns.LOC_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.LOT_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL + "," +
                SzkSzkTable.SzkSzkColumns.NOTE + "," +
                SzkSzkTable.SzkSzkColumns.STATUS + "," +
                SzkSzkTable.SzkSzkColumns.EVENT_PLACE + "," +
                SzkSzkTable.SzkSzkColumns.SYNCHRONIZED + "," +
                SzkSzkTable.SzkSzkColumns.TO_PRINT +
                " from " +
                SzkSzkTable.TABLE_NAME +
                " where " + SzkSzkTable.SzkSzkColumns.SYNCHRONIZED + " = 0 ";

        List<TLSDamagesSzkSzk> szks = new ArrayList<>();
        // TextUtils.isEmpty treats null and "" alike, so both take the getAll branch.
        if (!TextUtils.isEmpty(filterText)) {
            // quoted and escaped LIKE patterns
            String lowerPattern = DatabaseUtils.sqlEscapeString("%" + filterText.toLowerCase() + "%");
            String upperPattern = DatabaseUtils.sqlEscapeString("%" + filterText.toUpperCase() + "%");
            sql += " AND (";
            // Each column is compared twice, lowercased against lowerPattern and uppercased
            // against upperPattern, all joined by OR inside one pair of parentheses, so a row
            // matches when any single column contains the term in either case form.
            sql += " lower(" + SzkSzkTable.SzkSzkColumns.VIN + ") like " +
                    "(" + lowerPattern + ")" +
                    "or lower(" + SzkSzkTable.SzkSzkColumns.EVENT_DATE + ") like (" + lowerPattern + ") " +
                    "or lower(" + SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM + ") like (" + lowerPattern + ") " +
                    "or lower(" + SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM + ") like (" + lowerPattern + ") " +
                    "or lower(" + SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME + ") like (" + lowerPattern + ") " +
                    "or lower(" + SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME + ") like (" + lowerPattern + ") "
                    +
                    "or lower(" + SzkSzkTable.SzkSzkColumns.EVENT_PLACE + ") like (" + lowerPattern + ")"
            ;
            sql += " or upper(" + SzkSzkTable.SzkSzkColumns.VIN + ") like (" + upperPattern + ") " +
                    "or upper(" + SzkSzkTable.SzkSzkColumns.EVENT_DATE + ") like (" + upperPattern + ") " +
                    "or upper(" + SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM + ") like (" + upperPattern + ") " +
                    "or upper(" + SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM + ") like (" + upperPattern + ") " +
                    "or upper(" + SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME + ") like (" + upperPattern + ") " +
                    "or upper(" + SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME + ") like (" + upperPattern + ") "
                    +
                    "or upper(" + SzkSzkTable.SzkSzkColumns.EVENT_PLACE + ") like (" + upperPattern + ")"
            ;
            sql += ")";
            // Ordering by _id descending is added here for the search branch; getAll adds its own,
            // so both paths list the newest insert first.
            sql += " order by " + SzkSzkTable.SzkSzkColumns._ID + " desc";
            // No bind arguments are passed; the escaped patterns are already embedded in the SQL
            // text.
            Cursor cursorSql = db.rawQuery(sql, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // below runs zero times and an empty list is returned.
            cursorSql.moveToFirst();
            try {
                while (!cursorSql.isAfterLast()) {
                    TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
                    // Columns are looked up by name, so the order of the select list does not
                    // matter; every name read here must stay in that list, otherwise
                    // getColumnIndex gives -1 and the read fails, ending the loop via the catch.
                    szk.setId(cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns._ID)));
                    szk.setVin((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.VIN))));
                    szk.setEventDate((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.EVENT_DATE))));
                    szk.setCauseTLSId((cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID))));
                    szk.setRegisterDate((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.REGISTER_DATE))));
                    szk.setApplicant((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.APPLICANT))));
                    szk.setVictimTLSId((cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID))));
                    szk.setVictimAcronym((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM))));
                    szk.setDoerKntTLSId((cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID))));
                    szk.setDoerKntAcronym((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM))));
                    szk.setDoerOsbTLSId((cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID))));
                    szk.setDoerOsbFirstName((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME))));
                    szk.setDoerOsbSurname((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME))));
                    szk.setLocTLSId((cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOC_TLS_ID))));
                    szk.setLotTLSId((cursorSql.getLong(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOT_TLS_ID))));
                    szk.setLotTLSLoadNrExternal((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL))));
                    szk.setNote((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.NOTE))));
                    szk.setStatus((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.STATUS))));
                    szk.setEventPlace((cursorSql.getString(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.EVENT_PLACE))));
                    // synchronized and toPrint are read as ints; filter and getAll select only
                    // rows where the synchronized value is 0.
                    szk.setFlagSynchronized((cursorSql.getInt(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.SYNCHRONIZED))));
                    szk.setFlagToPrint((cursorSql.getInt(cursorSql
                            .getColumnIndex(SzkSzkTable.SzkSzkColumns.TO_PRINT))));
                    szks.add(szk);
                    cursorSql.moveToNext();
                }
            } catch (Exception e) {
                // Returning here still runs the finally block, so the cursor and database are
                // closed and the caller gets whatever rows were added before the failure.
                return szks;
            } finally {
                // The cursor is closed before the database, on both success and failure.
                cursorSql.close();
                db.close();
            }
        } else {
            // getAll runs its own query with the same select list, condition and ordering.
            szks = getAll();
        }
        return szks;
    }

    /**
     * Returns every row with synchronized = 0 as entities, highest _id first, using the same
     * column mapping as filter. An empty table gives an empty list; on a read exception the list
     * built so far is returned.
     */
    public List<TLSDamagesSzkSzk> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        // Same select list and synchronized = 0 condition as filter, with the ordering written in
        // directly since there is no optional clause to append.
        String sql = "select "
                +

                SzkSzkTable.SzkSzkColumns._ID + "," +
                SzkSzkTable.SzkSzkColumns.VIN + "," +
                SzkSzkTable.SzkSzkColumns.EVENT_DATE + "," +
                SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.REGISTER_DATE + "," +
                SzkSzkTable.SzkSzkColumns.APPLICANT + "," +
                SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM + "," +
                SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME + "," +
                SzkSzkTable.SzkSzkColumns.LOC_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.LOT_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL + "," +
                SzkSzkTable.SzkSzkColumns.NOTE + "," +
                SzkSzkTable.SzkSzkColumns.STATUS + "," +
                SzkSzkTable.SzkSzkColumns.EVENT_PLACE + "," +
                SzkSzkTable.SzkSzkColumns.SYNCHRONIZED + "," +
                SzkSzkTable.SzkSzkColumns.TO_PRINT +
                " from " +
                SzkSzkTable.TABLE_NAME +
                " where " + SzkSzkTable.SzkSzkColumns.SYNCHRONIZED + " = 0 " +
                " order by " + SzkSzkTable.SzkSzkColumns._ID + " desc";

        List<TLSDamagesSzkSzk> szks = new ArrayList<>();
        // No bind arguments are needed because nothing supplied by the caller goes into this SQL.
        Cursor cursorSql = db.rawQuery(sql, null);
        cursorSql.moveToFirst();
        try {
            while (!cursorSql.isAfterLast()) {
                TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
                szk.setId(cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns._ID)));
                szk.setVin((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.VIN))));
                szk.setCauseTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID))));
                szk.setEventDate((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.EVENT_DATE))));
                szk.setRegisterDate((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.REGISTER_DATE))));
                szk.setApplicant((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.APPLICANT))));
                szk.setVictimTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID))));
                szk.setVictimAcronym((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM))));
                szk.setDoerKntTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID))));
                szk.setDoerKntAcronym((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM))));
                szk.setDoerOsbTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID))));
                szk.setDoerOsbFirstName((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME))));
                szk.setDoerOsbSurname((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME))));
                szk.setLocTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOC_TLS_ID))));
                szk.setLotTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOT_TLS_ID))));
                szk.setLotTLSLoadNrExternal((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL))));
                szk.setNote((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.NOTE))));
                szk.setStatus((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.STATUS))));
                szk.setEventPlace((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.EVENT_PLACE))));
                szk.setFlagSynchronized((cursorSql.getInt(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.SYNCHRONIZED))));
                szk.setFlagToPrint((cursorSql.getInt(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.TO_PRINT))));
                szks.add(szk);
                cursorSql.moveToNext();
            }
        } catch (Exception e) {
            // Returning from catch still closes the cursor and database in finally.
            return szks;
        } finally {
            cursorSql.close();
            db.close();
        }
        return szks;
    }

    /**
     * Loads the report with the given _id regardless of its synchronized flag. It always returns
     * an object: when no row matches, the loop never runs and the caller gets a freshly
     * constructed entity none of whose setters were called, so a null check cannot detect a
     * missing id.
     */
    public TLSDamagesSzkSzk getById(long szkId) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        // szkId is concatenated directly into the SQL; since _id is the primary key, at most one
        // row comes back.
        String sql = "select " +
                SzkSzkTable.SzkSzkColumns._ID + "," +
                SzkSzkTable.SzkSzkColumns.VIN + "," +
                SzkSzkTable.SzkSzkColumns.EVENT_DATE + "," +
                SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.REGISTER_DATE + "," +
                SzkSzkTable.SzkSzkColumns.APPLICANT + "," +
                SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM + "," +
                SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME + "," +
                SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME + "," +
                SzkSzkTable.SzkSzkColumns.LOC_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.LOT_TLS_ID + "," +
                SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL + "," +
                SzkSzkTable.SzkSzkColumns.NOTE + "," +
                SzkSzkTable.SzkSzkColumns.STATUS + "," +
                SzkSzkTable.SzkSzkColumns.EVENT_PLACE + "," +
                SzkSzkTable.SzkSzkColumns.SYNCHRONIZED + "," +
                SzkSzkTable.SzkSzkColumns.TO_PRINT +
                " from " + SzkSzkTable.TABLE_NAME +
                " where " + SzkSzkTable.SzkSzkColumns._ID + " = " + szkId +
                " order by " + SzkSzkTable.SzkSzkColumns._ID + " desc";

        // Created before the query and filled in place, so the same instance is returned whether
        // or not a row was found.
        TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
        Cursor cursorSql = db.rawQuery(sql, null);
        cursorSql.moveToFirst();
        try {
            // With a primary-key match this loop runs once, or zero times if the id is absent.
            while (!cursorSql.isAfterLast()) {

                szk.setId(cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns._ID)));
                szk.setVin((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.VIN))));
                szk.setCauseTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID))));
                szk.setEventDate((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.EVENT_DATE))));
                szk.setRegisterDate((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.REGISTER_DATE))));
                szk.setApplicant((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.APPLICANT))));
                szk.setVictimTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID))));
                szk.setVictimAcronym((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM))));
                szk.setDoerKntTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID))));
                szk.setDoerKntAcronym((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM))));
                szk.setDoerOsbTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID))));
                szk.setDoerOsbFirstName((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME))));
                szk.setDoerOsbSurname((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME))));
                szk.setLocTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOC_TLS_ID))));
                szk.setLotTLSId((cursorSql.getLong(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOT_TLS_ID))));
                szk.setLotTLSLoadNrExternal((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL))));
                szk.setNote((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.NOTE))));
                szk.setStatus((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.STATUS))));
                szk.setEventPlace((cursorSql.getString(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.EVENT_PLACE))));
                szk.setFlagSynchronized((cursorSql.getInt(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.SYNCHRONIZED))));
                szk.setFlagToPrint((cursorSql.getInt(cursorSql
                        .getColumnIndex(SzkSzkTable.SzkSzkColumns.TO_PRINT))));
                cursorSql.moveToNext();
            }
        } catch (Exception e) {
            return szk;
        } finally {
            cursorSql.close();
            db.close();
        }
        return szk;
    }

    /**
     * Returns the largest _id in the table, counting synchronized and unsynchronized rows alike,
     * or 0 when the query throws. Because _id is AUTOINCREMENT, a later insert gets a value above
     * this one, though not necessarily exactly one more.
     */
    public long getLastId() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        String[] sqlSelect = {"max(" + SzkSzkTable.SzkSzkColumns._ID + ")"};
        // An aggregate with no selection or grouping yields exactly one row over the whole table,
        // so moveToFirst below lands on it.
        Cursor cursorSql = queryBuilder.query(db,
                sqlSelect, null, null, null,
                null, null);
        try {
            if (cursorSql != null) {
                if (cursorSql.getColumnCount() == 0) {
                    return 0;
                } else {
                    cursorSql.moveToFirst();
                    // Example: with rows _id 3, 5 and 9 this returns 9, whether or not those rows
                    // are synchronized.
                    return cursorSql.getLong(0);
                }
            }
        } catch (Exception e) {
            return 0;
        } finally {
            cursorSql.close();
            db.close();
        }
        return 0;
    }


    /**
     * Adds one report as a new row. _id is not put into the values, so SQLite assigns it through
     * AUTOINCREMENT; the entity's own id is neither used nor updated, so a caller needing the new
     * id has to query it afterwards, for instance with getLastId.
     */
    public void insert(TLSDamagesSzkSzk szk) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        ContentValues values = new ContentValues();

        values.put(SzkSzkTable.SzkSzkColumns.VIN, szk.getVin());
        values.put(SzkSzkTable.SzkSzkColumns.EVENT_DATE, szk.getEventDate());
        values.put(SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID, szk.getCauseTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.REGISTER_DATE, szk.getRegisterDate());
        values.put(SzkSzkTable.SzkSzkColumns.APPLICANT, szk.getApplicant());
        values.put(SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID, szk.getVictimTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM, szk.getVictimAcronym());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID, szk.getDoerKntTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM, szk.getDoerKntAcronym());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID, szk.getDoerOsbTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME, szk.getDoerOsbFirstName());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME, szk.getDoerOsbSurname());
        values.put(SzkSzkTable.SzkSzkColumns.LOC_TLS_ID, szk.getLocTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.LOT_TLS_ID, szk.getLotTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL, szk.getLotTLSLoadNrExternal());
        values.put(SzkSzkTable.SzkSzkColumns.NOTE, szk.getNote());
        values.put(SzkSzkTable.SzkSzkColumns.STATUS, szk.getStatus());
        values.put(SzkSzkTable.SzkSzkColumns.EVENT_PLACE, szk.getEventPlace());
        values.put(SzkSzkTable.SzkSzkColumns.SYNCHRONIZED, szk.getFlagSynchronized());
        values.put(SzkSzkTable.SzkSzkColumns.TO_PRINT, szk.getFlagToPrint());
        // The insert is wrapped in a transaction so endTransaction in finally commits it when
        // setTransactionSuccessful was reached and rolls it back otherwise.
        db.beginTransaction();
        try {
            db.insert(SzkSzkTable.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // db.insert reports an ordinary failure by returning -1, which is discarded, and any
            // exception is swallowed here, so the caller gets no signal either way.
            return;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Adds all reports in one transaction. If any exception reaches the catch, endTransaction
     * rolls back the rows already inserted in this call; for example, with three reports where a
     * getter on the second throws, nothing is stored. An empty list commits an empty transaction.
     */
    public void insert(List<TLSDamagesSzkSzk> szks) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        ContentValues values;
        db.beginTransaction();
        try {
            // A fresh ContentValues per report keeps values from one row out of the next.
            for (TLSDamagesSzkSzk szk : szks) {
                values = new ContentValues();
                values.put(SzkSzkTable.SzkSzkColumns.VIN, szk.getVin());
                values.put(SzkSzkTable.SzkSzkColumns.EVENT_DATE, szk.getEventDate());
                values.put(SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID, szk.getCauseTLSId());
                values.put(SzkSzkTable.SzkSzkColumns.REGISTER_DATE, szk.getRegisterDate());
                values.put(SzkSzkTable.SzkSzkColumns.APPLICANT, szk.getApplicant());
                values.put(SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID, szk.getVictimTLSId());
                values.put(SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM, szk.getVictimAcronym());
                values.put(SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID, szk.getDoerKntTLSId());
                values.put(SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM, szk.getDoerKntAcronym());
                values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID, szk.getDoerOsbTLSId());
                values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME, szk.getDoerOsbFirstName());
                values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME, szk.getDoerOsbSurname());
                values.put(SzkSzkTable.SzkSzkColumns.LOC_TLS_ID, szk.getLocTLSId());
                values.put(SzkSzkTable.SzkSzkColumns.LOT_TLS_ID, szk.getLotTLSId());
                values.put(SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL, szk.getLotTLSLoadNrExternal());
                values.put(SzkSzkTable.SzkSzkColumns.NOTE, szk.getNote());
                values.put(SzkSzkTable.SzkSzkColumns.STATUS, szk.getStatus());
                values.put(SzkSzkTable.SzkSzkColumns.EVENT_PLACE, szk.getEventPlace());
                values.put(SzkSzkTable.SzkSzkColumns.SYNCHRONIZED, szk.getFlagSynchronized());
                values.put(SzkSzkTable.SzkSzkColumns.TO_PRINT, szk.getFlagToPrint());
                db.insert(SzkSzkTable.TABLE_NAME, null, values);
            }
            // Marked successful only after the loop finishes, which is what makes the batch
            // all-or-nothing.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            return;
        } finally {
            db.endTransaction();
            db.close();
        }

    }


    /**
     * Overwrites every mapped column of the row whose _id equals szk.getId(); no row changes when
     * that id is absent. Exceptions are printed and the transaction is rolled back.
     */
    public void update(TLSDamagesSzkSzk szk) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        ContentValues values;
        values = new ContentValues();
        values.put(SzkSzkTable.SzkSzkColumns.VIN, szk.getVin());
        values.put(SzkSzkTable.SzkSzkColumns.EVENT_DATE, szk.getEventDate());
        values.put(SzkSzkTable.SzkSzkColumns.CAUSE_TLS_ID, szk.getCauseTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.REGISTER_DATE, szk.getRegisterDate());
        values.put(SzkSzkTable.SzkSzkColumns.APPLICANT, szk.getApplicant());
        values.put(SzkSzkTable.SzkSzkColumns.VICTIM_TLS_ID, szk.getVictimTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.VICTIM_ACRONYM, szk.getVictimAcronym());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_KNT_TLS_ID, szk.getDoerKntTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_KNT_ACRONYM, szk.getDoerKntAcronym());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_TLS_ID, szk.getDoerOsbTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_FIRST_NAME, szk.getDoerOsbFirstName());
        values.put(SzkSzkTable.SzkSzkColumns.DOER_OSB_SURNAME, szk.getDoerOsbSurname());
        values.put(SzkSzkTable.SzkSzkColumns.LOC_TLS_ID, szk.getLocTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.LOT_TLS_ID, szk.getLotTLSId());
        values.put(SzkSzkTable.SzkSzkColumns.LOT_TLS_LOAD_NR_EXTERNAL, szk.getLotTLSLoadNrExternal());
        values.put(SzkSzkTable.SzkSzkColumns.NOTE, szk.getNote());
        values.put(SzkSzkTable.SzkSzkColumns.STATUS, szk.getStatus());
        values.put(SzkSzkTable.SzkSzkColumns.EVENT_PLACE, szk.getEventPlace());
        values.put(SzkSzkTable.SzkSzkColumns.SYNCHRONIZED, szk.getFlagSynchronized());
        values.put(SzkSzkTable.SzkSzkColumns.TO_PRINT, szk.getFlagToPrint());
        db.beginTransaction();
        try {
            // Example: for id 42 the clause reads "_id = 42", built by concatenation with no bind
            // arguments.
            String 	whereClause = SzkSzkTable.SzkSzkColumns._ID + " = " + szk.getId();
            db.update(SzkSzkTable.TABLE_NAME, values, whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Counts all rows in the table, including synchronized ones, so it can exceed the size of the
     * list getAll returns.
     */
    public long getCount() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SzkSzkTable.TABLE_NAME);
        // count(_id) counts non-null _id values, which for an INTEGER PRIMARY KEY column is every
        // row.
        String[] sqlSelect = {"count(" + SzkSzkTable.SzkSzkColumns._ID + ")"};
        Cursor cursorSql = queryBuilder.query(db,
                sqlSelect, null, null, null,
                null, null);
        try {
            if (cursorSql != null) {
                if (cursorSql.getColumnCount() == 0) {
                    return 0;
                } else {
                    cursorSql.moveToFirst();
                    return cursorSql.getLong(0);
                }
            }
        } catch (Exception e) {
            return 0;
        } finally {
            cursorSql.close();
            db.close();
        }
        return 0;
    }


    /**
     * Empties szkKod, images and szkSzk in one transaction; if any delete throws, nothing is
     * committed and all three tables keep their rows. szkKod and images are cleared entirely, not
     * only the rows linked to reports.
     */
    public void removeAll() {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Child tables are cleared before the report table, the same order remove uses.
            db.execSQL("delete from szkKod;");
            db.execSQL("delete from images;");
            db.execSQL("delete from " + SzkSzkTable.TABLE_NAME + ";");
            // Reached only if all three deletes succeed; otherwise endTransaction in finally rolls
            // back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Deletes one report and its child rows: first the szkKod and image rows that SzkKodDao and
     * ImageDao return for its id, then the report row itself. The deletes run as separate
     * statements with no transaction, so if a later one throws, the earlier deletes remain and the
     * error is only printed.
     */
    public void remove(TLSDamagesSzkSzk szk) {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        try {
            // An empty child list skips the statement entirely, since "in( )" with nothing inside
            // would not be valid SQL.
            ArrayList<TLSDamagesSzkKod> kods = kodDao.getBySzkId(szk.getId());
            if (!kods.isEmpty()) {
                // Example: child ids 3 and 7 produce "delete from szkKod where _id in( 3, 7 );",
                // with a separator after every id except the last.
                String sKod = "delete from szkKod where _id in( ";
                for (int i = 0; i < kods.size(); i++) {
                    sKod += kods.get(i).getId();
                    if (i != kods.size() - 1) {
                        sKod += ", ";
                    }
                }
                sKod += " );";
                db.execSQL(sKod);
            }

            // Images are looked up and deleted the same way, by their own _id values, before the
            // parent row goes.
            ArrayList<ImageField> images = imageDao.getBySzkId(szk.getId());
            if (!images.isEmpty()) {
                String sImage = "delete from images where _id in( ";
                for (int i = 0; i < images.size(); i++) {
                    sImage += images.get(i).getId();
                    if (i != images.size() - 1) {
                        sImage += ", ";
                    }
                }
                sImage += " );";
                db.execSQL(sImage);
            }
            // The report row is removed last, after its children.
            db.execSQL("delete from " + SzkSzkTable.TABLE_NAME + " where " + SzkSzkTable.SzkSzkColumns._ID + " = " + szk.getId() + " ;");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


}
