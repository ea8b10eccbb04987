/*
 * Lets the user see and manage the image attachments of one absence, chosen by the "id" long
 * extra. onCreate wires the views, builds the adapter over files, loads the absence from
 * AbsenceTable (or builds one from the files in the absence's directory), and registers the camera
 * and gallery result launchers. Captured or picked images land in that directory and are appended
 * to the absence's attachments; refreshList copies that list into files for display. An id above
 * zero is edit mode: the add buttons and the delete menu are hidden, and a tap downloads the
 * attachment by its nr and opens it instead of opening a local copy.
 */
package ch.dornevik.xmobile.activities.absences;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.AbsencesAttachmentsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public class AbsencesAttachmentsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView filesList;
    private TextView emptyList;

    private AbsenceModel absence;
    private AbsencesAttachmentsArrayAdapter adapter;
    /**
     * The adapter wraps this exact list instance, so it is only cleared and refilled by
     * refreshList and never reassigned.
     */
    private List<AbsenceAttachmentModel> files;

    /**
     * Written by launchCameraIntent just before the capture and read in the camera callback; being
     * static, it persists across activity instances in the same process.
     */
    private static String tmpPhotoPath;

    /**
     * Both launchers are registered from onCreate, because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> resultLauncherCamera;
    private ActivityResultLauncher<Intent> resultLauncherGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absences_attachments);

        refViews();
        initToolbar();
        // refViews must run first because initList and initVisibility look up views, and init must
        // finish before onResume calls refreshList, which reads absence and adapter.
        init();
        setListeners();
        initCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the displayed list with the absence's attachments every time the activity comes
        // to the front.
        refreshList();
    }

    private void init() {
        // files must exist before initAdapter wraps it; initAbsence comes later, so the list stays
        // empty until the first refreshList.
        initFiles();
        initAdapter();
        initList();
        initAbsence();
        initVisibility();
        registerForContextMenu(filesList);
    }

    private void initCallback() {

        resultLauncherCamera = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Null when no temporary file was prepared before the capture, so there is
                        // no picture to record.
                        if (tmpPhotoPath == null) {
                            Helper.showToast(AbsencesAttachmentsActivity.this, R.string.error);
                        } else {
                            insertRecord(new File(tmpPhotoPath));
                        }
                    }
                    // Runs for every result code, including a cancelled capture.
                    refreshList();
                });

        resultLauncherGallery = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri uri = data.getData();

                            // The picked content URI is resolved to a file path, then copied into
                            // a new temporary file in the absence's directory, so the record uses
                            // the copy's name and size like a camera image.
                            File file = new File(FileHandler.getRealImagePathFromUri(AbsencesAttachmentsActivity.this, uri));

                            File tmpImageFile = FileHandler.getTmpImageFile(FileHandler.getAbsencesFilesDir(AbsencesAttachmentsActivity.this, getAbsenceIdFromIntent()));
                            FileHandler.copyFile(file, tmpImageFile);

                            insertRecord(tmpImageFile);
                        }
                        // Unlike the camera callback, the list is refreshed only for RESULT_OK.
                        refreshList();
                    }
                });
    }

    private void refViews() {
        toolbar = findViewById(R.id.absences_attachments_toolbar);
        filesList = findViewById(R.id.absences_attachments_list);
        emptyList = findViewById(R.id.absences_attachments_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initFiles() {
        files = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new AbsencesAttachmentsArrayAdapter(this, files);
    }

    private void initList() {
        filesList.setEmptyView(emptyList);
        filesList.setAdapter(adapter);
    }

    private void initAbsence() {
        // An id of 0 (extra missing) is passed as is; a null result selects the branch that builds
        // a new model.
        AbsenceModel temp = new AbsenceTable(this).get(getAbsenceIdFromIntent());
        if (temp != null) {
            absence = temp;
        } else {
            // new absence: collect the attachments from its files directory
            absence = new AbsenceModel();
            File absencesFilesDir = FileHandler.getAbsencesFilesDir(this, getAbsenceIdFromIntent());
            // listFiles returns null when the directory does not exist or is not a directory,
            // leaving the attachments empty; every found file gets nr 0.
            File[] files = absencesFilesDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    absence.getAttachments().add(new AbsenceAttachmentModel(0, file.getName(), file.length()));
                }
            }
        }
    }

    private void initVisibility() {
        if (isEditMode()) {
            findViewById(R.id.absences_attachments_gallery).setVisibility(View.GONE);
            findViewById(R.id.absences_attachments_camera).setVisibility(View.GONE);
        }
    }

    private boolean isEditMode() {
        // Example: an "id" extra of 5 gives edit mode; a missing extra reads as 0 and gives add
        // mode.
        return getAbsenceIdFromIntent() > 0;
    }

    private long getAbsenceIdFromIntent() {
        return getIntent().getLongExtra("id", 0);
    }

    private void setListeners() {
        filesList.setOnItemClickListener(new OnListItemClickedListener());
    }

    private void refreshList() {
        // Clearing and refilling keeps the same list instance and the same element references as
        // the attachments, which onContextItemSelected relies on when removing.
        files.clear();
        files.addAll(absence.getAttachments());
        adapter.notifyDataSetChanged();
    }

    public void onButtonClicked(View view) {
        // Only the camera and gallery ids are handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.absences_attachments_camera:
                launchCameraIntent();
                break;
            case R.id.absences_attachments_gallery:
                launchImagesIntent();
                break;
        }
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tmpImageFile = FileHandler.getTmpImageFile(FileHandler.getAbsencesFilesDir(AbsencesAttachmentsActivity.this, getAbsenceIdFromIntent()));
        // When no temporary file is returned, the camera intent is launched without EXTRA_OUTPUT.
        if (tmpImageFile != null) {
            tmpPhotoPath = tmpImageFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriHelper.getIntentUri(this, Uri.fromFile(tmpImageFile)));
        }
        resultLauncherCamera.launch(intent);
    }

    private void launchImagesIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        resultLauncherGallery.launch(intent);
    }

    private void insertRecord(File file) {
        // The success toast is shown before the record is added; a null or missing file shows only
        // the failure toast and adds nothing.
        if (file != null && file.exists()) {
            Helper.showToast(this, R.string.file_added);
        } else {
            Helper.showToast(this, R.string.file_not_added);
            return;
        }

        // Locally added attachments get nr 0, with the size read from disk.
        AbsenceAttachmentModel record = new AbsenceAttachmentModel(0, file.getName(), file.length());
        absence.getAttachments().add(record);
    }

    private void openFile(File file) {
        Helper.launchOpenFileIntent(this, UriHelper.getIntentUri(this, Uri.fromFile(file)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The delete menu is only offered outside edit mode.
        if (!isEditMode()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.absences_attachments_contextmenu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter, whose items are the same instances held in the
        // attachments list, so remove below finds the tapped model.
        AbsenceAttachmentModel file = adapter.getItem(info.position);

        switch (item.getItemId()) {
            case R.id.absences_attachments_contextmenu_delete:
                // The file is deleted from the absence's directory by its name before the model is
                // removed and the list redrawn.
                FileHandler.deleteFile(new File(
                        FileHandler.getAbsencesFilesDir(this,
                                getAbsenceIdFromIntent()),
                        file.getName()));
                absence.getAttachments().remove(file);
                refreshList();
                break;
        }


        // The return value comes from the superclass whether or not delete was handled.
        return super.onContextItemSelected(item);
    }

    private void sendHttpFileRequest(int nr) {
        // Example: nr 42 requests "/File/42"; FileCallback handles the response.
        HttpHelper.sendRequest(new JsonCustom(this).getRequestUrl("/File/" + nr), new FileCallback(), this);
    }

    private class OnListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Without the storage permission the click only triggers the permission request and is
            // dropped; the user has to tap again.
            if (!PermissionHelper.hasPermission(AbsencesAttachmentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(AbsencesAttachmentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }
            if (!isEditMode()) {
                AbsenceAttachmentModel attachment = adapter.getItem(position);
                if (attachment != null) {
                    // The local file is looked up by the attachment's name inside the absence's
                    // directory.
                    File file = new File(FileHandler.getAbsencesFilesDir(AbsencesAttachmentsActivity.this, getAbsenceIdFromIntent()), attachment.getName());
                    if (file.exists()) {
                        openFile(file);
                    } else {
                        Helper.showToast(AbsencesAttachmentsActivity.this, R.string.file_not_found);
                    }
                }
            } else {
                AbsenceAttachmentModel file = adapter.getItem(position);
                // In edit mode the attachment is fetched from the server by its nr rather than
                // read from disk.
                sendHttpFileRequest(file.getNr());
            }
        }
    }

    private class FileCallback implements Callback {

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // A network failure is only logged; the user gets no message.
            XLog.e(AbsencesAttachmentsActivity.this, LogType.JSON, e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            if (response.isSuccessful()) {
                InputStream is = Objects.requireNonNull(response.body()).byteStream();
                // The case-insensitive regex keeps the quoted filename, e.g. 'attachment;
                // filename="scan.jpg"' gives "scan.jpg"; if it does not match, the whole header
                // value is kept, and a missing header throws from requireNonNull.
                String filename = Objects.requireNonNull(response.header("content-disposition")).replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");
                File dir = FileHandler.getAbsencesFilesDir(AbsencesAttachmentsActivity.this);
                // getName keeps only the last path segment of the header's name.
                File file = new File(dir, new File(filename).getName());
                // Rejects names whose canonical path is not inside dir; for example ".." resolves
                // to dir's parent, which lacks the dir-plus-separator prefix, so a toast is shown
                // and nothing is written.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    runOnUiThread(() -> Helper.showToast(AbsencesAttachmentsActivity.this, R.string.file_not_found));
                    response.close();
                    return;
                }
                try {
                    // The copy runs on the callback's thread; only the open-or-toast step below is
                    // posted to the UI thread.
                    FileUtils.copyInputStreamToFile(is, file);
                } catch (IOException e) {
                    // A failed copy is logged and the partial file removed. The exists check below
                    // then decides between opening the file and a toast.
                    XLog.e(AbsencesAttachmentsActivity.this, LogType.JSON, e);
                    FileUtils.deleteQuietly(file);
                }

                runOnUiThread(() -> {
                    if (file.exists()) {
                        openFile(file);
                    } else {
                        Helper.showToast(AbsencesAttachmentsActivity.this, R.string.file_not_found);
                    }
                });
            } else {
                // An unsuccessful response is closed without any message to the user.
                response.close();
            }
        }
    }
}
