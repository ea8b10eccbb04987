/*
 * Runs the device side of a binary socket protocol. It opens the socket, sends an Initialization
 * package to learn the protocol version to speak, then loops reading server packages. Once a
 * DeviceId package has arrived, each pass also drains local database queues into outgoing
 * packages. Most outgoing packages are built in the inherited send buffer as type byte, sequence
 * byte, body and the inverted type. Each then blocks in waitForAcknowledge, which also dispatches
 * server packages that arrive first. Version comparisons against protocolVersionToSpeak decide
 * field by field what is written and read; acknowledged rows are deleted or flagged, and a failed
 * wait throws out of the loop, leaving them queued.
 */
package ch.dornevik.xmobile.threads.socket;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.dispo.DispoMainActivity;
import ch.dornevik.xmobile.activities.messages.MessageReceivedActivity;
import ch.dornevik.xmobile.activities.orders.OrderMainActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.AddressCoordinatesTable;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.DatabaseHelper;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoFileTable;
import ch.dornevik.xmobile.databasehandler.DispoGoodTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoStationStateTable;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.EffortOrderTypeTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.ErrorMessageTable;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.GPSLocationTable;
import ch.dornevik.xmobile.databasehandler.LoginTable;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.OrderAddTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemControlTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderStateTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.RemotedownloadRequestTable;
import ch.dornevik.xmobile.databasehandler.RemotedownloadResultTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.StorageMovementTable;
import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.TimerecordingTable;
import ch.dornevik.xmobile.databasehandler.WorkshopDamageTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.databasehandler.model.AddressCoordinatesModel;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoStationStateModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.EffortOrderTypeModel;
import ch.dornevik.xmobile.databasehandler.model.ErrorMessageModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.GPSLocationModel;
import ch.dornevik.xmobile.databasehandler.model.LoginModel;
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.databasehandler.model.OrderAddModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderStateModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadRequestModel;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadResultModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.databasehandler.model.StorageMovementModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.databasehandler.model.TimerecordingModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.json.packages.JsonTanks;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;
import ch.dornevik.xmobile.module.dispo.DispoTour;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;
import ch.dornevik.xmobile.module.dispo.enums.TourState;
import ch.dornevik.xmobile.module.dispo.helper.DispoHelperModel;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Language;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.message.enums.AttachmentState;
import ch.dornevik.xmobile.module.message.enums.MessageState;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.module.order.helper.OrderHelperModel;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLResult;
import ch.dornevik.xmobile.module.socket.enums.SocketState;
import ch.dornevik.xmobile.module.timerecording.enums.Edition;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the per-session protocol state on top of SocketHandler: the negotiated version, the
 * keep-alive time and the init flag. Every method here shares the base class's send buffer, read
 * methods, timeout flag and socketTimeout, and the whole session is driven by startProtocol.
 */
public class ProtocolHandler extends SocketHandler {

    private static final String TAG = "ProtocolHandler";
    /**
     * Static, so every instance shares it. deactivate or closeSocket on any handler stops the read
     * loop at its next check, and each new ProtocolHandler sets it back to true in its
     * constructor.
     */
    private static boolean _activated = true;
    /**
     * Time in millis of the last traffic in either direction. It starts at 0, so the first
     * checkKeepAlive pass sends a KeepAlive at once. Sent keep-alives, acknowledges and every
     * received package refresh it.
     */
    private long lastKeepAliveTime = 0L;
    /**
     * Version string taken from the Initialization reply and empty until then. Every builder and
     * parser converts it with Definitions.getVersionAs16Bit and compares it with a literal to
     * decide which fields exist on the wire.
     */
    private String protocolVersionToSpeak = "";
    /**
     * Set only by receiveDeviceIdPackage. Until then waitForData just listens and no queued
     * outgoing data is sent.
     */
    private boolean initSuccessful = false;
    /**
     * Used for database tables, settings, logging and broadcasts. The asynchronous HTTP callbacks
     * also capture it.
     */
    private final Context context;

    /**
     * Resets the shared _activated flag, so a handler created after deactivate or closeSocket can
     * run its loop again.
     */
    public ProtocolHandler(Context context) {
        super(context);
        this.context = context;
        _activated = true;
    }

    /**
     * Clears the logged-in vehicle number and stops the read loop at its next check. It does not
     * close the socket itself.
     */
    public static void deactivate(){
        Login.setVehicleNr(0);
        _activated = false;
    }

    /**
     * The steps must run in this order: the socket must be open before the Initialization package
     * goes out, and the loop only starts after that reply has set protocolVersionToSpeak. Any
     * exception, including a rejected initialization, propagates to the caller.
     */
    public void startProtocol() throws Exception {
        startSocket();
        sendInitializationPackage();
        waitForData();
    }

    @Override
    public void closeSocket(){
        // Besides closing the socket in the base class, this clears the shared flag, so
        // waitForData leaves its loop instead of reading from a closed socket.
        super.closeSocket();
        _activated = false;
    }

    /**
     * Each pass first sends pending outgoing data, but only after initSuccessful. It then reads at
     * most one package type byte and dispatches it, and sleeps 2 seconds while still active. A
     * SocketTimeoutException is swallowed unless the inherited timeout flag is set, so a quiet
     * read simply ends the pass. Any other exception ends the loop and reaches startProtocol's
     * caller.
     */
    private void waitForData() throws Exception {
        while (_activated){
            byte packageNumber;
            if(initSuccessful){checkOutgoingData();}
            try{
                packageNumber = readByteIfExists();
                analysePackage(packageNumber);
            } catch (SocketTimeoutException ex){
                // Rethrown only when the base class has set timeout. Otherwise the missing byte is
                // treated as no package this pass, and the loop continues with the next round of
                // outgoing data.
                if(timeout){
                    throw ex;
                }
            }
            // Checked again because a handler called during this pass, or deactivate, may have
            // cleared the flag. Skipping the sleep lets the loop exit at once.
            if (_activated){Thread.sleep(2000);}
        }
    }

    /**
     * Runs each queue once per pass, in this fixed order. GPS and error messages each send one
     * batch. Absences, expenses, tanks, workshop damages and address coordinates loop over all
     * pending rows. The others send at most one package. A failure in any handler throws and skips
     * the rest of the pass. checkKeepAlive runs last, so it only fires when nothing above produced
     * acknowledged traffic within the interval.
     */
    private void checkOutgoingData() throws Exception {
        getGpsLocations();
        getErrorMessages();
        getLoginPackage();
        getTimerecordingPackage();
        getMessagePackage();
        getMessageAttachmentPackage();
        getOrderCopyPackage();
        getAuftragStatusPackage();
        getOrderFilePackage();
        getOrderAddPackage();
        getDispoFilePackage();
        getDispoStationStatePackage();
        getRemotedownloadRequestPackage();
        getRemotedownloadResultPackage();
        getOrderRidePackage();
        getStorageMovementPackage();
        getStatusPackages();
        getAbsencePackage();
        getExpensePackage();
        getTankPackage();
        getWorkshopDamagePackage();
        getAddressCoordinatesPackage();
        checkKeepAlive();
    }

    /**
     * Reads up to Definitions.GPS_LOCATIONS_PER_PACKAGE stored fixes. A null or empty result sends
     * nothing this pass.
     */
    private void getGpsLocations() throws Exception {
        GPSLocationTable gpsLocationTable = new GPSLocationTable(context);
        List<GPSLocationModel> locationModels = gpsLocationTable.getLocations(Definitions.GPS_LOCATIONS_PER_PACKAGE);

        if(locationModels == null || locationModels.isEmpty()){return;}

        sendGPSLocationsPackage(locationModels);
    }

    /**
     * Package 1 holds type and sequence, the first fix's UTC time and a count byte. Then, per fix,
     * it writes a 7-bit-coded time delta, a zero byte, latitude and longitude as Int32, direction
     * and speed as Int16, and ends with the inverted type. The fixes are deleted only after the
     * acknowledge for this sequence byte arrives.
     */
    private void sendGPSLocationsPackage(List<GPSLocationModel> locations) throws Exception {
        bufferClear();
        addByte((byte) 1);
        // Sequence byte taken from Definitions for this package. waitForAcknowledge requires the
        // server to echo exactly this value together with type 1.
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        // Base time of the whole package. Because the first delta is computed against it, the
        // first fix always carries delta 0.
        long startTime = locations.get(0).getTimestamp();
        // Times are converted to UTC calendars before being written, whatever zone the phone uses.
        addDateTime(Helper.getCalFromMillis(startTime, TimeZone.getTimeZone("UTC")));
        addByte((byte)locations.size());
        for(int i = 0; i < locations.size(); i++){
            GPSLocationModel location = locations.get(i);
            long time = 0;
            int latitude;
            int longitude;
            int dTime;
            short direction;
            short speed;

            //get values from location - all values are zero if not possible
            try{
                time = location.getTimestamp();
                // Degrees are scaled to millionths and truncated. For example, 47.3769912 becomes
                // 47376991 and -8.5 becomes -8500000.
                latitude = (int)(location.getLatitude()*1000000);
                longitude = (int)(location.getLongitude()*1000000);
                // Whole seconds since the previous fix, using integer division. With startTime at
                // 10:00:00.000 and this fix at 10:00:07.900, the delta is 7900 / 1000 = 7.
                dTime = (int)((time - startTime)/1000);
                // Direction is truncated to whole degrees. The speed line below goes from m/s to
                // km/h (×3.6) and then to knots (÷1.852): 10 m/s gives 36 km/h, then 19.44, stored
                // as 19.
                direction = (short)location.getDirection();
                //speed converted to knots
                speed = (short)(location.getSpeed()*3.6f/1.852f);
            }
            catch (Exception e){
                // A row that cannot be read is zeroed instead of aborting the batch, so the
                // package can still be sent, acknowledged and deleted as a whole.
                dTime = 0;
                latitude = 0;
                longitude = 0;
                direction = 0;
                speed = 0;
            }

            //discard values out of range
            if(direction < 0 || direction > 360){ direction = 0; }
            // These checks, like the direction check just above, replace out-of-range values
            // rather than clamping them. A direction of 365° or -5° becomes 0, and 1200 knots
            // becomes 0.
            if(speed < 0 || speed > 999){ speed = 0; }

            //time differences are relative to the previous location
            startTime = time;

            // The delta is written with the base class's 7-bit code, the same encoder this class
            // uses for file lengths and the device id.
            byte[] dTimeAs7BitCode = getBytesAs7BitCode(dTime);
            addByteArray(dTimeAs7BitCode);

            addByte((byte)0);
            addInt32(latitude);
            addInt32(longitude);
            addInt16(direction);
            addInt16(speed);
        }
        // The trailer is the bitwise inverse of the type: ~1 is -2, byte 0xFE. The receive
        // handlers in this class check the same kind of trailer on incoming packages.
        addByte(getInvertedByte((byte) 1));
        sendBuffer();
        // Arms the base class's wait timeout for this package type before blocking. Each handler
        // cancels socketTimeout once its acknowledge is in.
        setWaitTimeout((byte) 1);
        // Logged after sendBuffer but before waitForAcknowledge. Server packages handled during
        // the wait send acknowledges, which clear and overwrite the shared buffer.
        XLog.i(context, LogType.SOCKET, "Paket GPS (1) gesendet", getHexString(getBuffer()));

        // waitForAcknowledge either returns true or throws, so the if never skips. On a throw the
        // fixes stay in the table and are sent again in a later session.
        if(waitForAcknowledge((byte) 1, acknowledgeByte)){
            socketTimeout.cancel();
            // The deleted rows are exactly the list that was encoded, so fixes stored while
            // waiting stay queued for the next batch.
            new GPSLocationTable(context).delete(locations);
            XLog.i(context, LogType.SOCKET, "Paket GPS (1) quittiert");
        }
    }

    /**
     * Same batching as GPS: up to Definitions.ERROR_MESSAGES_PER_PACKAGE rows, and nothing is sent
     * when there are none.
     */
    private void getErrorMessages() throws Exception {
        ErrorMessageTable errorMessageTable = new ErrorMessageTable(context);
        List<ErrorMessageModel> errorMessageModels = errorMessageTable.getErrorMessages(Definitions.ERROR_MESSAGES_PER_PACKAGE);

        if(errorMessageModels == null || errorMessageModels.isEmpty()){return;}

        sendErrorMessagePackage(errorMessageModels);
    }

    /**
     * Package 11 has a count byte, then a UTC date-time and a text per message. The loop runs to
     * the same byte value that was written as the count, so the number of entries follows that
     * byte.
     */
    private void sendErrorMessagePackage(List<ErrorMessageModel> errorMessages) throws Exception {
        byte numberOfMessages = (byte)errorMessages.size();

        bufferClear();
        addByte((byte) 11);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addByte(numberOfMessages);

        String text = null;
        for(int i = 0; i < numberOfMessages; i++){
            ErrorMessageModel errorMessage = errorMessages.get(i);
            Calendar time;
            try{
                text = errorMessage.getMessage();
                time = Helper.getCalFromMillis(errorMessage.getTimestamp(), TimeZone.getTimeZone("UTC"));
            }
            catch (Exception e){
                // A row that cannot be read is still sent, with the current time and a fixed
                // placeholder text, so the batch can be acknowledged and deleted as a whole.
                time = Helper.getCalFromMillis(System.currentTimeMillis(), TimeZone.getTimeZone("UTC"));
                text = "Ungueltige Fehlermeldung!";
            }

            addDateTime(time);
            addString(text);
        }
        addByte(getInvertedByte((byte) 11));
        sendBuffer();
        setWaitTimeout((byte) 11);
        // Only the text of the last message in the batch is logged, since text keeps the value
        // from the final iteration.
        XLog.i(context, LogType.SOCKET, "Paket ErrorMessage (11) gesendet", text);

        if(waitForAcknowledge((byte) 11, acknowledgeByte)){
            socketTimeout.cancel();
            new ErrorMessageTable(context).delete(errorMessages);
            XLog.i(context, LogType.SOCKET, "Paket ErrorMessage (11) quittiert");
        }
    }

    /**
     * Sends the first queued login attempt; further attempts go out in later passes.
     */
    private void getLoginPackage() throws Exception {
        LoginTable loginTable = new LoginTable(context);
        LoginModel loginModel = loginTable.getFirst();

        if(loginModel == null){return;}
        sendLoginPackage(loginModel);
    }

    /**
     * Package 9 carries the vehicle number and a constant "0", both as strings, plus the attempt's
     * UTC time.
     */
    private void sendLoginPackage(LoginModel loginModel) throws Exception {
        bufferClear();
        addByte((byte) 9);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addString(String.valueOf(loginModel.getVehicleNr()));
        addString(String.valueOf(0));
        addDateTime(Helper.getCalFromMillis(loginModel.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addByte(getInvertedByte((byte) 9));
        sendBuffer();
        setWaitTimeout((byte) 9);
        XLog.i(context, LogType.SOCKET, "Paket Login (9) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 9, acknowledgeByte)){
            socketTimeout.cancel();
            //store last attempt
            Login.setLastAttemptVehicleNr(loginModel.getVehicleNr());
            Login.setLastLoginAttempt(loginModel.getTimestamp());
            // After the acknowledge the server appends one result byte. 0 accepts the vehicle and
            // stores it as the last login. 1 and 2 record the result and reset the stored
            // last-login vehicle to 0. Any other value only keeps the attempt data set just above.
            byte loginResult = readByte();
            switch (loginResult){
                case 0:
                    Login.setLastResult(0);
                    Login.setVehicleNr(loginModel.getVehicleNr());
                    Settings.setLastLoginFahrzeugNr(context, loginModel.getVehicleNr());
                    break;
                case 1:
                    Login.setLastResult(1);
                    Settings.setLastLoginFahrzeugNr(context, 0);
                    break;
                case 2:
                    Login.setLastResult(2);
                    Settings.setLastLoginFahrzeugNr(context, 0);
                    break;
            }
            // The queued attempt is removed after any result, so a rejected login is not retried
            // automatically. Listeners are then told that the login changed.
            new LoginTable(context).delete(loginModel);
            XLog.i(context, LogType.SOCKET, "Paket Login (9) quittiert");
            BroadcastHandler.fireLoginChangedEvent();
        }
    }

    private void getTimerecordingPackage() throws Exception {
        TimerecordingTable timerecordingTable = new TimerecordingTable(context);
        TimerecordingModel model = timerecordingTable.getOldest();

        // Both an empty table and a row with timestamp 0 mean nothing is sent this pass. Only the
        // oldest row is considered.
        if(model == null || model.getTimestamp() == 0){return;}

        sendTimerecordingPackage(model);
    }

    /**
     * Package 10 holds UTC time, time type byte and project number, then version-added fields. The
     * person number comes from 1.01.15, the time type number from 1.04.09, and GPS latitude,
     * longitude and fix time from 1.02.00. The gates appear in wire order, not version order, so a
     * new field must be placed where the server reads it.
     */
    private void sendTimerecordingPackage(TimerecordingModel timerecording) throws Exception {
        bufferClear();
        addByte((byte) 10);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addDateTime(Helper.getCalFromMillis(timerecording.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addByte((byte) timerecording.getTimeType().getValue());
        addInt32(timerecording.getProjectNr());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.15")) {
            addInt32(timerecording.getPersonNr());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.09")) {
            addInt32(timerecording.getTimetypeNr());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.00")) {
            addFloat(timerecording.getLatitude());
            addFloat(timerecording.getLongitude());
            Calendar time = Helper.getCalFromMillis(timerecording.getGpsTimestamp(), TimeZone.getTimeZone("UTC"));
            addDateTime(time);
        }

        addByte(getInvertedByte((byte) 10));
        sendBuffer();
        setWaitTimeout((byte) 10);
        XLog.i(context, LogType.SOCKET, "Paket TimeRecording (10) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 10, acknowledgeByte)){
            socketTimeout.cancel();
            // Servers below 1.01.15 append a byte and a string to the acknowledge. They are read
            // and discarded so the next package starts on the right byte.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) < Definitions.getVersionAs16Bit("1.01.15")) {
                readByte();
                readString();
            }
            new TimerecordingTable(context).delete(timerecording);
            XLog.i(context, LogType.SOCKET, "Paket TimeRecording (10) quittiert");
        }
    }

    /**
     * Picks one message in state SENDING; others wait for later passes.
     */
    private void getMessagePackage() throws Exception {
        MessageTable messageTable = new MessageTable(context);
        MessageModel model = messageTable.getMessageWithState(MessageState.SENDING);
        if(model == null){return;}
        sendMessagePackage(model);
    }

    /**
     * Package 2 announces only subject, text and attachment count. The attachments follow later as
     * separate package 13 once the server has numbered the message.
     */
    private void sendMessagePackage(MessageModel messageModel) throws Exception {
        bufferClear();
        addByte((byte) 2);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addDateTime(Helper.getCalFromMillis(messageModel.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addString(messageModel.getSubject());
        addString(messageModel.getText());
        addByte((byte)messageModel.getNumberOfAttachments());
        addByte(getInvertedByte((byte) 2));
        sendBuffer();
        setWaitTimeout((byte) 2);
        XLog.i(context, LogType.SOCKET, "Paket Message (2) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 2, acknowledgeByte)){
            socketTimeout.cancel();
            // The server's message number is stored and the state becomes SENT, which
            // getMessageAttachmentPackage requires before it sends any attachment of this message.
            int messageNr = readInt32();
            messageModel.setNr(messageNr);
            messageModel.setState(MessageState.SENT);
            new MessageTable(context).update(messageModel);
            XLog.i(context, LogType.SOCKET, "Paket Message (2) quittiert");
        }
    }

    /**
     * An attachment is only sent when its message exists locally and has reached SENT, because
     * package 13 addresses the message by its server number. Once the attempt counter reaches
     * Definitions.NUMBER_OF_ATTEMPTS_TILL_DELETE, the attachment record is deleted and logged
     * instead of sent.
     */
    private void getMessageAttachmentPackage() throws Exception {
        MessageAttachmentTable table = new MessageAttachmentTable(context);
        MessageAttachmentModel model = table.getNextAttachmentToSend();
        MessageModel message = null;
        if(model != null){
            message = new MessageTable(context).get(model.getMessageId());
        }
        if(model == null || message == null){return;}
        if (message.getState() != MessageState.SENT) {
            return;
        }
        if(model.getNumberOfSendingAttempts() >= Definitions.NUMBER_OF_ATTEMPTS_TILL_DELETE){
            XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (13) wurde nach 10 Sendeversuchen gel\u00f6scht", "Message: " + message.getNr() + " " + message.getSubject() + " / Attachment: " + model.getName());
            new MessageAttachmentTable(context).delete(model);
        }
        else{
            sendMessageAttachmentPackage(model, message);
        }
    }

    private void sendMessageAttachmentPackage(MessageAttachmentModel attachmentModel, MessageModel messageModel) throws Exception {
        // The attempt is counted and stored before anything is sent, so attempts that end in an
        // exception still count toward the deletion limit.
        attachmentModel.setNumberOfSendingAttempts(attachmentModel.getNumberOfSendingAttempts() + 1);
        new MessageAttachmentTable(context).update(attachmentModel);

        bufferClear();
        addByte((byte) 13);

        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addInt32(messageModel.getNr());
        // Outgoing attachments are read from the attachments directory, the same directory
        // receiveMessageAttachmentPackage writes incoming ones to.
        File file = new File(FileHandler.getAttachmentsDir(context), attachmentModel.getName());
        addString(file.getName());

        //file length as 7-bit code, followed by the file content
        int fileLength = (int)file.length();
        // The length goes out in 7-bit code, followed by the complete file read into memory.
        // file.length() is cast to int for the encoder.
        byte[] fileLengthAs7BitCodeArray = getBytesAs7BitCode(fileLength);
        addByteArray(fileLengthAs7BitCodeArray);

        //adds whole file as byte array
        byte[] fileBytes = FileUtils.readFileToByteArray(file);
        addByteArray(fileBytes);

        addByte(getInvertedByte((byte) 13));
        sendBuffer();
        setWaitTimeout((byte) 13);
        XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (13) gesendet", file.getName());

        // Waits for server response packet
        if(waitForAcknowledge((byte) 13, acknowledgeByte)){
            socketTimeout.cancel();
            // The record is kept with state SENT rather than deleted.
            attachmentModel.setState(AttachmentState.SENT);
            new MessageAttachmentTable(context).update(attachmentModel);
            XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (13) quittiert");
        }
    }

    /**
     * Order copies need protocol 1.01.03. Below that the order is left untouched and nothing is
     * sent.
     */
    private void getOrderCopyPackage() throws Exception {
        OrderTable orderTable = new OrderTable(context);
        OrderModel order = orderTable.getOrderToSend();

        if(order == null){
            return;
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) < Definitions.getVersionAs16Bit("1.01.03")) {
            return;
        }

        sendOrderCopyPackage(order);
    }

    /**
     * Package 31 carries the number of the order this one was copied from and its construction
     * area id. The acknowledge is followed by the new server order number.
     */
    private void sendOrderCopyPackage(OrderModel order) throws Exception {
        bufferClear();
        addByte((byte) 31);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);

        addInt32(order.getCopiedFromOrderNr());
        addInt32(order.getConstructionAreaId());

        addByte(getInvertedByte((byte) 31));
        sendBuffer();
        setWaitTimeout((byte) 31);
        XLog.i(context, LogType.SOCKET, "Paket OrderCopy (31) gesendet", getHexString(getBuffer()));

        // Waits for server response packet
        if(waitForAcknowledge((byte) 31, acknowledgeByte)){
            socketTimeout.cancel();
            // A positive number becomes the local order's nr, and listeners get an UPDATE. Zero or
            // a negative number means the server refused the copy, and the local order is deleted.
            int nr = readInt32();
            if(nr > 0) {
                order.setNr(nr);
                new OrderTable(context).update(order);
                XLog.i(context, LogType.SOCKET, "Paket OrderCopy (31) quittiert");
                BroadcastHandler.fireOrderChangedEvent(context, order, Command.UPDATE);
            }
            else {
                Order.deleteOrder(context, order);
            }
        }
    }

    /**
     * One unsent order state per pass.
     */
    private void getAuftragStatusPackage() throws Exception {
        OrderStateTable orderStateTable = new OrderStateTable(context);
        OrderStateModel statusModel = orderStateTable.getNextStateToSend();

        if(statusModel == null){
            return;
        }
        sendAuftragStatusPackage(statusModel);
    }

    /**
     * Package 14 holds the order number and state byte. From 1.01.06 it adds the UTC time and ride
     * number, and from 1.02.00 the GPS latitude, longitude and fix time.
     */
    private void sendAuftragStatusPackage(OrderStateModel stateModel) throws Exception {
        bufferClear();
        addByte((byte) 14);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addInt32(stateModel.getOrderNr());
        addByte((byte)stateModel.getState().getValue());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.06")) {
            Calendar timestamp = Helper.getCalFromMillis(stateModel.getTimestamp(), TimeZone.getTimeZone("UTC"));
            addDateTime(timestamp);
            addByte((byte) stateModel.getRide());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.00")) {
            addFloat(stateModel.getLatitude());
            addFloat(stateModel.getLongitude());
            Calendar gpsTimestamp = Helper.getCalFromMillis(stateModel.getGpsTimestamp(), TimeZone.getTimeZone("UTC"));
            addDateTime(gpsTimestamp);
        }

        addByte(getInvertedByte((byte) 14));
        sendBuffer();
        setWaitTimeout((byte) 14);
        XLog.i(context, LogType.SOCKET, "Paket OrderState (14) gesendet", getHexString(getBuffer()));

        // Waits for server response packet
        if(waitForAcknowledge((byte) 14, acknowledgeByte)){
            socketTimeout.cancel();
            // The row is kept with its sent flag set rather than deleted.
            stateModel.setSent(true);
            new OrderStateTable(context).update(stateModel);
            XLog.i(context, LogType.SOCKET, "Paket OrderState (14) quittiert");
        }
    }

    /**
     * One pending order file per pass.
     */
    private void getOrderFilePackage() throws Exception {
        OrderFileTable orderFileTable = new OrderFileTable(context);
        OrderFileModel orderFileModel = orderFileTable.getToSend();

        if(orderFileModel == null){return;}
        sendOrderFilePackage(orderFileModel);
    }

    /**
     * Finds the local file by type. Signatures and delivery receipts have their own directories;
     * the other listed types live in the order's file directory. A type not listed leaves file
     * null.
     */
    private void sendOrderFilePackage(OrderFileModel orderFile) throws Exception {
        File file = null;
        switch (orderFile.getFileType()) {
            case SIGNATURE:
                file = new File(FileHandler.getSignaturesDir(context), orderFile.getFileName());
                break;
            case DELIVERY_RECEIPT:
                file = new File(FileHandler.getDeliveryreceiptDir(context), orderFile.getFileName());
                // DeliveryReceipt wird erst ab Protokollversion 1.03.02 gesendet
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) < Definitions.getVersionAs16Bit("1.03.02")) {
                    // Below 1.03.02 a delivery receipt record is discarded without sending
                    // anything.
                    new OrderFileTable(context).delete(orderFile);
                    return;
                }
                break;
            case LIEFERSCHEIN:
            case RECHNUNG:
            case WAAGSCHEIN:
            case BILD:
            case ATTACHMENT:
                file = new File(FileHandler.getOrderfilesDir(context, orderFile.getOrderNr()), orderFile.getFileName());
                break;
        }

