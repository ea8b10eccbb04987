/*
 * A progress dialog that cannot be cancelled, whose content comes from the progress layout by
 * overriding getLayout; both constructors switch cancelling off after the superclass is set up.
 */
package ch.dornevik.xmobile.dialogs;

import android.content.Context;

import ch.dornevik.xmobile.R;

public class ProgressDialog extends AbsDialog<ProgressDialog> {

    public ProgressDialog(final Context context) {
        super(context);
        setCancelable(false);
    }

    public ProgressDialog(final Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_progress;
    }

}
