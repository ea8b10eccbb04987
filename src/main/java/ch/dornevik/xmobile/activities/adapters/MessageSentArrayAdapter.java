/*
 * Builds one row per sent message with icon, subject, message text and date. It uses the same row
 * layout as the sending list but the sent icons. Each row queries MessageAttachmentTable by
 * message id to decide whether the icon shows an attachment.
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

public class MessageSentArrayAdapter extends ArrayAdapter<MessageModel> {

    private final Context context;
    private final List<MessageModel> values;

    public MessageSentArrayAdapter(Context context, List<MessageModel> values) {
        super(context, R.layout.message_sent_row, values);

        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.message_sent_row, parent, false);

        MessageModel message = values.get(position);

        ImageView imageView = rowView.findViewById(R.id.message_sent_row_icon);
        TextView subject = rowView.findViewById(R.id.message_sent_row_subject);
        TextView text = rowView.findViewById(R.id.message_sent_row_messagetext);
        TextView date = rowView.findViewById(R.id.message_sent_row_date);

        // Odd positions (1, 3, ...) receive the alternate background color.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // A new table object is created for each row, and the result only selects between the two
        // sent icons.
        if (new MessageAttachmentTable(context).isExistsAttachmentWithMessageId(message.getId())) {
            imageView.setImageResource(R.drawable.message_sent_with_attachment);
        } else {
            imageView.setImageResource(R.drawable.message_sent);
        }

        text.setText(message.getText());

        subject.setText(message.getSubject());

        try {
            // "dd.MM.yy" pads the day to two digits. If the helper throws, the date view keeps the
            // layout's text and the row is still returned.
            date.setText(Helper.getMillisAsFormattedString(message.getTimestamp(), "dd.MM.yy"));
        } catch (Exception e) {

        }

        return rowView;
    }
}
