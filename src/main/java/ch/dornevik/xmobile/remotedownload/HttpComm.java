/*
 * Talks HTTP to a server picked from a fixed URL table. A GET sends the app version and returns
 * the reply as a string, and a form POST sends a test email to the URL that reply names. Helpers
 * build a multipart/form-data body in a static buffer with addContentToPost and addFileToPost.
 * writeOutputStream or writeOutputStreamNoFile then sends it with its closing footer over an
 * HttpURLConnection, and readInputStream maps the reply's first two bytes to STATUS_* values and
 * error codes. The URL, boundary number, body buffer, attempt counter and error code are static,
 * so every instance shares them.
 */
package ch.dornevik.xmobile.remotedownload;

import android.util.Log;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.ExceptionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpComm extends Digidown {

	/**
	 * These values match the positions marked in URL_ARRAY's trailing comments, for example
	 * SERVER_TEST is 3, the entry with the testing path.
	 */
	public  static final int SERVER_NET = 0;
	public  static final int SERVER_CO_UK = 1;
	public  static final int SERVER_INFO = 2;
	public  static final int SERVER_TEST = 3;
	public  static final int SERVER_OLD = 4;
	public static final int SERVER_SHOW = 5;
	/**
	 * The no-arg constructor picks entry 0, 3 or 5 of this table as digiUrl, depending on appMode.
	 */
	public static final String[] URL_ARRAY = {
		"http://m.host-one.example/InternetCheck.php",				//0
		"http://m.host-two.example/InternetCheck.php",				//1
		"http://m.host-three.example/InternetCheck.php",			//2
		"http://m.host-one.example/testing/InternetCheck.php",	//3
		"http://m.host-three.example/getEmailUrl.php",             //4
		"http://show-host.example/InternetCheck.php"							//5
	};
	
	/**
	 * Static, and assigned only by the no-arg constructor here, so an instance made with a
	 * listener uses whatever URL was last assigned.
	 */
	public static String digiUrl;
	public static String finalUrl = "";
	
	/**
	 * readInputStream records error 428 on a non-200 reply once httpCommAttempt has reached this
	 * value, so with 1 that is from the first counted attempt on.
	 */
	public static final short MAX_HTTPCOMM_ATTEMPS = 1;
	
	/**
	 * readInputStream returns the literals 0, 1 and 2, which line up with FAILED, OK and RETRY;
	 * WRONGVERSION is not produced in this class.
	 */
	public  static final byte STATUS_FAILED = 0;
	public  static final byte STATUS_OK = 1;
	public  static final byte STATUS_RETRY = 2;
	public  static final byte STATUS_WRONGVERSION = 3;
	
	
	/**
	 * Set only by the listener constructor, and internetCheck and errorHandler call it, so those
	 * need an instance built that way.
	 */
	HttpCommListener listener;

	String language;
	/**
	 * writeOutputStream writes these bytes between the part headers and the footer; if it is null
	 * that write throws and the method returns false.
	 */
	byte fileBytes[];
	int currentFilePartNumber;
	int totalFilePartsNumber;

	/**
	 * Static attempt counter, only read here: it gates error 428 and the 411 codes on closing
	 * failures.
	 */
	public static short httpCommAttempt = 0;
	/**
	 * Static and sticky: setErrorCode writes it only while it is 0, so the first recorded failure
	 * is the one kept.
	 */
	public static int errorCode = 0;
	int errorCodeToSend;

	/**
	 * Starts at 1, so getShortBoundary keeps the fixed boundary ending in "1" and only draws a
	 * random number after something sets this to 0.
	 */
	static int BoundaryNumber = 1;
	/**
	 * Shared multipart body. addContentToPost adds the opening boundary only when it is empty, and
	 * resetContentMessage replaces it.
	 */
	static StringBuffer contentMessage = new StringBuffer();

	static int HttpRunNumStatic = 0;
	/**
	 * Used only as a tag suffix in log lines to tell runs apart.
	 */
	int HttpRunNum;
	byte[] data;
	String digidownVersion;
	
    /**
     * Multipart headers and boundaries are separated by CR LF, not by the platform line separator.
     */
    static final String CrLf = "\r\n";
	private static final String TAG = "HttpComm";
	
	/**
	 * appMode 2 selects the testing entry 3, appMode 3 selects entry 5, and 1 or any other value
	 * falls back to entry 0.
	 */
	public HttpComm() {
		//set url depending on app mode
		switch (appMode) {
		case 1:
			digiUrl = URL_ARRAY[0];
			break;
		case 2:
			digiUrl = URL_ARRAY[3];
			break;
		case 3:
			digiUrl = URL_ARRAY[5];
			break;
		default:
			digiUrl = URL_ARRAY[0];
			break;
		}
		Log.w(TAG, "Initial url " + digiUrl);

	}

	public HttpComm(HttpCommListener listener) {
		this.listener = listener;
		
		// Turning off http.keepAlive is a process-wide system property, so it stops connection
		// reuse for every HttpURLConnection in the app, not just this instance's.
		System.setProperty("http.keepAlive", "false");
			         
	}

	/**
	 * Appends "?version=" plus appVersion plus "A" (appVersion "2.1" gives
	 * "...InternetCheck.php?version=2.1A"), sends a GET through DefaultHttpClient and returns the
	 * whole body. Any exception is logged through the listener and yields "", and the connection
	 * manager is shut down in every case.
	 */
	protected String internetCheck(){
		StringBuilder stringResponse = new StringBuilder();
		String response;
		String url = digiUrl;
		
		url += "?version=" + appVersion + "A";
		
		listener.log("HTTP-URL: " + url);

		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			// The status code is not looked at, so the body of an error page is returned like any
			// other reply.
			HttpResponse httpFactory = client.execute(request);
			// read the input stream.
			InputStream is = httpFactory.getEntity().getContent();
			// Convert the input stream to a beautiful string
			is = new DoneHandlerInputStream(is);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2048);
			String line = null;

			// readLine drops the line breaks, so a multi-line reply comes back joined with no
			// separator.
			while((line = reader.readLine()) != null) {
				stringResponse.append(line);
			}
			reader.close();
			String rawAnswer = stringResponse.toString();
			//readLine has already removed CR LF from the server answer string
			listener.log("HTTP-Raw Answer: " + rawAnswer);
			
			response = rawAnswer;
			
		}catch (Exception e) {
			listener.log("Http Error: " + ExceptionHelper.getStackTrace(e));
			response = "";
		} finally {
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Same request as internetCheck but over HttpURLConnection with a 30 second connect timeout,
	 * logging to Log instead of the listener, so it runs without a listener; any exception gives
	 * "".
	 */
	protected String httpUrlResponseInternetCheck() {
		String response;
		InputStream inputStream;
		HttpURLConnection urlConnection = null;
		StringBuilder stringResponse = new StringBuilder();
		String url = digiUrl;
		url += "?version=" + appVersion + "A";

		try{
			URL urlObj = new URL(url);
			Log.w(TAG+"[" + HttpRunNum + "]", "url: " + urlObj);

			//resolve the host before connecting
			try {
				String host = url.substring(7, url.indexOf('/',7));
				Log.w(TAG+"[" + HttpRunNum + "]", "host: " + host);
				// The lookup result is discarded and an unknown host is only logged; the
				// connection is still attempted.
				InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				Log.w(TAG+"[" + HttpRunNum + "]", "Unresolved URL bug");
				e.printStackTrace();
			}


			urlConnection = (HttpURLConnection) urlObj.openConnection();
			urlConnection.setConnectTimeout(30000);

			Log.w(TAG+"[" + HttpRunNum + "]", "Waiting for response...");

			try {
				// openConnection does not connect; asking for the input stream is what sends the
				// GET and waits for the reply.
				inputStream = urlConnection.getInputStream();
				// Convert the input stream to a beautiful string
				inputStream = new DoneHandlerInputStream(inputStream);
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 2048);
				String line = null;

				while((line = reader.readLine()) != null) {
					stringResponse.append(line);
				}
				reader.close();
				String rawAnswer = stringResponse.toString();
				//readLine has already removed CR LF from the server answer string
				Log.w(TAG+"[" + HttpRunNum + "]", "Raw answer: "+rawAnswer + ":");
				response = rawAnswer;
			} finally {
				// Disconnecting in finally frees the connection even when reading throws; that
				// exception still reaches the outer catch, which returns "".
				urlConnection.disconnect();
			}



		}catch (Exception e) {
			Log.w(TAG+"[" + HttpRunNum + "]", e.toString());
			e.printStackTrace();
			response = "";
		}
		return response;
	}

	/**
	 * Asks the server for a URL with internetCheck, then POSTs a TEST_EMAIL form to it addressed
	 * back to fromAddress. The reply body goes into serverResponse and failures into errorMessage;
	 * nothing is returned.
	 */
	protected void sendTestEmail() {
		String url = null;

			HttpParams params = new BasicHttpParams();
	        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
	                HttpVersion.HTTP_1_1);

	        HttpClient httpclient = new DefaultHttpClient();

	        url = internetCheck();
	        Log.w(TAG+"[" + HttpRunNum + "]", "InternetCheck: " + url);

	        HttpPost httpPost = null;
	        // Cleared first so that a failed send leaves an empty serverResponse rather than a
	        // reply from an earlier call.
	        serverResponse = "";
	        
	        try {
	        	httpPost = new HttpPost(url);
	        	
	        	InputStream is = null;
	        	//prepare name value pair
	        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("messageType", "TEST_EMAIL"));
		        nameValuePairs.add(new BasicNameValuePair("fromName", fromName));
		        nameValuePairs.add(new BasicNameValuePair("fromAddress", fromAddress));
		        nameValuePairs.add(new BasicNameValuePair("toAddress", fromAddress));
		        nameValuePairs.add(new BasicNameValuePair("phoneVersion", appVersion));
		        nameValuePairs.add(new BasicNameValuePair("phoneName", androidVersionString));
		        nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));

		        Log.w(TAG+"[" + HttpRunNum + "]", "Sending Test Email to " + fromAddress);

		        // The pairs are sent as an application/x-www-form-urlencoded body.
		        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        // Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httpPost);
		        String statusResponse = response.getStatusLine().toString();
		        Log.w(TAG+"[" + HttpRunNum + "]", "Http response status: " + statusResponse);

		        HttpEntity httpEntity = response.getEntity();

		        if (httpEntity != null) {

		        	is = httpEntity.getContent();

		        	try {

		        		is = new DoneHandlerInputStream(is);
		        		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2048);
		        		String line = null;

		        		StringBuilder stringResponse = new StringBuilder();
		        		while((line = reader.readLine()) != null) {
		        			stringResponse.append(line);
		        		}
		        		
		        		reader.close();

		        		serverResponse = stringResponse.toString();
		        		Log.w(TAG+"[" + HttpRunNum + "]", "response : " + serverResponse);

		        	} catch (IOException e) {
		        		errorMessage = e.toString();
		        		Log.w(TAG+"[" + HttpRunNum + "]", "IOException : " + e);
		        	} catch (IllegalArgumentException e) {
		        		errorMessage = e.toString();
		        		Log.w(TAG+"[" + HttpRunNum + "]", "illegal url");
		        		Log.w(TAG+"[" + HttpRunNum + "]", url);
		        	} catch (RuntimeException e) {
		        		errorMessage = e.toString();
		        		Log.w(TAG+"[" + HttpRunNum + "]", "IOException : " + e);
		        	} finally {
		        		is.close();
		        	}

		        }

	        } catch (Exception e) {
	        	errorMessage = e.toString();
	        } finally {
	            // When HttpClient instance is no longer needed,
	            // shut down the connection manager to ensure
	            // immediate deallocation of all system resources
	            httpclient.getConnectionManager().shutdown();
	        }
		

	}

	
	
	
	/**
	 * Each field is followed by a boundary line, so the buffer always ends on a delimiter ready
	 * for the next part. On an empty buffer, id "a" and parameter "1" give: boundary, CRLF, the
	 * Content-Disposition line naming "a", a blank line, "1", CRLF, boundary, CRLF.
	 */
	void addContentToPost(String id, String parameter) {

		if (contentMessage.length()==0) {
			contentMessage.append(getLongBoundary()+ CrLf);
		}
		contentMessage.append("Content-Disposition: form-data; name=\""+id+"\""+ CrLf+ CrLf);
		contentMessage.append(parameter + CrLf);
		contentMessage.append(getLongBoundary()+ CrLf);

	}

	/**
	 * Adds only the file part's headers and the blank line; the bytes themselves come from
	 * writeOutputStream. It relies on a boundary already ending the buffer, because it never adds
	 * one itself.
	 */
	void addFileToPost(String filenameOnSd) {

		contentMessage.append("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" +filenameOnSd+ "\"" + CrLf);
		contentMessage.append("Content-Type: application/octet-stream " + CrLf);
		contentMessage.append(CrLf);
	}

	/**
	 * Builds a complete one-part body as a separate string without touching contentMessage. The
	 * part header names filename "temp" and is followed by the text and the closing footer. An
	 * empty parameter returns "".
	 */
	public String addContentToPostDDI(String id, String parameter) {

		String response = "";

		if (parameter.length()>0) {
			response = getLongBoundary()+ CrLf;
			response += "Content-Disposition: form-data; name=\""+id+"\"; filename=\"temp\""+ CrLf;
			response += "Content-Type: text/plain"+ CrLf;
			response += CrLf;
			response += parameter;
			response += getFooterMessage();
		}

		return response;
	}
	
	/**
	 * Despite the names, "is" is the connection and "os" an extra input stream. A non-200 reply or
	 * an exception returns STATUS_RETRY without reading. Otherwise one read of up to 1024 bytes is
	 * taken, and its first two bytes are matched against errorCodeToSend's first digit paired with
	 * 1, 0, 3, 4, 5, 6 and 7, in that order.
	 */
	byte readInputStream(HttpURLConnection is, InputStream os, int errorCodeToSend){
		boolean closeInputStream = true;
		InputStream inputStream = null;
		
		try{

			Log.w(TAG+"[" + HttpRunNum + "]", "GetResponseMessage: " + is.getResponseMessage());
			Log.w(TAG+"[" + HttpRunNum + "]", "GetResponseCode: " + is.getResponseCode());

			if (is.getResponseCode()== HttpURLConnection.HTTP_OK) {
				inputStream  = is.getInputStream();     
			} else {
				//if server does not respond with HTTP_OK ask for a retry
				Log.w(TAG+"[" + HttpRunNum + "]", "Server's response was not HTTP_OK");
				Log.w(TAG+"[" + HttpRunNum + "]", "Http comm attempt: "+ httpCommAttempt);

				closeInputStream = false;

				// The HTTP status number itself becomes the error message, for example "500".
				errorMessage = Integer.toString(is.getResponseCode());
				if (httpCommAttempt >= MAX_HTTPCOMM_ATTEMPS)
					setErrorCode(428);
				return STATUS_RETRY;
			}
		} catch (Exception ex) {

			errorMessage = ex.toString();
			setErrorCode(429);

			Log.w(TAG+"[" + HttpRunNum + "]", "HTTP exception. Cannot perform is.read");
			ex.printStackTrace();
			return STATUS_RETRY;
		} finally {
			//the passed stream is only closed when the connection's stream was not obtained
			if (closeInputStream == true && inputStream == null) {
				try{
					os.close();    
				} catch (Exception ex) {
					Log.w(TAG+"[" + HttpRunNum + "]", "Error while closing the IS");
					 if(httpCommAttempt > 1){
						errorMessage = ex.toString();
						setErrorCode(411);
					}
				}        
			}
		}


		byte status = 0;

		try{
			// Replaces the shared data field. A single read may return only part of the reply, but
			// only the first two bytes are inspected.
			data = new byte[1024];    
			Log.w(TAG+"[" + HttpRunNum + "]", "------");
			int lenght = inputStream.read(data);       
			if(lenght > 0)
				Log.w(TAG+"[" + HttpRunNum + "]", "  "+new String(data,0,lenght)+"  ");
			Log.w(TAG+"[" + HttpRunNum + "]", "------");
			// read returns -1 at end of stream; a reply with no bytes counts as STATUS_FAILED,
			// with a localized message taken from the app's resources.
			if (lenght<=0) {
				Log.w(TAG+"[" + HttpRunNum + "]", "Server failed to respond");
				status = 0;
				errorMessage = context.getString(R.string.server_do_not_response);

			} else {

				// With errorCodeToSend 4, a reply starting "41" is success. "40" or "43" ask for a
				// retry with codes 426 or 643, "44" to "47" fail with codes 776, 777, 707 or 717,
				// and anything else retries with 427.
				if(serverResponse(errorCodeToSend, 1, data, 0)) {
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: SUCCESS");
					status = 1;

				} else if(serverResponse(errorCodeToSend, 0, data, 0)) {
					status = 2;
					setErrorCode(426);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: FAIL");

				} else if (serverResponse(errorCodeToSend, 3, data, 0)) {
					status = 2;
					setErrorCode(643);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: 43");
					
				} else if (serverResponse(errorCodeToSend, 4, data, 0)) {
					status = 0;
					setErrorCode(776);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: This VIN and VRN not registered with DigidownNet.");
					
				} else if (serverResponse(errorCodeToSend, 5, data, 0)) {
					status = 0;
					setErrorCode(777);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: Digidown Host is not running or cannot connect to internet.");
					
				} else if (serverResponse(errorCodeToSend, 6, data, 0)) {
					status = 0;
					setErrorCode(707);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: Digidown Host is busy with another Digidown.");
					
				} else if (serverResponse(errorCodeToSend, 7, data, 0)) {
					status = 0;
					setErrorCode(717);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered: Waiting for Digidown Host to acknowledge failure and reset.");
				} else {

					setErrorCode(427);
					Log.w(TAG+"[" + HttpRunNum + "]", "Server answered something not recognizable");
					Log.w(TAG+"[" + HttpRunNum + "]",serverResponse);
					status = 2;
				}	
			}
		} catch (Exception ex) {

			errorMessage = ex.toString();
			setErrorCode(429);
			Log.w(TAG+"[" + HttpRunNum + "]", "HTTP exception. Cannot perform is.read");
			status = 2;
			ex.printStackTrace();
		} finally {
			// Reached only after the stream was obtained, because the non-200 path returns from
			// the first block before this one runs.
			if (closeInputStream == true){
				try{
					inputStream.close();    
				} catch (Exception ex) {
					Log.w(TAG+"[" + HttpRunNum + "]", "Error while closing the IS");
					 if(httpCommAttempt > 1){
						errorMessage = ex.toString();
						setErrorCode(411);
					}
				}
			}
		}

		return status;
	}

	/**
	 * Writes the buffered fields, the file bytes and the closing footer, then flushes and closes
	 * the connection's stream. The passed stream is closed only when the output stream cannot be
	 * obtained, and that case returns false without setting an error code.
	 */
	boolean writeOutputStream(HttpURLConnection is, OutputStream os) {

		OutputStream outputStream = null;
		Log.w(TAG+"[" + HttpRunNum + "]", "writing to output");
		try {

			Log.w(TAG+"[" + HttpRunNum + "]", "keep-alive = false");

			System.setProperty("http.keepAlive", "false");
			
			
			outputStream = is.getOutputStream();


			Log.w(TAG, "got output stream");

		} catch(Exception ex) {

			errorMessage = ex.toString();

			Log.w(TAG+"[" + HttpRunNum + "]", "Cannot perform OS.write: " + ex.toString());
			ex.printStackTrace();

			try{
				os.close();    
			} catch (IOException closeEx) {

				errorMessage = closeEx.toString();
				Log.w(TAG+"[" + HttpRunNum + "]", "Error while closing the connection");
				closeEx.printStackTrace();         
			}
			return false;
		}

		//write to output stream
		try {

			// getBytes uses the default charset, so non-ASCII field values are encoded with it.
			outputStream.write(contentMessage.toString().getBytes());

			Log.w(TAG+"[" + HttpRunNum + "]", "Writing File");

			if(fileBytes==null) {
				Log.w(TAG+"[" + HttpRunNum + "]", "fileBytes = null!");
			}				
			//write file out 

			outputStream.write(fileBytes);

			Log.w(TAG+"[" + HttpRunNum + "]", "Bytes Sent = " + fileBytes.length);

			outputStream.write(getFooterMessage().getBytes());

			//end file upload

			outputStream.flush();


		} catch (Exception ex) {

			errorMessage = ex.toString();

			Log.w(TAG+"[" + HttpRunNum + "]", "Cannot perform OS.write: " + ex.toString());
			ex.printStackTrace();
			return false;
		} finally {

			try{
				outputStream.close();    
			} catch (IOException ex) {

				errorMessage = ex.toString();
				Log.w(TAG+"[" + HttpRunNum + "]", "Error while closing the connection");
				ex.printStackTrace();         
			}        
		}

		return true;


	}

	/**
	 * Same as writeOutputStream but with no file part. It leaves the stream open and asks for the
	 * response code, which completes the request. Failures record 413 and return false.
	 */
	boolean writeOutputStreamNoFile(HttpURLConnection is, OutputStream os) {

		OutputStream outputStream = null;
		try {
			outputStream = is.getOutputStream();
		} catch (Exception ex) {
			errorMessage = ex.toString();
			setErrorCode(413);
			Log.w(TAG, "Cannot perform os.write: " + ex.toString());
			return false;
		}


		try {

			//write to output stream
			outputStream.write(contentMessage.toString().getBytes());

			//send message
			outputStream.write(getFooterMessage().getBytes());

			//cleanup
			outputStream.flush();

			Log.w(TAG, "GetResponseCode: " + is.getResponseCode());

		} catch (Exception ex) {
			errorMessage = ex.toString();
			
			setErrorCode(413);

			Log.w(TAG, "Cannot perform os.write: " + ex.toString());
			return false;
		}
		return true;
	}

	/**
	 * When BoundaryNumber is 0, it draws nextInt(90000) + 10000, a value from 10000 to 99999, and
	 * keeps it for later calls. Otherwise the existing number is used, so the default gives 27
	 * dashes followed by "1".
	 */
	String getShortBoundary() {

		if(BoundaryNumber==0) {

			//create random number
			Random random = new Random();
			int randomNumber = random.nextInt(90000) + 10000;
			if (randomNumber < 0) randomNumber *= -1;
			BoundaryNumber = randomNumber;

			Log.w(TAG+"[" + HttpRunNum + "]", "BoundaryNumber: " + BoundaryNumber);	}

		return "---------------------------" + BoundaryNumber;

	}

	/**
	 * Delimiter lines in the body are "--" followed by the short boundary.
	 */
	String getLongBoundary() {
		return "--" + getShortBoundary();
	}

	/**
	 * The closing delimiter is CRLF, the long boundary, and a trailing "--".
	 */
	String getFooterMessage() {
		return CrLf + getLongBoundary() +  "--";
	}

	/**
	 * Compares only the first character of each number's decimal form, so digitOne 12 matches a
	 * reply starting with '1'. data must hold at least offset + 2 bytes.
	 */
	private boolean serverResponse(int digitOne, int digitTwo, byte[] data, int offset) {

		String digitOneStr = "" + digitOne;
		String digitTwoStr = "" + digitTwo;
		byte[] digitOneBytes = digitOneStr.getBytes();
		byte[] digitTwoBytes = digitTwoStr.getBytes(); 

		if (data[offset] == digitOneBytes[0] && 
				data[offset + 1] == digitTwoBytes[0]) {
			Log.w(TAG+"[" + HttpRunNum + "]", "Response from server checked correctly");
			return true;
		} else {
			return false;
		} 

	}


	public void timeOutOver(){
		Log.w(TAG+"[" + HttpRunNum + "]", "timeout over");

	}

	/**
	 * Formats each value as two upper-case hex digits followed by a space. A value longer than two
	 * digits keeps only what follows its first two, for example 0xFF9A gives "9A", and a single
	 * digit is zero-padded, for example 5 gives "05".
	 */
	String debugAsHex(char[] carray) {

		String response = "";


		for (int i = 0; i < carray.length; i++) {

			String tmp = Integer.toHexString(carray[i]);
			if (tmp.length() > 6) tmp = tmp.substring(6);
			if (tmp.length() > 2) tmp = tmp.substring(2);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
				response += tmp + " ";
			} else {
				response += tmp + " ";
			}

		}

		return response.toUpperCase(Locale.UK);

	}

	/**
	 * Casting a negative byte to char sign-extends it, so -1 becomes 0xFFFF and then "FF" after
	 * the trimming in the char version.
	 */
	String debugAsHex(byte[] barray) {

		char[] tempArray = new char[barray.length];

		for (int i = 0; i < barray.length; i++) {
			tempArray[i] = (char)barray[i];
		}

		return debugAsHex(tempArray);

	}

	/**
	 * Keeps the first code: after 429 is set, a later 428 is only logged and errorCode stays 429.
	 */
	void setErrorCode(int code) {
		if (errorCode == 0) {
			errorCode = code;
			Log.w(TAG+"[" + HttpRunNum + "]", "Error set to = " + code);
		} else {
			Log.w(TAG+"[" + HttpRunNum + "]", "Error code not 0 [" + errorCode  + "] not changed to " + code);
		}
	}
	
	/**
	 * The HttpRunNum and errorCode parameters hide the fields of the same name. It sets
	 * httpCommStatus to 3 and passes the code to the listener only while errorHandlerActivated is
	 * false.
	 */
	void errorHandler(byte status, int HttpRunNum, int errorCode) {
		Log.w(TAG+"[" + HttpRunNum + "]", "errorHandler: status [" + status + "] - HttpRunNum [" + HttpRunNum + "] - errorCode [" + errorCode + "]");
		Log.w(TAG, "httpCommAttempt = " + httpCommAttempt);
		
		httpCommStatus = 3;
		
		

		if (!errorHandlerActivated) {
			Log.w(TAG, "errorHandler code " + errorCode);
			listener.httpErrorHandler(errorCode);
		}
	}
	
	/**
	 * Replaces the static buffer, so the body being built is cleared for every instance, not just
	 * this one.
	 */
	void resetContentMessage() {
		contentMessage = new StringBuffer();
	}
	
	/**
	 * Clears the request body and then blocks the calling thread for three seconds before
	 * returning; an interrupt during the wait is only printed.
	 */
	void retry() {
		resetContentMessage();

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
