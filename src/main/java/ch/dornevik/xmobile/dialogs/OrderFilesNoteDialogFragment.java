package ch.dornevik.xmobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;

/**
 * Edits the note of an OrderFileModel; both the OK button and Enter report to the given listener.
 */
public class OrderFilesNoteDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener listener;
    private OrderFileModel orderFile;

    /**
     * Enter calls the listener without a null check, so it must not be null.
     */
    public OrderFilesNoteDialogFragment(final OrderFileModel orderFile, final DialogInterface.OnClickListener listener) {
        this.orderFile = orderFile;
        this.listener = listener;
    }

    /**
     * Used when the framework recreates the dialog, e.g. after a rotation: the file and the caller's
     * listener are gone, so OK and Enter only close the dialog.
     */
    public OrderFilesNoteDialogFragment() {
        this.orderFile = new OrderFileModel();
        this.listener = this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_order_files_note, null);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setIcon(R.drawable.ic_edit_black);
        dialogBuilder.setTitle(R.string.note);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(R.string.ok, listener);

        final EditText editText = (EditText) view.findViewById(R.id.dialog_order_files_note_edittext);
        // Starts with the stored note so the user edits it rather than retyping it.
        editText.setText(orderFile.getNote());
        editText.setOnKeyListener(new EnterKeyListener());
        return dialogBuilder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private class EnterKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key down event is handled, so this runs once per Enter press; -1 is
            // DialogInterface.BUTTON_POSITIVE, matching the OK button.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onClick(getDialog(), -1);
                getDialog().dismiss();
            }
            // Returning false leaves the key event to the EditText as well.
            return false;
        }
    }


}
