/*
 * Shows the efforts of a tour as list rows, each with a fixed icon, the effort number, its title,
 * and its quantity followed by its unit, on alternating backgrounds.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class DispoEffortsArrayAdapter extends ArrayAdapter<DispoEffortModel> {

	private final Context context;
	private final List<DispoEffortModel> efforts;

	public DispoEffortsArrayAdapter(Context context, List<DispoEffortModel> efforts) {
		super(context, R.layout.dispo_efforts_list, efforts);
		this.context = context;
		this.efforts = efforts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.dispo_efforts_list_row, parent, false);

		//get object
		DispoEffortModel effort = efforts.get(position);

		//get view elements
		ImageView img = (ImageView) rowView.findViewById(R.id.dispo_efforts_list_row_icon);
		TextView nr = (TextView) rowView.findViewById(R.id.dispo_efforts_list_row_nr);
		TextView title = (TextView) rowView.findViewById(R.id.dispo_efforts_list_row_title);
		TextView quantityUnit = (TextView) rowView.findViewById(R.id.dispo_efforts_list_row_quantity_unit);

		// set alternative background
		if (position % 2 != 0) {
			// Odd positions get the alternate background so rows alternate.
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		//set values
		img.setImageResource(R.drawable.auftrag_details_leistungen);

		// Concatenating with an empty string turns the number into text, since a bare int would be
		// taken as a resource id.
		nr.setText("" + effort.getNr());

		title.setText(effort.getTitle());

		// The quantity is turned into text by Helper.floatToString with 3 as its second argument.
		String strQuantity = Helper.floatToString(effort.getQuantity(), 3);
		// Quantity and unit share one view, separated by a single space.
		quantityUnit.setText(strQuantity + " " + effort.getUnit());

		return rowView;
	}

}
