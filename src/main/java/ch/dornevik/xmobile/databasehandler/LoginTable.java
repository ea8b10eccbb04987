/*
 * Persists login records in the SQLite table "login", each instance working on the writable
 * database from the DatabaseHelper singleton. insertLoginPackage builds a record from a vehicle
 * number and a driver number and stamps it with the current time before inserting it. getFirst
 * returns the remaining row with the lowest id, and delete removes a given row by its id. Only the
 * numbers and the timestamp move between rows and models. The static onCreate and onUpgrade create
 * the table when the old schema version is below 1.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.LoginModel;

public class LoginTable {

    private static final String TAG = LoginTable.class.getSimpleName();

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private static final String TABLE_NAME = "login";
    private static final String ID = "_id";
    private static final String VEHICLE_NR = "fahrzeugnr";
    private static final String VEHICLE_NAME = "fahrzeugname";
    private static final String DRIVER_NR = "fahrernr";
    private static final String DRIVER_NAME = "fahrername";
    private static final String TIMESTAMP = "timestamp";

    /**
     * The two name columns exist in the schema, but the conversion methods never read or write
     * them, so they stay NULL for rows inserted through this class.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    VEHICLE_NR + " INTEGER, " +
                    VEHICLE_NAME + " TEXT,    " +
                    DRIVER_NR + " INTEGER, " +
                    DRIVER_NAME + " TEXT,    " +
                    TIMESTAMP + " INTEGER " +
                    ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public LoginTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * A fresh install is run as an upgrade from version 0; onUpgrade does not use the newVersion
     * argument.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only true for version 0, that is a fresh install; every existing schema skips the
        // CREATE.
        if (oldVersion < 1) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Login wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Login wurde geupdatet.");
    }

    /**
     * The timestamp is milliseconds since the epoch from System.currentTimeMillis(); the return
     * value is the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertLoginPackage(int vehicleNr, int driverNr) {
        LoginModel loginModel = new LoginModel();
        loginModel.setVehicleNr(vehicleNr);
        loginModel.setDriverNr(driverNr);
        loginModel.setTimestamp(System.currentTimeMillis());

        return insert(loginModel);
    }

    public long insert(LoginModel loginModel) {
        ContentValues cv = loginModelToContentValues(loginModel);

        return db.insert(TABLE_NAME, null, cv);
    }

    public int update(LoginModel loginModel) {
        String where = ID + "=" + loginModel.getId();
        ContentValues cv = loginModelToContentValues(loginModel);

        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * _id is AUTOINCREMENT, so ids only grow and the lowest id is the earliest inserted row still
     * present; returns null when the table is empty.
     */
    public LoginModel getFirst() {
        final String order = ID + " ASC";
        final Cursor c = db.query(TABLE_NAME, null, null, null, null, null, order, "1");
        c.moveToFirst();

        LoginModel toReturn = null;
        if (!c.isAfterLast()) {
            toReturn = cursorToLoginModel(c);
        }

        c.close();
        return toReturn;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Only the model's id is used to pick the row; the return value is the number of rows deleted,
     * 0 if the id is absent.
     */
    public int delete(LoginModel loginModel) {
        String where = ID + "=" + loginModel.getId();

        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Name columns are not read, so the returned model carries only the id, the numbers and the
     * timestamp.
     */
    private LoginModel cursorToLoginModel(Cursor cursor) {
        LoginModel toReturn = new LoginModel();

        toReturn.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        toReturn.setVehicleNr(cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_NR)));
        toReturn.setDriverNr(cursor.getInt(cursor.getColumnIndexOrThrow(DRIVER_NR)));
        toReturn.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));

        return toReturn;
    }

    /**
     * _id is omitted so insert gets a new id and update keeps the existing one.
     */
    private ContentValues loginModelToContentValues(LoginModel loginModel) {
        ContentValues toReturn = new ContentValues();

        toReturn.put(VEHICLE_NR, loginModel.getVehicleNr());
        toReturn.put(DRIVER_NR, loginModel.getDriverNr());
        toReturn.put(TIMESTAMP, loginModel.getTimestamp());

        return toReturn;
    }
}
