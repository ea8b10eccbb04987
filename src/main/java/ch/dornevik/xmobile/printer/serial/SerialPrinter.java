/*
 * Prints a delivery receipt for an order on a serial line printer by building each line as a
 * fixed-width string and passing it to the inherited writeLine, sendLF and sendFF. printReceipt
 * opens the port and then picks a layout by project; only Project.DUERING has one. That layout
 * reads the order and its effort rows from OrderEffortTable and switches the line width between
 * 20, 40 and 80 characters: 20 for the dash rules, 40 for headings and 80 for two-column data. A
 * column at character 20 in 40-character mode lines up with character 40 in 80-character mode, so
 * each heading sits over its data. The static padRight and padLeft shorten over-long text with
 * "..", so every column keeps its width.
 */
package ch.dornevik.xmobile.printer.serial;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.transfer.Settings;

import com.ftdi.j2xx.D2xxManager;

import java.util.List;

public class SerialPrinter extends SerialPrinterHelper {
    /**
     * Kept so the layout can read the project setting, open OrderEffortTable and resolve
     * movement-type texts.
     */
    private final Context context;

    public SerialPrinter(final Context context) throws D2xxManager.D2xxException {
        super(context);
        this.context = context;
    }

    public boolean printReceipt(final OrderModel order) {
        // The port is opened before anything is sent; if opening fails, nothing is written and the
        // caller gets false.
        if (!this.open()) {
            return false;
        }
        // For any project other than DUERING the port is still opened, but nothing is printed and
        // the result is false.
        if (Settings.getProject(context) == Project.DUERING) {
            return printReceiptDuering_1023(order);
        }
        return false;
    }

