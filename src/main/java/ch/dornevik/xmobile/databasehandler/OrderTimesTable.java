/*
 * Keeps timed intervals for each order and ride in SQLite, each with a type, a start, an end and a
 * note, and maps them to OrderTimesModel objects. The static onCreate and onUpgrade build the
 * schema, and an instance works on the shared writable database from DatabaseHelper. Lookups build
 * a WHERE clause from the order number, the ride and the TimeTypeOrder value. They either read
 * every match sorted by start time or return only the first row under a given sort, so "last"
 * means the latest start time.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderTimesTable {

    private static final String TAG = OrderTimesTable.class.getSimpleName();

    // Database table
    private static final String TABLE_NAME = "order_times";
    /**
     * NOTE names the description column, which is not in TABLE_CREATE and exists only after
     * onUpgrade adds it.
     */
    public static final String ID = "_id";
    public static final String ORDER_NR = "order_nr";
    public static final String RIDE_NR = "ride_nr";
    public static final String TYPE = "type";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String NOTE = "description";

    // Database creation SQL statements
    public static final String TABLE_CREATE = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ORDER_NR + " INTEGER, "
            + RIDE_NR + " INTEGER, "
            + TYPE + " INTEGER, "
            + START_TIME + " INTEGER, "
            + END_TIME + " INTEGER );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * oldVersion 0 makes both onUpgrade steps run: the table is created, then the note column is
     * added.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        onUpgrade(context, database, 00, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion is read. A database at version 16 to 19 already has the table and gets
        // only the note column. At version 20 or later nothing changes.
        if(oldVersion < 16) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Zeiten (Auftrag) wurde erstellt.");
        }

        if(oldVersion < 20) {
            // Any SQLException from adding the column is caught and ignored, so the log line after
            // it still runs.
            try {
                // Rows that existed before this step get an empty note through DEFAULT ''.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NOTE + " TEXT DEFAULT ''");
            } catch (SQLException e) {

            }
        }

        Log.i(TAG, "Tabelle Zeiten (Auftrag) wurde geupdatet.");
    }

    public OrderTimesTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Creates a new OrderTimesModel
     */
    public long insert(OrderTimesModel orderTimesModel) {
        // _id is left out of the values, so SQLite assigns it. The returned row id is -1 on
        // failure.
        ContentValues initialValues = orderTimesModelToContentValues(orderTimesModel);
        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Updates a OrderTimesModel
     */
    public int update(OrderTimesModel orderTimesModel) {
        // Updates the row with this _id and overwrites every mapped column. Returns 0 when no row
        // has that id.
        String where = ID + "=" + orderTimesModel.getId();
        ContentValues values = orderTimesModelToContentValues(orderTimesModel);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * Gets a OrderTimesModel
     */
    public OrderTimesModel get(long id) {
        // Returns null when no row has this id.
        return query(ID + "=" + id, null);
    }

    /**
     * Gets all OrderTimesModels of an order
     */
    public List<OrderTimesModel> getAllFromOrder(OrderModel orderModel) {
        // Returns all intervals of the order across rides and types, earliest start first.
        return query(ORDER_NR + "=" + orderModel.getNr(), START_TIME + " ASC", null);
    }

    public List<OrderTimesModel> getAllFromOrder(OrderModel orderModel, TimeTypeOrder type, int ride) {
        // Unwraps the order number and delegates to the int overload, so both overloads return the
        // same rows.
        return getAllFromOrder(orderModel.getNr(), type, ride);
    }

    public List<OrderTimesModel> getAllFromOrder(OrderModel orderModel, TimeTypeOrder type) {
        // Filters by type across every ride of the order.
        return query(ORDER_NR + "=" + orderModel.getNr() + " AND " + TYPE + "=" + type.getValue(), START_TIME + " ASC", null);
    }

    public List<OrderTimesModel> getAllFromOrder(int orderNr, TimeTypeOrder type, int ride) {
        return query(ORDER_NR + "=" + orderNr + " AND " + TYPE + "=" + type.getValue() + " AND " + RIDE_NR + "=" + ride, START_TIME + " ASC", null);
    }

    public OrderTimesModel getLast(TimeTypeOrder type, int orderNr, int ride) {
        // Returns the interval of this type for the ride with the latest start time, or null.
        return query(TYPE + "=" + type.getValue() + " AND " + ORDER_NR + "=" + orderNr + " AND " + RIDE_NR + "=" + ride, START_TIME + " DESC");
    }

    public OrderTimesModel getOrderTimeRide(int orderNr, int ride) {
        // Returns the latest interval of any type for the ride. If rows tie on start time, SQLite
        // chooses which one comes back.
        return query(ORDER_NR + "=" + orderNr + " AND " + RIDE_NR + "=" + ride, START_TIME + " DESC");
    }

    public OrderTimesModel getOrderLastPause(int orderNr) {
        // Returns the latest PAUSETIME interval of the order, whichever ride it belongs to.
        return query(ORDER_NR + "=" + orderNr + " AND " + TYPE + "=" + TimeTypeOrder.PAUSETIME.getValue(), START_TIME + " DESC");
    }


    /**
     * Limits the query to one row and returns null when moveToFirst finds nothing, so callers must
     * check for null. The cursor is closed before returning.
     */
    private OrderTimesModel query(String selection, String orderBy) {
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");

        cursor.moveToFirst();
        OrderTimesModel orderTimesModel = null;
        if (!cursor.isAfterLast()) {
            orderTimesModel = cursorToOrderTimesModel(cursor);
        }

        cursor.close();

        return orderTimesModel;
    }

    /**
     * Collects every row into a list, which is empty when nothing matches. A null limit means
     * there is no row cap.
     */
    private List<OrderTimesModel> query(String selection, String orderBy, String limit) {
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<OrderTimesModel> orderTimesModels = new ArrayList<OrderTimesModel>();
        OrderTimesModel orderTimesModel;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            orderTimesModel = cursorToOrderTimesModel(cursor);
            orderTimesModels.add(orderTimesModel);
            cursor.moveToNext();
        }

        cursor.close();

        return orderTimesModels;
    }

    /**
     * Deletes a OrderTimesModel
     */
    public int delete(OrderTimesModel orderTimesModel) {
        String where = ID + "=" + orderTimesModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAllFromOrder(OrderModel orderModel) {
        String where = ORDER_NR + "=" + orderModel.getNr();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Deletes only the intervals of one ride and leaves the other rides of the order in place.
     */
    public int deleteAllFromRide(OrderModel orderModel, int ride) {
        String where = ORDER_NR + "=" + orderModel.getNr() + " AND " + RIDE_NR + "=" + ride;
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * All columns must be present, which the null projection in both query methods provides. The
     * type integer is turned back into a TimeTypeOrder by getOrderTime.
     */
    private OrderTimesModel cursorToOrderTimesModel(Cursor cursor) {

        OrderTimesModel orderTimes = new OrderTimesModel();
        orderTimes.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        orderTimes.setOrderNr(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NR)));
        orderTimes.setRideNr(cursor.getInt(cursor.getColumnIndexOrThrow(RIDE_NR)));
        orderTimes.setType(TimeTypeOrder.getOrderTime(cursor.getInt(cursor.getColumnIndexOrThrow(TYPE))));
        orderTimes.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow(START_TIME)));
        orderTimes.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow(END_TIME)));
        orderTimes.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));

        return orderTimes;
    }

    /**
     * The type is stored as its getValue integer, so a model without a type fails here with a
     * NullPointerException.
     */
    private ContentValues orderTimesModelToContentValues(OrderTimesModel orderTimesModel) {
        ContentValues values = new ContentValues();
        values.put(ORDER_NR, orderTimesModel.getOrderNr());
        values.put(RIDE_NR, orderTimesModel.getRideNr());
        values.put(TYPE, orderTimesModel.getType().getValue());
        values.put(START_TIME, orderTimesModel.getStartTime());
        values.put(END_TIME, orderTimesModel.getEndTime());
        values.put(NOTE, orderTimesModel.getNote());

        return values;
    }
}
