/*
 * Static helpers around orders. They turn short order-type and movement-type codes into display
 * text, with per-project overrides chosen by Settings.getProject. They also inspect an order's
 * skip rows through OrderSkipTable, build signature file paths in the signatures directory, and
 * delete an order together with its dependent rows and files. Each lookup opens its own table
 * helper from the given context, so calls share no state. Codes are lowercased before matching, so
 * "K" and "k" give the same text.
 */
package ch.dornevik.xmobile.module.order;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderStateTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.OrderVariantTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderVariantModel;
import ch.dornevik.xmobile.module.order.enums.MovementType;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.util.List;

public class Order {
    /**
     * Byte codes for the kind of construction area, where 0 means that none exists.
     */
    public static final byte CONSTRUCTION_AREA_NOT_EXIST = (byte) 0;
    public static final byte CONSTRUCTION_AREA_TYPE_CONSTRUCTION_AREA = (byte) 1;
    public static final byte CONSTRUCTION_AREA_TYPE_OBJECT = (byte) 2;

    /**
     * An order counts as a new skip order as soon as any skip row references it. No rows yields
     * false.
     */
    public static boolean isOrderNewSkipOrder(Context context, OrderModel order) {
        final OrderSkipTable osht = new OrderSkipTable(context);

        final List<OrderSkipModel> skips = osht.getAllFromOrder(order);

        return !skips.isEmpty();
    }

    /**
     * Projects without their own mapping go straight to the default lookup. Codes that an override
     * does not handle also reach the default lookup.
     */
    public static String getTypeText(Context context, String type) {
        switch (Settings.getProject(context)) {
            case ANDREY:
                return getTypeTextAndrey(context, type);
            case RUEDI_ZUERCHER:
                return getTypeTextRuediZuercher(context, type);
            default:
                return getTypeTextDefault(context, type);
        }
    }

    /**
     * A row in the variant table whose short name equals the code wins over the built-in codes.
     * The row's long name is shown, or its short name when the long name is empty. Without such a
     * row, known codes map to string resources and unknown codes come back unchanged, so "xy"
     * returns "xy".
     */
    private static String getTypeTextDefault(Context context, String type) {
        OrderVariantTable ovt = new OrderVariantTable(context);
        OrderVariantModel variant = ovt.getWithNameShort(type);

        if (variant != null) {
            return variant.getName().isEmpty() ? variant.getNameShort() : variant.getName();
        }

        // The variant lookup above uses the code exactly as given, while this switch compares it
        // lowercased.
        switch (type.toLowerCase()) {
            case "k":
                return context.getString(R.string.order_type_kipper);

            case "m":
                return context.getString(R.string.order_type_mulden);

            case "co":
                return context.getString(R.string.order_type_container);

            case "tr":
                return context.getString(R.string.order_type_transport);

            case "kr":
                return context.getString(R.string.order_type_kran);

            case "d":
                return context.getString(R.string.order_type_diverse);
        }

        return type;
    }

    /**
     * These three codes are answered before the variant table is consulted, so a variant row with
     * the same short name has no effect for this project. The code "m" also takes a different text
     * than in the default lookup.
     */
    private static String getTypeTextAndrey(Context context, String type) {
        switch (type.toLowerCase()) {
            case "mu":
                return context.getString(R.string.order_type_mulden);

            case "pu":
                return context.getString(R.string.order_type_pumpe_kran);

            case "m":
                return context.getString(R.string.order_type_fahrmischer);

            default:
                return getTypeTextDefault(context, type);
        }
    }

    /**
     * "k", "s" and "r" get project-specific texts ahead of any variant row, and every other code
     * goes through the default lookup.
     */
    private static String getTypeTextRuediZuercher(Context context, String type) {
        switch (type.toLowerCase()) {
            case "k":
                return context.getString(R.string.kbs);

            case "s":
                return context.getString(R.string.gravel);

            case "r":
                return context.getString(R.string.regie);

            default:
                return getTypeTextDefault(context, type);
        }
    }

    /**
     * Unlike getTypeText, this switch has no default branch. A project without a case falls
     * through to the return below, which uses the default lookup.
     */
    public static String getMovementTypeText(Context context, String type) {
        switch (Settings.getProject(context)) {
            case DUERING:
                return getMovementTypeTextDuering(context, type);
            case JOSEFFREY:
                return getMovementTypeTextFrey(context, type);
            case ZIMMERMANN:
                return getMovementTypeTextZimmermann(context, type);
        }

        return getMovementTypeTextDefault(context, type);
    }

    /**
     * Unknown movement codes yield an empty string rather than the code itself, which differs from
     * the type-text fallback.
     */
    private static String getMovementTypeTextDefault(Context context, String type) {
        switch (type.toLowerCase()) {
            case "a":
                return context.getString(R.string.movement_type_aufladen);

            case "l":
                return context.getString(R.string.movement_type_leeren);

            case "s":
                return context.getString(R.string.movement_type_stellen);

            case "h":
                return context.getString(R.string.movement_type_holen);

            case "w":
                return context.getString(R.string.movement_type_wechseln);

            case "v":
                return context.getString(R.string.movement_type_verstellen);
        }

        return "";
    }

    /**
     * Only "h" is relabelled here, and every other code gets the default text.
     */
    private static String getMovementTypeTextDuering(Context context, String type) {
        switch (type.toLowerCase()) {
            case "h":
                return context.getString(R.string.pickup);

        }

        return getMovementTypeTextDefault(context, type);
    }

    private static String getMovementTypeTextFrey(Context context, String type) {
        switch (type.toLowerCase()) {
            case "h":
                return context.getString(R.string.pickup);

            case "a":
                // This label is a literal rather than a string resource, so it stays the same in
                // every app language.
                return "Direktbelad";
        }

        return getMovementTypeTextDefault(context, type);
    }

