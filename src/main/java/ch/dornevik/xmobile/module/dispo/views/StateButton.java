/*
 * Button that stores a station state and, when tapped, hands that state to a
 * StationStateButtonClickListener instead of the tapped View.
 */
package ch.dornevik.xmobile.module.dispo.views;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.listeners.StationStateButtonClickListener;

public class StateButton extends AppCompatButton {
    private StationStateButtonClickListener listener = null;
    /**
     * Stays UNDEFINED until setState is called.
     */
    private StationState state = StationState.UNDEFINED;

    /**
     * Reads listener and state at click time, so a setState after the listener is attached still
     * decides the reported value.
     */
    private View.OnClickListener forwardListener = e -> {
        listener.onClick(state);
    };

    public StateButton(@NonNull Context context) {
        super(context);
    }

    public void setState(@NonNull StationState state) {
        this.state = state;
    }

    /**
     * Overload taking the station listener; the inner call picks View's setOnClickListener because
     * forwardListener is a View.OnClickListener.
     */
    public void setOnClickListener(StationStateButtonClickListener listener) {
        this.listener = listener;
        setOnClickListener(forwardListener);
    }


}
