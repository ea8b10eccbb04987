/*
 * Static helpers announce app state changes by logging to Logcat and posting an event object on
 * the default EventBus; for GPS and socket state they first store the new value in the Transfer
 * singleton. Order, error, message and dispo tour changes also go out as system broadcasts through
 * the nested NativeBroadcastHandler. That handler packs an int action code and a few ids into a
 * Bundle and sends an explicit copy to each matching receiver. Error messages can also be written
 * to ErrorMessageTable. No instance state is kept; shared state lives only in
 * EventBus.getDefault() and Transfer.getInstance().
 */
package ch.dornevik.xmobile.broadcasts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import ch.dornevik.xmobile.broadcasts.events.AbsencesChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.ConstructionAreaReceivedEvent;
import ch.dornevik.xmobile.broadcasts.events.DispoEffortChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.DispoTimesChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.DispoTourChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.ErrorReceivedEvent;
import ch.dornevik.xmobile.broadcasts.events.ExpensesChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.GPSConnectionStateChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.GPSLocationChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.GPSModuleStateChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.LoginChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.LsvaStateChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.MessageReceivedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderEffortChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderPackageItemsChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.OrderTimesChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.ServerConnectionStateChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.SettingsChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.SocketErrorMessage;
import ch.dornevik.xmobile.broadcasts.events.SocketLogMessage;
import ch.dornevik.xmobile.broadcasts.events.TanksChangedEvent;
import ch.dornevik.xmobile.broadcasts.events.WorkshopChangedEvent;
import ch.dornevik.xmobile.databasehandler.ErrorMessageTable;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.gps.enums.GpsState;
import ch.dornevik.xmobile.module.lsva.enums.LsvaState;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.socket.enums.SocketState;
import ch.dornevik.xmobile.transfer.Transfer;

import org.greenrobot.eventbus.EventBus;

/**
 * Every method is static, so callers need no instance. EventBus matches subscribers on the class
 * of the posted object, so the event type each method builds decides who receives it.
 */
public class BroadcastHandler {

   /**
    * Posts the LogModel itself rather than a wrapper event, so subscribers must declare LogModel
    * as their parameter type to get it.
    */
   public static void fireSocketLog(LogModel logModel) {
      EventBus.getDefault().post(logModel);
   }

   /**
    * Only the action goes to Logcat; the message travels only inside the posted SocketLogMessage.
    */
   public static void fireSocketLogMessage(String action, String message) {
      Log.d("SocketLogMessage", action);
      SocketLogMessage socketLogMessage = new SocketLogMessage(action, message);
      EventBus.getDefault().post(socketLogMessage);
   }

   /**
    * Subscribers are notified before the optional database insert, so they still get the event if
    * the insert later throws. When saveErrorForteam is false the context is never used, so a null
    * context only matters on the insert branch.
    */
   public static void fireSocketErrorMessage(Context context, String message, boolean saveErrorForteam) {
      Log.e("SocketErrorMessage", message);

      SocketErrorMessage socketErrorMessage = new SocketErrorMessage(message);
      EventBus.getDefault().post(socketErrorMessage);

      if (saveErrorForteam) {
         // A new ErrorMessageTable is created from the given context on each call that saves an
         // error.
         new ErrorMessageTable(context).insert(message);
      }
   }

   public static void fireSettingsChangedEvent() {
      Log.d("SettingsChangedEvent", "SettingsChangedEvent fired");

      SettingsChangedEvent settingsChangedEvent = new SettingsChangedEvent();
      EventBus.getDefault().post(settingsChangedEvent);
   }

   public static void fireGPSModuleStateChangedEvent(boolean gpsDisabled) {
      Log.d("GPSModChangedEvent", "GPSModuleStateChangedEvent fired");
      // Transfer is updated before posting, so code that reads Transfer while handling the event
      // sees the same value the event carries.
      Transfer.getInstance().setGpsDisabled(gpsDisabled);

      GPSModuleStateChangedEvent gPSModuleStateChangedEvent = new GPSModuleStateChangedEvent(gpsDisabled);
      EventBus.getDefault().post(gPSModuleStateChangedEvent);
   }

