/*
 * Receiver that starts MainFragmentActivity in a new task. It does nothing when Helper reports the
 * app as isLsva, isLsvaMobileObjects or isXtime.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.dornevik.xmobile.activities.start.MainFragmentActivity;
import ch.dornevik.xmobile.helper.Helper;

public class UpdateInstalledListener extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (Helper.isLsva(context) || Helper.isLsvaMobileObjects(context)) {
            //do nothing
        } else if (Helper.isXtime(context)) {
            //do nothing
        } else {
            // The application context is used to build the intent, and NEW_TASK allows the launch
            // from a receiver.
            Intent i = new Intent(context.getApplicationContext(), MainFragmentActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
