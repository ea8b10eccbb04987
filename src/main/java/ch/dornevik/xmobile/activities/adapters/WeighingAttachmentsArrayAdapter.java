/*
 * Shows a weighing's attachments, one row each, with the file name, its size in whole kilobytes
 * and an icon. getView asks getIcon for the icon of an installed activity that can view the file's
 * MIME type, found from the name's extension. If no activity matches, the row falls back to a
 * bundled attachment drawable.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.content.Intent;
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
import ch.dornevik.xmobile.databasehandler.model.WeighingAttachmentModel;

import java.util.List;

public class WeighingAttachmentsArrayAdapter extends ArrayAdapter<WeighingAttachmentModel> {
    Context context;
    List<WeighingAttachmentModel>attachments;

    public WeighingAttachmentsArrayAdapter(Context context, List<WeighingAttachmentModel> attachments) {
        super(context, R.layout.weighing_attachments, attachments);
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.weighing_attachments_row, parent, false);

        WeighingAttachmentModel entity;
        ImageView icon = rowView.findViewById(R.id.weighing_attachments_row_icon);
        TextView label = rowView.findViewById(R.id.weighing_attachments_row_label);
        TextView size = rowView.findViewById(R.id.weighing_attachments_row_size);

        entity = attachments.get(position);

        label.setText(entity.getName());
        // Integer division truncates, so 1500 bytes shows "1 KB" and anything under 1024 bytes
        // shows "0 KB".
        size.setText(entity.getSize()/1024L + " KB");

        // A null result means no activity matched the type.
        Drawable attachIcon = getIcon(entity);
        if(attachIcon != null){
            icon.setImageDrawable(attachIcon);
        }else{
            icon.setImageResource(R.drawable.attachment);
        }

        return rowView;
    }

    // icon of the first activity that can view the attachment's mime type
    private Drawable getIcon(WeighingAttachmentModel entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The extension is the lowercased text after the last dot, e.g. "Scan.PDF" gives "pdf"; a
        // name without a dot gives lastIndexOf -1, so the whole name is looked up. An unknown
        // extension gives a null MIME type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(entity.getName().toLowerCase().substring(entity.getName().toLowerCase().lastIndexOf(".") + 1));
        // Only the type is set, with no data URI, so the query matches activities by MIME type
        // alone.
        intent.setDataAndType(null,mime);
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        // Returns on the first resolved activity; an empty result skips the loop and yields null.
        for (ResolveInfo info: resInfo) {
            return info.loadIcon(context.getPackageManager());
        }
        return null;
    }
}
