/*
 * Builds the default delivery receipt for one order as printer command text and returns it. A logo
 * is printed first, then a small-font header line, then label/value rows in the body font. Each
 * label is set bold and padded into a 14-wide column, and its value follows in normal weight;
 * setBold(1) at the end of each section prepares the next label. Order fields come from the model,
 * effort and ride rows from their tables, and the signature from an image file named after the
 * order number. Everything is appended to one builder in print order.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class ZebraDefault {

    public static String getDefault(OrderModel order, Context context) {
        String formattedString;

        ZebraDataBuilder builder = new ZebraDataBuilder();

        // Image
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1000);

        // If the logo resource can't be decoded, b is null and the receipt starts directly with
        // the header line. Otherwise the logo is scaled to 295 by 112 with intensity 140.
        if (b != null) {
            builder.addImage(b, 295, 112, 140);
        }

        // The small font is used only for the one-line contact header; the larger font set below
        // applies to all following rows.
        builder.setFont(0, 2, 18);
        builder.setBold(0);

        formattedString = "             Musterstrasse 1, 0000 Musterort, 000 000 00 00";
        builder.addString(formattedString + builder.getCRLF());

        builder.addString(builder.getCRLF());

        builder.setFont(7, 0, 24);
        builder.setBold(1);

        // Date
        formattedString = "Datum:";
        // Every label is padded to 14 so that all values start in the same column, including the
        // indented continuation lines further down.
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        // Bold is turned off only for the value. The setBold(1) after the line ending makes the
        // next label bold again.
        builder.setBold(0);
        formattedString = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
        builder.addString(formattedString + builder.getCRLF());
        builder.setBold(1);

        // Order Nr
        formattedString = "Auftrag:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = String.valueOf(order.getNr());
        builder.addString(formattedString + builder.getCRLF());
        // An extra empty line separates the order number from the vehicle row.
        builder.addString(builder.getCRLF());
        builder.setBold(1);

        // Vehicle Nr
        formattedString = "Kennzeichen:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getVehiclePoliceNr();
        builder.addString(formattedString + builder.getCRLF());
        builder.addString(builder.getCRLF());
        builder.setBold(1);

        // Start/End time
        formattedString = "Auftragszeit:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        // The start time is always printed as hours and minutes; only the part after the dash
        // depends on whether an end time exists.
        formattedString = "" + Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm");
        builder.addString(formattedString);

        // An end time of 0 or less counts as not yet ended. In that case a text saying the order
        // is being carried out replaces the end time.
        if (order.getActualEndTime() > 0) {
            formattedString = " - " + Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm");
            builder.addString(formattedString);
        }
        else {
            formattedString = " - Auftrag wird aufgeführt";
            builder.addString(formattedString);
        }
        builder.addString(builder.getCRLF());
        builder.setBold(1);

        // Customer
        formattedString = "Kunde:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getCustomerName1();
        builder.addString(formattedString + builder.getCRLF());
        // Street and place lines are indented by a padded empty string so they sit under the
        // customer name. Each is skipped when empty.
        if (!order.getCustomerStreet().isEmpty()) {
            formattedString = ReceiptsZebra.padRight("", 14);
            formattedString = formattedString + order.getCustomerStreet();
            builder.addString(formattedString + builder.getCRLF());
        }
        if (!order.getCustomerPlace().isEmpty()) {
            formattedString = ReceiptsZebra.padRight("", 14);
            // The zip is followed by one space only when present: zip 1234 and place P give "1234
            // P", while an empty zip gives just "P".
            formattedString +=  (order.getCustomerZip().isEmpty() ? "" : (order.getCustomerZip() + " ")) + order.getCustomerPlace();
            builder.addString(formattedString + builder.getCRLF());
        }

        // The construction-site block appears only when getConstructionAreaOrObject is non-zero.
        // Its first line starts with the area number and a space when a number is set.
        if (order.getConstructionAreaOrObject() != 0) {
            builder.addString(builder.getCRLF());

            builder.setBold(1);
            formattedString = "Baustelle:";
            formattedString = ReceiptsZebra.padRight(formattedString, 14);
            builder.addString(formattedString);
            builder.setBold(0);
            formattedString = (order.getConstructionAreaNr().isEmpty() ? "" : (order.getConstructionAreaNr() + " ")) + order.getConstructionAreaDescription();
            builder.addString(formattedString + builder.getCRLF());

            if (!order.getConstructionAreaStreet().isEmpty()) {
                formattedString = ReceiptsZebra.padRight("", 14);
                formattedString += order.getConstructionAreaStreet();
                builder.addString(formattedString + builder.getCRLF());
            }
            // The zip/place line is printed when either part is present. With an empty zip it
            // holds only the indent and the place.
            if (!order.getConstructionAreaZip().isEmpty() || !order.getConstructionAreaPlace().isEmpty()) {
                formattedString = (order.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 14) : (ReceiptsZebra.padRight("", 14) + order.getConstructionAreaZip() + " ")) + order.getConstructionAreaPlace();
                builder.addString(formattedString + builder.getCRLF());
            }
        }

        // The loading block is printed only when a load name exists, whereas the unloading block
        // below is always printed.
        if (!order.getLoadName1().isEmpty()) {
            builder.addString(builder.getCRLF());
            builder.setBold(1);
            formattedString = "Ladeort:";
            formattedString = ReceiptsZebra.padRight(formattedString, 14);
            builder.addString(formattedString);
            builder.setBold(0);
            formattedString = order.getLoadName1();
            builder.addString(formattedString + builder.getCRLF());
            if (!order.getLoadStreet().isEmpty()) {
                formattedString = ReceiptsZebra.padRight("", 14);
                formattedString = formattedString + order.getLoadStreet();
                builder.addString(formattedString + builder.getCRLF());
            }
            if (!order.getLoadZip().isEmpty() || !order.getLoadPlace().isEmpty()) {
                formattedString = (order.getLoadZip().isEmpty() ? ReceiptsZebra.padRight("", 14) : (ReceiptsZebra.padRight("", 14) + order.getLoadZip() + " ")) + order.getLoadPlace();
                builder.addString(formattedString + builder.getCRLF());
            }
        }

        builder.addString(builder.getCRLF());
        builder.setBold(1);
        formattedString = "Abladeort:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        // The unloading name is printed even when empty, leaving only the label on that line.
        formattedString = order.getUnloadName1();
        builder.addString(formattedString + builder.getCRLF());
        if (!order.getUnloadStreet().isEmpty()) {
            formattedString = ReceiptsZebra.padRight("", 14);
            formattedString = formattedString + order.getUnloadStreet();
            builder.addString(formattedString + builder.getCRLF());
        }
        if (!order.getUnloadZip().isEmpty() || !order.getUnloadPlace().isEmpty()) {
            formattedString = (order.getUnloadZip().isEmpty() ? ReceiptsZebra.padRight("", 14) : (ReceiptsZebra.padRight("", 14) + order.getUnloadZip() + " ")) + order.getUnloadPlace();
            builder.addString(formattedString + builder.getCRLF());
        }

        // Material
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        formattedString = "Material:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getMaterialDescription();
        builder.addString(formattedString + builder.getCRLF());

        // Vehicle
        builder.setBold(1);
        formattedString = "Fahrzeug:";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getVehicleType() + ", " + order.getVehicleNr();
        builder.addString(formattedString + builder.getCRLF());

        // Efforts - Header
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        formattedString = "Nr";
        formattedString = ReceiptsZebra.padRight(formattedString, 6);
        builder.addString(formattedString);
        formattedString = "Leistung";
        // Header columns 6 + 33 + 9 give 48 characters, the same total as each effort row below.
        formattedString = ReceiptsZebra.padRight(formattedString, 33);
        builder.addString(formattedString);
        formattedString = "Menge";
        formattedString = ReceiptsZebra.padLeft(formattedString, 9);
        builder.addString(formattedString + builder.getCRLF());
        builder.setBold(0);
        formattedString = "------------------------------------------------";
        builder.addString(formattedString + builder.getCRLF());

        // Efforts
        OrderEffortTable OrderEffortTable = new OrderEffortTable(context);
        List<OrderEffortModel> OrderEffortModelList = OrderEffortTable.get(order);
        // One row per effort of the order, in the order the table returns them.
        for (OrderEffortModel orderEffort : OrderEffortModelList) {

            formattedString = String.valueOf(orderEffort.getNr());
            formattedString = ReceiptsZebra.padRight(formattedString, 6);
            builder.addString(formattedString);

            formattedString = orderEffort.getTitle();
            // Rows give the title 31 columns and the quantity 11, against the header's 33 and 9.
            // The two extra columns hold the unit, and the row still totals 6 + 31 + 11 = 48 with
            // the quantity right-aligned.
            formattedString = ReceiptsZebra.padRight(formattedString, 31);
            builder.addString(formattedString);

            formattedString = Helper.floatToString(orderEffort.getQuantity(), 3) + " " + orderEffort.getUnit();
            formattedString = ReceiptsZebra.padLeft(formattedString, 11);
            builder.addString(formattedString + builder.getCRLF());
        }

        // Rides - Header
        builder.addString(builder.getCRLF());
        builder.setBold(1);

        formattedString = "Fuhr";
        formattedString = ReceiptsZebra.padRight(formattedString, 6);
        builder.addString(formattedString);

        formattedString = "Lieferschein";
        formattedString = ReceiptsZebra.padRight(formattedString, 14);
        builder.addString(formattedString);

        formattedString = "Bemerkung";
        formattedString = ReceiptsZebra.padRight(formattedString, 19);
        builder.addString(formattedString);

        formattedString = "Menge";
        // The ride header uses 6 + 14 + 19 + 9 = 48. Ride rows use 6 + 12 + 19 + 11, also 48, so
        // the delivery-note column gives two characters to the quantity and unit.
        formattedString = ReceiptsZebra.padLeft(formattedString, 9);
        builder.addString(formattedString + builder.getCRLF());
        builder.setBold(0);
        formattedString = "------------------------------------------------";
        builder.addString(formattedString + builder.getCRLF());

        // Rides
        OrderRideTable OrderRideTable = new OrderRideTable(context);
        List<OrderRideModel> OrderRideModelList = OrderRideTable.getAllFromOrder(order);
        for (OrderRideModel orderRide : OrderRideModelList) {

            formattedString = String.valueOf(orderRide.getNr());
            formattedString = ReceiptsZebra.padRight(formattedString, 6);
            builder.addString(formattedString);

            formattedString = orderRide.getDeliveryNoteNr();
            formattedString = ReceiptsZebra.padRight(formattedString, 12);
            builder.addString(formattedString);

            formattedString = orderRide.getNote();
            formattedString = ReceiptsZebra.padRight(formattedString, 19);
            builder.addString(formattedString);

            // A ride carries no unit, so its effort is looked up by the ride's effort server id
            // for each row. Without a match, only the quantity is printed, still right-aligned in
            // 11 columns.
            OrderEffortModel orderEffort = new OrderEffortTable(context).get(orderRide.getOrderEffortServerId());

            if (orderEffort != null) {
                formattedString = Helper.floatToString(orderRide.getQuantity(), 3) + " " + orderEffort.getUnit();
                formattedString = ReceiptsZebra.padLeft(formattedString, 11);
                builder.addString(formattedString + builder.getCRLF());
            }
            else {
                formattedString = Helper.floatToString(orderRide.getQuantity(), 3);
                formattedString = ReceiptsZebra.padLeft(formattedString, 11);
                builder.addString(formattedString + builder.getCRLF());
            }
        }
        builder.addString(builder.getCRLF());

        // Notes
        if (!order.getDriverNote().isEmpty()) {
            // The driver note appears only when not empty, after a blank line and a bold heading
            // on the same line as the note.
            builder.addString(builder.getCRLF());
            builder.setBold(1);
            builder.addString("Bemerkungen: ");
            builder.setBold(0);
            builder.addString(order.getDriverNote() + builder.getCRLF());
        }
        builder.addString(builder.getCRLF());


        // Signature

        File file = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");

        // The signature is looked up as the order number plus .png in the signatures directory. If
        // the file exists, the label is followed by the image scaled to 500 by 100 with intensity
        // 10; otherwise a label with an underline for signing by hand is printed.
        if (file.exists()) {
            builder.addString(builder.getCRLF() + builder.getCRLF());
            formattedString = "Unterschrift Kunde:";
            builder.addString(formattedString);
            // addImage opens its own block right after the label text, so the label stays in the
            // text part and the image follows as a separate block.
            builder.addImage(file, 500, 100, 10);
        }
        else {
            builder.addString(builder.getCRLF());
            formattedString = "Unterschrift Kunde: ____________________________";
            builder.addString(formattedString);
        }


        // Text
        builder.addString(builder.getCRLF());
        List<String> text = order.getText();
        // The heading for the order text appears only if the list has entries.
        if (text.size() > 0) {
            builder.addString(builder.getCRLF());
            builder.setBold(1);
            builder.addString("Bemerkungen: ");
            builder.setBold(0);
        }
        // Only entries 0 and 1 are printed, each on a new line. For a three-entry text, the first
        // two lines are printed and the third is dropped.
        for (int i = 0; i < text.size(); i++) {
            if (i == 0 || i == 1) {
                builder.addString(builder.getCRLF());
                builder.addString(text.get(i));
            }
        }
        // Three line endings close the output after the last text.
        builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());




        // The returned string is the complete output; nothing is sent to a printer in this method.
        return builder.getData();
    }
}
