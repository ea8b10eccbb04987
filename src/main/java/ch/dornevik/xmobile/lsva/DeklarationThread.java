/*
 * Runs one declaration exchange on its own thread. It restarts the Bluetooth adapter, connects an
 * RFCOMM socket to the configured device, and fetches an empty image from a SOAP service over HTTP
 * with basic authentication. It then puts that image to the device over OBEX, reads back the
 * declaration file, closes the socket and posts the file Base64-encoded to the same service. Each
 * stage logs through the LsvaListener and reports success or an error code there; once the socket
 * exists, a failure before the upload also closes it. Every exit clears the static running flag,
 * and the OBEX loops also poll LSVA.isStoppedFromOutside.
 */
package ch.dornevik.xmobile.lsva;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import ch.dornevik.xmobile.helper.ExceptionHelper;
import ch.dornevik.xmobile.lsva.bluetooth.Obex;
import ch.dornevik.xmobile.lsva.bluetooth.enums.BluetoothError;
import ch.dornevik.xmobile.lsva.http.enums.HttpError;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.protocols.obex.OBEXMessage;
import ch.dornevik.xmobile.protocols.obex.Opcode;
import ch.dornevik.xmobile.protocols.obex.headers.BodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.EndOfBodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.templates.OBEXHeader;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeklarationThread extends Thread {

    /**
     * File names used in the OBEX stage: the empty image is put under the first name, then the two
     * others are requested back in this order, and the body of the last is the declaration file.
     */
    private static final String IMAGE_AUFTRAG_FILENAME = "Image_Auftrag.bin";
    private static final String STATUS_MELDUNG_FILENAME = "Status_Meldung.bin";
    private static final String IMAGE_MELDUNG_FILENAME = "Image_Meldung.bin";

    private final Context context;
    private final LsvaListener btListener;
    private final String btAddr;
    private final String deklarationsURL;
    private final String stammNr;
    private final String user;
    private final String password;

    /**
     * Static, so it is shared by every DeklarationThread; run sets it on entry and clears it
     * before each return, which lets a later run start again.
     */
    private static volatile boolean _isRunning = false;

    /**
     * Settings are read once here, so changes made after construction do not reach this run; all
     * values except the Bluetooth address are trimmed of surrounding whitespace.
     */
    public DeklarationThread(Context context, LsvaListener btListener) {
        this.context = context;
        this.btListener = btListener;
        btAddr = Settings.getLsvaEmotachBluetootAddr(context);
        deklarationsURL = LSVA.getDeclarationURL(context).trim();
        stammNr = Settings.getLsvaVehicleStammnr(context).trim();
        user = Settings.getLsvaSftpUser(context).trim();
        password = Settings.getLsvaSftpPassword(context).trim();
    }

    @Override
    public void run() {
        // A run started while another is active returns here without logging or reporting
        // anything.
        if (_isRunning) {
            return;
        }
        _isRunning = true;

        btListener.log("Start DeklarationThread");
        btListener.log("****************************************");
        btListener.log("Start Bluetooth Connection");
        // From API level 31 BLUETOOTH_CONNECT is a runtime permission; below that no check is made
        // and the run goes on.
        if (Build.VERSION.SDK_INT >= 31) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                btListener.log("Manifest.permission.BLUETOOTH_CONNECT fehlt!");
                _isRunning = false;
                return;
            }
        }
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched off and on; both calls return before the adapter has changed, so
        // the run waits up to 10 s for it to be on again. Failures here are only logged; the
        // isEnabled check below decides whether the run goes on.
        try {
            mBluetoothAdapter.disable();
            Thread.sleep(500);
            mBluetoothAdapter.enable();
            for (int wait = 0; wait < 20 && !mBluetoothAdapter.isEnabled(); wait++) {
                Thread.sleep(500);
            }
        } catch (Exception e) {
            XLog.e(context, LogType.LSVA, e);
        }

        // Checked after the restart attempt, so an adapter that did not come back within the wait
        // ends the run with BT_OFF.
        if (!mBluetoothAdapter.isEnabled()) {
            btListener.log("Bluetooth Adapter disabled!");
            btListener.error(BluetoothError.BT_OFF);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }
        btListener.log("Check Emotach MAC-Address: " + btAddr);
        // checkBluetoothAddress accepts only the colon-separated form with uppercase letters, so
        // "00:11:22:AA:BB:CC" passes and "00:11:22:aa:bb:cc" fails with BT_ADDR_NOT_VALID.
        if (!BluetoothAdapter.checkBluetoothAddress(btAddr)) {
            btListener.log("Invalid Bluetooth MAC-Address: " + btAddr);
            btListener.error(BluetoothError.BT_ADDR_NOT_VALID);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }

        btListener.log("Searching for Emotach: " + btAddr);
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(btAddr);
        if (device == null) {
            btListener.log("Emotach not found!");
            btListener.error(BluetoothError.BT_DEVICE_NOT_FOUND);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }
        btListener.log("Emotach Device found");
        btListener.log("- Name: " + device.getName());
        btListener.log("- Address: " + device.getAddress());
        // fetchUuidsWithSdp only starts an SDP query and returns whether it started; getUuids
        // gives the cached list, which can be null or out of date at this moment.
        btListener.log("- fetch uuids: " + device.fetchUuidsWithSdp());
        btListener.log("- get uuids: " + Arrays.toString(device.getUuids()));


        btListener.log("Create Bluetooth Socket");
        BluetoothSocket mSocket;
        try {
            // An invalid UUID string or a failure to create the socket ends the run with
            // BT_INIT_SOCKET_FAILED before any connect attempt.
            final UUID uuid = UUID.fromString("d7776e68-bb5a-11db-a819-00300508d43a");
            mSocket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException | IllegalArgumentException e){
            btListener.log("Create Bluetooth Socket failed: " + ExceptionHelper.getStackTrace(e));
            btListener.error(BluetoothError.BT_INIT_SOCKET_FAILED);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }

        btListener.log("Connect to Emotach");
        // count numbers the attempts from 1, matching the "n/20" log text.
        int count = 0;
        // Bluetooth discovery slows down RFCOMM connects, so it is cancelled before the attempts.
        mBluetoothAdapter.cancelDiscovery();
        // connect blocks until it succeeds or throws; a failed attempt is only logged and the loop
        // repeats while the socket is not connected.
        do {
            try {
                count++;
                btListener.log("Try to connect: " + count + "/20");
                mSocket.connect();
                btListener.log("Connect success");
            } catch (IOException e) {
                btListener.log("Connection to Emotach failed: " + ExceptionHelper.getStackTrace(e));
            }

            // When the counter reaches 20 the run reports BT_CONN_SOCKET_FAILED, closes the socket
            // and ends.
            if (count == 20) {
                btListener.error(BluetoothError.BT_CONN_SOCKET_FAILED);
                closeBluetoothSocket(mSocket);

                btListener.log("Finish");
                _isRunning = false;
                return;
            }

        } while (!mSocket.isConnected());
        btListener.log("Emotach connected");
        // The listener receives the connected socket, but this thread keeps using it and closes it
        // on every later exit.
        btListener.connectionSuccess(mSocket);


        btListener.log("****************************************");
        btListener.log("Start Get Empty Image (SFTP-Server)");
        btListener.log("DeclarationServiceUrl: " + deklarationsURL);
        btListener.log("StammNr.: " + stammNr);
        // replaceAll(".", "*") masks each character, so "abc" is logged as "***".
        btListener.log("User: " + user + ", Password: " + password.replaceAll(".", "*"));

        // One client serves both the empty-image request and the later upload; the authenticator
        // adds credentials only when the server answers with an authentication challenge.
        Authenticator auth = new BasicAuthentication(user, password);
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(auth)
                .build();
        Response response;
        Pair<String, String> image;

        // Get Pair: Result, Image-Base64
        try {
            // The body is read and parsed before the status is checked, so even a failed reply's
            // body is logged; an I/O failure in the call or while reading ends the run with
            // NO_RESPONSE.
            response = client.newCall(getRequest()).execute();
            String responseBody = Objects.requireNonNull(response.body()).string();
            image = getImageFromXml(responseBody);

            btListener.log("Response:");
            btListener.log("- Code: " + response.code());
            btListener.log("- Body: " + responseBody);
        } catch (IOException e) {
            btListener.log("Response Error: " + ExceptionHelper.getStackTrace(e));
            btListener.error(HttpError.NO_RESPONSE);
            closeBluetoothSocket(mSocket);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }

        // isSuccessful is true only for codes 200 to 299; any other status goes to responseError
        // with the whole Response.
        if (!response.isSuccessful()) {
            btListener.responseError(response);

            closeBluetoothSocket(mSocket);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }

        // getImageFromXml returns null on a parse error, and first stays null when no
        // GetEmptyImageResult element was seen.
        if (image == null || image.first == null) {
            btListener.log("Invalid response");
            btListener.error(HttpError.NO_EMPTY_IMAGE_FOUND);
            closeBluetoothSocket(mSocket);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }
        // Only "OKAY" goes on to the device stage; the listed codes and any other text all go to
        // getEmptyImageError with the raw result.
        switch (image.first) {
            case "OKAY":
                btListener.log(image.second);
                // An "OKAY" without image text counts as NO_EMPTY_IMAGE_FOUND; this includes an
                // empty Image element, which leaves the marker "".
                if (image.second == null || image.second.isEmpty()) {
                    btListener.log("Image not found!");
                    btListener.error(HttpError.NO_EMPTY_IMAGE_FOUND);
                    closeBluetoothSocket(mSocket);
                    btListener.log("Finish");
                    _isRunning = false;
                    return;
                }
                btListener.log("GetEmptyImage received");
                btListener.getEmptyImageSuccess();

                break;
            case "ERROR":
            case "NO_IMAGE":
            case "NOT_EDEKL":
            case "FZ_UNKNOWN":
            default:
                btListener.log("Failed");
                btListener.getEmptyImageError(image.first);
                closeBluetoothSocket(mSocket);
                btListener.log("Finish");
                _isRunning = false;
                return;
        }


        // Starts empty so that the first body part can be appended the same way as later parts.
        byte[] file = new byte[0];
        try {
            btListener.log("****************************************");
            btListener.log("Start Get Declaration File (Emotach)");
            btListener.log("Init Obex Protocol");
            Obex obex = new Obex(mSocket, btListener);
            OBEXMessage response_obex;

            btListener.log("Connect");
            // A null reply is turned into an IOException so it ends in the single error handler
            // below.
            obex.connect();
            // get Response from emotach
            response_obex =obex.getResponse(true);
            if (response_obex == null) {
                btListener.log("Connect - No Response");
                throw new IOException();
            }

            btListener.log("Put File: " + IMAGE_AUFTRAG_FILENAME);
            // The put is sent again until the reply opcode is SUCCESS. Only SUCCESS or an
            // exception ends this loop, and leaving the screen (LsvaActivity.onStop) is one.
            do {
                if (LSVA.isStoppedFromOutside) throw new InterruptedException();
                // The Base64 text from the service is decoded on each pass into the raw bytes that
                // are sent.
                obex.putFile(IMAGE_AUFTRAG_FILENAME,
                        Base64.decode(image.second.getBytes(), Base64.DEFAULT)
                );

                // get Response from emotach
                response_obex = obex.getResponse();
                if (response_obex == null) {
                    btListener.log("Put File - No Response");
                    throw new IOException();
                }
            } while (response_obex.getOpcode() != Opcode.SUCCESS.getNumVal());

            btListener.log("Put Request File: " + STATUS_MELDUNG_FILENAME);
            // Same rule as the put above: request the status file again until the reply opcode is
            // SUCCESS, and abort on the stop flag or a missing reply.
            do {
                if (LSVA.isStoppedFromOutside) throw new InterruptedException();
                obex.putFileRequest(STATUS_MELDUNG_FILENAME);
                response_obex = obex.getResponse();
                if (response_obex == null) {
                    btListener.log("Put Request File " + STATUS_MELDUNG_FILENAME + " - No Response");
                    throw new IOException();
                }
            } while (response_obex.getOpcode() != Opcode.SUCCESS.getNumVal());

            btListener.log("Put Request File: " + IMAGE_MELDUNG_FILENAME);
            boolean success = false;
            // Body headers from each reply are appended to file in arrival order, and an
            // End-of-Body header appends the last part and sets success. The loop ends only once a
            // reply has SUCCESS and End-of-Body has been seen in some reply; success is never
            // reset. Example: replies carrying Body A, then Body B, then SUCCESS with End-of-Body
            // C give file = A+B+C.
            do {
                if (LSVA.isStoppedFromOutside) throw new InterruptedException();
                obex.putFileRequest(IMAGE_MELDUNG_FILENAME);
                Thread.sleep(500);
                response_obex = obex.getResponse();
                if (response_obex == null) {
                    btListener.log("Put Request File " + IMAGE_MELDUNG_FILENAME + " - No Response");
                    throw new IOException();
                }

                for (OBEXHeader header : response_obex.getHeaders()) {
                    if (header instanceof BodyHeader) {
                        BodyHeader bodyHeader = (BodyHeader) header;
                        // Each part builds a new stream that copies the bytes gathered so far and
                        // then the new part.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        outputStream.write(file);
                        outputStream.write(bodyHeader.getValue());
                        file = outputStream.toByteArray();

                        // The hex log shows the whole accumulated file after each part, not only
                        // the new part.
                        btListener.log("File-Part: " + bytesToHex(file));
                    }
                    if (header instanceof EndOfBodyHeader) {
                        EndOfBodyHeader endOfBodyHeader = (EndOfBodyHeader) header;
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        outputStream.write(file);
                        outputStream.write(endOfBodyHeader.getValue());
                        file = outputStream.toByteArray();
                        success = true;

                        btListener.log("File: " + bytesToHex(file));
                    }
                }

            } while (response_obex.getOpcode() != Opcode.SUCCESS.getNumVal() || !success);

            btListener.log("Declaration File received");
            btListener.log(" ");
            // The listener gets the file before the OBEX disconnect; a missing or other reply to
            // the disconnect only skips the success log.
            btListener.obexSuccess(file);

            // disconnect
            btListener.log("Disconnect");
            obex.disconnect();
            Thread.sleep(500);
            response_obex = obex.getResponse();

            // SUCCESS and SERVICE_UNAVAILABLE both count as a clean disconnect.
            if (response_obex != null && (
                    response_obex.getOpcode() == Opcode.SUCCESS.getNumVal() ||
                    response_obex.getOpcode() == Opcode.SERVICE_UNAVAILABLE.getNumVal()
            )) {
                btListener.log("Disconnect Obex successful");
            }
        } catch (IOException | InterruptedException | IllegalStateException e) {
            btListener.log("GetDeclarationFile Error: " + ExceptionHelper.getStackTrace(e));
            btListener.error(BluetoothError.SEND_ERROR);

            closeBluetoothSocket(mSocket);
            btListener.log("Finish");
            _isRunning = false;
            return;
        }

        // The socket is closed before the upload because the device is no longer used; the HTTP
        // error paths below therefore return without closing it again.
        closeBluetoothSocket(mSocket);
        btListener.log("****************************************");
        btListener.log("Start Put Declaration File (SFTP-Server)");
        btListener.log("User: " + user + ", Password: " + password.replaceAll(".", "*"));


        String putResponseBody;
        try {
            // Base64.DEFAULT inserts a line break every 76 output characters; the text goes into
            // the Image element as it is.
            response = client.newCall(getPutRequest(
                    Base64.encodeToString(file, Base64.DEFAULT)
            )).execute();
            putResponseBody = Objects.requireNonNull(response.body()).string();
        } catch (IOException e) {
            btListener.log("Response Error: " + ExceptionHelper.getStackTrace(e));
            btListener.log("Finish");
            btListener.error(HttpError.NO_RESPONSE);
            _isRunning = false;
            return;
        }

        if (!response.isSuccessful()) {
            btListener.log("Response Error: " + response.code());
            btListener.log("Finish");
            btListener.responseError(response);
            _isRunning = false;
            return;
        }

        // getResultFromXml returns "" on a parse error or when no result text follows, and ""
        // falls to the default branch.
        String resultFromXml = getResultFromXml(putResponseBody);
        btListener.log("Result: " + resultFromXml);

        // Every value other than "OKAY" reaches putDeklImageError with the raw result; the listed
        // codes and default do the same.
        switch (resultFromXml) {
            case "OKAY":
                btListener.putDeklImageSuccess();
                break;
            case "WRONG_WRITE_DATE":
            case "IMG_SIZE_ERROR":
            case "IMG_ERROR_CRC":
            case "IMG_ERR_NO_DEKL":
            case "IMG_ERROR":
            case "ERROR":
            case "NOT_EDEKL":
            case "NO_IMAGE":
            case "FZ_UNKNOWN":
                btListener.log("Failed");
                btListener.putDeklImageError(resultFromXml);
                break;
            default:
                btListener.log("Failed");
                btListener.putDeklImageError(resultFromXml);
                break;
        }

        btListener.log("Finish");
        _isRunning = false;
    }

    /**
     * Close failures are only logged, so the caller always goes on to report and finish.
     */
    private void closeBluetoothSocket(BluetoothSocket socket) {
        try {
            btListener.log("Close BluetoothSocket");
            socket.close();
        } catch (IOException e) {
            btListener.log(ExceptionHelper.getStackTrace(e));
        }
    }

    /**
     * SOAP 1.1 call: a POST to the declaration URL whose SOAPAction header names the operation.
     * The body is created without a media type, so OkHttp sends no Content-Type of its own and the
     * header added here applies, with the text encoded as UTF-8.
     */
    private Request getRequest() {
        return new Request.Builder()
                .url(deklarationsURL)
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .addHeader("SOAPAction", "http://www.siemens.ch/lsva/fzhsw/GetEmptyImage")
                .post(RequestBody.create(getRequestBody(stammNr), null))
                .build();
    }

    /**
     * '&' must be replaced first; otherwise the entities added for '<' and '>' would be escaped
     * again. For example, "a<b" becomes "a&lt;b". Quotes need no escaping inside element text.
     */
    private String getRequestBody(String stammNumber) {
        // escape XML special characters so the value cannot alter the SOAP envelope
        String escaped = stammNumber.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetEmptyImage xmlns=\"http://www.siemens.ch/lsva/fzhsw\"><Stammnummer>"
                + escaped
                + "</Stammnummer></GetEmptyImage></soap:Body></soap:Envelope>";
    }


    /**
     * Same form as getRequest but for the upload operation. The Base64 text has no '&', '<' or
     * '>', so it needs no XML escaping.
     */
    private Request getPutRequest(String image) {
        return new Request.Builder()
                .url(deklarationsURL)
                .addHeader("Content-Type", "text/xml; charset=utf-8")
                .addHeader("SOAPAction", "http://www.siemens.ch/lsva/fzhsw/PutDeklImage")
                .post(RequestBody.create(getPutRequestBody(image), null))
                .build();
    }

    private String getPutRequestBody(String image) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><PutDeklImage xmlns=\"http://www.siemens.ch/lsva/fzhsw\"><Image>"
                + image
                + "</Image></PutDeklImage></soap:Body></soap:Envelope>";
    }

    /**
     * Walks every parse event. A GetEmptyImageResult or Image start tag sets that variable to ""
     * as a marker, and the next TEXT event fills the marked one, checking result before image.
     * Example: a body with GetEmptyImageResult "OKAY" and Image "xyz" yields ("OKAY", "xyz"). A
     * parse error is logged and gives null.
     */
    private Pair<String, String> getImageFromXml(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace-aware parsing makes getName return the local name, so element prefixes do
            // not affect the comparisons below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            String result = null;
            String image = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("GetEmptyImageResult")) {
                        result = "";
                    } else if (parser.getName().equals("Image")) {
                        image = "";
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    if (Objects.equals(result, "")) {
                        result = parser.getText();
                    } else if (Objects.equals(image, "")) {
                        image = parser.getText();
                    }
                }
                eventType = parser.next();
            }
            return new Pair<>(result, image);
        } catch (XmlPullParserException | IOException e) {
            btListener.log("Image Parse Error: " + Arrays.toString(e.getStackTrace()));
        }
        return null;
    }

    /**
     * Returns the text of the first TEXT event after a PutDeklImageResult start tag and stops
     * parsing there. It returns "" when no such text occurs or when parsing fails, which is
     * logged.
     */
    private String getResultFromXml(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            String result = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("PutDeklImageResult")) {
                            result = "";
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (result != null) {
                            return parser.getText();
                        }
                    default:
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            XLog.e(context, LogType.LSVA, e);
        }
        return "";
    }

    /**
     * Used by OkHttp when a response carries an authentication challenge: it answers by retrying
     * the request with Basic credentials.
     */
    private static class BasicAuthentication implements Authenticator {
        private final String user;
        private final String password;

        private BasicAuthentication(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public Request authenticate(Route route, Response response) {

            // A request that already carried Authorization had its credentials rejected; returning
            // null stops OkHttp from retrying, and the 401 reaches run, where isSuccessful is
            // false and responseError reports it.
            if (response.request().header("Authorization") != null) {
                return null; // Give up, we've already failed to authenticate.
            }

            // Credentials.basic builds "Basic " followed by the Base64 of "user:password".
            String credential = Credentials.basic(user, password);
            return response.request().newBuilder()
                    .header("Authorization", credential)
                    .build();
        }
    }

    /**
     * Turns each byte into two uppercase hex digits; masking with 0xFF makes negative bytes
     * unsigned, so -1 becomes 255 and "FF", and 10 becomes "0A".
     */
    private String bytesToHex(byte[] bytes) {
        char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
