/*
 * Keeps the fuel stations in the SQLite table tankstation and maps each row to a TankstationModel
 * with number, name and short name. The constructor opens the writable database. Writes go through
 * tankstationModelToContentValues and reads through cursorToTankstationModel. Stations can be
 * looked up by row id or by station number, and a whole list can be stored in one transaction.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.TankstationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>xmobile - TankstationTable</h1>
 * Dieses Tabelle ist für alle abgespeicherten Tankstationen.
 * <p>
 * Die Felder:
 *      nr
 *      name
 *      nameShort
 */
public class TankstationTable {

    private final static String TAG = TankstationTable.class.getSimpleName();

    // Datenbankfelder
    private static final String TABLE_NAME = "tankstation";
    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String NAME_SHORT = "nameShort";
    private static final String NAME = "name";

    // Datenbank
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private Context context = null;

    // SQL-Abfrage: Erstellen der Tabelle
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NR + " INTEGER, " +
                    NAME + " TEXT, " +
                    NAME_SHORT + " TEXT " +
                    ");";

    // SQL-Abfrage: Dropp Tabelle
    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public TankstationTable(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        // An old version of 0 lets the creation step run for a new database.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // The table is created for databases below version 78; at 78 or higher nothing changes.
        if (oldVersion < 78) {
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Tankstellen wurde erstellt.");
        }
        Log.i(TAG, "Tabelle Tankstellen wurde geupdatet.");
    }

    public long insert(TankstationModel model) {
        ContentValues values = tankstationModelToContentValues(model);
        // Returns the new row id, or -1 on failure. The row id is assigned by AUTOINCREMENT.
        return db.insert(TABLE_NAME, null, values);
    }

    public void insert(List<TankstationModel> list) {
        // The whole list is written in one transaction. Marking it successful before
        // endTransaction commits all rows; without that, every insert is rolled back.
        db.beginTransaction();
        for (TankstationModel model : list) {
            insert(model);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public int update(TankstationModel model) {
        // Matches on the row id and returns how many rows changed, which is 0 for an unknown id.
        String whereClause = ID + "=" + model.getId();
        ContentValues values = tankstationModelToContentValues(model);
        return db.update(TABLE_NAME, values, whereClause, null);
    }

    /**
     * The argument type picks the column. get(5L) searches the row id, while get(5) with an int
     * argument calls the overload below and searches the station number.
     */
    public TankstationModel get(long id) {
        return query(ID + "=" + id, null);
    }

    public TankstationModel get(int nr) {
        // The number column has no unique constraint, so several rows can share a number. The
        // limit of one then returns just one of them.
        return query(NR + "=" + nr, null);
    }

    public List<TankstationModel> getAll() {
        // Sorted by the full name, not the short name.
        return query(null, NAME + " ASC", null);
    }

    /**
     * Liefert höchstens eine Tankstation, oder null z.B. wenn die Tabelle leer ist.
     */
    private TankstationModel query(String whereClause, String orderBy) {
        TankstationModel model = null;

        // At most one row is read, and an empty cursor leaves the result null.
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, "1");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            model = cursorToTankstationModel(c);
        }
        c.close();

        return model;
    }

    private List<TankstationModel> query(String whereClause, String orderBy, String limit) {
        List<TankstationModel> list = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, limit);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(cursorToTankstationModel(c));
            c.moveToNext();
        }
        c.close();

        return list;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int delete(long id) {
        String whereClause = ID + "=" + id;
        return db.delete(TABLE_NAME, whereClause, null);
    }

    public int deleteAll() {
        // Deletes all rows and returns how many were removed.
        return db.delete(TABLE_NAME, null, null);
    }

    private TankstationModel cursorToTankstationModel(Cursor c) {
        TankstationModel model = new TankstationModel();
        model.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        model.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        model.setNameShort(c.getString(c.getColumnIndexOrThrow(NAME_SHORT)));
        model.setName(c.getString(c.getColumnIndexOrThrow(NAME)));

        return model;
    }

    private ContentValues tankstationModelToContentValues(TankstationModel model) {
        ContentValues values = new ContentValues();
        values.put(NR, model.getNr());
        values.put(NAME_SHORT, model.getNameShort());
        values.put(NAME, model.getName());

        return values;
    }
}
