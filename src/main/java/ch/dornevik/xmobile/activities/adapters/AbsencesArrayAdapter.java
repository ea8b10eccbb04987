/*
 * Builds one list row per absence. It shows the number, the time type name, the start and end, the
 * state text and the note, plus a side colour bar whose colour depends on the state. getView hands
 * each call to a new inner AbsenceAdapter, which inflates the row, keeps that row's child views in
 * its fields and fills them from the shared absences list at the given position. The time type
 * name comes from a TimeTypeTable lookup made once per row. The date format drops the time part
 * when both ends fall on midnight.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.TimeTypeTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.databasehandler.model.TimeTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;

import java.util.List;

/**
 * Rows are read from the same list passed to the superclass, so a position from the list view
 * indexes both.
 */
public class AbsencesArrayAdapter extends ArrayAdapter<AbsenceModel> {
	private final Context context;
	private final List<AbsenceModel> absences;

	public AbsencesArrayAdapter(Context context, List<AbsenceModel> absences) {
		super(context, R.layout.absence_list_row, absences);
		this.context = context;
		this.absences = absences;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new helper is created per call, so its view fields belong to exactly one row and never
		// carry values from an earlier row.
		AbsenceAdapter ta = new AbsenceAdapter(context);
		return ta.getView(position, convertView, parent);
	}

	/**
	 * Holds the child views of one inflated row; the fields are set and read only inside its
	 * getView.
	 */
	private class AbsenceAdapter {

		private Context context;
		private View rowView;

		private LinearLayout wrapper;
		private View colorBeam;
		private TextView nr;
		private TextView start;
		private TextView end;
		private TextView type;
		private TextView state;
		private TextView noteLabel;
		private TextView note;

		private AbsenceAdapter(Context context) {
			this.context = context;
		}

		private View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot false the parent only supplies layout parameters; the list view
			// attaches the returned row itself.
			rowView = inflater.inflate(R.layout.absence_list_row, parent,
					false);

			wrapper = (LinearLayout) rowView.findViewById(R.id.absence_list_row_wrapper);
			colorBeam = rowView.findViewById(R.id.absence_list_row_colorbeam);
			nr = (TextView) rowView.findViewById(R.id.absence_list_row_nr);
			type = (TextView) rowView.findViewById(R.id.absence_list_row_type);
			start = (TextView) rowView.findViewById(R.id.absence_list_row_startdatetime);
			end = (TextView) rowView.findViewById(R.id.absences_list_row_enddatetime);
			state = (TextView) rowView.findViewById(R.id.absences_list_row_state);
			noteLabel = (TextView) rowView.findViewById(R.id.absences_list_row_notelabel);
			note = (TextView) rowView.findViewById(R.id.absences_list_row_note);

			// get absence
			AbsenceModel absence = absences.get(position);

			// set color beam
			switch (absence.getState()) {
				// Both accepted states fall through to the same green bar, REJECTED is red, and
				// every other state gets grey.
				case ACCEPTED_ABSENCES_NOT_GENERATED :
				case ACCEPTED_ABSENCES_GENERATED :
					this.colorBeam.setBackgroundColor(context.getResources().getColor(R.color.dornevik_green));
					break;
				case REJECTED :
					this.colorBeam.setBackgroundColor(context.getResources()
							.getColor(R.color.dornevik_red));
					break;
				default :
					this.colorBeam.setBackgroundColor(context.getResources()
							.getColor(R.color.dornevik_grey));
					break;
			}

			// Only odd positions (1, 3, 5, …) get the alternate background, so even rows keep the
			// layout's own background and the list alternates.
			if (position % 2 != 0) {
				rowView.setBackgroundColor(context.getResources().getColor(
						R.color.list_each_second_row_background));
			}

			// set values
			if (absence.getNr() > 0) {
				// A number of zero or below leaves the field blank instead of printing "0" or a
				// negative value.
				nr.setText(String.valueOf(absence.getNr()));
			} else {
				nr.setText("");
			}

			// The time type is looked up per row; when get returns null the type field is left
			// empty instead of failing.
			TimeTypeTable ttt = new TimeTypeTable(context);
			TimeTypeModel type = ttt.get(absence.getTimeType());
			this.type.setText(type != null ? type.getName() : "");

			// show times only if start or end is not at midnight
			String format = "dd.MM.yyyy  HH:mm";
			// The time is hidden only when both ends format to "00:00". A start at 00:00 with an
			// end at 17:30 still shows times on both fields, so the two fields always share one
			// format.
			if (Helper.getMillisAsFormattedString(absence.getStart(), "HH:mm")
					.equals("00:00")
					&& Helper.getMillisAsFormattedString(absence.getEnd(),
					"HH:mm").equals("00:00")) {
				format = "dd.MM.yyyy";
			}
			start.setText(Helper.getMillisAsFormattedString(absence.getStart(),
					format));
			end.setText(Helper.getMillisAsFormattedString(absence.getEnd(), format));

			// The note text is set before the check, so a non-empty note shows with its label and
			// an empty one hides both views.
			note.setText(absence.getNote());
			if (absence.getNote().isEmpty()) {
				noteLabel.setVisibility(View.GONE);
				note.setVisibility(View.GONE);
			}

			// The state label is resolved through AbsenceState from the same state that chose the
			// bar colour.
			state.setText(AbsenceState.getTextFromState(context, absence.getState()));

			return rowView;
		}

	}
}
