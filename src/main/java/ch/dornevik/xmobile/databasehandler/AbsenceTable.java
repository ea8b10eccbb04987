package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.AbsenceAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps AbsenceModel objects to rows of the "abwesenheit" table. Each instance opens a writable
 * database from DatabaseHelper.getInstance in its constructor.
 */
public class AbsenceTable
{
	private static final String TAG = AbsenceTable.class.getSimpleName();
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	// Table Name
	private static final String TABLE_NAME = "abwesenheit";

	// Table columns
	private static final String ID = "_id";
	private static final String NUMBER = "nummer";
	private static final String TIMETYPE = "art";
	private static final String START = "von";
	private static final String END = "bis";
	private static final String TIME_EXISTS = "zeiten_vorhanden";
	private static final String NOTE = "bemerkung";
	private static final String STATE = "status";
	private static final String DRIVER_NR = "fahrer_nr";
	private static final String ATTACHMENTS = "attachments";

	// Database creation sql statement
	public final static String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NUMBER + " INTEGER, " + TIMETYPE + " INTEGER, " + START + " INTEGER, " + END + " INTEGER, " + TIME_EXISTS + " INTEGER, "
			+ NOTE + " TEXT, " + STATE + " INTEGER, " + DRIVER_NR + " INTEGER " + ");";

	public final static String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public AbsenceTable(Context context)
	{
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * A fresh database runs every upgrade step from version 0, so new and upgraded installs end
	 * with the same schema. TABLE_CREATE alone lacks the attachments column. That column is added
	 * only by the version 78 step.
	 */
	public static void onCreate(Context context, SQLiteDatabase database)
	{
		onUpgrade(context, database, 0, 98);
	}

	/**
	 * Steps run in order and add up. A database below version 7 gets the table created, then
	 * emptied, then the attachments column added. Creation must stay first because the later steps
	 * assume the table exists.
	 */
	public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion)
	{
		if (oldVersion < 7)
		{
			database.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle Abwesenheit wurde erstellt.");
		}
		if (oldVersion < 28)
		{
			// Databases older than version 28 lose all stored absences here. On a fresh install
			// the table is still empty at this point.
			database.execSQL("DELETE FROM " + TABLE_NAME);
		}
		if (oldVersion < 78)
		{
			// Rows that already exist get an empty string in this column rather than NULL.
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ATTACHMENTS + " TEXT DEFAULT ''");
		}

