/*
 * Records station state changes in the SQLite table dispo_station_state, one row per change,
 * holding a station id, a state code, a timestamp and a sent flag. Instances reuse one writable
 * database handle fetched in the constructor. Writes map a DispoStationStateModel to ContentValues
 * and reads map cursor rows back, converting the state through StationState and the flag to and
 * from 0 or 1. getNextStateToSend returns the oldest unsent row, and the flag changes only through
 * update. The same row therefore keeps coming back until a caller sets it as sent and updates it,
 * or deletes it.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoStationStateModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.module.dispo.enums.StationState;

import java.util.ArrayList;
import java.util.List;

public class DispoStationStateTable {

    private static final String TAG = DispoStationStateTable.class.getSimpleName();

    private static final String TABLE_NAME = "dispo_station_state";

    /**
     * Unlike the order table, these column names are private, so other classes can reach these
     * rows only through this class's methods.
     */
    private static final    String ID         = "_id";
    private static final    String STATION_ID = "stationId";
    private static final    String STATE      = "state";
    private static final    String TIMESTAMP  = "timestamp";
    private static final    String SENT       = "sent";

    /**
     * sent holds 0 or 1 because SQLite has no boolean type; state holds StationState's numeric
     * value.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID         + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    STATION_ID + " INTEGER, " +
                    STATE      + " INTEGER, " +
                    TIMESTAMP  + " INTEGER, " +
                    SENT       + " INTEGER );";

    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SQLiteDatabase db       = null;
    private DatabaseHelper dbHelper = null;




    public DispoStationStateTable(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);

        this.db = this.dbHelper.getWritableDatabase();
    }



    /**
     * An old version of 0 sends a new database through the same creating branch as an upgrade from
     * below 21.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Only databases below version 21 get the CREATE statement, which repeats TABLE_CREATE. At 21
     * or higher this method only logs.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 21) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            ID         + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            STATION_ID + " INTEGER, " +
                            STATE      + " INTEGER, " +
                            TIMESTAMP  + " INTEGER, " +
                            SENT       + " INTEGER );"
            );
            Log.i(TAG, "Tabelle Status (DispoStation) wurde erstellt.");
        }
        Log.i(TAG, "Tabelle Status (DispoStation) wurde geupdatet.");
    }



    ///////////////////////////////////////////////////////////////////////////
    //  INSERT, UPDATE
    ////

    public long insert(DispoStationStateModel model) {
        ContentValues values = stationStateModelToContentValues(model);
        return this.db.insert(TABLE_NAME, null, values);
    }



    public int update(DispoStationStateModel model) {
        String whereClause = ID + "=" + model.getId();
        ContentValues values = stationStateModelToContentValues(model);

        return this.db.update(TABLE_NAME, values, whereClause, null);
    }





    ///////////////////////////////////////////////////////////////////////////
    //  SELECT
    ////

    public DispoStationStateModel getNextStateToSend() {
        // Finds the oldest unsent row. For example, with rows at timestamps 300 (sent), 100 and
        // 200 (both unsent), it returns the row at 100. It returns null when every row is sent or
        // the table is empty.
        String selection = SENT + "=0";
        String orderBy = TIMESTAMP + " ASC";

        return query(selection, orderBy);
    }



    public List<DispoStationStateModel> get(DispoTourStationModel stationModel) {
        // Matches on the station model's stationId. Rows come in no defined order, and the list is
        // empty when the station has none.
        String selection = STATION_ID + "=" + Integer.toString(stationModel.getStationId());
        return query(selection, null, null);
    }



    /**
     * state is the stored numeric code, not a StationState. If the same state was recorded more
     * than once, which matching row comes back is not defined.
     */
    public DispoStationStateModel get(DispoTourStationModel stationModel, int state) {
        String selection =
                STATION_ID + "=" + Integer.toString(stationModel.getStationId()) + " AND " +
                STATE + "=" + Integer.toString(state);
        return query(selection, null);
    }



    /**
     * Takes a state model but uses only its stationId. It returns that station's row with the
     * highest timestamp, which may be the passed model's own row.
     */
    public DispoStationStateModel getLast(DispoStationStateModel model) {
        String selection = STATION_ID + "=" + Integer.toString(model.getStationId());
        String orderBy = TIMESTAMP + " DESC";
        return query(selection, orderBy);
    }



    public List<DispoStationStateModel> getAll() {
        return query(null, null, null);
    }



    private DispoStationStateModel query(String selection, String orderBy) {
        Cursor cursor = this.db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");

        cursor.moveToFirst();
        DispoStationStateModel model = (!cursor.isAfterLast()) ? cursorToDispoStationStateModel(cursor) : null;
        cursor.close();
        return model;
    }



    /**
     * A null limit returns all matches; the result is an empty list, never null, when nothing
     * matches.
     */
    private List<DispoStationStateModel> query(String selection, String orderBy, String limit) {
        Cursor cursor = this.db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<DispoStationStateModel> modelArray = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DispoStationStateModel model = cursorToDispoStationStateModel(cursor);
            modelArray.add(model);
            cursor.moveToNext();
        }

        cursor.close();
        return modelArray;
    }






    ///////////////////////////////////////////////////////////////////////////
    //  DELETE
    ////

    public int delete(DispoStationStateModel model) {
        String whereClause = ID + "=" + model.getId();
        return this.db.delete(TABLE_NAME, whereClause, null);
    }



    /**
     * Removes every state row of the station, sent or not, and returns how many were deleted.
     */
    public int deleteAllFromStation(DispoTourStationModel stationModel) {
        String whereClause = STATION_ID + "=" + stationModel.getStationId();
        return this.db.delete(TABLE_NAME, whereClause, null);
    }





    ///////////////////////////////////////////////////////////////////////////
    //  HELPER
    ////

    private DispoStationStateModel cursorToDispoStationStateModel(Cursor cursor) {
        DispoStationStateModel model = new DispoStationStateModel();
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        model.setStationId(cursor.getInt(cursor.getColumnIndexOrThrow(STATION_ID)));
        // The stored int goes back through StationState.getStationState, so the codes written with
        // getValue must keep mapping to the same states, or existing rows will read back as a
        // different state.
        model.setState(StationState.getStationState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE))));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
        // Any nonzero stored value reads as sent.
        model.setSent(cursor.getInt(cursor.getColumnIndexOrThrow(SENT)) != 0);

        return model;
    }



    private ContentValues stationStateModelToContentValues(DispoStationStateModel model) {
        ContentValues values = new ContentValues();
        values.put(STATION_ID, model.getStationId());
        // getState() must be non-null here, or getValue throws NullPointerException. _id is not
        // put, so insert lets SQLite assign it.
        values.put(STATE, model.getState().getValue());
        values.put(TIMESTAMP, model.getTimestamp());
        values.put(SENT, (model.isSent() ? 1 : 0));

        return values;
    }
}
