/*
 * Shows fuel tank entries in a searchable list and turns each entry's cost type, tank station and
 * vehicle numbers into names by querying their tables while the row is built. Two references are
 * kept: originalValues, the full list given at construction, and values, which count, item, id and
 * row lookups all read. getFilter hands out one lazily created filter that matches booking text
 * off the UI thread. Its result then replaces values and refreshes the list, so the list held by
 * the superclass is never narrowed.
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
import ch.dornevik.xmobile.databasehandler.CostTypeTable;
import ch.dornevik.xmobile.databasehandler.TankstationTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.CostTypeModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.databasehandler.model.TankstationModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class TanksArrayAdapter extends ArrayAdapter<TankModel> {
    private final Context context;
    /**
     * Currently displayed list. Each filter result replaces it, so it is either the original list
     * itself or a new list of matches.
     */
    private List<TankModel> values;
    /**
     * Full unfiltered list. Every search starts from it, so both narrowing and widening the search
     * text work.
     */
    private final List<TankModel> originalValues;
    private Filter filter;

    public TanksArrayAdapter(Context context, List<TankModel> values) {
        super(context, R.layout.tanks_list_row, values);
        this.context = context;
        this.values = values;
        this.originalValues = values;
    }

    /**
     * getCount, getItem and getItemId are overridden so the list view sees the filtered values
     * rather than the list the superclass was built with.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public TankModel getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from TankModel's hashCode, so entries with equal hashes share an id.
        return values.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.tanks_list_row, parent, false);

        TankModel tankModel = values.get(position);

        // Every row does fresh lookups in the cost type and tank station tables. Either lookup may
        // return null, which hides the matching label further down.
        CostTypeModel costTypeModel = new CostTypeTable(context).get(tankModel.getCostTypeNr());
        TankstationModel tankstationModel = new TankstationTable(context).get(tankModel.getTankstationNr());

        View colorBeam = (View) rowView.findViewById(R.id.tanks_list_row_colorbeam);
        TextView textViewDate = (TextView) rowView.findViewById(R.id.tanks_list_row_date);
        TextView textViewNr = (TextView) rowView.findViewById(R.id.tanks_list_row_nr);
        TextView textViewVehicle = (TextView) rowView.findViewById(R.id.tanks_list_row_vehicle);
        TextView textViewQuantity = (TextView) rowView.findViewById(R.id.tanks_list_row_quantity);
        TextView textViewAmount = (TextView) rowView.findViewById(R.id.tanks_list_row_amount);
        TextView textViewKm = (TextView) rowView.findViewById(R.id.tanks_list_row_km);
        TextView textViewCostType = (TextView) rowView.findViewById(R.id.tanks_list_row_costtype);
        TextView textViewTankstation = (TextView) rowView.findViewById(R.id.tanks_list_row_tankstation);

        TextView textViewRapportNr = (TextView) rowView.findViewById(R.id.tanks_list_row_rapportnr);
        TextView textViewBookingText = (TextView) rowView.findViewById(R.id.tanks_list_row_bookingtext);

        if (tankModel.isSendToServer()) { //if it is a local entry (not sent to the server)
            colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_grey));
        } else {
            colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_green));
        }

        // Odd positions get the alternate background, even ones keep the default.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        textViewDate.setText(Helper.getMillisAsFormattedString(tankModel.getDate(), "dd.MM.yyyy"));
        // A number of zero or below leaves the field blank instead of showing 0.
        textViewNr.setText(tankModel.getNr() > 0 ? String.valueOf(tankModel.getNr()) : "");

        // Vehicle lookup for this entry. When it finds nothing, the raw vehicle number is shown
        // with the vehicle label in parentheses.
        VehicleModel vehicleModel = new VehicleTable(context).get(tankModel.getVehicleNr());

        if (vehicleModel != null) {
            // Number and title, plus the licence plate in parentheses only when the plate is
            // non-empty.
            textViewVehicle.setText(vehicleModel.getNr()
                    + " "
                    + vehicleModel.getTitle()
                    + " " + (vehicleModel.getLicensePlate().isEmpty() ? "" : " (" + vehicleModel.getLicensePlate() + ")"));
        } else {
            textViewVehicle.setText(tankModel.getVehicleNr()
                    + " ("
                    + context.getString(R.string.vehicle)
                    + ")");
        }

        // Quantity with three decimals. The unit is appended only when the cost type lookup
        // succeeded.
        textViewQuantity.setText(
                Helper.floatToString(tankModel.getQuantity(), 3)
                        + (costTypeModel != null ? " "
                        + costTypeModel.getUnit() : ""));

        // Only positive amounts are shown, with two decimals and a fixed CHF net-of-VAT suffix;
        // zero or a negative amount leaves the field empty.
        textViewAmount.setText(tankModel.getAmount() > 0 ?
                Helper.floatToString(tankModel.getAmount(), 2) + " CHF exkl. MWST."
                : "");

        textViewKm.setText(tankModel.getKm() + " " + context.getString(R.string.km));

        // A missing lookup sets its TextView to GONE, so the row takes no space for it.
        if (costTypeModel != null) {
            textViewCostType.setText(costTypeModel.getName());
        } else {
            textViewCostType.setVisibility(View.GONE);
        }

        if (tankstationModel != null) {
            textViewTankstation.setText(tankstationModel.getName());
        } else {
            textViewTankstation.setVisibility(View.GONE);
        }

        // isEmpty is called directly, so a null rapport number or booking text would throw. An
        // empty value hides the field.
        if (!tankModel.getRapportNr().isEmpty()) {
            textViewRapportNr.setText(tankModel.getRapportNr());
        } else {
            textViewRapportNr.setVisibility(View.GONE);
        }

        if (!tankModel.getBookingText().isEmpty()) {
            textViewBookingText.setText(tankModel.getBookingText());
        } else {
            textViewBookingText.setVisibility(View.GONE);
        }

        textViewVehicle.setVisibility(View.GONE);


        return rowView;
    }

    /**
     * The filter is created once and reused on every call.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TanksFilter();
        }

        return filter;
    }

    /**
     * Keeps entries whose booking text contains the typed text, ignoring case.
     */
    private class TanksFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs this off the UI thread. A null or empty constraint returns the full
            // original list.
            FilterResults results = new FilterResults();

            //perform the filtering
            if (constraint == null || constraint.length() == 0) {
                // Returns the original list object itself, not a copy, so clearing the search
                // makes values and originalValues the same list again.
                results.values = originalValues;
                results.count = originalValues.size();
            } else {
                // Example: the constraint "diesel" keeps an entry with booking text "Diesel Lager"
                // and drops one with "Benzin". Both sides are lowercased with the default locale.
                List<TankModel> filterList = new ArrayList<TankModel>();

                for (TankModel tankModel : originalValues) {
                    if (tankModel.getBookingText().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(tankModel);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //results are the values, return to the main list
            values = (List<TankModel>) results.values;

            // publishResults runs on the UI thread. values is swapped first, so the notified view
            // redraws against the new data.
            notifyDataSetChanged();
        }
    }
}
