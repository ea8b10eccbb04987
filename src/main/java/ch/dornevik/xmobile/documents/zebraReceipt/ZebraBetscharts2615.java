/*
 * Builds the printer text for one order by calling a ZebraDataBuilder in a fixed top-to-bottom
 * order: an optional logo, a header line, labeled date, order, address, vehicle and driver blocks,
 * an effort table, a ride table, load and unload totals, an optional note and two signature areas.
 * The result is whatever getData returns. Labels and table headings are switched to bold and set
 * back to non-bold before each value, so every value and row is printed non-bold. Efforts,
 * materials, rides and order times are read from their tables through the given Context while the
 * text is built.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;

/**
 * Builds the receipt for one order as a CPCL string, with the content of the delivery note
 * DeliveryNoteBetscharts2615. Labels take a 14-character column and rows are 48 characters wide.
 */
public class ZebraBetscharts2615 {

    /**
     * Any order getter whose result is tested with isEmpty or equals below must not return null,
     * or the call throws NullPointerException. The method also reads several tables, so each call
     * does database work.
     */
    public static String getBetscharts(OrderModel order, Context context) {
        // A single builder collects every line, so the order of the add calls below is the print
        // order.
        ZebraDataBuilder builder = new ZebraDataBuilder();

        // If the logo resource cannot be decoded, the receipt is printed without a logo.
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_2615);
        if (logo != null) {
            builder.addImage(logo, 295, 112, 140);
        }

        // The header has its own font settings; setFont is called again before the body, so
        // changing these values affects only the header line.
        builder.setFont(0, 2, 18);
        builder.setBold(0);
        // The leading spaces shift the contact line to the right within the row, so editing the
        // text may need the spaces adjusted to keep its position.
        builder.addString("             Musterstrasse 1, 1234 Musterdorf, T 000 000 00 00" + builder.getCRLF());
        builder.addString(builder.getCRLF());

        // The 14-character label column and the 48-character rows below are laid out for this body
        // font.
        builder.setFont(7, 0, 24);

        // Start and end date are both shown only when they fall on different days.
        String startDate = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
        // The two dates are compared as formatted text, so only the day counts: different hours on
        // the same day still print one date.
        String endDate = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
        addLabel(builder, "Datum:");
        builder.addString(startDate + (startDate.equals(endDate) ? "" : " - " + endDate) + builder.getCRLF());

