/*
 * Sends the closing multipart request of a file upload, usually on a worker thread. The
 * constructor stores the upload details and takes a new run number from the shared counter. run
 * then calls sendFileEnd, which builds the form fields, attaches the file part, picks the endpoint
 * from appMode, writes the request, reads the reply, and reports the result. On success it adds
 * the part's bytes to totalInternetData and sets httpCommStatus to HTTP_SUCCESS. On failure it
 * goes either to errorHandler or to the DDI fatal-error UI.
 */
package ch.dornevik.xmobile.remotedownload;

import android.util.Log;

import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;

/**
 * Upload the end of the file to the server
 */
public class HttpFileEnd extends HttpComm implements Runnable {
    private static final String TAG = "HttpFileEnd";

    String digidownMAC;
    String fromName;
    String fromAddress;
    String toAddress;
    String fileName;
    int fileSize;
    String filePartName;

    /**
     * Every argument is logged before it is stored, so listener and fileBytes must not be null, or
     * toString throws here. HttpRunNumStatic is incremented first so this instance gets a new
     * number to tag its errors with.
     */
    public HttpFileEnd(HttpCommListener listener, byte[] fileBytes, String toAddress, String fromAddress, String fromName, String digidownMAC, String filePartName, String fileName, int fileSize, String digidownVersion, int currentFilePartNumber, int totalFilePartsNumber, String language) {
        HttpRunNumStatic++;
        HttpRunNum = HttpRunNumStatic;
        Log.w(TAG, "Starting file end");
        Log.w(TAG, "listener: " + listener.toString());
        Log.w(TAG, "fileBytes: " + fileBytes.toString());
        Log.w(TAG, "toAddress: " + toAddress);
        Log.w(TAG, "fromAddress: " + fromAddress);
        Log.w(TAG, "fromName: " + fromName);
        Log.w(TAG, "digidownMAC: " + digidownMAC);
        Log.w(TAG, "filePartName: " + filePartName);
        Log.w(TAG, "fileName: " + fileName);
        Log.w(TAG, "fileSize: " + fileSize);
        Log.w(TAG, "digidownVersion: " + digidownVersion);
        Log.w(TAG, "currentFilePartNumber: " + currentFilePartNumber);
        Log.w(TAG, "totalFilePartsNumber: " + totalFilePartsNumber);
        Log.w(TAG, "language: " + language);

        this.listener = listener;
        this.fileBytes = fileBytes;
        this.toAddress = toAddress;
        this.fromAddress = fromAddress;
        this.fromName = fromName;
        this.digidownMAC = digidownMAC;
        this.filePartName = filePartName;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.digidownVersion = digidownVersion;
        this.currentFilePartNumber = currentFilePartNumber;
        this.totalFilePartsNumber = totalFilePartsNumber;
        this.language = language;
    }

    @Override
    public void run() {
        sendFileEnd(filePartName);
    }

