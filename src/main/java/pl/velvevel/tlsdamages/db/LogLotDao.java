/*
 * Stores transport lots in the logLot table and reads them back as TLSDamegesLogLot objects, each
 * mapped column by column from a cursor. Reads either list every lot, filter them by a substring
 * over their text columns, or fetch one by its tlsId; getLotByVin first looks in logLotAuto for a
 * VIN and then reuses getByTlsId. Writes key on tlsId: the single insert updates an existing row,
 * while the list insert skips tlsIds already stored. Each call opens its own database through the
 * shared helper, and most calls close it in finally, so no handle outlives one call.
 */
package pl.velvevel.tlsdamages.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.db.LogLotTable.LogLotColumns;
import pl.velvevel.tlsdamages.entity.TLSDamagesLogLotAuto;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;

public class LogLotDao implements DaoInterface<TLSDamegesLogLot> {

	/**
	 * Source of the database for every method; each call opens the database through it instead of
	 * keeping one open between calls.
	 */
	private SQLiteOpenHelper sqliteOpenHelper;
	
	/**
	 * Used only by remove, to find the logLotAuto rows that belong to a lot before they are
	 * deleted.
	 */
	private LogLotAutoDao lotAutoDao;
	
	/**
	 * Both the helper and the logLotAuto DAO are built from the same context.
	 */
	public LogLotDao(Context context) {
		sqliteOpenHelper = new DatabaseHelper(context);
		lotAutoDao = new LogLotAutoDao(context);
	}
	
	@Override
	public List<TLSDamegesLogLot> filter(String query){
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);
		
		String selectSql = "select "
				+ LogLotTable.LogLotColumns._ID + ","
				+ LogLotTable.LogLotColumns.TLS_ID + ","
				+ LogLotTable.LogLotColumns.NR_EXTERNAL + "," 
				+ LogLotTable.LogLotColumns.CLIENT_TLS_ID + "," 
				+ LogLotTable.LogLotColumns.CLIENT_ACRONYM + ","
				+ LogLotTable.LogLotColumns.CARRIER_TLS_ID + ","
				+ LogLotTable.LogLotColumns.CARRIER_ACRONYM + ","
				+ LogLotTable.LogLotColumns.DRIVER_TLS_ID + ","
				+ LogLotTable.LogLotColumns.DRIVER_FIRST_NAME + ","
				+ LogLotTable.LogLotColumns.DRIVER_SURNAME + ","
				+ LogLotTable.LogLotColumns.ROUTE + ","
				+ LogLotTable.LogLotColumns.TRUCK + " from "
				+ LogLotTable.TABLE_NAME;
		List<TLSDamegesLogLot> lots = new ArrayList<>();

