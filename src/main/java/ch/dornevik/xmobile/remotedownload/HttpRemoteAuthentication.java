/*
 * Sends a remote authentication request to a telematics server over HTTP and routes the reply to
 * the connected Bluetooth device or to the listener. run picks one of two paths from the Bluetooth
 * device name. For names ending in "Digidown Blue", it builds a multipart POST of vehicle fields
 * plus a file, sends it to finalUrl and decodes the Base64 reply into the static response. For
 * other names starting with "Digidown", it posts base64Msg to a URL chosen by appMode and passes
 * the text reply to bt. Failures go through errorHandler, which may rerun run once, or through
 * lostInternetConnection, which closes bt and reports failure.
 */
package ch.dornevik.xmobile.remotedownload;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.ExceptionHelper;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;
import ch.dornevik.xmobile.remotedownload.utils.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpRemoteAuthentication extends HttpComm implements Runnable 
{
	private static final String TAG = "HttpRemAuth";

	/**
	 * Holds the decoded reply of the last multipart exchange; being static, every instance writes
	 * the same array.
	 */
	public static byte[] response;
	String VIN;
	String VRN;
	String digidownMAC;
	String messageStatus;
	String language;
	/**
	 * Set only by the second constructor and read only by postResponse; the first constructor
	 * leaves it null.
	 */
	private char[] base64Msg;


	/**
	 * Each construction bumps the shared run counter so HttpRunNum identifies this run in
	 * errorHandler, and resets the retry count to zero.
	 */
	public HttpRemoteAuthentication(HttpCommListener listener,byte[] fileBytes, String VIN, String VRN, String digidownMAC, String messageStatus, String language) {
		this.fileBytes =fileBytes;
		this.VIN = VIN;
		this.VRN = VRN;
		this.digidownMAC = digidownMAC;
		this.messageStatus = messageStatus;
		this.listener = listener;
		this.language = language;
		HttpRunNumStatic++;
		HttpRunNum = HttpRunNumStatic;
		httpCommAttempt = 0;
	}

	/**
	 * VIN, VRN and the other multipart fields stay unset here, so this instance suits only a
	 * device name that does not end in "Digidown Blue".
	 */
	public HttpRemoteAuthentication(HttpCommListener listener, char[] base64Msg) {
		this.listener = listener;
		this.base64Msg = base64Msg;
		HttpRunNumStatic++;
		HttpRunNum = HttpRunNumStatic;
		httpCommAttempt = 0;
	}

	@Override
	public void run() {
		// Without the permission run returns with no listener callback, so the caller gets neither
		// success nor error.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Sans la permission BLUETOOTH_CONNECT, le nom de l'appareil n'est pas lisible
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				return; // Sortir de la méthode
			}
		}

		// "Digidown Blue" takes the first branch, a name like "Digidown X" the second, and
		// anything else is only logged.
		if(bluetoothDevice.getName().endsWith("Digidown Blue")){
			remoteAuthentication(fileBytes, VIN, VRN, digidownMAC, messageStatus);
		}	else if(bluetoothDevice.getName().startsWith("Digidown")
				&& !bluetoothDevice.getName().endsWith("Digidown Blue")){
			remoteAuthentication(base64Msg);
		}  else{
			listener.log("Bluetooth name is: " + bluetoothDevice.getName());
		}
	}

	private void remoteAuthentication(char[] base64Msg) {
		try {
			String strResponse =postResponse();
			// postResponse returns "" after a failure, so an empty string forwards nothing to the
			// device.
			if(!strResponse.equals("")) bt.bluetoothDoCommand_responseDDI(strResponse);
		} catch (Exception e) {
			lostInternetConnection();
			listener.log("Internet connection lost: " + ExceptionHelper.getStackTrace(e));
		}
	}

	public String postResponse(){
		String serverResponse = "";
		BufferedReader reader;
		OutputStreamWriter wr = null;
		String message;
		URL url;

		reader=null;
		try {
			// Mode 1 and any unlisted mode use the same URL; 3 selects the demo host and 2 the
			// testing path.
			switch(appMode) {
			case 1:
				url = new URL("https://m.telematics.example/Tele.php");
				break;
			case 3:
				url = new URL("https://demo.telematics.example/Tele.php");
				break;
			case 2:
				url = new URL("https://m.telematics.example/testing/Tele.php");
				break;
			default:
				url = new URL("https://m.telematics.example/Tele.php");
			}

			message = addContentToPostDDI("DigidownTelematics", new String(base64Msg));
			Log.w(TAG,"Message to Post: ******" + new String(base64Msg) + "******");
			if(message.equals("")){
				Log.w(TAG,"ERROR: Post message not generated correctly");
			} else{
				Log.w(TAG,"POST message generated successfully");
				Log.w(TAG,"Body Length is : " + message.length());
				Log.w(TAG,"POST message generated is: " + message);
			}

			// Send POST request for Phone data to HTTP server
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + getShortBoundary());
			conn.setDoOutput(true);
			wr = new OutputStreamWriter( conn.getOutputStream());
			wr.write(message);
			wr.flush();

			// Create a BufferedReader to read the input stream
			reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// Create an empty StringBuilder
			StringBuilder sb = new StringBuilder();

			// Get response message from the server
			String line = null;
			// The progress bar advances once the reply stream is open, before any line is read.
			listener.ddiUI(RDLDetailState.INCREMENT_PROG_BAR);

			// Read all the data from the server and save in the String
			while ((line = reader.readLine()) != null){
				// readLine strips line endings, so each line is rejoined with "\n"; a reply
				// "a\r\nb" comes back as "a\nb\n".
				sb.append(line + "\n");
			}

			// set the object to the string we got from the server
			serverResponse = sb.toString();
			Log.w(TAG,"Server reply: "+ serverResponse);
		} catch (Exception ex) {
			Log.w(TAG,"ERROR: " + ex);
			// serverResponse stays "", which the caller treats as failure.
			lostInternetConnection();
		}finally{
			if(wr!=null){
				try {
					wr.close();
				} catch (Exception e) {
					// fail silently
				}
			}
			if(reader!=null){
				try {
					reader.close();
				} catch (Exception e) {
					// fail silently
				}
			}

		}

		return serverResponse;
	}


	private void remoteAuthentication(byte[] fileBytes, String VIN, String VRN, String digidownMAC, String messageStatus){
		Log.w(TAG, "SEND REM AUTH Started");
		HttpURLConnection urlConnection = null;
		byte finalResult=0;
		StringBuffer temp=new StringBuffer();

		// Colons are dropped from the MAC, e.g. "AA:BB:CC" becomes "AABBCC", for both the
		// digidownMAC field and the file name.
		for (int i = 0; i < digidownMAC.length(); i++) {
			char tempChar =digidownMAC.charAt(i);
			if ((tempChar == ':'))
			{
				continue;
			}
			else {temp.append(tempChar);}
		}

		try
		{
			addContentToPost("messageType", "APP_REQUEST");
			addContentToPost("fromName",fromName);
			addContentToPost("fromAddress",fromAddress);
			addContentToPost("digidownVersion",versionDDI);
			addContentToPost("toAddress",toAddress);
			addContentToPost("phoneVersion",appVersion);
			addContentToPost("digidownMAC",temp.toString());
			addContentToPost("VIN",VIN);
			addContentToPost("VRN",VRN);
			addContentToPost("messageStatus",messageStatus);
			addContentToPost("session",Integer.toString(getSession()));	
			addContentToPost("phoneName", androidVersionString);
			addContentToPost("language", language);


			// The file name is the stripped MAC followed by the session number, e.g. "AABBCC" with
			// session 7 gives "AABBCC7".
			addFileToPost(temp.toString()+getSession());


			URL url = new URL(finalUrl);

			Log.w(TAG, "Conecting to = " + url.toString());
			/* First create the connection */
			urlConnection = (HttpURLConnection) url.openConnection();

			//Add the needed properties
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + getShortBoundary());

			/* for Input and Output */
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);  
			urlConnection.setConnectTimeout(30000);
			// A failed write sets status 2, the retryable case; the return still passes through
			// the finally block, which reports the outcome.
			boolean successfulOperation = writeOutputStream(urlConnection, null);
			if(!successfulOperation)
			{
				Log.w(TAG, "WriteOutputStream Error");
				finalResult=2;
				return;
			}

			/* Now start the read... */
			finalResult =readInputStream(urlConnection, null, 4);
			if (finalResult !=1) return;

			// Decoding happens only when bytes 3 and 4 differ; otherwise status 1 stands and the
			// call counts as a success with response unchanged.
			if (data[3] != data[4]){
				listener.ddBlueUI(RDLDetailState.INCREMENT_PROG_BAR);

				/* Clean up the response and decode it; a single 0x0D byte means the server refused */
				try {
					// A NegativeArraySizeException from cleanMessage is not an IOException, so it
					// reaches the general catch below, giving error 406 and status 2.
					response = Base64.decode(cleanMessage(data));
					Log.w(TAG, "Decoded Message = '" + debugAsHex(response) + "'");
					if(response.length ==1 && response[0] == 0x0D){
						Log.w(TAG, "Response from server = '0D'");
						finalResult=0;
						setErrorCode(606);
					}
				} catch (java.io.IOException e) {
					setErrorCode(441);
				}
			}
		} catch (OutOfMemoryError e1) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; status 0
			// is not retried unless the code is 499.
			finalResult =0;
			setErrorCode(405);
			// Only the first error text is kept; later failures do not overwrite it.
			if(errorMessage.equals(""))errorMessage=e1.toString();
			Log.w(TAG, "Connection exception: OutOfMemoryError");
		} catch (IOException e3) {
			// IOException is caught before Exception so connection failures get 607 and status 0
			// rather than the retryable 406.
			finalResult =0;
			setErrorCode(607);
			if(errorMessage.equals(""))errorMessage=e3.toString();
			Log.w(TAG, "Could not open connection");
		}catch (Exception e2) {
			finalResult =2;
			setErrorCode(406);
			if(errorMessage.equals("")) errorMessage=e2.toString();
			Log.w(TAG, "Connection exception: General Exception");
			Log.w(TAG, "Exception: " + e2.toString());
		}finally {
			// Status 1 reports success, plus completion only when messageStatus is "finished"; the
			// other listed statuses go to errorHandler.
			switch(finalResult){
			case 0:
				errorHandler(finalResult, HttpRunNum, errorCode);
				break;
			case 1:
				listener.httpCommSucceeded();
				if (messageStatus.equals("finished")) listener.ddBlueUI(RDLDetailState.AUTHENTICATION_COMPLETE);
				break;
			case 2:
				// The accumulated post content must be cleared before errorHandler, because a
				// retry reruns run, which adds every field again.
				resetContentMessage();
				errorHandler(finalResult, HttpRunNum, errorCode);
				break;
			case 3:
				errorHandler(finalResult, HttpRunNum, errorCode);
				break;
			default:
				break;
			}
			resetContentMessage();
			if (urlConnection != null) urlConnection.disconnect();

		}
	}

	/* Replaces '\' by '+', keeps the bytes between index 3 and the first '$' (or the end) and drops line feeds */
	private String cleanMessage(byte[] data){	
		// i ends at the first '$', or data.length if none; bytes A B C d e \ f x $ give i 8 and
		// the result "de+fx", with the backslash replaced in the caller's array itself.
		int i;
		for (i=0;i<data.length;i++)
		{
			if (data[i]==(byte) "\\".charAt(0)){
				data[i]=(byte) "+".charAt(0);
			}
			if (data[i]==(byte) "$".charAt(0)){
				break;
			}
		}
		// Needs i of at least 3; a '$' before index 3 makes the size negative and throws.
		byte[] temp = new byte[i-3];
		System.arraycopy(data, 3 , temp, 0, i - 3);
		String result = new String(temp);

		// Only '\n' is removed; '\r' bytes stay in the Base64 text.
		while(result.indexOf('\n')!=-1){
			result=result.substring(0,result.indexOf('\n'))+result.substring(result.indexOf('\n')+1);
		}
		Log.w(TAG, "Base64 Encoded |" + result + "| contains " + result.length() + " bytes");

		return result;
	}


	@Override
	void errorHandler(byte status, int HttpRunNum , int errorCode) {
		Log.w(TAG, "errorHandler: status [" +status + "] - HttpRunNum [" + HttpRunNum + "] - errorCode [" + errorCode +"]");
		Log.w(TAG, "httpCommAttempt = "+ httpCommAttempt);
		// Error 499 is always treated as retryable, whatever status came in.
		if ( errorCode == 499) status =2;
		// While errorHandlerActivated is set, nothing is retried or reported.
		if (!errorHandlerActivated){
			// httpCommAttempt starts at 0, so each instance retries at most once, and the retry
			// runs run recursively on the current thread before this method returns.
			if(httpCommAttempt<1&&status==2){
				httpCommAttempt++;
				Log.w(TAG,"Going to Retry " + httpCommAttempt);
				run();
			}
			else{
				Log.w(TAG,"errorHandler");
				Log.w(TAG,"errorHandle code " +errorCode);
				listener.httpErrorHandler(errorCode);
			}
		}
	}


	public void lostInternetConnection(){
		// Acts only when both error and bt are already set; it then replaces the error text,
		// closes the Bluetooth link and tells the UI authentication failed.
		if(this.error != null && this.bt != null){
			this.error = Digidown.context.getResources().getString(R.string.unable_to_contact_server);
			bt.close();
			listener.ddiUI(RDLDetailState.AUTHENTICATION_FAILURE);
		}
	}

}
