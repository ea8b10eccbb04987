/*
 * Runs the phone side of a framed Bluetooth serial exchange with a Digidown unit, in two message
 * families. The classic family (writeLine and readLineAsChars) frames each message as status,
 * length, data and checksum, and acknowledges each frame. fileUpload drives it task by task
 * through getVariable and bluetoothTask. The DDI family stores a hand-built command with
 * setCommToDDI, then getVariableDDI writes it, reads the answer through readDDILineAsChars and
 * acts on the inherited activity and action values. Both upload paths cut the file into 234-byte
 * loops that bluetoothFileProcessBytes gathers into part buffers for the BluetoothListener. Static
 * counters and statusByte are shared by every instance, and the loops stop once btErrorCode is
 * non-zero.
 */
package ch.dornevik.xmobile.remotedownload;

import android.os.AsyncTask;
import android.util.Log;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.ExceptionHelper;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Builds on Digidown: the streams, socket, quitStatus, activity, action, fileSize and the loop and
 * part totals used throughout are inherited fields.
 */
public class Bluetooth extends Digidown {
    private static final String TAG = "Bluetooth";

    /* Message counters for DigidownI messages */
    private static byte remAuthCountHigh = 0x00;
    /**
     * remAuthCountHigh and remAuthCountLow form the two-byte counter written by
     * serverResponseToDDI. The low byte advances after each successful send; once it equals 0xFF
     * it restarts at 0 and the high byte advances. getVariableDDI action 2 resets both to zero.
     */
    private static byte remAuthCountLow = 0x00;
    /**
     * Two-byte counter for DDI requests and firmware packets, static and so shared by all
     * instances. It is reset to 0x00/0x02 by fileUploadDDI and by the firmware header, and to
     * 0x00/0x03 before the firmware packets. DDIgetData advances it after each request.
     */
    private static byte messageCountHigh = 0x00;
    private static byte messageCountLow = 0x02;
    /* END message counters */

    /* Read results of readLineAsChars */
    protected static final int READ_STATUS_OK = 0;
    /**
     * Outcome codes inside readLineAsChars; its finally block uses them to choose the
     * acknowledgement it writes and the array it returns.
     */
    private static final int READ_STATUS_OK_STATUSBYTE = 1;
    private static final int READ_STATUS_OK_PING = 2;
    static final int READ_STATUS_RETRY = 3;
    static final int READ_STATUS_FAIL = 6;
    /* End read results */

    /* Finals for UI/Handler */
    public static final char GENERAL_FAIL = 0xFF;
    public static final char TIMEOUT_AWAITING_HOST = 0x83;
    /* End UI/Handler finals */

    /* Finals for incoming messages from DigidownT */
    public static final char DD_INCOMAND_NOT_STARTED = 0x00;
    public static final char DD_INCOMAND_INICIATE = 0x01;
    public static final char DD_INCOMAND_PROTOCOL = 0x02;
    public static final char DD_INCOMAND_NEW_TASK = 0x03;
    public static final char DD_INCOMAND_PING = 0x04;
    public static final char DD_INCOMAND_DD_SOFT_VER = 0x05;
    public static final char DDI_INCOMAND_FILE_DATA = 'B';
    public static final char DDI_INCOMAND_FILE_EOF = 'C';
    public static final char DDI_INCOMAND_RD_ATR = 0x80;
    public static final char DD_INCOMAND_MSG_TO = '8';
    public static final char DD_INCOMAND_NUM_FILE = '9';
    public static final char DD_INCOMAND_MSG_SUBJ = ':';
    public static final char DD_INCOMAND_MSG_MSG = ';';
    public static final char DD_INCOMAND_FILE_SIZE = '<';
    public static final char DD_INCOMAND_FILE_NAME = '=';
    public static final char DD_INCOMAND_FILE_DATA = '>';
    public static final char DD_INCOMAND_FILE_EOF = '?';
    public static final char DD_INCOMAND_DO_SETUP = 'd';
    public static final char DD_INCOMAND_DO_SING_FILE = 'e';
    public static final char DD_INCOMAND_DO_CLOSE = 'f';
    public static final char DD_VAR_RD_CONNECTOR = '&';

    /**
     * For RD_ATR and RD_APDU frames readLineAsChars sends no LINEOK and returns the whole frame
     * (status, length, data, checksum), so callers index the payload from position 2.
     */
    public static final char DD_INCOMAND_RD_APDU = 0x96;
    public static final char DD_INCOMAND_RD_EXIT = 0x99;
    public static final char DD_INCOMAND_RD_ATR = 0x91;

    /**
     * The protocol version decides how MSG_TO and FILE_NAME are decoded: version 2 as UTF-16LE
     * bytes, version 1 one char per byte; any other value leaves toAddress and fileName unchanged.
     */
    public static final char DD_PROTOCOL_VER_1 = 0x01;
    public static final char DD_PROTOCOL_VER_2 = 0x02;
    /* End Finals */

    /* Finals for outgoing messages to DigidownT */
    public static final char DD_OUTCOMAND_LINEOK =               1;    //Confirms a received command
    public static final char DD_OUTCOMAND_HELLO =                2;    //Initial setup
    public static final char DD_OUTCOMAND_TASKCOMPLETE =         3;    //Task finished, requests a new task
    public static final char DD_OUTCOMAND_PING =                 4;
    public static final char DD_OUTCOMAND_RETRYLINE =           10;
    public static final char DD_OUTCOMAND_BACK_TO_HELLO =       12;
    public static final char DD_OUTCOMAND_DO_EXIT =             13;
    public static final char DD_OUTCOMMAND_RD_FIRSTCHAR =        1;
    /* End Finals */

    /* Status and errors */
    public static final char DOWNLOADING                    =   'D';
    public static final char WAITING                        =   'W';
    /**
     * Several of these codes share a value (0x0C twice, 0x81 twice, 0xFF with GENERAL_FAIL), so a
     * received byte compared against them cannot tell those names apart.
     */
    public static final char INVALID_REQUEST                =   0x63;
    public static final char CHECKSUM_INCORRECT             =   0x0C;
    public static final char INCOMPLETE_MESSAGE             =   0x0A;
    public static final char TIMEOUT_AWAITING_TACHO_RESPONSE=   0x82;
    public static final char RECEIVED_INCORRECT_RA_MESSAGE  =   0x84;
    public static final char TASK_FAILURE                   =   0x7F;
    public static final char UNEXPECTED_CMD                 =   0x60;
    public static final char UNKNOWN_CMD                    =   0x61;
    public static final char MULTIPLE_RE_SEND_REQUESTS      =   0x80;
    public static final char GENERAL_COMM_FAILURE           =   0x10;
    public static final char NO_FILE_TO_UPLOAD              =   0x90;
    public static final char APDU_ERROR                     =   0x0C;
    public static final char RA_FAILURE                     =   0x81;
    public static final char RE_SEND_REQUEST                = 0x2F;
    public static final char COMPANY_CARD_REQUIRED = 0x50;
    public static final char COMPANY_CARD_INCOMPATIBILITY = 0x0E;
    /**
     * readDDILineAsChars branches on these two status values; reSendMessages also puts them at the
     * head of the exit and resend-request frames it builds.
     */
    public static final char DIGI_I_EXIT = 0x81;
    public static final char DIGI_I_REQUEST = 0x82;
    public static final char CONDITIONS_FAILURE = 0x22;
    public static final char INCOMPLETE_TREP = 0x65;
    public static final char NO_DRIVER_CARD_PRESENT = 0xFA;
    public static final char BLUETOOTH_COMMUNICATIN_ERROR_USE_RESET = 0x86;
    public static final char TELEMATICS_HOST = 0xFF;

    /**
     * Zero means no error; errorHandler stores the code here, and the loops in fileUpload and
     * fileUploadDDI stop once it is non-zero. Only the constructor sets it back to 0.
     */
    private int btErrorCode = 0;
    int connectionsAttempt;
    /**
     * getVariableDDI sets this on every call. It picks the conversion rule in convertCharsToBytes,
     * stops bluetoothDoCommand_file from fetching the first block itself, and lets
     * bluetoothDoCommand_responseDDI write to the device.
     */
    private boolean DDIconnected = false;
    /**
     * The background reader started once remote authentication completes; its doInBackground
     * checks isCancelled through this field.
     */
    public ReceieveDDIMessages readDBytes;
    /* end finals and Vars */

    /* Member Fields */
    private BluetoothListener listener;
    /**
     * The last frame parsed by any of the read methods; messageNoWrapperDDI rebuilds its result
     * from these three fields, so it must run before the next read overwrites them.
     */
    char[] dataBytes = null;
    char lengthByte;
    char checksumByte;
    public char currentTask = 0;
    final int MAX_CONNECTION_ATTEMPS = 3;
    private boolean addressError;
    private int UIstate = 0;
    /**
     * Static, so every instance reads and writes the same value. getStatusByte exposes it so
     * bluetoothDoCommand_challenge can tell an RD_EXIT frame from other frames.
     */
    static char statusByte = 0x01;
    /**
     * Set from the first payload byte of each classic frame, and written back in the message slot
     * of the three-argument writeLine calls.
     */
    public static char messageCounterByte = 0x01;
    /**
     * While true, the next block allocates a fresh part buffer sized for the current part.
     */
    private boolean fileBytesIsEmpty;
    /**
     * Holds one block's data between its read in getVariable and its copy in
     * bluetoothFileProcessBytes.
     */
    private StringBuffer fileDataString;
    String partName;
    /**
     * Number of full 200-byte firmware packets; any remainder goes into one shorter final packet.
     */
    int packets;
    /**
     * One Timer is shared by all read timeouts; each readDDILineAsChars schedules a new task on
     * it.
     */
    Timer timer = new Timer();
    private TimerTask timerTask; //Task that the timer runs
    /**
     * A loop is one block of up to 234 bytes and a part is up to loopsPerHttpComm loops. Both
     * current counters are advanced before a block is stored, so the first block is loop 1.
     */
    private int partTotalLoops;
    private int partCurrentLoop;
    private int fileCurrentLoop;
    /**
     * The pending DDI command. It stays stored after being written, so each getVariableDDI call
     * writes it again until setCommToDDI replaces it.
     */
    private byte[] DDIwriteBuffer;
    /**
     * The reply to the latest getVariableDDI call; fileUploadDDI and the DDI data cases of
     * getVariable read their input from it.
     */
    public char[] DDIreadBuffer;

    /**
     * When set, the two-argument writeLine sends DO_EXIT in place of its message, and
     * readLineAsChars calls initiateDigidownError before reading.
     */
    public static boolean initiateDigidownError = false;
    /**
     * Set when a DDI read throws; getVariableDDI then closes the connection and fileUploadDDI
     * stops. This file never clears it.
     */
    public static boolean BluetoothConnException;
    /* END Member Fields */

    public Bluetooth(BluetoothListener listener) {
        listener.log("Initialising Bluetooth");
        currentNumberOfFile = 1;
        this.listener = listener;
        connectionsAttempt = 0;
        this.btErrorCode = 0;
        fileBytesIsEmpty = true;
    }

