package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;

public class DispoMainArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;
    private final int[] icons;

    /**
     * icons must have at least as many entries as values, because getView reads icons[position]
     * for every label.
     */
    public DispoMainArrayAdapter(Context context, String[] values, int[] icons) {
        super(context, R.layout.dispo_main_row, values);
        this.context = context;
        this.values = values;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dispo_main_row, parent, false);
        TextView textView = rowView.findViewById(R.id.dispo_main_row_label);
        ImageView imageView = rowView.findViewById(R.id.dispo_main_row_icon);
        TextView textViewNumber = rowView.findViewById(R.id.dispo_main_row_badge);
        //show the number of tours as badge
        if (values[position].equals(context.getString(R.string.todo_tours))) {
            DispoTourTable dispoTourTable = new DispoTourTable(context);
            int count = dispoTourTable.countTodoDispoTours();
            // A count of zero leaves the badge with whatever text the layout gives it.
            if (count > 0)
                textViewNumber.setText(count + "");
        }
        if (values[position].equals(context.getString(R.string.done_tours))) {
            DispoTourTable dispoTourTable = new DispoTourTable(context);
            int count = dispoTourTable.countDoneDispoTours();
            if (count > 0)
                textViewNumber.setText(count + "");
        }

        // Every call inflates a new row, so even rows keep the layout's own background.
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textView.setText(values[position]);
        imageView.setImageResource(icons[position]);

        return rowView;
    }
}
