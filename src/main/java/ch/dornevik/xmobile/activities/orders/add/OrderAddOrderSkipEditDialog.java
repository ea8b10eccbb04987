/*
 * Shows a dialog that edits how one skip is used on an order: its movement type, the
 * material-on-customer flag and a note. The constructor stores the current values and the allowed
 * movement types. show() then builds the views, and init fills them and attaches the button
 * handlers. On save, choosing WECHSELN is checked against the locally stored skip record before
 * onDialogSave receives the chosen values. Delete reports only the server id. Both actions close
 * the dialog when they succeed.
 */
package ch.dornevik.xmobile.activities.orders.add;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.SkipTable;
import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.dialogs.CustomDialog;
import ch.dornevik.xmobile.dialogs.InfoDialog;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.module.order.enums.SkipType;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

public class OrderAddOrderSkipEditDialog extends CustomDialog {

    /**
     * Key for looking up the skip in SkipTable, and the id passed back to both callbacks.
     */
    private int serverId;
    private String nr;
    private String name;
    private MovementType movementType;
    private boolean materialOnCustomer;
    private String note;

    private boolean isEdit;

    /**
     * Must be set before the buttons are used, because both listeners call it directly.
     */
    public DialogCommunicator dialogCommunicator;

    /**
     * Choices offered in the spinner. The current movementType is preselected by its position in
     * this list.
     */
    private List<MovementType> movementTypes;

    public OrderAddOrderSkipEditDialog(Context context, int serverId, String nr, String name, boolean materialOnCustomer, MovementType movementType, String note, boolean isEdit, List<MovementType> movementTypes) {
        super(context);
        this.serverId = serverId;
        this.nr = nr;
        this.name = name;
        this.materialOnCustomer = materialOnCustomer;
        this.movementType = movementType;
        this.note = note;

        this.movementTypes = movementTypes;

        this.isEdit = isEdit;

        setView(R.layout.order_add_skip_edit_dialog);
        setTopColorRes(R.color.dornevik_green);
        setTitle(this.nr + " / " + this.name);
        setIcon(R.drawable.ic_save_white);
    }

    @Override
    public Dialog show() {
        Dialog d = super.show();
        init(d);
        return d;
    }

    private void init(Dialog dialog) {
        Spinner movementType_sp = dialog.findViewById(R.id.order_add_skip_edit_dialog_movementtype);
        CheckBox materialOnCustomer_cb = dialog.findViewById(R.id.order_add_skip_edit_dialog_materialoncustomer);
        EditText note_et = dialog.findViewById(R.id.order_add_skip_edit_dialog_note);

        Button btn_save = dialog.findViewById(R.id.order_add_skip_edit_dialog_save);
        Button btn_delete = dialog.findViewById(R.id.order_add_skip_edit_dialog_delete);

        // The material-on-customer row is shown only for the ABDERHALDEN project. Its checkbox
        // state is still returned on save, set from the value passed in.
        if(Settings.getProject(getContext()) != Project.ABDERHALDEN)
            dialog.findViewById(R.id.order_add_skip_edit_dialog_materialoncustomer_container).setVisibility(View.GONE);

        // Only an existing entry can be deleted.
        if(!isEdit)
            btn_delete.setVisibility(View.GONE);

        ArrayAdapter<MovementType> movementType_adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, movementTypes);
        movementType_sp.setAdapter(movementType_adapter);
        materialOnCustomer_cb.setChecked(materialOnCustomer);
        note_et.setText(note);
        // Selection is set after the adapter is attached, so getPosition searches the same list
        // the spinner shows.
        movementType_sp.setSelection(movementType_adapter.getPosition(movementType));

        btn_save.setOnClickListener(v -> {
            SkipTable skipTable = new SkipTable(getContext());
            SkipModel skip = skipTable.getWithServerId(serverId);
            // The swap rules apply only when WECHSELN is selected and the skip is found locally.
            // If no record exists for serverId, the values are saved without these checks.
            if(skip != null && movementType_sp.getSelectedItem() == MovementType.WECHSELN) {
                // A swap requires a skip of type NORMALMULDE. Any other type shows an error dialog
                // and returns before the callback runs, so this dialog stays open.
                if(skip.getSkipType() != SkipType.NORMALMULDE) {
                    ((InfoDialog) new InfoDialog(getContext()).setTopColorRes(R.color.dornevik_red).setIcon(R.drawable.ic_error_outline_white).setTitle(R.string.error).setMessage("Nur Mulden vom Typ Normalmulde können gewechselt werden")).show();
                    return;
                } else if(skip.getTotalStock() < 2) {
                    ((InfoDialog) new InfoDialog(getContext()).setTopColorRes(R.color.dornevik_red).setIcon(R.drawable.ic_error_outline_white).setTitle(R.string.error).setMessage("Für einen Wechsler müssen mindestens 2 Mulden desselben Typs existieren")).show();
                    return;
                }
            }
            // The cast is needed because getSelectedItem returns Object, even though the adapter
            // holds only MovementType values.
            dialogCommunicator.onDialogSave(serverId, nr, name, (MovementType) movementType_sp.getSelectedItem(), materialOnCustomer_cb.isChecked(), note_et.getText().toString(), isEdit);
            this.dismiss();
        });
        btn_delete.setOnClickListener(v -> {
            // Deletion passes only the server id; the other fields are not needed to identify the
            // skip.
            dialogCommunicator.onDialogDelete(serverId);
            this.dismiss();
        });
    }

    public interface DialogCommunicator {
        void onDialogSave(int serverId, String nr, String name, MovementType movementType, boolean materialOnCustomer, String note, boolean isEdit);
        void onDialogDelete(int serverId);
    }


}
