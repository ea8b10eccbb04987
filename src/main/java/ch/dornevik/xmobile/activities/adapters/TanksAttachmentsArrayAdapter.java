/*
 * Lists the attachments of a tank entry, each row showing the file name, its size in kilobytes and
 * an icon. The icon is taken from the first activity the package manager resolves for viewing the
 * file's MIME type. That type is derived from the file name's extension. When no activity is
 * found, the bundled attachment drawable is shown instead.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.TankAttachmentModel;

import java.util.Iterator;
import java.util.List;

public class TanksAttachmentsArrayAdapter extends ArrayAdapter<TankAttachmentModel> {

    Context context;
    /**
     * Same list reference that was handed to the superclass; rows are read from it by position.
     */
    List<TankAttachmentModel> attachments;

    public TanksAttachmentsArrayAdapter(Context context, List<TankAttachmentModel> attachments) {
        super(context, R.layout.tanks_attachments, attachments);

        this.context = context;
        this.attachments = attachments;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.tanks_attachments_row, parent, false);

        ImageView imageViewIcon = (ImageView) rowView.findViewById(R.id.tanks_attachments_row_icon);
        TextView textViewLabel = (TextView) rowView.findViewById(R.id.tanks_attachments_row_label);
        TextView textViewFileSize = (TextView) rowView.findViewById(R.id.tanks_attachments_row_size);
        //init table - set values
        TankAttachmentModel tankAttachment = this.attachments.get(position);

        textViewLabel.setText(tankAttachment.getName());
        // The stored size is divided by 1024 and labelled KB.
        textViewFileSize.setText(tankAttachment.getSize() / 1024 + " KB");

        Drawable iconDrawable = getIcon(tankAttachment);
        if (iconDrawable != null) {
            imageViewIcon.setImageDrawable(iconDrawable); //set the icon beside the file link
        } else {
            //if no icon was found - set the default icon
            imageViewIcon.setImageResource(R.drawable.attachment);
        }

        return rowView;
    }

    /**
     * Returns null when no activity resolves, which getView takes as the cue to use the default
     * icon.
     */
    private Drawable getIcon(TankAttachmentModel tankAttachmentModel) {
        Drawable drawableIcon = null;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The extension is everything after the last dot, lowercased, so "Beleg.PDF" gives "pdf".
        // Without a dot, lastIndexOf returns -1 and the whole name becomes the extension.
        String type = MimeTypeMap.getSingleton().
                getMimeTypeFromExtension(tankAttachmentModel.getName().toLowerCase().
                        substring(tankAttachmentModel.getName().toLowerCase().lastIndexOf(".") + 1));

        // Only the type is set, with no data URI, so the query matches handlers by MIME type
        // alone.
        intent.setDataAndType(null, type);

        PackageManager pkManager = context.getPackageManager();

        List<ResolveInfo> resInfoList = pkManager.queryIntentActivities(intent, 0);

        //use the icon of the first application which can open this file type
        Iterator<ResolveInfo> iterator = resInfoList.iterator();
        // Only the first match is used, in the order the package manager returned.
        if (iterator.hasNext()) {
            drawableIcon = iterator.next().loadIcon(pkManager);
        }

        return drawableIcon;
    }
}
