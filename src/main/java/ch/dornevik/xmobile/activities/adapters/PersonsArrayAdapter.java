/*
 * Lists persons as number plus last and first name, and lets a search text narrow them by either
 * name or by exact number. getCount, getItem, getItemId and getView read the values field. The
 * filter class returned by getFilter reassigns values on each publish, while allValues keeps the
 * constructor's list, so every search starts from the full set. Filtering runs on a worker thread
 * and publishing on the main thread, where the list is swapped and the view refreshed.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;

import java.util.ArrayList;
import java.util.List;

public class PersonsArrayAdapter extends ArrayAdapter<PersonModel> {

    private final Context context;
    /**
     * The list on screen; public and replaced by the filter, so it can differ from the
     * superclass's list.
     */
    public List<PersonModel> values;
    /**
     * The constructor's list, never replaced; an empty search returns this same object.
     */
    private final List<PersonModel> allValues;

    public PersonsArrayAdapter(Context context, List<PersonModel> values) {
        super(context, R.layout.persons_list, values);
        this.context = context;
        this.values = values;
        this.allValues = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public PersonModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are taken from the model's hashCode.
        return values.get(position).hashCode();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.persons_list_row, parent, false);
        PersonModel currentPerson = values.get(position);

        TextView textViewNr = rowView.findViewById(R.id.persons_list_row_nr);
        TextView textViewName = rowView.findViewById(R.id.persons_list_row_name);
        TextView textViewAdditionalInfo = rowView.findViewById(R.id.persons_list_row_additionalinfo);

        //color the row, to see every second
        if (position%2 != 0) {
            // Odd positions only; rows are freshly inflated, so even rows keep the layout
            // background.
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_each_second_row_background));
        }
        textViewNr.setText(String.valueOf(currentPerson.getNr()));
        // Last name first, e.g. forename F and last name L read "L F".
        textViewName.setText(currentPerson.getLastname() + " " + currentPerson.getForename());
        // The additional info line is always set to empty text here.
        textViewAdditionalInfo.setText("");

        return rowView;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Created on first request and reused for later searches.
        if (filter == null) {
            filter = new VehicleFilter();
        }
        return filter;
    }

    private class VehicleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list. Names match by
            // case-insensitive substring, and the number must match exactly, so "12" finds nr 12
            // by number but not nr 120.
            if (constraint != null && constraint.length() != 0) {
                List<PersonModel> persons = new ArrayList();
                for (PersonModel personModel : allValues) {
                    if (
                            personModel.getForename().toLowerCase().contains(constraint.toString().toLowerCase())
                                    || personModel.getLastname().toLowerCase().contains(constraint.toString().toLowerCase())
                                    || String.valueOf(personModel.getNr()).equals(constraint.toString().toLowerCase())
                    ) {
                        persons.add(personModel);
                    }
                }
                results.values = persons;
                results.count = persons.size();
            } else {
                results.values = allValues;
                results.count = allValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values changes before notifyDataSetChanged, so getCount and getView see the filtered
            // list on the redraw.
            values = (List<PersonModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