    /**
     * Copies the last received file data into the current part buffer and hands finished parts to the listener.
     */
    protected void bluetoothFileProcessBytes() {
        // Both counters advance first, so loop n of a part is written at byte offset (n-1)*234.
        partCurrentLoop++;
        fileCurrentLoop++;

        listener.log("Loop " + fileCurrentLoop + "" + fileTotalLoops);
        listener.log("HttpCommStatus = " + httpCommStatus);
        listener.updateFileUploadProgressBar(true, partCurrentLoop, partTotalLoops);

        // The part buffer is created lazily by the first block of each part and released for
        // reallocation once the part is handed over.
        if (fileBytesIsEmpty) {
            // Only the last part can be shorter. For fileSize 50000 there are 214 loops, 3 parts
            // and 72 loops per part, giving buffers of 16848 bytes for parts 1 and 2 and 50000 -
            // 2*16848 = 16304 for part 3.
            if (partCurrentNumber == partTotalNumber) {
                listener.log("Creating new byte array - fileBytes" + fileSize % (loopsPerHttpComm * 234));
                fileBytes = new byte[fileSize - (partTotalNumber - 1) * loopsPerHttpComm * 234];
            } else {
                fileBytes = new byte[(loopsPerHttpComm * 234)];
                listener.log("Creating new byte array - fileBytes - size " + loopsPerHttpComm * 234);
            }
            fileBytesIsEmpty = false;
        }
        // The block must fit the buffer. In the 50000-byte example, loop 70 of part 3 holds 158
        // bytes at offset 69*234 = 16146, ending exactly at 16304; anything longer reports error
        // 222 and stores nothing.
        if ((partCurrentLoop < 1) || ((((partCurrentLoop - 1) * 234) + fileDataString.length()) > fileBytes.length)) {
            errorHandler(222, "ERROR_BT_GENERAL");
            Log.w(TAG, "Error 222");
            return;
        }
        // Each char is narrowed to a byte, keeping only its low 8 bits.
        for (int i = 0; i < fileDataString.length(); i++) {
            int byteIndex = (((partCurrentLoop - 1) * 234) + i);
            char c = fileDataString.charAt(i);
            fileBytes[byteIndex] = (byte) c;
        }

        // A part closes after every loopsPerHttpComm loops or at the file's last loop. With 72
        // loops per part and 214 loops in all, it closes at loops 72, 144 and 214.
        if ((fileCurrentLoop % loopsPerHttpComm == 0) || (fileCurrentLoop == fileTotalLoops)) {
            partName = fileName + ".part" + partCurrentNumber;

            // Cleared before the part is handed over; initiateDigidownError treats 0 as unfinished
            // and turns it into 3.
            httpCommStatus = 0;

            // On the last loop the listener gets fileEnd in place of filePart, and the part
            // counters are left as they are.
            if (fileCurrentLoop == fileTotalLoops) {
                listener.log("Sending File End");

                listener.fileEnd(partName, currentNumberOfFile, numberOfFiles);
            } else {
                listener.log("Sending File Part");

                // The part number is read back out of partName, so it equals partCurrentNumber at
                // this point.
                int startIndex = partName.indexOf(".part") + 5;
                String partNumberAsString = partName.substring(startIndex);
                int partNumberAsInt = Integer.parseInt(partNumberAsString);
                listener.filePart(partName, partNumberAsInt);

                // The progress total is set for the next part; partCurrentLoop restarts at 0 so
                // that part's first block lands at offset 0 of a new buffer.
                if (partCurrentNumber == partTotalNumber) {
                    partTotalLoops = fileTotalLoops - ((partCurrentNumber - 1) * loopsPerHttpComm);
                } else {
                    partTotalLoops = loopsPerHttpComm;
                }
                partCurrentNumber++;
                partCurrentLoop = 0;
            }
            // Lets the next block allocate the buffer for the following part.
            fileBytesIsEmpty = true;
        }
        listener.log("LoopsPerHttpComm = " + loopsPerHttpComm);

    }

    /**
     * Writes a four-byte frame: status, length 1, the message byte and a checksum over the first
     * three bytes.
     */
    private void writeLine(char statusByte, char messageByte) {
        try {
            // A pending error replaces whatever was asked with DO_EXIT, so the device is told to
            // quit.
            if (initiateDigidownError) {
                messageByte = DD_OUTCOMAND_DO_EXIT; //force a quit;
            }
            byte[] writeBuffer = new byte[4];
            byte lengthByte = 0x01;

            writeBuffer[0] = (byte) statusByte;
            writeBuffer[1] = (byte) lengthByte;
            writeBuffer[2] = (byte) messageByte;
            char[] temp = new char[]{
                    (char) writeBuffer[0],
                    (char) writeBuffer[1],
                    (char) writeBuffer[2],
            };

            byte checksumByte = (byte) checkSum(temp);
            writeBuffer[3] = (byte) checksumByte;

            // A missing stream is signalled by throwing a plain Exception, which the general catch
            // turns into error 206.
            if (rawOutputStream != null) {
                rawOutputStream.write(writeBuffer);
                rawOutputStream.flush();
                listener.log("Phone Sent: " + debugAsHex(writeBuffer));
            } else {
                throw new Exception();
            }
            // Sending DO_EXIT, whether asked for or forced, also marks quitStatus 0.
            if (messageByte == DD_OUTCOMAND_DO_EXIT) {
                quitStatus = 0;
            }
        } catch (IOException e) {
            listener.log(ExceptionHelper.getStackTrace(e));
            quitStatus = 0;
            errorHandler(111, "ERROR_BT_GENERAL");
        } catch (Exception e) {
            listener.log("Digidown write2arg Exception: " + ExceptionHelper.getStackTrace(e));
            // The plain Exception thrown for a missing stream has no message, so quitStatus is
            // changed here only for exceptions whose message equals that text.
            if (e.getMessage() != null) {
                if (e.getMessage().equals("ERROR_BT_GENERAL")) {
                    quitStatus = 0;
                }
            }
            errorHandler(206, "ERROR_BT_GENERAL");
        }

    }

    /**
     * Frame layout is status, length, message byte, payload, checksum. The length byte counts the
     * message byte plus the payload, so a 2-byte payload gives a 6-byte frame with length 3.
     */
    public void writeLine(char statusByte, char messageByte, byte[] message) {
        try {
            byte[] writeBuffer = new byte[message.length + 4];
            writeBuffer[0] = (byte) statusByte;
            writeBuffer[1] = (byte) (message.length + 1);
            writeBuffer[2] = (byte) messageByte;
            int j = 0;
            // The loop runs message.length times and copies the payload from offset 3.
            for (String s : new String[message.length]) {
                writeBuffer[3 + j] = (byte) message[j];
                j++;
            }

            char[] temp;
            // The checksum covers every byte except the final slot, which receives it.
            char[] chars = new char[message.length + 3];
            for (int i = 0; i < chars.length; i++) {
                temp = chars;
                temp[i] = (char) writeBuffer[i];
            }

            byte checksumByte = (byte) checkSum(chars);
            writeBuffer[message.length + 3] = (byte) checksumByte;

            if (rawOutputStream != null) {
                rawOutputStream.write(writeBuffer);
                rawOutputStream.flush();
                listener.log("Phone Sent: " + debugAsHex(writeBuffer));
            } else {
                throw new Exception();
            }
            // Any frame sent with status RD_EXIT also marks quitStatus 0.
            if (statusByte == DD_INCOMAND_RD_EXIT) {
                quitStatus = 0;
            }
        } catch (Exception e) {
            listener.log("Digidown write3arg Exception: " + ExceptionHelper.getStackTrace(e));
            quitStatus = 0;
            errorHandler(206, "ERROR_BT_GENERAL");
        }
        // Yields after each write, whether it succeeded or failed.
        Thread.yield();
    }

    /**
     * Produces a five-byte frame: status, length 2, the second argument in the message slot, the
     * third as the single payload byte, then the checksum. readLineAsChars uses this to
     * acknowledge RD_EXIT.
     */
    public void writeLine(char statusByte, char lengthByte, char messageByte) {
        byte[] message = new byte[]{
                (byte) messageByte
        };
        writeLine(statusByte, lengthByte, message);
    }