		if(!TextUtils.isEmpty(query)){
			// filter text is bound as arguments instead of being concatenated into the SQL
			String lowerQuery = "%" + query.toLowerCase() + "%";
			// Example: query "Kr" gives lowerQuery "%kr%" and upperQuery "%KR%", so each pattern
			// matches the text anywhere inside a column.
			String upperQuery = "%" + query.toUpperCase() + "%";
			// The fourteen placeholders are seven lower(...) tests followed by seven upper(...)
			// tests, in the same order as selectArgs below; reordering one list without the other
			// binds patterns to the wrong test.
			selectSql += " where  lower("+ LogLotColumns.NR_EXTERNAL + ") like (?) or lower("
					+ LogLotColumns.CLIENT_ACRONYM + ") like (?) or lower("
					+ LogLotColumns.CARRIER_ACRONYM + ") like (?) or lower("
					+ LogLotColumns.DRIVER_FIRST_NAME + ") like (?) or lower("
					+ LogLotColumns.DRIVER_SURNAME + ") like (?) or lower("
					+ LogLotColumns.ROUTE + ") like (?) or lower("
					+ LogLotColumns.TRUCK + ") like (?) or upper("
					+ LogLotColumns.NR_EXTERNAL + ") like (?) or upper("
					+ LogLotColumns.CLIENT_ACRONYM + ") like (?) or upper("
					+ LogLotColumns.CARRIER_ACRONYM + ") like (?) or upper("
					+ LogLotColumns.DRIVER_FIRST_NAME + ") like (?) or upper("
					+ LogLotColumns.DRIVER_SURNAME + ") like (?) or upper("
					+ LogLotColumns.ROUTE + ") like (?) or upper("
					+ LogLotColumns.TRUCK + ") like (?) ";
			String[] selectArgs = { lowerQuery, lowerQuery, lowerQuery, lowerQuery, lowerQuery, lowerQuery, lowerQuery,
					upperQuery, upperQuery, upperQuery, upperQuery, upperQuery, upperQuery, upperQuery };
			Cursor c = db.rawQuery(selectSql, selectArgs);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			c.moveToFirst();
			
			try{
				while (!c.isAfterLast()) {
					TLSDamegesLogLot lo=new TLSDamegesLogLot();
					lo.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
					lo.setTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.TLS_ID)));
					lo.setNrExternal(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.NR_EXTERNAL)));
					lo.setClientTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.CLIENT_TLS_ID)));
					lo.setClientAcronym(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.CLIENT_ACRONYM)));
					lo.setCarrierTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.CARRIER_TLS_ID)));
					lo.setCarrierAcronym(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.CARRIER_ACRONYM)));
					lo.setDriverTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_TLS_ID)));
					lo.setDriverFirstName(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_FIRST_NAME)));
					lo.setDriverSurname(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_SURNAME)));
					lo.setRoute(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.ROUTE)));
					lo.setTruck(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.TRUCK)));
					lots.add(lo);
					c.moveToNext();
				}
			} catch(Exception ex){
				// A failure while mapping a row returns the lots read so far instead of throwing;
				// finally still closes the cursor and the database.
				return lots;
			} finally {
				c.close();		
				db.close();
			}
		}
		else{
			lots=getAll();
		}
		
		return lots;
	}	
	/**
	 * Returns every row of logLot, mapped the same way as filter; an empty table gives an empty
	 * list.
	 */
	public List<TLSDamegesLogLot> getAll() {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);
		
		String selectSql = "select "
				+ LogLotTable.LogLotColumns._ID + ","
				+ LogLotTable.LogLotColumns.TLS_ID + ","
				+ LogLotTable.LogLotColumns.NR_EXTERNAL + "," 
				+ LogLotTable.LogLotColumns.CLIENT_TLS_ID + "," 
				+ LogLotTable.LogLotColumns.CLIENT_ACRONYM + ","
				+ LogLotTable.LogLotColumns.CARRIER_TLS_ID + ","
				+ LogLotTable.LogLotColumns.CARRIER_ACRONYM + ","
				+ LogLotTable.LogLotColumns.DRIVER_TLS_ID + ","
				+ LogLotTable.LogLotColumns.DRIVER_FIRST_NAME + ","
				+ LogLotTable.LogLotColumns.DRIVER_SURNAME + ","
				+ LogLotTable.LogLotColumns.ROUTE + ","
                + LogLotTable.LogLotColumns.TRUCK + " from "
                + LogLotTable.TABLE_NAME;

		List<TLSDamegesLogLot> liLot=new ArrayList<TLSDamegesLogLot>();

		Cursor c = db.rawQuery(selectSql, null);
		c.moveToFirst();
		
		try{
			while (!c.isAfterLast()) {
				TLSDamegesLogLot lo=new TLSDamegesLogLot();
				lo.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
				lo.setTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.TLS_ID)));
				lo.setNrExternal(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.NR_EXTERNAL)));
				lo.setClientTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.CLIENT_TLS_ID)));
				lo.setClientAcronym(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.CLIENT_ACRONYM)));
				lo.setCarrierTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.CARRIER_TLS_ID)));
				lo.setCarrierAcronym(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.CARRIER_ACRONYM)));
				lo.setDriverTlsId(c.getLong(c.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_TLS_ID)));
				lo.setDriverFirstName(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_FIRST_NAME)));
				lo.setDriverSurname(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_SURNAME)));
				lo.setRoute(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.ROUTE)));
				lo.setTruck(c.getString(c.getColumnIndex(LogLotTable.LogLotColumns.TRUCK)));
				liLot.add(lo);
				c.moveToNext();
			}
		} catch(Exception ex){
			// As in filter, a mapping error returns the partial list; only the cursor is closed
			// here, and the database handle is left as it is.
			return liLot;
		} finally {
			c.close();
		}
		return liLot;
	}
	
	/**
	 * Returns the lot whose tlsId equals id, or null when there is no such row or reading it
	 * fails.
	 */
	public TLSDamegesLogLot getByTlsId(Long id) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);
		
		String[] sqlSelect = { 	LogLotTable.LogLotColumns._ID, 
								LogLotTable.LogLotColumns.TLS_ID,
								LogLotTable.LogLotColumns.NR_EXTERNAL, 
								LogLotTable.LogLotColumns.CLIENT_TLS_ID,
								LogLotTable.LogLotColumns.CLIENT_ACRONYM,
								LogLotTable.LogLotColumns.CARRIER_TLS_ID,
								LogLotTable.LogLotColumns.CARRIER_ACRONYM,
								LogLotTable.LogLotColumns.DRIVER_TLS_ID,
								LogLotTable.LogLotColumns.DRIVER_FIRST_NAME,
                                LogLotTable.LogLotColumns.DRIVER_SURNAME,
                                LogLotTable.LogLotColumns.ROUTE,
                                LogLotTable.LogLotColumns.TRUCK
		};

		// ?1 is a numbered SQLite parameter and takes the first entry of sqlWhereArgs.
		String sqlWhere = LogLotTable.LogLotColumns.TLS_ID + " = ?1 ";
		String[] sqlWhereArgs = { id.toString() };
		
		Cursor cur = sqlBuilder.query(db, sqlSelect, sqlWhere, sqlWhereArgs, null, null,LogLotTable.LogLotColumns.TLS_ID + " ASC");
		TLSDamegesLogLot lot = null;
		
		try{
			// tlsId is UNIQUE in the table, so the count is 0 or 1; returning from inside try
			// still runs finally, which closes the cursor and the database.
			if(cur.getCount()!=1) return null;
			
			cur.moveToFirst();
			lot = new TLSDamegesLogLot();
			lot.setId(cur.getLong(cur.getColumnIndex(LogLotTable.LogLotColumns._ID)));
			lot.setTlsId(cur.getLong(cur.getColumnIndex(LogLotTable.LogLotColumns.TLS_ID)));
			lot.setNrExternal(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.NR_EXTERNAL)));
			lot.setClientTlsId(cur.getLong(cur.getColumnIndex(LogLotTable.LogLotColumns.CLIENT_TLS_ID)));
			lot.setClientAcronym(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.CLIENT_ACRONYM)));
			lot.setCarrierTlsId(cur.getLong(cur.getColumnIndex(LogLotTable.LogLotColumns.CARRIER_TLS_ID)));
			lot.setCarrierAcronym(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.CARRIER_ACRONYM)));
			lot.setDriverTlsId(cur.getLong(cur.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_TLS_ID)));
			lot.setDriverFirstName(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_FIRST_NAME)));
			lot.setDriverSurname(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.DRIVER_SURNAME)));
			lot.setRoute(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.ROUTE)));
			lot.setTruck(cur.getString(cur.getColumnIndex(LogLotTable.LogLotColumns.TRUCK)));
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			cur.close();
			db.close();
		}
		

		return lot;
	}

	/**
	 * Finds logLotAuto rows whose vin contains the given text and, only when exactly one row
	 * matches, loads its lot through getByTlsId; zero or several matches give null.
	 */
	public TLSDamegesLogLot getLotByVin(String vin){
		TLSDamegesLogLot lot = null;
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables("logLotAuto");
		String selectSql="select "
				+ BaseColumns._ID + ","
				+ "lot_id,"
				+ "auto_id,"
				+ "vin from "
				+ "logLotAuto where lower(vin) like (?) or upper(vin) like (?)" ;
		// Example: vin "ABC" becomes "%ABC%", so any stored VIN that contains ABC matches; the
		// same pattern is bound to both the lower(vin) and the upper(vin) test.
		String vinPattern = "%" + vin + "%";
		String[] selectArgs = { vinPattern, vinPattern };

		ArrayList<TLSDamagesLogLotAuto> liLotAuto=new ArrayList<>();

		Cursor c = db.rawQuery(selectSql, selectArgs);
		c.moveToFirst();

		try{
			while (!c.isAfterLast()) {
				TLSDamagesLogLotAuto lotAuto=new TLSDamagesLogLotAuto();
				lotAuto.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
				lotAuto.setTlsLotId(c.getLong(c.getColumnIndex("lot_id")));
				lotAuto.setTlsAutoId(c.getLong(c.getColumnIndex("auto_id")));
				lotAuto.setVin(c.getString(c.getColumnIndex("vin")));
				liLotAuto.add(lotAuto);
				c.moveToNext();
			}
		} catch (Exception e) {
			// A read error is only printed; the rows collected so far still decide the result
			// below.
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}

		// The database was closed in finally above, and getByTlsId opens its own.
		if(liLotAuto.size()==1){
			System.out.println("ID LOTU:"+liLotAuto.get(0).getTlsLotId());
			// lot_id of the logLotAuto row is treated as the lot's tlsId, not its local _id.
			lot=getByTlsId(liLotAuto.get(0).getTlsLotId());
		}
		return lot;
	}
	

	@Override
	public long getLastId() {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);
		
		String[] sqlSelect = { "max(" + LogLotTable.LogLotColumns.TLS_ID + ")" };				

		Cursor cur = sqlBuilder.query(db, sqlSelect, null, null, null, null, null);
		
		try{	
			long lastId = 0;
			
			// An aggregate query returns one row even on an empty table; there max gives NULL, and
			// Cursor.getLong on a null column is implementation-defined, so any exception it
			// raises ends in the catch and returns 0.
			if(cur!=null && cur.getColumnCount()!=0){
				cur.moveToFirst();
				lastId  = cur.getLong(0);
			}
			return lastId;
		}catch(Exception e){
			return 0;
		}finally{
			cur.close();
			db.close();
		}
	}

	@Override
	public void insert(TLSDamegesLogLot logLot) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);
		ContentValues values = new ContentValues();

		values.put(LogLotColumns.TLS_ID, logLot.getTlsId());
		values.put(LogLotColumns.NR_EXTERNAL, logLot.getNrExternal());
		values.put(LogLotColumns.CLIENT_TLS_ID, logLot.getClientTlsId());
		values.put(LogLotColumns.CLIENT_ACRONYM, logLot.getClientAcronym());
		values.put(LogLotColumns.CARRIER_TLS_ID, logLot.getCarrierTlsId());
		values.put(LogLotColumns.CARRIER_ACRONYM, logLot.getCarrierAcronym());
		values.put(LogLotColumns.DRIVER_TLS_ID, logLot.getDriverTlsId());
		values.put(LogLotColumns.DRIVER_FIRST_NAME, logLot.getDriverFirstName());
		values.put(LogLotColumns.DRIVER_SURNAME, logLot.getDriverSurname());
		values.put(LogLotColumns.ROUTE, logLot.getRoute());
		values.put(LogLotColumns.TRUCK, logLot.getTruck());

		String[] sqlSelect = { LogLotColumns.TLS_ID };
		String sqlWhere = LogLotColumns.TLS_ID + "= ?1 ";
		String[] sqlWhereArgs = { String.valueOf(logLot.getTlsId()) };

		// The existence check runs before the transaction starts, and its cursor stays open until
		// finally.
		Cursor cur = sqlBuilder.query(db, sqlSelect, sqlWhere, sqlWhereArgs,null, null, null);
		
		db.beginTransaction();
		try {
			if(cur.getCount() == 0){
				db.insert(LogLotTable.TABLE_NAME, null, values);
			}
			else{
				// The where clause takes the tlsId as a literal number in the SQL text instead of
				// a bound argument.
				db.update(LogLotTable.TABLE_NAME, values, LogLotColumns.TLS_ID + " = " + logLot.getTlsId(), null);	
			}
			// An exception skips this call, so endTransaction rolls back, and the error is dropped
			// without a trace.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			cur.close();
			db.endTransaction();
			db.close();
		}
	}

	@Override
	public void insert(List<TLSDamegesLogLot> logLotList) {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);	
		// The stored tlsIds are read once, before the loop, and tlsIdList is not updated as rows
		// go in.
		List<TLSDamegesLogLot> getAllList = getAll();
		List<Long> tlsIdList = new ArrayList<Long>();
		
		for (TLSDamegesLogLot t : getAllList) {
			tlsIdList.add(t.getTlsId());
		}
		 
		try {
			for (TLSDamegesLogLot logLot : logLotList) {
				
				// Two entries with the same new tlsId both pass this check; SQLiteDatabase.insert
				// catches the UNIQUE violation on the second, logs it and returns -1, so the first
				// one is kept.
				if(!tlsIdList.contains(logLot.getTlsId())){
					
					ContentValues values = new ContentValues();

					values.put(LogLotColumns.TLS_ID, logLot.getTlsId());
					values.put(LogLotColumns.NR_EXTERNAL, logLot.getNrExternal());
					values.put(LogLotColumns.CLIENT_TLS_ID, logLot.getClientTlsId());
					values.put(LogLotColumns.CLIENT_ACRONYM, logLot.getClientAcronym());
					values.put(LogLotColumns.CARRIER_TLS_ID, logLot.getCarrierTlsId());
					values.put(LogLotColumns.CARRIER_ACRONYM, logLot.getCarrierAcronym());
					values.put(LogLotColumns.DRIVER_TLS_ID, logLot.getDriverTlsId());
					values.put(LogLotColumns.DRIVER_FIRST_NAME, logLot.getDriverFirstName());
					values.put(LogLotColumns.DRIVER_SURNAME, logLot.getDriverSurname());
					values.put(LogLotColumns.ROUTE, logLot.getRoute());
					values.put(LogLotColumns.TRUCK, logLot.getTruck());
					
					// No transaction wraps the loop, so each insert commits on its own and an
					// exception stops the loop, keeping the rows inserted before it.
					db.insert(LogLotTable.TABLE_NAME, null, values);
				}
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}
	
	@Override
	public long getCount() {
		SQLiteDatabase db = sqliteOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(LogLotTable.TABLE_NAME);
		
		String[] sqlSelect = { "count(" + LogLotTable.LogLotColumns.TLS_ID + ")" };				

		Cursor cur = sqlBuilder.query(db, sqlSelect, null, null, null, null, null);
		
		try {
			long count = 0;
			
			if(cur != null && cur.getColumnCount() != 0){
				cur.moveToFirst();
				count  = cur.getLong(0);
			}
			return count;
		} catch (Exception e) {
			return 0;
		} finally {
			cur.close();
			db.close();
		}
	}
	
	@Override
	public void removeAll() {
		// Both tables are emptied in one transaction, so a failure in either delete rolls back
		// both.
		SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		
		try{
			// logLotAuto is cleared before logLot, the table its rows refer to.
			db.execSQL("delete from logLotAuto;");
			db.execSQL("delete from logLot;");
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Deletes the lot's logLotAuto rows, which are looked up by the lot's tlsId, and then the lot
	 * itself.
	 */
	public void remove(TLSDamegesLogLot logLot){
        List<TLSDamagesLogLotAuto> listLogLotAuto;
		SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();

		try {
			// The lookup uses the lot's tlsId, while the final delete below uses its local _id, so
			// the lot needs both fields set.
			listLogLotAuto=lotAutoDao.getByLotId(logLot.getTlsId());
			if(!listLogLotAuto.isEmpty()) {

				// Example: logLotAuto rows with ids 4 and 7 build "delete from logLotAuto where
				// _id in( 4, 7 );", with a comma after every id but the last.
				String sLotAuto="delete from logLotAuto where " + BaseColumns._ID + " in( ";

				for (int i= 0; i < listLogLotAuto.size();i++){
					sLotAuto+=listLogLotAuto.get(i).getId();
					if(i!=listLogLotAuto.size()-1) sLotAuto+=", ";
				}
				sLotAuto+=" );";
				db.execSQL(sLotAuto);
			}
			// No transaction covers the two deletes; if this one fails, the logLotAuto rows are
			// already deleted.
			db.execSQL("delete from " + LogLotTable.TABLE_NAME + " where " + LogLotColumns._ID + " = " + logLot.getId() + " ;");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

}
