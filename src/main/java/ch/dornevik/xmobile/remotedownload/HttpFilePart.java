/*
 * Uploads one part of a file as a multipart form POST over HttpURLConnection, meant to run on its
 * own thread. The constructor stores the part's bytes and sender, recipient and device fields into
 * state shared with HttpComm, logging each value through the listener. run tells the listener the
 * run has started and then calls sendFilePart. sendFilePart hands the form fields and the file to
 * the inherited helpers, chooses the URL from appMode, writes and then reads the connection, and
 * in finally reports the outcome, resets the content and disconnects.
 */
package ch.dornevik.xmobile.remotedownload;

import android.util.Log;

import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;

public class HttpFilePart extends HttpComm implements Runnable {

	private static final String TAG = "HttpFilePart";

	String filePartName, fromAddress, fromName, toAddress, digidownMAC,
			fileName;
	int partNumber, fileSize;

	public HttpFilePart(HttpCommListener listener, byte[] bytes,
			String toAddress, String fromAddress, String fromName,
			String digidownMAC, String filePartName, int fileSize,
			String digidownVersion, int partNumber, String language) {
		// Each instance takes the next value of the shared static counter as its run number, which
		// is later passed to httpCommStarted and errorHandler.
		HttpRunNumStatic++;
		HttpRunNum = HttpRunNumStatic;
		listener.log("Starting File Part");

		listener.log("Listener: " + listener.toString());
		listener.log("FileBytes: " + bytes.length);
		listener.log("ToAddress: " + toAddress);
		listener.log("FromAddress: " + fromAddress);
		listener.log("FromName: " + fromName);
		listener.log("DigidownMAC: " + digidownMAC);
		listener.log("FilePartName: " + filePartName);
		listener.log("FileSize:" + fileSize);
		listener.log("DigidownVersion: " + digidownVersion);
		listener.log("CurrentFilePartNumber: " + partNumber);
		listener.log("Language: " + language);

		this.listener = listener;
		this.fileBytes = bytes;
		this.toAddress = toAddress;
		this.fromAddress = fromAddress;
		this.fromName = fromName;
		this.digidownMAC = digidownMAC;
		this.filePartName = filePartName;
		this.fileSize = fileSize;
		this.digidownVersion = digidownVersion;
		this.partNumber = partNumber;
		this.language = language;

		listener.log("Local Variables Set");
	}

	@Override
	public void run() {
		listener.httpCommStarted(HttpRunNum);
		sendFilePart(filePartName);
	}

	public void sendFilePart(String filePartName) {
		// 0 stays if an OutOfMemoryError is caught, 2 marks a write failure or a general
		// exception, and any other value comes from readInputStream; finally treats 0, 2 and 3 as
		// failures.
		byte success = 0; // result code of the upload, 1 = success
		HttpURLConnection conn = null;
		try {

			listener.log("Connecting to = " + finalUrl);
			new HttpPost(finalUrl);
			serverResponse = "";

			// The session string is used both as a form field and inside the uploaded file's name.
			String tempSession = Integer.toString(getSession());

			// MAC address without the ':' separators
			StringBuffer tempMAC = new StringBuffer();
			// For example "AA:BB:CC" becomes "AABBCC".
			for (int i = 0; i < digidownMAC.length(); i++) {
				char tempChar = digidownMAC.charAt(i);
				if (tempChar != ':')
					tempMAC.append(tempChar);
			}

			addContentToPost("messageType", "FILE_PART");
			addContentToPost("toAddress", toAddress);
			addContentToPost("fromAddress", fromAddress);
			addContentToPost("fromName", fromName);
			addContentToPost("digidownMAC", tempMAC.toString());
			addContentToPost("fileName", filePartName);
			addContentToPost("fileSize", Integer.toString(fileSize));
			addContentToPost("digidownVersion", versionDDI);
			addContentToPost("filePartNumber", Integer.toString(partNumber));
			addContentToPost("fileNumberOfParts",
					Integer.toString(partTotalNumber));
			addContentToPost("filePartSize", Integer.toString(fileBytes.length));
			addContentToPost("phoneVersion", appVersion);
			addContentToPost("language", language);
			addContentToPost("phoneName", androidVersionString);
			addContentToPost("session", tempSession);
			addContentToPost("vin", VIN_POST);
			addContentToPost("vrn", VRN_POST);

			listener.log("Edited MAC: " + tempMAC);

			// The file name is MAC, then session, then part name, for example "AABBCC" + "42" +
			// "part1" gives "AABBCC42part1".
			addFileToPost(tempMAC.toString() + tempSession + filePartName);

			URL url;
			// Modes 1 and any unlisted value use finalUrl; modes 2 and 3 use fixed endpoints.
			switch (appMode) {
			case 1:
				url = new URL(finalUrl);
				break;
			case 2:
				url = new URL("http://m.vendor.example/testing/phone_app/DigidownApp.php");
				break;
			case 3:
				url = new URL("http://staging.vendor.example/phone_app/DigidownApp.php");
				break;
			default:
				url = new URL(finalUrl);
			}
			listener.log("Final URL is: " + url);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + getShortBoundary());

			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Only the connect timeout is set here, at 30000 ms.
			conn.setConnectTimeout(30000);

			// readInputStream runs only when the write reports success.
			if (writeOutputStream(conn, null)) {
				success = readInputStream(conn, null, 0);
			} else {
				listener.log("WriteOutputStream Error");
				success = 2;
			}
		} catch (OutOfMemoryError e) {
			// This catch does not set success, so it stays 0 and finally takes the failure branch
			// with error code 403.
			setErrorCode(403);
			if (errorMessage.equals(""))
				errorMessage = e.toString();
			Log.w(TAG, "Email not sent, exception: OutOfMemoryError");
		} catch (Exception e) {
			setErrorCode(404);
			if (errorMessage.equals(""))
				errorMessage = e.toString();
			Log.w(TAG, "Email not sent, exception: General Exception");
			Log.w(TAG, "Exception: " + e.toString());
			success = 2;
		} finally {
			switch (success) {
			case 0:
			case 2:
			case 3:
				// The error handler runs only when the connected device is not a DDI; otherwise
				// the listener is given the FATAL_ERROR state.
				if (!bt.isConnectedDeviceDDI())
					errorHandler(success, HttpRunNum, errorCode);
				else
					listener.ddiUI(RDLDetailState.FATAL_ERROR);
				break;
			case 1:
				// Only a successful part adds its byte count to the running total of internet
				// data.
				totalInternetData = totalInternetData + fileBytes.length;
				listener.httpCommSucceeded();
				this.httpCommStatus = 1; // Completed
				break;
			default:
			}
			// This runs after every outcome, including both exception paths.
			resetContentMessage();
			if (conn != null)
				conn.disconnect();
		}

	}

}
