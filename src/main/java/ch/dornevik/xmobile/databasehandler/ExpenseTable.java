/*
 * Persists expense entries per person in the SQLite expense table, together with a send flag and
 * an attachment list kept as a JSON text column. Each instance opens the writable database through
 * the shared DatabaseHelper, and every method goes through that handle. Writes flow through
 * expenseModelToContentValues and reads through cursorToExpenseModel. Two private query overloads
 * serve the single-row and list lookups. The schema is built by replaying onUpgrade from version
 * 0, which first creates the base table and then adds the hoursNr and attachments columns.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.ExpenseAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpenseTable {

	// Items
	public static final String TABLE_CREATE = "CREATE TABLE expense (_id INTEGER PRIMARY KEY AUTOINCREMENT, nr INTEGER, personNr INTEGER, timestamp INTEGER, type INTEGER, quantity REAL, valuation REAL, amount REAL, note TEXT, sendToServer INTEGER );";
	public static final String TABLE_DROP = "DROP TABLE IF EXISTS expense";
	private static final String TAG = ExpenseTable.class.getSimpleName();

	// Table name
	private static final String TABLE_NAME = "expense";

	// Columns
	private static final String ID = "_id";
	private static final String NR = "nr";
	private static final String HOURS_NR = "hoursNr";
	private static final String PERSON_NR = "personNr";
	private static final String TIMESTAMP = "timestamp";
	private static final String TYPE = "type";
	private static final String NOTE = "note";
	private static final String QUANTITY = "quantity";
	private static final String VALUATION = "valuation";
	private static final String AMOUNT = "amount";
	private static final String ATTACHMENTS = "attachments";
	private static final String SEND_TO_SERVER = "sendToServer";

	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	public ExpenseTable(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Replays all steps from version 0: the table is created, then the version-36 columns are
	 * added, giving the full column set.
	 */
	public static void onCreate(Context context, SQLiteDatabase db) {
		ExpenseTable.onUpgrade(context, db, 0, 98);
	}

	public static void onUpgrade(Context context, SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// TABLE_CREATE lacks hoursNr and attachments, so the next block must also run for any
		// database created here.
		if (oldVersion < 35) {
			db.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle Spesen wurde erstellt.");
		}
		// Existing rows get hoursNr 0 and attachments as an empty string. cursorToExpenseModel
		// catches any exception raised while reading that column.
		if (oldVersion < 36) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
					+ HOURS_NR + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
					+ ATTACHMENTS + " TEXT DEFAULT ''");
		}
		Log.i(TAG, "Tabelle Spesen wurde geupdatet.");
	}

	// Insert
	public long insert(ExpenseModel item) {
		ContentValues contentValues = expenseModelToContentValues(item);
		return db.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Runs all inserts in one transaction, so they commit together instead of each row getting its
	 * own implicit transaction. A single insert that fails returns -1 without throwing, so the
	 * rest of the batch still commits.
	 */
	public void insert(List<ExpenseModel> expenseList) {
		db.beginTransaction();
		for (ExpenseModel expense : expenseList) {
			insert(expense);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// Select
	public ExpenseModel get(long id) {
		// Matches at most one row by _id, so the ordering by nr does not change the result.
		// Returns null if no row has this id.
		return query(ID + "=" + id, NR + " ASC");
	}

	public List<ExpenseModel> getAllOfPersonWithDistinctTimestamp(int personNr) {
		String[] whereArgs = { String.valueOf(personNr) };
		// The distinct flag plus grouping by timestamp yields one row per timestamp for the
		// person, newest first. SQLite decides which row of a group supplies the other columns.
		// Example: three expenses on day A and one on day B give two entries.
		Cursor cursor = db.query(true, TABLE_NAME, null, PERSON_NR + "= ?",
				whereArgs, TIMESTAMP, null, TIMESTAMP + " DESC", null);
		List<ExpenseModel> dataList = new ArrayList<ExpenseModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ExpenseModel item = cursorToExpenseModel(cursor);
			dataList.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	public List<ExpenseModel> getAllOfPersonAndDay(int personNr, long timestamp) {
		// Exact match on the stored timestamp, so callers must pass the same value that was saved
		// for that day.
		return query(PERSON_NR + "=" + personNr + " AND " + TIMESTAMP + "="
				+ timestamp, null, null);
	}

	public List<ExpenseModel> getSendToServer() {
		// The flag is stored as 1 or 0 by the boolean ContentValues put.
		return query(SEND_TO_SERVER + "=1", null, null);
	}

	public List<ExpenseModel> getAll() {
		return query(null, NR + " ASC", null);
	}

	/**
	 * Single-row lookup with limit 1. Returns null instead of throwing when nothing matches.
	 */
	private ExpenseModel query(String whereClause, String orderBy) {
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null,
				null, orderBy, "1");
		cursor.moveToFirst();
		ExpenseModel item = null;
		if (!cursor.isAfterLast()) {
			item = cursorToExpenseModel(cursor);
		}
		cursor.close();
		return item;
	}

	private List<ExpenseModel> query(String whereClause, String orderBy,
			String limit) {
		// A null whereClause selects every row, and a null limit means no cap.
		Cursor cursor = db.query(TABLE_NAME, null, whereClause, null, null,
				null, orderBy, limit);
		List<ExpenseModel> dataList = new ArrayList<ExpenseModel>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ExpenseModel item = cursorToExpenseModel(cursor);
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
	public int update(ExpenseModel item) {
		// _id is not part of the written values, so the row keeps its id.
		String where = ID + "=" + item.getId();
		ContentValues contentValues = expenseModelToContentValues(item);
		return db.update(TABLE_NAME, contentValues, where, null);
	}

	public int delete(ExpenseModel item) {
		String where = ID + "=" + item.getId();
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAllOfPerson(int personId) {
		String where = PERSON_NR + "=" + personId;
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAllOfPersonAndSent(int personId) {
		// Removes only the person's rows whose send flag is 0 and keeps those flagged with 1.
		String where = PERSON_NR + "=" + personId + " AND " + SEND_TO_SERVER + "=0";
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAll() {
		return db.delete(TABLE_NAME, null, null);
	}

	private ExpenseModel cursorToExpenseModel(Cursor cursor) {
		ExpenseModel expense = new ExpenseModel();
		expense.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		expense.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
		// getColumnIndexOrThrow throws IllegalArgumentException if the column is missing, which
		// happens on a table that never got the version-36 step.
		expense.setHoursNr(cursor.getInt(cursor.getColumnIndexOrThrow(HOURS_NR)));
		expense.setPersonNr(cursor.getInt(cursor.getColumnIndexOrThrow(PERSON_NR)));
		expense.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
		expense.setType(cursor.getInt(cursor.getColumnIndexOrThrow(TYPE)));
		expense.setQuantity(cursor.getFloat(cursor.getColumnIndexOrThrow(QUANTITY)));
		expense.setValuation(cursor.getFloat(cursor.getColumnIndexOrThrow(VALUATION)));
		expense.setAmount(cursor.getFloat(cursor.getColumnIndexOrThrow(AMOUNT)));
		expense.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
		try {
			// Any exception here, such as a missing column or malformed JSON, leaves the
			// attachments unset instead of failing the whole row.
			String json = cursor.getString(cursor.getColumnIndexOrThrow(ATTACHMENTS));
			Type listType = new TypeToken<List<ExpenseAttachmentModel>>(){}.getType();
			List<ExpenseAttachmentModel> attachments = new Gson().fromJson(json, listType);
			expense.setAttachments(attachments);
		} catch (Exception e) {
			// Could mean attachments field not available --> ignore
		}
		// Any stored value other than 1 reads as false.
		expense.setSendToServer(cursor
				.getInt(cursor.getColumnIndexOrThrow(SEND_TO_SERVER)) == 1);
		return expense;
	}

	private ContentValues expenseModelToContentValues(ExpenseModel expense) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(NR, expense.getNr());
		contentValues.put(HOURS_NR, expense.getHoursNr());
		contentValues.put(PERSON_NR, expense.getPersonNr());
		contentValues.put(TIMESTAMP, expense.getTimestamp());
		contentValues.put(TYPE, expense.getType());
		contentValues.put(QUANTITY, expense.getQuantity());
		contentValues.put(VALUATION, expense.getValuation());
		contentValues.put(AMOUNT, expense.getAmount());
		contentValues.put(NOTE, expense.getNote());
		try {
			// Gson writes a null attachment list as the JSON text null, which reads back as null.
			String json = new Gson().toJson(expense.getAttachments());
			contentValues.put(ATTACHMENTS, json);
		} catch (Exception e) {
			// Could mean attachments field not available --> ignore
		}
		contentValues.put(SEND_TO_SERVER, expense.isSendToServer());
		return contentValues;
	}

}
