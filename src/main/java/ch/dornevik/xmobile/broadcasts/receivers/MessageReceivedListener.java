/*
 * Turns an incoming broadcast into the received-message popup, started from the receiver's
 * context.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.dornevik.xmobile.activities.popups.PopupMessageReceivedActivity;

/**
 * Only ACTION 3 is handled, and it opens the message popup; the broadcast carries no message.
 */
public class MessageReceivedListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            // A null intent or a broadcast without extras is ignored.
            if (bundle != null) {
                // A missing ACTION key reads as 0, so such broadcasts start nothing.
                int action = bundle.getInt("ACTION");

                if (action == 3) {
                    Intent dialogIntent = new Intent(context, PopupMessageReceivedActivity.class);
                    // A receiver's context is not an activity, so starting one without a new task
                    // fails.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }
            }
        }
    }
}
