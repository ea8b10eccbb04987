/*
 * Keeps a log of remote-download results (result code, download type, info text, file name,
 * timestamp) in SQLite. An instance opens the writable database in its constructor and uses it for
 * inserts, updates, deletes and queries. Rows are mapped to RemotedownloadResultModel, with result
 * and type stored as integers and turned back into enum values through RDLResult and DownloadType.
 * The static onCreate and onUpgrade build the schema, and the mapping needs the result, type and
 * info columns those steps add.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.RemotedownloadResultModel;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLResult;

import java.util.ArrayList;
import java.util.List;

public class RemotedownloadResultTable {

    private final static String TAG = RemotedownloadResultTable.class.getSimpleName();

    // Tabellen-Namen
    private static final String TABLE_NAME = "remotedownload_file";
    // Spaltennamen
    public static final String ID = "_id";
    public static final String RESULT = "result";
    public static final String TYPE = "type";
    public static final String INFO = "info";
    public static final String FILENAME = "filename";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Creates only id, filename and timestamp; result, type and info are added by the version-23
     * step in onUpgrade.
     */
    public static final String TABLE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            FILENAME + " TEXT, " +
            TIMESTAMP + " INTEGER" +
            " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Datenbank
    private SQLiteDatabase db = null;
    private DatabaseHelper dbHelper = null;


    public RemotedownloadResultTable(Context context) {

        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle
     */
    public static void onCreate(Context context, SQLiteDatabase sqldb) {

        // oldVersion 0 runs the CREATE and then all three column adds.
        onUpgrade(context, sqldb, 0, 98);
    }

    /**
     * Upgrade die Tabelle
     */
    public static void onUpgrade(Context context, SQLiteDatabase sqldb, int oldVersion, int newVersion) {

        // The table appears at version 17 and gains its three columns at 23; an upgrade from, say,
        // 20 skips the CREATE and only adds the columns.
        if (oldVersion < 17) {

            Log.i(TAG, "Tabelle File (Remotedownload) wurde erstellt.");
            sqldb.execSQL(TABLE_CREATE);
        }

        if (oldVersion < 23) {

            // Each ALTER has its own try, so one column that already exists does not stop the
            // others from being added; SQLite raises an error when the column name is already
            // present.
            try {
                sqldb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + RESULT + " INTEGER DEFAULT 0");

            } catch (SQLException ignored) {
                // Exception can be ignored. Column is already there

            }
            try {
                sqldb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE + " INTEGER DEFAULT 0");
            }catch (SQLException ignored) {
                // Exception can be ignored. Column is already there

            }
            try {
                // Existing rows get an empty info string rather than null.
                sqldb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + INFO + " TEXT DEFAULT ''");
            }catch (SQLException ignored) {
                // Exception can be ignored. Column is already there

            }
        }

        Log.i(TAG, "Tabelle File (Remotedownload) wurde geupdatet.");
    }

    /**
     * Füge ein Models ein
     */
    public long insert(RemotedownloadResultModel obj) {

        ContentValues val = remotedownloadFileModelToContentValues(obj);
        return db.insert(TABLE_NAME, null, val);
    }

    /**
     * Update ein Model
     */
    public int update(RemotedownloadResultModel obj) {

        // Matches on the model's id and overwrites every mapped column.
        String where = ID + "=" + obj.getId();
        ContentValues val = remotedownloadFileModelToContentValues(obj);
        return db.update(TABLE_NAME, val, where, null); // Gibt 1 zurück, wenn OK
    }

    /**
     * Finds the oldest entry matching the given where clause
     */
    public RemotedownloadResultModel get(String whereClause) {

        // The caller's text goes into the WHERE clause as given, with no bound arguments, and null
        // selects all rows. There is no LIMIT, but only the first row, the one with the lowest
        // timestamp, is read.
        Cursor c = db.query(
            TABLE_NAME,
            null,
            whereClause,   // where-Klausel
            null,    // Argument(e) für where
            null,  // GROUP BY Klausel
            null,  // HAVING Klausel
            TIMESTAMP + " ASC ", // ORDER BY Klausel
            null
        );
        // Cursor initialisieren
        c.moveToFirst();
        RemotedownloadResultModel model = null;
        // An empty result leaves the cursor after the last row, so null is returned.
        if ( ! c.isAfterLast()) {

            // Convert Cursor zu Model
            model = cursorToRemotedownloadFileModel(c);
        }
        // Immer Cursor schliessen!
        c.close();
        return model;
    }

    /**
     * Returns all entries
     */
    public List<RemotedownloadResultModel> getAll() {

        // No ORDER BY, so the order is whatever SQLite returns; an empty table gives an empty
        // list.
        Cursor c = db.query(
            TABLE_NAME,
            null,  // Spalten
            null,  // where-Klausel
            null,  // be substituted in the WHERE-clause (?-mark)
            null,  // GROUP BY Klausel
            null,  // HAVING Klausel
            null  // ORDER BY Klausel
        );
        // Cursor initialisieren
        c.moveToFirst();
        List<RemotedownloadResultModel> list = new ArrayList<>();

        while ( ! c.isAfterLast()) {
            RemotedownloadResultModel m = cursorToRemotedownloadFileModel(c);
            list.add(m);
            c.moveToNext();
        }

        c.close();
        return list;
    }

    /**
     * Lösche Model aus DB
     */
    public int delete(RemotedownloadResultModel obj) {
        // Deletes by id and returns the number of removed rows, 0 if none matched.
        String where = ID + "=" + obj.getId();
        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Transformiert Cursor in ein Model
     */
    private RemotedownloadResultModel cursorToRemotedownloadFileModel(Cursor c) {

        // Erzeuge Model
        RemotedownloadResultModel m = new RemotedownloadResultModel();

        m.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        // Stored integers are turned back into enum values by their lookup methods; what an
        // unknown integer yields depends on those methods.
        m.setResult(RDLResult.getRDLResult(c.getInt(c.getColumnIndexOrThrow(RESULT))));
        m.setType(DownloadType.getDownloadType(c.getInt(c.getColumnIndexOrThrow(TYPE))));
        m.setInfo(c.getString(c.getColumnIndexOrThrow(INFO)));
        m.setFileName(c.getString(c.getColumnIndexOrThrow(FILENAME)));
        m.setTimestamp(c.getLong(c.getColumnIndexOrThrow(TIMESTAMP)));

        return m;
    }

    /**
     * Erzeuge ContentValues von einem Model
     */
    private ContentValues remotedownloadFileModelToContentValues(RemotedownloadResultModel m) {

        ContentValues val = new ContentValues();
        // result and type must be set on the model, since getValue is called on both; _id is left
        // out so SQLite assigns it on insert.
        val.put(RESULT, m.getResult().getValue());
        val.put(TYPE, m.getType().getValue());
        val.put(INFO, m.getInfo());
        val.put(FILENAME, m.getFileName());
        val.put(TIMESTAMP, m.getTimestamp());
        return val;
    }


}
