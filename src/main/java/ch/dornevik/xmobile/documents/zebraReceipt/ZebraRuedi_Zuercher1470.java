/*
 * Builds the printable delivery-receipt text for one order by appending, in a fixed order, to a
 * single ZebraDataBuilder and returning its data. The order type letter, compared
 * case-insensitively, decides which sections appear. "r" adds the site number and a block of total
 * hours, LSVA and pause. "s" and "k" add the material line. "k" adds per-ride unload and wait
 * times plus their totals over all rides. Rides, efforts and time entries are read from their
 * tables while the text is built. Bold is toggled on for labels and off for values, so each
 * setBold affects the strings that follow.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class ZebraRuedi_Zuercher1470 {

    /**
     * The logo is added only when the drawable decodes to a bitmap. The address line is then
     * printed in a different font before switching back to the font used for the rest of the
     * receipt.
     */
    public static String getRuediZuercher(OrderModel order, Context context) {
        ZebraDataBuilder zdb = new ZebraDataBuilder();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1470_sw);
        if (bitmap != null) {
            zdb.addImage(bitmap, 295, 73, 140);
        }

        zdb.setFont(0, 2, 18);

        zdb.setBold(0);
        zdb.addString("             Musterstrasse 1, 0000 Musterdorf, 000 000 00 00" + zdb.getCRLF());
        zdb.addString(zdb.getCRLF());

        zdb.setFont(7, 0, 24);

        zdb.setBold(1);
        // Labels here use width 13, and the indented continuation lines pad an empty string to the
        // same 13 so they align under the values.
        zdb.addString(ReceiptsZebra.padRight("Datum:", 13));
        zdb.setBold(0);
        zdb.addString(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy") + zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Auftrag:", 13));
        zdb.setBold(0);
        zdb.addString(order.getNr() + zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Kunde:", 13));
        zdb.setBold(0);
        zdb.addString(order.getCustomerName1() + zdb.getCRLF());
        if (!order.getCustomerStreet().isEmpty()) {
            zdb.addString(ReceiptsZebra.padRight("", 13) + order.getCustomerStreet() + zdb.getCRLF());
        }
        if (!order.getCustomerPlace().isEmpty()) {
            zdb.addString(ReceiptsZebra.padRight("", 13)
                    + (order.getCustomerZip().isEmpty() ? "" : order.getCustomerZip() + " ")
                    + order.getCustomerPlace() + zdb.getCRLF());
        }

        // getType is lower-cased before each comparison, so "R" and "r" select the same sections.
        if (order.getType().toLowerCase().equals("r")) {
            zdb.setBold(1);
            zdb.addString(ReceiptsZebra.padRight("Baust. Nr.:", 13));
            zdb.setBold(0);
            zdb.addString(order.getConstructionAreaNr() + zdb.getCRLF());
        }

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Baustelle:", 13));
        zdb.setBold(0);
        // The street comes from the construction area when getConstructionAreaOrObject is
        // non-zero, otherwise from the unload address. The zip and place line that follows always
        // uses the construction-area fields, whatever that flag is.
        if (order.getConstructionAreaOrObject() != 0) {
            zdb.addString(order.getConstructionAreaStreet() + zdb.getCRLF());
        } else {
            zdb.addString(order.getUnloadStreet() + zdb.getCRLF());
        }

        zdb.addString(ReceiptsZebra.padRight("", 13));
        zdb.addString(
                (order.getConstructionAreaZip().isEmpty()
                        ? order.getConstructionAreaPlace()
                        : order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace())
                        + zdb.getCRLF());

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Ladeort:", 13));
        zdb.setBold(0);
        zdb.addString(order.getDumpName1() + zdb.getCRLF());

        if (order.getType().toLowerCase().equals("s") || order.getType().toLowerCase().equals("k")) {
            zdb.setBold(1);
            zdb.addString(ReceiptsZebra.padRight("Material:", 13));
            zdb.setBold(0);
            zdb.addString(order.getMaterialDescription() + zdb.getCRLF());
        }

        zdb.setBold(1);
        zdb.addString(ReceiptsZebra.padRight("Fahrzeug:", 13));
        zdb.setBold(0);
        zdb.addString(order.getVehicleType() + ", " + order.getVehicleNr() + zdb.getCRLF());
        zdb.addString(zdb.getCRLF());

        zdb.setBold(1);
        // Header and row widths both total 48: 6 + 14 + 19 + 9. Ride numbers get a trailing dot,
        // for example ride 3 prints "3.".
        zdb.addString(ReceiptsZebra.padRight("Fuhr", 6) + ReceiptsZebra.padRight("Lieferschein", 14) + ReceiptsZebra.padRight("Bemerkung", 19) + ReceiptsZebra.padLeft("Menge [t]", 9) + zdb.getCRLF());
        zdb.setBold(0);
        zdb.addString("------------------------------------------------" + zdb.getCRLF());

        OrderRideTable orderRideTable = new OrderRideTable(context);
        List<OrderRideModel> orderRideModelList = orderRideTable.getAllFromOrder(order);

        for (OrderRideModel orderRideModel : orderRideModelList) {
            zdb.addString(ReceiptsZebra.padRight(orderRideModel.getNr() + ".", 6) + ReceiptsZebra.padRight(orderRideModel.getDeliveryNoteNr(), 14) + ReceiptsZebra.padRight(orderRideModel.getNote(), 19) + ReceiptsZebra.padLeft(Helper.floatToString(orderRideModel.getQuantity(), 3), 9) + zdb.getCRLF());

            // For type "k", each ride gets an extra line with its own unload and wait times. These
            // are selected by passing the ride number to getAllFromOrder along with the time type.
            // The unload part adds no line break, so both values share one line, which is
            // terminated after the wait time.
            if (order.getType().toLowerCase().equals("k")) {
                OrderTimesTable orderUnloadTimesTable = new OrderTimesTable(context);
                List<OrderTimesModel> orderUnloadTimesModelList;

                orderUnloadTimesModelList = orderUnloadTimesTable.getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, orderRideModel.getNr());
                int unloadMinutes = Helper.getMinutesFromOrderTimes(orderUnloadTimesModelList);

                zdb.addString(ReceiptsZebra.padRight("", 3) + "Abladezeit: " + ReceiptsZebra.padRight(Helper.getMinutesAsHoursDecimal(unloadMinutes) + " Std", 10));

                orderUnloadTimesModelList = orderUnloadTimesTable.getAllFromOrder(order, TimeTypeOrder.WAITTIME, orderRideModel.getNr());
                int waitMinutes = Helper.getMinutesFromOrderTimes(orderUnloadTimesModelList);

                zdb.addString("  Wartezeit: " + ReceiptsZebra.padRight(Helper.getMinutesAsHoursDecimal(waitMinutes) + " Std", 10) + zdb.getCRLF());
            }
        }
        zdb.addString(zdb.getCRLF());

        // For type "r", total hours are the actual start-to-end span minus the summed pause
        // entries. For example, 07:00 to 16:30 is 570 minutes, and with 45 minutes of pause 525
        // minutes are passed to getMinutesAsHoursDecimal. A result of zero or less is printed as
        // 0, for instance when pauses exceed the span.
        if (order.getType().toLowerCase().equals("r")) {
            zdb.setBold(1);
            zdb.addString("Total Std:    ");
            zdb.setBold(0);
            OrderTimesTable orderTimesTable = new OrderTimesTable(context);
            List<OrderTimesModel> orderPauseTimesModelList = orderTimesTable.getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            // A temporary OrderTimesModel carries the order's actual start and end so that the
            // same getMinutesFromOrderTimes used for the entry lists can measure the whole order
            // span.
            OrderTimesModel orderTimesModel = new OrderTimesModel();
            orderTimesModel.setStartTime(order.getActualStartTime());
            orderTimesModel.setEndTime(order.getActualEndTime());
            int planntedMinutes = Helper.getMinutesFromOrderTimes(orderTimesModel)
                    - Helper.getMinutesFromOrderTimes(orderPauseTimesModelList);
            if (planntedMinutes <= 0) {
                planntedMinutes = 0;
            }
            // Total hours and working time share one printed line, since only the working-time
            // string ends with a line break.
            zdb.addString(ReceiptsZebra.padRight(Helper.getMinutesAsHoursDecimal(planntedMinutes) + " Std", 10));

            zdb.setBold(1);
            zdb.addString("Arbeitszeit: ");
            zdb.setBold(0);
            zdb.addString(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm") + "-" + Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm") + zdb.getCRLF());

            zdb.setBold(1);
            OrderEffortTable orderEffortTable = new OrderEffortTable(context);
            List<OrderEffortModel> orderEffortModelList = orderEffortTable.get(order);
            int totalLsvaKm = 0;
            // LSVA kilometres sum only efforts numbered 1005 or 1006. Each quantity is cast to int
            // before adding, so fractions are dropped per entry: 12.7 and 8.9 give 12 + 8 = 20.
            for (OrderEffortModel orderEffortModel : orderEffortModelList) {
                if (orderEffortModel.getNr() == 1005 || orderEffortModel.getNr() == 1006) {
                    totalLsvaKm += (int)orderEffortModel.getQuantity();
                }
            }

            // Total LSVA and the pause sum are printed on the same line. The pause uses the pause
            // list already loaded for the total-hours calculation.
            zdb.addString("Total LSVA:   ");
            zdb.setBold(0);
            zdb.addString(ReceiptsZebra.padRight(totalLsvaKm + " km", 10));

            zdb.setBold(1);
            zdb.addString("Pause:       ");
            zdb.setBold(0);
            zdb.addString(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(orderPauseTimesModelList)) + " Std" + zdb.getCRLF());
        }

        // Type "k" totals call getAllFromOrder without a ride number, so they cover the unload and
        // wait entries of the whole order rather than one ride.
        if (order.getType().toLowerCase().equals("k")) {
            zdb.setBold(1);
            zdb.addString("Total" + zdb.getCRLF());
            zdb.addString("Abladezeit: ");
            zdb.setBold(0);
            OrderTimesTable orderUnloadTimesTable = new OrderTimesTable(context);
            List<OrderTimesModel> orderUnloadTimesModelList = orderUnloadTimesTable.getAllFromOrder(order, TimeTypeOrder.UNLOADTIME);

            zdb.addString(ReceiptsZebra.padRight(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(orderUnloadTimesModelList)) + " Std", 10));

            zdb.setBold(1);
            zdb.addString("  Wartezeit: ");
            zdb.setBold(0);
            // The same OrderTimesTable instance is reused for the wait-time query, and the list
            // variable is overwritten with the wait entries.
            orderUnloadTimesModelList = orderUnloadTimesTable.getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            zdb.addString(ReceiptsZebra.padRight(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(orderUnloadTimesModelList)) + " Std", 10) + zdb.getCRLF());

        }

        // The notes line is printed only when the driver note is non-empty.
        if (!order.getDriverNote().isEmpty()) {
            zdb.setBold(1);
            zdb.addString("Bemerkungen: ");
            zdb.setBold(0);
            zdb.addString(order.getDriverNote() + zdb.getCRLF());
        }

        //Unterschrift – nur einbinden, wenn vorhanden
        zdb.addString(zdb.getCRLF());
        // The signature PNG is named after the order number inside the signatures directory. When
        // the file exists, the image is printed under the label; otherwise an empty line for a
        // handwritten signature is printed.
        final File imageFile = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
        if (imageFile.exists()) {
            zdb.addString(zdb.getCRLF() + zdb.getCRLF());
            zdb.addString("Unterschrift Kunde:");
            zdb.addImage(imageFile, 500, 100, 10);
        } else {
            zdb.addString(zdb.getCRLF());
            zdb.addString("Unterschrift Kunde: ____________________________");
        }

        // Leerzeilen zum Abschluss anhängen
        zdb.addString(zdb.getCRLF() + zdb.getCRLF() + zdb.getCRLF());


        // Returns the full builder data, including the closing empty lines.
        return zdb.getData();
    }
}
