/*
 * Builds one row per received message with a status icon, the administrator, the subject and a
 * short date. For each row, the read flag and a lookup in MessageAttachmentTable by message id
 * pick one of four icons. The date comes from the message timestamp through Helper.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class MessageReceivedArrayAdapter extends ArrayAdapter<MessageModel> {

    private final Context context;
    private final List<MessageModel> values;

    public MessageReceivedArrayAdapter(Context context, List<MessageModel> values) {
        super(context, R.layout.message_received_row, values);

        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.message_received_row, parent, false);

        // values is the same list handed to ArrayAdapter, so position indexes both.
        MessageModel message = values.get(position);

        ImageView imageView = rowView.findViewById(R.id.message_received_row_icon);
        TextView administrator = rowView.findViewById(R.id.message_received_row_administrator);
        TextView subject = rowView.findViewById(R.id.message_received_row_subject);
        TextView date = rowView.findViewById(R.id.message_received_row_date);

        // Odd positions (1, 3, ...) get the alternate row background for striping.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // Read and unread messages each have a plain icon and a with-attachment icon. The
        // attachment check creates a new MessageAttachmentTable for every row drawn.
        if (message.isRead()) {
            if (new MessageAttachmentTable(context).isExistsAttachmentWithMessageId(message.getId())) {
                imageView.setImageResource(R.drawable.message_open_with_attachment);
            } else {
                imageView.setImageResource(R.drawable.message_open);
            }
        } else {
            if (new MessageAttachmentTable(context).isExistsAttachmentWithMessageId(message.getId())) {
                imageView.setImageResource(R.drawable.message_closed_with_attachment);
            } else {
                imageView.setImageResource(R.drawable.message_received_unread);
            }
        }

        administrator.setText(message.getAdministrator());

        subject.setText(message.getSubject());

        // Pattern "dd.MM.yy" gives a two-digit day, month and year. If formatting throws, the date
        // view keeps whatever text the layout gives it and the row is still returned.
        try {
            date.setText(Helper.getMillisAsFormattedString(message.getTimestamp(), "dd.MM.yy"));
        } catch (Exception e) {

        }

        return rowView;
    }
}
