package ch.dornevik.xmobile.dialogs;

import android.content.Context;

import ch.dornevik.xmobile.R;

/**
 * Shows a title and a message; its only button closes it.
 */
public class InfoDialog extends AbsDialog<InfoDialog> {

    public InfoDialog(Context context) {
        super(context);
        findView(R.id.dialog_info_ok).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_info;
    }
}
