package ch.dornevik.xmobile.threads.socket;

import android.content.Context;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.ErrorMessageTable;
import ch.dornevik.xmobile.databasehandler.GPSLocationTable;
import ch.dornevik.xmobile.databasehandler.LoginTable;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderStateTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.TimerecordingTable;
import ch.dornevik.xmobile.databasehandler.model.ErrorMessageModel;
import ch.dornevik.xmobile.databasehandler.model.GPSLocationModel;
import ch.dornevik.xmobile.databasehandler.model.LoginModel;
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderStateModel;
import ch.dornevik.xmobile.databasehandler.model.TimerecordingModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.message.enums.AttachmentState;
import ch.dornevik.xmobile.module.message.enums.MessageState;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;
import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

/**
 * Drives the device side of the socket protocol. Every outgoing package is framed the same way:
 * type byte, acknowledge byte, payload, then the inverted type byte as trailer. The local row is
 * deleted or marked only after the server acknowledges it, so an unacknowledged package is built
 * again on a later cycle.
 */
public class ProtocolHandler extends SocketHandler {

    private static final String TAG = "ProtocolHandler";
    /**
     * Static, so deactivate() or closeSocket() on any instance stops the loop of every running
     * handler. A new instance sets it back to true.
     */
    private static boolean _activated = true;
    private long lastKeepAliveTime = 0L;
    private String protocolVersionToSpeak = "";
    private boolean initSuccessful = false;
    private final Context context;

    public ProtocolHandler(Context context) {
        super(context);
        this.context = context;
        _activated = true;
    }

    /**
     * Also clears the logged-in vehicle number, so the next session starts without a login.
     */
    public static void deactivate(){
        Login.setVehicleNr(0);
        _activated = false;
    }

    /**
     * The order is required: the socket must be open before the initialization package, and the
     * loop only returns once the handler is deactivated or an exception escapes.
     */
    public void startProtocol() throws Exception {
        startSocket();
        sendInitializationPackage();
        waitForData();
    }

    @Override
    public void closeSocket(){
        super.closeSocket();
        _activated = false;
    }

    private void waitForData() throws Exception {
        while (_activated){
            byte packageNumber;
            // Nothing is sent before initialization succeeds, because several packages depend on
            // the negotiated protocol version.
            if(initSuccessful){checkOutgoingData();}
            try{
                packageNumber = readByteIfExists();
                analysePackage(packageNumber);
            } catch (SocketTimeoutException ex){
                // A read timeout is ignored unless the timeout flag is set, so an idle connection
                // just goes on polling.
                if(timeout){
                    throw ex;
                }
            }
            // Polls every 2 seconds. The check avoids a final sleep after deactivation.
            if (_activated){Thread.sleep(2000);}
        }
    }

