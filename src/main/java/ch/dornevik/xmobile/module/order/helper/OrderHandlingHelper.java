/*
 * Records order status and timing. State changes are set on the OrderModel and handed to
 * OrderTable.update. Detail state changes can also be logged as separate OrderStateModel rows,
 * stamped with the current time, the current ride and the last known GPS fix. Rides and time
 * entries are keyed by order number and current ride number, and are inserted or updated depending
 * on what already exists. The begin methods save the previous detail state on the order before
 * overwriting it, so updateOrderPauseBeendenState can restore it and close the pause entry.
 */
package ch.dornevik.xmobile.module.order.helper;

import android.content.Context;
import android.location.Location;

import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderStateTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderStateModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.threads.gps.GPS;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;

/**
 * This class contains the set state methods for orders
 * Also other methods to manipulate the orders
 */

public class OrderHandlingHelper {

    /**
     * Sets the order-level OrderState, not the DetailState, and passes the whole order object to
     * OrderTable.update, so any other unsaved changes on that object go along with it.
     */
    public static void setState(Context context, OrderModel order, OrderState state) {
        order.setState(state);
        new OrderTable(context).update(order);
    }

    public static void setDetailState(Context context, OrderModel order, DetailState detailState) {
        order.setDetailState(detailState);
        new OrderTable(context).update(order);
    }

    // Store a detail state package for the order
    public static long sendDetailState(Context context, OrderModel order, DetailState detailState) {

        OrderStateModel orderStatePackage = getDetailStatePackage(context, order, detailState);

        // Returns whatever OrderStateTable.insert returns for the new row; the order itself is not
        // changed here, so callers pair this with setDetailState.
        return new OrderStateTable(context).insert(orderStatePackage);
    }

    private static OrderStateModel getDetailStatePackage(Context context, OrderModel order, DetailState detailState) {

        // The ride number is read from the order at this moment, so a package built after
        // deleteLastRide decrements it carries the lower ride number.
        OrderStateModel orderStatePackage = new OrderStateModel();
        orderStatePackage.setOrderNr(order.getNr());
        orderStatePackage.setState(detailState);
        orderStatePackage.setTimestamp(System.currentTimeMillis());
        orderStatePackage.setRide(order.getCurrentRide());
        orderStatePackage.setSent(false);

        // With no last known location, latitude, longitude and GPS timestamp are left unset, and
        // the package is still built and stored without coordinates.
        Location location = GPS.getLastKnownLocation(context);

        if (location != null) {
            orderStatePackage.setLatitude((float) location.getLatitude());
            orderStatePackage.setLongitude((float) location.getLongitude());
            orderStatePackage.setGpsTimestamp(location.getTime());
        }

        return orderStatePackage;
    }

    // insert or update ride
    public static void addRide(Context context, OrderModel order, long startTime, long endTime) {

        OrderRideTable orderRideTable = new OrderRideTable(context);
        // The lookup uses the order plus its current ride number, so repeated calls for the same
        // ride number change the row found here instead of inserting another.
        OrderRideModel orderRideModel = orderRideTable.get(order, order.getCurrentRide());

        if (orderRideModel == null) {
            // create new entry
            orderRideTable.insert(getNewRide(order, startTime, endTime));
        } else {
            // update entry
            OrderRideModel updatedOrderRideModel = getUpdatedRide(orderRideModel, startTime, endTime);
            // Any change to an existing ride clears the sent flag; a newly inserted ride keeps
            // whatever default OrderRideModel has.
            updatedOrderRideModel.setSentToServer(false);
            orderRideTable.update(updatedOrderRideModel);
        }

    }

    private static OrderRideModel getNewRide(OrderModel order, long startTime, long endTime) {
        OrderRideModel orderRideModel = new OrderRideModel();
        orderRideModel.setOrderNr(order.getNr());
        orderRideModel.setNr(order.getCurrentRide());
        // A start or end time of zero or less counts as not given and is left unset; e.g.
        // addRide(ctx, order, 0, t) on a new ride stores only the end time t, and on an existing
        // ride keeps its start and replaces its end.
        if (startTime > 0) {
            orderRideModel.setStartTime(startTime);
        }
        if (endTime > 0) {
            orderRideModel.setEndTime(endTime);
        }

        return orderRideModel;
    }

    private static OrderRideModel getUpdatedRide(OrderRideModel updatedOrderRideModel, long startTime, long endTime) {
        if (startTime > 0) {
            updatedOrderRideModel.setStartTime(startTime);
        }
        if (endTime > 0) {
            updatedOrderRideModel.setEndTime(endTime);
        }
        return updatedOrderRideModel;
    }

    // insert or update times
    public static void addTimes(Context context, OrderModel order, TimeTypeOrder orderTimeType, long startTime, long endTime, String note) {

        OrderTimesTable orderTimes = new OrderTimesTable(context);
        // if startTime is > 0 and we HAVE a startTime, then insert
        if (startTime > 0) {

            // A positive start time always inserts a new entry, even if an earlier entry of the
            // same type is still without an end time.
            orderTimes.insert(getNewTimes(order, orderTimeType, startTime, endTime, note));

        } else {
            // get last entry of type
            OrderTimesModel lastOrderTimeModel = orderTimes.getLast(orderTimeType, order.getNr(), order.getCurrentRide());
            // check if startTime is > 0, then update
            if (lastOrderTimeModel != null && lastOrderTimeModel.getStartTime() > 0) {
                // With startTime 0 the last entry of this type and ride is updated: addTimes(ctx,
                // order, PAUSETIME, 0, t, "") sets its end to t and keeps its start and note. If
                // there is no such entry, or its start is not positive, a new row with start 0 is
                // inserted instead.
                orderTimes.update(getUpdatedTimes(lastOrderTimeModel, startTime, endTime, note));
            } else {
                // create new one if there is no startTime set before
                orderTimes.insert(getNewTimes(order, orderTimeType, startTime, endTime, note));
            }
        }
    }

