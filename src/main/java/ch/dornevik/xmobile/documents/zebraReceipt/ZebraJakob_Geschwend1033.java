/*
 * Builds the text of a printed delivery receipt for one order and returns it as the string
 * produced by a ZebraDataBuilder. The single method appends, in print order, a logo and contact
 * line chosen by mandator, the order number and date, then customer, construction area, load and
 * unload addresses. After that come material, vehicle and driver, a table of the order's efforts
 * and one of its rides with per-ride times, a work-time summary, the driver's notes, and a
 * signature image or a blank signature line. Efforts, rides and time entries are read from the
 * local tables through the given Context.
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
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ZebraJakob_Geschwend1033 {

    /**
     * Every builder call appends to the same buffer in the order it is made, so moving a block
     * here moves it on the printed receipt. Fields tested with isEmpty must not be null, or the
     * call throws a NullPointerException.
     */
    public static String getJakobGeschwend(OrderModel order, Context context){

        ZebraDataBuilder builder = new ZebraDataBuilder();

        //region Picture
        Bitmap bitmap;
        // Orders of the mandator Project.MANDANT_JAKOBGSCHWEND get the first logo. Any other
        // mandator number falls to the else branch and its logo.
        if(order.getMandatorNr() == Project.MANDANT_JAKOBGSCHWEND.getValue()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1060_white);
        }else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1033_rgb_white);
        }

        // BitmapFactory.decodeResource returns null when the resource cannot be decoded; the
        // receipt is then printed without a logo instead of failing.
        if(bitmap != null)
            builder.addImage(bitmap, 295,112, 140);
        //endregion

        //region Header

        builder.setFont(7, 0, 18);

        builder.setBold(0);
        // This is the same mandator test as for the logo, so the logo and the contact line always
        // belong to the same mandator.
        if(order.getMandatorNr() == Project.MANDANT_JAKOBGSCHWEND.getValue()) {
            builder.addString("Musterstrasse 1, 0000 Musterort, 000 000 00 00" + builder.getCRLF());
        }else {
            builder.addString("Beispielweg 2, 0000 Beispielort, 000 000 00 01" + builder.getCRLF());
        }

        builder.addString(builder.getCRLF());

        builder.setFont(7, 2, 18);

        // Labels are padded to 13 characters so that values start in one column; the continuation
        // lines below use padRight("", 13) to get the same indent.
        builder.addString(ReceiptsZebra.padRight("Auftrag:", 13));
        builder.setBold(0);
        builder.addString(order.getNr() + builder.getCRLF());

        builder.addString(builder.getCRLF());

        builder.setFont(7, 0, 24);

        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Datum:", 13));
        builder.setBold(0);
        builder.addString(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy") + builder.getCRLF());
        builder.setBold(1);
        builder.addString(builder.getCRLF());

        //endregion

        //region Address

        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Kunde:", 13));
        builder.setBold(0);
        builder.addString(order.getCustomerName1() + builder.getCRLF());

        // The street and place lines are printed only when they have text. The zip and a trailing
        // space are put in front only when a zip is set, giving "zip place" or just "place".
        if(!order.getCustomerStreet().isEmpty()){
            builder.addString(ReceiptsZebra.padRight("", 13) + order.getCustomerStreet() + builder.getCRLF());
        }

        if(!order.getCustomerPlace().isEmpty()){
            builder.addString(ReceiptsZebra.padRight("", 13) + (order.getCustomerZip().isEmpty() ? "" : order.getCustomerZip() + " ") + order.getCustomerPlace() + builder.getCRLF());
        }

        // The construction area block appears only when getConstructionAreaOrObject is non-zero,
        // and a blank line separates it from the customer.
        if(order.getConstructionAreaOrObject() != 0){

            builder.addString(builder.getCRLF());

            builder.setBold(1);
            builder.addString(ReceiptsZebra.padRight("Baustelle:", 13));
            builder.setBold(0);
            builder.addString((order.getConstructionAreaNr().isEmpty() ? "" : order.getConstructionAreaNr() + " ") + order.getConstructionAreaDescription() + builder.getCRLF());

            if(!order.getConstructionAreaStreet().isEmpty()){
                builder.addString(ReceiptsZebra.padRight("", 13) + order.getConstructionAreaStreet() + builder.getCRLF());
            }

            // The zip/place line is printed when either part is set; without a zip it is the
            // 13-character indent followed by the place alone.
            if(!order.getConstructionAreaZip().isEmpty() || !order.getConstructionAreaPlace().isEmpty()) {
                builder.addString((order.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + order.getConstructionAreaZip() + " ") + order.getConstructionAreaPlace() + builder.getCRLF());
            }

        }

        // The load and unload blocks are each keyed on their first name line being non-empty;
        // street and zip/place follow the same rules as for the construction area.
        if(!order.getLoadName1().isEmpty()){

            builder.addString(builder.getCRLF());

            builder.setBold(1);
            builder.addString(ReceiptsZebra.padRight("Ladeort:", 13));
            builder.setBold(0);
            builder.addString(order.getLoadName1() + builder.getCRLF());

            if(!order.getLoadStreet().isEmpty()){
                builder.addString(ReceiptsZebra.padRight("", 13) + order.getLoadStreet() + builder.getCRLF());
            }

            if(!order.getLoadZip().isEmpty() || !order.getLoadPlace().isEmpty()) {
                builder.addString((order.getLoadZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + order.getLoadZip() + " ") + order.getLoadPlace() + builder.getCRLF());
            }

        }

        if(!order.getUnloadName1().isEmpty()){

            builder.addString(builder.getCRLF());

            builder.setBold(1);
            builder.addString(ReceiptsZebra.padRight("Abladeort:", 13));
            builder.setBold(0);
            builder.addString(order.getUnloadName1() + builder.getCRLF());

            if(!order.getUnloadStreet().isEmpty()){
                builder.addString(ReceiptsZebra.padRight("", 13) + order.getUnloadStreet() + builder.getCRLF());
            }

            if(!order.getUnloadZip().isEmpty() || !order.getUnloadPlace().isEmpty()) {
                builder.addString((order.getUnloadZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + order.getUnloadZip() + " ") + order.getUnloadPlace() + builder.getCRLF());
            }

        }

        builder.addString(builder.getCRLF());
        //endregion

        //region Details

        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Material:", 13));
        builder.setBold(0);
        builder.addString(order.getMaterialDescription() + builder.getCRLF());

        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Fahrzeug:", 13));
        builder.setBold(0);
        builder.addString(order.getVehicleType() + ", " + order.getVehicleNr() + ", " + order.getVehiclePoliceNr() + builder.getCRLF());

        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Fahrer:", 13));
        builder.setBold(0);
        builder.addString(order.getDriverForename() + " " + order.getDriverName() + builder.getCRLF());

        builder.addString(builder.getCRLF());

        //endregion

        //region Effort
        //Effort Header
        builder.setBold(1);
        // The header columns are 6 + 33 + 9 = 48 characters, the same as the dash rule below. The
        // rows use 6 + 31 + 11 = 48, so the quantity and unit get two more characters than the
        // header label.
        builder.addString(ReceiptsZebra.padRight("Nr", 6) + ReceiptsZebra.padRight("Leistung", 33) + ReceiptsZebra.padLeft("Menge", 9) + builder.getCRLF());
        builder.setBold(0);
        builder.addString("------------------------------------------------" + builder.getCRLF());

        //Effort
        for(OrderEffortModel item : new OrderEffortTable(context).get(order)){
            // long titles are continued on a second line
            if(item.getTitle().length() > 31) {
                // For a 40-character title, title1 takes characters 0–29 and title2 characters
                // 30–39. The second part is printed on the next line under the title column, with
                // no quantity.
                String title1 = item.getTitle().substring(0, 30);
                String title2 = item.getTitle().substring(30);
                builder.addString(ReceiptsZebra.padRight(String.valueOf(item.getNr()), 6) + ReceiptsZebra.padRight(title1, 31) + ReceiptsZebra.padLeft(Helper.floatToString(item.getQuantity(), 3) + " " + item.getUnit(), 11) + builder.getCRLF());
                builder.addString(ReceiptsZebra.padRight("", 6) + ReceiptsZebra.padRight(title2, 33) + builder.getCRLF());
            }else{
                builder.addString(ReceiptsZebra.padRight(String.valueOf(item.getNr()), 6) + ReceiptsZebra.padRight(item.getTitle(), 31) + ReceiptsZebra.padLeft(Helper.floatToString(item.getQuantity(), 3) + " " + item.getUnit(), 11) + builder.getCRLF());
            }
            // The note and the additional text each get their own line, indented 6 to the title
            // column, only when they are non-empty.
            if(item.getNote().length() > 0)
                builder.addString(ReceiptsZebra.padRight("", 6) + ReceiptsZebra.padRight(item.getNote(), 33) + builder.getCRLF());

            if(!item.getAdditionalText().isEmpty())
                builder.addString(ReceiptsZebra.padRight("", 6) + ReceiptsZebra.padRight(item.getAdditionalText(), 33) + builder.getCRLF());

        }
        builder.addString(builder.getCRLF());

        //Shipping Header
        builder.setBold(1);
            builder.addString(ReceiptsZebra.padRight("Fuhr", 6) + ReceiptsZebra.padRight("Lieferschein", 14) + ReceiptsZebra.padRight("Bemerkung", 19) + ReceiptsZebra.padLeft("Menge", 9) + builder.getCRLF());
        builder.setBold(0);
        builder.addString("------------------------------------------------" + builder.getCRLF());

        //Shipping
        //Time read

        for(OrderRideModel item : new OrderRideTable(context).getAllFromOrder(order)){

            // The unit comes from the order effort found by the ride's getOrderEffortServerId.
            // When no such effort exists, the row prints the quantity with no unit.
            OrderEffortModel effortModel = new OrderEffortTable(context).get(item.getOrderEffortServerId());

            if(effortModel != null) {
                builder.addString(
                        ReceiptsZebra.padRight(String.valueOf(item.getNr()), 6) +
                                ReceiptsZebra.padRight(item.getDeliveryNoteNr(), 12) +
                                ReceiptsZebra.padRight(item.getNote(), 19) +
                                ReceiptsZebra.padLeft(Helper.floatToString(item.getQuantity(), 3) + " " + effortModel.getUnit(), 11) + builder.getCRLF());
            } else{
                builder.addString(
                        ReceiptsZebra.padRight(String.valueOf(item.getNr()), 6) +
                                ReceiptsZebra.padRight(item.getDeliveryNoteNr(), 12) +
                                ReceiptsZebra.padRight(item.getNote(), 19) +
                                ReceiptsZebra.padLeft(Helper.floatToString(item.getQuantity(), 3), 11) + builder.getCRLF());
            }

            // A value of 0 means no time is known. Both stay 0 when neither address is a
            // construction area or when no time entry exists for this ride.
            long startTime = 0;
            long endTime = 0;

            // The load side is tested first, so when both addresses are construction areas only
            // the load times are printed. Of the entries returned for this ride number, only the
            // first is used.
            if (order.getLoadAddressType() == AddressType.CONSTRUCTION_AREA) {

                //is a construction area so print the time that the truck was on the construction area
                List<OrderTimesModel> orderTimesModelList = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, item.getNr());

                //a ride may not have been done yet, so the list of times can be empty
                if (orderTimesModelList.size() != 0) {
                    startTime = orderTimesModelList.get(0).getStartTime();
                    endTime = orderTimesModelList.get(0).getEndTime();
                }
            } else if (order.getUnloadAddressType() == AddressType.CONSTRUCTION_AREA) {
                //is a construction area so print the time that the truck was on the construction area
                List<OrderTimesModel> orderTimesModelList = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, item.getNr());

                //a ride may not have been done yet, so the list of times can be empty
                if (orderTimesModelList.size() != 0) {
                    startTime = orderTimesModelList.get(0).getStartTime();
                    endTime = orderTimesModelList.get(0).getEndTime();
                }
            }

            // Each part is added only when its time is set: "an: HH:mm" padded to 11, "ab: HH:mm"
            // padded to 11, and the hours only when both are set. With neither time the line is
            // just a line break.
            builder.addString((startTime != 0 ? ReceiptsZebra.padRight("an: " + Helper.getMillisAsFormattedString(startTime, "HH:mm"),11) : "") +
                              (endTime != 0 ? ReceiptsZebra.padRight("ab: " + Helper.getMillisAsFormattedString(endTime, "HH:mm"),11) : "") +
                              (startTime != 0 & endTime != 0 ? ReceiptsZebra.padRight("Std: " + Helper.getTimeAsString(Helper.getMinutesFromTimes(startTime, endTime)),12) : "") + builder.getCRLF());
        }

        builder.addString(builder.getCRLF());

        // When the actual start is set but the end is not, this prints the start followed by a
        // bare dash. Without a start, the fixed message is printed instead.
        if(order.getActualStartTime() > 0) {
            builder.addString("Arbeitszeit:   " + (order.getActualStartTime() > 0 ? Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm") : "") + "-" +
                    (order.getActualEndTime() > 0 ? Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm") : "") +
                    builder.getCRLF());
        }else{
            builder.addString("Arbeitszeit: StartTime noch nicht vorhanden!" + builder.getCRLF());
        }

        // Pause minutes are summed over all PAUSETIME entries of the order by
        // Helper.getMinutesFromOrderTimes.
        int pauseMinutes = Helper.getMinutesFromOrderTimes(new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME));
        builder.addString("Pause:           " + Helper.getMinutesAsHoursDecimal(pauseMinutes) + " h" + builder.getCRLF());
        // Total hours need both actual times, otherwise 0 is printed. For example, 07:00 to 16:30
        // gives 570 minutes, and with 30 pause minutes 540 minutes are passed to
        // getMinutesAsHoursDecimal.
        boolean hasWorkTimes = order.getActualStartTime() > 0 && order.getActualEndTime() > 0;
        int minutesFromTimes = hasWorkTimes ? Helper.getMinutesFromTimes(order.getActualStartTime(), order.getActualEndTime()) : 0;

        builder.addString("Total Stunden:   " + Helper.getMinutesAsHoursDecimal(hasWorkTimes ? minutesFromTimes - pauseMinutes : 0) + " h" + builder.getCRLF());
        // The waiting time is summed over all WAITTIME entries of the order, in the same way as
        // the pause.
        builder.addString("Wartezeit:       " + Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME))) + " h" + builder.getCRLF());
        builder.addString("Total Kilometer: " + order.getKm() + " km" + builder.getCRLF());
        builder.addString(builder.getCRLF());

        if(!order.getDriverNote().isEmpty()){
            builder.setBold(1);
            builder.addString("Bemerkungen: " + builder.getCRLF());
            builder.setBold(0);

            // The note is split on the platform line separator, and requireNonNull throws if that
            // property is unset. Line breaks of another kind are not split and stay inside one
            // printed line.
            String[] list = order.getDriverNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
            for(String item : list){
                builder.addString(item + builder.getCRLF());
            }
        }
        //endregion
        builder.addString(builder.getCRLF());

        //region Signature
        File signature = new File(FileHandler.getSignaturesDir(context),  order.getNr() + ".png");
        // The signature is a PNG named after the order number in the signatures directory. When it
        // exists it is printed after the label; otherwise an underscore line is left for a
        // handwritten signature.
        if(signature.exists()){
            builder.addString(builder.getCRLF() + builder.getCRLF());
            builder.addString("Unterschrift Kunde:");
            builder.addImage(signature, 500 ,100, 10);
        } else {
            builder.addString(builder.getCRLF());
            builder.addString("Unterschrift Kunde: ____________________________");
        }
        //endregion

        builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());

        // Returns everything appended to the builder above as one string.
        return builder.getData();
    }
}
