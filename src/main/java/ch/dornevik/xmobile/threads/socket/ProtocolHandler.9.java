package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.DispoEffortTable;
import ch.dornevik.xmobile.databasehandler.DispoOrderTable;
import ch.dornevik.xmobile.databasehandler.DispoTimesTable;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.EffortOrderTypeTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemControlTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTimesModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.EffortOrderTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.dispo.enums.TimeTypeDispo;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.Settings;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads incoming socket packages field by field and mirrors them into the local tables. Every read
 * must follow the wire order exactly, because a skipped or extra read shifts all later fields.
 */
public class ProtocolHandler extends SocketHandler {
    /**
     * Version string that decides which optional fields a package carries. Every check uses >=, so
     * a newer version also reads all fields added before it.
     */
    private String protocolVersionToSpeak = "";
    private final Context context;


    // region receive Methoden

    private void receiveEffortsPackage() throws Exception {


        // This byte is only echoed back in the acknowledge.
        byte c = this.readByte();
        // Both tables are emptied before any item is read, so this package replaces the whole
        // effort catalogue. This package has no trailer check.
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

            // Only from 1.01.01 on does each effort carry a text and a semicolon-separated list of
            // order types.
            if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.01.01")) {
                m.setText(this.readString());
                String[] orderTypes = this.readString().split(";");
                // Empty parts are skipped. For example, ";A;;B" yields "", "A", "", "B", and only
                // A and B are inserted.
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
        sendAcknowledge((byte) 119, c);
    }

    private void receiveOrderEffortsPackage() throws Exception {

        byte c = this.readByte();
        int auftrId = this.readInt32();

        // The timestamp is not used, but it must still be read to reach the count.
        this.readDateTime();  // lastTransmissionTimestamp

        // The count is a signed byte, so at most 127 entries are read. A negative value produces
        // an empty list.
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

            // Each block below adds fields in version order. Their order must match the sender
            // even when several apply.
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
        // The trailer byte must equal the inverted package id. On a mismatch the method returns
        // without acknowledging or touching the database, although the body has already been
        // consumed.
        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) -53)) {
            return;
        }

        XLog.i(context, LogType.SOCKET, "Paket OrderEfforts (-53) empfangen");

        // The acknowledge is sent before the database is changed.
        sendAcknowledge((byte) -53, c);


        OrderModel order = new OrderTable(context).get(auftrId);

        OrderEffortTable orderEffortTable = new OrderEffortTable(context);
        // Existing efforts of the order are replaced by the received list. An empty list therefore
        // clears them.
        orderEffortTable.deleteAllFromOrder(order);

        for (OrderEffortModel orderEffort : oel) {
            orderEffortTable.insert(orderEffort);
        }
        BroadcastHandler.fireOrderEffortChangedEvent(order);

    }

    private void receiveOrderTimesPackage() throws Exception {


        List<OrderTimesModel> orderTimesList = new ArrayList<>();

        byte c = this.readByte();
        int orderId = this.readInt32();
        // This is a signed byte count, so the same limit of 127 applies.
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

        // This is acknowledged even when the order is unknown locally. In that case nothing is
        // stored.
        sendAcknowledge((byte) -51, c);


        OrderModel order = new OrderTable(context).get(orderId);
        if (order == null) {
            return;
        }


        OrderTimesTable orderTimesTable = new OrderTimesTable(context);
        orderTimesTable.deleteAllFromOrder(order);

        for (OrderTimesModel ot : orderTimesList) {
            orderTimesTable.insert(ot);
        }

        // The change event is only fired when running under the package named by
        // package_name_xmobile.
        if (!context.getApplicationContext().getPackageName().equals(context.getString(R.string.package_name_xmobile))) {
            return;
        }

        BroadcastHandler.fireOrderTimesChangedEvent(order);

    }


    private void receiveOrderRideQuantityPackage() throws Exception {

        byte c = this.readByte();
        int orderId = this.readInt32();
        int rideId = this.readInt32();
        float quantity = this.readFloat();
        // This stays null for versions before 1.05.08, and then the stored delivery note number is
        // left unchanged.
        String deliveryNotNr = null;

        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.05.08")) {
            deliveryNotNr = this.readString();
        }

        byte hash = this.readByte();

        if (hash != getInvertedByte((byte) 124)) {
            return;
        }


        OrderRideModel ride = new OrderRideTable(context).get(orderId, rideId);
        if (ride != null) {
            // The received quantity is stored only when the ride has no positive quantity yet. An
            // existing value is never overwritten.
            if (ride.getQuantity() <= 0 ){
                // The value is rounded through a three-decimal string before storing.
                ride.setQuantity(Helper.parseFloat(Helper.floatToString(quantity, 3)));

                if (deliveryNotNr != null) {
                    ride.setDeliveryNoteNr(deliveryNotNr);
                }
                new OrderRideTable(context).update(ride);
            }
        }


        // This logs and acknowledges whether or not anything was stored. Unlike the other
        // packages, the acknowledge here follows the update.
        XLog.i(context, LogType.SOCKET, "Paket OrderRideQuantity (124) empfangen", "Order: " + orderId + ", Ride: " + rideId + ", Quantity: " + Helper.floatToString(quantity, 3));

        sendAcknowledge((byte) 124, c);
    }


    private void receiveDispoEffortsPackage() throws Exception {



        byte c = this.readByte();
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

        sendAcknowledge((byte) -49, c);


        // The dispo order is looked up by its server id, not the local id.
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


    private void receiveOrderPackageItemControlPackage() throws Exception {


        byte c = this.readByte();
        int orderId = this.readInt32();

        // Before 1.04.02 no origin is sent and it stays UNDEFINED, which takes the dispo branch
        // below.
        OrderOrigin orderOrigin = OrderOrigin.UNDEFINED;
        if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >= Definitions.getVersionAs16Bit("1.04.02")) {
            orderOrigin = OrderOrigin.getOrderOrigin(this.readInt32());
        }

        byte anzahl = this.readByte();

        List<OrderPackageItemControlModel> opList = new ArrayList<>();
        for (int i = 0; i < anzahl; i++) {
            OrderPackageItemControlModel op = new OrderPackageItemControlModel();

            // Origin and order id come from the package header and are shared by every item.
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

        sendAcknowledge((byte) -48, c);

        OrderModel mOrder = null;
        OrderPackageItemControlTable opcTable = new OrderPackageItemControlTable(context);
        // Only ORDER origin refers to an order. Every other origin, including UNDEFINED, is
        // treated as a dispo order server id.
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
        // For non-ORDER origins mOrder is still null when the event fires.
        BroadcastHandler.fireOrderPackageItemsChangedEvent(mOrder);

    }


    private void receiveDispoTimesPackage() throws Exception {


        List<DispoTimesModel> dispoTimesList = new ArrayList<>();

        byte c = this.readByte();
        // This is a local tour id, unlike the server id used for dispo efforts.
        int tourId = this.readInt32();
        byte anzahlZeiten = this.readByte();
        for (int i = 0; i < anzahlZeiten; i++) {
            DispoTimesModel dt = new DispoTimesModel();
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

        // This is acknowledged before the tour lookup, so a package for an unknown tour is
        // confirmed but discarded.
        sendAcknowledge((byte) -50, c);


        DispoTourModel tour = new DispoTourTable(context).get(tourId);
        if (tour == null) {
            return;
        }


        DispoTimesTable dispoTimesTable = new DispoTimesTable(context);
        // All times of the tour are replaced by the received list.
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


}
