/*
 * Builds a one-page A4 delivery-note PDF for an order and returns the written file, or null if any
 * step fails. createPdf opens an iText document and writer, then draws everything at fixed
 * coordinates through placeChunk, placeLine and placeImage. The sections are the header with logo,
 * customer and site data, and the effort, ride and skip tables, which flow downward from a running
 * y value. After them come a wait/pause table and a footer with remarks and signatures, both at
 * fixed positions. The document and writer fields are set at the start of each createPdf call, and
 * the drawing helpers depend on them.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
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

public class DeliveryNoteOttoKeller1964 extends Pdf {

    /**
     * Font sizes are passed straight to setFontAndSize, so they are in PDF points; row spacing and
     * coordinates are layout units that getPoints converts.
     */
    private final static int FONTSIZE_DEFAULT = 10;
    private final static int FONTSIZE_HEADER = 9;
    /**
     * Vertical step between table rows in layout units; y counts upward from the page bottom, so
     * every new row subtracts this.
     */
    private final static int LINEHEIGHT_DEFAULT = 4;
    private final static float LINEWIDTH_DEFAULT = 0.5f;
    /**
     * Replaced on every createPdf call and read by placeImage, so helpers only work while a
     * createPdf call is running.
     */
    private Document document;
    /**
     * Source of the direct content that placeChunk and placeLine draw on; it must be obtained
     * before any drawing call.
     */
    private PdfWriter writer;
    private final Context context;

    /**
     * Keeps the context for string and drawable resources, the table lookups and the output
     * directory.
     */
    public DeliveryNoteOttoKeller1964(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Method to create a pdf from an order
     *
     * @param order order object
     * @return pdf file
     */
    public File createPdf(OrderModel order) {
        // 1. options
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // 2. file
        File file = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");

        // The file is named after the order number, and FileOutputStream truncates an existing
        // file of that name, so regenerating a note overwrites the previous PDF.
        try {
            // The writer must be bound to the document before open(), and before any helper asks
            // it for direct content.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // 3. start pdf
            document.open();

            // 4. header
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // The logo box spans y 269 to 292 at the top left, and the contact lines stand to its
            // right at x 120, stepping down about 4 to 5 units each.
            placeLogo();
            placeChunk("Musterstrasse 1", 0, true, FONTSIZE_HEADER, 120, 288);
            placeChunk("8000 Musterstadt", 0, true, FONTSIZE_HEADER, 120, 284);
            placeChunk("Tel.:   0041 00 000 00 00", 0, true, FONTSIZE_HEADER, 120, 279);
            placeChunk("Mail:   info@transport.example", 0, false, FONTSIZE_HEADER, 120, 274);
            placeChunk("Web:  www.transport.example", 0, false, FONTSIZE_HEADER, 120, 270);

            // Horizontal rule from x 10 to 200 separating the letterhead from the order data; most
            // tables below reuse this width.
            placeLine(10, 267, 200, 267);

            // 5. address data
            placeChunk("Kunde", 0, true, FONTSIZE_DEFAULT, 10, 260);
            // The customer number is converted with String.valueOf, so it is printed as a number
            // and sits bold beside the label.
            placeChunk(String.valueOf(order.getCustomerNr()), 0, true, FONTSIZE_DEFAULT, 40, 260);
            placeChunk(order.getCustomerName1(), 0, false, FONTSIZE_DEFAULT, 10, 256);
            placeChunk(order.getCustomerStreet(), 0, false, FONTSIZE_DEFAULT, 10, 252);
            // The space is added only when a zip exists, so "8000" and "Musterstadt" give "8000
            // Musterstadt", while an empty zip gives just "Musterstadt".
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), 0, false, FONTSIZE_DEFAULT, 10, 248);

            placeChunk("Baustelle", 0, true, FONTSIZE_DEFAULT, 10, 240);
            placeChunk(order.getConstructionAreaNr(), 0, true, FONTSIZE_DEFAULT, 40, 240);
            placeChunk(order.getConstructionAreaDescription(), 0, false, FONTSIZE_DEFAULT, 10, 236);
            placeChunk(order.getConstructionAreaStreet(), 0, false, FONTSIZE_DEFAULT, 10, 232);
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), 0, false, FONTSIZE_DEFAULT, 10, 228);

            placeChunk("Ladeadresse:", 0, false, FONTSIZE_DEFAULT, 10, 222);
            // The load address parts are joined by Helper.getAddress with ", " as separator and
            // printed bold at x 40 beside the label.
            placeChunk(Helper.getAddress(", ", "", "", order.getLoadName1(), "", order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry()), 0, true, FONTSIZE_DEFAULT, 40, 222);

            placeChunk("Abladeadresse:", 0, false, FONTSIZE_DEFAULT, 10, 218);
            placeChunk(Helper.getAddress(", ", "", "", order.getUnloadName1(), "", order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry()), 0, true, FONTSIZE_DEFAULT, 40, 218);

            // The dump row is printed only for a positive dump number; otherwise y 214 stays blank
            // and nothing below moves up.
            if (order.getDumpNr() > 0) {
                placeChunk("Deponie:", 0, false, FONTSIZE_DEFAULT, 10, 214);
                placeChunk(Helper.getAddress(", ", "", "", order.getDumpName1(), "", order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry()), 0, true, FONTSIZE_DEFAULT, 40, 214);
            }

            // The material row appears only when a description exists, and its unit is wrapped in
            // parentheses only when non-empty.
            if (!order.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", 0, false, FONTSIZE_DEFAULT, 10, 210);
                placeChunk(order.getMaterialDescription() + (order.getMaterialUnit().isEmpty() ? "" : " (" + order.getMaterialUnit() + ")"), 0, true, FONTSIZE_DEFAULT, 40, 210);
            }

            // The right-hand column uses labels at x 85 and values at x 120, aligned with the rows
            // of the left column.
            placeChunk("Auftrag:", 0, false, FONTSIZE_DEFAULT, 85, 260);
            String orderNr = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            // The movement-type text is appended only when the order carries a skip movement type,
            // giving for example "<nr> / <type> (<movement>)".
            orderNr = order.getSkipMovementType().isEmpty() ? orderNr : orderNr + " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")";
            placeChunk(orderNr, 0, true, FONTSIZE_DEFAULT, 120, 260);

            placeChunk("Datum:", 0, false, FONTSIZE_DEFAULT, 85, 256);
            String dateStart = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String dateEnd = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            // When planned start and end fall on the same formatted day only one date is shown;
            // otherwise the range "start - end" is printed.
            placeChunk(dateStart + (dateStart.equals(dateEnd) ? "" : " - " + dateEnd), 0, true, FONTSIZE_DEFAULT, 120, 256);

            placeChunk("Fahrzeug:", 0, false, FONTSIZE_DEFAULT, 85, 250);
            if (order.getVehicleNr() > 0) {
                // Built as "<nr>, <description> (<police nr>)": the comma is dropped when the
                // description is empty and the parentheses when the police number is empty. With
                // no vehicle number only the label is shown.
                placeChunk(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")"), 0, true, FONTSIZE_DEFAULT, 120, 250);
            }

            placeChunk("Anhänger:", 0, false, FONTSIZE_DEFAULT, 85, 246);
            if (order.getTrailerNr() > 0) {
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription() + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), 0, true, FONTSIZE_DEFAULT, 120, 246);
            }

            placeChunk("Fahrer:", 0, false, FONTSIZE_DEFAULT, 85, 242);
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), 0, true, FONTSIZE_DEFAULT, 120, 242);

            placeChunk("Auftragsbeginn:", 0, false, FONTSIZE_DEFAULT, 85, 236);
            // An actual time of 0 counts as not set, so the value cell stays empty.
            if (order.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"), 0, true, FONTSIZE_DEFAULT, 120, 236);
            }

            placeChunk("Auftragsende:", 0, false, FONTSIZE_DEFAULT, 85, 232);
            // Without an actual end time the placeholder text is printed instead of a time.
            if (order.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"), 0, true, FONTSIZE_DEFAULT, 120, 232);
            } else {
                placeChunk("Auftrag wird aufgeführt", 0, true, FONTSIZE_DEFAULT, 120, 232);
            }

            // 6. efforts
            int currentY = 204;

            // efforts table
            placeLine(10, currentY, 200, currentY);
            // Each table header follows the same rhythm: rule, 4 units down to the header text, 2
            // down to a second rule, then 4 down to the first data row.
            currentY -= 4;

            placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, 10, currentY);
            placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 30, currentY);
            // Alignment 2 is iText's right alignment, so quantities end at x 200, flush with the
            // rule's right end.
            placeChunk("Menge", 2, true, FONTSIZE_DEFAULT, 200, currentY);

            currentY -= 2;
            placeLine(10, currentY, 200, currentY);
            currentY -= 4;

            // Each effort takes one main row plus optional rows for dump, material and each note
            // line, all pushing currentY further down.
            List<OrderEffortModel> efforts = new OrderEffortTable(context).get(order);
            for (OrderEffortModel effort : efforts) {
                placeChunk(String.valueOf(effort.getNr()), 0, false, FONTSIZE_DEFAULT, 10, currentY);
                // Titles longer than 40 characters are cut to their first 40 followed by "..", so
                // a 50-character title prints as 42 characters.
                String text = effort.getTitle().length() > 40 ? effort.getTitle().substring(0, 40) + ".." : effort.getTitle();
                placeChunk(text, 0, true, FONTSIZE_DEFAULT, 30, currentY);
                // Locale.GERMAN gives a decimal comma with three places, so 12.5 prints as
                // "12,500" followed by the unit.
                placeChunk(String.format(java.util.Locale.GERMAN, "%.3f", effort.getQuantity()) + " " + effort.getUnit(), 2, false, FONTSIZE_DEFAULT, 200, currentY);

                // dump
                DumpModel dump = new DumpTable(context).get(effort.getDumpNr());
                // The dump row is printed only when the lookup by the effort's dump number returns
                // a record.
                if (dump != null) {
                    currentY -= LINEHEIGHT_DEFAULT;
                    placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(dump.getNr()), "", dump.getName1(), "", dump.getStreet(), dump.getZip(), dump.getCity(), ""), 0, false, FONTSIZE_DEFAULT, 30, currentY);
                }

                // material
                MaterialTypeModel material = new MaterialTypeTable(context).get(effort.getMaterialNr());
                if (material != null) {
                    currentY -= LINEHEIGHT_DEFAULT;
                    placeChunk("Material: " + material.getNr() + ", " + material.getDescription() + (material.getUnit().isEmpty() ? "" : " (" + material.getUnit() + ")"), 0, false, FONTSIZE_DEFAULT, 30, currentY);
                }

                // effort note
                if (!effort.getNote().isEmpty()) {
                    // Note lines are split on the platform line separator, and each line gets its
                    // own row indented at x 30.
                    String[] lines = effort.getNote().split(System.lineSeparator());
                    for (String line : lines) {
                        currentY -= LINEHEIGHT_DEFAULT;
                        placeChunk(line, 0, false, FONTSIZE_DEFAULT, 30, currentY);
                    }
                }
                // This step ends the effort block, so the next effort starts one row lower.
                currentY -= LINEHEIGHT_DEFAULT;

            }

            // rides
            currentY -= LINEHEIGHT_DEFAULT;
            // An extra row of space was subtracted just before this, leaving a blank row between
            // the effort table and the ride table.
            List<OrderRideModel> rides = new OrderRideTable(context).getAllFromOrder(order);

            // The ride table is drawn only when rides exist and the order does not have exactly
            // one skip entry.
            if (!rides.isEmpty() && new OrderSkipTable(context).getAllFromOrder(order).size() != 1) {

                placeLine(10, currentY, 200, currentY);
                currentY -= 4;

                placeChunk("Fuhr", 0, true, FONTSIZE_DEFAULT, 10, currentY);
                placeChunk("Ladezeit", 0, true, FONTSIZE_DEFAULT, 30, currentY);
                placeChunk("Abladezeit", 0, true, FONTSIZE_DEFAULT, 55, currentY);
                placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 85, currentY);
                placeChunk("LS-Nr.", 0, true, FONTSIZE_DEFAULT, 160, currentY);
                placeChunk("Menge", 2, true, FONTSIZE_DEFAULT, 200, currentY);

                currentY -= 2;
                placeLine(10, currentY, 200, currentY);
                currentY -= 4;

                for (OrderRideModel ride : rides) {
                    // The ride number is printed only for a non-zero quantity, but the rest of the
                    // row is still drawn.
                    if (ride.getQuantity() != 0) {
                        placeChunk(String.valueOf(ride.getNr()), 0, false, FONTSIZE_DEFAULT - 1, 10, currentY);
                    }

                    // loadtimes
                    List<OrderTimesModel> loadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, ride.getNr());
                    // Only the first load time recorded for this ride is shown; a missing start or
                    // end leaves that side blank, for example " - 09:30".
                    if (!loadTimes.isEmpty()) {
                        String loadTime = loadTimes.get(0).getStartTime() > 0 ? getTime(loadTimes.get(0).getStartTime()) : "";
                        loadTime += " - ";
                        loadTime += loadTimes.get(0).getEndTime() > 0 ? getTime(loadTimes.get(0).getEndTime()) : "";
                        placeChunk(loadTime, 0, false, FONTSIZE_DEFAULT - 1, 30, currentY);
                    }

                    // unloadtime
                    List<OrderTimesModel> unloadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, ride.getNr());
                    if (!unloadTimes.isEmpty()) {
                        String unloadTime = unloadTimes.get(0).getStartTime() > 0 ? getTime(unloadTimes.get(0).getStartTime()) : "";
                        unloadTime += " - ";
                        unloadTime += unloadTimes.get(0).getEndTime() > 0 ? getTime(unloadTimes.get(0).getEndTime()) : "";
                        placeChunk(unloadTime, 0, false, FONTSIZE_DEFAULT - 1, 55, currentY);
                    }

                    // The effort is looked up by the ride's server id. When none is found, the
                    // title and quantity cells stay empty but the delivery note number is still
                    // printed.
                    OrderEffortModel effort = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
                    if (effort != null) {
                        // This column is narrower than in the effort table, so titles are cut
                        // after 35 characters.
                        placeChunk((effort.getTitle().length() > 35 ? effort.getTitle().substring(0, 35) + ".." : effort.getTitle()), 0, false, FONTSIZE_DEFAULT - 1, 85, currentY);
                    }

                    placeChunk(ride.getDeliveryNoteNr(), 0, false, FONTSIZE_DEFAULT - 1, 160, currentY);

                    if (effort != null) {
                        placeChunk(String.format(java.util.Locale.GERMAN, "%.3f", ride.getQuantity()) + " " + effort.getUnit(), 2, false, FONTSIZE_DEFAULT - 1, 200, currentY);
                    }
                    // Each ride uses exactly one row at font size 9, with no wrapping.
                    currentY -= LINEHEIGHT_DEFAULT;
                }
            }


            // skips
            currentY -= LINEHEIGHT_DEFAULT;
            // A blank row was subtracted before this too, separating the skip table from the
            // rides.
            List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(order);

            if (!skips.isEmpty()) {
                placeLine(10, currentY, 200, currentY);
                currentY -= 4;

                placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, 10, currentY);
                placeChunk("Mulde", 0, true, FONTSIZE_DEFAULT, 30, currentY);
                placeChunk("Bewegungsart", 0, true, FONTSIZE_DEFAULT, 120, currentY);
                placeChunk("Volumen (m3)", 2, true, FONTSIZE_DEFAULT, 200, currentY);

                currentY -= 2;
                placeLine(10, currentY, 200, currentY);
                currentY -= 4;

                for (OrderSkipModel skip : skips) {
                    // The second skip number takes precedence whenever it is non-empty; otherwise
                    // the primary skip number is shown.
                    placeChunk(skip.getSkip2Nr().isEmpty() ? skip.getSkipNr() : skip.getSkip2Nr(), 0, false, FONTSIZE_DEFAULT, 10, currentY);
                    placeChunk(skip.getSkipDescription(), 0, true, FONTSIZE_DEFAULT, 30, currentY);
                    placeChunk(skip.getMovementType().toString(), 0, false, FONTSIZE_DEFAULT, 120, currentY);
                    // The volume is formatted by Helper.floatToString with a precision argument of
                    // 3 and right-aligned at x 200.
                    placeChunk(Helper.floatToString(skip.getSkipVolume(), 3), 2, false, FONTSIZE_DEFAULT, 200, currentY);

                    // The dump and material sub-rows are indented at x 25, slightly left of the
                    // effort sub-rows at x 30.
                    if (skip.getDumpNr() > 0) {
                        currentY -= LINEHEIGHT_DEFAULT;
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(skip.getDumpNr()), "", skip.getDumpName1(), "", skip.getDumpStreet(), skip.getDumpZip(), skip.getDumpCity(), ""), 0, false, FONTSIZE_DEFAULT, 25, currentY);
                    }

                    if (skip.getMaterialNr() > 0) {
                        currentY -= LINEHEIGHT_DEFAULT;
                        placeChunk("Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")"), 0, false, FONTSIZE_DEFAULT, 25, currentY);
                    }
                    currentY -= LINEHEIGHT_DEFAULT;
                }
            }

            // 7. Wait/Pause times
            currentY = 75;

            // wait/pause table
            placeLine(10, currentY, 200, currentY);
            currentY -= 4;

            placeChunk("Art", 0, true, FONTSIZE_DEFAULT, 10, currentY);
            placeChunk("Zeit", 0, true, FONTSIZE_DEFAULT, 40, currentY);
            placeChunk("Dauer", 0, true, FONTSIZE_DEFAULT, 70, currentY);
            placeChunk("Begründung", 0, true, FONTSIZE_DEFAULT, 90, currentY);

            currentY -= 2;
            placeLine(10, currentY, 200, currentY);
            currentY -= 4;

            List<OrderTimesModel> times = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel time : times) {
                placeChunk("Wartezeit", 0, false, FONTSIZE_DEFAULT, 10, currentY);

                // The range column is filled only when both stamps are positive.
                if (time.getStartTime() > 0 && time.getEndTime() > 0) {
                    placeChunk(getTime(time.getStartTime()) + " - " + getTime(time.getEndTime()), 0, false, FONTSIZE_DEFAULT, 40, currentY);
                }

                // Duration is worked out by formatting both stamps as HH:mm, parsing them back and
                // subtracting, so seconds are dropped. For example, 08:15 to 09:45 gives 5,400,000
                // ms. Formatting that difference in UTC prints "01:30" with no zone offset added.
                // Like the range column above, this cell is filled only when both times are set.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.GERMAN);
                Date start = simpleDateFormat.parse(getTime(time.getStartTime()));
                Date end = simpleDateFormat.parse(getTime(time.getEndTime()));
                if (time.getStartTime() > 0 && time.getEndTime() > 0)
                    placeChunk(getTimeUTC(Objects.requireNonNull(end).getTime() - Objects.requireNonNull(start).getTime()), 0, false, FONTSIZE_DEFAULT, 70, currentY);

                placeChunk(time.getNote(), 0, false, FONTSIZE_DEFAULT, 90, currentY);
                currentY -= LINEHEIGHT_DEFAULT;
            }

            // Pause times follow the same row layout and duration computation as the wait times
            // above, continuing downward from the last wait row.
            times = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            for (OrderTimesModel time : times) {
                placeChunk("Pause", 0, false, FONTSIZE_DEFAULT, 10, currentY);

                if (time.getStartTime() > 0 && time.getEndTime() > 0) {
                    placeChunk(getTime(time.getStartTime()) + " - " + getTime(time.getEndTime()), 0, false, FONTSIZE_DEFAULT, 40, currentY);
                }

                // As for wait times, both stamps are formatted to HH:mm, parsed back and
                // subtracted, and the difference is printed as a UTC clock time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.GERMAN);
                Date start = simpleDateFormat.parse(getTime(time.getStartTime()));
                Date end = simpleDateFormat.parse(getTime(time.getEndTime()));
                if (time.getStartTime() > 0 && time.getEndTime() > 0)
                    placeChunk(getTimeUTC(Objects.requireNonNull(end).getTime() - Objects.requireNonNull(start).getTime()), 0, false, FONTSIZE_DEFAULT, 70, currentY);

                placeChunk(time.getNote(), 0, false, FONTSIZE_DEFAULT, 90, currentY);
                currentY -= LINEHEIGHT_DEFAULT;
            }


            // The footer starts at a fixed y of 49, independent of the wait/pause table.
            currentY = 49;

            // footer
            placeChunk("Bemerkung:", 0, true, FONTSIZE_DEFAULT, 10, currentY);

            List<String> text = order.getText();
            // the first remark line sits beside the label
            currentY += LINEHEIGHT_DEFAULT;

            // Only the first two remark lines are printed, at y 49 and 45; any further entries in
            // the list are ignored.
            for (int i = 0; i < text.size(); i++) {
                if (i == 0 || i == 1)
                {
                    currentY -= LINEHEIGHT_DEFAULT;
                    placeChunk(text.get(i), 0, false, FONTSIZE_DEFAULT, 35, currentY);
                }
            }

            // The driver note continues below the remarks, one row per line. An empty note still
            // splits into one empty string and so uses one row.
            for (String line : order.getDriverNote().split(Objects.requireNonNull(System.lineSeparator()))) {
                currentY -= LINEHEIGHT_DEFAULT;
                placeChunk(line, 0, false, FONTSIZE_DEFAULT, 35, currentY);
            }

            // Driver
            placeChunk("Unterschrift Chauffeur", 0, false, FONTSIZE_DEFAULT, 10, 30);
            File signatureFileDriver = Order.getSignatureDriver(context, order);
            // The signature image is placed only if the file exists. It is scaled into a 72 by 17
            // box at x 45, with the signature line drawn just beneath at y 16.
            if (signatureFileDriver.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap signatureBitmapDriver = BitmapFactory.decodeFile(signatureFileDriver.getAbsolutePath(), bmOptions);
                placeImage(signatureBitmapDriver, 72, 17, 45, 17);
            }
            placeLine(10, 16, 86, 16);

            placeChunk("Unterschrift Kunde", 0, false, FONTSIZE_DEFAULT, 121, 30);
            // The customer signature mirrors the driver block on the right half: label at x 121,
            // image at x 150, line from 121 to 200.
            File signatureFile = Order.getSignature(context, order);
            if (signatureFile.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap signatureBitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), bmOptions);
                placeImage(signatureBitmap, 72, 17, 150, 17);
            }
            placeLine(121, 16, 200, 16);

        } catch (Exception e) {
            // Any failure is logged, the incomplete file is deleted and null is returned.
            XLog.e(context, LogType.ITEXT, e);
            // Deleting the file means callers never get a partial PDF; they must handle the null
            // result.
            file.delete();
            return null;
        } finally {
            // Runs on success and failure alike, which flushes the PDF on the success path before
            // the file is returned.
            document.close();
        }
        return file;
    }

    /**
     * Formats a millisecond stamp as a local HH:mm clock time, as used for time ranges.
     */
    private String getTime(long ms) {
        return Helper.getMillisAsFormattedString(ms, "HH:mm");
    }

    /**
     * Used for durations: the value is a length of time, not a moment, so UTC formatting keeps a
     * zone offset from shifting it; 5,400,000 ms gives "01:30".
     */
    private String getTimeUTC(long ms) {
        return Helper.getMillisAsFormattedStringUTC(ms, "HH:mm");
    }

    /*
        Methods
     */
    private void placeChunk(String text, int alignment, boolean bold, int size, int posX, int posY) throws IOException, DocumentException {
        // Text is drawn straight onto the page content at absolute coordinates, bypassing iText's
        // flowing layout, so nothing wraps or moves to a new page.
        PdfContentByte cb = writer.getDirectContent();
        // A Helvetica base font with CP1252 encoding, not embedded, is created on each call; the
        // encoding covers the umlauts in labels such as "Anhänger".
        BaseFont bf = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.CP1252, false);
        // Saving and restoring the graphics state keeps each chunk's font and size from leaking
        // into later drawing.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, size);
        // The rotation is 0. Alignment 0 anchors the text's left edge at posX, and 2 anchors its
        // right edge there.
        cb.showTextAligned(alignment, text, getPoints(posX), getPoints(posY), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws one straight stroke of width 0.5 between two layout points, inside its own graphics
     * state so the width does not carry over.
     */
    private void placeLine(int x, int y, int x1, int y1) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(x), getPoints(y));
        cb.lineTo(getPoints(x1), getPoints(y1));
        cb.stroke();
        cb.restoreState();
    }

    private void placeLogo() throws DocumentException, IOException {
        // The drawable must be a BitmapDrawable; a missing resource raises a NullPointerException,
        // which createPdf catches and turns into a null result.
        Bitmap bitmap = ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), R.drawable.logo_lieferschein_1964, null))).getBitmap();
        // The logo fits in a 145 by 23 box whose lower-left corner is at (10, 269).
        placeImage(bitmap, 145, 23, 10, 269);
    }

    private void placeImage(Bitmap bitmap, int width, int height, int posX, int posY) throws DocumentException, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as PNG, which is lossless, so iText can build an Image from the
        // bytes; the quality value 100 has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        Image image = Image.getInstance(byteArrayOutputStream.toByteArray());
        // scaleToFit keeps the aspect ratio, so the image fills the box in one dimension and may
        // fall short in the other.
        image.scaleToFit(getPoints(width), getPoints(height));
        // The absolute position is the image's lower-left corner, so posY is the bottom edge of
        // the picture.
        image.setAbsolutePosition(getPoints(posX), getPoints(posY));
        document.add(image);
    }
}
