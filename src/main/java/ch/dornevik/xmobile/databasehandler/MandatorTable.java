/*
 * Keeps mandator entries in the SQLite table "mandator", with a number and two name texts, on the
 * writable database from the DatabaseHelper singleton. Rows go into the table through
 * ContentValues and come back through a Cursor. A single-row query with LIMIT 1 serves the lookups
 * by row id or by number, and a list query serves getAll, which is sorted by name. A batch of
 * mandators is inserted inside one transaction, and deleteAll empties the table. The static schema
 * methods create the table when the old version is below 71.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.MandatorModel;

import java.util.ArrayList;
import java.util.List;

public class MandatorTable {

    private static final String TAG = MandatorTable.class.getSimpleName();

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private static final String TABLE_NAME = "mandator";
    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String NAME = "name";
    private static final String NAME1 = "name1";

    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR + " INTEGER, "
                    + NAME + " TEXT, "
                    + NAME1 + " TEXT "
                    + ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public MandatorTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context context, SQLiteDatabase db) {
        // A fresh install is run as an upgrade from version 0, and the version passed here is not
        // used by onUpgrade.
        onUpgrade(context, db, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 0 to 70 get the table; for 71 or later no SQL runs and only the log line below
        // is written.
        if (oldVersion < 71) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Mandanten wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Mandanten wurde geupdatet.");
    }

    public long insert(MandatorModel mandatorModel) {
        ContentValues cv = mandatorModelToContentValues(mandatorModel);

        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Every insert in the list runs inside one transaction, which is marked successful after the
     * loop and committed by endTransaction; an empty list commits an empty transaction.
     */
    public void insert(List<MandatorModel> mandators) {
        db.beginTransaction();
        for (MandatorModel mandatorModel : mandators) {
            insert(mandatorModel);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public int update(MandatorModel mandatorModel) {
        String where = ID + "=" + mandatorModel.getId();
        ContentValues cv = mandatorModelToContentValues(mandatorModel);

        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * The overload is chosen by argument type: get(5L) searches _id, while get(5) with an int
     * calls the nr lookup below.
     */
    public MandatorModel get(long id) {
        String where = ID + "=" + id;

        return query(where, null);
    }

    /**
     * No order is given, so if several rows share this nr the query does not fix which one is
     * returned; returns null when none match.
     */
    public MandatorModel get(int nr) {
        String where = NR + "=" + nr;

        return query(where, null);
    }

    /**
     * Sorted by name ascending; a null limit returns every row, and an empty table gives an empty
     * list.
     */
    public List<MandatorModel> getAll() {
        final String order = NAME + " ASC";

        return query(null, order, null);
    }

    /**
     * Fetches at most one row through LIMIT "1"; an empty cursor stays after last after
     * moveToFirst, so null is returned.
     */
    private MandatorModel query(String where, String order) {
        final Cursor c = db.query(TABLE_NAME, null, where, null, null, null, order, "1");
        c.moveToFirst();

        MandatorModel toReturn = null;
        if (!c.isAfterLast()) {
            toReturn = cursorToMandatorModel(c);
        }

        c.close();
        return toReturn;
    }

    /**
     * The limit string is passed straight to SQLiteDatabase.query; null means no limit.
     */
    private List<MandatorModel> query(String where, String order, String limit) {
        final Cursor c = db.query(TABLE_NAME, null, where, null, null, null, order, limit);
        final List<MandatorModel> toReturn = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {
            toReturn.add(cursorToMandatorModel(c));

            c.moveToNext();
        }

        c.close();
        return toReturn;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int delete(long id) {
        String where = ID + "=" + id;

        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Columns are read by name, so a missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow.
     */
    private MandatorModel cursorToMandatorModel(Cursor cursor) {
        MandatorModel toReturn = new MandatorModel();

        toReturn.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        toReturn.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        toReturn.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        toReturn.setName1(cursor.getString(cursor.getColumnIndexOrThrow(NAME1)));

        return toReturn;
    }

    /**
     * _id is not included, so an insert gets a new autoincrement id and an update keeps the row's
     * id.
     */
    private ContentValues mandatorModelToContentValues(MandatorModel mandatorModel) {
        ContentValues toReturn = new ContentValues();

        toReturn.put(NR, mandatorModel.getNr());
        toReturn.put(NAME, mandatorModel.getName());
        toReturn.put(NAME1, mandatorModel.getName1());

        return toReturn;
    }
}
