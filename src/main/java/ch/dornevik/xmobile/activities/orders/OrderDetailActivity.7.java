package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.AddressCoordinatesTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.AddressCoordinatesModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.dialogs.ContactDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.gps.GPS;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.Settings;
import java.util.concurrent.TimeUnit;

public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private OrderModel order;

    /**
     * Asks for confirmation, then stores the device's last known position as coordinates for the
     * given address id and type.
     */
    private class LocationSetQuestionDialog implements DialogInterface.OnClickListener {

        private final int addressId;
        private final AddressType addressType;

        public LocationSetQuestionDialog(int addressId, AddressType addressType) {
            this.addressId = addressId;
            this.addressType = addressType;
            // The dialog is shown from the constructor, so callers only need `new`. The dialog
            // keeps this instance as its click listener.
            showDialog();
        }

        private void showDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
            builder.setMessage(getString(R.string.do_you_really_want_to_set_the_current_location_for_this_address));
            builder.setPositiveButton(getString(R.string.yes), this);
            builder.setNegativeButton(getString(R.string.no), this);
            builder.create();
            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Location location = GPS.getLastKnownLocation(OrderDetailActivity.this);
                    if (location != null) {
                        // Fixes older than one minute are rejected. A fix from 10:00:00 checked at
                        // 10:01:30 shows the no-location toast. A null location does nothing, with
                        // no toast.
                        if (location.getTime() < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)) {
                            Helper.showToast(OrderDetailActivity.this, R.string.no_current_location_available);
                        } else {
                            AddressCoordinatesModel model = new AddressCoordinatesModel();
                            model.setAddressId(addressId);
                            // Narrowing to float keeps about 7 significant digits. Near 47° that
                            // is a step of about 4e-6°, roughly 0.4 m.
                            model.setLatitude((float) location.getLatitude());
                            model.setLongitude((float) location.getLongitude());
                            model.setType(addressType);
                            new AddressCoordinatesTable(OrderDetailActivity.this).insert(model);
                            Helper.showToast(OrderDetailActivity.this, R.string.stored);
                        }
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }

        }
    }

    /**
     * Opens navigation for the tapped address block, passing coordinates, postal fields and the
     * address id.
     */
    private class OnAddressClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //A
                case R.id.order_detail_constructionarea_address:
                    // Only a positive value uses the construction area. Zero or negative navigates
                    // to the unload address and id instead.
                    if (order.getConstructionAreaOrObject()>0) {
                        launchNavigation(order.getConstructionAreaLongitude(), order.getConstructionAreaLatitude(),
                                order.getConstructionAreaStreet(), order.getConstructionAreaZip(), order.getConstructionAreaPlace(),
                                order.getConstructionAreaCountry(), order.getConstructionAreaId());
                    } else {
                        launchNavigation(order.getUnloadLongitude(), order.getUnloadLatitude(),
                                order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(),
                                order.getUnloadCountry(), order.getUnloadAddressId());
                    }
                    break;
                //B
                case R.id.order_detail_customer_address:
                    launchNavigation(order.getCustomerLongitude(), order.getCustomerLatitude(),
                            order.getCustomerStreet(), order.getCustomerZip(), order.getCustomerPlace(),
                            order.getCustomerCountry(), order.getCustomerNr());
                    break;
                //C
                case R.id.order_detail_loadingplace_address:
                    launchNavigation(order.getLoadLongitude(), order.getLoadLatitude(),
                            order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(),
                            order.getLoadCountry(), order.getLoadAddressId());
                    break;
                //D
                case R.id.order_detail_unloadingplace_address:
                    launchNavigation(order.getUnloadLongitude(), order.getUnloadLatitude(),
                            order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(),
                            order.getUnloadCountry(), order.getUnloadAddressId());
                    break;
                //E
                case R.id.order_detail_dump_address:
                    launchNavigation(order.getDumpLongitude(), order.getDumpLatitude(),
                            order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(),
                            order.getDumpCountry(), order.getDumpNr());
                    break;
            }
        }
    }

    /**
     * Starts the store-current-location confirmation for the tapped address block. The ids and
     * types mirror the address click handler.
     */
    private class OnLocationClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //A
                case R.id.order_detail_constructionarea_location:
                    new LocationSetQuestionDialog(order.getConstructionAreaId(), order.getConstructionAreaAddressType());
                    break;
                //B
                case R.id.order_detail_customer_location:
                    new LocationSetQuestionDialog(order.getCustomerNr(), order.getCustomerAddressType());
                    break;
                //C
                case R.id.order_detail_loadingplace_location:
                    new LocationSetQuestionDialog(order.getLoadAddressId(), order.getLoadAddressType());
                    break;
                //D
                case R.id.order_detail_unloadingplace_location:
                    new LocationSetQuestionDialog(order.getUnloadAddressId(), order.getUnloadAddressType());
                    break;
                //E
                case R.id.order_detail_dump_location:
                    new LocationSetQuestionDialog(order.getDumpNr(), order.getDumpAddressType());
                    break;
            }
        }
    }

    /**
     * Routes each detail button to its screen.
     */
    private class OnButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_detail_orderdata_edit:
                    // Editing is refused with a toast when a finished order may not be edited.
                    if (Helper.isOrderEditAfterFinishAllowed(OrderDetailActivity.this, order)) {
                        launchDataActivity();
                    } else {
                        Helper.showToast(OrderDetailActivity.this, R.string.this_order_is_completed_and_cannot_be_edited);
                    }
                    break;
                case R.id.order_detail_rides_show:
                    launchRidesActivity();
                    break;
                case R.id.order_detail_additionaldata_show:
                    launchOrderAdditionaldataActivity();
                    break;
                case R.id.order_detail_signature_show:
                    startSignatureActivity();
                    break;
                case R.id.order_detail_packageitems_show:
                    launchPackageItemsActivity();
                    break;
                case R.id.order_detail_packageitemscontrol_show:
                    launchPackageItemControlActivity();
                    break;
                case R.id.order_detail_abladekontrolle_show:
                    launchAbladekontrolleActivity();
                    break;
                case R.id.order_detail_skips_show:
                    launchSkipsActivity();
                    break;
                case R.id.order_detail_files_show:
                    launchFilesActivity();
                    break;
                case R.id.order_detail_notes_show:
                    launchNotesActivity();
                    break;
                case R.id.order_detail_effort_show:
                    launchEffortsActivity(true);
                    break;
            }
        }
    }

    /**
     * Shows the contact person and phone number for the tapped address block.
     */
    private class OnPhoneClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //A
                case R.id.order_detail_constructionarea_phone:
                    String constructionAreaPhoneNumber = order.getConstructionAreaContactPhone();
                    new ContactDialog(OrderDetailActivity.this, order.getConstructionAreaContactPerson(), constructionAreaPhoneNumber).show();
                    break;
                //B
                case R.id.order_detail_customer_phone:
                    String customerPhoneNumber = order.getCustomerContactPhone();
                    new ContactDialog(OrderDetailActivity.this, order.getCustomerContactPerson(), customerPhoneNumber).show();
                    break;
                //C
                case R.id.order_detail_loadingplace_phone:
                    String loadingplacePhoneNumber = order.getLoadContactPhone();
                    // For this one project the load name-2 field replaces the contact phone as the
                    // number offered in the dialog.
                    if (Settings.getProject(OrderDetailActivity.this) == Project.AMSLER) {
                        loadingplacePhoneNumber = order.getLoadName2();
                    }
                    new ContactDialog(OrderDetailActivity.this, order.getLoadContactPerson(), loadingplacePhoneNumber).show();
                    break;
                //D
                case R.id.order_detail_unloadingplace_phone:
                    String unloadingplacePhoneNumber = order.getUnloadContactPhone();
                    // Same project-specific substitution as for the loading place, using the
                    // unload name-2 field.
                    if (Settings.getProject(OrderDetailActivity.this) == Project.AMSLER) {
                        unloadingplacePhoneNumber = order.getUnloadName2();
                    }
                    new ContactDialog(OrderDetailActivity.this, order.getUnloadContactPerson(), unloadingplacePhoneNumber).show();
                    break;
            }
        }
    }

    /**
     * On confirm, ends the order as done with detail state ABGEBROCHEN.
     */
    private class OrderCancelDialogClickedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // State and detail state are stored before the detail state is sent, and the
                    // screen closes afterwards.
                    setState(order, OrderState.DONE);
                    setDetailState(order, DetailState.ABGEBROCHEN);
                    sendDetailState(order, DetailState.ABGEBROCHEN);
                    Helper.showToast(OrderDetailActivity.this, R.string.order_aborted);
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    private class OrderCancelLastRideDialogClicked implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteLastRide();
            } // if

            // The dialog is cancelled for every button, after deleteLastRide on positive.
            dialog.cancel();
        }
    }

    /**
     * Interrupts the given active order and resumes this one.
     */
    private class OrderContinueQuestionDialogClickListener implements DialogInterface.OnClickListener {

        private final OrderModel activeOrder;

        public OrderContinueQuestionDialogClickListener(OrderModel activeOrder) {
            this.activeOrder = activeOrder;
        } // constructor

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The current detail state must be saved before it is overwritten with
                    // UNTERBROCHEN. The resume path reads it back from
                    // getDetailStateBeforeInterruption.
                    activeOrder.setDetailStateBeforeInterruption(activeOrder.getDetailState());
                    setState(activeOrder, OrderState.TODO);
                    setDetailState(activeOrder, DetailState.UNTERBROCHEN);
                    sendDetailState(activeOrder, DetailState.UNTERBROCHEN);

                    // Resuming restores the state saved at interruption. If none was saved
                    // (UNDEFINED), it falls back to ANGENOMMEN. Both branches make the order
                    // ACTIVE.
                    if (order.getDetailStateBeforeInterruption() != DetailState.UNDEFINED) {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, order.getDetailStateBeforeInterruption());
                        sendDetailState(order, order.getDetailStateBeforeInterruption());
                    } else {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }

                    // Refreshes the buttons to match the new states.
                    setButtonView();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    private class OrderFinishQuestionDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    setOrderFinish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    private class OrderInterruptDialogClickedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Saves the detail state first so a later continue can restore it.
                    order.setDetailStateBeforeInterruption(order.getDetailState());
                    setState(order, OrderState.TODO);
                    setDetailState(order, DetailState.UNTERBROCHEN);
                    sendDetailState(order, DetailState.UNTERBROCHEN);
                    Helper.showToast(OrderDetailActivity.this, R.string.order_interrupted);
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    /**
     * Interrupts the given active order, then starts this one and opens its first ride.
     */
    private class OrderStartQuestionDialogClickListener implements DialogInterface.OnClickListener {

        private final OrderModel activeOrder;

        public OrderStartQuestionDialogClickListener(OrderModel activeOrder) {
            this.activeOrder = activeOrder;
        } // constructor

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // interrupt the currently active order before starting this one
                    activeOrder.setDetailStateBeforeInterruption(activeOrder.getDetailState());
                    setState(activeOrder, OrderState.TODO);
                    setDetailState(activeOrder, DetailState.UNTERBROCHEN);
                    sendDetailState(activeOrder, DetailState.UNTERBROCHEN);

                    setState(order, OrderState.ACTIVE);
                    setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    // Start time and the incremented ride number are persisted in the same update,
                    // before the new ride entry is added.
                    order.setActualStartTime(System.currentTimeMillis());
                    setValuesOrder();
                    order.setCurrentRide(order.getCurrentRide() + 1);
                    new OrderTable(OrderDetailActivity.this).update(order);
                    new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());

                    addRide(System.currentTimeMillis(), 0);

                    if (Settings.getProject(OrderDetailActivity.this) == Project.RUEDI_ZUERCHER
                            && order.getType().equalsIgnoreCase("k")) {
                        // Adds a start-only and an end-only unload time stamped almost at the same
                        // instant, giving a near-zero unload duration.
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                    }

                    setButtonView();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

    /**
     * On confirm, closes the current ride and opens the next one, adding project-specific times.
     */
    private class OrderRepeatQuestionDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                setDetailState(order, DetailState.WIEDERHOLEN);
                sendDetailState(order, DetailState.WIEDERHOLEN);
                // These flags are reset only in memory. The update below persists them unless the
                // project branch returns early.
                order.setLoadFinishedCurrentRun(false);
                order.setUnloadFinishedCurrentRun(false);

                addRide(0, System.currentTimeMillis());

                // für die verschiedenen Projekte die nötigen Zeiten hinzufügen (cases are Project ordinals)
                switch (Settings.getProject(OrderDetailActivity.this).ordinal()) {
                    case 22:
                    case 29:
                    case 37:
                    case 45:
                    case 48:
                        // This early return skips the ride increment, the order update and the
                        // second addRide, so for these projects the reset load and unload flags
                        // are not written by this handler.
                        setButtonView();
                        return;

                    case 4:
                    case 17:
                    case 33:
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        break;

                    case 3:
                    case 16:
                    case 23:
                    case 35:
                    // These projects add no times and open no ride screen, but still advance the
                    // ride.
                    case 39:
                        break;

                    case 24:
                        // The efforts screen is launched before the ride screen, with false rather
                        // than the true used by the effort button.
                        launchEffortsActivity(false);
                        launchRideActivity(order.getCurrentRide());
                        break;

                    default:
                        // The ride activity gets the ride number before the increment below. With
                        // currentRide 3 it opens ride 3, and the order is then stored with 4.
                        launchRideActivity(order.getCurrentRide());
                        break;
                }

                // Repeating first adds an entry with only an end time, then bumps the ride counter
                // and adds one with only a start time.
                order.setCurrentRide(order.getCurrentRide() + 1);
                new OrderTable(OrderDetailActivity.this).update(order);
                addRide(System.currentTimeMillis(), 0);
                setButtonView();
            }

            // Any other button, such as neutral, is ignored.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.cancel();
            }
        } // onClick()
    }

}
