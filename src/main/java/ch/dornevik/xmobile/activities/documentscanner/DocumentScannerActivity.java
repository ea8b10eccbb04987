/*
 * Lets the user pick an order from a server-side search, group photographed pages into typed
 * documents, and hand them to an upload listener. The order list is requested on start and again
 * on every edit of the search field, and responses to older requests are dropped. Capturing a page
 * runs the camera chooser, image storage and a UCrop crop in sequence through onActivityResult.
 * The document type travels first in the request code and then in the type field. The files list
 * is shared with the document list adapter and the upload listener, so pages added here are what
 * they see.
 */
package ch.dornevik.xmobile.activities.documentscanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.documentscanner.adapter.DocumentScannerListViewAdapter;
import ch.dornevik.xmobile.activities.documentscanner.adapter.FilenameAdapter;
import ch.dornevik.xmobile.activities.documentscanner.listener.AddDocumentOnClickListener;
import ch.dornevik.xmobile.activities.documentscanner.listener.UploadDocumentsOnClickListener;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.helper.RealPathUtil;
import ch.dornevik.xmobile.json.packages.JsonDocumentScanner;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.models.DocumentScannerOrderModel;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentScannerActivity extends AppCompatActivity {

    private FilenameAdapter documentscanner_documents_button_popup_adapter;
    private DocumentScannerListViewAdapter adapter;
    private List<DocumentScannerOrderModel> list;
    private ListView orderList;
    private Button doumentscanner_addDocumentButton;
    private Button doumentscanner_addPageButton;
    private Button documentscanner_updoadButton;

    /**
     * Documents in capture order. The field is final because the adapter and the upload listener
     * hold this same instance.
     */
    private final ArrayList<DocumentScannerRequestData> files = new ArrayList<>();
    /**
     * -1 means no document is selected, so the next cropped page starts a new document.
     */
    public int currentDocumentIndex = -1;
    /**
     * 0 means no order is selected; refreshOrderListView resets it to 0, and while it is 0 a
     * capture does not enable upload.
     */
    public int currentSelectedOrderNr;
    /**
     * Holds the document type id from the camera result until the crop result, whose request code
     * no longer carries it.
     */
    private int type = 0;
    /**
     * Id of the newest order search callback; only the response to that callback may replace the
     * list.
     */
    private int latestOrderRequestId = 0;

    private void initList() {
        list = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documentscanner);

        doumentscanner_addDocumentButton = findViewById(R.id.documentscanner_add_document_button);
        doumentscanner_addDocumentButton.setOnClickListener(new AddDocumentOnClickListener(this));
        doumentscanner_addDocumentButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
        // setClickable(false) comes after setOnClickListener because setting a listener makes the
        // view clickable again.
        doumentscanner_addDocumentButton.setClickable(false);

        doumentscanner_addPageButton = findViewById(R.id.documentscanner_add_page_button);
        doumentscanner_addPageButton.setOnClickListener(view -> dispatchTakePictureIntent());
        doumentscanner_addPageButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
        doumentscanner_addPageButton.setClickable(false);

        orderList = findViewById(R.id.documentscanner_order_list);
        EditText orderListSearch = findViewById(R.id.documentscanner_order_list_search);
        orderListSearch.addTextChangedListener(new documentscanner_order_list_search_TextWatcher());
        orderListSearch.requestFocus();

        documentscanner_updoadButton = findViewById(R.id.documentscanner_upload_button);
        documentscanner_updoadButton.setOnClickListener(new UploadDocumentsOnClickListener(this, files));
        documentscanner_updoadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
        documentscanner_updoadButton.setClickable(false);

        ListView documentList = findViewById(R.id.documentscanner_document_list);

        documentscanner_documents_button_popup_adapter = new FilenameAdapter(this, files);
        documentList.setAdapter(documentscanner_documents_button_popup_adapter);

        // Tapping a document selects it, so later pages are added to it and captured with its
        // type.
        documentList.setOnItemClickListener((adapterView, view, i, l) -> {
            currentDocumentIndex = i;
            documentscanner_documents_button_popup_adapter.selectedPosition = i;
            documentscanner_documents_button_popup_adapter.notifyDataSetChanged();
        });

        initList();
        initAdapter();

        JsonDocumentScanner jsonInventory = new JsonDocumentScanner(this);
        // The first order request uses an empty search string.
        HttpHelper.sendRequest(jsonInventory.getRequestUrl(""), new DocumentScannerCallback(), this);

    }

    private void initAdapter() {
        adapter = new DocumentScannerListViewAdapter(this, list);
        orderList.setAdapter(adapter);

        orderList.setOnItemClickListener((parent, view, position, id) -> {
            // The order list is filled only with DocumentScannerOrderModel rows, so the cast holds
            // for every position.
            currentSelectedOrderNr = ((DocumentScannerOrderModel) orderList.getItemAtPosition(position)).getAuftragsNr();
            doumentscanner_addDocumentButton.setBackgroundResource(R.drawable.documentscanner_white_button_with_border_enabled);
            doumentscanner_addDocumentButton.setTextColor(Color.parseColor("#000000"));
            doumentscanner_addDocumentButton.setClickable(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard that the search field opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Upload is enabled here only if at least one document already exists, since an order
            // has just been selected.
            if (files.isEmpty()) {
                documentscanner_updoadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
                documentscanner_updoadButton.setClickable(false);
            } else {
                documentscanner_updoadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_green));
                documentscanner_updoadButton.setClickable(true);
            }
        });
    }

    private void dispatchTakePictureIntent() {
        // The request code carries the document type id of the page being taken
        int requestType = DocumentType.BILD.id;

        if (currentDocumentIndex >= 0) {
            requestType = files.get(currentDocumentIndex).docType.id;
        }

        startActivityForResult(ImagePicker.getCameraChooserIntent(this, FileHandler.getDocumentScannerDir(this)), requestType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes that equal a document type id come from the camera chooser.
        if (resultCode == RESULT_OK && DocumentType.getNumberedValues().contains(requestCode)) {
            doumentscanner_addPageButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_green));
            doumentscanner_addPageButton.setClickable(true);

            if (currentSelectedOrderNr != 0) {
                documentscanner_updoadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_green));
                documentscanner_updoadButton.setClickable(true);
            }

            // Saved because the crop result arrives with UCrop's own request code.
            type = requestCode;

            String filename = ImagePicker.generateFilename(data, this);
            File directoryToSave = FileHandler.getDocumentScannerDir(this);

            ImagePicker.storeImage(data, this, filename, directoryToSave);

            File file = new File(directoryToSave, filename);

            // Source and destination are the same file, so the cropped image replaces the stored
            // one in place.
            UCrop.of(Uri.parse(file.toURI().toString()), Uri.parse(file.toURI().toString()))
                    .useSourceImageAspectRatio()
                    .start(this);
        }

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // RealPathUtil turns the crop output URI into a path, and requireNonNull throws
            // NullPointerException if no path is found.
            String str = RealPathUtil.getPath(this, UCrop.getOutput(data));
            File file = new File(Objects.requireNonNull(str));

            // With two documents and none selected (-1), the page becomes document 2 and is
            // selected, so the next page joins it.
            if (currentDocumentIndex >= 0) {
                files.get(currentDocumentIndex).files.add(file);
            } else {
                documentscanner_documents_button_popup_adapter.selectedPosition = files.size();
                currentDocumentIndex = files.size();
                files.add(new DocumentScannerRequestData(DocumentType.FromInteger(type), file));
            }

            documentscanner_documents_button_popup_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replacing the orders drops any earlier selection, so the add-document and upload buttons
     * return to their disabled look.
     */
    private void refreshOrderListView(List<DocumentScannerOrderModel> _list) {
        list.clear();
        list.addAll(_list);
        adapter.notifyDataSetChanged();

        currentSelectedOrderNr = 0;
        doumentscanner_addDocumentButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
        doumentscanner_addDocumentButton.setTextColor(Color.parseColor("#ffffff"));
        doumentscanner_addDocumentButton.setClickable(false);

        documentscanner_updoadButton.setBackgroundColor(ContextCompat.getColor(this, R.color.dornevik_light_grey));
        documentscanner_updoadButton.setClickable(false);
    }

    private class DocumentScannerCallback implements Callback {

        /**
         * The initializer runs when the callback is built on the UI thread, so each request takes
         * the next id in the order it is sent.
         */
        private final int requestId = ++latestOrderRequestId;

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            XLog.e(DocumentScannerActivity.this, LogType.JSON, e);
            // On failure the current order list stays unchanged.
            runOnUiThread(() -> Helper.showToast(DocumentScannerActivity.this, R.string.refresh_failed));
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                JSONObject jsonResponse = new JSONObject(Objects.requireNonNull(response.body()).string());

                JsonDocumentScanner jsonInventory = new JsonDocumentScanner(DocumentScannerActivity.this);
                List<DocumentScannerOrderModel> orderList = jsonInventory.handleResponseArray(jsonResponse);

                runOnUiThread(() -> {
                    // Compared on the UI thread: if the user types "a" (id 1) and then "ab" (id
                    // 2), a late response for "a" finds latest 2 and is dropped.
                    if (requestId == latestOrderRequestId) {
                        refreshOrderListView(orderList);
                    }
                });
            } catch (JSONException e) {
                // Parse errors are logged and shown as a toast, and the list stays as it was.
                XLog.e(DocumentScannerActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(DocumentScannerActivity.this, Helper.getExceptionString(e)));
            }
        }
    }

    private class documentscanner_order_list_search_TextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            JsonDocumentScanner jsonInventory = new JsonDocumentScanner(DocumentScannerActivity.this);
            // Every edit sends its own request, and only the response to the latest request
            // replaces the list.
            HttpHelper.sendRequest(jsonInventory.getRequestUrl(s.toString()), new DocumentScannerCallback(), DocumentScannerActivity.this);

        }
    }
}
