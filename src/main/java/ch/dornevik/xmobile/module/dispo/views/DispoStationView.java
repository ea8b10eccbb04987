/*
 * Builds the row of action buttons for one dispo tour station, where each button carries the
 * station state that tapping it should lead to. getView picks a flow from the project in Settings.
 * A switch on the station's current state then decides how many buttons appear, with which labels
 * and target states. The STUERMSFS flow only handles two states and passes every other state to
 * the standard flow. Every row comes from getLinearLayout and every button from getButton, so all
 * buttons look alike and report clicks to the same listener with their own target state.
 */
package ch.dornevik.xmobile.module.dispo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.module.dispo.enums.MovementType;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.listeners.StationStateButtonClickListener;
import ch.dornevik.xmobile.transfer.Settings;

public class DispoStationView {
    /**
     * Used to build views, read resources and settings, and open the station table.
     */
    private Context context;

    public DispoStationView(Context context) {
        this.context = context;
    }

    /**
     * Entry point, also re-entered from the standard flow after an unknown state was reset, so
     * that reset must reach a state that both flows handle.
     */
    public View getView(DispoTourStationModel dispoTourStation, StationStateButtonClickListener stationStateButtonClickListener){
        switch (Settings.getProject(context)){
            case STUERMSFS:
                return this.getViewStuermsfs(dispoTourStation, stationStateButtonClickListener);
            default:
                return this.getViewStandard(dispoTourStation, stationStateButtonClickListener);
        }
    }

