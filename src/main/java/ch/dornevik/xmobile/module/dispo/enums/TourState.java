/*
 * Maps integer tour status codes to constants and localized labels.
 */
package ch.dornevik.xmobile.module.dispo.enums;

import android.content.Context;

import ch.dornevik.xmobile.R;

public enum TourState {

    UNDEFINED(-1),
    STATE_TODO(0),
    STATE_DONE(2);

    private int value;

    TourState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes with no constant, such as 1, return UNDEFINED.
     */
    public static TourState getTourState(int value) {
        TourState[] Values = TourState.values();

        for (TourState state : Values) {
            if (state.value == value) {
                return state;
            }
        }

        return UNDEFINED;
    }

    /**
     * STATE_TODO shows the read label and STATE_DONE the completed label; UNDEFINED falls through
     * to the undefined text.
     */
    public static String getTextFromState(Context context, TourState state) {
        switch (state) {
            case STATE_TODO:
                return context.getString(R.string.read);
            case STATE_DONE:
                return context.getString(R.string.completed);
        }

        return context.getString(R.string.undefined);
    }

}
