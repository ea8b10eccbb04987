/*
 * Renders finished tours as list rows. Each row shows the tour number and name, the station count,
 * the loading date with an optional unloading date, and driver and trailer lines. The station
 * count comes from a DispoTourStationTable query per row. The driver and trailer views are made
 * visible only when the tour carries data for them.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class DispoDoneArrayAdapter extends ArrayAdapter<DispoTourModel> {

	private final Context context;
	private final List<DispoTourModel> values;

	public DispoDoneArrayAdapter(Context context, List<DispoTourModel> values) {
		super(context, R.layout.dispo_done_row, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.dispo_done_row, parent, false);

		//get tour
		DispoTourModel tour = values.get(position);

		//get elements
		TextView nr = (TextView) rowView.findViewById(R.id.dispo_done_row_nr);
		TextView name = (TextView) rowView.findViewById(R.id.dispo_done_row_name);
		TextView stations = (TextView) rowView.findViewById(R.id.dispo_done_row_stations);
		TextView date = (TextView) rowView.findViewById(R.id.dispo_done_row_date);
		TextView driver = (TextView) rowView.findViewById(R.id.dispo_done_row_driver);
		TextView trailer = (TextView) rowView.findViewById(R.id.dispo_done_row_trailer);

		// set alternative background
		if (position % 2 != 0) {
			// Odd positions get the alternate background colour.
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		//set values
		nr.setText(String.valueOf(tour.getNr()));
		name.setText(tour.getName());

		DispoTourStationTable dtst = new DispoTourStationTable(context);
		// Fetches all stations of the tour just to count them, then appends the localized word,
		// e.g. "3 " followed by the stations string.
		stations.setText(dtst.getAllOfTour(tour.getTourId()).size() + " " + context.getString(R.string.stations));

		//date
		String loadingDate = Helper.getMillisAsFormattedString(tour.getTime(), "dd.MM.yyyy");
		String unloadingDate = Helper.getMillisAsFormattedString(tour.getUnloadtime(), "dd.MM.yyyy");
		// When the loading time is not after the unloading time, the unloading date follows in
		// parentheses, e.g. loading date (unload label: unloading date). Equal times show the same
		// date twice. A loading time after the unloading time shows the loading date alone.
		date.setText(tour.getTime() <= tour.getUnloadtime() ? loadingDate + " (" + context.getString(R.string.unload) + ": " + unloadingDate + ")" : loadingDate);

		// A driver number above zero or a non-empty driver name makes the line visible. Number 0
		// with a name still prints "0" before the name.
		if (tour.getDriverNr() > 0 || tour.getDriver().length() > 0) {
			driver.setVisibility(View.VISIBLE);
			driver.setText(context.getString(R.string.driver) + ": " + tour.getDriverNr() + " " + tour.getDriver());
		}

		// Same rule as the driver line: a number above zero or a non-empty name shows it,
		// otherwise the layout's visibility stays.
		if (tour.getTrailerNr() > 0 || tour.getTrailer().length() > 0) {
			trailer.setVisibility(View.VISIBLE);
			trailer.setText(context.getString(R.string.trailer) + ":" + tour.getTrailerNr() + " " + tour.getTrailer());
		}

		return rowView;
	}

}
