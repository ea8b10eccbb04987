/*
 * Manages one client connection to a configured server and the binary format spoken over it.
 * startSocket picks server 1 or 2 from a shared attempt counter, tries TLS and falls back to a
 * plain socket, and creates the outgoing buffer. The add methods append encoded values to that
 * buffer until sendBuffer writes it in one call. The read methods decode the same formats from the
 * input stream, polling in 500 ms socket timeouts so that the timeout flag, set by a scheduled
 * WaitTimeout or by setTimeout, can end a blocked read.
 */
package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.socket.enums.SocketState;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class SocketHandler {
    private static final String TAG = SocketHandler.class.getSimpleName();
    /**
     * Outgoing message bytes; created only in startSocket, so every add, send and buffer method
     * needs a started connection first.
     */
    private ArrayList<Byte> messagePackage;
    private Socket socket = null;
    private SSLSocket sslSocket = null;
    private DataOutputStream out = null;
    // DataInputStream stellt die Funktionen read() und readFully() zur Verfügung.
    private DataInputStream in = null;
    protected Timer    socketTimer   = null;
    protected WaitTimeout socketTimeout = null;
    /**
     * Written from the timer thread or SocketThread.stop while the socket thread reads, hence
     * volatile; once true, readByte and readByteArray stop retrying.
     */
    protected volatile boolean timeout       = false;
    protected Context context;
    public SocketHandler(Context context) {
        this.context = context;
    }
    /**
     * Socketverbindung aufbauen
     */
    public void startSocket() throws IOException {
        BroadcastHandler.fireServerConnectionStateChangedEvent(SocketState.CONNECTING);
        int port = Integer.parseInt(Settings.getServerPort(context)); // Port darf nicht leer sein!
        // The counter is shared through Definitions across attempts. With server 2 configured it
        // runs 0, 1, 2, 3 on server 1, and at 4 the attempt goes to server 2 and resets it to 0,
        // so four attempts on server 1 alternate with one on server 2; without server 2 it only
        // keeps increasing.
        int numberOfConnectionAttempts = Definitions.getNumberOfConnectionAttempts();
        String serverIP;
        // Verbindung zu Server2 erzwingen?
        if (numberOfConnectionAttempts > 3 && !Settings.getServerIP2(context).isEmpty()) {
            serverIP = Settings.getServerIP2(context);
            Definitions.setNumberOfConnectionAttempts(0); // Nächster Versuch wieder mit Server1
        } else {
            serverIP = Settings.getServerIP1(context);
            Definitions.setNumberOfConnectionAttempts(numberOfConnectionAttempts + 1); // Anzahl der Verbindungsversuche erhöhen
        }
        // Server 2 is never empty at this point, so this only catches a missing server 1 address,
        // after the counter has already been raised.
        if (serverIP.isEmpty()) {
            throw new IOException("Keine Server-IP konfiguriert");
        }
        // Verbindung aufbauen, bei Fehler ohne TLS
        try {
            // Any IOException from the TLS path, including the SSLHandshakeException for a host
            // name mismatch, is logged and followed by a plain connection to the same address;
            // Settings.setTLS records which mode succeeded. If the plain connect also fails, its
            // IOException leaves startSocket and the buffer is not created.
            connectTlsSocket(serverIP, port);
            Settings.setTLS(context, true);
        } catch (IOException e) {
            XLog.e(context, LogType.SOCKET, e);
            connectSocket(serverIP, port);
            Settings.setTLS(context, false);
        }
        messagePackage = new ArrayList<>();
        XLog.i(context, LogType.SOCKET, "Socketverbindung aufgebaut");
    }
    /**
     * TLS-Socket aufbauen
     */
    private void connectTlsSocket(String ip, int port) throws IOException {
        XLog.i(context, LogType.SOCKET, "ip:" + ip);
        if (!ip.isEmpty()) {
            // Created unconnected so the SNI parameters are set before the handshake runs.
            sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            SSLParameters sslParameters= new SSLParameters();
            sslParameters.setServerNames(getSNIServerNameList(ip));
            sslSocket.setSSLParameters(sslParameters);
            sslSocket.connect(new InetSocketAddress(ip, port), Definitions.TIMEOUT_CONNECTIONATTEMPT);
            // The peer certificate is checked against the configured address with the default
            // HTTPS host name verifier.
            SSLSession session = sslSocket.getSession();
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            if (!hv.verify(ip, session)) {
                throw new SSLHandshakeException("Expected: " + ip + ", Found: " + session.getPeerPrincipal());
            }
            out = new DataOutputStream(sslSocket.getOutputStream());
            in = new DataInputStream(sslSocket.getInputStream());
            // Reads block at most 500 ms and then throw SocketTimeoutException, which the read
            // methods catch to check the timeout flag; connectSocket uses the same value.
            sslSocket.setSoTimeout(500);
        }
    }

    /**
     * Wraps the address as the single SNI host name sent in the TLS handshake.
     */
    private List<SNIServerName> getSNIServerNameList(String ip) {
        SNIHostName     serverName      = new SNIHostName(ip);
        List<SNIServerName> serverNames     = new ArrayList<>(1);
        serverNames.add(serverName);
        return serverNames;
    }

    /**
     * Socket aufbauen
     */
    private void connectSocket(String ip, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), Definitions.TIMEOUT_CONNECTIONATTEMPT);
        out = new DataOutputStream(socket.getOutputStream());
        in = new DataInputStream(socket.getInputStream());
        socket.setSoTimeout(500);
    }

    /**
     * Socket schliessen
     */
    public void closeSocket() {
        XLog.i(context, LogType.SOCKET, "Socket schliessen...");
        // Each close has its own try, so a null field (such as sslSocket after a plain connection)
        // or a failed close does not skip the rest; only the most recent WaitTimeout is cancelled
        // here.
        try {
            socketTimeout.cancel();
        } catch (Exception e) {
        }
        try {
            in.close();
        } catch (Exception e) {
        }
        try {
            out.close();
        } catch (Exception e) {
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
        try {
            sslSocket.close();
        } catch (Exception e) {
        }
    }
    public ArrayList<Byte> getBuffer() {
        return messagePackage;
    }
    /**
     * Overwrites an existing position; the index must already be in the buffer or ArrayList.set
     * throws.
     */
    public void setArrayListField(int index, Byte bytes) {
        messagePackage.set(index, bytes);
    }
    /**
     * sendBuffer does not clear the buffer, so this must run between messages or the next one is
     * appended to the old bytes.
     */
    public void bufferClear() {
        messagePackage.clear();
    }

    /* Die folgenden add-Methoden schreiben die Daten in den Buffer */

    public void addByte(byte aByte) {
        messagePackage.add(aByte);
    }
    public void addInt16(short aInt16) {
        // getByteBuffer uses native byte order, the same order the read methods decode with.
        ByteBuffer buffer = getByteBuffer(2);
        buffer.putShort(aInt16);
        addToMessagePackage(buffer);
    }
    public void addInt32(int aInt32) {
        ByteBuffer buffer = getByteBuffer(4);
        buffer.putInt(aInt32);
        addToMessagePackage(buffer);
    }
    public void addBoolean(boolean aBoolean) {
        // One byte, 1 for true and 0 for false; readBoolean treats any positive byte as true.
        byte[] buffer = new byte[1];
        if (aBoolean) {
            buffer[0] = 1;
        } else {
            buffer[0] = 0;
        }
        addToMessagePackage(buffer);
    }
    public void addFloat(float aFloat) {
        ByteBuffer buffer = getByteBuffer(4);
        buffer.putFloat(aFloat);
        addToMessagePackage(buffer);
    }
    public void addDouble(double aDouble) {
        ByteBuffer buffer = getByteBuffer(8);
        buffer.putDouble(aDouble);
        addToMessagePackage(buffer);
    }
    public void addByteArray(byte[] inputArray, int startPosition, int endPosition) {
        // Copies the half-open range from startPosition to endPosition, e.g. 2 and 5 give the
        // three bytes at 2, 3 and 4; an end below the start makes the array size negative and
        // throws.
        byte[] buffer = new byte[endPosition - startPosition];
        for (int i = startPosition; i < endPosition; i++) {
            buffer[i - startPosition] = inputArray[i];
        }
        addToMessagePackage(buffer);
    }
    public void addByteArray(byte[] inputArray) {
        addToMessagePackage(inputArray);
    }
    /**
     * Konvertierung 32 Bit Zahl zu 7 Bit Code
     *
     * @return Byteliste
     */
    public byte[] getBytesAs7BitCode(int stringLength) {
        // Splits the value into 7-bit groups, lowest first, with bit 8 set on every group but the
        // last. Example: 300 gives low bits 0x2C plus the flag, i.e. 0xAC, then 300 >> 7 = 2 gives
        // 0x02, so the result is {0xAC, 0x02}. A negative value skips both branches and yields an
        // empty array.
        ArrayList<Byte> currentList = new ArrayList<>();
        // Bei Länge 0 wird ein einzelnes 0-Byte geschrieben
        if (stringLength == 0) {
            currentList.add((byte) 0);
        }
        while (stringLength > 0) {
            byte tempInt = (byte) (stringLength & 0x7F); // Es werden die letzten 7 Bit besetzt
            stringLength = stringLength >> 7;
            if (stringLength > 0) {
                // das 8. Bit wird gesetzt und damit ein weiterer Umlauf angezeigt
                tempInt = (byte) (tempInt | 0x80);
            }
            currentList.add(tempInt);
        }
        return arrayListToByteArray(currentList);
    }
    public void addString(String aString) {
        // Written as a 7-bit-group length prefix followed by the Latin-1 bytes, which readString
        // reverses; without that charset the platform default is used.
        addToMessagePackage(getBytesAs7BitCode(aString.length()));
        byte[] buffer;
        try {
            buffer = aString.getBytes("LATIN1");
        } catch (UnsupportedEncodingException e) {
            buffer = aString.getBytes();
        }
        addToMessagePackage(ByteBuffer.wrap(buffer));
    }
    public void addDateTime(Calendar aDateTime) {
        // Seven bytes: the year as a 16-bit value, then month, day, hour, minute and second as
        // single bytes. The month is stored 1-based because Calendar counts from 0, so January is
        // written as 1; fields come from the Calendar's own time zone.
        addInt16((short) aDateTime.get(Calendar.YEAR));
        addByte((byte) (aDateTime.get(Calendar.MONTH) + 1));
        addByte((byte) (aDateTime.get(Calendar.DAY_OF_MONTH)));
        addByte((byte) (aDateTime.get(Calendar.HOUR_OF_DAY)));
        addByte((byte) (aDateTime.get(Calendar.MINUTE)));
        addByte((byte) (aDateTime.get(Calendar.SECOND)));
    }
    public void addToMessagePackage(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            messagePackage.add(buffer[i]);
        }
    }
    public void addToMessagePackage(ByteBuffer buffer) {
        // Appends the whole backing array regardless of position or limit; the callers fill
        // fixed-size buffers exactly.
        addToMessagePackage(buffer.array());
    }

    /* Die folgenden read-Methoden geben die gelesenen Daten zurück */

    protected byte readByteIfExists() throws IOException {
        return in.readByte();
    }

    protected byte readByte() throws Exception {
        // After each 500 ms socket timeout it sleeps another 500 ms and retries until the timeout
        // flag is set, then fails with a plain Exception; if the flag is already set no read is
        // tried. Other IOExceptions, such as end of stream, pass straight through.
        while (!timeout) {
            try {
                return readByteIfExists();
            } catch (SocketTimeoutException e) {
                Helper.sleep(500);
            }
        }
        throw new Exception("SocketTimeout eingetreten.");
    }
    public boolean readBoolean() throws Exception {
        // Since byte is signed, values 0x80 to 0xFF count as false.
        return readByte() > 0;
    }
    public short readInt16() throws IOException {
        // Decoded in native order, matching what the add methods write.
        byte[] buffer = readByteArray(2);
        ByteBuffer byteBuffer = getByteBuffer(2);
        byteBuffer.put(buffer);
        return byteBuffer.getShort(0);
    }
    public int readInt32() throws IOException {
        byte[] buffer = readByteArray(4);
        ByteBuffer byteBuffer = getByteBuffer(4);
        byteBuffer.put(buffer);
        return byteBuffer.getInt(0);
    }
    public float readFloat() throws IOException {
        byte[] buffer = readByteArray(4);
        ByteBuffer byteBuffer = getByteBuffer(4);
        byteBuffer.put(buffer);
        return byteBuffer.getFloat(0);
    }
    public double readDouble() throws IOException {
        byte[] buffer = readByteArray(8);
        ByteBuffer byteBuffer = getByteBuffer(8);
        byteBuffer.put(buffer);
        return byteBuffer.getDouble(0);
    }
    /**
     * Liest genau die angegebene Anzahl Bytes vom Socket.
     *
     * @param numBytes Die Anzahl Bytes
     * @return ByteArray
     */
    public byte[] readByteArray(int numBytes) throws IOException {
        // Loops because read may return fewer bytes than asked, each call filling from index
        // onward. A socket timeout retries at once unless the flag is set, in which case it is
        // rethrown; end of stream becomes EOFException. A numBytes of 0 returns an empty array
        // without reading.
        byte[] buffer = new byte[numBytes];
        int index = 0;
        while (index < numBytes) {
            try {
                int read = in.read(buffer, index, numBytes - index);
                if (read < 0) {
                    throw new EOFException();
                }
                index += read;
            } catch (SocketTimeoutException e) {
                if (timeout) {
                    throw e;
                }
            }
        }
        return buffer;
    }
    public String readString() throws Exception {
        // The 7-bit-group length prefix is read first, then exactly that many bytes are decoded as
        // Latin-1.
        byte[] buffer = readByteArray(readInt32As7BitCode());
        try {
            return new String(buffer, "LATIN1");
        } catch (UnsupportedEncodingException e) {
            return new String(buffer);
        }
    }
    public Calendar readDateTime() throws Exception {
        short year   = readInt16();
        // Undoes the 1-based month written by addDateTime.
        int   month  = readByte() - 1;
        byte  day    = readByte();
        byte  hour   = readByte();
        byte  minute = readByte();
        byte  second = readByte();
        // The fields are interpreted as UTC; set leaves the millisecond field taken from the
        // current time.
        Calendar dateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dateTime.set(year, month, day, hour, minute, second);
        return dateTime;
    }
    public int readInt32As7BitCode() throws Exception {
        // Reverses getBytesAs7BitCode: each byte adds its low 7 bits shifted by 7 per earlier
        // byte, until a byte without bit 8. For {0xAC, 0x02}: 0x2C is 44, then 2 << 7 is 256,
        // total 300.
        byte count = 0;
        byte currentByte;
        int returnValue = 0;
        boolean moreBits = true;
        while (moreBits) {
            currentByte = readByte();
            returnValue += (currentByte & 0x7F) << (7 * count);
            count++;
            moreBits = (currentByte & 0x80) != 0;
        }
        return returnValue;
    }

    private ByteBuffer getByteBuffer(int size) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(size);
        // Both writing and reading use native order, so both ends must agree on it.
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer;
    }

    /**
     * One Timer is created lazily and reused; each call schedules a new WaitTimeout after
     * Definitions.TIMEOUT_SOCKET that calls setTimeout(true, packageType). Only the latest task is
     * kept in socketTimeout.
     */
    public void setWaitTimeout(byte packageType) {
        if (socketTimer == null) {
            socketTimer = new Timer();
        }
        socketTimeout = new WaitTimeout(this, packageType);
        socketTimer.schedule(socketTimeout, Definitions.TIMEOUT_SOCKET);
    }
    public void setTimeout(boolean aTimeout, byte packageType) {
        // True makes the read methods give up at their next socket timeout; a packageType of 0
        // skips the error broadcast, as SocketThread.stop relies on.
        timeout = aTimeout;
        if (packageType != 0) {
            BroadcastHandler.fireSocketErrorMessage(context, "ReceivePackageTimeout aufgetreten. Package: " + getPackageName(packageType), true);
        }
    }
    public String getPackageName(byte packageType) {
        // Readable name for the error text; unknown types fall back to the number, e.g. 7 becomes
        // "7".
        switch (packageType) {
            case 6:
                return "Initialization";
            case 2:
                return "MessageClient";
            case 104:
                return "Ger\u00e4teId";
            case 9:
                return "Login";
            case 10:
                return "Zeiterfassung";
            case 11:
                return "ErrorMessage";
            case 105:
                return "Restart";
            case 112:
                return "Reset";
            case -55:
                return "KeepAlive";
            case 101:
                return "Settings";
            case 17:
                return "Roaming";
            case 102:
                return "Message";
            case 1:
                return "GPS";
            case 12:
                return "Lesebest\u00e4tigung";
            case 13:
                return "MessageAttachmentClient";
            case 113:
                return "MessageAttachment";
            default:
                return String.valueOf(packageType);
        }
    }
    public byte[] arrayListToByteArray(ArrayList<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
    public void sendBuffer() throws IOException {
        // The whole buffer goes out in one write and is left as it is afterwards.
        byte[] sendByteArray = new byte[messagePackage.size()];
        for (int i = 0; i < messagePackage.size(); i++) {
            sendByteArray[i] = messagePackage.get(i);
        }
        out.write(sendByteArray);
    }
    public void sendData(byte[] data) throws IOException {
        // Writes the given bytes directly, leaving the message buffer untouched.
        out.write(data);
    }
}
