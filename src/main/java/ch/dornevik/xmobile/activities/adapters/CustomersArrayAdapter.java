/*
 * Lists customers and filters them by search name, name or number. values is what the list shows
 * and allValues the list given at construction. The inner filter computes matches from allValues
 * off the UI thread, and publishResults replaces values and triggers a redraw. Count, item, id and
 * row views all come from values, so they agree with the current filter.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.CustomerModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class CustomersArrayAdapter extends ArrayAdapter<CustomerModel> implements Filterable {
	private final Context context;
	/**
	 * Replaced by publishResults with each filter result, so it can differ from the list passed
	 * in.
	 */
	public List<CustomerModel> values;
	/**
	 * The filter always searches this complete list, so a new constraint never depends on the
	 * previous result.
	 */
	private final List<CustomerModel> allValues;
	private Filter filter;

	public CustomersArrayAdapter(Context context, List<CustomerModel> values) {
		super(context, R.layout.customers_list, values);
		this.context = context;
		this.values = values;
		this.allValues = values;
	}

	@Override
	public int getCount() {
		// Must read values, since the filter leaves the superclass's own list untouched.
		return this.values.size();
	}

	@Override
	public CustomerModel getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the model's hashCode, so it depends on the equality CustomerModel defines.
		return this.values.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.customers_list_row, parent, false);

		// get the item
		CustomerModel customer = values.get(position);

		// get the elements from the view
		TextView nr = (TextView) rowView.findViewById(R.id.customers_list_row_nr);
		TextView name = (TextView) rowView.findViewById(R.id.customers_list_row_name);
		TextView address = (TextView) rowView.findViewById(R.id.customers_list_row_address);

		// set alternative background
		if (position % 2 != 0) {
			// Only odd positions get the alternate colour, striping the list.
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		// set text
		nr.setText(String.valueOf(customer.getNr()));
		name.setText(customer.getName());
		// The address line is built by Helper.getAddress from street, zip, city and country, with
		// ", " as the first argument.
		address.setText(Helper.getAddress(", ", "", "", "", "", customer.getStreet(), customer.getZip(), customer.getCity(), customer.getCountry()));

		return rowView;
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			// Created lazily on first use and kept for later calls.
			filter = new CustomerFilter();
		}
		return filter;
	}

	private class CustomerFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint passes the full customer list through as it is.
			if (constraint == null || constraint.length() == 0) {
				results.values = allValues;
				results.count = allValues.size();
			} else {
				List<CustomerModel> objects = new ArrayList<>();
				for (CustomerModel t : allValues) {
					// A customer matches when the lower-cased constraint is inside its search name
					// or name, or when the constraint equals its number exactly. So "5" matches
					// customer 5 but not 15 unless a name contains "5".
					if (t.getSearchname().toLowerCase().contains(constraint.toString().toLowerCase()) || t.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || String.valueOf(t.getNr()).equals(constraint.toString())) {
						objects.add(t);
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
			values = (List<CustomerModel>) results.values;
			// Called on the UI thread after performFiltering; the notify makes the list reload
			// from the swapped values.
			notifyDataSetChanged();
		}
	}
}