		Log.i(TAG, "Tabelle Abwesenheit wurde geupdatet.");
	}

	/**
	 * Insert an AbsenceModel row
	 * 
	 * @param data AbsenceModel
	 */
	public long insert(AbsenceModel data)
	{
		ContentValues newAbsence = absenceModelToContentValues(data);
		return db.insert(TABLE_NAME, null, newAbsence);
	}

	/**
	 * Update an AbsenceModel row
	 * 
	 * @param data AbsenceModel
	 */
	public int update(AbsenceModel data)
	{
		// Only the id selects the row. Every other column is overwritten with the model's values.
		String where = ID + "=" + data.getId();
		ContentValues newAbsence = absenceModelToContentValues(data);
		return db.update(TABLE_NAME, newAbsence, where, null);
	}

	/**
	 * Get one AbsenceModel
	 * 
	 * @param id id from database
	 */
	public AbsenceModel get(long id)
	{
		// Java picks this overload only for a long argument. A call like get(5) with an int
		// literal resolves to get(int) and looks up by number instead of id.
		String where = ID + "=" + id;
		AbsenceModel selectedAbsence = query(where, null);

		return selectedAbsence;
	}

	/**
	 * Get one AbsenceModel
	 * 
	 * @param number absence number
	 */
	public AbsenceModel get(int number)
	{
		// The query has a limit of 1 and no ordering. If several rows share a number, only one is
		// returned, and SQLite decides which. Returns null when none matches.
		String where = NUMBER + "=" + number;
		AbsenceModel selectedAbsence = query(where, null);

		return selectedAbsence;
	}

	/**
	 * @param where
	 * @return a list of absences
	 */
	public List<AbsenceModel> get(String where)
	{
		// The where text goes into the SQL as is. Null matches every row.
		List<AbsenceModel> allData = query(where, null, null);

		return allData;
	}

	/**
	 * @param state
	 * @return a list of absences with specific state
	 */
	public List<AbsenceModel> getWithState(AbsenceState state)
	{
		String where = STATE + "=" + state.getValue();
		List<AbsenceModel> allData = query(where, null, null);

		return allData;
	}

	/**
	 * Get all AbsenceModel's
	 * 
	 * @return a list of absences
	 */
	public List<AbsenceModel> getAll()
	{
		// Highest start value first.
		String orderBy = START + " DESC ";
		List<AbsenceModel> allData = query(null, orderBy, null);

		return allData;
	}

	/**
	 * Get all absence's of one driver
	 * 
	 * @return a list of absences
	 */
	public List<AbsenceModel> getAll(int driverNr)
	{
		String where = DRIVER_NR + "=" + driverNr;
		String orderBy = START + " DESC";
		List<AbsenceModel> allData = query(where, orderBy, null);

		return allData;
	}

	/**
	 * Counts all rows
	 * 
	 * @return number of row
	 */
	public long countRecords()
	{
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}

	/**
	 * Returns the first row only, or null when nothing matches. The cursor is closed in both
	 * cases.
	 */
	private AbsenceModel query(String where, String orderBy)
	{
		Cursor cursor = db.query(TABLE_NAME, null, // Which columns to return
													// null returns all
				where, // Which rows to return (WHERE clause, null returns
						// all)
				null, // SelectionArg to WHERE (?)
				null, // Group by specified columns
				null, // Filter by row groups
				orderBy, // Order by column (ASC = ascending, DESC = descending)
				"1"); // limit = String with the maximum number of return
						// values.

		cursor.moveToFirst();

		// get the first result.
		AbsenceModel data = null;
		if (!cursor.isAfterLast())
		{
			data = cursorToAbsenceModel(cursor);
		}

		// Close the cursor. Not closing this will cause the database to have
		// resource leaks.
		cursor.close();

		return data;
	}

	private List<AbsenceModel> query(String where, String orderBy, String limit)
	{
		Cursor cursor = db.query(TABLE_NAME, null, // Which columns to return
													// --> null returns all
				where, // Which rows to return (WHERE clause) --> null returns
						// all
				null, // SelectionArg to WHERE (?)
				null, // Group by specified columns
				null, // Filter by row groups
				orderBy, // Order by column (ASC = ascending, DESC = descending)
				limit); // limit = String with the maximum number of return
						// values.

		List<AbsenceModel> allData = new ArrayList<AbsenceModel>();

		cursor.moveToFirst();

		// iterate the cursor until last row is reached.
		while (!cursor.isAfterLast())
		{
			AbsenceModel data = cursorToAbsenceModel(cursor);
			allData.add(data);
			cursor.moveToNext();
		}

		// Close the cursor. Not closing this will cause the database to have
		// resource leaks.
		cursor.close();

		return allData;
	}

	/**
	 * Delete a row with the specific id
	 * 
	 * @param id id from database
	 */
	public int delete(long id)
	{
		String where = ID + "=" + id;
		return db.delete(TABLE_NAME, where, null);
	}

	public int deleteAllButSending(int driverNr)
	{
		// Deletes the driver's absences except those in state SENDING or UNDEFINED. A row with a
		// NULL status is also kept, because a != comparison with NULL is never true in SQL.
		String whereClause = DRIVER_NR + "= ? AND " + STATE + " != ? AND " + STATE + " != ?";
		ArrayList<String> whereArgs = new ArrayList<String>();
		whereArgs.add(String.valueOf(driverNr));
		whereArgs.add(String.valueOf(AbsenceState.SENDING.getValue()));
		whereArgs.add(String.valueOf(AbsenceState.UNDEFINED.getValue()));
		return db.delete(TABLE_NAME, whereClause, (String[]) whereArgs.toArray(new String[whereArgs.size()]));
	}

	/**
	 * Delete all rows of database
	 */
	public int deleteAll()
	{
		return db.delete(TABLE_NAME, null, null);
	}

	private AbsenceModel cursorToAbsenceModel(Cursor cursor)
	{
		AbsenceModel data = new AbsenceModel();
		data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		data.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NUMBER)));
		data.setTimeType(cursor.getInt(cursor.getColumnIndexOrThrow(TIMETYPE)));
		data.setStart(cursor.getLong(cursor.getColumnIndexOrThrow(START)));
		data.setEnd(cursor.getLong(cursor.getColumnIndexOrThrow(END)));
		// The boolean is stored as 1 or 0, so any non-zero value reads back as true.
		data.setTimeExists(cursor.getInt(cursor.getColumnIndexOrThrow(TIME_EXISTS)) != 0);
		data.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
		data.setState(AbsenceState.getAbsenceState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE))));
		data.setDriverNr(cursor.getInt(cursor.getColumnIndexOrThrow(DRIVER_NR)));
		try
		{
			String attachmentsString = cursor.getString(cursor.getColumnIndexOrThrow(ATTACHMENTS));
			// The anonymous TypeToken subclass keeps the List element type at runtime. Gson needs
			// it to build AbsenceAttachmentModel objects instead of generic maps.
			Type listType = new TypeToken<List<AbsenceAttachmentModel>>()
			{
			}.getType();
			data.setAttachments(new Gson().<List<AbsenceAttachmentModel>> fromJson(attachmentsString, listType));
		}
		catch (Exception e)
		{
			// do nothing
		}
		return data;
	}

	/**
	 * ID is left out, so insert gets a new autoincrement id and update never changes the id.
	 * getState() must not be null.
	 */
	private ContentValues absenceModelToContentValues(AbsenceModel data)
	{
		ContentValues values = new ContentValues();
		values.put(NUMBER, data.getNr());
		values.put(TIMETYPE, data.getTimeType());
		values.put(START, data.getStart());
		values.put(END, data.getEnd());
		values.put(TIME_EXISTS, data.isTimeExists());
		values.put(NOTE, data.getNote());
		values.put(STATE, data.getState().getValue());
		values.put(DRIVER_NR, data.getDriverNr());
		try
		{
			// Gson writes a null attachment list as the text "null".
			values.put(ATTACHMENTS, new Gson().toJson(data.getAttachments()));
		}
		catch (Exception e)
		{// do nothing
		}
		return values;
	}
}
