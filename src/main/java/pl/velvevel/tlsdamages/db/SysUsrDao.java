/*
 * Reads and writes rows of the sysUsr table as SysUsr objects through the DatabaseHelper built in
 * the constructor. Each method opens the database itself and closes its cursor and the database in
 * a finally block, so nothing stays open between calls. Each row read by the query methods has its
 * osb_tls_id turned into a full object by SysOsbDao, one lookup per row. Writes other than the
 * batch insert are matched by login, which the schema keeps unique. Exceptions caught while
 * reading a cursor end in the rows gathered so far, 0 or null, not in an exception for the caller.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.velvevel.tlsdamages.db.SysUsrTable.SysUsrColumns;
import pl.velvevel.tlsdamages.entity.SysUsr;

public class SysUsrDao implements DaoInterface<SysUsr> {

	/**
	 * Ends in "where " so a condition must always be appended before it is run; filter only uses
	 * it after adding one.
	 */
	private static final String FILTER_SQL = 
			"select tls_id,login,password,osb_tls_id" +
			" from " + SysUsrTable.TABLE_NAME + " where ";
	
	/**
	 * Source of every database handle here; each method gets a fresh one and closes it before
	 * returning.
	 */
	private SQLiteOpenHelper sqliteOpenHelper;
	
	/**
	 * Turns a stored osb_tls_id into an osb object, called once for each row read.
	 */
	private SysOsbDao osbDao;
	
	public SysUsrDao(Context context) {
		sqliteOpenHelper = new DatabaseHelper(context);
		osbDao = new SysOsbDao(context);
	}
	
	@Override
	public void removeAll() {

	}

	/**
	 * Matches the text anywhere in login, password or osb_tls_id; for "Ab" the patterns are "%ab%"
	 * against lower() of each column and "%AB%" against upper(), six bound arguments in all.
	 */
	@Override
	public List<SysUsr> filter(String filter) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		String sql = FILTER_SQL;
		String[] selectionArgs = null;
		List<SysUsr> usrs = new ArrayList<SysUsr>();
		// A null or empty filter returns an empty list without touching the database.
		if(!TextUtils.isEmpty(filter)){
			String lowerPattern = "%" + filter.toLowerCase() + "%";
			String upperPattern = "%" + filter.toUpperCase() + "%";
			sql += " lower(login) like (?) or lower(password) like (?)";
			sql += " or lower(osb_tls_id) like (?)";
			sql += " or upper(login) like (?) or upper(password) like (?)";
			sql += " or upper(osb_tls_id) like (?)";
			// The argument order follows the placeholders: three lower-case patterns first, then
			// three upper-case ones.
			selectionArgs = new String[] { lowerPattern, lowerPattern, lowerPattern,
					upperPattern, upperPattern, upperPattern };
		} else {
			return usrs;
		}
		
		// Rows are copied into SysUsr objects in cursor order; if reading fails part way, the
		// users read so far are returned.
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				SysUsr usr = new SysUsr();
				usr.setTlsId(cursor.getLong(cursor.getColumnIndex(SysUsrColumns.TLS_ID)));
				usr.setLogin(cursor.getString(cursor.getColumnIndex(SysUsrColumns.LOGIN)));
				usr.setPassword(cursor.getString(cursor.getColumnIndex(SysUsrColumns.PASSWORD)));
				Long osbTlsId = cursor.getLong(cursor.getColumnIndex(SysUsrColumns.OSB_TLS_ID));
				if(osbTlsId!=null){
					usr.setOsb(osbDao.getByTlsId(osbTlsId));
				}
				usrs.add(usr);
				cursor.moveToNext();
			}
		} 
		catch(Exception e){
			return usrs;
		}
		finally {
			cursor.close();
			db.close();
		}
		return usrs;
		
	}
	
	/**
	 * Prefix match on login, so "ko" finds "kowal" and "kot" but not "bko"; each row also gets its
	 * osb object loaded.
	 */
	public List<SysUsr> getByLogin(String loginPrefix) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		String[] columns = { 
				SysUsrColumns.TLS_ID,
				SysUsrColumns.LOGIN,
				SysUsrColumns.PASSWORD,
				SysUsrColumns.OSB_TLS_ID };
		String selection = " " + SysUsrColumns.LOGIN + " like ?1 ";
		// Only a trailing % is added, which is what makes this a prefix search rather than a
		// substring search.
		String[] selectionArgs = {loginPrefix+"%"};
		List<SysUsr> usrs = new ArrayList<SysUsr>();
		Cursor cursor = sqlBuilder.query(db, columns, selection, selectionArgs, null, null, null);
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				SysUsr usr = new SysUsr();
				usr.setTlsId(cursor.getLong(cursor.getColumnIndex(SysUsrColumns.TLS_ID)));
				usr.setLogin(cursor.getString(cursor.getColumnIndex(SysUsrColumns.LOGIN)));
				usr.setPassword(cursor.getString(cursor.getColumnIndex(SysUsrColumns.PASSWORD)));
				Long osbTlsId = cursor.getLong(cursor.getColumnIndex(SysUsrColumns.OSB_TLS_ID));
				if(osbTlsId!=null){
					usr.setOsb(osbDao.getByTlsId(osbTlsId));
				}
				usrs.add(usr);
				cursor.moveToNext();
			}
		} 
		catch(Exception e){
			return usrs;
		}
		finally {
			cursor.close();
			db.close();
		}
		return usrs;
	}
	
	/**
	 * Returns the only stored user, or null when there is none or more than one.
	 */
	public SysUsr get() {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		String[] columns = { 
				SysUsrColumns.TLS_ID,
				SysUsrColumns.LOGIN,
				SysUsrColumns.PASSWORD,
				SysUsrColumns.OSB_TLS_ID };
		List<SysUsr> usrs = new ArrayList<SysUsr>();
		Cursor cursor = sqlBuilder.query(db, columns, null, null, null, null, null);
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				SysUsr usr = new SysUsr();
				usr.setTlsId(cursor.getLong(cursor.getColumnIndex(SysUsrColumns.TLS_ID)));
				usr.setLogin(cursor.getString(cursor.getColumnIndex(SysUsrColumns.LOGIN)));
				usr.setPassword(cursor.getString(cursor.getColumnIndex(SysUsrColumns.PASSWORD)));
				// Every row is read and its osb looked up before the count is checked below, so a
				// table of several users costs one lookup each and still yields null.
				usr.setOsb(osbDao.getByTlsId(cursor.getLong(cursor.getColumnIndex(SysUsrColumns.OSB_TLS_ID))));
				usrs.add(usr);
				cursor.moveToNext();
			}
			if(usrs.size()==1){
				return usrs.get(0);
			}
		} 
		catch(Exception e){
		}
		finally {
			cursor.close();
			db.close();
		}
		return null;		
	}
	
	/**
	 * Same prefix query as getByLogin, but keyed by login; since the table keeps login unique,
	 * each row gets its own entry.
	 */
	public Map<String, SysUsr> getMapByLogin(String loginPrefix) {
		Map<String, SysUsr> usrMap = new HashMap<String, SysUsr>();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		String[] columns = { 
				SysUsrColumns.TLS_ID,
				SysUsrColumns.LOGIN,
				SysUsrColumns.PASSWORD,
				SysUsrColumns.OSB_TLS_ID };
		String selection = " " + SysUsrColumns.LOGIN + " like ?1 ";
		String[] selectionArgs = {loginPrefix+"%"};
		Cursor cursor = sqlBuilder.query(db, columns, selection, selectionArgs, null, null, null);
		try {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				SysUsr usr = new SysUsr();
				usr.setTlsId(cursor.getLong(cursor.getColumnIndex(SysUsrColumns.TLS_ID)));
				usr.setLogin(cursor.getString(cursor.getColumnIndex(SysUsrColumns.LOGIN)));
				usr.setPassword(cursor.getString(cursor.getColumnIndex(SysUsrColumns.PASSWORD)));
				
				Long osbTlsId = cursor.getLong(cursor.getColumnIndex(SysUsrColumns.OSB_TLS_ID));
				if(osbTlsId!=null){
					usr.setOsb(osbDao.getByTlsId(osbTlsId));
				}
				usrMap.put(usr.getLogin(), usr);
				cursor.moveToNext();
			}
		} 
		catch(Exception e){
			return usrMap;
		}
		finally {
			cursor.close();
			db.close();
		}
		return usrMap;
	}
	
	/**
	 * Reads max(tls_id), the highest id stored; 0 comes back if reading the result throws.
	 */
	@Override
	public long getLastId() {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		String[] columns = { "max(" + SysUsrColumns.TLS_ID + ")" };
		Cursor cursor = sqlBuilder.query(db, columns, null, null, null, null, null);
		try {
			if (cursor != null && cursor.getColumnCount() != 0) {
				cursor.moveToFirst();
				return cursor.getLong(0);
			}
		} 
		catch (Exception e) {
			
		}
		finally {
			cursor.close();
			db.close();
		}
		return 0;
	}
	
	/**
	 * count(tls_id) skips NULLs, but tls_id is declared NOT NULL, so this equals the number of
	 * rows.
	 */
	@Override
	public long getCount() {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		String[] columns = { "count(" + SysUsrColumns.TLS_ID + ")" };
		Cursor cursor = sqlBuilder.query(db, columns, null, null, null, null, null);
		try {
			if (cursor != null && cursor.getColumnCount() != 0) {
				cursor.moveToFirst();
				return cursor.getLong(0);
			}
		} 
		catch (Exception e) {
			
		}
		finally {
			cursor.close();
			db.close();
		}
		return 0;
	}
	
	/**
	 * All rows go in one transaction that commits only if the loop finishes without an exception.
	 */
	@Override
	public void insert(List<SysUsr> usrs) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		db.beginTransaction();
		try {
			for(SysUsr usr : usrs){
				ContentValues values = new ContentValues();
				values.put(SysUsrColumns.TLS_ID, usr.getTlsId());
				values.put(SysUsrColumns.LOGIN, usr.getLogin());
				values.put(SysUsrColumns.PASSWORD, usr.getPassword());
				// With no osb the column is left out, and since the schema declares it NOT NULL
				// the row is refused; SQLiteDatabase.insert reports that by returning -1, so the
				// other rows are still written.
				if(usr.getOsb()!=null){
					values.put(SysUsrColumns.OSB_TLS_ID, usr.getOsb().getTlsId());
				}
				db.insert(SysUsrTable.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} 
		catch(Exception e){
			
		}
		finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Stores the user by login: a new login is inserted, an existing one has its row overwritten
	 * with these values.
	 */
	@Override
	public void insert(SysUsr usr) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put(SysUsrColumns.TLS_ID, usr.getTlsId());
		values.put(SysUsrColumns.LOGIN, usr.getLogin());
		values.put(SysUsrColumns.PASSWORD, usr.getPassword());
		if(usr.getOsb()!=null){
			values.put(SysUsrColumns.OSB_TLS_ID, usr.getOsb().getTlsId());
		} else {
			values.putNull(SysUsrColumns.OSB_TLS_ID);
		}
		
		// Existence is checked by login before the transaction begins; the cursor is only counted,
		// then closed in finally.
		Cursor cursor = sqlBuilder.query(db, new String[] { SysUsrColumns.LOGIN }, " " + SysUsrColumns.LOGIN + " = ?1 ", new String[]{usr.getLogin()}, null,
				null, null);
		db.beginTransaction();
		try {
			if (cursor.getCount() == 0) {
				db.insert(SysUsrTable.TABLE_NAME, null, values);
			} else {
				db.update(SysUsrTable.TABLE_NAME, values, SysUsrColumns.LOGIN + "=?", new String[]{usr.getLogin()});
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			
		} finally {
			cursor.close();
			db.endTransaction();
			db.close();			
		}
		
	}
	
	/**
	 * Same insert-or-update by login as insert(SysUsr), but when the user has no osb the column is
	 * left out, so an update keeps the osb_tls_id already stored.
	 */
	public void update(SysUsr usr) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(SysUsrTable.TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put(SysUsrColumns.TLS_ID, usr.getTlsId());
		values.put(SysUsrColumns.LOGIN, usr.getLogin());
		values.put(SysUsrColumns.PASSWORD, usr.getPassword());
		if(usr.getOsb()!=null){
			values.put(SysUsrColumns.OSB_TLS_ID, usr.getOsb().getTlsId());
		}
		Cursor cursor = sqlBuilder.query(db, new String[] { SysUsrColumns.LOGIN }, " " + SysUsrColumns.LOGIN + " = ?1 ", new String[]{usr.getLogin()}, null,
				null, null);
		db.beginTransaction();
		try {
			if (cursor.getCount() == 0) {
				db.insert(SysUsrTable.TABLE_NAME, null, values);
			} else {
				db.update(SysUsrTable.TABLE_NAME, values, SysUsrColumns.LOGIN + "=?", new String[]{usr.getLogin()});
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			cursor.close();
			db.endTransaction();
			db.close();			
		}
	}
	
}
