package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.module.dispo.enums.TourState;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "simplifiable-if-statement"})
public class DispoTourTable {
    private static final String TAG = DispoTourTable.class.getSimpleName();
    private static final String TABLE_NAME = "dispo_tour";

    // ID is the local row key, while TOUR_ID holds a separate tour number; lookups and deletes use
    // one or the other depending on the method.
    public static final String ID = "_id";
	public static final String TOUR_ID = "tour_id";
	public static final String NR = "nr";
	public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String UNLOADTIME = "unloadtime";
    public static final String DRIVER_NR = "driver_nr";
    public static final String DRIVER = "driver";
    public static final String TRAILER_NR = "trailer_nr";
    public static final String TRAILER = "trailer";
    public static final String STATE = "state";
    public static final String READ = "read";

	public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	public static final String TABLE_CREATE= "CREATE TABLE " + TABLE_NAME + " (" +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			TOUR_ID + " INTEGER, " +
            NR + " INTEGER, " +
            NAME + " TEXT, " +
            TIME + " INTEGER, " +
            UNLOADTIME + " INTEGER, " +
			DRIVER_NR + " INTEGER, " +
			DRIVER + " TEXT, " +
            TRAILER_NR + " INTEGER, " +
            TRAILER + " TEXT, " +
            STATE + " INTEGER, " +
            READ + " INTEGER " +
            ");";

    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    // A new database takes the same path as an upgrade from version 0, and 0 is below 21, so the
    // table is created.
    public static void onCreate(Context context, SQLiteDatabase db){
        onUpgrade(context, db, 0, 98);
    }

