/*
 * Stores remote-download requests in SQLite and hands them back one at a time as the oldest
 * matching row. Each instance opens the writable database in its constructor, and every read or
 * write goes through that handle. Rows are converted to and from RemotedownloadRequestModel by the
 * two private mapping helpers at the end, so a new column must be added both in the schema steps
 * and in both helpers. The static onCreate and onUpgrade build the schema step by step and must
 * have run before an instance reads, since the mapping expects the timestampReceived column.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.RemotedownloadRequestModel;

import java.util.ArrayList;
import java.util.List;

public class RemotedownloadRequestTable {

    private final static String TAG = RemotedownloadRequestTable.class.getSimpleName();

    // Tabellen-Namen
    private static final String TABLE_NAME = "remotedownload_request";
    // Spaltennamen
    public static final String ID = "_id";
    public static final String TIMESTAMP = "timestamp";
    public static final String VEHICLE = "vehicle";
    public static final String DAYS = "days";
    /**
     * Not part of TABLE_CREATE; the column exists only once the version-53 step in onUpgrade has
     * run, and the cursor mapping throws if it is missing.
     */
    public static final String TIMESTAMP_RECEIVED = "timestampReceived";

    /**
     * Initial schema only; later columns are added by onUpgrade, so the live table has more
     * columns than this string lists.
     */
    public static final String TABLE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TIMESTAMP + " INTEGER, " +
            VEHICLE + " TEXT, " +
            DAYS + " INTEGER" +
            " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Datenbank
    private SQLiteDatabase db = null;
    private DatabaseHelper dbHelper = null;


    public RemotedownloadRequestTable(Context context) {

        dbHelper = DatabaseHelper.getInstance(context);
        // Opened once here and reused by every query, insert, update and delete of this instance.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle
     */
    public static void onCreate(Context context, SQLiteDatabase sqldb) {

        // Passing oldVersion 0 makes every step in onUpgrade run in order, so a fresh database
        // gets the same schema as one upgraded step by step: first the CREATE, then the
        // timestampReceived column.
        onUpgrade(context, sqldb, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqldb, int oldVersion, int newVersion) {

        // Each step runs when the stored version is below the version that introduced it. Example:
        // upgrading from 30 skips the CREATE (30 is not below 23) and runs only the column add (30
        // is below 53).
        if (oldVersion < 23) {

            sqldb.execSQL(RemotedownloadRequestTable.TABLE_CREATE);
            Log.i(TAG, "Tabelle Request (Remotedownload) wurde erstellt.");
        }
        if (oldVersion < 53) {
            // Existing rows get 0, which getFinishedRequest treats as not yet received.
            sqldb.execSQL("ALTER TABLE " + RemotedownloadRequestTable.TABLE_NAME + " ADD COLUMN " + TIMESTAMP_RECEIVED + " INTEGER DEFAULT 0");
        }
        Log.i(TAG, "Tabelle Request (Remotedownload) wurde geupdatet.");
    }

    /**
     * Füge ein Models ein
     */
    public long insert(RemotedownloadRequestModel obj) {

        // _id is not in the values, so SQLite assigns it; the returned row id, or -1 when the
        // insert fails, is the id that update and delete later match on.
        ContentValues val = remotedownloadRequestModelToContentValues(obj);
        return db.insert(TABLE_NAME, null, val);
    }

    /**
     * Update ein Model
     */
    public int update(RemotedownloadRequestModel obj) {

        // Matches on the model's id only; every other mapped column, timestampReceived included,
        // is overwritten with the model's values.
        String where = ID + "=" + obj.getId();
        ContentValues val = remotedownloadRequestModelToContentValues(obj);
        return db.update(TABLE_NAME, val, where, null); // Gibt 1 zurück, wenn OK
    }

    /**
     * Finds the oldest request
     */
    public RemotedownloadRequestModel getNextRequest() {
        String whereClause = null;
        String groupBy = null;
        String having = null;
        // Oldest by the stored timestamp; LIMIT 1 keeps just that row, and rows with equal
        // timestamps come back in no fixed order.
        String orderBy = TIMESTAMP + " ASC";
        String limit = "1";

        Cursor c = db.query(TABLE_NAME, null, whereClause, null, groupBy, having, orderBy, limit);
        c.moveToFirst();
        RemotedownloadRequestModel model = null;
        // On an empty result moveToFirst fails and the cursor sits after the last row, so null is
        // returned instead of a model.
        if ( ! c.isAfterLast()) {

            model = cursorToRemotedownloadRequestModel(c);
        }
        // Immer Cursor schliessen!
        c.close();
        return model;
    }

    /**
     * Finds the oldest request with days = 0
     */
    public RemotedownloadRequestModel getOpenRequest() {
        // Only requests whose days column is exactly 0 qualify.
        String whereClause = DAYS + "=0";
        String groupBy = null;
        String having = null;
        String orderBy = TIMESTAMP + " ASC";
        String limit = "1";

        Cursor c = db.query(TABLE_NAME, null, whereClause, null, groupBy, having, orderBy, limit);
        c.moveToFirst();
        RemotedownloadRequestModel model = null;
        if ( ! c.isAfterLast()) {

            model = cursorToRemotedownloadRequestModel(c);
        }
        // Immer Cursor schliessen!
        c.close();
        return model;
    }



    /**
     * Finds the oldest request which has a received timestamp
     */
    public RemotedownloadRequestModel getFinishedRequest() {
        // Rows still holding 0, whether from the upgrade default or an insert, are excluded.
        String whereClause = TIMESTAMP_RECEIVED + ">0";
        String groupBy = null;
        String having = null;
        String orderBy = TIMESTAMP + " ASC";
        String limit = "1";

        Cursor c = db.query(TABLE_NAME, null, whereClause, null, groupBy, having, orderBy, limit);
        c.moveToFirst();
        RemotedownloadRequestModel model = null;
        if ( ! c.isAfterLast()) {

            model = cursorToRemotedownloadRequestModel(c);
        }
        // Immer Cursor schliessen!
        c.close();
        return model;
    }

    /**
     * Returns all requests
     */
    public List<RemotedownloadRequestModel> getAll() {

        // No ORDER BY, so the list order is whatever SQLite returns.
        Cursor c = db.query(
            TABLE_NAME,
            null,  // Spalten
            null,  // where-Klausel
            null,  // be substituted in the WHERE-clause (?-mark)
            null,  // GROUP BY Klausel
            null,  // HAVING Klausel
            null  // ORDER BY Klausel
        );
        // Cursor initialisieren
        c.moveToFirst();
        List<RemotedownloadRequestModel> list = new ArrayList<>();

        // Walks every row; an empty table yields an empty list, never null.
        while ( ! c.isAfterLast()) {
            RemotedownloadRequestModel m = cursorToRemotedownloadRequestModel(c);
            list.add(m);
            c.moveToNext();
        }

        c.close();
        return list;
    }

    /**
     * Anzahl Datensätze zählen
     * @return Anzahl
     */
    public long countRecords() {
        // Counts rows in SQL without loading them.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Lösche Model aus DB
     */
    public int delete(RemotedownloadRequestModel obj) {
        // Deletes by id only; returns 0 when no row has that id.
        String where = ID + "=" + obj.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Lösche ALLE Models aus DB
     */
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Transformiert Cursor in ein Model
     */
    private RemotedownloadRequestModel cursorToRemotedownloadRequestModel(Cursor c) {

        // Erzeuge Model
        RemotedownloadRequestModel m = new RemotedownloadRequestModel();

        // getColumnIndexOrThrow throws if a column is missing, so this mapping needs the
        // timestampReceived column from the upgrade step.
        m.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        m.setTimestamp(c.getLong(c.getColumnIndexOrThrow(TIMESTAMP)));
        m.setTimestampReceived(c.getLong(c.getColumnIndexOrThrow(TIMESTAMP_RECEIVED)));
        m.setVehicle(c.getString(c.getColumnIndexOrThrow(VEHICLE)));
        m.setDays(c.getInt(c.getColumnIndexOrThrow(DAYS)));

        return m;
    }

    /**
     * Erzeuge ContentValues von einem Model
     */
    private ContentValues remotedownloadRequestModelToContentValues(RemotedownloadRequestModel m) {

        ContentValues val = new ContentValues();
        // The id is left out, so insert never sets it and update never changes it.
        val.put(TIMESTAMP, m.getTimestamp());
        val.put(TIMESTAMP_RECEIVED, m.getTimestampReceived());
        val.put(VEHICLE, m.getVehicle());
        val.put(DAYS, m.getDays());
        return val;
    }
}
