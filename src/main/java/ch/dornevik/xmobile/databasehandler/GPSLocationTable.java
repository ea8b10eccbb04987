/*
 * Buffers GPS fixes from android.location.Location in the SQLite gps table, so they can be read
 * back oldest first in batches and removed by id. An instance opens the writable database from the
 * shared DatabaseHelper. A fix enters through insertGPSLocation, which copies it into a
 * GPSLocationModel and writes it through gpsLocationModelToContentValues. Reads use the list query
 * and cursorToGPSLocationModel. delete(List) removes a batch row by row, matching on _id.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.GPSLocationModel;

import java.util.ArrayList;
import java.util.List;

public class GPSLocationTable {

	/**
	 * Column that holds the bearing taken from Location.getBearing.
	 */
	private static final String DIRECTION = "direction";
	// Items
	public static final String TABLE_CREATE = "CREATE TABLE gps (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, latitude REAL, longitude REAL, direction REAL, speed REAL );";
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS gps";
	private static final String TAG = GPSLocationTable.class.getSimpleName();
	// Table name
	private static final String TABLE_NAME = "gps";
	private static final String ID = "_id";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String SPEED = "speed";
	// Columns
	private static final String TIMESTAMP = "timestamp";
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	public GPSLocationTable(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	public static void onCreate(Context context, SQLiteDatabase db) {
		// Replays the upgrade path from version 0, so the table is created.
		GPSLocationTable.onUpgrade(context, db, 0, 98);
	}

	public static void onUpgrade(Context context, SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// The table exists since schema version 1 and has no later steps.
		if (oldVersion < 1) {
			db.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle GPS wurde erstellt.");
		}

		Log.i(TAG, "Tabelle GPS wurde geupdatet.");
	}

	public long insertGPSLocation(Location location) {
		GPSLocationModel item = new GPSLocationModel();
		// getTime is the fix time in milliseconds since the epoch, so rows sort by when the fix
		// was taken, not by when it was stored.
		item.setTimestamp(location.getTime());
		// Coordinates are narrowed from double to float, which keeps about seven significant
		// digits. For example, 47.3769123 is held to roughly five decimal places.
		item.setLatitude((float) location.getLatitude());
		item.setLongitude((float) location.getLongitude());
		// Location reports bearing and speed as 0.0 when the fix has none, so those rows store 0.
		item.setDirection(location.getBearing());
		item.setSpeed(location.getSpeed());
		return insert(item);
	}

	// Insert
	public long insert(GPSLocationModel item) {
		ContentValues contentValues = gpsLocationModelToContentValues(item);
		return db.insert(TABLE_NAME, null, contentValues);
	}

	// Update
	public int update(GPSLocationModel item) {
		// Matches on _id. The model's id is not among the written values, so the row keeps it.
		String where = ID + "=" + item.getId();
		ContentValues contentValues = gpsLocationModelToContentValues(item);
		return db.update(TABLE_NAME, contentValues, where, null);
	}

	public List<GPSLocationModel> getLocations(int limit) {
		// Returns the oldest fixes first, at most limit rows. In SQLite a negative limit means no
		// cap.
		return query(null, TIMESTAMP + " ASC", String.valueOf(limit));
	}

	private GPSLocationModel query(String whereClause, String orderBy) {
		// Single-row lookup with limit 1. Returns null when no row matches.
		Cursor cursor = db
				.query(TABLE_NAME, null, whereClause, null, null, null, orderBy, "1");
		cursor.moveToFirst();
		GPSLocationModel item = null;
		if (!cursor.isAfterLast()) {
			item = cursorToGPSLocationModel(cursor);
		}
		cursor.close();
		return item;
	}

	private List<GPSLocationModel> query(String whereClause, String orderBy,
			String limit) {
		// A null whereClause or a null limit selects without that restriction.
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null,
				null, orderBy, limit);
		List<GPSLocationModel> dataList = new ArrayList<GPSLocationModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GPSLocationModel item = cursorToGPSLocationModel(cursor);
			dataList.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	public int delete(GPSLocationModel item) {
		String where = ID + "=" + item.getId();
		return db.delete(TABLE_NAME, where, null);
	}

	public int delete(List<GPSLocationModel> itemList) {
		int deletedItems = 0;
		// Each item is deleted on its own, so the total counts only ids still present in the
		// table.
		for (int i = 0; i < itemList.size(); i++) {
			deletedItems += delete(itemList.get(i));
		}
		return deletedItems;
	}

	public int deleteAll() {
		// Returns how many rows were removed.
		return db.delete(TABLE_NAME, null, null);
	}

	private GPSLocationModel cursorToGPSLocationModel(Cursor cursor) {
		GPSLocationModel item = new GPSLocationModel();
		item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		item.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
		// Read as float, matching the precision written by insertGPSLocation.
		item.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LATITUDE)));
		item.setLongitude(cursor.getFloat(cursor
				.getColumnIndexOrThrow(LONGITUDE)));
		item.setDirection(cursor.getFloat(cursor
				.getColumnIndexOrThrow(DIRECTION)));
		item.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow(SPEED)));
		return item;
	}

	private ContentValues gpsLocationModelToContentValues(GPSLocationModel item) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TIMESTAMP, item.getTimestamp());
		contentValues.put(LATITUDE, item.getLatitude());
		contentValues.put(LONGITUDE, item.getLongitude());
		contentValues.put(DIRECTION, item.getDirection());
		contentValues.put(SPEED, item.getSpeed());
		return contentValues;
	}

}
