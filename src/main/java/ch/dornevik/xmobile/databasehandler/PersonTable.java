/*
 * Maps PersonModel objects to rows of the person table and back, and builds that table through
 * versioned schema steps. Each instance keeps one writable handle used for inserts, batch inserts,
 * lookups, updates and deletes. The expenses column is not part of the CREATE statement; a later
 * upgrade step adds it, and the mapping methods read and write it as a boolean. Lookups by id or
 * nr return the first match or null, and getAll returns all people sorted by last name.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class PersonTable {
    private static final String TAG = PersonTable.class.getSimpleName();

    private static final String TABLE_NAME = "person";
    private static final String ID = "_id";
    private static final String NR = "nr";
    private static final String SEARCHNAME = "searchname";
    private static final String FORENAME = "forename";
    private static final String LASTNAME = "lastname";
    private static final String PASSWORD = "password";
    private static final String EXPENSES = "expenses";

    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;
    private Context context;

    /**
     * expenses is missing here. onUpgrade adds it, and because onCreate starts from version 0,
     * both steps run on a new database.
     */
    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NR + " INTEGER, "
            + SEARCHNAME + " TEXT, "
            + FORENAME + " TEXT, "
            + LASTNAME + " TEXT, "
            + PASSWORD + " TEXT"
            + " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static void onCreate(Context context, SQLiteDatabase database) {
        // Starting from version 0 runs every step in onUpgrade in order, creating the table before
        // the ALTER adds the column.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // ausgeführt sobald eine neue version präsent ist
        if (oldVersion < 28) {
            // Only databases older than version 28 need the table created.
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Person wurde erstellt.");
        }

        if (oldVersion < 78) {
            // Databases older than 78 get expenses with default 1, so existing rows read back with
            // expenses true. An upgrade from 50 skips the create and runs only this step.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EXPENSES + " INTEGER DEFAULT 1");
        }

        Log.i(TAG, "Tabelle Person wurde geupdatet.");
    }

    public PersonTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public long insert(PersonModel personModel){
        ContentValues newValues = personModelToContentValues(personModel);
        // No _id is in the values, so AUTOINCREMENT assigns one. The new row id, or -1 on failure,
        // is returned.
        return db.insert(TABLE_NAME, null, newValues);
    }

    public void insert(List<PersonModel> personModelList){
        // The list is inserted in one transaction. Per-row results are not checked, so a failing
        // row does not stop the commit of the rest.
        db.beginTransaction();
        for (PersonModel personModel : personModelList){
            insert(personModel);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public PersonModel get(long id){
        String selection = ID + "=" + id;
        return query(selection, null);
    }

    /**
     * An int argument reaches this lookup on nr and a long reaches the _id lookup, so the
     * argument's static type chooses the column.
     */
    public PersonModel get(int personNr){
        String selection = NR + "=" + personNr;
        String orderBy = NR + " ASC";
        return query(selection, orderBy);
    }

    public List<PersonModel> getAll(){
        // No limit is given, so all rows are returned, ordered by last name ascending.
        return query(null,LASTNAME + " ASC", null);
    }

    // first matching row, or null if none
    private PersonModel query(String selection, String orderBy){
        String limit = "1";
        Cursor data = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        data.moveToFirst();
        // An empty cursor leaves isAfterLast true, so null is returned instead of a model.
        PersonModel result = !data.isAfterLast() ? cursorToPersonModel(data) : null;
        data.close();
        return result;
    }

    // get info from database and add to list of models
    private List<PersonModel> query(String selection, String orderBy, String limit){
        Cursor data = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<PersonModel> result = new ArrayList<>();
        data.moveToFirst();
        while (!data.isAfterLast()) {
            PersonModel person = cursorToPersonModel(data);
            result.add(person);
            data.moveToNext();
        }
        data.close();
        return result;
    }
    
    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    public int update(PersonModel personModel) {
        // Matches on _id only and never changes it. Returns the count of changed rows, 0 when the
        // id is absent.
        String strFilter = ID + "=" + personModel.getId();
        ContentValues updateValues = personModelToContentValues(personModel);
        return db.update(TABLE_NAME, updateValues, strFilter, null);
    }

    public int delete(PersonModel personModel){
        String strFilter = ID + "=" + personModel.getId();
        return db.delete(TABLE_NAME, strFilter, null);
    }

    public int deleteAll(){
        return db.delete(TABLE_NAME, null, null);
    }

    private PersonModel cursorToPersonModel(Cursor cursor){
        PersonModel e = new PersonModel();
        e.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        e.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        e.setSearchname(cursor.getString(cursor.getColumnIndexOrThrow(SEARCHNAME)));
        e.setForename(cursor.getString(cursor.getColumnIndexOrThrow(FORENAME)));
        e.setLastname(cursor.getString(cursor.getColumnIndexOrThrow(LASTNAME)));
        e.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(PASSWORD)));
        // getColumnIndexOrThrow throws if the expenses column is absent, which is the case until
        // the version 78 step has run. Any positive value reads as true.
        e.setExpenses(cursor.getInt(cursor.getColumnIndexOrThrow(EXPENSES)) > 0);
        return e;
    }

    private ContentValues personModelToContentValues(PersonModel personModel){
        ContentValues tmpCV = new ContentValues();
        tmpCV.put(NR, personModel.getNr());
        tmpCV.put(SEARCHNAME, personModel.getSearchname());
        tmpCV.put(FORENAME, personModel.getForename());
        tmpCV.put(LASTNAME, personModel.getLastname());
        tmpCV.put(PASSWORD, personModel.getPassword());
        // The expenses Boolean is stored as 1 or 0, which the > 0 check on read turns back into
        // the same flag.
        tmpCV.put(EXPENSES, personModel.isExpenses());
        return tmpCV;
    }
}
