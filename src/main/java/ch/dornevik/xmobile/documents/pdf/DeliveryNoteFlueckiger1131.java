/*
 * Builds a one-page A4 delivery note PDF for an order and writes it to the delivery receipt
 * directory, named after the order number. createPdf opens the document and places a header block
 * at fixed coordinates. It then lays out three tables (efforts, rides, skips) that flow downward
 * on a running y cursor, followed by wait and pause times, remarks and two signature areas, again
 * at fixed heights. All drawing goes through placeChunk, placeLine and placeImage, which read the
 * writer and document fields that createPdf sets first, so they work only while that document is
 * open. On any exception the partial file is deleted, null is returned and the document is still
 * closed.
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
import com.itextpdf.text.Element;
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

/**
 * Relies on the Pdf base class for addMetaData and getPoints. Every coordinate handed to the
 * helpers goes through getPoints, and y grows upward from the page bottom, so moving down the page
 * means subtracting.
 */
public class DeliveryNoteFlueckiger1131 extends Pdf {

    /**
     * Point size for almost all text; only the ride table uses 9.
     */
    private static final int FONTSIZE_DEFAULT = 10;

    /**
     * Stroke width passed to setLineWidth for every rule drawn by placeLine.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;
    /**
     * Vertical step between rows, in the same layout units as the x and y coordinates.
     */
    private static final int LINEHEIGHT_DEFAULT = 4;

    private final Context context;
    /**
     * Replaced on each createPdf call, so an instance holds the state of one generation at a time.
     */
    private Document document;
    private PdfWriter writer;

