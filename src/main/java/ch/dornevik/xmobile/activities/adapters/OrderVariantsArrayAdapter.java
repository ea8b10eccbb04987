/*
 * Lists order variants by number, name and short name, and supports text filtering. Two list
 * references are kept: allValues holds the list given at construction, and values is what
 * getCount, getItem, getItemId and getView read and what the filter replaces. The filter is
 * created on first request and then reused. It matches against the full list on each pass and
 * publishes by swapping values and notifying the view.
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
import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;

import java.util.ArrayList;
import java.util.List;

public class OrderVariantsArrayAdapter extends ArrayAdapter<OrderVariantModel> {
	/**
	 * Public and reassigned by the filter; it starts as the same list object as allValues.
	 */
	public List<OrderVariantModel> values;
	private final List<OrderVariantModel> allValues;
	private final Context context;

	private Filter filter;
	
	public OrderVariantsArrayAdapter(Context context, List<OrderVariantModel> values) {
		super(context, R.layout.order_variants_list, values);
		this.context = context;
		this.values = values;
		this.allValues = values;
	}

	@Override
	public int getCount() {
		// Overridden so the count follows the filtered list rather than the list held by the
		// superclass.
		return this.values.size();
	}

	@Override
	public OrderVariantModel getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item's hashCode serves as its id, so items with equal hashes share an id.
		return this.values.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.order_variants_list_row, parent, false);

		OrderVariantModel orderVariantModel = values.get(position);

		TextView numberView = (TextView) rowView.findViewById(R.id.order_variants_list_row_number);
		TextView nameView = (TextView) rowView.findViewById(R.id.order_variants_list_row_name);
		TextView nameShortView = (TextView) rowView.findViewById(R.id.order_variants_list_row_name_short);

		// Alternating row background
		if (position % 2 != 0) {
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		numberView.setText(String.valueOf(orderVariantModel.getNumber()));
		nameView.setText(orderVariantModel.getName());
		nameShortView.setText(orderVariantModel.getNameShort());

		return rowView;
	}

	@Override
	public Filter getFilter(){
		if(filter == null)
			filter = new OrderVariantFilter();
		return filter;
	}

	private class OrderVariantFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint restores the full list. Otherwise an item matches if its
			// name contains the constraint ignoring case, or if its number equals it exactly: "12"
			// matches number 12 and any name containing "12", but not number 120 by number.
			if(constraint != null && constraint.length() != 0 ){
				List<OrderVariantModel> filtered = new ArrayList<OrderVariantModel>();

				// Always filter the complete list, not the result of a previous filter
				for (OrderVariantModel value : allValues) {
					if (value.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
						filtered.add(value);
					} else if (String.valueOf(value.getNumber()).equals(constraint.toString().toLowerCase())) {
						filtered.add(value);
					}
				}
				results.values = filtered;
				results.count = filtered.size();
			}else{
				results.values = allValues;
				results.count = allValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Values is replaced rather than edited, which leaves allValues whole for the next
			// filtering pass.
			values = (List<OrderVariantModel>)results.values;
			notifyDataSetChanged();
		}
	}
}
