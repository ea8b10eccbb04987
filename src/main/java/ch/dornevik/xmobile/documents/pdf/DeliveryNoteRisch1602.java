/*
 * Renders one order as a single-page A4 delivery note PDF and returns the written file, or null if
 * anything fails. createPdf opens the iText document and draws the letterhead and customer/order
 * header at fixed coordinates. It then draws the effort, ride and skip tables, whose rows move
 * down the page through a running line counter. Time entries, remarks, signatures and the footer
 * follow at fixed positions again. All drawing goes through placeChunk, placeLine and placeImage,
 * which depend on the writer and document fields that createPdf sets before it draws anything.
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

/**
 * A4 delivery note.
 */

public class DeliveryNoteRisch1602 extends Pdf {

    /**
     * Created anew by each createPdf call and closed in its finally block; placeImage adds images
     * to it, so the image helpers only work while createPdf is running.
     */
    private Document document;
    private final Context context;
    /**
     * Bound to the document in createPdf; placeChunk and placeLine draw on its direct content, so
     * they need createPdf to have set it first.
     */
    private PdfWriter writer;
    private static final int FONTSIZE_DEFAULT = 10;
    private static final int FONTSIZE_HEADER  = 9;
    /**
     * Vertical distance between consecutive table and text rows; every row step subtracts this
     * from the running y counter.
     */
    private static final int LINEHEIGHT_DEFAULT = 4;
    /**
     * Stroke width for rules; the footer rules use four times this (2.0).
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    public DeliveryNoteRisch1602(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the whole note in one pass and writes it under the order number in the delivery
     * receipt directory. Any exception inside the try is logged, the partial file is deleted and
     * null is returned; callers must check for null.
     */
    public File createPdf(OrderModel order) {

        // Zero margins, because every element is placed at absolute coordinates instead of flowing
        // through the document layout.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // FileOutputStream truncates an existing file, so generating the note again for the same
        // order number replaces the earlier PDF.
        File pdfFile = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr()+".pdf");
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

            // Must precede all drawing; the direct content and document.add are only usable once
            // the document is open.
            document.open();

            //set document meta data
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // Logo and letterhead sit in the band above the first rule at y 267. Coordinates are
            // passed through getPoints, and y grows upward from the page bottom.
            placeImage(R.drawable.logo_lieferschein_1602,60,16,10,269);
            placeChunk("Isch Not am Ma, ", 0, true, FONTSIZE_DEFAULT, 43, 277);
            placeChunk("bim Beispiel l\u00fct a!!", 0, true, FONTSIZE_DEFAULT, 43, 272);
            placeChunk("Beispiel Leitungsdienst GmbH", 0, true, FONTSIZE_HEADER, 85, 279);
            placeChunk("Musterstrasse 1", 0, true, FONTSIZE_HEADER, 85, 274);
            placeChunk("0000 Musterort", 0, true, FONTSIZE_HEADER, 85, 269);
            placeChunk("T 0000 000 000", 0, true, FONTSIZE_HEADER, 130, 274);
            placeChunk("F +00 000 00 00", 0, true, FONTSIZE_HEADER, 130, 269);
            // Right-aligned at x 200, so the text ends at the right rule edge whatever its length.
            placeChunk("info@beispiel.example", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 274);
            placeChunk("www.beispiel.example", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 269);
            placeLine(LINEWIDTH_DEFAULT,10,267,200,267);

