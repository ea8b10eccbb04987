/*
 * Maps OrderVariantModel objects to rows of the ordervariants table and back, and defines that
 * table's schema. The static onCreate and onUpgrade methods run schema steps on a database passed
 * in. Each instance fetches one writable handle from DatabaseHelper and uses it for all of its
 * reads and writes. Writes go through orderVariantModelToContentValues and reads through
 * cursorToOrderVariantModel, so both directions must agree on the column constants. Lookups by id,
 * number or short name return at most one model, and getAll returns all rows sorted by name.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;

import java.util.ArrayList;
import java.util.List;

public class OrderVariantTable {
    private static final String TAG = OrderVariantTable.class.getSimpleName();

    private static final String TABLE_NAME = "ordervariants";
    public static final String ID = "_id";
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String NAME_SHORT = "nameShort";
    /**
     * The WITH_ flags are INTEGER columns because SQLite has no boolean type; the two mapping
     * methods convert them to and from Java booleans.
     */
    public static final String WITH_CONSTRUCTIONAREA = "withConstructionarea";
    public static final String WITH_DUMP_MATERIAL = "withDumpMaterial";
    public static final String WITH_LOAD_UNLOAD = "withLoadUnload";
    public static final String WITH_SKIPS = "withSkips";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NUMBER + " INTEGER, "
            + NAME + " TEXT, "
            + NAME_SHORT + " TEXT, "
            + WITH_CONSTRUCTIONAREA + " INTEGER, "
            + WITH_DUMP_MATERIAL + " INTEGER, "
            + WITH_LOAD_UNLOAD + " INTEGER, "
            + WITH_SKIPS + " INTEGER"
            + " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static void onCreate(Context context, SQLiteDatabase database) {
        // An old version of 0 is below every threshold in onUpgrade, so a new database gets each
        // schema step; onUpgrade never reads the 98.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // ausgeführt sobald eine neue version präsent ist
        if (oldVersion < 68) {
            // Only databases older than version 68 lack the table. An upgrade from 70 skips this
            // step and only logs.
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Auftragsvarianten wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Auftragsvarianten wurde geupdatet.");
    }

    public OrderVariantTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        // The handle is fetched once and kept in db, so every instance method works on this same
        // connection.
        db = dbHelper.getWritableDatabase();
    }

    public long insert(OrderVariantModel orderVariantModel) {
        ContentValues newValues = orderVariantModelToContentValues(orderVariantModel);
        // _id is left out of the values, so AUTOINCREMENT assigns it. SQLiteDatabase.insert
        // returns the new row id, or -1 if the insert failed.
        return db.insert(TABLE_NAME, null, newValues);
    }

    public int update(OrderVariantModel orderVariantModel) {
        // Rows are matched on _id alone, and _id is not in the values, so the key never changes.
        // The result is the count of changed rows, 0 if no row has that id.
        String strFilter = ID + "=" + orderVariantModel.getId();
        ContentValues updateValues = orderVariantModelToContentValues(orderVariantModel);
        return db.update(TABLE_NAME, updateValues, strFilter, null);
    }

    public OrderVariantModel get(long id) {
        return query(ID + " = ?", new String[]{String.valueOf(id)}, null);
    }

    /**
     * Overloads get(long): an int argument picks this lookup on the number column and a long picks
     * the _id lookup, so the argument's static type decides which column is searched.
     */
    public OrderVariantModel get(int orderVariantNr) {
        return query(NUMBER + " = ?", new String[]{String.valueOf(orderVariantNr)}, null);
    }

    public OrderVariantModel getWithNameShort(String nameShort) {
        return query(NAME_SHORT + " = ?", new String[]{nameShort}, null);
    }

    public List<OrderVariantModel> getAll() {
        // A null limit adds no LIMIT clause, so all rows come back, ordered by name ascending.
        return query(null, null, NAME + " ASC ", null);
    }

    // first matching row, or null if none
    private OrderVariantModel query(String selection, String[] selectionArgs, String orderBy) {
        // LIMIT 1 keeps only the first row SQLite returns. The single-row lookups pass a null
        // orderBy, so SQLite picks that row when several match.
        String limit = "1";
        Cursor data = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy, limit);
        data.moveToFirst();
        // On an empty result moveToFirst finds no row and isAfterLast is true, so null is returned
        // instead of reading a row that does not exist.
        OrderVariantModel result = !data.isAfterLast() ? cursorToOrderVariantModel(data) : null;
        data.close();
        return result;
    }

    // get info from database and add to list of models
    private List<OrderVariantModel> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor data = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy, limit);
        List<OrderVariantModel> result = new ArrayList<>();
        data.moveToFirst();
        // moveToFirst on an empty cursor leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned, not null.
        while (!data.isAfterLast()) {
            OrderVariantModel temp = cursorToOrderVariantModel(data);
            result.add(temp);
            data.moveToNext();
        }
        data.close();
        return result;
    }

    public int delete(OrderVariantModel orderVariantModel) {
        String strFilter = ID + "=" + orderVariantModel.getId();
        return db.delete(TABLE_NAME, strFilter, null);
    }

    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    private OrderVariantModel cursorToOrderVariantModel(Cursor cursor) {
        OrderVariantModel e = new OrderVariantModel();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // schema and these constants must stay in step.
        e.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        e.setNumber(cursor.getInt(cursor.getColumnIndexOrThrow(NUMBER)));
        e.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        e.setNameShort(cursor.getString(cursor.getColumnIndexOrThrow(NAME_SHORT)));
        // Any positive stored value reads as true, so 1 gives true and 0 gives false.
        e.setWithConstructionArea(cursor.getInt(cursor.getColumnIndexOrThrow(WITH_CONSTRUCTIONAREA)) > 0);
        e.setWithDumpMaterial(cursor.getInt(cursor.getColumnIndexOrThrow(WITH_DUMP_MATERIAL)) > 0);
        e.setWithLoadUnload(cursor.getInt(cursor.getColumnIndexOrThrow(WITH_LOAD_UNLOAD)) > 0);
        e.setWithSkips(cursor.getInt(cursor.getColumnIndexOrThrow(WITH_SKIPS)) > 0);
        return e;
    }

    private ContentValues orderVariantModelToContentValues(OrderVariantModel orderVariantModel) {
        ContentValues tmpCV = new ContentValues();
        tmpCV.put(NUMBER, orderVariantModel.getNumber());
        tmpCV.put(NAME, orderVariantModel.getName());
        tmpCV.put(NAME_SHORT, orderVariantModel.getNameShort());
        // The Boolean from the model reaches SQLite as 1 or 0 in the INTEGER column, which the > 0
        // test on read turns back into the same flag.
        tmpCV.put(WITH_CONSTRUCTIONAREA, orderVariantModel.isWithConstructionArea());
        tmpCV.put(WITH_DUMP_MATERIAL, orderVariantModel.isWithDumpMaterial());
        tmpCV.put(WITH_LOAD_UNLOAD, orderVariantModel.isWithLoadUnload());
        tmpCV.put(WITH_SKIPS, orderVariantModel.isWithSkips());

        return tmpCV;
    }
}
