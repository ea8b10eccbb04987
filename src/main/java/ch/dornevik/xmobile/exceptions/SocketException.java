/*
 * Exception for socket errors that, as soon as it is created, broadcasts its message and passes on
 * whether a toast should be shown.
 */
package ch.dornevik.xmobile.exceptions;

import android.content.Context;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;

/**
 * Socket Errors bearbeiten, Toast zeigen
 */
public class SocketException extends Exception {

    public SocketException(Context context, String exceptionMessage, boolean showToast) {
        super(exceptionMessage);
        BroadcastHandler.fireSocketErrorMessage(context, exceptionMessage, showToast);
    }

}
