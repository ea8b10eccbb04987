/*
 * Shows each recorded time entry as one row, with its start and end formatted as hours and
 * minutes, for example "08:15 - 09:40". Wait and pause entries also get their note appended after
 * three spaces, while other types show only the range. Odd positions get the alternate background.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;

import java.util.List;

public class DispoTimesArrayAdapter extends ArrayAdapter<DispoTimesModel> {

    private final Context context;
    /**
     * Read by position in getView, so it must match the list handed to the superclass.
     */
    private final List<DispoTimesModel> times;

    public DispoTimesArrayAdapter(Context context, List<DispoTimesModel> times) {
        super(context, R.layout.dispo_times_list_row, times);
        this.context = context;
        this.times = times;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dispo_times_list_row, parent, false);
        DispoTimesModel timesModel = times.get(position);

        TextView timesText = (TextView) rowView.findViewById(R.id.dispo_times_list_row_times);

        //set here every second row a different background with
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }
        timesText.setText(Helper.getMillisAsFormattedString(timesModel.getStartTime(), "HH:mm") + " - " + Helper.getMillisAsFormattedString(timesModel.getEndTime(), "HH:mm"));

        // append adds to the range text set just above, so it must come after setText; only these
        // two types carry a note in the row.
        if (timesModel.getType() == TimeTypeDispo.WAITTIME || timesModel.getType() == TimeTypeDispo.PAUSETIME)
            timesText.append("   " + timesModel.getNote());

        return rowView;
    }

}