   public static void fireServerConnectionStateChangedEvent(SocketState socketState) {
      Log.d("ServerConnChangedEvent", "ServerConnectionStateChangedEvent fired");
      // Same order as the GPS module case: the socket state is stored in Transfer, then announced.
      Transfer.getInstance().setCurrentSocketState(socketState);

      ServerConnectionStateChangedEvent gPSModuleStateChangedEvent = new ServerConnectionStateChangedEvent(socketState);
      EventBus.getDefault().post(gPSModuleStateChangedEvent);
   }

   public static void fireGPSConnectionStateChangedEvent(GpsState gpsState) {
      Log.d("GPSStateChangedEvent", "GPSConnectionStateChangedEvent fired");
      // The GPS state is stored in Transfer first for the same reason, keeping Transfer and the
      // event in step.
      Transfer.getInstance().setCurrentGpsState(gpsState);

      GPSConnectionStateChangedEvent gPSConnectionStateChangedEvent = new GPSConnectionStateChangedEvent(gpsState);
      EventBus.getDefault().post(gPSConnectionStateChangedEvent);
   }

   public static void fireGPSLocationChangedEvent(Location location) {
      Log.d("GPSLocationChangedEvent", "GPSLocationChangedEvent fired");
      // The last location is kept in Transfer, so screens created after this event can still read
      // it.
      Transfer.getInstance().setLastGPSLocation(location);

      GPSLocationChangedEvent gPSLocationChangedEvent = new GPSLocationChangedEvent(location);
      EventBus.getDefault().post(gPSLocationChangedEvent);
   }

   /**
    * An order change goes two ways: an in-process EventBus event, then a system broadcast. The
    * broadcast step accepts a null order but calls getValue on command, so command must not be
    * null.
    */
   public static void fireOrderChangedEvent(Context context, OrderModel order, Command command) {
      Log.d("OrderChangedEvent", "OrderChangedEvent fired");

      OrderChangedEvent order_event = new OrderChangedEvent(order, command);
      EventBus.getDefault().post(order_event);

      NativeBroadcastHandler.orderChangedEvent(context, order, command);
   }

   /**
    * Title and message are passed unchanged both to the EventBus event and to the broadcast extras
    * "title" and "message".
    */
   public static void fireErrorReceivedEvent(Context context, final String title, final String message) {
      Log.d("ErrorReceivedEvent", "ErrorReceivedEvent fired");

      ErrorReceivedEvent error_event = new ErrorReceivedEvent(title, message);
      EventBus.getDefault().post(error_event);

      NativeBroadcastHandler.errorReceivedEvent(context, title, message);
   }

   public static void fireOrderEffortChangedEvent(OrderModel order) {
      Log.d("OrderEffortChangedEvent", "OrderEffortChangedEvent fired");

      OrderEffortChangedEvent effortChangedEvent = new OrderEffortChangedEvent(order);
      EventBus.getDefault().post(effortChangedEvent);
   }

   public static void fireOrderPackageItemsChangedEvent(OrderModel order) {
      Log.d("PckItemsChangedEvent", "OrderPackageItemsChangedEvent fired");

      OrderPackageItemsChangedEvent effort_event = new OrderPackageItemsChangedEvent(order);
      EventBus.getDefault().post(effort_event);
   }

   public static void fireOrderTimesChangedEvent(final OrderModel order) {
      Log.d("OrderTimesChangedEvent", "OrderTimesChangedEvent fired");

      OrderTimesChangedEvent orderTimesChangedEvent = new OrderTimesChangedEvent(order);
      EventBus.getDefault().post(orderTimesChangedEvent);
   }

