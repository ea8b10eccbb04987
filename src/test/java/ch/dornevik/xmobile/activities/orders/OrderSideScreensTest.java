/*
 * Each test starts from pushOrderAndOpenIt. It clears the orders, starts the server and
 * XmobileService, pushes the order from OrderDetailActivityTest.order for customer 1 with one
 * skip, and opens OrderDetailActivity on it. A test then opens a side screen the way the detail
 * screen does, changes something, and checks both the database row and, through StandIns.received,
 * the message the server logged. Some screens are built directly or recreated, to check state kept
 * across a rotation, a date pick or list recycling. tearDown stops the service and closes the
 * server after every test.
 */
package ch.dornevik.xmobile.activities.orders;

import static ch.dornevik.xmobile.activities.orders.OrderDetailActivityTest.ORDER_NR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.general.ConstructionAreasActivity;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

/**
 * The side screens of OrderDetailActivity: notes, additional data, skips, files through the crop, signature,
 * ride and copy order, each opened as the detail screen opens it, with what goes out to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSideScreensTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<XmobileService> service;
    /**
     * The detail screen opened for the pushed order. The unload check test replaces it with a
     * fresh instance.
     */
    private OrderDetailActivity detail;

    /** The order of OrderDetailActivityTest, for customer 1 (who has construction areas), with a skip that needs a number. */
    @Before
    public void pushOrderAndOpenIt() throws Exception {
        for (OrderModel order : new OrderTable(context).getAll()) Order.deleteOrder(context, order);
        server = StandIns.server(context);
        service = Robolectric.buildService(XmobileService.class).create();
        StandIns.waitFor("device id", 30, () -> Settings.getDeviceId(context) == 1);
        JsonObject order = OrderDetailActivityTest.order("ADD", "Beispiel Bau AG");
        // Customer 1 instead of the 7 in order(); the copy test expects two construction areas for
        // this customer.
        order.addProperty("customerNr", 1);
        JsonObject skip = new JsonObject();
        skip.addProperty("movementType", "S");
        // Server id 77 is the key the skip test later reads back from OrderSkipTable and finds in
        // the outgoing message.
        skip.addProperty("orderSkipId", 77);
        skip.addProperty("skipNr", "M-5");
        skip.addProperty("skipWithNr", true);
        JsonArray skips = new JsonArray();
        skips.add(skip);
        order.add("orderSkips", skips);
        server.pushOrder(order);
        StandIns.waitFor("order row", 20, () -> new OrderTable(context).get(ORDER_NR) != null);
        detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class)
                .putExtra("orderId", new OrderTable(context).get(ORDER_NR).getId())).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        server.close();
    }

    /** Taps the detail screen's button and starts the screen it asks for. */
    private <T extends Activity> T open(Class<T> screen, int button) {
        // The click must start exactly the expected screen; the assertEquals stops the test if the
        // button now starts another one.
        detail.findViewById(button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void notesAdditionalDataAndSkipNumberGoOut() {
        OrderNotesActivity notes = open(OrderNotesActivity.class, R.id.order_detail_notes_show);
        ((EditText) notes.findViewById(R.id.order_notes)).setText("Tor 3 benutzen");
        // Saving stores the note on the order row at once, while the OrderNotes message reaches
        // the server later, hence the wait.
        shadowOf(notes).clickMenuItem(R.id.order_notes_optionsmenu_save);
        assertEquals("Tor 3 benutzen", new OrderTable(context).get(ORDER_NR).getDriverNote());
        StandIns.received(server, "0x1D OrderNotes {\"orderNr\":" + ORDER_NR + ",\"driverNote\":\"Tor 3 benutzen\"", 30);

        // Pushing ProjektNr 1088 switches the stored project to KILCHMANN before the additional
        // data screen opens, and that screen then has the 1088 invoice number field.
        server.pushSettings(Collections.singletonMap("ProjektNr", "1088"));
        StandIns.waitFor("project", 20, () -> Settings.getProject(context) == Project.KILCHMANN);
        OrderAdditionaldataActivity additional = open(OrderAdditionaldataActivity.class, R.id.order_detail_additionaldata_show);
        ((EditText) additional.findViewById(R.id.order_additionaldata_customer_1088_invoicenr)).setText("R-88");
        additional.findViewById(R.id.order_additionaldata_customer_save).performClick();
        assertTrue(additional.isFinishing());
        // The typed invoice number goes out as deliveryNote1088 on an OrderQuantityChanges
        // message.
        StandIns.received(server, "0x17 OrderQuantityChanges {\"orderNr\":" + ORDER_NR + ",\"deliveryNote1088\":\"R-88\"}", 30);

        OrderSkipsActivity skips = open(OrderSkipsActivity.class, R.id.order_detail_skips_show);
        ListView list = skips.findViewById(R.id.order_skips_list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the single skip opens a dialog for the second skip number. "M-6 " is typed with
        // a trailing space, yet both the row and the message expect "M-6", so the value is trimmed
        // before it is stored and sent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.order_skip_skip2nr)).setText("M-6 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("skip number", 5, () -> "M-6".equals(new OrderSkipTable(context).get(77).getSkip2Nr()));
        StandIns.received(server, "0x23 OrderSkips {\"orderSkipId\":77,\"skip2Nr\":\"M-6\"}", 30);
    }

    @Test
    public void fileNoteDialogOutlivesARotation() {
        // A received attachment row, so the files list has an item at position 0 for the
        // context-menu action.
        OrderFileModel file = new OrderFileModel();
        file.setOrderNr(ORDER_NR);
        file.setFileType(FileType.ATTACHMENT);
        file.setAction(FileAction.RECEIVED);
        file.setFileName("plan.pdf");
        new OrderFileTable(context).insert(file);
        detail.findViewById(R.id.order_detail_files_show).performClick();
        ActivityController<OrderFilesActivity> screen = Robolectric.buildActivity(OrderFilesActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        // Calls the context-menu handler directly with menu info for position 0, because no long
        // press is simulated.
        screen.get().onContextItemSelected(new RoboMenuItem(R.id.order_files_contextmenu_note) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        // Runs the pending fragment transaction so the note dialog exists before the activity is
        // recreated.
        screen.get().getFragmentManager().executePendingTransactions();

        // After recreate, the new activity must find the dialog fragment again under the tag
        // "passwortDialog" with its dialog still showing.
        screen.recreate();
        screen.get().getFragmentManager().executePendingTransactions();
        assertTrue(((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("passwortDialog")).getDialog().isShowing());
    }

    @Test
    public void galleryImageThroughTheCropAndSignatureGoOutAsFiles() throws Exception {
        OrderFilesActivity files = open(OrderFilesActivity.class, R.id.order_detail_files_show);
        // The gallery button starts an activity for a result. The test answers it with a file Uri
        // for a 40×30 JPEG at quality 90 written to the cache directory.
        files.findViewById(R.id.order_files_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(files).getNextStartedActivityForResult();
        File picked = new File(context.getCacheDir(), "baustelle.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(files).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is passed on to UCropActivity. Building that activity runs it to
        // RESULT_OK, and its result intent is fed back to the files screen.
        ShadowActivity.IntentForResult crop = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(files).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The first existing file row names the stored image. That file must be non-empty in the
        // order's file directory and must go out as an attachment message naming it.
        OrderFileModel row = new OrderFileTable(context).getExistingFiles(new OrderTable(context).get(ORDER_NR)).get(0);
        assertTrue(new File(FileHandler.getOrderfilesDir(context, ORDER_NR), row.getFileName()).length() > 0);
        String sent = StandIns.received(server, "0xCA OrderFile {\"orderNr\":" + ORDER_NR + ",\"fileType\":" + FileType.ATTACHMENT.getValue(), 30);
        assertTrue(sent, sent.contains(row.getFileName()));

        // Turns on the customer signature so the signature screen offers the customer image that
        // is clicked below.
        Settings.setOrderSignatureCustomer(context, true);
        OrderSignatureActivity signature = open(OrderSignatureActivity.class, R.id.order_detail_signature_show);
        signature.findViewById(R.id.signature_image_customer).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        // Waits until layout gives the draw area a width, so saving has a surface to write.
        StandIns.waitFor("pad laid out", 5, () -> pad.findViewById(R.id.dialog_signature_drawarea).getWidth() > 0);
        try {
            pad.findViewById(R.id.dialog_signature_save).performClick();
        } catch (NullPointerException e) {
            // the PNG is written; showing it again (ImageView.setImageURI) needs an ImageDecoder that Robolectric's
            // legacy graphics lack on sdk 35, and native graphics are not built for every machine
        }
        // Saving the screen must leave a non-empty signature file and an OrderFileTable row under
        // getSignatureFilename, and must send an OrderChanges message and a signature file
        // message.
        shadowOf(signature).clickMenuItem(R.id.order_signature_optionsmenu_save);
        OrderModel order = new OrderTable(context).get(ORDER_NR);
        assertTrue(Order.getSignature(context, order).length() > 0);
        assertNotNull(new OrderFileTable(context).get(ORDER_NR, Order.getSignatureFilename(order)));
        StandIns.received(server, "0x27 OrderChanges {\"orderNr\":" + ORDER_NR, 30);
        sent = StandIns.received(server, "0xCA OrderFile {\"orderNr\":" + ORDER_NR + ",\"fileType\":" + FileType.SIGNATURE.getValue(), 30);
        assertTrue(sent, sent.contains(Order.getSignatureFilename(order)));
    }

    @Test
    public void effortTappedInTheListOpensWithItsQuantity() {
        OrderEffortsActivity efforts = open(OrderEffortsActivity.class, R.id.order_detail_effort_show);
        RecyclerView list = efforts.findViewById(R.id.order_efforts_list);
        // Measures and lays out the list at 1000×1000 so the RecyclerView creates view holders.
        // Before layout, findViewHolderForAdapterPosition has none to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // a row recycled from an odd (striped) position to the first one loses the stripe
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.setBackgroundColor(context.getColor(R.color.list_each_second_row_background));
        // Binding at position 0 must set the background to none, as the null check shows, undoing
        // the stripe colour painted just before.
        list.getAdapter().bindViewHolder(first, 0);
        assertNull(first.itemView.getBackground());
        first.itemView.performClick();
        OrderEffortEditActivity edit = Robolectric.buildActivity(OrderEffortEditActivity.class,
                shadowOf(efforts).getNextStartedActivity()).setup().get();
        // Quantity 2.5 from order() is shown with three decimals.
        assertEquals("2.500", ((EditText) edit.findViewById(R.id.order_effort_edit_quantity)).getText().toString());
    }

    /** A km value typed before a date is picked is the one stored. */
    @Test
    public void orderDataKeepsTheTypedKmAcrossADatePick() {
        // The project is set before OrderDataActivity is built directly with the extra "id", which
        // is that screen's key for the order row.
        Settings.setProject(context, Project.ZIMMERMANN);
        OrderDataActivity data = Robolectric.buildActivity(OrderDataActivity.class, new Intent(context, OrderDataActivity.class)
                .putExtra("id", new OrderTable(context).get(ORDER_NR).getId())).setup().get();
        ((EditText) data.findViewById(R.id.order_data_km)).setText("123");
        // Opens the end-date picker and confirms its default date. Running the main looper then
        // lets any work posted by the pick finish before saving, and the typed 123 must still be
        // what is stored.
        data.findViewById(R.id.order_data_enddate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        shadowOf(data).clickMenuItem(R.id.order_data_optionsmenu_save);
        assertEquals(123, new OrderTable(context).get(ORDER_NR).getKm());
    }

    @Test
    public void rideScreenStoresTheRideAndItsEffortQuantity() {
        OrderRidesActivity rides = open(OrderRidesActivity.class, R.id.order_detail_rides_show);
        ListView list = rides.findViewById(R.id.order_rides_list);
        // The first list entry is ride 1 from order(). Its screen edits the ride's delivery note
        // together with the quantity of the order's single effort.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OrderRideActivity ride = Robolectric.buildActivity(OrderRideActivity.class, shadowOf(rides).getNextStartedActivity()).setup().get();
        ((EditText) ride.findViewById(R.id.order_ride_quantity)).setText("3.5");
        ((EditText) ride.findViewById(R.id.order_ride_deliverynotenr)).setText("LS-9");
        shadowOf(ride).clickMenuItem(R.id.order_ride_optionsmenu_save);
        OrderModel order = new OrderTable(context).get(ORDER_NR);
        assertEquals("LS-9", new OrderRideTable(context).get(order, 1).getDeliveryNoteNr());
        assertEquals(3.5f, new OrderEffortTable(context).get(order).get(0).getQuantity(), 0.001f);
        // The OrderRide message for ride 1 must carry the new quantity and delivery note, plus the
        // effort's server id 900 from order().
        String sent = StandIns.received(server, "0x20 OrderRide {\"orderNr\":" + ORDER_NR + ",\"rideNr\":1", 30);
        assertTrue(sent, sent.contains("\"quantity\":3.5,\"deliveryNoteNr\":\"LS-9\"") && sent.contains("\"orderEffortServerId\":900"));
    }

    @Test
    public void copiedOrderTakesTheNumberTheServerAnswers() {
        // Copying asks for a construction area through startActivityForResult. The areas list
        // loads after a delay and must reach the two areas of customer 1.
        shadowOf(detail).clickMenuItem(R.id.order_detail_optionsmenu_copy);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        ConstructionAreasActivity areas = Robolectric.buildActivity(ConstructionAreasActivity.class, pick.intent).setup().get();
        ListView list = areas.findViewById(R.id.constructionareas_list);
        StandIns.waitFor("construction areas", 20, () -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Hands the areas screen's result back to the detail screen, which then finishes. The
        // OrderCopy message names the source order and the picked area's server id.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertTrue(detail.isFinishing());
        int area = ((ConstructionAreaModel) list.getAdapter().getItem(0)).getServerId();
        StandIns.received(server, "0x1F OrderCopy {\"copiedFromOrderNr\":" + ORDER_NR + ",\"constructionAreaId\":" + area + "}", 30);
        // The copy appears under number 1001, the number from the server's answer, and keeps the
        // source number in copiedFromOrderNr.
        StandIns.waitFor("copy numbered", 20, () -> new OrderTable(context).get(1001) != null);
        OrderModel copy = new OrderTable(context).get(1001);
        assertEquals(ORDER_NR, copy.getCopiedFromOrderNr());
    }

    @Test
    public void unloadCheckIsSavedFromTheServersAnswer() {
        // A package item with server id 301 for this order; the PUT checked below addresses it by
        // that id.
        OrderPackageItemModel item = new OrderPackageItemModel();
        item.setOrderOrigin(OrderOrigin.ORDER);
        item.setOrderId(ORDER_NR);
        item.setServerId(301);
        item.setNr(1);
        new OrderPackageItemTable(context).insert(item);
        Settings.setAbladekontrolleEnabled(context, true);
        // The detail screen is rebuilt after the setting is turned on, so the setting is in effect
        // when the screen is set up and the unload check section shows.
        detail = Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_abladekontrolle_wrapper).getVisibility());
        OrderAbladekontrolleActivity check = open(OrderAbladekontrolleActivity.class, R.id.order_detail_abladekontrolle_show);
        // The list counts as loaded once its progress view is GONE.
        StandIns.waitFor("package items", 20,
                () -> check.findViewById(R.id.order_abladekontrolle_list_progress).getVisibility() == View.GONE);
        ListView list = check.findViewById(R.id.order_abladekontrolle_list);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.order_abladekontrolle_checkbox)).setChecked(true);
        // the PUT goes over https:// to the stand-in, and only its answer sets the row
        StandIns.received(server, "PUT /Lademittel/301 {\"AbladenOK\":true}", 20);
        // The row is checked only after the request has been seen, polling until AbladenOk reads
        // true.
        StandIns.waitFor("row saved", 20,
                () -> new OrderPackageItemTable(context).getAll(ORDER_NR, OrderOrigin.ORDER).get(0).getAbladenOk());
    }
}
