/*
 * Shows the attachments of one weighing, identified by the "weighingNr" intent extra, and lets the
 * user download, open and add them. onCreate checks the number, wires an empty list to the adapter
 * and fetches the weighing, and WeighingCallback then replaces the list content with the
 * weighing's attachments. Tapping an entry downloads the file into the weighings files directory
 * through FileRequestCallback and opens it. Adding goes from the camera or gallery picker to a
 * UCrop crop of the stored image in place, then to a POST upload whose callback fetches the
 * weighing again so the new attachment appears. The network callbacks post their view changes
 * through runOnUiThread so they happen on the main thread.
 */
package ch.dornevik.xmobile.activities.weighing;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.WeighingAttachmentsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.model.WeighingAttachmentModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.json.packages.JsonWeighings;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.weighing.models.WeighingModel;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeighingAttachmentsActivity extends AppCompatActivity {
    private static final String LOG_TAG = "ch.dornevik.xmobile.activities.weighing.WeighingAttachmentsActivity";

    /**
     * Request code shared by the camera and gallery pickers, so onActivityResult handles both
     * results the same way; it has to differ from UCrop.REQUEST_CROP, otherwise a crop result
     * would enter both branches there.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private Toolbar toolbar = null;
    private RelativeLayout progressBarLayout = null;

    /**
     * getIntExtra returns the default 0 when the intent has no extra, so 0 and negative values
     * mean no weighing was given.
     */
    private int weighingNr = 0;
    private ListView attachmentsList = null;
    private TextView emptyList = null;
    /**
     * The same list object is handed to the adapter in initAdapter; refreshList changes its
     * content in place instead of assigning a new list.
     */
    private List<WeighingAttachmentModel> attachments = null;
    private WeighingAttachmentsArrayAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weighing_attachments);
        refViews();
        initToolbar();

        weighingNr = getWeighingNrFromIntent();
        // A missing extra yields 0, so the activity shows a toast and closes; the return skips the
        // list setup and the request, which would otherwise run with an unusable number.
        if(weighingNr <= 0) {
            Helper.showToast(this, R.string.no_weighing_found);
            finish();
            return;
        }

        // Order matters: the list must exist before the adapter wraps it, and the adapter before
        // initList attaches it to the ListView.
        initAttachments();
        initAdapter();
        initList();

        setListeners();
        // The progress overlay shown by this request stays visible until WeighingCallback hides
        // it.
        sendHttpWeighingRequest(getWeighingNrFromIntent());
    }

    private void refViews(){
        toolbar = findViewById(R.id.weighing_attachments_toolbar);
        progressBarLayout = findViewById(R.id.weighing_attachments_progress);
        attachmentsList = findViewById(R.id.weighing_attachments_list);
        emptyList = findViewById(R.id.weighing_attachments_list_empty);
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
    }

    private void initAttachments(){
        attachments = new ArrayList<>();
    }

    private void initAdapter(){
        adapter = new WeighingAttachmentsArrayAdapter(this, attachments);
    }

    private void initList(){
        // The ListView shows emptyList whenever the adapter reports no items, which includes the
        // time before the first response arrives.
        attachmentsList.setEmptyView(emptyList);
        attachmentsList.setAdapter(adapter);
    }

    private int getWeighingNrFromIntent(){
        return getIntent().getIntExtra("weighingNr", 0);
    }

    private void setListeners(){
        attachmentsList.setOnItemClickListener(new OnListItemClickedListener());
    }

    /**
     * Clears and refills the list handed to the adapter, then notifies it; an empty newAttachments
     * leaves the empty view showing.
     */
    private void refreshList(List<WeighingAttachmentModel> newAttachments){
        attachments.clear();
        attachments.addAll(newAttachments);
        adapter.notifyDataSetChanged();
    }

    /**
     * Click handler for the two add buttons; both pickers report back under REQUEST_IMAGE_CAPTURE,
     * and only the camera chooser is given the weighings files directory.
     */
    public void onButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.weighing_attachments_camera:
                startActivityForResult(ImagePicker.getCameraChooserIntent(this, FileHandler.getWeighingsFilesDir(this)), REQUEST_IMAGE_CAPTURE);
                break;

            case R.id.weighing_attachments_gallery:
                startActivityForResult(ImagePicker.getGalleryChooserIntent(this), REQUEST_IMAGE_CAPTURE);
                break;
        }
    }

    /**
     * Handles two stages of adding an attachment: a picker result is stored as a file and handed
     * to UCrop, and UCrop's own result then returns under UCrop.REQUEST_CROP and is uploaded. Any
     * result other than RESULT_OK, such as a cancelled picker or crop, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            // Uploads the cropped file to the weighing's Files endpoint, so weighing 42 posts to
            // /Waage/Waegungen/Files/42; on success WeighingAttachmentCallback requests the
            // weighing again.
            HttpHelper.sendPostRequest(
                new JsonCustom(this).getRequestUrl("/Waage/Waegungen/Files/" + getWeighingNrFromIntent()),
                new WeighingAttachmentCallback(),
                new File(resultUri.getPath()),
                getApplicationContext()
            );

        }

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The picked image is first copied into the weighings files directory under a
            // generated name, so the crop below works on a local file for both camera and gallery
            // results.
            String filename = ImagePicker.generateFilename(data, this);
            ImagePicker.storeImage(data, this, filename, FileHandler.getWeighingsFilesDir(this));

            File tempImageFile = new File(FileHandler.getWeighingsFilesDir(this), filename);

            // Source and destination are the same URI, so the crop overwrites the stored image,
            // and the cropped result comes back into this method with UCrop.REQUEST_CROP.
            UCrop.of(
                Uri.parse(tempImageFile.toURI().toString()),
                Uri.parse(tempImageFile.toURI().toString())
            ).useSourceImageAspectRatio().start(this);
        }
    }

    /**
     * Opens the attachment file
     *
     * @param file File to open
     */
    private void openFile(File file){
        // A null file, which getFileInDir returns for a name that does not resolve, shows a toast
        // instead of launching a viewer.
        if (file != null){
            Helper.launchOpenFileIntent(this, UriHelper.getIntentUri(this, Uri.fromFile(file)));
        } else {
            Helper.showToast(this, R.string.file_not_found);
        }
    }

    /**
     * Resolves a file name inside the given directory
     *
     * @param dir Target directory
     * @param name File name
     * @return File inside the directory or null if the name does not resolve into it
     */
    private static File getFileInDir(File dir, String name) {
        // getName drops any directory part of the name, so "../docs/report.pdf" becomes
        // dir/report.pdf. The canonical comparison then requires the resolved path to lie below
        // dir, and the appended separator keeps a sibling such as /data/files2/x from matching
        // /data/files.
        File file = new File(dir, new File(name).getName());
        try {
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            // A failure to build the canonical path is treated like a name outside the directory.
            return null;
        }
        return null;
    }

    /**
     * Sets the progress bar visibility
     *
     * @param visibility View visibility constant
     */
    private void setProgressBarVisibility(int visibility){
        progressBarLayout.setVisibility(visibility);
    }

    /**
     * Clicked attachment listener
     */
    private class OnListItemClickedListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Without the permission the tap only triggers the request, so the user has to tap the
            // entry again after granting it.
            if(!PermissionHelper.hasPermission(WeighingAttachmentsActivity.this)){
                PermissionHelper.requestPermission(WeighingAttachmentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }

            // The attachment's number selects the download URL in sendHttpFileRequest.
            WeighingAttachmentModel item = adapter.getItem(i);
            sendHttpFileRequest(item.getNr());
        }
    }

    /**
     * Callback http-request to receive the attachment file
     */
    private class FileRequestCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(WeighingAttachmentsActivity.this, LogType.JSON, e);
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();
                // Extracts the quoted file name from the header without regard to case, so
                // attachment; filename="scan.jpg" yields scan.jpg. When the pattern does not
                // match, replaceFirst returns the whole header value, which getFileInDir then cuts
                // down to its last path segment.
                String filename = response.header("content-disposition").replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");
                File file = getFileInDir(FileHandler.getWeighingsFilesDir(WeighingAttachmentsActivity.this), filename);

                try {
                    // A name that does not resolve inside the directory skips the write, and the
                    // UI step below then reports that the file was not found.
                    if (file != null) {
                        FileUtils.copyInputStreamToFile(inputStream, file);
                    }
                } catch (IOException e) {
                    XLog.e(WeighingAttachmentsActivity.this, LogType.JSON, e);
                }

                runOnUiThread(() -> {
                    // exists() also covers a copy that failed before the file was created.
                    if (file != null && file.exists()) {
                        openFile(file);
                    } else {
                        Helper.showToast(WeighingAttachmentsActivity.this, R.string.file_not_found);
                    }

                    setProgressBarVisibility(View.GONE);
                });
            } else {
                runOnUiThread(() -> {
                    Helper.showToast(WeighingAttachmentsActivity.this, R.string.file_not_found);
                    setProgressBarVisibility(View.GONE);
                });
            }
            // Releases the response after either branch has finished with it.
            response.close();
        }
    }

    /**
     * Callback http-request to receive the weighing data
     */
    private class WeighingCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // Without the weighing data the screen has nothing to show, so a network failure
            // closes the activity.
            XLog.e(WeighingAttachmentsActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                Helper.showToast(WeighingAttachmentsActivity.this, R.string.refresh_failed);
                setProgressBarVisibility(View.GONE);
                finish();
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject response_json = new JSONObject(response.body().string());
                WeighingModel weighing = new JsonWeighings(WeighingAttachmentsActivity.this).handleResponseObject(response_json);
                // The list is replaced only after a parsed response; a JSON error keeps the
                // previous entries and shows the exception text instead.
                runOnUiThread(() -> refreshList(weighing.getAttachments()));
            } catch (JSONException e){
                XLog.e(WeighingAttachmentsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingAttachmentsActivity.this, Helper.getExceptionString(e)));
            }

            // Runs after both the success path and the JSON-error path, so the overlay is hidden
            // either way.
            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }

    /**
     * Callback http-request when uploading a weighing attachment
     */
    private class WeighingAttachmentCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(WeighingAttachmentsActivity.this, LogType.JSON, e);
            runOnUiThread(() -> {
                    Helper.showToast(WeighingAttachmentsActivity.this, R.string.send_failed);
                    setProgressBarVisibility(View.GONE);
                }
            );
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject response_json = new JSONObject(response.body().string());
                new JsonCustom(WeighingAttachmentsActivity.this).handleResponseObject(response_json);
                // Once the server reply has been handled, the weighing is requested again, which
                // replaces the list so the uploaded attachment appears.
                runOnUiThread(() -> sendHttpWeighingRequest(getWeighingNrFromIntent()));
            } catch (JSONException e){
                XLog.e(WeighingAttachmentsActivity.this, LogType.JSON, e);
                runOnUiThread(() -> Helper.showToast(WeighingAttachmentsActivity.this, Helper.getExceptionString(e)));
            }

            runOnUiThread(() -> setProgressBarVisibility(View.GONE));
        }
    }

    /**
     * Starts a http-request to receive the attachment file
     *
     * @param nr Nr of attachment file
     */
    private void sendHttpFileRequest(int nr){
        // Shows the overlay before the download starts; FileRequestCallback hides it on failure
        // and after it has handled the response.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(
                new JsonCustom(this).getRequestUrl("/File/" + nr),
                new FileRequestCallback(),
                getApplicationContext()
        );
    }

    /**
     * Starts a http-request to receive the weighing data
     *
     * @param weighingNr Nr of weighing
     */
    private void sendHttpWeighingRequest(int weighingNr){
        // JsonWeighings builds the URL from the number, and WeighingCallback parses the reply into
        // a WeighingModel whose attachments fill the list.
        setProgressBarVisibility(View.VISIBLE);
        HttpHelper.sendRequest(
                new JsonWeighings(this).getRequestUrlWeighing(weighingNr),
                new WeighingCallback(),
                getApplicationContext()
        );
    }
}