    /**
     * Short flow: GELESEN offers a start button leading to WIRD_AUSGEFUEHRT, and WIRD_AUSGEFUEHRT
     * goes straight to ABGESCHLOSSEN, skipping the driving and loading steps of the standard flow.
     */
    private View getViewStuermsfs(DispoTourStationModel dispoTourStation, StationStateButtonClickListener stationStateButtonClickListener){
        switch (dispoTourStation.getState()) {
            case GELESEN:
                LinearLayout linearLayout = this.getLinearLayout(0);
                linearLayout.addView(this.getButton(1.0f, R.string.start_order, StationState.WIRD_AUSGEFUEHRT, stationStateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                LinearLayout linearLayout1 = this.getLinearLayout(0);
                linearLayout1.addView(this.getButton(1.0f, R.string.complete_order, StationState.ABGESCHLOSSEN, stationStateButtonClickListener));
                return linearLayout1;
            // Finished and unknown states get the standard rows, including the reset of unknown
            // states.
            default:
                return this.getViewStandard(dispoTourStation, stationStateButtonClickListener);
        }
    }

    /**
     * Each case shows the buttons for the next allowed steps from the current state; for example,
     * LADEORT_ERREICHT shows one button leading to LADEAUFTRAG_ABGESCHLOSSEN.
     */
    private View getViewStandard(DispoTourStationModel dispoTourStation, StationStateButtonClickListener stationStateButtonClickListener){
        switch (dispoTourStation.getState()) {
            case GELESEN:
                LinearLayout linearLayout = this.getLinearLayout(0);
                linearLayout.addView(this.getButton(1.0f, R.string.start_order, StationState.WIRD_AUSGEFUEHRT, stationStateButtonClickListener));
                return linearLayout;
            case WIRD_AUSGEFUEHRT:
                LinearLayout linearLayout1 = this.getLinearLayout(0);
                // Only LOAD leads to the loading target; every other movement type, UNLOAD
                // included, leads to the unloading target.
                if (dispoTourStation.getMovementType() == MovementType.LOAD) {
                    linearLayout1.addView(this.getButton(1.0f, R.string.drive_to_loading_target, StationState.FAHRT_ZUM_LADEORT, stationStateButtonClickListener));
                } else {
                    linearLayout1.addView(this.getButton(1.0f, R.string.drive_to_unloading_target, StationState.FAHRT_ZUM_ABLADEORT, stationStateButtonClickListener));
                }
                return linearLayout1;
            case FAHRT_ZUM_LADEORT:
                LinearLayout linearLayout3 = this.getLinearLayout(0);
                linearLayout3.addView(this.getButton(1.0f, R.string.loading_target_reached, StationState.LADEORT_ERREICHT, stationStateButtonClickListener));
                return linearLayout3;
            case LADEORT_ERREICHT:
                LinearLayout linearLayout4 = this.getLinearLayout(0);
                linearLayout4.addView(this.getButton(1.0f, R.string.complete_loading_order, StationState.LADEAUFTRAG_ABGESCHLOSSEN, stationStateButtonClickListener));
                return linearLayout4;
            case FAHRT_ZUM_ABLADEORT:
                LinearLayout linearLayout5 = this.getLinearLayout(0);
                linearLayout5.addView(this.getButton(1.0f, R.string.unloading_target_reached, StationState.ABLADEORT_ERREICHT, stationStateButtonClickListener));
                return linearLayout5;
            case ABLADEORT_ERREICHT:
                LinearLayout linearLayout6 = this.getLinearLayout(0);
                linearLayout6.addView(this.getButton(1.0f, R.string.complete_unloading_order, StationState.ABLADEAUFTRAG_ABGESCHLOSSEN, stationStateButtonClickListener));
                return linearLayout6;
            case LADEAUFTRAG_ABGESCHLOSSEN:
                LinearLayout linearLayout7 = this.getLinearLayout(0);
                // The weights in each row add up to 1.0, the weight sum set in getLinearLayout:
                // 0.5 + 0.5 here and 0.33 + 0.34 + 0.33 below.
                linearLayout7.addView(this.getButton(0.5f, R.string.finish_soon, StationState.IN_KUERZE_FERTIG, stationStateButtonClickListener));
                linearLayout7.addView(this.getButton(0.5f, R.string.complete_order, StationState.ABGESCHLOSSEN, stationStateButtonClickListener));
                return linearLayout7;
            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                LinearLayout linearLayout8 = this.getLinearLayout(0);
                linearLayout8.addView(this.getButton(0.33f, R.string.finish_soon, StationState.IN_KUERZE_FERTIG, stationStateButtonClickListener));
                linearLayout8.addView(this.getButton(0.34f, R.string.signing, StationState.UNTERSCHRIEBEN, stationStateButtonClickListener));
                linearLayout8.addView(this.getButton(0.33f, R.string.complete_order, StationState.ABGESCHLOSSEN, stationStateButtonClickListener));
                return linearLayout8;
            case IN_KUERZE_FERTIG:
                LinearLayout linearLayout9 = this.getLinearLayout(0);
                // A signing step is offered only for UNLOAD stations; any other movement type gets
                // just the completion button.
                if (dispoTourStation.getMovementType() == MovementType.UNLOAD) {
                    linearLayout9.addView(this.getButton(0.5f, R.string.signing, StationState.UNTERSCHRIEBEN, stationStateButtonClickListener));
                }
                linearLayout9.addView(this.getButton(0.5f, R.string.complete_order, StationState.ABGESCHLOSSEN, stationStateButtonClickListener));
                return linearLayout9;
            case WARTEN:
                LinearLayout linearLayout10 = this.getLinearLayout(0);
                linearLayout10.addView(this.getButton(1.0f, R.string.finish_waiting, StationState.WARTEZEIT_BEENDEN, stationStateButtonClickListener));
                return linearLayout10;
            case PAUSE:
                LinearLayout linearLayout11 = this.getLinearLayout(0);
                linearLayout11.addView(this.getButton(1.0f, R.string.finish_pause, StationState.PAUSE_BEENDEN, stationStateButtonClickListener));
                return linearLayout11;
            // Finished stations, with or without signature, get an empty row with no buttons.
            case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
            case ABGESCHLOSSEN:
                return this.getLinearLayout(0);
            // Any other state is changed to GELESEN on the model passed in and written to the
            // station table, then getView runs again. The recursion stops because GELESEN has its
            // own case in both flows.
            default:
                dispoTourStation.setState(StationState.GELESEN);
                DispoTourStationTable dispoTourStationTable = new DispoTourStationTable(context);
                dispoTourStationTable.update(dispoTourStation);
                return this.getView(dispoTourStation, stationStateButtonClickListener);
        }
    }

    /**
     * Orientation 0 is LinearLayout.HORIZONTAL, so buttons sit side by side in a full-width row
     * whose height wraps them.
     */
    private LinearLayout getLinearLayout(int orientation){
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        );

        layout.setWeightSum(1.0f);
        layout.setOrientation(orientation);
        return layout;
    }

    /**
     * The state given here is the target state the listener receives on click, not the station's
     * current state.
     */
    private StateButton getButton(float layoutWeight, int textId, StationState state, StationStateButtonClickListener listener){
        StateButton button = new StateButton(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            layoutWeight
        );

        // These margins are raw pixels and are not scaled by density, unlike the vertical padding
        // below.
        buttonLayoutParams.setMargins(5, 10, 5, 10);

        button.setLayoutParams(buttonLayoutParams);
        button.setText(context.getString(textId));
        button.setState(state);

        button.setTypeface(Typeface.DEFAULT);
        button.setAllCaps(false);
        // The 15 is scaled by display density, so the padding grows on denser screens.
        button.setPadding(0, this.getDensityFromPixels(15), 0, this.getDensityFromPixels(15));
        button.setBackgroundColor(context.getResources().getColor(R.color.accent));
        button.setTextColor(context.getResources().getColor(R.color.dornevik_white));
        // Resolves to StateButton's overload, which wraps the listener and passes it the stored
        // target state on click.
        button.setOnClickListener(listener);
        // getDimensionPixelSize already returns pixels, so the unit is PX to avoid scaling the
        // size a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dispo_button_text_size));

        return button;
    }

    /**
     * Multiplies by the display density and rounds to nearest by adding 0.5 before truncating;
     * with density 1.5, an input of 15 gives 22.5 + 0.5 = 23.
     */
    private int getDensityFromPixels(int pixel){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pixel * density + 0.5f);
    }

}
