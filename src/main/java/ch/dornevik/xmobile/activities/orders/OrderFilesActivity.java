/*
 * Lists the files attached to one order and lets the user add, open, annotate, delete or, in one
 * project, print them. onCreate loads the order from the "orderNr" extra and finishes if it is not
 * found. The list is backed by orderFiles, which refreshFilesList refills from OrderFileTable and
 * onRestart reloads. New files arrive through onActivityResult. Chosen documents are copied into
 * the order's files directory under a timestamp name. Camera and gallery images are stored,
 * cropped in place by UCrop, and recorded when the crop returns. Context menu actions store the
 * tapped row in selectedOrderFile, which the delete and note dialog listeners read later.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.OrderFilesArrayAdapter;
import ch.dornevik.xmobile.activities.general.PDFViewer;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.dialogs.AlertDialogFragment;
import ch.dornevik.xmobile.dialogs.OrderFilesNoteDialogFragment;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.helper.RealPathUtil;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"deprecation", "unchecked"})
public class OrderFilesActivity extends AppCompatActivity {
    // Request code for the camera when the document scanner is off, and for the gallery.
    // onActivityResult sends every code except REQUEST_CODE_FILE on to saveImageFile.
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    // Row picked in the latest context menu action. The dialog listeners act on this field rather
    // than on a list position, so it must be set before a dialog is shown.
    private static OrderFileModel selectedOrderFile;
    // Request code for the generic file chooser; it is the only code that onActivityResult routes
    // to saveFile.
    private final int REQUEST_CODE_FILE = 21254;
    private Toolbar toolbar;
    private ListView list;
    private Button openFileChooser, openGallery, openCamera;
    private TextView emptyList;
    private OrderFilesArrayAdapter adapter;
    // Same list object the adapter was built with. refreshFilesList refills it in place so the
    // adapter keeps seeing it.
    private List<OrderFileModel> orderFiles;
    private OrderModel order;
    // Used only to open files in an external viewer; its result is ignored.
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_files);
        refViews();
        initToolbar();
        setOrder();
        // registerForActivityResult has to be called while the activity is being created, before
        // it reaches STARTED, so it stays in onCreate.
        initCallback();
        // The list, listeners and file paths all depend on the order, so a missing order ends the
        // activity before any of them are set up.
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            finish();
            return;
        }
        initList();
        setListeners();
        // A long press on a row inflates order_files_contextmenu. onContextItemSelected finds the
        // row through AdapterContextMenuInfo.
        registerForContextMenu(list);
    }

    private void initCallback() {
        activityResultLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // the result of the viewer is not processed
                }
        );
    }

    private void refViews() {
        toolbar = findViewById(R.id.order_files_toolbar);
        list = findViewById(R.id.order_files_list);
        emptyList = findViewById(R.id.order_files_list_empty);
        openFileChooser = findViewById(R.id.order_file_choose);
        openGallery = findViewById(R.id.order_files_gallery);
        openCamera = findViewById(R.id.order_files_camera);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setOrder() {
        order = new OrderTable(this).get(getOrderNrFromIntent());
    }

    private int getOrderNrFromIntent() {
        // Returns 0 when the extra is absent. Directory paths are built from this number on each
        // call rather than from the loaded order.
        return getIntent().getIntExtra("orderNr", 0);
    }

    private void initList() {
        orderFiles = new ArrayList<>();
        initAdapter();
        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
        // initAdapter must run first, because refreshFilesList notifies the adapter.
        refreshFilesList();
    }

    private void initAdapter() {
        adapter = new OrderFilesArrayAdapter(this, orderFiles);
    }

    private List<OrderFileModel> getFilesFromDB() {
        return new OrderFileTable(this).getExistingFiles(order);
    }

    private void refreshFilesList() {
        // Clearing and refilling keeps the list the adapter holds. Assigning a new list here would
        // leave the adapter showing the old rows.
        orderFiles.clear();
        orderFiles.addAll(getFilesFromDB());
        adapter.notifyDataSetChanged();
    }

    private void setListeners() {
        openGallery.setOnClickListener(new ButtonClicked(this));
        openCamera.setOnClickListener(new ButtonClicked(this));
        openFileChooser.setOnClickListener(new ButtonClicked(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshFilesList();
    }

    private void openFile(OrderFileModel model) {
        // The path is the order's directory, taken from the intent's order number, joined with the
        // stored file name.
        launchOpenFileToEdit(new File(FileHandler.getOrderfilesDir(this, getOrderNrFromIntent()), model.getFileName()));
    }

    private void launchOpenFileToEdit(File file) {
        // The converted URI is both the intent data and the URI that other apps are granted access
        // to. The MIME type comes from the file's path.
        Uri intentUri = UriHelper.getIntentUri(this, Uri.fromFile(file));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(intentUri, Helper.getMimeType(file.getAbsolutePath()));
            Helper.grantPermissionToOtherApps(this, intent, intentUri);
            activityResultLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Helper.showToast(this, R.string.no_app_found_to_open_file);
        }
    }

    // RealPathUtil turns the picked URI into a file path. A null path fails requireNonNull, and
    // like any other exception in this block it is logged and reported with add_file_failed.
    private void saveFile(Uri data) {
        try {
            String path = RealPathUtil.getPath(this, data);
            // Used when the source name contains no dot.
            String extension = ".dat";
            File file = new File(Objects.requireNonNull(path));
            // checkFileSize shows its own toast, so nothing more is shown here.
            if (!checkFileSize(file))
                return;
            // Keeps the last dot and what follows it: "scan.v2.PDF" gives ".PDF".
            if (file.getName().lastIndexOf(".") != -1)
                extension = file.getName().substring(file.getName().lastIndexOf("."));

            // The copy gets a timestamp name. A counter is appended when a file of that name
            // already exists, so files added within the same second do not overwrite each other.
            String baseName = "file" + Helper.getMillisAsFormattedString(System.currentTimeMillis(), "ddMMyyyyHHmmss");
            File copiedFile = new File(FileHandler.getOrderfilesDir(this, getOrderNrFromIntent()), baseName + extension);
            for (int i = 1; copiedFile.exists(); i++)
                copiedFile = new File(copiedFile.getParentFile(), baseName + "_" + i + extension);
            FileHandler.copyFile(file, copiedFile);
            // false makes insertRecord confirm that the copy exists on disk before it writes the
            // database row.
            insertRecord(copiedFile, false);
            // Called directly to reload the list; this also runs super.onRestart.
            onRestart();
        } catch (Exception e) {
            XLog.e(this, LogType.GENERAL, e);
            Helper.showToast(this, R.string.add_file_failed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser result is copied; a null result intent is skipped.
        if (requestCode == REQUEST_CODE_FILE) {
            if (data != null) {
                saveFile(data.getData());
            }
        } else
            saveImageFile(requestCode, resultCode, data);
    }

    // Works in two rounds across successive results. A capture, pick or document type code stores
    // the image and starts UCrop on it; the later UCrop result records the file.
    private void saveImageFile(int requestCode, int resultCode, Intent data) {
        // Crop result: addNewFile true makes insertRecord skip the existence check.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            // The File is built from the whole URI string. Only getName is used afterwards, so the
            // last path segment becomes the stored file name.
            insertRecord(new File(Objects.requireNonNull(resultUri).toString()), true);
            onRestart();
        }
        // Plain camera or gallery code, or a document type code started by
        // dispatchTakePictureIntent.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_IMAGE_CAPTURE || FileType.getNumberedValues().contains(requestCode))) {
            String filename;
            // With the scanner on, the name comes from the type chosen in the dialog, numbered
            // after the existing files; otherwise ImagePicker derives it from the result intent.
            if (Settings.isDokumentenscannerEnabled(this)) {
                filename = generateFilename(FileType.getFileType(requestCode));
            } else
                filename = ImagePicker.generateFilename(data, this);

            // Saving all photos into the following directory.
            File folder = new File(FileHandler.getOrderfilesDir(this), String.valueOf(order.getNr()));
            ImagePicker.storeImage(data, this, filename, folder);
            File file = new File(folder, filename);
            // Source and destination are the same URI, so the crop overwrites the stored image.
            // UCrop later returns REQUEST_CROP, which the first branch handles.
            UCrop.of(Uri.parse(file.toURI().toString()), Uri.parse(file.toURI().toString()))
                    .useSourceImageAspectRatio()
                    .start(this);
        }
    }

    // Takes the part of each matching name between the type prefix and the last four characters,
    // and keeps the highest value that parses. For example, RECHNUNG2.jpg and RECHNUNG5.jpg give
    // "RECHNUNG6.jpg"; no matches gives "RECHNUNG1.jpg".
    private String generateFilename(FileType fileType) {
        String name = fileType.name();
        int fileCount = 0;
        for (OrderFileModel file : orderFiles) {
            if (file.getFileName().startsWith(name)) {
                // The cut assumes a three-letter extension with its dot. For "BILDX3.jpg" the
                // middle is "X3", which is not a number and is ignored.
                String tmpName = file.getFileName().substring(name.length(), file.getFileName().length() - 4);
                try {
                    int number = Integer.parseInt(tmpName);
                    if (number > fileCount)
                        fileCount = number;
                } catch (NumberFormatException ignored) {
                    //no number value
                }
            }
        }
        fileCount++;
        return name + fileCount + ".jpg";
    }

    // With addNewFile false, a copy missing from disk produces a failure toast and no database
    // row.
    private void insertRecord(File copiedFile, boolean addNewFile) {
        if (!copiedFile.exists() && !addNewFile)
            Helper.showToast(this, R.string.add_file_failed);
        else {
            insertRecordToDB(copiedFile);
            Helper.showToast(this, R.string.file_added);
        }
    }

    // Insert or update keyed on order number and file name. An existing row (id > 0) is updated,
    // otherwise a new model is inserted. Either way the action becomes ADD and the timestamp is
    // set to now.
    private void insertRecordToDB(File file) {
        String filename = file.getName();
        OrderFileModel orderFile = new OrderFileTable(this).get(getOrderNrFromIntent(), filename);
        if (orderFile == null)
            orderFile = new OrderFileModel();

        orderFile.setOrderNr(getOrderNrFromIntent());
        orderFile.setFileName(filename);
        // With the scanner on, the type is read back from the file name, for example the prefix
        // written by generateFilename; with it off, every file is an ATTACHMENT.
        if (Settings.isDokumentenscannerEnabled(this)) {
            orderFile.setFileType(FileType.getFileTypeFromFile(filename));
        } else
            orderFile.setFileType(FileType.ATTACHMENT);
        orderFile.setAction(FileAction.ADD);
        orderFile.setTimestamp(System.currentTimeMillis());
        if (orderFile.getId() > 0)
            new OrderFileTable(this).update(orderFile);
        else
            new OrderFileTable(this).insert(orderFile);
    }

    private boolean checkFileSize(File file) {
        long maxSize = Definitions.MAX_FILESIZE;
        // File.length returns 0 for a file that does not exist, so a missing file is also caught
        // here.
        if (file.length() <= 0) {
            Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
            return false;
        } else if (file.length() > maxSize) {
            Toast.makeText(this, getString(R.string.file_can_not_be_greater_than_value_mb, "5"), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //region contextmenu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.order_files_contextmenu, menu);

        if (Settings.getProject(this) != Project.ZIMMERMANN) {
            // Printing is only offered for the ZIMMERMANN project
            MenuItem print = menu.findItem(R.id.order_files_contextmenu_print);
            print.setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is stored in selectedOrderFile before the switch, because the delete and note
        // listeners read it after their dialog closes.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        OrderFileModel tmp = adapter.getItem(Objects.requireNonNull(info).position);
        selectedOrderFile = tmp;
        switch (item.getItemId()) {
            case R.id.order_files_contextmenu_loeschen:
                showDeleteDialog(new DeleteDialogListener(), getString(R.string.file_delete_question));
                break;
            case R.id.order_files_contextmenu_note:
                showNoteDialog(tmp, new OrderFilesNoteDialogListener());
                break;
            case R.id.order_files_contextmenu_print:
                launchPDFViewer(Objects.requireNonNull(tmp));
                break;
        }
        return true;
    }

    private void showDeleteDialog(DialogInterface.OnClickListener dialogClickListener, String message) {
        AlertDialogFragment newDialogFragment = new AlertDialogFragment(dialogClickListener,
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_black, null),
                getString(R.string.delete),
                message,
                getString(R.string.yes),
                getString(R.string.no));
        newDialogFragment.show(getFragmentManager(), "alertDialog");
    }

    // Only the positive button deletes; any other button leaves the file alone.
    private class DeleteDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    delete(selectedOrderFile);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }

    // The file is removed from disk, but the database row is kept and updated with action DELETE.
    // The list is then reloaded from getExistingFiles.
    private void delete(OrderFileModel file) {
        FileHandler.deleteFile(new File(FileHandler.getOrderfilesDir(this, getOrderNrFromIntent()), file.getFileName()));
        file.setAction(FileAction.DELETE);
        new OrderFileTable(this).update(file);
        refreshFilesList();
    }

    private void showNoteDialog(OrderFileModel file, DialogInterface.OnClickListener dialogClickListener) {
        OrderFilesNoteDialogFragment newDialogFragment = new OrderFilesNoteDialogFragment(file, dialogClickListener);
        newDialogFragment.show(getFragmentManager(), "passwortDialog");
    }

    private class OrderFilesNoteDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The note is read from the dialog's own EditText and written to the row saved when
            // the context menu was used.
            EditText note = ((AlertDialog) dialog).findViewById(R.id.dialog_order_files_note_edittext);
            selectedOrderFile.setNote(note.getText().toString());
            selectedOrderFile.setAction(FileAction.ADD);
            new OrderFileTable(OrderFilesActivity.this).update(selectedOrderFile);
            refreshFilesList();
        }
    }

    // Only a file that exists and whose name ends in ".pdf", in any letter case, is opened.
    // PDFViewer gets the calling context through its static field and the path through the
    // "filePath" extra.
    private void launchPDFViewer(OrderFileModel file) {
        File savedFile = new File(FileHandler.getOrderfilesDir(this, getOrderNrFromIntent()), file.getFileName());
        if (!savedFile.exists())
            Helper.showToast(this, R.string.file_not_found);
        else if (!file.getFileName().toLowerCase().endsWith(".pdf"))
            Helper.showToast(this, R.string.just_pdf_files_can_be_printed);
        else {
            PDFViewer.callerContext = this;
            Intent intent = new Intent(this, PDFViewer.class);
            intent.putExtra("filePath", savedFile.getAbsolutePath());
            startActivity(intent);
        }
    }
    //endregion

    private class ButtonClicked implements View.OnClickListener {

        private final Context context;
        private final Dialog dialog;

        public ButtonClicked(Context context) {
            this.context = context;
            dialog = new Dialog(context);
        }

        @Override
        public void onClick(View v) {
            // The chooser result uses REQUEST_CODE_FILE. The gallery and the camera without the
            // scanner use REQUEST_IMAGE_CAPTURE. The camera with the scanner first asks for a
            // document type.
            switch (v.getId()) {
                case R.id.order_file_choose:
                    Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), REQUEST_CODE_FILE);
                    break;
                case R.id.order_files_camera:
                    if (!Settings.isDokumentenscannerEnabled(OrderFilesActivity.this)) {

                        // Saving all photos into the following directory.
                        File folder = new File(FileHandler.getOrderfilesDir(this.context), String.valueOf(order.getNr()));
                        startActivityForResult(ImagePicker.getCameraChooserIntent(this.context, folder), REQUEST_IMAGE_CAPTURE);
                    } else {
                        displayDocumenttypDialog();
                    }
                    break;
                case R.id.order_files_gallery:
                    startActivityForResult(ImagePicker.getGalleryChooserIntent(this.context), REQUEST_IMAGE_CAPTURE);
                    break;
            }
        }

        /**
         * The dialog cannot be dismissed by tapping outside it, so only a type button or cancel
         * closes it. Each type button starts the camera with that type's value as the request
         * code.
         */
        private void displayDocumenttypDialog() {
            dialog.setContentView(R.layout.documentscanner_add_document_dialog);
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            Button lieferschein = dialog.findViewById(R.id.documentscanner_lieferschein_button);
            lieferschein.setOnClickListener(view -> dispatchTakePictureIntent(FileType.LIEFERSCHEIN));
            Button rechnung = dialog.findViewById(R.id.documentscanner_rechnung_button);
            rechnung.setOnClickListener(view -> dispatchTakePictureIntent(FileType.RECHNUNG));
            Button waagschein = dialog.findViewById(R.id.documentscanner_waagschein_button);
            waagschein.setOnClickListener(view -> dispatchTakePictureIntent(FileType.WAAGSCHEIN));
            Button bild = dialog.findViewById(R.id.documentscanner_bild_button);
            bild.setOnClickListener(view -> dispatchTakePictureIntent(FileType.BILD));
            Button cancel = dialog.findViewById(R.id.documentscanner_dialog_cancel);
            cancel.setOnClickListener(view -> dialog.dismiss());
            dialog.show();
        }

        private void dispatchTakePictureIntent(FileType fileType) {
            dialog.dismiss();
            // Saving all photos into the following directory.
            File folder = new File(FileHandler.getOrderfilesDir(this.context), String.valueOf(order.getNr()));
            // The type's value is the request code. saveImageFile recognises it through
            // FileType.getNumberedValues and maps it back with getFileType to name the image.
            startActivityForResult(ImagePicker.getCameraChooserIntent(this.context, folder), fileType.getValue());
        }
    }

    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap opens the file in an external app through launchOpenFileToEdit.
            OrderFileModel tmp = adapter.getItem(position);
            openFile(Objects.requireNonNull(tmp));
        }
    }
}