            //header
            placeChunk("Kunde", 0, true, FONTSIZE_DEFAULT, 10, 260);
            // Bold values at x 35 sit beside the bold labels at x 10 on the same row.
            placeChunk(String.valueOf(order.getCustomerNr()), 0, true, FONTSIZE_DEFAULT, 35, 260);
            placeChunk(order.getCustomerName1(), 0, false, FONTSIZE_DEFAULT, 10, 256);
            placeChunk(order.getCustomerStreet(), 0, false, FONTSIZE_DEFAULT, 10, 252);
            // The space is only inserted when a zip exists. For example, zip "1234" and place
            // "Ort" give "1234 Ort", while an empty zip gives just "Ort" with no leading blank.
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), 0, false, FONTSIZE_DEFAULT, 10, 248);
            placeChunk("Baustelle", 0, true, FONTSIZE_DEFAULT, 10, 240);
            placeChunk(order.getConstructionAreaNr(), 0, true, FONTSIZE_DEFAULT, 35, 240);
            placeChunk(order.getConstructionAreaDescription(), 0, false, FONTSIZE_DEFAULT, 10, 236);
            placeChunk(order.getConstructionAreaStreet(), 0, false, FONTSIZE_DEFAULT, 10, 232);
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), 0, false, FONTSIZE_DEFAULT, 10, 228);
            placeChunk("Ladeadresse:", 0, false, FONTSIZE_DEFAULT, 10, 222);
            // Load, unload and dump addresses are each joined into one comma-separated line by
            // Helper.getAddress, beside the label at x 40.
            placeChunk(Helper.getAddress(", ", "", "", order.getLoadName1(), "", order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry()), 0, true, FONTSIZE_DEFAULT, 40, 222);
            placeChunk("Abladeadresse:", 0, false, FONTSIZE_DEFAULT, 10, 218);
            placeChunk(Helper.getAddress(", ", "", "", order.getUnloadName1(), "", order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry()), 0, true, FONTSIZE_DEFAULT, 40, 218);
            // The dump row is only written for a positive dump number; otherwise y 214 stays
            // empty.
            if(order.getDumpNr()>0) {
                placeChunk("Deponie:", 0, false, FONTSIZE_DEFAULT, 10, 214);
                placeChunk(Helper.getAddress(", ", "", "", order.getDumpName1(), "", order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry()), 0, true, FONTSIZE_DEFAULT, 40, 214);
            }
            if (!order.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", 0, false, FONTSIZE_DEFAULT, 10, 210);
                // Appends the unit in parentheses only if present, e.g. "Kies (t)" versus "Kies".
                placeChunk(order.getMaterialDescription() + (order.getMaterialUnit().isEmpty() ? "" : " (" + order.getMaterialUnit() + ")"), 0, true, FONTSIZE_DEFAULT, 40, 210);
            }

            placeChunk("Auftrag:", 0, false, FONTSIZE_DEFAULT, 85, 260);
            // Order number and type text, with the skip movement type added in parentheses only
            // when the order has one.
            String orderDescription = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            orderDescription = order.getSkipMovementType().isEmpty() ? orderDescription : orderDescription + " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")";
            placeChunk(orderDescription, 0, true, FONTSIZE_DEFAULT, 120, 260);
            placeChunk("Datum:", 0, false, FONTSIZE_DEFAULT, 85, 256);
            String startDate = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String endDate = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            // The end date is only shown when it differs from the start date as formatted day
            // strings. Two timestamps on the same calendar day therefore print a single date,
            // otherwise "start - end".
            placeChunk(startDate + (startDate.equals(endDate) ? "" : " - " + endDate), 0, true, FONTSIZE_DEFAULT, 120, 256);
            placeChunk("Fahrzeug:", 0, false, FONTSIZE_DEFAULT, 85, 250);
            if(order.getVehicleNr()>0) {
                // The comma is added only when a description exists and the police number only in
                // parentheses. For example, vehicle 12 with description "Kipper" and no plate
                // prints "12, Kipper". The label is always drawn, but the value only for a
                // positive vehicle number.
                placeChunk(String.valueOf(order.getVehicleNr()) + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " ("+order.getVehiclePoliceNr()+")"), 0, true, FONTSIZE_DEFAULT, 120, 250);
            }
            placeChunk("Anh\u00e4nger:", 0, false, FONTSIZE_DEFAULT, 85, 246);
            if(order.getTrailerNr()>0) {
                placeChunk(String.valueOf(order.getTrailerNr()) + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription() + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), 0, true, FONTSIZE_DEFAULT, 120, 246);
            }
            placeChunk("Fahrer:", 0, false, FONTSIZE_DEFAULT, 85, 242);
            // Co-driver names follow the driver signature separated by " / ", each only if
            // non-empty; nothing is printed when the driver signature is empty.
            if(!order.getDriverSignature().isEmpty())
                placeChunk(order.getDriverSignature() + (order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName()) + (order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name()), 0, true, FONTSIZE_DEFAULT, 120, 242);
            placeChunk("Auftragsbeginn:", 0, false, FONTSIZE_DEFAULT, 85, 236);
            // A start or end time of 0 means not yet recorded, so only the label appears.
            if(order.getActualStartTime()>0l)
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(),"HH:mm"), 0, true, FONTSIZE_DEFAULT, 120, 236);
            placeChunk("Auftragsende:", 0, false, FONTSIZE_DEFAULT, 85, 232);
            if(order.getActualEndTime()>0l) placeChunk(Helper.getMillisAsFormattedString(order.getActualEndTime(),"HH:mm"), 0, true, FONTSIZE_DEFAULT, 120, 232);

            // Column header of the effort table; the column x positions 10, 30, 170 and right edge
            // 200 are reused by the effort rows below.
            placeLine(LINEWIDTH_DEFAULT, 10, 204, 200, 204);
            placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, 10, 200);
            placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 30, 200);
            placeChunk("Einheit", 0, true, FONTSIZE_DEFAULT, 170, 200);
            placeChunk("Menge", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 200);
            placeLine(LINEWIDTH_DEFAULT, 10, 198, 200, 198);

            // Running baseline for the variable-length sections. Each row or sub-line subtracts
            // LINEHEIGHT_DEFAULT, so the effort, ride and skip sections stack directly below one
            // another.
            int line = 194;

            //effort
            for (final OrderEffortModel orderEffort : new OrderEffortTable(context).get(order)) {
                placeChunk(String.valueOf(orderEffort.getNr()), 0, false, FONTSIZE_DEFAULT, 10, line);
                // Titles longer than 60 characters are cut to 60 and ".." is appended, so a
                // 75-character title prints as 62 characters to stay left of the unit column.
                String title = orderEffort.getTitle().length() > 60 ? orderEffort.getTitle().substring(0, 60) + ".." : orderEffort.getTitle();
                placeChunk(title, 0, true, FONTSIZE_DEFAULT, 30, line);
                placeChunk(orderEffort.getUnit(), 0, false, FONTSIZE_DEFAULT, 170, line);
                // Quantity always shows three decimals, right-aligned on x 200 so the figures line
                // up.
                placeChunk(String.format("%.3f",orderEffort.getQuantity()), PdfContentByte.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, line);
                //dump
                final DumpModel dump = new DumpTable(context).get(orderEffort.getDumpNr());
                if(dump != null) {
                    // Each optional sub-line first moves down a row, so it appears under the
                    // effort title at x 30.
                    line -= LINEHEIGHT_DEFAULT;
                    String dumpText = "Deponie: " + Helper.getAddress(", ", String.valueOf(dump.getNr()), "", dump.getName1(), "", dump.getStreet(), dump.getZip(), dump.getCity(), "");
                   placeChunk(dumpText, 0, false, FONTSIZE_DEFAULT, 30, line);
                }
                final MaterialTypeModel material = new MaterialTypeTable(context).get(orderEffort.getMaterialNr());
                if(material != null) {
                    line -= LINEHEIGHT_DEFAULT;
                    String materialText = "Material: " + material.getNr() + ", " + material.getDescription() + (material.getUnit().isEmpty() ? "" : " ("+material.getUnit()+")");
                    placeChunk(materialText, 0, false, FONTSIZE_DEFAULT, 30, line);
                }
                //note
                if(!orderEffort.getNote().isEmpty()) {
                    // The note is split on the system line separator, and each part gets its own
                    // row. requireNonNull throws if the property is missing, which ends in the
                    // catch block and a null result.
                    for (final String note : orderEffort.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")))) {
                        line -= LINEHEIGHT_DEFAULT;
                        placeChunk(note, 0, false, FONTSIZE_DEFAULT, 30, line);
                    }
                }
                // Steps past the last line used by this effort, so the next effort starts on a
                // fresh row.
                line -= LINEHEIGHT_DEFAULT;
            }

            //rides
            line -= LINEHEIGHT_DEFAULT;
            // Rides are loaded once; the table is drawn only if there are rides.
            final List<OrderRideModel> rides = new OrderRideTable(context).getAllFromOrder(order);
            // When the order has exactly one skip the branch below is skipped, and the ride table
            // is omitted entirely even though rides exist.
            if(!rides.isEmpty()) {
                //no ride table if the order has exactly one skip
                if (new OrderSkipTable(context).getAllFromOrder(order).size() == 1) {
                } else {
                    //header
                    placeLine(LINEWIDTH_DEFAULT, 10, line, 200, line);
                    line -= LINEHEIGHT_DEFAULT;
                    placeChunk("Fuhr", 0, true, FONTSIZE_DEFAULT, 10, line);
                    placeChunk("Ladezeit", 0, true, FONTSIZE_DEFAULT, 30, line);
                    placeChunk("Abladezeit", 0, true, FONTSIZE_DEFAULT, 55, line);
                    placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 85, line);
                    placeChunk("LS-Nr.", 0, true, FONTSIZE_DEFAULT, 160, line);
                    placeChunk("Menge", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, line);
                    // Smaller step than a full row, so the rule sits just under the header text.
                    line -= 2;
                    placeLine(LINEWIDTH_DEFAULT, 10, line, 200, line);
                    line -= LINEHEIGHT_DEFAULT;

                    //ride text
                    for (final OrderRideModel ride : rides) {
                        placeChunk(String.valueOf(ride.getNr()), 0, false, FONTSIZE_DEFAULT - 1, 10, line);
                        List<OrderTimesModel> loadTimes, unloadTimes;
                        // Only the first load-time entry for this ride number is shown, as "start
                        // - end". A missing start or end (0) leaves that side blank, e.g. " -
                        // 14:30".
                        if (!(loadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, ride.getNr())).isEmpty()) {
                            String loadTime = (loadTimes.get(0).getStartTime() > 0 ? getTime(loadTimes.get(0).getStartTime()) : "");
                            loadTime += " - ";
                            loadTime += loadTimes.get(0).getEndTime() > 0 ? getTime(loadTimes.get(0).getEndTime()) : "";
                            placeChunk(loadTime, 0, false, FONTSIZE_DEFAULT - 1, 30, line);
                        }
                        // Same treatment for the first unload-time entry, placed in the column at
                        // x 55.
                        if (!(unloadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, ride.getNr())).isEmpty()) {
                            String unloadTime = (unloadTimes.get(0).getStartTime() > 0 ? getTime(unloadTimes.get(0).getStartTime()) : "");
                            unloadTime += " - ";
                            unloadTime += unloadTimes.get(0).getEndTime() > 0 ? getTime(unloadTimes.get(0).getEndTime()) : "";
                            placeChunk(unloadTime, 0, false, FONTSIZE_DEFAULT - 1, 55, line);
                        }
                        // The effort title is found via the ride's server id and cut at 35
                        // characters here (plus ".."), because this column is narrower than in the
                        // effort table.
                        final OrderEffortModel effort = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
                        if (effort != null) {
                            String title = effort.getTitle().length() > 35 ? effort.getTitle().substring(0, 35) + ".." : effort.getTitle();
                            placeChunk(title, 0, false, FONTSIZE_DEFAULT - 1, 85, line);
                        }
                        placeChunk(ride.getDeliveryNoteNr(), 0, false, FONTSIZE_DEFAULT - 1, 160, line);
                        // Ride rows use font size one point smaller than the rest of the document
                        // so the six columns fit.
                        placeChunk(String.format("%.3f", ride.getQuantity()), PdfContentByte.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, line);
                        line -= LINEHEIGHT_DEFAULT;
                    }
                }
            }

            //skip
            final List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(order);
            // The skip table follows directly after whatever the ride section used, with one extra
            // blank row in between.
            if(!skips.isEmpty()){
                line -= LINEHEIGHT_DEFAULT;
                placeLine(LINEWIDTH_DEFAULT, 10, line, 200, line);
                line -= LINEHEIGHT_DEFAULT;
                placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, 10, line);
                placeChunk("Mulde", 0, true, FONTSIZE_DEFAULT, 30, line);
                placeChunk("Bewegungsart", 0, true, FONTSIZE_DEFAULT, 120, line);
                placeChunk("Volumen (m3)", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, line);
                line -= 2;
                placeLine(LINEWIDTH_DEFAULT, 10, line, 200, line);
                line -= LINEHEIGHT_DEFAULT;
                for(final OrderSkipModel skip : skips){
                    // The second skip number is preferred when it is set; otherwise the primary
                    // skip number is printed.
                    placeChunk(skip.getSkip2Nr().isEmpty() ? skip.getSkipNr() : skip.getSkip2Nr(), 0, false, FONTSIZE_DEFAULT, 10, line);
                    placeChunk(skip.getSkipDescription(), 0, true, FONTSIZE_DEFAULT, 30, line);
                    placeChunk(skip.getMovementType().toString(), 0, false, FONTSIZE_DEFAULT, 120, line);
                    // Volume is formatted by Helper.floatToString with three decimals,
                    // right-aligned on x 200.
                    placeChunk(Helper.floatToString(skip.getSkipVolume(), 3), PdfContentByte.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, line);
                    // Unlike the effort rows, the dump and material details come from fields on
                    // the skip record itself and are only added for positive numbers, indented to
                    // x 25.
                    if(skip.getDumpNr()>0){
                        line -= LINEHEIGHT_DEFAULT;
                        String dumpText = "Deponie: " + Helper.getAddress(", ", String.valueOf(skip.getDumpNr()), "", skip.getDumpName1(), "", skip.getDumpStreet(), skip.getDumpZip(), skip.getDumpCity(), "");
                        placeChunk(dumpText, 0, false, FONTSIZE_DEFAULT, 25, line);
                    }
                    if(skip.getMaterialNr()>0){
                        line -= LINEHEIGHT_DEFAULT;
                        String materialText = "Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " ("+skip.getMaterialUnit()+")");
                        placeChunk(materialText, 0, false, FONTSIZE_DEFAULT, 25, line);
                    }
                    line -= LINEHEIGHT_DEFAULT;
                }
            }

            //time
            placeLine(LINEWIDTH_DEFAULT,10,75,200,75);
            placeChunk("Art", 0, true, FONTSIZE_DEFAULT, 10, 71);
            placeChunk("Zeit", 0, true, FONTSIZE_DEFAULT, 40, 71);
            placeChunk("Dauer", 0, true, FONTSIZE_DEFAULT, 70, 71);
            placeChunk("Begr\u00fcndung", 0, true, FONTSIZE_DEFAULT, 90, 71);
            placeLine(LINEWIDTH_DEFAULT,10,69,200,69);

            // Resets the running baseline to the first row under the time header; wait entries and
            // then pause entries share this counter.
            line = 65;
            //Wait time
            for (final OrderTimesModel time : new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME)) {
                placeChunk("Wartezeit", 0, false, FONTSIZE_DEFAULT, 10, line);
                if(time.getStartTime()>0 && time.getEndTime()>0) {
                    String timeText = getTime(time.getStartTime()) + " - " + getTime(time.getEndTime());
                    placeChunk(timeText, 0, false, FONTSIZE_DEFAULT, 40, line);
                }
                // Both times are reduced to "HH:mm" and parsed back, so the two dates fall on the
                // same day and only the clock time counts.
                Date dateStart = new SimpleDateFormat("HH:mm").parse(getTime(time.getStartTime()));
                Date dateEnd = new SimpleDateFormat("HH:mm").parse(getTime(time.getEndTime()));
                long diff = dateEnd.getTime() - dateStart.getTime();
                // A negative difference means the period crossed midnight, so one day is added.
                // For example, 23:30 to 00:15 gives -83,700,000 ms, and adding 86,400,000 gives
                // 2,700,000 ms, 45 minutes, formatted as "00:45". The duration is left blank
                // unless both times are set.
                String timeDiff = time.getStartTime()>0 && time.getEndTime()>0 ? getTimeUTC(diff < 0 ? diff + 24L*60*60*1000 : diff) : "";
                placeChunk(timeDiff, 0, false, FONTSIZE_DEFAULT, 70, line);
                placeChunk(time.getNote(), 0, false, FONTSIZE_DEFAULT, 90, line);
                line -= LINEHEIGHT_DEFAULT;
            }

            //Pause time
            for (final OrderTimesModel time : new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME)) {
                // Pause rows use the same layout and duration calculation as the wait rows above
                // and continue below them.
                placeChunk("Pause", 0, false, FONTSIZE_DEFAULT, 10, line);
                if(time.getStartTime()>0 && time.getEndTime()>0) {
                    String timeText = getTime(time.getStartTime()) + " - " + getTime(time.getEndTime());
                    placeChunk(timeText, 0, false, FONTSIZE_DEFAULT, 40, line);
                }
                Date dateStart = new SimpleDateFormat("HH:mm").parse(getTime(time.getStartTime()));
                Date dateEnd = new SimpleDateFormat("HH:mm").parse(getTime(time.getEndTime()));
                long diff = dateEnd.getTime() - dateStart.getTime();
                String timeDiff = time.getStartTime()>0 && time.getEndTime()>0 ? getTimeUTC(diff < 0 ? diff + 24L*60*60*1000 : diff) : "";
                placeChunk(timeDiff, 0, false, FONTSIZE_DEFAULT, 70, line);
                placeChunk(time.getNote(), 0, false, FONTSIZE_DEFAULT, 90, line);
                line -= LINEHEIGHT_DEFAULT;
            }

            //remarks
            placeChunk("Bemerkung:", 0, true, FONTSIZE_DEFAULT, 10, 49);
            // Remarks start one row above the label, so the first decrement puts the first remark
            // at y 49, beside "Bemerkung:".
            line = 53;
            final List<String> strings = order.getText();
            // At most the first two entries of the order text are considered (break after index
            // 1). An empty entry is skipped without using a row, but it still counts toward the
            // two.
            for(int i = 0; i < strings.size(); i++){
                if(!strings.get(i).isEmpty()) {
                    line -= LINEHEIGHT_DEFAULT;
                    placeChunk(strings.get(i), 0, false, FONTSIZE_DEFAULT, 35, line);
                }
                if(i==1) break;
            }
            // Only the first two lines of the driver note are printed. Unlike the order text, an
            // empty line still takes a row.
            final String[] driverNotes = order.getDriverNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
            for(int i = 0; i < driverNotes.length; i++) {
                line -= LINEHEIGHT_DEFAULT;
                placeChunk(driverNotes[i], 0, false, FONTSIZE_DEFAULT, 35, line);
                if(i==1) break;
            }

            //signature
            placeChunk("Unterschrift Chauffeur", 0, false, FONTSIZE_DEFAULT, 10, 30);
            // The driver signature image is optional; the caption and the signing rule are drawn
            // either way. If the file exists but cannot be decoded, the null bitmap fails in
            // placeImage and the whole PDF is discarded.
            final File signatureDriverFile = Order.getSignatureDriver(context, order);
            if(signatureDriverFile.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                final Bitmap bmp = BitmapFactory.decodeFile(signatureDriverFile.getAbsolutePath(), options);
                placeImage(bmp, 72, 17, 45, 17);
            }
            placeLine(LINEWIDTH_DEFAULT, 10, 16, 86, 16);
            placeChunk("Unterschrift Kunde", 0, false, FONTSIZE_DEFAULT, 121, 30);
            // The customer signature is handled the same way, placed above the right-hand signing
            // rule at x 121 to 200.
            final File signatureFile = Order.getSignature(context, order);
            if(signatureFile.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                final Bitmap bmp = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                placeImage(bmp, 72, 17, 150, 17);
            }
            placeLine(LINEWIDTH_DEFAULT, 121, 16, 200, 16);

            //footer
            placeLine(LINEWIDTH_DEFAULT*4 , 10, 13, 200, 13);
            placeChunk("NOTFALL 24-STUNDEN-SERVICE 0000 000 000", 0, true, FONTSIZE_DEFAULT, 65, 9);
            placeLine(LINEWIDTH_DEFAULT*4, 10, 7, 200, 7);
            
        } catch (Exception e) {
            XLog.e(context, LogType.ITEXT, e);
            // Removes the partly written file so no incomplete delivery note is left behind for
            // the null return.
            pdfFile.delete();
            return null;
        } finally {
            // Runs on both success and failure, flushing and closing the document and its output
            // stream before the file is returned or deleted.
            document.close();
        }

        return pdfFile;
    }

    /**
     * Formats a timestamp as a local clock time, used for the start and end of time entries.
     */
    private String getTime(long millis){
        return Helper.getMillisAsFormattedString(millis,"HH:mm");
    }

    /**
     * Formats a duration in milliseconds with pattern "HH:mm" through the UTC helper, used only
     * for the wait and pause durations.
     */
    private String getTimeUTC(long millis){
        return Helper.getMillisAsFormattedStringUTC(millis,"HH:mm");
    }

    /**
     * Draws one line of text at an absolute position. Align 0 is iText's left alignment, and
     * ALIGN_RIGHT makes positionX the right end of the text. The font is Helvetica or
     * Helvetica-Bold in Cp1252 and is not embedded.
     */
    private void placeChunk(String text, int align, boolean bold, int fontSize, int positionX, int positionY) throws IOException, DocumentException {
        PdfContentByte pdfContentByte = writer.getDirectContent();
        BaseFont baseFont = BaseFont.createFont(bold ? "Helvetica-Bold" : "Helvetica", "Cp1252", false);
        // saveState and restoreState keep the font and size from carrying over into later drawing
        // on the shared direct content.
        pdfContentByte.saveState();
        pdfContentByte.beginText();
        pdfContentByte.setFontAndSize(baseFont, fontSize);
        pdfContentByte.showTextAligned(align, text, getPoints(positionX), getPoints(positionY), 0);
        pdfContentByte.endText();
        pdfContentByte.restoreState();
    }

    /**
     * Strokes a single straight segment. The width is set inside a saved graphics state, so it
     * does not change later lines or text.
     */
    private void placeLine(float lineWidth, int x1, int y1, int x2, int y2){
        PdfContentByte pdfContentByte = writer.getDirectContent();
        pdfContentByte.saveState();
        pdfContentByte.setLineWidth(lineWidth);
        pdfContentByte.moveTo(getPoints(x1), getPoints(y1));
        pdfContentByte.lineTo(getPoints(x2), getPoints(y2));
        pdfContentByte.stroke();
        pdfContentByte.restoreState();
    }

    /**
     * Loads a drawable resource as a bitmap. A missing resource makes requireNonNull throw, and a
     * drawable that is not a BitmapDrawable makes the cast throw; either way createPdf returns
     * null.
     */
    private void placeImage(int res, int w, int h, int x, int y) throws DocumentException, IOException {
        final Bitmap bmp = ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(),res,null))).getBitmap();
        placeImage(bmp, w, h, x, y);
    }

    /**
     * Re-encodes the bitmap as PNG (lossless, so the quality value has no effect) because iText
     * builds its Image from encoded bytes. scaleToFit keeps the aspect ratio within w by h, and
     * the image is placed with its lower-left corner at x, y.
     */
    private void placeImage(Bitmap bmp, int w, int h, int x, int y) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(getPoints(w), getPoints(h));
        img.setAbsolutePosition(getPoints(x), getPoints(y));
        document.add(img);
    }

}
