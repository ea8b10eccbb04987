/*
 * Persists refuelling records in the SQLite table tank and converts them to and from TankModel.
 * Each record's attachment list is kept as one JSON text column. The constructor opens the
 * writable database; inserts and updates go through tankModelToContentValues, and reads go through
 * cursorToTankModel. Rows carry a sendToServer flag: getSendToServer picks the flagged rows oldest
 * first, and deleteAllButSending clears only the unflagged ones, so pending rows survive a
 * cleanup. A list insert wraps its single inserts in one transaction.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.TankAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>xmobile - TankTable</h1>
 * Dieses Tabelle ist für alle Tankungen.
 * Die Anhänge werden als JSON gespeichert.
 */
public class TankTable {

    private final static String TAG = TankTable.class.getSimpleName();

    // Datenbankfelder
    private static final String TABLE_NAME = "tank";
    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String VEHICLE_NR = "vehicleNr";
    private static final String DATE = "date";
    private static final String KM = "km";
    private static final String RAPPORT_NR = "rapportNr";
    private static final String BOOKING_TEXT = "bookingtext";
    private static final String COSTTYPE_NR = "costtypeNr";
    private static final String TANKSTATION_NR = "tankstationNr";
    private static final String QUANTITY = "quantity";
    private static final String AMOUNT = "amount";
    private static final String ATTACHMENTS = "attachments";
    private static final String SEND_TO_SERVER = "sendToServer";

    // Datenbank
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    /**
     * The context is needed to reach the application context for XLog when the attachment JSON
     * cannot be read or written.
     */
    private Context context = null;

    // SQL-Abfrage: Erstellen der Tabelle
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    NR + " INTEGER, " +
                    VEHICLE_NR + " INTEGER, " +
                    DATE + " INTEGER, " +
                    KM + " INTEGER, " +
                    RAPPORT_NR + " TEXT, " +
                    BOOKING_TEXT + " TEXT, " +
                    COSTTYPE_NR + " INTEGER, " +
                    TANKSTATION_NR + " INTEGER, " +
                    QUANTITY + " REAL, " +
                    AMOUNT + " REAL, " +
                    ATTACHMENTS + " TEXT, " +
                    SEND_TO_SERVER + " INTEGER " +
                    ");";

    // SQL-Abfrage: Dropp Tabelle
    public static final String TABLE_DROP =
        "DROP TABLE IF EXISTS " + TABLE_NAME;

