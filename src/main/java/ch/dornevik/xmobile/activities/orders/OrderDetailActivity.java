/*
 * Shows one order, loaded from OrderTable by the id in the launching intent, and lets the driver
 * move it through its detail states. Every state button press goes to stateButtonClickListener. It
 * picks a handler by the configured Project and often by the order type, changes the shared order
 * field through setDetailState and sendDetailState, records rides, times and status-package rows,
 * and then rebuilds the buttons with setButtonView. The sections are filled by setViewValues in
 * init and again in every onResume after the order is re-read, so changes made in the screens
 * launched from here show up on return. Dialog listener classes complete the start, continue,
 * repeat, finish, interrupt and abort flows. onDestroy produces a delivery note PDF once the order
 * has ended in one of the two finished states.
 */
package ch.dornevik.xmobile.activities.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.dispo.OrderPackageItemControlActivity;
import ch.dornevik.xmobile.activities.dispo.OrderPackageItemsActivity;
import ch.dornevik.xmobile.activities.general.ConstructionAreasActivity;
import ch.dornevik.xmobile.broadcasts.events.OrderChangedEvent;
import ch.dornevik.xmobile.databasehandler.AddressCoordinatesTable;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.AddressCoordinatesModel;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.dialogs.ContactDialog;
import ch.dornevik.xmobile.dialogs.StandardDialog;
import ch.dornevik.xmobile.documents.pdf.PdfProcess;
import ch.dornevik.xmobile.helper.BitmapHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.AddressCoordinates;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.threads.gps.GPS;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.module.order.helper.OrderHandlingHelper;
import ch.dornevik.xmobile.module.order.listeners.DetailStateButtonClickListener;
import ch.dornevik.xmobile.module.order.views.StateButtonView;
import ch.dornevik.xmobile.navigation.Navigation;
import ch.dornevik.xmobile.printer.process.pdf.PdfPrinterDefaultProcess;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen showing the details of a single order.
 */
