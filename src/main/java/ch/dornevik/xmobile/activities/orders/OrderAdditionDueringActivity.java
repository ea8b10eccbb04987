/*
 * Lets the user edit the quantities of one stored order and of its first effort row, then saves
 * them and inserts a change record. onCreate loads the order from the "id" extra and finishes if
 * no row exists; every later step branches on whether the order type is "m" in any case. "m"
 * orders edit a skip count and a material quantity; other orders edit a ride count, order
 * quantity, total and lsva, with the total recomputed from count times order quantity as the user
 * types. save validates, writes back the order and effort rows, then inserts a state package.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderAdditionDueringActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout orderQuantityWrapper, totalQuantityWrapper, materialQuantityWrapper, lsvaWrapper;
    private TextView countLabel, orderQuantityUnit, totalQuantityUnit, effortQuantityUnit, materialQuantityUnit;
    /**
     * Each getter below parses one of these fields and returns 0 when its text cannot be parsed,
     * so a blank field reads as 0.
     */
    private EditText count, orderQuantity, totalQuantity, effortQuantity, materialQuantity, lsva;

    /**
     * Set by setOrder; non-null in every later step, because onCreate stops when the lookup fails.
     */
    private OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_addition_duering);

        refViews();
        initToolbar();
        // The return after finish is needed: every later setup step dereferences order, which is
        // null on this path.
        if (!setOrder()) {
            finish();
            return;
        }
        setVisibility();
        // Listeners are attached before fillValues, so filling count and order quantity triggers
        // recalculations; setTotalQuantity runs after them and writes the stored total over their
        // result, so the stored value is what shows.
        setListeners();
        fillValues();
        setEditable();
        // Filters are installed after the values are filled, so they restrict only later edits,
        // not the initial text.
        setFilters();
    }

    private long getOrderIdFromIntent() {
        // Defaults to 0 when the extra is missing; an id with no matching row makes setOrder fail.
        return getIntent().getLongExtra("id", 0);
    }

    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.order_addition_duering_toolbar);

        orderQuantityWrapper = (LinearLayout) findViewById(R.id.order_addition_duering_order_quantity_wrapper);
        totalQuantityWrapper = (LinearLayout) findViewById(R.id.order_addition_duering_total_quantity_wrapper);
        materialQuantityWrapper = (LinearLayout) findViewById(R.id.order_addition_duering_material_quantity_wrapper);
        lsvaWrapper = (LinearLayout) findViewById(R.id.order_addition_duering_lsva_wrapper);

        countLabel = (TextView) findViewById(R.id.order_addition_duering_count_label);
        orderQuantityUnit = (TextView) findViewById(R.id.order_addition_duering_order_quantity_unit);
        totalQuantityUnit = (TextView) findViewById(R.id.order_addition_duering_total_quantity_unit);
        effortQuantityUnit = (TextView) findViewById(R.id.order_addition_duering_effort_quantity_unit);
        materialQuantityUnit = (TextView) findViewById(R.id.order_addition_duering_material_quantity_unit);

        count = (EditText) findViewById(R.id.order_addition_duering_count);
        orderQuantity = (EditText) findViewById(R.id.order_addition_duering_order_quantity);
        totalQuantity = (EditText) findViewById(R.id.order_addition_duering_total_quantity);
        effortQuantity = (EditText) findViewById(R.id.order_addition_duering_effort_quantity);
        materialQuantity = (EditText) findViewById(R.id.order_addition_duering_material_quantity);
        lsva = (EditText) findViewById(R.id.order_addition_duering_lsva);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private boolean setOrder() {
        order = new OrderTable(this).get(getOrderIdFromIntent());
        if (order == null) {
            Helper.showToast(this, R.string.order_not_found);
            return false;
        }
        return true;
    }

    private void setVisibility() {
        // "m" orders hide the order quantity, total and lsva rows; others hide only the material
        // row, and the effort row stays visible for both.
        if (order.getType().toLowerCase().equals("m")) {
            orderQuantityWrapper.setVisibility(View.GONE);
            totalQuantityWrapper.setVisibility(View.GONE);
            lsvaWrapper.setVisibility(View.GONE);
        } else {
            materialQuantityWrapper.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        // Only non-"m" orders show a total, so only they need watchers on count and order
        // quantity.
        if (!order.getType().toLowerCase().equals("m")) {
            count.addTextChangedListener(new CountChanged());
            orderQuantity.addTextChangedListener(new OrderQuantityChanged());
        }
    }

    private void setEditable() {
        if (order.getType().toLowerCase().equals("m")) {
            // A quantity whose unit text is empty is disabled, so the user cannot edit a quantity
            // that has no unit.
            if (order.getMaterialtypeUnitDescription1023().isEmpty()) {
                materialQuantity.setEnabled(false);
            }
        } else {
            if (order.getOrderQuantityUnit1023().isEmpty()) {
                orderQuantity.setEnabled(false);
                totalQuantity.setEnabled(false);
            }
        }
    }

    private void setFilters() {
        if (order.getType().toLowerCase().equals("m")) {
            // A unit containing "to" in any case allows three decimals, any other unit two; every
            // filter allows five digits before the point.
            if (order.getMaterialtypeUnitDescription1023().toLowerCase().contains("to")) {
                materialQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,3)});
            }
            else
                materialQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
        }
        else {
            if (order.getOrderQuantityUnit1023().toLowerCase().contains("to")) {
                orderQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,3)});
                totalQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,3)});
            }
            else {
                orderQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
                totalQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
            }
        }

        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        // Uses the unit of the first effort row; with no effort rows the field gets two decimals.
        if (efforts.size() > 0 && efforts.get(0).getUnit().toLowerCase().contains("to")) {
            effortQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,3)});
        }
        else
            effortQuantity.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5,2)});
    }

    private void fillValues() {
        if (order.getType().toLowerCase().equals("m")) {
            countLabel.setText(R.string.count_skips);
            setCount(order.getNumberOfSkips());

            setMaterialQuantity(order.getOrderQuantity1023());
            setMaterialQuantityUnit(order.getMaterialtypeUnitDescription1023().toUpperCase());
        }
        else {
            countLabel.setText(R.string.count_rides);
            setCount(order.getNumberOfMovements1023());

            setOrderQuantity(order.getOrderQuantity1023());
            setOrderQuantityUnit(order.getOrderQuantityUnit1023().toUpperCase());

            setTotalQuantity(order.getOrderQuantityTotal1023());
            setTotalQuantityUnit(order.getOrderQuantityUnit1023().toUpperCase());

            setLsva(order.getLsvaKm1023());
        }

        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        // With no effort rows the field shows "0.0" with an empty unit, and save later has no
        // effort row to update.
        setEffortQuantity(efforts.isEmpty() ? 0 : efforts.get(0).getQuantity());
        setEffortQuantityUnit(efforts.isEmpty() ? "" : efforts.get(0).getUnit().toUpperCase());
    }

    public void save(View v) {
        // Nothing is written unless every check in isValid passes.
        if (!isValid())
            return;

        // Only the fields visible for the order's type are read, so text in the hidden rows never
        // reaches the order.
        if (order.getType().toLowerCase().equals("m")) {
            order.setNumberOfSkips(getCount());
            order.setOrderQuantity1023(getMaterialQuantity());
        }
        else {
            order.setNumberOfMovements1023((short)getCount());
            order.setOrderQuantity1023(getOrderQuantity());
            order.setOrderQuantityTotal1023(getTotalQuantity());
            order.setLsvaKm1023(getLsva());
        }

        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        // Only the first effort row is edited; any further rows are left as they are.
        if (!efforts.isEmpty()) {
            efforts.get(0).setQuantity(getEffortQuantity());
            new OrderEffortTable(this).update(efforts.get(0));
        }

        new OrderTable(this).update(order);

        // After both tables are updated, a state package of type
        // ORDER_QUANTITY_CHANGED_PACKAGE_CLIENT is inserted, carrying the order number and the
        // current time in milliseconds.
        StatePackageModel statePackage = new StatePackageModel();
        statePackage.setPackageType(Definitions.ORDER_QUANTITY_CHANGED_PACKAGE_CLIENT);
        statePackage.setState(order.getNr());
        statePackage.setTimestamp(System.currentTimeMillis());
        new StatePackageTable(this).insert(statePackage);

        Helper.showToast(this, R.string.stored);
        finish();
    }

    private boolean isValid() {
        if (order.getType().toLowerCase().equals("m")) {
            // The count must be positive only for "m" orders; the ride count of other orders is
            // not checked. Empty or non-integer text reads as 0 and fails here.
            if (getCount() <= 0) {
                showAlertDialog(getString(R.string.skipscount_must_be_greater_than_0));
                return false;
            }

            if (!isMaterialQuantityValid()) {
                showAlertDialog(getString(R.string.material_quantity_invalid));
                return false;
            }

            // A unit containing "stk" needs a whole number: 2.5 % 1 is 0.5 and is rejected, while
            // 3.0 % 1 is 0 and passes. The parse check just above runs first, so a fallback 0
            // never decides this test.
            if (order.getMaterialtypeUnitDescription1023().toLowerCase().contains("stk") && getMaterialQuantity()%1 != 0) {
                showAlertDialog(getString(R.string.unit_stk_must_be_a_whole_number));
                return false;
            }
        }
        else {
            if (!isOrderQuantityValid()) {
                showAlertDialog(getString(R.string.order_quantity_invalid));
                return false;
            }

            if (!isTotalQuantityValid()) {
                showAlertDialog(getString(R.string.total_quantity_invalid));
                return false;
            }
        }

        // Checks run in a fixed order and stop at the first failure, so each save attempt shows at
        // most one message.
        if (!isEffortQuantityValid()) {
            showAlertDialog(getString(R.string.effort_quantity_invalid));
            return false;
        }
        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        if (!efforts.isEmpty()) {
            if (efforts.get(0).getUnit().toLowerCase().contains("stk") && getEffortQuantity()%1 != 0) {
                showAlertDialog(getString(R.string.unit_stk_must_be_a_whole_number));
                return false;
            }
        }

        return true;
    }

    private void showAlertDialog(String msg) {
        new AlertDialog.Builder(this)
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_clear_black))
                .setTitle(R.string.error)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    private void calculateTotal() {
        // For example, count 3 and order quantity 2.5 give 7.5, shown as "7.5". totalQuantity has
        // no watcher of its own, so writing it does not call calculateTotal again.
        setTotalQuantity(getCount() * getOrderQuantity());
    }

    private void setCount(int value) {
        count.setText(String.valueOf(value));
    }

    private int getCount() {
        // Integer.parseInt rejects empty text, decimal points and values outside the int range,
        // and each of these yields 0.
        try {
            return Integer.parseInt(count.getText().toString());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setMaterialQuantity(float value) {
        // String.valueOf(float) always shows a fraction, so 4 appears as "4.0".
        materialQuantity.setText(String.valueOf(value));
    }

    private float getMaterialQuantity() {
        try {
            // Parsed with the shared decimal format from Helper; text it cannot parse yields 0, as
            // in the other float getters below.
            return Helper.getDecimalFormat().parse(materialQuantity.getText().toString()).floatValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setMaterialQuantityUnit(String value) {
        materialQuantityUnit.setText(value);
    }

    private void setOrderQuantity(float value) {
        orderQuantity.setText(String.valueOf(value));
    }

    private float getOrderQuantity() {
        try {
            return Helper.getDecimalFormat().parse(orderQuantity.getText().toString()).floatValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setOrderQuantityUnit(String value) {
        orderQuantityUnit.setText(value);
    }

    private void setTotalQuantity(float value) {
        totalQuantity.setText(String.valueOf(value));
    }

    private float getTotalQuantity() {
        try {
            return Helper.getDecimalFormat().parse(totalQuantity.getText().toString()).floatValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setTotalQuantityUnit(String value) {
        totalQuantityUnit.setText(value);
    }

    private void setEffortQuantity(float value) {
        effortQuantity.setText(String.valueOf(value));
    }

    private float getEffortQuantity() {
        try {
            return Helper.getDecimalFormat().parse(effortQuantity.getText().toString()).floatValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void setEffortQuantityUnit(String value) {
        effortQuantityUnit.setText(value);
    }

    private void setLsva(int value) {
        lsva.setText(String.valueOf(value));
    }

    private int getLsva() {
        try {
            return Integer.parseInt(lsva.getText().toString());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean isEffortQuantityValid() {
        try {
            // The parsed value is discarded: only whether parsing throws decides validity, and the
            // three checks below work the same way.
            Helper.getDecimalFormat().parse(effortQuantity.getText().toString()).floatValue();
            return true;
        }catch (ParseException e) {
            return false;
        }
    }

    private boolean isMaterialQuantityValid() {
        try {
            Helper.getDecimalFormat().parse(materialQuantity.getText().toString()).floatValue();
            return true;
        }catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isOrderQuantityValid() {
        try {
            Helper.getDecimalFormat().parse(orderQuantity.getText().toString()).floatValue();
            return true;
        }catch (ParseException e) {
            return false;
        }
    }

    private boolean isTotalQuantityValid() {
        try {
            Helper.getDecimalFormat().parse(totalQuantity.getText().toString()).floatValue();
            return true;
        }catch (ParseException e) {
            return false;
        }
    }

    private class OrderQuantityChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs once per completed change, recomputing the total from the current count and
            // order quantity.
            calculateTotal();
        }
    };

    private class CountChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same recomputation as for order quantity, so editing either factor refreshes the
            // total.
            calculateTotal();
        }
    };

    /**
     * Accepts or rejects each edit by testing the field's text as it stood before the edit, not
     * the text that would result.
     */
    private static class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // For (5,2) the pattern allows up to four digits with an optional dot and at most one
            // digit after it, or empty text, or a lone dot. Because the old text is tested, one
            // extra character slips through: "1234" matches, so typing 5 gives "12345", which no
            // longer matches and blocks further input; "12.3" likewise admits a second decimal.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) +"}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            Matcher matcher = mPattern.matcher(spanned);
            // Returning "" drops the typed characters and null keeps them; a deletion still goes
            // through, because its replacement is already empty.
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}
