/*
 * Holds the remote download's shared state in static fields that other classes read and write: the
 * Bluetooth adapter, socket and streams, file and part counters, HTTP status and the app mode,
 * along with constants for modes, request kinds and status codes. The instance methods supply a
 * per-process session number that also picks the upload URL, load and check the sender's email
 * details, compute an 8-bit checksum, wait on the HTTP status and store the mode. The static
 * context must be set before setEmailDetails, mode or getAppMode run. getAppMode has to run before
 * the first getSession call, or the chosen URL will not match the stored mode.
 */
package ch.dornevik.xmobile.remotedownload;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLState;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class Digidown {

    public static final int BLUETOOTH_SEARCH = 1;
    public static final int REQUEST_ENABLE_BT = 2;

    public static final String DIGIDOWN = "Digidown";
    public static final String DIGIDOWN_BLUE = "Digidown Blue";
    public static final String DIGIDOWN_CR = "DigidownCR";

    private static final String TAG = "Digidown Activity";
    /**
     * Captured once, by the static block below, when the class is first loaded.
     */
    public static final long START_MILLIS;

    static {
        START_MILLIS = System.currentTimeMillis();
    }

    public static final boolean logging = true;
    public static int numberOfFiles = 0;
    public static boolean errorHandlerActivated = false;
    public static boolean distressSignalSent = false;
    public static String digidownMAC;
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothSocket mmSocket;
    public static BluetoothDevice bluetoothDevice;
    public static byte[] fileBytes = null;

    public static final String DIGI_PREFS = "DigiPrefs";

    /**
     * Zero means no session exists yet. getSession sets it once, and because the field is static
     * every instance shares that one value.
     */
    static int session = 0;
    public static int totalInternetData = 0;
    public static String serverResponse;
    public static int digidownProtocolVersion = 0;
    public static int quitStatus = 0;

    public static final int QUIT_STATUS_BT_CLOSED = 0;
    public static final int QUIT_STATUS_BT_WORKING = 1;
    public static final int QUIT_STATUS_BT_WAITING = 2;
    public static int fileSize = 0;

    public static String fileName = "";
    public static int fileTotalLoops;
    /**
     * Starts at HTTP_SUCCESS, so checkHttpCommStatus returns at once when no request has been
     * started. It only waits while the value is HTTP_RUNNING.
     */
    public static int httpCommStatus = 1;

    public static final int HTTP_RUNNING = 0;
    public static final int HTTP_SUCCESS = 1;
    public static final int HTTP_FAIL = 3;

    public static final int RUN_UPLOAD_FILE = 0;
    public static final int RUN_REMOTE_AUTHENTICATION = 1;
    public static final int RUN_PING_COMMANDS = 2;

    public static int activity = 0;
    public static int loopsPerHttpComm;

    public static Bluetooth bt;
    public static int currentNumberOfFile;
    public static String actionMessage = "";
    public static int action = 0;
    public static String error = "";
    public static boolean resend = false;
    public static boolean resendRequest = false;

    public static int partTotalNumber;
    public static int partCurrentNumber;

    public static final int RESET_VALUE = 0;

    public static String server_Android_UpdateVersion;
    public static String serverDDIversion;

    public static int reSendRequestDDICounter = 0;
    public static String androidVersionString;
    public static int currentDigiVersion;
    public static String fromName;
    public static String fromAddress;
    public static String toAddress;
    public static SharedPreferences prefs;
    public static String errorMessage;

    public static Context context = null;
    public static int currentapiVersion = Build.VERSION.SDK_INT;

    public static volatile boolean backBtnNotPressed = true;
    public static String VIN_POST = "";
    public static String VRN_POST = "";
    public static int currentDownloadingBlock;

    public static InputStream rawInputStream;
    public static OutputStream rawOutputStream;

    public static char[] lastDDIResponse = null;

    public static final String PREF_EMAIL_NAME = "PREF_EMAIL_NAME";
    public static final String PREF_EMAIL_FROM_ADDRESS = "PREF_EMAIL_FROM_ADDRESS";

    public static String versionDDI;
    public static HttpComm httpComm;
    public static int DDIUpdateFileLength;
    public static byte[] DDIupdatedFirmware;
    public static String VIN;
    public static String VRN;
    public static byte[] fileNameBytes;
    public static String codePage;
    public static String language;
    public static final String URL_POST_RESPONSE_LIVE = "https://m.upload-service.example/Tele.php";
    public static final String URL_POST_RESPONSE_TEST = "https://m.upload-service.example/testing/Tele.php";
    public static final String URL_POST_RESPONSE_SHOW = "https://demo-service.example/Tele.php";
    public static final String URL_UPLOAD_TEST = "https://m.upload-service.example/testing/phone_app/DigidownApp.php";
    public static final String URL_UPLOAD_SHOW = "https://demo-service.example/phone_app/DigidownApp.php";

    public static final int SHOW_MODE = 3;
    public static final int TEST_MODE = 2;
    public static final int LIVE_MODE = 1;
    public static final String SETTING_PREF = "settings_pref";

    public static final String IS_SETUP_WIZ = "SETUP_WIZARD";
    public SharedPreferences sharedPreferences;
    public static final String MODE = "Mode";
    public static final String TEST = "Test";
    public static final String SHOW = "Show";
    public static final String LIVE = "Live";

    /**
     * Stays 0 until getAppMode or mode runs. getSession treats 0 the same as LIVE_MODE.
     */
    public static int appMode = 0;
    public static String appVersion;
    public static final int DDI_FIRMWARE_REQ = 1;
    public static final int DDI_DOWNLOAD_REQ = 2;
    public static final int DDI_UPLOAD_REG = 3;
    public static final int DDI_FIRMWARE_UPDATE = 4;
    public static final int DDI_VU_VIN = 5;
    public static final int DDI_VU_VRN = 6;
    public static final int DDI_PING = 7;
    public static final int DDI_DRIVER = 8;
    public static final int DDI_CHECK_CAN2_SETTINGS = 9;

    public static final int UPLOAD_CHECKSUM_ERROR = 3;

    public static volatile RDLState currentState = RDLState.IDLE;
    public static volatile RDLDetailState currentDetailState = RDLDetailState.IDLE;

    public byte[] challenge;
    public byte currentPercentage = 0;
    public byte guiPercentage = 0;
    public final int BYTES_PER_LOOP;

    public Digidown() {
        BYTES_PER_LOOP = 234;
    }

    /**
     * Creates the session number lazily. nextInt(90000) gives 0 to 89999, and adding 10000 gives a
     * five-digit value from 10000 to 99999, which is never 0, so this block runs only while
     * session is still 0. That first call also fixes HttpComm.digiUrl from appMode, so changing
     * the mode later does not change the URL.
     */
    protected int getSession() {
        if (session == 0) {
            session = new Random().nextInt(90000) + 10000;
            if (session < 0) {
                session = session * -1;
            }
            Log.w(TAG, "Session " + session);

            // Test and show modes each use their own entry of URL_ARRAY. Live mode and every other
            // value share entry 0.
            switch (appMode) {
                case TEST_MODE:
                    HttpComm.digiUrl = HttpComm.URL_ARRAY[3];
                    break;
                case LIVE_MODE:
                    HttpComm.digiUrl = HttpComm.URL_ARRAY[0];
                    break;
                case SHOW_MODE:
                    HttpComm.digiUrl = HttpComm.URL_ARRAY[5];
                    break;
                default:
                    HttpComm.digiUrl = HttpComm.URL_ARRAY[0];
            }
            Log.w(TAG, "Initial url " + HttpComm.digiUrl);
        }
        return session;
    }

    /**
     * Copies the sender name and address from the DigiPrefs store into the static fields, using an
     * empty string for each one that is missing.
     */
    protected void setEmailDetails() {
        prefs = context.getSharedPreferences(DIGI_PREFS, Context.MODE_PRIVATE);
        fromName = prefs.getString(PREF_EMAIL_NAME, "");
        fromAddress = prefs.getString(PREF_EMAIL_FROM_ADDRESS, "");
    }

    protected Boolean validateEmailAddress(String email) {
        char at = "@".charAt(0);
        char dot = ".".charAt(0);
        int lastAtPos = -1;
        int lastDotPos = -1;

        char unacceptedCharacters[] = {'/', ' ', '\\', ':', '*', '\'', '\'', '<', '>', '?', '|'};

        if (email.equals("name@email.com") || email.equals("nom@email.com") || email.length() == 0) {
            return false;
        }
        Log.w(TAG, "email Address: " + email);

        for (int i = 0; i < email.length(); i++) {
            char letter = email.charAt(i);
            for (int z = 0; z < unacceptedCharacters.length; z++) {
                if (letter == unacceptedCharacters[z]) {
                    return false;
                }
            }
            if (letter == at) {
                if (lastAtPos == -1) {
                    lastAtPos = i;
                } else {
                    return false;
                }
            } else if (letter == dot) {
                lastDotPos = i;
            }
        }

        if (lastAtPos > 0 && lastAtPos < email.length() - 4 && lastDotPos > 2 && lastDotPos < email.length() - 2 && lastDotPos > lastAtPos + 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subtracts 256 whenever the running total passes 255, so for chars in the byte range the
     * result is their sum modulo 256. For example, 200 then 100 gives 300, which is stored as 44.
     */
    char checkSum(char[] lineName) {
        char sum = 0;
        for (char i = 0; i < lineName.length; i++) {
            sum = (char) (lineName[i] + sum);
            if (sum > 255) {
                sum = (char) (sum - 256);
            }
        }
        return sum;
    }

    /**
     * Only the first call logs, because the flag is not cleared here. Later errors are ignored
     * until other code resets errorHandlerActivated.
     */
    public void errorHandler(String errorMessage, int httpRunNum) {
        if (errorHandlerActivated == false) {
            errorHandlerActivated = true;
            Log.w(TAG, "ERROR HANDLER: " + httpRunNum + " - " + errorMessage);
        }
    }

    /**
     * Blocks the calling thread while a request is marked running, sleeping 500 ms between checks.
     * After the 121st sleep, about 60.5 seconds, it returns false. A true result only means the
     * status left HTTP_RUNNING, so the caller has to read httpCommStatus to tell success from
     * failure.
     */
    boolean checkHttpCommStatus() {
        int count = 0;
        while (Digidown.httpCommStatus == Digidown.HTTP_RUNNING) {
            count++;
            smartSleep(500);
            Log.w(TAG, "Waiting for http request to complete");
            if (count > 120) {
                return false;
            }

        }
        Log.w(TAG, "httpCommStatus = " + httpCommStatus);
        return true;
    }

    /**
     * An interrupt ends the sleep early and is only logged.
     */
    void smartSleep(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            Log.w(TAG, "Error: could not get to sleep");
        }
    }

    /**
     * Saves the mode synchronously with commit under the Mode key and mirrors it into appMode.
     * context must already be set.
     */
    public void mode(int mode) {
        sharedPreferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ((mode >= 1) || (mode <= 3)) {
            editor.putInt(MODE, mode);
            editor.commit();
            appMode = mode;
        }
    }

    /**
     * Reads the stored mode back into appMode, falling back to RESET_VALUE (0) when nothing has
     * been saved yet.
     */
    public void getAppMode() {
        appMode = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).getInt(MODE, RESET_VALUE);
    }

}
