/*
 * Maps numeric station status codes to constants and to localized labels. The codes are grouped by
 * range: 15–28 preparation, 40s loading, 50s unloading and 90s completion. The two constants above
 * 100 share the same lookup but have no label of their own.
 */
package ch.dornevik.xmobile.module.dispo.enums;

import android.content.Context;

import ch.dornevik.xmobile.R;

public enum StationState {
    /**
     * Returned by getStationState for any code that has no constant, for example 30.
     */
    UNDEFINED(-1),

    //in preparation
    EMPFANGEN(15),
    GELESEN(20),
    WIRD_AUSGEFUEHRT(25),
    WARTEN(27),
    PAUSE(28),

    //in transit
    LADEAUFTRAG_BEGONNEN(40),
    FAHRT_ZUM_LADEORT(41),
    LADEORT_ERREICHT(42),
    LADEAUFTRAG_ABGESCHLOSSEN(49),

    ABLADEAUFTRAG_BEGONNEN(50),
    FAHRT_ZUM_ABLADEORT(51),
    ABLADEORT_ERREICHT(52),
    ABLADEAUFTRAG_ABGESCHLOSSEN(59),

    //completed
    IN_KUERZE_FERTIG(90),
    UNTERSCHRIEBEN(91),
    ABGESCHLOSSEN_OHNE_UNTERSCHRIFT(98),
    ABGESCHLOSSEN(99),

    /**
     * getTextFromState has no case for these two, so both show the undefined label.
     */
    WARTEZEIT_BEENDEN(103),
    PAUSE_BEENDEN(104);


    private final int value;

    StationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear search over every constant by code. The first match wins, and the codes are distinct.
     */
    public static StationState getStationState(int status) {
        StationState[] values = values();

        for (StationState value : values) {
            if (value.value == status) {
                return value;
            }
        }

        return UNDEFINED;
    }

    /**
     * Each labelled state maps to its own string resource. UNDEFINED and the two states above 100
     * reach the undefined text after the switch.
     */
    public static String getTextFromState(Context context, StationState state) {
        switch (state) {
            case EMPFANGEN:
                return context.getString(R.string.received);

            case GELESEN:
                return context.getString(R.string.read);

            case WIRD_AUSGEFUEHRT:
                return context.getString(R.string.is_running);

            case WARTEN:
                return context.getString(R.string.waiting_time);

            case PAUSE:
                return context.getString(R.string.pause);

            case LADEAUFTRAG_BEGONNEN:
                return context.getString(R.string.loading_order_started);

            case FAHRT_ZUM_LADEORT:
                return context.getString(R.string.drive_to_loading_target);

            case LADEORT_ERREICHT:
                return context.getString(R.string.loading_target_reached);

            case LADEAUFTRAG_ABGESCHLOSSEN:
                return context.getString(R.string.loading_order_completed);

            case ABLADEAUFTRAG_BEGONNEN:
                return context.getString(R.string.unloading_order_started);

            case FAHRT_ZUM_ABLADEORT:
                return context.getString(R.string.drive_to_unloading_target);

            case ABLADEORT_ERREICHT:
                return context.getString(R.string.unloading_target_reached);

            case ABLADEAUFTRAG_ABGESCHLOSSEN:
                return context.getString(R.string.unloading_order_completed);

            case IN_KUERZE_FERTIG:
                return context.getString(R.string.finish_soon);

            case UNTERSCHRIEBEN:
                return context.getString(R.string.signed);

            case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
                return context.getString(R.string.completed_without_signature);

            case ABGESCHLOSSEN:
                return context.getString(R.string.completed);
        }

        return context.getString(R.string.undefined);
    }
}
