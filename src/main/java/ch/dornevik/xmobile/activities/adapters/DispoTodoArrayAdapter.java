/*
 * Lists the tours still to do, with number, name, station progress, station count, dates, and
 * optional driver and trailer lines. Every row queries DispoTourStationTable three times, through
 * separate instances, for the finished count, the total count and the full station list. The row
 * background is overwritten in sequence: the alternate color for odd rows, then yellow once any
 * station is finished, then green when every station is finished, so the last matching rule wins.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class DispoTodoArrayAdapter extends ArrayAdapter<DispoTourModel> {

    private final Context context;
    private final List<DispoTourModel> values;

    public DispoTodoArrayAdapter(Context context, List<DispoTourModel> values) {
        super(context, R.layout.dispo_todo_row, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dispo_todo_row, parent, false);
        DispoTourModel tourModel = values.get(position);

        TextView rownumber = (TextView) rowView.findViewById(R.id.dispo_todo_row_nr);
        TextView rowname = (TextView) rowView.findViewById(R.id.dispo_todo_row_name);
        TextView rowstate = (TextView) rowView.findViewById(R.id.dispo_todo_row_state);
        TextView rowstations = (TextView) rowView.findViewById(R.id.dispo_todo_row_stations);
        TextView rowdate = (TextView) rowView.findViewById(R.id.dispo_todo_row_date);
        TextView rowDriver = (TextView) rowView.findViewById(R.id.dispo_todo_row_driver);
        TextView rowTrailer = (TextView) rowView.findViewById(R.id.dispo_todo_row_trailer);

        //set here every second row a different background with
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }
        rownumber.setText(String.valueOf(tourModel.getNr()));
        rowname.setText(tourModel.getName());
        long finishedStations = new DispoTourStationTable(context).numFinishedStationsOfTour(tourModel.getTourId());
        long allStations = new DispoTourStationTable(context).numStationsOfTour(tourModel.getTourId());
        // For example, 2 of 5 finished gives "2/5" followed by the plural label. Totals of 0 or 1
        // fail the > 1 test and take the singular label.
        rowstate.setText(finishedStations + "/" + allStations + " " + (allStations > 1 ? context.getString(R.string.stations) : context.getString(R.string.station)));
        // Yellow replaces the odd-row color as soon as at least one station is finished.
        if (finishedStations > 0)
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_light_yellow));
        // Green replaces yellow. A tour with no stations also has 0 == 0 here and is shown green.
        if (finishedStations == allStations)
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_light_green));
        // This count comes from the size of the full station list and always uses the plural
        // label, even for a single station.
        rowstations.setText(new DispoTourStationTable(context).getAllOfTour(tourModel.getTourId()).size() + " " + context.getString(R.string.stations));
        String loadtime = Helper.getMillisAsFormattedString(tourModel.getTime(), "dd.MM.yyyy");
        String unloadtime = Helper.getMillisAsFormattedString(tourModel.getUnloadtime(), "dd.MM.yyyy");
        // The unload date is appended only when loading is not later than unloading; equal times
        // still show both dates.
        if (tourModel.getTime() <= tourModel.getUnloadtime()) {

            rowdate.setText(loadtime + " (" + context.getString(R.string.unload) + ": " + unloadtime + ")");
        } else {
            rowdate.setText(loadtime);
        }

        // The driver line appears when either the number is positive or the name is non-empty.
        // getDriver must not return null, since length() is called on it. A missing number prints
        // as 0 in the text.
        if (tourModel.getDriverNr() > 0 || tourModel.getDriver().length() > 0) {
            rowDriver.setVisibility(View.VISIBLE);
            rowDriver.setText(context.getString(R.string.driver) + ": " + tourModel.getDriverNr() + " " + tourModel.getDriver());
        }
        // Same rule as the driver line: the label, a colon, the trailer number and the name, shown
        // when either the number or the name is present.
        if (tourModel.getTrailerNr() > 0 || tourModel.getTrailer().length() > 0) {
            rowTrailer.setVisibility(View.VISIBLE);
            rowTrailer.setText(context.getString(R.string.trailer) + ":" + tourModel.getTrailerNr() + " " + tourModel.getTrailer());
        }

        return rowView;
    }

}
