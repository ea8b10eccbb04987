/*
 * Builds a delivery note PDF for one order and writes it to the delivery-receipt directory as
 * "<order number>.pdf". createPdf opens an iText Document and PdfWriter and keeps them in fields,
 * because the helpers placeChunk, placeLine and placeImage read those fields. It then draws the
 * header, the customer, site and address blocks, the order details, the effort and ride tables
 * with load and unload totals, the wait and pause rows, the driver note and both signatures, each
 * at a fixed position. Y values count upward from the bottom of the page, so each table row moves
 * down by lowering pos in steps of 5. If any step throws, the file is deleted and null is
 * returned; the document is closed in every case.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Each element is placed at an absolute position on the page, so it does not depend on where the
 * previous element ended.
 */
public class DeliveryNoteBetscharts2615 extends Pdf {

    /**
     * Size for the small contact lines in the header.
     */
    private static final int FONTSIZE_HEADER = 8;
    /**
     * Size for labels and values; table rows and the Total line use one point less, which is 11.
     */
    private static final int FONTSIZE_DEFAULT = 12;
    /**
     * Stroke width used for every horizontal rule.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    /**
     * document and writer are assigned only in createPdf, so the place* helpers work only while
     * createPdf is running; called earlier, writer is null and they throw.
     */
    private final Context context;
    private Document document;
    private PdfWriter writer;


