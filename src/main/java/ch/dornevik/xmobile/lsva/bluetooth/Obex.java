/*
 * Frames OBEX requests over the streams of a Bluetooth socket and reads back one response packet
 * at a time. Each request is built as an OBEXMessage. send logs it as hex through the listener,
 * writes and flushes it, then pauses 500 ms. receive reads a three-byte header, the opcode and a
 * big-endian 16-bit length that includes those three bytes. It then reads the remainder and hands
 * the whole packet to OBEXMessage.parse.
 */
package ch.dornevik.xmobile.lsva.bluetooth;

import android.bluetooth.BluetoothSocket;

import ch.dornevik.xmobile.lsva.LsvaListener;
import ch.dornevik.xmobile.protocols.obex.OBEXMessage;
import ch.dornevik.xmobile.protocols.obex.Opcode;
import ch.dornevik.xmobile.protocols.obex.headers.EndOfBodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.LengthHeader;
import ch.dornevik.xmobile.protocols.obex.headers.NameHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class Obex {
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final LsvaListener btListener;

    public Obex(BluetoothSocket socket, LsvaListener btListener) throws IOException {
        // Both streams are taken once here and reused for every request and response.
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        this.btListener = btListener;
    }

    public void connect() throws IOException {
        btListener.log("Obex connect");
        OBEXMessage connect = new OBEXMessage((byte) 0x10, (byte) 0x00, 4096);
        send(connect.getBytes());
    }

    public void disconnect() throws IOException {
        OBEXMessage discon = new OBEXMessage(Opcode.DISCONNECT, true);
        send(discon.getBytes());
    }

    /**
     * The name, the total length and the whole image go in one PUT message as its end-of-body;
     * nothing splits the image across several packets.
     */
    public void putFile(String fileName, byte[] image) throws IOException {
        OBEXMessage obex = new OBEXMessage(Opcode.PUT, true);
        obex.addHeader(new NameHeader(fileName));
        obex.addHeader(new LengthHeader(image.length));
        obex.addHeader(new EndOfBodyHeader(image));
        send(obex.getBytes());
    }

    /**
     * Sends a GET carrying only the name header; any content comes back in the packet read by
     * getResponse.
     */
    public void putFileRequest(String fileName) throws IOException {
        OBEXMessage obex = new OBEXMessage(Opcode.GET, true);
        obex.addHeader(new NameHeader(fileName));
        send(obex.getBytes());
    }

    /**
     * Parses with finalBit false.
     */
    public OBEXMessage getResponse() throws IOException, IllegalStateException {
        return getResponse(false);
    }

    public OBEXMessage getResponse(boolean finalBit) throws IOException, IllegalStateException {
        return OBEXMessage.parse(receive(), finalBit);
    }

    private void send(byte[] bytes) throws IOException {
        btListener.log("Send bytes: " + bytesToHex(bytes));
        outputStream.write(bytes);
        outputStream.flush();
        sleep500();
    }

    private byte[] receive() throws IOException {
        byte opcode = readByte();
        byte package1 = readByte();
        byte package2 = readByte();
        // Example: length bytes 0x01 0x02 give 258, so 255 more bytes are read after the header.
        int packageLength = ((package1 & 0xFF) << 8) | package2 & 0xFF;
        // A length of 3 or less reads nothing further, because readBytes returns an empty array
        // for counts of zero or below.
        byte[] rest = readBytes(packageLength - 3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(opcode);
        bytes.write(package1);
        bytes.write(package2);
        bytes.write(rest);
        byte[] result = bytes.toByteArray();
        btListener.log("Bytes Received: " + bytesToHex(result));
        return result;
    }

    private byte readByte() throws IOException {
        int b = inputStream.read();
        if (b < 0) {
            // End of stream before a full header arrives surfaces as an IOException with no
            // message.
            throw new IOException();
        }
        return (byte) b;
    }

    private byte[] readBytes(int count) throws IOException {
        if (count <= 0) {
            return new byte[0];
        }
        byte[] buffer = new byte[count];
        // a single read may return only part of the packet
        int offset = 0;
        while (offset < count) {
            int read = inputStream.read(buffer, offset, count - offset);
            if (read < 0) {
                throw new IOException();
            }
            offset += read;
        }
        return buffer;
    }

    private String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // High nibble first, uppercase, so byte 0xA5 becomes "A5".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void sleep500() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
