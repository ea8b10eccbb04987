/*
 * Receiver that handles intents whose extras carry ACTION 2 by opening PopupErrorReceivedActivity
 * in a new task, with the title and message taken from those extras.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.popups.PopupErrorReceivedActivity;

public class ErrorReceivedListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                int action = bundle.getInt("ACTION");

                if (action == 2) {

                    // Without a title extra, the localized error string is used as the title. The
                    // message has no default and can be passed on as null.
                    String title = bundle.getString("title", context.getString(R.string.error));
                    String message = bundle.getString("message");

                    Intent dialogIntent = new Intent(context, PopupErrorReceivedActivity.class);
                    dialogIntent.putExtra("title", title);
                    dialogIntent.putExtra("message", message);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }
            }
        }
    }
}
