/*
 * Shows a contact's name and phone number in a dialog built from the contact layout. Tapping the
 * number opens the phone dialer with it, and the OK button cancels the dialog; both handlers are
 * wired again on each call to show().
 */
package ch.dornevik.xmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import ch.dornevik.xmobile.R;

public class ContactDialog extends CustomDialog {

    private String name;
    private String phone;

    public ContactDialog(Context context, String name, String phone) {
        super(context);

        this.name = name;
        this.phone = phone;

        setView(R.layout.dialog_contact)
                .setTopColorRes(R.color.accent)
                .setTitle(R.string.contact)
                .setIcon(R.drawable.ic_contact_phone_white);
    }


    @Override
    public Dialog show() {
        // The text views and button are looked up on the Dialog returned here, so init has to run
        // after super.show().
        final Dialog dialog = super.show();
        init(dialog);

        return dialog;
    }

    private void init(final Dialog dialog) {
        final TextView textViewName = dialog.findViewById(R.id.dialog_contact_name);
        final TextView textViewPhone = dialog.findViewById(R.id.dialog_contact_phone);
        final Button button = dialog.findViewById(R.id.dialog_contact_ok);

        textViewName.setText(name);
        textViewPhone.setText(phone);

        textViewPhone.setOnClickListener(v -> {
            // Everything but digits and the plus sign is stripped before building the tel: URI,
            // so "+41 44 123" dials "+4144123".
            final String phone = textViewPhone.getText().toString().replaceAll("[^+\\d]+", "");
            // ACTION_DIAL only fills the number into the dialer; the user still has to start the
            // call.
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            getContext().startActivity(intent);
        });

        button.setOnClickListener(v -> dialog.cancel());
    }

}
