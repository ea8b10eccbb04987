/*
 * Stores customer records in the SQLite table customer and converts them to and from
 * CustomerModel. DatabaseHelper drives the schema through the static onCreate and onUpgrade, where
 * onCreate replays every versioned step starting from version 0. An instance binds to the shared
 * writable database in its constructor and offers inserts (single or batched in one transaction),
 * updates by _id, lookups by _id or customer number, a name-sorted list, a count and deletes.
 * Every read passes through cursorToCustomerModel and every write through
 * customerModelToContentValues, which map the same nine columns besides _id.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

public class CustomerTable {

    private static final String TAG = CustomerTable.class.getSimpleName();

    private DatabaseHelper dbHelper = null;
    /**
     * Taken from the singleton helper in the constructor, so it is the same database object every
     * other table class uses.
     */
    private SQLiteDatabase db = null;
    private Context context;

    private static final String TABLE_NAME = "customer";
    private static final String ID = "_id";
    private static final String NR = "nr";
    /**
     * Created by the version-71 step in onUpgrade, as is name2.
     */
    private static final String SEARCHNAME = "searchname";
    private static final String NAME = "name";
    private static final String NAME2 = "name2";
    private static final String STREET = "street";
    private static final String ZIP = "zip";
    private static final String CITY = "city";
    private static final String COUNTRY = "country";

    public static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR + " INTEGER, "
                    + NAME + " TEXT, "
                    + STREET + " TEXT, "
                    + ZIP + " TEXT, "
                    + CITY + " TEXT, "
                    + COUNTRY + " TEXT "
                    + ");";

    /**
     * IF EXISTS keeps the statement from failing when the table is not there.
     */
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public CustomerTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // Opening the shared helper here may first trigger its onCreate or onUpgrade, so the table
        // has all columns before any method of this instance runs.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Database: Tabellen anlegen
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        // Version 0 is below every threshold in onUpgrade, so a new database gets the table and
        // both later columns.
        onUpgrade(context, db, 0, DatabaseHelper.DATABASE_VERSION);
    }

    /**
     * Datenbank-Upgrade
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database stored at version 50 skips this create and runs only the two ALTERs below;
        // one at 30 runs the create first and then the ALTERs.
        if(oldVersion < 39) {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR + " INTEGER, "
                    + NAME + " TEXT, "
                    + STREET + " TEXT, "
                    + ZIP + " TEXT, "
                    + CITY + " TEXT, "
                    + COUNTRY + " TEXT "
                    + ");");
            Log.i(TAG, "Tabelle Kunden wurde erstellt.");
        }

        if(oldVersion < 71) {
            // DEFAULT '' makes rows that existed before this step read back as empty strings
            // instead of null.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SEARCHNAME + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NAME2 + " TEXT DEFAULT ''");
        }

        Log.i(TAG, "Tabelle Kunden wurde geupdatet.");
    }

    /**
     * Rowekord in DB einfügen
     * @return Id des neuen Rowekords oder -1 bei Fehler
     */
    public long insert(CustomerModel object) {
        ContentValues values = customerModelToContentValues(object);
        // _id is not in the values, so SQLite assigns it; the result is the new row id or -1 on
        // error.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Rowekords in DB einfügen (als Transaktion)
     */
    public void insert(List<CustomerModel> objects) {
        // The inserts are committed together when endTransaction runs after
        // setTransactionSuccessful; the per-row result of each insert is ignored.
        db.beginTransaction();
        for(CustomerModel object : objects) {
            insert(object);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Rowekord aktualisieren
     */
    public int update(CustomerModel object) {
        // Builds a literal condition such as "_id=12" from the model's id and overwrites all other
        // mapped columns; 0 is returned if no row has that id.
        String where = ID + "=" + object.getId();
        ContentValues values = customerModelToContentValues(object);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * Ein Rowekord lesen anhand Id
     * @param id -> Id des Rowekords
     */
    public CustomerModel get(long id) {
        // Chosen only for a long argument; an int literal such as get(12) resolves to get(int nr)
        // and searches the nr column instead.
        String where = ID + "=" + id;
        return query(where, null);
    }

    /**
     * Ein Rowekord lesen anhand Nr
     * @param nr -> Nr des Rowekords
     */
    public CustomerModel get(int nr) {
        // Searches by customer number; if more than one row carries it, query returns just one,
        // with no defined order between them.
        String where = NR + "=" + nr;
        return query(where, null);
    }

    /**
     * Alle Rowekords von Customer-Tabelle lesen sortiert nach Name
     */
    public List<CustomerModel> getAll() {
        // No filter and no limit, so the whole table comes back sorted by name; an empty table
        // yields an empty list.
        return query(null, NAME + " ASC", null);
    }

    /**
     * Datenbankabfrage ausführen
     * @param where -> WHERE-Bedingung
     * @param orderby -> Sortation mit ORDER BY
     * @return Model
     */
    private CustomerModel query(String where, String orderby) {
        // Falls mehr Resultate: nur das 1. zurückliefern
        String limit = "1";

        // Limit "1" caps the result at one row whatever the condition matches.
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

        CustomerModel object = null;

        // With no matching row the cursor is already after the last row, so null is returned.
        if(!cursor.isAfterLast()) {
            object = cursorToCustomerModel(cursor);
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
    private List<CustomerModel> query(String where, String orderby, String limit) {
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                where,
                null,
                null,
                null,
                orderby,
                limit);

        List<CustomerModel> objects = new ArrayList<CustomerModel>();

        // Alle Rowekords lesen
        cursor.moveToFirst();

        // Walks the cursor row by row until it passes the last one; for an empty result the loop
        // never runs.
        while(!cursor.isAfterLast()) {
            CustomerModel object = cursorToCustomerModel(cursor);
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
        // DatabaseUtils.queryNumEntries counts all rows of the table with a single COUNT query.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Rowekord löschen
     * @param id Des Models
     * @return Anzahl betroffener Rowekords
     */
    public int delete(long id) {
        // Because _id is the primary key, the result is 1 if the row existed and 0 otherwise.
        String where = ID + "=" + id;
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Löscht alle Rowekords einer Tabelle
     * @return Anzahl
     */
    public int deleteAll() {
        // With a null condition every row is deleted and the number removed is returned.
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Cursor in Object umwandeln
     */
    private CustomerModel cursorToCustomerModel(Cursor cursor) {
        CustomerModel object = new CustomerModel();
        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        object.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        // getColumnIndexOrThrow throws IllegalArgumentException if searchname is missing from the
        // table.
        object.setSearchname(cursor.getString(cursor.getColumnIndexOrThrow(SEARCHNAME)));
        object.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        object.setName2(cursor.getString(cursor.getColumnIndexOrThrow(NAME2)));
        object.setStreet(cursor.getString(cursor.getColumnIndexOrThrow(STREET)));
        object.setZip(cursor.getString(cursor.getColumnIndexOrThrow(ZIP)));
        object.setCity(cursor.getString(cursor.getColumnIndexOrThrow(CITY)));
        object.setCountry(cursor.getString(cursor.getColumnIndexOrThrow(COUNTRY)));
        return object;
    }

    /**
     * Object in ContentValues umwandeln
     */
    private ContentValues customerModelToContentValues(CustomerModel object) {
        ContentValues values = new ContentValues();
        // _id is left out so inserts get a fresh id and updates leave the existing one unchanged.
        values.put(NR, object.getNr());
        values.put(SEARCHNAME, object.getSearchname());
        values.put(NAME, object.getName());
        values.put(NAME2, object.getName2());
        values.put(STREET, object.getStreet());
        values.put(ZIP, object.getZip());
        values.put(CITY, object.getCity());
        values.put(COUNTRY, object.getCountry());
        return values;
    }
}
