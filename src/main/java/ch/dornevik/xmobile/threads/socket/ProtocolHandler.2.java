package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.DispoFileTable;
import ch.dornevik.xmobile.databasehandler.DispoStationStateTable;
import ch.dornevik.xmobile.databasehandler.OrderAddTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.RemotedownloadRequestTable;
import ch.dornevik.xmobile.databasehandler.RemotedownloadResultTable;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoStationStateModel;
import ch.dornevik.xmobile.databasehandler.model.OrderAddModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadRequestModel;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadResultModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLResult;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Builds and sends the device-to-server packets. Every frame has the same shape: a type byte, an
 * acknowledge byte, the payload, and then getInvertedByte of the type byte to close it. The peer
 * reads fields by position, so each version check below decides whether a field exists. A new
 * field must go at the same position, behind a check on the version that introduced it.
 */
public class ProtocolHandler extends SocketHandler {

    private static final String TAG;
    private String protocolVersionToSpeak = "";
    private final Context context;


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
                    // Below 1.03.02 the record is deleted, not kept, so a delivery receipt made
                    // while talking to an older peer is never sent later.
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

        // A DELETE entry needs no file on disk. For any other action, a missing file cannot be
        // sent, so the record is dropped and an error is broadcast instead of retrying on every
        // pass. file also stays null for file types not handled in the switch above.
        if (orderFile.getAction() != FileAction.DELETE && (file == null || !file.exists())) {
            new OrderFileTable(context).delete(orderFile);
            BroadcastHandler.fireSocketErrorMessage(context, TAG + " -> sendOrderFilePackage() -> File zu Auftrag " + orderFile.getOrderNr() + " wurde nicht gefunden, deshalb wurde Record gelöscht!", true);
            return;
        }

        // Nur bei Protokollversion >= 1.01.01 senden
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.01")) {
            // Paket für Socket zusammenbauen
            bufferClear();
            super.addByte((byte) -54);
            // The acknowledge byte goes to waitForAcknowledge along with the type byte, so the
            // reply can be matched to this particular packet.
            byte acknowledgeByte = Definitions.getNextAcknowledgeByte();
            super.addByte(acknowledgeByte);
            super.addInt32(orderFile.getOrderNr());
            super.addByte((byte) orderFile.getFileType().getValue());
            super.addByte((byte) orderFile.getAction().getValue());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.00"))
                super.addString(orderFile.getNote());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.10"))
                super.addBoolean(orderFile.getNote().contains("orderFinish"));
            super.addString(Objects.requireNonNull(file).getName());
            if (orderFile.getAction() != FileAction.DELETE) {
                // The length prefix is the file size encoded by getBytesAs7BitCode, followed by
                // the raw bytes. The whole file is read into memory first.
                super.addByteArray(getBytesAs7BitCode((int) file.length()));
                super.addByteArray(FileUtils.readFileToByteArray(file));
            } else {
                // A DELETE still sends a zero length prefix and an empty body, so the frame layout
                // is the same for every action.
                super.addByteArray(getBytesAs7BitCode(0));
                super.addByteArray(new byte[]{});
            }
            super.addByte(getInvertedByte((byte) -54));
            super.sendBuffer();