    /**
     * Behaviour depends on quitStatus. At 3 it only sends DO_EXIT. At 1 it reads and consumes one
     * pending frame. Any other value sends an exit and marks the HTTP status failed. In every case
     * but 3, quitStatus ends at 0. Exceptions are only logged.
     */
    public void initiateDigidownError() {
        try {
            listener.log("Initiated Digidown Error");
            if (quitStatus == 3) {
                writeLine(statusByte, DD_OUTCOMAND_DO_EXIT);
            } else {
                if (quitStatus == 1) {
                    listener.log("About to read");
                    statusByte = read();
                    char lengthByte = read();
                    listener.log("Phone(InitiateDigidownError) received: '0x" + Integer.toHexString(statusByte) + "" + Integer.toHexString(lengthByte) + " Data CK'");
                    if (lengthByte != 0) {
                        dataBytes = new char[lengthByte];
                        dataBytes = read(lengthByte);
                        // checksum byte
                        read();

                        // The checksum byte above is read but not checked; the frame's first data
                        // byte becomes the message counter.
                        messageCounterByte = dataBytes[0];
                    }
                } else {
                    Log.w(TAG, "Sending error to digidown");
                    Log.w(TAG, "activity = " + activity);
                    Log.w(TAG, "http comm status = " + httpCommStatus);
                    // During activity 1 the exit goes out as a payload byte after
                    // messageCounterByte, using the three-argument frame; otherwise the four-byte
                    // frame is used.
                    if (activity == 1) {
                        writeLine(statusByte, messageCounterByte, new byte[]{DD_OUTCOMAND_DO_EXIT});
                        httpCommStatus = 3;
                        Log.w(TAG, "Resetting httpCommStatus to HTTP_FAIL");
                    } else {
                        Log.w(TAG, "Sent to digidown");
                        writeLine(statusByte, DD_OUTCOMAND_DO_EXIT);
                    }
                    fileBytesIsEmpty = true;

                    // A part handover still pending (status 0) is marked as failed (3) so it is
                    // not treated as finished.
                    if (httpCommStatus == 0) {
                        httpCommStatus = 3;
                        Log.w(TAG, "Resetting httpCommStatus to HTTP_FAIL");
                    }
                }
                quitStatus = 0;
                Log.w(TAG, "quitStatus = QUIT_STATUS_BT_CLOSED");
            }
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    /**
     * Reads one message (status, length, data, checksum) and acknowledges it.
     * An expected status byte of 0xFFFF accepts any status byte.
     */
    public char[] readLineAsChars(char expectedStatusByte, char restartTaskOnMessageByteIncorrect, int byteOffset) {

        char[] readData;
        char[] data = null;
        int exitStatus = READ_STATUS_OK;
        // Cleared first so an early read failure cannot leave the previous frame's status and
        // length in place.
        statusByte = 0x00;
        lengthByte = 0x00;

        try {
            if (initiateDigidownError) {
                initiateDigidownError();
            }
            statusByte = read();
            lengthByte = read();
            // A zero length still produces a complete frame: status, length and checksum with no
            // data.
            if (lengthByte == 0) {
                dataBytes = new char[0];
            } else {
                dataBytes = new char[lengthByte];
                dataBytes = read(lengthByte);
            }
            checksumByte = read();

            // The copy has one slot past the payload for the checksum. That slot is still 0 when
            // checkSum runs and is filled only afterwards.
            data = new char[lengthByte + 3];
            data[0] = statusByte;
            data[1] = lengthByte;
            System.arraycopy(dataBytes, 0, data, 2, dataBytes.length);

            // With a zero length, data[2] is the still-empty checksum slot, so the counter becomes
            // 0.
            messageCounterByte = data[2];

            if (checksumByte == checkSum(data)) {

                // The wildcard 0xFFFF accepts any status. RD_ATR also sets activity 1, PROTOCOL
                // counts as a normal frame, and any other status is reported through
                // READ_STATUS_OK_STATUSBYTE, which returns only the status byte.
                if (expectedStatusByte == 0xFFFF) {

                    if (statusByte == DD_INCOMAND_RD_ATR) {
                        activity = 1;
                        exitStatus = READ_STATUS_OK;
                    } else if (statusByte == DD_INCOMAND_PROTOCOL) {
                        exitStatus = READ_STATUS_OK;
                    } else {
                        exitStatus = READ_STATUS_OK_STATUSBYTE;
                    }
                } else if (statusByte == DD_INCOMAND_RD_EXIT) {
                    exitStatus = READ_STATUS_OK;
                } else if (statusByte == expectedStatusByte) {

                    // A matching ping sets activity 1 and returns the payload without sending any
                    // acknowledgement.
                    if (expectedStatusByte == DD_INCOMAND_PING) {
                        activity = 1;
                        exitStatus = READ_STATUS_OK_PING;
                    } else {
                        exitStatus = READ_STATUS_OK;
                    }
                } else {
                    Log.w(TAG, "statusByte Error: got: (0x" + Integer.toHexString(statusByte) + ") and wanted (0x" + Integer.toHexString(expectedStatusByte) + ")");
                    // A wrong status asks for a retry, unless quitStatus is already 0, in which
                    // case it fails outright.
                    exitStatus = READ_STATUS_RETRY;
                    if (quitStatus == 0) {
                        exitStatus = READ_STATUS_FAIL;
                    }
                }
            } else {
                // A checksum mismatch waits one second and then goes down the retry path, which
                // reports error 209 and returns null.
                Log.w(TAG, "Checksum error Got: (0x" + Integer.toHexString(checksumByte) + "" + Integer.toHexString(checkSum(dataBytes)) + ")");
                exitStatus = READ_STATUS_RETRY;
                smartSleep(1000);
            }
            data[lengthByte + 2] = checksumByte;
            Log.w(TAG, "Phone Received: " + debugAsHex(data));
        } catch (InterruptedIOException e) {
            exitStatus = READ_STATUS_RETRY;
        } catch (Exception e) {
            Log.w(TAG, "Digidown readLineAsChars() Exception: " + e.getMessage());
            // Any other failure, including a missing input stream, ends the session: quitStatus 0
            // and READ_STATUS_FAIL.
            quitStatus = 0;
            exitStatus = READ_STATUS_FAIL;
        } finally {
            // The returns in this finally block decide the result even after a caught exception.
            // When errorHandlerActivated is already set, nothing is written and the method falls
            // through to return dataBytes.
            if (!errorHandlerActivated) {
                Log.w("digiBlue", "output ; " + exitStatus);
                switch (exitStatus) {
                    // READ_STATUS_OK has three outcomes. RD_EXIT gets the five-byte
                    // acknowledgement and returns the whole frame. RD_ATR and RD_APDU are not
                    // acknowledged and return the whole frame. Every other status gets LINEOK and
                    // returns only the payload.
                    case READ_STATUS_OK:
                        if (statusByte == DD_INCOMAND_RD_EXIT) {
                            writeLine(statusByte, restartTaskOnMessageByteIncorrect, DD_OUTCOMAND_LINEOK);
                        } else if (statusByte != DD_INCOMAND_RD_ATR && statusByte != DD_INCOMAND_RD_APDU) {
                            writeLine(statusByte, DD_OUTCOMAND_LINEOK);
                            return dataBytes;
                        }
                        return data;
                    // Returns a one-element array holding the status byte; this is how getVariable
                    // reads a new task as task[0].
                    case READ_STATUS_OK_STATUSBYTE:
                        writeLine(statusByte, DD_OUTCOMAND_LINEOK);
                        readData = new char[1];
                        readData[0] = statusByte;

                        return readData;
                    case READ_STATUS_OK_PING:

                        return dataBytes;
                    // quitStatus 3 makes the next initiateDigidownError send DO_EXIT.
                    case READ_STATUS_RETRY:
                        quitStatus = 3;
                        errorHandler(209, "ERROR_BT_GENERAL");
                        Log.w(TAG, "Error 209");
                        return null;
                    case READ_STATUS_FAIL:
                        errorHandler(207, "ERROR_BT_GENERAL");
                        Log.w(TAG, "Error 207 ");
                        return null;
                }
            }
        }
        // Reached only when errorHandlerActivated was already set.
        return dataBytes;
    }

    /**
     * A null result from the read passes through as null; otherwise convertCharsToBytes applies
     * its range rules.
     */
    public byte[] readLineAsBytes(char expectedStatusByte, char restartTaskOnMessageByteIncorrect, int byteOffset) {
        char[] charArray = readLineAsChars(expectedStatusByte, restartTaskOnMessageByteIncorrect, byteOffset);
        if (charArray != null) {
            return convertCharsToBytes(charArray);
        } else {
            return null;
        }
    }

    /**
     * The default acknowledgement argument is LINEOK, and the default offset is 0.
     */
    char[] readLineAsChars(char expectedStatusByte, int byteOffset) {
        return readLineAsChars(expectedStatusByte, DD_OUTCOMAND_LINEOK, byteOffset);
    }

    char[] readLineAsChars(char expectedStatusByte) {
        return readLineAsChars(expectedStatusByte, 0);
    }

    /**
     * A failed read yields an empty string, so callers cannot tell a failure from an empty
     * payload.
     */
    public String readLineAsString(char expectedStatusByte) {
        char[] temp = readLineAsChars(expectedStatusByte);
        if (temp != null) {
            return new String(temp);
        } else {
            return "";
        }
    }

    /**
     * A failed read gives 0, because convertCharArrayToInt returns 0 for null.
     */
    public int readLineAsInt(char expectedStatusByte) {
        char[] temp = readLineAsChars(expectedStatusByte);
        int data = convertCharArrayToInt(temp);
        return data;
    }

    /**
     * Reads exactly byteCount bytes one at a time, blocking until each arrives.
     */
    char[] read(char byteCount) throws Exception {
        char[] readBuffer = new char[byteCount];
        for (char i = 0; i < byteCount; i = (char) (i + 1)) {
            readBuffer[i] = read();
        }
        return readBuffer;
    }

    /**
     * InputStream.read returns -1 at end of stream; adding 256 turns it into 255, so a closed
     * stream shows up as a 0xFF byte rather than as an exception.
     */
    char read() throws Exception {
        int i = rawInputStream.read();
        if (i < 0) {
            i = i + 256;
        }
        return (char) i;
    }

    /**
     * The version query comes first. With a protocol version other than 1 or 2, the listener is
     * only told the device connected and nothing is uploaded. Otherwise the first task runs
     * (normally setup), then each later task is followed by its file blocks, until DO_CLOSE
     * arrives or an error is recorded.
     */
    void fileUpload() {
        // query version from DigidownT
        getVariable(DD_INCOMAND_DD_SOFT_VER);

        if ((digidownProtocolVersion != 0x01) && (digidownProtocolVersion != 0x02)) {
            listener.bluetoothConnected();
        } else {
            addressError = false;
            getVariable(DD_INCOMAND_NEW_TASK);
            Log.w("upload", ":: Got Task: (0x" + Integer.toHexString(currentTask) + ")");
            bluetoothTask(currentTask);
            // After an address error the next task is not requested, so the loop below runs the
            // setup task again.
            if (!addressError) {
                getVariable(DD_INCOMAND_NEW_TASK);
            }
            while (!errorHandlerActivated && btErrorCode == 0 && (currentTask != DD_INCOMAND_DO_CLOSE)) {
                // The quitStatus value 2, left by MSG_MSG or FILE_EOF, becomes 1 before the next
                // task.
                if (quitStatus == 2) {
                    quitStatus = 1;
                }
                bluetoothTask(currentTask);
                bluetoothDoCommand_file();

                // Blocks are fetched until the last one. At the last loop, the file end is
                // requested only once checkHttpCommStatus returns true, and the loop keeps
                // re-checking until it does or an error is recorded.
                while ((fileCurrentLoop <= fileTotalLoops) && btErrorCode == 0 && !errorHandlerActivated) {
                    if (fileCurrentLoop < fileTotalLoops) {
                        getFileBytes();
                    } else if (fileCurrentLoop == fileTotalLoops) {
                        if (checkHttpCommStatus()) {
                            if (!errorHandlerActivated) {
                                Log.w(TAG, "final loop, getting file end");
                                getFileEnd();
                                fileCurrentLoop++;
                            }
                        }
                    }
                }
                if (btErrorCode == 0 && !errorHandlerActivated) {
                    getVariable(DD_INCOMAND_NEW_TASK);
                    if (this.currentTask == DD_INCOMAND_DO_CLOSE) {
                        bluetoothTask(currentTask);
                    }
                }
                // The file number stops at numberOfFiles and never goes past it.
                if (currentNumberOfFile != numberOfFiles) {
                    currentNumberOfFile++;
                }
            }
        }
        Log.w(TAG, "File Part count : " + partCurrentNumber);
    }

    /**
     * Each case requests or reads one value and stores it in an inherited field; some cases also
     * start the next step (challenge, setup check, block storing).
     */
    void getVariable(char varType) {
        listener.log("Get Variable = (0x" + Integer.toHexString(varType) + ")");
        String temp;
        temp = "";
        switch (varType) {
            // HELLO is sent and the answer is read with the wildcard status, so both the RD_ATR
            // and the PROTOCOL replies are accepted.
            case DD_INCOMAND_PROTOCOL:
                Log.w(TAG, "DigiDown Blue is being used");
                writeLine(DD_OUTCOMAND_LINEOK, DD_OUTCOMAND_HELLO);
                char[] messageReceived = readLineAsChars('\uffff');
                // null after a checksum or status error, which errorHandler has already reported
                if (messageReceived == null) break;
                Log.w(TAG, "buffer: " + debugAsHex(messageReceived));

                String message = "";
                if (activity == 1) {
                    int next = 1;
                    // Fields after the header are separated by '&'
                    for (int i = 3; i <= messageReceived.length; i++) {
                        // Fields start at index 3, after status, length and the first payload
                        // byte, and end at each '&' or at the array end. Because the array ends
                        // with the checksum, the last field carries it, and the VRN substring
                        // drops it. For a fourth field "1ABCk" (k the checksum), codePage is "1"
                        // and VRN is "ABC".
                        if ((i == messageReceived.length) || (messageReceived[i] == 0x26)) {
                            switch (next) {
                                case 1:
                                    versionDDI = message;
                                    break;
                                case 2:
                                    // The protocol version is the last character of the second
                                    // field.
                                    digidownProtocolVersion = messageReceived[i - 1];
                                    break;
                                case 3:
                                    VIN = message;
                                    break;
                                case 4:
                                    codePage = message.substring(0, 1);
                                    VRN = message.substring(1, message.length() - 1).trim();
                                    break;
                            }
                            next++;
                            message = "";
                        } else {
                            // Appends just the single character at index i to the current field.
                            String tempMessage = new String(messageReceived);
                            tempMessage = tempMessage.substring(i, i + 1);
                            message = message + tempMessage;
                        }

                    }
                    Log.w(TAG, "" + versionDDI + "" + digidownProtocolVersion + "" + VIN + "" + VRN);
                    listener.updateActivity();
                    // The whole frame becomes the challenge, so bluetoothDoCommand_challenge reads
                    // its first payload byte at index 2.
                    bluetoothDoCommand_challenge(convertCharsToBytes(messageReceived));
                } else {
                    // A PROTOCOL reply returns its payload, which must be 1 or 4 bytes long; any
                    // other length reports error 222 and gives version 0.
                    digidownProtocolVersion = convertCharArrayToInt(messageReceived);
                    listener.updateActivity();
                    Log.w(TAG, "Digidown Protocol Ver: " + digidownProtocolVersion);
                }
                break;
            // Finishing the previous task is reported before the next one is read; on the first
            // call currentTask is 0 and no report is sent.
            case DD_INCOMAND_NEW_TASK:
                Log.w("upload", "got in DD_INCOMAND_NEW_TASK");
                if (currentTask != 0) {
                    writeLine(currentTask, DD_OUTCOMAND_TASKCOMPLETE);
                }
                char[] task = readLineAsChars('\uffff');
                if (task == null) break;
                currentTask = task[0];
                Log.w("upload", "task = " + currentTask);
                Log.w(TAG, "task = " + currentTask);
                break;
            case DD_INCOMAND_PING:
                writeLine(DD_OUTCOMAND_LINEOK, DD_OUTCOMAND_PING);
                // The ping answer is read as the protocol version, after which the first task is
                // fetched at once.
                digidownProtocolVersion = readLineAsInt(DD_INCOMAND_PING);
                listener.bluetoothConnected();
                getTask();
                break;
            case DD_INCOMAND_DD_SOFT_VER:
                versionDDI = readLineAsString(DD_INCOMAND_DD_SOFT_VER);
                Log.w(TAG, "Digidown Software Ver: " + versionDDI);
                break;
            case DD_INCOMAND_MSG_TO:
                if (digidownProtocolVersion == DD_PROTOCOL_VER_2) {
                    Log.w("Bluetooth", "UTF-16 Encoding");

                    // For version 2 the payload bytes are decoded as UTF-16LE, so each character
                    // takes two bytes, low byte first.
                    byte[] tempbytes = readLineAsBytes(DD_INCOMAND_MSG_TO, DD_OUTCOMAND_LINEOK, 0);
                    if (tempbytes == null) break;
                    try {
                        temp = new String(tempbytes, 0, tempbytes.length, StandardCharsets.UTF_16LE);
                    } catch (Exception e) {
                        Log.w(TAG, "error: " + e);
                        e.getStackTrace();
                    }

                    toAddress = temp;
                } else if (digidownProtocolVersion == DD_PROTOCOL_VER_1) {
                    Log.w("Bluetooth", "UTF-8 Encoding");
                    temp = readLineAsString(DD_INCOMAND_MSG_TO);

                    toAddress = temp;
                }
                break;
            case DD_INCOMAND_NUM_FILE:
                // A 1-byte payload gives the count directly; a 4-byte payload is read
                // little-endian.
                numberOfFiles = readLineAsInt(DD_INCOMAND_NUM_FILE);
                break;
            case DD_INCOMAND_MSG_SUBJ:
                // Subject and body are read and acknowledged but not stored. The body is the last
                // session value, so the address check runs right after it.
                readLineAsString(DD_INCOMAND_MSG_SUBJ);
                break;
            case DD_INCOMAND_MSG_MSG:
                readLineAsString(DD_INCOMAND_MSG_MSG);
                quitStatus = 2;
                Log.w(TAG, "c55 quitStatus: " + quitStatus);
                statusByte = DD_INCOMAND_DO_SETUP;
                bluetoothDoCommand_setup();
                break;
            case DD_INCOMAND_FILE_SIZE:
                Log.w(TAG, "Getting files size");
                // Four bytes, little-endian: 0x50, 0xC3, 0x00, 0x00 gives 80 + 0xC3*256 = 50000.
                fileSize = readLineAsInt(DD_INCOMAND_FILE_SIZE);
                Log.w(TAG, "File size: " + fileSize);

                break;
            case DD_INCOMAND_FILE_NAME:
                if (digidownProtocolVersion == DD_PROTOCOL_VER_2) {

                    Log.w("Bluetooth", "UTF-16 Encoding");
                    byte[] tempbytes = readLineAsBytes(DD_INCOMAND_FILE_NAME, DD_OUTCOMAND_LINEOK, 0);
                    if (tempbytes == null) break;
                    Log.w("Bluetooth", "Bytes: " + debugAsHex(tempbytes));
                    temp = new String(tempbytes, 0, tempbytes.length, StandardCharsets.UTF_16LE);
                    Log.w("Bluetooth", "name: " + temp);
                    Log.w("Bluetooth", "getBytes(UTF-8): " + debugAsHex(temp.getBytes(StandardCharsets.UTF_8)));
                    Log.w("Bluetooth", "getBytes(UTF-16LE): " + debugAsHex(temp.getBytes(StandardCharsets.UTF_16LE)));

                    fileName = temp;

                } else if (digidownProtocolVersion == DD_PROTOCOL_VER_1) {
                    Log.w("Bluetooth", "UTF-8 Encoding");
                    temp = readLineAsString(DD_INCOMAND_FILE_NAME);
                    fileName = temp;
                }
                break;
            case DD_INCOMAND_FILE_DATA:
                // A failed read gives an empty string, which still reaches
                // bluetoothFileProcessBytes and counts as a loop.
                fileDataString = new StringBuffer(readLineAsString(DD_INCOMAND_FILE_DATA));
                char chars[] = new char[fileDataString.length()];
                for (int i = 0; i < fileDataString.length(); i++) {
                    chars[i] = (char) fileDataString.charAt(i);
                }
                bluetoothFileProcessBytes();
                break;
            case DD_INCOMAND_FILE_EOF:
                //Close the file.
                readLineAsString(DD_INCOMAND_FILE_EOF);
                // quitStatus 2 tells fileUpload to set it back to 1 before the next task.
                quitStatus = 2;
                Log.w(TAG, "c7 quitStatus: " + quitStatus);
                break;
            case (char) DDI_INCOMAND_FILE_DATA:
                Log.w(TAG, "in DIGI_T_FILE_DATA");
                try {
                    fileDataString = new StringBuffer();
                    // DDIgetData sends the request and leaves the reply in DDIreadBuffer, which is
                    // taken whole as the block.
                    DDIgetData();
                    fileDataString.append(DDIreadBuffer);

                    bluetoothFileProcessBytes();
                } catch(Exception e) {
                    Log.w(TAG, "ERROR: " + e);
                    errorHandler(222, "ERROR_BT_GENERAL");
                }
                break;
            case (char) DDI_INCOMAND_FILE_EOF:
                 Log.w(TAG, "in DIGI_T_FILE_DATA_LAST");
                 try {
                     fileDataString = new StringBuffer();
                     // Only the bytes of the final block are kept. For fileSize 50000 and 214
                     // loops that is 50000 - 213*234 = 158 bytes; a shorter reply throws, which is
                     // reported as error 222.
                     int lastIndexCount = fileSize - (fileTotalLoops - 1) * 234;
                     DDIgetData();
                     for (int i = 0; i < lastIndexCount; i++) {
                         fileDataString.append(DDIreadBuffer[i]);
                     }

                     bluetoothFileProcessBytes();
                 } catch (Exception e) {
                     Log.w(TAG, "ERROR: " + e);
                     errorHandler(222, "ERROR_BT_GENERAL");
                 }
        }
    }

    void getTask() {
        Log.w(TAG, "Getting Task");
        getVariable(DD_INCOMAND_NEW_TASK);
    }

    /**
     * Order: address, file count, subject, body. The body case runs bluetoothDoCommand_setup, the
     * only code here that sets addressError.
     */
    private void getSessionSettings() {
        getVariable(DD_INCOMAND_MSG_TO);
        if (!addressError) {
            getVariable(DD_INCOMAND_NUM_FILE);
            getVariable(DD_INCOMAND_MSG_SUBJ);
            getVariable(DD_INCOMAND_MSG_MSG);
        }
    }

    /**
     * The size is read before the name; bluetoothDoCommand_file later splits the file by fileSize.
     */
    public void getFileSettings() {
        getVariable(DD_INCOMAND_FILE_SIZE);
        getVariable(DD_INCOMAND_FILE_NAME);
    }

    public void getFileBytes() {
        getVariable(DD_INCOMAND_FILE_DATA);
    }

    public void getFileEnd() {
        getVariable(DD_INCOMAND_FILE_EOF);
    }

    /**
     * Both DDI wrappers go through getVariable, which stores the block through
     * bluetoothFileProcessBytes.
     */
    public void getFileBytesDDI() {
        getVariable((char) DDI_INCOMAND_FILE_DATA);
    }

    public void getFileEndDDI() {
        getVariable((char) DDI_INCOMAND_FILE_EOF);
    }

    /**
     * Returns the static status of the last frame read by any instance.
     */
    public static char getStatusByte() {
        return statusByte;
    }

    /**
     * Splits the file into loops of 234 bytes and parts of at most 88 loops.
     */
    private void bluetoothDoCommand_file() {
        // A size of zero or less would make partTotalNumber 0 and the division below fail, so the
        // counters are cleared and error 222 is reported.
        if (fileSize <= 0) {
            Log.w(TAG, "Invalid file size: " + fileSize);
            fileTotalLoops = 0;
            partTotalNumber = 0;
            partCurrentLoop = 0;
            fileCurrentLoop = 0;
            errorHandler(222, "ERROR_BT_GENERAL");
            return;
        }
        // fileSize 50000: 213 full loops plus a 158-byte rest gives 214 loops, 214/88 rounds up to
        // 3 parts, and 214/3 rounds up to 72 loops per part, so parts are evened out rather than
        // filled to 88.
        fileTotalLoops = fileSize / 234;
        if ((fileSize % 234) != 0) {
            fileTotalLoops++;
        }
        partTotalNumber = fileTotalLoops / 88;
        if ((fileTotalLoops % 88) != 0) {
            partTotalNumber++;
        }
        loopsPerHttpComm = fileTotalLoops / partTotalNumber;
        if ((fileTotalLoops % partTotalNumber) != 0) {
            loopsPerHttpComm++;
        }

        Log.w(TAG, "loopsPerHttpComm set to " + loopsPerHttpComm);

        partCurrentNumber = 1;

        // With one part, its progress total is the whole file.
        if (partTotalNumber == 1) {
            partTotalLoops = fileTotalLoops;
        } else {
            partTotalLoops = loopsPerHttpComm;
        }

        Log.w(TAG, "[File] Name = " + fileName + " | Loops = " + fileTotalLoops + " | Parts = " + partTotalNumber + " | Size = " + fileSize);
        partCurrentLoop = 0;
        fileCurrentLoop = 0;
        // Only the classic path fetches the first block here; fileUploadDDI fetches every DDI
        // block in its own loop.
        if (!isConnectedDeviceDDI()) {
            getFileBytes();
        }
    }

    /**
     * An invalid address sets addressError and reports error 117. A file count outside 1..255
     * becomes -1 but is otherwise accepted.
     */
    private void bluetoothDoCommand_setup() {

        if (!validateEmailAddress(toAddress)) {

            Log.w(TAG, "Invalid email address");
            addressError = true;
            errorHandler(117, "Invalid to email address");

        } else {
            if ((numberOfFiles < 1) || (numberOfFiles > 255)) {
                numberOfFiles = -1;
                Log.w(TAG, "Digidown sent an invalid number of files!");
            }

            Log.w(TAG, "[Session] #Files = " + numberOfFiles + "" + toAddress);
        }
    }

    /**
     * Setup sets quitStatus 1 and reads the session values. The single-file task tells the
     * listener which file comes next and reads its size and name. Close sets quitStatus 0 and
     * reports the upload complete. Any other task reports error 116, which stops the fileUpload
     * loop.
     */
    public void bluetoothTask(char task) {
        listener.log("Got Task: (0x" + Integer.toHexString(task) + ")");
        switch (task) {
            case DD_INCOMAND_DO_SETUP:
                quitStatus = 1;
                getSessionSettings();
                break;
            case DD_INCOMAND_DO_SING_FILE:
                listener.log("NumberOfFiles = " + numberOfFiles + " | CurrentFile = " + currentNumberOfFile);
                listener.bluetoothfileDetails(currentNumberOfFile, numberOfFiles);
                getFileSettings();
                break;
            case DD_INCOMAND_DO_CLOSE:
                quitStatus = 0;
                listener.ddBlueUI(RDLDetailState.UPLOAD_COMPLETE);
                break;
            default:
                errorHandler(116, "error_bt_general");
                listener.log("General Error 116 - currentTask = " + task);
                break;
        }
        listener.log("Finished Task");
    }

    /**
     * Each resource is closed on its own, so a failure on one is logged and the others still
     * close.
     */
    public void close() {
        listener.log("Close connection");
        if (rawOutputStream != null) {
            try {
                rawOutputStream.close();
            } catch (IOException e) {
                listener.log("Close Outputstream Error: " + ExceptionHelper.getStackTrace(e));
            }
        }

        if (rawInputStream != null) {
            try {
                rawInputStream.close();
            } catch (IOException e) {
                listener.log("Close Inputstream Error: " + ExceptionHelper.getStackTrace(e));
            }
        }

        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                listener.log("Close BT Socket Error: " + ExceptionHelper.getStackTrace(e));
            }

        }
        listener.log("Connection closed");
    }

