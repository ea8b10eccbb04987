/*
 * Turns the declaration run's callbacks into log entries, LsvaState broadcasts through
 * LSVA.setState, and updates of LSVA.isRunning. Every error callback sets BT_ERROR or HTTP_ERROR
 * with a message and clears isRunning. Intermediate success callbacks only move the state forward.
 * putDeklImageSuccess ends the run: it stores the completion time in the settings and clears
 * isRunning. log writes each line both to XLog and to the LSVA log file.
 */
package ch.dornevik.xmobile.lsva;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.LogHelper;
import ch.dornevik.xmobile.lsva.bluetooth.enums.BluetoothError;
import ch.dornevik.xmobile.lsva.http.enums.HttpError;
import ch.dornevik.xmobile.lsva.interfaces.ILsvaListener;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.lsva.enums.LsvaState;
import ch.dornevik.xmobile.transfer.Settings;

import okhttp3.Response;

public class LsvaListener implements ILsvaListener {

    private final Context context;


    public LsvaListener(Context context) {
        this.context = context;
    }

    @Override
    public void log(String log) {
        XLog.i(context, LogType.LSVA, log);
        LogHelper.writeLsvaLog(context, log);
    }

    @Override
    public void error(BluetoothError err) {
        // The same German description text is used for the log and as the error text in the
        // broadcast.
        XLog.e(context, LogType.LSVA, BluetoothError.getDescription(err));
        LSVA.setState(LsvaState.BT_ERROR, BluetoothError.getDescription(err));
        LSVA.isRunning = false;
    }

    @Override
    public void connectionSuccess(BluetoothSocket socket) {
        // The socket argument is not used; only the state changes.
        XLog.i(context, LogType.LSVA, "Bluetooth", "emotach connected");
        LSVA.setState(LsvaState.BT_CONNECTED, "");
    }

    @Override
    public void obexSuccess(byte[] decklarationImage) {
        // The received image bytes are not kept here; only the state advances.
        XLog.i(context, LogType.LSVA, "Bluetooth", "send successful");
        LSVA.setState(LsvaState.BT_DECLARATION_IMAGE_RECEIVED, "");
    }

    @Override
    public void error(HttpError err) {
        XLog.e(context, LogType.LSVA, HttpError.getDescription(err));
        LSVA.setState(LsvaState.HTTP_ERROR, HttpError.getDescription(err));
        LSVA.isRunning = false;
    }

    @Override
    public void responseError(Response response) {
        // The HTTP status code is part of the message, so a 500 reply shows as "Wrong response:
        // 500".
        XLog.e(context, LogType.LSVA, "Wrong response: " + response.code());
        LSVA.setState(LsvaState.HTTP_ERROR, "Wrong response: " + response.code());
        LSVA.isRunning = false;
    }

    @Override
    public void getEmptyImageError(String err) {
        XLog.e(context, LogType.LSVA, "getEmptyImage error: " + err);
        LSVA.setState(LsvaState.HTTP_ERROR, "GetEmptyImage Error: " + err);
        LSVA.isRunning = false;
    }

    @Override
    public void getEmptyImageSuccess() {
        XLog.i(context, LogType.LSVA, "HTTP", "Empty Image received");
        // Broadcasts two states in a row with a 1 s pause between them, which blocks whichever
        // thread calls this callback.
        LSVA.setState(LsvaState.HTTP_EMPTY_IMAGE_RECEIVED, "");
        Helper.sleep(1000);
        LSVA.setState(LsvaState.BT_EMPTY_IMAGE_SENT, "");
    }

    @Override
    public void putDeklImageError(String err) {
        XLog.e(context, LogType.LSVA, "putDeklImage error: " + err);
        LSVA.setState(LsvaState.HTTP_ERROR, "PutDeklImage Error: " + err);
        LSVA.isRunning = false;
    }

    @Override
    public void putDeklImageSuccess() {
        // The completion time is saved in milliseconds since the epoch before the final state is
        // broadcast.
        Settings.setLastLsvaDeclaration(context, System.currentTimeMillis());
        XLog.i(context, LogType.LSVA, "HTTP", "Deklaration Image successful");
        LSVA.setState(LsvaState.HTTP_DECLARATION_IMAGE_SENT, "");
        LSVA.isRunning = false;
    }
}
