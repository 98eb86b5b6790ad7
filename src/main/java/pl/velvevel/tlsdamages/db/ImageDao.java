/*
 * Reads and writes ImageField rows in the images table through a private DatabaseHelper. Each
 * method opens a connection, runs one query or one transaction, and most close the database
 * afterwards. Reads map cursor rows to ImageField by column name. Exceptions are swallowed or only
 * printed, so callers get no signal when a write fails. A read that fails partway returns the rows
 * gathered so far.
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

import pl.velvevel.tlsdamages.ImageField;

public class ImageDao implements DaoInterface<ImageField> {

    /**
     * Each DAO instance builds its own helper over the same database file.
     */
    private SQLiteOpenHelper sqliteOpenHelper;


    public ImageDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
    }


    @Override
    public List<ImageField> filter(String pattern) {
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);

        return getAll();
    }

    /**
     * Reads every row, with no ORDER BY, so the row order is whatever SQLite returns.
     */
    public List<ImageField> getAll() {
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);

        String sql = "select "
                + ImageTable.ImageColumns._ID + ","
                + ImageTable.ImageColumns.FILE_NAME + ","
                + ImageTable.ImageColumns.FILE_PATH + ","
                + ImageTable.ImageColumns.SZK_ID + " "
                + "from " + ImageTable.TABLE_NAME;

        List<ImageField> images = new ArrayList<ImageField>();

        Cursor cursor = db.rawQuery(sql, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list comes back.
        cursor.moveToFirst();

        // Any exception while reading ends the loop silently; the list then holds only the rows
        // read before it.
        try{
            while(!cursor.isAfterLast()){

                ImageField image = new ImageField();

                image.setId(cursor.getLong(cursor.getColumnIndex(ImageTable.ImageColumns._ID)));
                image.setFileName(cursor.getString(cursor.getColumnIndex(ImageTable.ImageColumns.FILE_NAME)));
                image.setFilePath(cursor.getString(cursor.getColumnIndex(ImageTable.ImageColumns.FILE_PATH)));
                image.setSzkId(cursor.getLong(cursor.getColumnIndex(ImageTable.ImageColumns.SZK_ID)));

                images.add(image);

                cursor.moveToNext();
            }
        }catch(Exception e){
        } finally {
            cursor.close();
        }

        return images;
    }


    /**
     * The long id is joined straight into the SQL. For example, 42 gives "where szkId = 42", and
     * an id with no images yields an empty list.
     */
    public ArrayList<ImageField> getBySzkId(long szkId) {
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);

        String sql = "select "
                + ImageTable.ImageColumns._ID + ","
                + ImageTable.ImageColumns.FILE_NAME + ","
                + ImageTable.ImageColumns.FILE_PATH + ","
                + ImageTable.ImageColumns.SZK_ID + " "
                + "from " + ImageTable.TABLE_NAME + " "
                + "where " + ImageTable.ImageColumns.SZK_ID + " = " + szkId;

        ArrayList<ImageField> images = new ArrayList<ImageField>();

        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        try{
            while(!cursor.isAfterLast()){

                ImageField image = new ImageField();

                image.setId(cursor.getLong(cursor.getColumnIndex(ImageTable.ImageColumns._ID)));
                image.setFileName(cursor.getString(cursor.getColumnIndex(ImageTable.ImageColumns.FILE_NAME)));
                image.setFilePath(cursor.getString(cursor.getColumnIndex(ImageTable.ImageColumns.FILE_PATH)));
                image.setSzkId(cursor.getLong(cursor.getColumnIndex(ImageTable.ImageColumns.SZK_ID)));

                images.add(image);

                cursor.moveToNext();
            }
        }catch(Exception e){
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }

        return images;
    }

    /**
     * Reads max(_id), which is NULL on an empty table and reads as 0. Because the column is
     * AUTOINCREMENT, deleting rows doesn't rewind ids. For example, after ids 1 to 5 and removeAll
     * this returns 0, yet the next insert gets id 6.
     */
    @Override
    public long getLastId() {

        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);
        String[] projection = {"max(" + ImageTable.ImageColumns._ID + ")"};

        Cursor cursor = sqlBuilder.query(db, projection, null, null, null, null, null);

        long lastId = 0;
        try{
            if(cursor != null && cursor.getColumnCount() != 0) {
                cursor.moveToFirst();
                lastId = cursor.getLong(0);
            }
        }catch(Exception e){
        }finally{
            cursor.close();
            db.close();
        }

        return lastId;
    }

    @Override
    public void insert(ImageField image){
        // getReadableDatabase normally returns the same writable database as getWritableDatabase,
        // which is why inserts work through it; _ID is left out so SQLite assigns it.
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(ImageTable.ImageColumns.FILE_NAME, image.getFileName());
        values.put(ImageTable.ImageColumns.FILE_PATH, image.getFilePath());
        values.put(ImageTable.ImageColumns.SZK_ID, image.getSzkId());

        // The transaction commits only if setTransactionSuccessful is reached; otherwise
        // endTransaction rolls the insert back.
        db.beginTransaction();
        try{
            db.insert(ImageTable.TABLE_NAME,null, values);
            db.setTransactionSuccessful();
        }catch(Exception e){
        } finally{
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void insert(List<ImageField> images){
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);

        db.beginTransaction();
        try{
            for(ImageField image : images) {
                ContentValues values = new ContentValues();
                values.put(ImageTable.ImageColumns.FILE_NAME, image.getFileName());
                values.put(ImageTable.ImageColumns.FILE_PATH, image.getFilePath());
                values.put(ImageTable.ImageColumns.SZK_ID, image.getSzkId());

                db.insert(ImageTable.TABLE_NAME,null, values);
            }

            db.setTransactionSuccessful();
        }catch(Exception e){
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Overwrites all three data columns of the row whose _id matches. For example, id 7 gives the
     * clause "_id = 7", and an id that isn't present changes nothing.
     */
    public void update(ImageField image){
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(ImageTable.ImageColumns.FILE_NAME, image.getFileName());
        values.put(ImageTable.ImageColumns.FILE_PATH, image.getFilePath());
        values.put(ImageTable.ImageColumns.SZK_ID, image.getSzkId());

        db.beginTransaction();
        try{
            // A null whereArgs is passed because the id is already written into the clause.
            db.update(ImageTable.TABLE_NAME, values, ImageTable.ImageColumns._ID + " = " + image.getId(), null);
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * count(_id) equals the row count, since an INTEGER PRIMARY KEY is never NULL; an empty table
     * gives 0.
     */
    public long getCount() {
        SQLiteDatabase db = this.sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(ImageTable.TABLE_NAME);
        String[] projection = {"count(" + ImageTable.ImageColumns._ID + ")"};

        Cursor cursor = sqlBuilder.query(db, projection, null, null, null, null, null);

        long count = 0;
        try{
            if(cursor != null && cursor.getColumnCount() != 0) {
                cursor.moveToFirst();
                count = cursor.getLong(0);
            }
        }catch(Exception e){
        }finally{
            cursor.close();
            db.close();
        }

        return count;
    }

    @Override
    public void removeAll() {

        SQLiteDatabase db = this.sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();


        try{
            db.execSQL("delete from " + ImageTable.TABLE_NAME + ";");
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }


    /**
     * Only the entity's id is used; the other fields are ignored when matching the row.
     */
    public void remove(ImageField image){
        SQLiteDatabase db = this.sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();


        try{
            db.execSQL("delete from " + ImageTable.TABLE_NAME + " where " + ImageTable.ImageColumns._ID +" = " +image.getId() + " ;");
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
