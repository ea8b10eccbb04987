package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.dispo.DispoMainActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoFileTable;
import ch.dornevik.xmobile.databasehandler.DispoGoodTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTourStationTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemControlTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.json.packages.JsonTanks;
import ch.dornevik.xmobile.module.dispo.DispoTour;
import ch.dornevik.xmobile.module.dispo.enums.StationState;
import ch.dornevik.xmobile.module.dispo.enums.TourState;
import ch.dornevik.xmobile.module.dispo.helper.DispoHelperModel;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads incoming protocol packets field by field and stores them. Each receive method must consume
 * exactly the bytes the sender wrote for the negotiated protocol version.
 */
public class ProtocolHandler extends SocketHandler {

    private final Context context;

    /**
     * Compared against version thresholds to decide which optional fields a packet carries.
     */
    private String protocolVersionToSpeak = "";


    //region Receive Package: Dispo Tour (-50)

    private void receiveDispoTourPackage() throws Exception {
        //01 SEQN: Sequennummer
        byte sequenceNr = readByte();

        // Everything parsed is held here and written to the database only after the end marker is
        // checked.
        List<DispoHelperModel> helperList = new ArrayList<>();

        DispoTourModel dispoTour = new DispoTourModel();

        //02 TYPE: Datentyp
        int importTourId = readInt32();

        //03 CMDC: Kommando
        ch.dornevik.xmobile.module.dispo.enums.Command command = ch.dornevik.xmobile.module.dispo.enums.Command.getCommand(readByte());

        //04 BLOCK: Block von Daten
        switch (command) {
            // ADD and UPDATE carry the same block. Any other command carries no block, and the end
            // marker follows right after the command byte.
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
                // An unknown tour state is stored as STATE_TODO. The completion check further down
                // may still override it.
                dispoTour.setState(tourState == TourState.UNDEFINED ? TourState.STATE_TODO : tourState);
                // A negative or zero count reads no stations.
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
                    // An unknown station state is stored as EMPFANGEN.
                    tourStation.setState(stationState == StationState.UNDEFINED ? StationState.EMPFANGEN : stationState);
                    // Fields are read strictly in wire order, so every version gate must match the
                    // sender exactly. A skipped or extra read shifts every later field of the
                    // packet. The copy-invoice pair is only present from protocol 1.05.13.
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
                    // Five strings are joined with no separator, so word breaks depend on the
                    // sender.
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
                    // Seven strings are joined with no separator.
                    for (int j = 0; j < 7; j++) {
                        additionalNote.append(readString());
                    }
                    dispoOrder.setAdditionalNote(additionalNote.toString());
                    dispoOrder.setWeight(readFloat());
                    dispoOrder.setVolume(readFloat());
                    dispoOrder.setLoadingMeter(readFloat());
                    dispoOrder.setPallets(readInt32());

                    dispoHelperModel.dispoOrder = dispoOrder;

                    // Efforts, files, package items and package item controls are only sent from
                    // protocol 1.02.06. Goods, read after this block, are present in every
                    // version.
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.06")) {
                        // The count is a signed byte. Values above 127 arrive negative, and the
                        // loop then reads no efforts.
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

                        // The station's file directory was emptied just above, while the packet is
                        // still being parsed. That deletion has already happened even if the end
                        // marker later does not match and the packet is dropped without storing
                        // anything.
                        int fileCount = readInt32();
                        for (int j = 0; j < fileCount; j++) {
                            String fileName = readString();
                            // The file length uses the 7-bit variable-length encoding, unlike the
                            // fixed 32-bit counts around it.
                            int fileLength = readInt32As7BitCode();
                            byte[] abData = readByteArray(fileLength);
                            // Stays empty for senders below 1.03.01, which send no note.
                            String note = "";
                            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.01")) {
                                note = readString();
                            }

                            //Datei speichern
                            File dodFile = new File(FileHandler.getDispoStationFilesDir(context, tourStation.getStationId()), fileName);
                            // The file name comes from the packet. A name that resolves outside
                            // the station directory, for example through "..", is skipped and gets
                            // no database row. Its bytes were already read, so the stream stays
                            // aligned.
                            if (!isInsideDirectory(dodFile, new File(FileHandler.getDispoStationFilesDir(context, tourStation.getStationId()), "."))) {
                                continue;
                            }
                            // Write errors are swallowed. The file row below is still added, so a
                            // row can exist without its file on disk.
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
                            // The four extra package item fields only exist from protocol 1.16.01.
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

                    // Signed byte count, as with efforts: at most 127 goods per order.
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
        // Reached only after the end marker matched. The old tour is removed for every command,
        // which is all a DELETE does. ADD and UPDATE then insert the new version in its place.
        if (oldDispoTour != null) {
            DispoTour.deleteTour(context, oldDispoTour);
        }

        if (command == ch.dornevik.xmobile.module.dispo.enums.Command.ADD || command == ch.dornevik.xmobile.module.dispo.enums.Command.UPDATE) {
            //Tour ist erledigt, wenn alle Stationen abgeschlossen sind
            dispoTourIsComplete:
            {
                // Labelled block: the received tour state is replaced by STATE_DONE only if no
                // station is below ABGESCHLOSSEN_OHNE_UNTERSCHRIFT. With no stations the loop
                // never breaks, so an empty tour is stored as done.
                for (DispoHelperModel helperModel : helperList) {
                    if (helperModel.station.getState().getValue() < StationState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue()) {
                        break dispoTourIsComplete;
                    }
                }

                dispoTour.setState(TourState.STATE_DONE);
            }

            new DispoTourTable(context).insert(dispoTour);
            // For each station, the order's dependent rows are deleted before the new ones are
            // inserted. A repeated UPDATE therefore replaces them rather than adding duplicates.
            for (DispoHelperModel helperModel : helperList) {
                new DispoTourStationTable(context).insert(helperModel.station);
                // Deleted by server id first so re-sending the same order does not leave two rows.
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
        sendAcknowledge((byte) 123, sequenceNr);

        // Notification
        DispoTourModel tour = new DispoTourTable(context).getWithDispoTourId(importTourId);
        // The tour is read back after storing, so listeners get the stored row. For DELETE the row
        // was removed above before this lookup.
        switch (command) {
            case ADD:
                // Only a new tour raises a user notification. UPDATE and DELETE only broadcast.
                NotificationCompat.Builder builder = NotificationHelper.getNotification(
                        context,
                        "xmobile_notifications",
                        R.drawable.ic_stat_notification_auftrag,
                        context.getString(R.string.new_tour),
                        context.getString(R.string.app_name),
                        context.getString(R.string.new_tour), 1);
                builder.setContentIntent(NotificationHelper.getPendigIntent(context, DispoMainActivity.class));
                NotificationHelper.showNotification(context, builder, 5);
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
        // Existing types are deleted before the packet is read. The table then holds only this
        // packet's types, inserted one by one as they are parsed.
        table.deleteAll();

        //02 TVER: Versionsnummer
        byte version = readByte();
        // The version is stored before the block is read.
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

            // The quantity-editable flag exists from protocol 1.05.00.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.00")) {
                orderTypesModel.setEffortsQuantityEditable(readBoolean());
            }

            // Both flags exist from protocol 1.05.05.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.05")) {
                orderTypesModel.setEffortsAdditionalTextEditable(readBoolean());
                orderTypesModel.setEffortSortEditable(readBoolean());
            }

            //Wert wird gelesen, aber nicht verwendet
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.13")) {
                // The value must still be read to keep the following fields aligned.
                readBoolean();
            }

            table.insert(orderTypesModel);
        }

        //04 LOG: Eintrag im Log
        XLog.i(context, LogType.SOCKET, "Paket OrderTypes (122) empfangen");

        //05 STS: ACK
        sendAcknowledge((byte) 122, sequenceNr);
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
        sendAcknowledge((byte) -54, sequenceNr);

        // The file is written or deleted only after the ACK was sent, so errors here do not change
        // the acknowledgement. This packet has no end marker check.
        switch (fileAction) {
            case ADD:
                File newFile = new File(FileHandler.getOrderfilesDir(context, orderId), fileName);
                // The file name comes from the packet. Names resolving outside the order's
                // directory are ignored.
                if (!isInsideDirectory(newFile, new File(FileHandler.getOrderfilesDir(context, orderId), "."))) {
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
                // The same directory check applies to deletes, so no file outside the order's
                // directory is removed.
                if (!isInsideDirectory(deleteFile, new File(FileHandler.getOrderfilesDir(context, orderId), "."))) {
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

        // Senders below 1.03.05 send no download type string. Such a request is treated as a
        // request for the latest VU.
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.05")) {

            //02 DOWNLOADTYPE: Downloadtypen, je ein Zeichen für Karte, VU und allVU
            List<DownloadType> downloadTypes = new ArrayList<>();
            String temp = readString();
            for (int i = 0; i < temp.length(); ++i) {
                // Each character must be a single decimal digit, and each one adds one download
                // type. A non-digit throws NumberFormatException, and the whole packet fails
                // before the ACK.
                downloadTypes.add(DownloadType.getDownloadType(Integer.parseInt(temp.substring(i, i + 1))));
            }

            //03 BLOCK: Block von Daten
            for (DownloadType downloadType : downloadTypes) {
                switch (downloadType) {
                    case CARD:
                        // The request time is stored, not a flag, so a later request overwrites
                        // the earlier time.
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
        sendAcknowledge((byte) 120, sequenceNr);
    }

    //endregion

    //region Helpers

    private byte getTimeZonePhone() {
        // The raw offset ignores daylight saving time. Integer division truncates, and 12 is added
        // so the result fits a non-negative byte. For example, UTC+1 gives 3600000 ms, 1 hour and
        // 13. UTC+5:30 gives 17. UTC-12 gives 0.
        int hours = (TimeZone.getDefault().getRawOffset() / 1000 / 3600) + 12;
        // Negative results are clamped to 0.
        return (byte) (hours < 0 ? 0 : hours);
    }

    /**
     * Returns an empty string unless there are more than 100 bytes. For 150 bytes it lists the
     * first 100, then " ... 50 more.".
     */
    private static String getHexString(ArrayList<Byte> abData) {
        StringBuilder res = new StringBuilder();
        if (abData.size() > 100) {
            for (int i = 0; i < abData.size(); i++) {
                if (i >= 100) {
                    res.append(" ... ").append(abData.size() - i).append(" more.");
                    break;
                }
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading one.
                // This keeps a leading zero: 0x0a becomes "10a", then "0a".
                res.append("0x").append(Integer.toString((abData.get(i) & 0xff) + 0x100, 16).substring(1)).append(", ");
            }
        }
        return res.toString();
    }

    /**
     * Bitwise complement. For example, 123 (0x7B) becomes 0x84, which is -124 as a signed byte.
     * The tour packet's end marker is checked against this value.
     */
    private byte getInvertedByte(byte cByte) {
        return (byte) ~cByte;
    }

    /**
     * Canonical paths resolve "." and ".." before the prefix test. Appending the separator stops
     * "/x/ab" from matching directory "/x/a". A file equal to the directory itself has no trailing
     * separator and is rejected.
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        String dirPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    private byte getSignalStrengthGSM() {
        return 50;
    }

    //endregion

    //region Callback classes

    public static class TanksCallback implements Callback {

        private final Context context;

        TanksCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Network failures are only logged, with no retry.
            XLog.e(context, LogType.JSON, e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            //Get string
            JSONObject jsonObject;
            try {
                // A missing body throws NullPointerException, which the JSONException handler does
                // not catch. Only JSON parse errors are logged here. IOExceptions from reading the
                // body propagate to OkHttp.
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
