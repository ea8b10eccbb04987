/*
 * Maps order-add records between OrderAddModel objects and the SQLite table orderAdd. The static
 * onCreate and onUpgrade build the schema in version steps. An instance holds the shared writable
 * database and offers insert, update, lookup by id, listing, counting and deletion. Every write
 * goes through sendModelToContentValues and every read through cursorToSendModel, so the two must
 * cover the same columns; the effort and skip lists are kept as JSON text in one column each.
 * Reads need all migration steps to have run, because each column is looked up by name and a
 * missing column makes the read throw.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderAddModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.module.order.enums.AddressOrigin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderAddTable {

    /**
     * Tag for the log lines written during schema creation and upgrade.
     */
    private static final String TAG = OrderAddTable.class.getSimpleName();

    /**
     * Table name used by every statement and query in this class.
     */
    private static final String TABLE_NAME = "orderAdd";

    /**
     * The row key reuses the Android BaseColumns id name. It is never written from the model, so
     * SQLite assigns it on insert through AUTOINCREMENT.
     */
    private static final String ID = BaseColumns._ID;
    private static final String MANDATOR_NR = "mandatorNr";
    private static final String ORDER_VARIANT_NR = "orderVariantNr";
    private static final String VEHICLE_NR = "vehicleNr";
    private static final String TRAILER_NR = "trailerNr";
    private static final String PERSON_NR = "personNr";
    private static final String DATE = "date";
    private static final String TIME_FROM = "timeFrom";
    private static final String TIME_TO = "timeTo";
    private static final String CONTACT_NAME = "contactName";
    private static final String CONTACT_PHONE = "contactPhone";
    private static final String NOTE = "note";
    private static final String SEND_TO_DEVICE = "sendToDevice";
    private static final String PRO_MOBILE_CARD = "proMobileCard";
    private static final String CUSTOMER_NR = "customerNr";

    /**
     * This column and the ones below it are not in the base CREATE statement. They exist only
     * after the ALTER TABLE steps in onUpgrade have run.
     */
    private static final String CONSTRUCTIONAREA_ID = "constructionAreaId";

    /**
     * The load and unload address groups mirror each other column for column. Their origin columns
     * hold the text value of an AddressOrigin, not the enum itself.
     */
    private static final String LOAD_ADDRESS_ORIGIN = "loadAddressOrigin";
    private static final String LOAD_ADDRESS_NR_ORIGIN_CODE = "loadAddressOriginCode";
    private static final String LOAD_ADDRESS_NR = "loadAddressNr";
    private static final String LOAD_ADDRESS_NAME = "loadAddressName";
    private static final String LOAD_ADDRESS_NAME2 = "loadAddressName2";
    private static final String LOAD_ADDRESS_STREET = "loadAddressStreet";
    private static final String LOAD_ADDRESS_ZIP = "loadAddressZip";
    private static final String LOAD_ADDRESS_CITY = "loadAddressCity";
    private static final String LOAD_ADDRESS_COUNTRY = "loadAddressCountry";

    private static final String UNLOAD_ADDRESS_ORIGIN = "unloadAddressOrigin";
    private static final String UNLOAD_ADDRESS_NR_ORIGIN_CODE = "unloadAddressOriginCode";
    private static final String UNLOAD_ADDRESS_NR = "unloadAddressNr";
    private static final String UNLOAD_ADDRESS_NAME = "unloadAddressName";
    private static final String UNLOAD_ADDRESS_NAME2 = "unloadAddressName2";
    private static final String UNLOAD_ADDRESS_STREET = "unloadAddressStreet";
    private static final String UNLOAD_ADDRESS_ZIP = "unloadAddressZip";
    private static final String UNLOAD_ADDRESS_CITY = "unloadAddressCity";
    private static final String UNLOAD_ADDRESS_COUNTRY = "unloadAddressCountry";

    private static final String DUMP_NR = "dumpNr";
    private static final String MATERIALTYPE_NR = "materialTypeNr";

    private static final String MATERIAL_ON_CUSTOMER = "materialOnCustomer";

    /**
     * Holds a JSON array of OrderEffortModel, written and parsed with Gson.
     */
    private static final String ORDER_EFFORTS = "orderEfforts";

    /**
     * Holds a JSON array of OrderSkipModel, written and parsed with Gson.
     */
    private static final String ORDER_SKIPS = "orderSkips";

    /**
     * Base schema with eight columns, the same as the first step of onUpgrade. A table created
     * from this statement alone lacks the columns that later steps add and that cursorToSendModel
     * reads.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    VEHICLE_NR + " TEXT, " +
                    DATE + " TEXT, " +
                    TIME_FROM + " INTEGER, " +
                    TIME_TO + " INTEGER, " +
                    CUSTOMER_NR + " INTEGER, " +
                    NOTE + " TEXT, " +
                    PRO_MOBILE_CARD + " INTEGER );";

    /**
     * Uses IF EXISTS so the drop does not fail on a database where the table was never created.
     */
    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Both fields are set once in the constructor. db is the writable database taken from the
     * shared helper instance, and every instance method runs its statements on it.
     */
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    /**
     * Fetches the writable database once, so later calls reuse it rather than asking the helper
     * each time.
     */
    public OrderAddTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Treats a fresh database as an upgrade from version 0, so every step in onUpgrade runs and a
     * new table gets the same columns as a fully upgraded one. The 98 passed as the target is not
     * read by onUpgrade.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Runs each migration step whose threshold is above oldVersion, in ascending order, and
     * ignores newVersion. For example, oldVersion 72 skips the first two steps and runs the steps
     * below 75 and 77, which add four columns; oldVersion 0 runs all four steps. The order matters
     * because ALTER TABLE needs the table from the first step, and SQLite fails when a column is
     * added that already exists.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        // Creates the table with the base columns, identical to TABLE_CREATE.
        if (oldVersion < 39) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + VEHICLE_NR + " TEXT, " + DATE + " TEXT, " + TIME_FROM + " INTEGER, " + TIME_TO + " INTEGER, " + CUSTOMER_NR + " INTEGER, " + NOTE + " TEXT, " + PRO_MOBILE_CARD + " INTEGER );");
            Log.i(TAG, "Tabelle OrderAdd wurde erstellt.");
        }
        // Adds the contact, construction area, both address groups, dump, material type and JSON
        // list columns. The DEFAULT of 0 or empty text fills rows that already exist, so reads of
        // older rows do not hit NULL in these columns.
        if (oldVersion < 71) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MANDATOR_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ORDER_VARIANT_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONTACT_NAME + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONTACT_PHONE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONSTRUCTIONAREA_ID + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_ORIGIN + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_NR_ORIGIN_CODE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_NAME + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_NAME2 + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_STREET + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_ZIP + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_CITY + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_COUNTRY + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_ORIGIN + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_NR_ORIGIN_CODE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_NAME + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_NAME2 + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_STREET + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_ZIP + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_CITY + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_COUNTRY + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MATERIALTYPE_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ORDER_EFFORTS + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ORDER_SKIPS + " TEXT DEFAULT ''");
        }
        // Adds the material-on-customer flag and the trailer number, both defaulting to 0 for
        // existing rows.
        if (oldVersion < 75) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MATERIAL_ON_CUSTOMER + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TRAILER_NR + " INTEGER DEFAULT 0");
        }
        // Adds the person number and the send-to-device flag, both defaulting to 0 for existing
        // rows.
        if (oldVersion < 77) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PERSON_NR + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SEND_TO_DEVICE + " INTEGER DEFAULT 0");
        }

        // Logged on every call, even when oldVersion is 77 or higher and no step ran.
        Log.i(TAG, "Tabelle OrderAdd wurde geupdatet.");
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. The model's
     * own id is not written, so the returned value is the only place the new key appears.
     */
    public long insert(OrderAddModel orderAddModel) {
        ContentValues values = sendModelToContentValues(orderAddModel);
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Overwrites every mapped column of the row whose id equals the model's id. It returns the
     * number of rows changed, which is 0 when no row has that id, and in that case nothing is
     * inserted.
     */
    public int update(OrderAddModel orderAddModel) {
        String where = ID + "=" + orderAddModel.getId();
        ContentValues values = sendModelToContentValues(orderAddModel);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * Returns null when no row has the given id, through the single-row query.
     */
    public OrderAddModel get(long id) {
        String where = ID + "=" + id;
        return query(where, null);
    }

    /**
     * Holt alle Eintraege
     *
     * @return List<OrderAddModel> mit den Eintraegen
     */
    public List<OrderAddModel> getAll() {
        // Sorts ascending on the date column with no filter and no limit, so every row is
        // returned.
        String orderBy = DATE + " ASC";
        return query(null, orderBy, null);
    }

    /**
     * Single-row variant: the query is limited to "1" row. On an empty result, moveToFirst leaves
     * the cursor after the last row, so the method returns null instead of reading a row that is
     * not there. The cursor is closed on both paths.
     */
    private OrderAddModel query(String where, String orderBy) {
        Cursor mCursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, "1");
        mCursor.moveToFirst();

        OrderAddModel orderAddModel = null;
        if (!mCursor.isAfterLast()) {
            orderAddModel = cursorToSendModel(mCursor);
        }
        mCursor.close();
        return orderAddModel;
    }

    /**
     * List variant: walks the cursor from the first row until it is after the last, converting
     * each row. An empty result gives an empty list, never null, and a null limit returns all
     * matching rows.
     */
    private List<OrderAddModel> query(String where, String orderBy, String limit) {
        Cursor mCursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, limit);

        List<OrderAddModel> modelList = new ArrayList<OrderAddModel>();

        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            modelList.add(cursorToSendModel(mCursor));
            mCursor.moveToNext();
        }

        mCursor.close();
        return modelList;
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries without loading them into models.
     */
    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Deletes the row with the given id. Because the id is the primary key, at most one row
     * matches.
     */
    public int delete(long id) {
        String where = ID + "=" + id;
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Removes every row of the table; the table and its columns stay in place.
     */
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Builds a model from the row the cursor currently points to, so the caller must have moved
     * the cursor onto a row first. Each column is found with getColumnIndexOrThrow, so a database
     * missing any migrated column throws IllegalArgumentException here instead of returning a
     * partly filled model.
     */
    private OrderAddModel cursorToSendModel(Cursor cursor) {
        OrderAddModel orderAddModel = new OrderAddModel();
        orderAddModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));

        orderAddModel.setMandatorNr(cursor.getInt(cursor.getColumnIndexOrThrow(MANDATOR_NR)));
        orderAddModel.setOrderVariantNr(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_VARIANT_NR)));
        orderAddModel.setVehicleNr(cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_NR)));
        orderAddModel.setTrailerNr(cursor.getInt(cursor.getColumnIndexOrThrow(TRAILER_NR)));
        orderAddModel.setPersonNr(cursor.getInt(cursor.getColumnIndexOrThrow(PERSON_NR)));
        // Date and both times are read as long, matching the long getters used on write.
        orderAddModel.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DATE)));
        orderAddModel.setTimeFrom(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_FROM)));
        orderAddModel.setTimeTo(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_TO)));
        orderAddModel.setContactName(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_NAME)));
        orderAddModel.setContactPhone(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_PHONE)));
        orderAddModel.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        // Flags are stored as integers, and any value above 0 counts as true. The 1 and 0 written
        // for a boolean therefore come back as true and false.
        orderAddModel.setSendToDevice(cursor.getInt(cursor.getColumnIndexOrThrow(SEND_TO_DEVICE)) > 0);
        orderAddModel.setProMobileCard(cursor.getInt(cursor.getColumnIndexOrThrow(PRO_MOBILE_CARD)) > 0);
        orderAddModel.setCustomerNr(cursor.getInt(cursor.getColumnIndexOrThrow(CUSTOMER_NR)));
        orderAddModel.setConstructionAreaId(cursor.getInt(cursor.getColumnIndexOrThrow(CONSTRUCTIONAREA_ID)));

        // The stored origin text is passed to AddressOrigin.getAddressOrigin to rebuild the enum
        // that was written through getValue.
        orderAddModel.setLoadAddressOrigin(AddressOrigin.getAddressOrigin(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_ORIGIN))));
        orderAddModel.setLoadAddressNrOriginCode(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_NR_ORIGIN_CODE)));
        orderAddModel.setLoadNr(cursor.getInt(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_NR)));
        orderAddModel.setLoadName(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_NAME)));
        orderAddModel.setLoadName2(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_NAME2)));
        orderAddModel.setLoadStreet(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_STREET)));
        orderAddModel.setLoadZip(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_ZIP)));
        orderAddModel.setLoadCity(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_CITY)));
        orderAddModel.setLoadCountry(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_COUNTRY)));

        orderAddModel.setUnloadAddressOrigin(AddressOrigin.getAddressOrigin(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_ORIGIN))));
        orderAddModel.setUnloadAddressNrOriginCode(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_NR_ORIGIN_CODE)));
        orderAddModel.setUnloadNr(cursor.getInt(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_NR)));
        orderAddModel.setUnloadName(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_NAME)));
        orderAddModel.setUnloadName2(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_NAME2)));
        orderAddModel.setUnloadStreet(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_STREET)));
        orderAddModel.setUnloadZip(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_ZIP)));
        orderAddModel.setUnloadCity(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_CITY)));
        orderAddModel.setUnloadCountry(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_COUNTRY)));

        orderAddModel.setDumpNr(cursor.getInt(cursor.getColumnIndexOrThrow(DUMP_NR)));
        orderAddModel.setMaterialTypeNr(cursor.getInt(cursor.getColumnIndexOrThrow(MATERIALTYPE_NR)));

        // Tests != 0 rather than > 0, so only a stored 0 reads as false here.
        orderAddModel.setMaterialOnCustomer(cursor.getInt(cursor.getColumnIndexOrThrow(MATERIAL_ON_CUSTOMER)) != 0);

        // Parses the effort JSON into a typed list; the TypeToken keeps the element type that
        // erasure would otherwise lose. Any parse error is swallowed and the model's efforts stay
        // as the model set them. For rows that kept the empty-text default, Gson returns null, so
        // null is set.
        try {
            String orderEfforts = cursor.getString(cursor.getColumnIndexOrThrow(ORDER_EFFORTS));
            Type listType = new TypeToken<List<OrderEffortModel>>() {
            }.getType();
            List<OrderEffortModel> orderEffortModels = new Gson().fromJson(orderEfforts, listType);
            orderAddModel.setOrderEfforts((orderEffortModels));
        } catch (Exception ignored) {
        }
        // Parses the skip list the same way, with the same fallback on failure and null for empty
        // text.
        try {
            String orderSkips = cursor.getString(cursor.getColumnIndexOrThrow(ORDER_SKIPS));
            Type listType = new TypeToken<List<OrderSkipModel>>() {
            }.getType();
            List<OrderSkipModel> orderSkipModels = new Gson().fromJson(orderSkips, listType);
            orderAddModel.setOrderSkips((orderSkipModels));
        } catch (Exception ignored) {
        }

        return orderAddModel;
    }

    /**
     * Maps the model to column values for both insert and update. ID is left out, so inserts get a
     * new key and updates keep the row's key. Both address origins must be non-null, since
     * getValue is called on them directly.
     */
    private ContentValues sendModelToContentValues(OrderAddModel orderAddModel) {
        ContentValues values = new ContentValues();
        values.put(MANDATOR_NR, orderAddModel.getMandatorNr());
        values.put(ORDER_VARIANT_NR, orderAddModel.getOrderVariantNr());
        values.put(VEHICLE_NR, orderAddModel.getVehicleNr());
        values.put(TRAILER_NR, orderAddModel.getTrailerNr());
        values.put(PERSON_NR, orderAddModel.getPersonNr());
        values.put(DATE, orderAddModel.getDate());
        values.put(TIME_FROM, orderAddModel.getTimeFrom());
        values.put(TIME_TO, orderAddModel.getTimeTo());
        values.put(CONTACT_NAME, orderAddModel.getContactName());
        values.put(CONTACT_PHONE, orderAddModel.getContactPhone());
        values.put(NOTE, orderAddModel.getNote());
        // Boolean values are bound as 1 or 0. The > 0 check on read turns them back into booleans.
        values.put(SEND_TO_DEVICE, orderAddModel.isSendToDevice());
        values.put(PRO_MOBILE_CARD, orderAddModel.isProMobileCard());
        values.put(CUSTOMER_NR, orderAddModel.getCustomerNr());
        values.put(CONSTRUCTIONAREA_ID, orderAddModel.getConstructionAreaId());

        values.put(LOAD_ADDRESS_ORIGIN, orderAddModel.getLoadAddressOrigin().getValue());
        values.put(LOAD_ADDRESS_NR_ORIGIN_CODE, orderAddModel.getLoadAddressNrOriginCode());
        values.put(LOAD_ADDRESS_NR, orderAddModel.getLoadNr());
        values.put(LOAD_ADDRESS_NAME, orderAddModel.getLoadName());
        values.put(LOAD_ADDRESS_NAME2, orderAddModel.getLoadName2());
        values.put(LOAD_ADDRESS_STREET, orderAddModel.getLoadStreet());
        values.put(LOAD_ADDRESS_ZIP, orderAddModel.getLoadZip());
        values.put(LOAD_ADDRESS_CITY, orderAddModel.getLoadCity());
        values.put(LOAD_ADDRESS_COUNTRY, orderAddModel.getLoadCountry());

        values.put(UNLOAD_ADDRESS_ORIGIN, orderAddModel.getUnloadAddressOrigin().getValue());
        values.put(UNLOAD_ADDRESS_NR_ORIGIN_CODE, orderAddModel.getUnloadAddressNrOriginCode());
        values.put(UNLOAD_ADDRESS_NR, orderAddModel.getUnloadNr());
        values.put(UNLOAD_ADDRESS_NAME, orderAddModel.getUnloadName());
        values.put(UNLOAD_ADDRESS_NAME2, orderAddModel.getUnloadName2());
        values.put(UNLOAD_ADDRESS_STREET, orderAddModel.getUnloadStreet());
        values.put(UNLOAD_ADDRESS_ZIP, orderAddModel.getUnloadZip());
        values.put(UNLOAD_ADDRESS_CITY, orderAddModel.getUnloadCity());
        values.put(UNLOAD_ADDRESS_COUNTRY, orderAddModel.getUnloadCountry());

        values.put(DUMP_NR, orderAddModel.getDumpNr());
        values.put(MATERIALTYPE_NR, orderAddModel.getMaterialTypeNr());

        values.put(MATERIAL_ON_CUSTOMER, orderAddModel.isMaterialOnCustomer());

        // Gson writes a null efforts list as the text null, which reads back as null. If
        // serialization throws, the column is left out of the values: an insert then keeps the
        // empty-text default, and an update keeps the JSON already stored.
        try {
            String orderEfforts = new Gson().toJson(orderAddModel.getOrderEfforts());
            values.put(ORDER_EFFORTS, orderEfforts);
        } catch (Exception ignored) {
        }
        // Serializes the skip list the same way; on failure the column is omitted, with the same
        // effect on insert and update.
        try {
            String orderSkips = new Gson().toJson(orderAddModel.getOrderSkips());
            values.put(ORDER_SKIPS, orderSkips);
        } catch (Exception ignored) {
        }

        return values;
    }

}
