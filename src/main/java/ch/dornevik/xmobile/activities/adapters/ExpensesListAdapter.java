/*
 * Backs an expandable list in which each group is an ExpensesHeaderModel and its children are the
 * ExpenseModel list mapped to that header in items. Group and child accessors resolve a position
 * through headers first and then through the map. Both view methods reuse convertView and inflate
 * a layout only when none is passed in. Child rows look up the expense type's name in
 * ExpenseTypeTable and show quantity, valuation and amount.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.ExpenseTypeTable;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.expense.models.ExpensesHeaderModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpensesListAdapter extends BaseExpandableListAdapter {

    Context context;
    private List<ExpensesHeaderModel> headers; //Headers
    /**
     * Every header in headers needs an entry here, because getChildrenCount and getChild call
     * methods on the map lookup's result directly.
     */
    private HashMap<ExpensesHeaderModel, List<ExpenseModel>> items; //All items

    public ExpensesListAdapter(Context context, List<ExpensesHeaderModel> headers, HashMap<ExpensesHeaderModel, List<ExpenseModel>> items) {
        this.context = context;
        this.headers = headers;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return this.headers.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return this.items.get(this.headers.get(group)).size();
    }

    @Override
    public Object getGroup(int group) {
        return this.headers.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return this.items.get(this.headers.get(group)).get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are plain positions, which fits hasStableIds returning false: an id names a slot,
        // not a particular expense.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpensesHeaderModel h = (ExpensesHeaderModel) getGroup(group);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.expenses_list_header, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.expenses_list_header_title);
        // The pattern gives day.month.four-digit year followed by the abbreviated weekday name in
        // the device's default locale. The Date constructor reads getTimestamp as milliseconds
        // since the epoch.
        tv.setText(new SimpleDateFormat("dd.MM.yyyy, E", Locale.getDefault()).format(new Date(h.getTimestamp())));
        return convertView;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        final ExpenseModel item = (ExpenseModel) getChild(group, child);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.expenses_list_child, null);
        }

        // Every child row gets the alternate background, unlike the array adapters here, which
        // color odd rows only.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));

        TextView tv_type = (TextView) convertView.findViewById(R.id.expenses_list_child_type);
        TextView tv_note = (TextView) convertView.findViewById(R.id.expenses_list_child_note);
        TextView tv_quantity = (TextView) convertView.findViewById(R.id.expenses_list_child_quantity);
        TextView tv_valuation = (TextView) convertView.findViewById(R.id.expenses_list_child_valuation);
        TextView tv_amount = (TextView) convertView.findViewById(R.id.expenses_list_child_amount);
        TextView tv_not_yet_sent = (TextView) convertView.findViewById(R.id.expenses_list_child_not_yet_sent);

        // A new ExpenseTypeTable lookup runs for each child view bound. The empty-text branch
        // matters because a reused convertView may still hold the previous row's type name.
        ExpenseTypeModel mExpenseType = (new ExpenseTypeTable(context)).get(item.getType());
        if (mExpenseType != null)
            tv_type.setText(mExpenseType.getName());
        else
            tv_type.setText("");

        // Both branches set visibility because a reused view may have hidden the note for an
        // earlier row; getNote must not return null, since isEmpty is called on it.
        if (item.getNote().isEmpty()) {
            tv_note.setVisibility(View.GONE);
        } else {
            tv_note.setVisibility(View.VISIBLE);
            tv_note.setText(item.getNote());
        }

        tv_quantity.setText(Helper.floatToString(item.getQuantity(),3));
        tv_valuation.setText(Helper.floatToString(item.getValuation(),3));
        tv_amount.setText(Helper.floatToString(item.getAmount(),3));

        // The label is visible only while isSendToServer returns true and hidden otherwise, set on
        // both paths because views are reused.
        if (!item.isSendToServer())
            tv_not_yet_sent.setVisibility(View.GONE);
        else
            tv_not_yet_sent.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

}
