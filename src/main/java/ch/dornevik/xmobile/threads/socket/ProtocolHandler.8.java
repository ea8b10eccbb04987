package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.orders.OrderMainActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.AddressCoordinatesTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemControlTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderStateTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.AddressCoordinatesModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderStateModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Language;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.Command;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.helper.OrderHelperModel;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ProtocolHandler extends SocketHandler {
    private final Context context;

    /**
     * Every version-gated read compares against this value, so it has to match the protocol the
     * sender actually uses.
     */
    private String protocolVersionToSpeak = "";

    /**
     * Reads one order packet (type 117) from the socket, stores it and acknowledges it. Every read
     * must follow the sender's field order for the negotiated protocol version. Skipping or adding
     * a single read shifts all later fields, so each version gate below has to stay in step with
     * the sender. Any exception leaves the method before the acknowledgement is sent.
     */
    private void receiveOrderPackage() throws Exception {
        byte sequenceNr = readByte();
        OrderHelperModel orderHelperModel = new OrderHelperModel();

        OrderModel orderModel = new OrderModel();
        Command command = Command.getCommand(readByte());

        orderModel.setNr(readInt32());

        // An already stored order is loaded, so fields that older protocol versions do not
        // transmit keep their stored values. A positive id on the loaded model later selects
        // update instead of insert.
        if(new OrderTable(context).get(orderModel.getNr()) != null){
            orderModel = new OrderTable(context).get(orderModel.getNr());
        }

        // DELETE carries only the order number. No further field is read, and the model is either
        // the stored order or a new one holding just the number.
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
            // From 1.05.12 the execution times arrive as ready-made text. Protocols from 1.01.09
            // up to 1.05.11 send timestamps, which are turned into the same text form.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.12")) {
                orderModel.setExecutionStartTimeString(readString());
                orderModel.setExecutionEndTimeString(readString());
            } else if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.09")) {
                orderModel.setExecutionStartTimeL(readDateTime().getTimeInMillis());
                orderModel.setExecutionEndTimeL(readDateTime().getTimeInMillis());

                try {
                    // A value with a time of day is shown as "dd.MM.yy HH:mm", a date-only value
                    // as "dd.MM.yy". If formatting fails, both strings are left empty instead of
                    // aborting the packet.
                    String startTimeString = Helper.getMillisAsFormattedString(orderModel.getExecutionStartTimeL(), Helper.isTimeSet(orderModel.getExecutionStartTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy");
                    String endTimeString = Helper.getMillisAsFormattedString(orderModel.getExecutionEndTimeL(), Helper.isTimeSet(orderModel.getExecutionEndTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy");
                    orderModel.setExecutionStartTimeString(startTimeString);
                    orderModel.setExecutionEndTimeString(endTimeString);
                } catch (Exception exception) {
                    orderModel.setExecutionStartTimeString("");
                    orderModel.setExecutionEndTimeString("");
                }
            }

            // From 1.02.09 the actual times are still on the wire. They must be read and discarded
            // to keep the stream aligned.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.09")) {
                // actual start and end time are transmitted but not used
                readDateTime();
                readDateTime();
            } else {
                // Older protocols send no actual times, so both are set to local midnight of the
                // current day.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                orderModel.setActualStartTime(cal.getTimeInMillis());
                orderModel.setActualEndTime(cal.getTimeInMillis());
            }
            orderModel.setConstructionAreaOrObject(readByte());
            // The area block is present only when this flag byte is non-zero. Otherwise none of
            // the area fields are on the wire.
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
                        // From 1.05.11 the coordinates come as text, and one area can have several
                        // points. The points are separated by ";" and may use a decimal comma. For
                        // example, "47,1;47,2" and "8,5;8,6" give two points, (47.1, 8.5) and
                        // (47.2, 8.6).
                        String latAsString = readString();
                        String lngAsString = readString();

                        // Both coordinates stay 0.0 when either string is empty. The stored
                        // coordinate rows are also left untouched in that case, because they are
                        // deleted only inside the branch below.
                        orderModel.setConstructionAreaLatitude(0.0);
                        orderModel.setConstructionAreaLongitude(0.0);

                        if (!latAsString.isEmpty() && !lngAsString.isEmpty()) {
                            String[] latAsArray = latAsString.split(";");
                            String[] lngAsArray = lngAsString.split(";");

                            AddressCoordinatesTable addressCoordinatesTable = new AddressCoordinatesTable(context);
                            // Earlier points for this area id are removed first, so a resent order
                            // replaces its points instead of adding duplicates.
                            addressCoordinatesTable.deleteAddressId(orderModel.getConstructionAreaId());

                            // The loop runs over the latitude list and takes the longitude with
                            // the same index, so both lists must have the same number of entries.
                            for (int i = 0; i < latAsArray.length; i++) {
                                AddressCoordinatesModel addressCoordinatesModel = new AddressCoordinatesModel();
                                addressCoordinatesModel.setAddressId(orderModel.getConstructionAreaId());
                                addressCoordinatesModel.setType(AddressType.STORAGE_AREA);
                                addressCoordinatesModel.setLatitude(Double.parseDouble(latAsArray[i].replace(",", ".")));
                                addressCoordinatesModel.setLongitude(Double.parseDouble(lngAsArray[i].replace(",", ".")));
                                addressCoordinatesModel.setIsInterimNav(1);
                                addressCoordinatesTable.insert(addressCoordinatesModel);
                            }

                            // A single point becomes the area's coordinates. Several points set
                            // both values to -1.0, which marks that the points are held only in
                            // the coordinate table.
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

                    // The sender always writes exactly four text lines here. All four are read,
                    // but only the non-empty ones are kept.
                    ArrayList<String> textLines = new ArrayList<>();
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
                    // Before 1.03.15, load coordinates arrive as whole millionths of a degree. For
                    // example, 47123456 becomes 47.123456.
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
                // Unload coordinates use the same scaling as load coordinates for protocols below
                // 1.03.15: millionths of a degree.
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

            orderModel.setSkipOrder(readBoolean());
            if (orderModel.isSkipOrder()) {
                orderModel.setSkipNr(readString());
                orderModel.setSkipType(readString());
                orderModel.setSkipTypeDescription(readString());
                orderModel.setNumberOfSkips(readByte());
                orderModel.setSkipMovementType(readString());
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.01")) {
                // The count is a single signed byte, so at most 127 skip movements are read.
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

            // The number of text lines also comes as a single byte, and exactly that many strings
            // follow.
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
                // Protocols from 1.01.01 send the full effort record. Older ones send a short form
                // in which the vehicle flag, from 1.00.07, comes before the title.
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
                    // In the short form the quantity is sent as an integer in thousandths. For
                    // example, 2500 becomes 2.5.
                    orderEffortModel.setQuantity((float) readInt32() / (float) 1000);
                    orderEffortModel.setEffortFromVehicle(effortFromVehicle);
                }

                orderHelperModel.orderEfforts.add(orderEffortModel);
            }

            // States and rides are part of the packet only for ADD. UPDATE packets do not contain
            // them.
            if (command == Command.ADD) {
                if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.06")) {
                    int numberOfStates = readInt32();
                    for (int i = 0; i < numberOfStates; i++) {
                        OrderStateModel orderStatesModel = new OrderStateModel();
                        orderStatesModel.setOrderNr(orderModel.getNr());
                        orderStatesModel.setRide(readInt16());
                        orderStatesModel.setTimestamp(readDateTime().getTimeInMillis());
                        orderStatesModel.setState(DetailState.getOrderDetailState(readInt16()));
                        // These states come from the server, so they are stored as already sent.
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
                    // The current ride is set to the number of received rides. For example, three
                    // rides give a current ride of 3, and no rides give 0.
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
                        // Rides received from the server are marked as already sent.
                        orderRidesModel.setSentToServer(true);
                        orderHelperModel.orderRides.add(orderRidesModel);
                    }
                }
            }

            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.02.08")) {
                int numberOfAttachments = readInt32();
                for (int i = 0; i < numberOfAttachments; i++) {
                    String filename = readString();
                    // Every attachment arrives as its name, a length prefix, the bytes and, from
                    // 1.03.00, a note. All of these are read before anything is written, so a
                    // rejected or failed write does not shift the stream for the next attachment.
                    int fileLength = readInt32As7BitCode();
                    byte[] byteArray = readByteArray(fileLength);
                    String note = "";
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.03.00")) {
                        note = readString();
                    }
                    File orderFilesDir = new File(FileHandler.getOrderfilesDir(context, orderModel.getNr()), "");
                    File file = new File(orderFilesDir, filename);
                    try {
                        // The file name comes from the socket and is joined to the order's files
                        // directory. Names that would resolve outside that directory are refused
                        // here.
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
                // The sender always writes exactly eight payload strings, empty ones included.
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

            // A project-specific block follows, and its layout depends on the project number just
            // read. Projects without a case here have no extra fields.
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
                        // Quantities in this block are integers in thousandths, as in the short
                        // effort form. For example, 12500 becomes 12.5.
                        orderModel.setOrderQuantity1023((float) readInt32() / (float) 1000);
                        orderModel.setOrderQuantityTotal1023((float) readInt32() / (float) 1000);
                        // Any non-zero byte means true.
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
                    // Integer in thousandths. For example, 7000 becomes 7.0.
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

        // The database is only touched after the whole packet has been read, so a read failure
        // leaves the stored order as it was.
        switch (command) {
            case DELETE:
                Order.deleteOrder(context, orderModel);
                BroadcastHandler.fireOrderChangedEvent(context, orderModel, Command.DELETE);
                break;
            case ADD:
            case UPDATE:
                // Each child table is replaced as a whole: all rows of the order are deleted, then
                // the received ones are inserted. A list that arrived empty therefore clears that
                // table for the order.
                OrderSkipTable orderSkipsTable = new OrderSkipTable(context);
                orderSkipsTable.deleteAllFromOrder(orderModel);
                for (OrderSkipModel orderSkipsModel : orderHelperModel.orderSkips) {
                    orderSkipsTable.insert(orderSkipsModel);
                }
                OrderEffortTable orderEffortTable = new OrderEffortTable(context);
                orderEffortTable.deleteAllFromOrder(orderModel);
                for (OrderEffortModel orderEffortModel : orderHelperModel.orderEfforts) {
                    orderEffortTable.insert(orderEffortModel);
                }
                // States and rides are replaced only on ADD. On UPDATE the locally recorded states
                // and rides stay as they are.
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

                // Below 1.02.08 no attachments are read and this list is empty, so the file
                // records of the order are cleared.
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

                // A positive id means the order was found locally at the start, so the row is
                // updated. Otherwise a new row is inserted.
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
                    // The id returned by the insert is stored on the model before the broadcast,
                    // so listeners receive the saved order with its id.
                    orderModel.setId(new OrderTable(context).insert(orderModel));
                    BroadcastHandler.fireOrderChangedEvent(context, orderModel, Command.ADD);
                    // A notification for a new order is shown only when the running application's
                    // package name matches the package_name_xmobile resource. No notification is
                    // shown for updates.
                    if (context.getApplicationContext().getPackageName().equals(context.getString(R.string.package_name_xmobile))) {
                        NotificationCompat.Builder notificationCompat = NotificationHelper.getNotification(context, "xmobile_notifications", R.drawable.ic_stat_notification_auftrag, context.getString(R.string.new_order), context.getString(R.string.app_name), context.getString(R.string.new_order), NotificationCompat.PRIORITY_HIGH);
                        notificationCompat.setContentIntent(NotificationHelper.getPendigIntent(context, OrderMainActivity.class));
                        NotificationHelper.showNotification(context, notificationCompat, 4);
                    }
                }
                break;
        }

        XLog.i(context, LogType.SOCKET, "Paket Order (" + (int) 117 + ") empfangen", orderModel.getNr() + " (" + command + ")");

        // The acknowledgement echoes the packet type 117 and the sequence number read at the
        // start, and it is sent only after everything has been stored.
        sendAcknowledge((byte) 117, sequenceNr);
    }

    /**
     * Checks that file resolves to a location strictly below directory. Canonical paths resolve
     * ".." segments and symbolic links first, so a received name such as "../other/x.pdf" is
     * caught after resolution rather than by its text. An empty file name resolves to the
     * directory itself and is rejected as well.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        // The trailing separator keeps sibling directories out. Without it, "/files/12" would be a
        // prefix of "/files/123/a.pdf" and that file would pass.
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath = directoryPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

}
