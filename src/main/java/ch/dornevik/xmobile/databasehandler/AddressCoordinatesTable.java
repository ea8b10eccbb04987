package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.AddressCoordinatesModel;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.navigation.basic.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores coordinates per address id. An address can have several rows, kept in insertion order by
 * their autoincrement ids.
 */
public class AddressCoordinatesTable
{
	private static final String TAG = AddressCoordinatesTable.class.getSimpleName();
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;

	// Table Name
	private static final String TABLE_NAME = "addressCoordinates";

	// Table columns
	private static final String ID = "_id";
	private static final String ADDRESS_ID = "addressId";
	private static final String ADDRESS_TYPE = "addressType";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String IS_INTERIM_NAV = "isInterimNav";

	// Database creation sql statement
	public final static String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ADDRESS_ID + " INTEGER, " + ADDRESS_TYPE + " INTEGER, " + LONGITUDE + " REAL, "
			+ LATITUDE + " REAL " + ");";

	public final static String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public AddressCoordinatesTable(Context context)
	{
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Running all steps from version 0 gives new installs the isInterimNav column too, which
	 * TABLE_CREATE alone does not contain.
	 */
	public static void onCreate(Context context, SQLiteDatabase database)
	{
		onUpgrade(context, database, 0, 98);
	}

	public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Creation must run before the version 91 step, which alters this table.
		if (oldVersion < 60)
		{
			database.execSQL(TABLE_CREATE);
			Log.i(TAG, "Tabelle Address-Koordinaten wurde erstellt.");
		}
		if (oldVersion < 91)
		{
			// Rows that existed before this column read as 0, so getNotInterimNav includes them.
			database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + IS_INTERIM_NAV + " INTEGER DEFAULT 0");
		}
		Log.i(TAG, "Tabelle Address-Koordinaten wurde geupdatet.");
	}

	/**
	 * Insert an AddressCoordinatesModel row
	 * 
	 * @param data AddressCoordinatesModel
	 */
	public long insert(AddressCoordinatesModel data)
	{
		ContentValues newAddressCoordinates = addressCoordinatesModelToContentValues(data);
		return db.insert(TABLE_NAME, null, newAddressCoordinates);
	}

	/**
	 * Update an AddressCoordinatesModel row
	 * 
	 * @param data AddressCoordinatesModel
	 */
	public int update(AddressCoordinatesModel data)
	{
		String where = ID + "=" + data.getId();
		ContentValues newAddressCoordinates = addressCoordinatesModelToContentValues(data);
		return db.update(TABLE_NAME, newAddressCoordinates, where, null);
	}

	/**
	 * @return list of address coordinates not interim nav
	 */
	public List<AddressCoordinatesModel> getNotInterimNav()
	{
		String where = IS_INTERIM_NAV + "= 0";
		List<AddressCoordinatesModel> addressCoordinates = query(where, null, null);

		return addressCoordinates;
	}

	/**
	 * @return list of address coordinates
	 */
	public List<AddressCoordinatesModel> get(String where)
	{
		List<AddressCoordinatesModel> addressCoordinates = query(where, null, null);

		return addressCoordinates;
	}

	/**
	 * Get all AddressCoordinatesModel's
	 * 
	 * @return a list of address coordinates
	 */
	public List<AddressCoordinatesModel> getAll()
	{
		List<AddressCoordinatesModel> addressCoordinates = query(null, null, null);

		return addressCoordinates;
	}

	/**
	 * Query all AddressCoordinates from one Address
	 * 
	 * @param addressId
	 * @return Address-LocalCoordinates
	 */
	public ArrayList<GeoPoint> getGeoPointFromAddressId(int addressId)
	{
		// Ordering by the AUTOINCREMENT id returns the points in the order they were inserted,
		// since such ids only grow.
		String where = ADDRESS_ID + "=" + addressId;
		String orderBy = ID;
		ArrayList<GeoPoint> addressCoordinates = queryGeoPoints(where, orderBy);
		return addressCoordinates;
	}

	private ArrayList<GeoPoint> queryGeoPoints(String where, String orderBy)
	{
		Cursor cursor = db.query(TABLE_NAME, null, // Which columns to return
													// --> null returns all
				where, // Which rows to return (WHERE clause) --> null returns
						// all
				null, // SelectionArg to WHERE (?)
				null, // Group by specified columns
				null, // Filter by row groups
				orderBy, null);

		// An address with no coordinates gives an empty list, not null.
		ArrayList<GeoPoint> localCoordinates = new ArrayList<GeoPoint>();

		cursor.moveToFirst();

		// iterate the cursor until last row is reached.
		while (!cursor.isAfterLast())
		{
			GeoPoint localCoordinate = cursorToGeoPoints(cursor);
			localCoordinates.add(localCoordinate);
			cursor.moveToNext();
		}

		// Close the cursor. Not closing this will cause the database to have
		// resource leaks.
		cursor.close();

		return localCoordinates;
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

	private AddressCoordinatesModel query(String where, String orderBy)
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
		AddressCoordinatesModel data = null;
		if (!cursor.isAfterLast())
		{
			data = cursorToAddressCoordinatesModel(cursor);
		}

		// Close the cursor. Not closing this will cause the database to have
		// resource leaks.
		cursor.close();

		return data;
	}

	private List<AddressCoordinatesModel> query(String where, String orderBy, String limit)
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

		List<AddressCoordinatesModel> allData = new ArrayList<AddressCoordinatesModel>();

		cursor.moveToFirst();

		// iterate the cursor until last row is reached.
		while (!cursor.isAfterLast())
		{
			AddressCoordinatesModel data = cursorToAddressCoordinatesModel(cursor);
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

	/**
	 * Removes every coordinate row of the given address. The number of deleted rows is not
	 * returned.
	 */
	public void deleteAddressId(long id)
	{
		String where = ADDRESS_ID + "=" + id;
		db.delete(TABLE_NAME, where, null);
	}

	/**
	 * Delete a row with the specific AddressCoordinatesModel
	 * 
	 * @param data AddressCoordinatesModel
	 */
	public int delete(AddressCoordinatesModel data)
	{
		// Only the model's id is used. The other fields do not have to match.
		return delete(data.getId());
	}

	/**
	 * Delete all rows of database
	 */
	public int deleteAll()
	{
		return db.delete(TABLE_NAME, null, null);
	}

	private AddressCoordinatesModel cursorToAddressCoordinatesModel(Cursor cursor)
	{
		AddressCoordinatesModel data = new AddressCoordinatesModel();

		data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
		data.setAddressId(cursor.getInt(cursor.getColumnIndexOrThrow(ADDRESS_ID)));
		data.setType(AddressType.getAddressType(cursor.getInt(cursor.getColumnIndexOrThrow(ADDRESS_TYPE))));
		// The REAL column is read as float, so values keep about seven significant digits. A
		// stored 8.54169374 comes back as roughly 8.541694.
		data.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LONGITUDE)));
		data.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LATITUDE)));
		data.setIsInterimNav(cursor.getInt(cursor.getColumnIndexOrThrow(IS_INTERIM_NAV)));

		return data;
	}

	private ContentValues addressCoordinatesModelToContentValues(AddressCoordinatesModel data)
	{
		ContentValues values = new ContentValues();
		values.put(ADDRESS_ID, data.getAddressId());
		// getType() must not be null.
		values.put(ADDRESS_TYPE, data.getType().getValue());
		values.put(LONGITUDE, data.getLongitude());
		values.put(LATITUDE, data.getLatitude());
		values.put(IS_INTERIM_NAV, data.getIsInterimNav());
		return values;
	}

	private GeoPoint cursorToGeoPoints(Cursor cursor)
	{
		GeoPoint data = new GeoPoint();

		// Both values are narrowed to float before formatting.
		float latitude = cursor.getFloat(cursor.getColumnIndexOrThrow(LATITUDE));
		float longitude = cursor.getFloat(cursor.getColumnIndexOrThrow(LONGITUDE));
		// Builds "latitude,longitude" with latitude first. For example, 47.37689f and 8.541694f
		// give "47.37689,8.541694". Float.toString switches to exponent form below 0.001 in
		// magnitude, so 0.0005f becomes "5.0E-4".
		data.resetFromString(latitude + "," + longitude);

		return data;
	}
}
