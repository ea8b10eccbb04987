/*
 * Fetches the latest app and firmware version strings from a server chosen by appMode, downloads
 * the firmware hex file into DDIupdatedFirmware, and sends it to the device over Bluetooth.
 * getSoftwareVersions runs GetServerAppVersion in the background to fill
 * server_Android_UpdateVersion and serverDDIversion. downloadDDIversionUpdate runs
 * DDIfileDownload, which calls downloadLatestDDIFile and starts DDIfileUpload only when
 * ddiDownloadFailed stayed false. Progress goes to the listener, with progMaxSize holding the byte
 * count during the download and one 200th of it during the upload.
 */
package ch.dornevik.xmobile.remotedownload;

import android.os.AsyncTask;
import android.util.Log;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.ExceptionHelper;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DDISoftwareUpdates extends Digidown {
	private static final String TAG = "softwareUpdates";
	/**
	 * Progress bar maximum: the file length in bytes while downloading, the length divided by 200
	 * while uploading; read through getProgMaxSize.
	 */
	private int progMaxSize;
	private BluetoothListener listener;

	public DDISoftwareUpdates(BluetoothListener listener) {
		this.listener = listener;
	}
	/**
	 * Each resource has three addresses picked by appMode: 3 uses the _SHOW mirror, 2 the _TEST
	 * path, and 1 or any other value the main path.
	 */
	private static final String ANDROID_URL_TEST = "https://m.updates.example/testing/phone_app/Update/Android.txt";
	private static final String ANDROID_URL = "https://m.updates.example/phone_app/Update/Android.txt";
	private static final String ANDROID_URL_SHOW = "https://mirror.example/phone_app/Update/Android.txt";
	private static final String DDI_URL_TEST = "https://m.updates.example/testing/phone_app/Update/DDT_version.php";
	private static final String DDI_URL = "https://m.updates.example/phone_app/Update/DDT_version.php";
	private static final String DDI_URL_SHOW = "https://mirror.example/phone_app/Update/DDT_version.php";
	private static final String DDI_FILES_TEST = "https://m.updates.example/testing/phone_app/Update/DDT_firmware_versions/";
	private static final String DDI_FILES = "https://m.updates.example/phone_app/Update/DDT_firmware_versions/";
	private static final String DDI_FILES_SHOW = "https://mirror.example/phone_app/Update/DDT_firmware_versions/";
	private int retry = 0;
	/**
	 * Set when any exception ends downloadLatestDDIFile; DDIfileDownload returns its negation to
	 * decide whether the upload starts.
	 */
	private boolean ddiDownloadFailed;
	/**
	 * Starts reading the latest Android app and DigidownI firmware versions from the server
	 * into server_Android_UpdateVersion and serverDDIversion.
	 */
	public void getSoftwareVersions () {
		// executeOnExecutor exists only from API level 11, so older devices fall back to
		// execute(); the thread pool lets this task run alongside other AsyncTasks.
		if (currentapiVersion >= 11) new GetServerAppVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else new GetServerAppVersion().execute();
	}

	/**
	 * Starts the download-then-upload chain, using whatever serverDDIversion holds when the
	 * download runs.
	 */
	public void downloadDDIversionUpdate () {
		DDIfileDownload ddIfileDownload = new DDIfileDownload(); 
		if (currentapiVersion >= 11) ddIfileDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else ddIfileDownload.execute();

	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Downloads the latest Firmware File 
	 */
	public void downloadLatestDDIFile () {
		// Cleared first so a failure from an earlier run does not block the upload of this one.
		ddiDownloadFailed = false;
		HttpURLConnection connection = null;
		InputStream inputstream = null;
		try {
			URL url;
			// When currentDigiVersion equals 99999999, the file DT000000.HEX is fetched regardless
			// of the version the server reported.
			if (currentDigiVersion == 99999999) {
				serverDDIversion = "DT000000";
			}
			switch (appMode) {
			case 3:
				// Example: appMode 2 in the DT000000 case requests DDI_FILES_TEST +
				// "DT000000.HEX".
				url = new URL(DDI_FILES_SHOW + serverDDIversion + ".HEX");
				break;
			case 2:
				url = new URL(DDI_FILES_TEST + serverDDIversion + ".HEX");
				break;
			case 1:
			default:
				url = new URL(DDI_FILES + serverDDIversion + ".HEX");
				break;
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Allow Inputs
			connection.setDoInput(true);
			// Connect to Server
			connection.connect();

			// Define InputStreams to read from the URLConnection.
			inputstream = connection.getInputStream();
			// getContentLength gives -1 when the server sends no length; new byte[-1] then throws,
			// and the generic catch reports a failed update.
			DDIUpdateFileLength = connection.getContentLength();
			progMaxSize = DDIUpdateFileLength;
			// progMaxSize already holds the byte count when this notice goes out.
			listener.ddiUI(RDLDetailState.SET_PROG_BAR_MAX_SIZE);
			DDIupdatedFirmware = new byte[DDIUpdateFileLength];
			int b;
			int i=0;
			// Reading stops at the end of the stream or at a zero byte
			while((b = inputstream.read()) > 0) {
				// An exception for a single byte, such as writing past the array when the stream
				// holds more bytes than the declared length, is logged and reading continues.
				try {
					// One increment per byte read, so the bar reaches its maximum only once the
					// declared length has fully arrived.
					listener.ddiUI(RDLDetailState.INCREMENT_PROG_BAR);
					DDIupdatedFirmware[i]=(byte) b;
					i++;
				} catch (Exception e) {
					listener.log("Error: " + ExceptionHelper.getStackTrace(e));
				}
			}
		}catch (MalformedURLException e)
		{
			listener.log("MalformedURLException Error: " + ExceptionHelper.getStackTrace(e));
			ddiDownloadFailed = true;
			// Each of the three catch blocks sets the failure flag and sends the same failure
			// state, so the caller sees one outcome whatever the cause.
			listener.ddiUI(RDLDetailState.DDI_FIRMWARE_UPDATE_FAILED);
		} catch (IOException e)
		{
			listener.log("IOException Error: " + ExceptionHelper.getStackTrace(e));
			ddiDownloadFailed = true;
			listener.ddiUI(RDLDetailState.DDI_FIRMWARE_UPDATE_FAILED);
		} catch (Exception e)
		{
			listener.log("Exception Error: " + ExceptionHelper.getStackTrace(e));
			ddiDownloadFailed = true;
			listener.ddiUI(RDLDetailState.DDI_FIRMWARE_UPDATE_FAILED);
		} finally {
			// The stream and the connection are released on both success and failure.
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException e) {
					listener.log("IOException Error: " + ExceptionHelper.getStackTrace(e));
				}
			}
			if (connection != null) connection.disconnect();
		}
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Reads the latest Android app and DigidownI firmware versions from the server.
	 */
	public class GetServerAppVersion extends AsyncTask<Object, String, Boolean> {

		protected void onPreExecute (){

		}
		@Override
		protected void onCancelled () {
			listener.log("onCancelled Getting Server App Versions");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			listener.log("Getting Server App Versions");

			URL url;
			URL urlDDI;
			try {
				switch (appMode) {
				case 3:
					url = new URL(ANDROID_URL_SHOW);
					urlDDI = new URL(DDI_URL_SHOW);
					break;
				case 2:
					url = new URL(ANDROID_URL_TEST);
					urlDDI = new URL(DDI_URL_TEST);
					break;
				case 1:
				default:
					url = new URL(ANDROID_URL);
					urlDDI = new URL(DDI_URL);
				}

				listener.log("Android-URL: " + url.toString());
				listener.log("DigidownI-URL: " + urlDDI.toString());
				
				// Android version first (device 0), then firmware version (device 1); readFile
				// catches its own errors, so a failed first read does not stop the second, and
				// doInBackground returns true in every case.
				readFile(url, 0); 
				
				readFile(urlDDI, 1);
					
			} catch (MalformedURLException e) {
				listener.log("MalformedURLException: " + ExceptionHelper.getStackTrace(e));
			}

			return true;
		}	

		/**
		 * Reads the response line by line and writes each trimmed line into the field chosen by
		 * device, so only the last line remains; an empty response leaves the field unchanged, and
		 * a blank last line stores an empty string.
		 */
		public void readFile (URL url, int device) {
			BufferedReader in = null;
			HttpURLConnection connection = null;
			String inputLine;
			try {
				connection = (HttpURLConnection) url.openConnection();
				// Asks the server to close the connection once the response is sent.
				connection.setRequestProperty("Connection", "close");
				in = new BufferedReader(new InputStreamReader(connection.getInputStream()));        		
				while ((inputLine = in.readLine()) != null ){
					switch (device) {

					case 0: {
						server_Android_UpdateVersion = inputLine.trim();
						Log.w(TAG, "Android server version: *"+server_Android_UpdateVersion + "*");
						break;  
					}
					case 1: {
						serverDDIversion = inputLine.trim();
						Log.w(TAG, "DigidownI server version: *"+serverDDIversion + "*");
						break;  
					}  
					default: {
						Log.w(TAG, "ERROR - Unknown device - Please check readFile(URL url, int device) call!");
						break;  
					}  
					}
				} 
			}catch (MalformedURLException e)
			{
				Log.w(TAG,"MalformedURLException Error: "+e);
			} catch (IOException e)
			{
				Log.w(TAG," IOException Error: "+e);
			} catch (Exception e)
			{
				Log.w(TAG," Exception Error: "+e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.w(TAG," IOException Error: "+e);
					}
				}
				if (connection != null) connection.disconnect();
			}
		} 
		
		@Override
		protected void onPostExecute(Boolean status) { 

		}
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Downloads the latest DigidownI firmware file from the server and then starts the upload.
	 */
	public class DDIfileDownload extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute (){
			listener.ddiUI(RDLDetailState.DOWNLOADING_DDI_FIRMWARE);
		}
		@Override
		protected void onCancelled () {
			listener.log("onCancelled called!");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			downloadLatestDDIFile();
			// True only when no exception was caught during the download; a stream cut short by a
			// zero byte still counts as success.
			return !ddiDownloadFailed;
		}	

		@Override
		protected void onPostExecute(Boolean status) {
 
			// A failed download stops the chain here; downloadLatestDDIFile has already sent the
			// failure state.
			if (!status) return;
			DDIfileUpload ddIfileUpload = new DDIfileUpload();
			if (currentapiVersion >= 11) ddIfileUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else ddIfileUpload.execute();
		}
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Uploads the Latest Firmware File to DigidownI
	 */
	public class DDIfileUpload extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute (){
			// Upload progress counts in 200-byte units: a 40000-byte file gives a maximum of 200,
			// and a file under 200 bytes gives 0.
			progMaxSize = DDIUpdateFileLength/200;
			listener.ddiUI(RDLDetailState.DDI_FIRMWARE_UPDATING);
		}
		@Override
		protected void onCancelled () {
			listener.log("Upload onCancelled called");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			action = 4;
			actionMessage = context.getResources().getString(R.string.update_new_firmware);
			byte [] ct = {'B', 4, 0, 1, (byte)170,(byte)255,(byte)240};   // Firmware update command

			// The command is handed to bt, and getVariableDDI then runs on this background thread;
			// the result is judged afterwards in onPostExecute, not from this method's return
			// value.
			bt.setCommToDDI (ct);
			bt.getVariableDDI();
			return true;
		}	

		@Override
		protected void onPostExecute(Boolean status) {
			// The static Bluetooth.BluetoothConnException flag decides the outcome: when it is
			// set, the link is closed and failure reported, otherwise completion is reported.
			if (Bluetooth.BluetoothConnException) {
				bt.close();
				listener.ddiUI(RDLDetailState.DDI_FIRMWARE_UPDATE_FAILED);
			}
			else {
				listener.ddiUI(RDLDetailState.DDI_FIRMWARE_UPDATE_COMPLETE);
			}
		}
	}

	public int getProgMaxSize() {
		return progMaxSize;
	}

	public void setProgMaxSize(int progMaxSize) {
		this.progMaxSize = progMaxSize;
	}
}
