/*
 * Writes an order as an A4 delivery note PDF in the delivery-receipt directory and returns the
 * file, or null when any step throws. createPdf opens an iText Document on a FileOutputStream and
 * then draws every element at an absolute position on the writer's direct content through
 * placeChunk, placeLine and placeImage. These helpers depend on the writer and document fields
 * that createPdf sets first. Header, customer, site and order fields come from the OrderModel,
 * while effort, ride, skip, time and material rows are read from their tables during drawing. The
 * position blocks share a running y value that only moves down the page; the time table, notes and
 * signature sit at fixed positions near the bottom.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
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
 * Takes addMetaData and getPoints from Pdf. Every x and y given to the place helpers passes
 * through getPoints before it reaches iText, so coordinates here are in getPoints' input unit,
 * with y growing upward from the bottom of the page.
 */
public class DeliveryNoteBaenziger1864 extends Pdf {

    /**
     * Used to get resources and strings, open the database tables and get the locale for number
     * formatting.
     */
    private final Context context;
    /**
     * Set by each createPdf call and read by placeChunk and placeLine, so those helpers must not
     * run before createPdf has created it.
     */
    private PdfWriter writer;
    /**
     * Replaced on every createPdf call. The image helper adds images through it, so it has to be
     * open first.
     */
    private Document document;

    /**
     * Size of the right-aligned sender lines. Body rows use FONTSIZE_DEFAULT, and ride rows use
     * one point less.
     */
    private final static int FONTSIZE_HEADER = 9;
    private final static int FONTSIZE_DEFAULT = 10;
    /**
     * Vertical step between rows in the position, time and note blocks, in the same unit as the
     * coordinates.
     */
    private final static int LINEHEIGHT_DEFAULT = 4;
    /**
     * Passed to setLineWidth directly, not through getPoints, so this width is in PDF user units.
     */
    private final static float LINEWIDTH_DEFAULT = 0.5F;

    public DeliveryNoteBaenziger1864(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the note for orderModel and returns the finished file. The file name is the order
     * number, so a second call for the same order overwrites the earlier PDF.
     */
    public File createPdf(OrderModel orderModel) {

        // The margins are zero because nothing flows through the document layout; every element is
        // placed at absolute coordinates.
        document = new Document(PageSize.A4, 0f, 0f, 0f, 0f);

        // FileOutputStream creates or truncates this file once the try block starts, which is why
        // the catch block has to delete it on failure.
        File file = new File(FileHandler.getDeliveryreceiptDir(context), orderModel.getNr() + ".pdf");

        // Any exception is logged, the incomplete file is deleted and null is returned.
        try {

            // write pdf
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // open document for writing
            document.open();

            // meta information
            String title = context.getString(R.string.order) + " " + orderModel.getNr();
            // The title is the localized order word plus the order number.
            addMetaData(document, title);

            // The logo is scaled to fit a 60 by 15 box with its lower-left corner at (10, 269), so
            // it sits across from the right-aligned sender lines.
            placeImage(R.drawable.logo_lieferschein_1864,60, 15,10, 269);
            // Sender lines are right-aligned at x 200, so each one ends at the same right edge.
            // They are spaced 5 apart from 284 down to 264.
            placeChunk("Muster Transporte AG", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 284);
            placeChunk("Musterstrasse 1", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279);
            placeChunk("CH-0000 Musterdorf", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 274);
            placeChunk("Tel.: 000 000 00 00", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 269);
            placeChunk("info@transport.example", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 264);

            // Customer
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 255);
            // The customer number goes on the label's row at x 40. The name, street and place go
            // in rows 5 apart below it.
            placeChunk(String.valueOf(orderModel.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 255);
            placeChunk(orderModel.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 250);
            placeChunk(orderModel.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 245);
            // A space is added after the zip only when the zip is present. With an empty zip the
            // row is just the place, with no leading space.
            placeChunk(orderModel.getCustomerZip() + (orderModel.getCustomerZip().isEmpty() ? "" : " ") + orderModel.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 240);

            // Construction area
            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 230);
            // The construction area uses the same layout as the customer block, 25 lower, and the
            // same zip and place joining.
            placeChunk(orderModel.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 230);
            placeChunk(orderModel.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 225);
            placeChunk(orderModel.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 220);
            placeChunk(orderModel.getConstructionAreaZip() + (orderModel.getConstructionAreaZip().isEmpty() ? "" : " ") + orderModel.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 215);

            // Load and unload address rows are printed at 205 and 200 only when the customer is
            // charged.
            if(orderModel.isChargingOfCustomer()) {

                // Loading address
                placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 205);
                // The address parts are joined into one line by Helper.getAddress with ", " as the
                // separator. The text starts at x 40, to the right of the label.
                placeChunk(Helper.getAddress(", ", "", "", orderModel.getLoadName1(), "", orderModel.getLoadStreet(), orderModel.getLoadZip(), orderModel.getLoadPlace(), orderModel.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 205);

                // Unloading address
                placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 200);
                placeChunk(Helper.getAddress(", ", "", "", orderModel.getUnloadName1(), "", orderModel.getUnloadStreet(), orderModel.getUnloadZip(), orderModel.getUnloadPlace(), orderModel.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 200);

            }

            // Order
            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 255);
            // The right column puts labels at x 100 and values at x 130, on the same rows as the
            // customer and site blocks.
            String order = orderModel.getNr() + " / " + Order.getTypeText(context, orderModel.getType());
            // The movement type is appended in parentheses only when the order has a skip movement
            // type, giving "nr / type (movement)".
            order += ((!orderModel.getSkipMovementType().isEmpty()) ? (" (" + Order.getMovementTypeText(context, orderModel.getSkipMovementType()) + ")") : "");
            placeChunk(order, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 255);

            // Date
            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 250);
            String plannedStart = Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yyyy");
            String plannedEnd = Helper.getMillisAsFormattedString(orderModel.getPlannedEndTime(), "dd.MM.yyyy");
            // Both planned times are reduced to the day. When they fall on the same day, one date
            // is shown; otherwise "start - end" is shown.
            placeChunk(plannedStart + ((plannedStart.equals(plannedEnd)) ? "" : (" - " + plannedEnd)), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 250);

