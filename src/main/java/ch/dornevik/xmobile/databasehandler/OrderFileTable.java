/*
 * Keeps the files attached to orders in the SQLite table auftrag_file. Each row holds a file type,
 * an action code and a timestamp, and rows are mapped to and from OrderFileModel. The static
 * onCreate and onUpgrade build and migrate the schema, including the rename of a legacy column,
 * checked against the table's real column list. Instance methods share the writable database
 * obtained in the constructor. Reads go through two private query helpers and
 * cursorToOrderFileModel, and writes go through orderFileModelToContentValues. The action column
 * decides which rows count as existing files and which row is next to send.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderFileTable {

    private static final String TAG = ch.dornevik.xmobile.databasehandler.OrderFileTable.class.getSimpleName();

    public static final String ID = "_id";
    public static final String ORDER_NR = "auftragsnummer";
    public static final String FILETYPE = "filetype";
    public static final String ACTION = "aktion";
    public static final String FILENAME = "filename";
    public static final String TIMESTAMP = "timestamp";
    public static final String NOTE = "note";

    private static final String TABLE_NAME = "auftrag_file";

    /**
     * Lacks NOTE, which onUpgrade adds afterwards, so this statement alone does not give the full
     * schema.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ORDER_NR + " INTEGER, "
                    + FILETYPE + " INTEGER, "
                    + ACTION + " INTEGER, "
                    + FILENAME + " TEXT, "
                    + TIMESTAMP + " INTEGER "
                    + ");";

    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    /**
     * Opens the shared database from DatabaseHelper once; every instance method uses this
     * connection.
     */
    public OrderFileTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Starting from version 0 runs the create step, the NOTE column and the rename check in that
     * order.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Steps run by case fall-through from the label matching oldVersion. Example: oldVersion 30
     * enters at case 30, adds NOTE, and then runs the rename check. New steps go at the end, with
     * no break.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        switch (oldVersion) {
            // An oldVersion without a label enters here at the top. The oldVersion < N guards then
            // keep 98 and above from running any step.
            default:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (oldVersion < 10) {
                    db.execSQL(TABLE_CREATE);
                    Log.i(TAG, "Tabelle File (Auftrag) wurde erstellt.");
                }
            case 10:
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
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                if (oldVersion < 48) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NOTE + " TEXT DEFAULT ''");
                }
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
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
                // A fresh table is created with the aktion column already present, so the check
                // finds it and skips the rename. Only a table whose column is still named action
                // gets renamed. Checking the live columns keeps this statement from failing on a
                // table that was already migrated.
                if (oldVersion < 95) {

                    //rename the old column 'action' to 'aktion' if it is still named the old way
                    if (!Arrays.asList(getColumnNames(db)).contains(ACTION)) {
                        db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME COLUMN 'action' TO " + ACTION);
                    }
                }
            case 95:
            case 96:
            case 97:
        }



        Log.i(TAG, "Tabelle File (Auftrag) wurde geupdatet.");
    }

    /**
     * Runs a query over the whole table only to read the result's column names. These come from
     * the schema, so an empty table still returns them. Try-with-resources closes the cursor even
     * when reading fails.
     */
    private static String[] getColumnNames(SQLiteDatabase db) {
        try (Cursor c = db.query(
                TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null)) {

            return c.getColumnNames();
        }
    }

    /**
     * ID is left out of the values, so SQLite assigns a new _id. The result is that id, or -1 on
     * failure.
     */
    public long insert(OrderFileModel orderFileModel) {

        ContentValues values = orderFileModelToContentValues(orderFileModel);

        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Overwrites every mapped column of the row with the model's local _id. Returns the rows
     * changed, 0 when the id is absent.
     */
    public int update(OrderFileModel orderFileModel) {

        String selection = ID + "=" + orderFileModel.getId();

        ContentValues values = orderFileModelToContentValues(orderFileModel);

        return db.update(TABLE_NAME, values, selection, null);
    }

    public OrderFileModel get(long id) {
        String selection = ID + "=" + id;

        return query(selection, null);
    }

    /**
     * String.valueOf turns a null fileName into the text null, and sqlEscapeString quotes it and
     * doubles inner single quotes: it's.jpg becomes 'it''s.jpg'. A null argument therefore matches
     * only rows whose name is the text null, never rows holding SQL NULL.
     */
    public OrderFileModel get(int orderNr, String fileName) {

        String selection = ORDER_NR + "=" + orderNr
                + " AND "
                + FILENAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(fileName));

        return query(selection, null);
    }

    /**
     * Lists the order's files whose action is RECEIVED or ADD, sorted by file name. The
     * parentheses keep the OR inside the order filter; without them, ADD rows of other orders
     * would match too.
     */
    public List<OrderFileModel> getExistingFiles(OrderModel orderModel) {

        String selection = ORDER_NR + "=" + orderModel.getNr()
                + " AND ( "
                + ACTION + "=" + FileAction.RECEIVED.getValue()
                + " OR " + ACTION + "=" + FileAction.ADD.getValue() + " )";

        String orderBy = FILENAME + " ASC";

        return query(selection, orderBy, null);
    }

    /**
     * Returns one row with action ADD or DELETE, from any order, or null when none is pending.
     * With no ordering, which of several pending rows comes back is up to SQLite.
     */
    public OrderFileModel getToSend() {
        String selection = ACTION + "=" + FileAction.ADD.getValue()
                + " OR "
                + ACTION + "=" + FileAction.DELETE.getValue();

        return query(selection, null);
    }

    public List<OrderFileModel> getAll() {

        String orderBy = FILENAME + " ASC";

        return query(null, orderBy, null);
    }

    /**
     * Fetches at most one row through the limit "1" and returns null when the cursor is empty.
     */
    private OrderFileModel query(String selection, String orderBy) {

        OrderFileModel orderFileModel = null;

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                null,
                null,
                null,
                orderBy,
                "1");

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            orderFileModel = cursorToOrderFileModel(cursor);
        }

        cursor.close();

        return orderFileModel;
    }

    /**
     * Always returns a list, empty when nothing matches. A null limit returns every match.
     */
    private List<OrderFileModel> query(String selection, String orderBy, String limit) {

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                null,
                null,
                null,
                orderBy,
                limit);

        List<OrderFileModel> orderFileModels = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OrderFileModel orderFileModel = cursorToOrderFileModel(cursor);
            orderFileModels.add(orderFileModel);
            cursor.moveToNext();
        }

        cursor.close();

        return orderFileModels;
    }


    /**
     * Counts all rows in the table, across every order.
     */
    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }


    public int delete(OrderFileModel orderFileModel) {

        String selection = ID + "=" + orderFileModel.getId();

        return db.delete(TABLE_NAME, selection, null);
    }


    /**
     * Removes every file row of the order and returns how many were deleted.
     */
    public int deleteAllFromOrder(OrderModel orderModel) {

        String selection = ORDER_NR + "=" + orderModel.getNr();

        return db.delete(TABLE_NAME, selection, null);
    }

    /**
     * Reads columns by name, so a table still lacking NOTE or aktion throws an
     * IllegalArgumentException here. The stored integers for type and action are turned back into
     * enum values through FileType.getFileType and FileAction.getFileAction.
     */
    private OrderFileModel cursorToOrderFileModel(Cursor cursor) {

        OrderFileModel orderFileModel = new OrderFileModel();

        orderFileModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        orderFileModel.setOrderNr(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NR)));
        orderFileModel.setFileType(FileType.getFileType(cursor.getInt(cursor.getColumnIndexOrThrow(FILETYPE))));
        orderFileModel.setAction(FileAction.getFileAction(cursor.getInt(cursor.getColumnIndexOrThrow(ACTION))));
        orderFileModel.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
        orderFileModel.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
        orderFileModel.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));

        return orderFileModel;
    }

    /**
     * Calls getValue on the file type and on the action, so a model with either left null throws a
     * NullPointerException before any write. ID is left out, so the database assigns or keeps the
     * _id.
     */
    private ContentValues orderFileModelToContentValues(OrderFileModel orderFileModel) {

        ContentValues values = new ContentValues();

        values.put(ORDER_NR, orderFileModel.getOrderNr());
        values.put(FILETYPE, orderFileModel.getFileType().getValue());
        values.put(ACTION, orderFileModel.getAction().getValue());
        values.put(FILENAME, orderFileModel.getFileName());
        values.put(TIMESTAMP, orderFileModel.getTimestamp());
        values.put(NOTE, orderFileModel.getNote());

        return values;
    }

}
