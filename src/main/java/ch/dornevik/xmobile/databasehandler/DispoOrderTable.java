/*
 * Stores order records in the SQLite table dispo_order and maps them to and from DispoOrderModel.
 * Each instance fetches the writable database once in its constructor, and every later read and
 * write goes through that handle. Writes turn a model into ContentValues with
 * dispoOrderModelToContentValues; reads run one of the two query methods and turn each cursor row
 * back into a model with cursorToDispoOrderModel. Both mapping helpers must name the same columns
 * as the schema. The static onCreate and onUpgrade create the table, so one of them must have run
 * on a database before any instance reads or writes it.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance is not bound to one row: it holds only the database handle, so one instance can
 * serve any number of calls on any rows.
 */
public class DispoOrderTable {

    private static final String TAG = DispoOrderTable.class.getSimpleName();

    private static final String TABLE_NAME = "dispo_order";

    /**
     * The key column is named _id, the name Android's CursorAdapter expects. SERVER_ID is a
     * separate column with no UNIQUE constraint, so the local key and the server's number are
     * independent of each other.
     */
    public static final    String ID                 = "_id";
    public static final    String SERVER_ID          = "serverId";

    /**
     * Column names are public so other code can build selections or read cursors by name. Each
     * must match both TABLE_CREATE and the statement spelled out in onUpgrade.
     */
    public static final    String NR                 = "nr";
    public static final    String CUSTOMER_NR        = "customerNr";
    public static final    String CUSTOMER_NAME      = "customerName";
    public static final    String CUSTOMER_NAME2     = "customerName2";
    public static final    String CUSTOMER_STREET    = "customerStreet";
    public static final    String CUSTOMER_ZIP       = "customerZip";
    public static final    String CUSTOMER_CITY      = "customerCity";
    public static final    String CUSTOMER_COUNTRY   = "customerCountry";
    public static final    String LOAD_NAME          = "loadName";
    public static final    String LOAD_NAME2         = "loadName2";
    public static final    String LOAD_STREET        = "loadStreet";
    public static final    String LOAD_ZIP           = "loadZip";
    public static final    String LOAD_CITY          = "loadCity";
    public static final    String LOAD_COUNTRY       = "loadCountry";
    public static final    String LOAD_PHONE         = "loadPhone";
    public static final    String UNLOAD_NAME        = "unloadName";
    public static final    String UNLOAD_NAME2       = "unloadName2";
    public static final    String UNLOAD_STREET      = "unloadStreet";
    public static final    String UNLOAD_ZIP         = "unloadZip";
    public static final    String UNLOAD_CITY        = "unloadCity";
    public static final    String UNLOAD_COUNTRY     = "unloadCountry";
    public static final    String UNLOAD_PHONE       = "unloadPhone";
    /**
     * The dates are INTEGER columns read back as long, while the matching times are TEXT, so each
     * date and its time are stored in separate columns.
     */
    public static final    String LOAD_DATE          = "loadDate";
    public static final    String LOAD_TIME          = "loadTime";
    public static final    String UNLOAD_DATE        = "unloadDate";
    public static final    String UNLOAD_TIME        = "unloadTime";
    public static final    String PURCHASER          = "purchaser";
    public static final    String NOTE               = "note";
    public static final    String ADDITIONAL_NOTE    = "additionalNote";
    public static final    String DOSSIER            = "dossier";
    public static final    String TRAVEL_NR          = "travelNr";
    public static final    String DELIVERY_NOTE_NR   = "deliveryNoteNr";
    public static final    String LOAD_INFO          = "loadInfo";
    public static final    String UNLOAD_INFO        = "unloadInfo";
    /**
     * WEIGHT, VOLUME and LOADING_METER are REAL columns but are read back with getFloat, so their
     * values return at float precision.
     */
    public static final    String WEIGHT             = "weight";
    public static final    String VOLUME             = "volume";
    public static final    String LOADING_METER      = "loadingMeter";
    public static final    String PALLETS            = "pallets";

