/*
 * Builds list rows for message attachments. Each row shows the icon of an app that can open the
 * stored file, or a generic attachment icon, plus the attachment name with its prefix cut off.
 * getView finds the file in the app's private file area by attachment name and asks the package
 * manager which activities can view it.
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
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;

import java.io.File;
import java.util.List;

public class MessageAttachmentsArrayAdapter extends ArrayAdapter<MessageAttachmentModel> {

    Context context;
    List<MessageAttachmentModel> attachments;

    public MessageAttachmentsArrayAdapter(Context context, List<MessageAttachmentModel> attachments) {
        super(context, R.layout.message_attachment_row, attachments);

        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.message_attachment_row, parent, false);

        ImageView placeIcon = rowView.findViewById(R.id.message_attachment_row_icon);
        TextView placeName = rowView.findViewById(R.id.message_attachment_row_label);

        try {
            // getFileStreamPath maps the stored name to a file in the app's private files
            // directory, so the name must match the one the attachment was saved under.
            File file = context.getFileStreamPath(attachments.get(position).getName());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The extension is everything after the last dot, lowercased: "Scan.PDF" gives "pdf".
            // With no dot, lastIndexOf returns -1 and the whole name is used.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().toLowerCase().substring(file.getName().toLowerCase().lastIndexOf(".") + 1));
            intent.setDataAndType(Uri.fromFile(file), mimeType);

            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);

            // Use the icon of the first app able to open the attachment
            for (ResolveInfo info : activities) {
                placeIcon.setImageDrawable(info.loadIcon(context.getPackageManager()));

                break;
            }

            // Throwing here reuses the catch block, so both "no matching app" and any failure
            // above end with the default icon.
            if (activities.isEmpty()) {
                throw new Exception();
            }

        } catch (Exception e) {
            placeIcon.setImageResource(R.drawable.attachment);
        }

        String name = attachments.get(position).getName();

        // Drops everything up to and including the first underscore: "12_report.pdf" shows
        // "report.pdf". Without an underscore, indexOf returns -1 and the full name shows.
        placeName.setText(name.substring(name.indexOf("_") + 1));

        return rowView;
    }
}
