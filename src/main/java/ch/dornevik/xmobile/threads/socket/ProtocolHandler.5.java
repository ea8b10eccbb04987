package ch.dornevik.xmobile.threads.socket;

import android.content.Context;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.AddressCoordinatesTable;
import ch.dornevik.xmobile.databasehandler.ExpenseTable;
import ch.dornevik.xmobile.databasehandler.TankTable;
import ch.dornevik.xmobile.databasehandler.WorkshopDamageTable;
import ch.dornevik.xmobile.databasehandler.model.AddressCoordinatesModel;
import ch.dornevik.xmobile.databasehandler.model.ExpenseModel;
import ch.dornevik.xmobile.databasehandler.model.TankModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonTanks;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.socket.enums.SocketState;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolHandler extends SocketHandler {

    private long            lastKeepAliveTime   = 0;

    private String			protocolVersionToSpeak 		= "";
    private boolean			initSuccessful				= false;

    private final Context context;

    public static class TanksCallback implements Callback {
        private final Context context;
        TanksCallback(Context context) {
            this.context = context;
        }
        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(context, LogType.JSON, e);
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // A missing body makes requireNonNull throw. An IOException from reading the body
                // propagates to OkHttp, while malformed JSON is only logged.
                JSONObject data = new JSONObject(Objects.requireNonNull(response.body()).string());
                new JsonTanks(context).handleResponseArray(data, true);
            } catch (JSONException e) {
                XLog.e(context, LogType.JSON, e);
            }
        }
    }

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

        // The attachment block only exists from protocol 1.02.05 on. Older servers would misread
        // the trailer if it were sent.
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.05")) {
            File dir = FileHandler.getExpensesFilesDir(context, (int)expense.getId());
            // File.listFiles returns null when the directory is missing, so requireNonNull aborts
            // the send with an exception rather than sending a count of zero.
            ArrayList<File> filenamesByteArray = new ArrayList<>(Arrays.asList(Objects.requireNonNull(dir.listFiles())));
            // The file count precedes the files. Each file is sent as name, length in 7-bit code,
            // then its raw bytes.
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

        // Every package is framed as type byte, acknowledge byte, payload, and the inverted type
        // byte as trailer.
        addByte(getInvertedByte((byte)36));
        sendBuffer();

        setWaitTimeout((byte)36);
        XLog.i(context, LogType.SOCKET, "Paket Expense (36) gesendet", "");
        boolean successful = waitForAcknowledge((byte)36, currentAcknowledgeByte);
        if (successful) {
            // The timeout armed by setWaitTimeout is cancelled only once a valid acknowledge
            // arrived. Otherwise it stays running.
            socketTimeout.cancel();
            // After the acknowledge the server appends the assigned expense number. A positive
            // number marks the record as sent. Zero or less drops the local record. The
            // attachments are deleted in both cases.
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

    private void getTankPackage() throws Exception {
        for (TankModel tank : new TankTable(context).getSendToServer()){
            // Below protocol 1.04.13 nothing is sent, and the tanks keep their send flag for a
            // later connection.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.13")) {
                sendTankPackage(tank);
            }
        }
    }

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
            // Attachments are kept only for tanks of the logged-in vehicle. Their tank list is
            // then fetched again over HTTP so the local data matches the server.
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

    private void getWorkshopDamagePackage() throws Exception {
        for (WorkshopDamageModel workshopDamage : new WorkshopDamageTable(context).getAllWithState(WorkshopDamageState.SENDING)) {
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.02")) {
                sendWorkshopDamagePackage(workshopDamage);
            }
        }
    }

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
            // Each repair type number is zero-padded to four digits and concatenated. For example,
            // 7 and 123 give "00070123".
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
            // The state moves from SENDING to RECEIVED, which removes the damage from the next
            // getAllWithState(SENDING) run.
            workshopDamage.setState(WorkshopDamageState.RECEIVED);
            new WorkshopDamageTable(context).update(workshopDamage);

            BroadcastHandler.fireWorkshopChangedEvent();
            XLog.i(context, LogType.SOCKET, "Paket WorkshopDamage (41) quittiert");
        }
    }

    private void getAddressCoordinatesPackage() throws Exception {
        for (AddressCoordinatesModel coordinates : new AddressCoordinatesTable(context).getNotInterimNav()){
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.14")) {
                sendAddressCoordinatesPackage(coordinates);
            }
        }
    }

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
            // Coordinates are deleted locally once acknowledged, so each is sent only once.
            new AddressCoordinatesTable(context).delete(coordinate);

            XLog.i(context, LogType.SOCKET, "Paket AddressCoordinates (42) quittiert");
        }
    }

    private void checkKeepAlive() throws Exception {
        // The interval is stored in seconds. For example, 30 becomes 30000 ms. Because
        // lastKeepAliveTime starts at 0, the first check always sends.
        long keepAliveTimeout = Settings.getIntervalKeepAlive(context) * 1000L;
        if (lastKeepAliveTime + keepAliveTimeout <= System.currentTimeMillis()) {
            sendKeepAlivePackage();
            setKeepAliveTimestamp();
        }
    }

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

    private void sendInitializationPackage() throws Exception
    {
        // This buffer is not cleared first, so it must be empty on entry. The package starts with
        // an extra byte 20 before type 6, but the trailer is only the inverted 6.
        addByte((byte)20);
        addByte((byte)6);
        byte currentAcknowledgeByte = Definitions.getNextAcknowledgeByte();
        addByte(currentAcknowledgeByte);

        // A device id of 0 means the server has not assigned one yet. Flag 1 is then followed by
        // the IMEI; otherwise flag 0 is followed by the id in 7-bit code.
        if (Settings.getDeviceId(context) == 0) {
            addByte((byte)1);
            addString(Settings.getIMEI(context));
        } else {
            addByte((byte)0);
            addByteArray(getBytesAs7BitCode(Settings.getDeviceId(context)));
        }

        addByte((byte)Settings.getGeraeteVersion(context));
        addByte((byte)Settings.getProfilVersion(context));
        addInt16(Definitions.getVersionAs16Bit(Helper.getAppVersionName(context)));
        addByte((byte)3);
        addByte(getTimeZonePhone());
        addBoolean(false);
        addByte(getSignalStrengthGSM());

        // This is the highest protocol version this client offers. The server replies with the
        // version to speak.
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
            byte result = readByte();
            // server time is read but not used
            readDateTime();
            switch (result) {
                case 0:
                    // Set only on result 0. Every versioned field and package gate in this class
                    // compares against this value, so it must be read before any other package is
                    // sent.
                    protocolVersionToSpeak = Definitions.get16bitAsVersion(readInt16());
                    BroadcastHandler.fireServerConnectionStateChangedEvent(SocketState.CONNECTED);
                    XLog.i(context, LogType.SOCKET, "Paket Initialization (6) quittiert");
                    break;
                case 1: throw new Exception("Gerät auf Server unbekannt");
                case 2: throw new Exception("Gerät auf Server inaktiv");
                case 3:
                    // Resetting the id to 0 makes the next initialization identify by IMEI again
                    // instead of by the rejected id.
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
     * Any byte other than the acknowledge marker -56 is taken as the type of a package the server
     * pushed first. It is handled via analysePackage, and then the wait starts again by recursion,
     * so each pushed package adds one stack frame. A matching marker with the wrong type or wrong
     * echoed acknowledge byte throws instead of waiting further.
     */
    private boolean waitForAcknowledge(byte waitForPackageType, byte waitForAcknowledgeByte) throws Exception {
        byte currentByte = readByte();
        // Any byte received from the server counts as activity and pushes the next keep-alive
        // back.
        setKeepAliveTimestamp();
        if (currentByte == -56) {
            byte packageType = readByte();
            byte acknowlededByte = readByte();
            if (packageType == waitForPackageType && acknowlededByte == waitForAcknowledgeByte) {
                return true;
            } else if (packageType != waitForPackageType) {
                throw new Exception("Ungültiger PackageType bekommen (Erwartet: " + waitForPackageType + ", Bekommen: " + packageType + ")");
            } else {
                throw new Exception("Ungültige Quittung bekommen (Erwartet: " + waitForAcknowledgeByte + ", Bekommen: " + acknowlededByte + ")");
            }
        } else {
            // handle packages the server sends before the acknowledge, then keep waiting
            analysePackage(currentByte);
            return waitForAcknowledge(waitForPackageType, waitForAcknowledgeByte);
        }
    }

    /**
     * An acknowledge is only marker -56, the package type and the echoed acknowledge byte, with no
     * inverted trailer.
     */
    private void sendAcknowledge(byte packageType, byte currentAcknowledgeByte) throws IOException {
        bufferClear();
        addByte((byte)-56);
        addByte(packageType);
        addByte(currentAcknowledgeByte);
        sendBuffer();
        XLog.i(context, LogType.SOCKET, "Paket Quittung (" + packageType + ") gesendet");
    }

    private void analysePackage(byte packageType) throws Exception {
        setKeepAliveTimestamp();
        switch (packageType) {
            case 101:   receiveSettingsPackage(); break;
            case 104:   receiveDeviceIdPackage(); break;
            case 105:   receiveRestartPackage(); break;
            case 112:   receiveResetPackage(); break;
            case -55:   receiveKeepAlivePackage(); break;
            case 119:   receiveEffortsPackage(); break;
            case 117:   receiveOrderPackage(); break;
            case 102:   receiveMessagePackage(); break;
            case 124:   receiveOrderRideQuantityPackage(); break;
            case -53:   receiveOrderEffortsPackage(); break;
            case -51:   receiveOrderTimesPackage(); break;
            case -49:   receiveDispoEffortsPackage(); break;
            case 123:   receiveDispoTourPackage(); break;
            case -50:   receiveDispoTimesPackage(); break;
            case 122:   receiveOrderTypesPackage(); break;
            case -54:   receiveOrderFilePackage(); break;
            case -48:   receiveOrderPackageItemControlPackage(); break;
            case 113:   receiveMessageAttachmentPackage(); break;
            case 120:   receiveRDLRequestPackage(); break;
            // An unknown type throws instead of guessing how many payload bytes to skip.
            default:
                throw new Exception("Unbekanntes Paket empfangen (" + packageType + ")");
        }
    }

    private void receiveDeviceIdPackage() throws Exception {
        byte currentAcknowledgeByte = readByte();
        int deviceId = readInt32As7BitCode();

        XLog.i(context, LogType.SOCKET, "Paket DeviceId (104) empfangen", String.valueOf(deviceId));

        // The id is stored before acknowledging, so later initializations identify by id instead
        // of IMEI.
        Settings.setDeviceId(context, deviceId);
        sendAcknowledge((byte)104, currentAcknowledgeByte);
        initSuccessful = true;
    }
}
