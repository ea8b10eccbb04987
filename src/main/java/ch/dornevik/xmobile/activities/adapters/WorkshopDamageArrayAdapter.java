/*
 * Renders workshop damage records as list rows. Each row shows nr and title, a start date, an
 * optional note and the repair types, plus a colour bar keyed to the record's state. Odd rows get
 * the alternate background.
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
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class WorkshopDamageArrayAdapter extends ArrayAdapter<WorkshopDamageModel> {
    private final Context context;
    private final List<WorkshopDamageModel> values;

    public WorkshopDamageArrayAdapter(Context context, List<WorkshopDamageModel> values) {
        super(context, R.layout.workshop_damage_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.workshop_damage_list_row, parent, false);
        WorkshopDamageModel entity = values.get(position);

        /*** defining objects ***/
        View color_bar = rowView.findViewById(R.id.workshop_damage_list_row_colorbeam);
        TextView nr_title = rowView.findViewById(R.id.workshop_damage_list_row_nr_title);
        TextView date = rowView.findViewById(R.id.workshop_damage_list_row_date);
        TextView note = rowView.findViewById(R.id.workshop_damage_list_row_note);
        TextView repairtypes = rowView.findViewById(R.id.workshop_damage_list_row_repairtypes);

        /*** set list colors ***/
        if (position % 2 != 0) rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));

        /*** set color beam ***/
        switch (entity.getState()){
            // Only RECEIVED is green; every other state, including any added later, falls to grey.
            case RECEIVED:
                color_bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_green));
                break;
            default:
                color_bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_grey));
        }

        // Accumulates the repair type titles for the loop below.
        String strRepairtypes = "";
        nr_title.setText(entity.getNr() + " / " + entity.getTitle());
        // dateFrom is treated as epoch millis; zero or a negative value leaves the date blank
        // rather than formatting it.
        if (entity.getDateFrom()>0) {
            date.setText(Helper.getMillisAsFormattedString(entity.getDateFrom(), "dd.MM.yyyy"));
        }else{
            date.setText("");
        }
        note.setText(entity.getNote());
        // The note is set first and then hidden when empty, so an empty note takes no space in the
        // row.
        if (entity.getNote().isEmpty()) note.setVisibility(View.GONE);

        if (entity.getRepairTypes().size() > 0) {
            for (WorkshopRepairTypeModel repairType : entity.getRepairTypes()) {
                // A separator goes only before the second and later titles, e.g. "Oil" and "Brake"
                // give "Oil, Brake".
                strRepairtypes += strRepairtypes.isEmpty() ? repairType.getTitle() : ", " + repairType.getTitle();
            }
            repairtypes.setText(strRepairtypes);
        }else{
            // fall back to the single repair type field
            repairtypes.setText(entity.getRepairType());
        }
        return rowView;
    }

}