        // The order number and the type text are joined with " / ".
        String orderText = order.getNr() + " / " + Order.getTypeText(context, order.getType());
        // An empty movement type adds nothing; otherwise its text is appended in parentheses after
        // the type.
        if (!order.getSkipMovementType().isEmpty()) {
            orderText += " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")";
        }
        addLabel(builder, "Auftrag:");
        builder.addString(orderText + builder.getCRLF());
        builder.addString(builder.getCRLF());

        addLabel(builder, "Kunde:");
        builder.addString(order.getCustomerNr() + " " + order.getCustomerName1() + builder.getCRLF());
        // The address lines follow the customer line, indented by the 14-character label column.
        addAddressLines(builder, order.getCustomerStreet(), order.getCustomerZip(), order.getCustomerPlace());

        // The construction area block appears only when this field is nonzero.
        if (order.getConstructionAreaOrObject() != 0) {
            addLabel(builder, "Baustelle:");
            // A non-empty construction area number is followed by a space before the description;
            // an empty number leaves just the description.
            builder.addString((order.getConstructionAreaNr().isEmpty() ? "" : order.getConstructionAreaNr() + " ") + order.getConstructionAreaDescription() + builder.getCRLF());
            addAddressLines(builder, order.getConstructionAreaStreet(), order.getConstructionAreaZip(), order.getConstructionAreaPlace());
        }

        // The load and unload blocks each depend only on their first name line; their street and
        // zip or place lines are then filtered again by addAddressLines.
        if (!order.getLoadName1().isEmpty()) {
            addLabel(builder, "Ladeort:");
            builder.addString(order.getLoadName1() + builder.getCRLF());
            addAddressLines(builder, order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace());
        }

        if (!order.getUnloadName1().isEmpty()) {
            addLabel(builder, "Abladeort:");
            builder.addString(order.getUnloadName1() + builder.getCRLF());
            addAddressLines(builder, order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace());
        }
        // A blank line separates the address blocks from the vehicle block.
        builder.addString(builder.getCRLF());

        // Vehicle and trailer are printed only with a number above 0, e.g. "12, Kipper (AB 1)".
        if (order.getVehicleNr() > 0) {
            addLabel(builder, "Fahrzeug:");
            builder.addString(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", " + order.getVehicleDescription()) + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")") + builder.getCRLF());
        }
        if (order.getTrailerNr() > 0) {
            addLabel(builder, "Anhänger:");
            builder.addString(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", " + order.getTrailerDescription()) + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")") + builder.getCRLF());
        }
        // The driver line is always printed; with both name parts empty it holds only the single
        // space between them.
        addLabel(builder, "Fahrer:");
        builder.addString(order.getDriverForename() + " " + order.getDriverName() + builder.getCRLF());

        // A time that Helper.isTimeSet rejects is left blank, the dash stays.
        addLabel(builder, "Auftragszeit:");
        builder.addString((Helper.isTimeSet(order.getActualStartTime()) ? Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm") : "")
                + " - "
                + (Helper.isTimeSet(order.getActualEndTime()) ? Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm") : "")
                + builder.getCRLF());

        // Efforts: columns 6 + 31 + 11 = 48. The material, when one is found for the effort, gets
        // its own indented line.
        builder.addString(builder.getCRLF());
        // Bold header row, then a rule of 48 dashes that matches the row width.
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Nr", 6) + ReceiptsZebra.padRight("Leistung", 31) + ReceiptsZebra.padLeft("Menge", 11) + builder.getCRLF());
        builder.setBold(0);
        builder.addString("------------------------------------------------" + builder.getCRLF());
        // One material table is reused for every material lookup in the loop.
        MaterialTypeTable materialTypeTable = new MaterialTypeTable(context);
        for (OrderEffortModel orderEffort : new OrderEffortTable(context).get(order)) {
            // The quantity goes through floatToString with 3 as its second argument, then gets a
            // space and the unit; the combined text fills the 11-character quantity column.
            builder.addString(ReceiptsZebra.padRight(String.valueOf(orderEffort.getNr()), 6)
                    + ReceiptsZebra.padRight(orderEffort.getTitle(), 31)
                    + ReceiptsZebra.padLeft(Helper.floatToString(orderEffort.getQuantity(), 3) + " " + orderEffort.getUnit(), 11)
                    + builder.getCRLF());
            // A null result means no match for the effort's material number, and then the effort
            // prints as a single line.
            MaterialTypeModel materialType = materialTypeTable.get(orderEffort.getMaterialNr());
            if (materialType != null) {
                builder.addString(ReceiptsZebra.padRight("", 6) + materialType.getDescription() + builder.getCRLF());
            }
        }

        // Rides: columns 6 + 12 + 19 + 11 = 48. The effort title and unit come from the effort the
        // ride points to; without one both stay empty.
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Fuhr", 6) + ReceiptsZebra.padRight("LS-Nr.", 12) + ReceiptsZebra.padRight("Leistung", 19) + ReceiptsZebra.padLeft("Menge", 11) + builder.getCRLF());
        builder.setBold(0);
        builder.addString("------------------------------------------------" + builder.getCRLF());
        // Rides are printed in the order getAllFromOrder returns them.
        for (OrderRideModel orderRide : new OrderRideTable(context).getAllFromOrder(order)) {
            // A new OrderEffortTable is created for each ride to look up the effort by its server
            // id. A null result prints an empty title and the quantity without a unit.
            OrderEffortModel orderEffort = new OrderEffortTable(context).get(orderRide.getOrderEffortServerId());
            builder.addString(ReceiptsZebra.padRight(String.valueOf(orderRide.getNr()), 6)
                    + ReceiptsZebra.padRight(orderRide.getDeliveryNoteNr(), 12)
                    + ReceiptsZebra.padRight(orderEffort != null ? orderEffort.getTitle() : "", 19)
                    + ReceiptsZebra.padLeft(Helper.floatToString(orderRide.getQuantity(), 3) + (orderEffort != null ? " " + orderEffort.getUnit() : ""), 11)
                    + builder.getCRLF());
        }

        // Load and unload time are summed over all rides of the order.
        OrderTimesTable orderTimesTable = new OrderTimesTable(context);
        builder.setBold(1);
        // No CRLF follows the load time. The unload time therefore continues on the same line, and
        // padding the load value to 10 characters keeps the unload label at a fixed position.
        builder.addString("Total Ladezeit: ");
        builder.setBold(0);
        // The minutes are summed by getMinutesFromOrderTimes, converted by
        // getMinutesAsHoursDecimal and followed by " Std".
        builder.addString(ReceiptsZebra.padRight(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(orderTimesTable.getAllFromOrder(order, TimeTypeOrder.LOADTIME))) + " Std", 10));
        builder.setBold(1);
        builder.addString("Abladezeit: ");
        builder.setBold(0);
        builder.addString(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(orderTimesTable.getAllFromOrder(order, TimeTypeOrder.UNLOADTIME))) + " Std" + builder.getCRLF());

        // The remarks block, with the blank line before it, is printed only for a non-empty driver
        // note.
        if (!order.getDriverNote().isEmpty()) {
            builder.addString(builder.getCRLF());
            builder.setBold(1);
            builder.addString("Bemerkungen: ");
            builder.setBold(0);
            builder.addString(order.getDriverNote() + builder.getCRLF());
        }
        builder.addString(builder.getCRLF());

        // Each signature is printed when its file exists; otherwise a line for a handwritten
        // signature is printed instead.
        addSignature(builder, "Unterschrift Chauffeur:", Order.getSignatureDriver(context, order));
        // The customer signature file is named from the order number plus ".png" in the signatures
        // directory.
        addSignature(builder, "Unterschrift Kunde:", new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png"));

        // Trailing line feeds move the paper past the last printed line.
        builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());

        // Returns the text collected by the builder.
        return builder.getData();
    }

    /**
     * Prints the label bold in the 14-character column and leaves bold off for the value.
     */
    private static void addLabel(ZebraDataBuilder builder, String label) {
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight(label, 14));
        builder.setBold(0);
    }

    /**
     * Street and "zip place" on indented lines; empty parts are left out.
     */
    private static void addAddressLines(ZebraDataBuilder builder, String street, String zip, String place) {
        if (!street.isEmpty()) {
            builder.addString(ReceiptsZebra.padRight("", 14) + street + builder.getCRLF());
        }
        // If the zip is "Z" and the place is "P", the line reads "Z P". With only a zip it reads
        // "Z " with a trailing space, with only a place it reads "P", and with both empty no line
        // is printed.
        if (!zip.isEmpty() || !place.isEmpty()) {
            builder.addString(ReceiptsZebra.padRight("", 14) + (zip.isEmpty() ? "" : zip + " ") + place + builder.getCRLF());
        }
    }

    /**
     * Every signature area starts with a line break. If the file exists, a second break and the
     * label come first, then the image with the arguments 500, 100 and 10. Otherwise the label and
     * an underline stay on one line, with no CRLF after them.
     */
    private static void addSignature(ZebraDataBuilder builder, String label, File signatureFile) {
        builder.addString(builder.getCRLF());
        if (signatureFile.exists()) {
            builder.addString(builder.getCRLF() + label);
            builder.addImage(signatureFile, 500, 100, 10);
        } else {
            builder.addString(label + " ____________________________");
        }
    }
}
