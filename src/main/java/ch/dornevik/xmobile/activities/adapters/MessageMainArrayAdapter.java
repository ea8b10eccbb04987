/*
 * Builds the rows of the message main menu from two parallel arrays, labels and icon resource ids,
 * both read at the same position, so icons needs at least as many entries as values. The inbox row
 * also shows an unread-count badge.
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
import ch.dornevik.xmobile.databasehandler.MessageTable;

public class MessageMainArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;
    private final int[] icons;

    public MessageMainArrayAdapter(Context context, String[] values, int[] icons) {
        super(context, R.layout.message_main_row, values);

        this.context = context;
        this.values = values;
        this.icons = icons;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.message_main_row, parent, false);

        TextView textView = rowView.findViewById(R.id.message_main_row_label);
        ImageView imageView = rowView.findViewById(R.id.message_main_row_icon);
        TextView badge = rowView.findViewById(R.id.message_main_row_badge);

        // Only the row whose label equals the inbox string gets a badge. The count is queried from
        // MessageTable each time that row is drawn.
        if (values[position].equals(context.getString(R.string.inbox))) {
            int unreadedMessages = new MessageTable(context).countUnreadedMessages();

            // With zero unread messages the badge keeps the layout's visibility, so no "0" is
            // shown.
            if (unreadedMessages > 0) {
                badge.setText("" + unreadedMessages);
                badge.setVisibility(View.VISIBLE);
            }
        }

        // Odd positions (1, 3, 5, ...) get the alternate background, striping the list.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textView.setText(values[position]);

        imageView.setImageResource(icons[position]);

        return rowView;
    }
}
