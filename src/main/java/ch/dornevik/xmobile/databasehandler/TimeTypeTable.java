/*
 * Stores time types in the SQLite table zeitart and maps rows to TimeTypeModel, including five
 * boolean flags: work, pause, vacation, compensation and absence. The flags are not in
 * TABLE_CREATE. onUpgrade adds them as integer columns with default 0, so the schema is complete
 * only after that step has run. The constructor opens the writable database, and each getWith
 * method filters on one flag and sorts by name. The two mapping methods at the end convert the
 * booleans to 1 or 0 and back.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>xmobile - TimeTypeTable</h1>
 * Dieses Tabelle ist für alle abgespeicherten Zeitarten.
 * <p>
 * Die Felder:
 *      nummer
 *      bezeichnung
 *      work
 *      pause
 *      vacation
 *      compensation
 *      absence
 */
public class TimeTypeTable {

    private final static String TAG = TimeTypeTable.class.getSimpleName();

    // Datenbankfelder
    private static final String TABLE_NAME = "zeitart";
    private static final String ID = "_id";
    private static final String NR = "nummer";
    private static final String NAME = "bezeichnung";
    private static final String WORK = "work";
    private static final String PAUSE = "pause";
    private static final String VACATION = "vacation";
    private static final String COMPENSATION = "compensation";
    private static final String ABSENCE = "absence";

    // Datenbank
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private Context context = null;

    // SQL-Abfrage: Erstellen der Tabelle
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NR + " INTEGER, " +
                    NAME + " TEXT " +
                    ");";

    // SQL-Abfrage: Dropp Tabelle
    public static final String TABLE_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public TimeTypeTable(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        // With an old version of 0, both steps below run: the table is created, then the five flag
        // columns are added.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // For example, a database at version 6 gets the table created. One at versions 7 to 72
        // already has it and only gets the flag columns below.
        if (oldVersion < 7) {
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Zeitart wurde erstellt.");
        }
        if (oldVersion < 73) {
            // Each flag column starts at 0, so rows that existed before the upgrade read as false
            // for all five flags.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + WORK + " INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PAUSE + " INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + VACATION + " INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COMPENSATION + " INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ABSENCE + " INTEGER DEFAULT 0");
        }
        Log.i(TAG, "Tabelle Zeitart wurde geupdatet.");
    }

    public long insert(TimeTypeModel model) {
        ContentValues values = timeTypeModelToContentValues(model);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_NAME, null, values);
    }

    public int update(TimeTypeModel model) {
        // Matches by row id and overwrites the number, the name and all five flags.
        String whereClause = ID + "=" + model.getId();
        ContentValues values = timeTypeModelToContentValues(model);
        return db.update(TABLE_NAME, values, whereClause, null);
    }

    public TimeTypeModel get(long id) {
        // get(5L) looks up the row id, while get(5) with an int argument picks the overload below
        // and looks up the type number instead.
        return query(ID + "=" + id, null);
    }

    public TimeTypeModel get(int nr) {
        return query(NR + "=" + nr, null);
    }

    public List<TimeTypeModel> getWithWork() {
        // Booleans are stored as 1 or 0, so "=1" selects the types marked as work. The other flag
        // queries below follow the same pattern, each sorted by name.
        return query(WORK + "=1", NAME + " ASC", null);
    }

    public List<TimeTypeModel> getWithPause() {
        return query(PAUSE + "=1", NAME + " ASC", null);
    }

    public List<TimeTypeModel> getWithVacation() {
        return query(VACATION + "=1", NAME + " ASC", null);
    }

    public List<TimeTypeModel> getWithCompensation() {
        return query(COMPENSATION + "=1", NAME + " ASC", null);
    }

    public List<TimeTypeModel> getWithAbsence() {
        return query(ABSENCE + "=1", NAME + " ASC", null);
    }

    public List<TimeTypeModel> getAll() {
        return query(null, NAME + " ASC", null);
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Liefert höchstens eine Zeitart, oder null z.B. wenn die Tabelle leer ist.
     */
    private TimeTypeModel query(String whereClause, String orderBy) {
        TimeTypeModel model = null;

        // The limit of one returns at most one row, and the result is null when nothing matches.
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, "1");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            model = cursorToTimeTypeModel(c);
        }
        c.close();

        return model;
    }

    private List<TimeTypeModel> query(String whereClause, String orderBy, String limit) {
        List<TimeTypeModel> list = new ArrayList<>();
        // A null limit loads every matching row. An empty list comes back when none match.
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, limit);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(cursorToTimeTypeModel(c));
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
        return db.delete(TABLE_NAME, null, null);
    }

    private TimeTypeModel cursorToTimeTypeModel(Cursor c) {
        TimeTypeModel model = new TimeTypeModel();
        model.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        model.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        model.setName(c.getString(c.getColumnIndexOrThrow(NAME)));
        // Any value other than 1 reads as false, including the default 0 of rows that existed
        // before the upgrade.
        model.setWork((c.getInt(c.getColumnIndexOrThrow(WORK)) == 1));
        model.setPause((c.getInt(c.getColumnIndexOrThrow(PAUSE)) == 1));
        model.setVacation((c.getInt(c.getColumnIndexOrThrow(VACATION)) == 1));
        model.setCompensation((c.getInt(c.getColumnIndexOrThrow(COMPENSATION)) == 1));
        model.setAbsence((c.getInt(c.getColumnIndexOrThrow(ABSENCE)) == 1));

        return model;
    }

    private ContentValues timeTypeModelToContentValues(TimeTypeModel model) {
        ContentValues values = new ContentValues();
        values.put(NR, model.getNr());
        values.put(NAME, model.getName());
        // SQLite stores the Boolean from ContentValues as 1 for true and 0 for false, which the
        // "=1" flag queries above rely on.
        values.put(WORK, model.isWork());
        values.put(PAUSE, model.isPause());
        values.put(VACATION, model.isVacation());
        values.put(COMPENSATION, model.isCompensation());
        values.put(ABSENCE, model.isAbsence());

        return values;
    }
}