    public TankTable(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Erstelle die Tabelle.
     */
    public static void onCreate(Context context, SQLiteDatabase database) {
        // Passing 0 as the old version means the creation step below runs for every new database.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // The table exists only from version 78 on. A database upgraded from 77 gets it created,
        // while one at 78 or above is left alone.
        if (oldVersion < 78) {
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Tankungen wurde erstellt.");
        }
        Log.i(TAG, "Tabelle Tankungen wurde geupdatet.");
    }

    public long insert(TankModel model) {
        ContentValues values = tankModelToContentValues(model);
        // Returns the new row id, or -1 if the insert fails. The id is left to AUTOINCREMENT.
        return db.insert(TABLE_NAME, null, values);
    }

    public void insert(List<TankModel> list) {
        // All rows are written in one transaction. setTransactionSuccessful must come before
        // endTransaction; without it, endTransaction rolls back every insert of the list. The ids
        // returned by the single inserts are not collected.
        db.beginTransaction();
        for (TankModel model : list) {
            insert(model);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public int update(TankModel model) {
        // Matches by the model's id and rewrites every other column, including the attachments and
        // the send flag. Returns the number of changed rows.
        String whereClause = ID + "=" + model.getId();
        ContentValues values = tankModelToContentValues(model);
        return db.update(TABLE_NAME, values, whereClause, null);
    }

    public TankModel get(long id) {
        return query(ID + "=" + id, null);
    }

    public List<TankModel> getSendToServer() {
        // The flag is stored as 1 or 0, because SQLite binds the Boolean from ContentValues as an
        // integer. So "= 1" finds the rows marked for sending, earliest date first.
        return query(SEND_TO_SERVER + " = 1", DATE + " ASC", null);
    }

    public List<TankModel> getAll(int vehicleNr) {
        // Returns only the rows of the given vehicle number, newest date first.
        return query(VEHICLE_NR + "=" + vehicleNr, DATE + " DESC", null);
    }

    public List<TankModel> getAll() {
        return query(null, DATE + " DESC", null);
    }

    /**
     * Liefert höchstens eine Tankung, oder null wenn keine gefunden wurde.
     */
    private TankModel query(String whereClause, String orderBy) {
        TankModel model = null;

        // The limit "1" allows at most one row. With no match the cursor is empty and null is
        // returned.
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, "1");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            model = cursorToTankModel(c);
        }
        c.close();

        return model;
    }

    private List<TankModel> query(String whereClause, String orderBy, String limit) {
        List<TankModel> list = new ArrayList<>();
        // A null limit returns all matching rows. The list is empty, not null, when none match.
        Cursor c = db.query(TABLE_NAME, null, whereClause,
                null, null, null, orderBy, limit);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(cursorToTankModel(c));
            c.moveToNext();
        }
        c.close();

        return list;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int delete(long id) {
        String whereClause = ID + "=" + id;
        return db.delete(TABLE_NAME, whereClause, null);
    }

    public int deleteAllButSending() {
        // Rows whose flag is 1 are kept, so records still waiting for the server are not removed.
        return db.delete(TABLE_NAME, SEND_TO_SERVER + " = 0", null);
    }

    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    private TankModel cursorToTankModel(Cursor c) {
        TankModel model = new TankModel();
        model.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        model.setNr(c.getInt(c.getColumnIndexOrThrow(NR)));
        model.setVehicleNr(c.getInt(c.getColumnIndexOrThrow(VEHICLE_NR)));
        model.setDate(c.getLong(c.getColumnIndexOrThrow(DATE)));
        model.setKm(c.getInt(c.getColumnIndexOrThrow(KM)));
        model.setRapportNr(c.getString(c.getColumnIndexOrThrow(RAPPORT_NR)));
        model.setBookingText(c.getString(c.getColumnIndexOrThrow(BOOKING_TEXT)));
        model.setCostTypeNr(c.getInt(c.getColumnIndexOrThrow(COSTTYPE_NR)));
        model.setTankstationNr(c.getInt(c.getColumnIndexOrThrow(TANKSTATION_NR)));
        model.setQuantity(c.getFloat(c.getColumnIndexOrThrow(QUANTITY)));
        model.setAmount(c.getFloat(c.getColumnIndexOrThrow(AMOUNT)));
        // Broken attachment JSON is only logged. The model is still returned, with the other
        // fields filled and the attachments left as the model holds them by default.
        try {
            Gson gson = new Gson();
            String json = c.getString(c.getColumnIndexOrThrow(ATTACHMENTS));
            // The TypeToken keeps the generic type List<TankAttachmentModel>, so Gson builds
            // attachment objects rather than plain maps.
            Type type = new TypeToken<List<TankAttachmentModel>>() {}.getType();
            model.setAttachments(gson.fromJson(json, type));
        } catch(Exception e) {
            XLog.e(context.getApplicationContext(), LogType.JSON, e);
        }
        return model;
    }

    private ContentValues tankModelToContentValues(TankModel model) {
        ContentValues values = new ContentValues();
        values.put(NR, model.getNr());
        values.put(VEHICLE_NR, model.getVehicleNr());
        values.put(DATE, model.getDate());
        values.put(KM, model.getKm());
        values.put(RAPPORT_NR, model.getRapportNr());
        values.put(BOOKING_TEXT, model.getBookingText());
        values.put(COSTTYPE_NR, model.getCostTypeNr());
        values.put(TANKSTATION_NR, model.getTankstationNr());
        values.put(QUANTITY, model.getQuantity());
        values.put(AMOUNT, model.getAmount());
        // If serialising fails, the attachments key is missing from the values. An insert then
        // leaves the column null, and an update keeps the old JSON.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(model.getAttachments());
            values.put(ATTACHMENTS, json);
        } catch(Exception e) {
            XLog.e(context.getApplicationContext(), LogType.JSON, e);
        }
        // Stored as a Boolean that SQLite writes as 1 or 0, which is what getSendToServer and
        // deleteAllButSending filter on.
        values.put(SEND_TO_SERVER, model.isSendToServer());

        return values;
    }
}
