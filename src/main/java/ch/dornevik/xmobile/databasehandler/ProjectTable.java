/*
 * Maps ProjectModel objects to rows of the projekt table, with number, name and finished columns,
 * and back. onCreate and onUpgrade build the schema in versioned steps, adding finished after the
 * table is created. Each instance keeps one writable handle for inserts, batch inserts, updates,
 * number lookups and deletes by id. getAll returns all projects sorted by name, ignoring case.
 */
package ch.dornevik.xmobile.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.dornevik.xmobile.databasehandler.model.ProjectModel;

import java.util.ArrayList;
import java.util.List;

public class ProjectTable {
    private static final String TAG = ProjectTable.class.getSimpleName();

    private static final String TABLE_NAME = "projekt";
    private static final String ID = "_id";
    private static final String NR = "nummer";
    private static final String NAME = "bezeichnung";
    private static final String FINISHED = "finished";

    private DatabaseHelper dbHelper = null; // reference to OpenHelper
    private SQLiteDatabase db = null;
    private Context context;

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NR + " INTEGER, "
            + NAME + " TEXT"
            + " );";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static void onCreate(Context context, SQLiteDatabase database) {
        // Version 0 is below both thresholds, so a new database gets the create and then the
        // finished column.
        onUpgrade(context, database, 0, 98);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        // ausgeführt sobald eine neue version präsent ist
        if (oldVersion < 8) {
            // The table exists from version 8 on, so only older databases create it here.
            database.execSQL(TABLE_CREATE);
            Log.i(TAG, "Tabelle Projekt wurde erstellt.");
        }

        if (oldVersion < 28) {
            // Databases older than 28 get finished with default 0, so existing projects read back
            // as not finished. An upgrade from 10 runs only this step.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FINISHED + " INTEGER DEFAULT 0");
        }

        Log.i(TAG, "Tabelle Projekt wurde geupdatet.");
    }
    
    public ProjectTable(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    public long insert(ProjectModel project) {
        ContentValues values = projectModelToContentValues(project);
        return db.insert(TABLE_NAME, null, values);
    }

    public void insert(List<ProjectModel> projectModelList){
        // All projects in the list are inserted in one transaction. Single-row results are not
        // checked, so a failed row still lets the others commit.
        db.beginTransaction();
        for (ProjectModel projectModel : projectModelList){
            insert(projectModel);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public int update(ProjectModel projectModel){
        String strFilter = ID + "=" + projectModel.getId();
        ContentValues values = projectModelToContentValues(projectModel);
        return db.update(TABLE_NAME, values, strFilter, null);
    }

    /**
     * The only single lookup is by project number, and it returns the first matching row or null.
     */
    public ProjectModel get(int projectNr) {
        String selection = NR + "=" + projectNr;
        return query(selection, null);
    }

    public List<ProjectModel> getAll(){
        // COLLATE NOCASE sorts names without regard to case, so "alpha" comes before "Beta", where
        // a plain ascending sort would put "Beta" first.
        return query(null,NAME + " COLLATE NOCASE ASC", null);
    }

    // first matching row, or null if none
    private ProjectModel query(String selection, String orderBy){
        String limit = "1";
        Cursor data = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        data.moveToFirst();
        ProjectModel result = !data.isAfterLast() ? cursorToProjectModel(data) : null;
        data.close();
        return result;
    }

    // get info from database and add to list of models
    private List<ProjectModel> query(String selection, String orderBy, String limit){
        Cursor data = db.query(TABLE_NAME, null, selection, null, null, null, orderBy, limit);
        List<ProjectModel> result = new ArrayList<>();
        data.moveToFirst();
        while (!data.isAfterLast()) {
            ProjectModel temp = cursorToProjectModel(data);
            result.add(temp);
            data.moveToNext();
        }
        data.close();
        return result;
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Deletes by raw _id rather than by model, returning the number of rows removed, 0 if none
     * matched.
     */
    public int delete(long id){
        String strFilter = ID + "=" + id;
        return db.delete(TABLE_NAME, strFilter, null);
    }

    public int deleteAll(){
        return db.delete(TABLE_NAME, null, null);
    }

    private ProjectModel cursorToProjectModel(Cursor cursor) {
        ProjectModel e = new ProjectModel();
        e.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        e.setNr(cursor.getInt(cursor.getColumnIndexOrThrow(NR)));
        e.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
        // != 0 makes any nonzero finished value true. The column is read by name, so it throws if
        // the version 28 step has not run.
        e.setFinished(cursor.getInt(cursor.getColumnIndexOrThrow(FINISHED)) != 0);
        return e;
    }

    private ContentValues projectModelToContentValues(ProjectModel projectModel){
        ContentValues tmpCV = new ContentValues();
        tmpCV.put(NR, projectModel.getNr());
        tmpCV.put(NAME, projectModel.getName());
        // finished is stored as 1 or 0, and _id is left out so that inserts get a new key and
        // updates keep the old one.
        tmpCV.put(FINISHED, projectModel.isFinished());

        return tmpCV;
    }
}
