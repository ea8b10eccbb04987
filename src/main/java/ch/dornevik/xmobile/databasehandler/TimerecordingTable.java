/*
 * Stores time-recording entries in a SQLite table and converts between rows and TimerecordingModel
 * objects. The static onCreate and onUpgrade build the schema step by step on the database they
 * are given. An instance opens a writable database in its constructor and uses it for every
 * insert, query, update and delete. Reads map rows with cursorToTimerecordingModel and writes
 * build values with timerecordingModelToContentValues, so both mappers must use the same column
 * constants.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.TimerecordingModel;
import ch.dornevik.xmobile.module.timerecording.enums.TimeType;

import java.util.ArrayList;
import java.util.List;

public class TimerecordingTable {

    private static final String TAG = "TimerecordingTable";

    private static final String TABLE_NAME = "zeiterfassung";

    /**
     * These column-name constants are shared by the schema statements, the queries and both
     * mappers, so renaming one changes the SQL column every one of them refers to.
     */
    private static final String ID = "_id";
    private static final String TIMESTAMP = "timestamp";
    private static final String RECORD_TYPE = "zeiterfassungstyp";
    private static final String PROJECT_NR = "projektnr";
    private static final String PERSON = "personNr";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String GPS_TIMESTAMP = "gpsTimestamp";
    private static final String TIMETYPE_NR = "timetypeNr";

    /**
     * This is the base schema only; the person, GPS and time-type columns are added later by
     * onUpgrade, and cursorToTimerecordingModel needs all of them.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TIMESTAMP + " INTEGER, " +
            RECORD_TYPE + " INTEGER, " + // Zeiterfassungstyp
            PROJECT_NR + " INTEGER " +
            ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Context context;
    private DatabaseHelper dbHelper = null;
    /**
     * The writable handle is obtained once in the constructor and reused by every instance method.
     */
    private SQLiteDatabase db = null;

    public TimerecordingTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context context, SQLiteDatabase db) {
        // Passing 0 as the old version makes every step in onUpgrade run, so a fresh database ends
        // up with the same columns as a fully upgraded one; onUpgrade never reads the new-version
        // argument.
        onUpgrade(context, db, 0, 98);
    }

    /**
     * Each block runs when the stored version is below the version that introduced it, in order,
     * because ALTER TABLE needs the table to exist. For example, oldVersion 28 skips creation and
     * the person column, then adds latitude, longitude and gpsTimestamp (below 29) and timetypeNr
     * (below 73).
     */
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Zeiterfassung wurde erstellt.");
        }

        if (oldVersion < 28) {
            // The default 0 fills the column for existing rows, so older entries read back with
            // person number 0.
            String column = PERSON + " INTEGER DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);
        }

        if (oldVersion < 29) {
            String column = LATITUDE + " REAL DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);

            column = LONGITUDE + " REAL DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);

            column = GPS_TIMESTAMP + " INTEGER DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);
        }

        if (oldVersion < 73) {
            String column = TIMETYPE_NR + " INTEGER DEFAULT " + 0;
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);
        }

        Log.i(TAG, "Tabelle Zeiterfassung wurde geupdatet.");
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 on failure; _id is not among the
     * values, so AUTOINCREMENT assigns it.
     */
    public long insert(TimerecordingModel timerecordingModel) {

        ContentValues contentValues = timerecordingModelToContentValues(timerecordingModel);
        return db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Returns the entry with the earliest timestamp; on an empty table the result is a freshly
     * constructed model, not null.
     */
    public TimerecordingModel getOldest() {
        return query(null, TIMESTAMP + " ASC");
    }

    /**
     * Returns the person's latest entry by descending timestamp; the person number is concatenated
     * into the SQL as an integer.
     */
    public TimerecordingModel getModelFromPerson(int personNr) {
        return query(PERSON + " = " + personNr, TIMESTAMP + " DESC");
    }

    /**
     * Reports whether at least one row exists for the person; the finally block closes the cursor
     * even if getCount throws.
     */
    public boolean checkTimeRecordEntriesOfPerson(int personNr) {
        String query = "Select " + ID + " from " + TABLE_NAME + " where " + PERSON + " = " + personNr;
        android.database.Cursor cursor = db.rawQuery(query,null);
        try {
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The limit "1" means at most one row is read. When nothing matches, moveToFirst leaves the
     * cursor after the last row, and the default model is returned instead of null.
     */
    private TimerecordingModel query(String selection, String order) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, "1");

        TimerecordingModel timerecordingModel = new TimerecordingModel();

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            timerecordingModel = cursorToTimerecordingModel(cursor);
        }

        cursor.close();

        return timerecordingModel;
    }

    /**
     * Walks every returned row in query order; a null limit means no limit.
     */
    private List<TimerecordingModel> query(String selection, String order, String limit) {

        Cursor cursor = db.query(TABLE_NAME, null, selection, null, null, null, order, limit);

        List<TimerecordingModel> timerecordingModelList = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            TimerecordingModel timerecordingModel = cursorToTimerecordingModel(cursor);
            timerecordingModelList.add(timerecordingModel);
            cursor.moveToNext();
        }

        cursor.close();

        return timerecordingModelList;
    }

    public long countRecords(){
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Matches the row by the model's id and overwrites every mapped column; returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public int update(TimerecordingModel timerecordingModel) {

        String whereClause = ID + "=" + timerecordingModel.getId();

        ContentValues contentValues = timerecordingModelToContentValues(timerecordingModel);

        return db.update(TABLE_NAME, contentValues, whereClause, null);
    }

    /**
     * Deletes by id only and returns the number of rows removed.
     */
    public int delete(TimerecordingModel timerecordingModel) {
        String whereClause = ID + "=" + timerecordingModel.getId();
        return db.delete(TABLE_NAME, whereClause, null);
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing, so this relies on every onUpgrade step
     * having run. TimeType.getType turns the stored record-type integer back into a TimeType.
     */
    private TimerecordingModel cursorToTimerecordingModel(Cursor cursor) {

        TimerecordingModel timerecordingModel = new TimerecordingModel();

        timerecordingModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        timerecordingModel.setPersonNr(cursor.getInt(cursor.getColumnIndexOrThrow(PERSON)));
        timerecordingModel.setTimetypeNr(cursor.getInt(cursor.getColumnIndexOrThrow(TIMETYPE_NR)));
        timerecordingModel.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
        timerecordingModel.setTimeType(TimeType.getType(cursor.getInt(cursor.getColumnIndexOrThrow(RECORD_TYPE))));
        timerecordingModel.setProjectNr(cursor.getInt(cursor.getColumnIndexOrThrow(PROJECT_NR)));
        timerecordingModel.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LATITUDE)));
        timerecordingModel.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(LONGITUDE)));
        timerecordingModel.setGpsTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(GPS_TIMESTAMP)));

        return timerecordingModel;
    }

    /**
     * Leaves out _id, so an insert gets a generated key and an update keeps the existing one. The
     * time type is stored as its getValue integer, so the model's time type must not be null.
     */
    private ContentValues timerecordingModelToContentValues(TimerecordingModel timerecordingModel) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(TIMESTAMP, timerecordingModel.getTimestamp());
        contentValues.put(PERSON, timerecordingModel.getPersonNr());
        contentValues.put(TIMETYPE_NR, timerecordingModel.getTimetypeNr());
        contentValues.put(RECORD_TYPE, timerecordingModel.getTimeType().getValue());
        contentValues.put(PROJECT_NR, timerecordingModel.getProjectNr());
        contentValues.put(LATITUDE, timerecordingModel.getLatitude());
        contentValues.put(LONGITUDE, timerecordingModel.getLongitude());
        contentValues.put(GPS_TIMESTAMP, timerecordingModel.getGpsTimestamp());

        return contentValues;
    }
}
