/*
 * Builds the buttons shown for one order's current step: getView picks a method by the project set
 * in Settings, and that method picks buttons from the order's detail state, sometimes also from
 * its type, movement types, repeat flag or the signature setting. Every button comes from
 * getButton, stores the detail state it leads to and gets the one click listener passed in.
 * Containers come from getLinearLayout with a weight sum of 1, which the button weights fill. Most
 * project methods cover a few states and leave the rest to getViewStandard, where an unknown state
 * resets and saves the order before the view is rebuilt.
 */
package ch.dornevik.xmobile.module.order.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.listeners.DetailStateButtonClickListener;
import ch.dornevik.xmobile.transfer.Settings;

@SuppressWarnings({"VisibleForTests", "ResultOfMethodCallIgnored"})
public class StateButtonView {

    // The only field. Every string, colour, dimension, setting, database table and view created in
    // this class goes through it. No other state is kept between calls, so one instance can build
    // views for any number of orders, one after another.
    private final Context context;

    // The context is stored unchanged and used for all later view creation, resource lookups,
    // settings reads and database work.
    public StateButtonView(Context context) {
        this.context = context;
    }

    // Entry point. Each call builds a new view tree for the order and caches nothing. The call can
    // have side effects before it returns: some branches write the order back to the database, and
    // some click a hidden button, which runs stateButtonClickListener at once, during view
    // construction and before the returned view is attached anywhere.
    public View getView(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        // The project is read from Settings on every call, so a changed setting applies the next
        // time any order view is built. Each case hands the same two arguments to one project
        // method, and that method's result is returned directly.
        switch (Settings.getProject(context)) {
            case DUERING:
                return getViewDuering(orderModel, stateButtonClickListener);
            case BAENZIGER:
                return getViewBaenzinger(orderModel, stateButtonClickListener);
            case ECKERT:
                return getViewEckert(orderModel, stateButtonClickListener);
            case ANDREY:
                return getViewAndrey(orderModel, stateButtonClickListener);
            case ISS_KANAL:
                return getViewIssKanal(orderModel, stateButtonClickListener);
            case FLUECKIGER:
                return getViewFlueckiger(orderModel, stateButtonClickListener);
            case FRUTIGER:
                return getViewFrutiger(orderModel, stateButtonClickListener);
            case GSCHWEND:
                return getViewGschwend(orderModel, stateButtonClickListener);
            case MINDER:
                return getViewMinder(orderModel, stateButtonClickListener);
            case KILCHMANN:
                return getViewKilchmann(orderModel, stateButtonClickListener);
            case ZUERCHER:
                return getViewZuercher(orderModel, stateButtonClickListener);
            case MUELLERKIES:
                return getViewMuellerKies(orderModel, stateButtonClickListener);
            case RISCH:
                return getViewRisch(orderModel, stateButtonClickListener);
            case HAEFELI:
                return getViewHaefeli(orderModel, stateButtonClickListener);
            case AMSLER:
                return getViewAmsler(orderModel, stateButtonClickListener);
            case TITIMHOF:
                return getViewTITImhof(orderModel, stateButtonClickListener);
            case RUEDI_ZUERCHER:
                return getViewRuediZuercher(orderModel, stateButtonClickListener);
            case GEIGES:
                return getViewGeiges(orderModel, stateButtonClickListener);
            case ABDERHALDEN:
                return getViewAbderhalden(orderModel, stateButtonClickListener);
            case STIFFLER:
                return getViewStiffler(orderModel, stateButtonClickListener);
            case JOSEFFREY:
                return getViewFrey(orderModel, stateButtonClickListener);
            case BTW:
                return getViewBtw(orderModel, stateButtonClickListener);
            case PFENNIGER:
                return getViewPfenniger(orderModel, stateButtonClickListener);
            case VOEGELE:
                return getViewVoegele(orderModel, stateButtonClickListener);
            case ZIMMERMANN:
                return getViewZimmermann(orderModel, stateButtonClickListener);
            case WERMELINGER:
                return getViewWermelinger(orderModel, stateButtonClickListener);
            case NYFFENEGGER:
                return getViewNyffenegger(orderModel, stateButtonClickListener);
            case MAXMUELLER:
                return getViewMaxMueller(orderModel, stateButtonClickListener);
            case HUEGLI:
                return getViewHuegli(orderModel, stateButtonClickListener);
            case HUBER_KANALSERVICE:
                return getViewHuber(orderModel, stateButtonClickListener);
            case HUNN:
                return getViewHunn(orderModel, stateButtonClickListener);
            case AWEKA:
                return getViewAweka(orderModel, stateButtonClickListener);
        }
        // Reached for every project without its own case above, because the switch has no default
        // and each listed case returns.
        return getViewStandard(orderModel, stateButtonClickListener);
    }

