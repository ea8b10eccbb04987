/*
 * Shows a dialog for entering a quantity and note for one effort item. The caller passes the
 * item's values and sets dialogCommunicator. After show() builds the views, init fills them and
 * wires the buttons. Save parses the quantity and hands every value back through onDialogSave, and
 * delete reports only the number. Either action then closes the dialog.
 */
package ch.dornevik.xmobile.activities.orders.add;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.dialogs.CustomDialog;
import ch.dornevik.xmobile.helper.Helper;

import java.text.ParseException;

public class OrderAddOrderEffortEditDialog extends CustomDialog {

    private int nr;
    private String title;
    private float quantity;
    private String unit;
    private String note;

    /**
     * True when an existing entry is being changed; it controls the delete button and is passed
     * back on save.
     */
    private boolean isEdit;

    /**
     * Receives save and delete. It must be assigned before either button is clicked, because the
     * listeners call it without a null check.
     */
    public DialogCommunicator dialogCommunicator;


    public OrderAddOrderEffortEditDialog(Context context, int nr, String title, float quantity, String unit, String note, boolean isEdit) {
        super(context);
        this.nr = nr;
        this.title = title;
        this.quantity = quantity;
        this.unit = unit;
        this.note = note;

        this.isEdit = isEdit;

        setView(R.layout.order_add_effort_edit_dialog);
        setTopColorRes(R.color.dornevik_green);
        setTitle(this.nr + " / " + this.title);
        setIcon(R.drawable.ic_save_white);
    }

    @Override
    public Dialog show() {
        // The views exist only after the base show() has created the dialog, so init has to run
        // after it.
        Dialog d = super.show();
        init(d);
        return d;
    }

    private void init(Dialog dialog) {
        TextView quantity_label = dialog.findViewById(R.id.order_add_effort_edit_dialog_quantity_label);
        EditText quantity_et = dialog.findViewById(R.id.order_add_effort_edit_dialog_quantity);
        EditText note_et = dialog.findViewById(R.id.order_add_effort_edit_dialog_note);

        Button btn_save = dialog.findViewById(R.id.order_add_effort_edit_dialog_save);
        Button btn_delete = dialog.findViewById(R.id.order_add_effort_edit_dialog_delete);

        // A new entry has nothing to delete, so the button is removed from the layout.
        if(!isEdit)
            btn_delete.setVisibility(View.GONE);

        // Adds the unit in parentheses to the label; for example, unit "m" gives "<quantity label>
        // (m)".
        quantity_label.setText(getContext().getString(R.string.quantity) + " (" + unit + ")");
        // The float is turned into text through Helper.floatToString with 3 as its precision
        // argument.
        quantity_et.setText(Helper.floatToString(quantity, 3));
        note_et.setText(note);

        btn_save.setOnClickListener(v -> {
            try {
                // The number, title and unit go back unchanged; only the quantity and note come
                // from the inputs.
                dialogCommunicator.onDialogSave(nr, title, Helper.parseFloat(quantity_et.getText().toString()), unit, note_et.getText().toString(), isEdit);
                this.dismiss();
            } catch (ParseException pe) {
                // If the quantity does not parse, a toast is shown and the dialog stays open so
                // the value can be corrected.
                Helper.showToast(getContext(),R.string.quantity_invalid);
            }
        });
        btn_delete.setOnClickListener(v -> {
            // Deletion is identified by the item number alone.
            dialogCommunicator.onDialogDelete(nr);
            this.dismiss();
        });
    }

    public interface DialogCommunicator {
        void onDialogSave(int nr, String title, float quantity, String unit, String note, boolean isEdit);
        void onDialogDelete(int nr);
    }


}
