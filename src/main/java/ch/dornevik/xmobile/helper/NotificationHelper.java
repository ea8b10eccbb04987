/*
 * Creates notification channels and builders, posts notifications, and builds PendingIntents that
 * reopen an activity. getNotification registers a channel named after its id before returning a
 * builder for that channel. showNotification then posts the builder under a numeric id.
 */
package ch.dornevik.xmobile.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    public static final String NOTIFICATIONS_CHANNEL_ID = "xmobile_notifications";
    public static final String SERVICE_CHANNEL_ID = "xmobile_service";

    public static void showNotification(Context context, NotificationCompat.Builder notificationBuilder, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same notificationId replaces the earlier notification.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static PendingIntent getPendingIntent(Context context, Class<?> activityClass) {
        Intent resultIntent = new Intent(context, activityClass);
        // NEW_TASK with CLEAR_TASK starts the activity in a fresh task and clears any activities
        // already in it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * notificationId is used as the channel id and also as the channel's visible name. title
     * becomes the ticker, while text and longText become the content title and content text.
     */
    public static NotificationCompat.Builder getNotification(Context context, String notificationId, int icon, String title, String text, String longText, int priority) {
        // This runs on every call. Creating a channel that already exists only updates its name
        // and description.
        createNotificationChannel(context, notificationId, notificationId, "");
        return new NotificationCompat.Builder(context, notificationId)
                .setSmallIcon(icon)
                .setTicker(title)
                .setContentTitle(text)
                .setContentText(longText)
                .setAutoCancel(true)
                .setPriority(priority);
    }

    private static void createNotificationChannel(Context context, String title, String text, String longText) {
        // Every channel made here gets IMPORTANCE_HIGH.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(title, text, importance);
        channel.setDescription(longText);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