    /**
     * Passes the challenge to the listener; an empty message reads the next challenge from the device.
     */
    public void bluetoothDoCommand_challenge(byte[] message) {
        // An empty message reads the next RD_APDU frame. readLineAsChars returns whole frames for
        // RD_APDU and RD_EXIT, so index 2 is the first payload byte.
        if (message.length == 0) {
            challenge = readLineAsBytes(DD_INCOMAND_RD_APDU, DD_OUTCOMAND_LINEOK, 0);
        } else {
            challenge = message;
        }

        if (challenge != null) {
            // An RD_EXIT frame ends the exchange: a first payload byte of 0x0D is reported as
            // error 601, and any other value is passed on as "finished".
            if (getStatusByte() == DD_INCOMAND_RD_EXIT) {
                if (challenge[2] == 0x0D)
                {
                    Log.w(TAG, "Digidown Told us to Shush!");
                    errorHandler("Digidown Told us to Shush!", 601);
                } else {
                    listener.remoteAuthentication(challenge, "finished");
                }
            } else {
                guiUpdateProgressBar(false);
                if (!errorHandlerActivated) {
                    // Active challenges are passed on only while no error has been raised, so the
                    // listener sends no response after a failure.
                    listener.remoteAuthentication(challenge, "active");
                }
            }
        }
    }

