/*
 * Receiver for order broadcasts whose extras carry ACTION 1. It loads the order by ORDER_ID from
 * OrderTable and stops if the order is already at or past ABGESCHLOSSEN_OHNE_UNTERSCHRIFT or if
 * the command is DELETE. Otherwise it plays the notification sound and opens
 * PopupOrderReceivedActivity. On Android 12 and later, it also posts a notification for ADD or
 * UPDATE that opens OrderDetailActivity for that order.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.orders.OrderDetailActivity;
import ch.dornevik.xmobile.activities.popups.PopupOrderReceivedActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.order.enums.DetailState;

public class OrderReceivedListener extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                int action = bundle.getInt("ACTION");

                if (action == 1) {

                    // A missing ORDER_ID or COMMAND extra reads as 0 before the lookup and the
                    // command mapping.
                    long orderId = intent.getLongExtra("ORDER_ID", 0);
                    var command = Command.getCommand(intent.getIntExtra("COMMAND", 0));

                    var orderTable = new OrderTable(context);
                    var order = orderTable.get(orderId);
                    // States are compared by their numeric values, so every detail state whose
                    // value is at least that of ABGESCHLOSSEN_OHNE_UNTERSCHRIFT ends processing
                    // here. An order not found locally (null) passes this check and can still
                    // reach the popup.
                    if (order != null && order.getDetailState().getValue() >= DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue()) {
                        //Message promote the order as signed.Dont show dialog for already signed orders.
                        return;
                    }
                    if (command == Command.DELETE) {
                        //No need to show message for deleted orders.
                        return;
                    }

                    //Sound abspielen
                    try {
                        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), defaultRingtone);
                        ringtone.play();
                    } catch (Exception ignored) {
                    }

                    //Activity starten
                    Intent dialogIntent = new Intent(context, PopupOrderReceivedActivity.class);
                    dialogIntent.putExtra("ORDER_ID", orderId);
                    // The command is forwarded as its int value, the same form in which COMMAND
                    // arrived in this intent.
                    dialogIntent.putExtra("COMMAND", command.getValue());
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);

                    // The notification is added only on Android 12 (S) and later, and only for
                    // orders found locally; on older versions the popup alone informs the user.
                    if (order != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        long orderNr = new OrderTable(context).get(orderId).getNr();
                        // The message stays empty for any command other than ADD or UPDATE, and
                        // the empty check below then skips the notification. Example: ADD for
                        // order number 4711 gives a message made of the new_order text plus "
                        // (4711)", with new_order also as the title.
                        String message = "";
                        String title = "";

                        if (command == Command.ADD) {
                            message = context.getString(R.string.new_order) + " (" + orderNr + ")";
                            title = context.getString(R.string.new_order);
                        }
                        if (command == Command.UPDATE) {
                            message = context.getString(R.string.order_updated) + " (" + orderNr + ")";
                            title = context.getString(R.string.order_updated);
                        }

                        if (!message.equals("")) {
                            var builder = NotificationHelper.getNotification(context,
                                    "xmobile_notifications",
                                    R.drawable.ic_stat_notification_auftrag,
                                    title,
                                    context.getString(R.string.app_name),
                                    message,
                                    1);

                            // Tapping the notification opens OrderDetailActivity with the order id
                            // under the key orderId.
                            var intent1 = new Intent(context, OrderDetailActivity.class);
                            intent1.putExtra("orderId", orderId);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                            // FLAG_IMMUTABLE gives the explicit mutability that Android 12 and
                            // later require for a PendingIntent.
                            int flag = PendingIntent.FLAG_IMMUTABLE;
                            // Extras take no part in PendingIntent matching, so the order number
                            // is used as the request code to keep each order's pending intent,
                            // with its own orderId, apart from the others. The (int) cast keeps
                            // only the low 32 bits, so 4294967297 becomes 1.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) orderNr, intent1, flag);
                            builder.setContentIntent(pendingIntent);
                            // The order number, cast the same way, is also used as the
                            // notification id.
                            NotificationHelper.showNotification(context, builder, (int) orderNr);
                        }
                    }
                }
            }
        }
    }
}