    public DeliveryNoteFlueckiger1131(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the written file, or null when any step throws.
     */
    public File createPdf(OrderModel order) {
        // A second run for the same order overwrites the earlier file, because FileOutputStream
        // truncates by default.
        String fileName = order.getNr() + ".pdf";
        // Zero margins, because every element is positioned absolutely rather than flowed.
        document = new Document(PageSize.A4, 0f, 0f, 0f, 0f);

        File file = new File(FileHandler.getDeliveryreceiptDir(context), fileName);

        try {
            // The writer must be bound before open(); placeChunk and placeLine draw on its direct
            // content.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            // The title metadata combines the localized "order" string with the order number.
            addMetaData(document, context.getString (R.string.order) + " " + order.getNr());

            // The logo is scaled into a 145 by 23 box with its lower-left corner at (10, 267).
            placeImage(R.drawable.logo_lieferschein_1131, 145, 23, 10, 267);

            // Customer block: bold label at x 10 and bold number at x 35, then one plain line per
            // row, 4 units apart.
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(String.valueOf(order.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 260);
            placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 256);
            placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 252);
            // The zip and place are joined by a space only when the zip is non-empty, e.g. "1234"
            // and "Town" give "1234 Town", while an empty zip gives just "Town".
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 248);

            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 240);
            placeChunk(order.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 240);
            placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 236);
            placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 232);
            // Same zip and place joining as the customer line.
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 228);

            placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 222);
            // Helper.getAddress joins the load address parts with ", "; the value goes in bold at
            // x 40, beside the label.
            placeChunk(Helper.getAddress(", ", "", "", order.getLoadName1(), "", order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 222);

            placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 218);
            placeChunk(Helper.getAddress(", ", "", "", order.getUnloadName1(), "", order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 218);

            // The dump row appears only for a positive dump number; rows are fixed, so skipping it
            // leaves a gap instead of shifting lines.
            if (order.getDumpNr() > 0) {
                placeChunk("Deponie:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 214);
                placeChunk(Helper.getAddress(", ", "", "", order.getDumpName1(), "", order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 214);
            }

            if (!order.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 210);
                // The unit is appended in parentheses only when present, e.g. "Gravel" with unit
                // "t" gives "Gravel (t)".
                placeChunk(order.getMaterialDescription() + (order.getMaterialUnit().isEmpty() ? "" : " (" + order.getMaterialUnit() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 210);
            }

            // Right-hand header column: labels at x 85, values at x 120.
            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 260);
            String licenseText = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            // Gives e.g. "<nr> / <type text> (<movement text>)"; the parenthesis part is added
            // only when a skip movement type is set.
            licenseText += (order.getSkipMovementType().isEmpty() ? "" : " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")");
            placeChunk(licenseText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 260);

            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 256);
            String formattedDateStart = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String formattedDateEnd = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            // Shows one date when start and end fall on the same formatted day, otherwise
            // "dd.MM.yyyy - dd.MM.yyyy".
            placeChunk(formattedDateStart + (formattedDateStart.equals(formattedDateEnd) ? "" : " - " + formattedDateEnd), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 256);

            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 250);
            // The label is always drawn, the value only for a positive vehicle number; with an
            // empty description the output is e.g. "12 (AB 1)" with no comma.
            if (order.getVehicleNr() > 0)
                placeChunk(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 250);
            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 246);
            if (order.getTrailerNr() > 0)
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription() + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 246);
            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 242);
            // Skipped only when both names are empty; if just one is set, the joining space
            // remains at the start or end.
            if (!(order.getDriverForename() + order.getDriverName()).isEmpty())
                placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 242);

            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 236);
            // The actual start and end show only the time of day, and only when set to a positive
            // millisecond value.
            if (order.getActualStartTime() > 0)
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 236);
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 232);
            if (order.getActualEndTime() > 0)
                placeChunk(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 232);

            // Running y cursor for the flowing tables, starting below the header block.
            int yPosition = 204;

            // Each table has a rule, a title row, then a second rule 2 units lower; the first data
            // row is a full step below that, e.g. rule at 204, titles at 200, rule at 198, first
            // effort at 194.
            placeLine(10, yPosition, 200, yPosition);
            yPosition -= LINEHEIGHT_DEFAULT;

            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPosition);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, yPosition);
            placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 170, yPosition);
            // Right-aligned, so x 200 is where the quantity column ends rather than starts.
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, yPosition);

            yPosition -= 2;

            placeLine(10, yPosition, 200, yPosition);
            yPosition -= LINEHEIGHT_DEFAULT;

            List<OrderEffortModel> orderEfforts = new OrderEffortTable(context).get(order);

            for (OrderEffortModel orderEffort : orderEfforts) {
                placeChunk(String.valueOf(orderEffort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yPosition);
                // Titles longer than 40 characters are cut to 40 and given "..", e.g. a
                // 45-character title prints as 42 characters.
                placeChunk(orderEffort.getTitle().length() > 40 ? orderEffort.getTitle().substring(0, 40) + ".." : orderEffort.getTitle(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, yPosition);
                placeChunk(orderEffort.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 170, yPosition);
                // Three decimals; String.format without a locale uses the device's default locale,
                // so the decimal separator follows it.
                placeChunk(String.format("%.3f", orderEffort.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, yPosition);

                // The dump and material sub-lines each take one more row below the effort,
                // indented to x 30.
                DumpModel dump = new DumpTable(context).get(orderEffort.getDumpNr());
                if (dump != null) {
                    yPosition -= LINEHEIGHT_DEFAULT;

                    placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(dump.getNr()), "", dump.getName1(), "", dump.getStreet(), dump.getZip(), dump.getCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, yPosition);
                }

                MaterialTypeModel materialType = new MaterialTypeTable(context).get(orderEffort.getMaterialNr());
                if (materialType != null) {
                    yPosition -= LINEHEIGHT_DEFAULT;
                    placeChunk("Material: " + materialType.getNr() + ", " + materialType.getDescription() + (materialType.getUnit().isEmpty() ? "" : " (" + materialType.getUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, yPosition);
                }

                if (!orderEffort.getNote().isEmpty()) {
                    // Notes are split on the system line separator and each piece takes its own
                    // row, so text using another line break stays on one row.
                    String[] lines = orderEffort.getNote().split(java.util.Objects.requireNonNull(System.getProperty("line.separator")));

                    for (int a = 0; a < lines.length; a++) {
                        yPosition -= LINEHEIGHT_DEFAULT;

                        placeChunk(lines[a], Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, yPosition);
                    }
                }

                // Moves past the effort's last row, e.g. an effort at 194 with a dump and a
                // two-line note uses 194, 190, 186, 182, and the next effort lands at 178.
                yPosition -= LINEHEIGHT_DEFAULT;
            }

            // Adds a blank row between the effort table and the next section.
            yPosition -= LINEHEIGHT_DEFAULT;

            List<OrderRideModel> orderRides = new OrderRideTable(context).getAllFromOrder(order);

            // The ride table is drawn only when rides exist and the order does not have exactly
            // one skip; with zero or several skips the rides are listed.
            if (!orderRides.isEmpty() && new OrderSkipTable(context).getAllFromOrder(order).size() != 1) {
                placeLine(10, yPosition, 200, yPosition);
                // The literal 4 here and in the later tables equals LINEHEIGHT_DEFAULT.
                yPosition -= 4;

                placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPosition);
                placeChunk("Ladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, yPosition);
                placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, yPosition);
                placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85, yPosition);
                placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, yPosition);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, yPosition);

                yPosition -= 2;

                placeLine(10, yPosition, 200, yPosition);
                yPosition -= 4;

                // Ride rows use size 9 instead of FONTSIZE_DEFAULT.
                int fontSize = 9;

                for (OrderRideModel orderRide : orderRides) {
                    placeChunk(String.valueOf(orderRide.getNr()), Element.ALIGN_LEFT, false, fontSize, 10, yPosition);

                    // Load and unload times of this ride
                    List<OrderTimesModel> loadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, orderRide.getNr());
                    // Only the first load-time entry of the ride is used; an unset end leaves e.g.
                    // "07:30 - ".
                    if (!loadTimes.isEmpty()) {
                        String times = "";
                        times += loadTimes.get (0).getStartTime() > 0 ? getTime (loadTimes.get (0).getStartTime()) : "";
                        times += " - ";
                        times += loadTimes.get (0).getEndTime() > 0 ? getTime (loadTimes.get (0).getEndTime()) : "";
                        placeChunk(times, Element.ALIGN_LEFT, false, fontSize, 30, yPosition);
                    }

                    // Unload times follow the same rules as load times, in the column at x 55.
                    List<OrderTimesModel> unloadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, orderRide.getNr());
                    if (!unloadTimes.isEmpty()) {
                        String times = "";
                        times += unloadTimes.get (0).getStartTime() > 0 ? getTime (unloadTimes.get (0).getStartTime()) : "";
                        times += " - ";
                        times += unloadTimes.get (0).getEndTime() > 0 ? getTime (unloadTimes.get (0).getEndTime()) : "";
                        placeChunk(times, Element.ALIGN_LEFT, false, fontSize, 55, yPosition);
                    }

                    // The effort is looked up by its server id; if it is not found, the
                    // description column stays empty for that ride.
                    OrderEffortModel orderEffort = new OrderEffortTable(context).get(orderRide.getOrderEffortServerId());
                    if (orderEffort != null) {
                        // Ride titles are cut at 35 characters, shorter than the 40 of the effort
                        // table, to fit between x 85 and the LS-Nr. column at 160.
                        placeChunk(orderEffort.getTitle().length() > 35 ? orderEffort.getTitle().substring(0, 35) + ".." : orderEffort.getTitle(), Element.ALIGN_LEFT, false, fontSize, 85, yPosition);
                    }

                    placeChunk(orderRide.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, fontSize, 160, yPosition);
                    placeChunk(String.format("%.3f", orderRide.getQuantity()), Element.ALIGN_RIGHT, false, fontSize, 200, yPosition);

                    yPosition -= 4;
                }
            }

            yPosition -= 4;

            // Queried again here, independently of the skip count used for the ride condition.
            List<OrderSkipModel> orderSkips = new OrderSkipTable(context).getAllFromOrder(order);

            if (!orderSkips.isEmpty()) {
                placeLine(10, yPosition, 200, yPosition);
                yPosition -= 4;

                placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPosition);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, yPosition);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, yPosition);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, yPosition);

                yPosition -= 2;

                placeLine(10, yPosition, 200, yPosition);
                yPosition -= 4;

                for (OrderSkipModel orderSkip : orderSkips) {
                    // The secondary skip number takes priority; the primary one is shown only when
                    // it is empty.
                    placeChunk(orderSkip.getSkip2Nr().isEmpty() ? orderSkip.getSkipNr() : orderSkip.getSkip2Nr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yPosition);
                    placeChunk(orderSkip.getSkipDescription(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, yPosition);
                    // Uses the movement type's toString, not the localized text that the header's
                    // Auftrag line uses.
                    placeChunk(orderSkip.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, yPosition);
                    placeChunk(Helper.floatToString(orderSkip.getSkipVolume(), 3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, yPosition);

                    // Dump and material sub-lines are indented to x 25 and each take one extra
                    // row.
                    if (orderSkip.getDumpNr() > 0) {
                        yPosition -= 4;

                        placeChunk("Deponie: " + Helper.getAddress(", ",
                                String.valueOf(orderSkip.getDumpNr()),
                                "",
                                orderSkip.getDumpName1(),
                                "",
                                orderSkip.getDumpStreet(),
                                orderSkip.getDumpZip(),
                                orderSkip.getDumpCity(),
                                ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, yPosition);
                    }

                    if (orderSkip.getMaterialNr() > 0) {
                        yPosition -= 4;

                        placeChunk("Material: " + orderSkip.getMaterialNr() + ", " +
                                        orderSkip.getMaterialDescription() +
                                        (orderSkip.getMaterialUnit().isEmpty() ? "" : " (" + orderSkip.getMaterialUnit() + ")"),
                                Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, yPosition);
                    }

                    // Advances past the skip's last row, as in the effort loop.
                    yPosition -= 4;
                }
            }

            // The times block starts at a fixed height, independent of where the tables above
            // ended.
            int yPositionAnmerkung = 75;

            placeLine(10, yPositionAnmerkung, 200, yPositionAnmerkung);
            yPositionAnmerkung -= LINEHEIGHT_DEFAULT;

            placeChunk("Art", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPositionAnmerkung);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, yPositionAnmerkung);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 70, yPositionAnmerkung);
            placeChunk("Begründung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 90, yPositionAnmerkung);

            yPositionAnmerkung -= 2;

            placeLine(10, yPositionAnmerkung, 200, yPositionAnmerkung);
            yPositionAnmerkung -= LINEHEIGHT_DEFAULT;

            // One row per wait-time entry; the label and note are always printed, even when a time
            // is missing.
            List<OrderTimesModel> orderTimesWaittime = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel orderTimes : orderTimesWaittime) {
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yPositionAnmerkung);
                // The time range and the duration below are shown only when both ends are set.
                if (orderTimes.getStartTime() > 0 && orderTimes.getEndTime() > 0) {
                    placeChunk(getTime(orderTimes.getStartTime()) + " - " + getTime(orderTimes.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, yPositionAnmerkung);
                }

                if (orderTimes.getStartTime() > 0 && orderTimes.getEndTime() > 0) {
                    // The duration is found by parsing both formatted HH:mm strings back into
                    // dates on the same default-zone day and subtracting them. For example, 09:15
                    // to 10:45 gives 5,400,000 ms, which getTimeUTC renders as "01:30". A
                    // ParseException aborts the whole PDF through the outer catch.
                    Date date1 = new SimpleDateFormat("HH:mm").parse(getTime(orderTimes.getStartTime()));
                    Date date2 = new SimpleDateFormat("HH:mm").parse(getTime(orderTimes.getEndTime()));
                    placeChunk(getTimeUTC(date2.getTime() - date1.getTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, yPositionAnmerkung);
                }

                placeChunk(orderTimes.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, yPositionAnmerkung);

                yPositionAnmerkung -= LINEHEIGHT_DEFAULT;
            }

            // Pause rows follow the wait-time layout, checking both times in a single condition.
            List<OrderTimesModel> orderTimesPausetime = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            for (OrderTimesModel orderTimes : orderTimesPausetime) {
                placeChunk("Pause", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yPositionAnmerkung);
                if (orderTimes.getStartTime() > 0 && orderTimes.getEndTime() > 0) {
                    placeChunk(getTime(orderTimes.getStartTime()) + " - " + getTime(orderTimes.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, yPositionAnmerkung);

                    Date date1 = new SimpleDateFormat("HH:mm").parse(getTime(orderTimes.getStartTime()));
                    Date date2 = new SimpleDateFormat("HH:mm").parse(getTime(orderTimes.getEndTime()));
                    placeChunk(getTimeUTC(date2.getTime() - date1.getTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, yPositionAnmerkung);
                }

                placeChunk(orderTimes.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, yPositionAnmerkung);

                yPositionAnmerkung -= LINEHEIGHT_DEFAULT;
            }

            // The remarks label sits at a fixed y of 49.
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 49);

            // Reset to 53 so the first remark, after subtracting one step, lands at 49 on the
            // label's row.
            yPositionAnmerkung = 53;

            List<String> remarks = order.getText();
            for (int a = 0; a < remarks.size(); a++) {
                // Empty entries print nothing and take no row, but they still count toward the
                // two-entry limit below.
                if (!remarks.get(a).isEmpty()) {
                    yPositionAnmerkung -= LINEHEIGHT_DEFAULT;

                    placeChunk(remarks.get(a), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, yPositionAnmerkung);
                }

                // Max. 2 Anmerkungen vom Auftrag
                if (a == 1) {
                    // Stops after index 1, so at most the first two entries are considered, even
                    // if one of them was empty.
                    break;
                }
            }

            // Driver note lines continue under the order remarks, at most two. An empty note still
            // splits into one empty string, so it prints nothing but moves the cursor down one
            // row.
            String[] lines = order.getDriverNote().split(java.util.Objects.requireNonNull(System.getProperty("line.separator")));
            for (int a = 0; a < lines.length; a++) {
                yPositionAnmerkung -= LINEHEIGHT_DEFAULT;

                placeChunk(lines [a], Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, yPositionAnmerkung);

                // Max. 2 Anmerkungen vom Chauffeur
                if (a == 1) {
                    break;
                }
            }

            // Signature labels sit at y 30, the images 72 by 17 with their bottom at 17, and the
            // signing rules at 16.
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 30);

            File fileSignatureSystem = Order.getSignatureDriver(context, order);
            // A signature image is drawn only when its file exists; the label and rule are drawn
            // either way.
            if (fileSignatureSystem.exists()) {
                Bitmap signatureSystemBitmap = BitmapFactory.decodeFile (fileSignatureSystem.getAbsolutePath(), new BitmapFactory.Options());
                placeImage(signatureSystemBitmap, 72, 17, 45, 17);
            }

            placeLine(10, 16, 86, 16);

            // The customer side mirrors the driver side, with its label at x 121, its image at x
            // 150 and its rule from 121 to 200.
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);

            File fileSignatureCustomer = Order.getSignature(context, order);
            if (fileSignatureCustomer.exists()) {
                Bitmap signatureCustomerBitmap = BitmapFactory.decodeFile(fileSignatureCustomer.getAbsolutePath(), new BitmapFactory.Options());
                placeImage(signatureCustomerBitmap, 72, 17, 150, 17);
            }

            placeLine(121, 16, 200, 16);
        } catch (Exception ex) {
            XLog.e(context, LogType.ITEXT, ex);
            // Removes the partly written file so that no truncated PDF is left behind; the caller
            // gets null.
            file.delete();
            return null;
        } finally {
            // Runs on both the success and the failure path; on success this flushes the page to
            // the file.
            document.close();
        }

        return file;
    }

    /**
     * Formats a timestamp as a local time of day.
     */
    private String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * Formats a millisecond difference as HH:mm in UTC, so the default zone's offset is not added;
     * 24 hours or more wraps, e.g. 25 h gives "01:00".
     */
    private String getTimeUTC(long time) {
        return Helper.getMillisAsFormattedStringUTC(time, "HH:mm");
    }

    /**
     * Draws one unwrapped line of text at an absolute position, so long values run past their
     * column unless callers cut them. With ALIGN_LEFT the text starts at x, and with ALIGN_RIGHT
     * it ends at x. Helvetica is loaded with Cp1252 encoding and is not embedded, and
     * saveState/restoreState keep the font from affecting later drawing.
     */
    private void placeChunk(String text, int alignment, boolean bold, int fontSize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, "Cp1252", false);
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontSize);
        cb.showTextAligned(alignment, text, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws a straight rule on the direct content, restoring the graphics state afterward so the
     * line width does not leak.
     */
    private void placeLine(int x1, int y1, int x2, int y2) {
        PdfContentByte content = writer.getDirectContent();
        content.saveState();
        content.setLineWidth(LINEWIDTH_DEFAULT);
        content.moveTo(getPoints(x1), getPoints(y1));
        content.lineTo(getPoints(x2), getPoints(y2));
        content.stroke();
        content.restoreState();
    }

    private void placeImage(int resourceId, int imgHeight, int imgWidth, int x, int y) throws DocumentException, IOException {
        // The drawable must be a BitmapDrawable; a missing resource or another drawable type
        // throws, and createPdf's catch handles it.
        Bitmap bitmap = ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), resourceId, null))).getBitmap();
        placeImage (bitmap, imgHeight, imgWidth, x, y);
    }

    private void placeImage (Bitmap bitmap, int imgHeight, int imgWidth, int x, int y) throws DocumentException, IOException {
        // Convert the Bitmap to a ByteArray
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes the bitmap as PNG, which is lossless, so the quality argument has no effect,
        // and iText can read the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] byteArray = out.toByteArray();

        Image image = Image.getInstance(byteArray);

        // Scale the image to fit into the given box
        image.scaleToFit(getPoints(imgHeight), getPoints(imgWidth));

        // x and y give the image's lower-left corner.
        image.setAbsolutePosition(getPoints(x), getPoints(y));
        // With an absolute position set, the image is placed at that spot on the current page
        // rather than flowed.
        document.add(image);
    }

}
