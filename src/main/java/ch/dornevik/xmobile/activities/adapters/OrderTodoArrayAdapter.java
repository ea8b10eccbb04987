/*
 * Builds the rows of the to-do order list, one per OrderModel. Each row shows a state colour bar,
 * order number and type, state text, planned and execution times, addresses, effort, driver and
 * note. Which fields appear, and how they are labelled, depends mostly on the project returned by
 * Settings.getProject, which is queried again at each check instead of being stored. Some values
 * need extra table lookups per row: skips for the movement type and efforts. Most views are filled
 * and then hidden as needed, and the project-specific address blocks at the end run last so they
 * can re-show views hidden earlier.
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

public class OrderTodoArrayAdapter extends ArrayAdapter<OrderModel> {
	private final Context context;
	private final List<OrderModel> values;

	public OrderTodoArrayAdapter(Context context, List<OrderModel> values) {
		super(context, R.layout.order_todo_row, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.order_todo_row, parent, false);

		OrderModel orderModel = values.get(position);

		View colorBeam = rowView.findViewById(R.id.orders_todo_row_colorbeam);
		TextView orderNrTV = (TextView) rowView.findViewById(R.id.order_todo_row_ordernr);
		TextView stateTV = (TextView) rowView.findViewById(R.id.order_todo_row_state);
		TextView plannedTimeDescriptionTV = (TextView) rowView.findViewById(R.id.order_todo_row_plannedtime_label);
		TextView plannedTimeTV = (TextView) rowView.findViewById(R.id.order_todo_row_plannedtime);
		TextView executionTimeTV = (TextView) rowView.findViewById(R.id.order_todo_row_executiontime);
		TextView executionTimeDescriptionTV = (TextView) rowView.findViewById(R.id.order_todo_row_executiontime_label);
		TextView customerTV = (TextView) rowView.findViewById(R.id.order_todo_row_customer);
		TextView constructionAreaTV = (TextView) rowView.findViewById(R.id.order_todo_row_constructionarea);
		TextView loadAddressTV = (TextView) rowView.findViewById(R.id.order_todo_row_loadaddress);
		TextView unloadAddressTV = (TextView) rowView.findViewById(R.id.order_todo_row_unloadaddress);
		TextView effortTV = (TextView) rowView.findViewById(R.id.order_todo_row_effort);
		TextView driverTV = (TextView) rowView.findViewById(R.id.order_todo_row_driver);
		TextView noteTV = (TextView) rowView.findViewById(R.id.order_todo_row_note);

		if (position % 2 != 0) {
			// Odd positions get the shaded background, so rows alternate.
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		// Colorbeam
		colorBeam.setBackgroundColor(getContext().getResources().getColor(DetailState.getColorOfStatus(orderModel.getDetailState())));

		// Bold
		if (Settings.getProject(context) == Project.BTW) {
			// For this project both time values are bold; because each row is freshly inflated,
			// other projects need no reset to the normal typeface.
			plannedTimeTV.setTypeface(Typeface.DEFAULT_BOLD);
			executionTimeTV.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// Order nr.
		orderNrTV.setText(orderModel.getNr() + " / " + Order.getTypeText(context, orderModel.getType()));

		// Movement type
		if (orderModel.getType().toLowerCase().contains("m") || orderModel.getType().toLowerCase().contains("co")) {
			// Reached when the lowercased order type contains "m" or "co", for example "CO" or
			// "M2". If the order has no movement type of its own, the first skip stored for the
			// order is used through its toString(), and with no skips nothing is appended.
			// Otherwise the order's code is translated by Order.getMovementTypeText.
			if (orderModel.getSkipMovementType().isEmpty()) {
				List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(orderModel);
				if (!skips.isEmpty()) {
					orderNrTV.append(" (" + skips.get(0).getMovementType().toString() + ")");
				}
			} else {
				orderNrTV.append(" (" + Order.getMovementTypeText(context, orderModel.getSkipMovementType()) + ")");
			}
		}

		// Mandator
		if (Settings.getProject(context) == Project.ZUERCHER) {
			// For this project a non-empty mandator description is appended in parentheses, after
			// any movement type.
			if (!orderModel.getMandatorDescription().isEmpty()) {
				orderNrTV.append(" (" + orderModel.getMandatorDescription() + ")");
			}
		}

		// State
		stateTV.setText(DetailState.getTextFromState(context, orderModel, orderModel.getDetailState()));
		// Text and colour both come from DetailState for the order's detail state, so they match
		// the colour bar.
		stateTV.setTextColor(context.getResources().getColor(DetailState.getColorOfStatus(orderModel.getDetailState())));

		// Planned time
		if (Settings.getProject(context) == Project.ZIMMERMANN
				|| Settings.getProject(context) == Project.DUERING
				|| Settings.getProject(context) == Project.BTW
				|| Settings.getProject(context) == Project.FRUTIGER) {
			// For these projects the planned time label and value are hidden, though the value is
			// still formatted below.
			plannedTimeDescriptionTV.setVisibility(View.GONE);
			plannedTimeTV.setVisibility(View.GONE);
		}
		plannedTimeTV.setText("");
		plannedTimeTV.setText(Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yy HH:mm"));
		// The start always shows date and time. The end drops its date when Helper.isSameDate
		// reports the same day, so 08:00 to 17:00 on one day reads as the date with 08:00 - 17:00.
		if (Helper.isSameDate(orderModel.getPlannedStartTime(), orderModel.getPlannedEndTime())) {
			plannedTimeTV.append(" - " + Helper.getMillisAsFormattedString(orderModel.getPlannedEndTime(), "HH:mm"));
		} else {
			plannedTimeTV.append(" - " + Helper.getMillisAsFormattedString(orderModel.getPlannedEndTime(), "dd.MM.yy HH:mm"));
		}

		// Execution time
		// -----------------------
		executionTimeTV.setText("");
		// Picks one of two ways of reading execution times by comparing version strings converted
		// with Definitions.getVersionAs16Bit. This branch uses preformatted start and end strings,
		// and the next one uses millisecond fields.
		if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.05.12")) {
			// With no start string, outside the two projects excluded here, only an end is shown,
			// prefixed with "bis" or, for one project, "bis spät."; with no end either, label and
			// value are both hidden. The two excluded projects always take the else path, so they
			// get "start - end" even when the start is empty.
			if (orderModel.getExecutionStartTimeString().isEmpty() && Settings.getProject(context) != Project.ZIMMERMANN && Settings.getProject(context) != Project.FRUTIGER) {
				if (!orderModel.getExecutionEndTimeString().isEmpty()) {
					if (Settings.getProject(context) == Project.DUERING)
						executionTimeTV.append("bis spät. " + orderModel.getExecutionEndTimeString());
					else
						executionTimeTV.append("bis " + orderModel.getExecutionEndTimeString());
				} else {
					executionTimeDescriptionTV.setVisibility(View.GONE);
					executionTimeTV.setVisibility(View.GONE);
				}
			} else {
				executionTimeTV.append(orderModel.getExecutionStartTimeString());
				executionTimeTV.append(" - ");
				executionTimeTV.append(orderModel.getExecutionEndTimeString());

				if (Settings.getProject(context) == Project.ZIMMERMANN ||
						Settings.getProject(context) == Project.FRUTIGER) {
					// Only for these two projects is a non-empty execution text appended in
					// parentheses.
					if (!orderModel.getExecutionText().isEmpty()) {
						executionTimeTV.append(" (" + orderModel.getExecutionText() + ")");
					}
				}
			}
		} else if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.01.09")) {
			// Same rules as the string branch, but Helper.isTimeSet on the millisecond values
			// decides what counts as set, and an end-only value shows just HH:mm.
			if (!Helper.isTimeSet(orderModel.getExecutionStartTimeL()) && Settings.getProject(context) != Project.ZIMMERMANN && Settings.getProject(context) != Project.FRUTIGER) {
				if (Helper.isTimeSet(orderModel.getExecutionEndTimeL())) {
					if (Settings.getProject(context) == Project.DUERING)
						executionTimeTV.append("bis spät. " + Helper.getMillisAsFormattedString(orderModel.getExecutionEndTimeL(), "HH:mm"));
					else
						executionTimeTV.append("bis " + Helper.getMillisAsFormattedString(orderModel.getExecutionEndTimeL(), "HH:mm"));
				} else {
					executionTimeDescriptionTV.setVisibility(View.GONE);
					executionTimeTV.setVisibility(View.GONE);
				}
			} else {
				// The start includes a time only when it is set, otherwise just the date. An unset
				// end adds nothing, and an end on the same day is shortened to HH:mm.
				executionTimeTV.append(Helper.getMillisAsFormattedString(orderModel.getExecutionStartTimeL(), Helper.isTimeSet(orderModel.getExecutionStartTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy"));
				if (Helper.isTimeSet(orderModel.getExecutionEndTimeL())) {
					if (Helper.isSameDate(orderModel.getExecutionStartTimeL(), orderModel.getExecutionEndTimeL())) {
						executionTimeTV.append(" - " + Helper.getMillisAsFormattedString(orderModel.getExecutionEndTimeL(), "HH:mm"));
					} else {
						executionTimeTV.append(" - " + Helper.getMillisAsFormattedString(orderModel.getExecutionEndTimeL(), "dd.MM.yy HH:mm"));
					}
				}
				if (Settings.getProject(context) == Project.ZIMMERMANN ||
						Settings.getProject(context) == Project.FRUTIGER) {
					if (!orderModel.getExecutionText().isEmpty()) {
						executionTimeTV.append(" (" + orderModel.getExecutionText() + ")");
					}
				}
			}
		}

		// Customer
		String customerAddress = Helper.getAddress(", ", String.valueOf(orderModel.getCustomerNr()), "", orderModel.getCustomerName1(), orderModel.getCustomerName2(), orderModel.getCustomerStreet(), orderModel.getCustomerZip(), orderModel.getCustomerPlace(), orderModel.getCustomerCountry());
		// Helper.getAddress joins the parts with ", "; for the customer, the number is passed
		// first and the second slot is left empty.
		customerTV.setText(context.getString(R.string.customer_shortcode) + ": " + customerAddress);

		// Setting constructionarea
		String constructionAddress = Helper.getAddress(", ", orderModel.getConstructionAreaNr(), orderModel.getConstructionAreaDescription(), "", "", orderModel.getConstructionAreaStreet(), orderModel.getConstructionAreaZip(), orderModel.getConstructionAreaPlace(), orderModel.getConstructionAreaCountry());
		constructionAreaTV.setText(context.getString(R.string.constructionarea_shortcode) + ": " + constructionAddress);

		// Show the unload address instead of the construction area for this project
		if (Settings.getProject(context) == Project.GSCHWEND) {
			// For this project the construction-area view is reused to show the unload address
			// under the unload label.
			String unloadAddress = Helper.getAddress(", ", "", "", orderModel.getUnloadName1(), orderModel.getUnloadStreet(), orderModel.getUnloadZip(), orderModel.getUnloadZip(), orderModel.getUnloadPlace(), orderModel.getUnloadCountry());
			constructionAreaTV.setText(context.getString(R.string.unload_shortcode) + ": " + unloadAddress);
		}

		// Hide load and unload address
		loadAddressTV.setVisibility(View.GONE);
		// Load and unload views start out hidden here; the project blocks at the end turn them
		// back on, so those blocks must stay after this point.
		unloadAddressTV.setVisibility(View.GONE);

		// Order Effort
		List<OrderEffortModel> orderEfforts = new OrderEffortTable(context).get(orderModel);
		// Only the first effort is used, and only when its title is non-empty; otherwise the view
		// is hidden. One project shows title and note without the effort label.
		if (orderEfforts.size() > 0 && !orderEfforts.get(0).getTitle().isEmpty()) {
			if (Settings.getProject(context) == Project.DUERING)
				effortTV.setText(orderEfforts.get(0).getTitle() + " " + orderEfforts.get(0).getNote());
			else
				effortTV.setText(context.getString(R.string.effort_shortcode) + ": " + orderEfforts.get(0).getTitle());
		} else {
			effortTV.setVisibility(View.GONE);
		}

		// For this project the effort is hidden regardless of the check above.
		if (Settings.getProject(context) == Project.RUEDI_ZUERCHER) {
			effortTV.setVisibility(View.GONE);
		}

		// Driver
		driverTV.setText(context.getString(R.string.driver_shortcode) + ": " + orderModel.getDriverSignature() + (orderModel.getCoDriverName().isEmpty() ? "" : " / " + orderModel.getCoDriverName()) + (orderModel.getCoDriver2Name().isEmpty() ? "" : " / " + orderModel.getCoDriver2Name()));
		// The driver text adds each co-driver name only when it is non-empty. It stays visible
		// only when the order's own project, not the Settings project, matches here and a
		// signature exists.
		if (orderModel.getProject() != Project.ZIMMERMANN || orderModel.getDriverSignature().isEmpty()) {
			driverTV.setVisibility(View.GONE);
		}

		// Note
		try {
			// Shows the first text entry. Any exception while reading it, such as when there is no
			// first entry, leaves the note empty, and an empty note is then hidden.
			noteTV.setText(orderModel.getText().get(0));
		} catch (Exception e) {
			noteTV.setText("");
		}
		if (noteTV.getText().toString().isEmpty()) {
			noteTV.setVisibility(View.GONE);
		}

		// Hide customer, constructionarea and display load and unload address
		if (Settings.getProject(context) == Project.GSCHWEND) {
			// This project swaps customer and construction area for the load and unload addresses,
			// re-showing the views hidden earlier, which is why this block comes after that step.
			customerTV.setVisibility(View.GONE);
			constructionAreaTV.setVisibility(View.GONE);

			// Load Address
			loadAddressTV.setVisibility(View.VISIBLE);
			String loadAddress = Helper.getAddress(", ", "", "", orderModel.getLoadName1(), orderModel.getLoadName2(), orderModel.getLoadStreet(), orderModel.getLoadZip(), orderModel.getLoadPlace(), orderModel.getLoadCountry());
			loadAddressTV.setText(context.getString(R.string.load_shortcode) + ": " + loadAddress);

			// Unload Address
			unloadAddressTV.setVisibility(View.VISIBLE);
			String unloadAddress = Helper.getAddress(", ", "", "", orderModel.getUnloadName1(), orderModel.getUnloadName2(), orderModel.getUnloadStreet(), orderModel.getUnloadZip(), orderModel.getUnloadPlace(), orderModel.getUnloadCountry());
			unloadAddressTV.setText(context.getString(R.string.unload_shortcode) + ": " + unloadAddress);
		}

		// Hide customer and set load address
		if (Settings.getProject(context) == Project.BETSCHARTS) {
			// Here only the customer is replaced by the load address; the construction area stays
			// and the unload address remains hidden.
			customerTV.setVisibility(View.GONE);

			// Load Address
			loadAddressTV.setVisibility(View.VISIBLE);
			String loadAddress = Helper.getAddress(", ", "", "", orderModel.getLoadName1(), orderModel.getLoadName2(), orderModel.getLoadStreet(), orderModel.getLoadZip(), orderModel.getLoadPlace(), orderModel.getLoadCountry());
			loadAddressTV.setText(context.getString(R.string.load_shortcode) + ": " + loadAddress);
		}

		return rowView;
	}
}