            // Auf Quittung warten
            super.setWaitTimeout((byte) -54);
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
                    new OrderFileTable(context).update(orderFile);
                }
                XLog.i(context, LogType.SOCKET, "Paket OrderFile (-54) quittiert");
            }
        }
    }

    /**
     * Only the first pending OrderAdd is sent per call, and it is deleted only after
     * acknowledgment. The others wait for later calls.
     */
    private void getOrderAddPackage() throws Exception {
        List<OrderAddModel> orderAdds = new OrderAddTable(context).getAll();
        if (!orderAdds.isEmpty())
            sendOrderAddPackage(orderAdds.get(0));
    }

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
            // The trailer number exists from 1.04.11 and the person number from 1.04.13. Both sit
            // between the vehicle number and the dates.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.11"))
                super.addInt32(orderAdd.getTrailerNr());
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.13"))
                super.addInt32(orderAdd.getPersonNr());
            // All three timestamps are sent as UTC calendars, whatever the device time zone is.
            super.addDateTime(Helper.getCalFromMillis(orderAdd.getDate(), TimeZone.getTimeZone("UTC")));
            super.addDateTime(Helper.getCalFromMillis(orderAdd.getTimeFrom(), TimeZone.getTimeZone("UTC")));
            super.addDateTime(Helper.getCalFromMillis(orderAdd.getTimeTo(), TimeZone.getTimeZone("UTC")));
            super.addString(orderAdd.getContactName());
            super.addString(orderAdd.getContactPhone());
            super.addString(orderAdd.getNote());
            // The send-to-device flag exists only from 1.04.13 and comes before the pro mobile
            // card flag.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.13"))
                super.addBoolean(orderAdd.isSendToDevice());
            super.addBoolean(orderAdd.isProMobileCard());
            super.addInt32(orderAdd.getCustomerNr());
            super.addInt32(orderAdd.getConstructionAreaId());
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
                // The per-skip material flag is part of each entry only from 1.04.07.
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.07"))
                    super.addBoolean(orderSkip.isMaterialToCustomer());
            }

            super.addByte(getInvertedByte((byte) 38));
            super.sendBuffer();

            // Auf Quittung warten
            super.setWaitTimeout((byte) 38);
            XLog.i(context, LogType.SOCKET, "Paket OrderAdd (38) gesendet", getHexString(getBuffer()));
            if (waitForAcknowledge((byte) 38, acknowledgeByte)) {
                // From 1.05.03 on, the acknowledgment carries a message string. It must be read
                // before the next packet. A non-empty message is shown as an error, but the
                // OrderAdd is still deleted afterwards.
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

    private void getDispoFilePackage() throws Exception {
        DispoFileModel dispoFile = new DispoFileTable(context).getToSend();
        if (dispoFile != null)
            sendDispoFilePackage(dispoFile);
    }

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
        // This follows the same rule as for order files: only a DELETE may go ahead without its
        // file on disk.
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
            // The note is sent from 1.03.01 here, a different threshold from the 1.03.00 used for
            // order files.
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
            // Once acknowledged, signatures and deletions are removed. Attachments stay and are
            // marked RECEIVED.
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
                    new DispoFileTable(context).update(dispoFile);
                }
                XLog.i(context, LogType.SOCKET, "Paket DispoFile (-52) quittiert");
            }
        }
    }

    private void getDispoStationStatePackage() throws Exception {
        DispoStationStateModel dispoStationState = new DispoStationStateTable(context).getNextStateToSend();
        // The version gate sits here rather than in the send method. Below 1.01.10 the state stays
        // unsent and is offered again on every call.
        if (dispoStationState != null && Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.10")) {
            sendDispoStationStatePackage(dispoStationState);
        }
    }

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

    private void getRemotedownloadRequestPackage() throws Exception {
        RemotedownloadRequestModel rdlRequest = new RemotedownloadRequestTable(context).getOpenRequest();
        if (rdlRequest != null) {
            // Nur bei Protokollversion >= 1.01.11 senden
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.11"))
                sendRemotedownloadRequestPackage(rdlRequest);
            else {
                // >> Paket wird als "gesendet" markiert damit es übersprungen wird
                rdlRequest.setDays(90);
                rdlRequest.setTimestampReceived(System.currentTimeMillis());
                new RemotedownloadRequestTable(context).update(rdlRequest);
            }
        }
    }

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
        if (rdlResult != null && Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.07"))
            sendRemotedownloadResultPackage(rdlResult);
    }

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
            // Below 1.01.11 the frame holds no result, type, info or timestamp, only the optional
            // file part.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.11")) {
                super.addInt32(fileRecord.getResult().getValue());
                super.addInt32(fileRecord.getType().getValue());
                super.addString(fileRecord.getInfo());
                super.addDateTime(Helper.getCalFromMillis(fileRecord.getTimestamp(), TimeZone.getTimeZone("UTC")));
                // This flag tells the peer whether a file part follows. It must use the same
                // condition as the check below.
                super.addBoolean(!fileRecord.getFileName().isEmpty());
            }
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
                // The record and the file are removed only after acknowledgment. A failed file
                // delete is logged, but the record is already gone.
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
     * Gets a client-credentials token with OkHttp, then passes the file and record to
     * SendRemotedownloadResultToVialoApi. That call runs on the OkHttp callback thread, not the
     * socket thread. A network failure or a non-2xx status is only logged and nothing is retried
     * here.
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

        client.newCall(authenticationRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLog.e(context, LogType.SOCKET, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The response body can be read only once. string() consumes it, and
                        // close() then releases the connection.
                        JSONObject json = new JSONObject(Objects.requireNonNull(response.body()).string());
                        response.body().close();

                        SendRemotedownloadResultToVialoApi(file, fileRecord, json.getString("access_token"));
                    } else
                        throw new IOException("Vialo Authentifizierung fehlgeschlagen. Code: " + response.code());
                } catch (IOException e) {
                    XLog.e(context, LogType.RDL, e.getMessage());
                } catch (Exception e) {
                    XLog.e(context, LogType.RDL, e);
                }
            }
        });
    }
}
