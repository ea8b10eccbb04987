/*
 * Checks that the app's broadcasts start the right popup activities and that the boot and update
 * receivers lead to the main screen. Each fire or event call sends a broadcast; startedPopup runs
 * the main looper so the receivers handle it, then drains every started activity and asserts they
 * all target one component. An order in the signed-off detail state, or a deletion, must start
 * nothing. Boot is checked through the content intent of the notification it posts, and an update
 * through the activity it starts.
 */
package ch.dornevik.xmobile.broadcasts.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.messages.MessageReceivedActivity;
import ch.dornevik.xmobile.activities.popups.PopupDispoTourReceivedActivity;
import ch.dornevik.xmobile.activities.popups.PopupErrorReceivedActivity;
import ch.dornevik.xmobile.activities.popups.PopupMessageReceivedActivity;
import ch.dornevik.xmobile.activities.popups.PopupOrderReceivedActivity;
import ch.dornevik.xmobile.activities.start.MainFragmentActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.order.enums.DetailState;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * The activity that the broadcasts so far have started, or null; fails if they started different ones. Robolectric
     * hands each explicit copy to every receiver whose filter takes the action, so each receiver sees all four copies
     * and must ignore the ACTIONs that are not its own.
     */
    private Intent startedPopup() {
        // Broadcasts reach receivers on the main looper, so it is idled before any started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent popup = shadowOf(app).getNextStartedActivity();
        // Draining every copy keeps leftovers from reaching the next call; when nothing started,
        // popup is null and the loop body never runs.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(popup.getComponent(), next.getComponent());
        }
        // Null means no receiver started anything.
        return popup;
    }

    @Test
    public void nativeBroadcastsOpenTheirPopups() {
        BroadcastHandler.fireMessageReceivedEvent(app, new MessageModel());
        Intent message = startedPopup();
        assertEquals(PopupMessageReceivedActivity.class.getName(), message.getComponent().getClassName());
        PopupMessageReceivedActivity popup = Robolectric.buildActivity(PopupMessageReceivedActivity.class, message).setup().get();
        // The popup's open button leads on to MessageReceivedActivity.
        popup.findViewById(R.id.popup_message_received_open).performClick();
        assertEquals(MessageReceivedActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

        BroadcastHandler.fireErrorReceivedEvent(app, "Fehler", "Server nicht erreichbar");
        Intent error = startedPopup();
        assertEquals(PopupErrorReceivedActivity.class.getName(), error.getComponent().getClassName());
        PopupErrorReceivedActivity errorPopup = Robolectric.buildActivity(PopupErrorReceivedActivity.class, error).setup().get();
        // The error popup shows the second argument as its message text.
        assertEquals("Server nicht erreichbar", ((TextView) errorPopup.findViewById(R.id.popup_error_received_message)).getText().toString());

        // Adding an order starts the order popup even with a null order.
        BroadcastHandler.NativeBroadcastHandler.orderChangedEvent(app, null, Command.ADD);
        assertEquals(PopupOrderReceivedActivity.class.getName(), startedPopup().getComponent().getClassName());

        BroadcastHandler.NativeBroadcastHandler.dispoTourChangedEvent(app, null, ch.dornevik.xmobile.module.dispo.enums.Command.ADD);
        assertEquals(PopupDispoTourReceivedActivity.class.getName(), startedPopup().getComponent().getClassName());
    }

    @Test
    public void deletedOrSignedOrdersGetNoPopup() {
        OrderModel signed = new OrderModel();
        signed.setNr(4711);
        signed.setDetailState(DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT);
        // The order is stored first so the handler can find it in the table by its id.
        signed.setId(new OrderTable(app).insert(signed));

        BroadcastHandler.NativeBroadcastHandler.orderChangedEvent(app, signed, Command.UPDATE);
        // An update to an order in this detail state starts no popup.
        assertNull(startedPopup());
        BroadcastHandler.NativeBroadcastHandler.orderChangedEvent(app, null, Command.DELETE);
        // A deletion with a null order starts no popup either.
        assertNull(startedPopup());
    }

    @Test
    public void bootPostsTheNotificationAndAnUpdateOpensTheMainScreen() {
        new DeviceBootedListener().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pending intent saved in the notification with id 2 is unwrapped to check which
        // activity it opens.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());

        new UpdateInstalledListener().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The update receiver starts the main screen directly rather than through a notification.
        assertEquals(MainFragmentActivity.class.getName(), startedPopup().getComponent().getClassName());
    }
}
