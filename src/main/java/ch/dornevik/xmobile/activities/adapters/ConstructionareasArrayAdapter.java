/*
 * Lists construction areas and supports narrowing them by name. values is the list the adapter
 * currently shows and allValues keeps the list given at construction. The filter builds a new
 * matching list from allValues in performFiltering, and publishResults swaps it into values.
 * getCount, getItem, getItemId and getView all read values, so the visible rows follow the last
 * published filter result.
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
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class ConstructionareasArrayAdapter extends ArrayAdapter<ConstructionAreaModel> {
	private final Context context;
	/**
	 * Replaced by each published filter result; every row lookup goes through this field, not the
	 * superclass storage.
	 */
	public List<ConstructionAreaModel> values;
	/**
	 * Every filter pass searches this list, so typing a new constraint starts from all areas
	 * rather than narrowing the previous result.
	 */
	private final List<ConstructionAreaModel> allValues;
	private Filter filter;

	public ConstructionareasArrayAdapter(Context context, List<ConstructionAreaModel> values) {
		super(context, R.layout.constructionareas_list, values);
		this.context = context;
		this.values = values;
		this.allValues = values;
	}

	@Override
	public int getCount() {
		return this.values.size();
	}

	@Override
	public ConstructionAreaModel getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the model's hashCode, so it follows whatever equality that model
		// defines, and different areas may share an id.
		return this.values.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.constructionareas_list_row, parent, false);

		// get model
		ConstructionAreaModel area = values.get(position);

		// get elements
		TextView nr = (TextView) rowView.findViewById(R.id.constructionareas_list_row_nr);
		TextView name = (TextView) rowView.findViewById(R.id.constructionareas_list_row_name);
		TextView address = (TextView) rowView.findViewById(R.id.constructionareas_list_row_address);

		// set alternative background
		if (position % 2 != 0) {
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		// write to elements
		nr.setText(area.getNr());
		name.setText(area.getName());
		// The address line is built by Helper.getAddress from street, zip, city and country, with
		// ", " as the first argument.
		address.setText(Helper.getAddress(", ", "", "", "", "", area.getStreet(), area.getZip(), area.getCity(), area.getCountry()));

		return rowView;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and then reused, so repeated getFilter calls share one filter for this
		// adapter.
		if (this.filter == null) {
			filter = new ConstructionAreaFilter();
		}
		return filter;
	}

	private class ConstructionAreaFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint passes the full original list through.
			if (constraint == null || constraint.length() == 0) {
				results.values = allValues;
				results.count = allValues.size();
			} else {
				List<ConstructionAreaModel> objects = new ArrayList<>();
				for (ConstructionAreaModel area : allValues) {
					if (area.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
						objects.add(area);
					}
				}
				results.values = objects;
				results.count = objects.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			//noinspection unchecked
			values = (List<ConstructionAreaModel>) results.values;
			// publishResults runs on the UI thread; notifying here makes the list re-query
			// getCount and getView against the new values.
			notifyDataSetChanged();
		}
	}
}
