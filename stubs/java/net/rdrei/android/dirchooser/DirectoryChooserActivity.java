// Stand-in for the DirectoryChooser library: lists the folders directly under the configured initial
// directory and returns the tapped one's path with RESULT_CODE_DIR_SELECTED. Back leaves with
// RESULT_CANCELED.
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryChooserActivity extends Activity {

    public static final String EXTRA_CONFIG = "net.rdrei.android.dirchooser.CONFIG";
    public static final String RESULT_SELECTED_DIR = "net.rdrei.android.dirchooser.SELECTED_DIR";
    public static final int RESULT_CODE_DIR_SELECTED = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DirectoryChooserConfig config = (DirectoryChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);

        final List<String> paths = new ArrayList<>();
        File[] children = new File(config.initialDirectory).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    paths.add(child.getAbsolutePath());
                }
            }
        }
        Collections.sort(paths);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        // A tap returns that folder at once, unlike the DirectoryChooser library, where a tap
        // opens the folder and a separate confirm button returns the choice.
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_CODE_DIR_SELECTED, new Intent().putExtra(RESULT_SELECTED_DIR, paths.get(position)));
            finish();
        });
        setContentView(list);
    }
}