    /**
     * Sends at most one batch or record of each kind per cycle, in this fixed order. An exception
     * from any step leaves the rest for a later cycle and propagates out of waitForData.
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

    private void getGpsLocations() throws Exception {
        GPSLocationTable gpsLocationTable = new GPSLocationTable(context);
        List<GPSLocationModel> locationModels = gpsLocationTable.getLocations(50);

        // Null and empty lists both mean there is nothing to send.
        if(locationModels == null || locationModels.isEmpty()){return;}

        sendGPSLocationsPackage(locationModels);
    }

    private void sendGPSLocationsPackage(List<GPSLocationModel> locations) throws Exception {
        bufferClear();
        addByte((byte) 1);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        long startTime = locations.get(0).getTimestamp();
        addDateTime(Helper.getCalFromMillis(startTime, TimeZone.getTimeZone("UTC")));
        // The count is one byte, so a list longer than 127 entries would wrap to a negative value.
        // getGpsLocations asks for 50.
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
                // Coordinates go out as integer millionths of a degree, e.g. 47.5 becomes
                // 47500000. With the knots factor below, a speed of 10 becomes 19 after
                // truncation.
                latitude = (int)(location.getLatitude()*1000000);
                longitude = (int)(location.getLongitude()*1000000);
                // In seconds. The first entry is always 0; fixes 5000 ms apart give 5.
                dTime = (int)((time - startTime)/1000);
                direction = (short)location.getDirection();
                //speed converted to knots
                speed = (short)(location.getSpeed()*3.6f/1.852f);
            }
            catch (Exception e){
                dTime = 0;
                latitude = 0;
                longitude = 0;
                direction = 0;
                speed = 0;
            }

            //discard values out of range
            if(direction < 0 || direction > 360){ direction = 0; }
            // Out-of-range values are sent as 0 rather than dropping the location, so the entry
            // count stays correct.
            if(speed < 0 || speed > 999){ speed = 0; }

            //time differences are relative to the previous location
            startTime = time;

            // Variable-length encoding, so short gaps between fixes take fewer bytes.
            byte[] dTimeAs7BitCode = getBytesAs7BitCode(dTime);
            addByteArray(dTimeAs7BitCode);

            addByte((byte)0);
            addInt32(latitude);
            addInt32(longitude);
            addInt16(direction);
            addInt16(speed);
        }
        // The inverted type byte closes the frame.
        addByte(getInvertedByte((byte) 1));
        sendBuffer();
        setWaitTimeout((byte) 1);
        XLog.i(context, LogType.SOCKET, "Paket GPS (1) gesendet", getHexString(getBuffer()));

        if(waitForAcknowledge((byte) 1, acknowledgeByte)){
            socketTimeout.cancel();
            // Deletes exactly the rows that were sent. Without an acknowledge they stay and are
            // sent again.
            new GPSLocationTable(context).delete(locations);
            XLog.i(context, LogType.SOCKET, "Paket GPS (1) quittiert");
        }
    }

    private void getErrorMessages() throws Exception {
        ErrorMessageTable errorMessageTable = new ErrorMessageTable(context);
        List<ErrorMessageModel> errorMessageModels = errorMessageTable.getErrorMessages(50);

        if(errorMessageModels == null || errorMessageModels.isEmpty()){return;}

        sendErrorMessagePackage(errorMessageModels);
    }

    private void sendErrorMessagePackage(List<ErrorMessageModel> errorMessages) throws Exception {
        // One byte, like the GPS count. The loop index is compared against this same byte, so
        // count and entries always agree.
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
                time = Helper.getCalFromMillis(System.currentTimeMillis(), TimeZone.getTimeZone("UTC"));
                text = "Ungueltige Fehlermeldung!";
            }

            addDateTime(time);
            addString(text);
        }
        addByte(getInvertedByte((byte) 11));
        sendBuffer();
        setWaitTimeout((byte) 11);
        // Only the text of the last message in the batch is logged.
        XLog.i(context, LogType.SOCKET, "Paket ErrorMessage (11) gesendet", text);

        if(waitForAcknowledge((byte) 11, acknowledgeByte)){
            socketTimeout.cancel();
            new ErrorMessageTable(context).delete(errorMessages);
            XLog.i(context, LogType.SOCKET, "Paket ErrorMessage (11) quittiert");
        }
    }

    private void getLoginPackage() throws Exception {
        LoginTable loginTable = new LoginTable(context);
        LoginModel loginModel = loginTable.getFirst();

        if(loginModel == null){return;}
        sendLoginPackage(loginModel);
    }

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
            // The login result follows the acknowledge on the same stream and must be read before
            // anything else.
            byte loginResult = readByte();
            // Only 0 stores the vehicle number. 1 and 2 clear the remembered vehicle, and any
            // other value leaves the last result unchanged. The login row is deleted in every
            // case.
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
            new LoginTable(context).delete(loginModel);
            XLog.i(context, LogType.SOCKET, "Paket Login (9) quittiert");
            BroadcastHandler.fireLoginChangedEvent();
        }
    }

    private void getTimerecordingPackage() throws Exception {
        TimerecordingTable timerecordingTable = new TimerecordingTable(context);
        TimerecordingModel model = timerecordingTable.getOldest();

        // A record without a timestamp is skipped and stays in the table.
        if(model == null || model.getTimestamp() == 0){return;}

        sendTimerecordingPackage(model);
    }

    private void sendTimerecordingPackage(TimerecordingModel timerecording) throws Exception {
        bufferClear();
        addByte((byte) 10);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addDateTime(Helper.getCalFromMillis(timerecording.getTimestamp(), TimeZone.getTimeZone("UTC")));
        addByte((byte) timerecording.getTimeType().getValue());
        addInt32(timerecording.getProjectNr());

        // Optional fields are appended in this code order, not in version order, and the server
        // must read them in the same sequence.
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
            // Older servers send an extra byte and string after the acknowledge. They must be
            // consumed so the next read starts at a package boundary.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) < Definitions.getVersionAs16Bit("1.01.15")) {
                readByte();
                readString();
            }
            new TimerecordingTable(context).delete(timerecording);
            XLog.i(context, LogType.SOCKET, "Paket TimeRecording (10) quittiert");
        }
    }

    private void getMessagePackage() throws Exception {
        MessageTable messageTable = new MessageTable(context);
        MessageModel model = messageTable.getMessageWithState(MessageState.SENDING);
        if(model == null){return;}
        sendMessagePackage(model);
    }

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
            // The server assigns the message number. Attachments refer to it, which is why they
            // wait for SENT.
            int messageNr = readInt32();
            messageModel.setNr(messageNr);
            messageModel.setState(MessageState.SENT);
            new MessageTable(context).update(messageModel);
            XLog.i(context, LogType.SOCKET, "Paket Message (2) quittiert");
        }
    }

    private void getMessageAttachmentPackage() throws Exception {
        MessageAttachmentTable table = new MessageAttachmentTable(context);
        MessageAttachmentModel model = table.getNextAttachmentToSend();
        MessageModel message = null;
        if(model != null){
            message = new MessageTable(context).get(model.getMessageId());
        }
        if(model == null || message == null){return;}
        // Attachments are sent only after their message was acknowledged, so getNr() holds the
        // server number.
        if (message.getState() != MessageState.SENT) {
            return;
        }
        // After 10 attempts the attachment is dropped instead of blocking the queue.
        if(model.getNumberOfSendingAttempts() >= 10){
            XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (13) wurde nach 10 Sendeversuchen gel\u00f6scht", "Message: " + message.getNr() + " " + message.getSubject() + " / Attachment: " + model.getName());
            new MessageAttachmentTable(context).delete(model);
        }
        else{
            sendMessageAttachmentPackage(model, message);
        }
    }

    private void sendMessageAttachmentPackage(MessageAttachmentModel attachmentModel, MessageModel messageModel) throws Exception {
        // The attempt is counted and stored before sending, so a send that throws still counts
        // towards the limit.
        attachmentModel.setNumberOfSendingAttempts(attachmentModel.getNumberOfSendingAttempts() + 1);
        new MessageAttachmentTable(context).update(attachmentModel);

        bufferClear();
        addByte((byte) 13);

        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addInt32(messageModel.getNr());
        File file = new File(FileHandler.getAttachmentsDir(context), attachmentModel.getName());
        addString(file.getName());

        //file length as 7-bit code, followed by the file content
        int fileLength = (int)file.length();
        // The file length is cast to int, so files above 2 GB would not be encoded correctly.
        byte[] fileLengthAs7BitCodeArray = getBytesAs7BitCode(fileLength);
        addByteArray(fileLengthAs7BitCodeArray);

        //adds whole file as byte array
        byte[] fileBytes = FileUtils.readFileToByteArray(file);
        // The whole file is read into memory and sent in one buffer.
        addByteArray(fileBytes);

        addByte(getInvertedByte((byte) 13));
        sendBuffer();
        setWaitTimeout((byte) 13);
        XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (13) gesendet", file.getName());

        // Waits for server response packet
        if(waitForAcknowledge((byte) 13, acknowledgeByte)){
            socketTimeout.cancel();
            attachmentModel.setState(AttachmentState.SENT);
            new MessageAttachmentTable(context).update(attachmentModel);
            XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (13) quittiert");
        }
    }

    private void getOrderCopyPackage() throws Exception {
        OrderTable orderTable = new OrderTable(context);
        OrderModel order = orderTable.getOrderToSend();

        if(order == null){
            return;
        }

        // Servers below 1.01.03 do not handle this package. The order stays queued.
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) < Definitions.getVersionAs16Bit("1.01.03")) {
            return;
        }

        sendOrderCopyPackage(order);
    }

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
            int nr = readInt32();
            // A number of 0 or below means the server refused the copy, and the local order is
            // then removed.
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

    private void getAuftragStatusPackage() throws Exception {
        OrderStateTable orderStateTable = new OrderStateTable(context);
        OrderStateModel statusModel = orderStateTable.getNextStateToSend();

        if(statusModel == null){
            return;
        }
        sendAuftragStatusPackage(statusModel);
    }

    private void sendAuftragStatusPackage(OrderStateModel stateModel) throws Exception {
        bufferClear();
        addByte((byte) 14);
        byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(acknowledgeByte);
        addInt32(stateModel.getOrderNr());
        addByte((byte)stateModel.getState().getValue());

        // Timestamp and ride only from 1.01.06, GPS data only from 1.02.00, matching the fields
        // the server expects.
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
            stateModel.setSent(true);
            new OrderStateTable(context).update(stateModel);
            XLog.i(context, LogType.SOCKET, "Paket OrderState (14) quittiert");
        }
    }

    private void getOrderFilePackage() throws Exception {
        OrderFileTable orderFileTable = new OrderFileTable(context);
        OrderFileModel orderFileModel = orderFileTable.getToSend();

        // Nothing is sent when no file is pending.
        if(orderFileModel == null){return;}
        sendOrderFilePackage(orderFileModel);
    }

}
