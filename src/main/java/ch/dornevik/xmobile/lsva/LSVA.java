/*
 * Starts a declaration run on a background thread and keeps the run's status in static fields that
 * the listener and other code read and write. runDeclaration sets the flags and the first state
 * before starting DeklarationThread with this object's LsvaListener. Each state change goes
 * through setState, which stores the state and broadcasts it. LsvaListener clears isRunning on
 * every error and on the final upload success.
 */
package ch.dornevik.xmobile.lsva;

import android.content.Context;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.helper.LogHelper;
import ch.dornevik.xmobile.module.lsva.enums.LsvaState;
import ch.dornevik.xmobile.transfer.Settings;

public class LSVA {
    private final Context context;
    private final LsvaListener myListener;
    /**
     * Shared across all instances; only setState writes it here, so the stored value always
     * matches the last broadcast state.
     */
    public static LsvaState currentState = LsvaState.IDLE;
    /**
     * Volatile because the run's callbacks clear it while other code polls it.
     */
    public static volatile boolean isRunning = false;
    public static volatile boolean isStoppedFromOutside = false;

    public LSVA(Context context) {
        this.context = context;
        myListener = new LsvaListener(context);
        // Clears the LSVA log before the listener writes any entries for this instance.
        LogHelper.deleteLsvaLog(context);
    }

    public void runDeclaration() {
        // Flags are set before the thread starts so it never sees the previous run's values.
        LSVA.isRunning = true;
        LSVA.isStoppedFromOutside = false;
        setState(LsvaState.BT_CONNECTING, "");
        new DeklarationThread(context, myListener).start();
    }


    public static String getDeclarationURL(Context context) {
        String url = Settings.getLsvaDeclarationServiceUrl(context);
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "https://" + url;
        }
        if (!url.contains("IrDeklaration.asmx")) {
            if (!url.endsWith("/")) {
                url += "/";
            }
            url += "IrDeklaration.asmx";
        }
        return url;
    }

    public static void setState(LsvaState state, String err) {
        LSVA.currentState = state;
        BroadcastHandler.fireLsvaStateChangedEvent(state, err);
    }
}
