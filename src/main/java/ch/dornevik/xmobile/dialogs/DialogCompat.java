package ch.dornevik.xmobile.dialogs;

import android.content.DialogInterface;
import android.view.View;

public class DialogCompat {

    /**
     * Wraps a dialog listener so it can be set on a plain View.
     */
    public static View.OnClickListener wrap(final DialogInterface.OnClickListener listener) {
        return new DialogOnClickListenerAdapter(listener);
    }

    /**
     * Adapt {@link android.content.DialogInterface.OnClickListener} to {@link View.OnClickListener}.
     */
    static class DialogOnClickListenerAdapter implements View.OnClickListener {

        private DialogInterface.OnClickListener adapted;

        DialogOnClickListenerAdapter(DialogInterface.OnClickListener adapted) {
            this.adapted = adapted;
        }

        /**
         * The adapter holds no dialog, so a View click never reaches the wrapped listener.
         */
        @Override
        public void onClick(View which) {
            // have no dialog instance when adapted,
            // thus `which` param of onClick(DialogInterface, int) can not be obtained
        }

        /**
         * A null listener makes this a no-op.
         */
        public void onClick(DialogInterface dialog, int which) {
            if (adapted != null) {
                adapted.onClick(dialog, which);
            }
        }

    }

}
