/*
 * Builds one list row per order header, showing number and type, state, vehicle and/or person,
 * date and time window, and customer, load and unload addresses. getView asks the three private
 * helpers, which read login settings, whether to show the vehicle line, the person line or both,
 * and which of them sets the colour of the side beam. Vehicle and person details are looked up by
 * number in their tables for each row. When no record is found, the row falls back to the bare
 * number or a placeholder text. A fresh row is inflated on every call, so nothing carries over
 * from one row to the next.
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
import ch.dornevik.xmobile.databasehandler.PersonTable;
import ch.dornevik.xmobile.databasehandler.VehicleTable;
import ch.dornevik.xmobile.databasehandler.model.PersonModel;
import ch.dornevik.xmobile.databasehandler.model.VehicleModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.models.OrderHeaderModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

public class OrdersHeaderArrayAdapter extends ArrayAdapter<OrderHeaderModel> {
    /**
     * Used to reach the inflater, resources, strings, settings and tables while rows are built.
     */
    private final Context context;
    /**
     * The same list handed to the superclass, kept by reference and read by position in getView.
     */
    private final List<OrderHeaderModel> values;

    public OrdersHeaderArrayAdapter(Context context, List<OrderHeaderModel> values) {
        super(context, R.layout.orders_header_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.orders_header_list_row, parent, false);
        OrderHeaderModel currentOrder = values.get(position);

        View colorBeam = (View) rowView.findViewById(R.id.orders_header_list_row_colorbeam);
        TextView textViewNr = (TextView) rowView.findViewById(R.id.orders_header_list_row_nr);
        TextView textViewState = (TextView) rowView.findViewById(R.id.orders_header_list_row_state);
        TextView textViewVehicle = (TextView) rowView.findViewById(R.id.orders_header_list_row_vehicle);
        TextView textViewPerson = (TextView) rowView.findViewById(R.id.orders_header_list_row_person);
        TextView textViewTime = (TextView) rowView.findViewById(R.id.orders_header_list_row_time);
        TextView textViewCustomer = (TextView) rowView.findViewById(R.id.orders_header_list_row_customer);
        TextView textViewLoad = (TextView) rowView.findViewById(R.id.orders_header_list_row_load);
        TextView textViewUnload = (TextView) rowView.findViewById(R.id.orders_header_list_row_unload);

        //color the row, to see every second
        if (position%2 != 0) {
            // Only odd positions get the stripe colour; since each row is inflated anew, even rows
            // keep the layout's own background without any reset.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // The person test runs first, so when both lines are shown the beam follows the person.
        // When the person is hidden, isWithVehicle was true, so the vehicle branch runs and the
        // beam always gets a colour. Green means the order's number equals the stored fixed login
        // value, grey means another number above 0, and light grey means 0 or less.
        if (isPersonVisibile(context)) {
            if (currentOrder.getPersonNr() == Settings.getLoginDriverFix(context)) {
                colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_green));
            } else {
                if (currentOrder.getPersonNr() > 0) {
                    colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_grey));
                } else {
                    colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_light_grey));
                }
            }
        } else if (isVehicleVisible(context)) {
            if (currentOrder.getVehicleNr() == Settings.getLoginVehicleFix(context)) {
                colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_green));
            } else {
                if (currentOrder.getVehicleNr() > 0) {
                    colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_grey));
                } else {
                    colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_light_grey));
                }
            }
        }

        // The order number, then " / ", then whatever text Order.getTypeText returns for the type
        // code.
        textViewNr.setText(currentOrder.getNr() + " / " + Order.getTypeText(context, currentOrder.getType()));
        textViewState.setText(DetailState.getTextFromState(context, currentOrder.getState()));

        // A colour id of 0 or less leaves the layout's text colour; otherwise the id is resolved
        // through ContextCompat.
        if (DetailState.getColorOfStatus(currentOrder.getState()) > 0) {
            textViewState.setTextColor(ContextCompat.getColor(context, DetailState.getColorOfStatus(currentOrder.getState())));
        }

        //hide vehicle and person if not configured
        textViewVehicle.setVisibility(View.GONE);

        if (isVehicleVisible(context)) {

            textViewVehicle.setVisibility(View.VISIBLE);
            VehicleModel vehicle = new VehicleTable(context).get(currentOrder.getVehicleNr());
            if (vehicle != null) {
                // A vehicle with nr 5, title T and plate P reads "5, T (P)"; an empty plate drops
                // the parenthesis.
                textViewVehicle.setText(vehicle.getNr() + ", " + vehicle.getTitle() + (vehicle.getLicensePlate().isEmpty() ? "" : (" (" + vehicle.getLicensePlate() + ")")));
            } else {
                // No stored vehicle: a positive number is shown bare, while 0 or less shows the
                // no_vehicle text.
                textViewVehicle.setText(currentOrder.getVehicleNr() > 0 ? String.valueOf(currentOrder.getVehicleNr()) : getContext().getString(R.string.no_vehicle));
            }
        }

        textViewPerson.setVisibility(View.GONE);

        if (isPersonVisibile(context)) {

            textViewPerson.setVisibility(View.VISIBLE);
            PersonModel person = new PersonTable(context).get(currentOrder.getPersonNr());
            if (person != null) {
                // Reads as number, forename and last name, e.g. "7, F L".
                textViewPerson.setText(person.getNr() + ", " + person.getForename() + ' ' + person.getLastname());
            } else {
                // Same fallback as for the vehicle: a bare positive number, or the no_person text
                // for 0 or less.
                textViewPerson.setText(currentOrder.getPersonNr() > 0 ? String.valueOf(currentOrder.getPersonNr()) : getContext().getString(R.string.no_person));
            }
        }

        textViewTime.setText("");
        textViewTime.setText(Helper.getMillisAsFormattedString(currentOrder.getDate(), "dd.MM.yy"));
        // A set from time appends " HH:mm" after the date, and a to time appends " - HH:mm" only
        // inside this branch, so an order with a to time but no from time shows just the date.
        if (Helper.isTimeSet(currentOrder.getTimeFrom())) {
            textViewTime.append(" " + Helper.getMillisAsFormattedString(currentOrder.getTimeFrom(), "HH:mm"));
            if (Helper.isTimeSet(currentOrder.getTimeTo())) {
                textViewTime.append(" - " + Helper.getMillisAsFormattedString(currentOrder.getTimeTo(), "HH:mm"));
            }
        }

        // Helper.getAddress gets ", " as separator plus the customer number, name, street, zip and
        // city, with empty strings in the other slots.
        textViewCustomer.setText(context.getString(R.string.customer_shortcode) + ": "
                + Helper.getAddress(
                        ", ",
                        String.valueOf(currentOrder.getCustomerNr()),
                        "",
                        currentOrder.getCustomerNameForename(),
                        "",
                        currentOrder.getCustomerStreet(),
                        currentOrder.getCustomerZip(),
                        currentOrder.getCustomerCity(),
                        ""));
        // Load and unload pass empty strings in the first two slots, then their own two names,
        // street, zip, city and country.
        textViewLoad.setText("L: " + Helper.getAddress(", ", "", "", currentOrder.getLoadName1(), currentOrder.getLoadName2(), currentOrder.getLoadStreet(), currentOrder.getLoadZip(), currentOrder.getLoadCity(), currentOrder.getLoadCountry()));
        textViewUnload.setText("A: " + Helper.getAddress(", ", "", "", currentOrder.getUnloadName1(), currentOrder.getUnloadName2(), currentOrder.getUnloadStreet(), currentOrder.getUnloadZip(), currentOrder.getUnloadCity(), currentOrder.getUnloadCountry()));

        return rowView;
    }

    /**
     * True under a vehicle login, and also when
     * Settings.isOrdertransmissionConsiderPersonFromOrder is set. In that second case the vehicle
     * line appears alongside the person line.
     */
    private boolean isVehicleVisible(Context context) {
        if (isWithVehicle(context)) {
            return true;
        } else if (Settings.isOrdertransmissionConsiderPersonFromOrder(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The exact negation of isWithVehicle. Together with isVehicleVisible, this means at least one
     * of person and vehicle is always shown.
     */
    private boolean isPersonVisibile(Context context) {
        if (isWithVehicle(context)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A vehicle login counts as set when Settings.isLoginVehicle is true or the stored fixed login
     * vehicle number is above 0.
     */
    private boolean isWithVehicle(Context context) {
        if (Settings.isLoginVehicle(context) || Settings.getLoginVehicleFix(context) > 0) {
            return true;
        } else {
            return false;
        }
    }
}
