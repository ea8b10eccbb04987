/*
 * Persists dispo effort lines in the SQLite table efforts and converts them to and from
 * DispoEffortModel. DatabaseHelper builds the table through the static onCreate, which runs
 * onUpgrade from version 0, and onUpgrade holds a single step for version 37. Each line is linked
 * to its dispo order by the order's server id, which getAll(DispoOrderModel) and
 * deleteAllFromDispoOrder both filter on. An instance binds to the shared writable database from
 * the DatabaseHelper singleton and offers insert, update, lookup by _id, lists per order or over
 * all rows, a count and deletes; reads go through cursorToEffortModel and writes through
 * effortModelToContentValues.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;

import java.util.ArrayList;
import java.util.List;

public class DispoEffortTable {

    private static final String TAG = DispoEffortTable.class.getSimpleName();

    private DatabaseHelper dbHelper = null;
    /**
     * Obtained from the singleton helper in the constructor and shared with every other table
     * class.
     */
    private SQLiteDatabase db = null;
    private Context context;

    /**
     * Every statement in this class targets this table name.
     */
    private static final String TABLE_NAME = "efforts";
    public static final String ID = "_id";
    /**
     * A number kept alongside the local _id, which SQLite assigns; it is read and written as an
     * int.
     */
    public static final String SERVER_ID = "serverId";
    public static final String NR = "nr";
    /**
     * Holds the dispo order's server id rather than its local _id; ordering within an order uses
     * position.
     */
    public static final String DISPO_ORDER_SERVER_ID = "dispoOrderServerId";
    public static final String POSITION = "position";
    public static final String TITLE = "title";
    public static final String UNIT = "unit";
    public static final String QUANTITY = "quantity";
    public static final String TEXT = "text";
    public static final String NOTE = "note";

    public static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SERVER_ID + " INTEGER, "
                    + NR + " INTEGER, "
                    + DISPO_ORDER_SERVER_ID + " INTEGER, "
                    + POSITION + " INTEGER, "
                    + TITLE + " TEXT, "
                    + UNIT + " TEXT, "
                    + QUANTITY + " REAL, "
                    + TEXT + " TEXT, "
                    + NOTE + " TEXT "
                    + ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DispoEffortTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // Opening the shared helper may first run its onCreate or onUpgrade, so the table exists
        // once the constructor returns.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Database: Tabellen anlegen
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        // Version 0 is below 37, so the create step in onUpgrade runs.
        onUpgrade(context, db, 0, DatabaseHelper.DATABASE_VERSION);
    }

    /**
     * Datenbank-Upgrade
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // The only step: any database stored at 37 or higher, e.g. one upgraded from 90, leaves
        // this table unchanged and merely logs.
        if(oldVersion < 37) {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SERVER_ID + " INTEGER, "
                    + NR + " INTEGER, "
                    + DISPO_ORDER_SERVER_ID + " INTEGER, "
                    + POSITION + " INTEGER, "
                    + TITLE + " TEXT, "
                    + UNIT + " TEXT, "
                    + QUANTITY + " REAL, "
                    + TEXT + " TEXT, "
                    + NOTE + " TEXT "
                    + ");");
            Log.i(TAG, "Tabelle Efforts (Dispo) wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Efforts (Dispo) wurde geupdatet.");
    }

    /**
     * Rowekord in DB einfügen
     * @return Id des neuen Rowekords oder -1 bei Fehler
     */
    public long insert(DispoEffortModel object) {
        ContentValues values = effortModelToContentValues(object);
        // _id is not in the values, so SQLite assigns it; returns the new row id or -1 on error.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Rowekord aktualisieren
     */
    public int update(DispoEffortModel object) {
        // The model's id is concatenated into a condition such as "_id=3"; all mapped columns
        // except _id are overwritten and the changed-row count is returned.
        String where = ID + "=" + object.getId();
        ContentValues values = effortModelToContentValues(object);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * Ein Rowekord lesen anhand Id
     * @param id -> Id des Rowekords
     */
    public DispoEffortModel get(long id) {
        // There is no nr overload here, so an int argument widens to long and still searches _id.
        String where = ID + "=" + id;
        return query(where, null);
    }

    /**
     * Alle Rowekords eines DispoOrders lesen
     */
    public List<DispoEffortModel> getAll(DispoOrderModel dispoOrder) {
        // Example: an order with server id 512 yields the condition "dispoOrderServerId=512"
        // sorted by position; no matching lines gives an empty list.
        return query(DISPO_ORDER_SERVER_ID + "=" + dispoOrder.getServerId(), POSITION + " ASC", null);
    }

    /**
     * Alle Rowekords lesen sortiert nach Nr
     */
    public List<DispoEffortModel> getAll() {
        // Unfiltered and unlimited, so every effort line of every order is returned in ascending
        // nr order.
        return query(null, NR + " ASC", null);
    }

    /**
     * Datenbankabfrage ausführen
     * @param where -> WHERE-Bedingung
     * @param orderby -> Sortation mit ORDER BY
     * @return Model
     */
    private DispoEffortModel query(String where, String orderby) {
        // Falls mehr Resultate: nur das 1. zurückliefern
        String limit = "1";

        // Limit "1" returns at most one row even when several match.
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                where,
                null,
                null,
                null,
                orderby,
                limit);

        // Ersten Rowekord lesen
        cursor.moveToFirst();

        DispoEffortModel object = null;

        // An empty result leaves the cursor after the last row, so null is returned.
        if(!cursor.isAfterLast()) {
            object = cursorToEffortModel(cursor);
        }
        cursor.close();

        return object;
    }

    /**
     * Datenbankabfrage ausführen
     * @param where -> WHERE-Bedingung
     * @param orderby -> Sortation mit ORDER BY
     * @return Liste von Models
     */
    private List<DispoEffortModel> query(String where, String orderby, String limit) {
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                where,
                null,
                null,
                null,
                orderby,
                limit);

        List<DispoEffortModel> objects = new ArrayList<>();

        // Alle Rowekords lesen
        cursor.moveToFirst();

        // Steps through every row of the cursor; with no rows the body never runs.
        while(!cursor.isAfterLast()) {
            DispoEffortModel object = cursorToEffortModel(cursor);
            objects.add(object);
            cursor.moveToNext();
        }
        cursor.close();

        return objects;
    }

    /**
     * Total aller Reocords einer Tabelle auslesen
     * @return Anzahl
     */
    public long countRecords() {
        // Counts all lines across all orders with DatabaseUtils.queryNumEntries.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Rowekord löschen
     * @param object des Models
     * @return Anzahl betroffener Rowekords
     */
    public int delete(DispoEffortModel object) {
        // Only the model's id is used; the result is 1 if that row existed and 0 otherwise.
        String where = ID + "=" + object.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Löscht alle Rowekords eines Dispo Orders
     * @return Anzahl
     */
    public int deleteAllFromDispoOrder(DispoOrderModel dispoOrder) {
        // Removes every line linked to the order's server id and returns how many went; an order
        // with no lines gives 0.
        return db.delete(TABLE_NAME, DISPO_ORDER_SERVER_ID + "=" + dispoOrder.getServerId(), null);
    }

    /**
     * Cursor in Object umwandeln
     */
    private DispoEffortModel cursorToEffortModel(Cursor cursor) {
        DispoEffortModel object = new DispoEffortModel();
        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        // serverId is read with getInt, so a stored value is handled as a 32-bit int.
        object.setServerId(cursor.getInt(cursor.getColumnIndexOrThrow(SERVER_ID)));
        object.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        object.setDispoOrderServerId(cursor.getInt(cursor.getColumnIndexOrThrow(DISPO_ORDER_SERVER_ID)));
        object.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(POSITION)));
        object.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        object.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
        // The column is declared REAL but read through getFloat, so the value comes back as a
        // float.
        object.setQuantity(cursor.getFloat(cursor.getColumnIndexOrThrow(QUANTITY)));
        object.setText(cursor.getString(cursor.getColumnIndexOrThrow(TEXT)));
        object.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        return object;
    }

    /**
     * Object in ContentValues umwandeln
     */
    private ContentValues effortModelToContentValues(DispoEffortModel object) {
        ContentValues values = new ContentValues();
        // _id is left out so inserts get a fresh id and updates keep the existing one.
        values.put(SERVER_ID, object.getServerId());
        values.put(NR, object.getNr());
        values.put(DISPO_ORDER_SERVER_ID, object.getDispoOrderServerId());
        values.put(POSITION, object.getPosition());
        values.put(TITLE, object.getTitle());
        values.put(UNIT, object.getUnit());
        values.put(QUANTITY, object.getQuantity());
        values.put(TEXT, object.getText());
        values.put(NOTE, object.getNote());
        return values;
    }
}
