/*
 * Exception for remote download failures whose construction itself reports the error: it
 * broadcasts the message as a socket error without a toast and stores it in the error message
 * table with an "RDL: " prefix.
 */
package ch.dornevik.xmobile.exceptions;

import android.content.Context;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.ErrorMessageTable;

public class RemotedownloadException extends Exception {

    private String errorMessage;

    public RemotedownloadException(Context context, String message) {
        errorMessage = message;
        BroadcastHandler.fireSocketErrorMessage(context, message, false);
        new ErrorMessageTable(context).insert("RDL: " + message);
    }

    public RemotedownloadException(Context context, int messageId) {
        this(context, context.getString(messageId));
    }

    /**
     * Returns the stored field, because the constructor does not pass the message to the
     * superclass.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }
}