   /**
    * The command here is the dispo module's own Command enum, not the order Command imported
    * above. Both provide getValue, which the broadcast uses.
    */
   public static void fireDispoTourChangedEvent(Context context, DispoTourModel dispoTour, ch.dornevik.xmobile.module.dispo.enums.Command command) {
      Log.d("DispoTourChangedEvent", "DispoTourChangedEvent fired");

      DispoTourChangedEvent dispo_event = new DispoTourChangedEvent(dispoTour, command);
      EventBus.getDefault().post(dispo_event);

      NativeBroadcastHandler.dispoTourChangedEvent(context, dispoTour, command);
   }

   public static void fireDispoEffortChangedEvent(DispoOrderModel order) {
      Log.d("DispoEffortChangedEvent", "DispoEffortChangedEvent fired");

      DispoEffortChangedEvent effortChangedEvent = new DispoEffortChangedEvent(order);
      EventBus.getDefault().post(effortChangedEvent);
   }

   public static void fireDispoTimesChangedEvent(final DispoTourModel dispoTour) {
      Log.d("DispoTimesChangedEvent", "DispoTimesChangedEvent fired");

      DispoTimesChangedEvent dispoTimesChangedEvent = new DispoTimesChangedEvent(dispoTour);
      EventBus.getDefault().post(dispoTimesChangedEvent);
   }

   /**
    * The broadcast carries only the action code, not the message content, so outside receivers
    * learn only that a message arrived.
    */
   public static void fireMessageReceivedEvent(Context context, MessageModel message) {
      Log.d("MessageReceivedEvent", "MessageReceivedEvent fired");

      MessageReceivedEvent msg_event = new MessageReceivedEvent(message);
      EventBus.getDefault().post(msg_event);

      NativeBroadcastHandler.messageReceivedEvent(context);
   }

   public static void fireLoginChangedEvent() {
      Log.d("LoginChangedEvent", "LoginChangedEvent fired");

      LoginChangedEvent login_event = new LoginChangedEvent();
      EventBus.getDefault().post(login_event);
   }

   /**
    * Only the count of received construction areas is carried in the event; the context is passed
    * in but not used here.
    */
   public static void fireConstructionAreasReceivedEvent(Context context, int constructionAreasCount) {
      Log.d("ConstAreasReceivedEvent", "ConstructionAreasChangedEvent fired");

      ConstructionAreaReceivedEvent const_event = new ConstructionAreaReceivedEvent(constructionAreasCount);
      EventBus.getDefault().post(const_event);
   }

   public static void fireAbsencesChangedEvent() {
      Log.d("AbsencesChangedEvent", "AbsencesChangedEvent fired");

      AbsencesChangedEvent abs_event = new AbsencesChangedEvent();
      EventBus.getDefault().post(abs_event);
   }

   public static void fireExpensesChangedEvent() {
      Log.d("ExpensesChangedEvent", "ExpensesChangedEvent fired");

      ExpensesChangedEvent exp_event = new ExpensesChangedEvent();
      EventBus.getDefault().post(exp_event);
   }

   public static void fireWorkshopChangedEvent() {
      Log.d("WorkshopChangedEvent", "WorkshopChangedEvent fired");

      WorkshopChangedEvent exp_event = new WorkshopChangedEvent();
      EventBus.getDefault().post(exp_event);
   }

   public static void fireTanksChangedEvent() {
      Log.d("TanksChangedEvent", "TanksChangedEvent fired");

      TanksChangedEvent exp_event = new TanksChangedEvent();
      EventBus.getDefault().post(exp_event);
   }

   public static void fireRemotedownloadStateChangedEvent(Context context, String serialNumber) {
      Log.d("RDLStateChangedEvent", "RemotedownloadStateChangedEvent fired");
   }

   /**
    * State and message are posted together, so subscribers get both in one event.
    */
   public static void fireLsvaStateChangedEvent(LsvaState lsvaState, String message) {
      Log.d("LsvaStateChangedEvent", "LsvaStateChangedEvent fired");

      LsvaStateChangedEvent event = new LsvaStateChangedEvent(lsvaState, message);
      EventBus.getDefault().post(event);
   }

