// Stand-in for the Zebra printer SDK: a link to a printer, with the members the app calls.
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    boolean isConnected();
}
