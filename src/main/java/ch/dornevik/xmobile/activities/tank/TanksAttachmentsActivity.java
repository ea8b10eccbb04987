/*
 * Lists the attachments of one tank, named by the "id" long extra, and lets them be added from the
 * gallery or camera, opened, or deleted. The tank and its attachment list come from TankTable when
 * stored, and otherwise from the files found in the tank's files directory. The ListView shows a
 * copy of that attachment list, which refreshList rebuilds. A positive id hides adding and
 * deleting, and a tap then downloads the file from the server by its number before opening it;
 * otherwise a tap opens the local file. The camera and gallery results arrive through launchers
 * registered in onCreate, before either can be launched.
 */
package ch.dornevik.xmobile.activities.tank;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.TanksAttachmentsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.model.TankAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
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

public class TanksAttachmentsActivity extends AppCompatActivity {

    /**
     * Static, so the chosen output path is shared by all instances and survives the activity being
     * recreated while the camera app is in front, as long as the process lives; it is reset before
     * each launch.
     */
    private static String tmpPhotoPath = null;

    private ActivityResultLauncher<Intent> activityResultLauncherCamera;
    private ActivityResultLauncher<Intent> activityResultLauncherFile;

    private TankModel tank;
    private TextView emptyList;
    /**
     * The adapter's backing list mirrors tank.getAttachments() and is only rebuilt by clearing and
     * re-adding, so the adapter keeps the same instance.
     */
    private List<TankAttachmentModel> files;
    private ListView filesList;
    private Toolbar toolbar;

