// Stand-in for the Zebra printer SDK: a Bluetooth link to the printer with the given MAC. No device is
// reached; the bytes written are appended to a file named after the MAC, in the folder that the system
// property xmobile.stub.printer.dir names (default java.io.tmpdir), so that a run can read what was printed.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothConnection implements Connection {

    private final String macAddress;
    private boolean connected = false;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        connected = true;
    }

    @Override
    public void close() throws ConnectionException {
        connected = false;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        String folder = System.getProperty("xmobile.stub.printer.dir", System.getProperty("java.io.tmpdir"));
        File file = new File(folder, "zebra-" + macAddress.replace(':', '-') + ".prn");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException("Schreiben nach " + file + " fehlgeschlagen", e);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
