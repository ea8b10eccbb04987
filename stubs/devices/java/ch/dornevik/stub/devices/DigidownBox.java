// Stand-in for the tachograph remote-download box (DigidownT, "DDI" in remotedownload/Bluetooth.java) that
// remotedownload/DigiRun reaches over Bluetooth RFCOMM. Not a rebuilt box: it answers each message of the phone with
// the frame Bluetooth.readDDILineAsChars reads, from what the test gave it.
//
// Frames both ways: status, length L, counter high, counter low, L-2 payload bytes, checksum (sum of all bytes before
// it, low 8 bits). The box answers with status 0x80 (payload after the counters) unless noted.
//  - empty write (the phone only reads): the next of say(...)/offerFile(...), in order (VIN, VRN, version, then the
//    upload's size and name; or the one answer a ping/VIN/VRN/driver/CAN2 request reads); nothing if none is left.
//  - download request 42 .. 01 F ..: the next challenge text.
//  - relayed server answer 40 L ..: with "DONE" the authentication-complete frame 81 04 .. 60 FF, one 'D' progress
//    byte and the completion frame 81 04 .. 'p' 01; the phone's "FAILn": an empty frame; otherwise the next challenge.
//  - data request 42 04 .. 20 FF: the next 234 bytes of the offered file (empty past its end).
//
// DigiRun gets its socket through BluetoothDevice.createInsecureRfcommSocket(1) by reflection, which Robolectric does
// not shadow; ShadowDigidownDevice below does. A test runs with @Config(shadows = DigidownBox.ShadowDigidownDevice.class)
// and calls DigidownBox.install(MAC, "Digidown ...") with the MAC of Settings digidown_t_bluetooth_addr (upper case).
package ch.dornevik.stub.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DigidownBox {

    private static final int BLOCK_SIZE = 234;
    private static final Map<String, DigidownBox> BOXES = new ConcurrentHashMap<>();

    /**
     * Hands DigiRun a shadow socket for createInsecureRfcommSocket and plugs in the box installed for the address.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowDigidownDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int port) {
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, realDevice));
            DigidownBox box = BOXES.get(realDevice.getAddress());
            if (box != null) {
                box.plugIn(socket);
            }
            return socket;
        }
    }

    /** Payloads the box says when the phone only reads, in order. */
    public final Queue<byte[]> sayings = new ConcurrentLinkedQueue<>();
    /** Challenge texts, one per frame. */
    public final Queue<String> challenges = new ConcurrentLinkedQueue<>();
    /** Every non-empty message the phone wrote, as written. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private volatile byte[] offeredFile = new byte[0];
    private volatile int offeredOffset = 0;

    /**
     * Names the device at the MAC (as the remote-authentication step checks the name: "Digidown...", not
     * "...Digidown Blue") and makes it answer as this box from the next connection on.
     */
    public static DigidownBox install(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        DigidownBox box = new DigidownBox();
        BOXES.put(device.getAddress(), box);
        return box;
    }

    public void say(String text) {
        say(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void say(byte[] payload) {
        sayings.add(payload);
    }

    /**
     * Says the file's size (4 bytes, little-endian), name and a closing 0 next, then hands the file out per data request.
     */
    public void offerFile(String name, byte[] content) {
        offeredFile = content;
        offeredOffset = 0;
        byte[] nameBytes = name.getBytes(StandardCharsets.ISO_8859_1);
        byte[] info = new byte[4 + nameBytes.length + 1];
        for (int i = 0; i < 4; i++) {
            info[i] = (byte) (content.length >> (8 * i));
        }
        System.arraycopy(nameBytes, 0, info, 4, nameBytes.length);
        say(info);
    }

    private void plugIn(BluetoothSocket socket) {
        SocketLink link = new SocketLink(socket);
        Thread thread = new Thread(() -> play(link), "DigidownBox");
        thread.setDaemon(true);
        thread.start();
    }

    private void play(SocketLink link) {
        try {
            byte[] message;
            while ((message = link.nextWrite()) != null) {
                if (message.length > 0) {
                    received.add(message);
                }
                byte[] answer = answer(message);
                if (answer != null) {
                    link.send(answer);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the phone has closed the link
        }
    }

    private byte[] answer(byte[] message) {
        if (message.length == 0) {
            byte[] saying = sayings.poll();
            return saying == null ? null : frame(0x80, 0x00, 0x01, saying);
        }
        if (message.length < 5) {
            return null;
        }
        byte high = message[2];
        byte low = message[3];
        if (message[0] == 0x42 && message[4] == 0x01) {
            return challenge(high, low);
        }
        if (message[0] == 0x42 && message[4] == 0x20) {
            int end = Math.min(offeredOffset + BLOCK_SIZE, offeredFile.length);
            byte[] block = Arrays.copyOfRange(offeredFile, offeredOffset, end);
            offeredOffset = end;
            return frame(0x80, high, low, block);
        }
        if (message[0] == 0x40) {
            String text = new String(message, 4, message.length - 5, StandardCharsets.ISO_8859_1);
            if (text.startsWith("FAIL")) {
                return frame(0x80, high, low, new byte[0]);
            }
            if (text.contains("DONE")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.writeBytes(frame(0x81, high, low, new byte[]{0x60, (byte) 0xFF}));
                out.write('D');
                out.writeBytes(frame(0x81, high, low, new byte[]{'p', 0x01}));
                return out.toByteArray();
            }
            return challenge(high, low);
        }
        return null;
    }

    private byte[] challenge(byte high, byte low) {
        String challenge = challenges.poll();
        return challenge == null ? null : frame(0x80, high, low, challenge.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] frame(int status, int high, int low, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) status;
        frame[1] = (byte) (payload.length + 2);
        frame[2] = (byte) high;
        frame[3] = (byte) low;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
