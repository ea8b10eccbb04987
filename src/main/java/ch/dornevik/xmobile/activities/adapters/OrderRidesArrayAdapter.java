/*
 * Builds one list row per ride of an order. It combines the ride's own fields with data looked up
 * per row from the order-effort and order-times tables. getView inflates a fresh row and fills in
 * the label, quantity and effort title. For each time type (load, unload, wait, pause) it then
 * queries the times table through the four small getters and either writes a value or hides the
 * wrapping layout. Load and unload show their first matching entry formatted by getTimesAsString,
 * and wait and pause show a minute total in hours; any part whose data is absent is collapsed with
 * GONE instead of being left blank.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;

import java.util.List;

public class OrderRidesArrayAdapter extends ArrayAdapter<OrderRideModel> {
    private final Context context;
    /**
     * The list passed to the superclass; getView indexes it directly by position.
     */
    private final List<OrderRideModel> rides;

    public OrderRidesArrayAdapter(Context context, List<OrderRideModel> rides) {
        super(context, R.layout.order_detail_rides_row, rides);
        this.context = context;
        this.rides = rides;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each hide below acts on a fresh view and never
        // has to be reset for a later row.
        View rowView = inflater.inflate(R.layout.order_detail_rides_row, parent, false);

        OrderRideModel ride = rides.get(position);

        RelativeLayout loadTimeWrapper = (RelativeLayout) rowView.findViewById(R.id.order_detail_rides_row_loadtime_wrapper);
        RelativeLayout unloadTimeWrapper = (RelativeLayout) rowView.findViewById(R.id.order_detail_rides_row_unloadtime_wrapper);
        RelativeLayout waitTimeWrapper = (RelativeLayout) rowView.findViewById(R.id.order_detail_rides_row_waittime_wrapper);
        RelativeLayout pauseTimeWrapper = (RelativeLayout) rowView.findViewById(R.id.order_detail_rides_row_pausetime_wrapper);
        RelativeLayout deliveryNoteWrapper = (RelativeLayout) rowView.findViewById(R.id.order_detail_rides_row_deliverynote_wrapper);

        TextView label = (TextView) rowView.findViewById(R.id.order_detail_rides_row_label);
        TextView quantity = (TextView) rowView.findViewById(R.id.order_detail_rides_row_quantity);
        TextView orderEffortTitle = (TextView) rowView.findViewById(R.id.order_detail_rides_row_order_effort_title);
        TextView loadTimeTV = (TextView) rowView.findViewById(R.id.order_detail_rides_row_loadtime);
        TextView unloadTimeTV = (TextView) rowView.findViewById(R.id.order_detail_rides_row_unloadtime);
        TextView deliveryNoteLabelTV = (TextView) rowView.findViewById(R.id.order_detail_rides_row_deliverynote_label);
        TextView deliveryNoteTV = (TextView) rowView.findViewById(R.id.order_detail_rides_row_deliverynote);
        TextView waitTimeTV = (TextView) rowView.findViewById(R.id.order_detail_rides_row_waittime);
        TextView pauseTimeTV = (TextView) rowView.findViewById(R.id.order_detail_rides_row_pausetime);

        // Odd positions (1, 3, 5 ...) get the shaded background and even ones keep the layout
        // default, giving alternating stripes.
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // The label is the localized ride string plus the ride number; the quantity goes through
        // Helper.floatToString with 3 as its second argument.
        label.setText(context.getString(R.string.ride) + " " + ride.getNr());
        quantity.setText(Helper.floatToString(ride.getQuantity(), 3));

        // The effort is looked up by the ride's server id on every row. A null result hides the
        // title view rather than leaving an empty text.
        OrderEffortModel orderEffort = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
        if (orderEffort != null) {
            orderEffortTitle.setText(orderEffort.getTitle());
        } else {
            orderEffortTitle.setVisibility(View.GONE);
        }

        // Only the first load entry is displayed, even when the table returns several for this
        // ride; an empty result hides the whole load row.
        List<OrderTimesModel> loadTime = getLoadTimes(ride);
        if (loadTime.isEmpty()) {
            loadTimeWrapper.setVisibility(View.GONE);
        } else {
            loadTimeTV.setText(getTimesAsString(loadTime.get(0)));
        }

        List<OrderTimesModel> unloadTime = getUnloadTimes(ride);
        if (unloadTime.isEmpty()) {
            unloadTimeWrapper.setVisibility(View.GONE);
        } else {
            unloadTimeTV.setText(getTimesAsString(unloadTime.get(0)));
        }

        // The wait total comes from Helper.getMinutesFromOrderTimes over the whole list and is
        // shown through Helper.getTimeAsString with an "h" suffix. A total of 0 or less hides the
        // row.
        List<OrderTimesModel> waitTime = getWaitTimes(ride);
        if (Helper.getMinutesFromOrderTimes(waitTime) > 0) {
            waitTimeTV.setText(Helper.getTimeAsString(Helper.getMinutesFromOrderTimes(waitTime)) + "h");
        } else {
            waitTimeWrapper.setVisibility(View.GONE);
        }

        List<OrderTimesModel> pauseTime = getPauseTimes(ride);
        if (Helper.getMinutesFromOrderTimes(pauseTime) > 0) {
            pauseTimeTV.setText(Helper.getTimeAsString(Helper.getMinutesFromOrderTimes(pauseTime)) + "h");
        } else {
            pauseTimeWrapper.setVisibility(View.GONE);
        }

        // An empty delivery note number hides both its label and its value, since both sit in the
        // same wrapper.
        if (ride.getDeliveryNoteNr().isEmpty()) {
            deliveryNoteWrapper.setVisibility(View.GONE);
        } else {
            deliveryNoteTV.setText(ride.getDeliveryNoteNr());
        }

        return rowView;
    }

    /**
     * Each getter opens a new OrderTimesTable and filters by order number, time type and ride
     * number, so entries from other rides of the same order are left out.
     */
    private List<OrderTimesModel> getLoadTimes(OrderRideModel orderRide) {
        return new OrderTimesTable(context).getAllFromOrder(orderRide.getOrderNr(), TimeTypeOrder.LOADTIME, orderRide.getNr());
    }

    private List<OrderTimesModel> getUnloadTimes(OrderRideModel orderRide) {
        return new OrderTimesTable(context).getAllFromOrder(orderRide.getOrderNr(), TimeTypeOrder.UNLOADTIME, orderRide.getNr());
    }

    private List<OrderTimesModel> getWaitTimes(OrderRideModel orderRide) {
        return new OrderTimesTable(context).getAllFromOrder(orderRide.getOrderNr(), TimeTypeOrder.WAITTIME, orderRide.getNr());
    }

    private List<OrderTimesModel> getPauseTimes(OrderRideModel orderRide) {
        return new OrderTimesTable(context).getAllFromOrder(orderRide.getOrderNr(), TimeTypeOrder.PAUSETIME, orderRide.getNr());
    }

    /**
     * Formats one time span. When start and end have equal dd.MM.yy strings the end is shortened
     * to HH:mm, so a single-day span from 08:00 to 10:30 yields the start date and 08:00, a
     * hyphen, then just 10:30.
     */
    private String getTimesAsString(OrderTimesModel orderTimes) {
        boolean onlyTime = false;

        String date1 = Helper.getMillisAsFormattedString(orderTimes.getStartTime(), "dd.MM.yy");
        String date2 = Helper.getMillisAsFormattedString(orderTimes.getEndTime(), "dd.MM.yy");
        if (date1.equals(date2)) {
            onlyTime = true;
        }

        String startTime = "";
        String endTime = "";
        // A timestamp of 0 or below counts as unset and contributes an empty string.
        if (orderTimes.getStartTime() > 0) {
            startTime = Helper.getMillisAsFormattedString(orderTimes.getStartTime(), "dd.MM.yy HH:mm");
        }
        if (orderTimes.getEndTime() > 0) {
            endTime = Helper.getMillisAsFormattedString(orderTimes.getEndTime(), onlyTime ? "HH:mm" : "dd.MM.yy HH:mm");
        }

        // With one side missing, no hyphen is added and only the set value is returned; with both
        // missing the result is empty.
        if (startTime.isEmpty() || endTime.isEmpty()) {
            return startTime + endTime;
        } else {
            return startTime + "-" + endTime;
        }
    }
}
