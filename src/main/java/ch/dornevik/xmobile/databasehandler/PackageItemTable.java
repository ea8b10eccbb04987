/*
 * Maps PackageItemModel objects to rows of the packageItems table and back, and defines the
 * table's schema. onCreate and onUpgrade are static schema steps. Each instance keeps one writable
 * handle for inserts, updates, lookups and deletes. A list insert wraps the single-row insert in
 * one transaction. Lookups by id or nr return the first matching model or null, and getAll returns
 * all rows sorted by nr.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.PackageItemModel;

import java.util.ArrayList;
import java.util.List;

public class PackageItemTable {
    private static final String TAG = PackageItemTable.class.getSimpleName();

    private static final String TABLE_NAME = "packageItems";
    public static final String ID = "_id";
    public static final String NR = "nr";
    public static final String TITLE = "title";
    public static final String TITLE_SHORT = "titleShort";
    public static final String DIMENSIONS = "dimensions";
    public static final String ACCOUNTING = "accounting";

    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;
    private Context context;

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NR + " INTEGER, "
            + TITLE + " TEXT, "
            + TITLE_SHORT + " TEXT, "
            + DIMENSIONS + " TEXT, "
            + ACCOUNTING + " INTEGER"
            + " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static void onCreate(Context context, SQLiteDatabase database) {
        // Old version 0 is below the threshold in onUpgrade, so a new database gets the table.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // ausgeführt sobald eine neue version präsent ist
        if (oldVersion < 37) {
            // Databases from version 37 on already have the table and only get the log line.
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle PackageItems wurde erstellt.");
        }

        Log.i(TAG, "Tabelle PackageItems wurde geupdatet.");
    }

    public PackageItemTable(Context context){
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public long insert(PackageItemModel packageItemModel){
        ContentValues newValues = packageItemModelToContentValues(packageItemModel);
        // _id is not put into the values, so AUTOINCREMENT assigns it. The new row id, or -1 on
        // failure, is returned.
        return db.insert(TABLE_NAME, null, newValues);
    }

    public void insert(List<PackageItemModel> packageItemModelList){
        // One transaction for the whole list lets all rows commit together.
        db.beginTransaction();
        for (PackageItemModel packageItemModel : packageItemModelList){
            insert(packageItemModel);
        }
        // Marking success before endTransaction commits the batch. The per-row insert results are
        // not checked, so a row that fails to insert does not stop the others from committing.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public int update(PackageItemModel packageItemModel){
        String strFilter = ID + "=" + packageItemModel.getId();
        ContentValues updateValues = packageItemModelToContentValues(packageItemModel);
        return db.update(TABLE_NAME, updateValues, strFilter, null);
    }

    public PackageItemModel get(long id){
        // The numeric id is concatenated straight into the WHERE clause, and this class passes no
        // selection arguments.
        String selection = ID + "=" + id;
        return query(selection, null);
    }

    /**
     * An int argument picks this nr lookup and a long picks the _id lookup, so the caller's static
     * type chooses the column.
     */
    public PackageItemModel get(int nr){
        String selection = NR + "=" + nr;
        return query(selection, null);
    }

    public List<PackageItemModel> getAll(){
        // The limit is null, so all rows are returned, ordered by nr ascending.
        return query(null,NR + " ASC", null);
    }

    // first matching row, or null if none
    private PackageItemModel query(String selection, String orderBy){
        String limit = "1";
        Cursor data = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        data.moveToFirst();
        // A null result means no row matched, because isAfterLast is true on an empty cursor.
        PackageItemModel result = !data.isAfterLast() ? cursorToPackageItemModel(data) : null;
        data.close();
        return result;
    }

    // get info from database and add to list of models
    private List<PackageItemModel> query(String selection, String orderBy, String limit){
        Cursor data = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<PackageItemModel> result = new ArrayList<>();
        data.moveToFirst();
        // An empty table skips the loop and yields an empty list.
        while (!data.isAfterLast()) {
            PackageItemModel temp = cursorToPackageItemModel(data);
            result.add(temp);
            data.moveToNext();
        }
        data.close();
        return result;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int delete(PackageItemModel packageItemModel){
        String strFilter = ID + "=" + packageItemModel.getId();
        return db.delete(TABLE_NAME, strFilter, null);
    }

    public int deleteAll(){
        return db.delete(TABLE_NAME, null, null);
    }

    private PackageItemModel cursorToPackageItemModel(Cursor cursor){
        PackageItemModel e = new PackageItemModel();
        // Each column is located by name, so a missing column throws IllegalArgumentException.
        e.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        e.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        e.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(TITLE)));
        e.setTitleShort(cursor.getString(cursor.getColumnIndexOrThrow(TITLE_SHORT)));
        e.setDimensions(cursor.getString(cursor.getColumnIndexOrThrow(DIMENSIONS)));
        // != 0 makes any nonzero stored value true.
        e.setAccounting(cursor.getInt(cursor.getColumnIndexOrThrow(ACCOUNTING)) != 0);
        return e;
    }

    private ContentValues packageItemModelToContentValues(PackageItemModel packageItemModel){
        ContentValues tmpCV = new ContentValues();
        tmpCV.put(NR, packageItemModel.getNr());
        tmpCV.put(TITLE, packageItemModel.getTitle());
        tmpCV.put(TITLE_SHORT, packageItemModel.getTitleShort());
        tmpCV.put(DIMENSIONS, packageItemModel.getDimensions());
        // The accounting Boolean is stored as 1 or 0 in its INTEGER column.
        tmpCV.put(ACCOUNTING, packageItemModel.isAccounting());
        return tmpCV;
    }
}
