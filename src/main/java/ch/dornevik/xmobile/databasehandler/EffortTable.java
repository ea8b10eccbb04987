/*
 * Holds the effort catalogue in the SQLite table zusatzleistung and maps rows to and from
 * EffortModel. TABLE_CREATE makes only four columns, and the table reaches its full shape through
 * the ALTER steps in onUpgrade, which onCreate also runs by starting from version 0. Single
 * efforts are found by local _id or by effort number, and lists can be sorted by any column. The
 * cursor mapper reads all nine columns, and the values mapper writes all of them except _id.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.EffortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * EffortTable: Tabelle Leistungen
 */
@SuppressWarnings("unused")
public class EffortTable {
    private static final String TAG = EffortTable.class.getSimpleName();
    private static final String TABLE_NAME = "zusatzleistung";

    private static final String ID = "_id";
    public static final String NR = "leistungsnummer";
    public static final String TITLE = "leistungsbezeichnung";
    public static final String UNIT = "leistungseinheit";
    public static final String TEXT = "textbaustein";
    public static final String DUMP_INPUT = "dumpInput";
    public static final String DUMP_NR = "dumpNr";
    public static final String CONVERSION_FACTOR_VOLUME = "conversionFactorVolume";
    public static final String GROUP_NR = "groupNr";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Creates only _id, number, title and unit; the other five columns are added by onUpgrade.
     */
    public static final String TABLE_CREATE= "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NR + " INTEGER, " +
            TITLE + " TEXT, " +
            UNIT + " TEXT " +
            ");";


    private Context context;
    private SQLiteDatabase db = null;
    private DatabaseHelper dbHelper = null;

    /**
     * Starting from version 0 makes every step in onUpgrade run, so a new database gets the same
     * nine columns as an upgraded one.
     */
    public static void onCreate(Context context, SQLiteDatabase db){
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Each step depends only on oldVersion, and the steps run in order, so an upgrade replays
     * every step newer than the old version. For example, from version 87 only the group number
     * and dump number columns are added, and from 92 or later nothing changes. newVersion is not
     * read.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion < 5){
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Zusatzleistung wurde erstellt.");
        }

        if(oldVersion < 11){
            // Existing rows get '' as their text; the columns added later default to 0, except
            // dump input, which defaults to 1, so older rows read back with dump input true.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TEXT + " TEXT DEFAULT ''");
        }

        if(oldVersion < 64){
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONVERSION_FACTOR_VOLUME + " REAL DEFAULT 0");
        }

        if(oldVersion < 87){
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_INPUT + " INTEGER DEFAULT 1");
        }

        if(oldVersion < 88){
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + GROUP_NR + " INTEGER DEFAULT 0");
        }

        if(oldVersion < 92){
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DUMP_NR + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle Leistungen wurde geupdatet.");
    }

    /**
     * Keeps the context and opens the writable database through DatabaseHelper.getInstance, and
     * every method uses that handle.
     */
    public EffortTable(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	@SuppressWarnings("UnusedReturnValue")
    public long insert(EffortModel effortModel) {
        ContentValues cv = effortModelToContentValues(effortModel);
        return db.insert(TABLE_NAME, null, cv);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int update(EffortModel effortModel) {
        String where = ID + "=" + effortModel.getId();
        ContentValues cv = effortModelToContentValues(effortModel);
        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * The overload decides the column: a long argument searches _id, while an int argument such as
     * get(5) searches the effort number, so the argument type must match the key you mean.
     */
    public EffortModel get(long id){
        String sel = ID + "=" + id;

        return query(sel, null);
    }

    public EffortModel get(int nr){
        String sel = NR + "=" + nr;

        return query(sel, null);
    }

    public List<EffortModel> getAll(){
        return getAll(TITLE, true);
    }

    /**
     * Places the column name into ORDER BY as given, with true giving ASC and false DESC; getAll()
     * therefore sorts by leistungsbezeichnung ASC.
     */
    public List<EffortModel> getAll(String column, boolean ascDesc){
        String sort = column + " " + (ascDesc ? "ASC" : "DESC");

        return query(null, sort, null);
    }

    /**
     * Single-row lookup: limit "1", null when nothing matches, and the cursor is closed before
     * returning.
     */
    private EffortModel query(String selection, String orderBy){
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");
        c.moveToFirst();
        EffortModel effortModel = null;

        if(!c.isAfterLast()){
            effortModel = cursorToEffortModel(c);
        }

        c.close();

        return effortModel;
    }

    /**
     * Maps every row of the cursor in order and returns an empty list, not null, when nothing
     * matches.
     */
    private List<EffortModel> query(String selection, String orderBy, String limit){
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<EffortModel> effortModels = new ArrayList<>();

        c.moveToFirst();
        while(!c.isAfterLast()){
            EffortModel effortModel = cursorToEffortModel(c);
            effortModels.add(effortModel);
            c.moveToNext();
        }

        c.close();

        return effortModels;
    }

    /**
     * Counts rows with a COUNT query from DatabaseUtils instead of loading them.
     */
    public long countRecords(){
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int delete(long id) {
        String where = ID + "=" + id;
        return db.delete(TABLE_NAME, where, null);
	}

    @SuppressWarnings("UnusedReturnValue")
    public int deleteAll(){
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Dump input becomes true for any positive stored value, and the conversion factor is read as
     * a float from its REAL column; every column read here exists only after all of the onUpgrade
     * steps have run.
     */
    private EffortModel cursorToEffortModel(Cursor c){
        EffortModel effortModel = new EffortModel();

        effortModel.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        effortModel.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        effortModel.setTitle(c.getString(c.getColumnIndexOrThrow(TITLE)));
        effortModel.setUnit(c.getString(c.getColumnIndexOrThrow(UNIT)));
        effortModel.setText(c.getString(c.getColumnIndexOrThrow(TEXT)));
        effortModel.setDumpInput(c.getInt(c.getColumnIndexOrThrow(DUMP_INPUT)) > 0);
        effortModel.setDumpNr(c.getInt(c.getColumnIndexOrThrow(DUMP_NR)));
        effortModel.setConversionFactorVolume(c.getFloat(c.getColumnIndexOrThrow(CONVERSION_FACTOR_VOLUME)));
        effortModel.setGroupNr(c.getInt(c.getColumnIndexOrThrow(GROUP_NR)));

        return effortModel;
    }

    /**
     * The boolean dump input is stored as 1 or 0, and _id is left out, so inserts get a new key
     * and updates keep the existing one.
     */
    private ContentValues effortModelToContentValues(EffortModel effortModel){
        ContentValues cv = new ContentValues();

        cv.put(NR, effortModel.getNr());
        cv.put(TITLE, effortModel.getTitle());
        cv.put(UNIT, effortModel.getUnit());
        cv.put(TEXT, effortModel.getText());
        cv.put(DUMP_INPUT, effortModel.isDumpInput());
        cv.put(DUMP_NR, effortModel.getDumpNr());
        cv.put(CONVERSION_FACTOR_VOLUME, effortModel.getConversionFactorVolume());
        cv.put(GROUP_NR, effortModel.getGroupNr());

        return cv;
    }
}
