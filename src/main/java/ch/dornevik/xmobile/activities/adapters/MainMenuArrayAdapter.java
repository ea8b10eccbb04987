/*
 * Builds main-menu rows from a list of integer menu ids and takes each row's image and label from
 * MainMenuFragment. Some ids get extra content: a badge with the count of unread messages, orders
 * or dispo tours read from their tables. The navigation entry instead gets the icon of an
 * installed navigation app.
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
import ch.dornevik.xmobile.activities.start.MainMenuFragment;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.navigation.Navigon;
import ch.dornevik.xmobile.navigation.Sygic;
import ch.dornevik.xmobile.navigation.SygicTruck;

import java.util.ArrayList;

public class MainMenuArrayAdapter extends ArrayAdapter<Integer> {

    Context context;
    ArrayList<Integer> items;

    public MainMenuArrayAdapter(Context context, ArrayList<Integer> items) {
        super(context, R.layout.main_menu_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.main_menu_item, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.main_menu_item_image);
        TextView tv_badge = (TextView) rowView.findViewById(R.id.main_menu_item_badge);
        TextView textView = (TextView) rowView.findViewById(R.id.main_menu_item_text);

        // items holds menu ids, not positions: the position selects an id, and MainMenuFragment
        // maps that id to an image resource and a text.
        imageView.setImageResource(MainMenuFragment.getImageResource(context,items.get(position)));
        textView.setText(MainMenuFragment.getTextOfMenuItem(context,items.get(position)));

        // Check how many unread messages per menu were found
        if (items.get(position).equals(6)) {
            // Each badge count is a fresh table query made every time the row is built. The badge
            // is set only when the count is above zero; otherwise it keeps the visibility from the
            // layout.
            int messages = (new MessageTable(context)).countUnreadedMessages();
            if (messages > 0) {
                tv_badge.setText("" + messages);
                tv_badge.setVisibility(View.VISIBLE);
            }
        }

        // Check how many unread orders menu
        if (items.get(position).equals(10)) {
            int orders = (new OrderTable(context)).countUnreadedOrders();
            if (orders > 0) {
                tv_badge.setText("" + orders);
                tv_badge.setVisibility(View.VISIBLE);
            }
        }

        // Check how many unread dispo tours
        if (items.get(position).equals(13)) {
            int dispotours = (new DispoTourTable(context)).countUnreadedDispoTours();
            if (dispotours > 0) {
                tv_badge.setText(String.valueOf(dispotours));
                tv_badge.setVisibility(View.VISIBLE);
            }
        }

        //Check which location navigation app is installed
        if (items.get(position).equals(8)) {
            // The apps are checked in the order Navigon, Sygic, SygicTruck and the first one found
            // wins; both Sygic checks share one icon. With none installed, the image from
            // getImageResource stays.
            if (Navigon.isNavigonInstalled(context)) {
                imageView.setImageResource(R.drawable.menu_icon_navigon);
            } else if (Sygic.isSygicInstalled(context)) {
                imageView.setImageResource(R.drawable.menu_icon_sygic);
            } else if (SygicTruck.isSygicInstalled(context)) {
                imageView.setImageResource(R.drawable.menu_icon_sygic);
            }
        }

        return rowView;
    }
}