    public static void updatePauseTimes(Context context, OrderModel order) {
        OrderTimesTable orderTimes = new OrderTimesTable(context);
        // The last pause is found by order number only, not by ride; its end time is overwritten
        // with the current time even if it already had one, and with no pause row nothing happens.
        OrderTimesModel pauseTime = orderTimes.getOrderLastPause(order.getNr());
        if (pauseTime != null) {
            pauseTime.setEndTime(System.currentTimeMillis());
            new OrderTimesTable(context).update(pauseTime);
        }
    }

    private static OrderTimesModel getNewTimes(OrderModel order, TimeTypeOrder orderTimeType, long startTime, long endTime, String note) {
        OrderTimesModel orderTimesModel = new OrderTimesModel();
        orderTimesModel.setOrderNr(order.getNr());
        orderTimesModel.setRideNr(order.getCurrentRide());
        orderTimesModel.setType(orderTimeType);
        orderTimesModel.setStartTime(startTime);
        orderTimesModel.setEndTime(endTime);
        orderTimesModel.setNote(note);

        return orderTimesModel;
    }

    private static OrderTimesModel getUpdatedTimes(OrderTimesModel orderTimesModel, long startTime, long endTime, String note) {
        if (startTime > 0) {
            orderTimesModel.setStartTime(startTime);
        }

        if (endTime > 0) {
            orderTimesModel.setEndTime(endTime);
        }

        // note must not be null, since isEmpty is called on it; an empty string keeps the stored
        // note.
        if (!note.isEmpty()) {
            orderTimesModel.setNote(note);
        }

        return orderTimesModel;
    }

    /**
     * The following methods have the same logic for every use case "begin with something"
     *  1. set detail state before
     *  2. set new detail state
     *  3. send detail state package
     *  4. insert new times entry
     */
    // Order - Kranzeit
    public static void setOrderCranetimeState(Context context, OrderModel order) {

        // save current detail state
        order.setDetailStateBeforeCraneTime(order.getDetailState());
        // Set detail state
        setDetailState(context, order, DetailState.KRANZEIT);
        // Send detail state
        sendDetailState(context, order, DetailState.KRANZEIT);
        // create craneTime entry
        addTimes(context, order, TimeTypeOrder.CRANETIME, System.currentTimeMillis(), 0, "");
    }

    // Order - Pause
    public static void setOrderPauseState(Context context, OrderModel order) {
        // save current detail state
        order.setDetailStateBeforePauseTime(order.getDetailState());
        // Set detail state
        setDetailState(context, order, DetailState.PAUSE);
        // Send detail state
        sendDetailState(context, order, DetailState.PAUSE);
        // create pauseTime entry
        addTimes(context, order, TimeTypeOrder.PAUSETIME, System.currentTimeMillis(), 0, "");
    }

    // Order - Warten
    public static void setOrderWaitState(Context context, OrderModel order) {

        // save current detail state
        order.setDetailStateBeforeWaitTime(order.getDetailState());
        // Set detail state
        setDetailState(context, order, DetailState.WARTEN);
        // Send detail state
        sendDetailState(context, order, DetailState.WARTEN);
        // create waitTime entry
        addTimes(context, order, TimeTypeOrder.WAITTIME, System.currentTimeMillis(), 0, "");
    }

    /**
     * All three deletions use the current ride number, so they must run before it is decremented
     * below; times, state packages and the ride row of that ride are removed.
     */
    public static void deleteLastRide(Context context, OrderModel order) {
        new OrderTimesTable(context).deleteAllFromRide(order, order.getCurrentRide());
        new OrderStateTable(context).deleteAllFromRide(order, order.getCurrentRide());
        new OrderRideTable(context).deleteRideOfOrder(order, order.getCurrentRide());

        // decrease ride Nr
        order.setCurrentRide(order.getCurrentRide() - 1);
        // The state package is built after the decrement, so it carries the previous ride number.
        order.setDetailState(DetailState.IN_KUERZE_FERTIG);
        sendDetailState(context, order, DetailState.IN_KUERZE_FERTIG);

        // setDetailState is not used above, so this single update passes both the lower ride
        // number and the new detail state.
        new OrderTable(context).update(order);
    }

    /**
     * Restores the detail state that setOrderPauseState saved before switching to PAUSE and logs a
     * package for it, then gives the last pause an end time through updatePauseTimes.
     */
    public static void updateOrderPauseBeendenState(Context context, OrderModel order) {
        // Set state after pause was ended
        DetailState pauseTimeCurrentDetailState = order.getDetailStateBeforePauseTime();
        setDetailState(context, order, pauseTimeCurrentDetailState);
        sendDetailState(context, order, pauseTimeCurrentDetailState);
        updatePauseTimes(context, order);
    }
}
