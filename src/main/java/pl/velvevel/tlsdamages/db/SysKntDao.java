/*
 * Reads and writes the sysKnt table, whose rows pair a tls_id with an acronym, through a
 * DatabaseHelper made by each DAO instance. Each method takes a database from that helper and runs
 * one query or one transaction. Most methods close the database when done; getAll closes only its
 * cursor, and filter and insert(List) call it. Writes are keyed by tls_id. The single insert
 * updates a stored row or adds a new one, insert(List) adds only tls_ids not yet stored, and
 * removeAll empties the table.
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

import pl.velvevel.tlsdamages.db.SysKntTable.SysKntColumns;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;

public class SysKntDao implements DaoInterface<TLSDamagesSysKnt>{
	/**
	 * Built in the constructor and used by every method. Each call asks it for a database again,
	 * since most methods close the one they used.
	 */
	private SQLiteOpenHelper sqliteOpenHelper;

	public SysKntDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
    }
	
	@Override
	public List<TLSDamagesSysKnt> filter(String filterText) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
        
        String sql = "select tls_id,acronym from sysKnt";
        
        List<TLSDamagesSysKnt> knts = new ArrayList<TLSDamagesSysKnt>(); 
        
        // Null or empty text skips the WHERE clause and hands off to getAll, which also reads _id.
        // The filtered branch below selects only tls_id and acronym, so its entities get no id.
        if (!TextUtils.isEmpty(filterText)) {
            sql+=" where ";
            // Both pairs of placeholders test the same acronym column, once lowered and once
            // uppered. Example: text "ab" binds "%ab%" to the lower() tests and "%AB%" to the
            // upper() tests, so the acronym "xABy" matches.
            sql+=" lower(acronym) like ? or lower(acronym) like ?" ;
            sql+=" or upper(acronym) like ? or upper(acronym) like ?" ;

            // filter text is bound as arguments, not concatenated into the SQL
            String lowerPattern = "%" + filterText.toLowerCase() + "%";
            String upperPattern = "%" + filterText.toUpperCase() + "%";
            Cursor cursor =  db.rawQuery(sql, new String[] { lowerPattern, lowerPattern, upperPattern, upperPattern });
            
            try {
	            cursor.moveToFirst();
	            
	            while(!cursor.isAfterLast()){
	            	TLSDamagesSysKnt knt = new TLSDamagesSysKnt();
	            	knt.setTlsId(cursor.getLong(cursor.getColumnIndex(SysKntColumns.TLS_ID)));
	            	knt.setAcronym(cursor.getString(cursor.getColumnIndex(SysKntColumns.ACRONYM)));
	                knts.add(knt);
	                
	                cursor.moveToNext();
	            }
	        } catch (Exception e) {
	        	// On any exception the rows read so far are returned, and finally still closes the
	        	// cursor and the database.
	        	return knts;
	        }finally{
	        	cursor.close();
	        	db.close();
	        }
        } else {
        	knts =  getAll();
        }
        
        return knts;
	}

	public List<TLSDamagesSysKnt> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
        
        String sql = "select _id,tls_id,acronym from sysKnt";
        
        List<TLSDamagesSysKnt> knts = new ArrayList<TLSDamagesSysKnt>();
        
        Cursor cursor =  db.rawQuery(sql, null);
        
        cursor.moveToFirst();
        
        try {
	        while(!cursor.isAfterLast()){
	        	TLSDamagesSysKnt knt = new TLSDamagesSysKnt();
	        	knt.setId(cursor.getLong(cursor.getColumnIndex(SysKntColumns._ID)));
	        	knt.setTlsId(cursor.getLong(cursor.getColumnIndex(SysKntColumns.TLS_ID)));
	        	knt.setAcronym(cursor.getString(cursor.getColumnIndex(SysKntColumns.ACRONYM)));
	            knts.add(knt);
	            cursor.moveToNext();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally{
	    	// Only the cursor is closed here, so a caller such as insert(List) can keep using the
	    	// database it opened before calling getAll.
	    	cursor.close();
	    }
        return knts;
	}
	
	public TLSDamagesSysKnt getByTlsId(Long tlsId){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
        
		// tls_id is UNIQUE in the table, so the cursor holds zero or one row and the ordering has
		// no effect. tlsId must not be null, because toString is called on it; ?1 is SQLite's
		// numbered form of the first argument.
		Cursor cursor =  quryBuilder.query( db, 
											new String[] {SysKntColumns.TLS_ID,
														SysKntColumns.ACRONYM
											}, 
											SysKntColumns.TLS_ID + " = ?1 ",
											new String[] { tlsId.toString() }, 
											null, 
											null, 
											SysKntColumns.ACRONYM + " ASC" );
        
        try {
        	// Zero rows means the tls_id is not stored, and null is returned. The entity carries
        	// tls_id and acronym but no id.
        	if(cursor.getCount() == 1){
        		cursor.moveToFirst();
        		
        		TLSDamagesSysKnt knt = new TLSDamagesSysKnt();
        		knt.setTlsId(cursor.getLong(cursor.getColumnIndex(SysKntColumns.TLS_ID)));
        		knt.setAcronym(cursor.getString(cursor.getColumnIndex(SysKntColumns.ACRONYM)));
        		
        		return knt;
	        }else{
	        	return null;
	        }
	    } catch (Exception e) {
	        return null;
	    }finally{
	        	cursor.close();
	        	db.close();
	        }
	}
	
	@Override
	public long getLastId(){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
        
		// An aggregate with no GROUP BY yields exactly one row with one column, so moveToFirst
		// lands on it even when the table is empty.
		Cursor cursor =  quryBuilder.query( db, 
											new String[] {"max(" + SysKntColumns.TLS_ID + ")"}, 
											null,
											null, 
											null, 
											null, 
											null
										);
        
        if(cursor != null){
	        try {
	        	if(cursor.getColumnCount() > 0){
	        		cursor.moveToFirst();
	        		return cursor.getLong(0);
	        	}
		    } catch (Exception e) {
		        return 0;
		    }finally{
		        	cursor.close();
		        	db.close();
		    }
	        return 0;
        }
        
        cursor.close();
        db.close();
        
        return 0;
	}
	
	@Override
    public void removeAll() {    
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();

        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // delete back.
        db.beginTransaction();
        
        try {
        	String delQuery = "delete from " + SysKntTable.TABLE_NAME + ";";
        	db.execSQL(delQuery);
        	db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
	
	@Override
	public void insert(TLSDamagesSysKnt knt){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
		
		ContentValues values = new ContentValues();
		
        values.put(SysKntColumns.TLS_ID, 		knt.getTlsId());
        values.put(SysKntColumns.ACRONYM, 		knt.getAcronym());
 
        // The existence check by tls_id runs before the transaction starts. Its row count, 0 or 1,
        // chooses between insert and update below.
        Cursor cursor =  quryBuilder.query( db, 
				new String[] {SysKntColumns.TLS_ID }, 
				" "+ SysKntColumns.TLS_ID + " = ?1 ",
				new String[] { String.valueOf(knt.getTlsId()) }, 
				null, 
				null, 
				null );
		
		db.beginTransaction();
        
        try {
        	if(cursor.getCount() == 0){
        		// db.insert reports a constraint conflict by returning -1 rather than throwing,
        		// for example an acronym already used under another tls_id. The transaction then
        		// still commits, with no row added.
        		db.insert(SysKntTable.TABLE_NAME, null, values);
        	}else{
        		// The WHERE clause embeds the long tls_id as a number, and both columns are
        		// rewritten. For example, tls_id 7 with a new acronym replaces the stored acronym
        		// of that row.
        		db.update(SysKntTable.TABLE_NAME, values, SysKntColumns.TLS_ID + " = " + knt.getTlsId(), null);
        	}
        	db.setTransactionSuccessful();
        } catch (Exception e) {
           
        } finally {
        	cursor.close();
            db.endTransaction();
            db.close();
        }
	}

	@Override
	public long getCount() {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
        
		// tls_id is NOT NULL, so count(tls_id) equals the number of rows. The aggregate returns
		// one row even for an empty table, where the count is 0.
		Cursor cursor =  quryBuilder.query( db, 
											new String[] {"count(" + SysKntColumns.TLS_ID + ")"}, 
											null,
											null, 
											null, 
											null, 
											null
										);
        
        if(cursor != null){
	        try {
	        	if(cursor.getColumnCount() > 0){
	        		cursor.moveToFirst();
	        		return cursor.getLong(0);
	        	}
		    } catch (Exception e) {
		        return 0;
		    }finally{
		        	cursor.close();
		        	db.close();
		        }
	        return 0;
        }
        
        cursor.close();
        db.close();
        
        return 0;
	}

	@Override
	public void insert(List<TLSDamagesSysKnt> knts) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysKntTable.TABLE_NAME);
        
        // tls_ids already stored are gathered before the transaction. List entries whose tls_id is
        // among them are skipped, not updated, unlike in the single insert.
        List<TLSDamagesSysKnt> existingKnts =  getAll();
        List<Long> existingTlsIds = new ArrayList<Long>();
        
        for(TLSDamagesSysKnt k: existingKnts){
        	existingTlsIds.add(k.getTlsId());
        }
		
		
		db.beginTransaction();
        
        try {
        	for(TLSDamagesSysKnt knt : knts){
        		// existingTlsIds is not extended as rows are added, so a tls_id repeated within the list
        		// is tried twice. The second insert breaks the UNIQUE constraint and only the
        		// first entry is kept.
        		if(!existingTlsIds.contains(knt.getTlsId())){
        			ContentValues values = new ContentValues();
        			
        			values.put(SysKntColumns.TLS_ID, 		knt.getTlsId());
		    		values.put(SysKntColumns.ACRONYM, 		knt.getAcronym());
		        	
		    		db.insert(SysKntTable.TABLE_NAME, null, values);
        		 }
    		}
        	// An exception in the loop skips this line, so endTransaction rolls back every row
        	// this call added.
        	db.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();  
        } finally {
            db.endTransaction();
            db.close();
        }
	}
}
