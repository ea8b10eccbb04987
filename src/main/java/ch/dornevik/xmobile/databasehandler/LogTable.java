/*
 * Stores app log entries in the SQLite table "log", turning LogModel objects into rows through
 * ContentValues on write and turning rows back into models through a Cursor on read. Each instance
 * works on the writable database it gets from the DatabaseHelper singleton, while the static
 * onCreate and onUpgrade receive a database during schema setup. A single insert first trims the
 * table by deleting the row with the earliest time until the row count is at most the limit. The
 * list insert runs those trims and inserts inside one transaction. List reads are sorted by time
 * ascending, and some calls return null or 0 instead of throwing when the database throws
 * IllegalStateException.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogClass;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.util.ArrayList;
import java.util.List;

public class LogTable {

    private static final String TAG = LogTable.class.getSimpleName();

    /**
     * Kept for building further LogTable instances in checkLimit and for passing to XLog when an
     * insert fails.
     */
    private final Context context;
    /**
     * Writable database from the helper singleton, used by every instance method.
     */
    private final SQLiteDatabase db;

    private static final String TABLE_NAME = "log";
    private static final String ID = "_id";
    private static final String TIME = "time";
    private static final String LOG_TYPE = "logType";
    private static final String LOG_CLASS = "logClass";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private static final String EXCEPTION = "exception";

    /**
     * logType and logClass hold the numeric codes from the enums' getValue(), not names; time is
     * stored as an INTEGER.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TIME + " INTEGER, "
                    + LOG_TYPE + " INTEGER, "
                    + LOG_CLASS + " INTEGER, "
                    + MESSAGE + " TEXT, "
                    + DATA + " TEXT, "
                    + EXCEPTION + " TEXT "
                    + ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public LogTable(Context context) {
        this.context = context;
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * A fresh install is run as an upgrade from version 0, so it takes the same path as any old
     * schema.
     */
    public static void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Only schemas older than 84 lack the table; for example 83 creates it, while 84 or later
        // runs no SQL and only writes the log line below.
        if (oldVersion < 84) {
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Log wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Log wurde geupdatet.");
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 on an insert error, or 0 when the
     * database throws IllegalStateException, after that exception has been logged.
     */
    public long insert(LogModel logModel) {
        // Trimming happens before the insert, so the table can hold one row over the limit: at
        // 1000 rows nothing is deleted and the insert makes 1001; the next call deletes one row
        // down to 1000 and then inserts again to 1001.
        checkLimit();

        final ContentValues cv = logModelToContentValues(logModel);
        long toReturn;
        try {
            toReturn = db.insert(TABLE_NAME, null, cv);

        } catch (IllegalStateException iex) {
            XLog.e(context, LogType.UNDEFINED, iex);
            toReturn = 0; //logModel wurde nicht hinzugefügt
        }
        return toReturn;
    }

    /**
     * Deletes rows with the earliest time one at a time until countRecords is no longer above
     * LOG_TABLE_ROW_LIMIT; each check and delete uses a new LogTable on the database from the same
     * helper, and a count of 0 from an unavailable database ends the loop at once.
     */
    private void checkLimit() {
        final int LOG_TABLE_ROW_LIMIT = 1000;

        while (new LogTable(context).countRecords() > LOG_TABLE_ROW_LIMIT) {
            new LogTable(context).deleteOldest();
        }
    }

    /**
     * The transaction is committed only if the loop finishes; any exception skips
     * setTransactionSuccessful, and the finally block then rolls everything back.
     * IllegalStateException is already caught inside the single insert, so it does not abort the
     * batch.
     */
    public void insert(List<LogModel> logModels) {
        db.beginTransaction();
        try {
            for (LogModel logModel : logModels) {
                insert(logModel);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The id is concatenated into the WHERE clause; the result is the number of rows changed, 0 if
     * no row has that id, and _id itself stays unchanged because the values omit it.
     */
    public int update(LogModel logModel) {
        final String where = ID + "=" + logModel.getId();
        final ContentValues cv = logModelToContentValues(logModel);

        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * Returns null when no row has this id or the database is unavailable.
     */
    public LogModel get(long id) {
        final String where = ID + "=" + id;

        return query(where, null);
    }

    /**
     * Row with the smallest time, fetched with LIMIT 1; among rows with equal times the query does
     * not fix which one comes back.
     */
    public LogModel getOldest() {
        final String order = TIME + " ASC";

        return query(null, order);
    }

    public List<LogModel> getAll() {
        final String order = TIME + " ASC";

        return query(null, null, order);
    }

    /**
     * A null logType applies no filter and returns every row; otherwise the type's numeric value
     * is bound to the placeholder.
     */
    public List<LogModel> getAll(LogType logType) {
        String where = "";
        List<String> args = new ArrayList<>();

        if (logType != null) {
            where = "logType = ?";
            args.add(String.valueOf(logType.getValue()));
        }

        final String order = TIME + " ASC";

        // Empty strings and lists are turned into null, so the query has no WHERE clause and no
        // bound arguments.
        return query(where.isEmpty() ? null : where,
                args.isEmpty() ? null : args.toArray(new String[0]),
                order);
    }

    /**
     * Builds one "logType = ?" term per list element, joined with OR; for example two types give
     * "logType = ? OR logType = ?" with two bound values, and an empty list returns all rows.
     */
    public List<LogModel> getAll(List<LogType> logTypes) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();

        for (LogType logType : logTypes) {
            if (where.length() > 0) {
                where.append(" OR ");
            }

            where.append("logType = ?");

            if (logType != null) {
                args.add(String.valueOf(logType.getValue()));
            }
        }

        final String order = TIME + " ASC";

        return query(where.length() == 0 ? null : where.toString(),
                args.isEmpty() ? null : args.toArray(new String[0]),
                order);
    }

    /**
     * Single-row lookup with LIMIT "1"; returns null both when nothing matches and when the
     * database throws IllegalStateException.
     */
    private LogModel query(String sWhere, String sOrder) {
        LogModel toReturn = null;
        try {

            final Cursor c = db.query(TABLE_NAME, null, sWhere, null, null, null, sOrder, "1");
            c.moveToFirst();

            // moveToFirst on an empty cursor leaves it after the last row, so this check detects
            // an empty result.
            if (!c.isAfterLast()) {
                toReturn = cursorToLogModel(c);
            }

            c.close();
        } catch (IllegalStateException iex) {
            // Datenbank nicht verfügbar, es wird null zurückgegeben
        }

        return toReturn;
    }

    /**
     * Unlike the single-row query, this does not catch IllegalStateException; an empty result
     * gives an empty list, not null.
     */
    private List<LogModel> query(String where, String[] args, String order) {
        final Cursor c = db.query(TABLE_NAME, null, where, args, null, null, order, null);
        final List<LogModel> toReturn = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {
            toReturn.add(cursorToLogModel(c));
            c.moveToNext();
        }

        c.close();
        return toReturn;
    }

    /**
     * Returns 0 when the database is unavailable, which also stops the loop in checkLimit.
     */
    public long countRecords() {
        long toReturn = 0;
        try {
            toReturn = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        } catch (IllegalStateException iex) {
            // Datenbank nicht verfügbar, es wird 0 zurückgegeben
        }

        return toReturn;
    }

    public int delete(long id) {
        final String where = ID + "=" + id;

        return db.delete(TABLE_NAME, where, null);
    }

    /**
     * Does nothing when the table is empty or the database is closed.
     */
    public void deleteOldest() {
        final LogModel oldestLogModel = getOldest();

        if (oldestLogModel != null && db.isOpen()) {
            delete(oldestLogModel.getId());
        }
    }

    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter; the stored codes
     * are mapped back through LogType.getLogType and LogClass.getLogClass.
     */
    private LogModel cursorToLogModel(Cursor cursor) {
        final LogModel toReturn = new LogModel();

        toReturn.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        toReturn.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(TIME)));
        toReturn.setLogType(LogType.getLogType(cursor.getInt(cursor.getColumnIndexOrThrow(LOG_TYPE))));
        toReturn.setLogClass(LogClass.getLogClass(cursor.getInt(cursor.getColumnIndexOrThrow(LOG_CLASS))));
        toReturn.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
        toReturn.setData(cursor.getString(cursor.getColumnIndexOrThrow(DATA)));
        toReturn.setException(cursor.getString(cursor.getColumnIndexOrThrow(EXCEPTION)));

        return toReturn;
    }

    /**
     * _id is left out, so insert gets a new autoincrement id and update keeps the row's id;
     * logType and logClass must be non-null because getValue() is called on them.
     */
    private ContentValues logModelToContentValues(LogModel logModel) {
        final ContentValues toReturn = new ContentValues();

        toReturn.put(TIME, logModel.getTime());
        toReturn.put(LOG_TYPE, logModel.getLogType().getValue());
        toReturn.put(LOG_CLASS, logModel.getLogClass().getValue());
        toReturn.put(MESSAGE, logModel.getMessage());
        toReturn.put(DATA, logModel.getData());
        toReturn.put(EXCEPTION, logModel.getException());

        return toReturn;
    }
}
