/*
 * Stores order rides in the SQLite table order_ride and maps them to and from OrderRideModel
 * objects. All schema setup runs through onUpgrade: onCreate replays every version step from zero,
 * so a new table and an upgraded one end with the same columns. Each instance takes the writable
 * database from the shared DatabaseHelper once, in its constructor, and every read or write uses
 * that handle. Reads build a WHERE string, run one of the two query helpers and turn each cursor
 * row into a model with cursorToOrderRideModel. Inserts and updates build their values with
 * orderRideModelToContentValues.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.module.order.enums.Charging;

import java.util.ArrayList;
import java.util.List;

public class OrderRideTable
{

    private static final String TAG = OrderRideTable.class.getSimpleName();
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    //Tabellenkonstanten
    private static final String TABLE_NAME = "order_ride";
    public static final String ID = BaseColumns._ID;
    public static final String NR = "nr";
    public static final String ORDER_NR = "order_nr";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String DELIVERY_NOTE_NR = "deliverynote_nr";
    public static final String QUANTITY = "quantity";
    public static final String CHARGING = "charging";
    public static final String SENT_TO_SERVER = "sent_to_server";
    public static final String NOTE = "note";
    public static final String ORDER_EFFORT_SERVER_ID = "order_effort_server_id";

    //Erstellung der Tabelle als SQL-Befehl
    public static final String TABLE_CREATE = String.format("CREATE TABLE %s" +
                    " (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s REAL, %s INTEGER " +
                    ");",
            TABLE_NAME, ID,
            NR, ORDER_NR, START_TIME, END_TIME, DELIVERY_NOTE_NR, QUANTITY,
            SENT_TO_SERVER
    );

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public OrderRideTable(Context ctx)
    {
        dbHelper = DatabaseHelper.getInstance(ctx);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context ctx, SQLiteDatabase db)
    {
        // Passing 0 as the old version makes every step in onUpgrade run: the create, then the
        // three ALTER TABLE statements.
        onUpgrade(ctx, db, 0, 98);
    }

    /**
     * Legt die Tabelle an bzw. bringt sie schrittweise auf den neuen Stand.
     */
    public static void onUpgrade(Context ctx, SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The steps are separate ifs, not else-ifs, so an old version runs every later step in
        // order. For example, old version 30 skips the create and the charging column, then adds
        // note and order_effort_server_id.
        if (oldVersion < 16)
        {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Fuhren (Auftrag) wurde erstellt.");
        }
        if (oldVersion < 20)
        {
            // An SQLException from this ALTER is caught and ignored, so the upgrade goes on to the
            // later steps.
            try
            {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CHARGING + " INTEGER DEFAULT 0");

            }
            catch (SQLException e)
            {
                //Enthält anscheinend schon das Feld ladung
            }
        }
        if (oldVersion < 43)
        {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NOTE + " TEXT DEFAULT ''");
        }
        if (oldVersion < 63)
        {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ORDER_EFFORT_SERVER_ID + " INTEGER DEFAULT 0");
        }
        Log.i(TAG, "Tabelle Fuhren (Auftrag) wurde geupdatet.");
    }

    public long insert(OrderRideModel ride)
    {
        ContentValues initialValues = orderRideModelToContentValues(ride);
        // Returns the new row ID, or -1 if SQLite reports an error. The model's id is not put into
        // the values, so AUTOINCREMENT assigns it.
        return db.insert(TABLE_NAME, null, initialValues);
    }

    public int update(OrderRideModel ride)
    {
        // Matches on the row id only, and every other column is overwritten from the model.
        // Returns the number of rows changed, which is 0 if the id is absent.
        String where = ID + "=" + ride.getId();
        ContentValues values = orderRideModelToContentValues(ride);
        return db.update(TABLE_NAME, values, where, null);
    }

    public OrderRideModel get(long id)
    {
        return query(ID + "=" + id, null);
    }

    public OrderRideModel get(int orderNr, int nr)
    {
        // For example, order 5 and ride 2 give the selection order_nr=5 AND nr=2. Only the first
        // matching row is returned, or null if none matches.
        return query(ORDER_NR + "=" + orderNr + " AND " + NR + "=" + nr, null);
    }

    public OrderRideModel get(OrderModel order, int nr)
    {
        return get(order.getNr(), nr);
    }

    public List<OrderRideModel> getAllFromOrder(OrderModel order)
    {
        return getAllFromOrder(order.getNr());
    }

    public List<OrderRideModel> getAllFromOrder(int orderNr)
    {
        return query(ORDER_NR + "=" + orderNr, START_TIME + " ASC", null);
    }

    public OrderRideModel getToSend()
    {
        // Yields the earliest-starting ride whose sent flag is 0, one per call, or null when no
        // such row exists.
        return query(SENT_TO_SERVER + "=" + 0, START_TIME + " ASC");
    }

    private OrderRideModel query(String selection, String orderBy)
    {
        // Limit "1" caps the result at one row. On an empty cursor, moveToFirst leaves it after
        // the last row, so the check below returns null.
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");
        c.moveToFirst();
        OrderRideModel orderRide = null;
        if (!c.isAfterLast())
        {
            orderRide = cursorToOrderRideModel(c);
        }
        c.close();
        return orderRide;
    }

    /**
     * A null limit, as getAllFromOrder passes, returns every matching row. An empty result gives
     * an empty list, not null.
     */
    private List<OrderRideModel> query(String selection, String orderBy, String limit)
    {
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<OrderRideModel> list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast())
        {
            OrderRideModel orderRide = cursorToOrderRideModel(c);
            list.add(orderRide);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public int delete(OrderRideModel ride)
    {
        String where = ID + "=" + ride.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAllFromOrder(OrderModel order)
    {
        String where = ORDER_NR + "=" + order.getNr();
        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteRideOfOrder(OrderModel order, int rideNr)
    {
        String where = ORDER_NR + "=" + order.getNr() + " AND " + NR + "=" + rideNr;
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Columns are read by name, so column order does not matter. Each column must exist, though,
     * or getColumnIndexOrThrow throws; a table that skipped the upgrade steps fails here.
     */
    private OrderRideModel cursorToOrderRideModel(Cursor c)
    {
        OrderRideModel orderRide = new OrderRideModel();
        orderRide.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        orderRide.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        orderRide.setOrderNr(c.getInt(c.getColumnIndexOrThrow(ORDER_NR)));
        orderRide.setOrderEffortServerId(c.getInt(c.getColumnIndexOrThrow(ORDER_EFFORT_SERVER_ID)));
        orderRide.setStartTime(c.getLong(c.getColumnIndexOrThrow(START_TIME)));
        orderRide.setEndTime(c.getLong(c.getColumnIndexOrThrow(END_TIME)));
        orderRide.setDeliveryNoteNr(c.getString(c.getColumnIndexOrThrow(DELIVERY_NOTE_NR)));
        orderRide.setQuantity(c.getFloat(c.getColumnIndexOrThrow(QUANTITY)));
        // The stored integer, written from getValue in orderRideModelToContentValues, is passed to
        // Charging.getCharging.
        orderRide.setCharging(Charging.getCharging(c.getInt(c.getColumnIndexOrThrow(CHARGING))));
        orderRide.setNote(c.getString(c.getColumnIndexOrThrow(NOTE)));
        // Any nonzero value reads as sent, while writing stores only 1 or 0.
        orderRide.setSentToServer(c.getInt(c.getColumnIndexOrThrow(SENT_TO_SERVER)) != 0);
        return orderRide;
    }

    private ContentValues orderRideModelToContentValues(OrderRideModel orderRide)
    {
        ContentValues values = new ContentValues();
        values.put(NR, orderRide.getNr());
        values.put(ORDER_NR, orderRide.getOrderNr());
        values.put(ORDER_EFFORT_SERVER_ID, orderRide.getOrderEffortServerId());
        values.put(START_TIME, orderRide.getStartTime());
        values.put(END_TIME, orderRide.getEndTime());
        values.put(DELIVERY_NOTE_NR, orderRide.getDeliveryNoteNr());
        values.put(QUANTITY, orderRide.getQuantity());
        // getCharging() is dereferenced directly, so the model must carry a Charging value before
        // insert or update.
        values.put(CHARGING, orderRide.getCharging().getValue());
        values.put(NOTE, orderRide.getNote());
        values.put(SENT_TO_SERVER, orderRide.isSentToServer() ? 1 : 0);

        return values;
    }

}