    /**
     * Upload the end of the file to the server
     */
    public void sendFileEnd(String filePartName) {
        Log.w(TAG, "SEND FILE END Started");
        byte status = 0;


        HttpURLConnection conn = null;
        try {
            URL url;

            Log.w(TAG, "Connecting to = " + finalUrl);
            HttpPost httpPost = new HttpPost(finalUrl);
            serverResponse = "";
            // The session number is sent as its own field and is also built into the file part
            // name.
            String session = Integer.toString(getSession());

            // Strips the separators from the MAC, so AA:BB:CC becomes AABBCC. The result is sent
            // as a field and also used as the prefix of the file part name.
            StringBuffer sb = new StringBuffer();
            // MAC address without the colons

            for (int z = 0; z < (digidownMAC.length()); z++) {
                char spot = digidownMAC.charAt(z);
                if (spot != ':') {
                    sb.append(spot);
                }
            }
            addContentToPost("messageType", "FILE_END");
            addContentToPost("fromName", fromName);
            // The part counters, digidownVersion and phoneVersion come from shared fields, not
            // from the constructor's part numbers or version argument.
            addContentToPost("fileNumberOfParts", Integer.toString(partTotalNumber));
            addContentToPost("fromAddress", fromAddress);
            addContentToPost("digidownVersion", versionDDI);
            addContentToPost("toAddress", toAddress);
            addContentToPost("fileName", fileName);
            // filePartSize is the length of this request's byte array, while fileSize is the size
            // of the whole file.
            addContentToPost("filePartSize", Integer.toString(fileBytes.length));
            addContentToPost("fileSize", Integer.toString(fileSize));
            addContentToPost("phoneVersion", appVersion);
            addContentToPost("digidownMAC", sb.toString());
            addContentToPost("session", session);
            addContentToPost("filePartNumber", Integer.toString(partCurrentNumber));
            addContentToPost("phoneName", androidVersionString);
            addContentToPost("language", language);
            addContentToPost("vin", VIN_POST);
            addContentToPost("vrn", VRN_POST);
            Log.w(TAG, "partCurrentNumber" + Integer.toString(partCurrentNumber));
            Log.w(TAG, "digidownMAC: " + digidownMAC);

            // The attached part is named MAC, then session, then part name. For example, AABBCC,
            // 12345 and part3 give AABBCC12345part3.
            addFileToPost(sb.toString() + session + filePartName);


            String boundary = getShortBoundary();

            // Mode 1 and any unknown value post to finalUrl. Test and show modes use their fixed
            // upload URLs.
            switch (appMode) {

                case 1:

                    url = new URL(finalUrl);
                    break;

                case 2:

                    url = new URL(URL_UPLOAD_TEST);
                    break;

                case 3:

                    url = new URL(URL_UPLOAD_SHOW);
                    break;

                default:

                    url = new URL(finalUrl);
                    break;

            }

            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step has a limit here, set at 30 seconds.
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Log.w(TAG, "About to write to output stream");
            // The response is read only after the write succeeds. A failed write is recorded as
            // status 2 and nothing is read.
            if (writeOutputStream(conn, null)) {

                Log.w(TAG, "About to read from input stream");

                // The returned byte becomes the status handled in finally: 1 means success, and 0,
                // 2 and 3 mean failure.
                status = readInputStream(conn, null, 1);

            } else {
                Log.w(TAG, "WriteOutpotStream Error");
                status = 2;
            }

        } catch (OutOfMemoryError e) {
            // status is still 0 at this point, so finally treats the request as failed.
            // errorMessage keeps any earlier message and only takes this error when it is empty.
            setErrorCode(405);
            if (errorMessage.equals("")) {
                errorMessage = e.toString();
            }
            Log.w(TAG, "Email not sent, exception: OutOfMemoryError");
        } catch (Exception ex) {
            setErrorCode(406);
            Log.w(TAG, "Email not sent, exception: General Exception");
            if (errorMessage.equals("")) {
                errorMessage = ex.toString();
            }
            Log.w(TAG, "Exception: " + errorMessage);
            status = 2;

        } finally {
            Log.w(TAG, "Timer Reset");
            try {

                // Status 1 counts the bytes, notifies the listener and marks HTTP_SUCCESS.
                // Statuses 0, 2 and 3 go to errorHandler with this run number, unless the
                // connected device is a DDI, which gets the fatal-error UI instead.
                switch (status) {
                    case 1:
                        totalInternetData = totalInternetData + fileBytes.length;
                        listener.httpCommSucceeded();
                        httpCommStatus = HTTP_SUCCESS;
                        break;
                    case 0:
                    case 2:
                    case 3:
                        if (!bt.isConnectedDeviceDDI()) {
                            errorHandler(status, HttpRunNum, errorCode);
                        } else {
                            listener.ddiUI(RDLDetailState.FATAL_ERROR);
                        }
                        break;
                }

                // Runs after the outcome is reported, whatever the status was.
                resetContentMessage();
                fileNameBytes = null;
                if (conn != null) {
                    conn.disconnect();
                }
                Log.w(TAG, "Disconnected");
            } catch (Exception e) {
                if (conn != null) {
                    conn.disconnect();
                }
                Log.w(TAG, "ERROR " + e);
                Log.w(TAG, "Possible cause: phone interruption - Incoming Call" + e);
            }
        }

    }


}
