/*
 * Shows expense types as rows with their number and name, with a different background on odd
 * positions; getView reads each model by position from the list given to the constructor.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;

import java.util.List;

public class ExpenseTypesArrayAdapter extends ArrayAdapter<ExpenseTypeModel> {

    private final Context context;
    private final List<ExpenseTypeModel> values;

    public ExpenseTypesArrayAdapter(Context context, List<ExpenseTypeModel> values) {
        super(context, R.layout.expense_types_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row without reusing convertView, so only odd rows need a
        // color and even rows keep the layout's default.
        View rowView = inflater.inflate(R.layout.expense_types_row, parent, false);
        final ExpenseTypeModel org_item = values.get(position);
        TextView tv_nr = (TextView) rowView.findViewById(R.id.expense_types_row_nr);
        TextView tv_name = (TextView) rowView.findViewById(R.id.expense_types_row_name);

        //Even or odd row (for other background color)
        if (position % 2 != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        // Appending an empty string turns the number into text, so setText shows it instead of
        // using a numeric argument as a string resource id.
        tv_nr.setText(org_item.getNr()+"");
        tv_name.setText(org_item.getName());

        return rowView;
    }

}