    /**
     * Sends the server's response with messageCounterByte in the message slot and then reads the
     * next challenge, so challenge and response alternate until an RD_EXIT frame arrives.
     */
    public void bluetoothDoCommand_response() {
        writeLine(getStatusByte(), messageCounterByte, HttpRemoteAuthentication.response);
        bluetoothDoCommand_challenge(new byte[0]);
    }

    /**
     * Null gives 0 without an error. Four chars are read little-endian: 0x50, 0xC3, 0x00, 0x00
     * gives 50000. If the low four bits of the top byte are set, error 220 is reported, but the
     * value is still returned.
     */
    private int convertCharArrayToInt(final char arr[]) {
        if (arr != null) {
            if (arr.length == 4) {
                if ((arr[3] & 0x0F) != 0) {
                    errorHandler(220, "ERROR_BT_GENERAL");
                    Log.w(TAG, "Error 220");
                }
                return (int) ((arr[0]) +             //byte 0
                        (arr[1] * 256) +       //byte 1
                        (arr[2] * 65536) +      //byte 2
                        (arr[3] * 16777216));           //byte 3
            } else if (arr.length == 1) {
                return (int) (arr[0]);                   //ONE BYTE
            } else {
                errorHandler(222, "ERROR_BT_GENERAL");
                Log.w(TAG, "Error 222");
            }
        }

        return 0;
    }

