/*
 * Builds a delivery receipt variant for one order as printer command text. It keeps the default
 * receipt's scheme of bold labels and normal-weight values, with setBold(1) at the end of a
 * section preparing the next label. It differs in a 15-wide label column, another logo and header
 * line, and loading and unloading addresses that are always printed on three lines each. Effort
 * rows carry title, note and quantity; ride rows carry delivery note, note and quantity; neither
 * shows a unit. A signature image named after the order number is added when present, and there is
 * no order text section.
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

public class ZebraFlueckiger1131 {

    public static String getFlueckiger(OrderModel order, Context context) {
        String formattedString;

        ZebraDataBuilder builder = new ZebraDataBuilder();

        // Image
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1131);

        // The logo is scaled to 520 by 105 with intensity 5, so its block header carries 115. A
        // null decode leaves the logo out.
        if (b != null) {
            builder.addImage(b, 520, 105, 5);
        }

        // The small font is used for the contact header line, then the body font for all rows.
        builder.setFont(0, 2, 18);
        builder.setBold(0);

        formattedString = "Beispielweg 1. 0000 Beispielort    Tel. 000 000 00 00    www.company.example";
        builder.addString(formattedString + builder.getCRLF());

        builder.addString(builder.getCRLF());

        builder.setFont(7, 0, 24);
        builder.setBold(1);

        // Date
        formattedString = "Datum:";
        // Labels are padded to 15, one more than the default receipt, so values and indented lines
        // start one column further right.
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
        builder.addString(formattedString + builder.getCRLF());
        builder.setBold(1);

        // Order Nr
        formattedString = "Auftrag:";
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = String.valueOf(order.getNr());
        builder.addString(formattedString + builder.getCRLF());
        builder.addString(builder.getCRLF());
        builder.setBold(1);

        // Customer
        formattedString = "Kunde:";
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getCustomerName1();
        builder.addString(formattedString + builder.getCRLF());
        if (!order.getCustomerStreet().isEmpty()) {
            formattedString = ReceiptsZebra.padRight("", 15);
            formattedString = formattedString + order.getCustomerStreet();
            builder.addString(formattedString + builder.getCRLF());
        }
        // The customer place line is printed only when the place is set, with the zip and a space
        // in front when a zip exists.
        if (!order.getCustomerPlace().isEmpty()) {
            formattedString = ReceiptsZebra.padRight("", 15);
            formattedString +=  (order.getCustomerZip().isEmpty() ? "" : (order.getCustomerZip() + " ")) + order.getCustomerPlace();
            builder.addString(formattedString + builder.getCRLF());
        }

        // The construction-site block appears only for a non-zero getConstructionAreaOrObject. Its
        // zip/place line is printed when either part is present.
        if (order.getConstructionAreaOrObject() != 0) {
            builder.addString(builder.getCRLF());

            builder.setBold(1);
            formattedString = "Baustelle:";
            formattedString = ReceiptsZebra.padRight(formattedString, 15);
            builder.addString(formattedString);
            builder.setBold(0);
            formattedString = (order.getConstructionAreaNr().isEmpty() ? "" : (order.getConstructionAreaNr() + " ")) + order.getConstructionAreaDescription();
            builder.addString(formattedString + builder.getCRLF());

            if (!order.getConstructionAreaStreet().isEmpty()) {
                formattedString = ReceiptsZebra.padRight("", 15);
                formattedString += order.getConstructionAreaStreet();
                builder.addString(formattedString + builder.getCRLF());
            }
            if (!order.getConstructionAreaZip().isEmpty() || !order.getConstructionAreaPlace().isEmpty()) {
                formattedString = (order.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 15) : (ReceiptsZebra.padRight("", 15) + order.getConstructionAreaZip() + " ")) + order.getConstructionAreaPlace();
                builder.addString(formattedString + builder.getCRLF());
            }
        }

        // Load
        builder.addString(builder.getCRLF());
        // Unlike the default receipt, the loading address is printed even when its name is empty,
        // always as name, street and place lines.
        builder.setBold(1);

        formattedString = "Ladeadresse:";
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getLoadName1();
        builder.addString(formattedString + builder.getCRLF());

        formattedString = ReceiptsZebra.padRight("", 15);
        formattedString = formattedString + order.getLoadStreet();
        builder.addString(formattedString + builder.getCRLF());

        formattedString = ReceiptsZebra.padRight("", 15);
        // The place line is built as country, dash, zip, space and place. Country AB, zip 1234 and
        // place P read "AB-1234 P"; with all three empty, the line still holds the indent, the
        // dash and the space.
        formattedString = formattedString + order.getLoadCountry() + "-" + order.getLoadZip() + " " + order.getLoadPlace();
        builder.addString(formattedString + builder.getCRLF());

        builder.addString(builder.getCRLF());
        builder.setBold(1);
        formattedString = "Abladeadresse:";
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getUnloadName1();
        builder.addString(formattedString + builder.getCRLF());

        formattedString = ReceiptsZebra.padRight("", 15);
        formattedString = formattedString + order.getUnloadStreet();
        builder.addString(formattedString + builder.getCRLF());

        formattedString = ReceiptsZebra.padRight("", 15);
        // The unloading address follows the same three-line scheme as the loading address,
        // including the country-dash-zip prefix.
        formattedString = formattedString + order.getUnloadCountry() + "-" + order.getUnloadZip() + " " + order.getUnloadPlace();
        builder.addString(formattedString + builder.getCRLF());



        // Material
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        formattedString = "Material:";
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
        builder.addString(formattedString);
        builder.setBold(0);
        formattedString = order.getMaterialDescription();
        builder.addString(formattedString + builder.getCRLF());

        // Vehicle
        builder.setBold(1);
        formattedString = "Fahrzeug:";
        formattedString = ReceiptsZebra.padRight(formattedString, 15);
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
        // The effort header is 6 + 33 + 9 = 48 columns. The rows below split the middle into a
        // 14-wide title and a 19-wide note, giving 6 + 14 + 19 + 9 = 48.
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
        for (OrderEffortModel orderEffort : OrderEffortModelList) {

            // One row per effort, in the order the table returns them.
            formattedString = String.valueOf(orderEffort.getNr());
            formattedString = ReceiptsZebra.padRight(formattedString, 6);
            builder.addString(formattedString);

            formattedString = orderEffort.getTitle();
            formattedString = ReceiptsZebra.padRight(formattedString, 14);
            builder.addString(formattedString);

            formattedString = orderEffort.getNote();
            formattedString = ReceiptsZebra.padRight(formattedString, 19);
            builder.addString(formattedString);

            // The quantity has no unit and is right-aligned in 9 columns, under the header's
            // "Menge".
            formattedString = Helper.floatToString(orderEffort.getQuantity(), 3);
            formattedString = ReceiptsZebra.padLeft(formattedString, 9);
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
        // The ride header and ride rows share the widths 6, 14, 19 and 9, totalling 48.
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
            formattedString = ReceiptsZebra.padRight(formattedString, 14);
            builder.addString(formattedString);

            formattedString = orderRide.getNote();
            formattedString = ReceiptsZebra.padRight(formattedString, 19);
            builder.addString(formattedString);

            // The ride quantity is printed without a unit, so no effort lookup is made per ride,
            // unlike the default receipt.
            formattedString = Helper.floatToString(orderRide.getQuantity(), 3);
            formattedString = ReceiptsZebra.padLeft(formattedString, 9);
            builder.addString(formattedString + builder.getCRLF());
        }
        builder.addString(builder.getCRLF());

        // Notes
        if (!order.getDriverNote().isEmpty()) {
            // The driver note, printed only when not empty, follows directly after the ride
            // table's trailing blank line, with no extra blank line before it.
            builder.setBold(1);
            builder.addString("Bemerkungen: ");
            builder.setBold(0);
            builder.addString(order.getDriverNote() + builder.getCRLF());
        }
        builder.addString(builder.getCRLF());


        // Signature

        File file = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");

        // The signature file, the order number plus .png in the signatures directory, is printed
        // scaled to 500 by 100 with intensity 10. Without it, an underline for signing by hand is
        // printed instead.
        if (file.exists()) {
            builder.addString(builder.getCRLF() + builder.getCRLF());
            formattedString = "Unterschrift Kunde:";
            builder.addString(formattedString);
            builder.addImage(file, 500, 100, 10);
        }
        else {
            builder.addString(builder.getCRLF());
            formattedString = "Unterschrift Kunde: ____________________________";
            builder.addString(formattedString);
        }

        // Three line endings close the output right after the signature.
        builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());


        return builder.getData();
    }
}
