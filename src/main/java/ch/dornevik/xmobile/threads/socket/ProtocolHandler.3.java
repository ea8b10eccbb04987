package ch.dornevik.xmobile.threads.socket;

import android.content.Context;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemControlTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.RemotedownloadResultTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.StorageMovementTable;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadResultModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.databasehandler.model.StorageMovementModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds the outgoing binary packets on top of SocketHandler's buffer and sends them. Every frame
 * has the same layout: type byte, acknowledge byte, payload, and the inverted type byte at the
 * end. The stored row is deleted or marked as sent only after the matching acknowledge.
 */
public class ProtocolHandler extends SocketHandler {
    //region Variablen
    private String protocolVersionToSpeak = "";
    private final Context context;
    //endregion

    //region Private Methoden

    private void SendRemotedownloadResultToVialoApi(final File file, final RemotedownloadResultModel fileRecord, final String token) {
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

                        // The row is already gone at this point, so a file that cannot be deleted
                        // stays on disk with no record pointing at it.
                        boolean deleted = file.delete();
                        if (!deleted) {
                            XLog.e(context, LogType.RDL, "DDD File '" + file.getName() + "' konnte nicht gelöscht werden");
                        }
                    } else {
                        // A non-2xx answer is turned into an IOException so that it is logged by
                        // the first catch below; the row and the file are kept.
                        throw new IOException("DDD File konnte nicht an Vialo übermittelt werden. Code: " + response.code());
                    }
                } catch (IOException e) {
                    XLog.e(context, LogType.RDL, e.getMessage());
                } catch (Exception e) {
                    XLog.e(context, LogType.RDL, e);
                }
            }
        });
    }

    /**
     * At most one ride is sent per call. Servers older than 1.01.06 get nothing, and the ride
     * stays pending.
     */
    private void getOrderRidePackage() throws Exception {
        OrderRideTable orderRideTable = new OrderRideTable(context);
        OrderRideModel orderRideModel = orderRideTable.getToSend();

        if (orderRideModel != null) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.06")) {
                sendOrderRidePackage(orderRideModel);
            }
        }
    }

    /**
     * The buffer is cleared first, because it still holds the previous packet, and getBuffer is
     * read again afterwards for the log.
     */
    private void sendOrderRidePackage(OrderRideModel model) throws Exception {
        bufferClear();

        OrderRideTable orderRideTable = new OrderRideTable(context);

        byte nextAcknowledgeByte;

        addByte((byte) 32);
        // The acknowledge byte is taken once and kept, because the server has to echo this same
        // value for the packet to count as acknowledged.
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        addInt32(model.getOrderNr());
        addInt32(model.getNr());
        // All timestamps are stored as milliseconds and written as UTC calendar values,
        // independent of the device time zone.
        addDateTime(Helper.getCalFromMillis(model.getStartTime(), TimeZone.getTimeZone("UTC")));
        addDateTime(Helper.getCalFromMillis(model.getEndTime(), TimeZone.getTimeZone("UTC")));
        addFloat(model.getQuantity());
        addString(model.getDeliveryNoteNr());

        // Version-gated fields are appended in ascending version order, so the server's parser
        // sees them in the layout of the protocol version it speaks. New fields belong at the end,
        // before the trailer byte.
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.12")) {
            addString(model.getNote());
        }

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.01")) {
            addInt32(model.getOrderEffortServerId());
        }
        // Every packet ends with the inverted form of its own type byte, so the receiver can check
        // where the frame ends.
        addByte(getInvertedByte((byte) 32));

        sendBuffer();
        // The wait timeout is armed right after sending, and it is cancelled only once an
        // acknowledge arrives.
        setWaitTimeout((byte) 32);

        XLog.i(context, LogType.SOCKET, "Paket OrderRide (32) gesendet", getHexString(getBuffer()));

        // The row is marked as sent only after the server acknowledges with this acknowledge byte.
        // Without an acknowledge the row stays unsent and is offered again later.
        if (waitForAcknowledge((byte) 32, nextAcknowledgeByte)) {
            socketTimeout.cancel();

            model.setSentToServer(true);
            orderRideTable.update(model);
            XLog.i(context, LogType.SOCKET, "Paket OrderRide (32) quittiert");
        }
    }



    /**
     * Sends all times of an order in a single packet and deletes the state package once the server
     * has acknowledged it.
     */
    private void sendOrderTimesPackage(StatePackageModel statePackageModel) throws Exception {
        OrderTable orderTable = new OrderTable(context);
        OrderModel orderModel = orderTable.get(statePackageModel.getState());

        // The state field holds the order key. If the order no longer exists there is nothing to
        // report, so the state package is dropped instead of being kept.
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
        // The count goes out as a single byte and must match the number of entries the loop
        // writes; lists longer than 255 do not fit.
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
     * Sends all times of a dispo tour, one entry per station, in a single packet.
     */
    private void sendDispoTimesPackage(StatePackageModel statePackageModel) throws Exception {
        DispoTourTable dispoTourTable = new DispoTourTable(context);
        DispoTourModel dispoTourModel = dispoTourTable.getWithDispoTourId(statePackageModel.getState());

        // The state field holds the tour id. A missing tour drops the state package.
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

        // The count goes out as a single byte, so only the low 8 bits of the list size reach the
        // server; 300 entries would be sent as 44. The loop below still writes every entry.
        addByte((byte) dispoTimesModels.size());

        for (DispoTimesModel model : dispoTimesModels) {
            DispoTourStationTable dispoTourStationTable = new DispoTourStationTable(context);
            DispoTourStationModel dispoTourStationModel = dispoTourStationTable.getWithStationId(model.getStationId());

            // A missing station ends the method before anything is sent. The state package stays
            // in the table and is tried again on a later pass.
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
     * Sends every effort of a dispo order each time, not only the ones that changed.
     */
    private void sendDispoEffortsPackage(StatePackageModel statePackageModel) throws Exception {
        DispoOrderTable dispoOrderTable = new DispoOrderTable(context);
        DispoOrderModel dispoOrderModel = dispoOrderTable.getWithServerId(statePackageModel.getState());

        // The state field holds the dispo order server id. A missing order drops the state
        // package.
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
            // The position is sent as 16 bits, and values outside the short range wrap.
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

    /**
     * Sends the package item control of an order or of a dispo order, depending on where the state
     * package came from.
     */
    private void sendPackageItemControlPackage(StatePackageModel statePackageModel) throws Exception {
        int orderNr;
        List<OrderPackageItemControlModel> packageItemControlModels;

        // The additional info selects the origin; every value other than ORDER is treated as a
        // dispo order.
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

            // For dispo orders the server id takes the place of the order number in the packet.
            orderNr = dispoOrderModel.getServerId();

            OrderPackageItemControlTable orderPackageItemControlTable = new OrderPackageItemControlTable(context);
            packageItemControlModels = orderPackageItemControlTable.getAll(dispoOrderModel.getServerId(), OrderOrigin.DISPO_ORDER);
        }

        bufferClear();

        addByte((byte) -48);

        byte nextAcknowledgeByte;
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());

        addInt32(orderNr);

        addDateTime(Helper.getCalFromMillis(statePackageModel.getTimestamp(), TimeZone.getTimeZone("UTC")));

        // From 1.04.02 the raw additional info, which is the origin, is sent as well, so the
        // server can tell order and dispo numbers apart.
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.02")) {
            addInt32(statePackageModel.getAdditionalInfo());
        }

        // The count goes out as a single byte, so only the low 8 bits of the list size are sent.
        addByte((byte) packageItemControlModels.size());

        for (OrderPackageItemControlModel model : packageItemControlModels) {
            addInt32(model.getServerId());
            // The item number is sent as 16 bits, and values outside the short range wrap.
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

        if (storageMovementModel != null) {
            // Servers older than 1.01.13 get no storage movements, so the oldest movement stays in
            // the table.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.13")) {
                sendStorageMovementPackage(storageMovementModel);
            }
        }
    }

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

            // The movement is removed by id only after the acknowledge, so unacknowledged
            // movements are resent oldest first.
            storageMovementTable.delete(model.getId());
            XLog.i(context, LogType.SOCKET, "Paket StorageMovement (34) quittiert");
        }
    }

    /**
     * Only the first row of the state package table is handled per call, and its package type
     * picks the sender. A type gated by a protocol version the server does not yet speak is left
     * in the table untouched, and since getFirst picks that row again, it is offered again on
     * every pass until the server speaks that version.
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
                // Rows with a package type this switch does not know are reported and then
                // deleted, so they never reach the wire.
                default:
                    BroadcastHandler.fireSocketErrorMessage(context, "Undefined Package in StatusPackageTable", true);
                    statePackageTable.delete(statePackageModel);
                    break;
            }
        }
    }

    /**
     * Sends a roaming state together with the time it was recorded.
     */
    private void sendRoamingPackage(StatePackageModel statePackageModel) throws Exception {
        bufferClear();

        byte nextAcknowledgeByte;

        addByte((byte) 17);
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        // The roaming state is narrowed to one byte, so only its low 8 bits are sent.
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

    private void sendLesebestaetigungsPackage(StatePackageModel statePackageModel) throws Exception {
        bufferClear();

        byte nextAcknowledgeByte;

        addByte((byte) 12);
        addByte(nextAcknowledgeByte = Definitions.getNextAcknowledgeByte());
        // For read confirmations the state field is sent whole as Int32.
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
}
