/*
 * Shows and manages the files attached to one dispo tour station, whose id comes from the
 * "stationId" intent extra. onCreate loads the station and closes with a toast if none is found;
 * otherwise the list is filled from DispoFileTable and reloaded after each change. The gallery and
 * camera buttons start a picker whose image is stored in the station's files directory and handed
 * to UCrop, and the cropped result is recorded in the database. Tapping a row opens the file in an
 * external app through activityResultLauncher, and a size change on return registers it again. The
 * context menu deletes a file or edits its note, with the chosen row kept in a static field that
 * the dialog listeners read.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.DispoFilesArrayAdapter;
import ch.dornevik.xmobile.databasehandler.DispoFileTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.dialogs.AlertDialogFragment;
import ch.dornevik.xmobile.dialogs.DispoFilesNoteDialogFragment;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DispoFilesActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;
    private Button openGallery;
    private Button openCamera;

    private DispoFilesArrayAdapter adapter;
    private List<DispoFileModel> dispoFiles;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    private DispoTourStationModel station;

    /**
     * Name and byte length captured just before a file goes to an external viewer;
     * onActivityResult(ActivityResult) compares the length on return to detect an edit. Being
     * static, the values are shared by all instances of the activity.
     */
    private static String fileNameBeforeEdit;
    private static long fileSizeBeforeEdit;

    /**
     * Request code used for both the gallery and the camera intents, so both results go through
     * the same store-and-crop branch of onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Row chosen in the context menu, stored so the note and delete listeners, which get no list
     * position, know which file to act on.
     */
    private static DispoFileModel selectedDispoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_files);

        // Views must be looked up before the toolbar, list and listeners use them.
        refViews();
        initToolbar();
        setStation();
        // The launcher is registered before the station check, since registerForActivityResult
        // must be called before the activity is started.
        initCallback();

        // When no station matches the id there is nothing to show, so the screen closes and the
        // return keeps the list and listeners from being set up.
        if (station == null) {
            Helper.showToast(this, R.string.station_not_available);
            finish();
            return;
        }

        initList();
        setListeners();

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_files_toolbar);
        list = findViewById(R.id.dispo_files_list);
        emptyList = findViewById(R.id.dispo_files_list_empty);
        openGallery = findViewById(R.id.dispo_files_gallery);
        openCamera = findViewById(R.id.dispo_files_camera);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initCallback() {
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult()
                , this);
    }

    private void setStation() {
        this.station = new DispoTourStationTable(this).getWithStationId(getStationIdFromIntent());
    }

    /**
     * A missing extra yields 0; every directory and database lookup below reads the id from the
     * intent again rather than from station.
     */
    private int getStationIdFromIntent() {
        return getIntent().getIntExtra("stationId", 0);
    }

    private void initList() {
        // This list object is the one handed to the adapter, and refreshFilesList replaces its
        // contents in place so the adapter sees the change.
        dispoFiles = new ArrayList<>();
        initAdapter();
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
        refreshFilesList();
    }

    /**
     * Handles results of startActivityForResult and UCrop: the crop output first, then a picked or
     * captured image that is sent on to the cropper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // cropped image is back
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(returnIntent);
            // Only the file name of this File ends up in the record; insertRecord gets
            // isImageEdited true, which skips its existence check.
            File file = new File(resultUri.toString());
            insertRecord(file, true);

            // Called directly so the list is reloaded from the database after the new record.
            onRestart();
        }

        // picked or captured image: store it and hand it to the cropper
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
            // The image is written under a generated name into the station's directory, the same
            // place later lookups build paths from.
            String imageFileName = ImagePicker.generateFilename(returnIntent, this);
            ImagePicker.storeImage(returnIntent, this, imageFileName, FileHandler.getDispoStationFilesDir(this, getStationIdFromIntent()));

            File imageFile = new File(FileHandler.getDispoStationFilesDir(this, getStationIdFromIntent()), imageFileName);
            // Source and destination are the same uri, so the cropped image overwrites the stored
            // one and keeps its name; UCrop returns with REQUEST_CROP to the branch above.
            Uri imageUri = Uri.parse(imageFile.toURI().toString());
            UCrop.of(Uri.parse(imageFile.toURI().toString()), imageUri)
                    .useSourceImageAspectRatio()
                    .start(this);
        }

    }

    /**
     * Runs when the external viewer returns; the result data is not used. Example: a file of 20000
     * bytes saved back as 23500 bytes differs, so it is registered again; an unchanged length
     * writes nothing. A file removed meanwhile has length 0, differs, and insertRecord then
     * reports add_file_failed.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        // register the file again if it was changed in the external app
        if (fileNameBeforeEdit != null) {
            File file = new File(FileHandler.getDispoStationFilesDir(this, getStationIdFromIntent()), fileNameBeforeEdit);
            if (file.length() != fileSizeBeforeEdit) {
                insertRecord(file, false);
            }
        }
    }

    private void initAdapter() {
        adapter = new DispoFilesArrayAdapter(this, dispoFiles);
    }

    private List<DispoFileModel> getFilesFromDB() {
        // Rows for the current station as returned by getExistingFiles.
        return new DispoFileTable(this).getExistingFiles(this.station);
    }

    private void refreshFilesList() {
        dispoFiles.clear();
        dispoFiles.addAll(getFilesFromDB());
        adapter.notifyDataSetChanged();
    }

    private void setListeners() {
        openGallery.setOnClickListener(new ButtonClicked(this));
        openCamera.setOnClickListener(new ButtonClicked(this));
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        refreshFilesList();
    }

    private void openFile(DispoFileModel dispoFileModel) {

        File file = new File(FileHandler.getDispoStationFilesDir(this, getStationIdFromIntent()), dispoFileModel.getFileName());
        launchOpenFileToEdit(file);
    }

    private void launchOpenFileToEdit(File file) {
        // Name and length are saved before launching so the return handler has a baseline to
        // compare against.
        fileNameBeforeEdit = file.getName();
        fileSizeBeforeEdit = file.length();
        Uri uri = Uri.fromFile(file);
        uri = UriHelper.getIntentUri(this, uri);

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            String mimeType = Helper.getMimeType(file.getAbsolutePath().toLowerCase());
            intent.setDataAndType(uri, mimeType);
            Helper.grantPermissionToOtherApps(this, intent, uri);
            intent.putExtra("req", 0);
            activityResultLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Helper.showToast(this, R.string.no_app_found_to_open_file);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void insertRecord(File file, boolean isImageEdited) {

        // With isImageEdited false a missing file is rejected with a toast and no record; with
        // true the record is written regardless.
        if (!file.exists() && !isImageEdited) {
            Helper.showToast(this, R.string.add_file_failed);
            return;
        }
        insertRecordToDB(file);
        Helper.showToast(this, R.string.file_added);
    }

    private void insertRecordToDB(File file) {

        // Upsert keyed by station id and file name: an existing row is reused and updated when its
        // id is above 0, otherwise a new model is inserted. Each call marks the row ATTACHMENT and
        // ADD with the current time, so an edited file updates its row rather than adding a second
        // one.
        DispoFileModel dispoFileModel = new DispoFileTable(this).get(getStationIdFromIntent(), file.getName());
        if (dispoFileModel == null) {
            dispoFileModel = new DispoFileModel();
        }
        dispoFileModel.setStationId(getStationIdFromIntent());
        dispoFileModel.setFileName(file.getName());
        dispoFileModel.setFileType(FileType.ATTACHMENT);
        dispoFileModel.setAction(FileAction.ADD);
        dispoFileModel.setTimestamp(System.currentTimeMillis());
        if (dispoFileModel.getId() > 0) {
            new DispoFileTable(this).update(dispoFileModel);
        } else {
            new DispoFileTable(this).insert(dispoFileModel);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dispo_files_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter; requireNonNull throws if the menu did not come from a
        // list row. The method returns true for any item, marking it handled.
        DispoFileModel dispoFileModel = adapter.getItem(Objects.requireNonNull(info).position);
        selectedDispoFile = dispoFileModel;

        switch (item.getItemId()) {
            case R.id.dispo_files_contextmenu_loeschen:
                showDeleteDialog(new DeleteDialogListener(), getString(R.string.file_delete_question));
                break;

            case R.id.dispo_files_contextmenu_note:
                showNoteDialog(dispoFileModel, new DispoFilesNoteDialogListener());
                break;
        }
        return true;
    }

    private void showDeleteDialog(DialogInterface.OnClickListener listener, String msg) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment(listener, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_black, null), getString(R.string.delete), msg, getString(R.string.yes), getString(R.string.no));
        dialogFragment.show(getFragmentManager(), "alertDialog");
    }

    private void delete(DispoFileModel dispoFileModel) {

        // The file is removed from disk and the row is marked DELETE rather than removed, then the
        // list is reloaded from what getExistingFiles returns.
        File file = new File(FileHandler.getDispoStationFilesDir(this, getStationIdFromIntent()), dispoFileModel.getFileName());
        FileHandler.deleteFile(file);
        dispoFileModel.setAction(FileAction.DELETE);
        new DispoFileTable(this).update(dispoFileModel);
        refreshFilesList();
    }

    private void showNoteDialog(DispoFileModel dispoFileModel, DialogInterface.OnClickListener listener) {
        DispoFilesNoteDialogFragment fragment = new DispoFilesNoteDialogFragment(dispoFileModel, listener);
        fragment.show(getFragmentManager(), "noteDialog");
    }

    private class OnItemClicked implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

            // Without WRITE_EXTERNAL_STORAGE the tap only requests it with request code 0 and
            // opens nothing.
            if (!PermissionHelper.hasPermission(DispoFilesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(DispoFilesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            } else {
                DispoFileModel dispoFileModel = adapter.getItem(position);
                openFile(Objects.requireNonNull(dispoFileModel));
            }
        }
    }

    private class DispoFilesNoteDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is cast to AlertDialog to find the note EditText; the row is marked ADD
            // again along with the new note and saved.
            AlertDialog alertDialog = (AlertDialog) dialog;
            EditText editText = alertDialog.findViewById(R.id.dialog_dispo_files_note_edittext);
            selectedDispoFile.setNote(editText.getText().toString());
            selectedDispoFile.setAction(FileAction.ADD);
            new DispoFileTable(DispoFilesActivity.this).update(selectedDispoFile);
            refreshFilesList();
        }
    }

    private class DeleteDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button deletes; the negative button leaves the file and row
            // untouched.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    delete(selectedDispoFile);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }

    private class ButtonClicked implements View.OnClickListener {

        private final Context context;

        public ButtonClicked(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {

            // One listener serves both buttons by view id; the camera intent also receives the
            // station directory to place the capture in.
            switch (view.getId()) {
                case R.id.dispo_files_gallery:
                    Intent galleryIntent = ImagePicker.getGalleryChooserIntent(this.context);
                    DispoFilesActivity.this.startActivityForResult(galleryIntent, REQUEST_IMAGE_CAPTURE);
                    break;
                case R.id.dispo_files_camera:
                    Intent cameraIntent = ImagePicker.getCameraChooserIntent(this.context, FileHandler.getDispoStationFilesDir(this.context, getStationIdFromIntent()));
                    DispoFilesActivity.this.startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                    break;
            }
        }
    }
}
