/*
 * Lets the user capture driver and customer signatures for one order, set delivery-status
 * checkboxes, a note and an invoice-copy address, and store all of it locally. onCreate loads the
 * order by the number in the intent, fills the views from it, shows or hides sections per project
 * settings, then attaches listeners and the back handler. Drawing a signature in the dialog writes
 * a PNG to the signatures directory and sets an edited flag. Saving, from back press or the menu,
 * copies the form into the order, updates it, queues a state package and adds a file record for
 * each signature drawn this session, then finishes.
 */
package ch.dornevik.xmobile.activities.orders;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFolgeauftragModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.dialogs.CustomDialog;
import ch.dornevik.xmobile.helper.BitmapHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonOrderFolgeauftrag;
import ch.dornevik.xmobile.module.general.SignatureView;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderSignatureActivity extends AppCompatActivity
{
    /**
     * Intent extra key; callers put the order number as an int, and a missing extra reads as 0.
     */
    public static final String INTENT_ORDER_NR = "ordernr";
    private Toolbar toolbar;
    private LinearLayout signatureImageDriverWrapper, signatureImageCustomerWrapper;
    private ImageView signatureImageDriver, signatureImageCustomer;
    private CheckBox signatureConditionally, signatureCustomerNotPresent, signatureReceivingRefused,
            signatureDriveOn, signaturePending, copyInvoice;
    private Spinner signatureDriveOnDropdown;
    private EditText note, copyInvoiceEmailAddress;

    /**
     * Loaded once in onCreate; when null the activity finishes before any other setup, so every
     * later method assumes it is non-null.
     */
    private OrderModel order;
    /**
     * Last item the spinner reported as selected; stays null until the drive-on list is loaded and
     * a selection is reported, in which case saving writes 0 as the drive-on id.
     */
    private OrderFolgeauftragModel signatureDriveOnDropdownValue;

    /**
     * Become true only after a signature PNG was written during this session, so saveSignatures
     * queues file records just for newly drawn signatures, not for files already on disk from
     * earlier.
     */
    private boolean signatureDriverEdited = false;
    private boolean signatureCustomerEdited = false;

    // ########## Lifecycle ##################################################################################################################################

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);

        refViews();
        initToolbar();
        setOrder();

        // finish() does not end onCreate, hence the return; without it setValues would dereference
        // the null order.
        if (order == null)
        {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            return;
        }

        // Must run before setVisibility, which reads the drive-on checkbox state that is restored
        // here.
        setValues();

        setVisibility();

        // Listeners are attached only after the stored values are set, so the setChecked calls in
        // setValues neither trigger the mutual unchecking of status boxes nor start loading the
        // dropdown.
        setListeners();

        setOnBackPressedCallback();
    }

    // ########## Init #######################################################################################################################################

    private void refViews()
    {
        toolbar = findViewById(R.id.signature_toolbar);
        signatureImageDriverWrapper = findViewById(R.id.signature_image_driver_wrapper);
        signatureImageDriver = findViewById(R.id.signature_image_driver);
        signatureImageCustomerWrapper = findViewById(R.id.signature_image_customer_wrapper);
        signatureImageCustomer = findViewById(R.id.signature_image_customer);
        signatureConditionally = findViewById(R.id.signature_conditionally);
        signatureCustomerNotPresent = findViewById(R.id.signature_customer_not_present);
        signatureReceivingRefused = findViewById(R.id.signature_receiving_refused);
        signatureDriveOn = findViewById(R.id.signature_drive_on);
        signatureDriveOnDropdown = findViewById(R.id.signature_drive_on_dropdown);
        signaturePending = findViewById(R.id.signature_pending);
        note = findViewById(R.id.signature_note);
        copyInvoice = findViewById(R.id.signature_copy_invoice);
        copyInvoiceEmailAddress = findViewById(R.id.signature_copy_invoice_email);
    }

    private void initToolbar()
    {
        setSupportActionBar(toolbar);
    }

    private void setOrder()
    {
        // Looks the order up by number; the result is null when no order matches, which onCreate
        // handles.
        order = new OrderTable(this).get(getOrderNrFromIntent());
    }

    private int getOrderNrFromIntent()
    {
        return getIntent().getIntExtra(INTENT_ORDER_NR, 0);
    }

    private void setValues()
    {
        setSignatureImages();
        signatureConditionally.setChecked(order.isSignatureConditionally());
        signatureCustomerNotPresent.setChecked(order.isSignatureCustomerNotPresent());
        signatureReceivingRefused.setChecked(order.isSignatureReceivingRefused());
        signatureDriveOn.setChecked(order.isSignatureDriveOn());
        signaturePending.setChecked(order.isSignaturePending());
        copyInvoice.setChecked(order.isCopyInvoice());
        copyInvoiceEmailAddress.setText(order.getCopyInvoiceEmailAddress());
        note.setText(order.getSignatureNote());
    }

    private void setFolgeAuftraegeDropdownValues()
    {
        // Response handlers post every view change through runOnUiThread, as the callbacks may
        // arrive off the main thread; failures are logged and shown as a toast, leaving the
        // spinner without an adapter.
        HttpHelper.sendRequest(new JsonOrderFolgeauftrag(this).getRequestUrl(), new Callback()
        {
            // ##### Response Handling #######################################################################################################################

            @Override
            public void onFailure(Call call, IOException e)
            {
                XLog.e(OrderSignatureActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(OrderSignatureActivity.this, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    // A missing body makes requireNonNull throw, which the catch below turns into
                    // a log entry and toast.
                    JSONObject responseObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                    List<OrderFolgeauftragModel> folgeauftraege = new JsonOrderFolgeauftrag(OrderSignatureActivity.this).handleResponseArray(responseObject);

                    // build spinner adapter
                    runOnUiThread(() ->
                    {
                        ArrayAdapter<OrderFolgeauftragModel> dataAdapter = new ArrayAdapter<>(OrderSignatureActivity.this.getApplicationContext(), android.R.layout.simple_spinner_item, folgeauftraege);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        signatureDriveOnDropdown.setAdapter(dataAdapter);

                        // Restores the saved drive-on choice by finding the model with the order's
                        // stored id and selecting its position; the spinner then reports the
                        // selection to ItemSelectedListener, which fills
                        // signatureDriveOnDropdownValue.
                        int spinnerPosition = dataAdapter.getPosition(new OrderFolgeauftragModel().getElementById(folgeauftraege, order.getSignatureDriveOnId()));
                        signatureDriveOnDropdown.setSelection(spinnerPosition);
                    });
                }
                catch (Exception e)
                {
                    XLog.e(OrderSignatureActivity.this, LogType.JSON, e);
                    runOnUiThread(() -> Helper.showToast(OrderSignatureActivity.this, Helper.getExceptionString(e)));
                }
            }
        }, this);
    }

    private void setVisibility()
    {
        // Each signature area is shown only when its setting is enabled; a hidden area's image
        // stays unclickable for the user.
        signatureImageCustomerWrapper.setVisibility(Settings.isOrderSignatureCustomer(this) ? View.VISIBLE : View.GONE);
        signatureImageDriverWrapper.setVisibility(Settings.isOrderSignatureDriver(this) ? View.VISIBLE : View.GONE);

        // Drive-on and pending are offered only for the ISS_KANAL project; elsewhere they are
        // hidden, yet saveAdditionalData still writes their checked state, which keeps the values
        // loaded from the order.
        if (Settings.getProject(this) != Project.ISS_KANAL)
        {
            signatureDriveOn.setVisibility(View.GONE);
            signaturePending.setVisibility(View.GONE);
            signatureDriveOnDropdown.setVisibility(View.GONE);
        }
        else
        {
            signatureDriveOn.setVisibility(View.VISIBLE);
            signaturePending.setVisibility(View.VISIBLE);

            // Here the dropdown is filled when drive-on was already checked as the screen
            // opened.
            if (signatureDriveOn.isChecked())
            {
                // The network request is made here only when drive-on was already stored as
                // checked; otherwise it is deferred until the user checks the box.
                setFolgeAuftraegeDropdownValues();
                signatureDriveOnDropdown.setVisibility(View.VISIBLE);
            }
            else
            {
                signatureDriveOnDropdown.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners()
    {
        signatureImageDriver.setOnClickListener(new SignatureImageDriverClickedListener());
        signatureImageCustomer.setOnClickListener(new SignatureImageCustomerClickedListener());
        // The three status boxes share the same listener logic, which keeps at most one of them
        // checked.
        signatureConditionally.setOnCheckedChangeListener(new CheckedChangedListener());
        signatureCustomerNotPresent.setOnCheckedChangeListener(new CheckedChangedListener());
        signatureReceivingRefused.setOnCheckedChangeListener(new CheckedChangedListener());
        signatureDriveOn.setOnCheckedChangeListener(new CheckedChangedListener());
        signatureDriveOnDropdown.setOnItemSelectedListener(new ItemSelectedListener());
    }

    // ##### Signature File Handling #############################################################################################################################

    private void showSignatureDialog(SignatureType signatureType, String signatureForLabel)
    {
        // The casts turn the chained setter results back into CustomDialog so setMessage and
        // configureView can be used; setCancelable(false) means the dialog closes only through its
        // two buttons.
        CustomDialog dialog = (CustomDialog) ((CustomDialog) new CustomDialog(this)
                .setView(R.layout.dialog_signature)
                .setTopColorRes(R.color.primary_dark)
                .setIcon(R.drawable.ic_edit_white)
                .setTitle(R.string.signature)
                .setCancelable(false))
                .setMessage(signatureForLabel);

        dialog.configureView(view -> {
            SignatureView signatureView = view.findViewById(R.id.dialog_signature_drawarea);
            Button abort = view.findViewById(R.id.dialog_signature_abort);
            Button save = view.findViewById(R.id.dialog_signature_save);

            abort.setOnClickListener(v -> dialog.dismiss());

            // Writes the file, refreshes both thumbnails, then closes; if writing fails a toast
            // appears, the dialog still closes and the edited flag stays unchanged.
            save.setOnClickListener(v -> {
                createAndSaveSignature(signatureType, signatureView);

                setSignatureImages();

                dialog.dismiss();
            });
        });

        dialog.show();
    }

    private void createAndSaveSignature(SignatureType type, SignatureView view)
    {
        try
        {
            // Captures whatever is currently drawn in the view, so an untouched area yields a
            // blank image that is still saved.
            Bitmap signatureBitmap = BitmapHelper.getBitmapFromView(view);
            File signatureFile;

            // DRIVER uses the driver filename, CUSTOMER and any other value the customer filename;
            // saveSignatures records the same names, so the file records point at these files.
            switch (type)
            {
                case DRIVER:
                    signatureFile = new File(FileHandler.getSignaturesDir(this), Order.getSignatureDriverFilename(order));
                    break;
                case CUSTOMER:
                default:
                    signatureFile = new File(FileHandler.getSignaturesDir(this), Order.getSignatureFilename(order));
                    break;
            }

            // The stream overwrites any earlier signature file of the same name and is closed by
            // try-with-resources even when compress or flush throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(signatureFile))
            {
                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }

            // Reached only when compress and flush succeeded, so a failed write never marks the
            // signature as edited.
            if (type == SignatureType.DRIVER)
            {
                signatureDriverEdited = true;
            }
            else
            {
                signatureCustomerEdited = true;
            }
        }
        catch (Exception e)
        {
            // Failures are only reported by toast, without logging or rethrowing.
            Helper.showToast(this, R.string.signature_save_failed);
        }
    }

    /**
     * Each image is cleared first because ImageView ignores setImageURI with the URI it already
     * shows, so a redrawn file under the same name would not reload; when a file does not exist
     * its image stays empty.
     */
    private void setSignatureImages()
    {
        // signature driver
        signatureImageDriver.setImageURI(null);
        File signatureDriverFile = Order.getSignatureDriver(this, order);
        if (signatureDriverFile.exists())
        {
            signatureImageDriver.setImageURI(Uri.fromFile(signatureDriverFile));
        }

        // signature customer
        signatureImageCustomer.setImageURI(null);
        File signatureFile = Order.getSignature(this, order);
        if (signatureFile.exists())
        {
            signatureImageCustomer.setImageURI(Uri.fromFile(signatureFile));
        }
    }

    // ########## Save #######################################################################################################################################

    private void save()
    {
        // Order data is stored before the file records, and the activity finishes afterwards; both
        // steps run even when nothing was changed.
        saveAdditionalData();
        saveSignatures();
        finish();
    }

    private void saveAdditionalData()
    {
        order.setSignatureConditionally(signatureConditionally.isChecked());
        order.setSignatureCustomerNotPresent(signatureCustomerNotPresent.isChecked());
        order.setSignatureReceivingRefused(signatureReceivingRefused.isChecked());
        order.setSignatureDriveOn(signatureDriveOn.isChecked());
        // Writes 0 when the spinner never reported a selection, regardless of whether drive-on is
        // checked.
        order.setSignatureDriveOnId(signatureDriveOnDropdownValue != null ? signatureDriveOnDropdownValue.getId() : 0);
        order.setSignaturePending(signaturePending.isChecked());
        order.setSignatureNote(note.getText().toString());
        order.setCopyInvoice(copyInvoice.isChecked());
        order.setCopyInvoiceEmailAddress(copyInvoiceEmailAddress.getText().toString());

        // The update persists the whole order model, including fields this screen did not touch.
        new OrderTable(this).update(order);

        // Queues a state package with code 39 for this order number after every save.
        new StatePackageTable(this).insert(39, order.getNr());
    }

    private void saveSignatures()
    {
        // customer signature
        if (signatureCustomerEdited)
        {
            // One record per signature drawn this session, marked ADD with the current time, using
            // the filename createAndSaveSignature wrote.
            OrderFileModel file = new OrderFileModel();
            file.setOrderNr(order.getNr());
            file.setFileName(Order.getSignatureFilename(order));
            file.setFileType(FileType.SIGNATURE);
            file.setAction(FileAction.ADD);
            file.setTimestamp(System.currentTimeMillis());
            new OrderFileTable(this).insert(file);
        }

        // driver signature
        if (signatureDriverEdited)
        {
            OrderFileModel file = new OrderFileModel();
            file.setOrderNr(order.getNr());
            file.setFileName(Order.getSignatureDriverFilename(order));
            file.setFileType(FileType.SIGNATURE);
            file.setAction(FileAction.ADD);
            file.setTimestamp(System.currentTimeMillis());
            new OrderFileTable(this).insert(file);
        }

        // The confirmation appears only when at least one signature was drawn this session; saving
        // only the checkboxes shows nothing.
        if (signatureCustomerEdited || signatureDriverEdited)
        {
            Helper.showToast(this, getString(R.string.signature_saved));
        }
    }

    // ##### Back Press Handling #################################################################################################################################

    private void setOnBackPressedCallback()
    {
        // The enabled callback replaces the default back behaviour, so back never just closes: it
        // either saves and finishes or stays with a toast.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                // For MANGOLD the note must hold a non-whitespace character; the regex matches
                // empty and whitespace-only text, so "  " blocks saving while " A " saves. The
                // toast asks for a name in the note.
                if (Settings.getProject(OrderSignatureActivity.this) == Project.MANGOLD && (note.getText().toString().isEmpty() || note.getText().toString().matches("\\A\\s*\\z")))
                {
                    Helper.showToast(OrderSignatureActivity.this, "Bitte Name in Bemerkung eintragen");
                }
                else
                {
                    save();
                }
            }
        });
    }

    // ########## Optionsmenu ################################################################################################################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.order_signature_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Applies the same note check as the back handler; the two conditions must be kept
        // identical.
        if (item.getItemId() == R.id.order_signature_optionsmenu_save)
        {
            if (Settings.getProject(OrderSignatureActivity.this) == Project.MANGOLD && (note.getText().toString().isEmpty() || note.getText().toString().matches("\\A\\s*\\z")))
            {
                Helper.showToast(OrderSignatureActivity.this, "Bitte Name in Bemerkung eintragen");
            }
            else
            {
                save();
            }
        }

        // Returns true for every item, so no menu click is passed on to the superclass.
        return true;
    }

    // ########## Other Methods ##############################################################################################################################

    private enum SignatureType
    {
        /**
         * Selects both the target filename and which edited flag is set after saving.
         */
        DRIVER, CUSTOMER;
    }

    // ########## Listeners ##################################################################################################################################

    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // The cast holds because the only adapter set on this spinner holds
            // OrderFolgeauftragModel items.
            OrderSignatureActivity.this.signatureDriveOnDropdownValue = (OrderFolgeauftragModel) parent.getItemAtPosition(position);
        }

        /**
         * Keeps the previous value when the spinner reports no selection.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Checking one status box unchecks the other two, while unchecking changes nothing, so
            // zero or one can be checked; e.g. with conditionally on, checking receiving refused
            // clears conditionally and customer-not-present. Those setChecked(false) calls
            // re-enter this listener with isChecked false, which does nothing, so there is no
            // loop.
            int checkboxId = buttonView.getId();

            if (checkboxId == R.id.signature_conditionally)
            {
                if (isChecked)
                {
                    signatureCustomerNotPresent.setChecked(false);
                    signatureReceivingRefused.setChecked(false);
                }
            }
            else if (checkboxId == R.id.signature_customer_not_present)
            {
                if (isChecked)
                {
                    signatureConditionally.setChecked(false);
                    signatureReceivingRefused.setChecked(false);
                }
            }
            else if (checkboxId == R.id.signature_receiving_refused)
            {
                if (isChecked)
                {
                    signatureCustomerNotPresent.setChecked(false);
                    signatureConditionally.setChecked(false);
                }
            }
            else if (checkboxId == R.id.signature_drive_on)
            {
                // Toggling drive-on shows or hides the dropdown. Its contents are loaded here if
                // they were not loaded yet.
                if (isChecked)
                {
                    // A null adapter means the list was never loaded, so the request is sent on
                    // the first check and not again on later toggles.
                    if (signatureDriveOnDropdown.getAdapter() == null)
                    {
                        setFolgeAuftraegeDropdownValues();
                    }
                    signatureDriveOnDropdown.setVisibility(View.VISIBLE);
                }
                else
                {
                    signatureDriveOnDropdown.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the dialog for the driver signature, with the driver label as dialog message.
     */
    private class SignatureImageDriverClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showSignatureDialog(SignatureType.DRIVER, getString(R.string.driver));
        }
    }

    /**
     * Opens the dialog for the customer signature, with the customer label as dialog message.
     */
    private class SignatureImageCustomerClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showSignatureDialog(SignatureType.CUSTOMER, getString(R.string.customer));
        }
    }
}
