/*
 * Lists expense attachments as rows with name, size in kilobytes and an icon. For each row getView
 * asks getIcon for the icon of an installed app that can view the attachment's file type, which is
 * derived from the extension of its name. When getIcon finds no such app, the row falls back to a
 * bundled attachment image.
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
import ch.dornevik.xmobile.databasehandler.model.ExpenseAttachmentModel;

import java.util.Iterator;
import java.util.List;

public class ExpensesAttachmentsArrayAdapter extends ArrayAdapter<ExpenseAttachmentModel> {

    Context context;
    List<ExpenseAttachmentModel> attachments;

    public ExpensesAttachmentsArrayAdapter(Context context, List<ExpenseAttachmentModel> attachments) {
        super(context, R.layout.expenses_files, attachments);
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.expenses_attachments_row, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.expenses_attachments_row_icon);
        TextView tv_label = (TextView) rowView.findViewById(R.id.expenses_attachments_row_label);
        TextView tv_size = (TextView) rowView.findViewById(R.id.expenses_attachments_row_size);

        ExpenseAttachmentModel att_item = attachments.get(position);
        tv_label.setText(att_item.getName());
        tv_size.setText(att_item.getSize()/1024 + " KB");

        // Use the icon of an app that handles this file type, otherwise the default image.
        Drawable drawable = getIcon(att_item);
        if (drawable != null){
            imageView.setImageDrawable(drawable);
        }
        else{
            imageView.setImageResource(R.drawable.attachment);
        }

        return rowView;
    }

    /**
     * @return - the icon of the first app that can view this file type, or null if none is found.
     */
    private Drawable getIcon(ExpenseAttachmentModel attachmentModel) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The extension is the lowercased text after the last dot, e.g. "Receipt.PDF" gives "pdf";
        // a name with no dot gives lastIndexOf -1, so the whole lowercased name is used.
        // MimeTypeMap returns null for an extension it does not know, and the intent then carries
        // no type.
        intent.setDataAndType(null, MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachmentModel.getName().toLowerCase().substring(attachmentModel.getName().toLowerCase().lastIndexOf(".") + 1)));

        // Find the application that handles this file type.
        PackageManager pm = context.getPackageManager();
        // This package-manager query runs once for every row getView builds.
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);


        // The loop body returns on its first pass, so only the first resolved activity's icon is
        // used, and an empty result list falls through to null.
        for (Iterator<ResolveInfo> iterator = appsList.iterator(); iterator.hasNext();) {
            ResolveInfo appInfo = iterator.next();

            // get the drawable icon.
            Drawable icon = appInfo.loadIcon(pm);

            return icon;
        }
        return null;
    }
}
