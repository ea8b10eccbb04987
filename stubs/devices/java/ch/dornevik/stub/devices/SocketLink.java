// Stand-in plumbing shared by the device stand-ins (DigidownBox, ObexDevice): the device's end of a Robolectric
// shadow Bluetooth socket (org.robolectric.shadows.ShadowBluetoothSocket).
//
// The phone writes into an output stream put in the shadow's place (ShadowBluetoothSocket.setOutputStream), so each
// write call of the app arrives whole, empty ones included: Bluetooth.getVariableDDI writes an empty message when it
// only wants to read the box's next frame. The device answers through the shadow's input stream feeder, which the app
// reads from socket.getInputStream().
package ch.dornevik.stub.devices;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class SocketLink {

    private static final byte[] CLOSED = new byte[0];

    private final BlockingQueue<byte[]> writes = new LinkedBlockingQueue<>();
    private final PipedOutputStream toPhone;
    private byte[] pending = new byte[0];
    private int pendingOffset = 0;

    SocketLink(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        toPhone = shadow.getInputStreamFeeder();
        shadow.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                writes.add(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                writes.add(Arrays.copyOfRange(b, off, off + len));
            }

            @Override
            public void close() {
                writes.add(CLOSED);
            }
        });
    }

    /**
     * The bytes of the phone's next write call (may be empty); null once the phone has closed its output stream.
     */
    byte[] nextWrite() throws InterruptedException {
        byte[] bytes = writes.take();
        if (bytes == CLOSED) {
            writes.add(CLOSED);
            return null;
        }
        return bytes;
    }

    /**
     * Exactly count bytes of what the phone wrote, across its write calls; null once the phone has closed.
     */
    byte[] read(int count) throws InterruptedException {
        byte[] result = new byte[count];
        int filled = 0;
        while (filled < count) {
            if (pendingOffset == pending.length) {
                byte[] next = nextWrite();
                if (next == null) {
                    return null;
                }
                pending = next;
                pendingOffset = 0;
                continue;
            }
            int n = Math.min(count - filled, pending.length - pendingOffset);
            System.arraycopy(pending, pendingOffset, result, filled, n);
            pendingOffset += n;
            filled += n;
        }
        return result;
    }

    /**
     * Hands bytes to the phone's input stream in one write. A Java pipe refuses writes while the thread that last read
     * from it has ended; DigiRun reads each step in a new thread, so the write is tried again until that thread reads.
     */
    void send(byte[] bytes) throws IOException, InterruptedException {
        for (int waited = 0; ; waited += 10) {
            try {
                toPhone.write(bytes);
                toPhone.flush();
                return;
            } catch (IOException e) {
                if (waited >= 30000 || !"Read end dead".equals(e.getMessage())) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }
}
