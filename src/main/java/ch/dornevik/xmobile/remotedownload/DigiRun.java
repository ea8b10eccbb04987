package ch.dornevik.xmobile.remotedownload;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.events.RemotedownloadStateChangedEvent;
import ch.dornevik.xmobile.databasehandler.RemotedownloadRequestTable;
import ch.dornevik.xmobile.databasehandler.RemotedownloadResultTable;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadRequestModel;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadResultModel;
import ch.dornevik.xmobile.exceptions.RemotedownloadException;
import ch.dornevik.xmobile.helper.ExceptionHelper;
import ch.dornevik.xmobile.helper.LogHelper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.FileFormat;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLResult;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DigiRun  extends Digidown {

    private static final String TAG = "DigiRun";

	public static final int MAX_BT_CONNECTION_ATTEMPS = 5; 
	public static int btConnectCounter;
	public static int uploadCurrentLoop;
	public static int uploadTotalLoops;

    public static DownloadType downloadType = DownloadType.UNDEFINED;
    public static FileFormat fileFormat = FileFormat.EUROPEAN;
	
	public static boolean EVENTS_FAULTS = true;
	public static boolean DETAILED_SPEED24 = false;
	public static boolean TECHNICAL_DATA = true;
	public static boolean DAILY_ACTIVITY_RECORDS = true;
	public static int NUM_DAYS = 90;

	private BluetoothConnector bluetoothConnector;

    private MyListener myListener;
    private HttpComm httpComm;
    private ArrayList<Byte> fileBytesList = new ArrayList<>();

    private File savedFile = null;

	private Runnable startBTcomms = new Runnable() {
		public void run() {
			bt.getVariable((char) 2);

			if (activity != 1) {
				// Send file
                bt.fileUpload();
			}
		}
	};

    private Runnable startBTcommsDDI = new Runnable() {
		public void run() {
			myListener.log("Init DigidownT");
            myListener.ddiUI(RDLDetailState.DIGIDOWNT_INIT);
			myListener.log("Send and Receive Message to DigidownT");
            bt.getVariableDDI();
		}
	};
		    
    public DigiRun(Context context, String digidownMAC) {
        LogHelper.deleteRdlLog(context);
	   	Digidown.context = context;
		Digidown.digidownMAC = digidownMAC;

        getSession();

        myListener = new MyListener();

        // Initialize bluetooth
        bt = new Bluetooth(myListener);

        // Initialize httpComm
        httpComm = new HttpComm(myListener);
    }

	public void ping() {
        myListener.log("START Request Ping");
        currentState = RDLState.PING;

        initBluetooth();
	}

	public void requestDriver() {
        myListener.log("START Request Driver");
        currentState = RDLState.REQUEST_DRIVER;
        initBluetooth();
	}

	public void requestVIN() {
        myListener.log("START Request VIN");
        currentState = RDLState.REQUEST_VIN;
        initBluetooth();
	}

	public void requestVRN() {
        myListener.log("START Request VRN");
        currentState = RDLState.REQUEST_VRN;
        initBluetooth();
	}

	public void checkCAN2Settings() {
        myListener.log("START Check CAN2-Settings");
        currentState = RDLState.CHECK_CAN2_SETTINGS;
        initBluetooth();
	}

	public void startDownload() {
        myListener.log("START RDL Download - " + downloadType);
        currentState = RDLState.DOWNLOAD;
        checkInternetConnection();
	}
	public void startUpload(){
		myListener.log("START Upload - "+downloadType);
		currentState = RDLState.UPLOAD;
        initBluetooth();
	}

    private void checkInternetConnection() {
	    myListener.log("Check Internet Connection");
        myListener.ddiUI(RDLDetailState.CHECK_INTERNET_CONNECTION);

	    new InternetTester().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TEST_INTERNET");
    }

    private void initBluetooth(){
        myListener.log("Init Bluetooth");
        myListener.ddiUI(RDLDetailState.BT_INIT);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
            myListener.log("Bluetooth Adapter not found");
            myListener.ddiUI(RDLDetailState.BT_NO_ADAPTER);
            return;
		}

        myListener.log("Digidown MAC-Address: " + digidownMAC);
		try {

            if (digidownMAC.isEmpty()) throw new IllegalArgumentException();
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(digidownMAC);

			// check for permission needed
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					throw new IOException("Keine Bluetooth Berechtigung");
				}
			}

            if(bluetoothDevice != null && bluetoothDevice.getName() != null)
                myListener.log("Digidown Name: " + bluetoothDevice.getName());

		} catch (IllegalArgumentException e) {
            myListener.ddiUI(RDLDetailState.INVALID_MAC_ADDR);
            myListener.log("Invalid MAC-Address");
			return;
		} catch (IOException e) {
			myListener.log(e.getMessage());
		}

		// Successfull connected
        myListener.log("Digidown connected");

		bt.setConnectedDeviceDDI(true);
        switch (currentState){
            case PING:
                sendPing();
                break;
            case REQUEST_DRIVER:
                sendRequestDriver();
                break;
            case REQUEST_VIN:
                sendRequestVIN();
                break;
            case REQUEST_VRN:
                sendRequestVRN();
                break;
            case CHECK_CAN2_SETTINGS:
                sendRequestCAN2Settings();
                break;
            case UPLOAD:
            case DOWNLOAD:
                initDigidownTCommunication();
                break;
        }
	}

    private void sendPing(){
	    myListener.log("Send Ping to DigidownT");
        activity = 2;
        action = 7;
        smartSleep(1000);
        bt.setCommToDDI(new byte[]{});
        sendMessageToDigidowni();
    }

    private void sendRequestVIN(){
        myListener.log("Send Ping VIN to DigidownT");
        activity = 2;
        action = 5;
        smartSleep(1000);
        bt.setCommToDDI(new byte[]{});
        sendMessageToDigidowni();
    }

    private void sendRequestVRN(){
        myListener.log("Send Ping VRN to DigidownT");
        activity = 2;
        action = 6;
        smartSleep(1000);
        bt.setCommToDDI(new byte[]{});
        sendMessageToDigidowni();
    }

    private void sendRequestCAN2Settings() {
        myListener.log("Send Request 'CAN2-Settings' to DigidownT");
        activity = 2;
        action = 9;
        smartSleep(1000);
        bt.setCommToDDI(new byte[]{});
        sendMessageToDigidowni();
    }

    private void sendRequestDriver(){
        myListener.log("Send Ping Driver to DigidownT");
        activity = 2;
        action = 8;
        smartSleep(1000);
        bt.setCommToDDI(new byte[]{});
        sendMessageToDigidowni();
    }

    private void initDigidownTCommunication(){
        myListener.log("Init DigidownT communication");
        activity = 1;
        VIN_POST = "";
        VRN_POST = "";
        action = 5;
        smartSleep(1000);
        bt.setCommToDDI(new byte[]{});
        sendMessageToDigidowni();
    }

    private void download(DownloadType downloadType){
        myListener.ddiUI(RDLDetailState.AUTHENTICATING);
        myListener.log(RDLDetailState.AUTHENTICATING.toString());
        switch (downloadType){
            case ALL_VU:
                action = 2;
                bt.setCommToDDI(createDownloadByteArray(fileFormat, DownloadType.ALL_VU));
                DigidowniCommunication();
                break;
            case LATEST_VU:
                action = 2;
                bt.setCommToDDI(generateLatestVUByteArray(fileFormat));
                DigidowniCommunication();
                break;
            case CARD:
                action = 2;
                bt.setCommToDDI(createDownloadByteArray(fileFormat, DownloadType.CARD));
                DigidowniCommunication();
                break;
            default:
                break;
        }
    }
    
    public void upload(DownloadType downloadType) {
	    myListener.ddiUI(RDLDetailState.UPLOAD_INIT);
		Log.w(TAG, RDLDetailState.UPLOAD_INIT.toString());

		switch (downloadType){
			case ALL_VU:
			case LATEST_VU:
				activity = 0;
				myListener.log("Upload VU");
				action = 3;
				bt.setCommToDDI(new byte[]{});
				DigidowniCommunication();
				break;
			case CARD:
				activity = 0;
				myListener.log("Upload Card");
				action = 3;
				bt.setCommToDDI(new byte[]{});
				DigidowniCommunication();
				break;
			case LOG:
				activity = 0;
				myListener.log("Upload Log");
				action = 3;
				bt.setCommToDDI(new byte[]{});
				DigidowniCommunication();
				break;
			default:
				break;
		}
    }

	public void appSoftwareUpdate() {
		new DDISoftwareUpdates(myListener).getSoftwareVersions();
    }

	private void writeResultToDB(RDLResult result, DownloadType downloadType, String info, @Nullable File file) {
		RemotedownloadResultModel resultModel = new RemotedownloadResultModel();
		resultModel.setResult(result);
		resultModel.setType(downloadType);
		resultModel.setInfo(info);
        if (file != null) resultModel.setFileName(file.getName());
		resultModel.setTimestamp(System.currentTimeMillis());
		new RemotedownloadResultTable(context).insert(resultModel);
	}

	private void broadcastState(RDLDetailState detailState) {
		EventBus.getDefault().post(new RemotedownloadStateChangedEvent(detailState));
	}

	private static File fileInDir(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
    
	public class InternetTester extends AsyncTask<Object, String, Boolean> {
		private String receivedUrl = "";
	        
		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Test if internet exist = Is the DigidownNet available?
			receivedUrl = httpComm.internetCheck();
			
			if(!receivedUrl.equals(""))
				return true;
			else
				return false;
		}

		protected void onPostExecute(Boolean result) {
		    try {
                URL url = new URL(receivedUrl);

				HttpComm.finalUrl = receivedUrl;
                myListener.log("URL: " + receivedUrl);

				appSoftwareUpdate();
				smartSleep(1000);

                myListener.log("Internet connected");
                myListener.ddiUI(RDLDetailState.INTERNET_CONNECTED);
            } catch (IOException e) {
                myListener.log("No Internet connection: " + ExceptionHelper.getStackTrace(e));
                myListener.ddiUI(RDLDetailState.NO_INTERNET_CONNECTION);
            }
        }
	}

    public void DigidowniCommunication() {

        Thread t = new Thread() {
            public void run() {
                smartSleep(1000);

                bt.getVariableDDI();

                // activity 0: file upload
                if (activity == 0) {
                    myListener.ddiUI(RDLDetailState.UPLOADING);
					Log.w(TAG, RDLDetailState.UPLOADING.toString());
                    if (bt.DDIreadBuffer.length > 0) {
                        bt.fileUploadDDI();
                    } else {

                        myListener.ddiUI(RDLDetailState.UPLOAD_ERROR);
                        Log.w(TAG, RDLDetailState.UPLOAD_ERROR.toString() + " - " + error);

                    }
                }

            }
        };
        t.start();
    }

    public void sendMessageToDigidowni() {
		bluetoothConnector = new BluetoothConnector();
		if (currentapiVersion >= 11 ) {
		   // Call Bluetoothconnector as background task.
		   // Simultaneous execution of different tasks
		    bluetoothConnector.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bluetoothDevice);
		} else {
		   // Call Bluetoothconnector as background task.
		    bluetoothConnector.execute(bluetoothDevice);	
		}
    }

    public byte[] createDownloadByteArray(FileFormat fileFormat,
										  DownloadType downloadType) {

		byte[] b = new byte[7];

		b[0] = 66; // Begin byte    /// B
		b[1] = 4;  // Length
		b[2] = 0;  // address1 - to
			
		b[3] = 1;  // address2 - from
		b[4] = 1;  // action byte

		if(downloadType == DownloadType.ALL_VU){
			switch (fileFormat) {
			case LISLE:
				b[5] = 0x00;
				b[6] = 0x48;
				break;
			case SPANISH:
				b[5] = 0x10;
				b[6] = 0x58;
				break;
			case FRENCH:
				b[5] = 0x20;
				b[6] = 0x68;
				break;
			case EUROPEAN:
				b[5] = 0x30;
				b[6] = 0x78;
			    break;
			default:
				myListener.log("FileName not correct value");
				break;
			}
		} else if(downloadType == DownloadType.CARD){
			switch (fileFormat) {
				case LISLE:
					b[5] = 0x01;
					b[6] = 0x49;
					break;
				case SPANISH:
					b[5] = 0x11;
					b[6] = 0x59;
					break;
				case FRENCH:
					b[5] = 0x21;
					b[6] = 0x69;
					break;
				case EUROPEAN:
					b[5] = 0x31;
					b[6] = 0x79;
					break;
                default:
                    myListener.log("FileName not correct value");
                    break;
			}
		}
		
		//for log output
		String log = "";
		for (int i = 0; i < b.length; i++) {
			log = log + Integer.toHexString(b[i]) + " ";
		}
		myListener.log("All|Card Download Request Message:"+log);
		
		return b;
	}
    
	public byte[] generateLatestVUByteArray(FileFormat fileFormat) {
		String trep = "";
		
		if(DAILY_ACTIVITY_RECORDS)
			trep = ("(1,2");
		else 
			trep = ("(1");
			
		if(EVENTS_FAULTS) 
			trep = (trep + ",3");

		if(DETAILED_SPEED24)
			trep = (trep + ",4");

		if(TECHNICAL_DATA)
			trep = (trep + ",5");
        
		trep = (trep+")");
       
		if(DAILY_ACTIVITY_RECORDS)
			trep = (trep+"("+NUM_DAYS+")");
       
		myListener.log("Trep Settings: " + trep);
        
		byte[] b = new byte[7 + trep.length()];
		b[0] = 66; // Begin byte    /// B
		b[1] = (byte) (4 + trep.length());  // Length
		b[2] = 0;  // to
		b[3] = 1;  // from
		b[4] = 1;  // action byte
			
		switch (fileFormat) {
        
		case LISLE:
			b[5] = 0x02;
			break;
			
		case SPANISH:
			b[5] = 0x12;
			break;
		case FRENCH:
			b[5] = 0x22;
			break;
		case EUROPEAN:
			b[5] = 0x32;
			break;
        default:
            myListener.log("FileName Incorrect Value");
            break;
		}

		int myChar = 0;
		for (int i = 6; i <= 6 + trep.length(); i++) {
			if (myChar < trep.length())
				b[i] = (byte) trep.charAt(myChar);
            
			myChar = myChar + 1;
		}
        
		char output[] = new char[6 + trep.length()];
		for (int j = 0; j < (6 + trep.length()); j++) {
			output[j] = (char) b[j];
		}
        
		b[6 + trep.length()] = (byte) checkSum(output);
        
		//for log output
		String log = "";
		for (int i = 0; i < b.length; i++) {
			log = log + Integer.toHexString(b[i]) + " ";
		}
		myListener.log("Latest VU Download Request Message:"+log);
        
		return b;
	}

    private class BluetoothConnector extends AsyncTask<BluetoothDevice, String, Boolean> {

        private BluetoothDevice bluetoothDevice;

        @Override
        protected void onPreExecute() {
            btConnectCounter = 0;
        }

        @Override
        protected Boolean doInBackground(BluetoothDevice... params) {
            Boolean successfullBTconnection = false;

            while ((successfullBTconnection == false) && (btConnectCounter < MAX_BT_CONNECTION_ATTEMPS)) {
                btConnectCounter = btConnectCounter + 1;
                myListener.log(RDLDetailState.BT_CONNECTING.toString() + " (" +btConnectCounter +"/" + MAX_BT_CONNECTION_ATTEMPS + ")");
                myListener.ddiUI(RDLDetailState.BT_CONNECTING);
                successfullBTconnection = true; // The return-value is initially set to true and will be changed, as soon as an issue happens.
                bluetoothDevice = params[0];

                try {
                    mmSocket.close();
                } catch (IOException e) {
                    myListener.log("Socket close Error: " + ExceptionHelper.getStackTrace(e));
                } catch (Exception e) {
                    // no socket to close yet
                }

                BluetoothSocket tmp = null;

                try {

                    myListener.log("Create insecure socket");

                    Method m = bluetoothDevice.getClass().getMethod(
                            "createInsecureRfcommSocket", new Class[]{int.class});
                    tmp = (BluetoothSocket) m.invoke(bluetoothDevice, 1);

                    myListener.log("Socket created");


                } catch (Exception e1) {
                    myListener.log("Create Socket Error: " + ExceptionHelper.getStackTrace(e1));
                    successfullBTconnection = false;
                }

                Digidown.mmSocket = tmp;
                myListener.log("Connecting device through the socket");

                try {
					// check for permission needed
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						if (ActivityCompat.checkSelfPermission(Digidown.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
							throw new IOException("Keine Bluetooth Berechtigung");
						}
					}
                    Digidown.mmSocket.connect();
                    myListener.log("Socket connected");

                } catch (IOException connectException) {

                    // Unable to connect; close the socket and get out
                    myListener.log("Connect Socket Error");
                    myListener.log("Socket: " + Digidown.mmSocket.getRemoteDevice().toString());
                    myListener.log("Device: " + bluetoothDevice.toString());
                    myListener.log("Exception: " + ExceptionHelper.getStackTrace(connectException));

                    try {
                        Digidown.mmSocket.close();
                    } catch (IOException closeException) {
                        myListener.log("Socket close Error: " + ExceptionHelper.getStackTrace(closeException));
                    }

                    successfullBTconnection = false;
                } catch (Exception e) {
                    myListener.log("Error: " + ExceptionHelper.getStackTrace(e));
                    btConnectCounter = MAX_BT_CONNECTION_ATTEMPS;
                    successfullBTconnection = false;
                }

                if (successfullBTconnection) {
                    btConnectCounter = MAX_BT_CONNECTION_ATTEMPS;
                    Bluetooth.BluetoothConnException = false;

                    try {
                        Digidown.rawOutputStream = Digidown.mmSocket.getOutputStream();
                        Digidown.rawInputStream = Digidown.mmSocket.getInputStream();
                    } catch (IOException e) {
                        myListener.log("Error Getting Input/Output Stream: " + ExceptionHelper.getStackTrace(e));
                    }

                } else {
                    if (btConnectCounter < MAX_BT_CONNECTION_ATTEMPS) {
                        myListener.log("Retrying Bluetooth connection");
                    }
                    // Close connection
                    myListener.log("Closing connection");

                    //
                    // Close outputstream
                    //
                    if (Digidown.rawOutputStream != null) {
                        try {
                            Digidown.rawOutputStream.close();
                            myListener.log("Outputstream closed");
                        } catch (IOException e) {
                            myListener.log("Outputstream close Error: " + ExceptionHelper.getStackTrace(e));
                        }
                    }
                    //
                    // Close inputstream
                    //
                    if (Digidown.rawInputStream != null) {
                        try {
                            Digidown.rawInputStream.close();
                            myListener.log("Inputstream closed");
                        } catch (IOException e) {
                            myListener.log("Inputstream close Error: " + ExceptionHelper.getStackTrace(e));
                        }
                    }
                    //
                    // Close socket
                    //
                    if (Digidown.mmSocket != null) {
                        try {
                            Digidown.mmSocket.close();
                            myListener.log("Socket closed");
                        } catch (IOException e) {
                            myListener.log("Socket close Error: " + ExceptionHelper.getStackTrace(e));
                        }
                    }
                    myListener.log("Connection closed");
                }
            }
            return successfullBTconnection;
        }

        protected void onPostExecute(Boolean result) {
            if (result == true) {
                myListener.ddiUI(RDLDetailState.BT_CONNECTED);
                myListener.log("Bluetooth connected");
                if (!bt.isConnectedDeviceDDI()) {

                    Thread thread = new Thread(null, startBTcomms, "Bluetooth");
                    thread.start();
                } else {

                    Thread thread = new Thread(null, startBTcommsDDI, "Bluetooth");
                    thread.start();

                }
            } else {
                myListener.log("Bluetooth connection failed");
                myListener.ddiUI(RDLDetailState.BT_CONNECTION_FAILED);
            }
        }
    }

	// Own listener interface to receive events from DigiRun while still being able use interface methods
    private class MyListener implements BluetoothListener, HttpCommListener {

        //---------------------------------------------
        // HttpCommListener Start
        //------------------------------------------------------

        @Override
        public void httpCommStarted(int comm){
            myListener.log("HttpCommStarted");
        }

        @Override
        public void httpCommSucceeded(){
            myListener.log("HttpCommSucceeded");
            if(!errorHandlerActivated) {

                if (Digidown.activity == 0) {

                    if (Digidown.digidownProtocolVersion != 0){
                        myListener.log("Http Communication succeded");
                    } else {

                        myListener.log("Internet Check succeded");
                    }
                } else if (Digidown.activity == 1) {
                    myListener.log("Http Communication succeded");

                    challenge = null;

                    switch (Bluetooth.getStatusByte()) {
                        case '\u0001':

                            myListener.log("Internet Check succeded");
                            break;
                        case '\u0099':

                            myListener.log("Authentication finished");
                            break;

                        default:
                            httpCommStatus = 1;// http is ok
                            bt.bluetoothDoCommand_response();
                            break;
                    }
                }
            }
        }

        @Override
        public void httpCommFailed(byte errcls, int err, int errorCode){
            myListener.log("HttpCommFailed Status: " +errcls + " ErrorCode: " + errorCode);

            httpCommStatus = 3; // Fehlercode wird gesetzt
            switch (errcls){
                case 0:
                    if(errorCode == 777){
                        errorHandler("Cannot connect: Digidown Host is not running or not connected to the internet",errorCode);
                    } else if(errorCode == 707){
                        errorHandler("Digidown Host is busy with another Digidown.",errorCode);
                    } else if(errorCode == 717){
                        errorHandler("Waiting for Digidown Host to error...",errorCode);
                    } else {
                        errorHandler("Text.EMAIL_TEST_ERROR_TITLE",errorCode);
                    }
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    errorHandler("Text.BT_ERROR_DIGIDOWN_DESCRIPTION1 Text.BT_ERROR_DIGIDOWN_DESCRIPTION2",errorCode);
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 8:
                    break;
            }
        }

        @Override
        public void httpErrorHandler(int subDetailCode){
            myListener.log("HttpErrorHandler Code: " + subDetailCode);

            if(errorHandlerActivated == false){
                errorHandlerActivated = true;
            }
            bt.initiateDigidownError();


            switch (subDetailCode) {
                case 606:
                    myListener.log("Card error");
                    break;
                case 427:
                    myListener.log("Server answered something not recognizable");
                    break;
                case 428:
                    myListener.log("Server's response was not OK");
                    break;
                case 776:
                    myListener.log("This vehicle is not registered with DigidownNet");
                    break;
                case 777:
                    myListener.log("Digidown Host is not running or cannot connect to internet");
                    break;
                default:
                    myListener.log("Unknown Error - maybe bad connection");
                    break;
            }

            currentState = RDLState.IDLE;
            currentDetailState = RDLDetailState.IDLE;
        }

        //------------------------------------------------------
        // HttpCommListener End
        //---------------------------------------------

        //---------------------------------------------
        // BluetoothListener Start
        //------------------------------------------------------

        @Override
        public void errorHandler(String message, int errorCode) {
            Log.w(TAG, "MyListener -> errorHandler");
            DigiRun.this.errorHandler(message, errorCode);
            bt.initiateDigidownError();
        }

        @Override
        public void filePart(String fileName, int index){
            myListener.ddiUI(RDLDetailState.UPLOADING);
			Log.w(TAG, RDLDetailState.UPLOADING.toString());
            byte[] fileBytesLocal = fileBytes;
            for(byte b : fileBytesLocal) {
                fileBytesList.add(b);
            }
        }

        @Override
        public void fileEnd(String fileName, int fileLength, int checksum){
            myListener.log("File End");

            byte[] fileBytesLocal = fileBytes;
            for(byte b : fileBytesLocal) {
                fileBytesList.add(b);
            }

            if(fileBytesList.size() <= 0){
                myListener.log("File Size: 0 Bytes!");
                return;
            }

			byte[] bytesToByteArray = new byte[fileBytesList.size()];
            for (int i = 0; i < fileBytesList.size(); i++) {
                bytesToByteArray[i] = fileBytesList.get(i);
            }
            try {
				savedFile = fileInDir(FileHandler.getRemotedownloadDir(Digidown.context), Digidown.fileName);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savedFile));
                bos.write(bytesToByteArray);
                bos.flush();
                bos.close();
                myListener.log("File '" + Digidown.fileName + "' saved. (" + fileBytesList.size() + " bytes)");

            } catch (Exception e) {
                myListener.log("File not saved!");
            }
            fileBytesList.clear();
        }

        @Override
        public void remoteAuthentication(byte[] authData, String text) {
            Log.w(TAG, "MyListener -> remoteAuthentication");
            new Thread(new HttpRemoteAuthentication(myListener, authData, Digidown.VIN, Digidown.VRN,
                    Digidown.digidownMAC, text, Locale.getDefault().getLanguage())).start();
        }

        @Override
        public void remoteAuthenticationDDI(char[] authData) {
            new Thread(new HttpRemoteAuthentication(myListener, authData)).start();
        }

        @Override
        public void ddiPingResult(RDLDetailState currenteDetailState, String result) {
            switch(currenteDetailState) {
                case PING_VIN_RESPONSE:
                case PING_VRN_RESPONSE:
                    if(result.length() > 0) {
                        RemotedownloadRequestTable requestTable = new RemotedownloadRequestTable(context);
                        RemotedownloadRequestModel finishedRequestModel = requestTable.getFinishedRequest();

                        if(finishedRequestModel == null) {
                            RemotedownloadRequestModel waitingRequest = new RemotedownloadRequestModel();
                            waitingRequest.setTimestamp(System.currentTimeMillis());
                            waitingRequest.setVehicle(result);
                            new RemotedownloadRequestTable(context).insert(waitingRequest);
                        }
                    }
                    break;
                case PING_CAN2_SETTINGS_RESPONSE:
                    char[] charResult = result.toCharArray();
                    String stringResult = new String(charResult);

                    byte[] resultArray = stringResult.getBytes();
                    if(resultArray.length >= 5) {
                        switch (resultArray[4]) {
                            case 0:
                                myListener.log("No tacho communication at all!");
                                break;
                            case 1:
                                myListener.log("One or more tacho settings are incorrect!");
                                break;
                            case 3:
                                myListener.log("Tacho settings are correct!");
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            currentState = RDLState.IDLE;
            currentDetailState = RDLDetailState.IDLE;

            broadcastState(currenteDetailState);
        }

        @Override
        public void setProgressBarMaxSize(int size){
            Log.w(TAG, "MyListener -> setProgressBarMaxSize");
        }

        @Override
        public void bluetoothfileDetails(final int index, final int total){
        }

        //------------------------------------------------------
        // BluetoothListener End
        //---------------------------------------------

        //---------------------------------------------
        // Own Listener Start
        //------------------------------------------------------

		@Override
		public void updateFileUploadProgressBar(boolean showDetails, int currentLoop, int totalLoops){
            uploadCurrentLoop = currentLoop;
            uploadTotalLoops = totalLoops;
            myListener.ddiUI(RDLDetailState.UPLOADING);
            Log.w(TAG, RDLDetailState.UPLOADING.toString() + " (" + currentLoop + "/" + totalLoops + ")");
		}

        @Override
        public void updateActivity(){
            if (Digidown.activity == 1) {

                Log.w(TAG, "Authenticating..This usually takes 1-2 minutes");
            }
        }

        @Override
        public void log(String text) {
            // direct output
            XLog.i(context, LogType.RDL, text);
            LogHelper.writeRdlLog(context, text);
        }

        @Override
        public void bluetoothConnected(){
            Log.w(TAG,"MyListener -> bluetoothConnected");
            if (Digidown.digidownProtocolVersion == 1 || Digidown.digidownProtocolVersion == 2)
                Digidown.bt.getTask();
            else {
                Log.w(TAG, "Protocol error: " + Digidown.digidownProtocolVersion);
                errorHandler("Incompatible Digidown version!\nPlease upgrade your phone software",115);
            }
        }

        @Override
        public void bluetoothSearch() {
            Log.w(TAG,"MyListener -> bluetoothSearch");
        }

        @Override
        public void refreshDDIMenu() {
            Log.w(TAG,"MyListener -> refreshDDIMenu");
        }

        @Override
        public void ddiDownloadDialog() {
            Log.w(TAG,"MyListener -> ddiDownloadDialog");
            new DDISoftwareUpdates(this).downloadDDIversionUpdate();
        }

        @Override
        public void ddBlueUI(RDLDetailState state) {
            Log.w(TAG,"MyListener -> ddBlueUI");
        }

        @Override
        public void ddiUI(final RDLDetailState detailState) {
            // states are dispatched by their position in RDLDetailState
            switch (detailState.ordinal()) {
                case 0:
                case 1:
                case 5:
                case 9:
                case 10:
                case 12:
                case 13:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 23:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    break;
                case 24:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    initBluetooth();
                    break;

                case 39:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.no_internetconnection_available);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.no_internetconnection_available), null);
                    break;
                case 36:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.bluetooth_connection_failed);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.bluetooth_connection_failed), null);
                    break;
                case 37:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.no_bluetooth_adapter_found);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.no_bluetooth_adapter_found), null);
                    break;
                case 38:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.bluetooth_connection_lost);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.bluetooth_connection_lost), null);
                    break;
                case 40:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.invalid_mac_address_digidownt);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.invalid_mac_address_digidownt), null);
                    break;

                case 32:
                    currentDetailState = detailState;
                    String errorText = error;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, context.getString(R.string.card_authentication_error) + " (" + errorText + ")");
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.card_authentication_error) + " (" + errorText + ")", null);
                    break;

                case 41:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.firmware_update_failed);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.firmware_update_failed), null);
                    break;
                case 4:
                    currentDetailState = detailState;
                    Settings.setLastRemotedownloadAttemptLatestVU(context, System.currentTimeMillis());
                    Settings.setLastRemotedownloadAttemptAllVU(context, System.currentTimeMillis());
                    Settings.setLastRemotedownloadAttemptCard(context, System.currentTimeMillis());
                    Settings.setLastRemoteuploadAttemptLatestVU(context, System.currentTimeMillis());
                    Settings.setLastRemoteuploadAttemptAllVU(context, System.currentTimeMillis());
                    Settings.setLastRemoteuploadAttemptCard(context, System.currentTimeMillis());
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, context.getString(R.string.firmware_update_successful) + " (Version: "+ serverDDIversion + ")");
                    break;
                case 3:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    new RemotedownloadException(context, context.getString(R.string.update_new_firmware) + " (Client: "+ versionDDI + " / Server: " + serverDDIversion + ")");
                    break;
                case 2:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    new RemotedownloadException(context, context.getString(R.string.download_new_firmware) + " (Client: "+ versionDDI + " / Server: " + serverDDIversion + ")");
                    break;

                case 35:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.undefined_error_occured);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.undefined_error_occured), null);
                    break;

                case 14:
                    currentDetailState = detailState;
                    if (downloadType == DownloadType.CARD) {
                        Settings.setLastRemoteuploadCard(context, System.currentTimeMillis());
                        new RemotedownloadException(context, context.getString(R.string.remotedownload_card_download_successful) + " (UPLOAD - von DigidownT auf Android)");
                        writeResultToDB(RDLResult.OK, downloadType, context.getString(R.string.remotedownload_card_download_successful), savedFile);
                    } else if(downloadType == DownloadType.ALL_VU) {
                        Settings.setLastRemoteuploadAllVU(context, System.currentTimeMillis());
                        new RemotedownloadException(context, context.getString(R.string.remotedownload_all_vu_download_successful) + " (UPLOAD - von DigidownT auf Android)");
                        writeResultToDB(RDLResult.OK, downloadType, context.getString(R.string.remotedownload_all_vu_download_successful), savedFile);
                        new RemotedownloadRequestTable(context).deleteAll();
                    } else if(downloadType == DownloadType.LATEST_VU) {
                        Settings.setLastRemoteuploadLatestVU(context, System.currentTimeMillis());
                        new RemotedownloadException(context, context.getString(R.string.remotedownload_latest_vu_download_successful) + " (UPLOAD - von DigidownT auf Android)");
                        writeResultToDB(RDLResult.OK, downloadType, context.getString(R.string.remotedownload_latest_vu_download_successful), savedFile);
                        new RemotedownloadRequestTable(context).deleteAll();
                    }
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    // cancel bluetooth connection
                    bt.close();
                    break;
                case 34:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.upload_failed);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.upload_failed), null);
                    break;

                case 21:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    if(currentState == RDLState.DOWNLOAD) {
                        download(downloadType);
                    } if(currentState == RDLState.UPLOAD) {
                        upload(downloadType);
                    }
                    break;
                case 8:
                    currentDetailState = detailState;
                    String text = error;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, context.getString(R.string.download_aborted) + " (" + text + ")");
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.download_aborted) + " (" + text + ")", null);
                    break;
                case 33:
                    currentDetailState = detailState;
                    broadcastState(detailState);
                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    new RemotedownloadException(context, R.string.resend_failed);
                    writeResultToDB(RDLResult.ERROR, downloadType, context.getString(R.string.resend_failed), null);
                    break;
                case 11: // Writen to DigidownT done
                    currentDetailState = detailState;

                    if (downloadType == DownloadType.CARD) {
                        Settings.setLastRemotedownloadCard(context, System.currentTimeMillis());
                        Settings.setRemotedownloadRequestedCard(context, 0L);
                        new RemotedownloadException(context, context.getString(R.string.remotedownload_card_download_successful) + " (DOWNLOAD - von Tachograph auf DigidownT)");
                    } else if(downloadType == DownloadType.ALL_VU) {
                        Settings.setLastRemotedownloadAllVU(context, System.currentTimeMillis());
                        Settings.setRemotedownloadRequestedAllVU(context, 0L);
                        new RemotedownloadException(context, context.getString(R.string.remotedownload_all_vu_download_successful) + " (DOWNLOAD - von Tachograph auf DigidownT)");
                    } else if(downloadType == DownloadType.LATEST_VU) {
                        Settings.setLastRemotedownloadLatestVU(context, System.currentTimeMillis());
                        Settings.setRemotedownloadRequestedLatestVU(context, 0L);
                        new RemotedownloadException(context, context.getString(R.string.remotedownload_latest_vu_download_successful) + " (DOWNLOAD - von Tachograph auf DigidownT)");
                    }
                    smartSleep(2000);

                    currentState = RDLState.IDLE;
                    currentDetailState = RDLDetailState.IDLE;
                    broadcastState(detailState);
                    break;
                default:
                    break;
            }
        }

        //---------------------------------------------
        // Own Listener End
        //------------------------------------------------------

        @Override
        public void btErrorHandler(int errorCode){
            Log.w(TAG,"MyListener -> btErrorHandler");
            Log.w(TAG,"btErrorHandler");
            if(errorHandlerActivated == false){
                errorHandlerActivated = true;

                if (!HttpComm.finalUrl.equals(""))
                if (Digidown.activity == 0) {

                    new Thread(new DigiDistressSignal(
                            errorCode,
                            Digidown.toAddress,
                            Digidown.fromName,
                            Digidown.fromAddress,
                            Digidown.digidownMAC)).start();

                } else {

                    new Thread(new DigiDistressSignal(
                            errorCode,
                            Digidown.digidownMAC,
                            Digidown.VIN,
                            Digidown.VRN,
                            "msgType",
                            Digidown.fromAddress,
                            Digidown.toAddress,
                            "msgStatus")).start();

                }
            }else{
                Log.w(TAG,"btErrorHandler - already initiated");
            }

            if(quitStatus == 3) {
                Log.w(TAG, "setting ui 1");

                Log.w(TAG, "Bluetooth communication error");
                bt.initiateDigidownError();
            }else {

                if(quitStatus != 0) {
                    bt.initiateDigidownError();

                    // wait up to a second for others to end
                    int waitCounter = 20;

                    while ((quitStatus != 0) && (waitCounter > 0)) {
                        Log.w(TAG, "Waiting for being ready to Exit [" + waitCounter + "]");
                        waitCounter = waitCounter - 1;
                        smartSleep(50);

                    }
                }

                Log.w(TAG, "Error");
                if(errorCode == 117){
                    Log.w(TAG,"\\'To\\' email address in Digidown device is invalid, please correct it.");
                }else {
                    Log.w(TAG,"Bluetooth communication error: "+errorCode);
                }
            }
        }
    }
}
