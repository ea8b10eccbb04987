/*
 * Stores one row per status change of an order in SQLite and reads those rows back as
 * OrderStateModel objects. The static onCreate and onUpgrade build the schema step by step. An
 * instance runs all reads and writes on the writable database from the shared DatabaseHelper.
 * Writes go through orderStateModelToContentValues and reads through cursorToOrderStateModel, so
 * both must cover the same columns. getNextStateToSend returns the oldest row whose sent flag is
 * 0, and a row written back through update with sent true no longer qualifies.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderStateModel;
import ch.dornevik.xmobile.module.order.enums.DetailState;

import java.util.ArrayList;
import java.util.List;

public class OrderStateTable {

    private static final String TAG = OrderStateTable.class.getSimpleName();

    // Database table
    private static final String TABLE_NAME = "status_auftrag";
    /**
     * RIDE, LATITUDE, LONGITUDE and GPS_TIMESTAMP are not part of TABLE_CREATE and exist only
     * after the matching ALTER TABLE steps in onUpgrade have run.
     */
    private static final String ID = "_id";
    private static final String ORDER_NR = "auftragsnummer";
    private static final String STATE = "status";
    private static final String TIMESTAMP = "timestamp";
    private static final String SENT = "gesendet";
    private static final String RIDE = "ride";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String GPS_TIMESTAMP = "gpsTimestamp";

    // Database creation SQL statements
    public static final String TABLE_CREATE = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ORDER_NR + " INTEGER, "
            + STATE + " INTEGER, "
            + TIMESTAMP + " INTEGER, "
            + SENT + " INTEGER );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Passing oldVersion 0 makes every step in onUpgrade run in order, so a fresh database ends
     * with the full column set.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        onUpgrade(context, database, 00, 98);
    }

    /**
     * Only oldVersion is read, and each block applies to every older schema, so the steps stack.
     * For example, oldVersion 10 skips the create and the recreate, then adds ride and the three
     * GPS columns. oldVersion 0 creates the table, drops it, recreates it, and then adds all four
     * columns.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 5) {
            Log.i(TAG, "Tabelle Status (Auftrag) wurde erstellt.");
            db.execSQL(TABLE_CREATE);
        }

        // Dropping and recreating the table discards all status rows of any schema older than 6.
        if(oldVersion < 6) {
            db.execSQL(TABLE_DROP);
            db.execSQL(TABLE_CREATE);
        }

        if(oldVersion < 16) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + RIDE + " INTEGER DEFAULT 0");
        }

        if(oldVersion < 29) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LATITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LONGITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + GPS_TIMESTAMP + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle Status (Auftrag) wurde geupdatet.");
    }

    public OrderStateTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Creates a new OrderStateModel
     */
    public long insert(OrderStateModel orderStateModel) {
        // The values leave out _id, so SQLite assigns the next AUTOINCREMENT id.
        // SQLiteDatabase.insert returns that row id, or -1 if the insert fails.
        ContentValues initialValues = orderStateModelToContentValues(orderStateModel);
        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Updates a OrderStateModel
     */
    public int update(OrderStateModel orderStateModel) {
        // Matches on _id only and rewrites every other mapped column from the model. Returns the
        // number of rows changed, which is 0 when no row has that id.
        String where = ID + "=" + orderStateModel.getId();
        ContentValues values = orderStateModelToContentValues(orderStateModel);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * Returns the oldest row by timestamp with sent equal to 0, or null when the table is empty or
     * every state has been sent.
     */
    public OrderStateModel getNextStateToSend() {
        return query(SENT + "=0", TIMESTAMP + " ASC");
    }

    /**
     * Returns all rows with the order number, in no defined order, or an empty list when there are
     * none.
     */
    public List<OrderStateModel> get(OrderModel orderModel) {
        return query(ORDER_NR + "=" + orderModel.getNr(), null, null);
    }

    /**
     * There is no ORDER BY, so if several rows share the order number and state, SQLite chooses
     * which one comes back. Returns null when none match.
     */
    public OrderStateModel get(OrderModel orderModel, int state) {
        return query(ORDER_NR + "=" + orderModel.getNr() + " AND " + STATE + "=" + state, null);
    }

    public OrderStateModel get(OrderModel orderModel, int state, int ride) {
        return query(ORDER_NR + "=" + orderModel.getNr() + " AND " + STATE + "=" + state + " AND " + RIDE + "=" + ride, null);
    }

    public OrderStateModel getLast(OrderModel orderModel) {
        return query(ORDER_NR + "=" + orderModel.getNr(), TIMESTAMP + " DESC");
    }

    public List<OrderStateModel> getAll() {
        return query(null, null, null);
    }

    /**
     * Single-row lookup. The limit "1" means moveToFirst leaves the cursor after the last row
     * exactly when nothing matched, and null is returned in that case. The cursor is closed before
     * returning.
     */
    private OrderStateModel query(String selection, String orderBy) {
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");

        cursor.moveToFirst();
        OrderStateModel orderStateModel = null;
        if (!cursor.isAfterLast()) {
            orderStateModel = cursorToOrderStateModel(cursor);
        }

        cursor.close();

        return orderStateModel;
    }

    /**
     * Reads every row the cursor yields into a new list. A null selection matches all rows, and a
     * null limit caps nothing.
     */
    private List<OrderStateModel> query(String selection, String orderBy, String limit) {
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<OrderStateModel> orderStates = new ArrayList<OrderStateModel>();
        OrderStateModel orderState;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            orderState = cursorToOrderStateModel(cursor);
            orderStates.add(orderState);
            cursor.moveToNext();
        }

        cursor.close();

        return orderStates;
    }

    /**
     * Deletes a OrderStateModel
     */
    public int delete(OrderStateModel orderStateModel) {
        String where = ID + "=" + orderStateModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Removes the order's status rows for every ride and returns how many were deleted.
     */
    public int deleteAllFromOrder(OrderModel model) {
        String where = ORDER_NR + "=" + model.getNr();

        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAllFromRide(OrderModel model, int ride) {
        String where = ORDER_NR + "=" + model.getNr() + " AND " + RIDE + "=" + ride;

        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * The cursor must hold all columns, which the null column list in both query methods provides.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column such as ride is absent.
     * The state integer is mapped back to a DetailState, and any non-zero sent value reads as
     * true.
     */
    private OrderStateModel cursorToOrderStateModel(Cursor cursor) {

        OrderStateModel orderState = new OrderStateModel();
        orderState.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        orderState.setOrderNr(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NR)));
        orderState.setState(DetailState.getOrderDetailState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE))));
        orderState.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
        orderState.setRide(cursor.getInt(cursor.getColumnIndexOrThrow(RIDE)));
        orderState.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LATITUDE)));
        orderState.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LONGITUDE)));
        orderState.setGpsTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(GPS_TIMESTAMP)));
        orderState.setSent(cursor.getInt(cursor.getColumnIndexOrThrow(SENT)) != 0);

        return orderState;
    }

    /**
     * The state is stored as its getValue integer, so getState must not return null. sent is
     * stored as 1 or 0.
     */
    private ContentValues orderStateModelToContentValues(OrderStateModel orderStateModel) {
        ContentValues values = new ContentValues();
        values.put(ORDER_NR, orderStateModel.getOrderNr());
        values.put(STATE, orderStateModel.getState().getValue());
        values.put(TIMESTAMP, orderStateModel.getTimestamp());
        values.put(RIDE, orderStateModel.getRide());
        values.put(LATITUDE, orderStateModel.getLatitude());
        values.put(LONGITUDE, orderStateModel.getLongitude());
        values.put(GPS_TIMESTAMP, orderStateModel.getGpsTimestamp());
        values.put(SENT, orderStateModel.isSent() ? 1 : 0);

        return values;
    }
}
