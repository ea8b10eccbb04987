/*
 * Posts and cancels one status-bar notification whose tap opens the Intent given to the
 * constructor. A caller sets the icon and texts with addIconAndTexts, then calls addNotification
 * with an id. The instance remembers that id, so the instance removeNotification cancels the last
 * one posted. The static overload cancels any id, given only a Context.
 */
package ch.dornevik.xmobile.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class Notifications {

    private final Context context;
    private NotificationManager notificationManager=null;
    private Intent notificationIntent =null;
    private long when = System.currentTimeMillis();
    private int icon=0;
    private CharSequence tickerText="";
    private CharSequence contentTitle="";
    private CharSequence contentText="";

    private int notificationUniqueNumber=0;

    public Notifications(Context context, Intent notificationIntent){
        this.context=context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationIntent =notificationIntent;
    }

    /**
     * Only stores the values. Call it before addNotification, or the notification is built with
     * icon 0 and empty texts.
     */
    public void addIconAndTexts(int icon, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText){
        this.icon=icon;
        this.tickerText=tickerText;
        this.contentTitle=contentTitle;
        this.contentText=contentText;
    }

    public void addNotification(int notificationUniqueNumber)
    {
        this.notificationUniqueNumber=notificationUniqueNumber;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(tickerText);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls for an equal Intent reuse
        // one PendingIntent and replace its extras with the current ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, this.notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationUniqueNumber, builder.build());
    }

    /**
     * Cancels the id from the latest addNotification call, or id 0 if none was made.
     */
    public void removeNotification()
    {
        notificationManager.cancel(notificationUniqueNumber);
    }

    public static void removeNotification(Context context, int notificationUniqueNumber)
    {
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationUniqueNumber);
    }
}
