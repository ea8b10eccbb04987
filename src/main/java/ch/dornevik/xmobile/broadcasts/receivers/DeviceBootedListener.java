/*
 * Receiver that leads the user to MainFragmentActivity whenever it gets a broadcast. Below Android
 * 12 (API level S) it starts the activity directly. From S on, it instead posts a notification,
 * and tapping that notification opens the activity.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.start.MainFragmentActivity;
import ch.dornevik.xmobile.helper.NotificationHelper;

public class DeviceBootedListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            this.popupUser(context);
        } else {
            this.notifyUser(context);
        }
    }

    private void popupUser(Context context) {
        Intent dialogIntent = new Intent(context.getApplicationContext(), MainFragmentActivity.class);
        // An activity started from a receiver's context needs NEW_TASK, because there is no
        // calling activity task to join.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    private void notifyUser(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Android 12 and later require every PendingIntent to state whether it is mutable;
        // FLAG_IMMUTABLE keeps whoever fires it from altering the wrapped intent.
        int flag = PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 is used, so this pending intent matches any other one for the same intent
        // that also uses code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);

        var builder = NotificationHelper.getNotification(context,
                "xmobile_notifications",
                android.R.drawable.stat_sys_warning,
                context.getString(R.string.activate_app),
                context.getString(R.string.app_name),
                context.getString(R.string.please_activate_app),
                1);

        builder.setContentIntent(pendingIntent);
        NotificationHelper.showNotification(context, builder, 2);
    }
}
