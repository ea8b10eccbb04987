package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores construction areas per customer number. The serverid column holds a separate id next to
 * the local _id.
 */
public class ConstructionAreaTable
{
	private static final String TAG = ConstructionAreaTable.class.getSimpleName();
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	// Table Name
	private static final String TABLE_NAME = "constructionarea";

	// Table columns
	public static final String ID = "_id";
	public static final String SERVER_ID = "serverid";
	public static final String NR = "nr";
	public static final String NAME = "description";
	public static final String STREET = "street";
	public static final String ZIP = "zip";
	public static final String CITY = "place";
	public static final String COUNTRY = "country";
	public static final String CUSTOMER_NR = "customernr";

	// Database creation sql statement
	public final static String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SERVER_ID + " INTEGER, " + NR + " TEXT, " + NAME + " TEXT, " + STREET + " TEXT, "
			+ ZIP + " TEXT, " + CITY + " TEXT, " + COUNTRY + " TEXT, " + CUSTOMER_NR + " INTEGER " + ");";

	public final static String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public ConstructionAreaTable(Context context)
	{
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	public static void onCreate(Context context, SQLiteDatabase database)
	{
		// Runs the single creation step from version 0 so a fresh database matches an upgraded
		// one.
		onUpgrade(context, database, 0, 98);
	}

	public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Only databases older than version 13 get the table here. This table has no later schema
		// steps.
		if (oldVersion < 13)
		{
			database.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle Baustellen wurde erstellt.");
		}
		Log.i(TAG, "Tabelle Baustellen wurde geupdatet.");
	}

	/**
	 * Insert an ConstructionAreaModel row
	 * 
	 * @param data ConstructionAreaModel
	 */
	public long insert(ConstructionAreaModel data)
	{
		ContentValues newCurrentPosition = constructionAreaModelToContentValues(data);
		return db.insert(TABLE_NAME, null, newCurrentPosition);
	}

