/*
 * Stores skips (Mulden) in SQLite and looks them up by local id, server id, number, type or
 * collection point. Single-row lookups go through the two-argument query, which adds LIMIT 1 and
 * returns the first row or null. List lookups go through the three-argument query, which returns
 * every matching row, ordered by name where asked. The constructor opens the writable database
 * shared by all these calls, and the static onCreate and onUpgrade build the schema, including the
 * serverId and totalStock columns that the cursor mapping reads.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.module.order.enums.SkipType;

import java.util.ArrayList;
import java.util.List;

public class SkipTable {


    private final static String TAG = SkipTable.class.getSimpleName();

    // Tabellen-Namen
    private static final String TABLE_NAME = "skips";
    // Spaltennamen
    public static final String ID = "_id";
    public static final String SERVER_ID = "serverId";
    public static final String NR = "nr";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String MASSENMULDE_ID = "massenmuldeId";
    public static final String TOTAL_STOCK = "totalStock";

    /**
     * serverId and totalStock are not created here; the version-71 step adds them.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NR + " TEXT, " +
                    NAME + " TEXT, " +
                    TYPE + " INTEGER, " +
                    MASSENMULDE_ID + " INTEGER" +
                    " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private Context context = null;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public SkipTable(Context context) {

        this.context = context;

        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle
     */
    public static void onCreate(Context context, SQLiteDatabase sqldb) {

        // oldVersion 0 runs the CREATE and then both column adds, in that order.
        onUpgrade(context, sqldb, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqldb, int oldVersion, int newVersion) {

        // An upgrade from 66 to 70 skips the CREATE and only adds the two columns; from 71 on,
        // nothing runs.
        if (oldVersion < 66) {

            sqldb.execSQL(SkipTable.TABLE_CREATE);
            Log.i(TAG, "Tabelle Mulden wurde erstellt.");

        }

        if (oldVersion < 71) {

            // Both columns default to 0, so existing rows read serverId 0 and totalStock 0.
            sqldb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SERVER_ID + " INTEGER DEFAULT 0");
            sqldb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TOTAL_STOCK + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle Mulden wurde geupdatet.");
    }

    /**
     * Füge SKIP ein
     */
    public long insert(SkipModel obj) {

        ContentValues val = skipModelToContentValues(obj);
        return db.insert(TABLE_NAME, null, val);
    }

    /**
     * Get
     */
    public SkipModel get(long dbId) {
        // Called with a long, this overload matches the local _id; an int argument selects
        // get(int) below, which matches the nr column instead, so the argument's type decides
        // which lookup runs.
        String whereClause = ID + "=" + dbId;
        String orderBy = null;
        return query(whereClause, orderBy);
    }

    public SkipModel getWithServerId(int serverId) {
        // Only the first match is returned; if several rows share a server id, which one comes
        // back is not fixed, since no order is given.
        String whereClause = SERVER_ID + " = " + serverId;
        String orderBy = null;
        return query(whereClause, orderBy);
    }

    /**
     * Get SkipModel by number
     * @param skipNr Mulden-Nr
     * @return Model
     */
    public SkipModel get(int skipNr) {
        // LIMIT 1 in query means only the first match, by nr ascending, is returned.
        String whereClause = NR + "=" + skipNr;
        String orderBy = NR + " ASC";

        return query(whereClause, orderBy);
    }

    public List<SkipModel> getAllWithSkipType(SkipType skipType) {
        String whereClause = TYPE + "=" + skipType.getValue();
        String orderBy = NAME + " ASC";
        String limit = null;

        return query(whereClause, orderBy, limit);
    }


    public List<SkipModel> getAllWithSkipTypes(List<SkipType> skipTypes) {

        // Builds one OR term per type; for example, two types with values 1 and 3 give "type = 1
        // OR type = 3". An empty list leaves the clause empty, and an empty selection adds no
        // WHERE, so all skips are returned.
        String whereClause = "";

        for (SkipType skipType: skipTypes) {

            if ( ! whereClause.isEmpty()) {
                whereClause += " OR ";
            }
            whereClause += TYPE + " = " + skipType.getValue();
        }
        String orderBy = NAME + " ASC";
        String limit = null;

        return query(whereClause, orderBy, limit);
    }

    /**
     * Mulden der Sammelstelle filtern
     * @param skipType Muldentyp
     * @param massenmuldeId Sammelstelle, zu welcher die Mulde gehört
     * @return List<SkipModel>
     */
    public List<SkipModel> getAllWithTypeAndMassenmuldeId(SkipType skipType, int massenmuldeId) {

        // Both conditions must hold: the given type and the given collection point id.
        String whereClause = TYPE + "=" + skipType.getValue()
                + " AND " + MASSENMULDE_ID + "=" + massenmuldeId;
        String orderBy = NAME + " ASC";
        String limit = null;
        return query(whereClause, orderBy, limit);
    }

    public List<SkipModel> getAll() {
        String whereClause = null;
        String orderBy = NAME + " ASC";
        String limit = null;
        return query(whereClause, orderBy, limit);
    }

    /**
     * Single-row lookup with LIMIT 1 fixed here; returns null when nothing matches, because the
     * cursor is then after the last row.
     */
    private SkipModel query(String whereClause, String orderBy) {

        Cursor c = db.query(
                TABLE_NAME,
                null,  // Spalten
                whereClause,  // where-Klausel
                null,  // Argument(e) für where
                null,  // GROUP BY Klausel
                null,  // HAVING Klausel
                orderBy,  // ORDER BY Klausel
                "1"  // LIMIT Klausel
        );
        // Cursor initialisieren
        c.moveToFirst();
        SkipModel m = null;

        if ( ! c.isAfterLast()) {

            m = cursorToSkipModel(c);
        }
        // Cursor IMMER schliessen!
        c.close();
        return m;
    }

    /**
     * List lookup; a null limit means no LIMIT, and an empty result gives an empty list rather
     * than null.
     */
    private List<SkipModel> query(String whereClause, String orderBy, String limit) {
        Cursor c = db.query(
                TABLE_NAME,
                null,  // Spalten
                whereClause,  // where-Klausel
                null,  // Argument(e) für where
                null,  // GROUP BY Klausel
                null,  // HAVING Klausel
                orderBy,  // ORDER BY Klausel
                limit
        );

        List<SkipModel> list = new ArrayList<>();
        // Cursor initialisieren
        c.moveToFirst();

        while ( ! c.isAfterLast()) {

            SkipModel m = cursorToSkipModel(c);
            list.add(m);
            c.moveToNext();
        }
        // Cursor IMMER schliessen!
        c.close();
        return list;
    }

    /**
     * Anzahl Datensätze zählen
     * @return Anzahl
     */
    public long countRecords() {
        // Counts rows in SQL without loading them.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Update Datensatz in Datenbank
     */
    public int update(SkipModel obj) {
        String where = ID + "=" + obj.getId();
        ContentValues val = skipModelToContentValues(obj);
        return db.update(TABLE_NAME, val, where, null);
    }

    /**
     * Lösche Model aus DB.
     */
    public int delete(SkipModel obj) {
        // Deletes by local id only.
        String where = ID + "=" + obj.getId();
        return db.delete(TABLE_NAME, where, null); // Gibt Anzahl gelöschte Records zurück
    }

    public int deleteAll() {
        // Removes every row and returns how many were deleted.
        return db.delete(TABLE_NAME, null, null);
    }

    private SkipModel cursorToSkipModel(Cursor c) {

        SkipModel m = new SkipModel();

        m.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        // Needs the serverId and totalStock columns from the version-71 step;
        // getColumnIndexOrThrow throws without them.
        m.setServerId(c.getInt(c.getColumnIndexOrThrow(SERVER_ID)));
        m.setNr(c.getString(c.getColumnIndexOrThrow(NR)));
        m.setName(c.getString(c.getColumnIndexOrThrow(NAME)));
        m.setSkipType(SkipType.getSkipType(c.getInt(c.getColumnIndexOrThrow(TYPE))));
        m.setMassenmuldeId(c.getInt(c.getColumnIndexOrThrow(MASSENMULDE_ID)));
        m.setTotalStock(c.getInt(c.getColumnIndexOrThrow(TOTAL_STOCK)));

        return m;
    }

    /**
     * Transformiere Model to ContentValues
     */
    private ContentValues skipModelToContentValues(SkipModel m) {

        // Konvertiere Model zu Datenbank-Tabelle
        ContentValues val = new ContentValues();
        // _id is left out, so insert lets SQLite assign it and update never changes it;
        // getSkipType() must not be null, since its value is stored.
        val.put(SERVER_ID,  m.getServerId());
        val.put(NR,  m.getNr());
        val.put(NAME,  m.getName());
        val.put(TYPE, m.getSkipType().getValue());
        val.put(MASSENMULDE_ID, m.getMassenmuldeId());
        val.put(TOTAL_STOCK, m.getTotalStock());
        return val;
    }
}