    /**
     * _id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row. No other column
     * carries a UNIQUE or NOT NULL constraint, so duplicates and nulls are accepted everywhere
     * else.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
            ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            SERVER_ID          + " INTEGER, " +
            NR                 + " INTEGER, " +
            CUSTOMER_NR        + " INTEGER, " +
            CUSTOMER_NAME      + " TEXT, " +
            CUSTOMER_NAME2     + " TEXT, " +
            CUSTOMER_STREET    + " TEXT, " +
            CUSTOMER_ZIP       + " TEXT, " +
            CUSTOMER_CITY      + " TEXT, " +
            CUSTOMER_COUNTRY   + " TEXT, " +
            LOAD_NAME          + " TEXT, " +
            LOAD_NAME2         + " TEXT, " +
            LOAD_STREET        + " TEXT, " +
            LOAD_ZIP           + " TEXT, " +
            LOAD_CITY          + " TEXT, " +
            LOAD_COUNTRY       + " TEXT, " +
            LOAD_PHONE         + " TEXT, " +
            UNLOAD_NAME        + " TEXT, " +
            UNLOAD_NAME2       + " TEXT, " +
            UNLOAD_STREET      + " TEXT, " +
            UNLOAD_ZIP         + " TEXT, " +
            UNLOAD_CITY        + " TEXT, " +
            UNLOAD_COUNTRY     + " TEXT, " +
            UNLOAD_PHONE       + " TEXT, " +
            LOAD_DATE          + " INTEGER, " +
            LOAD_TIME          + " TEXT, " +
            UNLOAD_DATE        + " INTEGER, " +
            UNLOAD_TIME        + " TEXT, " +
            PURCHASER          + " TEXT, " +
            NOTE               + " TEXT, " +
            ADDITIONAL_NOTE    + " TEXT, " +
            DOSSIER            + " TEXT, " +
            TRAVEL_NR          + " TEXT, " +
            DELIVERY_NOTE_NR   + " TEXT, " +
            LOAD_INFO          + " TEXT, " +
            UNLOAD_INFO        + " TEXT, " +
            WEIGHT             + " REAL, " +
            VOLUME             + " REAL, " +
            LOADING_METER      + " REAL, " +
            PALLETS            + " INTEGER );";

    /**
     * IF EXISTS lets the drop succeed even on a database where the table was never created.
     */
    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Assigned once in the constructor and shared by every instance method; this class never
     * closes it.
     */
    private SQLiteDatabase db       = null;
    private DatabaseHelper dbHelper = null;




    /**
     * The database handle is fetched here once, so later calls reuse it instead of opening the
     * database per call.
     */
    public DispoOrderTable(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);