    /**
     * Writes the whole receipt top to bottom: header, the customer/construction-area block, the
     * first effort's detail block (skip or transport layout), the remaining efforts, then the
     * signature line and a form feed. Because writeLine drops empty strings, a ternary that yields
     * "" leaves out the whole printed line rather than printing a blank one; blank lines come only
     * from sendLF.
     */
    private boolean printReceiptDuering_1023(final OrderModel order) {
        writeLine("Muster Transport AG");
        setCharactersPerLineCount(CharactersPerLineCount.Char40);
        if (order.isSkipOrder()) {
            writeLine("Mulden / Container Lieferschein");
        } else {
            writeLine("Transport Lieferschein");
        }
        writeLine("000 000 00 00");
        setCharactersPerLineCount(CharactersPerLineCount.Char80);
        writeLine("www.transport.example / dispo@transport.example");
        writeLine("UID-Nummer: " + order.getMwstNr1023());
        setCharactersPerLineCount(CharactersPerLineCount.Char20);
        writeLine("--------------------");
        setCharactersPerLineCount(CharactersPerLineCount.Char40);
        writeLine("Auftrags-Nr. " + order.getNr());
        setCharactersPerLineCount(CharactersPerLineCount.Char80);
        writeLine("Datum: " + Helper.getMillisAsFormattedString(System.currentTimeMillis(), "dd.MM.yyyy / HH:mm") + " Uhr");
        // Vehicle is the left 40-character column and driver the right one; with no vehicle, 40
        // spaces keep the driver in the right column.
        writeLine((order.isVehicleExists() ? padRight(order.getVehicleNr() + " / " + order.getVehicleDescription(), 40) : padRight("", 40)) +
                (order.isDriverExists() ? order.getDriverNr() + " / " + order.getDriverForename() + " " + order.getDriverName() : ""));
        writeLine(order.isTrailerExists() ? order.getTrailerNr() + " " + order.getTrailerDescription() : "");
        setCharactersPerLineCount(CharactersPerLineCount.Char20);
        writeLine("--------------------");
        setCharactersPerLineCount(CharactersPerLineCount.Char40);
        // In 40-character mode, padding "Kunde" to 20 places "Baustelle" at mid-line, which
        // matches column 40 of the 80-character rows below.
        writeLine(padRight("Kunde", 20) + "Baustelle");
        setCharactersPerLineCount(CharactersPerLineCount.Char80);

        if (!order.getConstructionAreaNr().isEmpty()) {
            writeLine(padRight("", 40) + "Nr. " + order.getConstructionAreaNr());
        }
        // customer column is padded to 40 chars whenever a construction area text follows
        String formatStringCustomer;
        formatStringCustomer = order.getCustomerName1().isEmpty() ? "" : padRight(order.getCustomerName1(), 40);
        // There are three cases: if both texts are empty, the line is dropped; if only the
        // customer name is set, the padded name is printed alone; otherwise the left part, or 40
        // spaces when the name is empty, is followed by the description. Example: name "" and
        // description "Neubau" gives 40 spaces plus "Neubau".
        formatStringCustomer = (formatStringCustomer + order.getConstructionAreaDescription()).isEmpty() ? "" :
                (!formatStringCustomer.isEmpty() && order.getConstructionAreaDescription().isEmpty()) ? formatStringCustomer :
                        (formatStringCustomer.isEmpty() ? padRight(formatStringCustomer, 40) : formatStringCustomer) + order.getConstructionAreaDescription();
        writeLine(formatStringCustomer);
        // When Name2 is set, the customer column prints Name2, street, zip/place on three lines.
        // Otherwise the street moves up, zip/place moves up too, and the fourth line comes out
        // empty and is dropped.
        formatStringCustomer = order.getCustomerName2().isEmpty() ? order.getCustomerStreet() : order.getCustomerName2(); //exchanging Street/Name2
        formatStringCustomer = formatStringCustomer.isEmpty() ? "" : padRight(formatStringCustomer, 40);
        formatStringCustomer = (formatStringCustomer + order.getConstructionAreaStreet()).isEmpty() ? "" :
                (!formatStringCustomer.isEmpty() && order.getConstructionAreaStreet().isEmpty()) ? formatStringCustomer :
                        (formatStringCustomer.isEmpty() ? padRight(formatStringCustomer, 40) : formatStringCustomer) + order.getConstructionAreaStreet();
        writeLine(formatStringCustomer);
        formatStringCustomer = order.getCustomerName2().isEmpty() ? (order.getCustomerCountry().isEmpty() ? "" : order.getCustomerCountry() + " - ") + order.getCustomerZip() + " " + order.getCustomerPlace() : order.getCustomerStreet(); //exchanging Street/Name2
        // The left column is always padded here, so this line always prints, and the
        // construction-area country/zip/place always starts at column 40.
        formatStringCustomer = padRight(formatStringCustomer, 40);
        formatStringCustomer += (order.getConstructionAreaCountry().isEmpty() ? "" : order.getConstructionAreaCountry() + " - ") + order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace();
        writeLine(formatStringCustomer);
        // Holds the customer zip/place only when Name2 pushed it down a line; otherwise this is ""
        // and writeLine skips it.
        formatStringCustomer = order.getCustomerName2().isEmpty() ? "" : (order.getCustomerCountry().isEmpty() ? "" : order.getCustomerCountry() + " - ") + order.getCustomerZip() + " " + order.getCustomerPlace(); //exchanging Street/Name2
        writeLine(formatStringCustomer);

        setCharactersPerLineCount(CharactersPerLineCount.Char20);
        writeLine("--------------------");

        OrderEffortTable orderEffortTable = new OrderEffortTable(context);
        // Effort rows for this order; the first one feeds the detail block below, and any others
        // are listed after it.
        List<OrderEffortModel> orderEfforts = orderEffortTable.get(order);

        //if !orderEffort.isEmpty()
        if (orderEfforts.size() > 0) {
            // If the first effort's title plus note is longer than 40 characters, the line
            // switches to 80-character mode so more of it fits; writeLine still cuts it at 80.
            setCharactersPerLineCount((orderEfforts.get(0).getTitle() + " " + orderEfforts.get(0).getNote()).length() > 40 ? CharactersPerLineCount.Char80 : CharactersPerLineCount.Char40);
            final String textFooterOrderEffort = orderEfforts.get(0).getTitle() +
                    " " + orderEfforts.get(0).getNote();
            writeLine(textFooterOrderEffort);
            sendLF();

            if (order.isSkipOrder()) {
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                String anzahlEinheit = padRight(orderEfforts.get(0).getUnit(), 10);
                // A quantity of zero or less blanks the unit column so the header shows no unit
                // for an effort without a quantity.
                anzahlEinheit = (orderEfforts.get(0).getQuantity() <= 0.0f) ? padRight("", 10) : anzahlEinheit;


                String materialTaetigkeit = padRight(order.getMaterialtypeUnitDescription1023() + "(Mat.)", 16);
                materialTaetigkeit = (order.getOrderQuantity1023() <= 0.0f) ? padRight("", 16) : materialTaetigkeit;

                writeLine("Anzahl  " + anzahlEinheit + "Mulde                         " + materialTaetigkeit + "Tätigkeit   ");

                String textFooterOrderEffort1;
                String Anzahl = padRight(String.valueOf(order.getNumberOfSkips()), 8);
                // The data row has columns 8 (skip count), 10 (effort quantity), 30 (skip type)
                // and 16 (order quantity) wide, followed by the movement text. The second argument
                // to Helper.floatToString is 3 when the lowercased unit contains "to", 1 when it
                // contains "stk", and 2 otherwise.
                textFooterOrderEffort1 = (orderEfforts.get(0).getQuantity() > 0.0f) ? Anzahl + padRight(Helper.floatToString(orderEfforts.get(0).getQuantity(),
                        (orderEfforts.get(0).getUnit().toLowerCase().contains("to") ? 3 :
                                (orderEfforts.get(0).getUnit().toLowerCase().contains("stk") ? 1 : 2))), 10) : Anzahl + padRight("", 10);
                textFooterOrderEffort1 += padRight(order.getSkipTypeDescription(), 30); //Add String. Don't overwrite
                textFooterOrderEffort1 += (order.getOrderQuantity1023() > 0.0f) ? padRight(Helper.floatToString(order.getOrderQuantity1023(), (order.getMaterialtypeUnitDescription1023().toLowerCase().contains("to") ? 3 :
                        (order.getMaterialtypeUnitDescription1023().toLowerCase().contains("stk") ? 1 : 2))), 16) : padRight("", 16);
                textFooterOrderEffort1 += Order.getMovementTypeText(context, order.getSkipMovementType());
                writeLine(textFooterOrderEffort1);

                sendLF();
                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                writeLine("Materialart");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                if (order.isChargingOfCustomer()) {
                    // The length is checked against 80 because writeLine would cut a longer
                    // combined line; at 80 or more, the material and the "Material auf Kunde" text
                    // go on separate lines.
                    if ((order.getMaterialtypeDescription1023() + " | Material auf Kunde").length() < 80) {         //all in 1 line. soft auto break -> hard max breakpoint
                        writeLine(order.getMaterialtypeDescription1023() + " | Material auf Kunde");
                    } else {
                        writeLine(order.getMaterialtypeDescription1023());
                        writeLine("Material auf Kunde");
                    }
                    if (!orderEfforts.get(0).getNote().isEmpty()) {
                        writeLine(orderEfforts.get(0).getNote());
                    }
                } else {
                    // Without customer charging, the effort note is joined to the material on one
                    // line when the combined text is under 80 characters, or printed on its own
                    // line otherwise.
                    if (orderEfforts.get(0).getNote().isEmpty()) {
                        writeLine(order.getMaterialtypeDescription1023());
                    } else {
                        if ((order.getMaterialtypeDescription1023() + " | " + orderEfforts.get(0).getNote()).length() < 80) {   //easy place in 1 line
                            writeLine(order.getMaterialtypeDescription1023() + " | " + orderEfforts.get(0).getNote());
                        } else {
                            writeLine(order.getMaterialtypeDescription1023());
                            writeLine(orderEfforts.get(0).getNote());
                        }
                    }
                }

                sendLF();
                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                // "Zusatz" starts at 21 in 40-character mode, which is column 42 in 80-character
                // mode, so the dump text below is padded to 42.
                writeLine(padRight("Deponie", 21) + "Zusatz");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                // When isWithoutDump1023 is set, a fixed text replaces the dump description.
                String Deponie = (order.isWithoutDump1023()) ? padRight("Muster Sortierwerk", 42) : padRight(order.getDumpDescription1023(), 42);
                writeLine(Deponie + order.getSpecialAddition1023());
                sendLF();

                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                writeLine("Einheit");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                writeLine(orderEfforts.get(0).getUnit());

            } else {
                // Transport layout: four two-column address lines, with the load address on the
                // left (40 characters) and the unload address on the right.
                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                writeLine(padRight("Von", 20) + "Nach");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                // load address (Von) padded to 40 chars, unload address (Nach) appended
                String str3;
                String str4;
                str3 = (order.isLoadAddressExists()) ? order.getLoadName1() : "";
                str3 = (str3.isEmpty()) ? "" : padRight(str3, 40);
                str4 = order.getUnloadName1();
                // This is the same three-way merge as the customer block. It drops the line when
                // both sides are empty, prints the left side alone when the right is empty, and
                // otherwise uses the left side or 40 spaces, then the right.
                str3 = (str3.isEmpty() && str4.isEmpty()) ? "" :
                        (!str3.isEmpty() && str4.isEmpty()) ? str3 :
                                (str3.isEmpty() ? padRight(str3, 40) : str3) + str4;
                writeLine(str3);
                // When a load address exists, it shows Name2 if present, or else the street in its
                // place. The unload side uses the same rule, but it does not check whether an
                // unload address exists.
                str3 = (order.isLoadAddressExists() && !order.getLoadName2().isEmpty()) ? order.getLoadName2() : (order.isLoadAddressExists()) ? order.getLoadStreet() : ""; //exchanging Street/Name2
                str3 = (str3.isEmpty()) ? "" : padRight(str3, 40);
                str4 = (!order.getUnloadName2().isEmpty()) ? order.getUnloadName2() : order.getUnloadStreet();
                str3 = (str3.isEmpty() && str4.isEmpty()) ? "" :
                        (!str3.isEmpty() && str4.isEmpty()) ? str3 :
                                (str3.isEmpty() ? padRight(str3, 40) : str3) + str4;
                writeLine(str3);
                // When the load address has Name2, the street falls to this third line and
                // zip/place to the fourth. Without Name2, zip/place is printed here and the fourth
                // line's left side is empty.
                str3 = (order.isLoadAddressExists() && !order.getLoadName2().isEmpty()) ? order.getLoadStreet() : (order.getLoadCountry().isEmpty() ? "" : order.getLoadCountry() + " - ") + order.getLoadZip() + " " + order.getLoadPlace();
                str3 = (str3.isEmpty()) ? "" : padRight(str3, 40);
                str4 = (!order.getUnloadName2().isEmpty()) ? order.getUnloadStreet() : (order.getUnloadCountry().isEmpty() ? "" : order.getUnloadCountry() + " - ") + order.getUnloadZip() + " " + order.getUnloadPlace();
                str3 = (str3.isEmpty() && str4.isEmpty()) ? "" :
                        (!str3.isEmpty() && str4.isEmpty()) ? str3 :
                                (str3.isEmpty() ? padRight(str3, 40) : str3) + str4;
                writeLine(str3);
                str3 = (order.isLoadAddressExists() && !order.getLoadName2().isEmpty()) ? (order.getLoadCountry().isEmpty() ? "" : order.getLoadCountry() + " - ") + order.getLoadZip() + " " + order.getLoadPlace() : "";
                str3 = (str3.isEmpty()) ? "" : padRight(str3, 40);
                str4 = (!order.getUnloadName2().isEmpty()) ? (order.getUnloadCountry().isEmpty() ? "" : order.getUnloadCountry() + " - ") + order.getUnloadZip() + " " + order.getUnloadPlace() : "";
                str3 = (str3.isEmpty() && str4.isEmpty()) ? "" :
                        (!str3.isEmpty() && str4.isEmpty()) ? str3 :
                                (str3.isEmpty() ? padRight(str3, 40) : str3) + str4;
                writeLine(str3);

                sendLF();
                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                writeLine("Materialart");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                if (order.isChargingOfCustomer()) {
                    if ((order.getMaterialtypeDescription1023() + " | Material auf Kunde").length() < 80) {         //all in 1 line. soft auto break -> hard max breakpoint
                        writeLine(order.getMaterialtypeDescription1023() + " | Material auf Kunde");
                    } else {
                        writeLine(order.getMaterialtypeDescription1023());
                        writeLine("Material auf Kunde");
                    }
                } else {
                    writeLine(order.getMaterialtypeDescription1023());
                }

                sendLF();
                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                String totalUnit = order.getOrderQuantityUnit1023().isEmpty() ? "" : "Total(" + order.getOrderQuantityUnit1023() + ")";
                String fuhren = padRight("Fuhren", 7);
                // The heading is written in 40-character mode with widths 7, 6, 12 and 7. The data
                // row below uses 80-character mode with widths 14, 12, 24 and 14, which are
                // exactly double, so each value lines up under its heading.
                writeLine((order.getOrderQuantity1023() > 0.0f && !order.getOrderQuantityUnit1023().isEmpty())
                        ? fuhren + padRight(order.getOrderQuantityUnit1023(), 6) + padRight(totalUnit, 12) + padRight(orderEfforts.get(0).getUnit(), 7) + "LSVA km"
                        : fuhren + padRight("", 18) + padRight(orderEfforts.get(0).getUnit(), 7) + "LSVA km");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);

                // The number of movements fills the 14-character first column; each value column
                // after it is either a formatted quantity or blanks of the same width.
                String textFooterOrderEffort1 = padRight(String.valueOf(order.getNumberOfMovements1023()), 14);
                if (order.getOrderQuantityUnit1023().isEmpty()) {
                    // With no order-quantity unit, 36 blank characters keep the effort quantity
                    // and LSVA km in their columns.
                    textFooterOrderEffort1 += padRight("", 12); //einheit1
                    textFooterOrderEffort1 += padRight("", 24); //Total1
                } else {
                    textFooterOrderEffort1 += (order.getOrderQuantity1023() > 0.0f) ? padRight(Helper.floatToString(order.getOrderQuantity1023(),
                            (order.getOrderQuantityUnit1023().toLowerCase().contains("to") ? 3 :
                                    (order.getOrderQuantityUnit1023().toLowerCase().contains("stk") ? 1 : 2))), 12) : padRight("", 12); //einheit1
                    // The total uses the order-quantity unit to choose the Helper.floatToString
                    // argument, so the total is formatted like the per-load quantity.
                    textFooterOrderEffort1 += (order.getOrderQuantityTotal1023() > 0.0f) ? padRight(Helper.floatToString(order.getOrderQuantityTotal1023(),
                            (order.getOrderQuantityUnit1023().toLowerCase().contains("to") ? 3 :
                                    (order.getOrderQuantityUnit1023().toLowerCase().contains("stk") ? 1 : 2))), 24) : padRight("", 24); //Total1
                }
                textFooterOrderEffort1 += (orderEfforts.get(0).getQuantity() > 0.0f) ?
                        padRight(Helper.floatToString(orderEfforts.get(0).getQuantity(), (orderEfforts.get(0).getUnit().toLowerCase().contains("to") ? 3 :
                                (orderEfforts.get(0).getUnit().toLowerCase().contains("stk") ? 1 : 2))), 14) : padRight("", 14); //einheit2
                textFooterOrderEffort1 += order.getLsvaKm1023();
                writeLine(textFooterOrderEffort1);

                sendLF();
                setCharactersPerLineCount(CharactersPerLineCount.Char40);
                writeLine(padRight("Fahrzeugart", 20) + "Zusatz");
                setCharactersPerLineCount(CharactersPerLineCount.Char80);
                // This is padded to 40 so the special addition falls under "Zusatz", which sits at
                // character 20 of the 40-character heading.
                String Fuhrzeugart = padRight(order.getVehicleType1023(), 40);
                writeLine(Fuhrzeugart + order.getSpecialAddition1023());
            }
        }

