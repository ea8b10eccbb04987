package ch.dornevik.xmobile.activities.expenses;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.ExpenseTypeTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * This screen creates an expense for the person in the "personNr" extra, or shows an existing one
 * read-only when "expenseId" is greater than 0.
 */
public class ExpensesNewActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private Toolbar toolbar;

    private EditText date;
    private EditText typeNr;
    private EditText typeName;
    private EditText quantity;
    private EditText valuation;
    private EditText amount;
    private EditText note;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    private ExpenseModel expense;

    /**
     * Month is zero-based, as DatePicker delivers it and Calendar expects it.
     */
    private class DateCallback implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            setDate(calendar);
        }
    }

    /**
     * The amount is not entered: it follows quantity times valuation whenever either changes.
     */
    private class AmountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            amount.setText(Helper.floatToString(getQuantity() * getValuation(), 2));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_new);

        refViews();
        initToolbar();
        initCallback();

        // Check existing expense
        if (isEditMode()) {
            setExpense();
            if (this.expense == null) {
                Helper.showToast(this, R.string.no_expenses_found);
                finish();
                return;
            }
        }

        // Check person
        if (getPersonNrFromIntent() == 0) {
            Helper.showToast(this, R.string.person_not_found);
            finish();
            return;
        }

        initValues();
        setVisibility();
        setListeners();
    }

    private void initCallback() {
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override
    protected void onDestroy() {
        // Attachments of an expense not yet saved are kept in the folder for id 0. Deleting it
        // here discards them when the screen closes without saving; a rotation keeps them. After a
        // successful save, saveReceipts has already renamed that folder to the new expense's folder.
        if (isFinishing()) FileHandler.deleteDirectory(FileHandler.getExpensesFilesDir(this, 0L));
        super.onDestroy();
    }

    private void refViews() {
        this.toolbar = findViewById(R.id.expenses_new_toolbar);

        this.date = findViewById(R.id.expenses_new_date);
        this.typeNr = findViewById(R.id.expenses_new_type_nr);
        this.typeName = findViewById(R.id.expenses_new_type_name);
        this.quantity = findViewById(R.id.expenses_new_quantity);
        this.valuation = findViewById(R.id.expenses_new_valuation);
        this.amount = findViewById(R.id.expenses_new_amount);
        this.note = findViewById(R.id.expenses_new_note);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    private boolean isEditMode() {
        return getExpenseIdFromIntent() > 0;
    }

    private void setExpense() {
        this.expense = new ExpenseTable(this).get(getExpenseIdFromIntent());
    }

    private long getExpenseIdFromIntent() {
        return getIntent().getLongExtra("expenseId", 0);
    }

    private int getPersonNrFromIntent() {
        return getIntent().getIntExtra("personNr", 0);
    }

    private void initValues() {
        if (isEditMode()) {
            // Edit entry
            setDate(Helper.getCalFromMillis(this.expense.getTimestamp(), TimeZone.getDefault()));
            ExpenseTypeModel expenseType = new ExpenseTypeTable(this).get(this.expense.getType());
            this.typeNr.setText(String.valueOf(this.expense.getType()));
            this.typeName.setText(expenseType != null ? expenseType.getName() : "");
            this.quantity.setText(Helper.floatToString(this.expense.getQuantity(), 3));
            this.valuation.setText(Helper.floatToString(this.expense.getValuation(), 3));
            this.amount.setText(Helper.floatToString(this.expense.getAmount(), 2));
            this.note.setText(this.expense.getNote());
        } else {
            // New entry
            setDate(Calendar.getInstance());
        }
    }

    private void setVisibility() {
        // An existing expense is shown read-only. The save menu item is hidden for it as well.
        if (isEditMode()) {
            this.date.setEnabled(false);
            this.date.setClickable(false);
            this.typeNr.setEnabled(false);
            this.typeNr.setClickable(false);
            this.typeName.setEnabled(false);
            this.typeName.setClickable(false);
            this.quantity.setEnabled(false);
            this.valuation.setEnabled(false);
            this.note.setEnabled(false);
        }
    }

    private void setListeners() {
        // Registered after initValues, so the stored amount of an existing expense is shown as
        // saved.
        this.quantity.addTextChangedListener(new AmountWatcher());
        this.valuation.addTextChangedListener(new AmountWatcher());
    }

    public void editTextClicked(View view) {
        if (isEditMode()) return;
        int id = view.getId();
        if (id == R.id.expenses_new_date) {
            getDatePickerDialog(Calendar.getInstance(), new DateCallback()).show();
        } else if (id == R.id.expenses_new_type_nr || id == R.id.expenses_new_type_name) {
            launchExpenseTypesActivity();
        }
    }

    private void launchExpenseTypesActivity() {
        // ExpenseTypesActivity is the only screen started for a result here, so its result needs
        // no "req" to tell it apart.
        Intent intent = new Intent(this, ExpenseTypesActivity.class);
        this.activityResultLauncher.launch(intent);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A chooser closed without data is ignored.
        if (result.getResultCode() == RESULT_OK && data != null) {
            this.typeNr.setText(String.valueOf(data.getIntExtra("Nr", 0)));
            this.typeName.setText(data.getStringExtra("Name"));
            // The valuation of the chosen type is the default; the driver may still change it.
            this.valuation.setText(Helper.floatToString(data.getFloatExtra("Valuation", 0F), 3));
        }
    }

    private void launchReceiptsActivity() {
        Intent intent = new Intent(this, ExpensesAttachmentsActivity.class);
        if (isEditMode()) {
            // A new expense has no id to pass yet.
            intent.putExtra("expenseId", this.expense.getId());
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expenses_new_optionsmenu, menu);
        menu.findItem(R.id.expenses_new_optionsmenu_save).setVisible(!isEditMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.expenses_new_optionsmenu_receipts) {
            launchReceiptsActivity();
        } else if (item.getItemId() == R.id.expenses_new_optionsmenu_save) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // Check inputs
        if (!isInputValid()) return;

        saveExpense();

        // Finish
        finish();
    }

    /**
     * Inserts the expense with sendToServer false. The flag is set to true only after the
     * receipts folder has been moved to the new id, so the row is not sent while its files still
     * sit in the temporary folder.
     */
    private void saveExpense() {
        ExpenseModel expense = new ExpenseModel();

        expense.setPersonNr(getPersonNrFromIntent());
        // The day at midnight, isInputValid checks the date before this runs.
        expense.setTimestamp(Objects.requireNonNull(Helper.getCalFromDateTimeString(getDate(), "")).getTimeInMillis());
        expense.setType(getTypeNr());
        expense.setQuantity(getQuantity());
        expense.setValuation(getValuation());
        expense.setAmount(getQuantity() * getValuation());
        expense.setNote(this.note.getText().toString());
        expense.setSendToServer(false);

        final long id = new ExpenseTable(this).insert(expense);

        if (id > 0) {
            saveReceipts(id);

            // Publish changes
            ExpenseModel newExpense = new ExpenseTable(this).get(id);
            newExpense.setSendToServer(true);
            new ExpenseTable(this).update(newExpense);
        }
    }

    private void saveReceipts(long id) {
        // Move the temporary attachments folder to the folder of the saved expense
        final File dest = FileHandler.getExpensesFilesDir(this, id);
        final File src = FileHandler.getExpensesFilesDir(this, 0L);
        src.renameTo(dest);
    }

    /**
     * Checks run in this order and only the first failing one is reported.
     */
    private boolean isInputValid() {
        String errorMessage = null;
        if (!isDateValid())
            errorMessage = getString(R.string.date_is_missing);
        else if (new ExpenseTypeTable(this).get(getTypeNr()) == null)
            errorMessage = getString(R.string.invalid_type);
        else if (getQuantity() <= 0F)
            errorMessage = getString(R.string.quantity_invalid);

        if (errorMessage != null) {
            showErrorDialog(errorMessage);
            return false;
        }
        return true;
    }

    private void showErrorDialog(String message) {
        new InfoDialog(this)
                .setTopColorRes(R.color.dornevik_red)
                .setIcon(R.drawable.ic_error_outline_white)
                .setTitle(getString(R.string.error))
                .setMessage(message != null ? message : "")
                .show();
    }

    private boolean isDateValid() {
        return Helper.getCalFromDateString(getDate(), TimeZone.getDefault()) != null;
    }

    private void setDate(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        this.date.setText(sdf.format(cal.getTime()));
    }

    private DatePickerDialog getDatePickerDialog(Calendar calendar, DatePickerDialog.OnDateSetListener dateListener) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(this, dateListener, year, month, day);
    }

    private String getDate() {
        return this.date.getText().toString();
    }

    private int getTypeNr() {
        // Empty or non-numeric text yields 0, which no expense type has.
        return Helper.parseInt(this.typeNr.getText().toString());
    }

    /**
     * Empty or unparseable text yields 0, which isInputValid rejects as an invalid quantity.
     */
    private float getQuantity() {
        try {
            return Helper.parseFloat(this.quantity.getText().toString());
        } catch (ParseException ignored) {
            return 0F;
        }
    }

    private float getValuation() {
        try {
            return Helper.parseFloat(this.valuation.getText().toString());
        } catch (ParseException ignored) {
            return 0F;
        }
    }
}
