/*
 * Builds the Zebra receipt string for one order through ZebraDataBuilder. It prints an optional
 * logo and address line, then date, order number and customer. Next come an optional load site,
 * then either the construction site or the unload site, followed by material and vehicle. After
 * that it prints an effort table and a ride table in which each ride is followed by its
 * arrival/departure time line. It ends with the third free-text entry as a remark and a signature
 * image or blank signature line. Efforts, rides and times are read from their tables each time the
 * receipt is built.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.content.res.Resources;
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
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

import static ch.dornevik.xmobile.documents.zebraReceipt.ReceiptsZebra.padLeft;
import static ch.dornevik.xmobile.documents.zebraReceipt.ReceiptsZebra.padRight;

public class ZebraBaenziger1864 {

    public static String getBaenziger(OrderModel orderModel, Context context) {

        ZebraDataBuilder data = new ZebraDataBuilder();

        int fontVarScalable = 7;
        int height = 24;
        int heightSmall = 18;
        // Width of the label column. Labels are padded to 13 characters so values start in the
        // same column, and continuation lines use padRight("", bereich) to indent to that column.
        int bereich = 13;

        Resources resources = context.getResources();
        Bitmap logo = BitmapFactory.decodeResource(resources, R.drawable.logo_lieferschein_1864);

        // The logo is drawn only when the resource decodes; BitmapFactory returns null otherwise,
        // and the text then starts at the top.
        if (logo != null) {
            int widthPrintControl = 295;
            int widthLogo = 140;
            int heightLogo = 112;
            data.addImage(logo, widthPrintControl, heightLogo, widthLogo);
        }
        // The address line uses the smaller font height; the larger height set below applies to
        // all following text.
        data.setFont(fontVarScalable, 0, heightSmall);
        data.setBold(0);
        data.addString("Musterweg 1, 0000 Musterdorf, 000 000 00 00" + data.getCRLF());
        data.addString(data.getCRLF());
        data.setFont(fontVarScalable, 0, height);
        data.setBold(1);
        data.addString(padRight("Datum:", bereich));
        data.setBold(0);
        data.addString(Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yyyy"));
        data.addString(data.getCRLF());
        data.setBold(1);
        data.addString(padRight("Auftrag:", bereich));
        data.setBold(0);
        data.addString(orderModel.getNr() + data.getCRLF());
        data.addString(data.getCRLF());
        data.setBold(1);
        data.addString(padRight("Kunde:", bereich));
        data.setBold(0);
        data.addString(orderModel.getCustomerName1() + data.getCRLF());
        // Street and place lines are skipped when empty, and the zip is prefixed only when
        // present. The customer fields must be non-null because isEmpty is called on them.
        if (!orderModel.getCustomerStreet().isEmpty()) {
            data.addString(padRight("", bereich) + orderModel.getCustomerStreet() + data.getCRLF());
        }
        if (!orderModel.getCustomerPlace().isEmpty()) {
            String zip = "";
            if (!orderModel.getCustomerZip().isEmpty()) {
                zip = orderModel.getCustomerZip() + " ";
            }

            data.addString(padRight("", bereich) + zip + orderModel.getCustomerPlace() + data.getCRLF());
        }

        // The whole load-site block is printed only when the load name is set.
        if (!orderModel.getLoadName1().isEmpty()) {
            data.addString(data.getCRLF());
            data.setBold(1);
            data.addString(padRight("Ladeort:", bereich));
            data.setBold(0);
            data.addString(orderModel.getLoadName1() + data.getCRLF());
            if (!orderModel.getLoadStreet().isEmpty()) {
                data.addString(padRight("", bereich) + orderModel.getLoadStreet() + data.getCRLF());
            }
            if (!orderModel.getLoadZip().isEmpty() || !orderModel.getLoadPlace().isEmpty()) {
                // With an empty zip, only the indent and the place are printed. Otherwise the line
                // is indent + zip + space + place, for example 13 spaces then "1234 Town".
                String loadZipAndPlace = (orderModel.getLoadZip().isEmpty() ? padRight("", bereich) : padRight("", bereich) + orderModel.getLoadZip() + " ") + orderModel.getLoadPlace();
                data.addString(loadZipAndPlace + data.getCRLF());
            }
        }

        // A non-zero flag selects the construction-site block. In the else branch the unload-site
        // block is printed even when its name is empty.
        if (orderModel.getConstructionAreaOrObject() != 0) {
            data.addString(data.getCRLF());
            data.setBold(1);
            data.addString(padRight("Baustelle:", bereich));
            data.setBold(0);
            if (orderModel.getConstructionAreaNr().isEmpty()) {
                // Descriptions of more than 35 chars wrap onto two lines. Line one shows the first
                // 33 chars plus "..". Line two resumes at index 33 under the value column and is
                // itself capped at 35 chars.
                if (orderModel.getConstructionAreaDescription().length() <= 35) {
                    data.addString(orderModel.getConstructionAreaDescription() + data.getCRLF());
                } else {
                    data.addString(padRight(orderModel.getConstructionAreaDescription(), 35) + data.getCRLF());
                    data.addString(padRight(" ", bereich) + padRight(orderModel.getConstructionAreaDescription().substring(33).trim(), 35) + data.getCRLF());
                }
            } else {
                // When a number exists, the number, a space and the description are treated as one
                // string and wrapped the same way. For example, "12" plus a 40-character
                // description makes 43 characters, which is over 35, so line two shows the trimmed
                // text from index 33 on.
                if ((orderModel.getConstructionAreaNr() + " " + orderModel.getConstructionAreaDescription()).length() <= 35) {
                    data.addString(orderModel.getConstructionAreaNr() + " " + orderModel.getConstructionAreaDescription() + data.getCRLF());
                } else {
                    data.addString(padRight(orderModel.getConstructionAreaNr() + " " + orderModel.getConstructionAreaDescription(), 35) + data.getCRLF());
                    data.addString(padRight(" ", bereich) + padRight((orderModel.getConstructionAreaNr() + " " + orderModel.getConstructionAreaDescription()).substring(33).trim(), 35) + data.getCRLF());
                }
            }
            if (!orderModel.getConstructionAreaStreet().isEmpty()) {
                data.addString(padRight("", bereich) + orderModel.getConstructionAreaStreet() + data.getCRLF());
            }
            if (!orderModel.getConstructionAreaZip().isEmpty() || !orderModel.getConstructionAreaPlace().isEmpty()) {
                String loadZipAndPlace = (orderModel.getConstructionAreaZip().isEmpty() ? padRight("", bereich) : padRight("", bereich) + orderModel.getConstructionAreaZip() + " ") + orderModel.getConstructionAreaPlace();
                data.addString(loadZipAndPlace + data.getCRLF());
            }
        } else {
            data.addString(data.getCRLF());
            data.setBold(1);
            data.addString(padRight("Abladeort:", bereich));
            data.setBold(0);
            data.addString(orderModel.getUnloadName1() + data.getCRLF());
            if (!orderModel.getUnloadStreet().isEmpty()) {
                data.addString(padRight("", bereich) + orderModel.getUnloadStreet() + data.getCRLF());
            }
            if (!orderModel.getUnloadZip().isEmpty() || !orderModel.getUnloadPlace().isEmpty()) {
                String loadZipAndPlace = (orderModel.getUnloadZip().isEmpty() ? padRight("", bereich) : padRight("", bereich) + orderModel.getUnloadZip() + " ") + orderModel.getUnloadPlace();
                data.addString(loadZipAndPlace + data.getCRLF());
            }
        }

        data.addString(data.getCRLF());

        data.setBold(1);
        data.addString(padRight("Material:", bereich));
        data.setBold(0);
        data.addString(orderModel.getMaterialDescription() + data.getCRLF());
        data.setBold(1);
        data.addString(padRight("Fahrzeug:", bereich));
        data.setBold(0);
        data.addString(orderModel.getVehicleType() + ", " + orderModel.getVehicleNr() + data.getCRLF());

        data.addString(data.getCRLF());


        // Effort header widths 6 + 33 + 9 add up to 48, the same total as the ride table's 6 + 14
        // + 17 + 11, so both tables line up under the same dash rule.
        int effortNr = 6;
        int effortDesc = 33;
        int effortEinh = 9;

        data.setBold(1);
        data.addString(padRight("Nr", effortNr) + padRight("Leistung", effortDesc) + padLeft("Menge", effortEinh) + data.getCRLF());
        data.setBold(0);
        data.addString("------------------------------------------------");
        data.addString(data.getCRLF());

        OrderEffortTable orderEffortTable = new OrderEffortTable(context);
        List<OrderEffortModel> listEffort = orderEffortTable.get(orderModel);

        for (OrderEffortModel item : listEffort) {
            // Data rows give the title 31 characters and quantity plus unit 11, which keeps the
            // 48-character total while leaving two more characters for the unit.
            data.addString(padRight(String.valueOf(item.getNr()), effortNr) + padRight(item.getTitle(), effortDesc - 2) + padLeft(Helper.floatToString(item.getQuantity(), 3) + " " + item.getUnit(), effortEinh + 2));
            data.addString(data.getCRLF());
            // A non-empty effort note goes on its own line, indented under the description column.
            if (item.getNote().length() > 0) {
                data.addString(padRight("", effortNr) + padRight(item.getNote(), effortDesc) + data.getCRLF());
            }
        }

        int fuhrNr = 6;
        int fuhrLiefer = 14;
        int fuhrBem = 17;
        int fuhrMenge = 11;

        data.addString(data.getCRLF());
        data.setBold(1);
        data.addString(padRight("Fuhr", fuhrNr) + padRight("Lieferschein", fuhrLiefer) + padRight("Bemerkung", fuhrBem) + padLeft("Menge", fuhrMenge) + data.getCRLF());
        data.setBold(0);
        data.addString("------------------------------------------------");
        data.addString(data.getCRLF());

        OrderRideTable rideTable = new OrderRideTable(context);
        OrderTimesTable timesTable = new OrderTimesTable(context);
        List<OrderRideModel> listRide = rideTable.getAllFromOrder(orderModel);

        for (OrderRideModel item : listRide) {
            OrderEffortTable effortTable = new OrderEffortTable(context);
            // A ride's row is printed only when its effort is found by server id, because the unit
            // comes from that effort. The time line below is printed even when the effort is
            // missing.
            OrderEffortModel effort = effortTable.get(item.getOrderEffortServerId());
            if (effort != null) {
                data.addString(padRight(String.valueOf(item.getNr()), fuhrNr) + padRight(item.getDeliveryNoteNr(), fuhrLiefer) + padRight(item.getNote(), fuhrBem) + padLeft(Helper.floatToString(item.getQuantity(), 3) + " " + effort.getUnit(), fuhrMenge));
                data.addString(data.getCRLF());
            }
            // Orders that unload at a construction site show the unload time of this ride number;
            // all others show its load time. Both are formatted the same way.
            if (orderModel.getUnloadAddressType() == AddressType.CONSTRUCTION_AREA) {
                List<OrderTimesModel> unloadTime = timesTable.getAllFromOrder(orderModel, TimeTypeOrder.UNLOADTIME, item.getNr());
                data.addString(getTimeAtConstructionArea(unloadTime));
                data.addString(data.getCRLF());
            } else {
                List<OrderTimesModel> loadTime = timesTable.getAllFromOrder(orderModel, TimeTypeOrder.LOADTIME, item.getNr());
                data.addString(getTimeAtConstructionArea(loadTime));
                data.addString(data.getCRLF());
            }
        }
        data.addString(data.getCRLF());

        List<String> freeText = orderModel.getText();
        // Only the free-text entry at index 2 is printed, and only when it is non-empty. Lists
        // with fewer than three entries print no remark.
        for (int i = 0; i < freeText.size(); i++) {
            if (!freeText.get(i).isEmpty()) {
                if (i == 2) {
                    data.setBold(1);
                    data.addString("Bemerkungen: ");
                    data.setBold(0);
                    data.addString(freeText.get(i) + data.getCRLF());
                }
            }
        }

        data.addString(data.getCRLF());

        // The signature is looked up as <order nr>.png in the signatures directory. If it exists,
        // it is embedded after the label; otherwise a blank line is printed for signing by hand.
        File signatureFile = new File(FileHandler.getSignaturesDir(context), orderModel.getNr() + ".png");
        if (signatureFile.exists()) {
            data.addString(data.getCRLF() + data.getCRLF());
            data.addString("Unterschrift Kunde:");
            data.addImage(signatureFile, 500, 100, 10);
        } else {
            data.addString(data.getCRLF());
            data.addString("Unterschrift Kunde: ____________________________");
        }

        data.addString(data.getCRLF() + data.getCRLF() + data.getCRLF());
        return data.getData();
    }

    private static String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * Unqualified calls to getTimeDiff in this class resolve to this method, with format HH:mm:ss,
     * not to ReceiptsZebra.getTimeDiff, which returns h:mm.
     */
    private static String getTimeDiff(long start, long stop) {
        return Helper.getDiffAsFormattedString(start, stop, "HH:mm:ss");
    }

    /**
     * Formats only the first time entry and returns "" for an empty list. A value of 0 counts as
     * not recorded. "an: HH:mm" (9 characters) is padded to 10 and "- ab: HH:mm" (11 characters)
     * to 18; a missing end pads only 17. The duration "Std: …" is added right-aligned in 20
     * characters only when both start and end are set.
     */
    private static String getTimeAtConstructionArea(List<OrderTimesModel> times) {
        String strtime = "";
        int lenTimeAn = 10;
        int lenTimeAb = 18;
        int lenTimeAbladestelle = 20;

        if (times.size() > 0) {
            if (times.get(0).getStartTime() > 0) {
                strtime += padRight("an: " + getTime(times.get(0).getStartTime()), lenTimeAn);
            } else {
                strtime += padRight("", lenTimeAn);
            }
            if (times.get(0).getEndTime() > 0) {
                strtime += padRight("- ab: " + getTime(times.get(0).getEndTime()), lenTimeAb);
            } else {
                strtime += padRight("", lenTimeAb - 1);
            }
            if (times.get(0).getEndTime() > 0 && times.get(0).getStartTime() > 0) {
                strtime += padLeft("Std: " + getTimeDiff(times.get(0).getStartTime(), times.get(0).getEndTime()), lenTimeAbladestelle);
            }
        }

        return strtime;
    }

}
