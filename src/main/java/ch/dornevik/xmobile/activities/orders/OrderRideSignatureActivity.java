/*
 * Lets the user draw a driver signature and a customer signature for one ride, and stores each as
 * a PNG file in the signatures directory. Tapping either image opens a non-cancelable dialog with
 * a drawing area. The dialog's save button writes the bitmap to the file named for that ride and
 * signer, sets that signer's edited flag and reloads both images from disk. On back press or the
 * save menu item, each edited flag produces one ADD entry of type SIGNATURE in the order file
 * table, so only signatures changed in this session are registered. Two settings decide which
 * image wrappers are shown.
 */
package ch.dornevik.xmobile.activities.orders;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.dialogs.CustomDialog;
import ch.dornevik.xmobile.helper.BitmapHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.SignatureView;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.io.FileOutputStream;

public class OrderRideSignatureActivity extends AppCompatActivity {

    //region members
    private OrderRideModel orderRide;
    /**
     * Set only after a signature file has been written without an exception; saveSignatures reads
     * these flags to decide which file records to insert.
     */
    private boolean signatureDriverEdited = false;
    private boolean signatureCustomerEdited = false;

    /**
     * Chooses both the target file name and the flag that createAndSaveSignature sets.
     */
    private enum SignatureType {DRIVER, CUSTOMER};