        // A DELETE needs no local file. For any other action, a missing file drops the record and
        // raises a socket error broadcast instead of sending.
        if (orderFile.getAction() != FileAction.DELETE && (file == null || !file.exists())) {
            new OrderFileTable(context).delete(orderFile);
            BroadcastHandler.fireSocketErrorMessage(context, TAG + " -> sendOrderFilePackage() -> File zu Auftrag " + orderFile.getOrderNr() + " wurde nicht gefunden, deshalb wurde Record gelöscht!", true);
            return;
        }

        // Nur bei Protokollversion >= 1.01.01 senden
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.01")) {
            // Paket für Socket zusammenbauen
            bufferClear();
            // Package type -54, byte 0xCA. The file body is a 7-bit length plus raw bytes; a
            // DELETE sends length 0 and no bytes.
            super.addByte((byte) -54);
            byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
            super.addByte(acknowledgeByte);
            super.addInt32(orderFile.getOrderNr());
            super.addByte((byte) orderFile.getFileType().getValue());
            super.addByte((byte) orderFile.getAction().getValue());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.00"))
                super.addString(orderFile.getNote());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.10"))
                super.addBoolean(orderFile.getNote().contains("orderFinish"));
            // requireNonNull turns an unlisted file type into an exception here, before the file
            // name is written.
            super.addString(Objects.requireNonNull(file).getName());
            if (orderFile.getAction() != FileAction.DELETE) {
                super.addByteArray(getBytesAs7BitCode((int) file.length()));
                super.addByteArray(FileUtils.readFileToByteArray(file));
            } else {
                super.addByteArray(getBytesAs7BitCode(0));
                super.addByteArray(new byte[]{});
            }
            super.addByte(getInvertedByte((byte) -54));
            super.sendBuffer();

