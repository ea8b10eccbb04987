/*
 * Builds the printable receipt text for one order by feeding a single ZebraDataBuilder in a fixed
 * top-to-bottom sequence and returning its accumulated data. The sequence is logo, company header,
 * order facts, customer and optional site address, vehicle, a table of efforts, a table of rides,
 * the driver note and a signature area. Efforts and rides are read from their tables during the
 * build. Each ride row is joined back to its effort to show the effort's unit. Bold is switched on
 * before each label and off before its value, so every setBold call applies to the strings added
 * after it.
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

public class ZebraNyffenegger1184 {

    /**
     * Renders everything through one builder, so the order of the addString, setBold, setFont and
     * addImage calls is the printed order. The logo is added only when the drawable decodes to a
     * non-null bitmap, so a missing resource just drops the image.
     */
    public static String getNyffenegger(OrderModel order, Context context) {
        ZebraDataBuilder zdb = new ZebraDataBuilder();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_nyffenegger_holz_ag_1184_2);
        if (bitmap != null) {
            zdb.addImage(bitmap, 142, 114, 0);
        }

        zdb.setFont(7, 0, 24);

        zdb.setBold(0);
        zdb.addString("BEISPIEL BAU GMBH" + zdb.getCRLF());
        zdb.addString("Musterweg 1" + zdb.getCRLF());
        zdb.addString("0000 Musterdorf" + zdb.getCRLF());
        zdb.addString("Tel: 000 000 00 00" + zdb.getCRLF());
        zdb.addString(zdb.getCRLF());

        zdb.setFont(7, 0, 24);

        zdb.setBold(1);
        // Each label is given the same width, 14, and the continuation lines below pad an empty
        // string to 14. This lines up address lines under the value column of their label.
        zdb.addString(ReceiptsZebra.padRight("Datum:", 14));
        zdb.setBold(0);
        zdb.addString(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy") + zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Auftrag:", 14));
        zdb.setBold(0);
        zdb.addString(order.getNr() + zdb.getCRLF());
        zdb.addString(zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Kennzeichen:", 14));
        zdb.setBold(0);
        zdb.addString(order.getVehiclePoliceNr() + zdb.getCRLF());
        zdb.addString(zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Auftragszeit:", 14));
        zdb.setBold(0);
        zdb.addString("" + Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"));
        // An end time of 0 or less is treated as an order still running, so a status text replaces
        // the end clock time. For example, start 07:15 with end 0 prints "07:15 - Auftrag wird
        // aufgeführt".
        if (order.getActualEndTime() > 0) {
            zdb.addString(" - "
                    + Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"));
        } else {
            zdb.addString(" - " + "Auftrag wird aufgeführt");
        }
        zdb.addString(zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Kunde:", 14));
        zdb.setBold(0);
        zdb.addString(order.getCustomerName1() + zdb.getCRLF());
        // An empty street or place leaves out its whole line rather than printing a blank indented
        // line. The zip is only prefixed, with its trailing space, when it is not empty.
        if (!order.getCustomerStreet().isEmpty()) {
            zdb.addString(ReceiptsZebra.padRight("", 14) + order.getCustomerStreet() + zdb.getCRLF());
        }
        if (!order.getCustomerPlace().isEmpty()) {
            zdb.addString(ReceiptsZebra.padRight("", 14)
                    + (order.getCustomerZip().isEmpty() ? "" : order.getCustomerZip() + " ")
                    + order.getCustomerPlace() + zdb.getCRLF());
        }

        // The site block is printed only when getConstructionAreaOrObject is non-zero. Inside it,
        // the site number and zip are each prefixed only when non-empty.
        if (order.getConstructionAreaOrObject() != 0) {
            zdb.addString(zdb.getCRLF());
            zdb.setBold(1);
            zdb.addString(ReceiptsZebra.padRight("Baustelle:", 14));
            zdb.setBold(0);
            zdb.addString((order.getConstructionAreaNr().isEmpty() ? "" : order.getConstructionAreaNr() + " ") + order.getConstructionAreaDescription() + zdb.getCRLF());
            if (!order.getConstructionAreaStreet().isEmpty()) {
                zdb.addString(ReceiptsZebra.padRight("", 14) + order.getConstructionAreaStreet() + zdb.getCRLF());
            }
            if (!order.getConstructionAreaZip().isEmpty() || !order.getConstructionAreaPlace().isEmpty()) {
                zdb.addString((order.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 14) : ReceiptsZebra.padRight("", 14) + order.getConstructionAreaZip() + " ") + order.getConstructionAreaPlace() + zdb.getCRLF());
            }
        }

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Fahrzeug:", 14));
        zdb.setBold(0);
        zdb.addString(order.getVehicleType() + ", " + order.getVehicleNr() + zdb.getCRLF());
        zdb.addString(zdb.getCRLF());

        zdb.setBold(1);
        // The header widths 6 + 33 + 9 and the row widths below, 6 + 31 + 11, both total 48. The
        // wider quantity cell in rows makes room for the unit appended after the quantity.
        zdb.addString(ReceiptsZebra.padRight("Nr", 6) + ReceiptsZebra.padRight("Leistung", 33) + ReceiptsZebra.padLeft("Menge", 9) + zdb.getCRLF());
        zdb.setBold(0);
        zdb.addString("------------------------------------------------" + zdb.getCRLF());

        OrderEffortTable orderEffortTable = new OrderEffortTable(context);
        List<OrderEffortModel> orderEffortModelList = orderEffortTable.get(order);

        for (OrderEffortModel orderEffortModel : orderEffortModelList) {
            // Quantities are formatted with Helper.floatToString using 3 as its second argument,
            // then the effort's own unit is appended, all right-aligned in 11.
            zdb.addString(ReceiptsZebra.padRight(String.valueOf(orderEffortModel.getNr()), 6) + ReceiptsZebra.padRight(orderEffortModel.getTitle(), 31) + ReceiptsZebra.padLeft(Helper.floatToString(orderEffortModel.getQuantity(), 3) + " " + orderEffortModel.getUnit(), 11) + zdb.getCRLF());
        }
        zdb.addString(zdb.getCRLF());

        zdb.setBold(1);
        // The ride columns total 48: 6 + 14 + 19 + 9 in the header and 6 + 12 + 19 + 11 in the
        // rows.
        zdb.addString(ReceiptsZebra.padRight("Fuhr", 6) + ReceiptsZebra.padRight("Lieferschein", 14) + ReceiptsZebra.padRight("Bemerkung", 19) + ReceiptsZebra.padLeft("Menge", 9) + zdb.getCRLF());
        zdb.setBold(0);
        zdb.addString("------------------------------------------------" + zdb.getCRLF());

        OrderRideTable orderRideTable = new OrderRideTable(context);
        List<OrderRideModel> orderRideModelList = orderRideTable.getAllFromOrder(order);

        for (OrderRideModel orderRideModel : orderRideModelList) {
            // Each ride looks up its effort by getOrderEffortServerId through a new
            // OrderEffortTable. The unit comes from that effort, so rides whose effort is not
            // found print the quantity without a unit.
            OrderEffortModel orderEffortModel = new OrderEffortTable(context).get(orderRideModel.getOrderEffortServerId());
            if (orderEffortModel != null) {
                zdb.addString(ReceiptsZebra.padRight(String.valueOf(orderRideModel.getNr()), 6) + ReceiptsZebra.padRight(orderRideModel.getDeliveryNoteNr(), 12) + ReceiptsZebra.padRight(orderRideModel.getNote(), 19) + ReceiptsZebra.padLeft(Helper.floatToString(orderRideModel.getQuantity(), 3)  + " " + orderEffortModel.getUnit(), 11) + zdb.getCRLF());
            } else {
                zdb.addString(ReceiptsZebra.padRight(String.valueOf(orderRideModel.getNr()), 6) + ReceiptsZebra.padRight(orderRideModel.getDeliveryNoteNr(), 12) + ReceiptsZebra.padRight(orderRideModel.getNote(), 19) + ReceiptsZebra.padLeft(Helper.floatToString(orderRideModel.getQuantity(), 3), 11) + zdb.getCRLF());
            }
        }
        zdb.addString(zdb.getCRLF());

        if (!order.getDriverNote().isEmpty()) {
            zdb.addString(zdb.getCRLF()); // Leerzeile
            zdb.setBold(1);
            zdb.addString("Bemerkungen: ");
            zdb.setBold(0);
            zdb.addString(order.getDriverNote() + zdb.getCRLF());
        }

        zdb.addString(zdb.getCRLF());
        // The signature is looked up as a PNG named after the order number in the signatures
        // directory. That order number must match the file name used when the signature was
        // stored.
        final File imageFile = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");

        // Überprüfen, ob das File existiert
        if (imageFile.exists()) {
            // With a stored signature the image follows the label. Without one, a line is printed
            // for a handwritten signature instead.
            zdb.addString(zdb.getCRLF() + zdb.getCRLF());
            zdb.addString("Unterschrift Kunde:");
            zdb.addImage(imageFile, 500, 100, 10);
        } else {
            zdb.addString(zdb.getCRLF());
            zdb.addString("Unterschrift Kunde: ____________________________");
        }

        zdb.addString(zdb.getCRLF());

        // Leerzeilen zum Abschluss anhängen
        zdb.addString(zdb.getCRLF() + zdb.getCRLF() + zdb.getCRLF());


        // Returns the accumulated builder data. The trailing empty lines added just before are
        // part of it.
        return zdb.getData();
    }
}
