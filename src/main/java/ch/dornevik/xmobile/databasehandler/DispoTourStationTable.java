/*
 * Stores the stations of a dispo tour in the dispo_tourstation SQLite table, converts rows to
 * DispoTourStationModel objects and back, and owns that table's schema migrations. Static onCreate
 * and onUpgrade build the table step by step from a version number. An instance opens a writable
 * database in its constructor and reuses it for every query, count, insert, update and delete.
 * Lookups build WHERE strings from ids, positions and enum values. These strings go to one of two
 * private query methods, or to DatabaseUtils for counts. Rows pass through
 * cursorToDispoTourStationModel and dispoTourStationModelToContentValues.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.module.dispo.enums.MovementType;
import ch.dornevik.xmobile.module.dispo.enums.StationState;

import java.util.ArrayList;
import java.util.List;

public class DispoTourStationTable {
    private static final String TAG = DispoTourStationTable.class.getSimpleName();

    private static final String	TABLE_NAME				= "dispo_tourstation";

    public static final String	ID						= "_id";
    public final static String	STATION_ID				= "stationId";
    public final static String	TOUR_ID					= "tourId";
    public static final String	POSITION				= "position";
    public static final String	MOVEMENT_TYPE			= "movementType";
    public static final String	DISPO_ORDER				= "dispoOrder";
    public static final String	STATION					= "station";
    public static final String	NAME					= "name";
    public static final String	NAME2					= "name2";
    public static final String	STREET					= "street";
    public static final String	ZIP						= "zip";
    public static final String	PLACE					= "place";
    public static final String	COUNTRY					= "country";
    public static final String	PHONE					= "phone";
    public static final String	TIME					= "time";

    /**
     * These columns are not in TABLE_CREATE and exist only after the matching onUpgrade steps; the
     * boolean ones are stored as INTEGER 0 or 1.
     */
    private static final String  SIGNATURE_CONDITIONALLY = "signature_conditionally";
    private static final String  SIGNATURE_CUSTOMER_NOT_PRESENT = "signature_customer_not_present";
    private static final String  SIGNATURE_RECEIVING_REFUSED = "signature_receiving_refused";
    private static final String  SIGNATURE_NOTE          = "signature_note";
    private static final String  SIGNATURE_PENDING       = "signature_pending";

    private static final String  COPY_INVOICE            = "copy_invoice";
    private static final String  COPY_INVOICE_EMAIL_ADDRESS = "copy_invoice_email_address";

    /**
     * Hold StationState values as integers, mapped back through StationState.getStationState when
     * a row is read.
     */
    public static final String	STATE                   = "state";
    public static final String	STATE_BEFORE_WAITTIME   = "stateBeforeWaittime";
    public static final String	STATE_BEFORE_PAUSE      = "stateBeforePause";

    /**
     * Thresholds checked against oldVersion in onUpgrade; each step runs only for databases older
     * than its number, and the steps run in ascending order.
     */
    private static final int VERSION_2_0_7 = 21;
    private static final int VERSION_2_0_9 = 26;
    private static final int VERSION_2_2_0 = 45;
    private static final int VERSION_2_4_2 = 49;
    private static final int VERSION_7_0_0 = 94;

    /**
     * Create Table
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + STATION_ID + " INTEGER, "
            + TOUR_ID + " INTEGER, "
            + POSITION + " INTEGER, "
            + MOVEMENT_TYPE + " TEXT, "
            + DISPO_ORDER + " INTEGER, "
            + STATION + " INTEGER, "
            + NAME + " TEXT, "
            + NAME2 + " TEXT, "
            + STREET + " TEXT, "
            + ZIP + " TEXT, "
            + PLACE + " TEXT, "
            + COUNTRY + " TEXT, "
            + PHONE + " TEXT, "
            + TIME + " INTEGER, "
            + STATE + " INTEGER );";

    /**
     * Drop Table
     */
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * The Database
     */
    private SQLiteDatabase			db					= null;
    private DatabaseHelper			dbHelper;

    /**
     * Takes the database from DatabaseHelper once; every later call on this instance uses that one
     * writable handle.
     */
    public DispoTourStationTable(Context pContext) {
        dbHelper = DatabaseHelper.getInstance(pContext);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * A new database is treated as an upgrade from version 0, so the CREATE and every ALTER step
     * run, giving the table all columns read by cursorToDispoTourStationModel.
     */
    static public void onCreate(Context pContext, SQLiteDatabase db) {
        onUpgrade(pContext, db, 0, 98);
    }

    /**
     * For example, an upgrade from 45 skips the first three steps (45 is not below 21, 26 or 45).
     * It then runs the 2.4.2 step (45 < 49) and the 7.0.0 step (45 < 94). newVersion is not read.
     */
    public static void onUpgrade(Context pContext, SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_2_0_7) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + STATION_ID + " INTEGER, "
                    + TOUR_ID + " INTEGER, "
                    + POSITION + " INTEGER, "
                    + MOVEMENT_TYPE + " TEXT, "
                    + DISPO_ORDER + " INTEGER, "
                    + STATION + " INTEGER, "
                    + NAME + " TEXT, "
                    + NAME2 + " TEXT, "
                    + STREET + " TEXT, "
                    + ZIP + " TEXT, "
                    + PLACE + " TEXT, "
                    + COUNTRY + " TEXT, "
                    + PHONE + " TEXT, "
                    + TIME + " INTEGER, "
                    + STATE + " INTEGER );");
            Log.i(TAG, "Tabelle TourStation (Dispo) wurde erstellt.");
        }

        // Any SQLException from these two ALTERs, such as SQLite's error for a column that already
        // exists, is discarded, so the upgrade carries on to the later steps.
        if(oldVersion < VERSION_2_0_9) {
            String query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + STATE_BEFORE_WAITTIME + " INTEGER DEFAULT 0";
            try {
                db.execSQL(query);
            } catch (SQLException e) {
            }
            query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + STATE_BEFORE_PAUSE + " INTEGER DEFAULT 0";
            try {
                db.execSQL(query);
            } catch (SQLException e) {
            }
        }

        // The ALTERs in this step and the following steps are not wrapped in try blocks, so a
        // failing statement throws out of onUpgrade and the steps after it do not run.
        if(oldVersion < VERSION_2_2_0) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_CONDITIONALLY + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_CUSTOMER_NOT_PRESENT + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_NOTE + " TEXT DEFAULT ''");
        }

        if(oldVersion < VERSION_2_4_2) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_RECEIVING_REFUSED + " INTEGER DEFAULT 0");
        }

        if(oldVersion < VERSION_7_0_0) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SIGNATURE_PENDING + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COPY_INVOICE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COPY_INVOICE_EMAIL_ADDRESS + " TEXT DEFAULT ''");
        }

        Log.i(TAG, "Tabelle TourStation (Dispo) wurde geupdatet.");
    }

    /**
     * The id is left out of the values so SQLite assigns it; returns the new row id, or -1 if the
     * insert fails.
     */
    public long insert(DispoTourStationModel dispoTourStationModel) {
        ContentValues contentValues = dispoTourStationModelToContentValues(dispoTourStationModel);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Matches by the model's id and rewrites every other column; returns the number of rows
     * changed, 0 if the id is not present.
     */
    public int update(DispoTourStationModel pDispoTourStationModel) {
        String where = ID + "=" + pDispoTourStationModel.getId();
        ContentValues updateValues = dispoTourStationModelToContentValues(pDispoTourStationModel);
        return db.update(TABLE_NAME, updateValues, where, null);
    }

    public DispoTourStationModel get(long pId) {
        String where = ID + "=" + pId;
        return query(where, null);
    }

    /**
     * Uses the one-row limit with no sort, so if several rows share the station id the query does
     * not fix which one comes back; null if none match.
     */
    public DispoTourStationModel getWithStationId(int pStationId) {
        String where = STATION_ID + "=" + pStationId;
        return query(where, null);
    }

    public List<DispoTourStationModel> getAllOfTour(DispoTourModel pDispoTourModel) {
        return getAllOfTour(pDispoTourModel.getTourId());
    }

    /**
     * Ordered by position ascending, so the list follows the order of the stations within the
     * tour.
     */
    public List<DispoTourStationModel> getAllOfTour(long pTourId) {
        String where = TOUR_ID + "=" + pTourId;
        return query(where, POSITION + " ASC",null);
    }

    /**
     * For example, with current position 5 this returns LOAD stations at positions 1 to 4 whose
     * state is still below ABGESCHLOSSEN_OHNE_UNTERSCHRIFT. These are exactly the rows that
     * numFinishedStationsOfTour would not count. The movement type is quoted because the column is
     * TEXT.
     */
    public List<DispoTourStationModel> getOlderOpenLoadStationsOfATour(long pTourId, int pCurrentPosition) {
        String where = TOUR_ID + "=" + pTourId
                + " AND " + MOVEMENT_TYPE + "='" + MovementType.LOAD.getValue() + "'"
                + " AND " + POSITION + "<" + pCurrentPosition
                + " AND " + STATE + "<" + StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue();
        return query(where, POSITION + " ASC", null);
    }

    public List<DispoTourStationModel> getAllOfDispoOrder(int pDispoOrderServerId) {
        String where = DISPO_ORDER + "=" + pDispoOrderServerId;
        return query(where,null, null);
    }

    /**
     * Counts with DatabaseUtils.queryNumEntries, so no rows are loaded or converted; 0 for an
     * unknown tour.
     */
    public long numStationsOfTour(long pTourId) {
        String where = TOUR_ID + "=" + pTourId;
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME, where);
    }

    /**
     * A station counts as finished once its state value reaches ABGESCHLOSSEN_OHNE_UNTERSCHRIFT;
     * any higher state counts too, because the test is greater-or-equal.
     */
    public long numFinishedStationsOfTour(long pTourId) {
        String where = TOUR_ID + "=" + pTourId + " AND " + STATE + ">=" + StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue();
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME, where);
    }

    /**
     * Requests at most one row; if nothing matches, the cursor is past the end right after
     * moveToFirst and null is returned.
     */
    private DispoTourStationModel query(String pWhereClause, String pSortBy) {
        Cursor c = db.query(TABLE_NAME, null, pWhereClause, null, null, null, pSortBy, "1");
        c.moveToFirst();
        DispoTourStationModel ret = null;
        if(!c.isAfterLast())
            ret = cursorToDispoTourStationModel(c);
        c.close();
        return ret;
    }

    /**
     * A null limit returns all matches; an empty result yields an empty list rather than null.
     */
    private List<DispoTourStationModel> query(String pWhereClause, String pSortBy, String pLimit) {
        Cursor c = db.query(TABLE_NAME, null, pWhereClause, null, null, null, pSortBy, pLimit);
        List<DispoTourStationModel> ret = new ArrayList<DispoTourStationModel>();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ret.add(cursorToDispoTourStationModel(c));
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    public int delete(DispoTourStationModel pDispoTourStationModel) {
        String where = ID + "=" + pDispoTourStationModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Removes every station row of the tour and returns how many were deleted.
     */
    public int deleteAllOfTour(long tourId) {
        String where = TOUR_ID + "=" + tourId;
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * getColumnIndexOrThrow fails on a missing column, so rows can only be read after every
     * onUpgrade step has added its columns.
     */
    private DispoTourStationModel cursorToDispoTourStationModel(Cursor pCursor) {
        DispoTourStationModel ret = new DispoTourStationModel();
        ret.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ID)));
        ret.setStationId(pCursor.getInt(pCursor.getColumnIndexOrThrow(STATION_ID)));
        ret.setTourId(pCursor.getInt(pCursor.getColumnIndexOrThrow(TOUR_ID)));
        ret.setPosition(pCursor.getInt(pCursor.getColumnIndexOrThrow(POSITION)));
        ret.setMovementType(MovementType.getMovementType(
                pCursor.getString(pCursor.getColumnIndexOrThrow(MOVEMENT_TYPE))));
        ret.setDispoOrderServerId(pCursor.getInt(pCursor.getColumnIndexOrThrow(DISPO_ORDER)));
        ret.setStation(pCursor.getInt(pCursor.getColumnIndexOrThrow(STATION)));
        ret.setName(pCursor.getString(pCursor.getColumnIndexOrThrow(NAME)));
        ret.setName2(pCursor.getString(pCursor.getColumnIndexOrThrow(NAME2)));
        ret.setStreet(pCursor.getString(pCursor.getColumnIndexOrThrow(STREET)));
        ret.setZip(pCursor.getString(pCursor.getColumnIndexOrThrow(ZIP)));
        ret.setPlace(pCursor.getString(pCursor.getColumnIndexOrThrow(PLACE)));
        ret.setCountry(pCursor.getString(pCursor.getColumnIndexOrThrow(COUNTRY)));
        ret.setPhone(pCursor.getString(pCursor.getColumnIndexOrThrow(PHONE)));
        ret.setTime(pCursor.getLong(pCursor.getColumnIndexOrThrow(TIME)));

        // Any non-zero integer reads as true, matching the 1 or 0 that ContentValues stores for a
        // Boolean.
        ret.setSignatureConditionally(pCursor.getInt(pCursor.getColumnIndexOrThrow(SIGNATURE_CONDITIONALLY)) != 0);
        ret.setSignatureCustomerNotPresent(pCursor.getInt(pCursor.getColumnIndexOrThrow(SIGNATURE_CUSTOMER_NOT_PRESENT)) != 0);
        ret.setSignatureReceivingRefused(pCursor.getInt(pCursor.getColumnIndexOrThrow(SIGNATURE_RECEIVING_REFUSED)) != 0);
        ret.setSignatureNote(pCursor.getString(pCursor.getColumnIndexOrThrow(SIGNATURE_NOTE)));
        ret.setSignaturePending(pCursor.getInt(pCursor.getColumnIndexOrThrow(SIGNATURE_PENDING)) != 0);
        ret.setCopyInvoice(pCursor.getInt(pCursor.getColumnIndexOrThrow(COPY_INVOICE)) != 0);
        ret.setCopyInvoiceEmailAddress(pCursor.getString(pCursor.getColumnIndexOrThrow(COPY_INVOICE_EMAIL_ADDRESS)));

        ret.setState(StationState.getStationState(pCursor.getInt(pCursor.getColumnIndexOrThrow(STATE))));
        ret.setStateBeforeWaittime(StationState.getStationState(pCursor.getInt(pCursor.getColumnIndexOrThrow(STATE_BEFORE_WAITTIME))));
        ret.setStateBeforePause(StationState.getStationState(pCursor.getInt(pCursor.getColumnIndexOrThrow(STATE_BEFORE_PAUSE))));
        return ret;
    }

    /**
     * Writes every column but the id. getMovementType, getState, getStateBeforeWaittime and
     * getStateBeforePause must not return null, or getValue throws here.
     */
    private ContentValues dispoTourStationModelToContentValues(DispoTourStationModel pDispoTourStationModel) {
        ContentValues ret = new ContentValues();
        ret.put(STATION_ID, pDispoTourStationModel.getStationId());
        ret.put(POSITION,pDispoTourStationModel.getPosition());
        ret.put(TOUR_ID, pDispoTourStationModel.getTourId());
        ret.put(MOVEMENT_TYPE, pDispoTourStationModel.getMovementType().getValue());
        ret.put(DISPO_ORDER, pDispoTourStationModel.getDispoOrderServerId());
        ret.put(STATION, pDispoTourStationModel.getStation());
        ret.put(NAME, pDispoTourStationModel.getName());
        ret.put(NAME2, pDispoTourStationModel.getName2());
        ret.put(STREET, pDispoTourStationModel.getStreet());
        ret.put(ZIP, pDispoTourStationModel.getZip());
        ret.put(PLACE, pDispoTourStationModel.getPlace());
        ret.put(COUNTRY, pDispoTourStationModel.getCountry());
        ret.put(PHONE, pDispoTourStationModel.getPhone());
        ret.put(TIME, pDispoTourStationModel.getTime());

        ret.put(SIGNATURE_CONDITIONALLY, pDispoTourStationModel.isSignatureConditionally());
        ret.put(SIGNATURE_CUSTOMER_NOT_PRESENT, pDispoTourStationModel.isSignatureCustomerNotPresent());
        ret.put(SIGNATURE_RECEIVING_REFUSED, pDispoTourStationModel.isSignatureReceivingRefused());
        ret.put(SIGNATURE_NOTE, pDispoTourStationModel.getSignatureNote());
        ret.put(SIGNATURE_PENDING, pDispoTourStationModel.isSignaturePending());
        ret.put(COPY_INVOICE, pDispoTourStationModel.isCopyInvoice());
        ret.put(COPY_INVOICE_EMAIL_ADDRESS, pDispoTourStationModel.getCopyInvoiceEmailAddress());

        ret.put(STATE, pDispoTourStationModel.getState().getValue());
        ret.put(STATE_BEFORE_WAITTIME, pDispoTourStationModel.getStateBeforeWaittime().getValue());
        ret.put(STATE_BEFORE_PAUSE, pDispoTourStationModel.getStateBeforePause().getValue());
        return ret;
    }
}
