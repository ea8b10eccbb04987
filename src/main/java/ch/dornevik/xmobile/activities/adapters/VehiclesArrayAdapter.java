/*
 * Lists vehicles by number, title and licence plate, with a search filter. values is what the view
 * shows and allValues keeps the full list from construction; count, item, id and row rendering all
 * read values. getFilter returns one lazily created filter that matches the title as text or the
 * number exactly. Its result replaces values before the view is notified, and the superclass's
 * list stays as constructed.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public class VehiclesArrayAdapter extends ArrayAdapter<VehicleModel> {
    /**
     * Public and reassigned by the filter, so outside readers see the filtered list, not
     * necessarily every vehicle.
     */
    public List<VehicleModel> values;
    private final Context context;
    private Filter filter;
    /**
     * Full list that each search starts from and an empty search restores.
     */
    private final List<VehicleModel> allValues;

    public VehiclesArrayAdapter(Context context, List<VehicleModel> values) {
        super(context, R.layout.vehicles_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        // Counts values so the view size follows the filter.
        return values.size();
    }

    @Override
    public VehicleModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids derive from VehicleModel's hashCode.
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row every call; convertView is ignored.
        View rowView = inflater.inflate(R.layout.vehicles_list_row, parent, false);

        VehicleModel vehicleModel = values.get(position);

        TextView textViewNr = (TextView) rowView.findViewById(R.id.vehicles_list_row_nr);
        TextView textViewName = (TextView) rowView.findViewById(R.id.vehicles_list_row_name);
        TextView textViewLicensePlate = (TextView) rowView.findViewById(R.id.vehicles_list_row_licenseplate);

        // Odd positions get the alternate background.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textViewNr.setText(String.valueOf(vehicleModel.getNr()));
        textViewName.setText(vehicleModel.getTitle());
        textViewLicensePlate.setText(vehicleModel.getLicensePlate());

        return rowView;
    }

    @Override
    public Filter getFilter() {

        // Created once on first request and reused afterwards.
        if (filter == null) {
            filter = new VehicleFilter();
        }

        return filter;
    }

    /**
     * Matches on title (substring, ignoring case) or number (exact). The licence plate is
     * displayed but not searched.
     */
    private class VehicleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            //perform the filtering
            if (constraint == null || constraint.length() == 0) {
                // Android runs this off the UI thread. A null or empty constraint restores the
                // full list.
                results.values = allValues;
                // Returns the original list object itself, not a copy.
                results.count = allValues.size();
            } else {
                // Example: typing "3" keeps vehicle 3 and any vehicle whose title contains "3",
                // while vehicle 30 is kept only through its title. Lowercasing uses the default
                // locale.
                List<VehicleModel> filterList = new ArrayList<VehicleModel>();

                for (VehicleModel vehicleModel : allValues) {
                    if (vehicleModel.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())
                            || String.valueOf(vehicleModel.getNr()).equals(constraint.toString())) {
                        filterList.add(vehicleModel);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //results are the values, return to the main list
            values = (List<VehicleModel>) results.values;

            // Runs on the UI thread after values has been swapped, so the list redraws from the
            // filtered data.
            notifyDataSetChanged();
        }
    }
}
