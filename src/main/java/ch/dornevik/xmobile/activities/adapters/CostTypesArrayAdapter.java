/*
 * Lists cost types and filters them as the user types. values holds the rows on screen and
 * allValues the list passed in. The inner filter builds the matching subset from allValues, and
 * publishResults assigns it to values and notifies the list. getCount, getItem, getItemId and
 * getView all index values, so they stay consistent with the last filter result.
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
import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;

import java.util.ArrayList;
import java.util.List;

public class CostTypesArrayAdapter extends ArrayAdapter<CostTypeModel> implements Filterable {
	private final Context context;
	/**
	 * Swapped by publishResults; readers must not assume it is the constructor's list once a
	 * filter has run.
	 */
	public List<CostTypeModel> values;
	/**
	 * Each filter pass starts from this full list, so deleting characters widens the result again.
	 */
	private final List<CostTypeModel> allValues;
	private Filter filter;

	public CostTypesArrayAdapter(Context context, List<CostTypeModel> values) {
		super(context, R.layout.costtypes_list, values);
		this.context = context;
		this.values = values;
		this.allValues = values;
	}

	@Override
	public int getCount() {
		// Reads values rather than the superclass storage, which the filter never changes.
		return this.values.size();
	}

	@Override
	public CostTypeModel getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are taken from the model's hashCode, so equal models share an id.
		return this.values.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.costtypes_list_row, parent, false);

		// get model
		CostTypeModel type = values.get(position);

		// get fields
		TextView nr = (TextView) rowView.findViewById(R.id.costtypes_list_row_nr);
		TextView name = (TextView) rowView.findViewById(R.id.costtypes_list_row_name);
		TextView unit = (TextView) rowView.findViewById(R.id.costtypes_list_row_unit);

		// set alternative background
		if (position % 2 != 0) {
			// Odd positions receive the alternate background, giving striped rows.
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		// set text
		nr.setText(String.valueOf(type.getNr()));
		name.setText(type.getName());
		unit.setText(type.getUnit());

		return rowView;
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			// Built on first request and kept, so one filter instance serves this adapter.
			filter = new CostTypesFilter();
		}
		return filter;
	}

	private class CostTypesFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the full original list.
			if (constraint == null || constraint.length() == 0) {
				results.values = allValues;
				results.count = allValues.size();
			} else {
				List<CostTypeModel> objects = new ArrayList<>();
				for (CostTypeModel t : allValues) {
					// A cost type matches when the lower-cased constraint occurs in its name or
					// unit, or equals its number exactly. So "12" matches number 12 but not 112
					// unless "12" appears in that type's name or unit.
					if (t.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || t.getUnit().toLowerCase().contains(constraint.toString().toLowerCase()) || String.valueOf(t.getNr()).equals(constraint.toString())) {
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
			values = (List<CostTypeModel>) results.values;
			// Runs on the UI thread after filtering; the notify makes the list redraw from the new
			// values.
			notifyDataSetChanged();
		}
	}
}
