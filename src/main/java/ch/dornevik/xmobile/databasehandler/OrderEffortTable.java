/*
 * Stores order effort rows in the SQLite table auftrag_leistung and converts them to and from
 * OrderEffortModel. The static onCreate and onUpgrade build the schema step by step. Instance
 * methods share one writable database taken from DatabaseHelper when the object is built. Every
 * read goes through one of two private query helpers, which map each cursor row with
 * cursorToOrderEffortModel. Every write goes through orderEffortModelToContentValues. Selections
 * are built by concatenating numbers, or a caller-supplied string, straight into the SQL text,
 * with no bound arguments.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;

import java.util.ArrayList;
import java.util.List;

public class OrderEffortTable {

    private static final String TAG = ch.dornevik.xmobile.databasehandler.OrderEffortTable.class.getSimpleName();

    /**
     * These column names are used both in the DDL and in the two mappers, so renaming a constant
     * changes the SQL name. An existing database keeps the old name unless a step in onUpgrade
     * migrates it.
     */
    public static final String ID = "_id";
    public static final String ORDER_NR = "auftragsnummer";
    public static final String ID_SERVER = "leistungsid";
    public static final String NR = "leistungsnummer";
    public static final String TITLE = "leistungsbezeichnung";
    public static final String UNIT = "leistungseinheit";
    public static final String QUANTITY = "leistungsmenge";
    public static final String EFFORT_FROM_VEHICLE = "zusatzleistung";
    public static final String POSITION_NR = "positionsnummer";
    public static final String ADDITIONAL_TEXT = "zusatztext";
    public static final String NOTE = "note";
    public static final String MATERIAL_NR = "materialNr";
    public static final String DUMP_NR = "dumpNr";
    public static final String GROUP_NR = "groupNr";
    public static final String MATERIAL_ON_CUSTOMER = "materialOnCustomer";
    public static final String ORDER_SKIP_ID = "orderSkipId";
    public static final String DUMP_INPUT = "dumpInput";

    private static final String TABLE_NAME = "auftrag_leistung";

    /**
     * Holds only the first seven columns. The remaining columns exist only after the ALTER TABLE
     * steps in onUpgrade have run, so running this statement alone yields a table that
     * cursorToOrderEffortModel cannot read.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ORDER_NR + " INTEGER, "
                    + NR + " INTEGER, "
                    + TITLE + " TEXT, "
                    + UNIT + " TEXT, "
                    + QUANTITY + " REAL, "
                    + EFFORT_FROM_VEHICLE + " INTEGER "
                    + ");";

    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Both are set once in the constructor and used by every instance method. The connection comes
     * from DatabaseHelper and is never closed in this class.
     */
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private Context context;

    /**
     * Opens the shared database at construction time, so the object must be built before any query
     * or write.
     */
    public OrderEffortTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * A new database is treated as version 0, so every migration step runs in order and a fresh
     * table ends with the same columns as an upgraded one.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Relies on case fall-through: the switch jumps to the label for oldVersion and then runs
     * every later step, so one call brings any older table up to date. Example: oldVersion 40
     * enters at case 40 and skips the NOTE step. It then adds DUMP_NR, ORDER_SKIP_ID, MATERIAL_NR
     * with MATERIAL_ON_CUSTOMER, GROUP_NR and DUMP_INPUT. New steps go at the end, with no break.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        switch (oldVersion) {
            // An oldVersion without its own label lands here and falls through from the top. The
            // oldVersion < N guard on each step keeps a version of 98 or higher from running
            // anything, while a negative value runs every step.
            default:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (oldVersion < 5) {
                    db.execSQL(TABLE_CREATE);
                    Log.i(TAG, "Tabelle Leistung (Auftrag) wurde erstellt.");
                }
            case 5:
                // Tables from versions below 6 are dropped and rebuilt, so any rows they held are
                // lost.
                if (oldVersion < 6) {
                    db.execSQL(TABLE_DROP);
                    db.execSQL(TABLE_CREATE);
                }
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (oldVersion < 11) {
                    // The defaults fill the new columns in rows that already exist, so upgraded
                    // rows read back with these defaults.
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ID_SERVER + " INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + POSITION_NR + " INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ADDITIONAL_TEXT + " INTEGER DEFAULT ''");
                }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                if (oldVersion < 38) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NOTE + " TEXT DEFAULT ''");
                }
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                if (oldVersion < 44) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_NR + " INTEGER DEFAULT 0");
                }
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                if (oldVersion < 59) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ORDER_SKIP_ID + " INTEGER DEFAULT 0");
                }
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
                if (oldVersion < 76) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MATERIAL_NR + " INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MATERIAL_ON_CUSTOMER + " INTEGER DEFAULT 0");
                }
            case 76:
            case 77:
            case 78:
            case 79:
                if (oldVersion < 80) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + GROUP_NR + " INTEGER DEFAULT 0");
                }
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                if (oldVersion < 87) {
                    // With default 1, every row that existed before this step reads back with
                    // dumpInput true.
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_INPUT + " INTEGER DEFAULT 1");
                }
            // Versions 87 to 97 match here and have no step left to run.
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
        }

        Log.i(TAG, "Tabelle Leistung (Auftrag) wurde geupdatet.");
    }

    /**
     * ID is never put into the values, so SQLite assigns a new autoincrement _id. The return is
     * that row id, or -1 when the insert fails.
     */
    public long insert(OrderEffortModel orderEffortModel) {

        ContentValues values = orderEffortModelToContentValues(orderEffortModel);

        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Matches on the model's local _id and overwrites every mapped column. Returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public int update(OrderEffortModel orderEffortModel) {

        String selection = ID + "=" + orderEffortModel.getId();

        ContentValues values = orderEffortModelToContentValues(orderEffortModel);

        return db.update(TABLE_NAME, values, selection, null);
    }

    /**
     * Passes the caller's WHERE text through unchanged; a null selection lets any row match.
     */
    public OrderEffortModel get(String selection) {
        return query(selection, null);
    }

    /**
     * get(long) and get(int) search different columns. A long argument binds here and looks up the
     * local _id.
     */
    public OrderEffortModel get(long id) {
        String selection = ID + "=" + id;

        return query(selection, null);
    }

    /**
     * Returns every row of the order, in no defined order.
     */
    public List<OrderEffortModel> get(OrderModel orderModel) {
        String selection = ORDER_NR + "=" + orderModel.getNr();

        return query(selection, null, null);
    }

    /**
     * An int argument binds here instead of to get(long) and looks up ID_SERVER. A caller who
     * means the local _id must pass a long.
     */
    public OrderEffortModel get(int serverId) {
        String selection = ID_SERVER + "=" + serverId;

        return query(selection, null);
    }

    /**
     * Selects the order's rows whose ORDER_SKIP_ID column equals the second argument.
     */
    public List<OrderEffortModel> get(OrderModel orderModel, int dumpNr) {
        String selection = ORDER_NR + "=" + orderModel.getNr()
                + " AND " + ORDER_SKIP_ID + "=" + dumpNr;

        return query(selection, null, null);
    }

    /**
     * Returns every row, sorted by NR ascending.
     */
    public List<OrderEffortModel> getAll() {

        String orderBy = NR + " ASC";

        return query(null, orderBy, null);
    }

    public List<OrderEffortModel> getAllByOrderNr(int orderNr) {
        String selection = ORDER_NR + "=" + orderNr;

        return query(selection, null, null);
    }

    /**
     * Asks SQLite for at most one row through the limit "1". Without an orderBy, the row picked
     * among several matches is whichever SQLite returns first. Returns null when nothing matches.
     */
    private OrderEffortModel query(String selection, String orderBy) {

        OrderEffortModel orderEffortModel = null;

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                null,
                null,
                null,
                orderBy,
                "1");

        // On an empty cursor, moveToFirst leaves it past the end, so the isAfterLast check skips
        // the mapping.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            orderEffortModel = cursorToOrderEffortModel(cursor);
        }

        cursor.close();

        return orderEffortModel;
    }

    /**
     * Collects every matching row into a new list; an empty result gives an empty list, never
     * null. A null limit means no limit.
     */
    private List<OrderEffortModel> query(String selection, String orderBy, String limit) {

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                null,
                null,
                null,
                orderBy,
                limit);

        List<OrderEffortModel> orderEffortModels = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OrderEffortModel orderEffortModel = cursorToOrderEffortModel(cursor);
            orderEffortModels.add(orderEffortModel);
            cursor.moveToNext();
        }

        cursor.close();

        return orderEffortModels;
    }


    /**
     * Counts all rows in the table, across every order.
     */
    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }


    /**
     * Deletes by the model's local _id and returns how many rows went, 0 or 1.
     */
    public int delete(OrderEffortModel orderEffortModel) {

        String selection = ID + "=" + orderEffortModel.getId();

        return db.delete(TABLE_NAME, selection, null);
    }


    /**
     * Removes every row whose ORDER_NR equals the order's number and returns the count removed.
     */
    public int deleteAllFromOrder(OrderModel orderModel) {

        String selection = ORDER_NR + "=" + orderModel.getNr();

        return db.delete(TABLE_NAME, selection, null);
    }

    /**
     * Reads each column by name through getColumnIndexOrThrow, so the cursor must carry every
     * column added by onUpgrade, or an IllegalArgumentException is thrown.
     */
    private OrderEffortModel cursorToOrderEffortModel(Cursor cursor) {

        OrderEffortModel orderEffortModel = new OrderEffortModel();

        orderEffortModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        orderEffortModel.setOrderNr(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NR)));
        orderEffortModel.setIdServer(cursor.getInt(cursor.getColumnIndexOrThrow(ID_SERVER)));
        orderEffortModel.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        orderEffortModel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        orderEffortModel.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
        // QUANTITY is stored as REAL but read through getFloat, so the model gets float precision.
        orderEffortModel.setQuantity(cursor.getFloat(cursor.getColumnIndexOrThrow(QUANTITY)));
        orderEffortModel.setPositionNr(cursor.getInt(cursor.getColumnIndexOrThrow(POSITION_NR)));
        orderEffortModel.setAdditionalText(cursor.getString(cursor.getColumnIndexOrThrow(ADDITIONAL_TEXT)));
        orderEffortModel.setGroupNr(cursor.getInt(cursor.getColumnIndexOrThrow(GROUP_NR)));
        orderEffortModel.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        orderEffortModel.setMaterialNr(cursor.getInt(cursor.getColumnIndexOrThrow(MATERIAL_NR)));
        orderEffortModel.setDumpNr(cursor.getInt(cursor.getColumnIndexOrThrow(DUMP_NR)));
        // The flags are stored as integers; any value above 0 reads as true.
        orderEffortModel.setMaterialOnCustomer(cursor.getInt(cursor.getColumnIndexOrThrow(MATERIAL_ON_CUSTOMER)) > 0);
        orderEffortModel.setOrderSkipId(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_SKIP_ID)));
        orderEffortModel.setEffortFromVehicle(cursor.getInt(cursor.getColumnIndexOrThrow(EFFORT_FROM_VEHICLE)) > 0);
        orderEffortModel.setDumpInput(cursor.getInt(cursor.getColumnIndexOrThrow(DUMP_INPUT))>0);

        return orderEffortModel;
    }

    /**
     * Leaves out ID, so the same values serve insert, where SQLite assigns the _id, and update,
     * where the key stays in the WHERE clause.
     */
    private ContentValues orderEffortModelToContentValues(OrderEffortModel orderEffortModel) {

        ContentValues values = new ContentValues();

        values.put(ORDER_NR, orderEffortModel.getOrderNr());
        values.put(ID_SERVER, orderEffortModel.getIdServer());
        values.put(NR, orderEffortModel.getNr());
        values.put(TITLE, orderEffortModel.getTitle());
        values.put(UNIT, orderEffortModel.getUnit());
        values.put(QUANTITY, orderEffortModel.getQuantity());
        values.put(POSITION_NR, orderEffortModel.getPositionNr());
        values.put(ADDITIONAL_TEXT, orderEffortModel.getAdditionalText());
        values.put(GROUP_NR, orderEffortModel.getGroupNr());
        values.put(NOTE, orderEffortModel.getNote());
        values.put(MATERIAL_NR, orderEffortModel.getMaterialNr());
        values.put(DUMP_NR, orderEffortModel.getDumpNr());
        // Boolean values are written as 1 or 0, which the > 0 checks on read turn back into true
        // or false.
        values.put(MATERIAL_ON_CUSTOMER, orderEffortModel.isMaterialOnCustomer());
        values.put(ORDER_SKIP_ID, orderEffortModel.getOrderSkipId());
        values.put(EFFORT_FROM_VEHICLE, orderEffortModel.isEffortFromVehicle());
        values.put(DUMP_INPUT,orderEffortModel.isDumpInput());

        return values;
    }

}
