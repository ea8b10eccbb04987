/*
 * Stores stock movements in the SQLite table storageMovement and maps rows to and from
 * StorageMovementModel. The static onCreate and onUpgrade build the schema. An instance opens the
 * writable database once in its constructor and runs inserts, updates, deletes and single-row
 * lookups on it. Writes go through storageMovementModelToContentValues and reads through
 * cursorToStorageMovementModel, so those two methods together define the column mapping.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.StorageMovementModel;
import ch.dornevik.xmobile.module.storage.enums.MovementType;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>xmobile - StorageMovementTable</h1>
 * Dieses Tabelle ist für alle Lagerbewegungen.
 */
public class StorageMovementTable {

    private final static String TAG = StorageMovementTable.class.getSimpleName();

    // Datenbankfelder
    private static final String TABLE_NAME = "storageMovement";
    /**
     * These column names are shared by TABLE_CREATE, the ContentValues mapping and the cursor
     * reader. An existing database keeps the old name if a constant is changed, so renaming one
     * also needs an upgrade step.
     */
    private static final String ID = "_id";
    private static final String TYPE = "type";
    private static final String PRODUCT = "product";
    private static final String STORAGEAREA = "storageArea";
    private static final String ORDER = "orderNr";
    private static final String QUANTITY = "quantity";
    private static final String TIMESTAMP = "timestamp";

    // Datenbank
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private Context context = null;

    // SQL-Abfrage: Erstellen der Tabelle
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TYPE + " INTEGER, " +
                    PRODUCT + " INTEGER, " +
                    STORAGEAREA + " INTEGER, " +
                    ORDER + " INTEGER, " +
                    QUANTITY + " REAL, " +
                    TIMESTAMP + " INTEGER " +
                    ");";

    // SQL-Abfrage: Dropp Tabelle
    public static final String TABLE_DROP =
        "DROP TABLE IF EXISTS " + TABLE_NAME;

    public StorageMovementTable(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        // The writable database is opened once here and reused by every method of this instance.
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        // Passing 0 as the old version makes every upgrade step run, so a new database gets the
        // same schema as a fully upgraded one.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // Databases below version 27 do not have this table yet. For example, old version 26
        // creates it, while 27 or above skips the step.
        if (oldVersion < 27) {
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Lagerbewegung wurde erstellt.");
        }
        Log.i(TAG, "Tabelle Lagerbewegung wurde geupdatet.");
    }

    public long insert(StorageMovementModel model) {
        ContentValues values = storageMovementModelToContentValues(model);
        // Returns the new row id, or -1 if SQLite rejects the row. The model's id is not among the
        // values, so AUTOINCREMENT assigns it.
        return db.insert(TABLE_NAME, null, values);
    }

    public int update(StorageMovementModel model) {
        // The row is matched by the model's id. The id column itself is not in the values, so it
        // stays unchanged. Returns the number of rows changed, which is 0 if no row has that id.
        String whereClause = ID + "=" + model.getId();
        ContentValues values = storageMovementModelToContentValues(model);
        return db.update(TABLE_NAME, values, whereClause, null);
    }

    public StorageMovementModel get(long id) {
        return query(ID + "=" + id, null);
    }

    public StorageMovementModel getOldest() {
        // With no filter, ascending timestamp order and a limit of one, this yields the row with
        // the smallest timestamp, or null on an empty table.
        return query(null, TIMESTAMP + " ASC ");
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    private StorageMovementModel query(String whereClause, String orderBy) {
        StorageMovementModel model = null;

        // The limit "1" makes SQLite return at most one row. The loop reads the first row and
        // leaves at once, so model stays null when nothing matches.
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, "1");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            model = cursorToStorageMovementModel(c);
            break;
        }
        c.close();

        return model;
    }

    /**
     * Reads every row the cursor returns into a new list, in the given order. An empty result
     * gives an empty list, not null.
     */
    private List<StorageMovementModel> query(String whereClause, String orderBy, String limit) {
        List<StorageMovementModel> list = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, limit);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(cursorToStorageMovementModel(c));
            c.moveToNext();
        }
        c.close();

        return list;
    }

    public int delete(long id) {
        String whereClause = ID + "=" + id;
        return db.delete(TABLE_NAME, whereClause, null);
    }

    public int deleteAll() {
        // A null where clause deletes every row, and the return value is the count of removed
        // rows.
        return db.delete(TABLE_NAME, null, null);
    }

    private StorageMovementModel cursorToStorageMovementModel(Cursor c) {
        StorageMovementModel model = new StorageMovementModel();
        model.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        // The stored integer is turned back into a MovementType; it is the value that getValue
        // writes in the mapping below.
        model.setType(MovementType.getMovementType(c.getInt(c.getColumnIndexOrThrow(TYPE))));
        model.setProduct(c.getInt(c.getColumnIndexOrThrow(PRODUCT)));
        model.setStorageArea(c.getInt(c.getColumnIndexOrThrow(STORAGEAREA)));
        model.setOrder(c.getInt(c.getColumnIndexOrThrow(ORDER)));
        model.setQuantity(c.getFloat(c.getColumnIndexOrThrow(QUANTITY)));
        model.setTimestamp(c.getLong(c.getColumnIndexOrThrow(TIMESTAMP)));

        return model;
    }

    private ContentValues storageMovementModelToContentValues(StorageMovementModel model) {
        ContentValues values = new ContentValues();
        values.put(TYPE, model.getType().getValue());
        values.put(PRODUCT, model.getProduct());
        values.put(STORAGEAREA, model.getStorageArea());
        values.put(ORDER, model.getOrder());
        values.put(QUANTITY, model.getQuantity());
        values.put(TIMESTAMP, model.getTimestamp());

        return values;
    }
}
