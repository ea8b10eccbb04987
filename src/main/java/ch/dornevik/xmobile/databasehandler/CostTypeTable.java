/*
 * Maps cost type records between CostTypeModel objects and the SQLite table costType.
 * DatabaseHelper calls the static onCreate and onUpgrade while it builds or migrates the schema,
 * and onCreate simply runs every upgrade step from version 0. Each instance takes the shared
 * writable database from the DatabaseHelper singleton and uses it for inserts, updates, lookups by
 * _id or nr, a name-sorted list, counts and deletes. Reads go through the cursor-to-model
 * converter and writes through the model-to-ContentValues converter, so both must name the same
 * columns.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;

import java.util.ArrayList;
import java.util.List;

public class CostTypeTable {

    private static final String TAG = CostTypeTable.class.getSimpleName();

    private DatabaseHelper dbHelper = null;
    /**
     * Opened once in the constructor and used by every instance method; since the helper is a
     * singleton, all table classes share this one handle.
     */
    private SQLiteDatabase db = null;
    private Context context;

    private static final String TABLE_NAME = "costType";
    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String NAME = "name";
    private static final String UNIT = "unit";
    private static final String KM_NOT_MANDATORY = "kmNotMandatory";
    /**
     * Created only by the version-81 step in onUpgrade, with default 0 for rows that already
     * existed.
     */
    private static final String WITHOUT_AMOUNT = "withoutAmount";

    public static final String TABLE_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR + " INTEGER, "
                    + NAME + " TEXT, "
                    + UNIT + " TEXT, "
                    + KM_NOT_MANDATORY + " INTEGER "
                    + ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public CostTypeTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // The first call on the shared helper opens the file, which lets SQLiteOpenHelper run
        // DatabaseHelper.onCreate or onUpgrade first, so the schema is current when the
        // constructor returns.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Database: Tabellen anlegen
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        // An old version of 0 satisfies every "oldVersion < n" test in onUpgrade, so a fresh
        // install builds the same schema as a device that went through each upgrade.
        onUpgrade(context, db, 0, DatabaseHelper.DATABASE_VERSION);
    }

    /**
     * Datenbank-Upgrade
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step is keyed to the version that introduced it: a database at 80 skips the create
        // and runs only the column add, while one at 77 runs both in this order, because the ALTER
        // needs the table to exist.
        if(oldVersion < 78) {
            db.execSQL("CREATE TABLE "
                    + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR + " INTEGER, "
                    + NAME + " TEXT, "
                    + UNIT + " TEXT, "
                    + KM_NOT_MANDATORY + " INTEGER "
                    + ");");
            Log.i(TAG, "Tabelle Kostenarten wurde erstellt.");
        }

        if(oldVersion < 81) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + WITHOUT_AMOUNT + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle Kostenarten wurde geupdatet.");
    }

    /**
     * Rowekord in DB einfügen
     * @return Id des neuen Rowekords oder -1 bei Fehler
     */
    public long insert(CostTypeModel object) {
        ContentValues values = costTypeModelToContentValues(object);
        // The values carry no _id, so AUTOINCREMENT assigns it; the new row id is returned, or -1
        // when SQLite reports an error.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Rowekords in DB einfügen (als Transaktion)
     */
    public void insert(List<CostTypeModel> objects) {
        // All inserts share one transaction that commits at endTransaction; the id or -1 returned
        // by each single insert is not checked.
        db.beginTransaction();
        for(CostTypeModel object : objects) {
            insert(object);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Rowekord aktualisieren
     */
    public int update(CostTypeModel object) {
        // The id is concatenated into the condition, e.g. id 7 gives "_id=7"; every mapped column
        // except _id is overwritten and the changed-row count (0 for an unknown id) is returned.
        String where = ID + "=" + object.getId();
        ContentValues values = costTypeModelToContentValues(object);
        return db.update(TABLE_NAME, values, where, null);
    }

    /**
     * Ein Rowekord lesen anhand Id
     * @param id -> Id des Rowekords
     */
    public CostTypeModel get(long id) {
        // Java picks this overload only for a long argument: get(7) with an int literal calls
        // get(int nr), so pass 7L to look up by _id.
        String where = ID + "=" + id;
        return query(where, null);
    }

    /**
     * Ein Rowekord lesen anhand Nr
     * @param nr -> Nr des Rowekords
     */
    public CostTypeModel get(int nr) {
        // Matches the nr column, not the row id; if several rows share an nr, the single-row query
        // returns one of them without a defined order.
        String where = NR + "=" + nr;
        return query(where, null);
    }

    /**
     * Alle Rowekords lesen sortiert nach Name
     */
    public List<CostTypeModel> getAll() {
        // No condition and no limit, so all rows come back in ascending name order; an empty table
        // gives an empty list.
        return query(null, NAME + " ASC", null);
    }

    /**
     * Datenbankabfrage ausführen
     * @param where -> WHERE-Bedingung
     * @param orderby -> Sortation mit ORDER BY
     * @return Model
     */
    private CostTypeModel query(String where, String orderby) {
        // Falls mehr Resultate: nur das 1. zurückliefern
        String limit = "1";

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

        CostTypeModel object = null;

        // On an empty result moveToFirst leaves the cursor after the last row, so this branch is
        // skipped and null is returned.
        if(!cursor.isAfterLast()) {
            object = cursorToCostTypeModel(cursor);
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
    private List<CostTypeModel> query(String where, String orderby, String limit) {
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                where,
                null,
                null,
                null,
                orderby,
                limit);

        List<CostTypeModel> objects = new ArrayList<CostTypeModel>();

        // Alle Rowekords lesen
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            CostTypeModel object = cursorToCostTypeModel(cursor);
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
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Rowekord löschen
     * @param id Des Models
     * @return Anzahl betroffener Rowekords
     */
    public int delete(long id) {
        String where = ID + "=" + id;
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Löscht alle Rowekords einer Tabelle
     * @return Anzahl
     */
    public int deleteAll() {
        // A null where clause makes delete remove every row and return how many were removed.
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Cursor in Object umwandeln
     */
    private CostTypeModel cursorToCostTypeModel(Cursor cursor) {
        CostTypeModel object = new CostTypeModel();
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks, so
        // every column read here, including withoutAmount, must already exist in the table.
        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        object.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        object.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        object.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
        // Flags are stored as integers; any value above 0 reads as true, so 1 gives true and 0 or
        // NULL (read as 0) gives false.
        object.setKmNotMandatory(cursor.getInt(cursor.getColumnIndexOrThrow(KM_NOT_MANDATORY)) > 0);
        object.setWithoutAmount(cursor.getInt(cursor.getColumnIndexOrThrow(WITHOUT_AMOUNT)) > 0);
        return object;
    }

    /**
     * Object in ContentValues umwandeln
     */
    private ContentValues costTypeModelToContentValues(CostTypeModel object) {
        ContentValues values = new ContentValues();
        values.put(NR, object.getNr());
        values.put(NAME, object.getName());
        values.put(UNIT, object.getUnit());
        // The boolean is stored by SQLite as 1 or 0, which the > 0 test in cursorToCostTypeModel
        // turns back into the same value.
        values.put(KM_NOT_MANDATORY, object.isKmNotMandatory());
        values.put(WITHOUT_AMOUNT, object.isWithoutAmount());
        return values;
    }
}
