/*
 * Reads and writes rows of the logLoc table, mapping its tls_id, code, name, city and country
 * columns to LogLoc objects through a DatabaseHelper created per instance. Reads return every row,
 * the rows matching a search text, one row by tls_id, or the max or count of tls_id. Writes upsert
 * one LogLoc, bulk-insert only the LogLocs whose tls_id is not stored yet, or delete all rows.
 * Most methods close the database they opened in a finally block. Exceptions raised inside the try
 * blocks are caught, so reads fall back to the rows collected so far, null or 0.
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

import pl.velvevel.tlsdamages.entity.LogLoc;

/**
 * Table and column names are string literals repeated in each method, so a schema rename must be
 * applied to every query in this class.
 */
public class LogLocDao implements DaoInterface<LogLoc> {
    /**
     * One helper per DAO instance; each method asks it for a database on every call.
     */
    private SQLiteOpenHelper sqliteOpenHelper;

    public LogLocDao(Context context) {
        this.sqliteOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the LogLocs whose code, name, city or country contains text, in lower or upper case.
     * A null or empty text returns an empty list without running any query, because the where
     * clause is only completed inside the if.
     */
    @Override
    public List<LogLoc> filter(String text) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");
        StringBuilder statement = new StringBuilder();
        statement.append("select ");
        statement.append("tls_id" + ",");
        statement.append("code" + ",");
        statement.append("name" + ",");
        statement.append("city" + ",");
        statement.append("country" + " ");
        statement.append("from ");
        statement.append("logLoc" + " ");
        statement.append("where ");
        List<LogLoc> logLocs = new ArrayList<LogLoc>();
        if (!TextUtils.isEmpty(text)) {
            // Eight placeholders are appended in total: the first four compare lower-cased columns
            // and the last four compare upper-cased columns.
            statement.append(
                    " lower(" + "code" + ") like (?) or " +
                            "lower(" + "name" + ") like (?)");

            statement.append(
                    " or lower(" + "city" + ") like (?) or " +
                            "lower(" + "country" + ") like (?)");

            statement.append(
                    " or upper(" + "code" + ") like (?) or " +
                            "upper(" + "name" + ") like (?)");

            statement.append(
                    " or upper(" + "city" + ") like (?) or " +
                            "upper(" + "country" + ") like (?)");

            // The search text is bound as query arguments, not concatenated into the SQL
            String lower = "%" + text.toLowerCase() + "%";
            String upper = "%" + text.toUpperCase() + "%";
            // Example: text "Gda" gives "%gda%" and "%GDA%". The % on both sides turns each LIKE
            // into a substring match, and args must stay in the same order as the eight ? in the
            // statement.
            String[] args = new String[]{lower, lower, lower, lower, upper, upper, upper, upper};

            Cursor c = db.rawQuery(statement.toString(), args);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            c.moveToFirst();
            // If reading a row throws, the exception is swallowed and the rows added before it are
            // still returned.
            try {
                while (!c.isAfterLast()) {
                    LogLoc logLoc = new LogLoc();
                    // Each column is looked up by name, so the order of the select list does not
                    // affect the mapping.
                    logLoc.setTlsId(c.getLong(c.getColumnIndex("tls_id")));
                    logLoc.setCode(c.getString(c.getColumnIndex("code")));
                    logLoc.setName1(c.getString(c.getColumnIndex("name")));
                    logLoc.setCity(c.getString(c.getColumnIndex("city")));
                    logLoc.setCountry(c.getString(c.getColumnIndex("country")));
                    logLocs.add(logLoc);
                    c.moveToNext();
                }
            } catch (Exception e) {

            } finally {
                c.close();
                db.close();
            }
        }
        return logLocs;
    }


    /**
     * Returns every logLoc row with the same mapping as filter. insert(List) relies on it to learn
     * which tls_id values already exist.
     */
    public List<LogLoc> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");
        StringBuilder statement = new StringBuilder();
        statement.append("select ");
        statement.append("tls_id" + ",");
        statement.append("code" + ",");
        statement.append("name" + ",");
        statement.append("city" + ",");
        statement.append("country" + " ");
        statement.append("from ");
        statement.append("logLoc");
        List<LogLoc> logLocs = new ArrayList<LogLoc>();

        Cursor c = db.rawQuery(statement.toString(), null);

        c.moveToFirst();
        try {
            while (!c.isAfterLast()) {
                LogLoc logLoc = new LogLoc();
                logLoc.setTlsId(c.getLong(c.getColumnIndex("tls_id")));
                logLoc.setCode(c.getString(c.getColumnIndex("code")));
                logLoc.setName1(c.getString(c.getColumnIndex("name")));
                logLoc.setCity(c.getString(c.getColumnIndex("city")));
                logLoc.setCountry(c.getString(c.getColumnIndex("country")));
                logLocs.add(logLoc);
                c.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            c.close();
        }
        return logLocs;
    }