        this.db = this.dbHelper.getWritableDatabase();
    }



    /**
     * Passing 0 as the old version makes onUpgrade take its oldVersion < 21 branch, so a new
     * database gets the table from the same statement as an upgrade from an old one.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Only versions below 21 receive a statement. For example, oldVersion 20 creates the table,
     * while oldVersion 21 or higher runs nothing and only logs. A later schema change would need
     * its own oldVersion check here, because the existing branch runs only for databases below 21.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 21) {
            // This repeats TABLE_CREATE column for column, so a column change has to be made in
            // both places. Without IF NOT EXISTS it throws if the table already exists, so it
            // depends on the version check running it once per database.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            ID                 + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            SERVER_ID          + " INTEGER, " +
                            NR                 + " INTEGER, " +
                            CUSTOMER_NR        + " INTEGER, " +
                            CUSTOMER_NAME      + " TEXT, " +
                            CUSTOMER_NAME2     + " TEXT, " +
                            CUSTOMER_STREET    + " TEXT, " +
                            CUSTOMER_ZIP       + " TEXT, " +
                            CUSTOMER_CITY      + " TEXT, " +
                            CUSTOMER_COUNTRY   + " TEXT, " +
                            LOAD_NAME          + " TEXT, " +
                            LOAD_NAME2         + " TEXT, " +
                            LOAD_STREET        + " TEXT, " +
                            LOAD_ZIP           + " TEXT, " +
                            LOAD_CITY          + " TEXT, " +
                            LOAD_COUNTRY       + " TEXT, " +
                            LOAD_PHONE         + " TEXT, " +
                            UNLOAD_NAME        + " TEXT, " +
                            UNLOAD_NAME2       + " TEXT, " +
                            UNLOAD_STREET      + " TEXT, " +
                            UNLOAD_ZIP         + " TEXT, " +
                            UNLOAD_CITY        + " TEXT, " +
                            UNLOAD_COUNTRY     + " TEXT, " +
                            UNLOAD_PHONE       + " TEXT, " +
                            LOAD_DATE          + " INTEGER, " +
                            LOAD_TIME          + " TEXT, " +
                            UNLOAD_DATE        + " INTEGER, " +
                            UNLOAD_TIME        + " TEXT, " +
                            PURCHASER          + " TEXT, " +
                            NOTE               + " TEXT, " +
                            ADDITIONAL_NOTE    + " TEXT, " +
                            DOSSIER            + " TEXT, " +
                            TRAVEL_NR          + " TEXT, " +
                            DELIVERY_NOTE_NR   + " TEXT, " +
                            LOAD_INFO          + " TEXT, " +
                            UNLOAD_INFO        + " TEXT, " +
                            WEIGHT             + " REAL, " +
                            VOLUME             + " REAL, " +
                            LOADING_METER      + " REAL, " +
                            PALLETS            + " INTEGER );"
            );
            Log.i(TAG, "Tabelle Auftrag (Dispo) wurde erstellt.");
        }
        // Logged on every call, including calls where no statement ran.
        Log.i(TAG, "Tabelle Auftrag (Dispo) wurde geupdatet.");
    }



    ///////////////////////////////////////////////////////////////////////////
    //  INSERT, UPDATE
    ////

    public long insert(DispoOrderModel model) {
        // The helper leaves out _id, so SQLite assigns the key. The new id comes back only as the
        // return value (-1 on failure) and is not written into the model, so callers that later
        // update or delete by id must store it themselves.
        ContentValues values = dispoOrderModelToContentValues(model);
        return this.db.insert(TABLE_NAME, null, values);
    }



    public int update(DispoOrderModel model) {
        // Matches on the local _id, which is the primary key, so the result is 0 or 1. A model
        // whose id matches no row changes nothing and returns 0. On a match, every other column is
        // overwritten with the model's current values, including null strings.
        String whereClause = ID + "=" + model.getId();
        ContentValues values = dispoOrderModelToContentValues(model);

        return this.db.update(TABLE_NAME, values, whereClause, null);
    }





    ///////////////////////////////////////////////////////////////////////////
    //  SELECT
    ////

    public DispoOrderModel get(long id) {
        // Looks up by the local primary key, so at most one row can match; returns null when none
        // does.
        String selection = ID + "=" + Long.toString(id);
        return query(selection, null);
    }



    public DispoOrderModel getWithServerId(int serverId) {
        // serverId has no UNIQUE constraint. If several rows share it, the single-row query
        // returns whichever one SQLite yields first, since no order is given.
        String selection = SERVER_ID + "=" + Integer.toString(serverId);
        return query(selection, null);
    }



    public DispoOrderModel getWithNr(int nr) {
        // nr is not unique either, so with duplicate numbers the returned row is whichever SQLite
        // yields first.
        String selection = NR + "=" + Integer.toString(nr);
        return query(selection, null);
    }



    /**
     * The limit "1" keeps the cursor to at most one row. On an empty cursor moveToFirst leaves it
     * after the last row, and that is how the null "no match" result is detected. A null selection
     * matches every row. The model is fully built before the cursor is closed.
     */
    private DispoOrderModel query(String selection, String orderBy) {
        Cursor cursor = this.db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");

        cursor.moveToFirst();
        DispoOrderModel model = (!cursor.isAfterLast()) ? cursorToDispoOrderModel(cursor) : null;
        cursor.close();
        return model;
    }



    /**
     * A null limit means no LIMIT clause. The result is an empty list, never null, when nothing
     * matches. Rows come in orderBy order or, when it is null, in whatever order SQLite returns
     * them.
     */
    private List<DispoOrderModel> query(String selection, String orderBy, String limit) {
        Cursor cursor = this.db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<DispoOrderModel> modelArray = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DispoOrderModel model = cursorToDispoOrderModel(cursor);
            modelArray.add(model);
            cursor.moveToNext();
        }

        cursor.close();
        return modelArray;
    }






    ///////////////////////////////////////////////////////////////////////////
    //  DELETE
    ////

    public int delete(DispoOrderModel model) {
        // Deletes by local _id; returns the number of rows removed, 0 or 1.
        String whereClause = ID + "=" + model.getId();
        return this.db.delete(TABLE_NAME, whereClause, null);
    }



    /**
     * Although it takes a plain int, this overload deletes by serverId, not by _id. It removes
     * every row sharing that serverId and returns the count: two rows with serverId 7 make
     * delete(7) return 2.
     */
    public int delete(int serverId) {
        String whereClause = SERVER_ID + "=" + serverId;
        return this.db.delete(TABLE_NAME, whereClause, null);
    }





    ///////////////////////////////////////////////////////////////////////////
    //  HELPER
    ////

    private DispoOrderModel cursorToDispoOrderModel(Cursor cursor) {
        // Reads the cursor's current row by column name, so it does not depend on column order.
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
        // result. Both query methods pass null as the column list, which selects every column.
        DispoOrderModel model = new DispoOrderModel();
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        model.setServerId(cursor.getInt(cursor.getColumnIndexOrThrow(SERVER_ID)));
        model.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        model.setCustomerNr(cursor.getInt(cursor.getColumnIndexOrThrow(CUSTOMER_NR)));
        model.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOMER_NAME)));
        model.setCustomerName2(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOMER_NAME2)));
        model.setCustomerStreet(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOMER_STREET)));
        model.setCustomerZip(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOMER_ZIP)));
        model.setCustomerCity(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOMER_CITY)));
        model.setCustomerCountry(cursor.getString(cursor.getColumnIndexOrThrow(CUSTOMER_COUNTRY)));
        model.setLoadName(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_NAME)));
        model.setLoadName2(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_NAME2)));
        model.setLoadStreet(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_STREET)));
        model.setLoadZip(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ZIP)));
        model.setLoadCity(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_CITY)));
        model.setLoadCountry(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_COUNTRY)));
        model.setLoadPhone(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_PHONE)));
        model.setUnloadName(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_NAME)));
        model.setUnloadName2(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_NAME2)));
        model.setUnloadStreet(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_STREET)));
        model.setUnloadZip(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ZIP)));
        model.setUnloadCity(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_CITY)));
        model.setUnloadCountry(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_COUNTRY)));
        model.setUnloadPhone(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_PHONE)));
        // The date columns are INTEGER, so they are read as long to keep the full 64-bit value.
        model.setLoadDate(cursor.getLong(cursor.getColumnIndexOrThrow(LOAD_DATE)));
        model.setLoadTime(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_TIME)));
        model.setUnloadDate(cursor.getLong(cursor.getColumnIndexOrThrow(UNLOAD_DATE)));
        model.setUnloadTime(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_TIME)));
        model.setPurchaser(cursor.getString(cursor.getColumnIndexOrThrow(PURCHASER)));
        model.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        model.setAdditionalNote(cursor.getString(cursor.getColumnIndexOrThrow(ADDITIONAL_NOTE)));
        model.setDossier(cursor.getString(cursor.getColumnIndexOrThrow(DOSSIER)));
        model.setTravelNr(cursor.getString(cursor.getColumnIndexOrThrow(TRAVEL_NR)));
        model.setDeliveryNoteNr(cursor.getString(cursor.getColumnIndexOrThrow(DELIVERY_NOTE_NR)));
        model.setLoadInfo(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_INFO)));
        model.setUnloadInfo(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_INFO)));
        // getFloat narrows the stored REAL value to float.
        model.setWeight(cursor.getFloat(cursor.getColumnIndexOrThrow(WEIGHT)));
        model.setVolume(cursor.getFloat(cursor.getColumnIndexOrThrow(VOLUME)));
        model.setLoadingMeter(cursor.getFloat(cursor.getColumnIndexOrThrow(LOADING_METER)));
        model.setPallets(cursor.getInt(cursor.getColumnIndexOrThrow(PALLETS)));

        return model;
    }



    private ContentValues dispoOrderModelToContentValues(DispoOrderModel model) {
        // _id is left out, so insert lets SQLite assign it and update never changes a row's key.
        // Every key put here must be a column of the table; an unknown name makes the insert or
        // update fail.
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, model.getServerId());
        values.put(NR, model.getNr());
        values.put(CUSTOMER_NR, model.getCustomerNr());
        values.put(CUSTOMER_NAME, model.getCustomerName());
        values.put(CUSTOMER_NAME2, model.getCustomerName2());
        values.put(CUSTOMER_STREET, model.getCustomerStreet());
        values.put(CUSTOMER_ZIP, model.getCustomerZip());
        values.put(CUSTOMER_CITY, model.getCustomerCity());
        values.put(CUSTOMER_COUNTRY, model.getCustomerCountry());
        values.put(LOAD_NAME, model.getLoadName());
        values.put(LOAD_NAME2, model.getLoadName2());
        values.put(LOAD_STREET, model.getLoadStreet());
        values.put(LOAD_ZIP, model.getLoadZip());
        values.put(LOAD_CITY, model.getLoadCity());
        values.put(LOAD_COUNTRY, model.getLoadCountry());
        values.put(LOAD_PHONE, model.getLoadPhone());
        values.put(UNLOAD_NAME, model.getUnloadName());
        values.put(UNLOAD_NAME2, model.getUnloadName2());
        values.put(UNLOAD_STREET, model.getUnloadStreet());
        values.put(UNLOAD_ZIP, model.getUnloadZip());
        values.put(UNLOAD_CITY, model.getUnloadCity());
        values.put(UNLOAD_COUNTRY, model.getUnloadCountry());
        values.put(UNLOAD_PHONE, model.getUnloadPhone());
        values.put(LOAD_DATE, model.getLoadDate());
        values.put(LOAD_TIME, model.getLoadTime());
        values.put(UNLOAD_DATE, model.getUnloadDate());
        values.put(UNLOAD_TIME, model.getUnloadTime());
        values.put(PURCHASER, model.getPurchaser());
        values.put(NOTE, model.getNote());
        values.put(ADDITIONAL_NOTE, model.getAdditionalNote());
        values.put(DOSSIER, model.getDossier());
        values.put(TRAVEL_NR, model.getTravelNr());
        values.put(DELIVERY_NOTE_NR, model.getDeliveryNoteNr());
        values.put(LOAD_INFO, model.getLoadInfo());
        values.put(UNLOAD_INFO, model.getUnloadInfo());
        values.put(WEIGHT, model.getWeight());
        values.put(VOLUME, model.getVolume());
        values.put(LOADING_METER, model.getLoadingMeter());
        values.put(PALLETS, model.getPallets());

        return values;
    }
}
