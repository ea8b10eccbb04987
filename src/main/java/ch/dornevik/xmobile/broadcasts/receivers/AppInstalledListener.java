/*
 * Receiver that checks whether the package named in the received intent contains the constant's
 * package name, and if so opens a fixed web page. It first aims the view intent at one specific
 * browser package. If no activity can handle that, it retries without a package, so the system
 * picks any handler.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppInstalledListener extends BroadcastReceiver {
    private static final String PACKAGENAME_TEAMVIEWER = "com.teamviewer.host";

    public void onReceive(Context context, Intent intent) {
        // The package name is taken from the scheme-specific part of the intent's data URI.
        String packageName = intent.getData().getSchemeSpecificPart();

        if (packageName.contains(PACKAGENAME_TEAMVIEWER)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://get.teamviewer.com/examplesupport"));
                // NEW_TASK is needed because the activity is started from the application context,
                // which is not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                context.getApplicationContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                //Chrome not installed
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://get.teamviewer.com/examplesupport"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(i);
            }
        }
    }
}