    /**
     * Returns the row with the given tls_id only when exactly one row matches; zero or several
     * matches, or an exception while reading, give null. tlsId must not be null, because toString
     * is called on it before the query runs.
     */
    public LogLoc getByTlsId(Long tlsId) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");
        String[] columns = {
                "tls_id",
                "code",
                "name",
                "city",
                "country"

        };

        // ?1 is SQLite's numbered placeholder and binds the first element of parameters.
        String where = "tls_id" + " = ?1 ";
        String[] parameters = new String[]{tlsId.toString()};

        String orderBy = "surname" + " ASC";

        Cursor c = sqlBuilder.query(db, columns, where, parameters, null, null, orderBy);
        try {
            if (c.getCount() == 1) {
                c.moveToFirst();
                LogLoc loc = new LogLoc();
                loc.setTlsId(c.getLong(c.getColumnIndex("tls_id")));
                loc.setCode(c.getString(c.getColumnIndex("code")));
                loc.setName1(c.getString(c.getColumnIndex("name")));
                loc.setCity(c.getString(c.getColumnIndex("city")));
                loc.setCountry(c.getString(c.getColumnIndex("country")));
                return loc;
            }
        } catch (Exception e) {

        } finally {
            c.close();
            db.close();
        }
        return null;
    }

    /**
     * Returns max(tls_id) from the first row of the result, or 0 if an exception is caught. An
     * aggregate without GROUP BY yields one row with one column even for an empty table, so the
     * branch is taken whenever the query succeeds.
     */
    @Override
    public long getLastId() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");
        String[] columns = {
                "max(" + "tls_id" + ")"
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
     * Upserts one LogLoc keyed by tls_id. A lookup counts the existing rows with that id; then,
     * inside a transaction, the row is inserted when none exists, and otherwise every matching row
     * is updated. The lookup runs before beginTransaction, so the choice between insert and update
     * is made outside the transaction.
     */
    @Override
    public void insert(LogLoc log) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");

        ContentValues values = new ContentValues();

        values.put("tls_id", log.getTlsId());
        values.put("code", log.getCode());
        values.put("name", log.getName1());
        values.put("city", log.getCity());
        values.put("country", log.getCountry());

        String[] selectionArgs = new String[]{String.valueOf(log.getTlsId())};
        String sel = "tls_id" + "= ?1 ";
        String[] columns = {"tls_id"};
        Cursor c = sqlBuilder.query(db, columns, sel, selectionArgs, null, null, null);

        db.beginTransaction();

        try {
            if (c.getCount() == 0) {
                db.insert("logLoc", null, values);
            } else {
                // The id is concatenated into the where clause rather than bound; for tls_id 42
                // the clause is "tls_id = 42".
                String whereClause = "tls_id" + " = " + log.getTlsId();
                db.update("logLoc", values, whereClause, null);
            }

            // Without this call endTransaction rolls the write back, which is what happens when
            // insert or update throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            c.close();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Inserts only the LogLocs whose tls_id is not in the table yet. Stored rows stay unchanged,
     * unlike the single-item insert, which updates them. All inserts share one transaction, so an
     * exception rolls back the whole batch.
     */
    @Override
    public void insert(List<LogLoc> logs) {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");

        ContentValues values;
        // getAll runs before beginTransaction to collect the stored ids. contains compares Long
        // values with equals and scans this list linearly for each input item.
        List<LogLoc> existsLogs = this.getAll();
        List<Long> existsTlsIds = new ArrayList<Long>();
        for (LogLoc l : existsLogs) {
            existsTlsIds.add(l.getTlsId());
        }
        db.beginTransaction();
        try {
            for (LogLoc log : logs) {
                // existsTlsIds is not extended as rows are inserted, so two entries in logs with
                // the same new tls_id both reach db.insert.
                if (!existsTlsIds.contains(log.getTlsId())) {
                    values = new ContentValues();
                    values.put("tls_id", log.getTlsId());
                    values.put("code", log.getCode());
                    values.put("name", log.getName1());
                    values.put("city", log.getCity());
                    values.put("country", log.getCountry());
                    db.insert("logLoc", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * count(tls_id) counts only the rows whose tls_id is not null. The aggregate always yields one
     * row, so 0 means an empty table or a caught exception.
     */
    @Override
    public long getCount() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("logLoc");
        String[] columns = {
                "count(" + "tls_id" + ")"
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
     * Deletes every logLoc row in one transaction on a writable database. If the delete throws,
     * the stack trace is printed and endTransaction rolls back, leaving the table unchanged.
     */
    @Override
    public void removeAll() {
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from " + "logLoc" + ";");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
