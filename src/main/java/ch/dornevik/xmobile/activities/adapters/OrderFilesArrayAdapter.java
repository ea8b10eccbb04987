/*
 * Lists an order's attached files, showing each file's name and note beside the icon of the first
 * app that can open it. getView builds a new row for each call and finds the file in the order's
 * file directory. It then guesses the MIME type from the file extension and asks the package
 * manager for activities that can view the file.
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
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class OrderFilesArrayAdapter extends ArrayAdapter<OrderFileModel> {
    Context context;
    List<OrderFileModel> orderFiles;

    public OrderFilesArrayAdapter(Context context, List<OrderFileModel> orderFiles) {
        super(context, R.layout.order_files_row, orderFiles);
        this.context = context;
        this.orderFiles = orderFiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.order_files_row, parent, false);
        ImageView imgView = rowView.findViewById(R.id.order_files_row_icon);
        TextView txtFileName = rowView.findViewById(R.id.order_files_row_filename);
        TextView txtNote = rowView.findViewById(R.id.order_files_row_note);
        OrderFileModel orderFile = orderFiles.get(position);

        txtFileName.setText(orderFile.getFileName());
        txtNote.setText(orderFile.getNote());




        // Any exception in this block, including a file that is missing on disk, leaves the row
        // invisible. The missing-file case throws only to reach that catch branch.
        try {
            File file = new File(FileHandler.getOrderfilesDir(context, orderFile.getOrderNr()), orderFile.getFileName());
            if(!file.exists()) {
                throw new Exception();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Takes the text after the last dot, lowercased, so "Plan.PDF" gives "pdf". A name
            // without a dot gives lastIndexOf -1 plus 1 = 0, which yields the whole lowercased
            // name.
            String ext = file.getName().toLowerCase().substring(file.getName().toLowerCase().lastIndexOf(".")+1);
            String type = mime.getMimeTypeFromExtension(ext);
            intent.setDataAndType(Uri.fromFile(file),type);
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            Iterator it = resolveInfoList.iterator();

            // Only the first matching activity's icon is used; when nothing matches, the generic
            // attachment icon is shown instead.
            if (it.hasNext()) {
                ResolveInfo ri = (ResolveInfo) it.next();
                imgView.setImageDrawable(ri.loadIcon(context.getPackageManager()));
            }

            if (resolveInfoList.isEmpty()) {
                imgView.setImageResource(R.drawable.attachment);
            }
        } catch (Exception e) {
            rowView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
