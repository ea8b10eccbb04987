/*
 * Renders the stations of a tour as rows with a load or unload icon, the tour number with the
 * station position, a state text, the address and the scheduled time. The tour number is looked up
 * for each row through DispoTourTable using the station's tour id. Odd rows get the alternate
 * color, and both completed states then overwrite it with green. For one configured project, times
 * other than midnight are emphasized in bold red.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.enums.MovementType;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

public class DispoTourStationsArrayAdapter extends ArrayAdapter<DispoTourStationModel> {

    private final Context context;
    private final List<DispoTourStationModel> values;

    public DispoTourStationsArrayAdapter(Context context, List<DispoTourStationModel> values) {
        super(context, R.layout.dispo_tourstations_row, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dispo_tourstations_row, parent, false);
        DispoTourStationModel stationModel = values.get(position);

        ImageView rowIcon = (ImageView) rowView.findViewById(R.id.dispo_stations_row_icon);
        TextView rowNumber = (TextView) rowView.findViewById(R.id.dispo_stations_row_position);
        TextView rowState = (TextView) rowView.findViewById(R.id.dispo_stations_row_state);
        TextView rowAddress = (TextView) rowView.findViewById(R.id.dispo_stations_row_address);
        TextView rowTime = (TextView) rowView.findViewById(R.id.dispo_stations_row_time);

        //set here every second row a different background with
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }
        //highlight finished stations
        if(stationModel.getState() == StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT || stationModel.getState() == StationState.ABGESCHLOSSEN)
            rowView.setBackgroundColor(context.getResources().getColor(R.color.dornevik_light_green));

        // This is a fresh table lookup for every row. When no tour matches, the number part shows
        // 0, for example "0/3" for position 3.
        DispoTourModel tourModel = new DispoTourTable(context).getWithDispoTourId(stationModel.getTourId());
        rowNumber.setText((tourModel != null ? tourModel.getNr() : 0) + "/" + stationModel.getPosition());
        // Any movement type other than LOAD gets the unload icon.
        if (stationModel.getMovementType() == MovementType.LOAD) {
            rowIcon.setImageResource(R.drawable.load);
        } else {
            rowIcon.setImageResource(R.drawable.unload);
        }
        rowState.setText(StationState.getTextFromState(context, stationModel.getState()));
        rowAddress.setText(getAddress(stationModel));

        //highlight stations with a fixed time
        if(Settings.getProject(context) == Project.SPRUENGLI) {
            String stationTime = Helper.getMillisAsFormattedString(stationModel.getTime(), "HH:mm");
            if(!stationTime.equals("00:00")){
                rowTime.setTypeface(null, Typeface.BOLD);
                rowTime.setTextColor(Color.RED);
            }
        }
        // The time text is set for every project; the clock string is appended directly after
        // HH:mm with no space.
        rowTime.setText(Helper.getMillisAsFormattedString(stationModel.getTime(), "HH:mm") + context.getString(R.string.clock));

        return rowView;
    }

    /**
     * Builds the station address through Helper.getAddress using ", " as separator, from name,
     * second name, street, zip, place and country.
     */
    private String getAddress(DispoTourStationModel station) {
        return Helper.getAddress(", ", "", "", station.getName(), station.getName2(), station.getStreet(), station.getZip(), station.getPlace(), station.getCountry());
    }
}