   /**
    * All broadcasts share one intent action, so a receiver matches on that action and then
    * switches on the int stored under ACTION. The codes are 1 for an order change, 2 for an error,
    * 3 for a message and 4 for a tour change.
    */
   public static class NativeBroadcastHandler {
      public static final int ORDER_CHANGED = 1;
      public static final int ERROR_RECEIVED = 2;
      public static final int MESSAGE_RECEIVED = 3;
      public static final int DISPO_TOUR_CHANGED = 4;
      public static final String NATIVE_BROADCAST_ACTION_VALUE = "ch.dornevik.xmobile";
      public static final String NATIVE_BROADCAST_ACTION_KEY = "ACTION";

      public static void orderChangedEvent(Context context, OrderModel order, Command command) {
         Bundle extras = new Bundle();
         // Example: order id 42 and a command whose getValue returns 3 give the extras ACTION=1,
         // ORDER_ID=42L and COMMAND=3.
         extras.putInt(NATIVE_BROADCAST_ACTION_KEY, ORDER_CHANGED);
         if (order != null) {
            // ORDER_ID is stored as a long, while TOUR_ID below is an int. Receivers must use the
            // matching Bundle getter, because reading a key with the wrong type returns the
            // default value.
            extras.putLong("ORDER_ID", order.getId());
         } else {
            // A null order is sent as id 0, so receivers cannot tell a missing order from an order
            // whose id is 0.
            extras.putLong("ORDER_ID", 0);
         }
         extras.putInt("COMMAND", command.getValue());

         sendNativeBroadcast(context, extras);
      }

      public static void errorReceivedEvent(Context context, final String title, final String message) {
         Bundle extras = new Bundle();
         extras.putInt(NATIVE_BROADCAST_ACTION_KEY, ERROR_RECEIVED);
         extras.putString("title", title);
         extras.putString("message", message);

         sendNativeBroadcast(context, extras);
      }

      public static void messageReceivedEvent(Context context) {
         Bundle extras = new Bundle();
         extras.putInt(NATIVE_BROADCAST_ACTION_KEY, MESSAGE_RECEIVED);

         sendNativeBroadcast(context, extras);
      }

      public static void dispoTourChangedEvent(Context context, DispoTourModel dispoTour, ch.dornevik.xmobile.module.dispo.enums.Command command) {
         Bundle extras = new Bundle();
         extras.putInt(NATIVE_BROADCAST_ACTION_KEY, DISPO_TOUR_CHANGED);
         extras.putInt("COMMAND", command.getValue());
         if (dispoTour != null) {
            // The tour is identified by getTourId and stored as an int under TOUR_ID, with 0 when
            // the tour is null.
            extras.putInt("TOUR_ID", dispoTour.getTourId());
         } else {
            extras.putInt("TOUR_ID", 0);
         }

         sendNativeBroadcast(context, extras);
      }

      public static void sendNativeBroadcast(Context context, Bundle configData) {
         // Only the action and the extras are set; no package or component is set here, so
         // sendImplicitBroadcast decides the recipients.
         Intent intent = new Intent();
         intent.setAction(NATIVE_BROADCAST_ACTION_VALUE);
         intent.putExtras(configData);
         sendImplicitBroadcast(context, intent);
      }

      // Sends an explicit copy of the intent to every registered receiver
      private static void sendImplicitBroadcast(Context ctxt, Intent i) {
         PackageManager pm = ctxt.getPackageManager();
         // With flags 0 this returns the manifest-declared receivers whose intent filters match
         // the action. Receivers registered at runtime with registerReceiver are not in the list
         // and get nothing from this path. If the list is empty, no broadcast is sent.
         List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

         for (ResolveInfo info: matches) {
            // Each receiver gets its own copy, so setting a component never changes the shared
            // intent. The copy keeps the action and all extras.
            Intent explicit = new Intent(i);
            // The package comes from the receiver's application and the class name from
            // activityInfo.name, which for a broadcast receiver is the receiver class.
            ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
            explicit.setComponent(cn);
            // One explicit broadcast is sent per match, so three matching receivers mean three
            // separate sends, including receivers in other apps whose filters match.
            ctxt.sendBroadcast(explicit);
         }
      }
   }
}
