/*
 * Adds a positive and a negative button from its layout to the base dialog; both button setters go
 * through setButton, and setButtonsColorRes colors the two together.
 */
package ch.dornevik.xmobile.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;

/**
 * A question with a positive and a negative button. A button stays hidden until it is set; a
 * click closes the dialog first and then calls the listener, which may be null.
 */
public class StandardDialog extends AbsDialog<StandardDialog> {

    private final Button positiveButton;
    private final Button negativeButton;

    public StandardDialog(Context context) {
        this(context, 0);
    }

    public StandardDialog(Context context, int theme) {
        super(context, theme);
        positiveButton = findView(R.id.dialog_standard_positive);
        negativeButton = findView(R.id.dialog_standard_negative);
    }

    /**
     * Resolves the color resource once and gives both buttons the same text color, including a
     * button that is still hidden.
     */
    public StandardDialog setButtonsColorRes(int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        return this;
    }

    public StandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        setButton(positiveButton, textRes, listener);
        return this;
    }

    public StandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        setButton(negativeButton, textRes, listener);
        return this;
    }

    /**
     * Calling this again for the same button replaces its text and its click handler, since
     * setOnClickListener keeps only one listener.
     */
    private void setButton(Button button, int textRes, View.OnClickListener listener) {
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // The clicked button view is passed on, so one listener can tell the two buttons
                // apart by that view.
                listener.onClick(v);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_standard;
    }
}
