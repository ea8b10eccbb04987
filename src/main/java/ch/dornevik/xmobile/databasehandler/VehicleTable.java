/*
 * Keeps vehicles and trailers in one SQLite table and maps its rows to VehicleModel objects. The
 * static onCreate and onUpgrade create and extend the schema. An instance opens a writable
 * database in its constructor and uses it for lookups by id or number, title-sorted lists,
 * inserts, updates and deletes. The trailer column separates trailers from vehicles, and the two
 * list filters depend on it holding 0 or 1.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public class VehicleTable {

    private static final String TAG = "VehicleTable";

    private static final String TABLE_NAME = "vehicles";

    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String TITLE = "title";
    private static final String LICENSE_PLATE = "street";
    private static final String TRAILER = "trailer";
    private static final String ORDER_VARIANT_NUMBER = "orderVariantNumber";

    /**
     * This is the base schema only; trailer and orderVariantNumber are added by onUpgrade, and
     * cursorToVehicleModel needs both.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NR + " INTEGER, " +
            TITLE + " TEXT, " +
            LICENSE_PLATE + " TEXT " + // Kennzeichen ist in Spalte 'Strasse' erfasst und wird als LicensePlate interpretiert.
            ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public VehicleTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context context, SQLiteDatabase db) {
        // Old version 0 makes every step of onUpgrade run; the second argument appears only in log
        // text.
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Steps run in order, each gated by the version that introduced it. For example, olderVersion
     * 75 skips creation and the trailer column and adds only orderVariantNumber (below 89).
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int olderVersion, int newVersion) {

        Log.i(TAG, "OlderVersion=" + olderVersion + " newVersion= " + newVersion);

        if(olderVersion < 39) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Fahrzeuge wurde erstellt.");
        }

        if(olderVersion < 75) {
            // The default 0 marks existing rows as vehicles rather than trailers.
            String column = TRAILER + " INTEGER DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);
            Log.i(TAG, "Tabelle Fahrzeuge wurde geupdatet. Version = " + newVersion);
        }

        if(olderVersion < 89) {
            String column = ORDER_VARIANT_NUMBER + " INTEGER DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);
            Log.i(TAG, "Tabelle Fahrzeuge wurde geupdatet. Version =" + newVersion);
        }
    }

    public long insert(VehicleModel vehicleModel) {

        ContentValues contentValues = vehicleModelToContentValues(vehicleModel);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    public int update(VehicleModel vehicleModel) {

        String whereClause = ID + "=" + vehicleModel.getId();

        ContentValues contentValues = vehicleModelToContentValues(vehicleModel);

        return db.update(TABLE_NAME, contentValues, whereClause, null);
    }

    /**
     * Looks up a row by its id and returns null when nothing matches. A long argument selects this
     * overload and an int selects the lookup by number.
     */
    public VehicleModel get(long id) {
        String whereClause = ID + "=" + id;
        return query(whereClause, null);
    }

    /**
     * Looks up a row by vehicle number; no order is given, so if several rows share the number,
     * the one returned is whichever SQLite yields first.
     */
    public VehicleModel get(int nr) {
        String whereClause = NR + "=" + nr;
        return query(whereClause, null);
    }

    /**
     * Returns vehicles and trailers together, sorted by title.
     */
    public List<VehicleModel> getAll() {
        return query(null, TITLE + " ASC", null);
    }

    public List<VehicleModel> getAllVehicles() {
        // Compares against the stored 1 or 0; the column name is written literally here and not
        // through TRAILER.
        String where_clause = "trailer=0";
        return query(where_clause, TITLE + " ASC", null);
    }

    public List<VehicleModel> getAllTrailers() {
        String where_clause = "trailer=1";
        return query(where_clause, TITLE + " ASC", null);
    }

    /**
     * Returns null for an empty result; the loop exits after mapping the first row, in line with
     * the limit "1".
     */
    private VehicleModel query(String selection, String order) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, "1");

        VehicleModel vehicleModel = null;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            vehicleModel = cursorToVehicleModel(cursor);
            break;
        }

        cursor.close();

        return vehicleModel;
    }

    private List<VehicleModel> query(String selection, String order, String limit) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, limit);

        List<VehicleModel> vehicleModelsList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            VehicleModel vehicleModel = cursorToVehicleModel(cursor);
            vehicleModelsList.add(vehicleModel);
            cursor.moveToNext();
        }

        cursor.close();

        return vehicleModelsList;
    }

    /**
     * Counts every row, vehicles and trailers alike.
     */
    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int delete(long vehicleId) {
        String whereClause = ID + "=" + vehicleId;
        return db.delete(TABLE_NAME, whereClause, null);
    }

    /**
     * Removes every row and returns how many were removed.
     */
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    private VehicleModel cursorToVehicleModel(Cursor cursor) {

        VehicleModel vehicleModel = new VehicleModel();

        vehicleModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        vehicleModel.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        vehicleModel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        vehicleModel.setLicensePlate(cursor.getString(cursor.getColumnIndexOrThrow(LICENSE_PLATE)));
        // Any non-zero value counts as a trailer.
        boolean isTrailer = cursor.getInt(cursor.getColumnIndexOrThrow("trailer")) != 0;
        vehicleModel.setTrailer(isTrailer);
        vehicleModel.setOrderVariantNumber(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_VARIANT_NUMBER)));

        return vehicleModel;
    }

    private ContentValues vehicleModelToContentValues(VehicleModel vehicleModel) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(NR, vehicleModel.getNr());
        contentValues.put(TITLE, vehicleModel.getTitle());
        contentValues.put(LICENSE_PLATE, vehicleModel.getLicensePlate());
        // The Boolean is bound to SQLite as 1 or 0, which are the values getAllVehicles and
        // getAllTrailers filter on.
        contentValues.put(TRAILER, vehicleModel.isTrailer());
        contentValues.put(ORDER_VARIANT_NUMBER, vehicleModel.getOrderVariantNumber());

        return contentValues;
    }
}
