/*
 * Shows the attachments of one expense, chosen by the "expenseId" intent extra, in one of two
 * modes fixed in onCreate. If ExpenseTable has that expense, the screen is read-only: camera and
 * gallery buttons are hidden and no delete menu appears. In that mode, tapping a row downloads the
 * attachment from the server by its number and opens it. Otherwise the attachments come from the
 * files already in the expense's local directory. Camera and gallery results are added there, and
 * rows can be opened locally or deleted. Every change goes into expense.getAttachments(), which
 * refreshList copies into the list the adapter shows.
 */
package ch.dornevik.xmobile.activities.expenses;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.ExpensesAttachmentsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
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

public class ExpensesAttachmentsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView emptyList;
    private ListView filesList;

    private ExpensesAttachmentsArrayAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initAdapter, so it must be refilled in
     * place and never reassigned.
     */
    private List<ExpenseAttachmentModel> files;

    private ExpenseModel expense;
    /**
     * True when the expense id has a row in ExpenseTable; set once in initExpense, it decides
     * button visibility, what a row tap does and whether the context menu appears.
     */
    private boolean editMode;
    /**
     * Static, so the path chosen in launchCameraIntent can still be read by the camera result
     * callback if this activity instance is recreated while the camera app is in front.
     */
    private static String tmpPhotoPath;

    private ActivityResultLauncher<Intent> resultLauncherCamera;
    private ActivityResultLauncher<Intent> resultLauncherGallery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_files);

        refViews();
        initToolbar();
        init();
        setListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the list from expense.getAttachments() each time the activity comes back to the
        // front; camera and gallery additions made in the result callbacks become visible this
        // way.
        refreshList();
    }

    private void init() {
        // initFiles must run before initAdapter, which wraps that list, and initExpense before
        // initVisibility, which reads editMode.
        initFiles();
        initAdapter();
        initList();
        initExpense();
        initVisibility();

        // The launchers are registered during onCreate because registerForActivityResult has to be
        // called before the activity is started.
        initCallback();

        registerForContextMenu(filesList);
    }

    private void refViews() {
        toolbar = findViewById(R.id.expenses_files_toolbar);
        filesList = findViewById(R.id.expenses_files_list);
        emptyList = findViewById(R.id.expenses_files_list_empty);
    }

    private void initCallback() {
        resultLauncherCamera = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // tmpPhotoPath stays null when launchCameraIntent could not create a
                        // temporary file, so the camera had no output file to write to.
                        if (tmpPhotoPath == null) {
                            Helper.showToast(getApplicationContext(), R.string.error);
                            return;
                        }

                        insertRecord(new File(tmpPhotoPath));
                    }
                });

        resultLauncherGallery = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        // The picked content URI is resolved to a file path, and the image is
                        // copied into a fresh temporary file in this expense's directory, so
                        // attachments always refer to files stored there; nothing is added when
                        // the resolved path does not exist.
                        Uri selectedImage = Objects.requireNonNull(result.getData()).getData();
                        File file = new File(FileHandler.getRealImagePathFromUri(this, selectedImage));

                        if (file.exists()) {
                            File tmpImageFile = FileHandler.getTmpImageFile(FileHandler.getExpensesFilesDir(this, getExpenseIdFromIntent()));
                            FileHandler.copyFile(file, tmpImageFile);

                            insertRecord(tmpImageFile);
                        }
                    }
                });
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void initFiles() {
        files = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new ExpensesAttachmentsArrayAdapter(this, files);
    }

    private void initList() {
        //bind empty views to list
        filesList.setEmptyView(emptyList);
        //attach adapter
        filesList.setAdapter(adapter);
    }

    private void initExpense() {
        ExpenseModel expenseModel = new ExpenseTable(this).get(getExpenseIdFromIntent());
        // An expense found in the table is treated as synced and shown read-only; without a row,
        // the expense is rebuilt from the files in its attachment directory.
        editMode = expenseModel != null;

        if (expenseModel != null) //edit mode
            expense = expenseModel;
        else { //not synced yet
            expense = new ExpenseModel();
            File[] files = FileHandler.getExpensesFilesDir(this, getExpenseIdFromIntent()).listFiles();
            if (files != null) {
                for (File f : files) {
                    // Local files get number 0 because they have no server number yet; name and
                    // byte length are taken from the file itself.
                    ExpenseAttachmentModel a = new ExpenseAttachmentModel(0, f.getName(), f.length());
                    expense.getAttachments().add(a);
                }
            }
        }
    }

    private void initVisibility() {
        if (isEditMode()) {
            findViewById(R.id.expenses_files_gallery).setVisibility(View.GONE);
            findViewById(R.id.expenses_files_camera).setVisibility(View.GONE);
        }
    }

    private boolean isEditMode() {
        return editMode;
    }

    private long getExpenseIdFromIntent() {
        // Defaults to 0 when the extra is absent, so the table lookup and the attachment directory
        // then both use id 0.
        return this.getIntent().getLongExtra("expenseId", 0);
    }



    private void setListeners() {
        filesList.setOnItemClickListener(new OnListItemClickedListener());
    }

    private void refreshList() {
        files.clear();
        // Clearing and refilling the list the adapter holds, rather than assigning a new one, is
        // what lets notifyDataSetChanged show the change.
        files.addAll(expense.getAttachments());

        adapter.notifyDataSetChanged();
    }

    public void onButtonClicked(View view) {
        int viewId = view.getId();

        /*--- button actions ---*/

        switch (viewId) {
            case R.id.expenses_files_camera: {
                launchCameraIntent();
                break;
            }
            case R.id.expenses_files_gallery: {
                launchImagesIntent();
                break;
            }
        }
    }

    /**
     * launch native camera app
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no temporary file can be made, the camera is still launched, but without EXTRA_OUTPUT
        // and with tmpPhotoPath left as it was.
        File tmpImageFile = FileHandler.getTmpImageFile(FileHandler.getExpensesFilesDir(this, getExpenseIdFromIntent()));

        if (tmpImageFile != null) {
            tmpPhotoPath = tmpImageFile.getAbsolutePath();
            //context required to grant permission for app camera access, uri required to write image to sdcard
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriHelper.getIntentUri(this, Uri.fromFile(tmpImageFile)));
        }

        resultLauncherCamera.launch(intent);
    }

    /**
     * launch native gallery app
     */
    private void launchImagesIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        resultLauncherGallery.launch(intent);
    }

    private void insertRecord(File file) {
        // Only an existing file is added, and the toast reports either outcome; the visible list
        // is updated later by refreshList in onResume.
        if (file != null && file.exists())
            Helper.showToast(this, R.string.file_added);
        else {
            Helper.showToast(this, R.string.file_not_added);
            return;
        }

        // Number 0 marks an attachment that has no server number.
        ExpenseAttachmentModel eam = new ExpenseAttachmentModel(
                0,
                Objects.requireNonNull(file).getName(),
                file.length());

        expense.getAttachments().add(eam);
    }

    private class OnListItemClickedListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            /*--- request permissions ---*/

            if (!PermissionHelper.hasPermission(ExpensesAttachmentsActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(ExpensesAttachmentsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }


            if (!isEditMode()) { //file already attached to local expense
                ExpenseAttachmentModel eam = adapter.getItem(position);

                if (eam != null) {
                    File file = new File(FileHandler.getExpensesFilesDir(ExpensesAttachmentsActivity.this,
                            getExpenseIdFromIntent()), eam.getName());

                    if (file.exists())
                        openFile(file);
                    else
                        Helper.showToast(ExpensesAttachmentsActivity.this, R.string.file_not_found);
                }
            } else { //file is fetched from the server
                /*--- request fileNr from list ---*/
                ExpenseAttachmentModel fileModel = adapter.getItem(position);

                // In edit mode the row's server number selects the file, and FileCallback saves
                // and opens the download.
                sendHttpFileRequest(Objects.requireNonNull(fileModel).getNr());
            }
        }
    }

    private void openFile(File file) {
            /*--- try to open ---*/

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The extension is the lower-cased text after the last dot, e.g. "Receipt.JPG" gives
            // "jpg"; with no dot, lastIndexOf returns -1, so the whole lower-cased name is looked
            // up. An unknown extension yields a null type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    file.getName().toLowerCase().substring(file.getName().toLowerCase().lastIndexOf(".") + 1)
            );

            //uri that other apps are allowed to read
            Uri fileUri = UriHelper.getIntentUri(ExpensesAttachmentsActivity.this, Uri.fromFile(file));
            intent.setDataAndType(fileUri, mimeType);
            // Read access is granted to the receiving apps before startActivity, so the viewer can
            // open the URI.
            Helper.grantPermissionToOtherApps(this, intent, fileUri);
            startActivity(intent);
        }
        //no app installed to open the selected file
        catch (ActivityNotFoundException anfe) {
            Helper.showToast(ExpensesAttachmentsActivity.this, R.string.no_suitable_app_found_to_open_file);
        }
    }

    //inserting a long press context menu to each view referenced by a registerForContextMenu() method
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Only local attachments get the delete menu; in edit mode a long press inflates nothing.
        if (!isEditMode()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.expenses_files_contextmenu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ExpenseAttachmentModel eam = adapter.getItem(info.position);

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.expenses_files_contextmenu_delete) {

            // The file is removed from the expense directory if it is there, while the entry is
            // always dropped from the attachment list before the redraw.
            File sourceFile = new File(FileHandler.getExpensesFilesDir(this, getExpenseIdFromIntent()),
                    Objects.requireNonNull(eam).getName());

            if (sourceFile.exists()) {
                FileHandler.deleteFile(sourceFile);
            }

            expense.getAttachments().remove(eam);

            refreshList();

            return super.onContextItemSelected(item);
        }

        return super.onContextItemSelected(item);
    }


    /**
     * file download callback functionality
     *
     */
    private class FileCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            // A failed download is only logged; the user sees no message.
            XLog.e(ExpensesAttachmentsActivity.this, LogType.JSON, e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            try {
                if (response.isSuccessful()) {
                    InputStream inputStream = Objects.requireNonNull(response.body()).byteStream();
                    String contentDisposition = response.header("content-disposition");
                    // The regex takes the quoted value after filename=, ignoring case, e.g.
                    // attachment; filename="bill.pdf" gives bill.pdf; when nothing matches,
                    // replaceFirst returns the whole header unchanged.
                    String filename =
                            Objects.requireNonNull(contentDisposition).replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");
                    //keep only the name so the file stays inside the expenses directory
                    final File file = new File(FileHandler.getExpensesFilesDir(ExpensesAttachmentsActivity.this),
                            new File(filename).getName());

                    /*--- copy content from inputStream to file ---*/

                    try {
                        // A failed copy deletes any partial file, so the check below then shows
                        // file_not_found instead of opening a broken file.
                        FileUtils.copyInputStreamToFile(inputStream, file);
                    } catch (IOException e) {
                        XLog.e(ExpensesAttachmentsActivity.this, LogType.JSON, e);
                        FileUtils.deleteQuietly(file);
                    }

                    // OkHttp calls back off the main thread, so opening the file and showing the
                    // toast are posted to the UI thread.
                    runOnUiThread(() -> {
                        if (file.exists())
                            openFile(file);
                        else
                            Helper.showToast(ExpensesAttachmentsActivity.this, R.string.file_not_found);
                    });

                }
            } finally {
                // Closing in finally releases the response whether or not it succeeded; an
                // unsuccessful response is otherwise ignored.
                response.close();
            }
        }
    }

    private void sendHttpFileRequest(int fileNr) {
        // For file number 42 the path passed to JsonCustom is "/File/42".
        String url = new JsonCustom(this).getRequestUrl("/File/" + fileNr);
        HttpHelper.sendRequest(url, new FileCallback(), this);
    }
}
