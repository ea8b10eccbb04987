/*
 * Keeps state packages in SQLite, each with a package type, a state, an integer of additional info
 * and a timestamp. Entries are written through insert, and the convenience overload fills in the
 * current time. Readers take the entry with the lowest id, either overall or for a given type and
 * state, and remove entries with delete, by id or all of one type. The constructor opens the
 * writable database used by every instance method, and the static onCreate and onUpgrade build the
 * schema, including the additionalInfo column the cursor mapping reads.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;

public class StatePackageTable {

    private final static String TAG = StatePackageTable.class.getSimpleName();

    private static final String TABLE_NAME = "statuspackages";
    private static final String ID = "_id";
    private static final String PACKAGE = "package";
    private static final String STATE = "status";
    private static final String ADDITIONAL_INFO = "additionalInfo";
    private static final String TIMESTAMP = "timestamp";

    /**
     * additionalInfo is not part of the initial table; the version-65 step adds it.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PACKAGE + " INTEGER, " +
                    STATE + " INTEGER, " +
                    TIMESTAMP + " INTEGER" +
                    " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private SQLiteDatabase db = null;
    private Context context = null;
    private DatabaseHelper dbHelper = null;

    public StatePackageTable(Context context) {

        this.context = context;

        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle
     */
    public static void onCreate(Context context, SQLiteDatabase sqldb) {

        // oldVersion 0 makes both steps run: the CREATE, then the additionalInfo column.
        onUpgrade(context, sqldb, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqldb, int oldVersion, int newVersion) {

        // The CREATE runs only for a fresh database; any upgrade from version 1 on starts from the
        // existing table.
        if (oldVersion < 1) {

            sqldb.execSQL(StatePackageTable.TABLE_CREATE);
            Log.i(TAG, "Tabelle StatusPackages wurde erstellt.");
        }

        if (oldVersion < 65) {
            // Existing rows get additionalInfo 0.
            sqldb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ADDITIONAL_INFO + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle StatusPackages wurde geupdatet.");
    }



    /**
     * Builds a model stamped with System.currentTimeMillis() and does not set additionalInfo here,
     * so the model's own value is stored; returns the new row id, or -1 if the insert fails.
     */
    public long insert(int packageType, int state) {

        StatePackageModel statePackage = new StatePackageModel();
        statePackage.setPackageType(packageType);
        statePackage.setState(state);
        statePackage.setTimestamp(System.currentTimeMillis());

        return insert(statePackage);
    }

    /**
     * Insert new StatePackage
     */
    public long insert(StatePackageModel obj) {

        ContentValues val = statePackageToContentValues(obj);
        // _id is not in the values, so SQLite assigns it; with AUTOINCREMENT each new id is larger
        // than any earlier one, which getFirst relies on to find the earliest entry.
        return db.insert(TABLE_NAME, null, val);
    }

    /**
     * Update StatePackage in Datenbank
     */
    public int update(StatePackageModel obj) {
        String where = ID + "=" + obj.getId();
        ContentValues val = statePackageToContentValues(obj);
        return db.update(TABLE_NAME, val, where, null);
    }

    public StatePackageModel getFirst() {

        String whereClause = null;
        // Lowest id first, so the earliest inserted row still present is returned; null when the
        // table is empty.
        String orderBy = ID + " ASC";
        String limit = "1";

        Cursor c = db.query(
                TABLE_NAME,  // Tabelle
                null,  // Spalten
                whereClause,  // where-Klausel
                null,  // Argument(e) für where
                null,  // GROUP BY Klausel
                null,  // HAVING Klausel
                orderBy,  // ORDER BY Klausel
                limit
        );
        c.moveToFirst();
        StatePackageModel m = null;
        if ( ! c.isAfterLast()) {

            m = cursorToStatePackageModel(c);
        }
        // Immer Cursor schliessen!
        c.close();

        return m;
    }

    /**
     * Finds the first package with the given type and state
     * @param packageType type of package
     * @param packageState state of package
     * @return StatePackageModel first result
     */
    public StatePackageModel get(int packageType, int packageState) {

        // Both type and state must match; among matches, the lowest id wins.
        String whereClause = PACKAGE + "=" + packageType
                + " AND " + STATE + "=" + packageState;
        String orderBy = ID + " ASC";
        String limit = "1";

        Cursor c = db.query(
                TABLE_NAME,  // Tabelle
                null,  // Spalten
                whereClause,  // where-Klausel
                null,  // Argument(e) für where
                null,  // GROUP BY Klausel
                null,  // HAVING Klausel
                orderBy,  // ORDER BY Klausel
                limit
        );
        c.moveToFirst();
        StatePackageModel m = null;
        if ( ! c.isAfterLast()) {

            m = cursorToStatePackageModel(c);
        }
        // Immer Cursor schliessen!
        c.close();

        return m;
    }

    /**
     * Delete StatePackage from Database
     */
    public int delete(StatePackageModel obj) {

        String where = ID + "=" + obj.getId();
        return db.delete(TABLE_NAME, where, null); // Gibt Anzahl gelöschte Records zurück
    }

    /**
     * Removes every row of this package type, whatever its state, and returns the count, which is
     * 0 when none match.
     */
    public int delete(int packageType) {

        String where = PACKAGE + "=" + packageType;
        return db.delete(TABLE_NAME, where, null); // Gibt Anzahl gelöschte Records zurück
    }

    /**
     * Transform Cursor > StatePackage
     */
    private StatePackageModel cursorToStatePackageModel(Cursor c) {

        StatePackageModel m = new StatePackageModel();

        m.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        m.setPackageType(c.getInt(c.getColumnIndexOrThrow(PACKAGE)));
        m.setState(c.getInt(c.getColumnIndexOrThrow(STATE)));
        // Needs the additionalInfo column from the version-65 step; getColumnIndexOrThrow throws
        // without it.
        m.setAdditionalInfo(c.getInt(c.getColumnIndexOrThrow(ADDITIONAL_INFO)));
        m.setTimestamp(c.getLong(c.getColumnIndexOrThrow(TIMESTAMP)));

        return m;
    }

    /**
     * Convert StatePackage > Datenbank
     */
    private ContentValues statePackageToContentValues(StatePackageModel m) {

        // Konvertiere Model zu Datenbank-Tabelle
        ContentValues val = new ContentValues();
        val.put(PACKAGE, m.getPackageType());
        val.put(STATE, m.getState());
        val.put(ADDITIONAL_INFO, m.getAdditionalInfo());
        val.put(TIMESTAMP, m.getTimestamp());

        return val;
    }

}
