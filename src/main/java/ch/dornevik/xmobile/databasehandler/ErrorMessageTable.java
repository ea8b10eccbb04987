/*
 * Stores timestamped error texts in a local SQLite table and reads them back oldest first. Each
 * instance takes the writable database from the shared DatabaseHelper when it is built, and every
 * instance method uses that handle. The static onCreate and onUpgrade build the schema. Rows are
 * written through the model-to-ContentValues mapping and read through the cursor-to-model mapping.
 * A batch read with getErrorMessages can later be removed by id with delete(List).
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.ErrorMessageModel;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessageTable {

	// Items
	public static final String TABLE_CREATE = "CREATE TABLE errormessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, fehlermeldung TEXT );";
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS errormessages";
	private static final String TAG = ErrorMessageTable.class.getSimpleName();

	// Table name
	private static final String TABLE_NAME = "errormessages";

	// Columns
	private static final String ID = "_id";
	private static final String TIMESTAMP = "timestamp";
	private static final String MESSAGE = "fehlermeldung";

	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	/**
	 * Opens the writable database eagerly, so construction fails if the database cannot be opened.
	 * All instance methods reuse this handle.
	 */
	public ErrorMessageTable(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Replays every upgrade step from version 0, so a fresh database ends up with the same schema
	 * as an upgraded one.
	 */
	public static void onCreate(Context context, SQLiteDatabase db) {
		ErrorMessageTable.onUpgrade(context, db, 0, 98);
	}

	public static void onUpgrade(Context context, SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// Only oldVersion decides which steps run. The table belongs to version 1, so any older
		// database gets it created.
		if (oldVersion < 1) {
			db.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle ErrorMessage wurde erstellt.");
		}

		Log.i(TAG, "Tabelle ErrorMessage wurde geupdatet.");
	}

	// Insert
	public long insert(String message) {
		// Stamps the message with the current wall-clock time in milliseconds since the epoch.
		// Returns the new row id, or -1 if SQLite rejects the insert.
		ErrorMessageModel item = new ErrorMessageModel();
		item.setTimestamp(System.currentTimeMillis());
		item.setMessage(message);
		return insert(item);
	}
	
	public long insert(ErrorMessageModel item) {
		ContentValues contentValues = errorMessageModelToContentValues(item);
		return db.insert(TABLE_NAME, null, contentValues);
	}

	// Update
	public int update(ErrorMessageModel item) {
		// The id is concatenated into the clause. An item with no stored row matches nothing, so 0
		// rows are updated.
		String where = ID + "=" + item.getId();
		ContentValues contentValues = errorMessageModelToContentValues(item);
		return db.update(TABLE_NAME, contentValues, where, null);
	}

	// Select
	public List<ErrorMessageModel> getErrorMessages(int limit) {
		// Returns rows oldest first by timestamp, at most limit of them. In SQLite a negative
		// limit means no cap.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				TIMESTAMP + " ASC", String.valueOf(limit));
		List<ErrorMessageModel> dataList = new ArrayList<ErrorMessageModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ErrorMessageModel item = cursorToErrorMessageModel(cursor);
			dataList.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	// Delete
	public int delete(ErrorMessageModel item) {
		String where = ID + "=" + item.getId();
		return db.delete(TABLE_NAME, where, null);
	}

	// Delete
	public int delete(List<ErrorMessageModel> itemList) {
		int deletedItems = 0;
		// Each item is deleted separately, so the sum counts only ids that still matched a row. A
		// duplicate item in the list therefore counts once.
		for (int i = 0; i < itemList.size(); i++) {
			deletedItems += delete(itemList.get(i));
		}
		return deletedItems;
	}

	private ErrorMessageModel cursorToErrorMessageModel(Cursor cursor) {
		ErrorMessageModel item = new ErrorMessageModel();
		item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		item.setTimestamp(cursor.getLong(cursor
				.getColumnIndexOrThrow(TIMESTAMP)));
		item.setMessage(cursor.getString(cursor
				.getColumnIndexOrThrow(MESSAGE)));
		return item;
	}

	/**
	 * The _id is left out, so insert lets SQLite assign it and update never changes it.
	 */
	private ContentValues errorMessageModelToContentValues(ErrorMessageModel item) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TIMESTAMP, item.getTimestamp());
		contentValues.put(MESSAGE, item.getMessage());
		return contentValues;
	}

}
