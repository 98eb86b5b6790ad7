/*
 * Reads and writes the sysOsb table, whose rows hold a tls_id with a surname and a first name,
 * through a DatabaseHelper made by each DAO instance. Each method takes a database from that
 * helper and runs one query or one transaction. Most methods close the database when done; getAll
 * closes only its cursor, and filter and insert(List) call it. Writes are keyed by tls_id. The
 * single insert updates a stored row or adds a new one, insert(List) adds only tls_ids not yet
 * stored, and removeAll empties the table.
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

import pl.velvevel.tlsdamages.db.SysOsbTable.SysOsbColumns;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;

public class SysOsbDao implements DaoInterface<TLSDamagesSysOsb>{
	/**
	 * Built in the constructor and used by every method. Each call asks it for a database again,
	 * since most methods close the one they used.
	 */
	private SQLiteOpenHelper sqliteOpenHelper;

	public SysOsbDao(Context context) {
        sqliteOpenHelper = new DatabaseHelper(context);
    }
	
	@Override
	public List<TLSDamagesSysOsb> filter(String filterText) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);
        
        String sql = "select tls_id,surname,first_name from sysOsb";
        
        List<TLSDamagesSysOsb> osbs = new ArrayList<TLSDamagesSysOsb>(); 
        
        // Null or empty text skips the WHERE clause and hands off to getAll, which also reads _id.
        // The filtered branch below selects no _id, so its entities get no id.
        if (!TextUtils.isEmpty(filterText)) {
            sql+=" where ";
            // The arguments bind in order to lower(surname), lower(first_name), upper(surname) and
            // upper(first_name). Example: text "no" binds "%no%" twice and then "%NO%" twice, so
            // the surname "Nowak" or the first name "Nora" matches.
            sql+= " lower(" + SysOsbColumns.SURNAME + ") like ? or lower(" + SysOsbColumns.FIRST_NAME + ") like ?" ;
            sql+= " or upper(" + SysOsbColumns.SURNAME + ") like ? or upper(" + SysOsbColumns.FIRST_NAME + ") like ?" ;

            // filter text is bound as arguments, not concatenated into the SQL
            String lowerPattern = "%" + filterText.toLowerCase() + "%";
            String upperPattern = "%" + filterText.toUpperCase() + "%";
            Cursor nCursor =  db.rawQuery(sql, new String[] { lowerPattern, lowerPattern, upperPattern, upperPattern });
            
            try {
	            nCursor.moveToFirst();
	            
	            while(!nCursor.isAfterLast()){
	            	TLSDamagesSysOsb osb = new TLSDamagesSysOsb();
	            	
	            	osb.setTlsId(nCursor.getLong(nCursor.getColumnIndex(SysOsbColumns.TLS_ID)));
	            	osb.setSurname(nCursor.getString(nCursor.getColumnIndex(SysOsbColumns.SURNAME)));
	            	osb.setFirstName(nCursor.getString(nCursor.getColumnIndex(SysOsbColumns.FIRST_NAME)));
	            	
	            	osbs.add(osb);
	                
	                nCursor.moveToNext();
	            }
	        } catch (Exception e) {
	        	// After an exception the rows read so far are still returned, and finally closes
	        	// the cursor and the database.
	        	e.printStackTrace();
	        }finally{
	        	nCursor.close();
	        	db.close();
	        }
        }else {
        	osbs =  getAll();
        }
        
        return osbs;
	}

	public List<TLSDamagesSysOsb> getAll() {
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);
        
        // Reads every row with its _id, unsorted; the column order in the SELECT does not matter,
        // since each value is found by name.
        String sql = "select _id, tls_id, first_name, surname from sysOsb";
        
        List<TLSDamagesSysOsb> osbs = new ArrayList<TLSDamagesSysOsb>();
        
        Cursor cursor =  db.rawQuery(sql, null);

        cursor.moveToFirst();
        
        try {
	        while(!cursor.isAfterLast()){
	        	TLSDamagesSysOsb osb = new TLSDamagesSysOsb();
	        	osb.setId(cursor.getLong(cursor.getColumnIndex(SysOsbColumns._ID)));
	        	osb.setTlsId(cursor.getLong(cursor.getColumnIndex(SysOsbColumns.TLS_ID)));
	        	osb.setFirstName(cursor.getString(cursor.getColumnIndex(SysOsbColumns.FIRST_NAME)));
	        	osb.setSurname(cursor.getString(cursor.getColumnIndex(SysOsbColumns.SURNAME)));
	            osbs.add(osb);
	            cursor.moveToNext();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally{
	    	// Only the cursor is closed here, so a caller such as insert(List) can keep using the
	    	// database it opened before calling getAll.
	    	cursor.close();
	    }
        return osbs;
	}
	
	@Override
	public long getLastId(){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);
        
		// An aggregate with no GROUP BY yields exactly one row with one column, so moveToFirst
		// lands on it even when the table is empty.
		Cursor cursor =  quryBuilder.query( db, 
											new String[] {"max(" + SysOsbColumns.TLS_ID + ")"}, 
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
	
	public TLSDamagesSysOsb getByTlsId(Long tlsId){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);
        
		// tls_id is UNIQUE in the table, so the cursor holds zero or one row and sorting by
		// surname has no effect. tlsId must not be null, because toString is called on it; ?1
		// binds the first argument.
		Cursor cursor =  quryBuilder.query( db, 
											new String[] {SysOsbColumns.TLS_ID,
														SysOsbColumns.SURNAME,
														SysOsbColumns.FIRST_NAME
											}, 
											SysOsbColumns.TLS_ID +" = ?1 ",
											new String[] { tlsId.toString() }, 
											null, 
											null, 
											SysOsbColumns.SURNAME + " ASC" );
        try {
        	// Zero rows means the tls_id is not stored, and null is returned. The entity carries
        	// tls_id and both names but no id.
        	if(cursor.getCount() == 1){
        		cursor.moveToFirst();
        		
        		TLSDamagesSysOsb osb = new TLSDamagesSysOsb();
        		osb.setTlsId(cursor.getLong(cursor.getColumnIndex(SysOsbColumns.TLS_ID)));
        		osb.setSurname(cursor.getString(cursor.getColumnIndex(SysOsbColumns.SURNAME)));
        		osb.setFirstName(cursor.getString(cursor.getColumnIndex(SysOsbColumns.FIRST_NAME)));
        		
        		return osb;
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
	public void insert(TLSDamagesSysOsb osb){
        SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);

        ContentValues values = new ContentValues();
        values.put(SysOsbColumns.TLS_ID, 		osb.getTlsId());
        values.put(SysOsbColumns.SURNAME, 		osb.getSurname());
        values.put(SysOsbColumns.FIRST_NAME, 	osb.getFirstName());
 
        // The existence check by tls_id runs before the transaction starts. Its row count, 0 or 1,
        // chooses between insert and update below.
        Cursor cursor =  quryBuilder.query( db, 
											new String[] {SysOsbColumns.TLS_ID }, 
											" "+ SysOsbColumns.TLS_ID + " = ?1 ",
											new String[] { String.valueOf(osb.getTlsId()) }, 
											null, 
											null, 
											null );
        
        db.beginTransaction();
        
        try {
        	if(cursor.getCount() == 0){
        		db.insert(SysOsbTable.TABLE_NAME, null, values);
        	}else{
        		// The WHERE clause embeds the long tls_id as a number, and all three columns are
        		// rewritten. For example, tls_id 12 sent with a new surname and a null first name
        		// stores both, because neither name column is NOT NULL.
        		db.update(SysOsbTable.TABLE_NAME, values, SysOsbColumns.TLS_ID + " = " + osb.getTlsId(), null);
        	}
        	db.setTransactionSuccessful();
        } catch (Exception e) {
          // An exception skips setTransactionSuccessful, so endTransaction rolls the write back;
          // the trace is printed and nothing is rethrown.
          e.printStackTrace();  
        } finally {
        	cursor.close();
            db.endTransaction();
            db.close();
        }
	}
	
	@Override
	public long getCount(){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);
        
		// tls_id is NOT NULL, so count(tls_id) equals the number of rows. The aggregate returns
		// one row even for an empty table, where the count is 0.
		Cursor cursor =  quryBuilder.query( db, 
											new String[] {"count(" + SysOsbColumns.TLS_ID + ")"}, 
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
	public void insert(List<TLSDamagesSysOsb> osbs){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder quryBuilder = new SQLiteQueryBuilder();
        quryBuilder.setTables(SysOsbTable.TABLE_NAME);
		
        // tls_ids already stored are gathered before the transaction. List entries whose tls_id is
        // among them are skipped, so their names are not refreshed, unlike in the single insert.
        List<TLSDamagesSysOsb> existingOsbs = getAll();
        List<Long> existingTlsIds = new ArrayList<Long>();
        
        for(TLSDamagesSysOsb os : existingOsbs){
        	existingTlsIds.add(os.getTlsId());
        }
        
		db.beginTransaction();
        
        try {
        	for(TLSDamagesSysOsb osb : osbs){
        		// existingTlsIds is not extended as rows are added, so a tls_id repeated within the list
        		// is tried twice. The second insert breaks the UNIQUE constraint and only the
        		// first entry is kept.
        		if(!existingTlsIds.contains(osb.getTlsId())){
        			ContentValues values = new ContentValues();
        			
        			values.put(SysOsbColumns.TLS_ID, 		osb.getTlsId());
		    		values.put(SysOsbColumns.SURNAME, 		osb.getSurname());
		    		values.put(SysOsbColumns.FIRST_NAME, 	osb.getFirstName());
		    		
		    		// tls_id is the only UNIQUE column here, so a duplicated name pair under
		    		// different tls_ids is stored twice.
		    		db.insert(SysOsbTable.TABLE_NAME, null, values);
        		 }
    		}
        	// An exception in the loop skips this line, so endTransaction rolls back every row
        	// this call added.
        	db.setTransactionSuccessful();
        } catch (Exception e) {
          
        } finally {
            db.endTransaction();
            db.close();
        }
	}
	
	@Override
    public void removeAll() {    
        SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();

        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // delete back.
        db.beginTransaction();
        
        try {
        	String delQuery = "delete from " + SysOsbTable.TABLE_NAME + ";";
        	db.execSQL(delQuery);
        	db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
