/*
 * Exception for protocol errors that keeps its message and, when logError is true, also stores it
 * in the error message table.
 */
package ch.dornevik.xmobile.exceptions;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.ErrorMessageTable;

public class ProtocolException extends Exception {

    public ProtocolException(Context context, String message, boolean logError) {
        super(message);

        if (logError)
            new ErrorMessageTable(context).insert(message);
    }

}
