/*
 * Stores the goods lines of dispo orders in the dispo_order_good SQLite table and converts between
 * its rows and DispoGoodModel objects. Goods are linked to an order through the dispoOrder column,
 * which holds the order's server id. Reads and bulk deletes by order therefore go through
 * getServerId. The static onCreate and onUpgrade set up the schema. The instance methods work on
 * the writable database opened in the constructor and convert through a pair of private mapping
 * helpers.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;

import java.util.ArrayList;
import java.util.List;

public class DispoGoodTable {

    private static final String TAG = DispoGoodTable.class.getSimpleName();
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private static final String TABLE_NAME = "dispo_order_good";
    public static final String ID = "_id";
    public static final String DISPO_ORDER = "dispoOrder";
    public static final String MARK = "mark";
    public static final String COUNT = "count";
    public static final String PACKAGING = "packaging";
    public static final String DESCRIPTION = "description";
    public static final String WEIGHT = "weight";
    public static final String VOLUME = "volume";
    public static final String LOAD_METERS = "loadMeters";

    /**
     * Weight, volume and load meters are REAL columns, but the model reads them back as float.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DISPO_ORDER + " INTEGER, "
            + MARK + " TEXT, "
            + COUNT + " INTEGER, "
            + PACKAGING + " TEXT, "
            + DESCRIPTION + " TEXT, "
            + WEIGHT + " REAL, "
            + VOLUME + " REAL, "
            + LOAD_METERS + " REAL"
            + " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Opens the shared helper's writable database once for all instance methods.
     */
    public DispoGoodTable (final Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.db = dbHelper.getWritableDatabase();
    }


    public static void onCreate (final Context context, final SQLiteDatabase db) {
        // Runs the migration from version 0, which for this table only creates it.
        onUpgrade(context, db, 0, 98);
    }


    /**
     * Only an old version below 21 creates the table. There are no later column changes, so any
     * higher oldVersion leaves the table as it is and only logs.
     */
    public static void onUpgrade (final Context context, final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Add new tables (don't delete old ones):
        if (oldVersion < 21) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle AuftragsWare (Dispo) wurde erstellt.");
        }
        Log.i(TAG, "Tabelle AuftragsWare (Dispo) wurde geupdatet.");
    }


    //CRUD-Operations
    public long insert (DispoGoodModel order) {
        // Returns the new row id, or -1 if the insert fails. The model's id is not written.
        final ContentValues cv = dispoOrderGoodModelToContentValues(order);
        return db.insert(TABLE_NAME, null, cv);
    }


    //UpdateModel
    public int update (DispoGoodModel order) {
        // Matches on the local row id and returns the number of rows changed, which is 0 if the id
        // is absent.
        final String where = ID + "=" + order.getId();
        final ContentValues cv = dispoOrderGoodModelToContentValues(order);
        return db.update(TABLE_NAME, cv, where, null);
    }


    //ReadModel
    public DispoGoodModel get (long id) {
        // Looks up one goods row by its local id and returns null if there is none.
        final String where = ID + "=" + id;
        return query(where, null);
    }


    public List<DispoGoodModel> get (DispoOrderModel order) {
        // Selects goods by the order's server id, not its local id. No sort is given, so the row
        // order is left to the database.
        final String where = DISPO_ORDER + "=" + order.getServerId();
        return query(where, null, null);
    }


    /**
     * Same lookup as get(DispoOrderModel), but it takes the server id directly.
     */
    public List<DispoGoodModel> getWithDispoOrder (long id) {
        final String where = DISPO_ORDER + "=" + id;
        return query(where, null, null);
    }


    private DispoGoodModel query (String where, String orderBy) {
        // The limit "1" returns at most one row, and null comes back when nothing matches.
        final Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, "1");
        DispoGoodModel order = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            order = cursorToDispoOrderGoodModel(cursor);
        }
        cursor.close();
        return order;
    }


    private List<DispoGoodModel> query (String where, String orderBy, String limit) {
        // A null limit returns every matching row. No match gives an empty list rather than null.
        final Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, limit);
        final List<DispoGoodModel> orders = new ArrayList<DispoGoodModel>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final DispoGoodModel order = cursorToDispoOrderGoodModel(cursor);
            orders.add(order);
            cursor.moveToNext();
        }
        cursor.close();
        return orders;
    }


    //DeleteModel
    public int delete (DispoGoodModel order) {
        final String where = ID + "=" + order.getId();
        return db.delete(TABLE_NAME, where, null);
    }


    public int deleteAllFromDispoOrder (DispoOrderModel order) {
        // Passes on the order's server id, the same key the goods rows store.
        return deleteAllFromDispoOrder(order.getServerId());
    }


    public int deleteAllFromDispoOrder (int dispoOrderServerId) {
        // Returns the number of goods rows removed, which is 0 when the order has none.
        final String where = DISPO_ORDER + "=" + dispoOrderServerId;
        return db.delete(TABLE_NAME, where, null);
    }


    //Hilfsmethoden
    private DispoGoodModel cursorToDispoOrderGoodModel (Cursor cursor) {
        DispoGoodModel order = new DispoGoodModel();
        order.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        order.setDispoOrderServerId(cursor.getInt(cursor.getColumnIndexOrThrow(DISPO_ORDER)));
        order.setMark(cursor.getString(cursor.getColumnIndexOrThrow(MARK)));
        order.setCount(cursor.getInt(cursor.getColumnIndexOrThrow(COUNT)));
        order.setPackaging(cursor.getString(cursor.getColumnIndexOrThrow(PACKAGING)));
        order.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)));
        // getFloat narrows the stored REAL to float, so a stored 12.345678901 comes back as about
        // 12.345679.
        order.setWeight(cursor.getFloat(cursor.getColumnIndexOrThrow(WEIGHT)));
        order.setVolume(cursor.getFloat(cursor.getColumnIndexOrThrow(VOLUME)));
        order.setLoadMeters(cursor.getFloat(cursor.getColumnIndexOrThrow(LOAD_METERS)));
        return order;
    }


    private ContentValues dispoOrderGoodModelToContentValues (DispoGoodModel order) {
        final ContentValues cv = new ContentValues();
        // The id is left out, so an insert gets a new autoincrement id and an update keeps the
        // row's id.
        cv.put(DISPO_ORDER, order.getDispoOrderServerId());
        cv.put(MARK, order.getMark());
        cv.put(COUNT, order.getCount());
        cv.put(PACKAGING, order.getPackaging());
        cv.put(DESCRIPTION, order.getDescription());
        cv.put(WEIGHT, order.getWeight());
        cv.put(VOLUME, order.getVolume());
        cv.put(LOAD_METERS, order.getLoadMeters());
        return cv;
    }
}
