/*
 * Stores order skip records in a local SQLite table, and creates and migrates that table's schema.
 * onCreate replays every onUpgrade step from version 0, so a new install ends up with the same
 * columns as an upgraded one: TABLE_CREATE builds the base table and the ALTER steps add every
 * later column. The constructor opens one writable database handle, and every instance method then
 * uses that handle. All writes turn a model into ContentValues through
 * orderSkipModelToContentValues, and all reads turn cursor rows into models through
 * cursorToOrderSkipModel. Lookups build a where clause from an id or order number and pass it to
 * one of two private query overloads: one returns a single row, the other a list.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.order.enums.MovementType;

import java.util.ArrayList;
import java.util.List;

/**
 * ORDER_SKIP-Tabelle (Auftrag)
 */
public class OrderSkipTable {

    // Tabellenname
    private static final String TABLE_NAME = "order_skip";

    // Spaltenname
    public static final String ID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT
    /**
     * Business identifier of the order skip, kept apart from the local row key in _id; get(int)
     * looks rows up by this column.
     */
    public static final String ORDER_SKIP_ID = "orderSkipId"; // INTEGER
    public static final String ORDER_NR = "orderNr"; // INTEGER
    public static final String MOVEMENT_TYPE = "movementType"; // TEXT
    public static final String SKIP_ID = "skipId"; // INTEGER
    public static final String SKIP_NR = "skipNr"; // TEXT
    public static final String SKIP_DESCRIPTION = "skipDescription"; // TEXT
    public static final String SKIP_TYPE = "skipType"; // TEXT
    public static final String SKIP_VOLUME = "skipVolume"; // REAL
    /**
     * Holds a boolean as an INTEGER; the model's flag is written through ContentValues and read
     * back as true for any nonzero value.
     */
    public static final String SKIP_WITH_NR = "skipWithNr"; // INTEGER
    /**
     * Not part of TABLE_CREATE; the column exists only after the oldVersion < 31 step in onUpgrade
     * has run, and that step gives existing rows an empty string.
     */
    public static final String SKIP2_NR = "skip2Nr"; // TEXT DEFAULT ''
    public static final String DUMP_NR = "dumpNr"; // INTEGER
    public static final String DUMP_DESCRIPTION = "dumpDescription"; // TEXT
    public static final String DUMP_NAME_1 = "dumpName"; // TEXT
    /**
     * Added by the oldVersion < 58 migration step rather than by TABLE_CREATE.
     */
    public static final String DUMP_NAME_2 = "dumpName2"; // TEXT DEFAULT ''
    public static final String DUMP_STREET = "dumpStreet"; // TEXT
    public static final String DUMP_ZIP = "dumpZip"; // TEXT
    public static final String DUMP_CITY = "dumpCity"; // TEXT
    public static final String DUMP_CONTACT_PERSON = "dumpContactPerson"; // TEXT
    public static final String DUMP_CONTACT_PHONE = "dumpContactPhone"; // TEXT
    /**
     * Stores the integer value of an AddressType; rows created before the oldVersion < 61 step get
     * 0, which cursorToOrderSkipModel passes to AddressType.getAddressType.
     */
    public static final String DUMP_ADDRESS_TYPE = "dumpAddressType"; // INTEGER DEFAULT 0
    public static final String DUMP_LATITUDE = "dumpLatitude"; // REAL DEFAULT 0
    public static final String DUMP_LONGITUDE = "dumpLongitude"; // REAL DEFAULT 0
    public static final String MATERIAL_NR = "materialNr"; // INTEGER
    public static final String MATERIAL_DESCRIPTION = "materialDescription"; // TEXT
    public static final String MATERIAL_UNIT = "materialUnit"; // TEXT
    public static final String MATERIAL_TO_CUSTOMER = "materialToCustomer"; // INTEGER
    public static final String NOTE = "note"; // TEXT
    /**
     * Added with UNLOAD_ID in the oldVersion < 52 step with default 0, so older rows read back a
     * load id of 0.
     */
    public static final String LOAD_ID = "loadId"; // INTEGER DEFAULT 0
    public static final String LOAD_NR = "loadNr"; // INTEGER
    public static final String LOAD_NAME = "loadName"; // TEXT
    public static final String LOAD_STREET = "loadStreet"; // TEXT
    public static final String LOAD_ZIP = "loadZip"; // TEXT
    public static final String LOAD_CITY = "loadCity"; // TEXT
    public static final String IS_LOAD_INTERIM_STORAGE = "isLoadInterimStorage"; // INTEGER
    /**
     * This column and the other storage, address type and coordinate columns below are added
     * together in the oldVersion < 61 migration block.
     */
    public static final String LOAD_STORAGE_CODE = "loadStorageCode"; //TEXT DEFAULT ''
    public static final String LOAD_STORAGE_NAME = "loadStorageName";// TEXT DEFAULT ''
    public static final String LOAD_ADDRESS_TYPE = "loadAddressType";// INTEGER DEFAULT 0
    public static final String LOAD_LATITUDE = "loadLatitude";// REAL DEFAULT 0
    public static final String LOAD_LONGITUDE = "loadLongitude";//REAL DEFAULT 0
    public static final String UNLOAD_ID = "unloadId"; // INTEGER DEFAULT 0
    public static final String UNLOAD_NR = "unloadNr"; // INTEGER
    public static final String UNLOAD_NAME = "unloadName"; // TEXT
    public static final String UNLOAD_STREET = "unloadStreet"; // TEXT
    public static final String UNLOAD_ZIP = "unloadZip";// TEXT
    public static final String UNLOAD_CITY = "unloadCity"; // TEXT
    public static final String IS_UNLOAD_INTERIM_STORAGE = "isUnloadInterimStorage"; // INTEGER
    public static final String UNLOAD_STORAGE_CODE = "unloadStorageCode"; // TEXT DEFAULT ''
    public static final String UNLOAD_STORAGE_NAME = "unloadStorageName"; // TEXT DEFAULT ''
    public static final String UNLOAD_ADDRESS_TYPE = "unloadAddressType"; // INTEGER DEFAULT 0
    public static final String UNLOAD_LATITUDE = "unloadLatitude"; // REAL DEFAULT 0
    public static final String UNLOAD_LONGITUDE = "unloadLongitude"; // REAL DEFAULT 0
    /**
     * Part of the base TABLE_CREATE statement, unlike the skip location columns that follow it.
     */
    public static final String MOVEMENT_PRIORITY = "movementPriority"; // INTEGER
    public static final String SKIP_LOCATION_ADDRESS_TYPE = "skipLocationAddressType"; // INTEGER DEFAULT 0
    public static final String SKIP_LOCATION_ID = "skipLocationId"; // INTEGER DEFAULT 0
    public static final String SKIP_LOCATION_LATITUDE = "skipLocationLatitude"; // REAL DEFAULT 0
    public static final String SKIP_LOCATION_LONGITUDE = "skipLocationLongitude"; // REAL DEFAULT 0


