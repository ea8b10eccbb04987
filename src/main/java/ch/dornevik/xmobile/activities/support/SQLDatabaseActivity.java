/*
 * Lets a user type and run SQL against the app's local SQLite database and see the result as a
 * table. onCreate opens the writable database, wires the views, then fills the table spinner from
 * sqlite_master. Picking a table or a statement radio button writes a template statement into the
 * editor. The execute button runs the editor text through getSqlResult, which returns the result
 * column by column with the column name first, and fillView lays that out as rows. Statements
 * returning no rows, and failures, come back as a one-cell table holding "Execute OK" or the
 * exception message.
 */
package ch.dornevik.xmobile.activities.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DatabaseHelper;

import java.util.ArrayList;

/**
 * Activity for executing sql statements on the local database
 */
public class SQLDatabaseActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener,
        RadioGroup.OnCheckedChangeListener {

    private Spinner spTables;
    private EditText edSql;
    private ScrollView resultView;
    private RadioGroup rgSQLStatment;
    private ArrayList<String> selectTable;

    /**
     * Both are set once in initDatabase before any query, and every statement goes through the
     * same writable handle.
     */
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqldatabase);

        initDatabase();
        initViews();
        initDatabaseList();
    }

    private void initDatabase()
    {
        dbHelper = DatabaseHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
    }

    private void initViews() {
        edSql = findViewById(R.id.ed_sql);

        resultView = findViewById(R.id.sv_result);

        spTables = findViewById(R.id.sp_tables);
        spTables.setOnItemSelectedListener(this);

        rgSQLStatment = findViewById(R.id.rg_sql_statment);
        rgSQLStatment.setOnCheckedChangeListener(this);
    }

    private void initDatabaseList() {

        selectTable = new ArrayList<>();
        String sql = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
        // The query has one column, so get(0) is the name column with its header first; tables a
        // and b give ["name","a","b"], which becomes ["","a","b"] so the spinner starts on a blank
        // entry that setSQLText treats as no table. With no rows the single "Execute OK" cell
        // becomes that blank entry.
        selectTable = getSqlResult(sql).get(0);
        // replace the column header with an empty entry
        selectTable.set(0, "");


        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, selectTable);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTables.setAdapter(adapter);

    }

    public void btnExecuteSql(View view) {
        fillView(edSql.getText().toString());
    }

    public void fillView(String sql) {

        // Earlier output is removed first, since a ScrollView holds only one child.
        resultView.removeAllViews();

        ArrayList<ArrayList<String>> table = getSqlResult(sql);  // table[Columns][Value], header is value 0

        if (table != null) {

            TableRow tblRow;
            TextView txtView;

            TableLayout tl = this.getTableLayout();

            // The outer index walks positions within each column list and so builds one displayed
            // row per pass; the inner index takes that position from every column. For columns id
            // and name with two rows the table is [[id,1,2],[name,x,y]], drawn as id|name, 1|x,
            // 2|y.
            for (int col = 0; col < table.get(0).size(); col++) { // rows including header
                tblRow = this.getTableRow();

                for (int row = 0; row < table.size(); row++) { // columns
                    tblRow.addView(this.getTextView(table.get(row).get(col)));
                }
                tl.addView(tblRow);
            }
            resultView.addView(tl);
        }
    }

    private TableLayout getTableLayout() {
        TableLayout tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        return tl;
    }

    private TableRow getTableRow() {
        TableRow t = new TableRow(this);
        t.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        return t;
    }


    private TextView getTextView(String text) {
        TextView t = new TextView(this);
        t.setText(text);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        lp.setMargins(4, 1, 4, 1);
        t.setLayoutParams(lp);
        return t;

    }

    public ArrayList<ArrayList<String>> getSqlResult(String sql) {

        ArrayList<ArrayList<String>> table = null;
        Cursor cursor = null;
        try {
            // rawQuery runs the editor text unchanged with no bind arguments; any statement that
            // yields zero rows, including a SELECT that matches nothing, takes the "Execute OK"
            // branch.
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0 ) {
                //  get select result
                table = new ArrayList<>(cursor.getCount() + 1);
                // Each column becomes its own list seeded with its column name, so table.get(i) is
                // column i and index 0 in it is the header.
                int columns = cursor.getColumnCount();
                for (int i = 0; i < columns; i++) {   // table [Columns]
                    table.add(new ArrayList<String>());
                    table.get(i).add(cursor.getColumnName(i));  // fieldNames

                }

                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < columns; i++) {
                            table.get(i).add(cursor.getString(i));  // values

                        }
                    } while (cursor.moveToNext());
                }
            } else {
                // Textresult Executed
                table = setTextToTable(null,"Execute OK");
            }

        } catch (Exception ex) {
            // Any exception, such as a syntax error from rawQuery, replaces whatever partial table
            // was built with a single cell holding the message; the finally block still closes the
            // cursor.
            table = setTextToTable(table,ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return table;
    }

    /**
     * Always returns a newly built one-column table whose only entry is text, which fillView draws
     * as a single cell.
     */
    private ArrayList<ArrayList<String>> setTextToTable(ArrayList<ArrayList<String>> table , String text)
    {
        table = new ArrayList<>(1);
        table.add(new ArrayList<String>());
        table.get(0).add(text);

        return table;
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long lpos) {
        String selTable = adapter.getItemAtPosition(position).toString();
        setSQLText(selTable, rgSQLStatment.getCheckedRadioButtonId());
    }

    /**
     * The blank first spinner entry clears the editor. Otherwise the checked radio button picks a
     * template; the insert, update and delete templates hold placeholder columns, values and
     * expressions for the user to replace before executing. An id matching no case leaves the
     * editor empty.
     */
    private void setSQLText(String selectedTable, int rgItem) {
        if (!selectedTable.isEmpty()) {
            String sql = "";
            switch (rgItem) {
                case R.id.rb_select:
                    sql = "SELECT * FROM " + selectedTable;
                    break;

                case R.id.rb_insert:
                    sql = "INSERT INTO " + selectedTable + " (colName1, colName2)  VALUES (va1, val2)";
                    break;

                case R.id.rb_update:
                    sql = "UPDATE " + selectedTable + " SET culName = val WHERE expression";
                    break;

                case R.id.rb_delete:
                    sql = "DELETE FROM " + selectedTable +  " WHERE expression";
                    break;
            }
            edSql.setText(sql);
        } else {
            edSql.setText("");
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
        // A radio change reuses the spinner's current table, so the template switches statement
        // type without choosing the table again.
        setSQLText(spTables.getSelectedItem().toString(), radioId);
    }

}
