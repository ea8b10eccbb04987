/*
 * Keeps dumps, each with a number, a description and address fields, in the SQLite table dump and
 * converts rows to and from DumpModel. Inserts can be single or batched in one transaction.
 * Lookups go by local _id or by dump number, and getAll returns every row sorted by description.
 * Reads and writes share the two mappers at the end, so a new field is only stored and read back
 * if both mappers handle it.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DumpModel;

import java.util.ArrayList;
import java.util.List;

/**
 * DumpTable: Tabelle Deponien
 */

public class DumpTable {
    private static final String TAG = DumpTable.class.getSimpleName();
    private static final String TABLE_NAME = "dump";

    public static final String ID = "_id";
    public static final String NR = "nr";
    public static final String DESCRIPTION = "description";
    public static final String NAME1 = "name1";
    public static final String NAME2 = "name2";
    public static final String STREET = "street";
    public static final String ZIP = "zip";
    /**
     * The model's city is stored in the column named place.
     */
    public static final String CITY = "place";
    public static final String COUNTRY = "country";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String TABLE_CREATE= "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NR + " INTEGER, " +
            DESCRIPTION + " TEXT, " +
            NAME1 + " TEXT, " +
            NAME2 + " TEXT, " +
            STREET + " TEXT, " +
            ZIP + " TEXT, " +
            CITY + " TEXT, " +
            COUNTRY + " TEXT " +
            ");";

    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    /**
     * Creating the database runs the upgrade from version 0, and 0 is below 44, so the table is
     * created.
     */
    public static void onCreate(Context context, SQLiteDatabase db){
        onUpgrade(context, db, 0, 98);
    }

    /**
     * The table is created only when upgrading from a version below 44; from later versions
     * nothing changes here and only the log line is written. newVersion is not read.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion < 44){
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Deponien wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Deponien wurde geupdatet.");
    }

    public DumpTable(Context ctx) {
        dbHelper = DatabaseHelper.getInstance(ctx);
        db = dbHelper.getWritableDatabase();
    }

    @SuppressWarnings("UnusedReturnValue")
    public long insert(DumpModel dumpModel) {
        ContentValues cv = dumpModelToContentValues(dumpModel);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Writes all rows inside one transaction, which commits them together when endTransaction
     * follows setTransactionSuccessful; the ids returned by the single insert are dropped, and an
     * empty list commits an empty transaction.
     */
    public void insert(List<DumpModel> dumpModels) {
        db.beginTransaction();
        for(DumpModel dumpModel : dumpModels) {
            insert(dumpModel);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @SuppressWarnings("UnusedReturnValue")
    public int update(DumpModel dumpModel) {
        String where = ID + "=" + dumpModel.getId();
        ContentValues cv = dumpModelToContentValues(dumpModel);
        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * Looks up by local _id, while get(int) below looks up by dump number instead.
     */
    public DumpModel getID(long id){
        String sel = ID + "=" + id;

        return query(sel, null);
    }

    /**
     * Returns the first row with this dump number, or null when no row has it.
     */
    public DumpModel get(int nr){
        String sel = NR + "=" + nr;

        return query(sel, null);
    }

    public List<DumpModel> getAll(){
        String sort = DESCRIPTION + " ASC";

        return query(null, sort, null);
    }

    /**
     * Single-row lookup: limit "1", null when nothing matches, and the cursor is closed before
     * returning.
     */
    private DumpModel query(String selection, String orderBy){
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");
        c.moveToFirst();
        DumpModel dump = null;

        if(!c.isAfterLast()){
            dump = cursorToDumpModel(c);
        }

        c.close();

        return dump;
    }

    /**
     * With a null selection, as in getAll, every row is returned; the list is empty, not null,
     * when there are no rows.
     */
    private List<DumpModel> query(String selection, String orderBy, String limit){
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<DumpModel> dumps = new ArrayList<>();

        c.moveToFirst();
        while(!c.isAfterLast()){
            DumpModel dump = cursorToDumpModel(c);
            dumps.add(dump);
            c.moveToNext();
        }

        c.close();

        return dumps;
    }

    /**
     * Counts rows with a COUNT query from DatabaseUtils instead of loading them.
     */
    public long countRecords(){
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Removes by local _id, not by dump number.
     */
    @SuppressWarnings("UnusedReturnValue")
    public int delete(long id) {
        String where = ID + "=" + id;
        return db.delete(TABLE_NAME, where, null);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int deleteAll(){
        return db.delete(TABLE_NAME, null, null);
    }

    private DumpModel cursorToDumpModel(Cursor c){
        DumpModel dump = new DumpModel();

        dump.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        dump.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        dump.setDescription(c.getString(c.getColumnIndexOrThrow(DESCRIPTION)));
        dump.setName1(c.getString(c.getColumnIndexOrThrow(NAME1)));
        dump.setName2(c.getString(c.getColumnIndexOrThrow(NAME2)));
        dump.setStreet(c.getString(c.getColumnIndexOrThrow(STREET)));
        dump.setZip(c.getString(c.getColumnIndexOrThrow(ZIP)));
        dump.setCity(c.getString(c.getColumnIndexOrThrow(CITY)));
        dump.setCountry(c.getString(c.getColumnIndexOrThrow(COUNTRY)));

        return dump;
    }

    /**
     * ID is not mapped, so an insert gets a key assigned by SQLite and an update keeps the
     * existing one.
     */
    private ContentValues dumpModelToContentValues(DumpModel dump){
        ContentValues cv = new ContentValues();

        cv.put(NR, dump.getNr());
        cv.put(DESCRIPTION, dump.getDescription());
        cv.put(NAME1, dump.getName1());
        cv.put(NAME2, dump.getName2());
        cv.put(STREET, dump.getStreet());
        cv.put(ZIP, dump.getZip());
        cv.put(CITY, dump.getCity());
        cv.put(COUNTRY, dump.getCountry());

        return cv;
    }
}
