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

/**
 * Asks for a password; both the OK button and Enter report to the given listener.
 */
public class PasswordDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener listener;

    /**
     * Enter calls the listener without a null check, so it must not be null.
     */
    public PasswordDialogFragment(final DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Used when the framework recreates the dialog, e.g. after a rotation: the caller's listener is
     * gone, so OK and Enter only close the dialog.
     */
    public PasswordDialogFragment() {
        this.listener = this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_password, null);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setIcon(R.drawable.ic_edit_black);
        dialogBuilder.setTitle(R.string.password);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(R.string.ok, listener);

        // The field starts empty; the listener has to read the entered text from the dialog.
        final EditText editText = (EditText) view.findViewById(R.id.dialog_password_edittext);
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
            // Only the key-down action is handled, so this runs once per Enter press; -1 is
            // DialogInterface.BUTTON_POSITIVE, matching OK.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onClick(getDialog(), -1);
                getDialog().dismiss();
            }
            return false;
        }
    }

}
