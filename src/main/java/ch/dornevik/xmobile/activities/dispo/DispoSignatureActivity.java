/*
 * Captures driver and customer signatures for one dispo tour station, together with delivery
 * status checkboxes, a note and an invoice-copy email address. onCreate loads the station by the
 * id in the launching intent and closes at once if none is found. Tapping a signature image opens
 * a drawing dialog whose result is written as a PNG into the dispo signatures directory; for the
 * STUERMSFS project it is also converted to a PDF. On back press or the menu save item, the form
 * values are written to the station table, a state package row is inserted, and a file row is
 * queued for each newly captured signature. For MANGOLD, saving is blocked until the note holds
 * non-blank text.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoFileTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.dialogs.CustomDialog;
import ch.dornevik.xmobile.helper.BitmapHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.DispoTour;
import ch.dornevik.xmobile.module.general.SignatureView;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

public class DispoSignatureActivity extends AppCompatActivity {
    /**
     * Extra key for the station id; when the extra is absent getStationIdFromIntent falls back to
     * 0.
     */
    public static final String INTENT_STATION_ID = "stationId";

    private Toolbar toolbar;
    private LinearLayout signatureImageDriverWrapper;
    private ImageView signatureImageDriver;
    private LinearLayout signatureImageCustomerWrapper;
    private ImageView signatureImageCustomer;

    private LinearLayout signatureCopyInvoiceWrapper;
    private EditText note;
    private CheckBox signatureConditionally;
    private CheckBox signatureCustomerNotPresent;
    private CheckBox signatureReceivingRefused;
    private CheckBox signatureDriveOn;
    private CheckBox signaturePending;
    private CheckBox copyInvoice;
    private EditText copyInvoiceEmailAddress;

    private enum SignatureType {
        DRIVER,
        CUSTOMER
    }

    /**
     * Stays null if no station matches the intent id; onCreate finishes before any other method
     * reads it, so the rest of the class assumes it is non-null.
     */
    private DispoTourStationModel station = null;
    /**
     * Set only after a signature file was written (and, for STUERMSFS, converted to PDF);
     * saveSignatures uses these flags to decide which file rows to insert.
     */
    private boolean signatureDriverEdited = false;
    private boolean signatureCustomerEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        refViews();
        initToolbar();
        // Views must be referenced before this point, because setValues, setListeners and
        // setVisibility all touch the fields filled by refViews.
        setStation();
        if(station == null) {
            Helper.showToast(this, R.string.station_not_available);
            finish();
            // The early return keeps setValues from dereferencing a null station after finish() is
            // requested.
            return;
        }
        // Checked states are loaded before setListeners runs, so restoring a stored combination
        // does not trigger the mutual-exclusion listener and clear other boxes.
        setValues();
        setListeners();
        setVisibility();
    }

    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.signature_toolbar);
        signatureImageDriverWrapper = (LinearLayout) findViewById(R.id.signature_image_driver_wrapper);
        signatureImageDriver = (ImageView) findViewById(R.id.signature_image_driver);
        signatureImageCustomerWrapper = (LinearLayout) findViewById(R.id.signature_image_customer_wrapper);
        signatureImageCustomer = (ImageView) findViewById(R.id.signature_image_customer);

        signatureConditionally = (CheckBox) findViewById(R.id.signature_conditionally);
        signatureCustomerNotPresent = (CheckBox) findViewById(R.id.signature_customer_not_present);
        signatureReceivingRefused = (CheckBox) findViewById(R.id.signature_receiving_refused);
        signatureDriveOn = (CheckBox) findViewById(R.id.signature_drive_on);
        signaturePending = (CheckBox) findViewById(R.id.signature_pending);
        note = (EditText) findViewById(R.id.signature_note);

        signatureCopyInvoiceWrapper = (LinearLayout) findViewById(R.id.signature_copy_invoice_wrapper);
        copyInvoice = (CheckBox) findViewById(R.id.signature_copy_invoice);
        copyInvoiceEmailAddress = (EditText) findViewById(R.id.signature_copy_invoice_email);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setStation() {
        station = new DispoTourStationTable(this).getWithStationId(getStationIdFromIntent());
    }

    private int getStationIdFromIntent() {
        return getIntent().getIntExtra(INTENT_STATION_ID, 0);
    }

    /**
     * Copies the persisted station state into the views, including any previously stored signature
     * images.
     */
    private void setValues() {
        setSignatureImages();
        signatureConditionally.setChecked(station.isSignatureConditionally());
        signatureCustomerNotPresent.setChecked(station.isSignatureCustomerNotPresent());
        signatureReceivingRefused.setChecked(station.isSignatureReceivingRefused());
        signaturePending.setChecked(station.isSignaturePending());
        copyInvoice.setChecked(station.isCopyInvoice());
        copyInvoiceEmailAddress.setText(station.getCopyInvoiceEmailAddress());
        note.setText(station.getSignatureNote());
    }

    private void setVisibility() {
        // Each signature area is shown only when the corresponding order setting is enabled; a
        // hidden area cannot be tapped, so that signature cannot be captured.
        signatureImageCustomerWrapper.setVisibility(Settings.isOrderSignatureCustomer(this) ? View.VISIBLE : View.GONE);
        signatureImageDriverWrapper.setVisibility(Settings.isOrderSignatureDriver(this) ? View.VISIBLE : View.GONE);

        if(Settings.getProject(this) == Project.STUERMSFS) {
            signatureCopyInvoiceWrapper.setVisibility(View.GONE);
        }
        signatureDriveOn.setVisibility(View.GONE);

    }

    private void setListeners() {
        signatureImageDriver.setOnClickListener(new SignatureImageDriverClickedListener());
        signatureImageCustomer.setOnClickListener(new SignatureImageCustomerClickedListener());
        signatureConditionally.setOnCheckedChangeListener(new CheckedChangedListener());
        signatureCustomerNotPresent.setOnCheckedChangeListener(new CheckedChangedListener());
        // Only the three exclusive status boxes get the listener; pending and copy-invoice stay
        // independent of them.
        signatureReceivingRefused.setOnCheckedChangeListener(new CheckedChangedListener());
    }

    private void showSignatureDialog(final SignatureType signatureType, String title) {
        final CustomDialog dialog = (CustomDialog) ((CustomDialog) new CustomDialog(this)
            .setView(R.layout.dialog_signature)
            .setTopColorRes(R.color.primary_dark)
            .setIcon(R.drawable.ic_edit_white)
            .setTitle(R.string.signature)
            .setCancelable(false))
            .setMessage(title);
        // The callback receives the inflated dialog layout, so the drawing area and buttons are
        // looked up there rather than on the activity.
        dialog.configureView(v -> {
            final SignatureView drawarea = (SignatureView) v.findViewById(R.id.dialog_signature_drawarea);
            final Button abort = (Button) v.findViewById(R.id.dialog_signature_abort);
            final Button save = (Button) v.findViewById(R.id.dialog_signature_save);
            abort.setOnClickListener(view -> dialog.dismiss());
            // Order matters: the file is written first, then the images are reloaded so the new
            // file appears, then the dialog closes. On failure a toast is shown inside
            // createAndSaveSignature, but the dialog still closes.
            save.setOnClickListener(view -> {
                createAndSaveSignature(signatureType, drawarea);
                setSignatureImages();
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    private void createAndSaveSignature(SignatureType signatureType, SignatureView drawarea) {
        try {
            // The drawing is rendered from the SignatureView into a bitmap.
            Bitmap signature = BitmapHelper.getBitmapFromView(drawarea);
            File file;
            // Any type other than CUSTOMER falls through to the driver filename.
            switch (signatureType) {
                case DRIVER:
                default:
                    file = new File(FileHandler.getDispoSignaturesDir(this), DispoTour.getSignatureDriverFilename(station));
                    break;
                case CUSTOMER:
                    file = new File(FileHandler.getDispoSignaturesDir(this), DispoTour.getSignatureFilename(station));
                    break;
            }
            // The stream is closed in the finally block even if compress throws; the exception
            // then reaches the outer catch.
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so Android ignores the quality value of 100.
                signature.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            // When PDF conversion fails, the method returns before the edited flag is set, so no
            // file row is queued even though the PNG was written.
            if(Settings.getProject(this)==Project.STUERMSFS) {
                if(!convertPngToPdf(signatureType)) {
                    Helper.showToast(this, R.string.signature_save_failed);
                    return;
                }
            }
            if(signatureType == SignatureType.CUSTOMER) {
                signatureCustomerEdited = true;
            } else {
                signatureDriverEdited = true;
            }
        } catch (Exception e) {
            Helper.showToast(this, R.string.signature_save_failed);
        }
    }

    @SuppressWarnings("deprecation")
    private void setSignatureImages() {
        // The image is cleared first because ImageView does not reload when given a URI equal to
        // its current one, so an overwritten file would otherwise keep showing the old drawing.
        signatureImageDriver.setImageURI(null);
        File signatureDriver = DispoTour.getSignatureDriver(this, station);
        // If no file exists for this station, the image stays empty.
        if(signatureDriver.exists()) {
            signatureImageDriver.setImageURI(Uri.fromFile(signatureDriver));
        }

        signatureImageCustomer.setImageURI(null);
        File signature = DispoTour.getSignature(this, station);
        if(signature.exists()) {
            signatureImageCustomer.setImageURI(Uri.fromFile(signature));
        }
    }

    private boolean convertPngToPdf(SignatureType signatureType) {
        // The page is 685 by 225 iText points with zero margins on every side.
        final Rectangle pagesize = new Rectangle(685f, 225f);
        Document document = new Document(pagesize, 0, 0, 0 , 0);
        try {
            File png;
            File pdf;
            // Uses the same filename rules as createAndSaveSignature, so the PNG read here is the
            // one just written; the PDF takes the same name with the "pdf" variant.
            switch(signatureType) {
                case DRIVER:
                default:
                    png = new File(FileHandler.getDispoSignaturesDir(this), DispoTour.getSignatureDriverFilename(station));
                    pdf = new File(FileHandler.getDispoSignaturesDir(this), DispoTour.getSignatureDriverFilename(station, "pdf"));
                    break;
                case CUSTOMER:
                    png = new File(FileHandler.getDispoSignaturesDir(this), DispoTour.getSignatureFilename(station));
                    pdf = new File(FileHandler.getDispoSignaturesDir(this), DispoTour.getSignatureFilename(station, "pdf"));
                    break;
            }
            // The writer must be attached to the document before open() so the content goes to the
            // PDF file.
            PdfWriter.getInstance(document, new FileOutputStream(pdf));
            Image image = Image.getInstance(png.getAbsolutePath());
            document.open();
            document.add(image);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally finishes the document on both the success and failure paths.
            document.close();
        }
        return true;
    }

    /**
     * Station fields are persisted before the file rows are inserted, and the activity closes only
     * after both steps.
     */
    private void save() {
        saveAdditionalData();
        saveSignatures();
        finish();
    }

    private void saveAdditionalData() {
        station.setSignatureConditionally(signatureConditionally.isChecked());
        station.setSignatureCustomerNotPresent(signatureCustomerNotPresent.isChecked());
        station.setSignatureReceivingRefused(signatureReceivingRefused.isChecked());
        station.setSignaturePending(signaturePending.isChecked());
        station.setSignatureNote(note.getText().toString());
        station.setCopyInvoice(copyInvoice.isChecked());
        station.setCopyInvoiceEmailAddress(copyInvoiceEmailAddress.getText().toString());
        // Writes every edited form value back to the station row in one update.
        new DispoTourStationTable(this).update(station);
        // Inserts a state package row for this station with the literal 40 as its first argument.
        new StatePackageTable(this).insert(40, station.getStationId());
    }

    /**
     * The queued filename must match what createAndSaveSignature produced: the PDF name for
     * STUERMSFS, otherwise the PNG name.
     */
    private void saveSignatures() {
        if(signatureCustomerEdited) {
            final DispoFileModel file = new DispoFileModel();
            file.setStationId(station.getStationId());
            if(Settings.getProject(this)==Project.STUERMSFS) {
                file.setFileName(DispoTour.getSignatureFilename(station, "pdf"));
            } else {
                file.setFileName(DispoTour.getSignatureFilename(station));
            }
            file.setFileType(FileType.SIGNATURE);
            file.setAction(FileAction.ADD);
            // The timestamp records when the form is saved, not when the signature was drawn.
            file.setTimestamp(System.currentTimeMillis());
            new DispoFileTable(this).insert(file);
        }

        if(signatureDriverEdited) {
            final DispoFileModel file = new DispoFileModel();
            file.setStationId(station.getStationId());
            if(Settings.getProject(this)==Project.STUERMSFS) {
                file.setFileName(DispoTour.getSignatureDriverFilename(station, "pdf"));
            } else {
                file.setFileName(DispoTour.getSignatureDriverFilename(station));
            }

            file.setFileType(FileType.SIGNATURE);
            file.setAction(FileAction.ADD);
            file.setTimestamp(System.currentTimeMillis());
            new DispoFileTable(this).insert(file);
        }

        // The confirmation toast appears only if at least one new signature was queued in this
        // session.
        if(signatureCustomerEdited || signatureDriverEdited) {
            Helper.showToast(this, getString(R.string.signature_saved));
        }
    }

    private class SignatureImageDriverClickedListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            showSignatureDialog(SignatureType.DRIVER, getString(R.string.driver));
        }
    }

    private class SignatureImageCustomerClickedListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            showSignatureDialog(SignatureType.CUSTOMER, getString(R.string.customer));
        }
    }

    // Only one of the three options can be checked at a time.
    private class CheckedChangedListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Calling setChecked(false) on another box fires this listener again with isChecked false,
         * which does nothing, so there is no loop. For example, checking receiving-refused while
         * conditionally is checked unchecks conditionally, while unchecking any box never checks
         * another.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.signature_receiving_refused:
                    if(isChecked) {
                        signatureCustomerNotPresent.setChecked(false);
                        signatureConditionally.setChecked(false);
                    }
                    break;
                case R.id.signature_customer_not_present:
                    if(isChecked) {
                        signatureConditionally.setChecked(false);
                        signatureReceivingRefused.setChecked(false);
                    }
                    break;
                case R.id.signature_conditionally:
                    if(isChecked) {
                        signatureCustomerNotPresent.setChecked(false);
                        signatureReceivingRefused.setChecked(false);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // For MANGOLD, an empty or whitespace-only note (for example "" or "   ", matched by
        // \A\s*\z) shows a toast asking for a name in the note and keeps the activity open; the
        // back press is not passed on.
        if (Settings.getProject(this) == Project.MANGOLD) {
            if (note.getText().toString().isEmpty() || note.getText().toString().matches("\\A\\s*\\z")) {
                Helper.showToast(this, "Bitte Name in Bemerkung eintragen");
            } else {
                save();
            }
        } else {
            // For every other project, back press saves and then finishes, so leaving this screen
            // by back always stores the form.
            save();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispo_signature_optionsmenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item uses the same MANGOLD note rule as onBackPressed.
        if(item.getItemId() == R.id.dispo_signature_optionsmenu_save) {
            if (Settings.getProject(this) == Project.MANGOLD) {
                if (note.getText().toString().isEmpty() || note.getText().toString().matches("\\A\\s*\\z")) {
                    Helper.showToast(this, "Bitte Name in Bemerkung eintragen");
                } else {
                    save();
                }
            } else {
                save();
            }
        }
        // Returns true for every item, so no menu selection is handed to the superclass.
        return true;
    }

}
