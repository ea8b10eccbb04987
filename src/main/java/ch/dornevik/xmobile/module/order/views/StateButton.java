/*
 * A button that carries a DetailState and reports each click, together with that state, to a
 * DetailStateButtonClickListener.
 */
package ch.dornevik.xmobile.module.order.views;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.listeners.DetailStateButtonClickListener;

public class StateButton extends AppCompatButton {

    private DetailStateButtonClickListener listener = null;
    private DetailState state = DetailState.UNDEFINED;
    //outgoing
    private View.OnClickListener forwardListener = view -> listener.onClick(view, state);


    public StateButton(Context context) {
        super(context);
    }

    public void setState(DetailState state) {
        this.state = state;
    }

    public void setOnClickListener(DetailStateButtonClickListener listener) {
        this.listener = listener;
        // forwardListener is a View.OnClickListener, so this call goes to the inherited View
        // method and does not call this method again.
        this.setOnClickListener(forwardListener);
    }
}
