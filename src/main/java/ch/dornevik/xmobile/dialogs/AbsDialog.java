/*
 * Wraps an AlertDialog whose whole content is a layout that the subclass names. The base inflates
 * that layout, keeps handles on four shared views, and offers chainable setters that fill them
 * before show. Subclasses look up their own views through findView in their constructors, after
 * super returns.
 */
package ch.dornevik.xmobile.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;

/**
 * Base of the app's dialogs: a colored top area with an icon, a title and a message above the
 * content of the layout that getLayout names. The setters return the subclass, so calls chain.
 * Title, message and icon stay hidden until they are set.
 */
@SuppressWarnings("unchecked")
public abstract class AbsDialog<T extends AbsDialog<T>> {

    private final Dialog dialog;
    private final View dialogView;

    private final View colorArea;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;

    public AbsDialog(Context context) {
        this(context, 0);
    }

    public AbsDialog(Context context, int theme) {
        // getLayout is called here, inside the base constructor and before any subclass field is
        // assigned, so an override must return a constant and must not read subclass state.
        dialogView = LayoutInflater.from(context).inflate(getLayout(), null);
        dialog = new AlertDialog.Builder(context, theme)
                .setView(dialogView)
                .create();

        // The layout must contain these four ids, because findViewById returns null for a missing
        // one and the setter that uses it would then throw.
        colorArea = findView(R.id.dialog_color_area);
        iconView = findView(R.id.dialog_icon);
        titleView = findView(R.id.dialog_title);
        messageView = findView(R.id.dialog_message);
    }

    protected abstract int getLayout();

    /**
     * Takes a color resource id, not a color value, and resolves it against the dialog's context.
     */
    public T setTopColorRes(int colorRes) {
        colorArea.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return (T) this;
    }

    public T setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setTitle(int titleRes) {
        return setTitle(getContext().getString(titleRes));
    }

    public T setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setMessage(int messageRes) {
        return setMessage(getContext().getString(messageRes));
    }

    public T setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    /**
     * Returns the platform Dialog, so a caller can work on it directly.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Context getContext() {
        return dialogView.getContext();
    }

    /**
     * The view type is inferred from the assignment; if the id names a view of another type, a
     * ClassCastException is thrown where the result is used.
     */
    protected <V extends View> V findView(int id) {
        return dialogView.findViewById(id);
    }
}