    /**
     * Writable handle opened once in the constructor; the insert, update, query and delete methods
     * all use it and never reopen it.
     */
    private SQLiteDatabase db;
    /**
     * Helper obtained through DatabaseHelper.getInstance; the constructor uses it to open the
     * database handle.
     */
    private DatabaseHelper dbHelper;

    // Tabellenerstellungstext
    public static final String TABLE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ORDER_SKIP_ID + " INTEGER, " +
            ORDER_NR + " INTEGER, " +
            MOVEMENT_TYPE + " TEXT, " +
            SKIP_ID + " INTEGER, " +
            SKIP_NR + " TEXT, " +
            SKIP_DESCRIPTION + " TEXT, " +
            SKIP_TYPE + " TEXT, " +
            SKIP_VOLUME + " REAL, " +
            SKIP_WITH_NR + " INTEGER, " +
            DUMP_NR + " INTEGER, " +
            DUMP_DESCRIPTION + " TEXT, " +
            DUMP_NAME_1 + " TEXT, " +
            DUMP_STREET + " TEXT, " +
            DUMP_ZIP + " TEXT, " +
            DUMP_CITY + " TEXT, " +
            DUMP_CONTACT_PERSON + " TEXT, " +
            DUMP_CONTACT_PHONE + " TEXT, " +
            MATERIAL_NR + " INTEGER, " +
            MATERIAL_DESCRIPTION + " TEXT, " +
            MATERIAL_UNIT + " TEXT, " +
            MATERIAL_TO_CUSTOMER + " INTEGER, " +
            NOTE + " TEXT, " +
            LOAD_NR + " INTEGER, " +
            LOAD_NAME + " TEXT, " +
            LOAD_STREET + " TEXT, " +
            LOAD_ZIP + " TEXT, " +
            LOAD_CITY + " TEXT, " +
            IS_LOAD_INTERIM_STORAGE + " INTEGER, " +
            UNLOAD_NR + " INTEGER, " +
            UNLOAD_NAME + " TEXT, " +
            UNLOAD_STREET + " TEXT, " +
            UNLOAD_ZIP + " TEXT, " +
            UNLOAD_CITY + " TEXT, " +
            IS_UNLOAD_INTERIM_STORAGE + " INTEGER, " +
            MOVEMENT_PRIORITY + " INTEGER " +
            ");";

