/*
 * Builds one list row per disposition file attachment, showing the file name, its note and an icon
 * borrowed from an app that can open the file. Each row resolves the file in the station's
 * directory given by FileHandler, derives a MIME type from the file extension, and asks the
 * package manager which activities handle an ACTION_VIEW intent for that file. If the file is
 * absent or any of these steps throws, the row stays in the list but is made invisible.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class DispoFilesArrayAdapter extends ArrayAdapter<DispoFileModel> {

    Context context;
    /**
     * getView reads this list directly by position, so it must stay in step with the list held by
     * the superclass.
     */
    List<DispoFileModel> dispoFiles;

    public DispoFilesArrayAdapter(Context context, List<DispoFileModel> dispoFiles) {
        super(context, R.layout.dispo_files_row, dispoFiles);

        this.context = context;
        this.dispoFiles = dispoFiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so nothing set on an earlier row carries over.
        View view = inflater.inflate(R.layout.dispo_files_row, parent, false);
        ImageView rowViewIcon = view.findViewById(R.id.dispo_files_row_icon);
        TextView rowViewFilename = view.findViewById(R.id.dispo_files_row_filename);
        TextView rowViewNote = view.findViewById(R.id.dispo_files_row_note);

        DispoFileModel dispoModel = dispoFiles.get(position);
        rowViewFilename.setText(dispoModel.getFileName());
        rowViewNote.setText(dispoModel.getNote());

        //Try get the corresponding icon for the file
        try {
            File file = new File(FileHandler.getDispoStationFilesDir(context, dispoModel.getStationId()), dispoModel.getFileName());
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                //Get the mime type of a file via the extension (needs to be a substring of the filename)
                String extension = file.getName().toLowerCase().substring(file.getName().toLowerCase().lastIndexOf(".") + 1);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                //Get the uri for the file
                Uri uri = Uri.fromFile(file);
                //Connect the uri and mime type with the action. Tell the system that we need a view of this file (uri)
                intent.setDataAndType(uri, mimeType);

                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                // Only the first resolved activity supplies the icon; the break stops the loop
                // after it.
                for (ResolveInfo resolveInfo : resInfoList) {
                    rowViewIcon.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
                    break;
                }

                // When no app can view this file type, the generic attachment drawable is used
                // instead.
                if (resInfoList.isEmpty()) {
                    rowViewIcon.setImageResource(R.drawable.attachment);
                }

            } else {
                // Throwing here sends a missing file into the same catch as any failure above, so
                // both cases end with a hidden row.
                throw new Exception();
            }
        } catch (Exception e) {
            // INVISIBLE keeps the row's space in the list while hiding its content.
            view.setVisibility(View.INVISIBLE);
        }

        return view;
    }

}
