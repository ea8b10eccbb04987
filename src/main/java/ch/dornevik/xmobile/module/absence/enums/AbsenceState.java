/*
 * Maps the integer absence status codes to constants and to localized label text. The codes have
 * gaps (nothing between 1 and 5), and the two lookups differ in how they treat codes they do not
 * know.
 */
package ch.dornevik.xmobile.module.absence.enums;

import android.content.Context;

import ch.dornevik.xmobile.R;

public enum AbsenceState {

    UNDEFINED(-2),
    SENDING(-1),
    ADDED(0),
    EDITED(1),
    REJECTED(5),
    PROV_ACCEPTED_ABSENCES_NOT_GENERATED(6),
    PROV_ACCEPTED_ABSENCES_GENERATED(7),
    ACCEPTED_ABSENCES_NOT_GENERATED(8),
    ACCEPTED_ABSENCES_GENERATED(9);

    private final int value;

    AbsenceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans every constant for a matching code. An unmatched code such as 3 returns SENDING, not
     * UNDEFINED.
     */
    public static AbsenceState getAbsenceState(int status) {
        AbsenceState[] values = values();

        for (AbsenceState value : values) {
            if(value.value == status) {
                return value;
            }
        }

        return SENDING;
    }

    /**
     * The provisional and final accepted pairs each share one label. UNDEFINED and SENDING have no
     * case, so they fall through to the sending text.
     */
    public static String getTextFromState(Context context, AbsenceState state) {
        switch (state) {
            case ADDED:
                return context.getString(R.string.absences_state_added);
            case EDITED:
                return context.getString(R.string.absences_state_edited);
            case REJECTED:
                return context.getString(R.string.absences_state_rejected);
            case PROV_ACCEPTED_ABSENCES_GENERATED:
            case PROV_ACCEPTED_ABSENCES_NOT_GENERATED:
                return context.getString(R.string.absences_state_prov_granted);
            case ACCEPTED_ABSENCES_GENERATED:
            case ACCEPTED_ABSENCES_NOT_GENERATED:
                return context.getString(R.string.absences_state_granted);
        }
        return context.getString(R.string.absences_state_sending);
    }
}
