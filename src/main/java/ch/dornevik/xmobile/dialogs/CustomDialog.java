package ch.dornevik.xmobile.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dornevik.xmobile.R;

/**
 * A dialog around a caller's own layout. setView inflates that layout at once, and configureView
 * hands it to the configurator at once, so views found there can be used right after the call.
 */
public class CustomDialog extends AbsDialog<CustomDialog> {

    private View customView;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog setView(int layoutRes) {
        ViewGroup container = findView(R.id.dialog_custom_container);
        customView = LayoutInflater.from(getContext()).inflate(layoutRes, container, false);
        container.addView(customView);
        return this;
    }

    public CustomDialog configureView(ViewConfigurator configurator) {
        configurator.configureView(customView);
        return this;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_custom;
    }

    public interface ViewConfigurator {
        void configureView(View view);
    }
}
