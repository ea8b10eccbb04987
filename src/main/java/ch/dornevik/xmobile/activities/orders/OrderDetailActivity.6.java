package ch.dornevik.xmobile.activities.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.general.ConstructionAreasActivity;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.documents.pdf.PdfProcess;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.module.order.helper.OrderHandlingHelper;
import ch.dornevik.xmobile.printer.process.pdf.PdfPrinterDefaultProcess;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one order and runs its finish, interrupt, abort, copy and menu actions. It also receives
 * its own activity results.
 */
public class OrderDetailActivity extends AppCompatActivity implements
        ActivityResultCallback<ActivityResult> {

    private OrderModel order;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    private class OrderInterruptDialogClickedListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Set state
                    order.setDetailStateBeforeInterruption(order.getDetailState());
                    setState(order, OrderState.TODO);
                    setDetailState(order, DetailState.UNTERBROCHEN);
                    sendDetailState(order, DetailState.UNTERBROCHEN);
                    Helper.showToast(OrderDetailActivity.this,
                            R.string.order_interrupted);
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    private class OrderCancelLastRideDialogClicked
            implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Cancel last ride
                    deleteLastRide();
                    break;
            }
            // The dialog is cancelled for either button. Only "yes" deletes the ride.
            dialog.cancel();
        }
    }

    /**
     * Aborting marks the order DONE with detail state ABGEBROCHEN and closes the screen.
     */
    private class OrderCancelDialogClickedListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Set states
                    setState(order, OrderState.DONE);
                    setDetailState(order, DetailState.ABGEBROCHEN);
                    sendDetailState(order, DetailState.ABGEBROCHEN);
                    Helper.showToast(OrderDetailActivity.this,
                            R.string.order_aborted);
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    /**
     * Both buttons share one listener type, which decides by the button pressed.
     */
    private void prepareOrderRepeatQuestionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(getString(R.string.new_ride_question));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new OrderRepeatQuestionDialogClickListener());
        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new OrderRepeatQuestionDialogClickListener());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Finishing always sets DONE. The detail state depends on whether a signature exists. The same
     * state is stored locally and sent.
     */
    private void setOrderFinish() {
        setState(order, OrderState.DONE);
        if (Order.isSignatureExists(this, order)) {
            setDetailState(order, DetailState.ABGESCHLOSSEN);
            sendDetailState(order, DetailState.ABGESCHLOSSEN);
        } else {
            setDetailState(order, DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT);
            sendDetailState(order, DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT);
        }
        addRide(0, System.currentTimeMillis());
        // The end time is only stamped when none is set yet, so finishing again keeps the first
        // end time. The state package is queued in the same step, so it is written only once per
        // order.
        if (order.getActualEndTime() <= 0) {
            order.setActualEndTime(System.currentTimeMillis());
            setValuesOrder();
            OrderTable orderTable = new OrderTable(this);
            orderTable.update(order);
            StatePackageTable statePackageTable = new StatePackageTable(this);
            statePackageTable.insert(39, order.getNr());
        }
        // Follow-up screens after finishing depend on the project. The projects listed first get
        // none. Several launches in one branch are started in call order.
        switch (Settings.getProject(this)) {
            case ISS_KANAL:
            case FRUTIGER:
            case HAEFELI:
            case AMSLER:
            case RUEDI_ZUERCHER:
            case JOSEFFREY:
            case VOEGELE:
            case NYFFENEGGER:
            case HUBER_KANALSERVICE:
            case HUNN:
            case AWEKA:
                break;
            case ZIMMERMANN:
                // The type is compared ignoring case. A null type would throw here.
                if (!order.getType().equalsIgnoreCase("zg")) {
                    launchDataActivity();
                }
                launchEffortsActivity(false);
                launchRideActivity(order.getCurrentRide());
                break;
            case ECKERT:
                launchRideActivity(order.getCurrentRide());
                break;
            case ABDERHALDEN:
            case STIFFLER:
                launchEffortsActivity(false);
                break;
            case DUERING:
                // DUERING records an unload time from now and closes this screen instead of
                // opening any follow-up screen.
                addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                finish();
                break;
            case PFENNIGER:
            case BTW:
                launchDataActivity();
                break;
            case MAXMUELLER:
                if (order.getType().equalsIgnoreCase("k")) {
                    launchRideActivity(order.getCurrentRide());
                }
                break;
            case ZUERCHER:
                launchDataActivity();
                launchRideActivity(order.getCurrentRide());
                break;
            default:
                // A signature screen is only forced for BETSCHARTS, when signatures are obligatory
                // and none exists yet. Efforts and ride screens are still launched after it.
                if(Settings.isSignatureObligatory(this)) {
                    if (Settings.getProject(this) == Project.BETSCHARTS) {
                        if (!Order.isSignatureExists(this, order)) {
                            startSignatureActivity();
                        }
                    }
                }
                launchEffortsActivity(false);
                launchRideActivity(order.getCurrentRide());
                break;
        }
        setButtonView();
    }

    private void prepareOrderContinueQuestionDialog(OrderModel parOrder) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(
                getString(R.string.there_is_already_an_other_order_active) + ". " +
                        getString(R.string.do_you_want_to_interrupt_the_active_order_and_instead_set_this_order_active_question));
        // The order to activate is handed to the listener for both buttons.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new OrderContinueQuestionDialogClickListener(
                parOrder));
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new OrderContinueQuestionDialogClickListener(parOrder));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.order_detail_optionsmenu, menu);
        handleOptionsMenuButtons(menu);
        return true;
    }

    /**
     * Most items are hidden first, so each call starts from a known state. The invoice item is not
     * reset. It keeps its inflated visibility unless a later rule changes it. Call office is never
     * made visible here.
     */
    private void handleOptionsMenuButtons(Menu menu) {
        MenuItem callOfficeMenuItem = menu.findItem(R.id.order_detail_optionsmenu_call_office);
        MenuItem cranetimeMenuItem = menu.findItem(R.id.order_detail_optionsmenu_cranetime);
        MenuItem pauseMenuItem = menu.findItem(R.id.order_detail_optionsmenu_pause);
        MenuItem waittimeMenuItem = menu.findItem(R.id.order_detail_optionsmenu_waittime);
        MenuItem interruptMenuItem = menu.findItem(R.id.order_detail_optionsmenu_interrupt);
        MenuItem abortMenuItem = menu.findItem(R.id.order_detail_optionsmenu_abort);
        MenuItem copyMenuItem = menu.findItem(R.id.order_detail_optionsmenu_copy);
        MenuItem deleteRideMenuItem = menu.findItem(R.id.order_detail_optionsmenu_delete_ride);
        MenuItem invoiceMenuItem = menu.findItem(R.id.order_detail_optionsmenu_invoice);

        callOfficeMenuItem.setVisible(false);
        cranetimeMenuItem.setVisible(false);
        pauseMenuItem.setVisible(false);
        waittimeMenuItem.setVisible(false);
        interruptMenuItem.setVisible(false);
        abortMenuItem.setVisible(false);
        copyMenuItem.setVisible(false);
        deleteRideMenuItem.setVisible(false);

        // Without an order, every item except invoice stays hidden.
        if (order == null)
            return;

        boolean showPause = false;
        boolean showWaitTime = false;
        boolean showInterrupt = false;
        boolean showAbort = false;
        boolean showCranetime = false;
        boolean showDeleteRide = false;

        // Cases are ordinal values of DetailState
        switch (order.getDetailState().ordinal()) {
            case 12:
            case 13:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                showPause = true;
                showCranetime = true;
                showWaitTime = true;
                showInterrupt = true;
                showAbort = true;
                showDeleteRide = true;
                break;
            case 32:
                if (Settings.getProject(this) == Project.MUELLERKIES)
                    showPause = true;
                break;
            default:
                break;
        }

        // With ride 0 or 1 there is no earlier ride to fall back to, so deleting the last ride is
        // not offered.
        if (order.getCurrentRide() <= 1) {
            showDeleteRide = false;
        }

        if (Settings.getProject(this) != Project.ZIMMERMANN) {
            showCranetime = false;
        }
        // These checks override the flags set by the state switch above, so their order matters.
        if (Settings.getProject(this) == Project.ZIMMERMANN ||
                Settings.getProject(this) == Project.DUERING) {
            showPause = false;
            showCranetime = false;
            showWaitTime = false;
        }
        // The pause flag alone shows nothing. Only these two projects display the pause item.
        if (showPause && Settings.getProject(this) == Project.MUELLERKIES) {
            pauseMenuItem.setVisible(true);
        }
        if (showPause && Settings.getProject(this) == Project.ZUERCHER) {
            pauseMenuItem.setTitle(R.string.pause);
            pauseMenuItem.setVisible(true);
        }
        if (showCranetime) {
            cranetimeMenuItem.setVisible(true);
        }
        if (showWaitTime) {
            waittimeMenuItem.setVisible(true);
        }
        if (showInterrupt) {
            interruptMenuItem.setVisible(true);
        }
        if (showAbort) {
            abortMenuItem.setVisible(true);
        }
        if (showDeleteRide) {
            deleteRideMenuItem.setVisible(true);
        }
        // The rules from here on run after the flag-based ones and take precedence over them.
        if (Settings.getProject(this) == Project.MUELLERKIES)
            abortMenuItem.setVisible(false);
        if (Helper.isOrderPrintingAllowed(this, order) == false)
            invoiceMenuItem.setVisible(false);
        // This compares DetailState values, unlike the ordinal switch above.
        if (Settings.getProject(this) == Project.MUELLERKIES && order.getDetailState().getValue()
                < DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN.getValue()) {
            invoiceMenuItem.setVisible(false);
        }
        if (Settings.getProject(this) == Project.KILCHMANN)
            copyMenuItem.setVisible(true);
        // Runs last, so for this project the invoice item is shown even when printing is not
        // otherwise allowed.
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER) {
            waittimeMenuItem.setVisible(false);
            abortMenuItem.setVisible(false);
            interruptMenuItem.setVisible(false);
            deleteRideMenuItem.setVisible(false);
            invoiceMenuItem.setVisible(true);
            invoiceMenuItem.setTitle(R.string.invoice);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.order_detail_optionsmenu_call_office:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000000000")));
                break;
            case R.id.order_detail_optionsmenu_cranetime:
                setOrderCranetimeState();
                break;
            case R.id.order_detail_optionsmenu_interrupt:
                prepareOrderInterruptDialog();
                break;
            case R.id.order_detail_optionsmenu_abort:
                prepareOrderCancelDialog();
                break;
            case R.id.order_detail_optionsmenu_pause:
                setOrderPauseState();
                break;
            case R.id.order_detail_optionsmenu_waittime:
                setOrderWaitState();
                break;
            case R.id.order_detail_optionsmenu_delete_ride:
                prepareCancelLastRideDialog();
                break;
            case R.id.order_detail_optionsmenu_invoice:
                final PdfPrinterDefaultProcess pdfPrinterDefaultProcess = new PdfPrinterDefaultProcess(this, order);
                pdfPrinterDefaultProcess.launchPdfProcess();
                break;
            case R.id.order_detail_optionsmenu_copy:
                copyOrder();
                break;
            // Home closes this screen rather than navigating up.
            case android.R.id.home: // Button zurueck
                finish();
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    private void prepareOrderInterruptDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(getString(R.string.do_you_want_to_interrupt_this_order_question));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new OrderInterruptDialogClickedListener());
        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new OrderInterruptDialogClickedListener());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void prepareOrderCancelDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(getString(R.string.do_you_want_to_abort_this_order_question));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new OrderCancelDialogClickedListener());
        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new OrderCancelDialogClickedListener());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void prepareCancelLastRideDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(getString(R.string.delete_current_ride_question));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new OrderCancelLastRideDialogClicked());
        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new OrderCancelLastRideDialogClicked());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void setOrderCranetimeState() {
        OrderHandlingHelper.setOrderCranetimeState(this, order);
        setButtonView();
    }

    private void setOrderPauseState() {
        OrderHandlingHelper.setOrderPauseState(this, order);
        setButtonView();
    }

    private void setOrderWaitState() {
        OrderHandlingHelper.setOrderWaitState(this, order);
        setButtonView();
    }

    private void deleteLastRide() {
        OrderHandlingHelper.deleteLastRide(this, order);
        setButtonView();
    }

    private void copyOrder() {
        final Intent intent = new Intent(this,
                ConstructionAreasActivity.class);
        intent.putExtra("customerNr", order.getCustomerNr());
        // Results are routed by the "req" extra read from the returned intent. This value selects
        // the construction area branch in onActivityResult.
        intent.putExtra("req", 1);
        activityResultLauncher.launch(intent);
    }

    /**
     * A result without a data intent is ignored, even with RESULT_OK. So is any "req" other than
     * 1.
     */
    @Override
    public void onActivityResult(ActivityResult activityResult) {
        final Intent resultIntent = activityResult.getData();
        if (resultIntent == null) {
            return;
        }
        int requestType = resultIntent.getIntExtra("req", 0);
        switch (requestType) {
            case 1:
                final int resultCode = activityResult.getResultCode();
                handlePickConstructionAreaResult(resultCode, resultIntent);
                break;
        }
    }

    private void handlePickConstructionAreaResult(int resultCode,
    		Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final ConstructionAreaTable constructionAreaTable = new ConstructionAreaTable(
                    this);
            final ConstructionAreaModel constructionArea = constructionAreaTable
                    .get(data.getLongExtra("id", 0));
            if (constructionArea != null) {
                final OrderModel orderCopy = order.copy();
                orderCopy.setCopiedFromOrderNr(order.getNr());
                orderCopy.setState(OrderState.TODO);
                orderCopy.setDetailState(DetailState.EMPFANGEN);
                orderCopy.setCurrentRide(0);
                orderCopy.setConstructionAreaId(constructionArea.getServerId());
                orderCopy.setConstructionAreaNr(constructionArea.getNr());
                orderCopy.setConstructionAreaDescription(constructionArea.getName());
                orderCopy.setConstructionAreaStreet(constructionArea.getStreet());
                orderCopy.setConstructionAreaZip(constructionArea.getZip());
                orderCopy.setConstructionAreaPlace(constructionArea.getCity());
                orderCopy.setConstructionAreaCountry(constructionArea.getCountry());
                // The load address follows the new construction area only if the original load
                // address equalled the original construction area. That means name, street, zip
                // and place all match; country is not compared. Contact data and the second name
                // are then cleared. These fields must be non-null, or equals throws.
                if (order.getConstructionAreaDescription().equals(order.getLoadName1()) &&
                        order.getConstructionAreaStreet().equals(order.getLoadStreet()) &&
                        order.getConstructionAreaZip().equals(order.getLoadZip()) &&
                        order.getConstructionAreaPlace().equals(order.getLoadPlace())) {
                    orderCopy.setLoadName1(orderCopy.getConstructionAreaDescription());
                    orderCopy.setLoadStreet(orderCopy.getConstructionAreaStreet());
                    orderCopy.setLoadZip(orderCopy.getConstructionAreaZip());
                    orderCopy.setLoadPlace(orderCopy.getConstructionAreaPlace());
                    orderCopy.setLoadCountry(orderCopy.getConstructionAreaCountry());
                    orderCopy.setLoadContactPerson("");
                    orderCopy.setLoadContactPhone("");
                    orderCopy.setLoadName2("");
                }
                // The finished flags are reset in every case, whether or not the address was
                // replaced.
                orderCopy.setLoadFinishedCurrentRun(false);
                if (order.getConstructionAreaDescription().equals(order.getUnloadName1()) &&
                        order.getConstructionAreaStreet().equals(order.getUnloadStreet()) &&
                        order.getConstructionAreaZip().equals(order.getUnloadZip()) &&
                        order.getConstructionAreaPlace().equals(order.getUnloadPlace())) {
                    orderCopy.setUnloadName1(orderCopy.getConstructionAreaDescription());
                    orderCopy.setUnloadStreet(orderCopy.getConstructionAreaStreet());
                    orderCopy.setUnloadZip(orderCopy.getConstructionAreaZip());
                    orderCopy.setUnloadPlace(orderCopy.getConstructionAreaPlace());
                    orderCopy.setUnloadCountry(orderCopy.getConstructionAreaCountry());
                    orderCopy.setUnloadContactPerson("");
                    orderCopy.setUnloadContactPhone("");
                    orderCopy.setUnloadName2("");
                }
                orderCopy.setUnloadFinishedCurrentRun(false);
                final OrderTable orderTable = new OrderTable(this);
                // The copy gets a temporary number. The copied efforts are moved to it before they
                // are inserted, so they attach to the copy and not to the source order.
                final int orderNr = orderTable.getNextTmpNr();
                orderCopy.setNr(orderNr);
                final OrderEffortTable orderEffortTable = new OrderEffortTable(this);
                final List<OrderEffortModel> orderEffortList = orderEffortTable.get(order);
                for (OrderEffortModel effort : orderEffortList) {
                    effort.setOrderNr(orderNr);
                    orderEffortTable.insert(effort);
                }
                // The efforts are inserted before the order row itself.
                orderTable.insert(orderCopy);
                Helper.showToast(this, getString(R.string.order_added) + ". " +
                        getString(R.string.saved_under_todo_orders));
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Change events are only received between start and stop. Changes made while stopped are
        // not seen here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reloads the order by id. If the row is gone, the skip number comes from the event's order,
     * since the local row no longer exists. Requires a loaded order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(OrderChangedEvent orderChangedEvent) {
        OrderTable orderTable = new OrderTable(this);
        OrderModel tmpOrder = orderTable.get(order.getId());
        if (tmpOrder == null) {
            Helper.showToast(this, getString(R.string.order_deleted) + " " +
                    orderChangedEvent.getOrder().getSkipNr());
            finish();
        }
    }

    /**
     * Turns a created PDF into a pending delivery receipt file row for this order.
     */
    private class PdfCreatedListener implements PdfProcess.OnPdfCreatedListener {
        @Override
        public void onPdfCreated(File file) {
            // A failed PDF creation (null file) stores nothing.
            if (file != null) {
                sendPdfToServer(file);
            }
        }

        private void sendPdfToServer(File pdf) {
            OrderFileModel orderFile = new OrderFileModel();
            orderFile.setFileName(pdf.getName());
            orderFile.setOrderNr(order.getNr());
            orderFile.setTimestamp(System.currentTimeMillis());
            orderFile.setFileType(FileType.DELIVERY_RECEIPT);
            orderFile.setAction(FileAction.ADD);
            // Only the first delivery receipt after finishing is tagged "orderFinish". The flag is
            // saved before the file row is inserted, so later receipts carry no note.
            if (order.isDeliveryReciptAfterOrderFinishedSent() != true) {
                orderFile.setNote("orderFinish");
                order.setDeliveryReciptAfterOrderFinishedSent(true);
                OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                orderTable.update(order);
            }
            OrderFileTable orderFileTable = new OrderFileTable(OrderDetailActivity.this);
            orderFileTable.insert(orderFile);
        }
    }
}
