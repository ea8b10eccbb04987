/*
 * Shows time recording stamps as rows with a colour bar for the stamp type, the type's display
 * name with an optional project name, and the stamp time. Each call inflates a fresh row and reads
 * the stamp at that position from the list shared with the superclass.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.timerecording.Timerecording;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsStampModel;

import java.util.List;

public class TimerecordingsStampsArrayAdapter extends ArrayAdapter<TimerecordingsStampModel> {

    private final Context context;
    /**
     * Same list that was passed to the superclass; getView indexes into it directly.
     */
    private final List<TimerecordingsStampModel> stamps;

    public TimerecordingsStampsArrayAdapter(Context context, List<TimerecordingsStampModel> stamps) {
        super(context, R.layout.timerecordings_stamp_row, stamps);
        this.context = context;
        this.stamps = stamps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.timerecordings_stamp_row, parent, false);

        View viewStampTypeColor = (View) rowView.findViewById(R.id.timerecordings_stamp_type_color);

        TextView textViewStampType = (TextView) rowView.findViewById(R.id.timerecordings_stamp_type);
        TextView textViewStampTime = (TextView) rowView.findViewById(R.id.timerecordings_stamp_time);

        TimerecordingsStampModel stampModel = stamps.get(position);

        // COME shows green, GO red, and every other type falls to the default grey.
        switch (stampModel.getTimeType()) {
            case COME:
                viewStampTypeColor.setBackgroundColor(context.getResources().getColor(R.color.dornevik_green));
                break;
            case GO:
                viewStampTypeColor.setBackgroundColor(context.getResources().getColor(R.color.dornevik_red));
                break;
            default:
                viewStampTypeColor.setBackgroundColor(context.getResources().getColor(R.color.dornevik_grey));
                break;
        }

        // Odd positions get the alternate row background. The colour bar above is a separate view
        // and keeps its own colour.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textViewStampType.setText(Timerecording.getName(context, stampModel.getTimeType()));

        // The project name is appended in parentheses only when it is non-empty, giving "<type
        // name> (Site A)". isEmpty is called directly, so a null project name would throw.
        if (!stampModel.getProjectName().isEmpty()) {
            textViewStampType.append(" (" + stampModel.getProjectName() + ")");
        }

        // Formatted as day.month.year followed by the 24-hour time to the minute.
        textViewStampTime.setText(Helper.getMillisAsFormattedString(stampModel.getTimestamp(), "dd.MM.yyyy HH:mm"));

        return rowView;
    }

}