    // Only oldVersion decides what runs: below 21 the table is created, and at 21 or above nothing
    // changes and only the log line is written; newVersion is not read.
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion < 21){
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Tour (Dispo) wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Tour (Dispo) wurde geupdatet.");
    }

    // Opens the writable database through DatabaseHelper.getInstance when the object is built, and
    // every method below works on this handle.
    public DispoTourTable(Context ctx) {
		dbHelper = DatabaseHelper.getInstance(ctx);
		db = dbHelper.getWritableDatabase();
	}

	// Returns the new _id from SQLiteDatabase.insert, or -1 if the row could not be written; the
	// model's own id is not put into the values, so SQLite assigns the key.
	@SuppressWarnings("UnusedReturnValue")
    public long insert(DispoTourModel dispoTourModel) {
        ContentValues cv = dispoTourModelToContentValues(dispoTourModel);
        return db.insert(TABLE_NAME, null, cv);
    }

    // Rewrites every mapped column of the row whose _id equals the model's id and returns the
    // affected row count, which is 0 when no row has that id.
    @SuppressWarnings("UnusedReturnValue")
    public int update(DispoTourModel dispoTourModel) {
        String where = ID + "=" + dispoTourModel.getId();
        ContentValues cv = dispoTourModelToContentValues(dispoTourModel);
        return db.update(TABLE_NAME, cv, where, null);
    }

    public DispoTourModel get(long id){
        String sel = ID + "=" + id;

        return query(sel, null);
    }

    // Looks up by tour_id, not by _id; no sort order is given, so if several rows share the tour
    // id the query does not fix which one comes back.
    public DispoTourModel getWithDispoTourId(int id){
        String sel = TOUR_ID + "=" + id;

        return query(sel, null);
    }

    // Open tours come back earliest time first, while getDoneDispoTours below sorts the latest
    // first.
    public List<DispoTourModel> getTodoDispoTours(){
        String sel = STATE + "=" + TourState.STATE_TODO.getValue();
        String sort = TIME + " ASC";

        return query(sel, sort, null);
    }

    public List<DispoTourModel> getDoneDispoTours(){
        String sel = STATE + "=" + TourState.STATE_DONE.getValue();
        String sort = TIME + " DESC";

        return query(sel, sort, null);
    }

    // Counts by loading every matching row into models and taking the list size, so the cost grows
    // with the number of matching rows.
    public int countTodoDispoTours(){
        String sel = STATE + "=" + TourState.STATE_TODO.getValue();

        return query(sel, null, null).size();
    }

    public int countDoneDispoTours(){
        String sel = STATE + "=" + TourState.STATE_DONE.getValue();

        return query(sel, null, null).size();
    }

    // READ holds 1 or 0 from the model's boolean, so READ=0 selects the tours not yet marked as
    // read.
    public int countUnreadedDispoTours(){
        String sel = READ + "=0";

        return query(sel, null, null).size();
    }

    // Single-row lookup: the limit "1" caps the result, and null is returned when no row matches,
    // so callers must check for null.
    private DispoTourModel query(String selection, String orderBy){
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, "1");
        c.moveToFirst();
        DispoTourModel dispoTourModel = null;

        if(!c.isAfterLast()){
            dispoTourModel = cursorToDispoTourModel(c);
        }

        c.close();

        return dispoTourModel;
    }

    // Walks the cursor from the first row to the last and maps each row into a model; an empty
    // result gives an empty list, never null, and the cursor is closed before returning.
    private List<DispoTourModel> query(String selection, String orderBy, String limit){
        Cursor c = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<DispoTourModel> dispoTourModels = new ArrayList<>();

        c.moveToFirst();
        while(!c.isAfterLast()){
            DispoTourModel dispoTourModel = cursorToDispoTourModel(c);
            dispoTourModels.add(dispoTourModel);
            c.moveToNext();
        }

        c.close();

        return dispoTourModels;
    }

    // Deletes by the model's local _id and returns the number of rows removed.
    @SuppressWarnings("UnusedReturnValue")
    public int delete(DispoTourModel dispoTourModel) {
        int anzahl;
        String sel = ID + "=" + dispoTourModel.getId();

        anzahl = db.delete(TABLE_NAME, sel, null);
        return anzahl;
    }

    // Unlike the overload above, this one matches on tour_id, so it removes every row that carries
    // that tour number.
    @SuppressWarnings("UnusedReturnValue")
    public int delete(long tourID) {
        String where = TOUR_ID + "=" + tourID;

        return db.delete(TABLE_NAME, where,null);
    }

    // getColumnIndexOrThrow throws if a column is missing, so the table must match TABLE_CREATE;
    // read counts as true only when the stored value is exactly 1.
    private DispoTourModel cursorToDispoTourModel(Cursor c){
        DispoTourModel dispoTourModel = new DispoTourModel();

        dispoTourModel.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        dispoTourModel.setTourId(c.getInt(c.getColumnIndexOrThrow(TOUR_ID)));
        dispoTourModel.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        dispoTourModel.setName(c.getString(c.getColumnIndexOrThrow(NAME)));
        dispoTourModel.setTime(c.getLong(c.getColumnIndexOrThrow(TIME)));
        dispoTourModel.setUnloadtime(c.getLong(c.getColumnIndexOrThrow(UNLOADTIME)));
        dispoTourModel.setDriverNr(c.getInt(c.getColumnIndexOrThrow(DRIVER_NR)));
        dispoTourModel.setDriver(c.getString(c.getColumnIndexOrThrow(DRIVER)));
        dispoTourModel.setTrailerNr(c.getInt(c.getColumnIndexOrThrow(TRAILER_NR)));
        dispoTourModel.setTrailer(c.getString(c.getColumnIndexOrThrow(TRAILER)));
        dispoTourModel.setState(TourState.getTourState(c.getInt(c.getColumnIndexOrThrow(STATE))));
        dispoTourModel.setRead(c.getInt(c.getColumnIndexOrThrow(READ)) == 1);

        return dispoTourModel;
    }

    // ID is left out, so inserts get a new key and updates never change it; ContentValues stores
    // the boolean read flag as 1 or 0.
    private ContentValues dispoTourModelToContentValues(DispoTourModel dispoTourModel){
        ContentValues cv = new ContentValues();

        cv.put(TOUR_ID, dispoTourModel.getTourId());
        cv.put(NR, dispoTourModel.getNr());
        cv.put(NAME, dispoTourModel.getName());
        cv.put(TIME, dispoTourModel.getTime());
        cv.put(UNLOADTIME, dispoTourModel.getUnloadtime());
        cv.put(DRIVER_NR, dispoTourModel.getDriverNr());
        cv.put(DRIVER, dispoTourModel.getDriver());
        cv.put(TRAILER_NR, dispoTourModel.getTrailerNr());
        cv.put(TRAILER, dispoTourModel.getTrailer());
        cv.put(STATE, dispoTourModel.getState().getValue());
        cv.put(READ, dispoTourModel.isRead());

        return cv;
    }
}