    /**
     * Only "l" gets a combined label here, and the other codes keep their default texts.
     */
    private static String getMovementTypeTextZimmermann(Context context, String type) {
        switch (type.toLowerCase()) {
            case "l":
                return context.getString(R.string.movement_type_leeren_stellen);
        }

        return getMovementTypeTextDefault(context, type);
    }

    /**
     * Scans the order's skip rows and stops at the first one with the requested movement type. An
     * order without skips gives false.
     */
    public static boolean isOrderContainsMovementType(Context context, OrderModel order, MovementType type) {
        final OrderSkipTable ost = new OrderSkipTable(context);
        final List<OrderSkipModel> skips = ost.getAllFromOrder(order);

        for (OrderSkipModel skip : skips) {
            if (skip.getMovementType() == type) {
                return true;
            }
        }

        return false;
    }

    public static boolean isOrderContainsMovementTypeAndDump(Context context, OrderModel order, MovementType type) {
        final OrderSkipTable ost = new OrderSkipTable(context);
        final List<OrderSkipModel> skips = ost.getAllFromOrder(order);

        for (OrderSkipModel skip : skips) {
            // A skip matches only when it also names a dump. A positive dump number, or any
            // non-empty dump name, street, zip or city, is enough. For example, dump number 0 with
            // a non-empty city matches, while dump number 0 with all four text fields empty does
            // not.
            if (skip.getMovementType() == type && (skip.getDumpNr() > 0 ||
                    !skip.getDumpName1().isEmpty() ||
                    !skip.getDumpStreet().isEmpty() ||
                    !skip.getDumpZip().isEmpty() ||
                    !skip.getDumpCity().isEmpty())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when either the customer or the driver signature setting is on. The driver setting is
     * read only when the customer setting is off.
     */
    public static boolean isOrderWithSignature(Context context) {
        if (Settings.isOrderSignatureCustomer(context)) {
            return true;
        }

        return Settings.isOrderSignatureDriver(context);
    }

    /**
     * Returns a path whether or not the file exists. Callers check existence separately, as
     * isSignatureExists does.
     */
    public static File getSignature(Context context, OrderModel order) {
        return new File(FileHandler.getSignaturesDir(context), getSignatureFilename(order));
    }

    public static File getSignatureDriver(Context context, OrderModel order) {
        return new File(FileHandler.getSignaturesDir(context), getSignatureDriverFilename(order));
    }

    /**
     * Signature names derive from the order number alone. Order 1234 gives 1234.png for the
     * customer and 1234_fahrer.png for the driver.
     */
    public static String getSignatureFilename(OrderModel order) {
        return order.getNr() + ".png";
    }

    public static String getSignatureDriverFilename(OrderModel order) {
        return order.getNr() + "_fahrer.png";
    }

    /**
     * Checks only the customer signature file, not the driver one.
     */
    public static boolean isSignatureExists(Context context, OrderModel order) {
        return getSignature(context, order).exists();
    }

    public static File getSignatureRide(Context context, OrderRideModel ride) {
        return new File(FileHandler.getSignaturesDir(context), getSignatureRideFileName(ride));
    }

    public static File getSignatureRideDriver(Context context, OrderRideModel ride) {
        return new File(FileHandler.getSignaturesDir(context), getSignatureRideDriverFileName(ride));
    }

    /**
     * Ride signatures join the order number and ride number. Order 1234, ride 2 gives 1234_2.png
     * and 1234_2_fahrer.png for the driver.
     */
    public static String getSignatureRideFileName(OrderRideModel ride) {
        return ride.getOrderNr() + "_" + ride.getNr() + ".png";
    }

    public static String getSignatureRideDriverFileName(OrderRideModel ride) {
        return ride.getOrderNr() + "_" + ride.getNr() + "_fahrer.png";
    }

    /**
     * Deletes the dependent rows (efforts, files, states, rides, times, skips) before the order
     * row itself. It then removes the order's file directory, its signature files and its delivery
     * receipt from storage.
     */
    public static void deleteOrder(Context context, OrderModel order) {
        final OrderEffortTable oet = new OrderEffortTable(context);
        final OrderFileTable oft = new OrderFileTable(context);
        final OrderStateTable ost = new OrderStateTable(context);
        final OrderRideTable ort = new OrderRideTable(context);
        final OrderTimesTable ott = new OrderTimesTable(context);
        final OrderSkipTable osht = new OrderSkipTable(context);
        final OrderTable ot = new OrderTable(context);

        oet.deleteAllFromOrder(order);
        oft.deleteAllFromOrder(order);
        ost.deleteAllFromOrder(order);
        ort.deleteAllFromOrder(order);
        ott.deleteAllFromOrder(order);
        osht.deleteAllFromOrder(order);
        ot.delete(order);


        // File cleanup runs after the rows are gone and reads the order number from the in-memory
        // model passed in, not from the database.
        FileHandler.deleteDirectory(FileHandler.getOrderfilesDir(context, order.getNr()));

        FileHandler.deleteSignatureFilesFromOrder(context, order);
        FileHandler.deleteDeliveryReceiptFromOrder(context, order);
    }

    /**
     * True only for the activity codes 10 and 95. The candidates form a fresh array that is
     * scanned linearly on each call.
     */
    public static boolean isISSActivity(int type) {
        for (int validActivity : new int[] {
                10,
                95
        }) {
            if (type == validActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same membership test for the hour codes 1, 5, 92, 93 and 94. Any other value, including 0 or
     * negatives, gives false.
     */
    public static boolean isISSHour(int type) {
        for (int validHour : new int[] {
                1,
                5,
                92,
                93,
                94
        }) {
            if (type == validHour) {
                return true;
            }
        }
        return false;
    }
}