        setCharactersPerLineCount(CharactersPerLineCount.Char20);
        writeLine("--------------------");

        setCharactersPerLineCount(CharactersPerLineCount.Char40);
        // The "Bemerkung Chauffeur" heading appears only when there are efforts beyond the first,
        // since the first was already printed in the detail block.
        if (orderEfforts.size() > 1) {
            writeLine("Bemerkung Chauffeur");
        }
        setCharactersPerLineCount(CharactersPerLineCount.Char80);
        boolean isFirst = true;
        for (OrderEffortModel orderEffort : orderEfforts) {
            if (isFirst) { // the first effort is already printed above
                isFirst = false;
            } else {
                // Each later effort prints its quantity (Helper.floatToString argument 3) and unit
                // in a 15-character column, followed by the title.
                writeLine(padRight(Helper.floatToString(orderEffort.getQuantity(), 3) + " " + orderEffort.getUnit(), 15) + orderEffort.getTitle());
            }
        }
        sendLF();

        setCharactersPerLineCount(CharactersPerLineCount.Char20);
        writeLine("--------------------");

        setCharactersPerLineCount(CharactersPerLineCount.Char80);
        sendLF();
        writeLine("Unterschrift Kunde: ___________________________________________________________");
        setCharactersPerLineCount(CharactersPerLineCount.Char20);
        writeLine("--------------------");
        // The form feed ends the page after the signature block; the method then returns true.
        sendFF();
        return true;
    }

    /**
     * The result is always exactly n characters wide: text longer than n is cut to n-2 characters
     * plus "..", and shorter text is padded with spaces on the right. Example:
     * padRight("Hauptstrasse 123", 10) gives "Hauptstr..".
     */
    public static String padRight(String s, int n) {
        String stringITS;
        if (s.length() > n) {
            stringITS = s.substring(0, n - 2) + "..";
        } else {
            stringITS = s;
        }
        return String.format("%1$-" + n + "s", stringITS);
    }

    /**
     * Uses the same shortening as padRight, but pads on the left, so the text is right-aligned in
     * n characters.
     */
    public static String padLeft(String s, int n) {
        String stringITS;
        if (s.length() > n) {
            stringITS = s.substring(0, n - 2) + "..";
        } else {
            stringITS = s;
        }
        return String.format("%1$" + n + "s", stringITS);
    }
}