    public DeliveryNoteBetscharts2615(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public File createPdf(OrderModel order) {
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // FileOutputStream replaces any existing file of the same order number.
        File newPdf = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");

        // Any exception is logged, the incomplete file is deleted and null is returned.
        try {
            // The writer has to exist before document.open() and before any place* call, since
            // every helper draws on writer.getDirectContent().
            writer = PdfWriter.getInstance(document, new FileOutputStream(newPdf));
            document.open();
            // The metadata text is the localized order label, a space and the order number, e.g.
            // order 4711 gives "<label> 4711".
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // The logo is scaled to fit a box 60 wide and 18 high, with its lower-left corner at
            // (10, 269).
            placeImage(R.drawable.logo_lieferschein_2615, 60, 18, 10, 269);
            placeChunk("Musterstrasse 1", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 85, 279);
            placeChunk("1234 Musterdorf", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 85, 274);
            placeChunk("T 000 000 00 00", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 125, 279);
            placeChunk("F 000 000 00 01", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 125, 274);
            // Right-aligned text ends at x 200, which is also where the rules end, so the right
            // edge stays in line.
            placeChunk("info@haulage.example", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279);
            placeChunk("www.haulage.example", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 274);
            // Rule under the header, spanning the same 10 to 200 width as every full-width rule
            // below.
            placeLine(10, 267, 200, 267);

            // Kunde
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(String.valueOf(order.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 260);
            placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 255);
            placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 250);
            // The space is added only when the zip is non-empty: "1234" and "Musterdorf" give
            // "1234 Musterdorf", and an empty zip gives just "Musterdorf".
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 245);

            // Baustelle
            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 235);
            placeChunk(order.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 235);
            placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 230);
            placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 225);
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 220);

            // Ladeadresse
            placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 210);
            // getAddress joins the non-empty parts into one line; the value starts at x 45, to the
            // right of the label.
            placeChunk(getAddress(order.getLoadName1(), order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, 210);

            // Abladeadresse
            placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 205);
            placeChunk(getAddress(order.getUnloadName1(), order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, 205);


            // Auftrag
            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 260);
            // The type text follows the number, e.g. "4711 / <type>"; the movement text is
            // appended in parentheses only when the skip movement type is non-empty.
            String orderNr = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            if (!order.getSkipMovementType().isEmpty())
                orderNr = orderNr + " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")";
            placeChunk(orderNr, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 260);

            // Datum
            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 255);
            String orderStartDate = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String orderEndDate = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            // When start and end format to the same day, one date is printed; otherwise "start -
            // end".
            placeChunk(orderStartDate + (orderStartDate.equals(orderEndDate) ? "" : " - " + orderEndDate), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 255);

            // Fahrzeug
            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 245);
            // The vehicle value is printed only for a positive number; nr 12, an empty description
            // and police nr "AB 123" give "12 (AB 123)".
            if (order.getVehicleNr() > 0)
                placeChunk(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 245);

            // Anhänger
            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 240);
            if (order.getTrailerNr() > 0)
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription() + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 240);

            // Fahrer
            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 235);
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 235);

            // Auftragsbeginn
            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 225);
            // The start time is printed only when Helper.isTimeSet accepts it; otherwise the label
            // stands alone.
            if (Helper.isTimeSet(order.getActualStartTime()))
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 225);

            // Auftragsende
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 220);
            if (Helper.isTimeSet(order.getActualEndTime()))
                placeChunk(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 220);

            // Efforts

            placeLine(10, 200, 200, 200);

            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 195);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, 195);
            placeChunk("Material", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 195);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 195);

            placeLine(10, 192, 200, 192);

            OrderEffortTable orderEffortTable = new OrderEffortTable(context);
            // The first effort row sits at 187, one step below the column header at 195 and the
            // rule at 192.
            int pos = 187;

            // Rows go at 187, 182, 177 and 172, so at most four lines fit, counting both effort
            // lines and their extra lines.
            for (OrderEffortModel orderEffort : orderEffortTable.get(order)) {
                // The ride table starts at 166, so effort rows stop at 172.
                if (pos < 172) break;
                placeChunk(String.valueOf(orderEffort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 10, pos);
                // Titles longer than 28 characters are cut to 28 and followed by "..", so at most
                // 30 characters are shown.
                String title = orderEffort.getTitle().length() > 28 ? orderEffort.getTitle().substring(0, 28) + ".." : orderEffort.getTitle();
                placeChunk(title, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 30, pos);

                // The material is looked up by the effort's material number; when no row is found,
                // the material column stays blank.
                MaterialTypeTable materialTypeTable = new MaterialTypeTable((context));
                MaterialTypeModel materialType = materialTypeTable.get(orderEffort.getMaterialNr());
                if (materialType != null) {
                    String materialText = materialType.getDescription().length() > 23 ? materialType.getDescription().substring(0, 23) + ".." : materialType.getDescription();
                    placeChunk(materialText, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 120, pos);
                }

                // Three decimals and the unit; String.format uses the device default locale, so
                // the decimal separator follows it.
                placeChunk(String.format("%.3f", orderEffort.getQuantity()) + " " + orderEffort.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, pos);
                if (!orderEffort.getAdditionalText().isEmpty()) {
                    // Only "\r\n" splits the extra text; a text with bare "\n" stays on one line.
                    // Each part is indented and drawn one row lower.
                    for (String addition : orderEffort.getAdditionalText().split("\r\n")) {
                        // Extra lines that would fall below 172 are dropped; the outer check then
                        // stops further efforts.
                        if (pos - 5 < 172) break;
                        pos -= 5;
                        placeChunk("  - " + addition, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 10, pos);
                    }
                }
                // Moves to the next row after the effort and any extra lines it printed.
                pos -= 5;
            }

            // Rideposition
            placeLine(10, 166, 200, 166);
            // Ride table header; its columns line up with the load and unload totals written below
            // it.
            placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 161);
            placeChunk("Ladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 25, 161);
            placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, 161);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85, 161);
            placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 150, 161);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 161);

            placeLine(10, 158, 200, 158);

            // The first ride row sits at 153, below the rule at 158.
            pos = 153;
            int count = 0;
            OrderRideTable orderRideTable = new OrderRideTable(context);

            // Each ride takes exactly one row, and the counter below stops after 14 rides.
            for (OrderRideModel orderRide : orderRideTable.getAllFromOrder(order)) {
                placeChunk(String.valueOf(orderRide.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 10, pos);

                // Only the first load-time entry of this ride is shown; start and end are each
                // printed only when greater than 0, so a start of 07:30 with end 0 reads "07:30 -
                // ".
                List<OrderTimesModel> loadTime = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, orderRide.getNr());
                if (!loadTime.isEmpty()) {
                    String timeText = loadTime.get(0).getStartTime() > 0 ? getTime(loadTime.get(0).getStartTime()) : "";
                    timeText += " - ";
                    if (loadTime.get(0).getEndTime() > 0) timeText += getTime(loadTime.get(0).getEndTime());
                    placeChunk(timeText, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 25, pos);
                }
                List<OrderTimesModel> unloadTime = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, orderRide.getNr());
                if (!unloadTime.isEmpty()) {
                    String timeText = unloadTime.get(0).getStartTime() > 0 ? getTime(unloadTime.get(0).getStartTime()) : "";
                    timeText += " - ";
                    if (unloadTime.get(0).getEndTime() > 0) timeText += getTime(unloadTime.get(0).getEndTime());
                    placeChunk(timeText, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 55, pos);
                }

                // The effort is found by the ride's server id; it supplies the title, cut to 35
                // characters plus "..", and the unit.
                OrderEffortModel orderEffort = new OrderEffortTable(context).get(orderRide.getOrderEffortServerId());
                if (orderEffort != null) {
                    String title = orderEffort.getTitle().length() > 35 ? orderEffort.getTitle().substring(0, 35) + ".." : orderEffort.getTitle();
                    placeChunk(title, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 85, pos);
                }

                placeChunk(orderRide.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 150, pos);

                // Without a matching effort, the quantity is printed without a unit.
                if (orderEffort != null)
                    placeChunk(String.format("%.3f", orderRide.getQuantity()) + " " + orderEffort.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, pos);
                else
                    placeChunk(String.format("%.3f", orderRide.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, pos);
                 // With 14 rides, the last row is at 153 − 13·5 = 88 and pos ends at 83.
                 pos -= 5;
                // ensure at most 14 rides in PDF
                if (++count >= 14) break;
            }

            // One blank row before Total, so 14 rides put Total at 78, just above the rule at 75;
            // with no rides it lands at 148.
            pos -= 5;

            placeChunk("Total", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT - 1, 10, pos);

            // pauseTimeMin here holds the summed minutes of all load times of the order, not of
            // one ride; it is printed as decimal hours with " Std".
            int pauseTimeMin = Helper.getMinutesFromOrderTimes(new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME));
            placeChunk(Helper.getMinutesAsHoursDecimal(pauseTimeMin) + " Std", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT - 1, 25, pos);

            // The same variable is reused for the unload total, which goes in the unload column at
            // x 55.
            pauseTimeMin = Helper.getMinutesFromOrderTimes(new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME));
            placeChunk(Helper.getMinutesAsHoursDecimal(pauseTimeMin) + " Std", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT - 1, 55, pos);

            // Wait Time Position
            placeLine(10, 75, 200, 75);
            placeChunk("Art", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 70);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 70);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 70, 70);
            placeChunk("Begründung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 90, 70);

            placeLine(10, 67, 200, 67);

            // The first wait or pause row sits at 63.
            pos = 63;
            OrderTimesTable orderTimesTable = new OrderTimesTable(context);

            // Each wait time gets a row; time range and duration are shown only when start and end
            // are both greater than 0, and the note is always printed.
            for (OrderTimesModel waitTime : orderTimesTable.getAllFromOrder(order, TimeTypeOrder.WAITTIME)) {
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, pos);
                if (waitTime.getStartTime() > 0 && waitTime.getEndTime() > 0)
                    placeChunk(getTime(waitTime.getStartTime()) + " - " + getTime(waitTime.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, pos);
                if (waitTime.getStartTime() > 0 && waitTime.getEndTime() > 0) {
                    // Both times are formatted as HH:mm and parsed back, so the difference is in
                    // whole minutes. A ParseException goes to the catch below and the whole PDF is
                    // discarded.
                    Date startTime = new SimpleDateFormat("HH:mm").parse(getTime(waitTime.getStartTime()));
                    Date endTime = new SimpleDateFormat("HH:mm").parse(getTime(waitTime.getEndTime()));
                    // Formatting the difference in UTC keeps the zone offset out: 07:10 to 08:25
                    // gives 4,500,000 ms, printed "01:15".
                    placeChunk(getTimeUTC(endTime.getTime() - startTime.getTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, pos);
                }
                placeChunk(waitTime.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, pos);
                pos -= 5;
            }

            // Pause rows continue from the pos the wait rows left, in the same table; they have no
            // note column.
            OrderTimesTable pauseOrderTimesTable = new OrderTimesTable(context);

            for (OrderTimesModel waitTime : pauseOrderTimesTable.getAllFromOrder(order, TimeTypeOrder.PAUSETIME)) {
                placeChunk("Pause", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, pos);
                if (waitTime.getStartTime() > 0 && waitTime.getEndTime() > 0)
                    placeChunk(getTime(waitTime.getStartTime()) + " - " + getTime(waitTime.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, pos);
                if (waitTime.getStartTime() > 0 && waitTime.getEndTime() > 0) {
                    Date startTime = new SimpleDateFormat("HH:mm").parse(getTime(waitTime.getStartTime()));
                    Date endTime = new SimpleDateFormat("HH:mm").parse(getTime(waitTime.getEndTime()));
                    placeChunk(getTimeUTC(endTime.getTime() - startTime.getTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, pos);
                }
                pos -= 5;
            }

            // Bemerkung
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 45);
            // The driver note goes into a box from x 40 to 200 between y 36 and 49, with 12 pt
            // leading, so long notes wrap inside that box.
            PdfContentByte ctb = writer.getDirectContent();
            ColumnText ct = new ColumnText(ctb);
            ct.setSimpleColumn(new Phrase(order.getDriverNote()), getPoints(40), getPoints(49), getPoints(200), getPoints(36), 12f, Element.ALIGN_LEFT);
            ct.go();

            // Unterzeichnung
            int y = 17;
            // The signature line for the driver is at y 20, with the printed name below it at y 7.
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 30);
            // The driver signature is drawn only when its file exists.
            File imgDriver = Order.getSignatureDriver(context, order);
            if (imgDriver.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // If decoding returns null, bitmap.compress in placeImage throws, and the catch
                // deletes the file.
                Bitmap bitmap = BitmapFactory.decodeFile(imgDriver.getAbsolutePath(), bmOptions);
                // The signature is scaled to fit 72 by 17 with its lower-left corner at (45, 17),
                // so it reaches across the line at 20.
                placeImage(bitmap, 72, y, 45, y);
            }
            placeLine(10, 20, 86, 20);
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 7);

            // Customer Signing
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            // The customer signature is read from the signatures directory as "<order
            // number>.png".
            File imgCustomer = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
            if (imgCustomer.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(imgCustomer.getAbsolutePath(), bmOptions);
                // Same 72 by 17 box as the driver signature, at (150, 17).
                placeImage(bitmap, 72, y, 150, y);
            }
            placeLine(121, 20, 200, 20);
        } catch (Exception e) {
            // Every exception in the drawing steps ends up here, including IO, iText, parse and
            // runtime errors.
            XLog.e(context, LogType.ITEXT, e);
            // The partly written file is removed, and callers get null instead of a File.
            newPdf.delete();
            return null;
        } finally {
            // Runs before either return; closing the document finishes writing the PDF to the
            // file.
            document.close();
        }
        return newPdf;
    }

    /**
     * Adds ", " before a part only when something was already written and the part is non-empty,
     * so missing parts leave no stray commas. Place follows a non-empty zip with a single space
     * instead. Name "Muster AG", empty street, zip "1234", place "Musterdorf" and country "CH"
     * give "Muster AG, 1234 Musterdorf, CH".
     */
    private String getAddress(String name, String street, String zip, String place, String country) {
        String data = "";

        data += name;

        if (!data.isEmpty() && !street.isEmpty()) data += ", ";
        data += street;

        if (!data.isEmpty() && !zip.isEmpty()) data += ", ";
        data += zip;

        if (!data.isEmpty() && !place.isEmpty()) data += (zip.isEmpty()) ? ", " : " ";
        data += place;

        if (!data.isEmpty() && !country.isEmpty()) data += ", ";
        data += country;

        return data;
    }

    /**
     * Clock time of a millisecond timestamp, as HH:mm.
     */
    private String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * Used for durations: UTC means a difference in milliseconds prints as hours and minutes
     * without any zone offset, and spans of 24 hours or more wrap around.
     */
    private String getTimeUTC(long time) {
        return Helper.getMillisAsFormattedStringUTC(time, "HH:mm");
    }


    /**
     * Draws one line of text in Helvetica or Helvetica-Bold with Cp1252 encoding, which covers
     * umlauts such as in "Anhänger". The font is created again on each call. x is the left or
     * right anchor, depending on hAlign, and y is the baseline. saveState and restoreState keep
     * the font setting from leaking into later drawing.
     */
    private void placeChunk(String text, int hAlign, boolean bold, int fontSize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.beginText();
        BaseFont bf = BaseFont.createFont(bold ? "Helvetica-Bold" : "Helvetica", "Cp1252", false);
        cb.setFontAndSize(bf, fontSize);
        cb.showTextAligned(hAlign, text, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Strokes a straight segment between two points; the saved state keeps the line width local to
     * this call.
     */
    private void placeLine(int ax, int ay, int bx, int by) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(ax), getPoints(ay));
        cb.lineTo(getPoints(bx), getPoints(by));
        cb.stroke();
        cb.restoreState();
    }

    /**
     * Object.requireNonNull throws if the resource is missing, and the cast throws
     * ClassCastException unless the drawable is a BitmapDrawable.
     */
    private void placeImage(int id, int fitWidth, int fitHeight, int px, int py) throws DocumentException, IOException {
        Bitmap bitmap = ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), id, null))).getBitmap();
        placeImage(bitmap, fitWidth, fitHeight, px, py);
    }

    /**
     * Re-encodes the bitmap as lossless PNG so iText can read it. scaleToFit keeps the aspect
     * ratio inside the box, and the image is added at an absolute position with its lower-left
     * corner at (px, py).
     */
    private void placeImage(Bitmap bitmap, int fitWidth, int fitHeight, int px, int py) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(getPoints(fitWidth), getPoints(fitHeight));
        image.setAbsolutePosition(getPoints(px), getPoints(py));
        document.add(image);
    }

}
