/*
 * Stores material types in the SQLite table "materialtypes" on the writable database from the
 * DatabaseHelper singleton. Each type has a number, a description, a short and a long unit text,
 * and two conversion factors. Models and rows are turned into each other through ContentValues and
 * a Cursor. Lookups by row id or by number bind their value as a query argument and return one row
 * or null, while getAll returns every row sorted by description. When upgrading from a schema
 * older than 69, the static onUpgrade drops an older table and creates this one.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;

import java.util.ArrayList;
import java.util.List;

public class MaterialTypeTable {

    private static final String TAG = MaterialTypeTable.class.getSimpleName();

    private Context context;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    private static final String TABLE_NAME = "materialtypes";
    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String DESCRIPTION = "description";
    private static final String UNIT_SHORT = "unit_short";
    private static final String UNIT = "unit";
    private static final String CONVERSION_FACTOR_KG = "conversion_factor_kg";
    private static final String CONVERSION_FACTOR_M3 = "conversion_factor_m3";

    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR + " INTEGER, "
                    + DESCRIPTION + " TEXT, "
                    + UNIT_SHORT + " TEXT, "
                    + UNIT + " TEXT, "
                    + CONVERSION_FACTOR_KG + " REAL, "
                    + CONVERSION_FACTOR_M3 + " REAL "
                    + ");";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public MaterialTypeTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public static void onCreate(Context context, SQLiteDatabase db) {
        // A fresh install is run as an upgrade from version 0, and the newVersion argument is not
        // used by onUpgrade.
        onUpgrade(context, db, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schemas older than 69 first drop the table "weighing_material_type", then create this
        // table; for 69 or later no SQL runs and only the log line below is written.
        if (oldVersion < 69) {
            db.execSQL("DROP TABLE IF EXISTS weighing_material_type");
            db.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Materialarten wurde erstellt.");
        }

        Log.i(TAG, "Tabelle Materialarten wurde geupdatet.");
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insert(MaterialTypeModel materialTypeModel) {
        ContentValues cv = materialTypeModelToContentValues(materialTypeModel);

        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * The id is passed as a bound argument, not concatenated; returns null when no row has it.
     */
    public MaterialTypeModel get(long id) {
        String where = ID + "= ?";
        String[] args = new String[]{
                String.valueOf(id)
        };

        return query(where, args, null);
    }

    /**
     * The overload is chosen by argument type: an int searches the nr column, a long searches _id;
     * for example get(7) looks up nr 7 and get(7L) looks up row id 7.
     */
    public MaterialTypeModel get(int nr) {
        String where = NR + " = ?";
        String[] args = new String[]{
                String.valueOf(nr)
        };

        return query(where, args, NR + " ASC");
    }

    /**
     * Every row sorted by description ascending; an empty table gives an empty list.
     */
    public List<MaterialTypeModel> getAll() {
        final String order = DESCRIPTION + " ASC";

        return query(null, null, order, null);
    }

    /**
     * Returns the first row of the ordered result via LIMIT "1", or null when the cursor is empty
     * after moveToFirst.
     */
    private MaterialTypeModel query(String where, String[] args, String order) {
        final Cursor c = db.query(TABLE_NAME, null, where, args, null, null, order, "1");
        c.moveToFirst();

        MaterialTypeModel toReturn = null;
        if (!c.isAfterLast()) {
            toReturn = cursorToMaterialTypeModel(c);
        }

        c.close();
        return toReturn;
    }

    /**
     * A null limit and null arguments return all rows without filtering; the cursor is walked from
     * first to after-last.
     */
    private List<MaterialTypeModel> query(String where, String[] args, String order, String limit) {
        final Cursor c = db.query(TABLE_NAME, null, where, args, null, null, order, limit);
        final List<MaterialTypeModel> toReturn = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {
            toReturn.add(cursorToMaterialTypeModel(c));

            c.moveToNext();
        }

        c.close();
        return toReturn;
    }

    /**
     * Counts all rows through DatabaseUtils.queryNumEntries without loading them.
     */
    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Matches by the model's id and returns the number of rows changed, 0 if that id does not
     * exist.
     */
    public int update(MaterialTypeModel materialTypeModel) {
        String where = ID + "=" + materialTypeModel.getId();
        ContentValues cv = materialTypeModelToContentValues(materialTypeModel);

        return db.update(TABLE_NAME, cv, where, null);
    }

    /**
     * Only the model's id decides which row is removed.
     */
    public int delete(MaterialTypeModel materialTypeModel) {
        String where = ID + "=" + materialTypeModel.getId();

        return db.delete(TABLE_NAME, where, null);
    }

    public int deleteAll() {
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * The REAL conversion columns are read with getFloat, so the values come back at float
     * precision.
     */
    private MaterialTypeModel cursorToMaterialTypeModel(Cursor cursor) {
        MaterialTypeModel toReturn = new MaterialTypeModel();

        toReturn.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        toReturn.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        toReturn.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DESCRIPTION)));
        toReturn.setUnitShort(cursor.getString(cursor.getColumnIndexOrThrow(UNIT_SHORT)));
        toReturn.setUnit(cursor.getString(cursor.getColumnIndexOrThrow(UNIT)));
        toReturn.setConversionFactorM3(cursor.getFloat(cursor.getColumnIndexOrThrow(CONVERSION_FACTOR_M3)));
        toReturn.setConversionFactorKg(cursor.getFloat(cursor.getColumnIndexOrThrow(CONVERSION_FACTOR_KG)));

        return toReturn;
    }

    /**
     * _id is left out, so inserts get a new autoincrement id and updates keep the existing one.
     */
    private ContentValues materialTypeModelToContentValues(MaterialTypeModel materialTypeModel) {
        ContentValues toReturn = new ContentValues();

        toReturn.put(NR, materialTypeModel.getNr());
        toReturn.put(DESCRIPTION, materialTypeModel.getDescription());
        toReturn.put(UNIT_SHORT, materialTypeModel.getUnitShort());
        toReturn.put(UNIT, materialTypeModel.getUnit());
        toReturn.put(CONVERSION_FACTOR_M3, materialTypeModel.getConversionFactorM3());
        toReturn.put(CONVERSION_FACTOR_KG, materialTypeModel.getConversionFactorKg());

        return toReturn;
    }
}
