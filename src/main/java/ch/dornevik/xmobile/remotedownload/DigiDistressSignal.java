/*
 * Sends an error report for a device to the server on its own thread as a multipart form POST, in
 * one of two field layouts. Each constructor stores the fields for its layout and takes the next
 * run number from the shared static counter. run waits through smartSleep(1000) and then picks the
 * layout by the inherited activity field: 0 sends the short form, any other value the
 * remote-authentication form. Both forms strip colons from the MAC, queue their fields, post to
 * finalUrl, set distressSignalSent on success and clear the queued content in finally.
 */
package ch.dornevik.xmobile.remotedownload;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class DigiDistressSignal extends HttpComm implements Runnable {

    private static final String TAG = "DistressSignal";
    /**
     * Fields for both layouts; those the chosen constructor does not set stay null.
     */
    String toAddress;
    String digidownMAC;
    String vin;
    String vrn;
    String msgType;
    String fromAddress;
    String msgStatus;
    String fromName;

    public DigiDistressSignal(int errorCodeToSend, String toAddress, String fromName, String fromAddress,String digidownMAC) {
        this.errorCodeToSend = errorCodeToSend;
        this.toAddress = toAddress;
        this.fromName=fromName;
        this.fromAddress=fromAddress;
        this.digidownMAC = digidownMAC;
        // Each new instance bumps the shared counter and keeps the new value in HttpRunNum, so
        // runs are numbered in creation order.
        HttpRunNumStatic++;
        HttpRunNum = HttpRunNumStatic;
    }

    public DigiDistressSignal(int errorCodeToSend, String digidownMAC, String vin, String vrn, String msgType,
                              String fromAdd, String toAdd, String msgStatus) {
        this.errorCodeToSend = errorCodeToSend;
        this.digidownMAC = digidownMAC;
        this.vin = vin;
        this.vrn = vrn;
        this.msgType=msgType;
        this.fromAddress=fromAdd;
        this.msgStatus=msgStatus;
        this.toAddress=toAdd;
        HttpRunNumStatic++;
        HttpRunNum = HttpRunNumStatic;
    }

    /**
     * The layout follows the inherited activity field, not the constructor that ran, so activity
     * must match the constructor used or the unset fields are posted as null.
     */
    @Override
    public void run() {
        smartSleep(1000);
        if (activity == 0)
            postDistressSignal(errorCodeToSend, toAddress, fromName, fromAddress, digidownMAC);
        else
            postDistressSignal(errorCodeToSend, digidownMAC, vin, vrn, msgType, fromAddress, toAddress, msgStatus);
    }

    /**
     * Short form with the keys s, e, pm, ta, fn, fa and ddmac.
     */
    void postDistressSignal(int errorCode, String toAddress, String fromName, String fromAddress, String digidownMac) {
        HttpURLConnection connection = null;
        Log.w(TAG, "postDistressSignal Started");
        // Colons are dropped, so "00:11:22:AA:BB:CC" is sent as "001122AABBCC", while other
        // separators stay; a null MAC throws here, before the try, so the exception leaves run.
        final StringBuffer digidownMACAddress = new StringBuffer();
        for (int i = 0; i < digidownMac.length(); i++) {
            char ch = digidownMac.charAt(i);
            if (ch != ':') {
                digidownMACAddress.append(ch);
            }
        }
        try {
            // Fields accumulate in inherited content state, which the finally block clears with
            // resetContentMessage so the next post starts empty.
            addContentToPost("s", Integer.toString(getSession()));
            addContentToPost("e", Integer.toString(errorCode));
            addContentToPost("pm", "ANDROID");
            addContentToPost("ta", toAddress);
            addContentToPost("fn", "ANDROID");
            addContentToPost("fa", fromAddress);
            addContentToPost("ddmac", digidownMACAddress.toString());

            URL mURL = new URL(finalUrl);
            Log.w(TAG, "Conecting to = " + mURL.toString());
            connection = (HttpURLConnection) mURL.openConnection();
            try {

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + getShortBoundary());
                connection.setDoInput(true);
                connection.setDoOutput(true);

            }catch (ProtocolException e) {
                Log.w(TAG,"Error setting content headers");
                e.printStackTrace();
            }
            // Success only sets distressSignalSent; a false result is logged without setting an
            // error code.
            if (writeOutputStreamNoFile(connection, null)) {
                distressSignalSent = true;
                Log.w(TAG, "Distress Signal Posted");
                Log.w(TAG, "To :" + toAddress);
            } else  {
                Log.w(TAG,"WriteOutputStream Error");
            }

        } catch (Exception e) {
            // Any exception, such as a malformed finalUrl, records 408 for the short form, while
            // the remote-authentication form records 409.
            setErrorCode(408);
            Log.w(TAG, "postDistressSignal error: " + e.toString());

        } finally {
            resetContentMessage();
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Remote-authentication form: the same steps with longer keys, plus the vehicle and message
     * fields and the app and Android version strings.
     */
    void postDistressSignal(int errorCode, String digidownMac, String vin, String vrn, String msgType, String fromAdd, String toAdd, String msgStatus) {
        HttpURLConnection connection = null;
        Log.w(TAG, "Rem Auth postDistressSignal Started");
        final StringBuffer digidownMACAddress = new StringBuffer();
        for (int i = 0; i < digidownMac.length(); i++) {
            char ch = digidownMac.charAt(i);
            if (ch != ':') {
                digidownMACAddress.append(ch);
            }
        }
        try {
            addContentToPost("isRemoteAuth", "TRUE");
            addContentToPost("session", Integer.toString(getSession()));
            addContentToPost("e", Integer.toString(errorCode));
            addContentToPost("phoneMAC", "ANDROID");
            addContentToPost("digidownMAC", digidownMACAddress.toString());
            addContentToPost("VIN", vin);
            addContentToPost("VRN", vrn);
            addContentToPost("messageType", msgType);
            addContentToPost("fromAdd", fromAdd);
            addContentToPost("toAdd", toAdd);
            addContentToPost("messageStatus", msgStatus);
            addContentToPost("phoneVer", appVersion);
            addContentToPost("phoneName", androidVersionString);
            // The log line shows the stripped MAC under pm and the microedition.platform property
            // as phoneName, while the post sends androidVersionString under phoneName.
            Log.w(TAG, "s: " + getSession() + " | e: " + errorCode + " | pm: " + digidownMACAddress.toString() +
                    " | toAdd: " + toAdd + " | fromAdd: " + fromAdd + " | msgStatus: " + msgStatus +
                    " | phoneVer: " + appVersion + " | phoneName: " + System.getProperty("microedition.platform") + " to : " + finalUrl);
            URL mURL = new URL(finalUrl);
            Log.w(TAG, "Conecting to = " + mURL.toString());
            connection = (HttpURLConnection) mURL.openConnection();
            try {

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + getShortBoundary());
                connection.setDoInput(true);
                connection.setDoOutput(true);

            } catch (ProtocolException e) {
                Log.w(TAG, "Error setting content headers");
                e.printStackTrace();
            }
            if (writeOutputStreamNoFile(connection, null)) {
                distressSignalSent = true;
                Log.w(TAG, "Distress Signal Posted");
            } else  {
                Log.w(TAG, "WriteOutpotStream Error");
            }

        } catch (Exception e) {
            setErrorCode(409);
            Log.w(TAG, "postDistressSignal error: " + e.toString());

        } finally {
            // Clearing here keeps fields from a failed post out of the next one.
            resetContentMessage();
            if (connection != null) connection.disconnect();
        }
    }

}
