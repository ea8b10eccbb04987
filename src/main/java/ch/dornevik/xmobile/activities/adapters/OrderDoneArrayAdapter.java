/*
 * Builds one list row per finished order: getView reads the OrderModel at the position, colours a
 * beam and the state text by its detail state, and fills order number, planned and execution time,
 * customer, construction area, first effort, drivers and first note. Per row it may query
 * OrderSkipTable for a movement type and always queries OrderEffortTable for efforts. The project
 * returned by Settings.getProject is read many times in one call and switches fonts, visibility
 * and which addresses appear; the project blocks near the end run last, so they override
 * visibility set earlier.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

public class OrderDoneArrayAdapter extends ArrayAdapter<OrderModel> {

    private final Context context;
    /**
     * The list given to super, read by position in getView.
     */
    private final List<OrderModel> values;

    public OrderDoneArrayAdapter(Context context, List<OrderModel> values) {
        super(context, R.layout.order_done_row, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.order_done_row, parent, false);

        OrderModel order = values.get(position);

        View mColorBeam = rowView.findViewById(R.id.orders_done_row_colorbeam);
        TextView mTvOrderNr = (TextView) rowView.findViewById(R.id.order_done_row_ordernr);
        TextView mTvState = (TextView) rowView.findViewById(R.id.order_done_row_state);
        TextView mTvPlannedTimeLabel = (TextView) rowView.findViewById(R.id.order_done_row_plannedtime_label);
        TextView mTvPlannedTime = (TextView) rowView.findViewById(R.id.order_done_row_plannedtime);
        TextView mTvExceutionTime = (TextView) rowView.findViewById(R.id.order_done_row_executiontime);
        TextView mTvExcecutionTimeLabel = (TextView) rowView.findViewById(R.id.order_done_row_executiontime_label);
        TextView mTvCustomer = (TextView) rowView.findViewById(R.id.order_done_row_customer);
        TextView mTvConstructionArea = (TextView) rowView.findViewById(R.id.order_done_row_constructionarea);
        TextView mTvLoadAddress = (TextView) rowView.findViewById(R.id.order_done_row_loadaddress);
        TextView mTvUnloadAddress = (TextView) rowView.findViewById(R.id.order_done_row_unloadaddress);
        TextView mTvEffort = (TextView) rowView.findViewById(R.id.order_done_row_effort);
        TextView mTvDriver = (TextView) rowView.findViewById(R.id.order_done_row_driver);
        TextView mTvNote = (TextView) rowView.findViewById(R.id.order_done_row_note);

        if (position % 2 != 0)
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));

        // The beam and the state text use the same colour resource from DetailState, so both match
        // for a given state.
        mColorBeam.setBackgroundColor(getContext().getResources().getColor(DetailState.getColorOfStatus(order.getDetailState())));

        if(Settings.getProject(context) == Project.BTW) {
            mTvPlannedTime.setTypeface(Typeface.DEFAULT_BOLD);
            mTvExceutionTime.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // The first line is "nr / type text"; movement type and mandator may be appended to it
        // below.
        mTvOrderNr.setText(order.getNr() + " / " +  Order.getTypeText(context, order.getType()));

        // The type is matched case-insensitively by substring, so any type containing "m" or "co"
        // (for example "M") gets a movement-type suffix.
        if (order.getType().toLowerCase().contains("m") || order.getType().toLowerCase().contains("co")) {
            // With no movement type stored on the order, the first skip of the order from the
            // table supplies it; with no skips nothing is appended.
            if (order.getSkipMovementType().isEmpty()){
                List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(order);

                if(!skips.isEmpty())
                    mTvOrderNr.append(" (" + skips.get(0).getMovementType().toString() + ")");

            } else
                mTvOrderNr.append(" (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")");
        }

        if (Settings.getProject(context) == Project.ZUERCHER && !order.getMandatorDescription().isEmpty())
            mTvOrderNr.append(" (" + order.getMandatorDescription() + ")");

        mTvState.setText(DetailState.getTextFromState(context, order, order.getDetailState()));

        mTvState.setTextColor(context.getResources().getColor(DetailState.getColorOfStatus(order.getDetailState())));

        // These projects hide the planned time and its label; the text is still computed below but
        // not shown.
        if ((Settings.getProject(context) == Project.ZIMMERMANN || Settings.getProject(context) == Project.DUERING || Settings.getProject(context) == Project.BTW || Settings.getProject(context) == Project.FRUTIGER)) {
            mTvPlannedTimeLabel.setVisibility(View.GONE);
            mTvPlannedTime.setVisibility(View.GONE);
        }

        mTvPlannedTime.setText("");
        // When start and end fall on the same day the end shows only the time, as in "<date> 08:00
        // - 10:30"; otherwise the end also carries its date.
        mTvPlannedTime.setText(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yy HH:mm"));
        if (Helper.isSameDate(order.getPlannedStartTime(), order.getPlannedEndTime()))
            mTvPlannedTime.append(" - " + Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "HH:mm"));
        else
            mTvPlannedTime.append(" - " + Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yy HH:mm"));

        mTvExceutionTime.setText("");

        // The result of comparing these two fixed version strings through getVersionAs16Bit
        // selects the formatting: at least "1.05.12" uses the prepared time strings, otherwise the
        // millisecond path below.
        if(Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.05.12")) {

            // ZIMMERMANN and FRUTIGER always get the "start - end" form, even with an empty start
            // string; other projects use it only when a start exists.
            if (!order.getExecutionStartTimeString().isEmpty() || Settings.getProject(context) == Project.ZIMMERMANN || Settings.getProject(context) == Project.FRUTIGER) {
                mTvExceutionTime.append(order.getExecutionStartTimeString());
                mTvExceutionTime.append(" - ");
                mTvExceutionTime.append(order.getExecutionEndTimeString());

                if ((Settings.getProject(context) == Project.ZIMMERMANN || Settings.getProject(context) == Project.FRUTIGER) && !order.getExecutionText().isEmpty()) {
                    mTvExceutionTime.append(" (" + order.getExecutionText() + ")");
                }

            } else {
                // Without a start only an end is shown, prefixed "bis " (DUERING: "bis spät. ");
                // without either, the execution line and its label are hidden.
                if (!order.getExecutionEndTimeString().isEmpty()) {
                    if (Settings.getProject(context) == Project.DUERING)
                        mTvExceutionTime.append("bis spät. " + order.getExecutionEndTimeString());
                    else
                        mTvExceutionTime.append("bis " + order.getExecutionEndTimeString());
                }
                else{
                    mTvExcecutionTimeLabel.setVisibility(View.GONE);
                    mTvExceutionTime.setVisibility(View.GONE);
                }
            }

        } else {
            // Reached only when the first comparison fails; it additionally requires the version
            // value to be at least that of "1.01.09", otherwise the execution text stays empty.
            if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.01.09")) {

                if (Helper.isTimeSet(order.getExecutionStartTimeL()) || Settings.getProject(context) == Project.ZIMMERMANN || Settings.getProject(context) == Project.FRUTIGER) {
                    // When the start time is not set (the ZIMMERMANN or FRUTIGER case) only the
                    // date is formatted; the end is appended only when it is set, time-only on the
                    // same day.
                    mTvExceutionTime.append(Helper.getMillisAsFormattedString(order.getExecutionStartTimeL(), Helper.isTimeSet(order.getExecutionStartTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy"));
                    if (Helper.isTimeSet(order.getExecutionEndTimeL())) {
                        if (Helper.isSameDate(order.getExecutionStartTimeL(), order.getExecutionEndTimeL()))
                            mTvExceutionTime.append(" - " + Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                        else
                            mTvExceutionTime.append(" - " + Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "dd.MM.yy HH:mm"));
                    }

                    if ((Settings.getProject(context) == Project.ZIMMERMANN || Settings.getProject(context) == Project.FRUTIGER) && !order.getExecutionText().isEmpty()) {
                        mTvExceutionTime.append(" (" + order.getExecutionText() + ")");
                    }

                } else {
                    // Without a set start the end time appears alone as "bis HH:mm" or, for
                    // DUERING, "bis spät. HH:mm"; with no end time either, label and value are
                    // hidden.
                    if (Helper.isTimeSet(order.getExecutionEndTimeL())) {
                        if (Settings.getProject(context) == Project.DUERING)
                            mTvExceutionTime.append("bis spät. " + Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                        else
                            mTvExceutionTime.append("bis " + Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                    }
                    else {
                        mTvExcecutionTimeLabel.setVisibility(View.GONE);
                        mTvExceutionTime.setVisibility(View.GONE);
                    }
                }

            }
        }

        String customerText = Helper.getAddress(
                ", ",
                String.valueOf(order.getCustomerNr()),
                "",
                order.getCustomerName1(),
                order.getCustomerName2(),
                order.getCustomerStreet(),
                order.getCustomerZip(),
                order.getCustomerPlace(),
                order.getCustomerCountry()
        );

        // The customer address is prefixed with the customer short code string and ": ".
        mTvCustomer.setText(context.getString(R.string.customer_shortcode) + ": " + customerText);

        String constructionAreaText = Helper.getAddress(
                ", ",
                order.getConstructionAreaNr(),
                order.getConstructionAreaDescription(),
                "",
                "",
                order.getConstructionAreaStreet(),
                order.getConstructionAreaZip(),
                order.getConstructionAreaPlace(),
                order.getConstructionAreaCountry()
        );

        mTvConstructionArea.setText(context.getString(R.string.constructionarea_shortcode) + ": " + constructionAreaText);

        // For GSCHWEND the construction-area field is filled with the unload address under the
        // unload short code instead.
        if (Settings.getProject(context) == Project.GSCHWEND) {
            String unloadText = Helper.getAddress(
                ", ",
                "",
                "",
                order.getUnloadName1(),
                order.getUnloadStreet(),
                order.getUnloadZip(),
                order.getUnloadZip(),
                order.getUnloadPlace(),
                order.getUnloadCountry()
            );

            mTvConstructionArea.setText(context.getString(R.string.unload_shortcode) + ": " + unloadText);
        }

        // Load and unload lines start hidden; only the GSCHWEND and BETSCHARTS blocks at the end
        // make them visible.
        mTvLoadAddress.setVisibility(View.GONE);
        mTvUnloadAddress.setVisibility(View.GONE);


        List<OrderEffortModel> efforts = new OrderEffortTable(context).get(order);
        // Only the first effort is used, and only when its title is not empty; otherwise the
        // effort line is hidden.
        if (efforts.size() > 0 && !efforts.get(0).getTitle().isEmpty()) {
            // DUERING shows title and note without a prefix; other projects show the effort short
            // code and the title only.
            if (Settings.getProject(context) == Project.DUERING) {
                mTvEffort.setText(efforts.get(0).getTitle() + " " + efforts.get(0).getNote());
            }
            else {
                mTvEffort.setText(context.getString(R.string.effort_shortcode) + ": " + efforts.get(0).getTitle());
            }
        } else {
            mTvEffort.setVisibility(View.GONE);
        }

        // RUEDI_ZUERCHER never shows the effort line, whatever was set above.
        if (Settings.getProject(context) == Project.RUEDI_ZUERCHER) {
            mTvEffort.setVisibility(View.GONE);
        }

        // Co-driver names are appended with " / " only when present, as in "signature /
        // co-driver".
        mTvDriver.setText(context.getString(R.string.driver_shortcode) + ": " + order.getDriverSignature()
                + (order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName())
                + (order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name()));

        // The driver line is shown only when the order's own project is ZIMMERMANN and a signature
        // exists; this uses order.getProject, not the Settings value.
        if (order.getProject() != Project.ZIMMERMANN || order.getDriverSignature().isEmpty())
            mTvDriver.setVisibility(View.GONE);

        // An exception from getText or get(0), such as on an empty text list, leaves the note
        // empty, and the next check then hides it.
        try {
            mTvNote.setText(order.getText().get(0));
        } catch (Exception e) {
            mTvNote.setText("");
        }

        if (mTvNote.getText().toString().isEmpty())
            mTvNote.setVisibility(View.GONE);

        // GSCHWEND replaces customer and construction area with separate load and unload lines
        // built from the order's load and unload names and address.
        if (Settings.getProject(context) == Project.GSCHWEND) {
            mTvCustomer.setVisibility(View.GONE);
            mTvConstructionArea.setVisibility(View.GONE);

            mTvLoadAddress.setVisibility(View.VISIBLE);
            String loadAddress = Helper.getAddress(
                                ", ",
                                "",
                                "",
                                order.getLoadName1(),
                                order.getLoadName2(),
                                order.getLoadStreet(),
                                order.getLoadZip(),
                                order.getLoadPlace(),
                                order.getLoadCountry());

            mTvLoadAddress.setText(context.getString(R.string.load_shortcode) + ": " + loadAddress);

            mTvUnloadAddress.setVisibility(View.VISIBLE);
            String unloadAddress = Helper.getAddress(
                    ", ",
                    "",
                    "",
                    order.getUnloadName1(),
                    order.getUnloadName2(),
                    order.getUnloadStreet(),
                    order.getUnloadZip(),
                    order.getUnloadPlace(),
                    order.getUnloadCountry());

            mTvUnloadAddress.setText(context.getString(R.string.unload_shortcode) + ": " + unloadAddress);
        }

        // BETSCHARTS hides the customer and adds the load address; the construction area stays
        // visible.
        if (Settings.getProject(context) == Project.BETSCHARTS) {

            mTvCustomer.setVisibility(View.GONE);
            mTvLoadAddress.setVisibility(View.VISIBLE);
            String address = Helper.getAddress(
                    ", ",
                    "",
                    "",
                    order.getLoadName1(),
                    order.getLoadName2(),
                    order.getLoadStreet(),
                    order.getLoadZip(),
                    order.getLoadPlace(),
                    order.getLoadCountry());

            mTvLoadAddress.setText(context.getString(R.string.load_shortcode) + ": " + address);
        }

        return rowView;
    }
}
