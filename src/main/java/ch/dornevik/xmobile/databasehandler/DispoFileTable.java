/*
 * Maps DispoFileModel objects to rows of the dispo_file SQLite table and back, and creates or
 * migrates that table's schema. The static onCreate and onUpgrade work on the database handed in
 * by the caller, while the instance methods use the writable database opened once in the
 * constructor. Reads go through two private query overloads that turn cursor rows into models via
 * cursorToDispoFileModel, and writes go through dispoFileModelToContentValues. Both helpers must
 * stay in step with the column constants and with the schema that onUpgrade builds.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DispoFileTable {

    private static final String TAG = DispoFileTable.class.getSimpleName();
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private static final String TABLE_NAME = "dispo_file";
    public static final String ID = "_id";
    public static final String STATION_ID   = "stationid";
    public static final String FILETYPE = "filetype";
    public static final String ACTION = "aktion";
    public static final String FILENAME = "filename";
    public static final String NOTE = "note";
    public static final String TIMESTAMP = "timestamp";

    /**
     * The create statement has no note column. A new table only gets note because onCreate passes
     * version 0 to onUpgrade, which then runs the step below 49 and adds it.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + STATION_ID + " INTEGER, "
            + FILETYPE + " INTEGER, "
            + ACTION + " INTEGER, "
            + FILENAME + " TEXT, "
            + TIMESTAMP + " INTEGER"
            + " );";


    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Opens the shared helper's writable database once, and every instance method uses this
     * handle.
     */
    public DispoFileTable (final Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.db = dbHelper.getWritableDatabase();
    }


    public static void onCreate (final Context context, final SQLiteDatabase db) {
        // Runs every migration step from version 0, so a new install ends up with the same schema
        // as an upgraded one: create the table, add note, then check the action column. onUpgrade
        // never reads newVersion.
        onUpgrade(context, db, 0, 98);
    }


    public static void onUpgrade (final Context context, final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Add new tables (don't delete old ones):
        if (oldVersion < 21) {
            // Versions before 21 had no such table, and the later steps assume it exists.
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle File (Dispo) wurde erstellt.");
        }
        if (oldVersion < 49) {
            // Existing rows get an empty string as their note rather than null.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN note TEXT DEFAULT ''");
        }
        if (oldVersion < 95) {
            // Older schemas named this column "action" instead of "aktion"
            String[] columnnames;

            columnnames = getColumnNames(db);

            // The rename runs only when aktion is missing, because a table built by this same pass
            // already has aktion and has no column named action. For example, a fresh onCreate
            // reaches this point with aktion present and skips the rename.
            if (!Arrays.asList(columnnames).contains(ACTION)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME COLUMN 'action' TO " + ACTION);
            }
        }

        Log.i(TAG, "Tabelle File (Dispo) wurde geupdatet.");
    }

    /**
     * Gets the column list from the cursor of a query over the whole table, without moving to any
     * row.
     */
    private static String[] getColumnNames(SQLiteDatabase db) {
        String[] cursorColumnNames;

        Cursor dbCursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            cursorColumnNames = dbCursor.getColumnNames();
        } finally {
            if (dbCursor != null) dbCursor.close();
        }

        return cursorColumnNames;
    }


    //CRUD-Operations
    public long insert (DispoFileModel file) {
        // Returns the new row id, or -1 if the insert fails. The model's own id is not written, so
        // the table assigns one.
        final ContentValues cv = dispoFileModelToContentValues(file);
        return db.insert(TABLE_NAME, null, cv);
    }


    //UpdateModel
    public int update (DispoFileModel file) {
        // Matches on the model's id and returns the number of rows changed, so 0 means no row has
        // that id.
        final String where = ID + "=" + file.getId();
        final ContentValues cv = dispoFileModelToContentValues(file);
        return db.update(TABLE_NAME, cv, where, null);
    }


    //ReadModel
    public DispoFileModel get (String where) {
        // The where text is used as given. With the single-row query, this returns the oldest
        // matching row by timestamp, or null if none match.
        return query(where, TIMESTAMP + " ASC ");
    }


    public DispoFileModel get (int stationId, String fileName) {
        // DatabaseUtils quotes and escapes the file name, while the numeric station id is
        // concatenated directly.
        final String where = STATION_ID + "=" + stationId + " AND " + FILENAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(fileName));
        return query(where, null);
    }


    public List<DispoFileModel> getExistingFiles (DispoTourStationModel station) {
        // Only files that were received or added count as existing, so rows marked for deletion
        // are left out. The list is sorted by file name.
        final String where = STATION_ID + "=" + station.getStationId() + " AND ( " + ACTION + "=" + FileAction.RECEIVED.getValue() + " OR " + ACTION + "=" + FileAction.ADD.getValue() + " )";
        return query(where, FILENAME + " ASC", null);
    }


    public DispoFileModel getToSend () {
        // Each call returns at most one pending row, an add or a delete. No order is set, so which
        // pending row comes back is up to the database.
        final String where = ACTION + "=" + FileAction.ADD.getValue() + " OR " + ACTION + "=" + FileAction.DELETE.getValue();
        return query(where, null);
    }


    public List<DispoFileModel> getAll () {
        return query(null, FILENAME + " ASC", null);
    }


    private DispoFileModel query (String where, String orderBy) {
        // The limit "1" returns at most one row, and null comes back when nothing matches.
        final Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, "1");
        DispoFileModel file = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            file = cursorToDispoFileModel(cursor);
        }
        cursor.close();
        return file;
    }


    private List<DispoFileModel> query (String where, String orderBy, String limit) {
        // A null limit returns every matching row. An empty result gives an empty list, never
        // null.
        final Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, orderBy, limit);
        final List<DispoFileModel> files = new ArrayList<DispoFileModel>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final DispoFileModel file = cursorToDispoFileModel(cursor);
            files.add(file);
            cursor.moveToNext();
        }
        cursor.close();
        return files;
    }


    //DeleteModel
    public int delete (DispoFileModel file) {
        final String where = ID + "=" + file.getId();
        // Returns the number of rows removed, which is 0 if the id is absent.
        return db.delete(TABLE_NAME, where, null);
    }


    public int deleteAllFromStation (DispoTourStationModel station) {
        // Removes every file row of the station, whatever its action.
        final String where = STATION_ID + "=" + station.getStationId();
        return db.delete(TABLE_NAME, where, null);
    }


    //Hilfsmethoden
    private DispoFileModel cursorToDispoFileModel (Cursor cursor) {
        DispoFileModel file = new DispoFileModel();
        // Columns are looked up by name, so getColumnIndexOrThrow throws if a column such as note
        // is missing from the table.
        file.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        file.setStationId(cursor.getInt(cursor.getColumnIndexOrThrow(STATION_ID)));
        // The stored integers are turned back into enums by FileType.getFileType and
        // FileAction.getFileAction.
        file.setFileType(FileType.getFileType(cursor.getInt(cursor.getColumnIndexOrThrow(FILETYPE))));
        file.setAction(FileAction.getFileAction(cursor.getInt(cursor.getColumnIndexOrThrow(ACTION))));
        file.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(FILENAME)));
        file.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)));
        file.setNote(cursor.getString(cursor.getColumnIndexOrThrow(NOTE)));
        return file;
    }


    private ContentValues dispoFileModelToContentValues (DispoFileModel file) {
        final ContentValues cv = new ContentValues();
        // The id is left out, so an insert gets a fresh autoincrement id and an update never
        // changes it.
        cv.put(STATION_ID, file.getStationId());
        // getFileType() and getAction() are dereferenced here, so a model must have both set
        // before it can be stored.
        cv.put(FILETYPE, file.getFileType().getValue());
        cv.put(ACTION, file.getAction().getValue());
        cv.put(FILENAME, file.getFileName());
        cv.put(TIMESTAMP, file.getTimestamp());
        cv.put(NOTE, file.getNote());
        return cv;
    }
}
