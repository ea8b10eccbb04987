/*
 * Callbacks through which a declaration run reports log lines, Bluetooth and HTTP errors, and each
 * successful step from connecting to uploading the declaration image.
 */
package ch.dornevik.xmobile.lsva.interfaces;

import android.bluetooth.BluetoothSocket;

import ch.dornevik.xmobile.lsva.bluetooth.enums.BluetoothError;
import ch.dornevik.xmobile.lsva.http.enums.HttpError;

import okhttp3.Response;

public interface ILsvaListener {
    void log(String log);

    /**
     * The overloads of error are told apart by the error enum type, one for Bluetooth and one for
     * HTTP failures.
     */
    void error(BluetoothError err);

    void connectionSuccess(BluetoothSocket socket);

    void obexSuccess(byte[] bytes);

    void error(HttpError err);

    void responseError(Response response);

    void getEmptyImageError(String error);

    void getEmptyImageSuccess();

    void putDeklImageError(String error);

    void putDeklImageSuccess();
}
