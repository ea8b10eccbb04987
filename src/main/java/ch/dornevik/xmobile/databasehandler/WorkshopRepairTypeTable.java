/*
 * Stores the catalogue of workshop repair types, each with a number and a title, in a SQLite table
 * and maps its rows to WorkshopRepairTypeModel. The static onCreate and onUpgrade create the
 * table. An instance opens a writable database in its constructor and offers single and batch
 * inserts, lookups by id or number, a title-sorted list, updates and deletes.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;

import java.util.ArrayList;
import java.util.List;

public class WorkshopRepairTypeTable {

    private static final String TAG = "WorkshopRepairTypeTable";

    /**
     * Existing databases hold the table under exactly this name, so changing the string would
     * point every query at a table that does not exist.
     */
    private static final String TABLE_NAME = "worshopRepairTypes";

    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String TITLE = "title";

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NR + " INTEGER, " +
            TITLE + " TEXT " +
            ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public WorkshopRepairTypeTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context context, SQLiteDatabase db) {
        // Old version 0 makes onUpgrade create the table.
        onUpgrade(context, db, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int olderVersion, int newVersion) {
        // There is only one schema step: any stored version below 50 creates the table.
        if(olderVersion < 50) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Werkstatt-Reparaturarten wurde erstellt.");
        }
        Log.i(TAG, "Tabelle Werkstatt-Reparaturarten wurde geupdatet.");
    }

    public long insert(WorkshopRepairTypeModel repairTypeModel) {

        ContentValues contentValues = repairTypeModelToContentValues(repairTypeModel);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Runs all the inserts in one transaction, so they are committed together once
     * setTransactionSuccessful is reached. A failing row makes SQLiteDatabase.insert return -1
     * instead of throwing, so the loop carries on with the next row.
     */
    public void insert(List<WorkshopRepairTypeModel> repairTypes) {
        db.beginTransaction();

        for (WorkshopRepairTypeModel repairType : repairTypes) {
            insert(repairType);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public int update(WorkshopRepairTypeModel repairTypeModel) {

        String whereClause = ID + "=" + repairTypeModel.getId();

        ContentValues contentValues = repairTypeModelToContentValues(repairTypeModel);

        return db.update(TABLE_NAME, contentValues, whereClause, null);
    }

    /**
     * Looks up a row by its id; a long argument selects this overload and an int selects the
     * lookup by number.
     */
    public WorkshopRepairTypeModel get(long id) {
        String whereClause = ID + "=" + id;
        return query(whereClause, null);
    }

    public WorkshopRepairTypeModel get(int nr) {
        String whereClause = NR + "=" + nr;
        return query(whereClause, null);
    }

    public List<WorkshopRepairTypeModel> getAll() {
        return query(null, TITLE + " ASC", null);
    }

    /**
     * Returns null when nothing matches; the loop breaks after mapping the first row.
     */
    private WorkshopRepairTypeModel query(String selection, String order) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, "1");

        WorkshopRepairTypeModel repairTypeModel = null;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            repairTypeModel = cursorToRepairTypeModel(cursor);
            break;
        }

        cursor.close();

        return repairTypeModel;
    }

    private List<WorkshopRepairTypeModel> query(String selection, String order, String limit) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, limit);

        List<WorkshopRepairTypeModel> repairTypeModelsList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            WorkshopRepairTypeModel repairTypeModel = cursorToRepairTypeModel(cursor);
            repairTypeModelsList.add(repairTypeModel);
            cursor.moveToNext();
        }

        cursor.close();

        return repairTypeModelsList;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Deletes by row id and returns the number of rows removed, which is 0 when the id is absent.
     */
    public int delete(long repairTypeId) {
        String whereClause = ID + "=" + repairTypeId;
        return db.delete(TABLE_NAME, whereClause, null);
    }

    /**
     * Removes every row and returns how many were removed.
     */
    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    private WorkshopRepairTypeModel cursorToRepairTypeModel(Cursor cursor) {

        WorkshopRepairTypeModel repairTypeModel = new WorkshopRepairTypeModel();

        repairTypeModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        repairTypeModel.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        repairTypeModel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));

        return repairTypeModel;
    }

    /**
     * Only the number and title are written; _id is left to AUTOINCREMENT on insert and kept
     * unchanged on update.
     */
    private ContentValues repairTypeModelToContentValues(WorkshopRepairTypeModel repairTypeModel) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(NR, repairTypeModel.getNr());
        contentValues.put(TITLE, repairTypeModel.getTitle());

        return contentValues;
    }
}
