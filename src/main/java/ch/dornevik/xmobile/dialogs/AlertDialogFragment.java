/*
 * Shows an AlertDialog built from a title, a message and two button texts, plus an optional icon
 * and one click listener shared by both buttons. The texts are copied into the fragment's
 * arguments so the framework can rebuild the dialog after recreation, while the icon and listener
 * live only in fields. onCreateDialog reads the texts back from the arguments each time and adds
 * only the parts that are present.
 */
package ch.dornevik.xmobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{

    private DialogInterface.OnClickListener listener = null;
    private String message;
    private Drawable icon;
    private String title;
    private String positiveButtonText;
    private String negativeButtonText;

    public AlertDialogFragment(DialogInterface.OnClickListener listener, Drawable icon, String title, String message,
                                                        String positiveButtonText, String negativeButtonText)
    {
        super();
        this.listener = listener;
        this.message = message;
        this.icon = icon;
        this.title = title;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        Bundle arguments = new Bundle();
        // onCreateDialog reads this array by position, so the title, message, positive text and
        // negative text must stay in this order.
        arguments.putStringArray("texts", new String[]{title, message, positiveButtonText, negativeButtonText});
        setArguments(arguments);
    }

    /**
     * Used when the framework recreates the dialog, e.g. after a rotation: the texts come back from
     * the arguments, but the icon and the caller's listener are gone, so the buttons only close it.
     */
    public AlertDialogFragment()
    {
        super();
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        String[] texts = getArguments().getStringArray("texts");
        title = texts[0];
        message = texts[1];
        positiveButtonText = texts[2];
        negativeButtonText = texts[3];

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        if(icon != null)
            alertDialog.setIcon(icon);

        if(title != null)
            alertDialog.setTitle(title);

        alertDialog.setMessage(message);

        // Button texts must not be null, since isEmpty is called on them. An empty string leaves
        // that button out, while a null title only leaves out the title.
        if(!positiveButtonText.isEmpty())
            alertDialog.setPositiveButton(positiveButtonText, listener);

        if(!negativeButtonText.isEmpty())
            alertDialog.setNegativeButton(negativeButtonText, listener);

        return alertDialog.create();
    }

    @Override public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
    }
}
