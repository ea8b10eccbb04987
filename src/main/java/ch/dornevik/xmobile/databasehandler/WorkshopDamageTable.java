/*
 * Stores workshop damage reports in a SQLite table and converts rows to and from
 * WorkshopDamageModel. A report's list of repair types is kept as Gson JSON text in one column,
 * written in damageModelToContentValues and parsed in cursorToDamageModel. Source and state are
 * stored as their enum integer values, which is what getAllWithState and deleteAllSent filter on.
 * The static onCreate and onUpgrade create the table, and an instance opens a writable database in
 * its constructor for every call.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageSource;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkshopDamageTable {

    private static final String TAG = "WorkshopDamageTable";

    private static final String TABLE_NAME = "workshopDamage";

    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String VEHICLE_NR = "vehicleNr";
    private static final String REPAIR_TYPE = "repairType";
    private static final String TITLE = "title";
    private static final String NOTE = "note";
    private static final String DATE_FROM = "dateFrom";
    private static final String KM = "km";
    private static final String SOURCE = "source";
    private static final String STATE = "state";
    /**
     * REPAIR_TYPES holds a JSON list, while REPAIR_TYPE holds the model's single repair-type
     * string.
     */
    private static final String REPAIR_TYPES = "repairTypes";

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NR + " INTEGER, " +
            VEHICLE_NR + " INTEGER, " +
            REPAIR_TYPE + " TEXT, " +
            REPAIR_TYPES + " TEXT, " +
            TITLE + " TEXT, " +
            NOTE + " TEXT, " +
            DATE_FROM + " INTEGER, " +
            KM + " INTEGER, " +
            SOURCE + " INTEGER, " +
            STATE + " INTEGER " +
            ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public WorkshopDamageTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context context, SQLiteDatabase db) {
        // Old version 0 makes onUpgrade create the table; the new-version argument is not read
        // there.
        onUpgrade(context, db, 0, 98);
    }

    /**
     * There is only one schema step: any stored version below 50 creates the table, and newer
     * versions just log.
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int olderVersion, int newVersion) {
        if(olderVersion < 50) {
            db.execSQL(TABLE_CREATE);

            Log.i(TAG, "Tabelle Schadenmeldungen wurde erstellt.");
        }
        Log.i(TAG, "Tabelle Schadenmeldungen wurde geupdatet.");
    }

    public long insert(WorkshopDamageModel damageModel) {

        ContentValues contentValues = damageModelToContentValues(damageModel);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Looks up a report by row id and returns null when no row has that id.
     */
    public WorkshopDamageModel get(long id) {
        String whereClause = ID + "=" + id;
        return query(whereClause, NR + " ASC");
    }

    public List<WorkshopDamageModel> getAll() {
        return query(null, NR + " ASC", null);
    }

    /**
     * Returns all reports for one vehicle number, ordered by report number.
     */
    public List<WorkshopDamageModel> getAllFromVehicle(int vehicleNr) {
        String whereClause = VEHICLE_NR + "=" + vehicleNr;
        return query(whereClause, NR + " ASC", null);
    }

    /**
     * Filters on the state's integer value; no order is given, so rows come back in whatever order
     * SQLite returns them.
     */
    public List<WorkshopDamageModel> getAllWithState(WorkshopDamageState state) {
        String whereClause = STATE + "=" + state.getValue();
        return query(whereClause, null, null);
    }

    /**
     * Single-row helper: the loop breaks after mapping the first row, and an empty result yields
     * null.
     */
    private WorkshopDamageModel query(String selection, String order) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, "1");

        WorkshopDamageModel damageModel = null;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            damageModel = cursorToDamageModel(cursor);
            break;
        }

        cursor.close();

        return damageModel;
    }

    private List<WorkshopDamageModel> query(String selection, String order, String limit) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, limit);

        List<WorkshopDamageModel> damageModelsList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkshopDamageModel damageModel = cursorToDamageModel(cursor);
            damageModelsList.add(damageModel);
            cursor.moveToNext();
        }

        cursor.close();

        return damageModelsList;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Matches the report by id and rewrites every mapped column, including the JSON list; returns
     * the number of rows changed.
     */
    public int update(WorkshopDamageModel damageModel) {

        String whereClause = ID + "=" + damageModel.getId();

        ContentValues contentValues = damageModelToContentValues(damageModel);

        return db.update(TABLE_NAME, contentValues, whereClause, null);
    }

    public int delete(WorkshopDamageModel damageModel) {
        String whereClause = ID + "=" + damageModel.getId();
        return db.delete(TABLE_NAME, whereClause, null);
    }

    public int deleteAllSent() {
        // Removes every report whose state is RECEIVED and returns how many rows were removed.
        String whereClause = STATE + "=" + WorkshopDamageState.RECEIVED.getValue();
        return db.delete(TABLE_NAME, whereClause, null);
    }

    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    private WorkshopDamageModel cursorToDamageModel(Cursor cursor) {

        WorkshopDamageModel damageModel = new WorkshopDamageModel();

        damageModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        damageModel.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        damageModel.setVehicleNr(cursor.getInt(cursor.getColumnIndexOrThrow(VEHICLE_NR)));
        damageModel.setRepairType(cursor.getString(cursor.getColumnIndexOrThrow(REPAIR_TYPE)));
        // Any exception while reading or parsing the JSON is caught, which leaves the model's
        // repair types unset but still lets the rest of the row load. Gson returns null for a null
        // string.
        try {
            String jsonRepairTypes = cursor.getString(cursor.getColumnIndexOrThrow(REPAIR_TYPES));
            // The TypeToken captures the generic List type, so Gson builds WorkshopRepairTypeModel
            // elements rather than untyped maps.
            Type type = new TypeToken<List<WorkshopRepairTypeModel>>() {}.getType();
            List<WorkshopRepairTypeModel> repairTypes = new Gson().fromJson(jsonRepairTypes, type);
            damageModel.setRepairTypes(repairTypes);
        } catch (Exception ex) {}
        damageModel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        damageModel.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        damageModel.setDateFrom(cursor.getLong(cursor.getColumnIndexOrThrow(DATE_FROM)));
        damageModel.setKm(cursor.getInt(cursor.getColumnIndexOrThrow(KM)));
        damageModel.setSource(WorkshopDamageSource.getWorkshopDamageSource(cursor.getInt(cursor.getColumnIndexOrThrow(SOURCE))));
        damageModel.setState(WorkshopDamageState.getWorkshopDamageState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE))));

        return damageModel;
    }

    private ContentValues damageModelToContentValues(WorkshopDamageModel damageModel) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(NR, damageModel.getNr());
        contentValues.put(VEHICLE_NR, damageModel.getVehicleNr());
        contentValues.put(REPAIR_TYPE, damageModel.getRepairType());
        try {
            // Gson writes a null list as the JSON text null, which the reader turns back into
            // null.
            String jsonRepairTypes = new Gson().toJson(damageModel.getRepairTypes());
            contentValues.put(REPAIR_TYPES, jsonRepairTypes);
        } catch (Exception ex) {}
        contentValues.put(TITLE, damageModel.getTitle());
        contentValues.put(NOTE, damageModel.getNote());
        contentValues.put(DATE_FROM, damageModel.getDateFrom());
        contentValues.put(KM, damageModel.getKm());
        // Source and state are stored as their getValue integers, so both must be set on the
        // model; the reader maps them back with getWorkshopDamageSource and
        // getWorkshopDamageState.
        contentValues.put(SOURCE, damageModel.getSource().getValue());
        contentValues.put(STATE, damageModel.getState().getValue());

        return contentValues;
    }
}
