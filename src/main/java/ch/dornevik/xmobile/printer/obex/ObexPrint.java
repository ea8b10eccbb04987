/*
 * Sends data to a paired Bluetooth device over an RFCOMM socket using OBEX packets. connect must
 * run first: it picks the bonded device by address and opens btSocket, which sendFile, sendCommand
 * and getStatus then share. sendFile builds packets with the OBEXMessage classes, splits the file
 * into 2 KB PUTs and checks each reply, while a 30 second timer closes the socket if the exchange
 * stalls. sendCommand and getStatus write raw hex-coded bytes and only log the replies; receive,
 * readByte and readBytes frame replies by their length field.
 */
package ch.dornevik.xmobile.printer.obex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ch.dornevik.xmobile.protocols.obex.OBEXMessage;
import ch.dornevik.xmobile.protocols.obex.Opcode;
import ch.dornevik.xmobile.protocols.obex.headers.BodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.EndOfBodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.LengthHeader;
import ch.dornevik.xmobile.protocols.obex.headers.NameHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class ObexPrint {

    private final String TAG = ObexPrint.class.getName();

    /**
     * Shared by every send method. It is replaced on each connect and closed by the timer, by
     * sendFile, or by any IOException path.
     */
    private BluetoothSocket btSocket;
    /**
     * Created anew by startTimer, so it is null until sendFile has run at least once.
     */
    private Handler handler;
    /**
     * Timeout action posted by startTimer. Closing the socket makes a blocked read or write in
     * sendFile throw IOException, which ends the transfer through its catch block.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                btSocket.close();
            } catch (IOException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    };

    private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice btDevice = null;

    public ObexPrint() {
    }

    /**
     * Closes any previous socket first, then searches only bonded devices, ignoring case, so
     * "aa:bb" style input matches "AA:BB". If nothing matches, no new socket is created. connect()
     * blocks until the link is up or fails; failures are only logged and the method returns
     * nothing.
     */
    public void connect(String address) {
        btDevice = null;
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if(!pairedDevices.isEmpty()) {
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                if(address.toLowerCase().equalsIgnoreCase(bluetoothDevice.getAddress().toLowerCase())) {
                    btDevice = bluetoothDevice;
                }
            }
        }
        if(btDevice != null) {
            try {
                // IllegalArgumentException is caught next to IOException because UUID.fromString
                // throws it for a malformed string.
                btSocket = btDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001105-0000-1000-8000-00805F9B34FB"));
                if (btSocket != null) {
                    btSocket.connect();
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Needs a socket from connect. It sends an OBEX connect, then one or more PUTs, then a
     * disconnect. Non-final PUTs must be answered with CONTINUE and the final one with SUCCESS;
     * any other opcode throws IOException, which cancels the timer and closes the socket. Example,
     * a 5000-byte file: the first PUT carries name, length and bytes 0-2047 (2952 left), the loop
     * sends 2048 more (904 left), then a final end-of-body PUT of 904 bytes.
     */
    public void sendFile(File file) {
        try {
            // Started before any I/O, so the whole exchange, blocking reads included, is bounded
            // by 30 seconds.
            startTimer();

            OutputStream obexOutStream = btSocket.getOutputStream();
            InputStream obexInStream = btSocket.getInputStream();

            byte[] fileBytes = fileToBytes(file);

            // The same 2 * 1024 value is used below as the body size per PUT.
            OBEXMessage connectMsg = new OBEXMessage((byte) 0x10, (byte) 0x00, 2 * 1024);

            obexOutStream.write(connectMsg.getBytes());//write the 'connect' message
            obexOutStream.flush();

            byte[] receivedData = receive(obexInStream);
            // The connect reply is read in full so the next read starts at the PUT response; its
            // opcode is not checked.
            OBEXMessage.parse(receivedData, true);
            byte[] sendData;

            // Strictly greater, so a file of exactly 2048 bytes still goes out in one final PUT.
            if (fileBytes.length > 2 * 1024) { //data is bigger than MaxPut

                OBEXMessage msgPut = new OBEXMessage(Opcode.PUT, false);
                msgPut.addHeader(new NameHeader(file.getName()));
                msgPut.addHeader(new LengthHeader(fileBytes.length));
                msgPut.addHeader(new BodyHeader(Arrays.copyOfRange(fileBytes, 0, 2 * 1024)));
                // Whatever is not in the first packet is left for the loop below.
                sendData = Arrays.copyOfRange(fileBytes, 2 * 1024, fileBytes.length); //the data still left to send

                obexOutStream.write(msgPut.getBytes());
                obexOutStream.flush();

                OBEXMessage msgContinue = OBEXMessage.parse(receive(obexInStream));

                if (msgContinue.getOpcode() != Opcode.CONTINUE.getNumVal()) {
                    Log.d("ObexPrint", "Expected: " + Opcode.CONTINUE.getNumVal() + ", Received: " + msgContinue.getOpcode());
                    throw new IOException("Expected: " + Opcode.CONTINUE.getNumVal() + ", Received: " + msgContinue.getOpcode());
                }
            } else { // we can send the whole data in first PUT
                OBEXMessage msgPut = new OBEXMessage(Opcode.PUT, true);
                msgPut.addHeader(new NameHeader(file.getName()));
                msgPut.addHeader(new LengthHeader(fileBytes.length));
                msgPut.addHeader(new EndOfBodyHeader(fileBytes));
                // An empty remainder makes the loop below skip.
                sendData = new byte[0];


                obexOutStream.write(msgPut.getBytes());
                obexOutStream.flush();

                OBEXMessage msgSuccess = OBEXMessage.parse(receive(obexInStream));

                if (msgSuccess.getOpcode() != Opcode.SUCCESS.getNumVal()) {
                    Log.d("ObexPrint", "Expected: " + Opcode.SUCCESS.getNumVal() + ", Received: " + msgSuccess.getOpcode());
                    throw new IOException("Expected: " + Opcode.SUCCESS.getNumVal() + ", Received: " + msgSuccess.getOpcode());
                }
            }

            // Each pass sends at most 2048 bytes and shortens sendData by that much, so the loop
            // ends after ceil(remaining / 2048) passes.
            while (sendData.length > 0) {
                if (sendData.length > 2 * 1024) {
                    OBEXMessage msgPut = new OBEXMessage(Opcode.PUT, false);
                    msgPut.addHeader(new BodyHeader(Arrays.copyOfRange(sendData, 0, 2 * 1024)));
                    sendData = Arrays.copyOfRange(sendData, 2 * 1024, sendData.length);

                    obexOutStream.write(msgPut.getBytes());
                    obexOutStream.flush();

                    OBEXMessage msgContinue = OBEXMessage.parse(receive(obexInStream));

                    if (msgContinue.getOpcode() != Opcode.CONTINUE.getNumVal()) {
                        Log.d("ObexPrint", "Expected: " + Opcode.CONTINUE.getNumVal() + ", Received: " + msgContinue.getOpcode());
                        throw new IOException("Expected: " + Opcode.CONTINUE.getNumVal() + ", Received: " + msgContinue.getOpcode());
                    }

                } else {
                    OBEXMessage msgPut = new OBEXMessage(Opcode.PUT, true);
                    msgPut.addHeader(new EndOfBodyHeader(sendData));
                    sendData = new byte[0];

                    obexOutStream.write(msgPut.getBytes());
                    obexOutStream.flush();

                    OBEXMessage msgSuccess = OBEXMessage.parse(receive(obexInStream));

                    if (msgSuccess.getOpcode() != Opcode.SUCCESS.getNumVal()) {
                        Log.d("ObexPrint", "Expected: " + Opcode.SUCCESS.getNumVal() + ", Received: " + msgSuccess.getOpcode());
                        throw new IOException("Expected: " + Opcode.SUCCESS.getNumVal() + ", Received: " + msgSuccess.getOpcode());
                    }
                }
            }
            OBEXMessage disconnectMsg = new OBEXMessage(Opcode.DISCONNECT, true);
            obexOutStream.write(disconnectMsg.getBytes());
            obexOutStream.flush();
            obexOutStream.close();
            obexInStream.close();
            btSocket.close();
            // Cancels the pending timeout, so the runnable cannot later close a socket that a
            // newer connect has stored in btSocket.
            handler.removeCallbacks(runnable);
        } catch (IOException e) {
            handler.removeCallbacks(runnable);
            Log.e(TAG, String.valueOf(e.getMessage()));
            try {
                btSocket.close();
            } catch (IOException ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Reads one OBEX reply by its three-byte prefix: the opcode, then a big-endian 16-bit total
     * length that counts those three bytes. Length bytes 0x00 0x07 give 7 - 3 = 4 more bytes to
     * read. The returned array is the prefix plus the rest, so callers can parse a complete
     * packet.
     */
    private byte[] receive(InputStream is) throws IOException {
        byte opcode, lengthHigh, lengthLow;
        int length;

        opcode = readByte(is);

        lengthHigh = readByte(is);

        lengthLow = readByte(is);

        // A length field below 3 gives a count of zero or less, which readBytes turns into an
        // empty array.
        length = ((lengthHigh & 0xFF) << 8 | (lengthLow & 0xFF)) - 3; //-3 since we already read opcode and length bytes

        byte[] result = readBytes(is, length);

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bo.write(opcode);
        bo.write(lengthHigh);
        bo.write(lengthLow);
        bo.write(result);
        byte[] resp = bo.toByteArray();
        Log.d("ObexPrint", "Bytes Received: " + bytesToHex(resp));
        return resp;

    }

    /**
     * Turns end of stream (-1) into IOException, so a closed socket aborts the exchange instead of
     * yielding a byte.
     */
    private byte readByte(InputStream is) throws IOException {
        int result = is.read();

        if (result < 0)
            throw new IOException();
        else
            return (byte) result;
    }

    /**
     * Loops because one read may return fewer bytes than asked. offset advances by each partial
     * count until all length bytes are in.
     */
    private byte[] readBytes(InputStream is, int length) throws IOException {
        if (length <= 0) return new byte[0];

        byte[] result = new byte[length];

        int offset = 0;
        while (offset < length) {
            int n = is.read(result, offset, length - offset);
            if (n < 0) throw new IOException();
            offset += n;
        }

        return result;
    }

    /**
     * Uses the main looper, so the timeout fires on the main thread whichever thread calls
     * sendFile.
     */
    private void startTimer() {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, 30000);
    }

    /**
     * Writes an OBEX connect, a PUT carrying content as UTF-16BE, a closing packet and a
     * disconnect. After each, one read into a 100-byte buffer is only logged, and no reply opcode
     * is checked. No timer is started here. The output stream is closed at the end, and an
     * IOException closes the socket.
     */
    public void sendCommand(String content) {
        try {
            OutputStream obexOutStream = btSocket.getOutputStream();
            InputStream obexInStream = btSocket.getInputStream();

            //INIT
            //Opcode
            obexOutStream.write(hexStringToByteArray("80"));

            //Package lenght
            int packageLen = 12;
            // 12 is the sum of the writes that follow: opcode 1, length 2, version 1, flags 1, max
            // size 2, plus a header byte and its 4 value bytes. %04x turns it into "000c", written
            // as two bytes.
            String hexLen = String.format("%04x", packageLen);
            obexOutStream.write(hexStringToByteArray(hexLen));

            //Obex versioin
            obexOutStream.write(hexStringToByteArray("10"));

            //Obex flags
            obexOutStream.write(hexStringToByteArray("00"));

            //Largest allowed packet size
            obexOutStream.write(hexStringToByteArray("2000"));

            //CONNECTION ID HEADER
            obexOutStream.write(hexStringToByteArray("C0"));
            obexOutStream.write(hexStringToByteArray("00000001"));

            obexOutStream.flush();

            int readed;
            byte[] incomingData = new byte[100];
            readed = obexInStream.read(incomingData);
            Log.i("log", readed + " bytes received:\n" + bytesToHex(incomingData));

            //PUT XMOBILE CONTENT
            byte[] buffer = content.getBytes(StandardCharsets.UTF_16BE); //buffer is array of unicode16 bytes
            // The PUT length is opcode 1, length field 2, header id 1, header length 2, plus the
            // text bytes. For content "AB" (4 bytes in UTF-16BE), the packet length is 10 and the
            // header length below is 7.
            packageLen = 6 + buffer.length;

            //PUT SETUP HEADER
            //Opcode
            obexOutStream.write(hexStringToByteArray("02"));

            //Package lenght
            hexLen = String.format("%04x", packageLen);
            obexOutStream.write(hexStringToByteArray(hexLen));

            //Content Header
            obexOutStream.write(hexStringToByteArray("01"));

            // The header length counts its own id byte and its two length bytes.
            packageLen = buffer.length + 3;
            hexLen = String.format("%04x", packageLen);
            obexOutStream.write(hexStringToByteArray(hexLen));
            obexOutStream.write(buffer);

            // Obex Packet ends here
            obexOutStream.flush();

            readed = obexInStream.read(incomingData);
            Log.i("log", readed + " bytes received:\n" + bytesToHex(incomingData));

            //closing comunication
            obexOutStream.write(hexStringToByteArray("82"));
            // 11 covers opcode 1, length 2, a header byte with a 4-byte zero value, and a header
            // byte carrying length 3 and no value.
            obexOutStream.write(hexStringToByteArray(String.format("%04x", 11)));
            obexOutStream.write(hexStringToByteArray("C3"));
            obexOutStream.write(hexStringToByteArray(String.format("%08x", 0)));
            obexOutStream.write(hexStringToByteArray("49"));
            obexOutStream.write(hexStringToByteArray(String.format("%04x", 3)));
            obexOutStream.flush();
            readed = obexInStream.read(incomingData);
            Log.i("log", readed + " bytes received:\n" + bytesToHex(incomingData));

            //disconnect
            obexOutStream.write(hexStringToByteArray("81"));
            // The disconnect carries no headers, so its length is just the 3-byte prefix.
            obexOutStream.write(hexStringToByteArray("0003"));
            obexOutStream.flush();
            readed = obexInStream.read(incomingData);
            Log.i("log", readed + " bytes received:\n" + bytesToHex(incomingData));
            obexOutStream.close();
        } catch (IOException e) {
            try {
                btSocket.close();
            } catch (IOException ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Runs an OBEX connect, a GET with name and type headers, then a disconnect. It returns the
     * logged text of the last read, the disconnect reply, as a byte count plus a hex dump of the
     * 1024-byte buffer. After an IOException it closes the socket and returns an empty string.
     */
    public String getStatus() {
        try {
            OutputStream obexOutStream = btSocket.getOutputStream();
            InputStream obexInStream = btSocket.getInputStream();

            //init
            obexOutStream.write(hexStringToByteArray("80"));

            //Package lenght
            int packageLen = 7;

            // 7 is opcode 1, length 2, version 1, flags 1 and max size 2, with no headers.
            String hexLen = String.format("%04x", packageLen);

            obexOutStream.write(hexStringToByteArray(hexLen));
            obexOutStream.write(hexStringToByteArray("10"));
            obexOutStream.write(hexStringToByteArray("00"));
            obexOutStream.write(hexStringToByteArray("2000"));

            obexOutStream.flush();
            int readed;
            byte[] incomingData = new byte[1024];

            readed = obexInStream.read(incomingData);
            Log.i("log", readed + " bytes received:\n" + bytesToHex(incomingData));
            String nameStatus = "status\0";
            String typeStatus = "x-mobile/status\0";
            // The name is UTF-16BE with a trailing NUL. The type uses the platform default
            // charset, UTF-8 on Android, so each of its characters is one byte.
            byte[] nameStatusAscii = nameStatus.getBytes(StandardCharsets.UTF_16BE);
            byte[] typeStatusAscii = typeStatus.getBytes();

            // "status\0" is 14 bytes and "x-mobile/status\0" is 16, so the GET length is 9 + 14 +
            // 16 = 39. The name header length is 17 and the type header length 19. The 9 is the
            // 3-byte packet prefix plus two 3-byte header prefixes.
            packageLen = 9 + nameStatusAscii.length + typeStatusAscii.length;

            obexOutStream.write(hexStringToByteArray("83"));//get

            hexLen = String.format("%04x", packageLen);

            obexOutStream.write(hexStringToByteArray(hexLen));

            obexOutStream.write(hexStringToByteArray("01"));
            packageLen = nameStatusAscii.length + 3;

            hexLen = String.format("%04x", packageLen);
            obexOutStream.write(hexStringToByteArray(hexLen));
            obexOutStream.write(nameStatusAscii);
            obexOutStream.write(hexStringToByteArray("42"));
            packageLen = typeStatusAscii.length + 3;
            hexLen = String.format("%04x", packageLen);
            obexOutStream.write(hexStringToByteArray(hexLen));
            obexOutStream.write(typeStatusAscii);
            obexOutStream.flush();

            readed = obexInStream.read(incomingData);
            Log.i("log", readed + " bytes received:\n" + bytesToHex(incomingData));

            obexOutStream.write(hexStringToByteArray("81"));//disconnect
            obexOutStream.write(hexStringToByteArray("0003"));
            obexOutStream.flush();
            readed = obexInStream.read(incomingData);
            String status = readed + " bytes received:\n" + bytesToHex(incomingData);
            Log.i("log", status);

            obexOutStream.close();
            return status;
        } catch (IOException e) {
            try {
                btSocket.close();
            } catch (IOException ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
            Log.e(TAG, String.valueOf(e.getMessage()));
            return "";
        }
    }

    /**
     * Reads two characters per byte, so "2000" becomes {0x20, 0x00}; a trailing odd character is
     * ignored.
     */
    private static byte[] hexStringToByteArray(String s) { // Converts a hex string to bytes
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
        }
        return data;
    }

    /**
     * Reads the whole file into memory, sized by file.length(). If the first read falls short, the
     * loop copies further reads in at offset size - remain until the array is full.
     */
    private static byte[] fileToBytes(File file) throws IOException {
        int size = (int) file.length();
        byte[] bArray = new byte[size];
        byte[] tmpBuff = new byte[size];
        try (FileInputStream fis = new FileInputStream(file)) {
            int read = fis.read(bArray, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bArray, size - remain, read);
                    remain -= read;
                }
            }
        }
        return bArray;
    }

    /**
     * Indexed by a 4-bit value to give its uppercase hex digit.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first, so 0xA0 yields "A0". The & 0xFF stops
     * negative bytes from sign-extending.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