    // Tabellenlöschtext
    public static final String TABLE_DROP =
        "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Tag
     */
    private static final String TAG = OrderSkipTable.class.getSimpleName();

    /**
     * Konstruktor
     *
     * @param context Context
     */
    public OrderSkipTable(Context context) {
        // Opening the writable database here means that just constructing this object opens the
        // database, before any query is made.
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * onCreate
     *
     * @param context Der Context
     * @param db      Die Datenbank
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        // Passing oldVersion 0 makes every condition in onUpgrade true, so the table is created
        // and then each later column is added in the same order an upgrade would use.
        onUpgrade(context, db, 0, 98);
    }

    /**
     * onUpdate
     * Update der DB Struktur
     *
     * @param context    Der Contetx
     * @param db         Die DB
     * @param oldVersion Die alte Version der DB
     * @param newVersion Die neue Versin der DB
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps are separate ifs, not else-ifs, so they add up. A database at version 29 runs
        // all five blocks, while one at version 55 runs only the < 58 and < 61 blocks. Table
        // creation has to come first because every ALTER below needs the table to exist.
        if (oldVersion < 30) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Auftragsmulden (Auftrag) wurde erstellt.");
        }

        if (oldVersion < 31) {
            // The default of '' gives rows that already exist an empty string instead of NULL, so
            // cursorToOrderSkipModel reads text rather than null for them.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SKIP2_NR + " TEXT DEFAULT ''");
        }

        if (oldVersion < 52) {
            // Both id columns get default 0, so rows created before this step read back 0 for the
            // load and unload ids.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ID + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ID + " INTEGER DEFAULT 0");
        }

        if (oldVersion < 58) {
            // Existing rows get an empty second dump name through the default.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_NAME_2 + " TEXT DEFAULT ''" );
        }

        if (oldVersion < 61) {
            // This block adds seventeen columns one ALTER at a time. If the block stops partway, a
            // later run with the same oldVersion would try to add the already added columns again.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_STORAGE_CODE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_STORAGE_NAME + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_ADDRESS_TYPE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_LATITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + LOAD_LONGITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_STORAGE_CODE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_STORAGE_NAME + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_ADDRESS_TYPE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_LATITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + UNLOAD_LONGITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SKIP_LOCATION_ADDRESS_TYPE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SKIP_LOCATION_ID + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SKIP_LOCATION_LATITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SKIP_LOCATION_LONGITUDE + " REAL DEFAULT 0");
            // The dump address type and coordinates are added at the same version as the load,
            // unload and skip location columns, so all four locations get coordinates together.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_ADDRESS_TYPE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_LATITUDE + " REAL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_LONGITUDE + " REAL DEFAULT 0");
        }

        // Logged on every call, including when oldVersion is 61 or more and no step has run.
        Log.i(TAG, "Tabelle Auftragsmulden (Auftrag) wurde geupdatet.");
    }

    /**
     * Insert
     *
     * @param orderSkip Das Auftragsmulden-Model (Auftrag)
     * @return Die letzte Zeile(DatenbankID)
     */
    public long insert(OrderSkipModel orderSkip) {
        // The content values never contain _id, so SQLite assigns the next AUTOINCREMENT key;
        // SQLiteDatabase.insert returns that row id, or -1 if the insert fails.
        ContentValues cv = orderSkipModelToContentValues(orderSkip);

        // The new row id is returned to the caller; this method does not set it on the model.
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Update
     *
     * @param orderSkip Das Auftragsmulden-Model (Auftrag)
     * @return Anzahl der updated rows
     */
    public int update(OrderSkipModel orderSkip) {
        // The where clause is built by string concatenation from the numeric row key. Every mapped
        // column is overwritten, and the result is 0 when no row has that id.
        String where = ID + "=" + orderSkip.getId();
        ContentValues cv = orderSkipModelToContentValues(orderSkip);

        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * Auftragsmulde abrufen
     *
     * @param id DatenbankID
     * @return Das Auftragsmulden-Model (Auftrag)
     */
    public OrderSkipModel get(long id) {
        // Overload choice depends on the argument type: a long argument selects this method and
        // matches the _id key, while an int selects get(int) and matches orderSkipId.
        String where = ID + "=" + id;
        return query(where, null);
    }

    /**
     * Auftragsmulde abrufen
     *
     * @param orderSkipId Auftragsmulden-ID (Auftragsmulde)
     * @return Das Auftragsmuldent-Model (Auftrag)
     */
    public OrderSkipModel get(int orderSkipId) {
        // If several rows share the same orderSkipId, the single-row query returns only one, and
        // the query gives no ordering to decide which.
        String where = ORDER_SKIP_ID + "=" + orderSkipId;
        return query(where, null);
    }

    /**
     * Auftragsmulde abrufen
     *
     * @param orderNr Auftragsnummer
     * @return Das Auftragsmuldent-Model (Auftrag)
     */
    public OrderSkipModel getByOrderId(int orderNr) {
        // Despite the method name, this matches the orderNr column. It returns only one row,
        // although getAllFromOrder shows that an order number can have several.
        String where = ORDER_NR + "=" + orderNr;
        return query(where, null);
    }

    /**
     * Alle Auftragsmulden abrufen (von Auftragsnummer)
     *
     * @param order Das Auftrag-Model
     * @return Liste der Auftragsmulden-Models(Auftrag)
     */
    public List<OrderSkipModel> getAllFromOrder(OrderModel order) {
        // No ordering or limit is set, so every row for the order's number is returned in whatever
        // order SQLite yields; if none match, the list is empty.
        String where = ORDER_NR + "=" + order.getNr();
        return query(where, null, null);
    }

    /**
     * Query Auftragsmulde
     *
     * @param where   Wo Bedingung
     * @param orderBy Order By String
     * @return OrderSkipModel or null
     */
    private OrderSkipModel query(String where, String orderBy) {
        // The limit of "1" makes SQLite stop after one row. The null column argument in the query
        // selects all columns, which cursorToOrderSkipModel needs.
        String limit = "1";

        Cursor cursor = db.query(TABLE_NAME, null, where, null, null,
            null, orderBy, limit);
        // On an empty result, moveToFirst leaves the cursor past the end, so the check below fails
        // and the method returns null.
        cursor.moveToFirst();

        // Callers of get and getByOrderId must handle this null, which is returned when no row
        // matches.
        OrderSkipModel orderSkip = null;

        if (!cursor.isAfterLast()) {
            // Cursor auslesen
            orderSkip = cursorToOrderSkipModel(cursor);
        }

        // The cursor is closed before returning, once the row has been fully copied into the
        // model.
        cursor.close();
        return orderSkip;
    }

    /**
     * Alle Auftragsmuldne-Models (Auftrag) abrufen von where-Bedingung
     *
     * @param where   Selection String
     * @param orderBy Order By String
     * @param limit   Limit String
     * @return Liste der Auftragsmulden-Models(Auftrag)
     */
    private List<OrderSkipModel> query(String where, String orderBy, String limit) {
        // Null columns select every column, which the mapper requires; orderBy and limit are
        // passed through unchanged, and null means no ordering and no cap.
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, limit);
        // The list is created before reading, so the result is never null; an empty list stands
        // for "no rows".
        List<OrderSkipModel> orderSkips = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Cursor auslesen
            OrderSkipModel orderSkip = cursorToOrderSkipModel(cursor);

            // Auftragsmulde zur Liste hinzufügen
            orderSkips.add(orderSkip);
            // Each step moves to the next row until isAfterLast becomes true after the last one;
            // leaving this out would loop forever on the first row.
            cursor.moveToNext();
        }

        // The cursor is closed after the loop, once every row has been turned into a model.
        cursor.close();
        return orderSkips;
    }