public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
    /**
     * Key of the long extra that holds the database id of the order to show. setOrder reads the
     * same key as the literal "orderId", so the constant and that literal must stay equal. When
     * the extra is missing, setOrder looks up id 0.
     */
    public static final String INTENT_KEY_ORDER_ID = "orderId";

    /**
     * Holds 1, the same value that copyOrder puts into the "req" extra for the construction-area
     * picker and that onActivityResult matches with its case 1.
     */
    public static final int REQUEST_CODE_PICK_CONSTRUCTION_AREA = 1;

    /**
     * The order this screen works on. init assigns it with a fresh read, and every onResume
     * replaces it again. The click handlers, dialog listeners and view setters all read and change
     * this one instance, so whatever is set on it before a call such as setValuesOrder or
     * OrderTable.update is what that call sees. The dialog listeners that receive a different,
     * already active order keep that order in their own field and never assign it here.
     */
    private OrderModel order;

    /**
     * Holds the state buttons. setButtonView empties it and adds a freshly built StateButtonView
     * every time the state may have changed, so at most one button set is attached at a time.
     */
    private RelativeLayout wrapperButtons;

    /**
     * These are section containers. The setValues methods switch them to GONE when there is
     * nothing to show or when the project does not use the section. Among the wrapper fields, only
     * wrapperAdditionaldata is ever switched back to VISIBLE, so any other section that was hidden
     * once stays hidden for the life of this activity, even after onResume refills it.
     */
    private LinearLayout wrapperCustomer;
    private LinearLayout wrapperConstructionArea;
    private LinearLayout wrapperLoadingplace;
    private LinearLayout wrapperUnloadingplace;
    private LinearLayout wrapperDump;

    private LinearLayout wrapperRoute;

    private LinearLayout wrapperInfotext;

    private LinearLayout wrapperSkip;

    private LinearLayout wrapperAdditionaldata;

    /**
     * These icons open LocationSetQuestionDialog, which stores the current device position as
     * coordinates for the matching address. Each icon is hidden when AddressCoordinates reports
     * that coordinates cannot be set for that address type.
     */
    private ImageView customerLocation;
    private ImageView constructionAreaLocation;
    private ImageView loadingplaceLocation;
    private ImageView unloadingplaceLocation;
    private ImageView dumpLocation;

    /**
     * Tapping one of these address texts starts navigation through OnAddressClicked. The customer
     * address is the exception for the one project that setListeners leaves without a listener.
     */
    private TextView customerAddress;
    private TextView constructionAreaAddress;
    private TextView loadingplaceAddress;
    private TextView unloadingplaceAddress;
    private TextView dumpAddress;

    private TextView infoText;
    private TextView infoTextTitle;
    private TextView routeText;
    private TextView routeTitle;
    private TextView skip;
    private TextView skipTitle;

    private LinearLayout wrapperBarcode;
    /**
     * Each phone icon opens a ContactDialog for its address. setValues hides it when both the
     * contact person and the phone are empty. The dump section has no phone icon.
     */
    private ImageView customerPhone;
    private ImageView constructionAreaPhone;
    private ImageView loadingplacePhone;
    private ImageView unloadingplacePhone;

    private ImageView barcode;

    /**
     * These form two side-by-side columns that setValuesOrder fills from HTML. orderdataTitle
     * holds the labels and orderdata holds the values, line for line.
     */
    private TextView orderdata;
    private TextView orderdataTitle;

    /**
     * Opens OrderDataActivity when Helper.isOrderEditAfterFinishAllowed agrees; otherwise it shows
     * a toast. setValuesOrder hides it for some projects and order types, and nothing here shows
     * it again.
     */
    private ImageView orderDataEdit;

    private Button launchRides;

    private Button launchEfforts;

    private Button launchSkips;

    private LinearLayout wrapperAdditionalInfo;
    private TextView additionalInfo;
    private TextView additionalInfoTitle;

    private Button launchAdditionaldata;

    private LinearLayout wrapperRides;

    private LinearLayout wrapperEfforts;

    private LinearLayout wrapperSkips;

    /**
     * Registered in init through initCallback, with this activity as the callback, so results
     * arrive in onActivityResult(ActivityResult). The Activity Result API requires registration
     * before the activity is started, which is why this happens during onCreate. The field stays
     * null when init stops early because no order was found.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    private Toolbar toolbar;

    private Button launchNotes;
    private Button launchSignature;
    private Button launchAbladekontrolle;
    private Button launchFiles;
    private Button launchPackageitems;
    private Button launchPackageitemsControl;

    private LinearLayout wrapperFiles;
    private LinearLayout wrapperNotes;
    private LinearLayout wrapperSignature;
    private LinearLayout wrapperAbladekontrolle;
    private LinearLayout wrapperPackageitems;
    private LinearLayout wrapperPackageitemsControl;

    /**
     * Shows the state text in the color that DetailState.getColorOfStatus returns for the current
     * detail state. It is rewritten by setButtonView after every change.
     */
    private TextView currentState;

    private ImageView signatureImage;

    // region CLICKLISTENER ####################################################################### CLICKLISTENER
    // Reacts to the detail state buttons and moves the order to its next state, depending on the project.
    private final DetailStateButtonClickListener stateButtonClickListener = new DetailStateButtonClickListener() {

        // Called by the buttons that StateButtonView builds for the current detail state;
        // stateAction is the DetailState that the pressed button stands for. The project from
        // Settings picks one handler, and projects without a case go to clickedDefault. Most
        // handlers switch on order.getDetailState() and hand unhandled states to clickedDefault.
        // setButtonView runs after every handler, even one that only opened a dialog or called
        // finish(), so buttons and options menu match the state right after the click. The dialog
        // listeners refresh again once the user answers.
        @Override
        public void onClick(View v, DetailState stateAction) {

            switch (Settings.getProject(OrderDetailActivity.this)) {
                case WERMELINGER:
                    clickedWermelinger(v, stateAction);
                    break;
                case DUERING:
                    clickedDuering(v, stateAction);
                    break;
                case BAENZIGER:
                    clickedBaenziger(v, stateAction);
                    break;
                case ECKERT:
                    clickedEckert(v, stateAction);
                    break;
                case ANDREY:
                    clickedAndrey(v, stateAction);
                    break;
                case MUELLERKIES:
                    clickedMuellerKies(v, stateAction);
                    break;
                case RISCH:
                    clickedRisch(v, stateAction);
                    break;
                case HAEFELI:
                    clickedHaefeli(v, stateAction);
                    break;
                case AMSLER:
                    clickedAmsler(v, stateAction);
                    break;
                case TITIMHOF:
                    clickedTITImhof(v, stateAction);
                    break;
                case RUEDI_ZUERCHER:
                    clickedRuediZuercher(v, stateAction);
                    break;
                case GEIGES:
                    clickedGeiges(v, stateAction);
                    break;
                case ABDERHALDEN:
                    clickedAbderhalden(v, stateAction);
                    break;
                case STIFFLER:
                    clickedStiffler(v, stateAction);
                    break;
                case JOSEFFREY:
                    clickedFrey(v, stateAction);
                    break;
                case BTW:
                    clickedBtw(v, stateAction);
                    break;
                case PFENNIGER:
                    clickedPfenniger(v, stateAction);
                    break;
                case VOEGELE:
                    clickedVoegele(v, stateAction);
                    break;
                case ZIMMERMANN:
                    clickedZimmermann(v, stateAction);
                    break;
                case ZUERCHER:
                    clickedZuercher(v, stateAction);
                    break;
                case MINDER:
                    clickedMinder(v, stateAction);
                    break;
                case GSCHWEND:
                    clickedGschwend(v, stateAction);
                    break;
                case FRUTIGER:
                    clickedFrutiger(v, stateAction);
                    break;
                case FLUECKIGER:
                    clickedFlueckiger(v, stateAction);
                    break;
                case HUBER_KANALSERVICE:
                    clickedHuber(v, stateAction);
                    break;
                case HUEGLI:
                    clickHuegeli(v, stateAction);
                    break;
                case MAXMUELLER:
                    clickMaxMueller(v, stateAction);
                    break;
                case NYFFENEGGER:
                    clickedNyyfenegger(stateAction);
                    break;
                case KILCHMANN:
                    clickedKilchmann(v, stateAction);
                    break;
                case HUNN:
                    clickedHunn(v, stateAction);
                    break;
                case ISS_KANAL:
                    clickedIssKanal(v, stateAction);
                    break;
                case AWEKA:
                    clickedAweka(v, stateAction);
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }

            OrderDetailActivity.this.setButtonView();
        }

        // The full state machine that most project handlers fall back to. The switch is on the
        // current detail state, and inside each case every if tests one stateAction, so one click
        // applies at most the one transition whose button matches. An action no if matches changes
        // nothing, and the switch has no default, so states not listed ignore every button.
        // Ordinary transitions call setDetailState and then sendDetailState with the same value.
        // The WIEDERHOLEN, UNTERSCHRIEBEN and ABGESCHLOSSEN actions instead open the repeat
        // dialog, the signature screen or the finish flow.
        private void clickedDefault(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    // Accepting only moves the order to ANGENOMMEN. The order does not become
                    // ACTIVE yet; that happens when WIRD_AUSGEFUEHRT is pressed in the ANGENOMMEN
                    // case below.
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }

                    // Rejecting ends the order at once: OrderState DONE, detail state ABGELEHNT,
                    // and finish() closes the screen. onDestroy then creates no PDF, because
                    // ABGELEHNT is neither of the two finished states it checks.
                    if (stateAction == DetailState.ABGELEHNT) {
                        setState(order, OrderState.DONE);
                        setDetailState(order, DetailState.ABGELEHNT);
                        sendDetailState(order, DetailState.ABGELEHNT);
                        finish();
                    }
                    break;

                case ANGENOMMEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        // Only one order may be active at a time. If OrderTable already has an
                        // active order, this click changes nothing and
                        // prepareOrderStartQuestionDialog asks whether to interrupt it. On a yes,
                        // OrderStartQuestionDialogClickListener runs the same start sequence as
                        // the else branch.
                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            // The start sequence, repeated almost word for word in the other
                            // handlers. The actual start time is stamped before setValuesOrder so
                            // the header already shows it. currentRide is raised by one (a fresh
                            // order goes from 0 to 1) before orderTable.update writes the order. A
                            // StatePackageTable row with 39 and the order number is inserted.
                            // addRide, with the current time as drive time and 0 as meters, then
                            // opens the ride for the new counter.
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);

                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case FAHRT_ZUM_LADEORT:

                    // Reaching the loading place passes the current time as start and 0 as stop to
                    // addTimes for LOADTIME. The matching call, with start 0 and a stop time,
                    // follows when LADEAUFTRAG_ABGESCHLOSSEN is pressed in the LADEORT_ERREICHT
                    // case.
                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case FAHRT_ZUM_ABLADEORT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case LADEORT_ERREICHT:

                    // Finishing the load sets loadFinishedCurrentRun on the in-memory order,
                    // closes LOADTIME with a stop time and inserts a -51 row for the order number.
                    // OrderRepeatQuestionDialogClickListener clears the flag again when a new ride
                    // begins. The unload case below does the same with the unload flag and
                    // UNLOADTIME.
                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);

                        order.setLoadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // This is where the skip-job branch begins. The MULDE_* cases below form a graph
                // rather than a line, and several states can be reached from more than one
                // predecessor. For example, MULDE_IN_DEPONIE_GELEERT can follow
                // MULDE_IN_LAGER_GELADEN, MULDE_AUF_BAUSTELLE_ABLADEN, MULDE_AUF_BAUSTELLE_LADEN
                // or MULDE_AUF_BAUSTELLE_GEFUELLT. None of these skip transitions records times or
                // rides.
                case MULDENAUFTRAG_BEGONNEN:

                    if (stateAction == DetailState.MULDE_IN_LAGER_GELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_GELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_GELADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_LADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                    }
                    break;

                case MULDE_IN_LAGER_GELADEN:

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_ABLADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_LADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                    }

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }
                    break;

                // Besides the further skip steps, this state offers the same closing actions as
                // the finished load and unload states further down: IN_KUERZE_FERTIG, repeat,
                // signature and finish. A skip order can therefore be closed right after the skip
                // was unloaded on site.
                case MULDE_AUF_BAUSTELLE_ABLADEN:

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_LADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                    }

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case MULDE_AUF_BAUSTELLE_LADEN:

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                    }

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }

                    if (stateAction == DetailState.MULDE_IN_LAGER_ABGELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                    }
                    break;

                case MULDE_AUF_BAUSTELLE_GEFUELLT:

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }

                    if (stateAction == DetailState.MULDE_IN_LAGER_ABGELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                    }
                    break;

                case MULDE_IN_DEPONIE_GELEERT:

                    if (stateAction == DetailState.MULDE_IN_LAGER_ABGELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_ABLADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                    }
                    break;

                // WIRD_AUSGEFUEHRT and WIEDERHOLEN share this body. Starting a load or an unload
                // stores the driving state, FAHRT_ZUM_LADEORT or FAHRT_ZUM_ABLADEORT, rather than
                // the *_BEGONNEN value the button stands for. MULDENAUFTRAG_BEGONNEN is the only
                // action stored exactly as pressed.
                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                // After a finished load, unload or skip run, or after IN_KUERZE_FERTIG, the driver
                // can start another load or unload within the same ride, or close the ride or the
                // order. WIEDERHOLEN and ABGESCHLOSSEN only open dialogs; the state changes when
                // the user answers yes.
                case IN_KUERZE_FERTIG:

                case ABLADEAUFTRAG_ABGESCHLOSSEN:

                case LADEAUFTRAG_ABGESCHLOSSEN:

                case MULDE_IN_LAGER_ABGELADEN:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                // This case does not look at stateAction, so any button pressed while the order is
                // interrupted tries to resume it. If another order is active, the continue dialog
                // offers to interrupt that one first. Otherwise this order becomes ACTIVE again in
                // the detail state saved before the interruption, which the interrupt and start
                // dialog listeners store on the order.
                case UNTERBROCHEN:
                    OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                    OrderModel activeOrder = orderTable.getActiveOrder();

                    if (activeOrder != null) {

                        prepareOrderContinueQuestionDialog(activeOrder);

                    } else {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, order.getDetailStateBeforeInterruption());
                        sendDetailState(order, order.getDetailStateBeforeInterruption());
                    }
                    break;

                // Ending a wait returns to the detail state stored on the order before the wait
                // began. It then closes the WAITTIME entry, using the text the driver typed next
                // to the button as its comment, and inserts a -51 row.
                case WARTEN:
                    if (stateAction == DetailState.WARTEZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeWaitTime());
                        sendDetailState(order, order.getDetailStateBeforeWaitTime());

                        // the comment field is the first child of the card's second child
                        ViewGroup cardview = (ViewGroup) v.getParent().getParent();
                        // These casts follow the layout that StateButtonView builds around the
                        // end-wait button: grandparent, then second child, then first child must
                        // be an EditText. If that layout changes, the casts throw
                        // ClassCastException or the lookups return null.
                        ViewGroup linearLayout = (ViewGroup) cardview.getChildAt(1);
                        EditText editText = (EditText) linearLayout.getChildAt(0);

                        String coment = editText.getText().toString();

                        // The comment travels through the four-argument addTimes. Every other time
                        // entry in this class uses the three-argument overload, which passes an
                        // empty string.
                        addTimes(TimeTypeOrder.WAITTIME, 0, System.currentTimeMillis(), coment);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // Same pattern as WARTEN but without a comment field. Pause and crane time each
                // return to the state stored before they began, close their PAUSETIME or CRANETIME
                // entry with a stop time, and insert a -51 row.
                case PAUSE:
                    if (stateAction == DetailState.PAUSE_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforePauseTime());
                        sendDetailState(order, order.getDetailStateBeforePauseTime());

                        addTimes(TimeTypeOrder.PAUSETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case KRANZEIT:
                    if (stateAction == DetailState.KRANZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeCraneTime());
                        sendDetailState(order, order.getDetailStateBeforeCraneTime());

                        addTimes(TimeTypeOrder.CRANETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;
            }
        }

        // A shortened flow. Accepting in GELESEN skips ANGENOMMEN and makes the order ACTIVE in
        // WIRD_AUSGEFUEHRT directly. That path has no active-order check and no start time, ride
        // counter or addRide, unlike the default start sequence. Only unloading is offered.
        // ABGESCHLOSSEN calls setOrderFinish directly, so neither the skip-number check nor the
        // confirmation dialog of orderFinish runs here. All other states go to clickedDefault.
        private void clickedAweka(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.ANGENOMMEN) {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }

                    if (stateAction == DetailState.ABGELEHNT) {
                        setState(order, OrderState.DONE);
                        setDetailState(order, DetailState.ABGELEHNT);
                        sendDetailState(order, DetailState.ABGELEHNT);
                        finish();
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                    }
                    break;

                case FAHRT_ZUM_ABLADEORT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case ABLADEAUFTRAG_ABGESCHLOSSEN:

                case IN_KUERZE_FERTIG:
                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        setOrderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // Accepting in GELESEN goes straight to ACTIVE and WIRD_AUSGEFUEHRT, with no start
        // sequence. Starting an unload jumps past the driving step to ABLADEORT_ERREICHT and opens
        // no time entry. The unload finish is accepted from any of the four driving or reached
        // states: it sets the unload flag, passes a stop time for UNLOADTIME and inserts a -51
        // row. For this project orderFinish calls setOrderFinish without asking.
        private void clickedHunn(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.ANGENOMMEN) {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case ANGENOMMEN:

                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);

                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                case FAHRT_ZUM_LADEORT:

                case FAHRT_ZUM_ABLADEORT:

                case LADEORT_ERREICHT:

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // Only WIRD_AUSGEFUEHRT is customised. The finish flow is available right away, and the
        // skip-job start is stored with setDetailState alone, without a sendDetailState call.
        // Every other state, including the later skip steps, is handled by clickedDefault.
        private void clickedKilchmann(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // This is the default state machine copied in full, with two differences. First, the start
        // sequence stores FAHRT_ZUM_LADEORT instead of WIRD_AUSGEFUEHRT, so the driver is already
        // on the way to the loading place once started. Second, ABGESCHLOSSEN in
        // MULDE_AUF_BAUSTELLE_ABLADEN calls setOrderFinish before orderFinish. As in
        // clickedDefault, states not listed in the switch ignore every button.
        private void clickMaxMueller(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }

                    if (stateAction == DetailState.ABGELEHNT) {
                        setState(order, OrderState.DONE);
                        setDetailState(order, DetailState.ABGELEHNT);
                        sendDetailState(order, DetailState.ABGELEHNT);
                        finish();
                    }
                    break;

                case ANGENOMMEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                            sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);

                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case FAHRT_ZUM_LADEORT:

                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case FAHRT_ZUM_ABLADEORT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case LADEORT_ERREICHT:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);

                        order.setLoadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case MULDENAUFTRAG_BEGONNEN:

                    if (stateAction == DetailState.MULDE_IN_LAGER_GELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_GELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_GELADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_LADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                    }
                    break;

                case MULDE_IN_LAGER_GELADEN:

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_ABLADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_LADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                    }

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }
                    break;

                case MULDE_AUF_BAUSTELLE_ABLADEN:

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_LADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_LADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                    }

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        setOrderFinish();
                        orderFinish();
                    }
                    break;

                case MULDE_AUF_BAUSTELLE_LADEN:

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT);
                    }

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }

                    if (stateAction == DetailState.MULDE_IN_LAGER_ABGELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                    }
                    break;

                case MULDE_AUF_BAUSTELLE_GEFUELLT:

                    if (stateAction == DetailState.MULDE_IN_DEPONIE_GELEERT) {
                        setDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                        sendDetailState(order, DetailState.MULDE_IN_DEPONIE_GELEERT);
                    }

                    if (stateAction == DetailState.MULDE_IN_LAGER_ABGELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                    }
                    break;

                case MULDE_IN_DEPONIE_GELEERT:

                    if (stateAction == DetailState.MULDE_IN_LAGER_ABGELADEN) {
                        setDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                        sendDetailState(order, DetailState.MULDE_IN_LAGER_ABGELADEN);
                    }

                    if (stateAction == DetailState.MULDE_AUF_BAUSTELLE_ABLADEN) {
                        setDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                        sendDetailState(order, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN);
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                case IN_KUERZE_FERTIG:

                case ABLADEAUFTRAG_ABGESCHLOSSEN:

                case LADEAUFTRAG_ABGESCHLOSSEN:

                case MULDE_IN_LAGER_ABGELADEN:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case UNTERBROCHEN:
                    OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                    OrderModel activeOrder = orderTable.getActiveOrder();

                    if (activeOrder != null) {

                        prepareOrderContinueQuestionDialog(activeOrder);

                    } else {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, order.getDetailStateBeforeInterruption());
                        sendDetailState(order, order.getDetailStateBeforeInterruption());
                    }
                    break;

                case WARTEN:
                    if (stateAction == DetailState.WARTEZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeWaitTime());
                        sendDetailState(order, order.getDetailStateBeforeWaitTime());

                        // the comment field is the first child of the card's second child
                        ViewGroup cardview = (ViewGroup) v.getParent().getParent();
                        ViewGroup linearLayout = (ViewGroup) cardview.getChildAt(1);
                        EditText editText = (EditText) linearLayout.getChildAt(0);

                        String coment = editText.getText().toString();

                        addTimes(TimeTypeOrder.WAITTIME, 0, System.currentTimeMillis(), coment);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case PAUSE:
                    if (stateAction == DetailState.PAUSE_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforePauseTime());
                        sendDetailState(order, order.getDetailStateBeforePauseTime());

                        addTimes(TimeTypeOrder.PAUSETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case KRANZEIT:
                    if (stateAction == DetailState.KRANZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeCraneTime());
                        sendDetailState(order, order.getDetailStateBeforeCraneTime());

                        addTimes(TimeTypeOrder.CRANETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;
            }
        }

        // A minimal flow that takes no View. From GELESEN or ANGENOMMEN only WIRD_AUSGEFUEHRT is
        // handled, with the active-order check and the full start sequence. ABGESCHLOSSEN is
        // tested after the switch. Every other state returns at default, so while the order is
        // interrupted, waiting, paused or in crane time, no button changes anything here. Nothing
        // falls back to clickedDefault.
        private void clickedNyyfenegger(DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                case ANGENOMMEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:
                    break;

                default:
                    return;
            }

            // Only the three cases that break reach this check. For example, ABGESCHLOSSEN pressed
            // while still in GELESEN also goes to orderFinish.
            if (stateAction == DetailState.ABGESCHLOSSEN) {
                orderFinish();
            }
        }

        // Type "l", in any case, uses the storage flow below. Because the literal is the receiver
        // of equalsIgnoreCase, a null type goes to clickedDefault instead of throwing.
        private void clickedBaenziger(View v, DetailState stateAction) {

            if ("l".equalsIgnoreCase(order.getType())) {
                clickedBaenzigerLager(stateAction);
            } else {
                clickedDefault(v, stateAction);
            }
        }

        // Same structure as clickedNyyfenegger: only the start from GELESEN or ANGENOMMEN and the
        // ABGESCHLOSSEN check after the switch. Every other state returns without effect.
        private void clickedBaenzigerLager(DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                case ANGENOMMEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:
                    break;

                default:
                    return;
            }

            if (stateAction == DetailState.ABGESCHLOSSEN) {
                orderFinish();
            }
        }

        // A single-phase flow with no load or unload steps. GELESEN starts the order through the
        // start sequence, without the 39 row. WIRD_AUSGEFUEHRT offers signature, repeat and
        // finish. A confirmed repeat leaves the order in WIEDERHOLEN until its button is pressed
        // once more. UNTERBROCHEN is listed only so that it shares the default branch with
        // clickedDefault.
        private void clickedIssKanal(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    // A second press in WIEDERHOLEN raises currentRide and writes the order before
                    // addRide opens the new ride, then moves back to WIRD_AUSGEFUEHRT. This is in
                    // addition to whatever the repeat dialog listener already did when it set
                    // WIEDERHOLEN.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Step for step the same as clickedIssKanal: start from GELESEN, signature, repeat or
        // finish in WIRD_AUSGEFUEHRT, and the second WIEDERHOLEN press that opens the next ride.
        private void clickedFlueckiger(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Identical in every case to clickedIssKanal and clickedFlueckiger; the rest goes to
        // clickedDefault.
        private void clickedHuber(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // A two-step flow. GELESEN starts the order through the start sequence, without the 39
        // row, and WIRD_AUSGEFUEHRT offers only the finish flow. Interrupted, waiting, paused and
        // crane states come from clickedDefault. clickedGschwend, clickedPfenniger, clickedBtw,
        // clickedAmsler, clickedRisch and clickHuegeli follow the same two steps.
        private void clickedFrutiger(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        private void clickedGschwend(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Same customisation as clickedKilchmann: finish right from WIRD_AUSGEFUEHRT, and a
        // skip-job start stored without sendDetailState. Everything else is clickedDefault.
        private void clickedMinder(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Only type "m" (after toLowerCase) takes the skip flow. Every other type, listed or not,
        // reaches clickedZuercherDefault. getType() must not return null here, because toLowerCase
        // is called on it directly.
        private void clickedZuercher(View v, DetailState stateAction) {

            switch (order.getType().toLowerCase()) {
                case "m":
                    clickedZuercherMulden(v, stateAction);
                    break;

                case "kr":
                    clickedZuercherDefault(v, stateAction);
                    break;

                case "k":
                    clickedZuercherDefault(v, stateAction);
                    break;

                case "sp":
                    clickedZuercherDefault(v, stateAction);
                    break;

                case "kt":
                    clickedZuercherDefault(v, stateAction);
                    break;

                default:
                    clickedZuercherDefault(v, stateAction);
                    break;

            }
        }

        // GELESEN accepts a start, or a rejection that is handed to clickedDefault. In
        // WIEDERHOLEN, WIRD_AUSGEFUEHRT and IN_KUERZE_FERTIG, the skip-job start is stored with
        // setDetailState only, and the closing actions are offered. Once the order is in
        // MULDENAUFTRAG_BEGONNEN, clickedDefault's skip graph takes over.
        private void clickedZuercherMulden(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }

                    if (stateAction == DetailState.ABGELEHNT) {
                        clickedDefault(v, stateAction);
                    }
                    break;

                case WIEDERHOLEN:

                case WIRD_AUSGEFUEHRT:

                case IN_KUERZE_FERTIG:

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        private void clickedZuercherDefault(View v, DetailState stateAction) {

            // the cases compare the ordinal of the current detail state
            switch (order.getDetailState().ordinal()) {

                // The switch above uses the ordinal of the detail state rather than the constant,
                // so these case numbers depend on the declaration order in DetailState; adding or
                // reordering constants there changes which case runs. Unlike clickedDefault,
                // starting a load or unload stores the *_BEGONNEN state itself and opens the
                // LOADTIME or UNLOADTIME entry at that moment. Finishing writes the load or unload
                // flag through OrderTable.update.
                case 7:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }

                    // The rejection goes to clickedDefault, which acts on ABGELEHNT only in its
                    // GELESEN case.
                    if (stateAction == DetailState.ABGELEHNT) {
                        clickedDefault(v, stateAction);
                    }
                    break;

                case 12:

                case 13:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                case 17:
                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }
                    break;

                case 21:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }
                    break;

                // These three ordinals offer load and unload starts, and unlike the pair above
                // they also insert a -51 row when a start is pressed. They also offer the closing
                // actions: IN_KUERZE_FERTIG, signature, repeat and finish.
                case 20:

                case 24:

                case 32:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        private void clickedWermelinger(View v, DetailState stateAction) {

            // Type "ki" uses the tipper flow and "sw" the SW flow, both compared in any case. Any
            // other type, including null, goes to clickedDefault, because the literal is the
            // receiver of equalsIgnoreCase.
            if ("ki".equalsIgnoreCase(order.getType())) {
                clickedWermelingerKipper(v, stateAction);
            } else if ("sw".equalsIgnoreCase(order.getType())) {
                clickedWermelingerSW(v, stateAction);
            } else {
                clickedDefault(v, stateAction);
            }
        }

        // Like clickedIssKanal without the signature action. GELESEN starts the order, and
        // WIRD_AUSGEFUEHRT offers repeat and finish. Pressing WIEDERHOLEN again writes the order,
        // opens a new ride through addRide and returns to WIRD_AUSGEFUEHRT.
        private void clickedWermelingerSW(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide());
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }

        }

        private void clickedWermelingerKipper(View v, DetailState stateAction) {

            // the cases compare the ordinal of the current detail state
            switch (order.getDetailState().ordinal()) {

                // An ordinal-based switch like clickedZuercherDefault, so the numbers follow the
                // DetailState declaration order. There is no default branch: states whose ordinal
                // is not listed ignore every button, and nothing falls back to clickedDefault.
                // Accepting and rejecting here behave as in clickedDefault, but the start that
                // follows inserts the 39 row and opens the first ride.
                case 7:
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }

                    if (stateAction == DetailState.ABGELEHNT) {
                        setState(order, OrderState.DONE);
                        setDetailState(order, DetailState.ABGELEHNT);
                        sendDetailState(order, DetailState.ABGELEHNT);
                        finish();
                    }
                    break;

                case 8:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case 12:

                case 13:
                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                    }

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                    }
                    break;

                // In this flow, arriving at the unloading place is the step that closes LOADTIME
                // with a stop time, sets loadFinishedCurrentRun and inserts a -51 row. The two
                // arrival steps in the case above record no times.
                case 19:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);

                        order.setLoadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case 23:

                case 32:

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    // Two separate if blocks react to WIEDERHOLEN. This one stores WIEDERHOLEN
                    // with setDetailState only, marks the unload finished, closes UNLOADTIME and
                    // inserts a -51 row. The block after the signature check then opens the repeat
                    // dialog in the same click.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        setDetailState(order, DetailState.WIEDERHOLEN);

                        order.setUnloadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    // Finishing here first closes UNLOADTIME and inserts a -51 row, then hands
                    // over to orderFinish. These records are therefore written even when the
                    // skip-number check or the confirmation dialog stops the finish itself.
                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        // Transport fertig
                        order.setUnloadFinishedCurrentRun(true);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        orderFinish();
                    }
                    break;

                // The resume branch. Like UNTERBROCHEN in clickedDefault, it ignores stateAction
                // and either offers to interrupt the other active order or restores the state
                // saved before the interruption.
                case 11:
                    OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                    OrderModel activeOrder = orderTable.getActiveOrder();

                    if (activeOrder != null) {

                        prepareOrderContinueQuestionDialog(activeOrder);

                    } else {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, order.getDetailStateBeforeInterruption());
                        sendDetailState(order, order.getDetailStateBeforeInterruption());
                    }
                    break;

                // The wait, pause and crane branches match clickedDefault line for line, including
                // the layout walk that finds the wait comment field.
                case 14:
                    if (stateAction == DetailState.WARTEZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeWaitTime());
                        sendDetailState(order, order.getDetailStateBeforeWaitTime());

                        // the comment field is the first child of the card's second child
                        ViewGroup cardview = (ViewGroup) v.getParent().getParent();
                        ViewGroup linearLayout = (ViewGroup) cardview.getChildAt(1);
                        EditText editText = (EditText) linearLayout.getChildAt(0);

                        String coment = editText.getText().toString();

                        addTimes(TimeTypeOrder.WAITTIME, 0, System.currentTimeMillis(), coment);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case 15:
                    if (stateAction == DetailState.PAUSE_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforePauseTime());
                        sendDetailState(order, order.getDetailStateBeforePauseTime());

                        addTimes(TimeTypeOrder.PAUSETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case 16:
                    if (stateAction == DetailState.KRANZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeCraneTime());
                        sendDetailState(order, order.getDetailStateBeforeCraneTime());

                        addTimes(TimeTypeOrder.CRANETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;
            }
        }

        // The order type, lowercased, selects one of four flows: tipper for "kk", "k" and "d";
        // skip for "co" and "m"; crane for "kr"; external tour for "zg", "tt" and "tx". Any other
        // type uses clickedDefault. getType() must not be null here.
        private void clickedZimmermann(View v, DetailState stateAction) {

            switch (order.getType().toLowerCase()) {
                case "kk":
                case "k":
                case "d":
                    clickedZimmermannKipper(v, stateAction);
                    break;

                case "co":
                case "m":
                    clickedZimmermannMulde(v, stateAction);
                    break;

                case "kr":
                    clickedZimmermannKran(v, stateAction);
                    break;

                case "zg":
                case "tt":
                case "tx":
                    clickedZimmermannTourExtern(v, stateAction);
                    break;

                default:
                    clickedDefault(v, stateAction);

            }
        }

        // A linear flow driven by arrivals. From WIRD_AUSGEFUEHRT or WIEDERHOLEN, reaching the
        // loading place opens LOADTIME; finishing the load writes the flag through
        // OrderTable.update before closing LOADTIME. Reaching the unloading place then opens
        // UNLOADTIME, and finishing the unload writes the flag and closes it. The start from
        // ANGENOMMEN and the closing actions afterwards come from clickedDefault. GELESEN only
        // accepts here; rejection is not offered.
        private void clickedZimmermannKipper(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }
                    break;

                case WIRD_AUSGEFUEHRT:
                case WIEDERHOLEN:
                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    break;

                case LADEORT_ERREICHT:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);

                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                case LADEAUFTRAG_ABGESCHLOSSEN:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                    }

                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // Records places only, with no times. From WIRD_AUSGEFUEHRT or WIEDERHOLEN the driver
        // reports the loading place. From either reached state the driver can report the unloading
        // place or use the closing actions. The start from ANGENOMMEN is again clickedDefault's.
        private void clickedZimmermannMulde(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }
                    break;

                case WIRD_AUSGEFUEHRT:
                case WIEDERHOLEN:
                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                    }

                    break;

                case LADEORT_ERREICHT:
                case ABLADEORT_ERREICHT:
                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                    }

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // Step for step the same as clickedZimmermannKipper, including writing each flag through
        // OrderTable.update before its time entry is closed.
        private void clickedZimmermannKran(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }
                    break;

                case WIRD_AUSGEFUEHRT:
                case WIEDERHOLEN:
                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    break;

                case LADEORT_ERREICHT:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);

                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                case LADEAUFTRAG_ABGESCHLOSSEN:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                    }

                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // Accept in GELESEN; the start from ANGENOMMEN comes from clickedDefault. Afterwards the
        // only custom step is finishing straight from WIRD_AUSGEFUEHRT, with no load or unload
        // phases.
        private void clickedZimmermannTourExtern(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
            }
        }

        // GELESEN starts the order through the start sequence, without the 39 row.
        // WIRD_AUSGEFUEHRT can move to IN_KUERZE_FERTIG and then falls through, so signature and
        // finish are offered both before and after that step. Since stateAction holds a single
        // value, a click can match at most one of these ifs.
        private void clickedVoegele(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }
                    // falls through

                case IN_KUERZE_FERTIG:

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The same two-step flow as clickedFrutiger: start from GELESEN, finish from
        // WIRD_AUSGEFUEHRT, everything else through clickedDefault.
        private void clickedPfenniger(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Also the two-step flow of clickedFrutiger. For this project setOrderFinish opens
        // OrderDataActivity afterwards.
        private void clickedBtw(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Start from GELESEN, then repeat or finish in WIRD_AUSGEFUEHRT. A second WIEDERHOLEN
        // press raises currentRide, writes the order, opens a new ride and returns to
        // WIRD_AUSGEFUEHRT. clickedStiffler, clickedAbderhalden and clickedGeiges share this flow.
        private void clickedFrey(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Same flow as clickedFrey. For this project setOrderFinish opens the effort screen
        // afterwards.
        private void clickedStiffler(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Same flow as clickedFrey and clickedStiffler, with the same effort screen after the
        // finish.
        private void clickedAbderhalden(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Every type, whether "r", "s", "k" or any other, routes to the same handler. The type
        // matters only inside it, where "k" gets an immediate UNLOADTIME entry, and in the view
        // setters that hide or relabel sections.
        private void clickedRuediZuercher(View v, DetailState stateAction) {

            switch (order.getType().toLowerCase()) {
                case "r":
                    clickedRuediZuercherDefault(v, stateAction);
                    break;

                case "s":
                    clickedRuediZuercherDefault(v, stateAction);
                    break;

                case "k":

                default:
                    clickedRuediZuercherDefault(v, stateAction);
            }
        }

        // Start from GELESEN, repeat or finish from WIRD_AUSGEFUEHRT, and the second WIEDERHOLEN
        // press that opens the next ride, as in clickedFrey.
        private void clickedRuediZuercherDefault(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);

                            // For type "k", an UNLOADTIME entry is opened and closed with two
                            // consecutive current-time stamps, so it spans only the few
                            // milliseconds between the calls. The same pair follows the second
                            // WIEDERHOLEN press below and the start in
                            // OrderStartQuestionDialogClickListener.
                            if (order.getType().equalsIgnoreCase("k")) {
                                addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                                addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                            }
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                        if (order.getType().equalsIgnoreCase("k")) {
                            addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                            addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        }
                    }
                    break;

                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // From WIRD_AUSGEFUEHRT or WIEDERHOLEN the driver reports reaching either place directly,
        // and each arrival opens its time entry. After a finished load only the unloading place
        // can follow. After a finished unload, clickedDefault supplies the closing actions.
        // Finishing here inserts -51 rows but sets neither loadFinishedCurrentRun nor
        // unloadFinishedCurrentRun.
        private void clickedTITImhof(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:

                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case LADEORT_ERREICHT:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case LADEAUFTRAG_ABGESCHLOSSEN:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The two-step flow of clickedFrutiger, without the explicit UNTERBROCHEN label; default
        // covers it the same way.
        private void clickedAmsler(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // An unload-only flow. Reaching the unloading place opens UNLOADTIME. Finishing the unload
        // closes it without setting the flag or inserting a -51 row. Only then is ABGESCHLOSSEN
        // offered.
        private void clickedHaefeli(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                case ABLADEAUFTRAG_ABGESCHLOSSEN:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The two-step flow of clickedFrutiger: start from GELESEN, finish from WIRD_AUSGEFUEHRT.
        private void clickedRisch(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // In WIRD_AUSGEFUEHRT the driver can reach the unloading place, which opens UNLOADTIME, or
        // start a skip job, which is stored with setDetailState alone. Everything else, including
        // the finish from later states, is clickedDefault.
        private void clickedMuellerKies(View v, DetailState stateAction) {

            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }

                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Another ordinal-based switch, tied to the declaration order in DetailState. Each phase
        // takes its own click: load start opens LOADTIME, load finish closes it, inserts a -51 row
        // and writes the flag, unload start opens UNLOADTIME and inserts a -51 row, and unload
        // finish closes it and writes the flag. The last two ordinals offer the closing actions.
        private void clickedEckert(View v, DetailState stateAction) {

            // the cases compare the ordinal of the current detail state
            switch (order.getDetailState().ordinal()) {

                case 7:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }

                    // As in clickedZuercherDefault, the rejection is handed to clickedDefault,
                    // which acts on it only in its GELESEN case.
                    if (stateAction == DetailState.ABGELEHNT) {
                        clickedDefault(v, stateAction);
                    }
                    break;

                case 12:

                case 13:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    break;

                case 17:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }

                    break;

                case 20:

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    break;

                case 21:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }

                    break;

                case 24:

                case 32:
                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // All listed types and any other type reach clickedAndreyDefault, so the type switch has
        // no effect on the flow. getType() must not be null here.
        private void clickedAndrey(View v, DetailState stateAction) {

            switch (order.getType().toLowerCase()) {
                case "pu":
                case "tr":
                case "m":
                case "k":
                case "mu":
                    clickedAndreyDefault(v, stateAction);
                    break;

                default:
                    clickedAndreyDefault(v, stateAction);
            }
        }

        // Ordinal-based, so the case numbers follow the DetailState declaration order. Load and
        // unload each go through start (state only), arrival (opens the time entry and inserts a
        // -51 row) and finish (closes the entry, inserts a -51 row and writes the flag). Several
        // finishes are accepted from two different ordinals. The three ordinals at the end offer
        // the closing actions.
        private void clickedAndreyDefault(View v, DetailState stateAction) {

            // the cases compare the ordinal of the current detail state
            switch (order.getDetailState().ordinal()) {

                case 7:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case 12:

                case 13:

                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                    }
                    break;

                case 17:

                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);

                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }
                    break;

                case 19:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }
                    break;

                case 20:

                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                    }
                    break;

                case 21:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }
                    break;

                case 23:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }

                    break;

                case 24:

                case 32:

                case 33:
                    if (stateAction == DetailState.IN_KUERZE_FERTIG) {
                        setDetailState(order, DetailState.IN_KUERZE_FERTIG);
                        sendDetailState(order, DetailState.IN_KUERZE_FERTIG);
                    }

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.UNTERSCHRIEBEN) {
                        startSignatureActivity();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Skip orders, as reported by isSkipOrder, use the skip flow; all others use the
        // driving-leg flow.
        private void clickedDuering(View v, DetailState stateAction) {

            if (order.isSkipOrder()) {
                clickedDueringMulden(v, stateAction);
            } else {
                clickedDueringDefault(v, stateAction);
            }
        }

        // A skip flow measured by driving legs. Choosing FAHRT_ZUM_LADEORT opens LOADTIME. Moving
        // on to FAHRT_ZUM_ABLADEORT closes LOADTIME and opens UNLOADTIME in one step. From there
        // repeat or finish is offered. For this project, setOrderFinish passes the stop time that
        // closes UNLOADTIME, then calls finish().
        private void clickedDueringMulden(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:
                    if (stateAction == DetailState.FAHRT_ZUM_LADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    break;

                case FAHRT_ZUM_LADEORT:

                    if (stateAction == DetailState.FAHRT_ZUM_ABLADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case FAHRT_ZUM_ABLADEORT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The driver chooses the drive to the loading place. Arriving there opens LOADTIME, and
        // driving on to the unloading place closes it. Arriving at the unloading place opens
        // UNLOADTIME, which setOrderFinish closes for this project. Repeat or finish is offered
        // only after that arrival.
        private void clickedDueringDefault(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                case WIEDERHOLEN:
                    if (stateAction == DetailState.FAHRT_ZUM_LADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                    }

                    break;

                case FAHRT_ZUM_LADEORT:

                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case FAHRT_ZUM_ABLADEORT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case LADEORT_ERREICHT:

                    if (stateAction == DetailState.FAHRT_ZUM_ABLADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // Same flow as clickedFrey: start, repeat or finish, and the second WIEDERHOLEN press that
        // opens the next ride.
        private void clickedGeiges(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        prepareOrderRepeatQuestionDialog();
                    }

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // The two-step flow of clickedFrutiger.
        private void clickHuegeli(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

    };
    // endregion CLICKLISTENER #################################################################### CLICKLISTENER

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		init();
	}

	/**
	 * The order of these steps matters. The order must be loaded before anything reads it, the
	 * result launcher is registered before it can be launched, views are looked up before
	 * listeners and values are set, and setInitState runs before setButtonView so the first
	 * buttons already show a state moved from EMPFANGEN to GELESEN. When no order is found, the
	 * screen closes before any view field is assigned. onResume then repeats setOrder,
	 * setViewValues and setButtonView, so on first display that work runs twice.
	 */
	private void init() {
		setOrder();
		if (order == null) {
			Helper.showToastLong(this, R.string.order_not_found);
			finish(); //Auftrag nicht gefunden
			return;
		}
		initCallback();
		refViews();
		initToolbar();
		setListeners();
		setInitState();
		setButtonView();
		setViewValues();
	}

	private void initCallback() {
		activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
	}

	/**
	 * Each cast must match the element type in R.layout.order_detail. findViewById returns null
	 * for an id that is missing from the layout, so a missing view fails later, in setListeners or
	 * a setter, not here.
	 */
	private void refViews() {
		// Layouts
		toolbar = (Toolbar)findViewById(R.id.order_detail_toolbar);
		wrapperButtons = (RelativeLayout)findViewById(R.id.order_detail_buttons_wrapper);
		wrapperCustomer = (LinearLayout)findViewById(R.id.order_detail_customer_wrapper);
		wrapperConstructionArea = (LinearLayout)findViewById(R.id.order_detail_constructionarea_wrapper);
		wrapperLoadingplace = (LinearLayout)findViewById(R.id.order_detail_loadingplace_wrapper);
		wrapperUnloadingplace = (LinearLayout)findViewById(R.id.order_detail_unloadingplace_wrapper);
		wrapperRoute = (LinearLayout)findViewById(R.id.order_detail_route_wrapper);
		wrapperSkip = (LinearLayout)findViewById(R.id.order_detail_skip_wrapper);
		wrapperDump = (LinearLayout)findViewById(R.id.order_detail_dump_wrapper);
		wrapperInfotext = (LinearLayout)findViewById(R.id.order_detail_infotext_wrapper);
		wrapperAdditionalInfo = (LinearLayout)findViewById(R.id.order_detail_additionalinfo_wrapper);
		wrapperSkips = (LinearLayout)findViewById(R.id.order_detail_skips_wrapper);
		wrapperEfforts = (LinearLayout)findViewById(R.id.order_detail_effort_wrapper);
		wrapperRides = (LinearLayout)findViewById(R.id.order_detail_rides_wrapper);
		wrapperPackageitems = (LinearLayout)findViewById(R.id.order_detail_packageitems_wrapper);
		wrapperPackageitemsControl = (LinearLayout)findViewById(R.id.order_detail_packageitemscontrol_wrapper);
		wrapperAbladekontrolle = (LinearLayout)findViewById(R.id.order_detail_abladekontrolle_wrapper);
		wrapperAdditionaldata = (LinearLayout)findViewById(R.id.order_detail_additionaldata_wrapper);
		wrapperNotes = (LinearLayout)findViewById(R.id.order_detail_notes_wrapper);
		wrapperFiles = (LinearLayout)findViewById(R.id.order_detail_files_wrapper);
		wrapperBarcode = (LinearLayout)findViewById(R.id.order_detail_barcode_wrapper);
		wrapperSignature = (LinearLayout)findViewById(R.id.order_detail_signature_wrapper);

		// Texts and icons
		currentState = (TextView)findViewById(R.id.order_detail_current_state);
		orderdataTitle = (TextView)findViewById(R.id.order_detail_orderdata_title_label);
		orderdata = (TextView)findViewById(R.id.order_detail_orderdata_title);
		customerAddress = (TextView)findViewById(R.id.order_detail_customer_address);
		customerPhone = (ImageView)findViewById(R.id.order_detail_customer_phone);
		customerLocation = (ImageView)findViewById(R.id.order_detail_customer_location);
		constructionAreaAddress = (TextView)findViewById(R.id.order_detail_constructionarea_address);
		constructionAreaPhone = (ImageView)findViewById(R.id.order_detail_constructionarea_phone);
		constructionAreaLocation = (ImageView)findViewById(R.id.order_detail_constructionarea_location);
		loadingplaceAddress = (TextView)findViewById(R.id.order_detail_loadingplace_address);
		loadingplacePhone = (ImageView)findViewById(R.id.order_detail_loadingplace_phone);
		loadingplaceLocation = (ImageView)findViewById(R.id.order_detail_loadingplace_location);
		unloadingplaceAddress = (TextView)findViewById(R.id.order_detail_unloadingplace_address);
		unloadingplacePhone = (ImageView)findViewById(R.id.order_detail_unloadingplace_phone);
		unloadingplaceLocation = (ImageView)findViewById(R.id.order_detail_unloadingplace_location);

		routeTitle = (TextView)findViewById(R.id.order_detail_route_title_label);
		routeText = (TextView)findViewById(R.id.order_detail_route_title);
		skipTitle = (TextView)findViewById(R.id.order_detail_skip_title_label);
		skip = (TextView)findViewById(R.id.order_data_skip_title);

		dumpAddress = (TextView)findViewById(R.id.order_detail_dump_address);
		dumpLocation = (ImageView)findViewById(R.id.order_detail_dump_location);

		infoTextTitle = (TextView)findViewById(R.id.order_detail_infotext_title);
		infoText = (TextView)findViewById(R.id.order_detail_infotext);
		additionalInfoTitle = (TextView)findViewById(R.id.order_detail_additionalinfo_text_label);
		additionalInfo = (TextView)findViewById(R.id.order_detail_additionalinfo_text);
		orderDataEdit = (ImageView)findViewById(R.id.order_detail_orderdata_edit);

		launchSkips = (Button)findViewById(R.id.order_detail_skips_show);
		launchEfforts = (Button)findViewById(R.id.order_detail_effort_show);
		launchRides = (Button)findViewById(R.id.order_detail_rides_show);
		launchPackageitems = (Button)findViewById(R.id.order_detail_packageitems_show);
		launchPackageitemsControl = (Button)findViewById(R.id.order_detail_packageitemscontrol_show);
		launchAdditionaldata = (Button)findViewById(R.id.order_detail_additionaldata_show);
		launchFiles = (Button)findViewById(R.id.order_detail_files_show);
		launchNotes = (Button)findViewById(R.id.order_detail_notes_show);

		barcode = (ImageView)findViewById(R.id.order_detail_barcode_image);
		signatureImage = (ImageView)findViewById(R.id.order_detail_signature_image);

		launchSignature = (Button)findViewById(R.id.order_detail_signature_show);
		launchAbladekontrolle = (Button)findViewById(R.id.order_detail_abladekontrolle_show);
	}

	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	/**
	 * There is one listener class per kind of control, and each one switches on the view id, so
	 * every id used here needs a case in its listener. The customer address gets no click listener
	 * for one project, so tapping it there starts no navigation.
	 */
	private void setListeners() {
		if (Settings.getProject(this) != Project.ISS_KANAL) {
			customerAddress.setOnClickListener(new OnAddressClicked());
		}
		constructionAreaAddress.setOnClickListener(new OnAddressClicked());
		loadingplaceAddress.setOnClickListener(new OnAddressClicked());
		unloadingplaceAddress.setOnClickListener(new OnAddressClicked());
		dumpAddress.setOnClickListener(new OnAddressClicked());
		customerPhone.setOnClickListener(new OnPhoneClicked());
		constructionAreaPhone.setOnClickListener(new OnPhoneClicked());
		loadingplacePhone.setOnClickListener(new OnPhoneClicked());
		unloadingplacePhone.setOnClickListener(new OnPhoneClicked());
		customerLocation.setOnClickListener(new OnLocationClicked());
		constructionAreaLocation.setOnClickListener(new OnLocationClicked());
		loadingplaceLocation.setOnClickListener(new OnLocationClicked());
		unloadingplaceLocation.setOnClickListener(new OnLocationClicked());
		dumpLocation.setOnClickListener(new OnLocationClicked());

		orderDataEdit.setOnClickListener(new OnButtonClicked());
		launchSkips.setOnClickListener(new OnButtonClicked());
		launchEfforts.setOnClickListener(new OnButtonClicked());
		launchRides.setOnClickListener(new OnButtonClicked());
		launchPackageitems.setOnClickListener(new OnButtonClicked());
		launchPackageitemsControl.setOnClickListener(new OnButtonClicked());
		launchAdditionaldata.setOnClickListener(new OnButtonClicked());
		launchFiles.setOnClickListener(new OnButtonClicked());
		launchNotes.setOnClickListener(new OnButtonClicked());
		launchSignature.setOnClickListener(new OnButtonClicked());
		launchAbladekontrolle.setOnClickListener(new OnButtonClicked());
	}

	/**
	 * Runs only from init, never from onResume. The EMPFANGEN to GELESEN step therefore happens
	 * once, when the screen is created.
	 */
	private void setInitState() {
		if(order.getDetailState() == DetailState.EMPFANGEN) {
			//Received order is opened now, so change state
			setDetailState(order, DetailState.GELESEN);
			//Send this state to server
			sendDetailState(order, DetailState.GELESEN);
		}
	}

	@Override
	protected void onResume() {
		// Re-reads the order because screens started from here (data, rides, efforts, signature,
		// files) may have changed it. If it was deleted in the meantime, the screen closes. Values
		// are refreshed before the buttons here, the reverse of the order used in init.
		super.onResume();
		setOrder();
		if (order == null) {
			Helper.showToast(this, R.string.order_not_found);
			finish(); //Order not found
			return;
		}
		setViewValues();
		setButtonView();
	}

	/**
	 * when app already running, show this activity with new order
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the new intent. For a running activity, onResume follows onNewIntent, and
		// its setOrder call reads "orderId" from getIntent(), which switches the screen to the new
		// order.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// The delivery note is created whenever the activity is destroyed while the order is in
		// ABGESCHLOSSEN or ABGESCHLOSSEN_OHNE_UNTERSCHRIFT. That includes states reached elsewhere
		// and repeated destroys, not only the moment right after finishing. sendPdfToServer gives
		// only the first of these files the "orderFinish" note.
		if (order != null && (order.getDetailState() == DetailState.ABGESCHLOSSEN || order.getDetailState() == DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT)) {
			createAndSendDeliveryNotePdf();
		}
		super.onDestroy();
	}

	/**
	 * Three projects get no delivery note from this path. For everyone else, PdfProcess is built
	 * with the order and false as its third argument, and the file it produces comes back through
	 * PdfCreatedListener.
	 */
	private void createAndSendDeliveryNotePdf() {
		if (Settings.getProject(this) == Project.DUERING) {
			return;
		}
		if (Settings.getProject(this) == Project.FRUTIGER) {
			return;
		}
		if (Settings.getProject(this) == Project.VOEGELE) {
			return;
		}
		PdfProcess pdfProcess = new PdfProcess(this, order, false);
		pdfProcess.setOnPdfCreatedListener(new PdfCreatedListener());
		pdfProcess.execute();
	}

	private void setOrder() {
		// A missing extra gives id 0. init and onResume both treat a null result from
		// OrderTable.get as "order not found" and close the screen.
		long orderId = getIntent().getLongExtra("orderId", 0L);
		OrderTable tableHandle = new OrderTable(this);
		order = tableHandle.get(orderId);
	}

	/**
	 * Receives the finished PDF file. A null file records nothing.
	 */
	private class PdfCreatedListener implements PdfProcess.OnPdfCreatedListener {
		@Override
		public void onPdfCreated(File file) {
			if (file != null) {
				sendPdfToServer(file);
			}
		}

		/**
		 * Records the file as an OrderFileTable row of type DELIVERY_RECEIPT with action ADD, the
		 * file name, the order number and the current time. Only the first delivery note after the
		 * order was finished carries the "orderFinish" note. The flag that marks this is written
		 * to OrderTable at once, so later calls insert rows without the note.
		 */
		private void sendPdfToServer(File file) {
			OrderFileModel orderFileModel = new OrderFileModel();
			orderFileModel.setFileName(file.getName());
			orderFileModel.setOrderNr(order.getNr());
			orderFileModel.setTimestamp(System.currentTimeMillis());
			orderFileModel.setFileType(FileType.DELIVERY_RECEIPT);
			orderFileModel.setAction(FileAction.ADD);

			if (!order.isDeliveryReciptAfterOrderFinishedSent()) {
				//Inform server the file is sent after order finished
				orderFileModel.setNote("orderFinish");
				order.setDeliveryReciptAfterOrderFinishedSent(true);
				OrderTable tableHandle = new OrderTable(OrderDetailActivity.this);
				tableHandle.update(order);
			}

			OrderFileTable tableHandle = new OrderFileTable(OrderDetailActivity.this);
			tableHandle.insert(orderFileModel);
		}
	}

	/**
	 * Called from init and from every onResume, so each setter must cope with running again on
	 * views it has already filled. Texts are reset with setText before anything is appended.
	 * Visibility is mostly only switched to GONE, so a hidden section stays hidden on later
	 * passes.
	 */
	private void setViewValues() {
		setValuesOrder();
		setValuesInfotext();
		setValuesCustomer();
		setValuesConstructionArea();
		setValuesLoadingplace();
		setValuesUnloadingplace();
		setValuesRoute();
		setValuesSkip();
		setValuesDump();
		setValuesAdditionalInfo();
		setValuesSkips();
		setValuesEfforts();
		setValuesRides();
		setValuesPackageItems();
		setValuesPackageItemsControl();
		setValuesAbladekontrolle();
		setValuesAdditionaldata();
		setValuesNotes();
		setValuesFiles();
		setValuesBarcode();
		setValuesSignature();
	}

    /**
     * Builds two parallel HTML strings, labels and values. Every optional field must add the same
     * number of <br> to each string so that each label stays level with its value. For example, an
     * order with only number and type gives the labels "Number:<br>Type:" and the values
     * "<nr><br><type text>", two lines each. Start and finish paths call this again after stamping
     * times, so the header updates without waiting for onResume.
     */
    private void setValuesOrder() {
        StringBuilder orderdataTitleText = new StringBuilder();
        StringBuilder orderdataText = new StringBuilder();

        orderdataTitleText.append(getString(R.string.number)).append(":<br>");
        orderdataText.append(order.getNr());

        orderdataTitleText.append(getString(R.string.type)).append(":");
        orderdataText.append("<br>").append(Order.getTypeText(this, order.getType()));

        // The mandator line appears only for one project, and only when the order has a mandator
        // description.
        if (Settings.getProject(this) == Project.ZUERCHER) {
            if (!order.getMandatorDescription().isEmpty()) {
                orderdataTitleText.append("<br>").append(getString(R.string.mandator)).append(":");
                orderdataText.append("<br>").append(order.getMandatorDescription());
            }
        }

        // The planned time is shown for all projects except the five named in this condition. The
        // end is cut to HH:mm when it falls on the start's date, so a start at 08:00 and an end at
        // 16:30 on the same day show as "dd.MM.yy 08:00 - 16:30" with the date filled in. An end
        // on a later day gets its own full date.
        if (Settings.getProject(this) != Project.ZIMMERMANN && Settings.getProject(this) != Project.DUERING
                && Settings.getProject(this) != Project.ISS_KANAL && Settings.getProject(this) != Project.BTW
                && Settings.getProject(this) != Project.FRUTIGER) {
            orderdataTitleText.append("<br>").append(getString(R.string.planned_time)).append(":");
            orderdataText.append("<br>").append(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yy HH:mm"));
            if (Helper.isSameDate(order.getPlannedStartTime(), order.getPlannedEndTime()))
                orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "HH:mm"));
            else
                orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yy HH:mm"));
        }

        // Both sides of each comparison are constant strings, so the branch taken does not depend
        // on the order. The first branch uses the execution times that the order already holds as
        // strings; the else-if branch formats the millisecond fields.
        if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.05.12")) {
            // execution time
            if (!order.getExecutionStartTimeString().isEmpty() || Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) {
                // The label gets ":<br>" because the value spans two lines, the start, then " -
                // <br>" and the end, so both columns advance by two lines. The start block also
                // appears, possibly with empty strings, for two projects even when no start string
                // exists.
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":<br>");
                orderdataText.append("<br>").append(order.getExecutionStartTimeString());
                orderdataText.append(" - <br>").append(order.getExecutionEndTimeString());
                if ((Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) && !order.getExecutionText().isEmpty())
                    orderdataText.append(" (").append(order.getExecutionText()).append(")");
            } else if (!order.getExecutionEndTimeString().isEmpty()) {
                // When only an end time exists, it is shown as "bis" followed by the end. One
                // project gets the wording "bis spät.", and another gets the whole value in bold
                // through the <b> tags around it.
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":");
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("<b>");
                if (Settings.getProject(this) == Project.DUERING)
                    orderdataText.append("<br>bis spät. ").append(order.getExecutionEndTimeString());
                else
                    orderdataText.append("<br>bis ").append(order.getExecutionEndTimeString());
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("</b>");
            }
        } else if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.01.09")) {
            // execution time
            if (Helper.isTimeSet(order.getExecutionStartTimeL()) || Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) {
                // The millisecond version of the same layout. The start is shown with or without
                // its time depending on Helper.isTimeSet, and the end is omitted for one project.
                // The same-date shortening as for the planned time applies.
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":");
                orderdataText.append("<br>").append(Helper.getMillisAsFormattedString(order.getExecutionStartTimeL(), Helper.isTimeSet(order.getExecutionStartTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy"));
                if (Helper.isTimeSet(order.getExecutionEndTimeL()) && Settings.getProject(this) != Project.ISS_KANAL)
                    if (Helper.isSameDate(order.getExecutionStartTimeL(), order.getExecutionEndTimeL()))
                        orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                    else
                        orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "dd.MM.yy HH:mm"));
                if ((Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) && !order.getExecutionText().isEmpty())
                    orderdataText.append(" (").append(order.getExecutionText()).append(")");
            } else if (Helper.isTimeSet(order.getExecutionEndTimeL())) {
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":");
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("<b>");
                if (Settings.getProject(this) == Project.DUERING)
                    orderdataText.append("<br>bis spät. ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                else
                    orderdataText.append("<br>bis ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("</b>");
            }
        }

        // The actual time appears once a start has been stamped (greater than 0), except for two
        // projects. The end is added only after setOrderFinish has stamped it, with the same-date
        // shortening.
        if ((order.getActualStartTime() > 0) && Settings.getProject(this) != Project.BTW && Settings.getProject(this) != Project.DUERING) {
            // actual time
            orderdataTitleText.append("<br>").append(getString(R.string.actual_time)).append(":");
            orderdataText.append("<br>").append(Helper.getMillisAsFormattedString(order.getActualStartTime(), "dd.MM.yy HH:mm"));
            if (order.getActualEndTime() > 0)
                if (Helper.isSameDate(order.getActualStartTime(), order.getActualEndTime()))
                    orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"));
                else
                    orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getActualEndTime(), "dd.MM.yy HH:mm"));
        }

        // A vehicle number of 0 or less hides the line. Two projects append a second value in
        // brackets, and only when that value is non-empty.
        if (order.getVehicleNr() > 0) {
            orderdataTitleText.append("<br>").append(getString(R.string.vehicle)).append(":");
            orderdataText.append("<br>").append(order.getVehicleNr());
            if (Settings.getProject(this) == Project.FRUTIGER)
                orderdataText.append(order.getReference1120().isEmpty() ? "" : " (" + order.getReference1120() + ")");
            if (Settings.getProject(this) == Project.NYFFENEGGER)
                orderdataText.append(order.getVehicleDescription().isEmpty() ? "" : " (" + order.getVehicleDescription() + ")");
        }
        // The trailer line is shown only when a trailer description exists and reads "nr /
        // description", plus " (police nr)" when that is filled.
        if (!order.getTrailerDescription().isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.trailer)).append(":");
            orderdataText.append("<br>").append(order.getTrailerNr()).append(" / ").append(order.getTrailerDescription()).append(order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")");
        }
        // The driver signature takes precedence over forename and name. Co-driver names are
        // appended with " / " only when non-empty, giving for example "<signature> / <co-driver>".
        // The fallback checks forename plus name joined, so either part alone is enough.
        if (!order.getDriverSignature().isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.driver)).append(":");
            orderdataText.append("<br>").append(order.getDriverSignature())
                    .append(order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName())
                    .append(order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name());
        } else if (!(order.getDriverForename() + order.getDriverName()).isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.driver)).append(":");
            orderdataText.append("<br>").append(order.getDriverForename()).append(" ").append(order.getDriverName())
                    .append(order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName())
                    .append(order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name());
        }
        if (Settings.getProject(this) == Project.FLUECKIGER && !order.getResonsiblePerson().isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.responsible_person)).append(":");
            orderdataText.append("<br>").append(order.getResonsiblePerson());
        }

        // Html.fromHtml with a flags argument requires API level 24. The <br> and <b> tags built
        // above become line breaks and bold spans, which keep the two columns aligned.
        orderdataTitle.setText(Html.fromHtml(orderdataTitleText.toString(), Html.FROM_HTML_MODE_LEGACY));
        orderdata.setText(Html.fromHtml(orderdataText.toString(), Html.FROM_HTML_MODE_LEGACY));
        // The edit icon is hidden for two projects entirely and for a third only for types "s" and
        // "k". Nothing in this class shows it again.
        if (Settings.getProject(this) == Project.DUERING)
            orderDataEdit.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.FRUTIGER)
            orderDataEdit.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER && (order.getType().equalsIgnoreCase("s") || order.getType().equalsIgnoreCase("k")))
            orderDataEdit.setVisibility(View.GONE);
    }

    /**
     * The interim-storage line comes first, then the free text lines. setText clears what an
     * earlier pass wrote, and append adds to it. The section is hidden when both parts together
     * are blank after trimming, and one project renames the section title.
     */
    private void setValuesInfotext() {
        // interimstorage on skiporder
        infoText.setText(getSkipOrderInterimStorageText());

        // info text
        infoText.append(getInfoText());

        if (infoText.getText().toString().trim().isEmpty())
            wrapperInfotext.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.FRUTIGER)
            infoTextTitle.setText(R.string.notes);
    }

    /**
     * Joins the order's text lines, skipping empty ones, with each kept line followed by "\n". For
     * example, lines "A", "" and "B" give "A\nB\n". The trailing newline does not stop the blank
     * test in setValuesInfotext, which trims first.
     */
    private String getInfoText() {
        StringBuilder info = new StringBuilder();
        for (String line : order.getText())
            if (!line.isEmpty())
                info.append(line).append("\n");
        return info.toString();
    }

    /**
     * Only for type "MU", compared in any case. The loop assigns rather than appends, so when
     * several skips are marked for interim storage, only the last one in the list from
     * OrderSkipTable appears. With none, the result stays the empty string.
     */
    private String getSkipOrderInterimStorageText() {
        String interimstorage = "";
        if (order.getType().equalsIgnoreCase("MU")) {
            OrderSkipTable orderSkipTable = new OrderSkipTable(this);
            for (OrderSkipModel skip : orderSkipTable.getAllFromOrder(order))
                if (skip.isUnloadInterimStorage())
                    interimstorage = skip.getSkipNr() + " - " + getText(R.string.skip_iterim_storage) + "\n";
        }
        return interimstorage;
    }

    /**
     * Joins the customer number (as text), the two name lines, street, zip, place and country with
     * "\n" through Helper.getAddress. The phone icon needs a contact person or a phone number. The
     * location icon depends on the customer address type. One project hides the whole section
     * regardless of content.
     */
    private void setValuesCustomer() {
        String address = Helper.getAddress("\n", String.valueOf(order.getCustomerNr()), "",
                order.getCustomerName1(), order.getCustomerName2(), order.getCustomerStreet(),
                order.getCustomerZip(), order.getCustomerPlace(), order.getCustomerCountry());
        customerAddress.setText(address);
        if (address.isEmpty())
            wrapperCustomer.setVisibility(View.GONE);
        if (order.getCustomerContactPerson().isEmpty() && order.getCustomerContactPhone().isEmpty())
            customerPhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getCustomerAddressType()))
            customerLocation.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.GSCHWEND)
            wrapperCustomer.setVisibility(View.GONE);
    }

    private void setValuesConstructionArea() {
        String addressUnload = Helper.getAddress("\n", "",
                "", order.getUnloadName1(), order.getUnloadName2(), order.getUnloadStreet(),
                order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry());
        // When getConstructionAreaOrObject() is 0, the section shows the unloading address,
        // without number or description, in place of a construction area. Any other value uses the
        // construction area fields.
        String address = order.getConstructionAreaOrObject() != 0 ?
                Helper.getAddress("\n", order.getConstructionAreaNr(), order.getConstructionAreaDescription(),
                        "", "", order.getConstructionAreaStreet(), order.getConstructionAreaZip(), order.getConstructionAreaPlace(),
                        order.getConstructionAreaCountry()) : addressUnload;
        constructionAreaAddress.setText(address);
        // Report text lines are appended under a heading after a blank line. The blank test that
        // follows looks at the final text, so text lines alone keep the section visible.
        if (!order.getConstructionAreaTextlines().isEmpty()) {
            constructionAreaAddress.append("\n\n" + getString(R.string.rapportlines) + ":");
            for (String textline : order.getConstructionAreaTextlines())
                constructionAreaAddress.append("\n" + textline);
        }
        if (constructionAreaAddress.getText().toString().isEmpty())
            wrapperConstructionArea.setVisibility(View.GONE);
        if (order.getConstructionAreaContactPerson().isEmpty() && order.getConstructionAreaContactPhone().isEmpty())
            constructionAreaPhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getConstructionAreaAddressType()))
            constructionAreaLocation.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.BTW)
            wrapperConstructionArea.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.GSCHWEND)
            wrapperConstructionArea.setVisibility(View.GONE);
    }

    /**
     * Joins the loading place name lines, street, zip, place and country with "\n". The section is
     * hidden when the result is empty or for one project. Phone and location icons follow the same
     * rules as the customer section.
     */
    private void setValuesLoadingplace() {
        String address = Helper.getAddress("\n", "", "",
                order.getLoadName1(), order.getLoadName2(), order.getLoadStreet(),
                order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry());
        loadingplaceAddress.setText(address);
        if (address.isEmpty())
            wrapperLoadingplace.setVisibility(View.GONE);
        if (order.getLoadContactPerson().isEmpty() && order.getLoadContactPhone().isEmpty())
            loadingplacePhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getLoadAddressType()))
            loadingplaceLocation.setVisibility(View.GONE);
        // For this project the second name line of the loading place serves as its phone number
        // (see OnPhoneClicked). The icon is therefore made visible again when that line is filled,
        // even if contact person and phone are empty. This call has to come after the GONE check
        // above to take effect.
        if (Settings.getProject(this) == Project.AMSLER && !order.getLoadName2().isEmpty())
            loadingplacePhone.setVisibility(View.VISIBLE);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER)
            wrapperLoadingplace.setVisibility(View.GONE);
    }

    /**
     * Built like the loading place. It is additionally hidden for new skip orders, as reported by
     * Order.isOrderNewSkipOrder, for one project entirely and for another only with type "M".
     */
    private void setValuesUnloadingplace() {
        String address = Helper.getAddress("\n", "", "",
                order.getUnloadName1(), order.getUnloadName2(), order.getUnloadStreet(),
                order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry());
        unloadingplaceAddress.setText(address);
        if (address.isEmpty())
            wrapperUnloadingplace.setVisibility(View.GONE);
        if (order.getUnloadContactPerson().isEmpty() && order.getUnloadContactPhone().isEmpty())
            unloadingplacePhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getUnloadAddressType()))
            unloadingplaceLocation.setVisibility(View.GONE);
        if (Order.isOrderNewSkipOrder(this, order))
            wrapperUnloadingplace.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.AMSLER && !order.getUnloadName2().isEmpty())
            unloadingplacePhone.setVisibility(View.VISIBLE);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER)
            wrapperUnloadingplace.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.FRUTIGER && order.getType().equalsIgnoreCase("M"))
            wrapperUnloadingplace.setVisibility(View.GONE);
    }

    /**
     * Both views are cleared first, so a repeated call from onResume does not add lines twice.
     * Label and value lines are appended together for number, text and description. Whether the
     * section shows depends only on the route number: at 0 or below it is hidden, even when a
     * route text exists.
     */
    private void setValuesRoute() {
        routeTitle.setText("");
        routeText.setText("");

        if (order.getRouteNr() > 0) {
            routeTitle.append(getString(R.string.nr));
            routeText.append(String.valueOf(order.getRouteNr()));
        }
        if (!order.getRouteText().isEmpty()) {
            routeTitle.append("\n" + getString(R.string.route_text));
            routeText.append("\n" + order.getRouteText());
        }
        if (!order.getRouteDescription1().isEmpty() || !order.getRouteDescription2().isEmpty()) {
            routeTitle.append("\n" + getString(R.string.description));
            routeText.append("\n" + order.getRouteDescription1());
            routeText.append("\n" + order.getRouteDescription2());
        }
        if (order.getRouteNr() <= 0)
            wrapperRoute.setVisibility(View.GONE);
    }

    /**
     * Number and count are always listed; type, designation and movement type only when non-empty.
     * For example, skip "12" with an empty type, designation "X" and count 1 gives labels
     * "Number:\nDesignation:\nCount:" and values "12\nX\n1", using the resource texts for the
     * labels. The section is hidden without a skip number or for a new skip order.
     */
    private void setValuesSkip() {
        String skipNr = order.getSkipNr();
        String skipType = order.getSkipType();
        String skipTypeDescription = order.getSkipTypeDescription();
        String numberOfSkip = String.valueOf(order.getNumberOfSkips());
        String movementType = Order.getMovementTypeText(this, order.getSkipMovementType());

        skipTitle.setText("");
        skip.setText("");

        skipTitle.append(getString(R.string.number) + ":");
        skip.append(skipNr);
        // skip type
        if (!skipType.isEmpty()) {
            skipTitle.append("\n" + getString(R.string.type) + ":");
            skip.append("\n" + skipType);
        }
        // skip type description
        if (!skipTypeDescription.isEmpty()) {
            skipTitle.append("\n" + getString(R.string.designation) + ":");
            skip.append("\n" + skipTypeDescription);
        }
        // number
        skipTitle.append("\n" + getString(R.string.count) + ":");
        skip.append("\n" + numberOfSkip);

        if (!movementType.isEmpty()) {
            skipTitle.append("\n" + getString(R.string.movement_type) + ":");
            skip.append("\n" + movementType);
            if (Settings.getProject(this) == Project.JOSEFFREY && order.isWeighing1014())
                skip.append(" - wägen");
        }

        if (order.getSkipNr().isEmpty()) wrapperSkip.setVisibility(View.GONE);
        if (Order.isOrderNewSkipOrder(this, order)) wrapperSkip.setVisibility(View.GONE);
    }

    /**
     * Joins dump number (as text), description, names and address with "\n". A result equal to "0"
     * counts as empty, as does an empty one. New skip orders and one project hide the section in
     * any case.
     */
    private void setValuesDump() {
        String address = Helper.getAddress("\n", String.valueOf(order.getDumpNr()), order.getDumpDescription(),
                order.getDumpName1(), order.getDumpName2(), order.getDumpStreet(),
                order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry());
        dumpAddress.setText(address);
        if (address.isEmpty() || address.equals("0"))
            wrapperDump.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getDumpAddressType()))
            dumpLocation.setVisibility(View.GONE);
        if (Order.isOrderNewSkipOrder(this, order))
            wrapperDump.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.DUERING)
            wrapperDump.setVisibility(View.GONE);
    }

    private void setValuesAdditionalInfo() {
        additionalInfoTitle.setText("");
        additionalInfo.setText("");

        // One project gets its own block of lines. Each line after the first is prefixed with "\n"
        // only when the view already holds text, so labels and values stay paired however many
        // lines apply.
        if(Settings.getProject(this) == Project.DUERING) {
            if (!order.getSpecialAddition1023().isEmpty()) {
                additionalInfoTitle.append(getString(R.string.special_addition) + ":");
                additionalInfo.append(order.getSpecialAddition1023());
            }

            if (!order.getMaterialtypeDescription1023().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.material_name) + ":");

                // first non-empty effort note
                String addInfo = "";
                for (OrderEffortModel orderEffort : new OrderEffortTable(this).get(order)){
                    if (!orderEffort.getNote().isEmpty()) {
                        addInfo = orderEffort.getNote();
                        break;
                    }
                }
                // For example, material "Sand", effort note "fine" and customer charging give
                // "Sand fine - " followed by the material_on_customer text. Without a note or
                // charging, only "Sand" remains.
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getMaterialtypeDescription1023() + (addInfo.isEmpty() ? "" : " " + addInfo) + (order.isChargingOfCustomer() ? " - " + getString(R.string.material_on_customer) : ""));
            }

            if (!order.getVehicleType1023().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.vehicle_type) + ":");
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getVehicleType1023());
            }

            if (!order.getTrailerDescription().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.trailer) + ":");
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getTrailerDescription());
            }

            if (!order.getDriverName().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.driver) + ":");
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getDriverName() + " " + order.getDriverForename());
            }
        }
        else {
            // For all other projects the material comes from the order when it has a description.
            // Otherwise the first effort whose material number resolves in MaterialTypeTable
            // supplies it, and the loop stops there. The unit is added in brackets, for example
            // "Sand (t)".
            if(order.getMaterialDescription().isEmpty()) {
                for (OrderEffortModel orderEffort : new OrderEffortTable(this).get(order)) {
                    MaterialTypeModel materialType = new MaterialTypeTable(this).get(orderEffort.getMaterialNr());
                    if (materialType != null) {
                        additionalInfoTitle.append(getString(R.string.material) + ":");
                        additionalInfo.append( materialType.getDescription()
                                            + (materialType.getUnit().isEmpty() ? "" : " (" + materialType.getUnit() + ")")
                                            + (orderEffort.isMaterialOnCustomer() ? " - " + getString(R.string.material_on_customer) : ""));
                        break;
                    }
                }
            }
            else {
                additionalInfoTitle.append(getString(R.string.material) + ":");
                additionalInfo.append(order.getMaterialDescription()
                                    + (order.getMaterialUnit().isEmpty() ? "" : " (" + order.getMaterialUnit() + ")")
                                    + (order.isChargingOfCustomer() ? " - " + getString(R.string.material_on_customer) : ""));
            }

            // Payload lines are joined with "\n", skipping empty ones, so "A", "" and "B" give
            // "A\nB". Only when none is filled is the single getPayload1743 text used instead.
            java.lang.StringBuilder payload = new java.lang.StringBuilder();
            for(String str : order.getPayload()) {
                if(!str.isEmpty()) {
                    if(payload.length() > 0)
                        payload.append("\n");

                    payload.append(str);
                }
            }
            if(payload.length() == 0 && !order.getPayload1743().isEmpty()) {
                payload = new java.lang.StringBuilder(order.getPayload1743());
            }

            if(payload.length() > 0) {
                additionalInfoTitle.append(getString(R.string.payload) + ":");
                additionalInfo.append(payload.toString());
            }
        }

        // One project renames the title after the lines are built. The section is then hidden when
        // its value text is blank after trimming, or always for one project.
        if(Settings.getProject(this) == Project.FRUTIGER)
        {
            additionalInfoTitle.setText(R.string.ladeinfos);
        }

        if(additionalInfo.getText().toString().trim().isEmpty() || Settings.getProject(this) == Project.MAXMUELLER)
        {
            wrapperAdditionalInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Only decides visibility. The skip section is hidden when OrderSkipTable has no skips for
     * this order.
     */
    private void setValuesSkips(){
        List<OrderSkipModel> skips = new OrderSkipTable(this).getAllFromOrder(order);
        if(skips.isEmpty()){
            wrapperSkips.setVisibility(View.GONE);
        }
    }

    /**
     * The button text shows the effort count through a format resource, for example 3 efforts fill
     * the resource's placeholder with "3". Project rules then override it: one project uses a
     * fixed text, two hide the section, and one decides by type ("r" relabels the button, "s" and
     * "k" hide the section).
     */
    private void setValuesEfforts(){
        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        launchEfforts.setText(getString(R.string.efforts_value_count, "" + efforts.size()));

        if(Settings.getProject(this) == Project.DUERING){
            launchEfforts.setText(getString(R.string.additional_efforts));
        }
        if(Settings.getProject(this) == Project.FRUTIGER || Settings.getProject(this) == Project.HUNN){
            wrapperEfforts.setVisibility(View.GONE);
        }
        if(Settings.getProject(this) == Project.RUEDI_ZUERCHER){
            if(order.getType().equalsIgnoreCase("r")){
                launchEfforts.setText(R.string.number_of_kilometers);
            }

            if(order.getType().equalsIgnoreCase("s") || order.getType().equalsIgnoreCase("k")){
                wrapperEfforts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The rides section is hidden for the eight projects in this condition. One other project only
     * relabels the button.
     */
    private void setValuesRides(){
        if(Settings.getProject(this) == Project.AMSLER ||
                Settings.getProject(this) == Project.HUNN ||
                Settings.getProject(this) == Project.BTW ||
                Settings.getProject(this) == Project.DUERING ||
                Settings.getProject(this) == Project.FRUTIGER ||
                Settings.getProject(this) == Project.NYFFENEGGER ||
                Settings.getProject(this) == Project.ISS_KANAL ||
                Settings.getProject(this) == Project.HUBER_KANALSERVICE){
            wrapperRides.setVisibility(View.GONE);
        }

        if(Settings.getProject(this) == Project.RUEDI_ZUERCHER){
            launchRides.setText(R.string.enter_rides);
        }
    }

    /**
     * Hidden when OrderPackageItemTable has no items for this order number with origin ORDER.
     */
    private void setValuesPackageItems(){
        if(new OrderPackageItemTable(this).getAllOfOrder(order.getNr(), OrderOrigin.ORDER).isEmpty()){
            wrapperPackageitems.setVisibility(View.GONE);
        }
    }

    /**
     * Both the package-item control and the Abladekontrolle sections depend only on switches in
     * Settings, not on the order.
     */
    private void setValuesPackageItemsControl(){
        if(!Settings.isPackageItemControlsEnabled(this)){
            wrapperPackageitemsControl.setVisibility(View.GONE);
        }
    }

    private void setValuesAbladekontrolle(){
        if(!Settings.isAbladekontrolleEnabled(this)){
            wrapperAbladekontrolle.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden by default. Three projects show the section, each with its own title and button text.
     * The title is read through findViewById because no field keeps it; the button is the one also
     * held in launchAdditionaldata.
     */
    private void setValuesAdditionaldata(){
        switch (Settings.getProject(this)){
            case DUERING: {
                wrapperAdditionaldata.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.order_detail_additionaldata_title)).setText(R.string.quantities);
                ((Button)findViewById(R.id.order_detail_additionaldata_show)).setText(R.string.quantities);
                break;
            }
            case ISS_KANAL: {
                wrapperAdditionaldata.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.order_detail_additionaldata_title)).setText(R.string.evaluation);
                ((Button)findViewById(R.id.order_detail_additionaldata_show)).setText(R.string.evaluation);
                break;
            }
            case KILCHMANN: {
                wrapperAdditionaldata.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.order_detail_additionaldata_title)).setText(R.string.delivery_note);
                ((Button)findViewById(R.id.order_detail_additionaldata_show)).setText(R.string.delivery_note);
                break;
            }
            default: {
                wrapperAdditionaldata.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two projects have no notes section.
     */
    private void setValuesNotes(){
        if(Settings.getProject(this) == Project.DUERING){
            wrapperNotes.setVisibility(View.GONE);
        }
        if(Settings.getProject(this) == Project.FRUTIGER){
            wrapperNotes.setVisibility(View.GONE);
        }
    }

    /**
     * Counts only the files OrderFileTable reports as existing, so 3 files give the documents text
     * followed by " (3)". One project replaces the text, and another hides the section.
     */
    private void setValuesFiles(){
        int fileCount = new OrderFileTable(this).getExistingFiles(order).size();
        String filebuttonText = getString(R.string.documents) + " (" + fileCount + ")";
        launchFiles.setText(filebuttonText);

        if(Settings.getProject(this) == Project.ZUERCHER){
            launchFiles.setText(R.string.add_photos);
        }

        if(Settings.getProject(this) == Project.RUEDI_ZUERCHER){
            wrapperFiles.setVisibility(View.GONE);
        }
    }

    /**
     * Only one project shows a barcode. It encodes the order number as text in a bitmap sized from
     * the signature dimension resources. Any exception while creating it is reported with a toast
     * and leaves the image empty while the section stays visible.
     */
    private void setValuesBarcode(){
        if(Settings.getProject(this) == Project.ZUERCHER){
            try{
                Bitmap image = BitmapHelper.createBarcodeBitmap(
                        String.valueOf(order.getNr()),
                        (int)getResources().getDimension(R.dimen.signature_width),
                        (int)getResources().getDimension(R.dimen.signature_height));

                barcode.setImageBitmap(image);
            }
            catch(Exception e){
                Helper.showToast(this, "Barcode konnte nicht erstellt werden");
            }
        }
        else{
            wrapperBarcode.setVisibility(View.GONE);
        }
    }

    private void setValuesSignature(){
        // Clearing first makes the ImageView load the file again. setImageURI ignores a URI equal
        // to the one already set, so a signature replaced under the same path would otherwise keep
        // showing the old image.
        signatureImage.setImageURI(null);
        if(Order.isOrderWithSignature(this)){
            File image = Order.getSignature(this, order);
            if(image.exists()){
                signatureImage.setImageURI(Uri.fromFile(image));
                signatureImage.setVisibility(View.VISIBLE);
            }
            else{
                signatureImage.setVisibility(View.GONE);
            }
        }
        else{
            wrapperSignature.setVisibility(View.GONE);
        }
        if(Settings.getProject(this)== Project.RUEDI_ZUERCHER){
            wrapperSignature.setVisibility(View.GONE);
        }
    }

    /**
     * Thin wrappers that pass this activity as the context to OrderHandlingHelper. Their parameter
     * named order shadows the field, so they also work on the other active order handed in by the
     * start and continue dialog listeners. In this class setDetailState always comes before
     * sendDetailState.
     */
    private void setState(OrderModel order, OrderState orderState){
        OrderHandlingHelper.setState(this, order, orderState);
    }

    private void setDetailState(OrderModel order, DetailState detailState){
        OrderHandlingHelper.setDetailState(this, order, detailState);
    }

    private void sendDetailState(OrderModel order, DetailState detailState){
        OrderHandlingHelper.sendDetailState(this, order, detailState);
    }

    /**
     * Always works on the field order, never on another order. Call sites pass the current time
     * and 0 when a ride starts, and 0 and the current time when it ends.
     */
    private void addRide(long driveTime, long meters){
        OrderHandlingHelper.addRide(this, order, driveTime, meters);
    }

    /**
     * Passes an empty comment. At every call site in this class exactly one of start and stop is a
     * current timestamp and the other is 0: the start value opens an entry and the stop value
     * closes it.
     */
    private void addTimes(TimeTypeOrder timeType, long start, long stop){
        addTimes(timeType, start, stop, "");
    }

    private void addTimes(TimeTypeOrder timeType, long start, long stop, String commentId){
        OrderHandlingHelper.addTimes(this, order, timeType, start, stop, commentId);
    }

    /**
     * Runs after every state change. invalidateOptionsMenu makes the framework call
     * onCreateOptionsMenu again, where handleOptionsMenuButtons derives the menu from the new
     * detail state. The container is emptied before the new button view is added, so only one
     * button set is shown.
     */
    private void setButtonView(){
        invalidateOptionsMenu();
        wrapperButtons.removeAllViews();
        wrapperButtons.addView(getButtonView());

        int color = ContextCompat.getColor(this, DetailState.getColorOfStatus(order.getDetailState()));
        setCurrentStateLable(color, getString(R.string.state) + ":  " + DetailState.getTextFromState(this, order, order.getDetailState()));
    }

    private void setCurrentStateLable(int color, String text){
        currentState.setTextColor(color);
        currentState.setText(text);
    }

    /**
     * StateButtonView decides which buttons appear for the order in its current state. Each button
     * it builds calls stateButtonClickListener with its DetailState.
     */
    private View getButtonView(){
        StateButtonView stateButtonView = new StateButtonView(this);

        return stateButtonView.getView(order, stateButtonClickListener);
    }

    /**
     * The pair -1.0, -1.0 means the order carries no coordinates. In that case the coordinates
     * stored for addressId, for example through LocationSetQuestionDialog, are looked up in
     * AddressCoordinatesTable. Any other values go to Navigation together with the address text.
     */
    private void launchNavigation(double lat, double lng, String company, String street, String zip, String city, int addressId){
        Navigation navigation = new Navigation(this);
        if(lat == -1.0 & lng == -1.0){
            navigation.startNavigation(new AddressCoordinatesTable(this).getGeoPointFromAddressId(addressId));
        }
        else{
            navigation.startNavigation(lat, lng, company, street, zip, city);
        }
    }

    /**
     * The launch methods send different identifiers under different keys. The rides, skips,
     * efforts and notes screens get the database id under "orderId". Package items, package-item
     * control and Abladekontrolle get the order number under "orderId". Files get the number under
     * "orderNr", and signature gets it under "ordernr".
     */
    private void launchRidesActivity(){
        Intent intent = new Intent(this, OrderRidesActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    /**
     * Looks up the ride by its number within this order and opens it only when found. Callers pass
     * order.getCurrentRide() right after addRide ended the ride, so the screen shows the ride that
     * was just closed.
     */
    private void launchRideActivity(int orderRideId){
        OrderRideModel orderRide = new OrderRideTable(this).get(order, orderRideId);
        if(orderRide != null){
            Intent intent = new Intent(this, OrderRideActivity.class);
            intent.putExtra("rideId", orderRide.getId());
            startActivity(intent);
        }
    }

    /**
     * OrderDataActivity expects the database id under the key "id".
     */
    private void launchDataActivity(){
        Intent intent = new Intent(this, OrderDataActivity.class);
        intent.putExtra("id", order.getId());
        startActivity(intent);
    }

    private void launchSkipsActivity(){
        Intent intent = new Intent(this, OrderSkipsActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    private void launchEffortsActivity(boolean manuallyCalled){
        Intent intent = new Intent(this, OrderEffortsActivity.class);
        intent.putExtra("orderId", order.getId());
        intent.putExtra("manuallyCalled", manuallyCalled);
        startActivity(intent);
    }

    /**
     * Two projects have their own additional-data screens, which receive the database id under
     * "id". The generic screen receives the same database id, but under "orderNr".
     */
    private void launchOrderAdditionaldataActivity(){
        if(Settings.getProject(this) == Project.DUERING){
            Intent intent = new Intent(this, OrderAdditionDueringActivity.class);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        }
        else if(Settings.getProject(this) == Project.ISS_KANAL){
            Intent intent = new Intent(this, OrderAdditionISSKanalActivity.class);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(this, OrderAdditionaldataActivity.class);
            intent.putExtra("orderNr", order.getId());
            startActivity(intent);
        }
    }

    private void launchPackageItemsActivity(){
        Intent intent = new Intent(this, OrderPackageItemsActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.ORDER.getValue());
        intent.putExtra("orderId", order.getNr());
        startActivity(intent);
    }

    private void launchPackageItemControlActivity(){
        Intent intent = new Intent(this, OrderPackageItemControlActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.ORDER.getValue());
        intent.putExtra("orderId", order.getNr());
        startActivity(intent);
    }

    private void launchAbladekontrolleActivity(){
        Intent intent = new Intent(this, OrderAbladekontrolleActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.ORDER.getValue());
        intent.putExtra("orderId", order.getNr());
        startActivity(intent);
    }

    private void launchNotesActivity(){
        Intent intent = new Intent(this, OrderNotesActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    private void launchFilesActivity(){
        Intent intent = new Intent(this, OrderFilesActivity.class);
        intent.putExtra("orderNr", order.getNr());
        startActivity(intent);
    }

    private void startSignatureActivity(){
        Intent intent = new Intent(this, OrderSignatureActivity.class);
        intent.putExtra("ordernr", order.getNr());
        startActivity(intent);
    }

    /**
     * The parameter named order shadows the field: it is the other order that is currently active,
     * not the one shown here. Both buttons use a listener that holds that other order; only the
     * positive answer acts. The field order is changed only when the user says yes.
     */
    private void prepareOrderStartQuestionDialog(OrderModel order){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.there_is_already_an_other_order_active));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new OrderStartQuestionDialogClickListener(order));
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new OrderStartQuestionDialogClickListener(order));
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Every finish path goes through here except the few handlers that call setOrderFinish
     * directly. A skip with a missing number blocks the finish, and the error dialog's OK button
     * opens the skip list. Otherwise one project finishes at once, and all others are asked to
     * confirm first.
     */
    private void orderFinish(){
        if(!isSkipsCompleted()){
            new StandardDialog(this, R.style.DornevikTheme)
                    .setTopColorRes(R.color.dornevik_red)
                    .setIcon(R.drawable.ic_error_outline_white)
                    .setTitle(R.string.skip_number_is_missing)
                    .setMessage(getString(R.string.the_numer_from_at_least_one_skip_has_not_yet_been_entered) + ". "
                            + getString(R.string.please_insert_skipnumber_to_complete_the_order) + ".")
                    .setPositiveButton(R.string.ok, view -> launchSkipsActivity())
                    .show();
        }
        else{
            if(Settings.getProject(this) == Project.HUNN){
                setOrderFinish();
            }
            else{
                prepareOrderFinishQuestionDialog();
            }
        }
    }

    /**
     * Returns false as soon as one skip is marked as needing a number (isSkipWithNr) and its
     * second number is still empty. An order without skips counts as complete.
     */
    private boolean isSkipsCompleted(){
        List<OrderSkipModel> orderSkips = new OrderSkipTable(this).getAllFromOrder(order);
        for(OrderSkipModel orderSkip : orderSkips){
            if(orderSkip.isSkipWithNr() && orderSkip.getSkip2Nr().isEmpty()){
                return false;
            }
        }
        return true;
    }

    /**
     * Both buttons share one listener class; only the positive answer calls setOrderFinish.
     */
    private void prepareOrderFinishQuestionDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.finish_order_question));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new OrderFinishQuestionDialogClickListener());
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new OrderFinishQuestionDialogClickListener());
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    private class OrderFinishQuestionDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which==DialogInterface.BUTTON_POSITIVE){
                setOrderFinish();
            }
            if(which==DialogInterface.BUTTON_NEGATIVE){
                dialog.cancel();
            }
        }
    }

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

    /**
     * Yes deletes the last ride through deleteLastRide. dialog.cancel() runs after either answer.
     */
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
            dialog.cancel();
        }
    }

    /**
     * Yes aborts the order for good: OrderState DONE, detail state ABGEBROCHEN, then the screen
     * closes. ABGEBROCHEN is not one of the states for which onDestroy creates a delivery note.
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
     * Asks whether a new ride should begin. All the work happens in
     * OrderRepeatQuestionDialogClickListener, and only for the positive answer.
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
     * Sets DONE and picks the finished state by whether a signature file exists, then ends the
     * current ride with addRide(0, now). After the project-specific follow-up below, setButtonView
     * shows the buttons for the finished state. onDestroy later turns the same finished state into
     * a delivery note.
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
        // The actual end is stamped only on the first finish. A later call keeps that end time,
        // yet still sets the states and records another ride end. The header refresh, the
        // OrderTable write and the 39 row happen only together with that first stamp.
        if (order.getActualEndTime() <= 0) {
            order.setActualEndTime(System.currentTimeMillis());
            setValuesOrder();
            OrderTable orderTable = new OrderTable(this);
            orderTable.update(order);
            StatePackageTable statePackageTable = new StatePackageTable(this);
            statePackageTable.insert(39, order.getNr());
        }
        // Follow-up screens per project. They are started in the written order, so the last one
        // started is on top when the user returns. One project instead closes UNLOADTIME and
        // closes this screen at once.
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
                // Even when a signature is obligatory, the signature screen is started here only
                // for the one project checked inside, and only when no signature file exists yet.
                // All projects on this branch then get the effort screen and the screen of the
                // ride just closed.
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

    /**
     * Both buttons use a listener holding the other active order. Only yes interrupts it and
     * resumes the order shown here.
     */
    private void prepareOrderContinueQuestionDialog(OrderModel parOrder) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(
                getString(R.string.there_is_already_an_other_order_active) + ". " +
                        getString(R.string.do_you_want_to_interrupt_the_active_order_and_instead_set_this_order_active_question));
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
        // The menu is inflated fresh on every call, including those after invalidateOptionsMenu,
        // so the items start with their resource visibility each time before
        // handleOptionsMenuButtons adjusts them.
        menuInflater.inflate(R.menu.order_detail_optionsmenu, menu);
        handleOptionsMenuButtons(menu);
        return true;
    }

    /**
     * Hides eight items first; the invoice item is not hidden here, so it starts from its resource
     * visibility. Without an order nothing further changes. Otherwise flags are derived from the
     * detail state and then narrowed or overridden per project. Rules lower down win because each
     * one sets visibility directly.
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
            // These are ordinals, so they follow the DetailState declaration order. The listed
            // range makes pause, crane, wait, interrupt, abort and delete-ride candidates. One
            // further ordinal allows only pause, and only for one project.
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

        // Deleting a ride needs at least two rides, so currentRide must be 2 or more.
        if (order.getCurrentRide() <= 1) {
            showDeleteRide = false;
        }

        // Crane time is offered only for one project, and that same project, together with one
        // other, loses pause, crane and wait time again just below.
        if (Settings.getProject(this) != Project.ZIMMERMANN) {
            showCranetime = false;
        }
        if (Settings.getProject(this) == Project.ZIMMERMANN ||
                Settings.getProject(this) == Project.DUERING) {
            showPause = false;
            showCranetime = false;
            showWaitTime = false;
        }
        // Even with showPause set, only two projects actually show the pause item, and one of them
        // gives it the pause title.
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
        if (Settings.getProject(this) == Project.MUELLERKIES)
            abortMenuItem.setVisible(false);
        // The last matching rule decides the invoice item. For example, the final project block
        // forces it visible with the invoice title, even when Helper.isOrderPrintingAllowed has
        // just hidden it.
        if (Helper.isOrderPrintingAllowed(this, order) == false)
            invoiceMenuItem.setVisible(false);
        // Compares getValue() codes rather than ordinals. For this project the invoice stays
        // hidden while the state's value is below that of ABLADEAUFTRAG_ABGESCHLOSSEN.
        if (Settings.getProject(this) == Project.MUELLERKIES && order.getDetailState().getValue()
                < DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN.getValue()) {
            invoiceMenuItem.setVisible(false);
        }
        if (Settings.getProject(this) == Project.KILCHMANN)
            copyMenuItem.setVisible(true);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER) {
            waittimeMenuItem.setVisible(false);
            abortMenuItem.setVisible(false);
            interruptMenuItem.setVisible(false);
            deleteRideMenuItem.setVisible(false);
            invoiceMenuItem.setVisible(true);
            invoiceMenuItem.setTitle(R.string.invoice);
        }
    }

    /**
     * Each item delegates to a dialog, a state helper, the PDF printer or the copy flow; the home
     * button closes the screen. true is returned for every item, including ids not handled here.
     */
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
                // Printing builds the invoice PDF for the current order through
                // PdfPrinterDefaultProcess. The item is reachable only where
                // handleOptionsMenuButtons left it visible.
                final PdfPrinterDefaultProcess pdfPrinterDefaultProcess = new PdfPrinterDefaultProcess(this, order);
                pdfPrinterDefaultProcess.launchPdfProcess();
                break;
            case R.id.order_detail_optionsmenu_copy:
                copyOrder();
                break;
            case android.R.id.home: // Button zurueck
                finish();
                break;
            default:
                break;
        }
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

    /**
     * Crane time, pause and wait time are started through OrderHandlingHelper, which receives the
     * order. Each method then rebuilds buttons and menu, so the matching end button appears.
     */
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

    /**
     * Opens the construction-area picker for this customer through the registered launcher. The
     * "req" extra of 1 only tells onActivityResult which flow the result belongs to.
     */
    private void copyOrder() {
        final Intent intent = new Intent(this,
                ConstructionAreasActivity.class);
        intent.putExtra("customerNr", order.getCustomerNr());
        intent.putExtra("req", 1);
        activityResultLauncher.launch(intent);
    }

    /**
     * The flow is identified by the "req" extra in the returned data, not by a request code, so
     * the picker must put that extra into its result intent. A result without data, such as a
     * plain back press, is ignored.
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
                // The load place follows the new construction area only if, on the original, it
                // matched the construction area by description, street, zip and place; country is
                // not compared. In that case its contact fields and second name line are cleared.
                // Otherwise the copied load place stays as on the original. The unload place below
                // is treated the same way.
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
                final int orderNr = orderTable.getNextTmpNr();
                orderCopy.setNr(orderNr);
                final OrderEffortTable orderEffortTable = new OrderEffortTable(this);
                final List<OrderEffortModel> orderEffortList = orderEffortTable.get(order);
                for (OrderEffortModel effort : orderEffortList) {
                    effort.setOrderNr(orderNr);
                    orderEffortTable.insert(effort);
                }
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
        // Registration is paired with onStop, so OrderChangedEvent is received only while the
        // screen is started. EventBus throws when the same subscriber registers twice, so the two
        // calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread for any changed order, not only this one. It checks only whether
     * this order still exists in OrderTable and closes the screen if it is gone. The toast uses
     * the skip number of the order carried by the event.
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
     * The dialog is shown from the constructor, so creating an instance is the whole call. The
     * address id and type are kept for the positive answer.
     */
    private class LocationSetQuestionDialog implements DialogInterface.OnClickListener {

        private final int addressId;
        private final AddressType addressType;

        public LocationSetQuestionDialog(int addressId, AddressType addressType) {
            this.addressId = addressId;
            this.addressType = addressType;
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
                    // Nothing happens when no last known location exists.
                    Location location = GPS.getLastKnownLocation(OrderDetailActivity.this);
                    if (location != null) {
                        // A fix older than one minute is rejected. For example, a fix taken 90
                        // seconds ago lies before now minus 60000 ms, so only the toast appears,
                        // while a 30-second-old fix is stored.
                        if (location.getTime() < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)) {
                            Helper.showToast(OrderDetailActivity.this, R.string.no_current_location_available);
                        } else {
                            AddressCoordinatesModel model = new AddressCoordinatesModel();
                            model.setAddressId(addressId);
                            // Latitude and longitude are narrowed to float, which keeps about
                            // seven significant digits. The record links them to the address id
                            // and address type, and launchNavigation finds them by that id.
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
     * Each address text maps to the coordinates, address text and lookup id of its own place. The
     * construction area text falls back to the unloading place when getConstructionAreaOrObject()
     * is not positive, matching how setValuesConstructionArea chooses what to display.
     */
    private class OnAddressClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //A
                case R.id.order_detail_constructionarea_address:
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
     * The ids passed here are the ones launchNavigation later looks up: construction area id,
     * customer number, load and unload address ids, and dump number.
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
     * Routes each section button to its screen. The efforts button passes true for manuallyCalled,
     * while setOrderFinish and the repeat listener pass false.
     */
    private class OnButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_detail_orderdata_edit:
                    // Editing the order data is allowed only while
                    // Helper.isOrderEditAfterFinishAllowed agrees; otherwise a toast explains that
                    // the order is completed.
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
     * Opens a ContactDialog with the contact person and phone of the tapped place.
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
                    // For this project the second name line replaces the phone number, which is
                    // why setValuesLoadingplace and setValuesUnloadingplace show the icons when
                    // that line is filled.
                    if (Settings.getProject(OrderDetailActivity.this) == Project.AMSLER) {
                        loadingplacePhoneNumber = order.getLoadName2();
                    }
                    new ContactDialog(OrderDetailActivity.this, order.getLoadContactPerson(), loadingplacePhoneNumber).show();
                    break;
                //D
                case R.id.order_detail_unloadingplace_phone:
                    String unloadingplacePhoneNumber = order.getUnloadContactPhone();
                    if (Settings.getProject(OrderDetailActivity.this) == Project.AMSLER) {
                        unloadingplacePhoneNumber = order.getUnloadName2();
                    }
                    new ContactDialog(OrderDetailActivity.this, order.getUnloadContactPerson(), unloadingplacePhoneNumber).show();
                    break;
            }
        }
    }

    /**
     * Yes interrupts the other active order the way the interrupt menu does, but without closing
     * this screen, and then makes this order ACTIVE again. When no earlier state was saved
     * (UNDEFINED), the order restarts at ANGENOMMEN. Unlike the start dialog, this records no
     * start time, ride or status-package row.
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
                    activeOrder.setDetailStateBeforeInterruption(activeOrder.getDetailState());
                    setState(activeOrder, OrderState.TODO);
                    setDetailState(activeOrder, DetailState.UNTERBROCHEN);
                    sendDetailState(activeOrder, DetailState.UNTERBROCHEN);

                    if (order.getDetailStateBeforeInterruption() != DetailState.UNDEFINED) {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, order.getDetailStateBeforeInterruption());
                        sendDetailState(order, order.getDetailStateBeforeInterruption());
                    } else {
                        setState(order, OrderState.ACTIVE);
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }

                    setButtonView();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    }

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
                    order.setActualStartTime(System.currentTimeMillis());
                    setValuesOrder();
                    order.setCurrentRide(order.getCurrentRide() + 1);
                    new OrderTable(OrderDetailActivity.this).update(order);
                    new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());

                    addRide(System.currentTimeMillis(), 0);

                    // Mirrors the immediate UNLOADTIME entry that clickedRuediZuercherDefault adds
                    // for type "k", so a start through this dialog records the same entries as a
                    // direct start.
                    if (Settings.getProject(OrderDetailActivity.this) == Project.RUEDI_ZUERCHER
                            && order.getType().equalsIgnoreCase("k")) {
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
     * Yes moves the order to WIEDERHOLEN, clears both run flags and ends the current ride with
     * addRide(0, now). A per-project step follows, then the ride counter is raised, the order
     * written and a new ride opened. No closes the dialog.
     */
    private class OrderRepeatQuestionDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                setDetailState(order, DetailState.WIEDERHOLEN);
                sendDetailState(order, DetailState.WIEDERHOLEN);
                order.setLoadFinishedCurrentRun(false);
                order.setUnloadFinishedCurrentRun(false);

                addRide(0, System.currentTimeMillis());

                // für die verschiedenen Projekte die nötigen Zeiten hinzufügen (cases are Project ordinals)
                switch (Settings.getProject(OrderDetailActivity.this).ordinal()) {
                    // These are ordinals of Project, so the numbers follow that enum's declaration
                    // order. This first group returns right after setButtonView. For those
                    // projects the counter is not raised and no new ride is opened here.
                    case 22:
                    case 29:
                    case 37:
                    case 45:
                    case 48:
                        setButtonView();
                        return;

                    // This group closes UNLOADTIME, and the next group adds nothing, before both
                    // continue to the shared counter step below.
                    case 4:
                    case 17:
                    case 33:
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        break;

                    case 3:
                    case 16:
                    case 23:
                    case 35:
                    case 39:
                        break;

                    case 24:
                        launchEffortsActivity(false);
                        launchRideActivity(order.getCurrentRide());
                        break;

                    // Opens the screen of the ride that was just closed, because the counter is
                    // raised only after this switch.
                    default:
                        launchRideActivity(order.getCurrentRide());
                        break;
                }

                // The order is written with the new counter before addRide opens the new ride. For
                // example, after ride 2 ends, its screen is shown while ride 3 starts.
                order.setCurrentRide(order.getCurrentRide() + 1);
                new OrderTable(OrderDetailActivity.this).update(order);
                addRide(System.currentTimeMillis(), 0);
                setButtonView();
            }

            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.cancel();
            }
        } // onClick()
    }
}