    // Default state machine, also used by the project methods for the states they leave out. Each
    // case turns the current detail state into buttons for the allowed next states; skip orders
    // branch on their movement types, and finished runs on repeatability and the signature
    // setting. Every path returns a new container, which is empty when no next step applies, when
    // a hidden button was clicked instead, or for final states.
    private View getViewStandard(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        // Switches on the detail state held by the model; only the default branch at the end
        // changes that state.
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Accept takes half of the row's weight sum so the reject button can take the
                // other half.
                linearLayout.addView(getButton(0.5f, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                // For one project value the reject button is not added, and accept stands alone in
                // the row.
                if (Settings.getProject(context) != Project.JAKOB_GSCHWEND)
                    linearLayout.addView(getButton(0.5f, R.string.reject, DetailState.ABGELEHNT, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Weight 1 equals the row's whole weight sum, so the single button gets the full
                // share.
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            // WIEDERHOLEN shares this branch, so each new run of a repeated order starts with the
            // same choice as the first run.
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                // Orders that Order.isOrderNewSkipOrder accepts get no choice here: a button for
                // MULDENAUFTRAG_BEGONNEN is built only to be clicked.
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    // performClick runs the shared listener immediately with this button, although
                    // the button is never added to any layout; the empty row returned means
                    // nothing is shown for this state.
                    getButton(1, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                }
                // With a load address both parts can be started, each button taking half the row;
                // without one only unloading is offered, as the single full-width button below.
                if (orderModel.isLoadAddressExists()) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(0.5f, R.string.start_loading_order, DetailState.LADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.start_unloading_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                    return linearLayout;
                }
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.start_unloading_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                return linearLayout;
            // Each travel state offers only the arrival at its own target, and each arrival only
            // the completion of that part, one full-width button per step.
            case FAHRT_ZUM_LADEORT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case FAHRT_ZUM_ABLADEORT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_loading_order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_unloading_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            // A skip order's first step depends on its movement types. If any of STELLEN,
            // WECHSELN, AUFLADEN or LEEREN_INTERN is present the skip is loaded at storage;
            // otherwise LEEREN, VERSTELLEN or HOLEN load it at the construction area. Example: an
            // order with only HOLEN fails the first test and gets load_skip_at_construction_area,
            // while WECHSELN plus HOLEN stops at the first test. With none of these types the row
            // stays empty.
            case MULDENAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.STELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {

                    // Leads to MULDE_IN_LAGER_GELADEN, the state handled next in this switch.
                    linearLayout.addView(getButton(1, R.string.load_skip_at_storage, DetailState.MULDE_IN_LAGER_GELADEN, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)) {

                        // Leads to MULDE_AUF_BAUSTELLE_LADEN directly, so these orders never pass
                        // through the storage-loading step.
                        linearLayout.addView(getButton(1, R.string.load_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_LADEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // The tests run in order and only the first match adds a button: STELLEN or WECHSELN
            // unload at the construction area, then LEEREN, VERSTELLEN or HOLEN load there, then
            // AUFLADEN fills there, then LEEREN_INTERN empties at the dump. Example: an order with
            // AUFLADEN and LEEREN_INTERN gets only the fill button.
            case MULDE_IN_LAGER_GELADEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.STELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)) {
                    // Leads to MULDE_AUF_BAUSTELLE_ABLADEN; the view for that state then decides
                    // whether a skip is also loaded there or the order finishes.
                    linearLayout.addView(getButton(1, R.string.unload_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)) {
                        linearLayout.addView(getButton(1, R.string.load_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_LADEN, stateButtonClickListener));
                    } else {
                        if (Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                            // AUFLADEN reaches this button only when none of STELLEN, WECHSELN,
                            // LEEREN, VERSTELLEN or HOLEN is present.
                            linearLayout.addView(getButton(1, R.string.fill_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT, stateButtonClickListener));
                        } else {
                            if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                                // LEEREN_INTERN is the last choice from storage and leads to the
                                // dump.
                                linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                            }
                        }
                    }
                }
                return linearLayout;
            // After unloading at the construction area the same first-match order applies: LEEREN,
            // VERSTELLEN, WECHSELN or HOLEN go on to loading there, AUFLADEN to filling,
            // LEEREN_INTERN to the dump. Only an order with none of these but with STELLEN reaches
            // the finishing buttons from this state.
            case MULDE_AUF_BAUSTELLE_ABLADEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)) {
                    // WECHSELN is included here, so an order with it first unloads and then also
                    // loads a skip at the construction area.
                    linearLayout.addView(getButton(1, R.string.load_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_LADEN, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                        linearLayout.addView(getButton(1, R.string.fill_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT, stateButtonClickListener));
                    } else {
                        if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                            linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                        } else {
                            // STELLEN is checked last, so an order with STELLEN and any of the
                            // types above continues with those steps instead of finishing here.
                            if (Order.isOrderContainsMovementType(context, orderModel, MovementType.STELLEN)) {
                                // isAuftragMitWiederholung decides between a layout with new ride
                                // and one without; Order.isOrderWithSignature decides whether a
                                // signing button is included. The four resulting layouts are the
                                // same as those for a finished unloading part further down.
                                if (isAuftragMitWiederholung(orderModel)) {
                                    // Four buttons are split over two rows, so a vertical
                                    // container replaces the horizontal one created at the top of
                                    // the case.
                                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                                    if (Order.isOrderWithSignature(context)) {
                                        // First row: finish soon and signing, half each; second
                                        // row: new ride and complete, half each.
                                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                                        linearLayout.addView(linearLayout1);

                                        LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                                        linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                                        linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                        linearLayout.addView(linearLayout2);
                                    } else {
                                        // Without signing, the three buttons go straight into the
                                        // vertical container and so stand one above another rather
                                        // than side by side.
                                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                    }
                                } else {
                                    // A non-repeatable order needs at most three buttons, which
                                    // fit one row; 0.33 + 0.34 + 0.33 adds up to the row's weight
                                    // sum of 1.
                                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                                    if (Order.isOrderWithSignature(context)) {
                                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                    } else {
                                        linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                    }
                                }
                                return linearLayout;
                            }
                        }
                    }
                }
                // Reached when an earlier test added its button, or when no test matched, which
                // gives the empty row created at the top of the case.
                return linearLayout;
            // AUFLADEN is checked first and leads to filling at the construction area. Otherwise
            // LEEREN and LEEREN_INTERN always go to the dump, while WECHSELN and HOLEN go there
            // only when Order.isOrderContainsMovementTypeAndDump also reports a dump. What is left
            // among WECHSELN, HOLEN and VERSTELLEN unloads at storage. Example: HOLEN without a
            // dump fails the dump test and gets unload_skip_at_storage; HOLEN with a dump gets
            // empty_skip_at_dump.
            case MULDE_AUF_BAUSTELLE_LADEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                    linearLayout.addView(getButton(1, R.string.fill_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                            || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.WECHSELN)
                            || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.HOLEN)
                            || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.AUFLADEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                        // Leads to MULDE_IN_DEPONIE_GELEERT, whose view then offers unloading at
                        // storage.
                        linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                    } else {
                        if (Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                                || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)
                                || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                                || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                            // Leads to MULDE_IN_LAGER_ABGELADEN, which ends the skip part with the
                            // finishing buttons.
                            linearLayout.addView(getButton(1, R.string.unload_skip_at_storage, DetailState.MULDE_IN_LAGER_ABGELADEN, stateButtonClickListener));
                        }
                    }
                }
                return linearLayout;
            // Same dump test as after loading on site. Without a dump, VERSTELLEN, WECHSELN, HOLEN
            // or AUFLADEN unload at storage. Example: WECHSELN with a dump gets
            // empty_skip_at_dump, WECHSELN without one gets unload_skip_at_storage, and an order
            // with only STELLEN gets an empty row.
            case MULDE_AUF_BAUSTELLE_GEFUELLT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                        || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.HOLEN)
                        || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.AUFLADEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                    linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                        linearLayout.addView(getButton(1, R.string.unload_skip_at_storage, DetailState.MULDE_IN_LAGER_ABGELADEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // After emptying at the dump the only next step is unloading at storage, offered for
            // the six listed movement types; an order with only STELLEN gets an empty row.
            case MULDE_IN_DEPONIE_GELEERT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                    linearLayout.addView(getButton(1, R.string.unload_skip_at_storage, DetailState.MULDE_IN_LAGER_ABGELADEN, stateButtonClickListener));
                }
                return linearLayout;
            // A finished loading part shows the finishing buttons only when
            // isUnloadFinishedCurrentRun says the unloading of this run is done too; otherwise the
            // next button starts unloading. Together with the start choice above, this lets either
            // part be done first within one run.
            case LADEAUFTRAG_ABGESCHLOSSEN:
                if (orderModel.isUnloadFinishedCurrentRun()) {
                    // Same four layouts as the finishing branch for unloading at the construction
                    // area: repeatable or not, with or without signing.
                    if (isAuftragMitWiederholung(orderModel)) {
                        linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                        if (Order.isOrderWithSignature(context)) {
                            LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                            linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                            linearLayout.addView(linearLayout1);

                            LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                            linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                            linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                            linearLayout.addView(linearLayout2);
                        } else {
                            linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                            linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        }
                    } else {
                        linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                        if (Order.isOrderWithSignature(context)) {
                            linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                            linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        } else {
                            linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        }
                    }
                } else {
                    // Unloading of this run is still open, so a single full-width button starts
                    // it.
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(1, R.string.start_unloading_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                }
                return linearLayout;
            // A skip unloaded at storage and a finished unloading part both end the run, so they
            // share one set of finishing buttons.
            case MULDE_IN_LAGER_ABGELADEN:
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                // isAuftragMitWiederholung runs a query on the order types table each time it is
                // called; this case calls it once per build.
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                    // With signing, four buttons are laid out as two rows of two inside the
                    // vertical container.
                    if (Order.isOrderWithSignature(context)) {
                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);

                        LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout2);
                    } else {
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    // Without repeat, three buttons with signing or two without fit one horizontal
                    // row, their weights adding to 1.
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // Finish soon has already been chosen, so it is no longer offered; signing, new ride
            // and complete remain, filtered by repeatability and the signature setting. Example:
            // non-repeatable with signing gives sign and complete at 0.5 each; non-repeatable
            // without signing gives one complete button of weight 1.
            case IN_KUERZE_FERTIG:
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.33f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // An interrupted order offers only one button, which leads to WEITERFUEHREN.
            case UNTERBROCHEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.continue_order, DetailState.WEITERFUEHREN, stateButtonClickListener));
                return linearLayout;
            // Two rows stacked in a vertical container: the finish-waiting button on top and a
            // reason field from getEditText below. Only the button is wired to the listener; the
            // field is part of the returned tree but is not passed to the listener.
            case WARTEN:
                linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                LinearLayout linearLayout3 = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout3.addView(getButton(1, R.string.finish_waiting, DetailState.WARTEZEIT_BEENDEN, stateButtonClickListener));
                linearLayout.addView(linearLayout3);
                // The variable is reused for the second row; the first row is already attached to
                // the outer container, so reassigning the variable leaves it in place.
                linearLayout3 = getLinearLayout(LinearLayout.HORIZONTAL);
                EditText editText = getEditText();
                // The hint comes from a string resource and is shown while the field is empty.
                editText.setHint(R.string.reason);
                linearLayout3.addView(editText);
                linearLayout.addView(linearLayout3);
                return linearLayout;
            case PAUSE:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            // Crane time can only be ended from this state; no other button is shown.
            case KRANZEIT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_crane_time, DetailState.KRANZEIT_BEENDEN, stateButtonClickListener));
                return linearLayout;
            // Final states show no buttons; an empty row is returned, not null.
            case ABGESCHLOSSEN:
            case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
            case ABGELEHNT:
            case ABGEBROCHEN:
                return getLinearLayout(LinearLayout.HORIZONTAL);
            default:
                orderModel.setState(OrderState.TODO);
                orderModel.setDetailState(DetailState.GELESEN);
                // The model already holds GELESEN when getView runs again, so in getViewStandard
                // the recursion ends at the GELESEN case; the update keeps the stored row in line
                // with the model.
                new OrderTable(context).update(orderModel);
                // Going through getView rather than calling this method directly lets the
                // project's own GELESEN branch build the new view.
                return getView(orderModel, stateButtonClickListener);
        }
    }

    // Same branches as getViewStandard with three differences: GELESEN offers only accept, every
    // run start is chosen automatically by clicking a hidden button, and a finished loading part
    // with unloading still open also clicks through to unloading. The skip-order branches and the
    // finishing layouts match getViewStandard and have to be kept in step with it by hand.
    private View getViewMaxMueller(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Only accept is offered; there is no reject button in this flow.
                linearLayout.addView(getButton(0.5f, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                // Each run start clicks a hidden button and returns an empty row: skip orders go
                // to MULDENAUFTRAG_BEGONNEN, orders with a load address to LADEAUFTRAG_BEGONNEN,
                // and all others to ABLADEAUFTRAG_BEGONNEN. Example: a non-skip order with a load
                // address clicks LADEAUFTRAG_BEGONNEN and never reaches the unloading click.
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1.f, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                } else {
                    // Without a load address this inner test is false and control continues after
                    // the if statement, to the unloading click.
                    if (orderModel.isLoadAddressExists()) {
                        linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                        getButton(1, R.string.ok, DetailState.LADEAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                        return linearLayout;
                    }
                }
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                getButton(1f, R.string.ok, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                return linearLayout;
            // Travel and arrival steps are the same as in getViewStandard.
            case FAHRT_ZUM_LADEORT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case FAHRT_ZUM_ABLADEORT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_loading_order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_unloading_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            // From here the skip-order branches are the same as in getViewStandard, with the
            // movement types tested in the same order.
            case MULDENAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.STELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {

                    linearLayout.addView(getButton(1, R.string.load_skip_at_storage, DetailState.MULDE_IN_LAGER_GELADEN, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)) {

                        linearLayout.addView(getButton(1, R.string.load_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_LADEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // First match wins, as in getViewStandard: unload on site, load on site, fill on site,
            // then empty at the dump.
            case MULDE_IN_LAGER_GELADEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.STELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)) {
                    linearLayout.addView(getButton(1, R.string.unload_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_ABLADEN, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)) {
                        linearLayout.addView(getButton(1, R.string.load_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_LADEN, stateButtonClickListener));
                    } else {
                        if (Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                            linearLayout.addView(getButton(1, R.string.fill_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT, stateButtonClickListener));
                        } else {
                            if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                                linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                            }
                        }
                    }
                }
                return linearLayout;
            // As in getViewStandard, STELLEN reaches the finishing buttons only when none of the
            // earlier tests matched.
            case MULDE_AUF_BAUSTELLE_ABLADEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)) {
                    linearLayout.addView(getButton(1, R.string.load_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_LADEN, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                        linearLayout.addView(getButton(1, R.string.fill_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT, stateButtonClickListener));
                    } else {
                        if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                            linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                        } else {
                            if (Order.isOrderContainsMovementType(context, orderModel, MovementType.STELLEN)) {
                                if (isAuftragMitWiederholung(orderModel)) {
                                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                                    if (Order.isOrderWithSignature(context)) {
                                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                                        linearLayout.addView(linearLayout1);

                                        LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                                        linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                                        linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                        linearLayout.addView(linearLayout2);
                                    } else {
                                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                    }
                                } else {
                                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                                    if (Order.isOrderWithSignature(context)) {
                                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                    } else {
                                        linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                                    }
                                }
                                return linearLayout;
                            }
                        }
                    }
                }
                return linearLayout;
            // AUFLADEN fills first; otherwise the dump test applies, with LEEREN and LEEREN_INTERN
            // always and WECHSELN and HOLEN only together with a dump, and the rest unloads at
            // storage.
            case MULDE_AUF_BAUSTELLE_LADEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                    linearLayout.addView(getButton(1, R.string.fill_skip_at_construction_area, DetailState.MULDE_AUF_BAUSTELLE_GEFUELLT, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                            || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.WECHSELN)
                            || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.HOLEN)
                            || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.AUFLADEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                        linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                    } else {
                        if (Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                                || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)
                                || Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                                || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                            linearLayout.addView(getButton(1, R.string.unload_skip_at_storage, DetailState.MULDE_IN_LAGER_ABGELADEN, stateButtonClickListener));
                        }
                    }
                }
                return linearLayout;
            // Without a dump, VERSTELLEN, WECHSELN, HOLEN or AUFLADEN unload at storage; other
            // orders get an empty row.
            case MULDE_AUF_BAUSTELLE_GEFUELLT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                        || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.HOLEN)
                        || Order.isOrderContainsMovementTypeAndDump(context, orderModel, MovementType.AUFLADEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                    linearLayout.addView(getButton(1, R.string.empty_skip_at_dump, DetailState.MULDE_IN_DEPONIE_GELEERT, stateButtonClickListener));
                } else {
                    if (Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)
                            || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)) {
                        linearLayout.addView(getButton(1, R.string.unload_skip_at_storage, DetailState.MULDE_IN_LAGER_ABGELADEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // Only unloading at storage follows the dump, for the six listed movement types.
            case MULDE_IN_DEPONIE_GELEERT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderContainsMovementType(context, orderModel, MovementType.VERSTELLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.WECHSELN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.HOLEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.AUFLADEN)
                        || Order.isOrderContainsMovementType(context, orderModel, MovementType.LEEREN_INTERN)) {
                    linearLayout.addView(getButton(1, R.string.unload_skip_at_storage, DetailState.MULDE_IN_LAGER_ABGELADEN, stateButtonClickListener));
                }
                return linearLayout;
            // While the unloading of this run is done, the finishing layouts are the same as in
            // getViewStandard.
            case LADEAUFTRAG_ABGESCHLOSSEN:
                if (orderModel.isUnloadFinishedCurrentRun()) {
                    // Repeatable types get new ride; with signing the four buttons split into two
                    // rows of two.
                    if (isAuftragMitWiederholung(orderModel)) {
                        linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                        if (Order.isOrderWithSignature(context)) {
                            LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                            linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                            linearLayout.addView(linearLayout1);

                            LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                            linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                            linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                            linearLayout.addView(linearLayout2);
                        } else {
                            linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                            linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        }
                    } else {
                        linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                        if (Order.isOrderWithSignature(context)) {
                            linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                            linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        } else {
                            linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                            linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        }
                    }
                } else {
                    // Here the open unloading part is started by clicking a hidden button instead
                    // of showing one, so the returned row is empty.
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1f, R.string.ok, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                }
                return linearLayout;
            // Shared finishing block, the same as in getViewStandard.
            case MULDE_IN_LAGER_ABGELADEN:
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                    if (Order.isOrderWithSignature(context)) {
                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);

                        LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout2);
                    } else {
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            case IN_KUERZE_FERTIG:
                // Finish soon has already been chosen: signing, new ride and complete remain,
                // filtered as in getViewStandard.
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.33f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // An interrupted order can only be continued.
            case UNTERBROCHEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.continue_order, DetailState.WEITERFUEHREN, stateButtonClickListener));
                return linearLayout;
            // Waiting view as in getViewStandard: finish button above, 50-character reason field
            // below.
            case WARTEN:
                linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                LinearLayout linearLayout3 = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout3.addView(getButton(1, R.string.finish_waiting, DetailState.WARTEZEIT_BEENDEN, stateButtonClickListener));
                linearLayout.addView(linearLayout3);
                linearLayout3 = getLinearLayout(LinearLayout.HORIZONTAL);
                EditText editText = getEditText();
                editText.setHint(R.string.reason);
                linearLayout3.addView(editText);
                linearLayout.addView(linearLayout3);
                return linearLayout;
            case PAUSE:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            case KRANZEIT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_crane_time, DetailState.KRANZEIT_BEENDEN, stateButtonClickListener));
                return linearLayout;
            // Final states return an empty row.
            case ABGESCHLOSSEN:
            case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
            case ABGELEHNT:
            case ABGEBROCHEN:
                return getLinearLayout(LinearLayout.HORIZONTAL);
            default:
                orderModel.setState(OrderState.TODO);
                orderModel.setDetailState(DetailState.GELESEN);
                new OrderTable(context).update(orderModel);
                return getView(orderModel, stateButtonClickListener);
        }
    }

    // Splits on the lower-cased order type: m and mn use the skip variant below; every other type,
    // including the listed k, kt, kr and sp, uses the default variant.
    private View getViewZuercher(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        switch (orderModel.getType().toLowerCase()) {
            case "m":
            case "mn":
                return getViewZuercherMulden(orderModel, stateButtonClickListener);
            case "k":
            case "kt":
            case "kr":
            case "sp":
            default:
                return getViewZuercherDefault(orderModel, stateButtonClickListener);
        }
    }

    // Three-step flow: start, complete, done. GELESEN and ANGENOMMEN both show the start button,
    // so there is no accept step.
    private View getViewNyffenegger(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The complete button is the only child of the row and has weight 0.5 of its
                // weight sum of 1.
                linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            // Both completed states show an empty row. ABGELEHNT and ABGEBROCHEN are not listed
            // and so reach the reset below.
            case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
            case ABGESCHLOSSEN:
                return getLinearLayout(LinearLayout.HORIZONTAL);
            default:
                orderModel.setState(OrderState.TODO);
                orderModel.setDetailState(DetailState.GELESEN);
                new OrderTable(context).update(orderModel);
                return getView(orderModel, stateButtonClickListener);
        }
    }

    // Type l, compared ignoring case, gets its own short flow; every other type uses
    // getViewStandard.
    private View getViewBaenzinger(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        if ("l".equalsIgnoreCase(orderModel.getType())) {
            return getViewBaenzingerLager(orderModel, stateButtonClickListener);
        } else {
            return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same start, complete and done steps as the flow above, with the same reset for every other
    // state; the rebuild goes through getView and, while the type is l, returns here to show the
    // start button.
    private View getViewBaenzingerLager(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
            case ABGESCHLOSSEN:
                return getLinearLayout(LinearLayout.HORIZONTAL);
            default:
                orderModel.setState(OrderState.TODO);
                orderModel.setDetailState(DetailState.GELESEN);
                new OrderTable(context).update(orderModel);
                return getView(orderModel, stateButtonClickListener);
        }
    }

    // ki and sw, compared ignoring case, each have their own flow; other types use
    // getViewStandard.
    private View getViewWermelinger(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        if ("ki".equalsIgnoreCase(orderModel.getType())) {
            return getViewWermelingerKipper(orderModel, stateButtonClickListener);
        } else if ("sw".equalsIgnoreCase(orderModel.getType())) {
            return getViewWermelingerSW(orderModel, stateButtonClickListener);
        } else {
            return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Covers starting and repeating rides; every other state, ANGENOMMEN included, comes from
    // getViewStandard.
    private View getViewWermelingerSW(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // GELESEN goes straight to start; there is no accept step in this flow.
                linearLayout.addView(getButton(1f, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The model's isRepeat decides whether a new ride is offered, not the order types
                // table that isAuftragMitWiederholung reads.
                if (orderModel.isRepeat()) {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The label puts the current ride number in front as it is: currentRide 2 gives
                // "2. " followed by the start_ride text. Other ride-based flows in this class add
                // 1 before printing. The button leads to WIEDERHOLEN, the state the order is
                // already in.
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide()) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Matching on ordinals ties every case to the declaration order of DetailState: adding,
    // removing or moving a constant there moves which branch a state takes, with no compile error.
    // The labels and target states inside each branch use the named constants, as in the other
    // methods.
    private View getViewWermelingerKipper(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        // the cases are DetailState ordinals
        switch (orderModel.getDetailState().ordinal()) {
            // Ordinal 7 shows accept only, leading to ANGENOMMEN; ordinal 8 shows start, leading
            // to WIRD_AUSGEFUEHRT.
            case 7:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case 8:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case 12:
            case 13:
                // With a load address, ordinals 12 and 13 show the arrival at the loading target
                // and return here.
                if (orderModel.isLoadAddressExists()) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(1f, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                    return linearLayout;
                }
                // without a load address the unloading target comes next
            case 19:
                // Used by ordinal 19 and, when there is no load address, by 12 and 13 arriving
                // from above.
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            // Ordinal 23 shows the same four finishing layouts as a finished unloading part in
            // getViewStandard.
            case 23:
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                    if (Order.isOrderWithSignature(context)) {
                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);

                        LinearLayout linearLayout2 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout2.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout2.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout2);
                    } else {
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // Ordinal 32 shows the same buttons as the IN_KUERZE_FERTIG case of getViewStandard:
            // signing, new ride and complete, filtered by repeatability and the signature setting.
            case 32:
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.33f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    if (Order.isOrderWithSignature(context)) {
                        linearLayout.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            // Ordinal 11 shows only the continue button.
            case 11:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.continue_order, DetailState.WEITERFUEHREN, stateButtonClickListener));
                return linearLayout;
            // Ordinal 14 shows the finish-waiting button with a reason field below it.
            case 14:
                linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout1.addView(getButton(1f, R.string.finish_waiting, DetailState.WARTEZEIT_BEENDEN, stateButtonClickListener));
                linearLayout.addView(linearLayout1);
                linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                EditText editText = getEditText();
                editText.setHint(R.string.reason);
                linearLayout1.addView(editText);
                linearLayout.addView(linearLayout1);
                return linearLayout;
            // Ordinal 15 ends a pause and ordinal 16 ends crane time, one full-width button each.
            case 15:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            case 16:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.finish_crane_time, DetailState.KRANZEIT_BEENDEN, stateButtonClickListener));
                return linearLayout;
            // These four ordinals show an empty row.
            case 35:
            case 34:
            case 9:
            case 10:
                return getLinearLayout(LinearLayout.HORIZONTAL);
            default:
                orderModel.setState(OrderState.TODO);
                orderModel.setDetailState(DetailState.GELESEN);
                new OrderTable(context).update(orderModel);
                return getView(orderModel, stateButtonClickListener);
        }
    }

    // Skip variant: GELESEN offers start or reject, a run start either clicks through to
    // MULDENAUFTRAG_BEGONNEN or shows the finishing buttons at once, and PAUSE offers only ending
    // the pause. All other states come from getViewStandard.
    private View getViewZuercherMulden(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                linearLayout.addView(getButton(0.5f, R.string.reject, DetailState.ABGELEHNT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                // Orders that Order.isOrderNewSkipOrder accepts click a hidden button to
                // MULDENAUFTRAG_BEGONNEN and return an empty row.
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1.f, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                } else {
                    // Other orders in this variant skip loading and unloading and go straight to
                    // finishing; a repeatable type gets a second row with repeat and complete.
                    if (isAuftragMitWiederholung(orderModel)) {
                        linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        // The signing button uses R.string.signature and is shown without checking
                        // Order.isOrderWithSignature.
                        linearLayout1.addView(getButton(0.5f, R.string.signature, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);

                        linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout1.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);

                        return linearLayout;

                    } else {
                        // Non-repeatable: finish soon, signing and complete share one row with
                        // weights 0.33, 0.34 and 0.33.
                        linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signature, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        return linearLayout;
                    }
                }
            // Both branches of the case above return, so nothing falls through into PAUSE.
            case PAUSE:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            // These two states are listed only to share the default; they get their buttons from
            // getViewStandard.
            case LADEAUFTRAG_BEGONNEN:
            case ABLADEAUFTRAG_BEGONNEN:
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Default variant: GELESEN offers start or reject, and a begun loading or unloading part is
    // completed with one click, without an arrival step. All other states come from
    // getViewStandard.
    private View getViewZuercherDefault(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                linearLayout.addView(getButton(0.5f, R.string.reject, DetailState.ABGELEHNT, stateButtonClickListener));
                return linearLayout;
            case PAUSE:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            // A begun loading part completes directly, leading to LADEAUFTRAG_ABGESCHLOSSEN, whose
            // buttons then come from getViewStandard.
            case LADEAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_loading_order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_unloading_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Loading always comes first: a run start offers only start loading, a begun part is completed
    // in one click, and a finished loading part offers start unloading. Other states, including
    // ABLADEAUFTRAG_ABGESCHLOSSEN with its finishing buttons, come from getViewStandard.
    private View getViewEckert(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                linearLayout.addView(getButton(0.5f, R.string.reject, DetailState.ABGELEHNT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_loading_order, DetailState.LADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                return linearLayout;
            // A finished loading part does not check isUnloadFinishedCurrentRun here; unloading is
            // always offered next.
            case LADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_unloading_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                return linearLayout;
            case PAUSE:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            case LADEAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_loading_order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_unloading_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    private View getViewAndrey(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        switch (orderModel.getType().toLowerCase()) {
            case "k":
                break;
            case "m":
                break;
            case "mu":
                break;
            case "pu":
                break;
            case "tr":
                break;
        }
        return getViewAndreyDefault(orderModel, stateButtonClickListener);
    }

    // Each label comes from DetailState.getTextFromState for the state the button leads to. The
    // steps run GELESEN, WIRD_AUSGEFUEHRT, LADEAUFTRAG_BEGONNEN, LADEORT_ERREICHT,
    // LADEAUFTRAG_ABGESCHLOSSEN, ABLADEAUFTRAG_BEGONNEN, ABLADEORT_ERREICHT,
    // ABLADEAUFTRAG_ABGESCHLOSSEN, then finishing, one full-width button per step. States not
    // listed come from getViewStandard.
    private View getViewAndreyDefault(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.WIRD_AUSGEFUEHRT), DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIEDERHOLEN:
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // A run start, first or repeated, always begins with loading; unloading first is
                // not offered.
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.LADEAUFTRAG_BEGONNEN), DetailState.LADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.LADEAUFTRAG_ABGESCHLOSSEN), DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN), DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case LADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // After loading, the next button always starts unloading.
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.ABLADEAUFTRAG_BEGONNEN), DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Type k, compared ignoring case, offers repeat, signing and complete right after
                // unloading; other types first get one button to IN_KUERZE_FERTIG, which then
                // offers the same three. Repeat is shown without checking
                // isAuftragMitWiederholung, and signing without the signature setting.
                if (orderModel.getType().equalsIgnoreCase("k")) {
                    linearLayout.addView(getButton(0.33f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.IN_KUERZE_FERTIG), DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                }
                return linearLayout;
            case IN_KUERZE_FERTIG:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // These three buttons are shown for every type once finish soon has been chosen.
                linearLayout.addView(getButton(0.33f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case PAUSE:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.finish_pause, DetailState.PAUSE_BEENDEN, stateButtonClickListener));
                return linearLayout;
            case LADEAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.LADEORT_ERREICHT), DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_BEGONNEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, getTextAndrey(orderModel, DetailState.ABLADEORT_ERREICHT), DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Supplies this class's context together with the order and the target state to
    // DetailState.getTextFromState and returns its text unchanged.
    private String getTextAndrey(OrderModel orderModel, DetailState detailState) {
        return DetailState.getTextFromState(context, orderModel, detailState);
    }

    // Skip orders click through to MULDENAUFTRAG_BEGONNEN, as in getViewStandard. Other orders go
    // construction area reached, work done, then signing or drive back, then complete; these steps
    // reuse the unloading states ABLADEORT_ERREICHT and ABLADEAUFTRAG_ABGESCHLOSSEN.
    private View getViewMuellerKies(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                // WIEDERHOLEN shares this branch, so a repeated run also restarts at the
                // construction-area step or clicks through for skip orders.
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    // Non-skip orders have no loading step and go directly to the arrival at the
                    // construction area, stored as ABLADEORT_ERREICHT.
                    linearLayout.addView(getButton(1f, R.string.construction_area_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                    return linearLayout;
                }
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.work_done, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                // Drive back leads to IN_KUERZE_FERTIG, where only complete is left.
                linearLayout.addView(getButton(0.5f, R.string.drive_back, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                return linearLayout;
            case IN_KUERZE_FERTIG:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Two-step flow: GELESEN shows start, WIRD_AUSGEFUEHRT shows complete; every other state,
    // ANGENOMMEN included, comes from getViewStandard.
    private View getViewRisch(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Customer visit flow: start, customer reached, customer left, complete. The customer steps
    // reuse ABLADEORT_ERREICHT and ABLADEAUFTRAG_ABGESCHLOSSEN, and completing offers no signing
    // or repeat.
    private View getViewHaefeli(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The customer arrival is stored as ABLADEORT_ERREICHT.
                linearLayout.addView(getButton(1, R.string.customer_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.customer_leaved, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Two-step flow: start, then complete in one click; other states come from getViewStandard.
    private View getViewAmsler(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Arrival-based flow: a run start goes to the loading target when a load address exists,
    // otherwise straight to the unloading target; a finished loading part leads on to the
    // unloading target. There is no step for beginning a part, and finishing offers signing
    // without checking the signature setting.
    private View getViewTITImhof(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIEDERHOLEN:
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The load address alone decides the first target of each run.
                if (orderModel.isLoadAddressExists())
                    linearLayout.addView(getButton(1f, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                else
                    linearLayout.addView(getButton(1f, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The completion labels here are loading_order_completed and
                // unloading_order_completed rather than the ones used in getViewStandard.
                linearLayout.addView(getButton(1, R.string.loading_order_completed, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.unloading_order_completed, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case LADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // After loading, the next button is the arrival at the unloading target, not the
                // start of unloading.
                linearLayout.addView(getButton(1, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                // Repeatable types get two rows, finish soon and signing, then new ride and
                // complete; otherwise the three buttons share one row.
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                    LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                    linearLayout1.addView(getButton(0.5f, R.string.signature, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(linearLayout1);

                    linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout1.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout1.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    linearLayout.addView(linearLayout1);

                    return linearLayout;

                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                    linearLayout.addView(getButton(0.34f, R.string.signature, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    return linearLayout;
                }
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    private View getViewRuediZuercher(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        switch (orderModel.getType().toLowerCase()) {
            case "k":
                break;
            case "r":
                break;
            case "s":
                break;
        }
        return getViewRuediZuercherDefault(orderModel, stateButtonClickListener);
    }

    // Ride-based flow: types r and k, compared ignoring case, may start another ride, while others
    // can only complete. The choice uses the type letter, not isRepeat or the order types table.
    private View getViewRuediZuercherDefault(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Example: type R or k shows new ride and complete at 0.5 each; type s shows only
                // complete at weight 1.
                if (orderModel.getType().equalsIgnoreCase("r") || orderModel.getType().equalsIgnoreCase("k")) {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The ride number shown is currentRide + 1: currentRide 2 gives "3. " followed by
                // the start_ride text. Clicking reports WIEDERHOLEN again, the state the order is
                // already in.
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Ride-based flow where the model's isRepeat decides whether new ride is offered next to
    // complete.
    private View getViewGeiges(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (orderModel.isRepeat()) {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Numbering as elsewhere: currentRide 0 gives "1. " plus the start_ride text.
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same branches as the flow above: start, then complete with an optional new ride, and a
    // numbered start-ride button while repeating.
    private View getViewAbderhalden(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (orderModel.isRepeat()) {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same ride-based flow as the two methods above; each has its own body, so a change to one
    // does not reach the others.
    private View getViewStiffler(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (orderModel.isRepeat()) {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same ride-based flow again: isRepeat adds new ride, and WIEDERHOLEN shows the next ride
    // number.
    private View getViewFrey(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (orderModel.isRepeat()) {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Two-step flow: start, then complete in one click.
    private View getViewBtw(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Two-step flow with the same branches as the one above.
    private View getViewPfenniger(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Ride-based flow with optional signing. In WIRD_AUSGEFUEHRT the buttons are new ride if
    // isRepeat is set, signing if Order.isOrderWithSignature allows it, and complete, with weights
    // that add to 1: three buttons 0.33, 0.34, 0.33, two buttons 0.5 each, one button 1.
    private View getViewIssKanal(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The signature setting is checked first, then isRepeat, giving four layouts.
                if (Order.isOrderWithSignature(context)) {
                    if (orderModel.isRepeat()) {
                        linearLayout.addView(getButton(0.33f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    if (orderModel.isRepeat()) {
                        linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Shows the next ride number, currentRide + 1, so currentRide 3 gives "4. ".
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same ride and signing rules as the flow above, in a separate method body.
    private View getViewHuber(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderWithSignature(context)) {
                    if (orderModel.isRepeat()) {
                        linearLayout.addView(getButton(0.33f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    if (orderModel.isRepeat()) {
                        linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    } else {
                        linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Two-step flow: start, then complete.
    private View getViewHuegli(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // New ride is offered on every run, without checking isRepeat or the order types table;
    // signing is added when Order.isOrderWithSignature allows it.
    private View getViewFlueckiger(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderWithSignature(context)) {
                    linearLayout.addView(getButton(0.33f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(0.5f, R.string.new_ride, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, (orderModel.getCurrentRide() + 1) + ". " + context.getString(R.string.start_ride), DetailState.WIEDERHOLEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Two-step flow: start, then complete in one click.
    private View getViewFrutiger(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same two steps as the method above.
    private View getViewGschwend(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Start, then finish soon, then signing or complete. The signing button uses R.string.signed
    // and is shown without checking Order.isOrderWithSignature.
    private View getViewVoegele(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                return linearLayout;
            case IN_KUERZE_FERTIG:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.signed, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // The lower-cased type picks one of four variants: m and co; k, d and kk; kr; and zg, tt and
    // tx. Any other type uses getViewStandard.
    private View getViewZimmermann(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        switch (orderModel.getType().toLowerCase()) {
            case "m":
            case "co":
                return getViewZimmermannMulde(orderModel, stateButtonClickListener);
            case "k":
            case "d":
            case "kk":
                return getViewZimmermannKipper(orderModel, stateButtonClickListener);
            case "kr":
                return getViewZimmermannKran(orderModel, stateButtonClickListener);
            case "zg":
            case "tt":
            case "tx":
                return getViewZimmermannTourExtern(orderModel, stateButtonClickListener);
        }
        return getViewStandard(orderModel, stateButtonClickListener);
    }

    // Accept, start, loading target reached, complete loading, unloading target reached, complete
    // unloading, one full-width button each. There is no step for beginning a part, and the
    // finishing buttons after ABLADEAUFTRAG_ABGESCHLOSSEN come from getViewStandard.
    private View getViewZimmermannKipper(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The run start, first or repeated, goes straight to the arrival at the loading
                // target.
                linearLayout.addView(getButton(1, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_loading_order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_unloading_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case LADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Arrival at the construction area is stored as LADEORT_ERREICHT. From there
    // getSkipMovementType decides: s, compared ignoring case, finishes right away, any other value
    // continues to the unloading target, whose arrival also finishes. Finishing always includes
    // signing; a repeatable type adds a second row with repeat and complete.
    private View getViewZimmermannMulde(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The label names the construction area, while the state stored is
                // LADEORT_ERREICHT.
                linearLayout.addView(getButton(1f, R.string.construction_area_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                // Example: movement type S shows the finishing buttons at LADEORT_ERREICHT; any
                // other letter shows unloading_target_reached instead.
                if (orderModel.getSkipMovementType().equalsIgnoreCase("s")) {
                    if (isAuftragMitWiederholung(orderModel)) {
                        linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                        LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);

                        linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout1.addView(getButton(0.5f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                        linearLayout1.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                        linearLayout.addView(linearLayout1);
                    } else {
                        linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                        linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                        linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    }
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(1f, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                }
                return linearLayout;
            case ABLADEORT_ERREICHT:
                // At the unloading target the order finishes in every case, with or without
                // repeat.
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.VERTICAL);
                    LinearLayout linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout1.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                    linearLayout1.addView(getButton(0.5f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(linearLayout1);

                    linearLayout1 = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout1.addView(getButton(0.5f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout1.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    linearLayout.addView(linearLayout1);
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                    linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Same steps as the variant for k, d and kk, in a separate method body.
    private View getViewZimmermannKran(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case LADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_loading_order, DetailState.LADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.complete_unloading_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case LADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Accept, start, then complete in one click each; other states come from getViewStandard.
    private View getViewZimmermannTourExtern(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // isSkipOrder on the model picks the variant; the order type is not consulted.
    private View getViewDuering(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        if (orderModel.isSkipOrder()) {
            return getViewDueringMulden(orderModel, stateButtonClickListener);
        } else {
            return getViewDueringDefault(orderModel, stateButtonClickListener);
        }
    }

    // The row is created before the switch and filled by the cases that break; the default
    // discards it and returns getViewStandard's view instead. Steps: start, travel to the loading
    // target, travel to the unloading target, then complete, with repeat added for repeatable
    // types.
    private View getViewDueringMulden(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                break;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                // No arrival steps here: each travel state leads directly to the next travel state
                // or to finishing.
                linearLayout.addView(getButton(1, R.string.drive_to_loading_target, DetailState.FAHRT_ZUM_LADEORT, stateButtonClickListener));
                break;
            case FAHRT_ZUM_LADEORT:
                linearLayout.addView(getButton(1, R.string.drive_to_unloading_target, DetailState.FAHRT_ZUM_ABLADEORT, stateButtonClickListener));
                break;
            case FAHRT_ZUM_ABLADEORT:
                // Travel to the unloading target is the last step; the buttons here finish or
                // repeat the run.
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout.addView(getButton(0.5f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                break;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
        return linearLayout;
    }

    // Steps: start, travel to the loading target, arrival, travel to the unloading target,
    // arrival, then complete with repeat for repeatable types. The button labelled
    // start_loading_order leads to FAHRT_ZUM_LADEORT, and start_unloading_order to
    // FAHRT_ZUM_ABLADEORT.
    private View getViewDueringDefault(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                break;
            case WIRD_AUSGEFUEHRT:
            case WIEDERHOLEN:
                linearLayout.addView(getButton(1, R.string.start_loading_order, DetailState.FAHRT_ZUM_LADEORT, stateButtonClickListener));
                break;
            case FAHRT_ZUM_LADEORT:
                linearLayout.addView(getButton(1, R.string.loading_target_reached, DetailState.LADEORT_ERREICHT, stateButtonClickListener));
                break;
            case FAHRT_ZUM_ABLADEORT:
                linearLayout.addView(getButton(1, R.string.unloading_target_reached, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                break;
            case LADEORT_ERREICHT:
                // After arriving at the loading target, the next button starts travel to the
                // unloading target.
                linearLayout.addView(getButton(1, R.string.start_unloading_order, DetailState.FAHRT_ZUM_ABLADEORT, stateButtonClickListener));
                break;
            case ABLADEORT_ERREICHT:
                if (isAuftragMitWiederholung(orderModel)) {
                    linearLayout.addView(getButton(0.5f, R.string.repeat_order, DetailState.WIEDERHOLEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(1f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                break;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
        return linearLayout;
    }

    // Only WIRD_AUSGEFUEHRT differs from getViewStandard: skip orders click through to
    // MULDENAUFTRAG_BEGONNEN and other orders are completed in one click. WIEDERHOLEN is not
    // listed, so a repeated run gets the standard start choice.
    private View getViewMinder(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case WIRD_AUSGEFUEHRT:
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1.f, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(1, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    return linearLayout;
                }
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // GELESEN offers only accept, at full width, and WIRD_AUSGEFUEHRT behaves as in the flow
    // above; the start button after accepting comes from getViewStandard.
    private View getViewKilchmann(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1.0f, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1.f, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                } else {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(1, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                    return linearLayout;
                }
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // GELESEN offers only accept. A run start clicks through for skip orders; every other order
    // gets a start-unloading button, weight 0.5 with a load address and 1 without, so loading is
    // not offered at the start.
    private View getViewHunn(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                return linearLayout;
            case WIEDERHOLEN:
            case WIRD_AUSGEFUEHRT:
                if (Order.isOrderNewSkipOrder(context, orderModel)) {
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    getButton(1.f, R.string.ok, DetailState.MULDENAUFTRAG_BEGONNEN, stateButtonClickListener).performClick();
                    return linearLayout;
                } else {
                    if (orderModel.isLoadAddressExists()) {
                        linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                        linearLayout.addView(getButton(0.5f, R.string.start_unloading_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                        return linearLayout;
                    }
                    linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                    linearLayout.addView(getButton(1f, R.string.start_unloading_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                    return linearLayout;
                }
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Accept or reject, then start, then a second button labelled start_order that leads to
    // ABLADEAUFTRAG_BEGONNEN. Arrival leads to ABLADEORT_ERREICHT, and the complete_order button
    // there leads to ABLADEAUFTRAG_ABGESCHLOSSEN, where finish soon, optional signing and the
    // final complete follow.
    private View getViewAweka(OrderModel orderModel, DetailStateButtonClickListener stateButtonClickListener) {
        LinearLayout linearLayout;
        switch (orderModel.getDetailState()) {
            case GELESEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(0.5f, R.string.accept, DetailState.ANGENOMMEN, stateButtonClickListener));
                linearLayout.addView(getButton(0.5f, R.string.reject, DetailState.ABGELEHNT, stateButtonClickListener));
                return linearLayout;
            case ANGENOMMEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.WIRD_AUSGEFUEHRT, stateButtonClickListener));
                return linearLayout;
            case WIEDERHOLEN:
            case WIRD_AUSGEFUEHRT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // The start_order label is reused here, while the target state is
                // ABLADEAUFTRAG_BEGONNEN.
                linearLayout.addView(getButton(1, R.string.start_order, DetailState.ABLADEAUFTRAG_BEGONNEN, stateButtonClickListener));
                return linearLayout;
            case FAHRT_ZUM_ABLADEORT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                linearLayout.addView(getButton(1, R.string.arrival_at_orderplace, DetailState.ABLADEORT_ERREICHT, stateButtonClickListener));
                return linearLayout;
            case ABLADEORT_ERREICHT:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                // Labelled complete_order but leads to ABLADEAUFTRAG_ABGESCHLOSSEN; the order
                // itself is completed one step later.
                linearLayout.addView(getButton(1, R.string.complete_order, DetailState.ABLADEAUFTRAG_ABGESCHLOSSEN, stateButtonClickListener));
                return linearLayout;
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                linearLayout = getLinearLayout(LinearLayout.HORIZONTAL);
                if (Order.isOrderWithSignature(context)) {
                    linearLayout.addView(getButton(0.33f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                    linearLayout.addView(getButton(0.34f, R.string.signing, DetailState.UNTERSCHRIEBEN, stateButtonClickListener));
                    linearLayout.addView(getButton(0.33f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                } else {
                    linearLayout.addView(getButton(0.5f, R.string.finish_soon, DetailState.IN_KUERZE_FERTIG, stateButtonClickListener));
                    linearLayout.addView(getButton(0.5f, R.string.complete_order, DetailState.ABGESCHLOSSEN, stateButtonClickListener));
                }
                return linearLayout;
            default:
                return getViewStandard(orderModel, stateButtonClickListener);
        }
    }

    // Looks up the order types row whose short name equals the order's type and returns its repeat
    // flag; a missing row counts as not repeatable. Every call runs a new query.
    private boolean isAuftragMitWiederholung(OrderModel orderModel) {
        String type = orderModel.getType();
        // quotes are doubled so the type stays inside the SQL literal
        String escapedType = type == null ? null : type.replace("'", "''");
        // The condition is built as text: type AB gives kurzbezeichnung='AB', type O'B gives
        // kurzbezeichnung='O''B'. A null type is appended as the word null inside the quotes.
        OrderTypesModel orderTypesModel = new OrderTypesTable(context).get("kurzbezeichnung='" + escapedType + "'");
        // A null result from get counts as no matching row and yields false.
        return orderTypesModel != null && orderTypesModel.isOrderRepeatable();
    }

    // Every container is full width, as tall as its content, and has weight sum 1, so child
    // weights read as fractions: 0.5 + 0.5 or 0.33 + 0.34 + 0.33 fill it exactly.
    private LinearLayout getLinearLayout(int orientation) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setWeightSum(1f);
        linearLayout.setOrientation(orientation);
        return linearLayout;
    }

    // Looks the label up once through the context and passes it on to the String overload.
    private StateButton getButton(float weight, int resId, DetailState stateButtonState, DetailStateButtonClickListener stateButtonClickListener) {
        return getButton(weight, context.getString(resId), stateButtonState, stateButtonClickListener);
    }

    // Builds one button that stores the detail state it leads to and gets the shared click
    // listener; buttons differ only in label, weight and that state. Width is MATCH_PARENT with
    // the weight deciding the share of the row. Margins are raw pixels, while the vertical padding
    // scales with screen density.
    private StateButton getButton(float weight, String string, DetailState stateButtonState, DetailStateButtonClickListener stateButtonClickListener) {
        StateButton stateButton = new StateButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        // Margins left 5, top 10, right 5, bottom 10, in pixels.
        params.setMargins(5, 10, 5, 10);
        stateButton.setLayoutParams(params);
        stateButton.setText(string);
        // The state stored on the button is the detail state a click should lead to.
        stateButton.setState(stateButtonState);
        stateButton.setTypeface(Typeface.DEFAULT);
        // Keeps the label in the case used by the string resource.
        stateButton.setAllCaps(false);
        // Top and bottom padding of 15 density units in pixels; left and right padding is 0.
        int d = getDensityFromPixels();
        stateButton.setPadding(0, d, 0, d);
        // Text and background colours are read from resources each time a button is created.
        stateButton.setTextColor(context.getResources().getColor(R.color.dornevik_white));
        stateButton.setBackgroundColor(context.getResources().getColor(R.color.accent));
        // Every button built for one view shares this listener instance.
        stateButton.setOnClickListener(stateButtonClickListener);
        // getDimensionPixelSize already returns pixels, so the size is passed as COMPLEX_UNIT_PX
        // to avoid a second conversion.
        stateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.auftrag_button_text_size));
        return stateButton;
    }

    // Converts 15 density-independent units to whole pixels, rounding to nearest: density 2.0
    // gives 15 × 2 + 0.5 = 30.5, cast to 30; density 1.5 gives 22.5 + 0.5 = 23.
    private int getDensityFromPixels() {
        float d = context.getResources().getDisplayMetrics().density;
        return (int) (15 * d + 0.5f);
    }

    // Single-line reason field for the waiting view, with the button text size and margins so it
    // lines up with the row above it.
    private EditText getEditText() {
        EditText editText = new EditText(context);
        // Weight 1 with MATCH_PARENT width makes the field take its whole row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(5, 10, 5, 10);
        editText.setLayoutParams(params);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.auftrag_button_text_size));
        editText.setSingleLine(true);
        // LengthFilter stops input at 50 characters, pasted text included; setFilters replaces any
        // existing filters, so this is the only one.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(50);
        editText.setFilters(new InputFilter[]{lengthFilter});
        return editText;
    }
}