            // Vehicle
            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 240);
            // The label is always printed, but the value only when a vehicle number is set. The
            // number is followed by ", description" and "(police nr)", each only when that part is
            // non-empty.
            if(orderModel.getVehicleNr() > 0) {
                placeChunk(orderModel.getVehicleNr() + (orderModel.getVehicleDescription().isEmpty() ? "" : ", ") + orderModel.getVehicleDescription() + (orderModel.getVehiclePoliceNr().isEmpty() ? "" : " (" + orderModel.getVehiclePoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 240);
            }

            // Trailer
            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 235);
            // The trailer follows the same rule as the vehicle: the value is shown only for a
            // positive trailer number.
            if(orderModel.getTrailerNr() > 0) {
                placeChunk(orderModel.getTrailerNr() + (orderModel.getTrailerDescription().isEmpty() ? "" : ", ") + orderModel.getTrailerDescription() + (orderModel.getTrailerPoliceNr().isEmpty() ? "" : " (" + orderModel.getTrailerPoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 235);
            }

            // Driver
            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 230);
            placeChunk(orderModel.getDriverForename() + " " + orderModel.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 230);

            // Order start
            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 225);
            // A start time of zero counts as not recorded and leaves the value blank. A recorded
            // time is shown as hour and minute only.
            if(orderModel.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 225);
            }

            // Order end
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 220);
            // The same zero check applies to the actual end time.
            if(orderModel.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 220);
            }

            // Material
            if(!orderModel.getMaterialDescription().isEmpty()) {
                // The material row at 210 appears only when the order has a material description.
                placeChunk("Material:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 210);
                placeChunk(orderModel.getMaterialDescription() + (orderModel.getMaterialUnit().isEmpty() ? "" : " (" + orderModel.getMaterialUnit() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 130, 210);
            }

            // effort position
            int y = 185;
            // The effort header is drawn between rules at 195 and 189, with titles at 191. The
            // first effort row is at 185, and y then only decreases through the effort, ride and
            // skip blocks.
            placeLine(LINEWIDTH_DEFAULT, 10, 195, 200, 195);
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 191);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, 191);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 191);
            placeLine(LINEWIDTH_DEFAULT, 10, 189, 200, 189);
            // Each effort of the order gets one row. Its optional material and note lines are
            // stacked under it at x 30.
            for(OrderEffortModel effort : new OrderEffortTable(context).get(orderModel)) {
                placeChunk(String.valueOf(effort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                // effort
                String effortTitle = effort.getTitle();
                // Long titles are cut so they do not run into the quantity column. A 75-character
                // title becomes its first 60 characters plus "..".
                if(effortTitle.length() > 60) {
                    effortTitle = effortTitle.substring(0, 60) + "..";
                }
                placeChunk(effortTitle, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                // The quantity is printed with three decimals in the app's locale, so 2.5 prints
                // as "2.500" or "2,500" followed by the unit.
                placeChunk(String.format(Helper.getLocale(context),"%.3f", effort.getQuantity()) + " " + effort.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);
                // A material row is added only when the effort's material number matches a
                // material type.
                MaterialTypeModel materialType = new MaterialTypeTable(context).get(effort.getMaterialNr());
                if(materialType != null) {
                    // y moves down before the text is placed, so the material appears directly
                    // under the effort row.
                    y = y - LINEHEIGHT_DEFAULT;
                    String genericMaterial = "Material: " + materialType.getNr() + ", " + materialType.getDescription() + (materialType.getUnit().isEmpty() ? "" : " (" + materialType.getUnit() + ")");
                    placeChunk(genericMaterial, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30,  y);
                }
                if(!effort.getNote().isEmpty()) {
                    // Each note line gets its own row at 30. If the line.separator property were
                    // missing, requireNonNull would throw and no note would be returned.
                    String[] lines = effort.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
                    for(String line : lines) {
                        y = y - LINEHEIGHT_DEFAULT;
                        placeChunk(line, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30,  y);
                    }
                }
                // Stepping after every effort keeps rows from overlapping. An effort with a
                // material and two note lines uses rows 185, 181, 177 and 173, and the next effort
                // starts at 169.
                y = y - LINEHEIGHT_DEFAULT;
            }

            // ride position, skipped when the order has exactly one skip
            y = y - LINEHEIGHT_DEFAULT;
            // There is one extra step down before this block, which leaves a blank row after the
            // efforts.
            List<OrderRideModel> rides = new OrderRideTable(context).getAllFromOrder(orderModel);
            if(!rides.isEmpty()) {
                List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(orderModel);
                // With zero skips or more than one, the ride table is drawn.
                if(skips.size() != 1) {
                    // Header spacing: a rule at y, titles 4 below, a rule 2 below the titles, and
                    // the first row 4 below that. For y 160 this gives 160, 156, 154 and 150.
                    placeLine(LINEWIDTH_DEFAULT, 10, y, 200, y);
                    y = y - 4;
                    placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
                    placeChunk("Ladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                    placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, y);
                    placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85, y);
                    placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, y);
                    placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                    y = y - 2;
                    placeLine(LINEWIDTH_DEFAULT, 10, y, 200, y);
                    y = y - 4;
                    for (OrderRideModel ride : rides) {
                        // Ride rows use a font one point smaller than the other blocks so the six
                        // columns fit.
                        placeChunk(String.valueOf(ride.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 10, y);
                        // Only the first load time entry for this ride is used. A start or end of
                        // zero leaves that side blank, for example "08:15 - ".
                        List<OrderTimesModel> loadTimes = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.LOADTIME, ride.getNr());
                        if (!loadTimes.isEmpty()) {
                            String loadtime = "";
                            if (loadTimes.get(0).getStartTime() > 0) {
                                loadtime += getTime(loadTimes.get(0).getStartTime());
                            }
                            loadtime += (" - ");
                            if (loadTimes.get(0).getEndTime() > 0) {
                                loadtime += getTime(loadTimes.get(0).getEndTime());
                            }
                            placeChunk(loadtime, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 30, y);
                        }
                        // Unload times follow the same rule and go in the column at x 55.
                        List<OrderTimesModel> unloadTimes = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.UNLOADTIME, ride.getNr());
                        if (!unloadTimes.isEmpty()) {
                            String unloadtime = "";
                            if (unloadTimes.get(0).getStartTime() > 0) {
                                unloadtime += getTime(unloadTimes.get(0).getStartTime());
                            }
                            unloadtime += " - ";
                            if (unloadTimes.get(0).getEndTime() > 0) {
                                unloadtime += getTime(unloadTimes.get(0).getEndTime());
                            }
                            placeChunk(unloadtime, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 55, y);
                        }
                        // The effort is looked up by the ride's server id. Its title is cut to 35
                        // characters plus "..".
                        OrderEffortModel effort = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
                        if(effort != null) {
                            String effortTitle = effort.getTitle().length() > 35 ? effort.getTitle().substring(0, 35) + ".." : effort.getTitle();
                            placeChunk(effortTitle, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 85, y);
                        }
                        // The delivery note number is printed for every ride, whether or not its
                        // effort was found.
                        placeChunk(ride.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 160, y);
                        if(effort != null) {
                            // The quantity is shown only when the effort exists, because the unit
                            // comes from the effort.
                            placeChunk(String.format(Helper.getLocale(context),"%.3f", ride.getQuantity()) + " " + effort.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, y);
                        }
                        y = y - LINEHEIGHT_DEFAULT;
                    }
                }
            }

            // skip position
            y = y - LINEHEIGHT_DEFAULT;
            // Every skip of the order is listed, including the single skip that suppressed the
            // ride table.
            List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(orderModel);
            if(!skips.isEmpty()) {
                placeLine(LINEWIDTH_DEFAULT, 10, y, 200, y);
                y = y - 4;
                placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, y);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                y = y - 2;
                placeLine(LINEWIDTH_DEFAULT, 10, y, 200, y);
                y = y - 4;
                for (OrderSkipModel skip : skips) {
                    // The second skip number is shown when present; otherwise the first one is
                    // used.
                    placeChunk((skip.getSkip2Nr().isEmpty()) ? skip.getSkipNr() : skip.getSkip2Nr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                    placeChunk(skip.getSkipDescription(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                    // The movement type is printed through toString(), not through
                    // Order.getMovementTypeText as in the order line.
                    placeChunk(skip.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, y);
                    // The volume is formatted with three decimals by Helper.floatToString.
                    placeChunk(Helper.floatToString(skip.getSkipVolume(), 3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);
                    // A dump row, indented to x 25 and starting with the dump number, is added
                    // only for a positive dump number.
                    if(skip.getDumpNr() > 0) {
                        y = y - LINEHEIGHT_DEFAULT;
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(skip.getDumpNr()), "", skip.getDumpName1(), "", skip.getDumpStreet(), skip.getDumpZip(), skip.getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25,  y);
                    }
                    // The material row is added only for a positive material number and uses the
                    // description stored on the skip.
                    if(skip.getMaterialNr() > 0) {
                        y = y - LINEHEIGHT_DEFAULT;
                        String genericMaterial = "Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")");
                        placeChunk(genericMaterial, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25,  y);
                    }
                    y = y - LINEHEIGHT_DEFAULT;
                }
            }

            // Time table
            placeLine(LINEWIDTH_DEFAULT, 10, 75, 200, 75);
            // The time table has fixed rules at 75 and 69, whatever value y reached above. Its
            // rows start at 65 and move down through yTime.
            placeChunk("Art", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 71);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 71);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 70, 71);
            placeChunk("Begründung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 90, 71);
            placeLine(LINEWIDTH_DEFAULT, 10, 69, 200, 69);
            int yTime = 65;
            // Every wait time of the order gets a row. The label and the reason are printed even
            // when a time is missing.
            for(OrderTimesModel times : new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.WAITTIME)) {
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yTime);
                // The range and the duration are shown only when both times are set.
                if(times.getStartTime() > 0 && times.getEndTime() > 0) {
                    placeChunk(getTime(times.getStartTime()) + " - " + getTime(times.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, yTime);
                    // Formatting to "HH:mm" and parsing back drops the date and the seconds, so the
                    // difference is measured within one day only. For example, 08:15 to 09:45 gives
                    // 5,400,000 ms. A ParseException is caught by the outer catch and no note is
                    // returned.
                    Date t1 = new SimpleDateFormat("HH:mm").parse(getTime(times.getStartTime()));
                    Date t2 = new SimpleDateFormat("HH:mm").parse(getTime(times.getEndTime()));
                    long difference = t2.getTime() - t1.getTime();
                    // Formatting in UTC shows the raw difference as a duration, not shifted by a
                    // time zone, so 5,400,000 ms prints as "01:30".
                    placeChunk(getTimeUTC(difference), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, yTime);
                }
                placeChunk(times.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, yTime);
                yTime = yTime - LINEHEIGHT_DEFAULT;
            }
            // Pause rows continue below the wait rows at the current yTime, using the same column
            // rules.
            for(OrderTimesModel times : new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.PAUSETIME)) {
                placeChunk("Pause", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yTime);
                if(times.getStartTime() > 0 && times.getEndTime() > 0) {
                    placeChunk(getTime(times.getStartTime()) + " - " + getTime(times.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, yTime);
                    Date t1 = new SimpleDateFormat("HH:mm").parse(getTime(times.getStartTime()));
                    Date t2 = new SimpleDateFormat("HH:mm").parse(getTime(times.getEndTime()));
                    long difference = t2.getTime() - t1.getTime();
                    placeChunk(getTimeUTC(difference), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, yTime);
                }
                placeChunk(times.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, yTime);
                yTime = yTime - LINEHEIGHT_DEFAULT;
            }

            // Notes
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 49);
            // Starts 4 above the label row, so one step down puts the printed text on the label's
            // row at 49.
            int yNote = 53;
            List<String> noteText = orderModel.getText();
            // Only the third entry of the order text is printed, and only when it is non-empty.
            // That moves yNote from 53 to 49.
            for(int i = 0;i<noteText.size();i++) {
                if(!noteText.get(i).isEmpty()) {
                    if(i == 2) {
                        yNote = yNote - LINEHEIGHT_DEFAULT;
                        placeChunk(noteText.get(i), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, yNote);
                    }
                }
            }
            // Only the third line of the driver note is printed, one row below yNote: at 45 when
            // the order text line was printed, otherwise at 49.
            String[] lines = orderModel.getDriverNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
            if(lines.length >= 3) {
                placeChunk(lines[2], Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, yNote - LINEHEIGHT_DEFAULT);
            }

            // signature
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            // The signature image is drawn only when the file exists; otherwise only the label and
            // the rule appear.
            File signatureFile = Order.getSignature(context, orderModel);
            if (signatureFile.exists()) {
                Bitmap signBtm ;
                // Read File Object containing image DATA and convert into Bitmap
                final BitmapFactory.Options options = new BitmapFactory.Options();
                String filePath = signatureFile.getAbsolutePath();
                // The bitmap is decoded with default options. It is then scaled to fit 72 by 17 at
                // (150, 17), just above the signature rule.
                signBtm = BitmapFactory.decodeFile(filePath, options);
                // Bitmap to byte[] conversion and finally creating Itext Image
                placeImage(signBtm, 72,17,150,17);
            }
            // The signature rule runs from x 121 to 200 at 16, under the "Unterschrift Kunde"
            // label.
            placeLine(LINEWIDTH_DEFAULT, 121, 16, 200, 16);


        } catch (Exception e) {
            // The error is logged under the iText log type, and the partly written file is removed
            // so no broken PDF is left in the directory.
            XLog.e(context, LogType.ITEXT, e);
            file.delete();
            return null;
        } finally {
            // Runs on both paths. On success, closing the document finishes the PDF and closes the
            // writer's output stream before the file is returned.
            document.close();
        }

        return file;
    }

    /**
     * Reduces a timestamp to hour and minute. The wait and pause durations are computed from these
     * strings.
     */
    private String getTime(long milliseconds) {
        return Helper.getMillisAsFormattedString(milliseconds, "HH:mm");
    }

    /**
     * Used only to print a millisecond difference as hours and minutes.
     */
    private String getTimeUTC(long milliseconds) {
        return Helper.getMillisAsFormattedStringUTC(milliseconds, "HH:mm");
    }

    /**
     * Creates a standard Helvetica or Helvetica-Bold font in Cp1252, which covers the umlauts in
     * labels such as "Anhänger". Text alignment is relative to x, so right-aligned text ends at x.
     * saveState and restoreState keep the font setting from carrying over to later calls.
     */
    private void placeChunk(String text, int alignment, boolean headline, int fontSize, int xPos, int yPos) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont(headline ? "Helvetica-Bold" : "Helvetica", "Cp1252", false);
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontSize);
        cb.showTextAligned(alignment, text, getPoints(xPos), getPoints(yPos), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws a straight rule between the two points. The line width is restored afterwards, so
     * other drawing keeps its own width.
     */
    private void placeLine(float weight, int x1, int y1, int x2, int y2) {
        PdfContentByte content = writer.getDirectContent();
        content.saveState();
        content.setLineWidth(weight);
        content.moveTo(getPoints(x1), getPoints(y1));
        content.lineTo(getPoints(x2), getPoints(y2));
        content.stroke();
        content.restoreState();
    }

    /**
     * Loads a drawable resource and passes its bitmap to the bitmap overload. A missing resource
     * throws at requireNonNull, and a drawable that is not a BitmapDrawable fails the cast;
     * createPdf catches both.
     */
    @SuppressWarnings("SameParameterValue")
    private void placeImage(int drawable, int width, int height, int xPos, int yPos) throws DocumentException, IOException {
        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), drawable, null);
        placeImage(((BitmapDrawable) Objects.requireNonNull(icon)).getBitmap(), width, height, xPos, yPos);
    }

    /**
     * Encodes the bitmap losslessly as PNG to build an iText Image. scaleToFit keeps the aspect
     * ratio within the width by height box, and the given position is the image's lower-left
     * corner.
     */
    private void placeImage(Bitmap image, int width, int height, int xPos, int yPos) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image floor = Image.getInstance(stream.toByteArray());
        floor.scaleToFit(getPoints(width), getPoints(height));
        floor.setAbsolutePosition(getPoints(xPos), getPoints(yPos));
        document.add(floor);
    }

}
