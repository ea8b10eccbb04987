/*
 * Opens the app's single SQLite file xmobile.db through Android's SQLiteOpenHelper and hands out
 * one shared instance of itself. When the file is new, SQLiteOpenHelper calls onCreate, which asks
 * each table class to build its table; when the stored version is below DATABASE_VERSION it calls
 * onUpgrade, which passes the old and new versions to each table class so each runs only its own
 * pending steps. Table classes obtain the instance through getInstance and take their database
 * handle from it, so they all work on one connection.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Bindeglied zur SQLite-Datenbank. Es ist eine Singleton-Implementation
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * SQLiteOpenHelper stores this number in the file and calls onUpgrade only when the stored
     * number is lower, so a new table step written as "oldVersion < 99" runs only once this is
     * raised to 99 or more.
     */
    public static final int DATABASE_VERSION = 98;
    public static final String DATABASE_NAME = "xmobile.db";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static DatabaseHelper databaseHelper = null;

    /**
     * Context passed to the first getInstance call; later calls reuse the instance without
     * replacing it.
     */
    private Context context;

    private DatabaseHelper(Context context) {
        // null selects the default cursor factory; the file is opened later, on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        // Created only on the first call; every later call returns the same object regardless of
        // the context passed.
        if(databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }

    /**
     * Datenbank löschen
     */
    public void deleteData() {
        // Removes the database file through the context held by the singleton instance.
        databaseHelper.context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Datenbank anlegen
     * @param db -> Datenbank
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a database that did not exist before; each table's onCreate then executes
        // its full list of steps from version 0.
        Log.i(TAG, "Datenbank wurde angelegt.");

        // Alle Tabellen in Datenbank anlegen
        ErrorMessageTable.onCreate(context, db);
        GPSLocationTable.onCreate(context, db);
        StatePackageTable.onCreate(context, db);
        LoginTable.onCreate(context, db);
        TimerecordingTable.onCreate(context, db);
        MessageTable.onCreate(context, db);
        MessageAttachmentTable.onCreate(context, db);
        OrderTable.onCreate(context, db);
        OrderEffortTable.onCreate(context, db);
        OrderStateTable.onCreate(context, db);
        OrderFileTable.onCreate(context, db);
        OrderRideTable.onCreate(context, db);
        OrderTimesTable.onCreate(context, db);
        OrderSkipTable.onCreate(context, db);
        EffortTable.onCreate(context, db);
        TimeTypeTable.onCreate(context, db);
        AbsenceTable.onCreate(context, db);
        ProjectTable.onCreate(context, db);
        EffortOrderTypeTable.onCreate(context, db);
        OrderTypesTable.onCreate(context, db);
        ConstructionAreaTable.onCreate(context, db);
        RemotedownloadResultTable.onCreate(context, db);
        RemotedownloadRequestTable.onCreate(context, db);
        DispoTourTable.onCreate(context, db);
        DispoTourStationTable.onCreate(context, db);
        DispoOrderTable.onCreate(context, db);
        DispoGoodTable.onCreate(context, db);
        DispoTimesTable.onCreate(context, db);
        DispoFileTable.onCreate(context, db);
        DispoStationStateTable.onCreate(context, db);
        DispoEffortTable.onCreate(context, db);
        OrderPackageItemTable.onCreate(context, db);
        OrderPackageItemControlTable.onCreate(context, db);
        StorageMovementTable.onCreate(context, db);
        PersonTable.onCreate(context, db);
        ExpenseTable.onCreate(context, db);
        ExpenseTypeTable.onCreate(context, db);
        PackageItemTable.onCreate(context, db);
        MandatorTable.onCreate(context, db);
        CustomerTable.onCreate(context, db);
        VehicleTable.onCreate(context, db);
        DumpTable.onCreate(context, db);
        OrderAddTable.onCreate(context, db);
        MaterialTypeTable.onCreate(context, db);
        WorkshopRepairTypeTable.onCreate(context, db);
        WorkshopDamageTable.onCreate(context, db);
        AddressCoordinatesTable.onCreate(context, db);
        SkipTable.onCreate(context, db);
        OrderVariantTable.onCreate(context, db);
        TankTable.onCreate(context, db);
        CostTypeTable.onCreate(context, db);
        TankstationTable.onCreate(context, db);

        // LogTable receives only the database, unlike the other table classes, which also get the
        // context.
        LogTable.onCreate(db);
    }

    /**
     * Datenbank-Upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Alle Tabellen Upgraden
        ErrorMessageTable.onUpgrade(context, db, oldVersion, newVersion);
        // Every table is called on every upgrade and filters by its own thresholds: going from 80
        // to 98, CostTypeTable adds withoutAmount, while CustomerTable does nothing because 80 is
        // not below 71.
        GPSLocationTable.onUpgrade(context, db, oldVersion, newVersion);
        StatePackageTable.onUpgrade(context, db, oldVersion, newVersion);
        LoginTable.onUpgrade(context, db, oldVersion, newVersion);
        TimerecordingTable.onUpgrade(context, db, oldVersion, newVersion);
        MessageTable.onUpgrade(context, db, oldVersion, newVersion);
        MessageAttachmentTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderEffortTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderStateTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderFileTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderRideTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderTimesTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderSkipTable.onUpgrade(context, db, oldVersion, newVersion);
        EffortTable.onUpgrade(context, db, oldVersion, newVersion);
        TimeTypeTable.onUpgrade(context, db, oldVersion, newVersion);
        AbsenceTable.onUpgrade(context, db, oldVersion, newVersion);
        ProjectTable.onUpgrade(context, db, oldVersion, newVersion);
        EffortOrderTypeTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderTypesTable.onUpgrade(context, db, oldVersion, newVersion);
        ConstructionAreaTable.onUpgrade(context, db, oldVersion, newVersion);
        RemotedownloadResultTable.onUpgrade(context, db, oldVersion, newVersion);
        RemotedownloadRequestTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoTourTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoTourStationTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoOrderTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoGoodTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoTimesTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoFileTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoStationStateTable.onUpgrade(context, db, oldVersion, newVersion);
        DispoEffortTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderPackageItemTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderPackageItemControlTable.onUpgrade(context, db, oldVersion, newVersion);
        StorageMovementTable.onUpgrade(context, db, oldVersion, newVersion);
        PersonTable.onUpgrade(context, db, oldVersion, newVersion);
        ExpenseTable.onUpgrade(context, db, oldVersion, newVersion);
        ExpenseTypeTable.onUpgrade(context, db, oldVersion, newVersion);
        PackageItemTable.onUpgrade(context, db, oldVersion, newVersion);
        MandatorTable.onUpgrade(context, db, oldVersion, newVersion);
        CustomerTable.onUpgrade(context, db, oldVersion, newVersion);
        VehicleTable.onUpgrade(context, db, oldVersion, newVersion);
        DumpTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderAddTable.onUpgrade(context, db, oldVersion, newVersion);
        MaterialTypeTable.onUpgrade(context, db, oldVersion, newVersion);
        WorkshopRepairTypeTable.onUpgrade(context, db, oldVersion, newVersion);
        WorkshopDamageTable.onUpgrade(context, db, oldVersion, newVersion);
        AddressCoordinatesTable.onUpgrade(context, db, oldVersion, newVersion);
        SkipTable.onUpgrade(context, db, oldVersion, newVersion);
        OrderVariantTable.onUpgrade(context, db, oldVersion, newVersion);
        TankTable.onUpgrade(context, db, oldVersion, newVersion);
        CostTypeTable.onUpgrade(context, db, oldVersion, newVersion);
        TankstationTable.onUpgrade(context, db, oldVersion, newVersion);

        // LogTable receives only the old version.
        LogTable.onUpgrade(db, oldVersion);

        // Logged once after all table classes have been processed.
        Log.i(TAG, "Datenbank-Upgrade wurde durchgeführt.");
    }
}
