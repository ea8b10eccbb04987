/*
 * Renders each order time entry as a single text row with its start and end stamps, appending the
 * entry's note for wait and pause types. getView inflates a new row per call and hands the
 * formatting to getTimesAsString.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;

import java.util.List;

public class OrderTimesArrayAdapter extends ArrayAdapter<OrderTimesModel> {
	private final Context context;
	private final List<OrderTimesModel> times;

	public OrderTimesArrayAdapter(Context context, List<OrderTimesModel> values) {
		super(context, R.layout.order_times_list_row, values);
		this.context = context;
		this.times = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.order_times_list_row, parent, false);

		OrderTimesModel orderTimes = times.get(position);

		TextView timesTV = (TextView) rowView.findViewById(R.id.order_times_list_row_times);

		// Alternating row background
		if (position % 2 != 0) {
			rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
		}

		timesTV.setText(getTimesAsString(orderTimes));

		// Only wait and pause entries show their note, separated from the time span by three
		// spaces.
		if (orderTimes.getType() == TimeTypeOrder.WAITTIME || orderTimes.getType() == TimeTypeOrder.PAUSETIME) {
			timesTV.append("   " + orderTimes.getNote());
		}

		return rowView;
	}

	/**
	 * Both stamps always use the full dd.MM.yy HH:mm format, even on the same day. A value of 0 or
	 * less counts as unset and is dropped together with the hyphen, so an entry with only a start
	 * shows just that start.
	 */
	private String getTimesAsString(OrderTimesModel orderTimes) {
		String startTime = "";
		String endTime = "";
		if (orderTimes.getStartTime() > 0) {
			startTime = Helper.getMillisAsFormattedString(orderTimes.getStartTime(), "dd.MM.yy HH:mm");
		}
		if (orderTimes.getEndTime() > 0) {
			endTime = Helper.getMillisAsFormattedString(orderTimes.getEndTime(), "dd.MM.yy HH:mm");
		}

		if (startTime.isEmpty() || endTime.isEmpty()) {
			return startTime + endTime;
		} else {
			return startTime + "-" + endTime;
		}
	}
}
