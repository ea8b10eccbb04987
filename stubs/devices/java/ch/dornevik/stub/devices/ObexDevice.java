// Stand-in for the two OBEX peers the app reaches over Bluetooth RFCOMM: the toll unit ("Emotach", lsva/
// DeklarationThread with lsva/bluetooth/Obex) and the print server (printer/obex/ObexPrint). Not a rebuilt device:
// an OBEX server that keeps what the phone puts and hands out what the test gave it.
//  - CONNECT: success, with the phone's own largest packet size.
//  - PUT: continue until the final PUT, then success; the object (Name header, Body and End-of-Body bytes) is kept in
//    received. ObexPrint.sendCommand sends its command as a Name header without a body: received holds it with empty
//    content.
//  - GET: the object of that name from files, in Body parts (continue) while it does not fit into one packet, the
//    rest as End-of-Body (success); not found if there is none.
//  - DISCONNECT: success, and the device is done.
// Responses carry the final bit (0xA0 success, 0x90 continue, 0xC4 not found), as OBEX responses do.
//
// Robolectric's shadow device hands out one shared socket for createRfcommSocketToServiceRecord (until the shadows
// are reset after the test); install... takes that socket before the app does. One OBEX device per test.
package ch.dornevik.stub.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ObexDevice {

    private static final UUID TOLL_UNIT_SERVICE = UUID.fromString("d7776e68-bb5a-11db-a819-00300508d43a");
    private static final UUID OBJECT_PUSH_SERVICE = UUID.fromString("00001105-0000-1000-8000-00805F9B34FB");

    /** Objects the device hands out on GET, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Objects the phone has put, by name. */
    public final Map<String, byte[]> received = new ConcurrentHashMap<>();

    private final SocketLink link;
    private int largestPacket = 255;
    private String putName = "";
    private final ByteArrayOutputStream putBody = new ByteArrayOutputStream();
    private String getName = null;
    private int getOffset = 0;

    private ObexDevice(SocketLink link) {
        this.link = link;
    }

    /**
     * The toll unit at the MAC of Settings lsva_emotach_bluetooth_addr (upper case): takes Image_Auftrag.bin, answers
     * Status_Meldung.bin (empty) and Image_Meldung.bin (the declaration file given here).
     */
    public static ObexDevice installTollUnit(String mac, byte[] declaration) throws IOException {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ObexDevice unit = new ObexDevice(new SocketLink(device.createRfcommSocketToServiceRecord(TOLL_UNIT_SERVICE)));
        unit.files.put("Status_Meldung.bin", new byte[0]);
        unit.files.put("Image_Meldung.bin", declaration);
        unit.start();
        return unit;
    }

    /**
     * The print server at the MAC of Settings for the print server, added to the bonded devices, where ObexPrint
     * looks for it.
     */
    public static ObexDevice installPrintServer(String mac) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setBondedDevices(bonded);
        ObexDevice server = new ObexDevice(new SocketLink(device.createRfcommSocketToServiceRecord(OBJECT_PUSH_SERVICE)));
        server.start();
        return server;
    }

    private void start() {
        Thread thread = new Thread(this::play, "ObexDevice");
        thread.setDaemon(true);
        thread.start();
    }

    private void play() {
        try {
            byte[] head;
            while ((head = link.read(3)) != null) {
                int length = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
                byte[] rest = link.read(Math.max(length - 3, 0));
                if (rest == null) {
                    return;
                }
                int opcode = head[0] & 0xFF;
                link.send(answer(opcode, rest));
                if (opcode == 0x81) {
                    return;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the phone has closed the link
        }
    }

    private byte[] answer(int opcode, byte[] rest) {
        switch (opcode) {
            case 0x80:
                largestPacket = ((rest[2] & 0xFF) << 8) | (rest[3] & 0xFF);
                return new byte[]{(byte) 0xA0, 0x00, 0x07, 0x10, 0x00, rest[2], rest[3]};
            case 0x02:
            case 0x82:
                readHeaders(rest, true);
                if (opcode == 0x02) {
                    return response(0x90, 0, null);
                }
                received.put(putName, putBody.toByteArray());
                putName = "";
                putBody.reset();
                return response(0xA0, 0, null);
            case 0x03:
            case 0x83:
                String name = readHeaders(rest, false);
                byte[] file = files.get(name);
                if (file == null) {
                    return response(0xC4, 0, null);
                }
                if (!name.equals(getName)) {
                    getName = name;
                    getOffset = 0;
                }
                int room = largestPacket - 6;
                if (file.length - getOffset > room) {
                    byte[] part = Arrays.copyOfRange(file, getOffset, getOffset + room);
                    getOffset += room;
                    return response(0x90, 0x48, part);
                }
                byte[] last = Arrays.copyOfRange(file, getOffset, file.length);
                getName = null;
                return response(0xA0, 0x49, last);
            case 0x81:
                return response(0xA0, 0, null);
            default:
                return response(0xD1, 0, null);
        }
    }

    /**
     * Walks the headers of a request; returns the Name header's text, and when putting keeps Name and body bytes.
     */
    private String readHeaders(byte[] rest, boolean putting) {
        String name = "";
        int i = 0;
        while (i < rest.length) {
            int id = rest[i] & 0xFF;
            int size;
            switch (id & 0xC0) {
                case 0x00:
                case 0x40:
                    size = ((rest[i + 1] & 0xFF) << 8) | (rest[i + 2] & 0xFF);
                    break;
                case 0x80:
                    size = 2;
                    break;
                default:
                    size = 5;
                    break;
            }
            if (id == 0x01) {
                name = new String(rest, i + 3, size - 3, StandardCharsets.UTF_16BE).replace("\0", "");
                if (putting) {
                    putName = name;
                }
            }
            if (putting && (id == 0x48 || id == 0x49)) {
                putBody.write(rest, i + 3, size - 3);
            }
            i += size;
        }
        return name;
    }

    private static byte[] response(int code, int headerId, byte[] value) {
        int length = 3 + (value == null ? 0 : 3 + value.length);
        byte[] response = new byte[length];
        response[0] = (byte) code;
        response[1] = (byte) (length >> 8);
        response[2] = (byte) length;
        if (value != null) {
            response[3] = (byte) headerId;
            response[4] = (byte) ((value.length + 3) >> 8);
            response[5] = (byte) (value.length + 3);
            System.arraycopy(value, 0, response, 6, value.length);
        }
        return response;
    }
}