            // Auf Quittung warten
            super.setWaitTimeout((byte) -54);
            // For a DELETE the file may no longer exist, and File.length() then logs 0 bytes.
            XLog.i(context, LogType.SOCKET, "Paket OrderFile (-54) gesendet", file.getName() + " / " + file.length() + " Bytes");
            if (waitForAcknowledge((byte) -54, acknowledgeByte)) {
                socketTimeout.cancel();
                // Aus DB löschen wenn:
                //  a) Unterschrift
                //  b) Lieferquittung
                //  c) File wurde gelöscht
                if (orderFile.getFileType() == FileType.SIGNATURE || orderFile.getFileType() == FileType.DELIVERY_RECEIPT || orderFile.getAction() == FileAction.DELETE)
                    new OrderFileTable(context).delete(orderFile);
                else {
                    // OrderFile auf empfangen setzen
                    orderFile.setAction(FileAction.RECEIVED);
                    // Other file types stay recorded, with action RECEIVED in place of their
                    // pending action.
                    new OrderFileTable(context).update(orderFile);
                }
                XLog.i(context, LogType.SOCKET, "Paket OrderFile (-54) quittiert");
            }
        }
    }

    /**
     * Only the first row returned by getAll is sent per pass; the remaining rows wait.
     */
    private void getOrderAddPackage() throws Exception {
        List<OrderAddModel> orderAdds = new OrderAddTable(context).getAll();
        if (!orderAdds.isEmpty())
            sendOrderAddPackage(orderAdds.get(0));
    }

    /**
     * Package 38, from 1.04.06, creates an order on the server. It sends mandator, variant and
     * vehicle, an optional trailer and person, date, time range, contact and note. Then come
     * customer and area, load and unload addresses each with origin code, dump and material type,
     * and counted lists of efforts and skips. Below 1.04.06 nothing is sent and the row stays.
     */
    private void sendOrderAddPackage(OrderAddModel orderAdd) throws Exception {

        // Nur bei Protokollversion >= 1.04.06 senden
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.06")) {
            // Paket für Socket zusammenbauen
            bufferClear();
            super.addByte((byte) 38);
            byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
            super.addByte(acknowledgeByte);
            super.addInt32(orderAdd.getMandatorNr());
            super.addInt32(orderAdd.getOrderVariantNr());
            super.addInt32(orderAdd.getVehicleNr());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.11"))
                super.addInt32(orderAdd.getTrailerNr());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.13"))
                super.addInt32(orderAdd.getPersonNr());
            super.addDateTime(Helper.getCalFromMillis(orderAdd.getDate(), TimeZone.getTimeZone("UTC")));
            super.addDateTime(Helper.getCalFromMillis(orderAdd.getTimeFrom(), TimeZone.getTimeZone("UTC")));
            super.addDateTime(Helper.getCalFromMillis(orderAdd.getTimeTo(), TimeZone.getTimeZone("UTC")));
            super.addString(orderAdd.getContactName());
            super.addString(orderAdd.getContactPhone());
            super.addString(orderAdd.getNote());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.13"))
                super.addBoolean(orderAdd.isSendToDevice());
            super.addBoolean(orderAdd.isProMobileCard());
            super.addInt32(orderAdd.getCustomerNr());
            super.addInt32(orderAdd.getConstructionAreaId());
            // Address origin enums are written as their string value, not as a number.
            super.addString(orderAdd.getLoadAddressOrigin().getValue());
            super.addString(orderAdd.getLoadAddressNrOriginCode());
            super.addInt32(orderAdd.getLoadNr());
            super.addString(orderAdd.getLoadName());
            super.addString(orderAdd.getLoadName2());
            super.addString(orderAdd.getLoadStreet());
            super.addString(orderAdd.getLoadZip());
            super.addString(orderAdd.getLoadCity());
            super.addString(orderAdd.getLoadCountry());
            super.addString(orderAdd.getUnloadAddressOrigin().getValue());
            super.addString(orderAdd.getUnloadAddressNrOriginCode());
            super.addInt32(orderAdd.getUnloadNr());
            super.addString(orderAdd.getUnloadName());
            super.addString(orderAdd.getUnloadName2());
            super.addString(orderAdd.getUnloadStreet());
            super.addString(orderAdd.getUnloadZip());
            super.addString(orderAdd.getUnloadCity());
            super.addString(orderAdd.getUnloadCountry());
            super.addInt32(orderAdd.getDumpNr());
            super.addInt32(orderAdd.getMaterialTypeNr());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.11"))
                super.addBoolean(orderAdd.isMaterialOnCustomer());
            // OrderEffort
            super.addInt32(orderAdd.getOrderEfforts().size());
            // The effort and skip lists are each preceded by their size as Int32, unlike most
            // lists in this class, which use a single count byte.
            for (OrderEffortModel orderEffort : orderAdd.getOrderEfforts()) {
                super.addInt32(orderEffort.getNr());
                super.addFloat(orderEffort.getQuantity());
                super.addString(orderEffort.getNote());
            }
            // OrderSkip
            super.addInt32(orderAdd.getOrderSkips().size());
            for (OrderSkipModel orderSkip : orderAdd.getOrderSkips()) {
                super.addString(orderSkip.getMovementType().getValue());
                super.addInt32(orderSkip.getSkipId());
                super.addString(orderSkip.getNote());
                // The per-skip material flag exists only from 1.04.07, so the size of each skip
                // entry differs by version.
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.07"))
                    super.addBoolean(orderSkip.isMaterialToCustomer());
            }

            super.addByte(getInvertedByte((byte) 38));
            super.sendBuffer();

            // Auf Quittung warten
            super.setWaitTimeout((byte) 38);
            XLog.i(context, LogType.SOCKET, "Paket OrderAdd (38) gesendet", getHexString(getBuffer()));
            if (waitForAcknowledge((byte) 38, acknowledgeByte)) {
                // From 1.05.03 the server appends a message string. A non-empty one is broadcast
                // to the user as an error, but the row is deleted anyway below.
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.03")) {
                    String msg = readString();
                    if (!msg.isEmpty()) {
                        BroadcastHandler.fireErrorReceivedEvent(context, context.getString(R.string.error), msg);
                    }
                }
                socketTimeout.cancel();

                // OrderAdd aus DB löschen
                new OrderAddTable(context).delete(orderAdd.getId());

                XLog.i(context, LogType.SOCKET, "Paket OrderAdd (38) quittiert");
            }
        }
    }

    /**
     * One pending dispo file per pass.
     */
    private void getDispoFilePackage() throws Exception {
        DispoFileModel dispoFile = new DispoFileTable(context).getToSend();
        if (dispoFile != null)
            sendDispoFilePackage(dispoFile);
    }

    /**
     * Counterpart of sendOrderFilePackage for dispo stations, type -52, byte 0xCC. Signatures come
     * from the dispo signature directory and attachments from the station's directory. The note is
     * sent from 1.03.01, and there is no delivery-receipt or orderFinish handling. Below 1.01.10
     * nothing is sent and the record stays.
     */
    private void sendDispoFilePackage(DispoFileModel dispoFile) throws Exception {
        File file = null;
        switch (dispoFile.getFileType()) {
            case SIGNATURE:
                file = new File(FileHandler.getDispoSignaturesDir(context), dispoFile.getFileName());
                break;
            case ATTACHMENT:
                file = new File(FileHandler.getDispoStationFilesDir(context, dispoFile.getStationId()), dispoFile.getFileName());
                break;
        }
        if (dispoFile.getAction() != FileAction.DELETE && (file == null || !file.exists())) {
            new DispoFileTable(context).delete(dispoFile);
            BroadcastHandler.fireSocketErrorMessage(context, TAG + " -> sendDispoFilePackage() -> File zu DispoAuftrag " + dispoFile.getStationId() + " wurde nicht gefunden, deshalb wurde Record gelöscht!", true);
            return;
        }

        // Nur bei Protokollversion >= 1.01.10 senden
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.10")) {
            // Paket für Socket zusammenbauen
            bufferClear();
            super.addByte((byte) -52);
            byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
            super.addByte(acknowledgeByte);
            super.addInt32(dispoFile.getStationId());
            super.addByte((byte) dispoFile.getFileType().getValue());
            super.addByte((byte) dispoFile.getAction().getValue());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.01"))
                super.addString(dispoFile.getNote());
            super.addString(Objects.requireNonNull(file).getName());
            if (dispoFile.getAction() != FileAction.DELETE) {
                super.addByteArray(getBytesAs7BitCode((int) file.length()));
                super.addByteArray(FileUtils.readFileToByteArray(file));
            } else {
                super.addByteArray(getBytesAs7BitCode(0));
                super.addByteArray(new byte[]{});
            }
            super.addByte(getInvertedByte((byte) -52));
            super.sendBuffer();

            // Auf Quittung warten
            super.setWaitTimeout((byte) -52);
            XLog.i(context, LogType.SOCKET, "Paket DispoFile (-52) gesendet", file.getName() + " / " + file.length() + " Bytes (" + dispoFile.getAction().toString() + ")");
            if (waitForAcknowledge((byte) -52, acknowledgeByte)) {
                socketTimeout.cancel();
                // Aus DB löschen wenn:
                //  a) Unterschrift
                //  b) File wurde gelöscht
                if (dispoFile.getFileType() == FileType.SIGNATURE || dispoFile.getAction() == FileAction.DELETE)
                    new DispoFileTable(context).delete(dispoFile);
                else {
                    // DispoFile auf empfangen setzen
                    dispoFile.setAction(FileAction.RECEIVED);
                    // Attachments are kept with action RECEIVED; signatures and deletes are
                    // removed after the acknowledge.
                    new DispoFileTable(context).update(dispoFile);
                }
                XLog.i(context, LogType.SOCKET, "Paket DispoFile (-52) quittiert");
            }
        }
    }

    /**
     * Station states need 1.01.10; below that the row stays queued.
     */
    private void getDispoStationStatePackage() throws Exception {
        DispoStationStateModel dispoStationState = new DispoStationStateTable(context).getNextStateToSend();
        if (dispoStationState != null && Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.10")) {
            sendDispoStationStatePackage(dispoStationState);
        }
    }

    /**
     * Package 33 holds station id, state byte and UTC time. After the acknowledge the row is
     * flagged as sent and kept.
     */
    private void sendDispoStationStatePackage(DispoStationStateModel dispoStationState) throws Exception {
        bufferClear();
        super.addByte((byte) 33);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        super.addByte(acknowledgeByte);
        super.addInt32(dispoStationState.getStationId());
        super.addByte((byte) dispoStationState.getState().getValue());
        super.addDateTime(Helper.getCalFromMillis(dispoStationState.getTimestamp(), TimeZone.getTimeZone("UTC")));
        super.addByte(getInvertedByte((byte) 33));
        super.sendBuffer();

        // Auf Quittung warten
        super.setWaitTimeout((byte) 33);
        XLog.i(context, LogType.SOCKET, "Paket DispoStationState (33) gesendet", getHexString(getBuffer()));
        if (waitForAcknowledge((byte) 33, acknowledgeByte)) {
            socketTimeout.cancel();
            // Dispodaten auf 'gesendet' setzen
            dispoStationState.setSent(true);
            new DispoStationStateTable(context).update(dispoStationState);
            XLog.i(context, LogType.SOCKET, "Paket DispoStationState (33) quittiert");
        }
    }

    /**
     * Only an open request is picked.
     */
    private void getRemotedownloadRequestPackage() throws Exception {
        RemotedownloadRequestModel rdlRequest = new RemotedownloadRequestTable(context).getOpenRequest();
        if (rdlRequest != null) {
            // Nur bei Protokollversion >= 1.01.11 senden
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.11"))
                sendRemotedownloadRequestPackage(rdlRequest);
            else {
                // >> Paket wird als "gesendet" markiert damit es übersprungen wird
                rdlRequest.setDays(90);
                // Servers below 1.01.11 get nothing. The request is answered locally with 90 days
                // and a received time, the same two fields the acknowledged path fills from the
                // server reply.
                rdlRequest.setTimestampReceived(System.currentTimeMillis());
                new RemotedownloadRequestTable(context).update(rdlRequest);
            }
        }
    }

    /**
     * Package 24 sends the vehicle string. The acknowledge carries the number of days as Int32,
     * which is stored with the local time of receipt.
     */
    private void sendRemotedownloadRequestPackage(RemotedownloadRequestModel rdlRequest) throws Exception {
        // Paket für Socket zusammenbauen
        bufferClear();
        super.addByte((byte) 24);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        super.addByte(acknowledgeByte);
        super.addString(rdlRequest.getVehicle());
        super.addByte(getInvertedByte((byte) 24));
        super.sendBuffer();

        // Auf Quittung warten
        super.setWaitTimeout((byte) 24);
        XLog.i(context, LogType.SOCKET, "Paket RDLRequest (24) gesendet", getHexString(getBuffer()));
        if (waitForAcknowledge((byte) 24, acknowledgeByte)) {
            socketTimeout.cancel();

            // RemotedownloadRequest als empfangen markieren
            rdlRequest.setDays(readInt32());
            rdlRequest.setTimestampReceived(System.currentTimeMillis());
            new RemotedownloadRequestTable(context).update(rdlRequest);

            XLog.i(context, LogType.SOCKET, "Paket RDLRequest (24) quittiert");
        }
    }

    private void getRemotedownloadResultPackage() throws Exception {
        RemotedownloadResultModel rdlResult = new RemotedownloadResultTable(context).get(null);
        // Results are sent from 1.01.07 on.
        if (rdlResult != null && Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.07"))
            sendRemotedownloadResultPackage(rdlResult);
    }

    /**
     * Sends a result as package 25 or over HTTP. A missing file drops the record with a socket
     * error. When the HTTP API setting is on and the result is OK, the file goes to evalOAuthToken
     * and no socket traffic follows; only the upload callback removes the record and file.
     * Otherwise, from 1.01.11, result, type, info, UTC time and a has-file flag precede the
     * optional name and 7-bit-coded contents.
     */
    private void sendRemotedownloadResultPackage(RemotedownloadResultModel fileRecord) throws Exception {
        File file = new File(FileHandler.getRemotedownloadDir(context), fileRecord.getFileName());
        if (!file.exists()) {
            new RemotedownloadResultTable(context).delete(fileRecord);
            BroadcastHandler.fireSocketErrorMessage(context, TAG + " -> sendRemotedownloadResultPackage() -> File " + fileRecord.getFileName() + " wurde nicht gefunden, deshalb wurde Record gelöscht!", true);
            return;
        }

        // Erfolgreiche Downloads über die Vialo API senden, wenn aktiviert
        if (Settings.isVialoApiEnabled(context) && fileRecord.getResult() == RDLResult.OK)
            evalOAuthToken(file, fileRecord);
        else {
            // Paket für Socket zusammenbauen
            bufferClear();
            super.addByte((byte) 25);
            byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
            super.addByte(acknowledgeByte);
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.11")) {
                super.addInt32(fileRecord.getResult().getValue());
                super.addInt32(fileRecord.getType().getValue());
                super.addString(fileRecord.getInfo());
                super.addDateTime(Helper.getCalFromMillis(fileRecord.getTimestamp(), TimeZone.getTimeZone("UTC")));
                super.addBoolean(!fileRecord.getFileName().isEmpty());
            }
            // An empty file name means the result has no file. From 1.01.11 the flag written above
            // tells the server whether a name and data follow.
            if (!fileRecord.getFileName().isEmpty()) {
                super.addString(file.getName());
                super.addByteArray(getBytesAs7BitCode((int) file.length()));
                super.addByteArray(FileUtils.readFileToByteArray(file));
            }
            super.addByte(getInvertedByte((byte) 25));
            super.sendBuffer();

            // Auf Quittung warten
            super.setWaitTimeout((byte) 25);
            XLog.i(context, LogType.SOCKET, "Paket RDLResult (25) gesendet", file.getName() + " / " + file.length());
            if (waitForAcknowledge((byte) 25, acknowledgeByte)) {
                // After the acknowledge both the record and the downloaded file are removed. A
                // failed file delete is only logged.
                socketTimeout.cancel();

                // RemotedownloadResult löschen
                new RemotedownloadResultTable(context).delete(fileRecord);

                // File löschen
                if (!file.delete())
                    XLog.e(context, LogType.RDL, "DDD File '" + file.getName() + "' konnte nicht gelöscht werden");

                XLog.i(context, LogType.SOCKET, "Paket RDLResult (25) quittiert");
            }
        }
    }

    /**
     * Requests a client-credentials token with an asynchronous form POST, taking the secret from
     * settings. On success the callback parses access_token from the JSON body and starts the
     * upload. A non-2xx reply becomes an IOException and, like any failure, is only logged, so the
     * record stays. The callbacks run on the HTTP client's thread, not the socket thread.
     */
    private void evalOAuthToken(File file, RemotedownloadResultModel fileRecord) {

        // get auth token
        OkHttpClient client = new OkHttpClient();
        FormBody authenticationBody = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("client_id", "YOUR_CLIENT_ID")
                .add("client_secret", Settings.getVialoApiSecret(context))
                .add("scope", "vialo_webapi").build();

        Request authenticationRequest = new Request.Builder()
                .url("https://idp.vialo.ch/connect/token")
                .post(authenticationBody)
                .build();

        // enqueue returns at once, so sendRemotedownloadResultPackage finishes without waiting,
        // and the socket loop goes on while the request runs.
        client.newCall(authenticationRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLog.e(context, LogType.SOCKET, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read once as a string. The finally block closes the response
                        // on every path, including failures.
                        JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                        response.body().close();

                        SendRemotedownloadResultToVialoApi(file, fileRecord, json.getString("access_token"));
                    } else
                        throw new IOException("Vialo Authentifizierung fehlgeschlagen. Code: " + response.code());
                } catch (IOException e) {
                    XLog.e(context, LogType.RDL, e.getMessage());
                } catch (Exception e) {
                    XLog.e(context, LogType.RDL, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    //region Private Methoden

    private void SendRemotedownloadResultToVialoApi(final File file, final RemotedownloadResultModel fileRecord, final String token) {
        // Uploads the file as a multipart form with the configured project number and the file as
        // a binary part, authorized with the bearer token from evalOAuthToken. Only a 2xx reply
        // deletes the result record and the local file; any other outcome is logged.
        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("ProjectId", String.valueOf(Settings.getProject(context).getValue()))
                .addFormDataPart("DddFiles", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .url("https://appmanagementservice.vialo.ch/api/dddfiles/company/upload")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLog.e(context, LogType.SOCKET, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        XLog.i(context, LogType.SOCKET, "DDD File wurde an Vialo übermittelt");
                        // DDD File wurde erfolgreich uebermittelt
                        RemotedownloadResultTable remotedownloadResultTable = new RemotedownloadResultTable(context);
                        remotedownloadResultTable.delete(fileRecord);

                        boolean deleted = file.delete();
                        if (!deleted) {
                            XLog.e(context, LogType.RDL, "DDD File '" + file.getName() + "' konnte nicht gelöscht werden");
                        }
                    } else {
                        throw new IOException("DDD File konnte nicht an Vialo übermittelt werden. Code: " + response.code());
                    }
                } catch (IOException e) {
                    XLog.e(context, LogType.RDL, e.getMessage());
                } catch (Exception e) {
                    XLog.e(context, LogType.RDL, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void getOrderRidePackage() throws Exception {
        OrderRideTable orderRideTable = new OrderRideTable(context);
        OrderRideModel orderRideModel = orderRideTable.getToSend();

        // Rides are sent only from 1.01.06; below that the row stays.
        if (orderRideModel != null) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.06")) {
                sendOrderRidePackage(orderRideModel);
            }
        }
    }

    /**
     * Package 32 holds order and ride numbers, UTC start and end, quantity and delivery note
     * number. The note is added from 1.02.12 and the order-effort server id from 1.04.01. After
     * the acknowledge the row is flagged as sent.
     */
    private void sendOrderRidePackage(OrderRideModel model) throws Exception {
        bufferClear();

        OrderRideTable orderRideTable = new OrderRideTable(context);

        byte nextAcknowledgeByte;

        addByte((byte) 32);
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        addInt32(model.getOrderNr());
        addInt32(model.getNr());
        addDateTime(Helper.getCalFromMillis(model.getStartTime(), TimeZone.getTimeZone("UTC")));
        addDateTime(Helper.getCalFromMillis(model.getEndTime(), TimeZone.getTimeZone("UTC")));
        addFloat(model.getQuantity());
        addString(model.getDeliveryNoteNr());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.12")) {
            addString(model.getNote());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.01")) {
            addInt32(model.getOrderEffortServerId());
        }
        addByte(getInvertedByte((byte) 32));

        sendBuffer();
        setWaitTimeout((byte) 32);

        XLog.i(context, LogType.SOCKET, "Paket OrderRide (32) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) 32, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            model.setSentToServer(true);
            orderRideTable.update(model);
            XLog.i(context, LogType.SOCKET, "Paket OrderRide (32) quittiert");
        }
    }



    /**
     * Package -51, byte 0xCD, is dispatched from getStatusPackages, and the state package's state
     * field holds the order key. All times of that order go out with a count byte. The state
     * package is deleted after the acknowledge, or at once when the order no longer exists.
     */
    private void sendOrderTimesPackage(StatePackageModel statePackageModel) throws Exception {
        OrderTable orderTable = new OrderTable(context);
        OrderModel orderModel = orderTable.get(statePackageModel.getState());

        if (orderModel == null) {
            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            return;
        }

        bufferClear();

        addByte((byte) -51);
        byte nextAcknowledgeByte;
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        addInt32(orderModel.getNr());

        OrderTimesTable orderTimesTable = new OrderTimesTable(context);
        List<OrderTimesModel> orderTimesModels = orderTimesTable.getAllFromOrder(orderModel);
        addByte((byte) orderTimesModels.size());

        for (OrderTimesModel model : orderTimesModels) {
            addInt32(model.getRideNr());
            addInt32(model.getType().getValue());
            addDateTime(Helper.getCalFromMillis(model.getStartTime(), TimeZone.getTimeZone("UTC")));
            addDateTime(Helper.getCalFromMillis(model.getEndTime(), TimeZone.getTimeZone("UTC")));
            addString(model.getNote());
        }

        addByte(getInvertedByte((byte) -51));

        sendBuffer();
        setWaitTimeout((byte) -51);

        XLog.i(context, LogType.SOCKET, "Paket OrderTimes (-51) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) -51, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            XLog.i(context, LogType.SOCKET, "Paket OrderTimes (-51) quittiert");
        }
    }

    /**
     * Package -50, byte 0xCE, carries all dispo times of the tour whose id is in the state field,
     * each station given by its id. A missing tour deletes the state package without sending.
     */
    private void sendDispoTimesPackage(StatePackageModel statePackageModel) throws Exception {
        DispoTourTable dispoTourTable = new DispoTourTable(context);
        DispoTourModel dispoTourModel = dispoTourTable.getWithDispoTourId(statePackageModel.getState());

        if (dispoTourModel == null) {
            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            return;
        }

        bufferClear();

        addByte((byte) -50);

        byte nextAcknowledgeByte;
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());

        addInt32(dispoTourModel.getTourId());

        DispoTimesTable dispoTimesTable = new DispoTimesTable(context);
        List<DispoTimesModel> dispoTimesModels = dispoTimesTable.getAllOfATour(dispoTourModel.getTourId());

        addByte((byte) dispoTimesModels.size());

        for (DispoTimesModel model : dispoTimesModels) {
            DispoTourStationTable dispoTourStationTable = new DispoTourStationTable(context);
            DispoTourStationModel dispoTourStationModel = dispoTourStationTable.getWithStationId(model.getStationId());

            if (dispoTourStationModel == null) {
                return;
            }

            addInt32(dispoTourStationModel.getStationId());
            addInt32(model.getType().getValue());
            addDateTime(Helper.getCalFromMillis(model.getStartTime(), TimeZone.getTimeZone("UTC")));
            addDateTime(Helper.getCalFromMillis(model.getEndTime(), TimeZone.getTimeZone("UTC")));
            addString(model.getNote());
        }

        addByte(getInvertedByte((byte) -50));

        sendBuffer();
        setWaitTimeout((byte) -50);

        XLog.i(context, LogType.SOCKET, "Paket DispoTimes (-50) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) -50, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            XLog.i(context, LogType.SOCKET, "Paket DispoTimes (-50) quittiert");
        }
    }

    /**
     * Package -49, byte 0xCF, is built for the dispo order whose server id is in the state field.
     * It sends the state package's time, then every effort of that order with server id, position,
     * number, title, unit, text, quantity and note.
     */
    private void sendDispoEffortsPackage(StatePackageModel statePackageModel) throws Exception {
        DispoOrderTable dispoOrderTable = new DispoOrderTable(context);
        DispoOrderModel dispoOrderModel = dispoOrderTable.getWithServerId(statePackageModel.getState());

        if (dispoOrderModel == null) {
            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            return;
        }

        bufferClear();

        addByte((byte) -49);

        byte nextAcknowledgeByte;
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());

        addInt32(dispoOrderModel.getServerId());

        DispoEffortTable dispoEffortTable = new DispoEffortTable(context);
        List<DispoEffortModel> dispoEffortModels = dispoEffortTable.getAll(dispoOrderModel);

        // Timestamp des Status-Pakets setzen
        addDateTime(Helper.getCalFromMillis(statePackageModel.getTimestamp(), TimeZone.getTimeZone("UTC")));

        // Positions werden immer alle geschickt
        addByte((byte) dispoEffortModels.size());

        for (DispoEffortModel effort : dispoEffortModels) {
            addInt32(effort.getServerId());
            addInt16((short) effort.getPosition());
            addInt32(effort.getNr());
            addString(effort.getTitle());
            addString(effort.getUnit());
            addString(effort.getText());
            addFloat(effort.getQuantity());
            addString(effort.getNote());
        }

        addByte(getInvertedByte((byte) -49));

        sendBuffer();
        setWaitTimeout((byte) -49);

        XLog.i(context, LogType.SOCKET, "Paket DispoEfforts (-49) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) -49, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            XLog.i(context, LogType.SOCKET, "Paket DispoEfforts (-49) quittiert");
        }
    }

    private void sendPackageItemControlPackage(StatePackageModel statePackageModel) throws Exception {
        int orderNr;
        List<OrderPackageItemControlModel> packageItemControlModels;

        // additionalInfo chooses the origin. ORDER looks up the local order and sends its nr; any
        // other value is treated as a dispo order and sends its server id. Either way a missing
        // order deletes the state package.
        if (OrderOrigin.getOrderOrigin(statePackageModel.getAdditionalInfo()) == OrderOrigin.ORDER) {
            OrderTable orderTable = new OrderTable(context);
            OrderModel orderModel = orderTable.get(statePackageModel.getState());

            if (orderModel == null) {
                StatePackageTable statePackageTable = new StatePackageTable(context);
                statePackageTable.delete(statePackageModel);
                return;
            }

            orderNr = orderModel.getNr();

            OrderPackageItemControlTable orderPackageItemControlTable = new OrderPackageItemControlTable(context);
            packageItemControlModels = orderPackageItemControlTable.getAll(orderModel.getNr(), OrderOrigin.ORDER);
        }
        else {
            DispoOrderTable dispoOrderTable = new DispoOrderTable(context);
            DispoOrderModel dispoOrderModel = dispoOrderTable.getWithServerId(statePackageModel.getState());

            if (dispoOrderModel == null) {
                StatePackageTable statePackageTable = new StatePackageTable(context);
                statePackageTable.delete(statePackageModel);
                return;
            }

            orderNr = dispoOrderModel.getServerId();

            OrderPackageItemControlTable orderPackageItemControlTable = new OrderPackageItemControlTable(context);
            packageItemControlModels = orderPackageItemControlTable.getAll(dispoOrderModel.getServerId(), OrderOrigin.DISPO_ORDER);
        }

        bufferClear();

        // Package -48, byte 0xD0. From 1.04.02 the origin value is written after the timestamp,
        // and then the count byte and each control entry follow.
        addByte((byte) -48);

        byte nextAcknowledgeByte;
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());

        addInt32(orderNr);

        addDateTime(Helper.getCalFromMillis(statePackageModel.getTimestamp(), TimeZone.getTimeZone("UTC")));

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.02")) {
            addInt32(statePackageModel.getAdditionalInfo());
        }

        addByte((byte) packageItemControlModels.size());

        for (OrderPackageItemControlModel model : packageItemControlModels) {
            addInt32(model.getServerId());
            addInt16((short) model.getNr());
            addInt32(model.getPackageItemNr());
            addFloat(model.getQuantityDelivered());
            addFloat(model.getQuantityReturned());
            addBoolean(model.isQuantityDeliveredEdited());
            addString(model.getNote());
        }

        addByte(getInvertedByte((byte) -48));

        sendBuffer();
        setWaitTimeout((byte) -48);

        XLog.i(context, LogType.SOCKET, "Paket PackageItemControl (-48) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) -48, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            XLog.i(context, LogType.SOCKET, "Paket PackageItemControl (-48) quittiert");
        }
    }

    private void getStorageMovementPackage() throws Exception {
        StorageMovementTable storageMovementTable = new StorageMovementTable(context);
        StorageMovementModel storageMovementModel = storageMovementTable.getOldest();

        // Only the oldest movement is considered, and only from 1.01.13.
        if (storageMovementModel != null) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.13")) {
                sendStorageMovementPackage(storageMovementModel);
            }
        }
    }

    /**
     * Package 34 holds type byte, UTC time, storage area, product, order and quantity. The row is
     * deleted by its id after the acknowledge.
     */
    private void sendStorageMovementPackage(StorageMovementModel model) throws Exception {
        bufferClear();

        StorageMovementTable storageMovementTable = new StorageMovementTable(context);

        byte nextAcknowledgeByte;

        addByte((byte) 34);
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        addByte((byte)model.getType().getValue());
        addDateTime(Helper.getCalFromMillis(model.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addInt32(model.getStorageArea());
        addInt32(model.getProduct());
        addInt32(model.getOrder());
        addFloat(model.getQuantity());
        addByte(getInvertedByte((byte) 34));

        sendBuffer();
        setWaitTimeout((byte) 34);

        XLog.i(context, LogType.SOCKET, "Paket StorageMovement (34) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 34, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            storageMovementTable.delete(model.getId());
            XLog.i(context, LogType.SOCKET, "Paket StorageMovement (34) quittiert");
        }
    }

    /**
     * Takes the first state package and routes it by its stored package type. Each row carries a
     * type, a state value used as key or payload, a timestamp and additional info, and each sender
     * deletes the row itself after its acknowledge. A type whose version gate fails is left in the
     * table untouched.
     */
    private void getStatusPackages() throws Exception {
        StatePackageTable statePackageTable = new StatePackageTable(context);
        StatePackageModel statePackageModel = statePackageTable.getFirst();

        if (statePackageModel != null) {
            switch (statePackageModel.getPackageType()) {
                case 12:
                    sendLesebestaetigungsPackage(statePackageModel);
                    break;
                case 17:
                    sendRoamingPackage(statePackageModel);
                    break;
                // Negative case values are the signed-byte form of package types above 127,
                // matching the type bytes the senders write.
                case -53:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.01")) {
                        sendOrderEffortsPackage(statePackageModel);
                    }
                    break;
                case 39:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.09")) {
                        sendOrderDataChangesPackage(statePackageModel);
                    }
                    break;
                case 23:
                    sendMengenaenderungenPackage(statePackageModel);
                    break;
                case 29:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.02")) {
                        sendOrderNotesPackage(statePackageModel);
                    }
                    break;
                case 30:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.03")) {
                        sendConstructionAreaRequestPackage(statePackageModel);
                    }
                    break;
                case -49:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.07")) {
                        sendDispoEffortsPackage(statePackageModel);
                    }
                    break;
                case -50:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.13")) {
                        sendDispoTimesPackage(statePackageModel);
                    }
                    break;
                case -51:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.13")) {
                        sendOrderTimesPackage(statePackageModel);
                    }
                    break;
                case -48:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.07")) {
                        sendPackageItemControlPackage(statePackageModel);
                    }
                    break;
                case 35:
                    if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.01")) {
                        sendOrderSkipPackage(statePackageModel);
                    }
                    break;
                case 40:
                    if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.14")) {
                        sendDispoDataChangesPackage(statePackageModel);
                    }
                    break;
                default:
                    // An unknown type is reported and its row deleted.
                    BroadcastHandler.fireSocketErrorMessage(context, "Undefined Package in StatusPackageTable", true);
                    statePackageTable.delete(statePackageModel);
                    break;
            }
        }
    }

    /**
     * Package 17 sends the state value cut to one byte, plus the UTC time.
     */
    private void sendRoamingPackage(StatePackageModel statePackageModel) throws Exception {
        bufferClear();

        byte nextAcknowledgeByte;

        addByte((byte) 17);
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        addByte((byte)statePackageModel.getState());
        addDateTime(Helper.getCalFromMillis(statePackageModel.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addByte(getInvertedByte((byte) 17));

        sendBuffer();
        setWaitTimeout((byte) 17);

        XLog.i(context, LogType.SOCKET, "Paket Roaming (17) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 17, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            XLog.i(context, LogType.SOCKET, "Paket Roaming (17) quittiert");
        }
    }

    /**
     * Package 12 sends only the state value as Int32.
     */
    private void sendLesebestaetigungsPackage(StatePackageModel statePackageModel) throws Exception {
        bufferClear();

        byte nextAcknowledgeByte;

        addByte((byte) 12);
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        addInt32(statePackageModel.getState());
        addByte(getInvertedByte((byte) 12));

        sendBuffer();
        setWaitTimeout((byte) 12);

        XLog.i(context, LogType.SOCKET, "Paket ReadConfirmation (12) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 12, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            StatePackageTable statePackageTable = new StatePackageTable(context);
            statePackageTable.delete(statePackageModel);
            XLog.i(context, LogType.SOCKET, "Paket ReadConfirmation (12) quittiert");
        }
    }

    //endregion

    private void sendOrderEffortsPackage(final StatePackageModel statePackage) throws Exception {
        // Package -53, byte 0xCB, sends every effort of the order together with the state
        // package's time. The note is added from 1.02.07, the dump number from 1.02.13, and
        // material number and flag from 1.04.12. A missing order deletes the state package.
        OrderModel order = new OrderTable(context).get(statePackage.getState());

        if (order == null) {
            new StatePackageTable(context).delete(statePackage);
            return;
        }

        bufferClear();
        addByte((byte) -53);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);
        addInt32(order.getNr());

        List<OrderEffortModel> orderEfforts = new OrderEffortTable(context)
                .get(order);

        Calendar cal = Helper.getCalFromMillis(statePackage.getTimestamp(), TimeZone.getTimeZone("UTC"));

        addDateTime(cal);
        addByte((byte) orderEfforts.size());
        for (OrderEffortModel orderEffort : orderEfforts) {
            addInt32(orderEffort.getIdServer());

            addInt16((short) orderEffort.getPositionNr());
            addInt32(orderEffort.getNr());
            addString(orderEffort.getTitle());
            addString(orderEffort.getUnit());
            addString(orderEffort.getAdditionalText());
            addFloat(orderEffort.getQuantity());  // Menge

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.07")) {
                addString(orderEffort.getNote());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.13")) {
                addInt32(orderEffort.getDumpNr());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.12")) {
                addInt32(orderEffort.getMaterialNr());
                addBoolean(orderEffort.isMaterialOnCustomer());
            }
        }
        addByte(getInvertedByte((byte) -53));

        sendBuffer();
        setWaitTimeout((byte) -53);
        XLog.i(context, LogType.SOCKET, "Paket OrderEfforts (-53) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) -53, acknowledge)) {
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderEfforts  (-53) quittiert");
        }
    }

    /**
     * Package 39 sends the order's actual start and end times plus version-added fields. The
     * blocks follow wire order, not version order: 1.05.10 comes before 1.04.05 and 1.05.09. The
     * 1.03.01, 1.05.02 and 1.06.00 fields exist only inside the 1.02.14 block, so keep this order
     * when adding fields.
     */
    private void sendOrderDataChangesPackage(final StatePackageModel statePackage) throws Exception {
        OrderModel order = new OrderTable(context).get(statePackage.getState());

        if (order == null) {
            new StatePackageTable(context).delete(statePackage);
            return;
        }

        bufferClear();
        addByte((byte) 39);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung
        addInt32(order.getNr());

        Calendar cal = Helper.getCalFromMillis(order.getActualStartTime(), TimeZone.getTimeZone("UTC"));
        addDateTime(cal);
        cal = Helper.getCalFromMillis(order.getActualEndTime(), TimeZone.getTimeZone("UTC"));
        addDateTime(cal);

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.11")) {
            addBoolean(order.isProMobil1326());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.12")) {
            addInt32(order.getKm());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.14")) {
            addBoolean(order.isSignatureConditionally());
            addBoolean(order.isSignatureCustomerNotPresent());

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.01")) {
                addBoolean(order.isSignatureReceivingRefused());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.02")) {
                addBoolean(order.isSignatureDriveOn());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.06.00")) {
                addInt16(order.getSignatureDriveOnId());
            }

            addString(order.getSignatureNote());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.15")) {
            addBoolean(order.isCopyInvoice());
            addString(order.getCopyInvoiceEmailAddress());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.10")) {
            addBoolean(order.isSignaturePending());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.05")) {
            addString(order.getEvaluation1344());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.09")) {
            addInt16(order.getTrailerNr());
        }

        addByte(getInvertedByte((byte) 39));

        sendBuffer();
        setWaitTimeout((byte) 39);
        XLog.i(context, LogType.SOCKET, "Paket OrderChanges (39) gesendet", getHexString(getBuffer()));
        if (waitForAcknowledge((byte) 39, acknowledge)) {
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderChanges (39) quittiert");
        }
    }

    /**
     * Package 23's body depends on the configured project. One project sends counts, quantities,
     * the first effort's quantity and a distance. Another sends a dump number, placeholders and a
     * delivery note number, and a third only a delivery note. The default case adds nothing after
     * the order number.
     */
    private void sendMengenaenderungenPackage(final StatePackageModel statePackage) throws Exception {
        OrderModel order = new OrderTable(context).get(statePackage.getState());

        if (order == null) {
            new StatePackageTable(context).delete(statePackage);
            return;
        }

        bufferClear();
        addByte((byte) 23);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);
        addInt32(order.getNr());

        switch (Settings.getProject(context)) {
            default:
                break;
            case DUERING:
                // Order type "m", compared without case, sends the number of skips as Int16. Other
                // types send the stored number of movements; both then send the same quantity
                // fields.
                if (order.getType().equalsIgnoreCase("m")) {
                    addInt16((short)order.getNumberOfSkips());
                    addFloat(order.getOrderQuantity1023()); // Total Verploembar inc. BV
                    if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.08")) {
                        addFloat(order.getOrderQuantityTotal1023());  // Total Verploembar
                    }
                    List<OrderEffortModel> arrayOrderEffort = new OrderEffortTable(context).get(order);
                    // The quantity of the first effort returned, or 0 when the order has no
                    // efforts.
                    addFloat(arrayOrderEffort.isEmpty() ? 0f : arrayOrderEffort.get(0).getQuantity()); // BV
                    addInt32(order.getLsvaKm1023());
                } else {
                    addInt16(order.getNumberOfMovements1023());
                    addFloat(order.getOrderQuantity1023()); // Total Verploembar inc. BV
                    if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.08")) {
                        addFloat(order.getOrderQuantityTotal1023());  // Total Verploembar
                    }
                    List<OrderEffortModel> arrayOrderEffort = new OrderEffortTable(context).get(order);
                    addFloat(arrayOrderEffort.isEmpty() ? 0f : arrayOrderEffort.get(0).getQuantity()); // BV
                    addInt32(order.getLsvaKm1023());
                }
                break;

            case ZUERCHER:
                if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.00")) {
                    addInt32(order.getDumpNr1024());
                }

                // Only for versions 1.01.00 through 1.01.01 are two zero placeholders sent, an
                // Int32 and a float.
                if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.00") && Definitions.getVersionAs16Bit(protocolVersionToSpeak) <= Definitions.getVersionAs16Bit("1.01.01")) {
                    addInt32(0); // Netto
                    addFloat(0.0F); // Tara
                }

                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.02"))
                    addString(order.getDeliveryNoteNr1024());

                break;

            case KILCHMANN:
                if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.03")) {
                    addString(order.getDeliveryNote1088());
                }

                break;
        }

        addByte(getInvertedByte((byte) 23));

        sendBuffer();
        setWaitTimeout((byte) 23);
        XLog.i(context, LogType.SOCKET, "Paket OrderQuantityChanges (23) gesendet", getHexString(getBuffer()));
        if (waitForAcknowledge((byte) 23, acknowledge)) {
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderQuantityChanges (23) quittiert");
        }
    }

    /**
     * Package 29 sends the driver note, plus the internal note from 1.05.06.
     */
    private void sendOrderNotesPackage(final StatePackageModel statePackage) throws Exception {
        OrderModel order = new OrderTable(context).get(statePackage.getState());

        if (order == null) {
            new StatePackageTable(context).delete(statePackage);
            return;
        }

        bufferClear();
        addByte((byte) 29);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);
        addInt32(order.getNr());
        addString(order.getDriverNote());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.06"))
            addString(order.getDriverInternalNote());

        addByte(getInvertedByte((byte) 29));

        sendBuffer();
        setWaitTimeout((byte) 29);
        XLog.i(context, LogType.SOCKET, "Paket OrderNotes (29) gesendet", getHexString(getBuffer()));
        if (waitForAcknowledge((byte) 29, acknowledge)) {
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderNotes (29) quittiert");
        }
    }

    /**
     * Package 35 sends the skip id and second skip number. From 1.03.15 the acknowledge carries
     * the skip location id, which is stored before the state package is deleted.
     */
    private void sendOrderSkipPackage(final StatePackageModel statePackage) throws Exception {
        OrderSkipModel orderSkip = new OrderSkipTable(context).get(statePackage.getState());

        if (orderSkip == null) {
            new StatePackageTable(context).delete(statePackage);
            return;
        }

        bufferClear();
        addByte((byte) 35);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung
        addInt32(orderSkip.getOrderSkipId());
        addString(orderSkip.getSkip2Nr());
        addByte(getInvertedByte((byte) 35));

        sendBuffer();
        setWaitTimeout((byte) 35);
        XLog.i(context, LogType.SOCKET, "Paket OrderSkips (35) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) 35, acknowledge)) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                orderSkip.setSkipLocationId(readInt32());
                new OrderSkipTable(context).update(orderSkip);
            }
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderSkips (35) quittiert");
        }
    }

    /**
     * Package 40 sends the station's signature flags and note, and from 1.05.13 also the pending
     * and copy-invoice fields. A missing station deletes the state package.
     */
    private void sendDispoDataChangesPackage(final StatePackageModel statePackage) throws Exception {
        DispoTourStationModel dispoTourStation = new DispoTourStationTable(context).getWithStationId(statePackage.getState());

        if (dispoTourStation == null) {
            new StatePackageTable(context).delete(statePackage);
            return;
        }

        bufferClear();
        addByte((byte) 40);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung
        addInt32(dispoTourStation.getStationId());

        addBoolean(dispoTourStation.isSignatureConditionally());
        addBoolean(dispoTourStation.isSignatureCustomerNotPresent());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.01")) {
            addBoolean(dispoTourStation.isSignatureReceivingRefused());
        }

        addString(dispoTourStation.getSignatureNote());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.13")) {
            addBoolean(dispoTourStation.isSignaturePending());
            addBoolean(dispoTourStation.isCopyInvoice());
            addString(dispoTourStation.getCopyInvoiceEmailAddress());
        }

        addByte(getInvertedByte((byte) 40));

        sendBuffer();
        setWaitTimeout((byte) 40);
        XLog.i(context, LogType.SOCKET, "Paket DispoChanges (40) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) 40, acknowledge)) {
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket DispoChanges (40) quittiert");
        }
    }

    /**
     * Package 30 requests the construction areas of the customer whose number is in the state
     * field, named stationId here. After the acknowledge, all stored areas of that customer are
     * deleted and replaced by the Int32 count and entries that follow; a count of 0 leaves none.
     * Listeners receive the customer number.
     */
    private void sendConstructionAreaRequestPackage(final StatePackageModel statePackage) throws Exception {
        bufferClear();
        addByte((byte) 30);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung

        int stationId = statePackage.getState();
        addInt32(stationId);

        addByte(getInvertedByte((byte) 30));

        sendBuffer();
        setWaitTimeout((byte) 30);
        XLog.i(context, LogType.SOCKET, "Paket ConstructionAreasRequest (30) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) 30, acknowledge)) {
            socketTimeout.cancel();
            ConstructionAreaTable constructionAreaTable = new ConstructionAreaTable(context);
            constructionAreaTable.deleteAllOfCustomer(stationId);

            int count = readInt32();
            for (int i = 0; i < count; i++) {
                ConstructionAreaModel constructionArea = new ConstructionAreaModel();
                constructionArea.setCustomerNr(stationId); // kundenNr
                constructionArea.setServerId(readInt32()); // id
                constructionArea.setNr(readString());
                constructionArea.setName(readString());
                constructionArea.setStreet(readString());
                constructionArea.setZip(readString());
                constructionArea.setCity(readString());
                constructionArea.setCountry(readString());
                constructionAreaTable.insert(constructionArea);
            }

            BroadcastHandler.fireConstructionAreasReceivedEvent(context, stationId);

            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket ConstructionAreasRequest (30) quittiert");
        }
    }

    /**
     * Sends every absence in state SENDING in one pass, from 1.00.12.
     */
    private void getAbsencePackage() throws Exception {
        List<AbsenceModel> absences = new AbsenceTable(context).getWithState(AbsenceState.SENDING);

        for (AbsenceModel absence : absences) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.12")) {
                sendAbsencePackage(absence);
            }
        }
    }

    /**
     * Package 27 holds driver and time type as Int16, UTC start and end, a time-exists flag and
     * the note. From 1.04.14 it adds every file in the absence's directory as name, 7-bit length
     * and bytes.
     */
    private void sendAbsencePackage(final AbsenceModel absence) throws Exception {
        bufferClear();
        addByte((byte) 27);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung
        addInt16((short) absence.getDriverNr());
        addInt16((short) absence.getTimeType());

        Calendar cal = Helper.getCalFromMillis(absence.getStart(), TimeZone.getTimeZone("UTC"));
        addDateTime(cal);
        // The calendar built from the start is reused for the end, so the end is written in UTC as
        // well.
        cal.setTimeInMillis(absence.getEnd());
        addDateTime(cal);
        addBoolean(absence.isTimeExists());
        addString(absence.getNote());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.14")) {
            File absenceFilesDir = FileHandler.getAbsencesFilesDir(context, (int) absence.getId());
            // listFiles returns null when the directory does not exist, and requireNonNull turns
            // that into an exception that aborts this send.
            ArrayList<File> allFiles = new ArrayList<>(Arrays.asList(Objects.requireNonNull(absenceFilesDir.listFiles())));

            addInt32(allFiles.size());
            for (File file : allFiles) {
                addString(file.getName());
                addByteArray(getBytesAs7BitCode((int)file.length()));
                try {
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    addByteArray(bytes);
                } catch (IOException e) {
                    Log.d("ERROR", Helper.getExceptionString(e));
                }
            }
        }

        addByte(getInvertedByte((byte) 27));

        sendBuffer();
        setWaitTimeout((byte) 27);
        XLog.i(context, LogType.SOCKET, "Paket Absence (27) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) 27, acknowledge)) {
            socketTimeout.cancel();
            // A positive reply is the server's absence number, and the row becomes ADDED. Zero or
            // less deletes the local row. The local file directory is removed in both cases.
            int nr = readInt32();
            if (nr > 0) {
                absence.setNr(nr);
                absence.setState(AbsenceState.ADDED);
                new AbsenceTable(context).update(absence);
            } else {
                new AbsenceTable(context).delete(absence.getId());
            }

            File absenceFiles = FileHandler.getAbsencesFilesDir(context, (int) absence.getId());
            FileHandler.deleteDirectory(absenceFiles);

            BroadcastHandler.fireAbsencesChangedEvent();
            XLog.i(context, LogType.SOCKET, "Paket Absence (27) quittiert");
        }
    }

    /**
     * All expenses flagged for sending, from 1.02.04.
     */
    private void getExpensePackage() throws Exception {
        List<ExpenseModel> expenses = new ExpenseTable(context).getSendToServer();

        for (ExpenseModel expense : expenses) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.04")) {
                sendExpensePackage(expense);
            }
        }
    }

    /**
     * Package 36 holds person as Int16, type, UTC time, quantity, valuation, amount and note, plus
     * the expense's files from 1.02.05. The reply works like the absence one: a positive number
     * keeps the row with that number and clears its send flag, otherwise the row is deleted. The
     * files are removed either way.
     */
    private void sendExpensePackage(ExpenseModel expense) throws Exception {
        bufferClear();
        addByte((byte)36);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        addInt16((short)expense.getPersonNr());
        addInt32(expense.getType());
        addDateTime(Helper.getCalFromMillis(expense.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addFloat(expense.getQuantity());
        addFloat(expense.getValuation());
        addFloat(expense.getAmount());
        addString(expense.getNote());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.05")) {
            File dir = FileHandler.getExpensesFilesDir(context, (int)expense.getId());
            // As with absences, a missing directory makes listFiles return null and the send fails
            // with an exception.
            ArrayList<File> filenamesByteArray = new ArrayList<>(Arrays.asList(Objects.requireNonNull(dir.listFiles())));
            addInt32(filenamesByteArray.size());
            for (File file : filenamesByteArray) {
                addString(file.getName());
                addByteArray(getBytesAs7BitCode((int)file.length()));
                try {
                    addByteArray(FileUtils.readFileToByteArray(file));
                } catch (IOException e) {
                    XLog.e(context, LogType.SOCKET, e);
                }
            }
        }

        addByte(getInvertedByte((byte)36));
        sendBuffer();

        setWaitTimeout((byte)36);
        XLog.i(context, LogType.SOCKET, "Paket Expense (36) gesendet", "");
        boolean successful = waitForAcknowledge((byte)36, currentAcknowledgeByte);
        if (successful) {
            socketTimeout.cancel();
            int expenseNr = readInt32();
            if (expenseNr > 0) {
                expense.setNr(expenseNr);
                expense.setSendToServer(false);
                new ExpenseTable(context).update(expense);
			} else {
                new ExpenseTable(context).delete(expense);
			}
            FileHandler.deleteDirectory(FileHandler.getExpensesFilesDir(context, (int)expense.getId()));

            BroadcastHandler.fireExpensesChangedEvent();
            XLog.i(context, LogType.SOCKET, "Paket Expense (36) quittiert");
        }
    }

    /**
     * All tanks flagged for sending, from 1.04.13.
     */
    private void getTankPackage() throws Exception {
        for (TankModel tank : new TankTable(context).getSendToServer()){
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.13")) {
                sendTankPackage(tank);
            }
        }
    }

    /**
     * Package 43 holds number, vehicle, UTC date, km, report and booking texts, cost type,
     * station, quantity, amount and the tank's files, which are always included. A positive reply
     * clears the send flag, otherwise the row is deleted.
     */
    private void sendTankPackage(TankModel tank) throws Exception {
        bufferClear();
        addByte((byte)43);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        addInt32(tank.getNr());
        addInt32(tank.getVehicleNr());
        addDateTime(Helper.getCalFromMillis(tank.getDate(), TimeZone.getTimeZone("UTC")));
        addInt32(tank.getKm());
		addString(tank.getRapportNr());
		addString(tank.getBookingText());
		addInt32(tank.getCostTypeNr());
		addInt32(tank.getTankstationNr());
        addFloat(tank.getQuantity());
		addFloat(tank.getAmount());

        File dir = FileHandler.getTanksFilesDir(context, (int)tank.getId());
        ArrayList<File> filenamesByteArray = new ArrayList<>(Arrays.asList(Objects.requireNonNull(dir.listFiles())));
        addInt32(filenamesByteArray.size());
        for (File file : filenamesByteArray) {
            addString(file.getName());
            addByteArray(getBytesAs7BitCode((int)file.length()));
            try {
                addByteArray(FileUtils.readFileToByteArray(file));
            } catch (IOException e) {
                XLog.e(context, LogType.SOCKET, e);
            }
        }

        addByte(getInvertedByte((byte)43));
        sendBuffer();

        setWaitTimeout((byte)43);
        XLog.i(context, LogType.SOCKET, "Paket Tank (43) gesendet", "");
        boolean successful = waitForAcknowledge((byte)43, currentAcknowledgeByte);
        if (successful) {
            socketTimeout.cancel();
            int tankNr = readInt32();
            if (tankNr > 0) {
                tank.setSendToServer(false);
                new TankTable(context).update(tank);
            } else {
                new TankTable(context).delete(tank.getId());
            }
            // For the fixed login vehicle the files are kept, and the tank list is requested again
            // over HTTP with 120 as timeout argument and TanksCallback handling the answer. For
            // any other vehicle the file directory is removed.
            if (tank.getVehicleNr() != Settings.getLoginVehicleFix(context)) {
                FileHandler.deleteDirectory(FileHandler.getTanksFilesDir(context, (int)tank.getId()));
            } else {
                TanksCallback tanksCallback = new TanksCallback(context);
                HttpHelper.sendRequest(new JsonTanks(context).getRequestUrl(Settings.getLoginVehicleFix(context)), tanksCallback, 120, context);
            }

            BroadcastHandler.fireTanksChangedEvent();
            XLog.i(context, LogType.SOCKET, "Paket Tank (43) quittiert");
        }
    }

    /**
     * All damages in state SENDING, from 1.03.02.
     */
    private void getWorkshopDamagePackage() throws Exception {
        for (WorkshopDamageModel workshopDamage : new WorkshopDamageTable(context).getAllWithState(WorkshopDamageState.SENDING)) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.02")) {
                sendWorkshopDamagePackage(workshopDamage);
            }
        }
    }

    /**
     * Package 41 sends number, vehicle, title, note, repair type, the joined repair type numbers
     * and km. The state becomes RECEIVED after the acknowledge.
     */
    private void sendWorkshopDamagePackage(WorkshopDamageModel workshopDamage) throws Exception {
        bufferClear();
        addByte((byte)41);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        addInt32(workshopDamage.getNr());
        addInt32(workshopDamage.getVehicleNr());
        addString(workshopDamage.getTitle());
        addString(workshopDamage.getNote());
        addString(workshopDamage.getRepairType());

        StringBuilder repairTypes = new StringBuilder();
        for (WorkshopRepairTypeModel repairType : workshopDamage.getRepairTypes()){
            // Numbers are joined as zero-padded four-digit fields: 5 and 123 give "00050123".
            repairTypes.append(String.format(Locale.getDefault(), "%04d", repairType.getNr()));
        }
        addString(repairTypes.toString());
        addInt32(workshopDamage.getKm());

        addByte(getInvertedByte((byte)41));
        sendBuffer();

        setWaitTimeout((byte)41);
        XLog.i(context, LogType.SOCKET, "Paket WorkshopDamage (41) gesendet", getHexString(getBuffer()));
        boolean successful = waitForAcknowledge((byte)41, currentAcknowledgeByte);
        if (successful) {
            socketTimeout.cancel();
            workshopDamage.setState(WorkshopDamageState.RECEIVED);
            new WorkshopDamageTable(context).update(workshopDamage);

            BroadcastHandler.fireWorkshopChangedEvent();
            XLog.i(context, LogType.SOCKET, "Paket WorkshopDamage (41) quittiert");
        }
    }

    private void getAddressCoordinatesPackage() throws Exception {
        // Rows that receiveOrderPackage stores for construction areas are created with
        // setIsInterimNav(1). This loop sends every row getNotInterimNav returns, from 1.03.14.
        for (AddressCoordinatesModel coordinates : new AddressCoordinatesTable(context).getNotInterimNav()){
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.14")) {
                sendAddressCoordinatesPackage(coordinates);
            }
        }
    }

    /**
     * Package 42 holds address id and type value, then longitude before latitude, both narrowed to
     * float. The row is deleted after the acknowledge.
     */
    private void sendAddressCoordinatesPackage(AddressCoordinatesModel coordinate) throws Exception {
        bufferClear();
        addByte((byte)42);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        addInt32(coordinate.getAddressId());
        addInt32(coordinate.getType().getValue());
        addFloat((float)coordinate.getLongitude());
        addFloat((float)coordinate.getLatitude());

        addByte(getInvertedByte((byte)42));
        sendBuffer();

        setWaitTimeout((byte)42);
        XLog.i(context, LogType.SOCKET, "Paket AddressCoordinates (42) gesendet", getHexString(getBuffer()));
        boolean successful = waitForAcknowledge((byte)42, currentAcknowledgeByte);
        if (successful) {
            socketTimeout.cancel();
            new AddressCoordinatesTable(context).delete(coordinate);

            XLog.i(context, LogType.SOCKET, "Paket AddressCoordinates (42) quittiert");
        }
    }

    /**
     * The interval setting is in seconds: 30 gives 30000 ms. With lastKeepAliveTime at 1000000 and
     * that interval, the next KeepAlive goes out at or after 1030000. Any acknowledge or received
     * package moves that point forward.
     */
    private void checkKeepAlive() throws Exception {
        long keepAliveTimeout = Settings.getIntervalKeepAlive(context) * 1000L;
        if (lastKeepAliveTime + keepAliveTimeout <= System.currentTimeMillis()) {
            sendKeepAlivePackage();
            setKeepAliveTimestamp();
        }
    }

    /**
     * Package -55, byte 0xC9, has an empty body: type, sequence and inverted type.
     */
    private void sendKeepAlivePackage() throws Exception
    {
        bufferClear();
        addByte((byte)-55);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        addByte(getInvertedByte((byte)-55));
        sendBuffer();

        setWaitTimeout((byte)-55);
        XLog.i(context, LogType.SOCKET, "Paket KeepAlive (-55) gesendet", getHexString(getBuffer()));
        boolean successful = waitForAcknowledge((byte)-55, currentAcknowledgeByte);
        if (successful) {
            socketTimeout.cancel();
            XLog.i(context, LogType.SOCKET, "Paket KeepAlive (-55) quittiert");
        }
    }

    private void setKeepAliveTimestamp() {
        lastKeepAliveTime = System.currentTimeMillis();
    }

    /**
     * Package 6 opens the session. It is the only one with a byte (20) before the type and no
     * bufferClear. While no device id is stored it identifies by IMEI with flag 1, otherwise by
     * the 7-bit-coded id with flag 0. It then sends stored device, profile, effort and order-type
     * versions, the app version, the phone time zone, a fixed signal value and protocol version
     * 1.06.02.
     */
    private void sendInitializationPackage() throws Exception
    {
        addByte((byte)20);
        addByte((byte)6);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        // A stored device id of 0 means none has been assigned yet.
        if (Settings.getDeviceId(context) == 0) {
            addByte((byte)1);
            addString(Settings.getIMEI(context));
        } else {
            addByte((byte)0);
            // The id is written with the same 7-bit code that receiveDeviceIdPackage reads back
            // with readInt32As7BitCode.
            addByteArray(getBytesAs7BitCode(Settings.getDeviceId(context)));
        }

        addByte((byte)Settings.getGeraeteVersion(context));
        addByte((byte)Settings.getProfilVersion(context));
        addInt16(Definitions.getVersionAs16Bit(Helper.getAppVersionName(context)));
        addByte((byte)3);
        // Phone time zone as whole hours plus 12; see getTimeZonePhone.
        addByte(getTimeZonePhone());
        addBoolean(false);
        addByte(getSignalStrengthGSM());

        // Encoded with Definitions.getVersionAs16Bit, the same conversion used for the app version
        // above and for every version gate in this class.
        addInt16(Definitions.getVersionAs16Bit("1.06.02"));
        addByte((byte)1);

        addByte((byte)Settings.getVersionLeistungen(context));
        addByte((byte)1);
        addByte((byte)0);
        addByte((byte)1);
        addByte((byte)Settings.getVersionAuftragsarten(context));
        addByte((byte)99);

        addByte(getInvertedByte((byte)6));
        sendBuffer();

        setWaitTimeout((byte)6);
        XLog.i(context, LogType.SOCKET, "Paket Initialization (6) gesendet", getHexString(getBuffer()));
        boolean successful = waitForAcknowledge((byte)6, currentAcknowledgeByte);
        if (successful) {
            socketTimeout.cancel();
            // The reply is a result byte and a server date-time, which is consumed and discarded
            // for every result. For result 0 it is followed by the 16-bit protocol version that
            // all later gates compare against.
            byte result = readByte();
            // server time is read but not used
            readDateTime();
            switch (result) {
                case 0:
                    protocolVersionToSpeak = Definitions.get16bitAsVersion(readInt16());
                    BroadcastHandler.fireServerConnectionStateChangedEvent(SocketState.CONNECTED);
                    XLog.i(context, LogType.SOCKET, "Paket Initialization (6) quittiert");
                    break;
                case 1: throw new Exception("Gerät auf Server unbekannt");
                case 2: throw new Exception("Gerät auf Server inaktiv");
                case 3:
                    // Result 3 forgets the stored device id, so the next connection identifies by
                    // IMEI again. Every result other than 0 throws and ends startProtocol.
                    Settings.setDeviceId(context, 0);
                    throw new Exception("Gerät auf Server ungültig");
                case 4: throw new Exception("Reset von Server bekommen");
                case 5: throw new Exception("Profil auf Server unbekannt");
                case 6: throw new Exception("Plattform auf dem Server passt nicht zum Gerät");
                case 7: throw new Exception("Mandant auf dem Server passt nicht zum Gerät");
                default: throw new Exception("Ungültiger Rückgabewert!");
            }
        }
    }

    /**
     * Reads until the acknowledge for this type and sequence arrives. A leading ACK_BYTE must be
     * followed by exactly these two bytes, otherwise the exception names the mismatch. Any other
     * leading byte starts a server package, which analysePackage handles before waiting again.
     * Each such package adds one level of recursion.
     */
    private boolean waitForAcknowledge(byte waitForPackageType, byte waitForAcknowledgeByte) throws Exception {
        byte currentByte = readByte();
        // Any byte from the server counts as traffic for the keep-alive timer.
        setKeepAliveTimestamp();
        if (currentByte == Definitions.ACK_BYTE) {
            byte packageType = readByte();
            byte acknowledgedByte = readByte();
            // Both bytes must match. A wrong type is reported in preference to a wrong sequence
            // byte.
            if (packageType == waitForPackageType && acknowledgedByte == waitForAcknowledgeByte) {
                return true;
            } else if (packageType != waitForPackageType) {
                throw new Exception("Ungültiger PackageType bekommen (Erwartet: " + waitForPackageType + ", Bekommen: " + packageType + ")");
            } else {
                throw new Exception("Ungültige Quittung bekommen (Erwartet: " + waitForAcknowledgeByte + ", Bekommen: " + acknowledgedByte + ")");
            }
        } else {
            // handle packages the server sends before the acknowledge, then keep waiting
            analysePackage(currentByte);
            return waitForAcknowledge(waitForPackageType, waitForAcknowledgeByte);
        }
    }

    /**
     * An acknowledge is three bytes with no inverted trailer: ACK_BYTE, the package type and the
     * received sequence byte. It reuses and clears the shared buffer, which is why outgoing
     * handlers log their buffer before they wait.
     */
    private void sendAcknowledge(byte packageType, byte currentAcknowledgeByte) throws IOException {
        bufferClear();
        addByte(Definitions.ACK_BYTE);
        addByte(packageType);
        addByte(currentAcknowledgeByte);
        sendBuffer();
        XLog.i(context, LogType.SOCKET, "Paket Quittung (" + packageType + ") gesendet");
    }

    /**
     * Maps a package type byte to its reader; each reader consumes the whole body and sends its
     * own acknowledge. An unknown type throws, because its length cannot be known and later reads
     * would be out of step.
     */
    private void analysePackage(byte packageType) throws Exception {
        setKeepAliveTimestamp();
        switch (packageType) {
            case Definitions.SETTINGS_PACKAGE: receiveSettingsPackage(); break;
            case Definitions.DEVICE_ID_PACKAGE: receiveDeviceIdPackage(); break;
            case Definitions.RESTART_PACKAGE: receiveRestartPackage(); break;
            case Definitions.RESET_PACKAGE: receiveResetPackage(); break;
            case Definitions.KEEP_ALIVE_PACKAGE: receiveKeepAlivePackage(); break;
            case Definitions.EFFORTS_PACKAGE: receiveEffortsPackage(); break;
            case Definitions.ORDER_PACKAGE: receiveOrderPackage(); break;
            case Definitions.MESSAGE_PACKAGE: receiveMessagePackage(); break;
            case Definitions.ORDER_RIDE_QUANTITY: receiveOrderRideQuantityPackage(); break;
            case Definitions.ORDER_EFFORTS_PACKAGE: receiveOrderEffortsPackage(); break;
            case Definitions.ORDER_TIMES_PACKAGE: receiveOrderTimesPackage(); break;
            case Definitions.DISPO_EFFORTS_PACKAGE: receiveDispoEffortsPackage(); break;
            case Definitions.DISPO_TOUR_PACKAGE: receiveDispoTourPackage(); break;
            case Definitions.DISPO_TIMES_PACKAGE: receiveDispoTimesPackage(); break;
            case Definitions.ORDERTYPES_PACKAGE: receiveOrderTypesPackage(); break;
            case Definitions.ORDER_FILE_PACKAGE: receiveOrderFilePackage(); break;
            case Definitions.ORDER_PACKAGEITEMCONTROL_PACKAGE: receiveOrderPackageItemControlPackage(); break;
            case Definitions.MESSAGE_ATTACHMENT_PACKAGE: receiveMessageAttachmentPackage(); break;
            case Definitions.REMOTEDOWNLOAD_REQUEST_PACKAGE_SERVER: receiveRDLRequestPackage(); break;
            default:
                throw new Exception("Unbekanntes Paket empfangen (" + packageType + ")");
        }
    }

    private void receiveDeviceIdPackage() throws Exception {
        byte currentAcknowledgeByte = readByte();
        // Reads the id as a 7-bit-coded value.
        int deviceId = readInt32As7BitCode();

        XLog.i(context, LogType.SOCKET, "Paket DeviceId (104) empfangen", String.valueOf(deviceId));

        Settings.setDeviceId(context, deviceId);
        // Acknowledged before initSuccessful is set, so the next loop pass starts sending queued
        // outgoing data.
        sendAcknowledge(Definitions.DEVICE_ID_PACKAGE, currentAcknowledgeByte);
        initSuccessful = true;
    }

    /**
     * Empfang des Pakets Settings(101)
     *
     * @throws Exception Socket-Fehler
     */
    private void receiveSettingsPackage() throws Exception {
        // The acknowledge byte comes before the first entry and is only echoed back in the
        // acknowledge.
        byte acknowledgeByte = readByte();

        // Entries are name/value string pairs ending with the name "ENDE". Network and login
        // values are captured before the loop to detect changes afterwards.
        String entry = readString();
        boolean restartNecessary = false;
        String ip1 = Settings.getServerIP1(context);
        String ip2 = Settings.getServerIP2(context);
        String port = Settings.getServerPort(context);
        boolean loginVehicle = Settings.isLoginVehicle(context);
        int loginVehicleFix = Settings.getLoginVehicleFix(context);
        while (!entry.equals("ENDE")) {
            // The value is read right after its name, even for unknown names, so ignoring an entry
            // keeps the stream aligned.
            String value = readString();

            switch (entry) {
                case "ServerIP1":
                    // Values are trimmed before being stored and compared, so " host " against a
                    // stored "host" does not force a restart.
                    value = value.trim();
                    Settings.setServerIP1(context, value);
                    restartNecessary = restartNecessary || !ip1.equals(value);
                    break;

                case "ServerIP2":
                    value = value.trim();
                    Settings.setServerIP2(context, value);
                    restartNecessary = restartNecessary || !ip2.equals(value);
                    break;

                case "ServerPort":
                    value = value.trim();
                    Settings.setServerPort(context, value);
                    restartNecessary = restartNecessary || !port.equals(value);
                    break;

                case "GPRSExtern":
                    Settings.setGPRSExtern(context, Boolean.parseBoolean(value));
                    break;

                case "IntervallGPS":
                    // Seconds from the server become milliseconds: 30 is stored as 30000.
                    Settings.setGPSInterval(context, Integer.parseInt(value) * 1000);
                    break;

                case "IntervallGPS_Roaming":
                    Settings.setGPSIntervalRoaming(context, Integer.parseInt(value) * 1000);
                    break;

                case "GPS_OffBatterie":
                    Settings.setGPSOffBatterie(context, Boolean.parseBoolean(value));
                    break;

                case "OhneGPS":
                    Settings.setWithoutGPS(context, Boolean.parseBoolean(value));
                    break;

                case "OhneRoaming":
                    Settings.setOhneRoaming(context, Boolean.parseBoolean(value));
                    break;

                case "GPSVerzoegerung":
                    Settings.setGPSVerzoegerung(context, Integer.parseInt(value));
                    break;

                case "GPSWaitForEvent":
                    Settings.setGPSWaitForEvent(context, Boolean.parseBoolean(value));
                    break;

                case "GeraeteVersion":
                    Settings.setGeraeteVersion(context, Integer.parseInt(value));
                    break;

                case "ProfilVersion":
                    Settings.setProfilVersion(context, Integer.parseInt(value));
                    break;

                case "GeraeteId": // DeviceId
                    Settings.setDeviceId(context, Integer.parseInt(value));
                    break;

                case "Entwicklermodus":
                    Settings.setEntwicklerModus(context, Boolean.parseBoolean(value));
                    break;

                case "IntervallKeepAlive":
                    Settings.setIntervallKeepAlive(context, Integer.parseInt(value));
                    break;

                case "IntervallGPRS":
                    Settings.setIntervallGPRS(context, Integer.parseInt(value));
                    break;

                case "RecordDistance":
                    Settings.setRecordDistance(context, Boolean.parseBoolean(value));
                    break;

                case "MobileZeiterfassung":
                    Settings.setTimerecordingVersion(context, Edition.getEdition(Integer.parseInt(value)));
                    break;

                case "ZeiterfassungMitGPS":
                    Settings.setTimerecordingWithGPS(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungMitProjekt":
                    Settings.setTimerecordingWithProject(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungZwingendMitProjekt":
                    Settings.setTimerecordingWithProjectMandatory(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungMitPasswort":
                    Settings.setTimerecordingWithPassword(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungAusAuftrag":
                    Settings.setOrderTimerecordingEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "MitMandanten":
                    Settings.setWithMandator(context, Boolean.parseBoolean(value));
                    break;

                case "Mandant":
                    Settings.setMandator(context, Integer.parseInt(value));
                    break;

                case "ZeiterfassungMitMultiPerson":
                    Settings.setTimerecordingWithMultiPerson(context, Boolean.parseBoolean(value));
                    break;

                case "StartMitternacht":
                    Settings.setStartMitternacht(context, Boolean.parseBoolean(value));
                    break;

                case "NightModeAuto":
                    Settings.setNightModeAuto(context, Boolean.parseBoolean(value));
                    break;

                case "BeendenMitPasswort":
                    Settings.setExitPasswordEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "BeendenPasswort":
                    Settings.setExitPassword(context, value);
                    break;

                case "UnterschrKdOblig":
                    Settings.setSignatureObligatory(context, Boolean.parseBoolean(value));
                    break;

                case "AuftragNachAbschlussNichtVeraenderbar":
                    Settings.setOrderAfterFinishNotMutable(context, Boolean.parseBoolean(value));
                    break;

                case "OptionenMitPasswort":
                    Settings.setSettingsPasswordEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "OptionenPasswort":
                    Settings.setSettingsPassword(context, value);
                    break;

                case "AnmeldungFahrzeug":
                    Settings.setLoginVehicle(context, Boolean.parseBoolean(value));
                    break;

                case "AnmeldungFahrzeugFix":
                    // From 1.01.08 only the first space-separated token is the number: "12 abc"
                    // stores 12, and a non-numeric token stores 0. Older versions parse the whole
                    // value, and a non-numeric value throws.
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >=
                            Definitions.getVersionAs16Bit("1.01.08")) {
                        try {
                            String[] parts = value.split(" ");
                            int vehicleFix = Integer.parseInt(parts[0]);
                            Settings.setLoginVehicleFix(context, vehicleFix);
                        } catch (NumberFormatException e) {
                            Settings.setLoginVehicleFix(context, 0);
                        }
                    } else {
                        Settings.setLoginVehicleFix(context, Integer.parseInt(value));
                    }
                    break;

                case "AnmeldungPerson":
                    Settings.setAnmeldungPerson(context, Boolean.parseBoolean(value));
                    break;

                case "AnmeldungPersonFix":
                    Settings.setLoginDriverFix(context, Integer.parseInt(value));
                    break;

                case "PersonModusAusAuftrag":
                    Settings.setOrdertransmissionConsiderPersonFromOrder(context, Boolean.parseBoolean(value));
                    break;

                case "FeriensaldoAnzeigen":
                    Settings.setTimerecordingBalanceVacationVisible(context, Boolean.parseBoolean(value));
                    break;

                case "StundensaldoAnzeigen":
                    Settings.setTimerecordingBalanceOvertimeVisible(context, Boolean.parseBoolean(value));
                    break;

                case "StundenSpesen":
                    Settings.setExpenses(context, Boolean.parseBoolean(value));
                    break;

                case "MitSpesen":
                    // Only a true value switches expenses on. False leaves the setting as
                    // StundenSpesen or an earlier package set it.
                    if (Boolean.parseBoolean(value)) {
                        Settings.setExpenses(context, Boolean.parseBoolean(value));
                    }
                    break;

                case "Werkstatt":
                    Settings.setWithWorkshop(context, Boolean.parseBoolean(value));
                    break;

                case "Gebindekontrolle":
                    Settings.setPackageItemControlsEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "PushVerbindung":
                    Settings.setPushVerbindung(context, Boolean.parseBoolean(value));
                    break;

                case "IMEI":
                    Settings.setIMEI(context, value);
                    break;

                case "LangCode":
                    Settings.setSprachcode(context, Integer.parseInt(value));
                    break;

                case "Auftragsuebermittlung":
                    Settings.setOrderTransmissionEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "AuftragAutoMail":
                    Settings.setOrderAutoEmail(context, Boolean.parseBoolean(value));
                    break;

                case "DispoTouruebermittlung":
                    Settings.setDispoTourEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "AdressKoordinatenSetzen":
                    Settings.setAddressCoordinatesSettable(context, Boolean.parseBoolean(value));
                    break;

                case "StundenAntraege":
                    Settings.setAbsences(context, Boolean.parseBoolean(value));
                    break;

                case "StundenStempelliste":
                    Settings.setTimerecordingList(context, Boolean.parseBoolean(value));
                    break;

                case "StundenStempeln":
                    Settings.setTimerecording(context, Boolean.parseBoolean(value));
                    break;

                case "Auftragserfassung":
                    Settings.setOrderAdd(context, Boolean.parseBoolean(value));
                    break;

                case "UnterschriftAuftrag":
                    Settings.setOrderSignatureCustomer(context, Boolean.parseBoolean(value));
                    break;

                case "UnterschriftAuftragFahrer":
                    Settings.setOrderSignatureDriver(context, Boolean.parseBoolean(value));
                    break;

                case "Firmenname":
                    Settings.setCompanyName(context, value);
                    break;

                case "StartUnsichtbar":
                    Settings.setStartUnsichtbar(context, Boolean.parseBoolean(value));
                    break;

                case "ProjektNr":
                    Settings.setProject(context, Project.getProject(Integer.parseInt(value)));
                    break;

                // ------------------------------------------------------
                // Waage

                case "Waage":
                    Settings.setWithWeighing(context, Boolean.parseBoolean(value));
                    break;

                case "Abladekontrolle":
                    Settings.setAbladekontrolleEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "Aushubdeklaration_Enabled":
                    Settings.setAushubdeklarationEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "Dokumentenscanner_Enabled":
                    Settings.setDokumentenscannerEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "WaagNr":
                    Settings.setScalesNr(context, Integer.parseInt(value));
                    break;

                case "LieferscheinSofort":
                    Settings.setLieferscheinSofort(context, Boolean.parseBoolean(value));
                    break;

                case "LieferscheinDrucken":
                    Settings.setOrderPrintEnabled(context, Boolean.parseBoolean(value));
                    break;

                // ----------------------------------
                // Nachtmodus

                case "ZeitOhneSendenVon":
                    Settings.setZeitOhneSendenVon(context, value);
                    break;

                case "ZeitOhneSendenBis":
                    Settings.setZeitOhneSendenBis(context, value);
                    break;

                case "ZOSWochentag1ZeitVon": // Montag
                    Settings.setZeitOhneSendenVonMontag(context, value);
                    break;

                case "ZOSWochentag1ZeitBis":
                    Settings.setZeitOhneSendenBisMontag(context, value);
                    break;

                case "ZOSWochentag2ZeitVon": // Dienstag
                    Settings.setZeitOhneSendenVonDienstag(context, value);
                    break;

                case "ZOSWochentag2ZeitBis":
                    Settings.setZeitOhneSendenBisDienstag(context, value);
                    break;

                case "ZOSWochentag3ZeitVon": // Mittwoch
                    Settings.setZeitOhneSendenVonMittwoch(context, value);
                    break;

                case "ZOSWochentag3ZeitBis":
                    Settings.setZeitOhneSendenBisMittwoch(context, value);
                    break;

                case "ZOSWochentag4ZeitVon": // Donnerstag
                    Settings.setZeitOhneSendenVonDonnerstag(context, value);
                    break;

                case "ZOSWochentag4ZeitBis":
                    Settings.setZeitOhneSendenBisDonnerstag(context, value);
                    break;

                case "ZOSWochentag5ZeitVon": // Freitag
                    Settings.setZeitOhneSendenVonFreitag(context, value);
                    break;

                case "ZOSWochentag5ZeitBis":
                    Settings.setZeitOhneSendenBisFreitag(context, value);
                    break;

                case "ZOSWochentag6ZeitVon": // Samstag
                    Settings.setZeitOhneSendenVonSamstag(context, value);
                    break;

                case "ZOSWochentag6ZeitBis":
                    Settings.setZeitOhneSendenBisSamstag(context, value);
                    break;

                case "ZOSWochentag7ZeitVon": // Sonntag
                    Settings.setZeitOhneSendenVonSonntag(context, value);
                    break;

                case "ZOSWochentag7ZeitBis":
                    Settings.setZeitOhneSendenBisSonntag(context, value);
                    break;

                case "Tankungen":
                    Settings.setWithTanks(context, Boolean.parseBoolean(value));
                    break;

                case "LSVA_DeclarationserviceUrl":
                    Settings.setLsvaDeclarationServiceUrl(context, value);
                    break;

                case "Vialo_Api_Enabled":
                    Settings.setVialoApiEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "Vialo_Api_Secret":
                    Settings.setVialoApiSecret(context, value);
                    break;

                case "LSVA_Enabled":
                    Settings.setLsvaEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "LSVA_VehicleStammNr":
                    // An empty value keeps the stored number.
                    if (!value.isEmpty()) {
                        Settings.setLsvaVehicleStammnr(context, value);
                    }
                    break;

                case "LSVA_SftpUser":
                    Settings.setLsvaSftpUser(context, value);
                    break;

                case "LSVA_SftpPassword":
                    Settings.setLsvaSftpPassword(context, value);
                    break;

                case "LSVA_EmotachBTAddress":
                    Settings.setLsvaEmotachBluetootAddr(context, value);
                    break;

                case "LSVA_EmotachPin":
                    Settings.setLsvaEmotachPin(context, value);
                    break;

                case "RDL_Enabled":
                    Settings.setRemotedownloadEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_DriverCard":
                    Settings.setRemotedownloadCardEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_VehicleUnit":
                    Settings.setRemotedownloadVuEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_DetailedSpeed":
                    Settings.setRemotedownloadDetailSpeedEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_IntervallDC":
                    // From 1.04.04 the value is stored as sent. Older servers send days, which are
                    // converted to minutes: 2 days become 2880.
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >=
                            Definitions.getVersionAs16Bit("1.04.04")) {
                        Settings.setRemotedownloadCardIntervall(context, Integer.parseInt(value));
                    } else {
                        // ältere Protokolle senden das Intervall in Tagen
                        int minutes = (int) TimeUnit.DAYS.toMinutes(Integer.parseInt(value));
                        Settings.setRemotedownloadCardIntervall(context, minutes);
                    }
                    break;

                case "RDL_IntervallVU":
                    Settings.setRemotedownloadVuIntervall(context, Integer.parseInt(value));
                    break;

                default:
                    // unbekannte Einträge werden ignoriert
                    break;
            }

            entry = readString();
        }

        // Send Acknowledge Paket
        sendAcknowledge(Definitions.SETTINGS_PACKAGE, acknowledgeByte);

        // Bei IP Änderung muss der Dienst neu gestartet werden
        if (restartNecessary) {
            // The acknowledge has already gone out, so the server has its acknowledge before the
            // exception ends the protocol loop, letting the new host or port apply when the socket
            // is opened again.
            throw new Exception("Neustart aufgrund einer IP / Port änderung.");
        }

        // A change in either vehicle login setting logs out the current vehicle.
        if (loginVehicle != Settings.isLoginVehicle(context)
                || loginVehicleFix != Settings.getLoginVehicleFix(context)) {
            Login.setVehicleNr(0);
        }

        XLog.i(context, LogType.SOCKET, "Paket Settings (101) empfangen");

        BroadcastHandler.fireSettingsChangedEvent();

    }

    /** Empfängt das Paket Restart (105) */
    private void receiveRestartPackage() throws Exception {
        // Restart acknowledges first and then ends the process with status 1.
        byte paketRequestId = readByte();

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket Restart (105) empfangen");

        sendAcknowledge(Definitions.RESTART_PACKAGE, paketRequestId);

        System.exit(1);
    }

    /** Empfängt das Paket Reset (112) */
    private void receiveResetPackage() throws Exception {
        // Reset acknowledges, then clears device id, profile version and device version, so the
        // next Initialization identifies by IMEI with versions 0. It then wipes the database and
        // exits.
        byte paketRequestId = readByte();

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket Reset (112) empfangen");

        sendAcknowledge(Definitions.RESET_PACKAGE, paketRequestId);

        Settings.setDeviceId(context, 0);
        Settings.setProfilVersion(context, 0);
        Settings.setGeraeteVersion(context, 0);

        DatabaseHelper.getInstance(context).deleteData();

        System.exit(1);
    }

    /** Empfängt das Paket KeepAlive (-55) */
    private void receiveKeepAlivePackage() throws Exception {
        // PAKET LESEN
        byte paketRequestId = readByte();

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket KeepAlive (-55) empfangen");

        // Only acknowledged; analysePackage has already refreshed the keep-alive time.
        sendAcknowledge(Definitions.KEEP_ALIVE_PACKAGE, paketRequestId);
    }

    /** Empfängt das Paket Message (102) */
    private void receiveMessagePackage() throws Exception {
        // NACHRICHT
        MessageModel currentMessage = new MessageModel();

        // PAKET LESEN
        byte paketRequestId = readByte();
        // Fields are read in wire order: number, date-time, subject, text, author,
        // read-confirmation byte and attachment count.
        currentMessage.setNr(readInt32()); // Nachrichtennummer
        currentMessage.setTimestamp(readDateTime().getTimeInMillis()); // Datum
        currentMessage.setSubject(readString()); // Titel
        currentMessage.setText(readString()); // Text
        currentMessage.setAdministrator(readString()); // Autor/Administrator
        currentMessage.setWithReadConfirmation(readByte() != 0);// Zustellung mit Bestätigung
        currentMessage.setNumberOfAttachments(readByte()); // Anzahl Anhänge
        currentMessage.setState(MessageState.RECEIVED);
        currentMessage.setRead(false);

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket Message (102) empfangen", currentMessage.getSubject());

        // The acknowledge goes out before the insert, so a failing insert throws after the server
        // already has its acknowledge.
        sendAcknowledge(Definitions.MESSAGE_PACKAGE, paketRequestId);

        // MESSAGE SPEICHERN UND MELDUNG ANZEIGEN
        new MessageTable(context).insert(currentMessage);

        NotificationCompat.Builder notificationBuilder = NotificationHelper.getNotification(context, "xmobile_notifications", R.drawable.ic_stat_notification_message, context.getString(R.string.new_message), context.getString(R.string.app_name), context.getString(R.string.new_message_from_value, currentMessage.getAdministrator()), 1);
        notificationBuilder.setContentIntent(NotificationHelper.getPendingIntent(context, MessageReceivedActivity.class));

        NotificationHelper.showNotification(context, notificationBuilder, Definitions.MESSAGE_NOTIFICATION);

        BroadcastHandler.fireMessageReceivedEvent(context, currentMessage);
    }

    /** Empfängt das Paket MessageAttachment (113) */
    private void receiveMessageAttachmentPackage() throws Exception {
        // PAKET LESEN
        byte paketRequestId = readByte();
        // Attachments are matched to a stored message by the server message number.
        int messageNr = readInt32(); // Nachrichtennummer
        String fileName = readString();
        byte[] data = readByteArray(readInt32As7BitCode());

        // DATEI SPEICHERN
        MessageTable messageTable = new MessageTable(context);
        MessageModel existingMessage = messageTable.getWithNr(messageNr);

        if (existingMessage != null) {
            // The local message id is prefixed to tie the file to its message: id 7 and "a.pdf"
            // give "7_a.pdf".
            fileName = existingMessage.getId() + "_" + fileName;
            // The trailing "." disappears when isInsideDirectory canonicalizes the path.
            File attachmentsDir = new File(FileHandler.getAttachmentsDir(context), ".");
            File file = new File(FileHandler.getAttachmentsDir(context), fileName);
            // A name that resolves outside the attachments directory is refused. The package is
            // still acknowledged, so the stream stays aligned.
            if (!isInsideDirectory(attachmentsDir, file)) {
                BroadcastHandler.fireSocketErrorMessage(context, "Ungültiger Dateiname " + fileName + ". Anhang nicht gespeichert!", false);

                // AUSGABE
                XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (113) empfangen", fileName);

                sendAcknowledge(Definitions.MESSAGE_ATTACHMENT_PACKAGE, paketRequestId);
                return;
            }
            try {
                // A write error is only logged, and the attachment record is inserted anyway.
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                bufferedOutputStream.write(data);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            } catch (IOException e) {
                XLog.e(context, LogType.SOCKET, e);
            }

            // NACHRICHTENANHANG SPEICHERN
            MessageAttachmentModel attachment = new MessageAttachmentModel();
            attachment.setMessageId(existingMessage.getId());
            attachment.setName(fileName);
            attachment.setState(AttachmentState.RECEIVED);

            new MessageAttachmentTable(context).insert(attachment);

        } else {
            // Without a matching message the data is dropped, but it is still acknowledged below.
            BroadcastHandler.fireSocketErrorMessage(context, "Keine Nachricht mit der Nummer " + messageNr + " gefunden. Anhang nicht gespeichert!", false);
        }

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (113) empfangen", fileName);

        sendAcknowledge(Definitions.MESSAGE_ATTACHMENT_PACKAGE, paketRequestId);
    }

    /**
     * Reads an order package (logged as type 117): sequence, command and order number, then for
     * everything but DELETE a long version-gated body. Child rows are collected in an
     * OrderHelperModel and stored after reading. Construction area coordinates and attachment
     * files are written while reading. DELETE removes the order. ADD and UPDATE replace skips,
     * efforts, files, package items and controls, and ADD also replaces states and rides. The
     * acknowledge comes last.
     */
    private void receiveOrderPackage() throws Exception {
        byte sequenceNr = readByte();
        OrderHelperModel orderHelperModel = new OrderHelperModel();

        OrderModel orderModel = new OrderModel();
        Command command = Command.getCommand(readByte());

        orderModel.setNr(readInt32());

        // An existing local order is loaded so its id and fields not sent by the server survive;
        // the fields read below overwrite the rest.
        if(new OrderTable(context).get(orderModel.getNr()) != null){
            orderModel = new OrderTable(context).get(orderModel.getNr());
        }

        // A DELETE carries nothing after the order number.
        if (command != Command.DELETE) {
            orderModel.setType(readString());
            orderModel.setCustomerNr(readInt32());
            orderModel.setCustomerName1(readString());
            orderModel.setCustomerName2(readString());
            orderModel.setCustomerStreet(readString());
            orderModel.setCustomerCountry(readString());
            orderModel.setCustomerZip(readString());
            orderModel.setCustomerPlace(readString());
            orderModel.setCustomerContactPerson(readString());
            orderModel.setCustomerContactPhone(readString());
            // Every gate must match the server's field order exactly. A wrong gate shifts all
            // later reads and corrupts the rest of the package.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                orderModel.setCustomerAddressType(AddressType.getAddressType(readInt16()));
                orderModel.setCustomerLatitude(readFloat());
                orderModel.setCustomerLongitude(readFloat());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.04")) {
                orderModel.setCustomerLanguage(Language.getLanguage(readString()));
            }

            orderModel.setPlannedStartTime(readDateTime().getTimeInMillis());
            orderModel.setPlannedEndTime(readDateTime().getTimeInMillis());
            // From 1.05.12 the execution times arrive as display strings. From 1.01.09 they arrive
            // as date-times and are formatted locally as dd.MM.yy, with HH:mm added when a time of
            // day is set.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.12")) {
                orderModel.setExecutionStartTimeString(readString());
                orderModel.setExecutionEndTimeString(readString());
            } else if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.09")) {
                orderModel.setExecutionStartTimeL(readDateTime().getTimeInMillis());
                orderModel.setExecutionEndTimeL(readDateTime().getTimeInMillis());

                try {
                    String startTimeString = Helper.getMillisAsFormattedString(orderModel.getExecutionStartTimeL(), Helper.isTimeSet(orderModel.getExecutionStartTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy");
                    String endTimeString = Helper.getMillisAsFormattedString(orderModel.getExecutionEndTimeL(), Helper.isTimeSet(orderModel.getExecutionEndTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy");
                    orderModel.setExecutionStartTimeString(startTimeString);
                    orderModel.setExecutionEndTimeString(endTimeString);
                } catch (Exception exception) {
                    orderModel.setExecutionStartTimeString("");
                    orderModel.setExecutionEndTimeString("");
                }
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.09")) {
                // actual start and end time are transmitted but not used
                readDateTime();
                readDateTime();
            } else {
                // Older servers send no actual times, so both are set to today's local midnight.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                orderModel.setActualStartTime(cal.getTimeInMillis());
                orderModel.setActualEndTime(cal.getTimeInMillis());
            }
            // A non-zero byte announces the construction area block; 0 skips all area fields.
            orderModel.setConstructionAreaOrObject(readByte());
            if (orderModel.getConstructionAreaOrObject() != 0) {
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.03")) {
                    orderModel.setConstructionAreaId(readInt32());
                }
                orderModel.setConstructionAreaNr(readString());
                orderModel.setConstructionAreaDescription(readString());
                orderModel.setConstructionAreaStreet(readString());
                orderModel.setConstructionAreaCountry(readString());
                orderModel.setConstructionAreaZip(readString());
                orderModel.setConstructionAreaPlace(readString());
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.06.02")) {
                    orderModel.setConstructionCustomerReference(readString());
                }
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.12")) {
                    orderModel.setConstructionAreaCostCenter(readInt32());
                }
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.12")) {
                    orderModel.setConstructionAreaContactPerson(readString());
                    orderModel.setConstructionAreaContactPhone(readString());
                }

                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.15")) {
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.11")) {
                        // From 1.05.11 coordinates are semicolon lists with decimal commas.
                        // "47,1;47,2" with "8,5;8,6" stores two STORAGE_AREA rows for the area id
                        // and sets the order's area position to -1.0. A single pair becomes the
                        // position, and empty strings leave 0.0.
                        String latAsString = readString();
                        String lngAsString = readString();

                        orderModel.setConstructionAreaLatitude(0.0);
                        orderModel.setConstructionAreaLongitude(0.0);

                        if (!latAsString.isEmpty() && !lngAsString.isEmpty()) {
                            String[] latAsArray = latAsString.split(";");
                            String[] lngAsArray = lngAsString.split(";");

                            AddressCoordinatesTable addressCoordinatesTable = new AddressCoordinatesTable(context);
                            // Earlier coordinate rows for this area id are deleted first. The new
                            // rows are inserted immediately, with interim-nav set to 1.
                            addressCoordinatesTable.deleteAddressId(orderModel.getConstructionAreaId());

                            for (int i = 0; i < latAsArray.length; i++) {
                                AddressCoordinatesModel addressCoordinatesModel = new AddressCoordinatesModel();
                                addressCoordinatesModel.setAddressId(orderModel.getConstructionAreaId());
                                addressCoordinatesModel.setType(AddressType.STORAGE_AREA);
                                // Latitude and longitude are paired by index, and commas are
                                // replaced by dots before parsing.
                                addressCoordinatesModel.setLatitude(Double.parseDouble(latAsArray[i].replace(",", ".")));
                                addressCoordinatesModel.setLongitude(Double.parseDouble(lngAsArray[i].replace(",", ".")));
                                addressCoordinatesModel.setIsInterimNav(1);
                                addressCoordinatesTable.insert(addressCoordinatesModel);
                            }

                            if (latAsArray.length == 1 && lngAsArray.length == 1) {
                                orderModel.setConstructionAreaLatitude(Double.parseDouble(latAsArray[0].replace(",", ".")));
                                orderModel.setConstructionAreaLongitude(Double.parseDouble(lngAsArray[0].replace(",", ".")));
                            } else {
                                orderModel.setConstructionAreaLatitude(-1.0);
                                orderModel.setConstructionAreaLongitude(-1.0);
                            }
                        }
                    } else {
                        orderModel.setConstructionAreaLatitude(readFloat());
                        orderModel.setConstructionAreaLongitude(readFloat());
                    }

                    ArrayList<String> textLines = new ArrayList<>();
                    // Exactly four strings are always read. Empty ones are dropped, so the list
                    // holds 0 to 4 entries.
                    for (int i = 0; i < 4; i++) {
                        String s = readString();
                        if (!s.isEmpty()) {
                            textLines.add(s);
                        }
                    }
                    orderModel.setConstructionAreaTextlines(textLines);
                }

                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                    orderModel.setConstructionAreaAddressType(AddressType.getAddressType(readInt16()));
                }
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.05")) {
                orderModel.setDumpNr(readInt32());
                orderModel.setDumpDescription(readString());
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.12")) {
                    orderModel.setDumpName1(readString());
                    orderModel.setDumpName2(readString());
                    orderModel.setDumpStreet(readString());
                    orderModel.setDumpZip(readString());
                    orderModel.setDumpPlace(readString());
                    orderModel.setDumpCountry(readString());
                }

                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                    orderModel.setDumpAddressType(AddressType.getAddressType(readInt16()));
                    orderModel.setDumpLatitude(readFloat());
                    orderModel.setDumpLongitude(readFloat());
                }
            }
            orderModel.setLoadAddressExists(readBoolean());
            if (orderModel.isLoadAddressExists()) {
                orderModel.setLoadName1(readString());
                orderModel.setLoadName2(readString());
                orderModel.setLoadStreet(readString());
                orderModel.setLoadCountry(readString());
                orderModel.setLoadZip(readString());
                orderModel.setLoadPlace(readString());
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                    orderModel.setLoadLatitude(readFloat());
                    orderModel.setLoadLongitude(readFloat());
                } else {
                    // Before 1.03.15 coordinates are Int32 millionths: 47376991 becomes about
                    // 47.37699.
                    orderModel.setLoadLatitude(readInt32() / 1000000F);
                    orderModel.setLoadLongitude(readInt32() / 1000000F);
                }
                orderModel.setLoadContactPerson(readString());
                orderModel.setLoadContactPhone(readString());

                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                    orderModel.setLoadAddressType(AddressType.getAddressType(readInt16()));
                    orderModel.setLoadAddressId(readInt32());
                }
            }

            orderModel.setUnloadName1(readString());
            orderModel.setUnloadName2(readString());
            orderModel.setUnloadStreet(readString());
            orderModel.setUnloadCountry(readString());
            orderModel.setUnloadZip(readString());
            orderModel.setUnloadPlace(readString());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                orderModel.setUnloadLatitude(readFloat());
                orderModel.setUnloadLongitude(readFloat());
            } else {
                orderModel.setUnloadLatitude(readInt32() / 1000000F);
                orderModel.setUnloadLongitude(readInt32() / 1000000F);
            }
            orderModel.setUnloadContactPerson(readString());
            orderModel.setUnloadContactPhone(readString());

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                orderModel.setUnloadAddressType(AddressType.getAddressType(readInt16()));
                orderModel.setUnloadAddressId(readInt32());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.09")) {
                orderModel.setRouteNr(readInt32());
                orderModel.setRouteText(readString());
                orderModel.setRouteDescription1(readString());
                orderModel.setRouteDescription2(readString());
            }

            // The single-skip fields follow only when this flag is set.
            orderModel.setSkipOrder(readBoolean());
            if (orderModel.isSkipOrder()) {
                orderModel.setSkipNr(readString());
                orderModel.setSkipType(readString());
                orderModel.setSkipTypeDescription(readString());
                orderModel.setNumberOfSkips(readByte());
                orderModel.setSkipMovementType(readString());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.01")) {
                // From 1.02.01 a count byte precedes the skip movements. Each movement has dump,
                // material, load and unload blocks whose extra fields depend on 1.03.04, 1.03.11
                // and 1.03.15.
                byte numberOfOrderSkips = readByte();
                for (int i = 0; i < numberOfOrderSkips; i++) {
                    OrderSkipModel orderSkipsModel = new OrderSkipModel();
                    orderSkipsModel.setOrderNr(orderModel.getNr());
                    orderSkipsModel.setMovementType(MovementType.getMovementType(readString()));
                    orderSkipsModel.setOrderSkipId(readInt32());
                    orderSkipsModel.setSkipId(readInt32());
                    orderSkipsModel.setSkipNr(readString());
                    orderSkipsModel.setSkipDescription(readString());
                    orderSkipsModel.setSkipType(readString());
                    orderSkipsModel.setSkipVolume(readFloat());
                    orderSkipsModel.setSkipWithNr(readBoolean());
                    orderSkipsModel.setSkip2Nr(readString());
                    orderSkipsModel.setDumpNr(readInt32());
                    orderSkipsModel.setDumpDescription(readString());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.11")) {
                        orderSkipsModel.setDumpName1(readString());
                        orderSkipsModel.setDumpName2(readString());
                    }
                    orderSkipsModel.setDumpStreet(readString());
                    orderSkipsModel.setDumpZip(readString());
                    orderSkipsModel.setDumpCity(readString());
                    orderSkipsModel.setDumpContactPerson(readString());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                        orderSkipsModel.setDumpAddressType(AddressType.getAddressType(readInt16()));
                        orderSkipsModel.setDumpLatitude(readFloat());
                        orderSkipsModel.setDumpLongitude(readFloat());
                    }
                    orderSkipsModel.setMaterialNr(readInt32());
                    orderSkipsModel.setMaterialDescription(readString());
                    orderSkipsModel.setMaterialUnit(readString());
                    orderSkipsModel.setMaterialToCustomer(readBoolean());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.04")) {
                        orderSkipsModel.setLoadId(readInt32());
                    }
                    orderSkipsModel.setLoadNr(readInt16());
                    orderSkipsModel.setLoadName(readString());
                    orderSkipsModel.setLoadStreet(readString());
                    orderSkipsModel.setLoadZip(readString());
                    orderSkipsModel.setLoadCity(readString());
                    orderSkipsModel.setLoadInterimStorage(readBoolean());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                        orderSkipsModel.setLoadStorageCode(readString());
                        orderSkipsModel.setLoadStorageName(readString());
                        orderSkipsModel.setLoadAddressType(AddressType.getAddressType(readInt16()));
                        orderSkipsModel.setLoadLatitude(readFloat());
                        orderSkipsModel.setLoadLongitude(readFloat());
                    }
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.04")) {
                        orderSkipsModel.setUnloadId(readInt32());
                    }
                    orderSkipsModel.setUnloadNr(readInt16());
                    orderSkipsModel.setUnloadName(readString());
                    orderSkipsModel.setUnloadStreet(readString());
                    orderSkipsModel.setUnloadZip(readString());
                    orderSkipsModel.setUnloadCity(readString());
                    orderSkipsModel.setUnloadInterimStorage(readBoolean());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                        orderSkipsModel.setUnloadStorageCode(readString());
                        orderSkipsModel.setUnloadStorageName(readString());
                        orderSkipsModel.setUnloadAddressType(AddressType.getAddressType(readInt16()));
                        orderSkipsModel.setUnloadLatitude(readFloat());
                        orderSkipsModel.setUnloadLongitude(readFloat());
                    }
                    orderSkipsModel.setNote(readString());
                    orderSkipsModel.setMovementPriority(readInt16());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                        orderSkipsModel.setSkipLocationAddressType(AddressType.getAddressType(readInt16()));
                        orderSkipsModel.setSkipLocationId(readInt32());
                        orderSkipsModel.setSkipLocationLatitude(readFloat());
                        orderSkipsModel.setSkipLocationLongitude(readFloat());
                    }

                    orderHelperModel.orderSkips.add(orderSkipsModel);
                }
            }

            // A text line count byte is stored on the order, then that many strings are read.
            orderModel.setNumberOfTextLines(readByte());
            ArrayList<String> textLines = new ArrayList<>();
            for (int i = 0; i < orderModel.getNumberOfTextLines(); i++) {
                textLines.add(readString());
            }
            orderModel.setText(textLines);
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.12")) {
                orderModel.setDriverNote(readString());
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.06")) {
                orderModel.setDriverInternalNote(readString());
            }
            orderModel.setNumberOfEfforts(readByte());
            for (int i = 0; i < orderModel.getNumberOfEfforts(); i++) {
                OrderEffortModel orderEffortModel = new OrderEffortModel();
                // From 1.01.01 efforts carry server ids and many gated fields. Older servers send
                // title, unit and quantity in thousandths (2500 becomes 2.5). The vehicle flag
                // exists only from 1.00.07 and precedes the title.
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.01")) {
                    orderEffortModel.setOrderNr(orderModel.getNr());
                    orderEffortModel.setIdServer(readInt32());
                    orderEffortModel.setPositionNr(readInt16());
                    orderEffortModel.setNr(readInt32());
                    orderEffortModel.setTitle(readString());
                    orderEffortModel.setUnit(readString());
                    orderEffortModel.setAdditionalText(readString());
                    orderEffortModel.setQuantity(readFloat());

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.13")) {
                        orderEffortModel.setDumpNr(readInt32());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.00")) {
                        orderEffortModel.setNote(readString());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.13")) {
                        orderEffortModel.setOrderSkipId(readInt32());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.12")) {
                        orderEffortModel.setMaterialNr(readInt32());
                        orderEffortModel.setMaterialOnCustomer(readBoolean());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.00")) {
                        orderEffortModel.setEffortFromVehicle(readBoolean());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.01")) {
                        orderEffortModel.setGroupNr(readInt32());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.07")) {
                        orderEffortModel.setDumpInput(readBoolean());
                    }
                } else {
                    boolean effortFromVehicle = false;
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.07")) {
                        effortFromVehicle = readBoolean();
                    }

                    orderEffortModel.setOrderNr(orderModel.getNr());
                    orderEffortModel.setTitle(readString());
                    orderEffortModel.setUnit(readString());
                    orderEffortModel.setQuantity((float) readInt32() / (float) 1000);
                    orderEffortModel.setEffortFromVehicle(effortFromVehicle);
                }

                orderHelperModel.orderEfforts.add(orderEffortModel);
            }

            // States and rides appear only in ADD packages from 1.01.06, and they are stored as
            // already sent.
            if (command == Command.ADD) {
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.06")) {
                    int numberOfStates = readInt32();
                    for (int i = 0; i < numberOfStates; i++) {
                        OrderStateModel orderStatesModel = new OrderStateModel();
                        orderStatesModel.setOrderNr(orderModel.getNr());
                        orderStatesModel.setRide(readInt16());
                        orderStatesModel.setTimestamp(readDateTime().getTimeInMillis());
                        orderStatesModel.setState(DetailState.getOrderDetailState(readInt16()));
                        orderStatesModel.setSent(true);
                        orderHelperModel.orderStates.add(orderStatesModel);
                    }
                    OrderStateModel orderStatesModel = null;
                    if (!orderHelperModel.orderStates.isEmpty()) {
                        orderStatesModel = orderHelperModel.orderStates.get(orderHelperModel.orderStates.size() - 1);
                    }
                    if (orderStatesModel != null) {
                        if (DetailState.isActive(orderStatesModel.getState())) {
                            orderModel.setDetailStateBeforeInterruption(orderStatesModel.getState());
                            orderModel.setDetailState(DetailState.UNTERBROCHEN);
                            orderModel.setState(OrderState.TODO);
                        }
                        if (DetailState.isOpen(orderStatesModel.getState())) {
                            orderModel.setDetailState(orderStatesModel.getState());
                            orderModel.setState(OrderState.TODO);
                        }
                        if (DetailState.isDone(orderStatesModel.getState())) {
                            orderModel.setDetailState(orderStatesModel.getState());
                            orderModel.setState(OrderState.DONE);
                        }
                    }
                    int numberOfRides = readInt32();
                    // The current ride is the ride count: 3 rides give current ride 3.
                    orderModel.setCurrentRide(numberOfRides);
                    for (int i = 0; i < numberOfRides; i++) {
                        OrderRideModel orderRidesModel = new OrderRideModel();
                        orderRidesModel.setOrderNr(orderModel.getNr());
                        orderRidesModel.setNr(readInt16());
                        orderRidesModel.setStartTime(readDateTime().getTimeInMillis());
                        orderRidesModel.setEndTime(readDateTime().getTimeInMillis());
                        orderRidesModel.setDeliveryNoteNr(readString());
                        orderRidesModel.setQuantity(readFloat());
                        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.01")) {
                            orderRidesModel.setOrderEffortServerId(readInt32());
                        }
                        orderRidesModel.setSentToServer(true);
                        orderHelperModel.orderRides.add(orderRidesModel);
                    }
                }
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.08")) {
                // From 1.02.08 attachments follow: name, 7-bit length, bytes, and a note from
                // 1.03.00. Each file is written into the order's directory unless its name
                // resolves outside it. An ATTACHMENT record with action RECEIVED is queued in both
                // cases.
                int numberOfAttachments = readInt32();
                for (int i = 0; i < numberOfAttachments; i++) {
                    String filename = readString();
                    int fileLength = readInt32As7BitCode();
                    byte[] byteArray = readByteArray(fileLength);
                    String note = "";
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.00")) {
                        note = readString();
                    }
                    File orderFilesDir = new File(FileHandler.getOrderfilesDir(context, orderModel.getNr()), "");
                    File file = new File(orderFilesDir, filename);
                    try {
                        if (!isInsideDirectory(orderFilesDir, file)) {
                            throw new IOException("Invalid attachment file name: " + filename);
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        bos.write(byteArray);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        XLog.e(this.context, LogType.SOCKET, e);
                    }

                    OrderFileModel orderFile = new OrderFileModel();
                    orderFile.setOrderNr(orderModel.getNr());
                    orderFile.setFileName(filename);
                    orderFile.setTimestamp(System.currentTimeMillis());
                    orderFile.setAction(FileAction.RECEIVED);
                    orderFile.setFileType(FileType.ATTACHMENT);
                    orderFile.setNote(note);
                    orderHelperModel.orderFiles.add(orderFile);
                }
            }
            // From 1.00.04 the vehicle, trailer and driver blocks each start with an existence
            // flag, and their fields follow only when it is true.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.04")) {
                orderModel.setVehicleExists(readBoolean());
                if (orderModel.isVehicleExists()) {
                    orderModel.setVehicleNr(readInt16());
                    orderModel.setVehicleDescription(readString());
                    orderModel.setVehiclePoliceNr(readString());

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.04")) {
                        orderModel.setVehicleInventoryNr(readString());
                    }
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.00")) {
                        orderModel.setVehicleType(readString());
                    }
                }
                orderModel.setTrailerExists(readBoolean());
                if (orderModel.isTrailerExists()) {
                    orderModel.setTrailerNr(readInt16());
                    orderModel.setTrailerDescription(readString());
                    orderModel.setTrailerPoliceNr(readString());
                }
                orderModel.setDriverExists(readBoolean());
                if (orderModel.isDriverExists()) {
                    orderModel.setDriverNr(readInt16());
                    orderModel.setDriverForename(readString());
                    orderModel.setDriverName(readString());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.03")) {
                        orderModel.setDriverSignature(readString());
                    }
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.12")) {
                        orderModel.setCoDriverName(readString());
                    }
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.08")) {
                        orderModel.setCoDriver2Name(readString());
                    }
                }
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.02")) {
                // From 1.04.02 package items and their controls follow as Int32-counted lists,
                // tagged with origin ORDER and the order number.
                int numberOfPackageItems = readInt32();
                for (int i = 0; i < numberOfPackageItems; i++) {
                    OrderPackageItemModel orderPackageItemModel = new OrderPackageItemModel();
                    orderPackageItemModel.setOrderOrigin(OrderOrigin.ORDER);
                    orderPackageItemModel.setOrderId(orderModel.getNr());
                    orderPackageItemModel.setServerId(readInt32());
                    orderPackageItemModel.setNr(readInt32());
                    orderPackageItemModel.setMark(readString());
                    orderPackageItemModel.setQuantity(readFloat());
                    orderPackageItemModel.setPackageItemNr(readInt16());
                    orderPackageItemModel.setProductTitle(readString());
                    orderPackageItemModel.setWeight(readFloat());
                    orderPackageItemModel.setVolume(readFloat());
                    orderPackageItemModel.setLoadingMeter(readFloat());
                    orderPackageItemModel.setPallet(readFloat());
                    orderPackageItemModel.setQuantityCustom(readFloat());
                    orderPackageItemModel.setNote(readString());

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.06.01")) {
                        orderPackageItemModel.setArtikelNr(readString());
                        orderPackageItemModel.setBasiseinheit(readString());
                        orderPackageItemModel.setKommentar(readString());
                        orderPackageItemModel.setLadenOk(readBoolean());
                        orderPackageItemModel.setAbladenOk(readBoolean());
                    }

                    orderHelperModel.packageItems.add(orderPackageItemModel);
                }
                int numberOfPackageItemControl = readInt32();
                for (int i = 0; i < numberOfPackageItemControl; i++) {
                    OrderPackageItemControlModel orderPackageItemControlModel = new OrderPackageItemControlModel();
                    orderPackageItemControlModel.setOrderOrigin(OrderOrigin.ORDER);
                    orderPackageItemControlModel.setOrderId(orderModel.getNr());
                    orderPackageItemControlModel.setServerId(readInt32());
                    orderPackageItemControlModel.setNr(readInt32());
                    orderPackageItemControlModel.setPackageItemNr(readInt16());
                    orderPackageItemControlModel.setQuantityDelivered(readFloat());
                    orderPackageItemControlModel.setQuantityReturned(readFloat());
                    orderPackageItemControlModel.setNote(readString());
                    orderPackageItemControlModel.setQuantityDeliveredEdited(readBoolean());
                    orderHelperModel.packageItemControls.add(orderPackageItemControlModel);
                }
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.08")) {
                orderModel.setRepeat(readBoolean());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.14")) {
                orderModel.setMaterialDescription(readString());
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.09")) {
                    orderModel.setMaterialUnit(readString());
                }
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.12")) {
                    orderModel.setChargingOfCustomer(readBoolean());
                }
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.10")) {
                ArrayList<String> payload = new ArrayList<>();
                // From 1.03.10 eight payload strings are always read, empty or not.
                int numberOfPayloads = 8;
                for (int i = 0; i < numberOfPayloads; i++) {
                    payload.add(readString());
                }
                orderModel.setPayload(payload);
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.10")) {
                orderModel.setPrintLoadTimes(readBoolean());
                orderModel.setPrintUnloadTimes(readBoolean());
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.12")) {
                orderModel.setKm(readInt32());
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.15")) {
                orderModel.setCopyInvoice(readBoolean());
                orderModel.setCopyInvoiceEmailAddress(readString());
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.07")) {
                orderModel.setMandatorNr(readInt32());
                orderModel.setMandatorDescription(readString());
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.03")) {
                orderModel.setResonsiblePerson(readString());
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.05")) {
                orderModel.setEvaluation1344(readString());
            }

            // The project number selects the trailing project-specific fields. A project without a
            // case here reads nothing more.
            orderModel.setProject(Project.getProject(readInt32()));

            switch (orderModel.getProject()) {
                case DUERING:
                    orderModel.setDumpDescription1023(readString());
                    orderModel.setMaterialtypeDescription1023(readString());
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.04")) {
                        orderModel.setMaterialtypeUnitDescription1023(readString());
                        orderModel.setVehicleType1023(readString());
                        orderModel.setSpecialAddition1023(readString());
                        orderModel.setNumberOfMovements1023(readInt16());
                        orderModel.setOrderQuantityUnit1023(readString());
                        // Quantities come in thousandths: 12500 becomes 12.5.
                        orderModel.setOrderQuantity1023((float) readInt32() / (float) 1000);
                        orderModel.setOrderQuantityTotal1023((float) readInt32() / (float) 1000);
                        orderModel.setWithoutDump1023(readByte() != 0);
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.06")) {
                        orderModel.setStartTime1023(readDateTime().getTimeInMillis());
                        orderModel.setEndTime1023(readDateTime().getTimeInMillis());
                    }

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.09")) {
                        orderModel.setMwstNr1023(readString());
                    }
                    break;
                case ZUERCHER:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.15")) {
                        orderModel.setDumpNr1024(readInt32());
                    }
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.04")) {
                        orderModel.setChargingOfCustomer(readBoolean());
                    }
                    break;
                case MUEHLE:
                    orderModel.setNumberOfAxis1029(readByte());
                    break;
                case FRUTIGER:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.06")) {
                        orderModel.setReference1120(readString());
                        orderModel.setExecutionText(readString());
                    }
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.08")) {
                        orderModel.setPayload1743(readString());
                    }
                    break;
                case ECKERT:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.10")) {
                        orderModel.setPurchaser1947(readString());
                    }
                    break;
                case JOSEFFREY:
                    orderModel.setMaterialDescription1014(readString());
                    orderModel.setDumpContent1014(((float) readInt32()) / 1000);
                    orderModel.setWeighing1014((readBoolean()));
                    break;
                case MUELLERKIES:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.09")) {
                        orderModel.setVehicleGroupDescription1091(readString());
                    }
                    break;
                case BTW:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.11")) {
                        orderModel.setProMobil1326(readBoolean());
                    }
                    break;
                case ZIMMERMANN:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.02")) {
                        orderModel.setExecutionText(readString());
                    }
                    break;
                case AMSLER:
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.03")) {
                        orderModel.setPayload1743(readString());
                    }
                    break;
            }
        }

        switch (command) {
            case DELETE:
                Order.deleteOrder(context, orderModel);
                BroadcastHandler.fireOrderChangedEvent(context, orderModel, Command.DELETE);
                break;
            case ADD:
            case UPDATE:
                OrderSkipTable orderSkipsTable = new OrderSkipTable(context);
                // Child rows are replaced wholesale: the order's existing rows are deleted and the
                // received ones inserted.
                orderSkipsTable.deleteAllFromOrder(orderModel);
                for (OrderSkipModel orderSkipsModel : orderHelperModel.orderSkips) {
                    orderSkipsTable.insert(orderSkipsModel);
                }
                OrderEffortTable orderEffortTable = new OrderEffortTable(context);
                orderEffortTable.deleteAllFromOrder(orderModel);
                for (OrderEffortModel orderEffortModel : orderHelperModel.orderEfforts) {
                    orderEffortTable.insert(orderEffortModel);
                }
                // States and rides are replaced only on ADD. An UPDATE keeps the ones recorded
                // locally.
                if (command == Command.ADD) {
                    OrderStateTable orderStateTable = new OrderStateTable(context);
                    orderStateTable.deleteAllFromOrder(orderModel);
                    for (OrderStateModel orderStateModel : orderHelperModel.orderStates) {
                        orderStateTable.insert(orderStateModel);
                    }
                    OrderRideTable orderRideTable = new OrderRideTable(context);
                    orderRideTable.deleteAllFromOrder(orderModel);
                    for (OrderRideModel orderRideModel : orderHelperModel.orderRides) {
                        orderRideTable.insert(orderRideModel);
                    }
                }

                OrderFileTable orderFileTable = new OrderFileTable(context);
                orderFileTable.deleteAllFromOrder(orderModel);
                for (OrderFileModel orderFileModel : orderHelperModel.orderFiles) {
                    orderFileTable.insert(orderFileModel);
                }

                OrderPackageItemTable orderPackageItemTable = new OrderPackageItemTable(context);
                orderPackageItemTable.deleteAllFromOrder(orderModel);
                for (OrderPackageItemModel orderPackageItemModel : orderHelperModel.packageItems) {
                    orderPackageItemTable.insert(orderPackageItemModel);
                }

                OrderPackageItemControlTable orderPackageItemControlTable = new OrderPackageItemControlTable(context);
                orderPackageItemControlTable.deleteAllFromOrder(orderModel);
                for (OrderPackageItemControlModel orderPackageItemControlModel : orderHelperModel.packageItemControls) {
                    orderPackageItemControlTable.insert(orderPackageItemControlModel);
                }

                if (orderModel.getId() > 0) {
                    new OrderTable(context).update(orderModel);
                    BroadcastHandler.fireOrderChangedEvent(context, orderModel, Command.UPDATE);
                } else {
                    if (orderModel.getState() == OrderState.UNDEFINED) {
                        orderModel.setState(OrderState.TODO);
                    }
                    if (orderModel.getDetailState() == DetailState.UNDEFINED) {
                        orderModel.setDetailState(DetailState.EMPFANGEN);
                    }
                    orderModel.setId(new OrderTable(context).insert(orderModel));
                    BroadcastHandler.fireOrderChangedEvent(context, orderModel, Command.ADD);
                    // The new-order notification is shown only when the app's package name equals
                    // the package_name_xmobile resource.
                    if (context.getApplicationContext().getPackageName().equals(context.getString(R.string.package_name_xmobile))) {
                        NotificationCompat.Builder notificationCompat = NotificationHelper.getNotification(context, "xmobile_notifications", R.drawable.ic_stat_notification_auftrag, context.getString(R.string.new_order), context.getString(R.string.app_name), context.getString(R.string.new_order), NotificationCompat.PRIORITY_HIGH);
                        notificationCompat.setContentIntent(NotificationHelper.getPendingIntent(context, OrderMainActivity.class));
                        NotificationHelper.showNotification(context, notificationCompat, Definitions.ORDER_NOTIFICATION);
                    }
                }
                break;
        }

        XLog.i(context, LogType.SOCKET, "Paket Order (" + (int) 117 + ") empfangen", orderModel.getNr() + " (" + command + ")");

        // Acknowledged only after everything has been stored, so an exception earlier leaves the
        // package unacknowledged.
        sendAcknowledge(Definitions.ORDER_PACKAGE, sequenceNr);
    }

    /**
     * Compares canonical paths as strings. The separator is appended so a sibling such as
     * /files2/a does not pass for directory /files. A name like ../x resolves outside and returns
     * false. Canonicalization may throw IOException.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath = directoryPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    // region receive Methoden

    private void receiveEffortsPackage() throws Exception {


        // Replaces the whole effort catalogue. Both tables are emptied before the body is read,
        // then the version byte is stored and an Int16-counted list follows.
        byte acknowledgeByte = this.readByte();
        EffortTable effortTable = new EffortTable(context);
        effortTable.deleteAll();

        EffortOrderTypeTable effortOrderTypeTable = new EffortOrderTypeTable(context);
        effortOrderTypeTable.deleteAll();

        Settings.setVersionLeistungen(context, this.readByte());

        short anzahlLeistungen = this.readInt16();

        for (int u = 0; u < anzahlLeistungen; u++) {
            EffortModel m = new EffortModel();
            m.setNr(this.readInt32());
            m.setTitle(this.readString());
            m.setUnit(this.readString());

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.01")) {
                m.setText(this.readString());
                // From 1.01.01 each effort lists its order types as a semicolon string: "A;;B"
                // stores A and B and skips the empty entry.
                String[] orderTypes = this.readString().split(";");
                for (String s : orderTypes) {
                    if (!s.isEmpty()) {
                        EffortOrderTypeModel et = new EffortOrderTypeModel();
                        et.setEffortNr(m.getNr());
                        et.setOrderType(s);
                        effortOrderTypeTable.insert(et);
                    }
                }

            }
            effortTable.insert(m);
        }

        XLog.i(context, LogType.SOCKET, "Paket Efforts (119) empfangen");
        sendAcknowledge(Definitions.EFFORTS_PACKAGE, acknowledgeByte);
    }

    /**
     * Reads the whole list first, then checks the inverted -53 trailer. On a mismatch it returns
     * with no acknowledge and no change. Only after the acknowledge are all efforts of the order
     * replaced.
     */
    private void receiveOrderEffortsPackage() throws Exception {

        byte acknowledgeByte = this.readByte();
        int auftrId = this.readInt32();

        // The transmission timestamp is read to keep the stream aligned and is not used.
        this.readDateTime();  // lastTransmissionTimestamp

        byte anzahl = this.readByte();

        List<OrderEffortModel> oel = new ArrayList<>();

        for (int i = 0; i < anzahl; i++) {
            OrderEffortModel ae = new OrderEffortModel();
            ae.setIdServer(this.readInt32());  // idServer
            ae.setPositionNr(this.readInt16()); // positionnr
            ae.setNr(this.readInt32()); // nr
            ae.setTitle(this.readString()); // title
            ae.setUnit(this.readString()); // unit
            ae.setAdditionalText(this.readString()); // additionalText
            ae.setQuantity(this.readFloat()); // quantity

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.07")) {
                ae.setNote(this.readString()); // note
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.13")) {
                ae.setDumpNr(this.readInt32()); // dumpNr
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.13")) {
                ae.setOrderSkipId(this.readInt32());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.12")) {
                ae.setMaterialNr(this.readInt32());
                ae.setMaterialOnCustomer(this.readBoolean());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.00")) {
                ae.setEffortFromVehicle(this.readBoolean());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.01")) {
                ae.setGroupNr(this.readInt32()); // group nr
            }
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.07")) {
                ae.setDumpInput(this.readBoolean()); // dumpInput
            }

            ae.setOrderNr(auftrId);

            oel.add(ae);
        }
        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) -53)) {
            return;
        }

        XLog.i(context, LogType.SOCKET, "Paket OrderEfforts (-53) empfangen");

        sendAcknowledge(Definitions.ORDER_EFFORTS_PACKAGE, acknowledgeByte);


        OrderModel order = new OrderTable(context).get(auftrId);

        OrderEffortTable orderEffortTable = new OrderEffortTable(context);
        orderEffortTable.deleteAllFromOrder(order);

        for (OrderEffortModel orderEffort : oel) {
            orderEffortTable.insert(orderEffort);
        }
        BroadcastHandler.fireOrderEffortChangedEvent(order);

    }

    /**
     * Order times (-51) follow the same pattern: trailer check, acknowledge, then replacement. A
     * missing local order is acknowledged but ignored, and the broadcast needs the package name
     * check.
     */
    private void receiveOrderTimesPackage() throws Exception {


        List<OrderTimesModel> orderTimesList = new ArrayList<>();

        byte acknowledgeByte = this.readByte();
        int orderId = this.readInt32();
        byte anzahlZeiten = this.readByte();
        for (int i = 0; i < anzahlZeiten; i++) {
            OrderTimesModel ot = new OrderTimesModel();
            ot.setOrderNr(orderId);
            ot.setRideNr(this.readInt32());
            ot.setType(TimeTypeOrder.getOrderTime(this.readInt32()));

            ot.setStartTime(this.readDateTime().getTimeInMillis());
            ot.setEndTime(this.readDateTime().getTimeInMillis());
            ot.setNote(this.readString());

            orderTimesList.add(ot);
        }
        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) -51)) {
            return;
        }

        XLog.i(context, LogType.SOCKET, "Paket OrderTimes (-51) empfangen");

        sendAcknowledge(Definitions.ORDER_TIMES_PACKAGE, acknowledgeByte);


        OrderModel order = new OrderTable(context).get(orderId);
        if (order == null) {
            return;
        }


        OrderTimesTable orderTimesTable = new OrderTimesTable(context);
        orderTimesTable.deleteAllFromOrder(order);

        for (OrderTimesModel ot : orderTimesList) {
            orderTimesTable.insert(ot);
        }

        if (!context.getApplicationContext().getPackageName().equals(context.getString(R.string.package_name_xmobile))) {
            return;
        }

        BroadcastHandler.fireOrderTimesChangedEvent(order);

    }


    /**
     * Ride quantity (124) carries order, ride, quantity and, from 1.05.08, a delivery note number.
     * The quantity is applied only to a ride whose stored quantity is 0 or less, so an existing
     * positive quantity is kept. It is rounded through a three-decimal string. The acknowledge is
     * sent even when no ride matches.
     */
    private void receiveOrderRideQuantityPackage() throws Exception {

        byte acknowledgeByte = this.readByte();
        int orderId = this.readInt32();
        int rideId = this.readInt32();
        float quantity = this.readFloat();
        String deliveryNotNr = null;

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.08")) {
            deliveryNotNr = this.readString();
        }

        byte hash = this.readByte();

        // ~124 is -125; a mismatch returns without acknowledge.
        if (hash != getInvertedByte((byte) 124)) {
            return;
        }


        OrderRideModel ride = new OrderRideTable(context).get(orderId, rideId);
        if (ride != null) {
            if (ride.getQuantity() <= 0 ){
                ride.setQuantity(Helper.parseFloat(Helper.floatToString(quantity, 3)));

                if (deliveryNotNr != null) {
                    ride.setDeliveryNoteNr(deliveryNotNr);
                }
                new OrderRideTable(context).update(ride);
            }
        }


        XLog.i(context, LogType.SOCKET, "Paket OrderRideQuantity (124) empfangen", "Order: " + orderId + ", Ride: " + rideId + ", Quantity: " + Helper.floatToString(quantity, 3));

        sendAcknowledge(Definitions.ORDER_RIDE_QUANTITY, acknowledgeByte);
    }


    /**
     * Dispo efforts (-49): trailer check and acknowledge, then all efforts of the dispo order with
     * this server id are replaced.
     */
    private void receiveDispoEffortsPackage() throws Exception {



        byte acknowledgeByte = this.readByte();
        int serverDispoOrderId = this.readInt32();
        byte anzahl = this.readByte();

        List<DispoEffortModel> deList = new ArrayList<>();
        for (int i = 0; i < anzahl; i++) {
            DispoEffortModel de = new DispoEffortModel();
            de.setServerId(this.readInt32()); // serverId
            de.setPosition(this.readInt16()); // position
            de.setNr(this.readInt32()); // nr
            de.setTitle(this.readString()); // title
            de.setUnit(this.readString()); // unit
            de.setText(this.readString()); // text
            de.setQuantity(this.readFloat()); // quantity
            de.setNote(this.readString()); // note
            de.setDispoOrderServerId(serverDispoOrderId);

            deList.add(de);

        }
        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) -49)) {
            return;
        }

        XLog.i(context, LogType.SOCKET, "Paket DispoEfforts (-49) empfangen");

        sendAcknowledge(Definitions.DISPO_EFFORTS_PACKAGE, acknowledgeByte);


        DispoOrderModel dispoOrder = new DispoOrderTable(context).getWithServerId(serverDispoOrderId);

        DispoEffortTable dispoEffortTable = new DispoEffortTable(context);
        dispoEffortTable.deleteAllFromDispoOrder(dispoOrder);

        for (DispoEffortModel dispoEffort : deList) {
            dispoEffortTable.insert(dispoEffort);
        }

        if (!context.getApplicationContext().getPackageName().equals(context.getString(R.string.package_name_xmobile))) {
            return;
        }

        BroadcastHandler.fireDispoEffortChangedEvent(dispoOrder);

    }


    /**
     * Package item controls (-48) carry the origin as Int32 from 1.04.02, otherwise UNDEFINED,
     * which is handled like a dispo order below. Controls are replaced for the matching order. The
     * broadcast carries the order only for origin ORDER and null otherwise.
     */
    private void receiveOrderPackageItemControlPackage() throws Exception {


        byte acknowledgeByte = this.readByte();
        int orderId = this.readInt32();

        OrderOrigin orderOrigin = OrderOrigin.UNDEFINED;
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.02")) {
            orderOrigin = OrderOrigin.getOrderOrigin(this.readInt32());
        }

        byte anzahl = this.readByte();

        List<OrderPackageItemControlModel> opList = new ArrayList<>();
        for (int i = 0; i < anzahl; i++) {
            OrderPackageItemControlModel op = new OrderPackageItemControlModel();

            op.setOrderOrigin(orderOrigin);
            op.setOrderId(orderId);

            op.setServerId(this.readInt32());  // serverId
            op.setNr(this.readInt32()); // nr
            op.setPackageItemNr(this.readInt16()); // packageItemNr

            op.setQuantityDelivered(this.readFloat()); // quantityDelivered
            op.setQuantityReturned(this.readFloat()); // quantityReturned
            op.setNote(this.readString()); // note
            op.setQuantityDeliveredEdited(this.readBoolean()); // quantityDeliveredEdited

            opList.add(op);
        }
        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) -48)) {
            return;
        }

        XLog.i(context, LogType.SOCKET, "Paket PackageItemControl (-48) empfangen");

        sendAcknowledge(Definitions.ORDER_PACKAGEITEMCONTROL_PACKAGE, acknowledgeByte);

        OrderModel mOrder = null;
        OrderPackageItemControlTable opcTable = new OrderPackageItemControlTable(context);
        if (orderOrigin == OrderOrigin.ORDER) {
            mOrder = new OrderTable(context).get(orderId);
            opcTable.deleteAllFromOrder(mOrder);
        } else {
            DispoOrderModel order = new DispoOrderTable(context).getWithServerId(orderId);
            opcTable.deleteAllFromOrder(order);
        }
        for (OrderPackageItemControlModel op : opList) {
            opcTable.insert(op);
        }
        BroadcastHandler.fireOrderPackageItemsChangedEvent(mOrder);

    }


    /**
     * Dispo times (-50): trailer check and acknowledge, then the tour's times are replaced if the
     * tour exists locally.
     */
    private void receiveDispoTimesPackage() throws Exception {


        List<DispoTimesModel> dispoTimesList = new ArrayList<>();

        byte acknowledgeByte = this.readByte();
        // The server's tour id (tour_id), as the sender and the tour receiver use it.
        int tourId = this.readInt32();
        byte anzahlZeiten = this.readByte();
        for (int i = 0; i < anzahlZeiten; i++) {
            DispoTimesModel dt = new DispoTimesModel();
            dt.setTourId(tourId);
            dt.setStationId(this.readInt32());
            dt.setType(TimeTypeDispo.getTime(this.readInt32()));

            dt.setStartTime(this.readDateTime().getTimeInMillis());
            dt.setEndTime(this.readDateTime().getTimeInMillis());
            dt.setNote(this.readString());

            dispoTimesList.add(dt);
        }
        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) -50)) {
            return;
        }

        XLog.i(context, LogType.SOCKET, "Paket DispoTimes (-50) empfangen");

        sendAcknowledge(Definitions.DISPO_TIMES_PACKAGE, acknowledgeByte);


        DispoTourModel tour = new DispoTourTable(context).getWithDispoTourId(tourId);
        if (tour == null) {
            return;
        }


        DispoTimesTable dispoTimesTable = new DispoTimesTable(context);
        dispoTimesTable.deleteAllOfTour(tour);

        for (DispoTimesModel dt : dispoTimesList) {
            dispoTimesTable.insert(dt);
        }

        if (!context.getApplicationContext().getPackageName().equals(context.getString(R.string.package_name_xmobile))) {
            return;
        }

        BroadcastHandler.fireDispoTimesChangedEvent(tour);

    }


    // endregion

    //region Receive Package: Dispo Tour (-50)

    private void receiveDispoTourPackage() throws Exception {
        //01 SEQN: Sequennummer
        byte sequenceNr = readByte();

        // Reads a tour package (trailer ~123): tour id and command, then for ADD and UPDATE the
        // tour header and an Int16-counted station list. Each station carries its dispo order,
        // efforts, files, package items, controls and goods. After the trailer check the old tour
        // is deleted, and ADD or UPDATE inserts everything. A trailer mismatch returns without
        // acknowledge, though station files may already be on disk.
        List<DispoHelperModel> helperList = new ArrayList<>();

        DispoTourModel dispoTour = new DispoTourModel();

        //02 TYPE: Datentyp
        int importTourId = readInt32();

        //03 CMDC: Kommando
        ch.dornevik.xmobile.module.dispo.enums.Command command = ch.dornevik.xmobile.module.dispo.enums.Command.getCommand(readByte());

        //04 BLOCK: Block von Daten
        switch (command) {
            case ADD:
            case UPDATE:
                dispoTour.setTourId(importTourId);
                dispoTour.setNr(readInt32());
                dispoTour.setName(readString());
                dispoTour.setTime(readDateTime().getTimeInMillis());
                dispoTour.setDriverNr(readInt16());
                dispoTour.setDriver(readString());
                dispoTour.setTrailerNr(readInt16());
                dispoTour.setTrailer(readString());
                dispoTour.setUnloadtime(readDateTime().getTimeInMillis());
                TourState tourState = TourState.getTourState(readInt16());
                // UNDEFINED states default to STATE_TODO for the tour and EMPFANGEN for stations.
                dispoTour.setState(tourState == TourState.UNDEFINED ? TourState.STATE_TODO : tourState);
                short numberOfStations = readInt16();
                for (int i = 0; i < numberOfStations; i++) {
                    DispoHelperModel dispoHelperModel = new DispoHelperModel();
                    DispoTourStationModel tourStation = new DispoTourStationModel();
                    tourStation.setTourId(dispoTour.getTourId());
                    tourStation.setStationId(readInt32());
                    tourStation.setPosition(readInt16());
                    tourStation.setMovementType(ch.dornevik.xmobile.module.dispo.enums.MovementType.getMovementType(readString()));
                    tourStation.setDispoOrderServerId(readInt32());
                    tourStation.setStation(readInt16());
                    tourStation.setName(readString());
                    tourStation.setName2(readString());
                    tourStation.setStreet(readString());
                    tourStation.setZip(readString());
                    tourStation.setPlace(readString());
                    tourStation.setCountry(readString());
                    tourStation.setPhone(readString());
                    tourStation.setTime(readDateTime().getTimeInMillis());
                    StationState stationState = StationState.getStationState(readInt16());
                    tourStation.setState(stationState == StationState.UNDEFINED ? StationState.EMPFANGEN : stationState);
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.13")) {
                        tourStation.setCopyInvoice(readBoolean());
                        tourStation.setCopyInvoiceEmailAddress(readString());
                    }
                    dispoHelperModel.station = tourStation;

                    DispoOrderModel dispoOrder = new DispoOrderModel();
                    dispoOrder.setServerId(readInt32());
                    dispoOrder.setNr(readInt32());
                    dispoOrder.setCustomerNr(readInt32());
                    dispoOrder.setCustomerName(readString());
                    dispoOrder.setCustomerName2(readString());
                    dispoOrder.setCustomerStreet(readString());
                    dispoOrder.setCustomerZip(readString());
                    dispoOrder.setCustomerCity(readString());
                    dispoOrder.setCustomerCountry(readString());
                    dispoOrder.setLoadName(readString());
                    dispoOrder.setLoadName2(readString());
                    dispoOrder.setLoadStreet(readString());
                    dispoOrder.setLoadZip(readString());
                    dispoOrder.setLoadCity(readString());
                    dispoOrder.setLoadCountry(readString());
                    dispoOrder.setLoadPhone(readString());
                    dispoOrder.setUnloadName(readString());
                    dispoOrder.setUnloadName2(readString());
                    dispoOrder.setUnloadStreet(readString());
                    dispoOrder.setUnloadZip(readString());
                    dispoOrder.setUnloadCity(readString());
                    dispoOrder.setUnloadCountry(readString());
                    dispoOrder.setUnloadPhone(readString());
                    dispoOrder.setPurchaser(readString());
                    dispoOrder.setDossier(readString());
                    dispoOrder.setDeliveryNoteNr(readString());
                    StringBuilder loadInfo = new StringBuilder();
                    // Load and unload info are five strings each and the additional note seven,
                    // concatenated without separators.
                    for (int j = 0; j < 5; j++) {
                        loadInfo.append(readString());
                    }
                    dispoOrder.setLoadInfo(loadInfo.toString());
                    StringBuilder unloadInfo = new StringBuilder();
                    for (int j = 0; j < 5; j++) {
                        unloadInfo.append(readString());
                    }
                    dispoOrder.setUnloadInfo(unloadInfo.toString());
                    dispoOrder.setLoadDate(readDateTime().getTimeInMillis());
                    dispoOrder.setLoadTime(readString());
                    dispoOrder.setUnloadDate(readDateTime().getTimeInMillis());
                    dispoOrder.setUnloadTime(readString());
                    dispoOrder.setNote(readString());
                    StringBuilder additionalNote = new StringBuilder();
                    for (int j = 0; j < 7; j++) {
                        additionalNote.append(readString());
                    }
                    dispoOrder.setAdditionalNote(additionalNote.toString());
                    dispoOrder.setWeight(readFloat());
                    dispoOrder.setVolume(readFloat());
                    dispoOrder.setLoadingMeter(readFloat());
                    dispoOrder.setPallets(readInt32());

                    dispoHelperModel.dispoOrder = dispoOrder;

                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.06")) {
                        byte numberOfEfforts = readByte();
                        for (int j = 0; j < numberOfEfforts; j++) {
                            DispoEffortModel dispoEffort = new DispoEffortModel();
                            dispoEffort.setDispoOrderServerId(dispoOrder.getServerId());
                            dispoEffort.setServerId(readInt32());
                            dispoEffort.setNr(readInt16());
                            dispoEffort.setPosition(readInt32());
                            dispoEffort.setTitle(readString());
                            dispoEffort.setUnit(readString());
                            dispoEffort.setText(readString());
                            dispoEffort.setQuantity(readFloat());
                            dispoEffort.setNote(readString());

                            dispoHelperModel.efforts.add(dispoEffort);
                        }

                        //Zuerst alte Files löschen
                        FileHandler.deleteDirectory(FileHandler.getDispoStationFilesDir(context, tourStation.getStationId()));

                        // The station's file directory was emptied just before this, so files from
                        // the station's previous version do not remain.
                        int fileCount = readInt32();
                        for (int j = 0; j < fileCount; j++) {
                            String fileName = readString();
                            int fileLength = readInt32As7BitCode();
                            byte[] abData = readByteArray(fileLength);
                            String note = "";
                            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.01")) {
                                note = readString();
                            }

                            //Datei speichern
                            File dodFile = new File(FileHandler.getDispoStationFilesDir(context, tourStation.getStationId()), fileName);
                            // Names resolving outside the station directory are skipped and get no
                            // record. Write errors are ignored, but the record is still added.
                            if (!isInsideDirectory(new File(FileHandler.getDispoStationFilesDir(context, tourStation.getStationId()), "."), dodFile)) {
                                continue;
                            }
                            try {
                                BufferedOutputStream bos;
                                bos = new BufferedOutputStream(new FileOutputStream(dodFile));
                                bos.write(abData);
                                bos.flush();
                                bos.close();
                            } catch (IOException ignore) {
                            }

                            DispoFileModel dispoFile = new DispoFileModel();
                            dispoFile.setStationId(tourStation.getStationId());
                            dispoFile.setFileName(fileName);
                            dispoFile.setNote(note);
                            dispoFile.setTimestamp(System.currentTimeMillis());
                            dispoFile.setAction(FileAction.RECEIVED);
                            dispoFile.setFileType(FileType.ATTACHMENT);

                            dispoHelperModel.files.add(dispoFile);
                        }

                        int numberOfPackageItems = readInt32();
                        for (int j = 0; j < numberOfPackageItems; j++) {
                            OrderPackageItemModel packageItem = new OrderPackageItemModel();
                            packageItem.setOrderOrigin(OrderOrigin.DISPO_ORDER);
                            packageItem.setOrderId(dispoOrder.getServerId());
                            packageItem.setServerId(readInt32());
                            packageItem.setNr(readInt32());
                            packageItem.setMark(readString());
                            packageItem.setQuantity(readFloat());
                            packageItem.setPackageItemNr(readInt16());
                            packageItem.setProductTitle(readString());
                            packageItem.setWeight(readFloat());
                            packageItem.setVolume(readFloat());
                            packageItem.setLoadingMeter(readFloat());
                            packageItem.setPallet(readFloat());
                            packageItem.setQuantityCustom(readFloat());
                            packageItem.setNote(readString());
                            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.16.01")) {
                                packageItem.setBasiseinheit(readString());
                                packageItem.setKommentar(readString());
                                packageItem.setLadenOk(readBoolean());
                                packageItem.setAbladenOk(readBoolean());
                            }

                            dispoHelperModel.packageItems.add(packageItem);
                        }

                        int numberOfPackageItemControls = readInt32();
                        for (int j = 0; j < numberOfPackageItemControls; j++) {
                            OrderPackageItemControlModel packageItemControl = new OrderPackageItemControlModel();
                            packageItemControl.setOrderId(dispoOrder.getServerId());
                            packageItemControl.setServerId(readInt32());
                            packageItemControl.setNr(readInt32());
                            packageItemControl.setPackageItemNr(readInt16());
                            packageItemControl.setQuantityDelivered(readFloat());
                            packageItemControl.setQuantityReturned(readFloat());
                            packageItemControl.setNote(readString());
                            packageItemControl.setQuantityDeliveredEdited(readBoolean());

                            dispoHelperModel.packageItemControls.add(packageItemControl);
                        }
                    }

                    // Goods follow for every protocol version, counted by one byte.
                    byte numberOfOrderGoods = readByte();
                    for (int j = 0; j < numberOfOrderGoods; j++) {
                        DispoGoodModel orderGood = new DispoGoodModel();
                        orderGood.setDispoOrderServerId(dispoOrder.getServerId());
                        orderGood.setMark(readString());
                        orderGood.setCount(readInt32());
                        orderGood.setPackaging(readString());
                        orderGood.setDescription(readString());
                        orderGood.setWeight(readFloat());
                        orderGood.setVolume(readFloat());
                        orderGood.setLoadMeters(readFloat());

                        dispoHelperModel.orderGoods.add(orderGood);
                    }

                    helperList.add(dispoHelperModel);
                }
                break;
        }

        //05 ETX: Ende des Textes
        if (readByte() != getInvertedByte((byte) 123)) return;

        //Alte Tour holen
        DispoTourModel oldDispoTour = new DispoTourTable(context).getWithDispoTourId(importTourId);
        // The stored tour with this id is removed for every command, including DELETE, before
        // anything is inserted.
        if (oldDispoTour != null) {
            DispoTour.deleteTour(context, oldDispoTour);
        }

        if (command == ch.dornevik.xmobile.module.dispo.enums.Command.ADD || command == ch.dornevik.xmobile.module.dispo.enums.Command.UPDATE) {
            //Tour ist erledigt, wenn alle Stationen abgeschlossen sind
            dispoTourIsComplete:
            {
                // The labeled block sets DONE only when no station's state value is below
                // ABGESCHLOSSEN_OHNE_UNTERSCHRIFT. One earlier station breaks out and keeps the
                // received tour state. An empty station list also gives DONE.
                for (DispoHelperModel helperModel : helperList) {
                    if (helperModel.station.getState().getValue() < StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue()) {
                        break dispoTourIsComplete;
                    }
                }

                dispoTour.setState(TourState.STATE_DONE);
            }

            new DispoTourTable(context).insert(dispoTour);
            for (DispoHelperModel helperModel : helperList) {
                new DispoTourStationTable(context).insert(helperModel.station);
                // Each dispo order is deleted by server id and inserted again. Its efforts, files,
                // package items, controls and goods are replaced the same way.
                new DispoOrderTable(context).delete(helperModel.dispoOrder.getServerId());
                new DispoOrderTable(context).insert(helperModel.dispoOrder);
                new DispoEffortTable(context).deleteAllFromDispoOrder(helperModel.dispoOrder);
                for (DispoEffortModel effort : helperModel.efforts) {
                    new DispoEffortTable(context).insert(effort);
                }
                new DispoFileTable(context).deleteAllFromStation(helperModel.station);
                for (DispoFileModel file : helperModel.files) {
                    new DispoFileTable(context).insert(file);
                }
                new OrderPackageItemTable(context).deleteAllFromOrder(helperModel.dispoOrder);
                for (OrderPackageItemModel orderPackageItem : helperModel.packageItems) {
                    new OrderPackageItemTable(context).insert(orderPackageItem);
                }
                new OrderPackageItemControlTable(context).deleteAllFromOrder(helperModel.dispoOrder);
                for (OrderPackageItemControlModel orderPackageItemControl : helperModel.packageItemControls) {
                    new OrderPackageItemControlTable(context).insert(orderPackageItemControl);
                }
                new DispoGoodTable(context).deleteAllFromDispoOrder(helperModel.dispoOrder);
                for (DispoGoodModel orderGood : helperModel.orderGoods) {
                    new DispoGoodTable(context).insert(orderGood);
                }
            }
        }

        //06 LOG: Eintrag im Log
        XLog.i(context, LogType.SOCKET, "Paket DispoTour (-50) empfangen", dispoTour.getNr() + "(" + command + ")");

        //07 STS: ACK
        sendAcknowledge(Definitions.DISPO_TOUR_PACKAGE, sequenceNr);

        // Notification
        DispoTourModel tour = new DispoTourTable(context).getWithDispoTourId(importTourId);
        // The tour is reloaded after storing for the broadcast; only ADD also shows a
        // notification.
        switch (command) {
            case ADD:
                NotificationCompat.Builder builder = NotificationHelper.getNotification(
                        context,
                        "xmobile_notifications",
                        R.drawable.ic_stat_notification_auftrag,
                        context.getString(R.string.new_tour),
                        context.getString(R.string.app_name),
                        context.getString(R.string.new_tour), 1);
                builder.setContentIntent(NotificationHelper.getPendingIntent(context, DispoMainActivity.class));
                NotificationHelper.showNotification(context, builder, Definitions.DISPO_NOTIFICATION);
                BroadcastHandler.fireDispoTourChangedEvent(context, tour, ch.dornevik.xmobile.module.dispo.enums.Command.ADD);
                break;
            case UPDATE:
                BroadcastHandler.fireDispoTourChangedEvent(context, tour, ch.dornevik.xmobile.module.dispo.enums.Command.UPDATE);
                break;
            case DELETE:
                BroadcastHandler.fireDispoTourChangedEvent(context, tour, ch.dornevik.xmobile.module.dispo.enums.Command.DELETE);
                break;
        }
    }

    //endregion

    //region Receive Package: Order type (122)

    private void receiveOrderTypesPackage() throws Exception {
        //01 SEQN: Sequennummer
        byte sequenceNr = readByte();

        //Vorhandene OrderTypes löschen
        OrderTypesTable table = new OrderTypesTable(context);
        // All order types are deleted before the new list is read. The version byte is stored, and
        // an Int16 count follows.
        table.deleteAll();

        //02 TVER: Versionsnummer
        byte version = readByte();
        Settings.setVersionAuftragsarten(context, version);

        //03 BLOCK: Block von Daten
        short numberOfOrderTypes = readInt16();
        for (int i = 0; i < numberOfOrderTypes; i++) {
            OrderTypesModel orderTypesModel = new OrderTypesModel();
            orderTypesModel.setCode(readString());
            orderTypesModel.setName(readString());
            orderTypesModel.setOrderRepeatable(readBoolean());
            orderTypesModel.setOrderWithDeliveryNote(readBoolean());
            orderTypesModel.setEffortsEditable(readBoolean());
            orderTypesModel.setEffortsAddable(readBoolean());

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.00")) {
                orderTypesModel.setEffortsQuantityEditable(readBoolean());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.05")) {
                orderTypesModel.setEffortsAdditionalTextEditable(readBoolean());
                orderTypesModel.setEffortSortEditable(readBoolean());
            }

            //Wert wird gelesen, aber nicht verwendet
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.13")) {
                readBoolean();
            }

            table.insert(orderTypesModel);
        }

        //04 LOG: Eintrag im Log
        XLog.i(context, LogType.SOCKET, "Paket OrderTypes (122) empfangen");

        //05 STS: ACK
        sendAcknowledge(Definitions.ORDERTYPES_PACKAGE, sequenceNr);
    }

    //endregion

    //region Receive Package: Order file (-54)

    private void receiveOrderFilePackage() throws Exception {
        //01 SEQN: Sequennummer
        byte sequenceNr = readByte();

        //02 TYPE: Datentyp
        int orderId = readInt32();

        //03 CMDC: Kommando
        readByte();

        //04 ACTION: Angabe, ob hinzufügen oder löschen
        FileAction fileAction = FileAction.getFileAction(readByte());

        //05 FILN: Dateiname
        String fileName = readString();

        //06 SIZE: Grösse der Datei
        int fileLength = readInt32As7BitCode();

        //06 FILE: Binärer Inhalt der Datei
        byte[] abData = readByteArray(fileLength);

        //07 LOG: Eintrag im Log
        XLog.i(context, LogType.SOCKET, "Paket OrderFile (-54) empfangen", fileName + " (" + fileAction.toString() + ")");

        //08 STS: ACK
        sendAcknowledge(Definitions.ORDER_FILE_PACKAGE, sequenceNr);

        // The acknowledge has already been sent. ADD writes the file into the order's directory
        // and DELETE removes it, each only when the name stays inside that directory. Write errors
        // are ignored, the command byte read earlier is discarded, and no OrderFile record
        // changes.
        switch (fileAction) {
            case ADD:
                File newFile = new File(FileHandler.getOrderfilesDir(context, orderId), fileName);
                if (!isInsideDirectory(new File(FileHandler.getOrderfilesDir(context, orderId), "."), newFile)) {
                    break;
                }
                try {
                    //Datei schreiben
                    BufferedOutputStream bos;
                    bos = new BufferedOutputStream(new FileOutputStream(newFile));
                    bos.write(abData);
                    bos.flush();
                    bos.close();
                } catch (Exception ignore) {
                }
                break;
            case DELETE:
                File deleteFile = new File(FileHandler.getOrderfilesDir(context, orderId), fileName);
                if (!isInsideDirectory(new File(FileHandler.getOrderfilesDir(context, orderId), "."), deleteFile)) {
                    break;
                }
                FileHandler.deleteFile(deleteFile);
                break;
        }
    }

    //endregion

    //region Receive Package: RemoteDownload Request (120)

    /*
     * Das Paket RDLRQ fragt an, ob Downloads von
     * Fahrerkarte und/oder Fahrzeugeinheit gewünscht sind.
     *
     * Es kann auch die komplette Auslesung der Fahrzeugeinheit angefordert werden.
     * Der Typ wird über den Inhalt des Blocks Downloadtyp festgelegt.
    */
    private void receiveRDLRequestPackage() throws Exception {
        //01 SEQN: Sequennummer
        byte sequenceNr = readByte();

        // From 1.03.05 a digit string lists the requested types, one digit each: "13" yields the
        // types for 1 and 3 via DownloadType.getDownloadType. Each requested type stores the
        // current time in settings. Older servers always get a latest-VU request.
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.05")) {

            //02 DOWNLOADTYPE: Downloadtypen, je ein Zeichen für Karte, VU und allVU
            List<DownloadType> downloadTypes = new ArrayList<>();
            String temp = readString();
            for (int i = 0; i < temp.length(); ++i) {
                downloadTypes.add(DownloadType.getDownloadType(Integer.parseInt(temp.substring(i, i + 1))));
            }

            //03 BLOCK: Block von Daten
            for (DownloadType downloadType : downloadTypes) {
                switch (downloadType) {
                    case CARD:
                        Settings.setRemotedownloadRequestedCard(context, System.currentTimeMillis());
                        break;
                    case LATEST_VU:
                        Settings.setRemotedownloadRequestedLatestVU(context, System.currentTimeMillis());
                        break;
                    case ALL_VU:
                        Settings.setRemotedownloadRequestedAllVU(context, System.currentTimeMillis());
                        break;
                }
            }
        } else {
            Settings.setRemotedownloadRequestedLatestVU(context, System.currentTimeMillis());
        }
        //04 LOG: Eintrag im Log
        XLog.i(context, LogType.SOCKET, "Paket OrderFile (120) empfangen");

        //05 STS: ACK
        sendAcknowledge(Definitions.REMOTEDOWNLOAD_REQUEST_PACKAGE_SERVER, sequenceNr);
    }

    //endregion

    //region Helpers

    private byte getTimeZonePhone() {
        // Whole hours plus 12, so negative zones fit an unsigned range: UTC+1 gives 13 and UTC-5
        // gives 7. UTC+5:30 truncates to 17, and results below 0 become 0. getRawOffset leaves
        // daylight saving out.
        int hours = (TimeZone.getDefault().getRawOffset() / 1000 / 3600) + 12;
        return (byte) (hours < 0 ? 0 : hours);
    }

    /**
     * Returns an empty string for an empty list. Up to 100 bytes are all listed; for 150 bytes it
     * lists the first 100, then " ... 50 more.".
     */
    private static String getHexString(ArrayList<Byte> abData) {
        StringBuilder res = new StringBuilder();
        if (!abData.isEmpty()) {
            for (int i = 0; i < abData.size(); i++) {
                if (i >= 100) {
                    res.append(" ... ").append(abData.size() - i).append(" more.");
                    break;
                }
                // Each byte becomes two lower-case hex digits. Adding 0x100 forces three digits
                // and substring(1) drops the first, so 5 gives "05" and -1 gives "ff". Every entry
                // ends with ", ".
                res.append("0x").append(Integer.toString((abData.get(i) & 0xff) + 0x100, 16).substring(1)).append(", ");
            }
        }
        return res.toString();
    }

    private byte getInvertedByte(byte cByte) {
        // Bitwise complement used as package trailer: 6 becomes -7, byte 0xF9, and -54 becomes 53.
        return (byte) ~cByte;
    }

    private byte getSignalStrengthGSM() {
        // Fixed value sent in the Initialization package; no signal is measured.
        return 50;
    }

    //endregion

    //region Callback classes

    public static class TanksCallback implements Callback {

        /**
         * Needed for logging and for JsonTanks, since the callback runs outside the socket thread.
         */
        private final Context context;

        TanksCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(context, LogType.JSON, e);
        }

        /**
         * Parses the body as a JSON object and hands it to JsonTanks.handleResponseArray with
         * true. JSON errors are logged, and an IOException from reading the body propagates to the
         * HTTP client.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            //Get string
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());
                JsonTanks jsonTanks = new JsonTanks(context);
                jsonTanks.handleResponseArray(jsonObject, true);
            } catch (JSONException e) {
                XLog.e(context, LogType.JSON, e);
            }
        }
    }

    //endregion
}