    private TanksAttachmentsArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tanks_attachments);

        refViews();
        initToolbar();
        // Must follow refViews, because it binds the adapter, empty view and context menu to the
        // looked-up ListView.
        init();
        setListeners();
        initCallbackCamera();
        initCallbackFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the shown list on every resume, so attachments added or removed in the tank
        // model appear.
        refreshList();
    }

    private void init() {
        initFiles();
        initAdapter();
        initList();
        initTank();
        initVisibility();

        registerForContextMenu(filesList);
    }

    private void initCallbackCamera() {
        activityResultLauncherCamera = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {

                // The path is null when launchCameraIntent got no target file; otherwise the
                // camera wrote the photo there, and insertRecord checks that the file exists.
                if (tmpPhotoPath == null) {
                    Helper.showToast(this, R.string.error);
                } else {
                    insertRecord(new File(tmpPhotoPath));

                    files.clear();
                    files.addAll(tank.getAttachments());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initCallbackFile() {
        activityResultLauncherFile = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            int resCode = result.getResultCode();
            Intent data = result.getData();

            if (resCode == RESULT_OK) {
                // requireNonNull throws if an OK result carries no intent. The picked image is
                // resolved to a path and copied into a new temporary file in this tank's
                // directory, and the copy's name and size are recorded, so the attachment refers
                // to the copy rather than the gallery file.
                Uri selectedImage = Objects.requireNonNull(data).getData();

                File imagePath = new File(FileHandler.getRealImagePathFromUri(this, selectedImage));
                File imageFile = FileHandler.getTmpImageFile(FileHandler.getTanksFilesDir(this, getTankIdFromIntent()));
                FileHandler.copyFile(imagePath, imageFile);

                insertRecord(imageFile);

                files.clear();
                files.addAll(tank.getAttachments());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refViews() {
        toolbar = findViewById(R.id.tanks_attachments_toolbar);
        filesList = findViewById(R.id.tanks_attachments_list);
        emptyList = findViewById(R.id.tanks_attachments_list_empty);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initFiles() {
        files = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new TanksAttachmentsArrayAdapter(this, files);
    }

    private void initList() {
        filesList.setEmptyView(emptyList);
        filesList.setAdapter(adapter);
    }

    private void initTank()
    {
        TankModel tankModel = new TankTable(this).get(getTankIdFromIntent());

        if (tankModel != null) {
            tank = tankModel;
        } else {
            // no stored tank: collect the attachments from the files directory
            tank = new TankModel();

            // Each file found becomes an attachment with its name and byte length; listFiles
            // returns null when the directory is missing or unreadable, which leaves the tank with
            // no attachments.
            File files = FileHandler.getTanksFilesDir(this, getTankIdFromIntent());
            File[] list = files.listFiles();
            if (list != null) {
                for (File f : list) {
                    tank.getAttachments().add(new TankAttachmentModel(0, f.getName(), f.length()));
                }
            }
        }
    }

    private void initVisibility() {
        // Edit mode means any positive id; the default 0 for a missing extra gives the non-edit
        // mode with gallery and camera buttons shown.
        if (isEditMode()) {
            findViewById(R.id.tanks_attachments_gallery).setVisibility(View.GONE);
            findViewById(R.id.tanks_attachments_camera).setVisibility(View.GONE);
        }
    }

    private boolean isEditMode() {
        return getTankIdFromIntent() > 0;
    }

    private long getTankIdFromIntent() {
        return getIntent().getLongExtra("id", 0);
    }

    private void setListeners() {
        filesList.setOnItemClickListener(new OnListItemClickedListener());
    }

    private void refreshList() {
        files.clear();
        files.addAll(tank.getAttachments());
        adapter.notifyDataSetChanged();
    }

    public void onButtonClicked(View v) {
        int id = v.getId();

        if (id == R.id.tanks_attachments_gallery) {

            launchImagesIntent();
        } else if (id == R.id.tanks_attachments_camera) {

            launchCameraIntent();
        }
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = FileHandler.getTmpImageFile(FileHandler.getTanksFilesDir(this, getTankIdFromIntent()));
        // Cleared before the check so a missing file leaves null, which the camera callback
        // reports as an error instead of reusing an earlier path.
        tmpPhotoPath = null;
        if (photoFile != null) {
            tmpPhotoPath = photoFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriHelper.getIntentUri(this, Uri.fromFile(photoFile)));
        }
        activityResultLauncherCamera.launch(intent);
    }

    private void launchImagesIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activityResultLauncherFile.launch(intent);
    }

    /**
     * A null or missing file only shows the not-added toast. Otherwise the added toast is shown
     * and an attachment with the file's name and size is appended to the tank model; both callers
     * refresh the list afterwards.
     */
    private void insertRecord(File file) {
        if (file == null || !file.exists()) {
            Helper.showToast(this, R.string.file_not_added);
            return;
        } else {
            Helper.showToast(this, R.string.file_added);
        }

        TankAttachmentModel attachment = new TankAttachmentModel(0, Objects.requireNonNull(file).getName(), file.length());
        tank.getAttachments().add(attachment);
    }

    private void openFile(File file) {
        Helper.launchOpenFileIntent(this, UriHelper.getIntentUri(this, Uri.fromFile(file)));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is inflated only outside edit mode, so edit mode offers no delete item.
        if (!isEditMode()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.tanks_attachments_contextmenu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info position indexes the adapter; the file is deleted from the tank's
        // directory by the attachment's name, then the attachment is removed from the model and
        // the list rebuilt. The result is whatever the superclass returns for the item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TankAttachmentModel attachment = adapter.getItem(info.position);
        int itemId = item.getItemId();
        if (itemId == R.id.tanks_attachments_contextmenu_delete) {
            FileHandler.deleteFile(new File(FileHandler.getTanksFilesDir(this, getTankIdFromIntent()), Objects.requireNonNull(attachment).getName()));

            tank.getAttachments().remove(attachment);
            refreshList();
        }

        return super.onContextItemSelected(item);
    }

    private void sendHttpFileRequest(int fileId)
    {
        JsonCustom json = new JsonCustom(this);
        // The attachment number is appended to "/File/", so 42 gives "/File/42", which JsonCustom
        // turns into the request URL.
        String requestUrl = json.getRequestUrl("/File/" + fileId);

        HttpHelper.sendRequest(requestUrl, new FileCallback(), this);
    }

    private class OnListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without write-storage permission a tap only requests it with request code 0 and
            // returns, so the user has to tap again after granting.
            if (!PermissionHelper.hasPermission(TanksAttachmentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(TanksAttachmentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                return;
            }

            if (!isEditMode()) {
                TankAttachmentModel attachment = adapter.getItem(position);
                if (attachment != null) {
                    File file = new File(FileHandler.getTanksFilesDir(TanksAttachmentsActivity.this, getTankIdFromIntent()), attachment.getName());
                    if (file.exists()) {
                        openFile(file);
                    } else {
                        Helper.showToast(TanksAttachmentsActivity.this, R.string.file_not_found);
                    }
                }
            } else {
                TankAttachmentModel attachment = adapter.getItem(position);
                // In edit mode the file is fetched from the server by its number; requireNonNull
                // throws if the adapter has no item at that position.
                sendHttpFileRequest(Objects.requireNonNull(attachment).getNr());
            }
        }
    }

    private class FileCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(TanksAttachmentsActivity.this, LogType.JSON, e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (response.isSuccessful()) {
                    // Read data from the network
                    InputStream is = Objects.requireNonNull(response.body()).byteStream();

                    // The regex keeps the quoted file name from the header, so attachment;
                    // filename="scan.pdf" gives scan.pdf; without a match replaceFirst returns the
                    // whole header unchanged, and a missing header makes requireNonNull throw.
                    String filename = Objects.requireNonNull(response.header("content-disposition")).replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");
                    File dir = FileHandler.getTanksFilesDir(TanksAttachmentsActivity.this);
                    // getName drops any directory parts of the server-supplied name, and the
                    // canonical-path check below rejects a name that still resolves outside dir,
                    // showing the not-found toast instead of writing.
                    File file = new File(dir, new File(filename).getName());

                    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        runOnUiThread(() -> Helper.showToast(TanksAttachmentsActivity.this, R.string.file_not_found));
                        return;
                    }

                    try {
                        // A failed copy is logged and the partial file removed; the exists check
                        // below decides whether the file is opened.
                        FileUtils.copyInputStreamToFile(is, file);
                    } catch (IOException e) {
                        XLog.e(TanksAttachmentsActivity.this, LogType.JSON, e);
                        FileUtils.deleteQuietly(file);
                    }

                    // Opening is posted to the UI thread; after a failed copy the file has been
                    // deleted, so the not-found toast appears instead.
                    runOnUiThread(() -> {
                        if (file.exists()) {
                            openFile(file);
                        } else {
                            Helper.showToast(TanksAttachmentsActivity.this, R.string.file_not_found);
                        }
                    });
                }
            } finally {
                // Closing in finally releases the response on the early return and on exceptions
                // too; an unsuccessful status skips everything else and shows nothing.
                response.close();
            }
        }
    }
}
