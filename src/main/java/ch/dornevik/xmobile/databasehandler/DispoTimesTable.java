/*
 * Creates and migrates the dispo_times SQLite table and converts its rows to DispoTimesModel
 * objects and back. Static onCreate and onUpgrade work on the database passed in. Each instance
 * opens one writable database in its constructor and shares it across all reads, writes and
 * deletes. Lookups build a WHERE string from numeric ids or enum values and hand it to one of two
 * private query methods, which map rows through cursorToDispoTimesModel. Writes go the other way
 * through dispoTimesModelToContentValues.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;

import java.util.ArrayList;
import java.util.List;

public class DispoTimesTable {
    private static final String TAG = DispoTimesTable.class.getSimpleName();

    private static final String	TABLE_NAME			= "dispo_times";

    public static final String	ID					= "_id";
    public final static String	TOURID				= "tourId";
    public final static String	TOURSTATION			= "tourstation";
    public final static String	TYPE				= "type";
    public final static String	STARTTIME			= "starttime";
    public final static String	ENDTIME				= "endtime";
    public final static String  NOTE                = "note";

    /**
     * Schema version thresholds checked against oldVersion in onUpgrade; a step runs only when the
     * database being upgraded is older than its threshold.
     */
    private static final int VERSION_2_0_7 = 21;
    private static final int VERSION_2_0_9 = 25;

    /**
     * Create Table
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TOURSTATION + " INTEGER, "
            + TYPE + " INTEGER, "
            + STARTTIME + " INTEGER, "
            + ENDTIME + " INTEGER );";

    /**
     * Drop Table
     */
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * The Database
     */
    private SQLiteDatabase			db					= null;
    private DatabaseHelper			dbHelper			= null;

    public DispoTimesTable(Context pContext) {
        dbHelper = DatabaseHelper.getInstance(pContext);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * A fresh database is treated as an upgrade from version 0, so every onUpgrade step runs in
     * order and the new table gets all columns, including note and tourId.
     */
    public static void onCreate(Context pContext, SQLiteDatabase db) {
        onUpgrade(pContext, db, 0, 98);
    }

    /**
     * Steps are cumulative. For example, an upgrade from 22 skips the CREATE (22 is not below 21)
     * but still adds both columns (22 is below 25). newVersion is not read.
     */
    public static void onUpgrade(Context pContext, SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_2_0_7) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TOURSTATION + " INTEGER, "
                    + TYPE + " INTEGER, "
                    + STARTTIME + " INTEGER, "
                    + ENDTIME + " INTEGER );");
            Log.i(TAG, "Tabelle Times (Dispo) wurde erstellt.");
        }

        if(oldVersion < VERSION_2_0_9) {
            // Any SQLException from either ALTER, such as SQLite's error for a column that already
            // exists, is discarded, so one failed addition stops neither the other nor the
            // upgrade.
            String query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NOTE + " TEXT DEFAULT ''";
            try {
                db.execSQL(query);
            } catch (SQLException e) {
            }
            query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TOURID + " INTEGER DEFAULT 0";
            try {
                db.execSQL(query);
            } catch (SQLException e) {
            }
        }

        Log.i(TAG, "Tabelle Times (Dispo) wurde geupdatet.");
    }

    /**
     * The id is not among the values, so SQLite assigns it; returns the new row id, or -1 if the
     * insert fails.
     */
    public long insert(DispoTimesModel pDispoTimesModel) {
        ContentValues initialValues = dispoTimesModelToContentValues(pDispoTimesModel);
        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Matches the row by the model's id and overwrites every other column; returns the number of
     * rows changed, 0 if no row has that id.
     */
    public int update(DispoTimesModel pDispoTimesModel) {
        String where = ID + "=" + pDispoTimesModel.getId();
        ContentValues updateValues = dispoTimesModelToContentValues(pDispoTimesModel);
        return db.update(TABLE_NAME, updateValues, where, null);
    }

    public DispoTimesModel get(long pId) {
        String where = ID + "=" + pId;
        return query(where, null);
    }

    public List<DispoTimesModel> getAllOfAStation(TimeTypeDispo pTimeType, int pStationId) {
        String where = TYPE + "=" + pTimeType.getValue() + " AND " + TOURSTATION + "=" + pStationId;
        return query(where, STARTTIME + " DESC",null);
    }

    public List<DispoTimesModel> getAllOfATour(int pTourId) {
        String where = TOURID + "=" + pTourId;
        return query(where, TOURSTATION + " ASC",null);
    }

    /**
     * An end time of 0 marks an entry still open; sorting by start time descending under the
     * one-row limit picks the most recently started open entry, or null if there is none.
     */
    public DispoTimesModel getLastWithoutEndTime(TimeTypeDispo pTimeType, int pTourId, int pStationId) {
        String where = TOURID + "=" + pTourId + " AND " + TOURSTATION + "=" + pStationId + " AND " + TYPE + "=" + pTimeType.getValue() + " AND " + ENDTIME + "=0";
        return query(where, STARTTIME + " DESC");
    }

    /**
     * Requests at most one row; on an empty result the cursor is already past the end after
     * moveToFirst, so null is returned.
     */
    private DispoTimesModel query(String pWhereClause, String pSortBy) {
        Cursor c = db.query(TABLE_NAME, null, pWhereClause, null, null, null, pSortBy, "1");
        c.moveToFirst();
        DispoTimesModel ret = null;
        if(!c.isAfterLast())
            ret = cursorToDispoTimesModel(c);
        c.close();
        return ret;
    }

    private List<DispoTimesModel> query(String pWhereClause, String pSortBy, String pLimit) {
        Cursor c = db.query(TABLE_NAME, null, pWhereClause, null, null, null, pSortBy, pLimit);
        List<DispoTimesModel> ret = new ArrayList<DispoTimesModel>();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ret.add(cursorToDispoTimesModel(c));
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    public int delete(DispoTimesModel pDispoTimesModel) {
        String where = ID + "=" + pDispoTimesModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAllOfTourStation(DispoTourStationModel pDispoTourStationModel) {
        String where = TOURSTATION + "=" + pDispoTourStationModel.getStationId();
        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAllOfTour(DispoTourModel pDispoTourModel) {
        String where = TOURID + "=" + pDispoTourModel.getTourId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * getColumnIndexOrThrow fails on a missing column, so rows can only be read after every
     * onUpgrade step has run.
     */
    private DispoTimesModel cursorToDispoTimesModel(Cursor pCursor) {
        DispoTimesModel ret = new DispoTimesModel();
        ret.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ID)));
        ret.setTourId(pCursor.getInt(pCursor.getColumnIndexOrThrow(TOURID)));
        ret.setStationId(pCursor.getInt(pCursor.getColumnIndexOrThrow(TOURSTATION)));
        ret.setType(TimeTypeDispo.getTime(pCursor.getInt(pCursor.getColumnIndexOrThrow(TYPE))));
        ret.setStartTime(pCursor.getLong(pCursor.getColumnIndexOrThrow(STARTTIME)));
        ret.setEndTime(pCursor.getLong(pCursor.getColumnIndexOrThrow(ENDTIME)));
        ret.setNote(pCursor.getString(pCursor.getColumnIndexOrThrow(NOTE)));
        return ret;
    }

    /**
     * Holds every column except the id, which insert leaves to SQLite and update uses only in its
     * WHERE clause; a null type would throw at getValue.
     */
    private ContentValues dispoTimesModelToContentValues(DispoTimesModel pDispoTimesModel) {
        ContentValues ret = new ContentValues();
        ret.put(TOURID, pDispoTimesModel.getTourId());
        ret.put(TOURSTATION, pDispoTimesModel.getStationId());
        ret.put(TYPE, pDispoTimesModel.getType().getValue());
        ret.put(STARTTIME, pDispoTimesModel.getStartTime());
        ret.put(ENDTIME, pDispoTimesModel.getEndTime());
        ret.put(NOTE, pDispoTimesModel.getNote());
        return ret;
    }
}
