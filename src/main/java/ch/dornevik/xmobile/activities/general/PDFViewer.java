/*
 * Shows the first page of the PDF named by the launching intent's path as a bitmap scaled to the
 * screen, and offers print and signature actions from the options menu. Printing reads the order
 * by the intent's order id, hands the file and that order to a print process built on the static
 * callerContext, and then closes the viewer. The signature action starts a signature activity
 * through the result launcher registered in onCreate. When that activity returns OK with the
 * matching request code, the order is read again and printed without a file, and the viewer
 * closes.
 */
package ch.dornevik.xmobile.activities.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.orders.OrderSignatureActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.printer.process.PrinterProcess;

import java.io.File;
import java.io.IOException;

public class PDFViewer extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
    /**
     * Extra key written into the signature launch intent; onActivityResult only reacts if the
     * returned result intent carries the same key with INTENT_REQUEST_CODE_SIGNATURE.
     */
    private static final String INTENT_REQUEST_CODE = "requestCode";
    private static final int INTENT_REQUEST_CODE_SIGNATURE = 1;

    private Toolbar toolbar;
    private File file;
    private TouchImageView pdfView;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Static and public, so other code assigns it; the print process is built on this context
     * rather than on the viewer, which finishes right after launching it.
     */
    public static Context callerContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer);
        refViews();
        initToolbar();
        setFile();
        initCallback();
        if (file ==  null) {
            Helper.showToast(this, R.string.file_not_found);
        } else {
            openFile();
        }
    }

    private void initCallback() {
        // Registration happens in onCreate because AndroidX only accepts result registrations
        // before the activity reaches the started state; this activity itself receives the result.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    /**
     * References views
     */
    private void refViews() {
        toolbar = findViewById(R.id.pdfviewer_toolbar);
        pdfView = findViewById(R.id.pdfviewer_view);
    }

    /**
     * initializes Toolbar
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Sets filepath
     */
    private void setFile() {
        // The path comes from the "filePath" string extra of the launching intent.
        file = new File(getFileUriFromIntent());
    }

    /**
     * Gets filepath from intent
     */
    private String getFileUriFromIntent() {
        return getIntent().getStringExtra("filePath");
    }

    private long getOrderIdFromIntent() {
        // Defaults to 0 when no "orderId" extra was passed; with 0 the signature item stays
        // hidden.
        return getIntent().getLongExtra("orderId", 0);
    }

    /**
     * Prints the PDF
     */
    private void printPDF() {
        if (!PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_SCAN")) PermissionHelper.requestPermission(this, "android.permission.BLUETOOTH_SCAN");
        OrderTable orderTable = new OrderTable(this);
        OrderModel orderModel = orderTable.get(getOrderIdFromIntent());
        PrinterProcess printerProcess = new PrinterProcess(callerContext);
        printerProcess.launchPrintProcess(file, orderModel);
    }

    /**
     * Creates the options menu
     *
     * @param menu menu to be created
     * @return true, if the options menu is created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdfviewer_optionsmenu, menu);
        // The signature item is visible only for an order id above zero, so the signature branch
        // below runs only for a launch that passed an order.
        menu.findItem(R.id.pdfviewer_optionsmenu_signature).setVisible(getOrderIdFromIntent() > 0);
        return true;
    }

    /**
     * Handles selected menu item
     *
     * @param item selected menu item
     * @return true, if the selected menu item is handled
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pdfviewer_optionsmenu_print:
                printPDF();
                // The viewer closes as soon as the print process has been launched.
                finish();
                break;
            case R.id.pdfviewer_optionsmenu_signature:
                OrderTable orderTable = new OrderTable(this);
                OrderModel orderModel = orderTable.get(getOrderIdFromIntent());
                // The signature screen is opened only if the order id matches a row in the order
                // table.
                if (orderModel != null) {
                    launchOrderSignatureActivity(orderModel);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches order signature activity
     * @param orderModel order model
     */
    private void launchOrderSignatureActivity(OrderModel orderModel) {
        Intent orderSignatureActivity = new Intent(this, OrderSignatureActivity.class);
        // The signature screen receives the order number, not the row id used to look the order up
        // here.
        orderSignatureActivity.putExtra("ordernr", orderModel.getNr());
        orderSignatureActivity.putExtra(INTENT_REQUEST_CODE, INTENT_REQUEST_CODE_SIGNATURE);
        activityResultLauncher.launch(orderSignatureActivity);
    }

    /**
     * Handles result intent
     * @param result result intent
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent resultIntent = result.getData();
            // Both checks are needed: an OK result without data, or without the request code
            // echoed back, leaves the PDF as it is.
            if (resultIntent != null && resultIntent.getIntExtra(INTENT_REQUEST_CODE, 0) == INTENT_REQUEST_CODE_SIGNATURE) {
                refreshPDF();
            }
        }
    }

    /**
     * Opens PDF file
     */
    private void openFile() {
        try {
            PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            // Only the first page is rendered; other pages are never shown.
            PdfRenderer.Page page = pdfRenderer.openPage(0);
            int width = page.getWidth();
            int height = page.getHeight();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The smaller ratio keeps the whole page on screen. For example, a 595x842 page on a
            // 1080x1920 display gives min(1.815, 2.280) = 1.815, so the bitmap is 1080x1528.
            float scale = Math.min(metrics.widthPixels / (float) width, metrics.heightPixels / (float) height);
            Bitmap bitmap = Bitmap.createBitmap((int)  (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
            // With no clip and no transform, the whole page is stretched to fill the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page is closed before the renderer, because PdfRenderer requires an open page to
            // be closed before the renderer itself is closed.
            page.close();
            pdfRenderer.close();
            pdfView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Helper.showToast(this, R.string.file_not_found);
        }
    }

    private void refreshPDF() {
        OrderTable orderTable = new OrderTable(this);
        OrderModel orderModel = orderTable.get(getOrderIdFromIntent());
        if (orderModel != null) {
            if (!PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_SCAN")) PermissionHelper.requestPermission(this, "android.permission.BLUETOOTH_SCAN");
            PrinterProcess printerProcess = new PrinterProcess(callerContext);
            // No file is passed here, only the order read back from the table after signing.
            printerProcess.launchPrintProcess(null, orderModel);
            finish();
        }
    }
}
