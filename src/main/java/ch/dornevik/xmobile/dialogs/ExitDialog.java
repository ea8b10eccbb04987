/*
 * Asks the user to confirm quitting the app, optionally guarded by an exit password from Settings.
 * The constructor builds the dialog and, through configureView, binds the prompt text, the
 * password field and two buttons, with this object as their click listener; when no password is
 * required it rewords the prompt and hides the field. On confirm with a correct or no password,
 * the transfer service from Transfer is stopped, the dialog dismissed and the activity finished. A
 * wrong password shows an error and clears the field, and cancel just dismisses.
 */
package ch.dornevik.xmobile.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.LoggingServerHelper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;
import ch.dornevik.xmobile.transfer.Transfer;

public class ExitDialog implements View.OnClickListener {

    private final CustomDialog dialog;
    private Button dialog_button_ok;
    private Button dialog_button_abbrechen;
    private TextView dialog_text;
    private EditText dialog_editText;


    private final Activity activity;
    private final Context context;

    public ExitDialog(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;

        dialog = new CustomDialog(context)
                .setView(R.layout.dialog_exit)
                .setTopColorRes(R.color.dornevik_light_red)
                .setIcon(R.drawable.ic_exit_to_app_black)
                .setCancelable(true);
        dialog.configureView(view -> {
            dialog_text = view.findViewById(R.id.app_beenden_passwortaufforderung_text);
            dialog_editText = view.findViewById(R.id.app_beenden_passwortaufforderung_textfeld);
            dialog_button_ok = view.findViewById(R.id.app_beenden_passwortaufforderung_bestaetigen);
            dialog_button_abbrechen = view.findViewById(R.id.app_beenden_passwortaufforderung_abbrechen);

            dialog_button_ok.setOnClickListener(this);
            dialog_button_abbrechen.setOnClickListener(this);
        });


        // The text and field are used here, so this step relies on the configureView callback
        // having already assigned them.
        if (!Settings.isExitPasswordEnabled(context)) {
            //Wenn ein Passwort zum Beenden der App nicht nötig ist, den Dialog so anpassen
            dialog_text.setText(R.string.do_you_really_want_to_quit_the_app_question);
            dialog_editText.setVisibility(View.GONE);
        }
    }

    public void show() {
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.app_beenden_passwortaufforderung_bestaetigen:
                // The setting is read again at click time rather than reusing the check made in
                // the constructor.
                if (Settings.isExitPasswordEnabled(context)) {
                    // The typed text must match the stored password exactly, case included.
                    if (Settings.getExitPassword(context).equals(dialog_editText.getText().toString())) {
                        // Passwort war korrekt
                        dialog_text.setText(R.string.app_is_stopped);

                        Toast.makeText(context, context.getResources().getString(R.string.app_has_closed), Toast.LENGTH_SHORT).show();

                        //DialogPasswordaufforderung wird geschlossen
                        context.stopService(Transfer.getInstance().getServiceIntent());
                        // The service is stopped before the dialog is dismissed and the activity
                        // finished.
                        dialog.dismiss();
                        //Activity wird beendet
                        activity.finish();

                    } else {
                        // Passwort war nicht korrekt
                        dialog_text.setText(context.getString(R.string.wrong_password) + "!");
                        // The dialog stays open with an empty field so the user can try again.
                        dialog_editText.setText("");
                    }
                } else {
                    //Es ist kein Passwort zur Beendigung vorgegeben
                    dialog_text.setText(R.string.app_is_stopped);

                    // Only this branch writes the log entry and reports to the server; the
                    // password branch stops the service once without either.
                    XLog.i(context, LogType.GENERAL, "APP wurde von Anwender geschlossen!");

                    Toast.makeText(context, context.getResources().getString(R.string.app_has_closed), Toast.LENGTH_SHORT).show();

                    //Es wird versucht, den Service zu beenden,
                    //solange bis er vom System beendet wird
                    while (context.stopService(Transfer.getInstance().getServiceIntent())) {
                        XLog.i(context, LogType.GENERAL, "Es wird versucht die App zu schliessen!");
                    }
                    //Statuscode an den Server senden
                    LoggingServerHelper lh = new LoggingServerHelper();
                    lh.sendLogging("XMobile von User beendet", context);

                    //DialogPasswordaufforderung wird geschlossen
                    dialog.dismiss();
                    //Activity wird geschlossen bzw. beendet
                    activity.finish();
                }
                break;

            case R.id.app_beenden_passwortaufforderung_abbrechen:
                dialog.dismiss();
                break;
        }
    }
}
