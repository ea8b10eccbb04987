/*
 * Lets the user set the MIP480 printer's spool directory, either by typing it or by picking it in
 * a directory chooser. The field starts with the stored path. A picked directory only replaces the
 * field text, and nothing is stored until save writes the field to Settings and closes the screen.
 * The result launcher is registered in onCreate so that tapping the path field can start the
 * chooser later.
 */
package ch.dornevik.xmobile.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.Objects;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

/* Printer settings for mip480 */
/* User can choose the spooler directory */
public class PrinterMIP480SettingsActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult>
{
    private EditText path = null;
    private Button save = null;
    private Toolbar toolbar = null;

    /**
     * Sent to the chooser as the "req" extra; results are told apart by their result code, not by
     * this value.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_mip480_settings);
        initViews();
        initCallback();
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.printer_mip480_settings_toolbar);
        path = findViewById(R.id.printer_mip480_settings_path_value);
        save = findViewById(R.id.printer_mip480_settings_save);

        setSupportActionBar(toolbar);
        // Leaving without saving keeps the stored path unchanged, even after a directory was
        // chosen.
        path.setText(Settings.getPrinterPathMip480(this));
        path.setOnClickListener(new PathClickedListener());
        save.setOnClickListener(new SaveListener());
    }

    private void initCallback()
    {
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    private void showFileChooser()
    {
        Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);
        // The chooser opens at the file system root and offers the drucker_spooler text as the
        // name for a new folder.
        DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName(getString(R.string.drucker_spooler))
                .initialDirectory("/")
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        chooserIntent.putExtra("req", REQUEST_DIRECTORY);
        activityResultLauncher.launch(chooserIntent);
    }

    @Override
    public void onActivityResult(ActivityResult result)
    {
        Intent data = result.getData();
        // Only a selected directory changes the field; cancelling or any other result code leaves
        // the text as it was.
        switch (result.getResultCode())
        {
            case DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED:
                path.setText(Objects.requireNonNull(data).getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                break;
        }
    }

    private void save()
    {
        // The text is stored as it stands, with no check that the directory exists.
        Settings.setPrinterPathMip480(this, path.getText().toString());
        finish();
    }

    private class SaveListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            save();
        }
    }

    private class PathClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            showFileChooser();
        }
    }
}
