/*
 * Holds order types in SQLite and maps them to OrderTypesModel objects. Each type has a code, a
 * name, and flags for repeatability, delivery notes and what may be changed on efforts. The static
 * onCreate and onUpgrade build the schema, and instances use the shared writable database from
 * DatabaseHelper. Flags are written as booleans and read back as integers compared with zero.
 * Lookups return a single row or null.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;

import java.util.ArrayList;
import java.util.List;

public class OrderTypesTable {

    private static final String TAG = OrderTypesTable.class.getSimpleName();

    // Database table
    private static final String TABLE_NAME = "auftragsart";
    public static final String ID = "_id";
    public static final String CODE = "kurzbezeichnung";
    public static final String NAME = "bezeichnung";
    public static final String ORDER_REPEATABLE = "auftrag_wiederholbar";
    public static final String ORDER_WITH_DELIVERY_NOTE = "auftrag_mit_lieferschein";
    public static final String EFFORT_EDITABLE = "leistung_aenderbar";
    public static final String EFFORT_ADDABLE = "leistung_hinzufuegen";
    /**
     * The last three flag columns are not in TABLE_CREATE; onUpgrade adds them with ALTER TABLE.
     */
    public static final String EFFORT_QUANTITY_EDITABLE = "effortQuantityEditable";
    public static final String EFFORT_ADDITIONALTEXT_EDITABLE = "effortAdditionaltextEditable";
    public static final String EFFORT_SORT_EDITABLE = "effortSortEditable";

    // Database creation SQL statements
    public static final String TABLE_CREATE = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CODE + " TEXT, "
            + NAME + " TEXT, "
            + ORDER_REPEATABLE + " INTEGER, "
            + ORDER_WITH_DELIVERY_NOTE + " INTEGER, "
            + EFFORT_EDITABLE + " INTEGER, "
            + EFFORT_ADDABLE + " INTEGER );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    /**
     * oldVersion 0 runs all three onUpgrade steps: the table is created, then the three later flag
     * columns are added.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        onUpgrade(context, database, 00, 98);
    }

    /**
     * Only oldVersion is read, and each block covers every older schema. For example, a version 80
     * database skips the create and the quantity column and gets only the two columns of the last
     * block.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 11) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Auftragsart wurde erstellt.");
        }

        if(oldVersion < 79) {
            // Existing rows get 1 here, so order types stored before this step read back with
            // quantity editable true.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EFFORT_QUANTITY_EDITABLE + " INTEGER DEFAULT 1");
        }

        if(oldVersion < 85) {
            // These columns default to 0, so older rows read back with both flags false.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EFFORT_ADDITIONALTEXT_EDITABLE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EFFORT_SORT_EDITABLE + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle Auftragsart wurde geupdatet.");
    }

    public OrderTypesTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Creates a new OrderTypesModel
     */
    public long insert(OrderTypesModel orderTypesModel) {
        // The values leave out _id, so SQLite assigns it. The return value is the new row id, or
        // -1 on failure.
        ContentValues initialValues = orderTypeModelToContentValues(orderTypesModel);
        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Updates a OrderTypesModel
     */
    public int update(OrderTypesModel orderTypesModel) {
        // Matches on _id, rewrites all mapped columns, and returns the count of changed rows.
        String where = ID + "=" + orderTypesModel.getId();
        ContentValues values = orderTypeModelToContentValues(orderTypesModel);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * The argument is used verbatim as the whole WHERE clause rather than compared with a column,
     * and only the first matching row is returned. A null argument matches any row.
     */
    public OrderTypesModel get(String orderTypeNr) {
        return query(orderTypeNr, null);
    }

    /**
     * String.valueOf turns a null code into the text null. A code such as O'K becomes the literal
     * 'O''K', so only a row whose code equals that text matches.
     */
    public OrderTypesModel getWithCode(String code) {
        // quote and escape the code so it cannot alter the statement
        return query(CODE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(code)), null);
    }

    /**
     * The query is limited to one row and returns null when the cursor is empty. The cursor is
     * closed before returning.
     */
    private OrderTypesModel query(String selection, String orderBy) {
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");

        cursor.moveToFirst();
        OrderTypesModel orderTypesModel = null;
        if (!cursor.isAfterLast()) {
            orderTypesModel = cursorToOrderTypeModel(cursor);
        }

        cursor.close();

        return orderTypesModel;
    }

    /**
     * Reads every returned row into a list, which is empty when nothing matches.
     */
    private List<OrderTypesModel> query(String selection, String orderBy, String limit) {
        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<OrderTypesModel> orderTypes = new ArrayList<OrderTypesModel>();
        OrderTypesModel orderType;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            orderType = cursorToOrderTypeModel(cursor);
            orderTypes.add(orderType);
            cursor.moveToNext();
        }

        cursor.close();

        return orderTypes;
    }

    /**
     * Deletes a OrderTypesModel
     */
    public int delete(OrderTypesModel orderTypesModel) {
        String where = ID + "=" + orderTypesModel.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * A null WHERE clause deletes every order type row.
     */
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * The cursor must carry all ten columns, which the null projection provides. Each flag is true
     * when its stored integer is greater than 0.
     */
    private OrderTypesModel cursorToOrderTypeModel(Cursor cursor) {

        OrderTypesModel orderType = new OrderTypesModel();
        orderType.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        orderType.setCode(cursor.getString(cursor.getColumnIndexOrThrow(CODE)));
        orderType.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        orderType.setOrderRepeatable(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_REPEATABLE)) > 0);
        orderType.setOrderWithDeliveryNote(cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_WITH_DELIVERY_NOTE)) > 0);
        orderType.setEffortsEditable(cursor.getInt(cursor.getColumnIndexOrThrow(EFFORT_EDITABLE)) > 0);
        orderType.setEffortsAddable(cursor.getInt(cursor.getColumnIndexOrThrow(EFFORT_ADDABLE)) > 0);
        orderType.setEffortsQuantityEditable(cursor.getInt(cursor.getColumnIndexOrThrow(EFFORT_QUANTITY_EDITABLE)) > 0);
        orderType.setEffortsAdditionalTextEditable(cursor.getInt(cursor.getColumnIndexOrThrow(EFFORT_ADDITIONALTEXT_EDITABLE)) > 0);
        orderType.setEffortSortEditable(cursor.getInt(cursor.getColumnIndexOrThrow(EFFORT_SORT_EDITABLE)) > 0);

        return orderType;
    }

    /**
     * Boolean values put into ContentValues are bound as 1 or 0, which matches the
     * greater-than-zero test on reading. _id is not included, so update never changes it.
     */
    private ContentValues orderTypeModelToContentValues(OrderTypesModel orderTypesModel) {
        ContentValues values = new ContentValues();
        values.put(CODE, orderTypesModel.getCode());
        values.put(NAME, orderTypesModel.getName());
        values.put(ORDER_REPEATABLE, orderTypesModel.isOrderRepeatable());
        values.put(ORDER_WITH_DELIVERY_NOTE, orderTypesModel.isOrderWithDeliveryNote());
        values.put(EFFORT_EDITABLE, orderTypesModel.isEffortsEditable());
        values.put(EFFORT_ADDABLE, orderTypesModel.isEffortsAddable());
        values.put(EFFORT_QUANTITY_EDITABLE, orderTypesModel.isEffortsQuantityEditable());
        values.put(EFFORT_ADDITIONALTEXT_EDITABLE, orderTypesModel.isEffortsAdditionalTextEditable());
        values.put(EFFORT_SORT_EDITABLE, orderTypesModel.isEffortSortEditable());

        return values;
    }
}