	public void insert(List<ConstructionAreaModel> addresses)
	{
		// One transaction for the whole list commits all rows together instead of one commit per
		// insert. SQLiteDatabase.insert reports a failed row with -1 rather than throwing, so that
		// row is skipped and the others are still committed. An empty list commits nothing.
		db.beginTransaction();
		for (ConstructionAreaModel address : addresses)
		{
			insert(address);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Update an ConstructionAreaModel row
	 * 
	 * @param data ConstructionAreaModel
	 */
	public int update(ConstructionAreaModel data)
	{
		String where = ID + "=" + data.getId();
		ContentValues newCurrentPosition = constructionAreaModelToContentValues(data);
		return db.update(TABLE_NAME, newCurrentPosition, where, null);
	}

	/**
	 * Get one ConstructionAreaModel
	 * 
	 * @param id id from database
	 */
	public ConstructionAreaModel get(long id)
	{
		// The id is bound as text. The column's INTEGER affinity converts it for the comparison,
		// so "42" matches the row with id 42.
		String where = ID + " = ?";
		String[] selectionArgs = { String.valueOf(id) };
		ConstructionAreaModel selectedCurrentPosition = query(where, selectionArgs, null);

		return selectedCurrentPosition;
	}

	/**
	 * Get one ConstructionAreaModel with serverID
	 * 
	 * @param serverId ConstructionArea server id
	 */
	public ConstructionAreaModel getWithServerId(long serverId)
	{
		// If several rows share a server id, only one comes back, chosen by SQLite. Returns null
		// when none matches.
		String where = SERVER_ID + " = ?";
		String[] selectionArgs = { String.valueOf(serverId) };
		ConstructionAreaModel selectedCurrentPosition = query(where, selectionArgs, null);

		return selectedCurrentPosition;
	}

	public List<ConstructionAreaModel> getAll(int customerNr)
	{
		// SQLite's default BINARY collation sorts case-sensitively, so "Zug" comes before "aarau".
		String orderBy = NAME + " ASC";
		String where = CUSTOMER_NR + " = ?";
		String[] selectionArgs = { String.valueOf(customerNr) };
		List<ConstructionAreaModel> allData = query(where, selectionArgs, orderBy, null);

		return allData;
	}

	/**
	 * @return list of ConstructionAreaModel
	 */
	public List<ConstructionAreaModel> getAll()
	{
		String orderBy = NAME + " ASC";
		List<ConstructionAreaModel> allData = query(null, null, orderBy, null);

		return allData;
	}

	private ConstructionAreaModel query(String where, String[] selectionArgs, String orderBy)
	{
		Cursor cursor = db.query(TABLE_NAME, null, // Which columns to return
													// null returns all
				where, // Which rows to return (WHERE clause, null returns
						// all)
				selectionArgs, // SelectionArg to WHERE (?)
				null, // Group by specified columns
				null, // Filter by row groups
				orderBy, // Order by column (ASC = ascending, DESC = descending)
				"1"); // limit = String with the maximum number of return
						// values.

		cursor.moveToFirst();

		// get the first result.
		ConstructionAreaModel data = null;
		if (!cursor.isAfterLast())
		{
			data = cursorToConstructionAreaModel(cursor);
		}

		// Close the cursor. Not closing this will cause the database to have
		// resource leaks.
		cursor.close();

		return data;
	}

	private List<ConstructionAreaModel> query(String where, String[] selectionArgs, String orderBy, String limit)
	{
		Cursor cursor = db.query(TABLE_NAME, null, // Which columns to return
													// --> null returns all
				where, // Which rows to return (WHERE clause) --> null returns
						// all
				selectionArgs, // SelectionArg to WHERE (?)
				null, // Group by specified columns
				null, // Filter by row groups
				orderBy, // Order by column (ASC = ascending, DESC = descending)
				limit); // limit = String with the maximum number of return
						// values.

		List<ConstructionAreaModel> allData = new ArrayList<ConstructionAreaModel>();

		cursor.moveToFirst();

		// iterate the cursor until last row is reached.
		while (!cursor.isAfterLast())
		{
			ConstructionAreaModel data = cursorToConstructionAreaModel(cursor);
			allData.add(data);
			cursor.moveToNext();
		}

		// Close the cursor. Not closing this will cause the database to have
		// resource leaks.
		cursor.close();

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
	 * Delete a row with the specific id
	 * 
	 * @param id id from database
	 */
	public int delete(long id)
	{
		String where = ID + "=" + id;
		return db.delete(TABLE_NAME, where, null);
	}

	/**
	 * Removes all construction areas of one customer and returns how many rows were deleted.
	 */
	public int deleteAllOfCustomer(int customerNr)
	{
		String where = CUSTOMER_NR + "=" + customerNr;
		return db.delete(TABLE_NAME, where, null);
	}

	/**
	 * Delete all rows of database
	 */
	public int deleteAll()
	{
		return db.delete(TABLE_NAME, null, null);
	}

	private ConstructionAreaModel cursorToConstructionAreaModel(Cursor cursor)
	{
		ConstructionAreaModel data = new ConstructionAreaModel();
		data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		data.setServerId(cursor.getInt(cursor.getColumnIndexOrThrow(SERVER_ID)));
		data.setNr(cursor.getString(cursor.getColumnIndexOrThrow(NR)));
		data.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
		data.setStreet(cursor.getString(cursor.getColumnIndexOrThrow(STREET)));
		data.setZip(cursor.getString(cursor.getColumnIndexOrThrow(ZIP)));
		data.setCity(cursor.getString(cursor.getColumnIndexOrThrow(CITY)));
		data.setCountry(cursor.getString(cursor.getColumnIndexOrThrow(COUNTRY)));
		data.setCustomerNr(cursor.getInt(cursor.getColumnIndexOrThrow(CUSTOMER_NR)));
		return data;
	}

	/**
	 * ID is not written, so inserts get a new id and updates keep the existing one.
	 */
	private ContentValues constructionAreaModelToContentValues(ConstructionAreaModel data)
	{
		ContentValues values = new ContentValues();
		values.put(SERVER_ID, data.getServerId());
		values.put(NR, data.getNr());
		values.put(NAME, data.getName());
		values.put(STREET, data.getStreet());
		values.put(ZIP, data.getZip());
		values.put(CITY, data.getCity());
		values.put(COUNTRY, data.getCountry());
		values.put(CUSTOMER_NR, data.getCustomerNr());
		return values;
	}
}
