/*
 * Keeps pairs of an effort number and an order type text, one pair per row of the SQLite table
 * leistung_auftragsart, and maps them to and from EffortOrderTypeModel. Lookups take a selection
 * that the caller builds. The delete methods remove one pair, all pairs of one effort number, or
 * every row.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.EffortOrderTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * EffortOrderTypeTable: Tabelle Leistungen sichtbar für Auftragsarten
 */

public class EffortOrderTypeTable {
    private static final String TAG = EffortOrderTypeTable.class.getSimpleName();
    private static final String TABLE_NAME = "leistung_auftragsart";

    public static final String ID = "_id";
    public static final String EFFORT_NR = "leistungsnummer";
    public static final String ORDER_TYPE = "auftragsart";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String TABLE_CREATE= "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            EFFORT_NR + " INTEGER, " +
            ORDER_TYPE + " TEXT " +
            ");";

    private Context context;
    private SQLiteDatabase db = null;
    private DatabaseHelper dbHelper = null;

    public static void onCreate(Context context, SQLiteDatabase db){
        onUpgrade(context, db, 0, 98);
    }

    /**
     * The table is created when upgrading from a version below 11, which includes the run from
     * version 0 that onCreate starts; newVersion is not read.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion < 11){
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Leistung_Auftragsart wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Leistung_Auftragsart wurde geupdatet.");
    }

    /**
     * Keeps the context and opens the writable database through DatabaseHelper.getInstance, and
     * every method uses that handle.
     */
    public EffortOrderTypeTable(Context context) {
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	@SuppressWarnings("UnusedReturnValue")
    public long insert(EffortOrderTypeModel effortOrderTypeModel) {
        ContentValues cv = effortOrderTypeModelToContentValues(effortOrderTypeModel);
        return db.insert(TABLE_NAME, null, cv);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int update(EffortOrderTypeModel effortOrderTypeModel) {
        String where = ID + "=" + effortOrderTypeModel.getId();
        ContentValues cv = effortOrderTypeModelToContentValues(effortOrderTypeModel);
        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * The selection goes to SQLite unchanged as a WHERE clause with no arguments, so it must be a
     * complete condition on these columns, for example on ORDER_TYPE; null returns all rows.
     * Results are sorted by effort number ascending, and an empty result gives an empty list.
     */
    public List<EffortOrderTypeModel> get(String selection){
        String sort = EFFORT_NR + " ASC ";

        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, sort, null);
        c.moveToFirst();
        List<EffortOrderTypeModel> effortGroups = new ArrayList<>();

        while(!c.isAfterLast()){
            EffortOrderTypeModel effortOrderTypeModel = cursorToEffortOrderTypeModel(c);
            effortGroups.add(effortOrderTypeModel);
            c.moveToNext();
        }

        c.close();

        return effortGroups;
    }

    @SuppressWarnings("UnusedReturnValue")
    public int delete(EffortOrderTypeModel effortOrderTypeModel) {
        String where = ID + "=" + effortOrderTypeModel.getId();
        return db.delete(TABLE_NAME, where,null);
    }

    /**
     * Removes every order-type pair of one effort number and returns the number of rows removed; a
     * number with no pairs gives 0.
     */
    public int deleteAllWithEffort(int nr) {
        String where = EFFORT_NR + "=" + nr;
        return db.delete(TABLE_NAME, where, null);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int deleteAll(){
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Reads the three columns by name; if one is missing, getColumnIndexOrThrow throws.
     */
    private EffortOrderTypeModel cursorToEffortOrderTypeModel(Cursor c){
        EffortOrderTypeModel effortGroupModel = new EffortOrderTypeModel();

        effortGroupModel.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        effortGroupModel.setEffortNr(c.getInt(c.getColumnIndexOrThrow(EFFORT_NR)));
        effortGroupModel.setOrderType(c.getString(c.getColumnIndexOrThrow(ORDER_TYPE)));

        return effortGroupModel;
    }

    /**
     * Only the effort number and the order type are written, and _id is left to SQLite.
     */
    private ContentValues effortOrderTypeModelToContentValues(EffortOrderTypeModel effortOrderTypeModel){
        ContentValues cv = new ContentValues();

        cv.put(EFFORT_NR, effortOrderTypeModel.getEffortNr());
        cv.put(ORDER_TYPE, effortOrderTypeModel.getOrderType());

        return cv;
    }
}
