/*
 * Keeps the catalogue of expense types, each with a number, a name and a valuation, in the SQLite
 * expense_type table. An instance opens the writable database through the shared DatabaseHelper.
 * Reads go through two private query overloads and cursorToExpenseTypeModel, and writes go through
 * expenseTypeModelToContentValues. get looks a type up by its number nr rather than by row id,
 * while update and delete address rows by _id.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;

import java.util.ArrayList;
import java.util.List;

public class ExpenseTypeTable {

	// Items
	public static final String TABLE_CREATE = "CREATE TABLE expense_type (_id INTEGER PRIMARY KEY AUTOINCREMENT, nr INTEGER, name TEXT, valuation REAL );";
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS expense_type";
	private static final String TAG = ExpenseTypeTable.class.getSimpleName();

	// Table name
	private static final String TABLE_NAME = "expense_type";

	// Columns
	private static final String ID = "_id";
	private static final String NR = "nr";
	private static final String NAME = "name";
	private static final String VALUATION = "valuation";

	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	public ExpenseTypeTable(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	public static void onCreate(Context context, SQLiteDatabase db) {
		// Creation replays the upgrade path from version 0, which creates the table.
		ExpenseTypeTable.onUpgrade(context, db, 0, 98);
	}

	public static void onUpgrade(Context context, SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// The table belongs to schema version 35, and no later version adds steps here.
		if (oldVersion < 35) {
			db.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle Spesenarten wurde erstellt.");
		}

		Log.i(TAG, "Tabelle Spesenarten wurde geupdatet.");
	}

	// Insert
	public long insert(ExpenseTypeModel item) {
		ContentValues contentValues = expenseTypeModelToContentValues(item);
		return db.insert(TABLE_NAME, null, contentValues);
	}

	// Select
	public ExpenseTypeModel get(int nr) {
		// If several rows share this nr, limit 1 returns just one of them. Returns null when the
		// number is unknown.
		return query(NR + "=" + nr, NR + " ASC");
	}

	
	public List<ExpenseTypeModel> getAll() {
		// Returns every type sorted by name, because the limit is null.
		return query(null, NAME + " ASC", null);
	}

	private ExpenseTypeModel query(String whereClause, String orderBy) {
		// Returns null instead of throwing when nothing matches. The cursor is closed before
		// returning.
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null,
				null, orderBy, "1");
		cursor.moveToFirst();
		ExpenseTypeModel item = null;
		if (!cursor.isAfterLast()) {
			item = cursorToExpenseTypeModel(cursor);
		}
		cursor.close();
		return item;
	}

	private List<ExpenseTypeModel> query(String whereClause, String orderBy,
			String limit) {
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null,
				null, orderBy, limit);
		List<ExpenseTypeModel> dataList = new ArrayList<ExpenseTypeModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ExpenseTypeModel item = cursorToExpenseTypeModel(cursor);
			dataList.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}
	
	public long countRecords() {
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}

	// Update
	public int update(ExpenseTypeModel item) {
		// Matches on _id, so an item built from a type number alone, without a stored id, updates
		// nothing.
		String where = ID + "=" + item.getId();
		ContentValues contentValues = expenseTypeModelToContentValues(item);
		return db.update(TABLE_NAME, contentValues, where, null);
	}

	public int delete(ExpenseTypeModel item) {
		String where = ID + "=" + item.getId();
		return db.delete(TABLE_NAME, where, null);
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int deleteAll() {
		return db.delete(TABLE_NAME, null, null);
	}

	private ExpenseTypeModel cursorToExpenseTypeModel(Cursor cursor) {
		ExpenseTypeModel item = new ExpenseTypeModel();
		item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		item.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
		item.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
		item.setValuation(cursor.getFloat(cursor
				.getColumnIndexOrThrow(VALUATION)));

		return item;
	}

	/**
	 * _id is omitted, so inserts get an auto-assigned id and updates leave it unchanged.
	 */
	private ContentValues expenseTypeModelToContentValues(ExpenseTypeModel item) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(NR, item.getNr());
		contentValues.put(NAME, item.getName());
		contentValues.put(VALUATION, item.getValuation());
		return contentValues;
	}

}
