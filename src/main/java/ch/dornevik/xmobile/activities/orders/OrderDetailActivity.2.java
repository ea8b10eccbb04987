package ch.dornevik.xmobile.activities.orders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.module.order.listeners.DetailStateButtonClickListener;
import ch.dornevik.xmobile.transfer.Settings;

/**
 * Detail screen for a single order. Its state buttons drive a per-project state machine, and the
 * class also serves as the callback for activity results.
 */
public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    /**
     * Every branch of the listener reads and changes this instance, so it must be non-null before
     * any state button can be clicked. getDetailState on null would throw.
     */
    private OrderModel order;

    // region CLICKLISTENER ####################################################################### CLICKLISTENER
    // Reacts to the detail state buttons and moves the order to its next state, depending on the project.
    private final DetailStateButtonClickListener stateButtonClickListener = new DetailStateButtonClickListener() {

        // Entry point for every state button. stateAction is the button's action, not necessarily
        // the state that gets stored. Each handler compares it with the order's current detail
        // state and ignores any combination it does not list.
        @Override
        public void onClick(View v, DetailState stateAction) {

            // Settings.getProject must not return null, because a switch on a null enum throws
            // NullPointerException. Any project without its own case uses clickedDefault.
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

            // This runs after every click, whether or not the state changed. It also runs after
            // finish() was called, so the buttons always match whatever state the handler left.
            OrderDetailActivity.this.setButtonView();
        }

        // Base state machine. Project handlers hand over the states they do not cover themselves.
        // Each transition calls setDetailState and then sendDetailState with the same value.
        private void clickedDefault(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    // This only records ANGENOMMEN. Starting the order is a separate step, taken
                    // from the ANGENOMMEN branch below.
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }

                    // The overall state becomes DONE before the detail state is set. finish() then
                    // closes this screen, although onClick still calls setButtonView afterwards.
                    if (stateAction == DetailState.ABGELEHNT) {
                        setState(order, OrderState.DONE);
                        setDetailState(order, DetailState.ABGELEHNT);
                        sendDetailState(order, DetailState.ABGELEHNT);
                        finish();
                    }
                    break;

                case ANGENOMMEN:

                    // While another order is active, this branch never activates this one. The
                    // start question dialog opens instead, and this order stays ANGENOMMEN.
                    if (stateAction == DetailState.WIRD_AUSGEFUEHRT) {

                        OrderTable orderTable = new OrderTable(OrderDetailActivity.this);
                        OrderModel activeOrder = orderTable.getActiveOrder();

                        if (activeOrder != null) {

                            prepareOrderStartQuestionDialog(activeOrder);

                        } else {
                            setState(order, OrderState.ACTIVE);
                            setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                            sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);

                            // The start time, the values and the incremented ride number are all
                            // set before orderTable.update, so the stored row carries them. For
                            // example, ride 2 becomes 3.
                            order.setActualStartTime(System.currentTimeMillis());
                            setValuesOrder();
                            order.setCurrentRide(order.getCurrentRide() + 1);

                            orderTable.update(order);

                            // The 39 package and the ride record follow the update. Each
                            // System.currentTimeMillis call is separate, so the ride start can lie
                            // a few milliseconds after the actual start time.
                            new StatePackageTable(OrderDetailActivity.this).insert(39, order.getNr());
                            addRide(System.currentTimeMillis(), 0);
                        }
                    }
                    break;

                case FAHRT_ZUM_LADEORT:

                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                        // This opens the LOADTIME span with the arrival time. The end slot stays 0
                        // until LADEAUFTRAG_ABGESCHLOSSEN writes it.
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case FAHRT_ZUM_ABLADEORT:

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        // This opens the UNLOADTIME span on arrival. ABLADEAUFTRAG_ABGESCHLOSSEN
                        // later supplies the end time.
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                case LADEORT_ERREICHT:

                    if (stateAction == DetailState.LADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN);

                        order.setLoadFinishedCurrentRun(true);

                        // A 0 start with a real end time closes the span that LADEORT_ERREICHT
                        // opened.
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case ABLADEORT_ERREICHT:

                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);

                        order.setUnloadFinishedCurrentRun(true);

                        // This closes the UNLOADTIME span opened on arrival at the unloading site.
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // The Mulde branches change only the detail state. They write no time spans and no
                // packages.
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

                    // WIEDERHOLEN, UNTERSCHRIEBEN and ABGESCHLOSSEN do not change the state here.
                    // The repeat dialog, the signature screen or orderFinish decides what follows.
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

                // WIRD_AUSGEFUEHRT and WIEDERHOLEN share this block. The LADEAUFTRAG_BEGONNEN and
                // ABLADEAUFTRAG_BEGONNEN buttons store FAHRT_ZUM_LADEORT and FAHRT_ZUM_ABLADEORT,
                // not the action itself.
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

                // These four states share one block. Another load or unload leg can start from any
                // of them, and the closing actions are offered too. MULDENAUFTRAG_BEGONNEN is not
                // offered here.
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

                // There is no stateAction check, so any button pressed while UNTERBROCHEN tries to
                // resume. If another order is active, the continue dialog opens. Otherwise the
                // order becomes ACTIVE and returns to the detail state saved before the
                // interruption.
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

                // Ending the wait restores the detail state saved when waiting began. It then
                // closes the WAITTIME span together with the comment typed on the card.
                case WARTEN:
                    if (stateAction == DetailState.WARTEZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeWaitTime());
                        sendDetailState(order, order.getDetailStateBeforeWaitTime());

                        // the comment field is the first child of the card's second child
                        ViewGroup cardview = (ViewGroup) v.getParent().getParent();
                        // The casts assume the button sits two levels below the card. They also
                        // assume the second child is a ViewGroup whose first child is the
                        // EditText. If the layout changes, this line throws ClassCastException. If
                        // a child is missing, getChildAt returns null and the next access throws
                        // NullPointerException.
                        ViewGroup linearLayout = (ViewGroup) cardview.getChildAt(1);
                        EditText editText = (EditText) linearLayout.getChildAt(0);

                        // The text is taken exactly as typed and may be empty. It is stored only
                        // with the closing WAITTIME entry, not with the state change.
                        String coment = editText.getText().toString();

                        addTimes(TimeTypeOrder.WAITTIME, 0, System.currentTimeMillis(), coment);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // Ending the pause returns to the state saved before it and closes the PAUSETIME
                // span.
                case PAUSE:
                    if (stateAction == DetailState.PAUSE_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforePauseTime());
                        sendDetailState(order, order.getDetailStateBeforePauseTime());

                        addTimes(TimeTypeOrder.PAUSETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // Ending crane time returns to the state saved before it and closes the CRANETIME
                // span.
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

        // This handler covers only an unloading leg. Loading, Mulde, waiting and interruption
        // states go to clickedDefault.
        private void clickedAweka(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case GELESEN:

                    // Here ANGENOMMEN makes the order ACTIVE and WIRD_AUSGEFUEHRT in one step.
                    // This path does no active-order check and writes no start time and no ride
                    // record.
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

                    // Only an unload leg can start from these states. LADEAUFTRAG_BEGONNEN is
                    // ignored.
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

                // Both states offer the closing actions. ABGESCHLOSSEN calls setOrderFinish here,
                // not orderFinish.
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

        private void clickedHunn(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                // In GELESEN only ANGENOMMEN is handled, and it activates the order immediately
                // without an active-order check. ABGELEHNT does nothing, because this case breaks
                // before reaching clickedDefault.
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

                    // The unload start jumps straight to ABLADEORT_ERREICHT and opens no
                    // UNLOADTIME span. The closing branch below still writes an end time.
                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);

                    }

                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                // ABLADEAUFTRAG_ABGESCHLOSSEN is accepted from any of these four travel or arrival
                // states.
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

        // Only WIRD_AUSGEFUEHRT is handled here. Every other state, including the start from
        // ANGENOMMEN, uses clickedDefault.
        private void clickedKilchmann(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }

                    // MULDENAUFTRAG_BEGONNEN is stored with setDetailState alone. No
                    // sendDetailState follows in this branch.
                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;
            }
        }

        // This mirrors the base machine with two differences. A start goes straight to
        // FAHRT_ZUM_LADEORT. ABGESCHLOSSEN in MULDE_AUF_BAUSTELLE_ABLADEN calls setOrderFinish
        // before orderFinish. There is no default label, so a state missing from this switch
        // ignores every button.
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
                            // The start never passes through WIRD_AUSGEFUEHRT and stores
                            // FAHRT_ZUM_LADEORT directly. The WIRD_AUSGEFUEHRT case below applies
                            // only when another path set that state.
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

                    // Both finish calls run on one click, setOrderFinish first.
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

                // There is no stateAction check, so any button resumes the order. Without another
                // active order, the order returns to the state saved before the interruption.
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

                // This restores the state saved before waiting and closes WAITTIME with the card's
                // comment.
                case WARTEN:
                    if (stateAction == DetailState.WARTEZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeWaitTime());
                        sendDetailState(order, order.getDetailStateBeforeWaitTime());

                        // the comment field is the first child of the card's second child
                        ViewGroup cardview = (ViewGroup) v.getParent().getParent();
                        // This relies on the same card layout as in clickedDefault. A changed or
                        // missing child fails here with ClassCastException or
                        // NullPointerException.
                        ViewGroup linearLayout = (ViewGroup) cardview.getChildAt(1);
                        EditText editText = (EditText) linearLayout.getChildAt(0);

                        String coment = editText.getText().toString();

                        addTimes(TimeTypeOrder.WAITTIME, 0, System.currentTimeMillis(), coment);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // This restores the state saved before the pause and closes PAUSETIME.
                case PAUSE:
                    if (stateAction == DetailState.PAUSE_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforePauseTime());
                        sendDetailState(order, order.getDetailStateBeforePauseTime());

                        addTimes(TimeTypeOrder.PAUSETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                // This restores the state saved before crane time and closes CRANETIME.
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

        // This handler takes no View because no branch here reads the card. Any state other than
        // GELESEN, ANGENOMMEN and WIRD_AUSGEFUEHRT returns at once. Waits, pauses and
        // interruptions therefore cannot be ended through this handler.
        private void clickedNyyfenegger(DetailState stateAction) {
            switch (order.getDetailState()) {

                // GELESEN and ANGENOMMEN both allow the start, so ANGENOMMEN is never required
                // first.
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

                // This case breaks only so that the ABGESCHLOSSEN check after the switch is
                // reached.
                case WIRD_AUSGEFUEHRT:
                    break;

                default:
                    return;
            }

            // This check is reached from all three listed states. An ABGESCHLOSSEN action
            // therefore calls orderFinish even while the order is still GELESEN or ANGENOMMEN.
            if (stateAction == DetailState.ABGESCHLOSSEN) {
                orderFinish();
            }
        }

        private void clickedBaenziger(View v, DetailState stateAction) {

            // "l".equalsIgnoreCase(null) is false, so an order without a type goes to
            // clickedDefault. Both "l" and "L" select the special handler.
            if ("l".equalsIgnoreCase(order.getType())) {
                clickedBaenzigerLager(stateAction);
            } else {
                clickedDefault(v, stateAction);
            }
        }

        // The start is allowed from GELESEN or ANGENOMMEN, and ABGESCHLOSSEN after the switch.
        // Every other state returns without any action and without falling back to clickedDefault.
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

                // This case breaks only to reach the ABGESCHLOSSEN check after the switch.
                case WIRD_AUSGEFUEHRT:
                    break;

                default:
                    return;
            }

            // This check is reached from GELESEN, ANGENOMMEN and WIRD_AUSGEFUEHRT alike.
            if (stateAction == DetailState.ABGESCHLOSSEN) {
                orderFinish();
            }
        }

        // The start happens directly from GELESEN, with no 39 package. While running, signature,
        // repeat dialog and finish are offered.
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

                // Once the order is in WIEDERHOLEN, the WIEDERHOLEN button counts a new ride
                // before returning to WIRD_AUSGEFUEHRT. For example, ride 2 becomes 3, is stored,
                // and gets its own ride record.
                case WIEDERHOLEN:

                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                // UNTERBROCHEN shares the default label, so clickedDefault resumes the order.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The start happens from GELESEN. While running, signature, repeat dialog and finish are
        // offered, and WIEDERHOLEN counts a further ride.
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

                    // A new ride is counted and stored before the state returns to
                    // WIRD_AUSGEFUEHRT. For example, ride 3 becomes 4.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                // An interrupted order is resumed by clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // This handler has the same transitions: start from GELESEN, signature, repeat and finish
        // while running, and one more ride per WIEDERHOLEN.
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

                    // The ride counter increases by one and is persisted before the ride record
                    // and the state change.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                // Resuming after UNTERBROCHEN is left to clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The start happens from GELESEN and ABGESCHLOSSEN is accepted while running. Every other
        // state goes to clickedDefault.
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

                // The interruption is resumed through clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // This handler allows only a start from GELESEN and a finish from WIRD_AUSGEFUEHRT. The
        // rest goes to clickedDefault.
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

        // Only WIRD_AUSGEFUEHRT is handled here. All other states, including the start, use
        // clickedDefault.
        private void clickedMinder(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                case WIRD_AUSGEFUEHRT:

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        orderFinish();
                    }

                    // The Mulde start is stored with setDetailState only. No sendDetailState
                    // follows.
                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }
                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        private void clickedZuercher(View v, DetailState stateAction) {

            // getType must be non-null here, since toLowerCase on null throws
            // NullPointerException. Every type other than "m" reaches the same handler.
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

        // This handler serves type "m" only. A started order offers the Mulde start,
        // IN_KUERZE_FERTIG, signature, repeat and finish, all from one shared block.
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

                    // ABGELEHNT is passed to clickedDefault, which handles it for GELESEN: the
                    // order becomes DONE and the screen closes.
                    if (stateAction == DetailState.ABGELEHNT) {
                        clickedDefault(v, stateAction);
                    }
                    break;

                // These three states share the block. Pressing IN_KUERZE_FERTIG while already in
                // it stores and sends the same state again.
                case WIEDERHOLEN:

                case WIRD_AUSGEFUEHRT:

                case IN_KUERZE_FERTIG:

                    // MULDENAUFTRAG_BEGONNEN is stored only with setDetailState.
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

                // The case labels are DetailState ordinals, so they depend on the enum's
                // declaration order. Inserting, removing or reordering a constant there moves
                // states into other branches here without any compile error.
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

                    // ABGELEHNT is delegated to clickedDefault. It acts only if the current
                    // state's branch there handles ABGELEHNT.
                    if (stateAction == DetailState.ABGELEHNT) {
                        clickedDefault(v, stateAction);
                    }
                    break;

                case 12:

                case 13:

                    // Here the stored state is the action itself, and the span opens when the leg
                    // begins rather than on arrival.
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

                // Closing the load leg also writes the order back, so loadFinishedCurrentRun is
                // persisted right away.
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

                    // Closing the unload leg persists unloadFinishedCurrentRun in the same step.
                    if (stateAction == DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        order.setUnloadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);
                    }
                    break;

                case 20:

                case 24:

                case 32:

                    // Starting another leg from these states also inserts the -51 package, which
                    // the start branch above does not.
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

            // Both type codes are compared without case. A null type reaches clickedDefault,
            // because the literal is the receiver of equalsIgnoreCase.
            if ("ki".equalsIgnoreCase(order.getType())) {
                clickedWermelingerKipper(v, stateAction);
            } else if ("sw".equalsIgnoreCase(order.getType())) {
                clickedWermelingerSW(v, stateAction);
            } else {
                clickedDefault(v, stateAction);
            }
        }

        // The start happens from GELESEN. While running, only the repeat dialog and finish are
        // offered. WIEDERHOLEN returns the order to WIRD_AUSGEFUEHRT with a new ride record.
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

                // These ordinals also follow DetailState's declaration order. This switch has no
                // default label, so a state whose ordinal is not listed ignores every button and
                // never falls back to clickedDefault.
                case 7:
                    // In this ordinal both ANGENOMMEN and ABGELEHNT are handled. ABGELEHNT sets
                    // DONE and closes the screen.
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

                    // The start goes through the active-order check and, like the base machine,
                    // inserts the 39 package.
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
                    // Arriving at either site only changes the state. No time span is opened for
                    // these ordinals.
                    if (stateAction == DetailState.LADEORT_ERREICHT) {
                        setDetailState(order, DetailState.LADEORT_ERREICHT);
                        sendDetailState(order, DetailState.LADEORT_ERREICHT);
                    }

                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                    }
                    break;

                case 19:

                    // Reaching the unloading site closes the LOADTIME span and marks the load
                    // finished. No UNLOADTIME start is written here.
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

                    // A WIEDERHOLEN action runs this block and then the dialog block below, in
                    // that order. The state becomes WIEDERHOLEN, the unload span is closed, and
                    // the -51 package is inserted before the question dialog opens.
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

                    if (stateAction == DetailState.ABGESCHLOSSEN) {
                        // Transport fertig
                        order.setUnloadFinishedCurrentRun(true);

                        // The unload span is closed and the package inserted before orderFinish
                        // runs.
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());

                        orderFinish();
                    }
                    break;

                // There is no stateAction check, so any button resumes the interrupted order
                // unless another order is active.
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

                case 14:
                    // This restores the state saved before waiting and stores the card's comment
                    // with the closing WAITTIME entry.
                    if (stateAction == DetailState.WARTEZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeWaitTime());
                        sendDetailState(order, order.getDetailStateBeforeWaitTime());

                        // the comment field is the first child of the card's second child
                        ViewGroup cardview = (ViewGroup) v.getParent().getParent();
                        // This relies on the same card layout. A different hierarchy makes these
                        // casts throw, and the wait span then stays open.
                        ViewGroup linearLayout = (ViewGroup) cardview.getChildAt(1);
                        EditText editText = (EditText) linearLayout.getChildAt(0);

                        String coment = editText.getText().toString();

                        addTimes(TimeTypeOrder.WAITTIME, 0, System.currentTimeMillis(), coment);
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case 15:
                    // This returns to the state before the pause and closes PAUSETIME.
                    if (stateAction == DetailState.PAUSE_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforePauseTime());
                        sendDetailState(order, order.getDetailStateBeforePauseTime());

                        addTimes(TimeTypeOrder.PAUSETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;

                case 16:
                    // This returns to the state before crane time and closes CRANETIME.
                    if (stateAction == DetailState.KRANZEIT_BEENDEN) {
                        setDetailState(order, order.getDetailStateBeforeCraneTime());
                        sendDetailState(order, order.getDetailStateBeforeCraneTime());

                        addTimes(TimeTypeOrder.CRANETIME, 0, System.currentTimeMillis());
                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }
                    break;
            }
        }

        private void clickedZimmermann(View v, DetailState stateAction) {

            // getType must be non-null here. Types outside these lists use clickedDefault.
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

        private void clickedZimmermannKipper(View v, DetailState stateAction) {
            switch (order.getDetailState()) {

                // GELESEN offers only ANGENOMMEN. ANGENOMMEN itself is not listed, so the start
                // runs through clickedDefault and its active-order check.
                case GELESEN:
                    if (stateAction == DetailState.ANGENOMMEN) {
                        setDetailState(order, DetailState.ANGENOMMEN);
                        sendDetailState(order, DetailState.ANGENOMMEN);
                    }
                    break;

                case WIRD_AUSGEFUEHRT:
                case WIEDERHOLEN:
                    // From running or repeating, the next step is arrival at the loading site,
                    // which opens LOADTIME.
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

                        // The finished-load flag is written to the table at once, before the span
                        // is closed.
                        order.setLoadFinishedCurrentRun(true);
                        new OrderTable(OrderDetailActivity.this).update(order);

                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                case LADEAUFTRAG_ABGESCHLOSSEN:

                    // Arriving at the unloading site opens UNLOADTIME directly from
                    // LADEAUFTRAG_ABGESCHLOSSEN. There is no FAHRT_ZUM_ABLADEORT step.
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

                        // The finished-unload flag is persisted before the span's end time is
                        // written.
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

        // The Mulde types write no time spans. Starting the order is left to clickedDefault,
        // because ANGENOMMEN is not listed.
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

                // Both arrival states offer the same actions. ABLADEORT_ERREICHT can be pressed
                // again while already in that state.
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

        // This handler follows the same load and unload sequence as the first type group, with the
        // flags persisted before each span is closed.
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

                        // The load flag is stored in the table immediately, ahead of the closing
                        // LOADTIME entry.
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

        // Only acceptance and finishing are handled here. The start and every other state go to
        // clickedDefault.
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

        // The start happens from GELESEN. While running, IN_KUERZE_FERTIG, signature and finish
        // are offered.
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

                    // Falling through lets WIRD_AUSGEFUEHRT offer signature and finish as well.
                    // The checks below test other actions, so an IN_KUERZE_FERTIG press does
                    // nothing more.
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

                // UNTERBROCHEN is resumed by clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // This handler allows only a start from GELESEN and a finish from WIRD_AUSGEFUEHRT. Other
        // states use clickedDefault.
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

                // An interruption is resumed through clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The start happens from GELESEN and the finish from WIRD_AUSGEFUEHRT. Everything else
        // goes to clickedDefault.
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

                // UNTERBROCHEN goes to clickedDefault for resuming.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The start happens from GELESEN. While running, repeat and finish are offered, and
        // WIEDERHOLEN counts one more ride.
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

                    // The incremented ride is persisted before the ride record and the return to
                    // WIRD_AUSGEFUEHRT.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                // UNTERBROCHEN is resumed by clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // This handler has the same start, repeat and finish rules, with a new ride per
        // WIEDERHOLEN.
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

                    // This counts and stores the new ride, records it, and then returns to
                    // WIRD_AUSGEFUEHRT.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                // The interruption goes to clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The start happens from GELESEN. While running, repeat and finish are offered, and
        // WIEDERHOLEN adds a ride.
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

                    // For example, ride 1 becomes 2 and is stored before the ride record is added.
                    if (stateAction == DetailState.WIEDERHOLEN) {
                        order.setCurrentRide(order.getCurrentRide() + 1);
                        new OrderTable(OrderDetailActivity.this).update(order);
                        addRide(System.currentTimeMillis(), 0);
                        setDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                        sendDetailState(order, DetailState.WIRD_AUSGEFUEHRT);
                    }
                    break;

                // UNTERBROCHEN is resumed through clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        private void clickedRuediZuercher(View v, DetailState stateAction) {

            // getType must be non-null. Every type, including "k", reaches the same handler, and
            // "k" only changes behaviour inside it.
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

                            // For type "k" an UNLOADTIME span is opened and closed at once. The
                            // two timestamps come from separate calls, for example 1000 and 1001
                            // ms, so the span lasts zero or a few milliseconds.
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

                        // Each repeated ride of a "k" order gets the same near-zero UNLOADTIME
                        // span.
                        if (order.getType().equalsIgnoreCase("k")) {
                            addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                            addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                        }
                    }
                    break;

                // The interruption is resumed by clickedDefault.
                case UNTERBROCHEN:

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        // The start happens from GELESEN. Either site can be reached first, each arrival opens its
        // own span, and after loading the unloading site follows.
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

                    // LADEORT_ERREICHT and ABLADEORT_ERREICHT are both offered while running. Each
                    // one opens the matching span.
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

                // After loading, arriving at the unloading site opens UNLOADTIME.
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

        // This handler allows only a start from GELESEN and a finish from WIRD_AUSGEFUEHRT.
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

        // This handler covers an unloading leg only. ABGESCHLOSSEN is ignored while
        // WIRD_AUSGEFUEHRT and is accepted only once the unload leg is closed.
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

                        // This close inserts no -51 package.
                        addTimes(TimeTypeOrder.UNLOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                // Finishing is allowed only from here in this handler.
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

        // This handler allows only a start from GELESEN and a finish from WIRD_AUSGEFUEHRT.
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

        // The start happens from GELESEN. While running, the unload arrival or the Mulde start is
        // offered.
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

                    // The ABLADEORT_ERREICHT state is not listed here, so closing the unload leg
                    // is handled by clickedDefault.
                    if (stateAction == DetailState.ABLADEORT_ERREICHT) {
                        setDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        sendDetailState(order, DetailState.ABLADEORT_ERREICHT);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }

                    // The Mulde start is stored with setDetailState only.
                    if (stateAction == DetailState.MULDENAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.MULDENAUFTRAG_BEGONNEN);
                    }

                    break;

                default:
                    clickedDefault(v, stateAction);
                    break;

            }
        }

        private void clickedEckert(View v, DetailState stateAction) {

            // the cases compare the ordinal of the current detail state
            switch (order.getDetailState().ordinal()) {

                // Ordinal labels again: reordering DetailState remaps these cases silently.
                // Ordinals not listed reach clickedDefault, which switches on the constants
                // themselves and so does not depend on the order.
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

                    // ABGELEHNT is delegated to clickedDefault. It acts only if the current
                    // state's branch there handles ABGELEHNT.
                    if (stateAction == DetailState.ABGELEHNT) {
                        clickedDefault(v, stateAction);
                    }
                    break;

                case 12:

                case 13:

                    // Only a loading leg can begin from these ordinals, and it opens LOADTIME at
                    // once.
                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    break;

                case 17:

                    // Closing the load leg persists loadFinishedCurrentRun right away.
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

                    // An unload leg begins only from this ordinal and opens UNLOADTIME
                    // immediately.
                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);

                        new StatePackageTable(OrderDetailActivity.this).insert(-51, order.getNr());
                    }

                    break;

                case 21:

                    // Closing the unload leg persists unloadFinishedCurrentRun right away.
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

        private void clickedAndrey(View v, DetailState stateAction) {

            // getType must be non-null. Every type, listed or not, reaches the same handler.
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

        private void clickedAndreyDefault(View v, DetailState stateAction) {

            // the cases compare the ordinal of the current detail state
            switch (order.getDetailState().ordinal()) {

                // Ordinals tie this switch to DetailState's declaration order. The default label
                // hands every unlisted ordinal to clickedDefault, which matches by constant.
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

                    // Beginning the load leg only changes the state. The span opens later, with
                    // LADEORT_ERREICHT.
                    if (stateAction == DetailState.LADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.LADEAUFTRAG_BEGONNEN);
                    }
                    break;

                case 17:

                    // Both arrival and closing are accepted here. Each writes its own span entry
                    // and a -51 package.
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

                    // Only the closing action is accepted in this ordinal.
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

                    // Beginning the unload leg opens no span. UNLOADTIME starts with
                    // ABLADEORT_ERREICHT.
                    if (stateAction == DetailState.ABLADEAUFTRAG_BEGONNEN) {
                        setDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                        sendDetailState(order, DetailState.ABLADEAUFTRAG_BEGONNEN);
                    }
                    break;

                case 21:

                    // Arrival and closing are both accepted, and each writes a span entry and a
                    // package.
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

                    // Only closing the unload leg is accepted here.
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

        private void clickedDuering(View v, DetailState stateAction) {

            // The skip flag, not the type, selects between the two handlers.
            if (order.isSkipOrder()) {
                clickedDueringMulden(v, stateAction);
            } else {
                clickedDueringDefault(v, stateAction);
            }
        }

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
                    // In this flow the drive to the loading site already opens LOADTIME.
                    if (stateAction == DetailState.FAHRT_ZUM_LADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_LADEORT);
                        addTimes(TimeTypeOrder.LOADTIME, System.currentTimeMillis(), 0);
                    }

                    break;

                case FAHRT_ZUM_LADEORT:

                    // One button closes LOADTIME and opens UNLOADTIME. The clock is read
                    // separately for each, so the unload start can be a millisecond after the load
                    // end.
                    if (stateAction == DetailState.FAHRT_ZUM_ABLADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                        addTimes(TimeTypeOrder.UNLOADTIME, System.currentTimeMillis(), 0);
                    }
                    break;

                // Repeat and finish are offered from here, and no span entry is written.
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
                    // FAHRT_ZUM_LADEORT is stored without a span. LOADTIME starts on arrival.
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

                    // Leaving the loading site closes LOADTIME, so the span covers the stay from
                    // arrival to departure.
                    if (stateAction == DetailState.FAHRT_ZUM_ABLADEORT) {
                        setDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        sendDetailState(order, DetailState.FAHRT_ZUM_ABLADEORT);
                        addTimes(TimeTypeOrder.LOADTIME, 0, System.currentTimeMillis());
                    }
                    break;

                // Repeat and finish are offered only after arriving at the unloading site.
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

        // The start happens from GELESEN. While running, repeat and finish are offered, and
        // WIEDERHOLEN counts one more ride.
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

                    // The new ride number is stored before the ride record and the return to
                    // WIRD_AUSGEFUEHRT.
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

        // This handler allows only a start from GELESEN and a finish from WIRD_AUSGEFUEHRT. Other
        // states go to clickedDefault.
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

}