    /**
     * In DDI mode, chars above 0xFF00 (bytes widened with sign extension, such as 0xFF80) become
     * their low byte. Otherwise chars above 0x100 report error 501 and leave that byte 0.
     */
    private byte[] convertCharsToBytes(char[] charStream){
        byte[] temp;
        if (charStream == null){
            return null;

        } else {
            temp = new byte[charStream.length];
            int i;
            if (DDIconnected) {
                for (i = 0; i < charStream.length; i++) {
                    if (charStream[i] > 0xFF00) {
                        temp[i] = (byte) ((charStream[i]) - 0xFF00);
                    } else if (charStream[i] < 0) {
                        errorHandler(Digidown.context.getResources().getString(R.string.bluetooth_communication_error), 501);
                    } else {
                        temp[i] = (byte) charStream[i];
                    }
                }
            } else {
                for (i = 0; i < charStream.length; i++) {
                    if (charStream[i] > 0x0100 || charStream[i] < 0) {
                        errorHandler(Digidown.context.getResources().getString(R.string.bluetooth_communication_error), 501);
                    } else {
                        temp[i] = (byte) charStream[i];
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Each char becomes two upper-case hex digits and a space. Wider values keep their last two
     * digits, so 0xFF80 prints as "80" and 0x0A as "0A".
     */
    private String debugAsHex(char[] chars) {
        String temp = "";
        String temp2;
        for (int i = 0; i < chars.length; i++) {
            temp2 = Integer.toHexString(chars[i]);
            if (temp2.length() > 6) {
                temp2 = temp2.substring(6);
            }
            if (temp2.length() > 2) {
                temp2 = temp2.substring(2);
            }
            if (temp2.length() == 1) {
                temp = temp + "0" + temp2 + " ";
            } else {
                temp = temp + temp2 + " ";
            }
        }
        temp = temp.toUpperCase(Locale.UK);
        return temp;
    }

    /**
     * Widening bytes to chars sign-extends them (0x80 becomes 0xFF80); the char version trims the
     * result back to two digits.
     */
    private String debugAsHex(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) bytes[i];
        }
        return debugAsHex(chars);
    }

    /**
     * An interrupt is swallowed, so the sleep can end early without any sign to the caller.
     */
    @Override
    void smartSleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    /**
     * The argument is not read; every call sends one INCREMENT_PROG_BAR.
     */
    public void guiUpdateProgressBar(boolean allValues) {
        listener.ddiUI(RDLDetailState.INCREMENT_PROG_BAR);
    }

    /**
     * Only the numeric code is kept. Storing it in btErrorCode is what stops the upload loops.
     */
    private void errorHandler(int errormsg, String copy) {
        this.btErrorCode = errormsg;
        listener.btErrorHandler(errormsg);
    }

    /**
     * Runs after remote authentication completes. It reads status bytes while they are 'D' or 'W',
     * counting blocks, then reads one final frame. It succeeds when the checksum matches and
     * payload bytes 2 and 3 are 'p' and 0x01; either outcome closes the connection.
     */
    public class ReceieveDDIMessages extends AsyncTask<Object, String, Boolean> {
        /**
         * AsyncTask runs this on the UI thread before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            listener.log("Downloading..");
            listener.ddiUI(RDLDetailState.DOWNLOADING);
        }

        @Override
        protected void onCancelled() {
            listener.log("Downloading onCancelled called!");
            close();
        }

        /**
         * Runs off the UI thread, so it only logs and updates the listener; any failed read
         * returns false.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                statusByte = read();
            } catch (Exception e) {
                listener.log("Downloading Error: " + ExceptionHelper.getStackTrace(e));
                return false;
            }
            listener.log("Read: " + Integer.toHexString(statusByte));
            currentDownloadingBlock = 1;

            while ((statusByte == DOWNLOADING) || (statusByte == WAITING)) {
                try {
                    listener.ddiUI(RDLDetailState.DOWNLOADING);
                    statusByte = read();

                    listener.log("Read: " + statusByte + "(" + Integer.toHexString(statusByte) + ")");
                    currentDownloadingBlock++;
                } catch (Exception e) {
                    listener.log("Read Error - (reading while downloading) : " + ExceptionHelper.getStackTrace(e));
                    return false;
                }
            }
            if (!readDBytes.isCancelled()) {
                try {
                    lengthByte = read();
                } catch (Exception e) {
                    listener.log(ExceptionHelper.getStackTrace(e));
                    return false;
                }
                if (lengthByte == 0) {
                    dataBytes = new char[0];
                } else {
                    dataBytes = new char[lengthByte];
                    try {
                        dataBytes = read(lengthByte);
                    } catch (Exception e) {
                        listener.log(ExceptionHelper.getStackTrace(e));
                        return false;
                    }
                }
                try {
                    checksumByte = read();
                } catch (Exception e) {
                    listener.log(ExceptionHelper.getStackTrace(e));
                    return false;
                }
                char[] temp = new char[lengthByte + 3];
                temp[0] = statusByte;
                temp[1] = lengthByte;
                System.arraycopy(dataBytes, 0, temp, 2, dataBytes.length);
                listener.log("StatusByte: " + Integer.toHexString(statusByte) + " LengthByte: " + Integer.toHexString(lengthByte) + " DataBytes: " + debugAsHex(dataBytes) + " Checksum: " + Integer.toHexString(checksumByte));
                if (checksumByte == checkSum(temp)) {
                    listener.log("Message Integrity is Good");
                    // The length test comes first so that short payloads do not cause an index
                    // error.
                    if ((dataBytes.length > 3) && (dataBytes[2] == 'p') && (dataBytes[3] == 0x01)) {
                        listener.log("Download Message successful");
                        //Successfully DOWNLOADED
                        return true;
                    } else {
                        listener.log("Download Message Error");
                        //Download Failure
                        return false;
                    }
                } else {
                    //Corrupted Data
                    return false;
                }
            } else {
                // Returning true after a cancel has no visible effect, because AsyncTask calls
                // onCancelled in place of onPostExecute once a task is cancelled.
                return true;
            }
        }

        /**
         * Runs on the UI thread and closes the connection whatever the result, then reports
         * complete or lost.
         */
        @Override
        protected void onPostExecute(Boolean readDReturn) {
            if (readDReturn) {
                listener.log("Finished Reading 'D' Characters");
                close();
                listener.log("Download completed");
                listener.ddiUI(RDLDetailState.DOWNLOAD_COMPLETE);
                Log.w(TAG, RDLDetailState.DOWNLOAD_COMPLETE.toString());
            } else {
                close();
                listener.log("Download failed");
                listener.ddiUI(RDLDetailState.BT_CONNECTION_LOST);
                Log.w(TAG, RDLDetailState.BT_CONNECTION_LOST.toString());
            }
        }

    }

    /**
     * Announces the firmware file to the DigidownT and sends it in packets of 200 bytes.
     */
    public void sendDDINewFirmwareFile() {
        // First a header is sent (when a length is known), then full 200-byte packets, one final
        // short packet, and a closing command. The device's reply is read after each one.
        listener.log("New Firmware File..");
        byte SOH = 0x40;
        byte messageIndent = (byte) 0xCA;
        char[] temp;
        char[] chars;
        if (DDIUpdateFileLength != 0) {
            messageCountHigh = 0x00;
            messageCountLow = 0x2;
            // Six hex digits, the three length bytes sent below (the fourth is 00).
            String fileLength = String.format("%06x", DDIUpdateFileLength);
            listener.log("File Length - " + fileLength);

            // The reversed string is only logged; the bytes sent are built separately below.
            String fileLengthRev = "" + fileLength.substring(4, 6);
            fileLengthRev += "" + fileLength.substring(2, 4);
            fileLengthRev += "" + fileLength.substring(0, 2);
            listener.log("Reverse FileLength for DDI: " + fileLengthRev);

            // Little-endian with a zero high byte: a length of 0x012345 is sent as 0x45, 0x23,
            // 0x01, 0x00.
            byte[] fileLengthData = new byte[4];
            fileLengthData[0] = (byte) Integer.parseInt(fileLength.substring(4, 6), 16);
            fileLengthData[1] = (byte) Integer.parseInt(fileLength.substring(2, 4), 16);
            fileLengthData[2] = (byte) Integer.parseInt(fileLength.substring(0, 2), 16);
            fileLengthData[3] = (byte) Integer.parseInt("00", 16);

            String fName = serverDDIversion + ".HEX";
            listener.log("FileName: " + fName);

            // The length byte counts the two counter bytes, the name and the four size bytes. A
            // 10-character name gives a 19-byte header with length 16.
            int contentlength = fName.length() + 6;
            byte[] message = new byte[fName.length() + 9];
            message[0] = SOH;
            message[1] = (byte) contentlength;
            message[2] = messageCountHigh;
            message[3] = messageCountLow;
            int i = 0;
            for (i = 0; i < fName.length(); i++) {
                message[4 + i] = (byte) fName.charAt(i);
            }

            int j = 0;
            for (j = 0; j < fileLengthData.length; j++) {
                message[4 + i + j] = (byte) fileLengthData[j];
            }
            int checksumIndex = 4 + i + j;

            // The checksum covers the whole header, with its final slot still 0.
            chars = new char[message.length];
            for (int k = 0; k < chars.length; k++) {
                temp = chars;
                temp[k] = (char) message[k];
            }
            byte checksum = (byte) checkSum(chars);
            message[checksumIndex] = (byte) checksum;

            bt.setCommToDDI(message);
            // action is cleared between queuing the header and reading its reply.
            action = 0;
            bt.getVariableDDI();
        }
        byte startByte = 0x42;
        byte SHUSHK = (byte) 0xAA;

        int i, j;
        int firmwareLength;
        if (DDIupdatedFirmware == null) {
            firmwareLength = 0;
        } else {
            firmwareLength = DDIupdatedFirmware.length;
        }
        // For 1050 bytes: 5 full packets and a final packet of 50 bytes.
        packets = firmwareLength / 200;
        listener.setProgressBarMaxSize(packets);
        int lastPack = firmwareLength - (packets * 200);
        Log.w(TAG, "Last packet will contain : " + lastPack + " bytes");
        int a = 0x00;
        int b = 200;
        byte[] rawFileData = new byte[205];
        messageCountHigh = 0x00;
        messageCountLow = 0x03;
        for (i = 0; i < packets; i++) {
            // When the low counter equals 0xFF it restarts at 0 and the high byte advances, so
            // 0xFF itself is never sent in the low byte.
            if (messageCountLow == (byte) 0xFF) {
                messageCountLow = 0x00;
                messageCountHigh++;
            }
            // Each full packet is 205 bytes: SOH, messageIndent in the length slot, two counter
            // bytes, 200 data bytes and a checksum over the first 204.
            rawFileData[0] = SOH;
            rawFileData[1] = messageIndent;
            rawFileData[2] = messageCountHigh;
            rawFileData[3] = messageCountLow;
            j = 0;
            for (int k = a; k < b; k++) {
                rawFileData[4 + j] = DDIupdatedFirmware[k];
                j++;
            }
            a += 200;
            b += 200;

            chars = new char[204];

            for (int k = 0; k < 204; k++) {
                temp = chars;
                temp[k] = (char) rawFileData[k];
            }
            rawFileData[204] = (byte) checkSum(chars);
            writeLineDDI(rawFileData);
            // The reply's content is not checked. Each packet triggers INCREMENT_PROG_BAR twice,
            // once directly and once through guiUpdateProgressBar.
            readDDILineAsChars();
            listener.ddiUI(RDLDetailState.INCREMENT_PROG_BAR);
            guiUpdateProgressBar(false);
            messageCountLow++;
        }
        byte[] lastMessage = new byte[5 + lastPack];
        lastMessage[0] = SOH;
        // The final packet's length byte counts its data plus the two counter bytes; 50 data bytes
        // give 52 and a 55-byte frame.
        lastMessage[1] = (byte) (lastPack + 2);
        lastMessage[2] = messageCountHigh;
        lastMessage[3] = messageCountLow;
        j = 0;
        // Copying starts right after the last full packet, at i * 200.
        for (int k = i * 200; k < DDIupdatedFirmware.length; k++) {
            lastMessage[4 + j] = DDIupdatedFirmware[k];
            j++;
        }
        chars = new char[5 + lastPack];
        for (int k = 0; k < 5 + lastPack; k++) {
            temp = chars;
            temp[k] = (char) lastMessage[k];
        }
        lastMessage[4 + j] = (byte) checkSum(chars);
        writeLineDDI(lastMessage);
        readDDILineAsChars();
        // The closing command uses the same seven-byte layout as DDIgetData: start byte, length 4,
        // two counter bytes, two command bytes and a checksum over the first six.
        lastMessage = new byte[7];
        lastMessage[0] = startByte;
        lastMessage[1] = 0x04;
        lastMessage[2] = messageCountHigh;
        lastMessage[3] = messageCountLow;
        lastMessage[4] = 0x70;
        lastMessage[5] = SHUSHK;
        chars = new char[7];
        for (int k = 0; k < 7; k++) {
            temp = chars;
            temp[k] = (char) lastMessage[k];
        }
        lastMessage[6] = (byte) checkSum(chars);
        writeLineDDI(lastMessage);
        readDDILineAsChars();
    }

    /**
     * Returns the payload of the last message without the four leading bytes, or an empty array on a checksum error.
     */
    public char[] messageNoWrapperDDI() {
        // The frame is rebuilt from the fields of the last read. The result holds lengthByte - 2
        // chars, payload positions 2 onward, so a length of 6 returns 4 chars.
        try {
            char[] temp = new char[lengthByte + 3];
            temp[0] = statusByte;
            temp[1] = lengthByte;
            System.arraycopy(dataBytes, 0, temp, 2, dataBytes.length);
            if (checksumByte == checkSum(temp)) {
                int j = 0;
                // A length below 2 makes this size negative; the exception is caught and an empty
                // array is returned.
                char[] tempBytes = new char[lengthByte - 2];
                for (int i = 4; i < (lengthByte + 2); i++) {
                    tempBytes[j] = temp[i];
                    j++;
                }
                return tempBytes;
            } else {
                listener.log("Checksum is incorrect (DDT)");
            }
        } catch (Exception e) {
            listener.log("MessageNoWrapperDDI() Error: " + ExceptionHelper.getStackTrace(e));
        }
        return new char[0];
    }

    /**
     * resend, set when the device reports 0x2F, writes the stored command again. resendRequest,
     * set after a checksum error, asks the device to repeat, with an exit frame once
     * reSendRequestDDICounter reaches 3. With neither flag set, activity becomes 1.
     */
    public void reSendMessages() {
        if (resend) {
            listener.log("Resend Required");
            getVariableDDI();
        } else {
            if (resendRequest) {
                if (reSendRequestDDICounter < 3) {
                    listener.log("Ask DigidownT to resend last message");
                    // The request carries the current counter, so it names the message just
                    // answered.
                    byte messageHigh = messageCountHigh;
                    byte messageLow = messageCountLow;
                    byte[] message = new byte[7];
                    message[0] = (byte) DIGI_I_REQUEST;
                    message[1] = 0x04;
                    message[2] = messageHigh;
                    message[3] = messageLow;
                    message[4] = RE_SEND_REQUEST;
                    message[5] = (byte) 0xFF;
                    char[] temp = new char[]{
                            (char) message[0],
                            (char) message[1],
                            (char) message[2],
                            (char) message[3],
                            (char) message[4],
                            (char) message[5]};
                    message[6] = (byte) checkSum(temp);
                    setCommToDDI(message);
                    getVariableDDI();
                } else {
                    listener.log("Exceeded 3 Attempts");
                    byte[] message = new byte[7];
                    message[0] = (byte) DIGI_I_EXIT;
                    message[1] = 0x04;
                    message[2] = messageCountHigh;
                    message[3] = messageCountLow;
                    message[4] = 0x7F;
                    message[5] = (byte) 0x80;
                    char[] temp = new char[]{
                            (char) message[0],
                            (char) message[1],
                            (char) message[2],
                            (char) message[3],
                            (char) message[4],
                            (char) message[5]};
                    message[6] = (byte) checkSum(temp);
                    setCommToDDI(message);
                    getVariableDDI();
                    listener.log("Resend Error");
                    // Also reports RE_SEND_ERROR after sending the exit frame, so the UI reports
                    // the resend failure.
                    listener.ddiUI(RDLDetailState.RE_SEND_ERROR);
                    Log.w(TAG, RDLDetailState.RE_SEND_ERROR.toString());
                }
            } else {
                listener.log("Re-Send not Requested");
                activity = 1;
            }
        }
    }

    /**
     * Compares the text after the first two characters of each version. In the hex branch,
     * "XX0120" against "XX0110" gives 288 > 272, so the dialog opens and true is returned. An
     * unparsable remote version sets the server value to 0, so no update is offered.
     */
    public boolean compareDDIversions(String remoteDDIVersion) {
        if (serverDDIversion != null) {
            if (remoteDDIVersion != null) {
                int digiVersion;
                if (serverDDIversion.substring(2).matches("") && remoteDDIVersion.substring(2).matches("")) {
                    digiVersion = Integer.parseInt(serverDDIversion.substring(2));
                    try {//If version not recognised therefore update required
                        currentDigiVersion = Integer.parseInt(remoteDDIVersion.substring(2));
                    } catch (Exception e) {
                        currentDigiVersion = 99999999;
                        digiVersion = 0;
                    }
                } else {
                    digiVersion = Integer.parseInt(serverDDIversion.substring(2), 16);
                    try {
                        currentDigiVersion = Integer.parseInt(remoteDDIVersion.substring(2), 16);
                    } catch (Exception e) {
                        currentDigiVersion = 99999999;
                        digiVersion = 0;
                    }
                }

                if (digiVersion > currentDigiVersion) {
                    listener.ddiDownloadDialog();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a zero-length array through writeLineDDI; no reply is read here.
     */
    public void cancelTachographDownloadInProg() {
        byte[] message = new byte[]{};
        writeLineDDI(message);
    }

    /**
     * The stored command is returned as is, not a copy.
     */
    public byte[] getCommToDDI() {
        return DDIwriteBuffer;
    }

    /**
     * The array is kept by reference and written on each later getVariableDDI call, until it is
     * replaced.
     */
    public void setCommToDDI(byte[] writeBuffer) {
        DDIwriteBuffer = writeBuffer;
    }

    public void setConnectedDeviceDDI(boolean isDDI) {
        DDIconnected = isDDI;
    }

    public boolean isConnectedDeviceDDI() {
        return DDIconnected;
    }

    /**
     * Requests the next block of file data from the DigidownT.
     */
    public void DDIgetData() {
        // The counter advances before the request is built, in the same way as the firmware
        // packets.
        if (messageCountLow == (byte) 0xFF) {
            messageCountLow = 0x00;
            messageCountHigh++;
        }

        Log.w(TAG, "MessageCount(1): " + messageCountHigh + " MessageCount(2): " + messageCountLow);
        // Request layout: start byte 0x42, length 4, two counter bytes, 0x20, 0xFF and a checksum
        // over the first six. readDDILineAsChars logs the upload when a 0x82 reply carries that
        // same 0x20, 0xFF pair.
        byte[] temp = new byte[7];
        byte SOH = (byte) 0x42;
        temp[0] = SOH;
        temp[1] = 0x04;
        temp[2] = messageCountHigh;
        temp[3] = messageCountLow;
        temp[4] = 0x20;
        temp[5] = (byte) 0xFF;
        char[] messageCheckSum = new char[6];

        for (int i = 0; i < 6; i++) {
            messageCheckSum[i] = (char) temp[i];
        }
        temp[6] = (byte) checkSum(messageCheckSum);
        setCommToDDI(temp);
        bt.getVariableDDI();

        // Advanced after the send, so each block request uses a new counter value.
        messageCountLow++;
    }

    /**
     * Unlike writeLine, no null check is made here. An IOException is only logged, so callers go
     * on to read a reply even when the write failed.
     */
    public void writeLineDDI(byte[] message) {
        try {
            rawOutputStream.write(message);
            rawOutputStream.flush();
            listener.log("Bytes Send: " + debugAsHex(message));
        } catch (IOException e) {
            listener.log("Bytes Send Error: " + ExceptionHelper.getStackTrace(e));
        }
    }

    /**
     * Sends the server text as one byte per char: 0x40, length (text + 2), the remAuth counter,
     * the text, then a checksum. "DONE" gives a 9-byte frame with length 6. An empty text is not
     * sent; it only reports UPLOAD_ERROR.
     */
    public void serverResponseToDDI(String message) {
        byte[] temp;
        if (remAuthCountLow == (byte) 0xFF) {
            remAuthCountHigh++;
            remAuthCountLow = 0x00;
        }
        byte SOH = 0x40;

        try {
            if (message.equals("")) {
                error = Digidown.context.getResources().getString(R.string.unable_to_contact_server);
                listener.ddiUI(RDLDetailState.UPLOAD_ERROR);
            } else {
                temp = new byte[message.length() + 5];
                temp[0] = SOH;
                temp[1] = (byte) (message.length() + 2);
                temp[2] = remAuthCountHigh;
                temp[3] = remAuthCountLow;

                int j = 0;
                for (int i = 0; i < message.length(); i++) {
                    temp[4 + i] = (byte) message.charAt(i);
                    j++;
                }
                char[] messageCheckSum = new char[message.length() + 4];
                for (int i = 0; i < (message.length() + 4); i++) {
                    messageCheckSum[i] = (char) temp[i];
                }
                temp[4 + j] = (byte) checkSum(messageCheckSum);

                byte[] bytesToSend = new byte[message.length() + 5];
                for (int i = 0; i < bytesToSend.length; i++) {
                    bytesToSend[i] = temp[i];
                }

                Log.w(TAG, "Sending message to DigidownI(RA): " + debugAsHex(bytesToSend));

                if (rawOutputStream != null) {
                    rawOutputStream.write(bytesToSend);
                    rawOutputStream.flush();
                    Log.w(TAG, "Phone Sent: (DDI)     " + debugAsHex(bytesToSend));
                    // The counter advances only after a successful write, so a failed send reuses
                    // the same value next time.
                    remAuthCountLow++;
                } else {
                    throw new Exception();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "DDI write Exception: " + e.getMessage());
        }

        Thread.yield();
    }

    /**
     * Closes the connection if no byte arrives within 25 seconds.
     */
    private TimerTask setReadTimer() {
        // Only the first byte of a message is timed. If it does not arrive in 25 seconds, close()
        // ends the blocked read with an exception, which readDDILineAsChars records as a lost
        // connection.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                listener.log("Read-Timeout!");
                close();
            }
        };
        timer.schedule(task, TimeUnit.SECONDS.toMillis(25));

        return task;
    }

    /**
     * Clears the resend flags and the error text, then reads one frame. It returns an empty array
     * for a busy device, a checksum error, a resend request or the end of authentication.
     * Otherwise it returns the payload trimmed according to status and action, and it updates the
     * UI along the way.
     */
    public char[] readDDILineAsChars() {
        resend = false;
        resendRequest = false;
        error = "";
        statusByte = 0x00;
        lengthByte = 0x00;
        try {
            timerTask = setReadTimer();
            statusByte = read();
            timerTask.cancel();
            // Continuation bytes are skipped without restarting the timer.
            while (statusByte == (char) 0x43) { //'C': keep reading
                statusByte = read();
                listener.log("Continue 'C' Received..");
            }

            //Test for Download or Waiting
            if ((statusByte == 0x44) || (statusByte == 0x57)) {
                // Status 0x44 or 0x57 means the unit is busy; the error text is set and the UI is
                // told to cancel the download in progress.
                try {
                    error = Digidown.context.getString(R.string.tachograph_is_busy);
                    listener.log("Tachograph is busy (Downloading or Waiting)");
                    listener.ddiUI(RDLDetailState.CANCEL_DOWNLOAD_IN_PROG);
                    return new char[0];
                } catch (Exception e) {
                    listener.log(ExceptionHelper.getStackTrace(e));
                }
            }

            lengthByte = read();

            if (lengthByte != 0) {
                dataBytes = new char[lengthByte];
                dataBytes = read(lengthByte);
            } else {
                dataBytes = new char[0];
            }

            checksumByte = read();
            char[] temp = new char[lengthByte + 3];
            temp[0] = statusByte;
            temp[1] = lengthByte;
            System.arraycopy(dataBytes, 0, temp, 2, dataBytes.length);

            if (checksumByte == checkSum(temp)) {
                listener.log("Received Data Integrity is OK");
            } else {
                listener.log("Checksum Error: (0x" + Integer.toHexString(checksumByte) + "" + Integer.toHexString(checkSum(dataBytes)) + ")");
                // A checksum error only sets resendRequest; reSendMessages then asks the device to
                // repeat.
                resendRequest = true;
                return new char[0];
            }

            if (statusByte == DIGI_I_EXIT) {
                listener.log("81 " + Integer.toHexString(lengthByte) + " " + debugAsHex(dataBytes));
                // Payload bytes 2 and 3 of 0x60, 0xFF mark completed authentication and start the
                // background reader that waits for the download.
                if ((dataBytes[2] == (char) 0x60) && (dataBytes[3] == (char) 0xFF)) {
                    error = "";
                    listener.ddiUI(RDLDetailState.AUTHENTICATION_COMPLETE);
                    listener.log("Remote Authentication completed");
                    // executeOnExecutor with THREAD_POOL_EXECUTOR exists from API 11 and lets the
                    // task run beside other AsyncTasks; older versions use execute.
                    if (currentapiVersion >= 11) {
                        readDBytes = new ReceieveDDIMessages();
                        readDBytes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        readDBytes = new ReceieveDDIMessages();
                        readDBytes.execute();
                    }
                    return new char[0];
                }
                if (dataBytes[2] == 0x7F) {
                    listener.log("ERROR: Task Failure (0x7F)");
                    // Task failure: the code in payload byte 3 is turned into text by
                    // getNegativeMessage, then the connection is closed.
                    error = getNegativeMessage(dataBytes[3], '7');
                    listener.log("Error Message: " + error);
                    actionMessage = "";
                    listener.ddiUI(RDLDetailState.AUTHENTICATION_FAILURE);
                    close();
                    return new char[0];
                } else {
                    // Action 5 drops the first four payload chars and action 6 the first five plus
                    // all spaces, then both are trimmed. For other actions, contains("") is true
                    // for any string, so the wrapper-free payload is returned.
                    if (action == 5) {
                        return new String(dataBytes).substring(4).trim().toCharArray();
                    } else if (action == 6) {
                        return new String(dataBytes).substring(5).replace(" ", "").trim().toCharArray();
                    } else {
                        char[] nowrapper = messageNoWrapperDDI();
                        if (new String(nowrapper).contains("")) {
                            return nowrapper;
                        }
                    }
                }
            }
            if (statusByte == DIGI_I_REQUEST) {
                listener.log("82 " + Integer.toHexString(lengthByte) + " " + debugAsHex(dataBytes));
                // The 0x20, 0xFF acknowledgement only logs and falls through, returning the raw
                // payload at the end.
                if (dataBytes[2] == 0x20 && dataBytes[3] == (char) 0xFF) {
                    listener.log("File is being uploaded to DigidownT");
                } else if (dataBytes[2] == (char) 0x2F) {
                    error = getNegativeMessage(dataBytes[3], '2');

                    listener.log("Error: status Byte is 0x82: " + error);

                    // A 0x2F answer sets resend, so reSendMessages writes the stored command
                    // again.
                    resend = true;
                    return new char[0];
                }
            }
            if (statusByte == 0x80) {
                return messageNoWrapperDDI();
            }
        } catch (Exception e) {
            listener.log("BT Connection must be closed (read)");
            BluetoothConnException = true;
        }
        // Other statuses, and the exception path, return whatever dataBytes holds, which can still
        // be the previous frame after an early failure.
        return dataBytes;
    }

    /**
     * Reason '2' always gives the generic authentication error; reason '7' maps known codes and
     * falls back to it; any other reason gives an empty string. A failed resource lookup returns
     * "ERROR".
     */
    public String getNegativeMessage(char code, char reason) {
        try {
            String message = "";

            if (reason == '2') {
                message = Digidown.context.getResources().getString(R.string.remote_authentication) + " " + Digidown.context.getResources().getString(R.string.error);
            } else if (reason == '7') {
                listener.log("databytes[3] = 0x" + Integer.toHexString(code));
                switch (code) {
                    case (char) 0x80:
                        message = Digidown.context.getResources().getString(R.string.transmission_error);          //Transmission Error
                        break;
                    case (char) 0xFA:
                        message = Digidown.context.getResources().getString(R.string.no_driver_card_in_tachograph);
                        break;
                    case (char) 0x90:
                        message = Digidown.context.getResources().getString(R.string.no_file_to_upload);           //No File to Upload
                        break;
                    case (char) 0x86:
                        message = Digidown.context.getResources().getString(R.string.bt_com_try_reset_digidown);
                        break;
                    case (char) 0x50:
                        message = Digidown.context.getResources().getString(R.string.company_card_required_by_tachograph);
                        break;
                    default:
                        message = Digidown.context.getResources().getString(R.string.remote_authentication) + " " + Digidown.context.getResources().getString(R.string.error);
                        break;
                }
            }
            listener.log(message);
            return message;
        } catch (Exception e) {
            listener.log("Error: " + ExceptionHelper.getStackTrace(e));
            return "ERROR";
        }
    }


    /**
     * Expects DDIreadBuffer to hold the file header from an earlier getVariableDDI: four size
     * bytes and then the name. It then fetches blocks until one before the last, fetches the last
     * through the EOF case, and reports the upload complete.
     */
    void fileUploadDDI() {
            String temp = "";
            toAddress = "";

            messageCountHigh = 0x00;
            messageCountLow = 0x2;
            if (DDIreadBuffer.length > 0) {
                // File size is sent little-endian in the first four bytes
                for (int i = 3; i >= 0; i--) {
                    // Read from byte 3 down to byte 0 as hex pairs: 0x50, 0xC3, 0x00, 0x00 gives
                    // "0000c350", which is 50000.
                    String temp_char = "" + Integer.toHexString(DDIreadBuffer[i]);
                    if (temp_char.length() == 1) {
                        temp = temp + "0" + temp_char;
                    } else {
                        temp = temp + Integer.toHexString(DDIreadBuffer[i]);
                    }
                }
                if (temp.length() > 0) {
                    fileSize = Integer.parseInt(temp, 16);
                    listener.log("File size is: " + fileSize);
                }

                temp = "";
                // The name runs from byte 4 to the second-to-last byte; zero bytes are skipped and
                // the final byte is left out.
                for (int i = 4; i < (DDIreadBuffer.length - 1); i++) {
                    if (DDIreadBuffer[i] != 0x00) //null value
                    {
                        temp = temp + DDIreadBuffer[i];
                    }
                }
                fileName = temp;
                listener.log("FileName is: " + fileName);
                bluetoothDoCommand_file();
                while (getStatusByte() != DIGI_I_EXIT && backBtnNotPressed) {
                    while ((fileCurrentLoop <= fileTotalLoops) && backBtnNotPressed) {
                        // With 214 loops, data requests run while the counter is 0 to 212, giving
                        // 213 blocks, and the EOF request then supplies block 214.
                        if (fileCurrentLoop < (fileTotalLoops - 1)) {
                            getFileBytesDDI();
                            if (BluetoothConnException || btErrorCode != 0) {
                                return;
                            }
                        } else {
                            getFileEndDDI();
                            if (btErrorCode != 0) {
                                return;
                            }
                            //Final Loop
                            listener.log("Final Loop, Getting File End");
                            // After the last block one more DDIgetData is sent, and the method
                            // returns without checking the outer loop again.
                            quitStatus = 2;
                            DDIgetData();
                            fileCurrentLoop++;
                            fileName = "";
                            listener.ddiUI(RDLDetailState.UPLOAD_COMPLETE);
                            Log.w(TAG, RDLDetailState.UPLOAD_COMPLETE.toString());
                            return;
                        }
                    }
                }
            }
            listener.log("File Part Count: " + partCurrentNumber);
    }

    /**
     * Sends the pending DDI command, reads the answer and acts on it according to activity and action.
     */
    void getVariableDDI() {
        // An empty command array writes nothing, so getVariableDDI with new byte[]{} only reads
        // the next reply.
        byte[] message = null;
        if (getCommToDDI() != null) {
            message = getCommToDDI();
            writeLineDDI(message);
        }

        //set boolean to tell read function to use DDI reading
        DDIconnected = true;

        try {
            // The reply is stored both here and in the shared Digidown.lastDDIResponse.
            Digidown.lastDDIResponse = DDIreadBuffer = readDDILineAsChars();
        } catch (Exception e) {
            listener.log("Error: " + ExceptionHelper.getStackTrace(e));
        }

        if (BluetoothConnException) {
            listener.log("Lost DigidownT BT Connection");
            close();
            listener.ddiUI(RDLDetailState.BT_CONNECTION_LOST);
            Log.w(TAG, RDLDetailState.BT_CONNECTION_LOST.toString());
        } else {
            String temp;
            listener.log("State = " + activity);
            switch (activity) {
                case 0:
                    // During activity 0, a non-empty reply marks a single file to transfer; an
                    // empty one goes to reSendMessages.
                    if ((DDIreadBuffer != null) && (DDIreadBuffer.length != 0)) {
                        currentNumberOfFile = 1;
                        numberOfFiles = 1;
                    } else {
                        reSendMessages();
                    }
                    break;
                case 1:
                    if ((DDIreadBuffer != null) && (DDIreadBuffer.length != 0)) {
                        listener.log("Read results: " + new String(DDIreadBuffer));
                        listener.log("Action: " + action);
                        switch (action) {
                            case 1:
                                temp = new String(DDIreadBuffer);
                                versionDDI = temp;
                                listener.log("DDI Version is: " + versionDDI);
                                if (!compareDDIversions(versionDDI)) {
                                    action = 0;
                                    listener.ddiUI(RDLDetailState.DIGIDOWNT_CONNECTED);
                                    listener.log(RDLDetailState.DIGIDOWNT_CONNECTED.toString());
                                }
                                break;
                            case 2:
                                // Action 2 resets the remote authentication counter before the
                                // first server response, then hands the challenge to the listener.
                                remAuthCountHigh = 0x00;
                                remAuthCountLow = 0x00;
                                activity = 1;
                                listener.remoteAuthenticationDDI(DDIreadBuffer);
                                action = 0;
                                break;
                            case 4:
                                sendDDINewFirmwareFile();
                                break;
                            case 5:
                                VIN_POST = new String(DDIreadBuffer);
                                listener.log("Tacho VIN: " + VIN_POST);
                                // Actions chain: 5 stores the VIN and moves to 6, 6 stores the VRN
                                // and moves to 1, and 1 checks the version. Each step waits one
                                // second, clears the pending command and reads the next reply.
                                action = 6;
                                smartSleep(1000);
                                setCommToDDI(new byte[]{});
                                getVariableDDI();
                                break;
                            case 6:
                                VRN_POST = new String(DDIreadBuffer);
                                listener.log("Tacho VRN: " + VRN_POST);
                                action = 1;
                                smartSleep(1000);
                                setCommToDDI(new byte[]{});
                                getVariableDDI();
                                break;
                        }
                    } else {
                        reSendMessages();
                    }
                    break;
                case 2:
                    if ((DDIreadBuffer != null) && (DDIreadBuffer.length != 0)) {
                        // Connected is reported before the action is checked; each ping result is
                        // passed to the listener and the connection is then closed.
                        listener.ddiUI(RDLDetailState.DIGIDOWNT_CONNECTED);
                        Log.w(TAG, RDLDetailState.DIGIDOWNT_CONNECTED.toString());
                        switch (action) {
                            case 7: //PING
                                listener.log("PING - Read results : " + new String(DDIreadBuffer));
                                listener.ddiPingResult(RDLDetailState.PING_RESPONSE, new String(DDIreadBuffer));
                                close();
                                break;
                            case 8: //PING DRIVER
                                listener.log("PING DRIVER - Read results : " + new String(DDIreadBuffer));
                                listener.ddiPingResult(RDLDetailState.PING_DRIVER_RESPONSE, new String(DDIreadBuffer));
                                close();
                                break;
                            case 9: //PING CAN SETTINGS
                                listener.log("PING CAN2 SETTINGS - results: " + debugAsHex(DDIreadBuffer));
                                listener.ddiPingResult(RDLDetailState.PING_CAN2_SETTINGS_RESPONSE, new String(DDIreadBuffer));
                                close();
                                break;
                            case 5: //PING VIN
                                listener.log("PING VIN - Read results : " + new String(DDIreadBuffer));
                                listener.ddiPingResult(RDLDetailState.PING_VIN_RESPONSE, new String(DDIreadBuffer));
                                close();
                                break;
                            case 6: //PING VRN
                                listener.log("PING VRN - Read results : " + new String(DDIreadBuffer));
                                listener.ddiPingResult(RDLDetailState.PING_VRN_RESPONSE, new String(DDIreadBuffer));
                                close();
                                break;
                        }
                    } else {
                        reSendMessages();
                    }
            }
        }
    }

    /**
     * Only an empty message reads a new reply; a non-empty one just skips the read, and the
     * existing DDIreadBuffer is forwarded. With no reply, a set resend flag and a non-empty ref,
     * the last response is sent again; with no resend flag the attempt counts as an authentication
     * failure.
     */
    public void bluetoothDoCommand_challenge_DDI(byte[] message, String reference) {
        if (backBtnNotPressed) {
            if (message.length == 0) {
                char[] temp = readDDILineAsChars();
                if (temp != null) {
                    DDIreadBuffer = temp;
                }
            }
            if ((DDIreadBuffer != null) && (DDIreadBuffer.length > 0)) {
                listener.remoteAuthenticationDDI(DDIreadBuffer);
            } else {
                if (!reference.equals("") && (resend)) {
                    Log.w(TAG, "resending last message");
                    bluetoothDoCommand_responseDDI(reference);
                } else {
                    if (!resend) {
                        listener.ddiUI(RDLDetailState.AUTHENTICATION_FAILURE);
                    }
                }
            }
        } else {
            Log.w(TAG, "ERROR");
        }

    }

    /**
     * Forwards the server answer to the DigidownI; FAIL answers are mapped to an error message.
     */
    public void bluetoothDoCommand_responseDDI(String ref) {
        // A "DONE" answer is checked before "FAIL". It is sent, and if the reply is empty with
        // resend set it is sent one more time.
        if (ref.contains("DONE")) {
            serverResponseToDDI(ref);
            char[] ddiResponse = readDDILineAsChars();
            if (ddiResponse.length == 0) {
                if (resend) {
                    serverResponseToDDI(ref);
                }
            }
        } else if (ref.contains("FAIL")) {
            try {
                error = Digidown.context.getResources().getString(R.string.remote_authentication) + " " + Digidown.context.getResources().getString(R.string.error);
                // The digit after "FAIL" selects the error text; "FAIL" with no known digit keeps
                // the generic authentication error.
                if (ref.contains("FAIL0")) {
                    error = Digidown.context.getResources().getString(R.string.unauthorised_device);
                } else if (ref.contains("FAIL1")) {
                    error = Digidown.context.getResources().getString(R.string.vehicle_not_recognised);
                } else if (ref.contains("FAIL2")) {
                    error = Digidown.context.getResources().getString(R.string.digidown_host_is_offline);
                } else if (ref.contains("FAIL3")) {
                    error = Digidown.context.getResources().getString(R.string.digidown_host_is_busy);
                } else if (ref.contains("FAIL4")) {
                    error = Digidown.context.getResources().getString(R.string.digidown_host_is_busy);
                } else if (ref.contains("FAIL5")) {
                    error = Digidown.context.getResources().getString(R.string.card_is_busy);
                } else if (ref.contains("FAIL7")) {
                    error = Digidown.context.getResources().getString(R.string.card_error);
                } else if (ref.contains("FAIL6")) {
                    error = Digidown.context.getResources().getString(R.string.remote_authentication) + " " + Digidown.context.getResources().getString(R.string.error);
                } else if (ref.contains("FAIL8")) {
                    error = Digidown.context.getResources().getString(R.string.remote_authentication) + " " + Digidown.context.getResources().getString(R.string.error);
                } else if (ref.contains("FAIL9")) {
                    error = Digidown.context.getResources().getString(R.string.remote_authentication) + " " + Digidown.context.getResources().getString(R.string.error);
                }
            } catch (Exception e) {

                Log.w(TAG, "Error" + e);
                error = Digidown.context.getResources().getString(R.string.unable_to_contact_server);
            }
            String errorMessage = error;
            // Ten-byte frame: 0x40, length 7, the DDI message counter, four fixed bytes, the fifth
            // character of ref (for example '3' for "FAIL3"), then a checksum over the first nine.
            byte[] message = new byte[10];
            message[0] = (byte) 0x40;
            message[1] = (byte) 0x07;
            byte messageHigh = messageCountHigh;
            byte messageLow = messageCountLow;

            message[2] = (byte) messageHigh;
            message[3] = (byte) messageLow;
            message[4] = (byte) 0x46;
            message[5] = (byte) 0x41;
            message[6] = (byte) 0x49;
            message[7] = (byte) 0x4C;
            message[8] = (byte) ref.charAt(4);
            char[] temp = new char[]{
                    (char) message[0],
                    (char) message[1],
                    (char) message[2],
                    (char) message[3],
                    (char) message[4],
                    (char) message[5],
                    (char) message[6],
                    (char) message[7],
                    (char) message[8]};
            message[9] = (byte) checkSum(temp);

            setCommToDDI(message);
            bt.getVariableDDI();
            // The chosen text is restored after the reply is read, so it is the text shown with
            // AUTHENTICATION_FAILURE.
            error = errorMessage;
            listener.ddiUI(RDLDetailState.AUTHENTICATION_FAILURE);
        } else {
            // Any other answer is forwarded when a DDI device is connected, and the next challenge
            // is read with ref kept, so a resend can repeat this answer.
            if (backBtnNotPressed) {
                guiUpdateProgressBar(false);
                if (DDIconnected) {
                    serverResponseToDDI(ref);
                }
                bluetoothDoCommand_challenge_DDI(new byte[0], ref);
            } else {
                Log.w(TAG, "Back Btn was pressed");
            }
        }
    }

}
