/*
 * Builds one list row per weighing record: it fills the row's text views from the model and styles
 * them by project settings, device ownership and row position. Settings are read from the context
 * on every call, so a changed setting shows up as soon as rows are rebuilt. The last background
 * colour set wins, so a record from this device turns light green even on an odd row. Records
 * owned by another positive device number are struck through instead.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.weighing.enums.State;
import ch.dornevik.xmobile.module.weighing.models.WeighingModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

public class WeighingArrayAdapter extends ArrayAdapter<WeighingModel> {
    private final Context context;
    /**
     * Same list instance handed to the superclass, so getView indexes exactly the items the
     * adapter counts.
     */
    private final List<WeighingModel> values;


    public WeighingArrayAdapter(Context context, List<WeighingModel> values) {
        super(context, R.layout.weighing_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.weighing_list_row, parent, false);

        WeighingModel entity = values.get(position);

        TextView noTaraText = rowView.findViewById(R.id.weighing_list_row_no_tara);
        View typeColor = rowView.findViewById(R.id.weighing_list_row_type_color);
        TextView nrText = rowView.findViewById(R.id.weighing_list_row_nr);
        TextView typeText = rowView.findViewById(R.id.weighing_list_row_type);
        TextView vehicleText = rowView.findViewById(R.id.weighing_list_row_vehicle);
        TextView materialText = rowView.findViewById(R.id.weighing_list_row_material);
        TextView quantityText = rowView.findViewById(R.id.weighing_list_row_quantity);
        TextView excavationText = rowView.findViewById(R.id.weighing_list_row_excavation);

        // Only hides the view; the excavation text is still filled in further down.
        if (!Settings.isAushubdeklarationEnabled(context)) {
            excavationText.setVisibility(View.GONE);
        }

        TextView constructionAreaText = rowView.findViewById(R.id.weighing_list_row_constructionArea);
        TextView customerText = rowView.findViewById(R.id.weighing_list_row_customer);
        TextView noteText = rowView.findViewById(R.id.weighing_list_row_note);

        // Odd positions get the alternate background, e.g. position 3 does and position 2 keeps
        // the layout default; a device match below overrides this.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_each_second_row_background));
        }

        // Only this project shows the no-tara marker and the type colour bar; for every other
        // project the bar is hidden and the type text keeps its layout colour.
        if (Settings.getProject(context) == Project.MUELLERKIES) {
            // The marker needs all three: no positive vehicle nr, no positive tara weight, and a
            // non-empty rapport nr.
            if (entity.getVehicleNr() <= 0 && entity.getTaraWeight() <= 0 && !entity.getRapportNr().isEmpty()) {
                noTaraText.setVisibility(View.VISIBLE);
            }

            // Case-insensitive substring test, so any type text containing "holen" takes this
            // branch: red when complete and still open, blue otherwise.
            if (entity.getWeighingType().toLowerCase().contains("holen")) {
                if (entity.getState() == State.COMPLETE && entity.isOpen()) {
                    typeText.setTextColor(ContextCompat.getColor(context, R.color.dornevik_red));
                    typeColor.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_red));
                } else {
                    typeText.setTextColor(ContextCompat.getColor(context, R.color.dornevik_blue));
                    typeColor.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_blue));
                }

            } else {
                // Any other type starts yellow, and the "bringen" check can turn it red, which
                // needs a complete, open record that has no rapport nr.
                typeText.setTextColor(ContextCompat.getColor(context, R.color.dornevik_yellow));
                typeColor.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_yellow));
                if (entity.getWeighingType().toLowerCase().contains("bringen") && entity.getState() == State.COMPLETE && entity.getRapportNr().isEmpty() && entity.isOpen()) {
                    typeText.setTextColor(ContextCompat.getColor(context, R.color.dornevik_red));
                    typeColor.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_red));
                }
            }

        } else {
            typeColor.setVisibility(View.GONE);
        }

        // Hidden only; the quantity text is still set and struck through like the others.
        if (Settings.getProject(context)==Project.ZUERCHER) {
            quantityText.setVisibility(View.GONE);
        }

        // Equality is tested first, so this device's own records are never struck through; a
        // deviceNr of zero or below that doesn't match leaves the row unchanged.
        if (entity.getDeviceNr() == Settings.getDeviceId(context)) {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.dornevik_light_green));
        } else if (entity.getDeviceNr() > 0) {
            // draw strike-through line
            nrText.setPaintFlags(nrText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            typeText.setPaintFlags(typeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vehicleText.setPaintFlags(vehicleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            materialText.setPaintFlags(materialText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            quantityText.setPaintFlags(quantityText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            constructionAreaText.setPaintFlags(constructionAreaText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            customerText.setPaintFlags(customerText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            noteText.setPaintFlags(noteText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Plate is wrapped only when present, e.g. vehicle 12, plate "X1", description "D" gives
        // "12 (X1) D", and an empty plate gives "12 D".
        String license_plate_text = !entity.getLicensePlate().isEmpty() ? " (" + entity.getLicensePlate() + ")" : "";

        nrText.setText(String.valueOf(entity.getNr()));
        typeText.setText(entity.getWeighingType());
        vehicleText.setText(entity.getVehicleNr() + license_plate_text + " " + entity.getVehicleDescription());
        excavationText.setText("A: " + entity.getExcavation().getValue());
        materialText.setText(entity.getMaterialNr() + " " + entity.getMaterialDescription());
        // Tonnes and cubic metres share one line, both formatted by Helper.floatToString with 3 as
        // the second argument.
        quantityText.setText(Helper.floatToString(entity.getQuantityTo(), 3) + "To. / " +
                Helper.floatToString(entity.getQuantityM3(), 3) + "m3");
        // The construction area address is built by Helper.getAddress with ", " as separator,
        // passing empty strings for the two slots this row doesn't use.
        constructionAreaText.setText("B: " + Helper.getAddress(", ", entity.getConstructionAreaNr(), entity.getConstructionAreaDescription(), "", "",
                entity.getConstructionAreaStreet(), entity.getConstructionAreaZip(), entity.getConstructionAreaPlace(), entity.getConstructionAreaCountry()));

        // Customer nr is turned into a string for the same address helper, with empty strings for
        // the unused slots.
        customerText.setText("K: " + Helper.getAddress(", ", String.valueOf(entity.getCustomerNr()), "", entity.getCustomerName(), "", entity.getCustomerStreet(),
                entity.getCustomerZip(), entity.getCustomerPlace(), entity.getCustomerCountry()));

        noteText.setText(entity.getNote());
        // Checks the text after it is set, so an empty note removes the line from the row.
        if (noteText.getText().toString().isEmpty()) noteText.setVisibility(View.GONE);
        return rowView;
    }

}
