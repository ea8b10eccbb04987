/*
 * Builds an expandable list from a list of day headers and a map from each header to its child
 * rows. A group position indexes the headers list, and the map lookup turns that header into its
 * children, so every group and child method goes through headers.get(group) first. Group views
 * show the header's date and the sum of its children's minutes. Child views show one row's
 * description, its from-to time and its duration. Ids are plain positions, and rows cannot be
 * selected.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursChildModel;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsHoursHeaderModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Expandable list with one group per day and that day's time positions as its children.
 */
public class TimerecordingsTimesListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<TimerecordingsHoursHeaderModel> headers;
    /**
     * Every header in headers must be a key here.
     */
    private final HashMap<TimerecordingsHoursHeaderModel, List<TimerecordingsHoursChildModel>> items;

    public TimerecordingsTimesListAdapter(Context context, List<TimerecordingsHoursHeaderModel> headers, HashMap<TimerecordingsHoursHeaderModel, List<TimerecordingsHoursChildModel>> items) {
        this.context = context;
        this.headers = headers;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return this.headers.size();
    }

    @Override
    public int getChildrenCount(int group) {
        // A header missing from items makes the lookup return null, and the size call then throws
        // NullPointerException. A header mapped to an empty list gives a group with no children.
        return this.items.get(this.headers.get(group)).size();
    }

    @Override
    public Object getGroup(int group) {
        return this.headers.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return this.items.get(this.headers.get(group)).get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are positions, so a child id repeats in every group and changes when rows move.
        // hasStableIds returning false tells the list not to rely on them.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        TimerecordingsHoursHeaderModel header = (TimerecordingsHoursHeaderModel) getGroup(group);
        // The list passes back a recycled row when it has one, so inflating happens only when
        // there is none. Every field is set again below, so no value from the row's earlier use
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.timerecordings_list_header, parent, false);
        }

        // The day's total is the sum of the durations the server gave for its positions.
        int totalMinutes = 0;
        // For example, children of 90 and 45 minutes give a total of 135, which
        // Helper.getTimeAsString turns into the shown text.
        for (TimerecordingsHoursChildModel child : this.items.get(header)) {
            totalMinutes += child.getDurationMinutes();
        }

        TextView date = convertView.findViewById(R.id.timerecordings_list_header_date);
        TextView total = convertView.findViewById(R.id.timerecordings_list_header_total);
        // The header timestamp is read as epoch milliseconds and shown as day, month, year and
        // short weekday name in the device locale.
        date.setText(new SimpleDateFormat("dd.MM.yyyy, E", Locale.getDefault()).format(new Date(header.getTimestamp())));
        total.setText(Helper.getTimeAsString(totalMinutes));
        return convertView;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        TimerecordingsHoursChildModel item = (TimerecordingsHoursChildModel) getChild(group, child);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.timerecordings_list_child, parent, false);
        }

        TextView description = convertView.findViewById(R.id.timerecordings_list_child_description);
        TextView time = convertView.findViewById(R.id.timerecordings_list_child_time);
        TextView duration = convertView.findViewById(R.id.timerecordings_list_child_duration);

        description.setText(item.getDescription());
        // Both ends are shown as hours and minutes only. The duration next to them is read from
        // the model, not computed from these two times.
        time.setText(Helper.getMillisAsFormattedString(item.getTimeFrom(), "HH:mm") + " - " + Helper.getMillisAsFormattedString(item.getTimeTo(), "HH:mm"));
        duration.setText(Helper.getTimeAsString(item.getDurationMinutes()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        // Returning false means the list treats child rows as display-only and does not report
        // them as selectable.
        return false;
    }
}
