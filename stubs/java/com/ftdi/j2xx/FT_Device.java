// Stand-in for the FTDI D2xx driver: an opened USB serial chip. No device is reached; the line settings
// are accepted as given and the bytes written are appended to the file ftdi-<index>.prn in the folder that
// the system property xmobile.stub.printer.dir names (default java.io.tmpdir), so that a run can read
// what was printed.
package com.ftdi.j2xx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FT_Device {

    private final File file;
    private boolean open = true;

    FT_Device(int index) {
        String folder = System.getProperty("xmobile.stub.printer.dir", System.getProperty("java.io.tmpdir"));
        file = new File(folder, "ftdi-" + index + ".prn");
    }

    public boolean isOpen() {
        return open;
    }

    public void setBitMode(byte mask, byte bitMode) {
    }

    public void setBaudRate(int baudRate) {
    }

    public void setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
    }

    public void setFlowControl(short flowControl, byte xon, byte xoff) {
    }

    public void setLatencyTimer(byte latency) {
    }

    /**
     * Returns the number of bytes written, or -1 when the file cannot be written.
     */
    public int write(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
            return data.length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void close() {
        open = false;
    }
}
