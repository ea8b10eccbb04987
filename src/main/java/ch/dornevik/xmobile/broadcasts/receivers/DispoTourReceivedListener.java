/*
 * Receiver that acts only on intents whose extras carry ACTION 4. It plays the default
 * notification sound and opens PopupDispoTourReceivedActivity in a new task, passing on TOUR_ID
 * and COMMAND. Intents without extras, or with any other ACTION, are ignored.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import ch.dornevik.xmobile.activities.popups.PopupDispoTourReceivedActivity;

public class DispoTourReceivedListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // Bundle.getInt returns 0 when ACTION is absent, so such an intent fails the check
                // below and is ignored.
                int action = bundle.getInt("ACTION");

                if (action == 4) {

                    // A missing TOUR_ID or COMMAND extra reads as 0 and is forwarded to the popup
                    // as 0.
                    int tourId = intent.getIntExtra("TOUR_ID", 0);
                    int command = intent.getIntExtra("COMMAND", 0);

                    //Sound abspielen
                    try {
                        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), defaultRingtone);
                        ringtone.play();
                    } catch (Exception ignored) {
                    }

                    Intent dialogIntent = new Intent(context, PopupDispoTourReceivedActivity.class);
                    dialogIntent.putExtra("TOUR_ID", tourId);
                    dialogIntent.putExtra("COMMAND", command);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }
            }
        }
    }
}