    /**
     * Auftragsmulde löschen
     *
     * @param orderSkip Das Auftragsmulden-Model (Auftrag)
     * @return Anzahl der gelöschten Zeilen
     */
    public int delete(OrderSkipModel orderSkip) {
        // Deletion is keyed on the model's _id, so the model must carry the local row key;
        // cursorToOrderSkipModel fills it when the model is read back from this table.
        String where = ID + "=" + orderSkip.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Auftragsmuldne löschen von Auftragsnummer
     *
     * @param order Das Auftrag-Model
     * @return Anzahl der gelöschten Zeilen
     */
    public int deleteAllFromOrder(OrderModel order) {
        // Removes every row with the order's number in one statement and returns how many were
        // deleted, for example 3 for an order with three skips and 0 when none exist.
        String where = ORDER_NR + "=" + order.getNr();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Convert Cursor to OrderSkipModel
     *
     * @param cursor Der Cursor
     * @return OrderSkipModel
     */
    private OrderSkipModel cursorToOrderSkipModel(Cursor cursor) {
        // Each column is looked up with getColumnIndexOrThrow, which throws
        // IllegalArgumentException when a column is missing. For example, on a table where the <
        // 31 step never ran, the SKIP2_NR lookup fails.
        OrderSkipModel orderSkip = new OrderSkipModel();

        // The local row key is copied here, which makes the model usable with update and delete.
        orderSkip.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        orderSkip.setOrderSkipId(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_SKIP_ID)));
        orderSkip.setOrderNr(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NR)));
        // The stored text is turned back into the enum through MovementType.getMovementType, the
        // counterpart of the getValue call used when writing.
        orderSkip.setMovementType(MovementType.getMovementType(cursor.getString(cursor.getColumnIndexOrThrow(MOVEMENT_TYPE))));
        orderSkip.setSkipId(cursor.getInt(cursor.getColumnIndexOrThrow(SKIP_ID)));
        orderSkip.setSkipNr(cursor.getString(cursor.getColumnIndexOrThrow(SKIP_NR)));
        orderSkip.setSkipDescription(cursor.getString(cursor.getColumnIndexOrThrow(SKIP_DESCRIPTION)));
        orderSkip.setSkipType(cursor.getString(cursor.getColumnIndexOrThrow(SKIP_TYPE)));
        // REAL columns are read with getFloat, so values come back with float precision; the
        // coordinate columns below are read the same way.
        orderSkip.setSkipVolume(cursor.getFloat(cursor.getColumnIndexOrThrow(SKIP_VOLUME)));
        // Booleans are stored as integers, and any nonzero value counts as true, so 1 becomes true
        // and 0 becomes false.
        orderSkip.setSkipWithNr(cursor.getInt(cursor.getColumnIndexOrThrow(SKIP_WITH_NR)) != 0 ? true : false);
        orderSkip.setSkip2Nr(cursor.getString(cursor.getColumnIndexOrThrow(SKIP2_NR)));
        orderSkip.setDumpNr(cursor.getInt(cursor.getColumnIndexOrThrow(DUMP_NR)));
        orderSkip.setDumpDescription(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_DESCRIPTION)));
        orderSkip.setDumpName1(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_NAME_1)));
        // For rows that existed before the < 58 step, this reads the empty string set by that
        // step's default.
        orderSkip.setDumpName2(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_NAME_2)));
        orderSkip.setDumpStreet(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_STREET)));
        orderSkip.setDumpZip(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_ZIP)));
        orderSkip.setDumpCity(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_CITY)));
        orderSkip.setDumpContactPerson(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_CONTACT_PERSON)));
        orderSkip.setDumpContactPhone(cursor.getString(cursor.getColumnIndexOrThrow(DUMP_CONTACT_PHONE)));
        // The stored integer is mapped back to an AddressType. Rows migrated by the < 61 step hold
        // 0, so 0 is what gets looked up for them.
        orderSkip.setDumpAddressType(AddressType.getAddressType(cursor.getInt(cursor.getColumnIndexOrThrow(DUMP_ADDRESS_TYPE))));
        orderSkip.setDumpLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(DUMP_LATITUDE)));
        orderSkip.setDumpLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(DUMP_LONGITUDE)));
        orderSkip.setMaterialNr(cursor.getInt(cursor.getColumnIndexOrThrow(MATERIAL_NR)));
        orderSkip.setMaterialDescription(cursor.getString(cursor.getColumnIndexOrThrow(MATERIAL_DESCRIPTION)));
        orderSkip.setMaterialUnit(cursor.getString(cursor.getColumnIndexOrThrow(MATERIAL_UNIT)));
        orderSkip.setMaterialToCustomer(cursor.getInt(cursor.getColumnIndexOrThrow(MATERIAL_TO_CUSTOMER)) != 0 ? true : false);
        orderSkip.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        // For rows created before the < 52 step, this reads 0 through the column default.
        orderSkip.setLoadId(cursor.getInt(cursor.getColumnIndexOrThrow(LOAD_ID)));
        orderSkip.setLoadNr(cursor.getInt(cursor.getColumnIndexOrThrow(LOAD_NR)));
        orderSkip.setLoadName(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_NAME)));
        orderSkip.setLoadStreet(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_STREET)));
        orderSkip.setLoadZip(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_ZIP)));
        orderSkip.setLoadCity(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_CITY)));
        // The interim storage flag is read with the same nonzero-means-true rule as the other
        // boolean columns.
        orderSkip.setLoadInterimStorage(cursor.getInt(cursor.getColumnIndexOrThrow(IS_LOAD_INTERIM_STORAGE)) != 0 ? true : false);
        orderSkip.setLoadStorageCode(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_STORAGE_CODE)));
        orderSkip.setLoadStorageName(cursor.getString(cursor.getColumnIndexOrThrow(LOAD_STORAGE_NAME)));
        orderSkip.setLoadAddressType(AddressType.getAddressType(cursor.getInt(cursor.getColumnIndexOrThrow(LOAD_ADDRESS_TYPE))));
        orderSkip.setLoadLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LOAD_LATITUDE)));
        orderSkip.setLoadLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LOAD_LONGITUDE)));
        orderSkip.setUnloadId(cursor.getInt(cursor.getColumnIndexOrThrow(UNLOAD_ID)));
        orderSkip.setUnloadNr(cursor.getInt(cursor.getColumnIndexOrThrow(UNLOAD_NR)));
        orderSkip.setUnloadName(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_NAME)));
        orderSkip.setUnloadStreet(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_STREET)));
        orderSkip.setUnloadZip(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_ZIP)));
        orderSkip.setUnloadCity(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_CITY)));
        // The unload interim storage flag is read with the same integer-to-boolean rule.
        orderSkip.setUnloadInterimStorage(cursor.getInt(cursor.getColumnIndexOrThrow(IS_UNLOAD_INTERIM_STORAGE)) != 0 ? true : false);
        orderSkip.setUnloadStorageCode(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_STORAGE_CODE)));
        orderSkip.setUnloadStorageName(cursor.getString(cursor.getColumnIndexOrThrow(UNLOAD_STORAGE_NAME)));
        orderSkip.setUnloadAddressType(AddressType.getAddressType(cursor.getInt(cursor.getColumnIndexOrThrow(UNLOAD_ADDRESS_TYPE))));
        orderSkip.setUnloadLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(UNLOAD_LATITUDE)));
        orderSkip.setUnloadLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(UNLOAD_LONGITUDE)));
        orderSkip.setMovementPriority(cursor.getInt(cursor.getColumnIndexOrThrow(MOVEMENT_PRIORITY)));
        // The skip location fields are read last, after the load and unload groups, but all of
        // them come from the < 61 migration columns.
        orderSkip.setSkipLocationAddressType(AddressType.getAddressType(cursor.getInt(cursor.getColumnIndexOrThrow(SKIP_LOCATION_ADDRESS_TYPE))));
        orderSkip.setSkipLocationId(cursor.getInt(cursor.getColumnIndexOrThrow(SKIP_LOCATION_ID)));
        orderSkip.setSkipLocationLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(SKIP_LOCATION_LATITUDE)));
        orderSkip.setSkipLocationLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(SKIP_LOCATION_LONGITUDE)));

        return orderSkip;
    }

    /**
     * OrderSkipModel to Content Values
     *
     * @param orderSkip Das Auftragsmuldenmodel
     * @return ContentValues
     */
    private ContentValues orderSkipModelToContentValues(OrderSkipModel orderSkip) {
        // _id is never put here, so insert leaves the key to AUTOINCREMENT and update never
        // changes a row's key.
        ContentValues cv = new ContentValues();

        cv.put(ORDER_SKIP_ID, orderSkip.getOrderSkipId());
        cv.put(ORDER_NR, orderSkip.getOrderNr());
        // The movement type is stored through its getValue text. A null movement type throws
        // NullPointerException here, and the three address type getValue calls below behave the
        // same way.
        cv.put(MOVEMENT_TYPE, orderSkip.getMovementType().getValue());
        cv.put(SKIP_ID, orderSkip.getSkipId());
        cv.put(SKIP_NR, orderSkip.getSkipNr());
        cv.put(SKIP_DESCRIPTION, orderSkip.getSkipDescription());
        cv.put(SKIP_TYPE, orderSkip.getSkipType());
        cv.put(SKIP_VOLUME, orderSkip.getSkipVolume());
        // A Boolean put into ContentValues is stored by SQLite as an integer, which the read side
        // turns back into a boolean with != 0.
        cv.put(SKIP_WITH_NR, orderSkip.isSkipWithNr());
        cv.put(SKIP2_NR, orderSkip.getSkip2Nr());
        cv.put(DUMP_NR, orderSkip.getDumpNr());
        cv.put(DUMP_DESCRIPTION, orderSkip.getDumpDescription());
        cv.put(DUMP_NAME_1, orderSkip.getDumpName1());
        cv.put(DUMP_NAME_2, orderSkip.getDumpName2());
        cv.put(DUMP_STREET, orderSkip.getDumpStreet());
        cv.put(DUMP_ZIP, orderSkip.getDumpZip());
        cv.put(DUMP_CITY, orderSkip.getDumpCity());
        cv.put(DUMP_CONTACT_PERSON, orderSkip.getDumpContactPerson());
        cv.put(DUMP_CONTACT_PHONE, orderSkip.getDumpContactPhone());
        // The address type is stored as its integer value, matching the AddressType.getAddressType
        // lookup on read.
        cv.put(DUMP_ADDRESS_TYPE, orderSkip.getDumpAddressType().getValue());
        cv.put(DUMP_LATITUDE, orderSkip.getDumpLatitude());
        cv.put(DUMP_LONGITUDE, orderSkip.getDumpLongitude());
        cv.put(MATERIAL_NR, orderSkip.getMaterialNr());
        cv.put(MATERIAL_DESCRIPTION, orderSkip.getMaterialDescription());
        cv.put(MATERIAL_UNIT, orderSkip.getMaterialUnit());
        cv.put(MATERIAL_TO_CUSTOMER, orderSkip.isMaterialToCustomer());
        cv.put(NOTE, orderSkip.getNote());
        // The load id is written explicitly, so updates overwrite the column default of 0 with the
        // model's value.
        cv.put(LOAD_ID, orderSkip.getLoadId());
        cv.put(LOAD_NR, orderSkip.getLoadNr());
        cv.put(LOAD_NAME, orderSkip.getLoadName());
        cv.put(LOAD_STREET, orderSkip.getLoadStreet());
        cv.put(LOAD_ZIP, orderSkip.getLoadZip());
        cv.put(LOAD_CITY, orderSkip.getLoadCity());
        cv.put(IS_LOAD_INTERIM_STORAGE, orderSkip.isLoadInterimStorage());
        cv.put(LOAD_STORAGE_CODE, orderSkip.getLoadStorageCode());
        cv.put(LOAD_STORAGE_NAME, orderSkip.getLoadStorageName());
        cv.put(LOAD_ADDRESS_TYPE, orderSkip.getLoadAddressType().getValue());
        cv.put(LOAD_LATITUDE, orderSkip.getLoadLatitude());
        cv.put(LOAD_LONGITUDE, orderSkip.getLoadLongitude());
        cv.put(UNLOAD_ID, orderSkip.getUnloadId());
        cv.put(UNLOAD_NR, orderSkip.getUnloadNr());
        cv.put(UNLOAD_NAME, orderSkip.getUnloadName());
        cv.put(UNLOAD_STREET, orderSkip.getUnloadStreet());
        cv.put(UNLOAD_ZIP, orderSkip.getUnloadZip());
        cv.put(UNLOAD_CITY, orderSkip.getUnloadCity());
        cv.put(IS_UNLOAD_INTERIM_STORAGE, orderSkip.isUnloadInterimStorage());
        cv.put(UNLOAD_STORAGE_CODE, orderSkip.getUnloadStorageCode());
        cv.put(UNLOAD_STORAGE_NAME, orderSkip.getUnloadStorageName());
        cv.put(UNLOAD_ADDRESS_TYPE, orderSkip.getUnloadAddressType().getValue());
        cv.put(UNLOAD_LATITUDE, orderSkip.getUnloadLatitude());
        cv.put(UNLOAD_LONGITUDE, orderSkip.getUnloadLongitude());
        cv.put(MOVEMENT_PRIORITY, orderSkip.getMovementPriority());
        // The skip location address type is written through getValue like the other address types
        // and is mapped back on read.
        cv.put(SKIP_LOCATION_ADDRESS_TYPE, orderSkip.getSkipLocationAddressType().getValue());
        cv.put(SKIP_LOCATION_ID, orderSkip.getSkipLocationId());
        cv.put(SKIP_LOCATION_LATITUDE, orderSkip.getSkipLocationLatitude());
        cv.put(SKIP_LOCATION_LONGITUDE, orderSkip.getSkipLocationLongitude());


        // The same set of values serves both insert and update, so any column added to the schema
        // must be put here and read in cursorToOrderSkipModel to round-trip.
        return cv;
    }
}