    //views
    private Toolbar toolbar;
    private LinearLayout signatureImageDriverWrapper;
    private ImageView signatureImageDriver;
    private LinearLayout signatureImageCustomerWrapper;
    private ImageView signatureImageCustomer;
    private LinearLayout signatureAdditionalWrapper;
    //endregion



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);

        refViews();
        initToolbar();
        setOrderRide();

        // Without a ride, neither the title nor the signature file names can be derived, so the
        // activity closes before any of them run.
        if(orderRide == null) {
            Helper.showToast(this, R.string.ride_not_found);
            finish();
            return;
        }

        setActivityTitle();
        setValues();
        setListeners();
        setVisibility();
    }

    // region init
    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.signature_toolbar);
        signatureImageDriverWrapper = (LinearLayout) findViewById(R.id.signature_image_driver_wrapper);
        signatureImageDriver = (ImageView) findViewById(R.id.signature_image_driver);
        signatureImageCustomerWrapper = (LinearLayout) findViewById(R.id.signature_image_customer_wrapper);
        signatureImageCustomer = (ImageView) findViewById(R.id.signature_image_customer);
        signatureAdditionalWrapper = (LinearLayout) findViewById(R.id.signature_additional_wrapper);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setOrderRide() {
        final long id = getOrderRideIdFromIntent();
        orderRide = new OrderRideTable(this).get(id);
    }

    private long getOrderRideIdFromIntent() {
        // Uses the key "orderRideId"; a missing extra becomes 0, which is looked up like any other
        // id.
        return getIntent().getLongExtra("orderRideId", 0l);
    }

    private void setActivityTitle() {
        // Example: if the two strings resolve to "Signature" and "Ride" and the ride number is 3,
        // the title reads "Signature - Ride 3".
        setTitle(getString(R.string.signature) + " - " + getString(R.string.ride) + " " + orderRide.getNr());
    }

    private void setValues() {
        setSignatureImages();
    }

    private void setVisibility() {
        final boolean signatureCustomerVisibility = Settings.isOrderSignatureCustomer(this);
        signatureImageCustomerWrapper.setVisibility(signatureCustomerVisibility ? View.VISIBLE : View.GONE);

        final boolean signatureDriverVisibility = Settings.isOrderSignatureDriver(this);
        signatureImageDriverWrapper.setVisibility(signatureDriverVisibility ? View.VISIBLE : View.GONE);

        // The additional signature section is hidden on this screen whatever the settings say.
        signatureAdditionalWrapper.setVisibility(View.GONE);
    }

    private void setListeners() {
        signatureImageDriver.setOnClickListener(new SignatureImageDriverClickedListener());
        signatureImageCustomer.setOnClickListener(new SignatureImageCustomerClickedListener());
    }

    private class SignatureImageDriverClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showSignatureDialog(SignatureType.DRIVER, getString(R.string.driver));
        }
    }

    private class SignatureImageCustomerClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showSignatureDialog(SignatureType.CUSTOMER, getString(R.string.customer));
        }
    }

    /**
     * message names the signer and is shown in the dialog; signatureType is captured by the save
     * listener to pick the file and the flag.
     */
    private void showSignatureDialog(final SignatureType signatureType, String message) {
        final CustomDialog dialog = (CustomDialog) new CustomDialog(this)
                .setView(R.layout.dialog_signature)
                .setTopColorRes(R.color.primary_dark)
                .setIcon(R.drawable.ic_edit_white)
                .setTitle(R.string.signature)
                .setCancelable(false);

        dialog.setMessage(message);

        // The draw area and the buttons exist only in the dialog's inflated layout, so they are
        // looked up and wired inside this callback.
        dialog.configureView(view -> {
            //init views
            final SignatureView drawArea = (SignatureView) view.findViewById(R.id.dialog_signature_drawarea);
            Button abort = (Button) view.findViewById(R.id.dialog_signature_abort);
            Button save = (Button) view.findViewById(R.id.dialog_signature_save);

            // Abort only dismisses the dialog; no file is written and no flag changes.
            abort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    dialog.dismiss();
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // The file is written first so that setSignatureImages loads the new content
                    // before the dialog closes; if writing failed, the refresh shows whatever file
                    // was there before.
                    createAndSaveSignature(signatureType, drawArea);
                    setSignatureImages();
                    dialog.dismiss();
                }
            });
        });

        dialog.show();
    }
    //endregion


    //region signature
    private void createAndSaveSignature(SignatureType signatureType, SignatureView drawArea) {
        try {
            Bitmap bitmap;
            File file;

            // The bitmap is captured from the view's current drawing, so an untouched area yields
            // a bitmap of the empty view, which is still saved.
            bitmap = BitmapHelper.getBitmapFromView(drawArea);
            // Any type other than DRIVER, which here means CUSTOMER, uses the ride's customer
            // signature file name.
            switch(signatureType) {
                case DRIVER:
                    file = new File(FileHandler.getSignaturesDir(this), Order.getSignatureRideDriverFileName(orderRide));
                    break;
                default:
                    file = new File(FileHandler.getSignaturesDir(this), Order.getSignatureRideFileName(orderRide));
                    break;
            }

            // Opening the stream replaces any existing signature file for this ride and signer.
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            finally {
                // Closing in finally releases the file even when compress or flush throws; the
                // exception still reaches the outer catch.
                fileOutputStream.close();
            }

            // The flag is set only after a complete write, because any earlier exception jumps
            // straight to the catch.
            if(signatureType == SignatureType.DRIVER) {
                signatureDriverEdited = true;
            }
            else {
                signatureCustomerEdited = true;
            }
        }
        catch(Exception e) {
            // Any exception during capture or writing only shows a toast; the edited flag keeps
            // its previous value.
            Helper.showToast(this, R.string.signature_save_failed);
        }
    }

    private void setSignatureImages() {
        // ImageView ignores setImageURI with a URI equal to its current one, so resetting to null
        // first forces a rewritten file at the same path to be decoded again; if the file is
        // absent, the image stays empty.
        signatureImageDriver.setImageURI(null);
        File driverSignatureFile = Order.getSignatureRideDriver(this, orderRide);
        if(driverSignatureFile.exists()) {
            signatureImageDriver.setImageURI(Uri.fromFile(driverSignatureFile));
        }

        signatureImageCustomer.setImageURI(null);
        File signatureFile = Order.getSignatureRide(this, orderRide);
        if(signatureFile.exists()) {
            signatureImageCustomer.setImageURI(Uri.fromFile(signatureFile));
        }
    }
    //endregion


    // region save
    private void save() {
        saveSignatures();
        finish();
    }

    /**
     * Each signature edited in this session gets its own ADD record holding the ride's order
     * number, file name and the current time in milliseconds. When neither was edited, nothing is
     * inserted and no toast appears.
     */
    private void saveSignatures() {
        if(signatureCustomerEdited) {
            OrderFileModel orderFile = new OrderFileModel();
            orderFile.setOrderNr(orderRide.getOrderNr());
            orderFile.setFileName(Order.getSignatureRideFileName(orderRide));
            orderFile.setFileType(FileType.SIGNATURE);
            orderFile.setAction(FileAction.ADD);
            orderFile.setTimestamp(System.currentTimeMillis());
            new OrderFileTable(this).insert(orderFile);
        }

        if(signatureDriverEdited) {
            OrderFileModel orderFile = new OrderFileModel();
            orderFile.setOrderNr(orderRide.getOrderNr());
            orderFile.setFileName(Order.getSignatureRideDriverFileName(orderRide));
            orderFile.setFileType(FileType.SIGNATURE);
            orderFile.setAction(FileAction.ADD);
            orderFile.setTimestamp(System.currentTimeMillis());
            new OrderFileTable(this).insert(orderFile);
        }

        if(signatureCustomerEdited || signatureDriverEdited) {
            Helper.showToast(this, getString(R.string.signature_saved));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs before save; save then inserts the file records, shows
        // the toast and calls finish.
        save();
    }
    // endregion


    // region options-menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_ride_signature_optionsmenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The save item stores the records and closes the screen, the same way the back button
        // does.
        if (id == R.id.order_ride_signature_optionsmenu_save) {
            save();
        }

        return true;
    }
    // endregion
}
