package ch.dornevik.xmobile.threads.socket;

import android.content.Context;
import android.util.Log;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.AbsenceTable;
import ch.dornevik.xmobile.databasehandler.ConstructionAreaTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.AbsenceModel;
import ch.dornevik.xmobile.databasehandler.model.ConstructionAreaModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.StatePackageModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.absence.enums.AbsenceState;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

/**
 * Builds outgoing socket packets and sends them. Each packet consists of a type byte, a fresh
 * acknowledge byte, the payload and the inverted type byte. The matching state package is deleted
 * only after the server acknowledges with that same byte. If no acknowledge arrives, the package
 * stays stored and can be sent again.
 */
public class ProtocolHandler extends SocketHandler {

    private final Context context;
    /**
     * Optional fields are included by comparing this value against the protocol version that
     * introduced each field.
     */
    private String protocolVersionToSpeak = "";

    private void sendOrderEffortsPackage(final StatePackageModel statePackage) throws Exception {
        OrderModel order = new OrderTable(context).get(statePackage.getState());

        // The state refers to an order that no longer exists, so the package can never be built.
        // It is dropped so that it does not stay queued.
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

        // The date sent is the state package's timestamp, not a time from the order. It is
        // converted in UTC.
        Calendar cal = Helper.getCalFromMillis(statePackage.getTimestamp(), TimeZone.getTimeZone("UTC"));

        addDateTime(cal);
        // The count is cast to a byte, so only the low 8 bits are sent. For example, 300 efforts
        // would be announced as 44.
        addByte((byte) orderEfforts.size());
        for (OrderEffortModel orderEffort : orderEfforts) {
            addInt32(orderEffort.getIdServer());

            addInt16((short) orderEffort.getPositionNr());
            addInt32(orderEffort.getNr());
            addString(orderEffort.getTitle());
            addString(orderEffort.getUnit());
            addString(orderEffort.getAdditionalText());
            addFloat(orderEffort.getQuantity());  // Menge

            // Fields are appended in wire order, and each version check must stay at its current
            // position. The receiver reads fields only if it knows them for the negotiated
            // version, so moving a block changes how every later field is parsed.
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
        // The inverted type byte closes the packet.
        addByte(getInvertedByte((byte) -53));

        sendBuffer();
        setWaitTimeout((byte) -53);
        XLog.i(context, LogType.SOCKET, "Paket OrderEfforts (-53) gesendet", getHexString(getBuffer()));

        // Without an acknowledge, the state package is kept for a later attempt.
        if (waitForAcknowledge((byte) -53, acknowledge)) {
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderEfforts  (-53) quittiert");
        }
    }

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

            // The signature flags and the note are sent only from 1.02.14. The 1.03.01, 1.05.02
            // and 1.06.00 fields are nested inside that block and come before the note.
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

        // This field sits after the 1.05.10 block even though its version is lower. The wire order
        // is fixed by position, not by version number, so do not sort these blocks.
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
                // Orders of type "m" start with the skip count. All other types start with the
                // number of movements. The fields after that are the same in both branches.
                if (order.getType().equalsIgnoreCase("m")) {
                    addInt16((short)order.getNumberOfSkips());
                    addFloat(order.getOrderQuantity1023()); // Total Verploembar inc. BV
                    if(Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.08")) {
                        addFloat(order.getOrderQuantityTotal1023());  // Total Verploembar
                    }
                    List<OrderEffortModel> arrayOrderEffort = new OrderEffortTable(context).get(order);
                    // Only the first effort's quantity is sent. When the order has no efforts, 0
                    // is sent.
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

                // Only protocol 1.01.00 and 1.01.01 carry these two fixed placeholder values. From
                // 1.01.02 onward they are left out and the delivery note number takes their place.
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
            // From 1.03.15 the acknowledge reply also carries an Int32 skip location id. It must
            // be read here so that it is consumed from the reply, and it is stored on the local
            // skip.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.15")) {
                orderSkip.setSkipLocationId(readInt32());
                new OrderSkipTable(context).update(orderSkip);
            }
            socketTimeout.cancel();
            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket OrderSkips (35) quittiert");
        }
    }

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

        // This flag exists from 1.03.01 and is written between the two older flags and the note.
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

    private void sendConstructionAreaRequestPackage(final StatePackageModel statePackage) throws Exception {
        bufferClear();
        addByte((byte) 30);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung

        // For this packet the state holds the station id. It is used as the customer number of the
        // areas received.
        int stationId = statePackage.getState();
        addInt32(stationId);

        addByte(getInvertedByte((byte) 30));

        sendBuffer();
        setWaitTimeout((byte) 30);
        XLog.i(context, LogType.SOCKET, "Paket ConstructionAreasRequest (30) gesendet", getHexString(getBuffer()));

        if (waitForAcknowledge((byte) 30, acknowledge)) {
            socketTimeout.cancel();
            ConstructionAreaTable constructionAreaTable = new ConstructionAreaTable(context);
            // Existing areas of this customer are removed before the reply is read. If reading
            // stops partway, only the areas read so far remain, and the state package is kept so
            // that the request is sent again.
            constructionAreaTable.deleteAllOfCustomer(stationId);

            // The count and the eight fields per area follow the acknowledge in exactly this
            // order. Each area is tied to the station id that was sent, not to a value from the
            // reply.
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

            // The event is fired only after all areas of the reply have been inserted.
            BroadcastHandler.fireConstructionAreasReceivedEvent(context, stationId);

            new StatePackageTable(context).delete(statePackage);
            XLog.i(context, LogType.SOCKET, "Paket ConstructionAreasRequest (30) quittiert");
        }
    }

    private void getAbsencePackage() throws Exception {
        List<AbsenceModel> absences = new AbsenceTable(context).getWithState(AbsenceState.SENDING);

        // For protocols older than 1.00.12, nothing is sent and the absences keep the SENDING
        // state.
        for (AbsenceModel absence : absences) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.00.12")) {
                sendAbsencePackage(absence);
            }
        }
    }

    private void sendAbsencePackage(final AbsenceModel absence) throws Exception {
        bufferClear();
        addByte((byte) 27);
        byte acknowledge = Definitions.getNextAcknowledgeByte();
        addByte(acknowledge);  // Quittung
        addInt16((short) absence.getDriverNr());
        addInt16((short) absence.getTimeType());

        Calendar cal = Helper.getCalFromMillis(absence.getStart(), TimeZone.getTimeZone("UTC"));
        addDateTime(cal);
        // The same UTC calendar is reused for the end time, so both dates use the same zone.
        cal.setTimeInMillis(absence.getEnd());
        addDateTime(cal);
        addBoolean(absence.isTimeExists());
        addString(absence.getNote());

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.14")) {
            File absenceFilesDir = FileHandler.getAbsencesFilesDir(context, (int) absence.getId());
            // listFiles() returns null when the path is not a readable directory. requireNonNull
            // then throws, and the absence is not sent.
            ArrayList<File> allFiles = new ArrayList<>(Arrays.asList(Objects.requireNonNull(absenceFilesDir.listFiles())));

            addInt32(allFiles.size());
            for (File file : allFiles) {
                addString(file.getName());
                // Each file's length is written before its bytes, using the encoding returned by
                // getBytesAs7BitCode.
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
            int nr = readInt32();
            // A positive number is the server's number for this absence and marks it ADDED. Any
            // other value deletes the local row instead.
            if (nr > 0) {
                absence.setNr(nr);
                absence.setState(AbsenceState.ADDED);
                new AbsenceTable(context).update(absence);
            } else {
                new AbsenceTable(context).delete(absence.getId());
            }

            // The attachment directory is removed after every acknowledged send, whichever branch
            // ran above.
            File absenceFiles = FileHandler.getAbsencesFilesDir(context, (int) absence.getId());
            FileHandler.deleteDirectory(absenceFiles);

            BroadcastHandler.fireAbsencesChangedEvent();
            XLog.i(context, LogType.SOCKET, "Paket Absence (27) quittiert");
        }
    }

    private void getExpensePackage() throws Exception {
        List<ExpenseModel> expenses = new ExpenseTable(context).getSendToServer();

        for (ExpenseModel expense : expenses) {
            // For protocols older than 1.02.04, no expense is sent.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.04")) {
                sendExpensePackage(expense);
            }
        }
    }

}
