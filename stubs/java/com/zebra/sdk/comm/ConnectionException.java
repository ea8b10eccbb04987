// Stand-in for the Zebra printer SDK: the failure of a printer link.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
