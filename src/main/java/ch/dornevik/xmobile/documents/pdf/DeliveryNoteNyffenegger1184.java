/*
 * Renders one order as an A4 delivery-note PDF by drawing each text fragment, rule and image at an
 * absolute position on the writer's direct content, not through flowing paragraphs. createPdf
 * builds a new Document and PdfWriter into fields and then calls placeChunk, placeLine and
 * placeImage, which all draw through those fields, so the helpers only work while createPdf has
 * the document open. The data comes from the OrderModel plus lookups in the effort, ride, skip,
 * times, dump and material tables, and a running y value moves each table row down the page. If
 * any step throws, the partial file is deleted and createPdf returns null.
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
import java.util.Locale;
import java.util.Objects;

public class DeliveryNoteNyffenegger1184 extends Pdf {
    private static final int FONTSIZE_DEFAULT = 10;
    private static final int FONTSIZE_HEADER = FONTSIZE_DEFAULT - 1;
    /**
     * Row step for every y decrement: 10 - 6 = 4, in the same millimetre-named units as all
     * coordinates below.
     */
    private static final int LINEHEIGHT_DEFAULT = FONTSIZE_DEFAULT - 6;
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    private final Context context;
    /**
     * Replaced on each createPdf call; placeImage adds images to it directly.
     */
    private Document document;
    /**
     * Set in createPdf; placeChunk and placeLine read its direct content, so they need createPdf
     * to have assigned it first.
     */
    private PdfWriter writer;

    public DeliveryNoteNyffenegger1184(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the written file, or null after logging when any drawing, lookup or parse step
     * throws.
     */
    public File createPdf(OrderModel order){
        // Margins are zero because nothing flows; every element is placed at absolute coordinates.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // Named after the order number, so a second call for the same order opens and rewrites the
        // same file.
        File file = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");

        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            placeImage();

            // The header block sits at y 290 to 280, near the top of the 297-mm-tall page, because
            // PDF y values grow upward.
            placeChunk("BEISPIEL SÄGEWERK GMBH", 0, true, FONTSIZE_HEADER, 60,290);
            placeChunk("Musterweg 12", 0, true, FONTSIZE_HEADER, 60,285);
            placeChunk("9999 Musterdorf", 0, true, FONTSIZE_HEADER, 60,280);

            placeChunk("Tel: 012 345 67 89", 0, false, FONTSIZE_HEADER, 120,290);
            placeChunk("Fax: 012 345 67 90", 0, false, FONTSIZE_HEADER, 120,285);

            placeChunk("info@beispiel-saegewerk.example", 0, false, FONTSIZE_HEADER, 165,290);
            placeChunk("www.beispiel-saegewerk.example", 0, false, FONTSIZE_HEADER, 165,285);

            placeChunk("Kunde", 0, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(String.valueOf(order.getCustomerNr()), 0, true, FONTSIZE_DEFAULT, 40,260);
            placeChunk(order.getCustomerName1(), 0, false, FONTSIZE_DEFAULT, 10, 256);
            placeChunk(order.getCustomerStreet(), 0, false, FONTSIZE_DEFAULT, 10, 252);
            // The space is added only when a zip exists, so an empty zip yields just the place
            // name with no leading blank.
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), 0, false, FONTSIZE_DEFAULT, 10, 248);

            placeChunk("Baustelle", 0, true, FONTSIZE_DEFAULT, 10, 240);
            placeChunk(order.getConstructionAreaNr(), 0, true, FONTSIZE_DEFAULT, 40, 240);
            placeChunk(order.getConstructionAreaDescription(), 0, false, FONTSIZE_DEFAULT, 10, 236);
            placeChunk(order.getConstructionAreaStreet(), 0, false, FONTSIZE_DEFAULT, 10, 232);
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), 0, false, FONTSIZE_DEFAULT, 10, 228);

            // The dump address line is printed only for a positive dump number; otherwise nothing
            // is drawn at y 214.
            if(order.getDumpNr() > 0) {
                placeChunk("Deponie:", 0, false, FONTSIZE_DEFAULT, 10, 214);
                placeChunk(Helper.getAddress(", ", "", "", order.getDumpName1(), "", order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry()), 0, true, FONTSIZE_DEFAULT, 40, 214);
            }

            placeChunk("Auftrag:", 0, false, FONTSIZE_DEFAULT, 85, 260);
            String orderNrAndType = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            // The movement type is appended in parentheses only when the order has one, e.g. "nr /
            // type (movement)".
            if(!order.getSkipMovementType().isEmpty()) {
                orderNrAndType = orderNrAndType + " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")";
            }
            placeChunk(orderNrAndType, 0, true, FONTSIZE_DEFAULT, 120, 260);

            placeChunk("Datum:", 0, false, FONTSIZE_DEFAULT, 85, 256);
            String plannedStartTime = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String plannedEndTime = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            // When start and end format to the same day only one date is shown; otherwise "start -
            // end".
            placeChunk(plannedStartTime + (plannedStartTime.equals(plannedEndTime) ? "" : " - " + plannedEndTime), 0, true, FONTSIZE_DEFAULT, 120, 256);

            placeChunk("Anhänger:", 0, false, FONTSIZE_DEFAULT, 85, 246);
            if(order.getTrailerNr() > 0) {
                // Description and police number are each left out when empty, so a trailer may
                // print as just its number.
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", " + order.getTrailerDescription()) + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), 0, true, FONTSIZE_DEFAULT, 120, 246);
            }
            placeChunk("Fahrer:", 0, false, FONTSIZE_DEFAULT, 85, 242);
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), 0, true, FONTSIZE_DEFAULT, 120, 242);
            placeChunk("Auftragsbeginn:", 0, false, FONTSIZE_DEFAULT, 85, 236);
            // A zero actual start means none was recorded, and the value field stays blank next to
            // its label.
            if(order.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"), 0, true, FONTSIZE_DEFAULT, 120, 236);
            }
            placeChunk("Auftragsende:", 0, false, FONTSIZE_DEFAULT, 85, 232);
            // A zero end time means the order has not finished, so a fixed status text is printed
            // instead of a time.
            if(order.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"), 0, true, FONTSIZE_DEFAULT, 120, 232);
            }
            else {
                placeChunk("Auftrag wird aufgeführt", 0, true, FONTSIZE_DEFAULT, 120, 232);
            }

            // The effort table header lies between rules at 204 and 198; the first row goes at
            // 194.
            placeLine(10, 204, 200, 204);
            placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, 10, 200);
            placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 30, 200);
            placeChunk("Menge", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 200);
            placeLine(10, 198, 200, 198);
            int y = 194;
            // Standard effort
            List<OrderEffortModel> serverEfforts = new OrderEffortTable(context).get(order);
            for (OrderEffortModel serverEffort:serverEfforts) {
                placeChunk(String.valueOf(serverEffort.getNr()), 0, false, FONTSIZE_DEFAULT, 10, y);
                // Titles longer than 40 characters are cut, e.g. a 45-character title becomes its
                // first 40 characters plus "..".
                placeChunk(serverEffort.getTitle().length() > 40 ? serverEffort.getTitle().substring(0, 40) + ".." : serverEffort.getTitle(), 0, true, FONTSIZE_DEFAULT, 30, y);
                // Locale.GERMAN gives a decimal comma with three places, e.g. 2.5 prints as
                // "2,500" followed by the unit; the value is right-aligned at x 200.
                placeChunk(String.format(Locale.GERMAN, "%.3f", serverEffort.getQuantity()) + " " + serverEffort.getUnit(), PdfContentByte.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);
                // A dump line is added only when the effort's dump number resolves to a table row;
                // each extra line takes one more row step.
                DumpModel serverEffortDump = new DumpTable(context).get(serverEffort.getDumpNr());
                if(serverEffortDump != null) {
                    y = y - LINEHEIGHT_DEFAULT;
                    placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(serverEffortDump.getNr()), "", serverEffortDump.getName1(), "", serverEffortDump.getStreet(), serverEffortDump.getZip(), serverEffortDump.getCity(), ""), 0, false, FONTSIZE_DEFAULT, 30, y);
                }
                MaterialTypeModel serverEffortMaterial = new MaterialTypeTable(context).get(serverEffort.getMaterialNr());
                if(serverEffortMaterial != null) {
                    y = y - LINEHEIGHT_DEFAULT;
                    placeChunk("Material: " + serverEffortMaterial.getNr() + ", " + serverEffortMaterial.getDescription() + (serverEffortMaterial.getUnit().isEmpty() ? "" : " (" + serverEffortMaterial.getUnit() + ")"), 0, false, FONTSIZE_DEFAULT, 30, y);
                }
                if(!serverEffort.getNote().isEmpty()) {
                    // Each line of a multi-line note becomes its own row, since showTextAligned
                    // draws one line only.
                    for (String line:serverEffort.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")))) {
                        y = y - LINEHEIGHT_DEFAULT;
                        placeChunk(line, 0, false, FONTSIZE_DEFAULT, 30, y);
                    }
                }
                // One final step per effort, so the next effort starts below its last dump,
                // material or note line.
                y = y - LINEHEIGHT_DEFAULT;
            }
            // ride efforts
            y = y - (LINEHEIGHT_DEFAULT);
            List<OrderRideModel> orderRides = new OrderRideTable(context).getAllFromOrder(order);
            // The ride table is drawn only when rides exist and the order does not have exactly
            // one skip; with one skip the rides are left out.
            if(!orderRides.isEmpty() && new OrderSkipTable(context).getAllFromOrder(order).size() != 1) {
                placeLine(10, y, 200, y);
                y = y - LINEHEIGHT_DEFAULT;
                placeChunk("Fuhr", 0, true, FONTSIZE_DEFAULT, 10, y);
                placeChunk("Ladezeit", 0, true, FONTSIZE_DEFAULT, 30, y);
                placeChunk("Abladezeit", 0, true, FONTSIZE_DEFAULT, 55, y);
                placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 85, y);
                placeChunk("LS-Nr.", 0, true, FONTSIZE_DEFAULT, 160, y);
                placeChunk("Menge", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                // The underline sits 2 units below the header baseline, closer than a full row
                // step.
                y = y - (LINEHEIGHT_DEFAULT - 2);
                placeLine(10, y, 200, y);
                y = y - LINEHEIGHT_DEFAULT;
                List<OrderRideModel> serverRides = orderRides;
                for (OrderRideModel serverRide : serverRides) {
                    // The ride number appears only for a non-zero quantity, but the rest of the
                    // row is still drawn.
                    if(serverRide.getQuantity() != 0) {
                        placeChunk(String.valueOf(serverRide.getNr()), 0, false, FONTSIZE_DEFAULT - 1, 10, y);
                    }
                    // Only the first load-time entry is used; a zero start or end leaves that side
                    // empty, e.g. " - 10:15".
                    List<OrderTimesModel> serverRideLoadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, serverRide.getNr());
                    if(!serverRideLoadTimes.isEmpty()) {
                        String rideTimes = "";
                        if(serverRideLoadTimes.get(0).getStartTime() > 0) {
                            rideTimes = rideTimes + (getTime(serverRideLoadTimes.get(0).getStartTime()));
                        }
                        rideTimes = rideTimes + " - ";
                        if(serverRideLoadTimes.get(0).getEndTime() > 0) {
                            rideTimes = rideTimes + (getTime(serverRideLoadTimes.get(0).getEndTime()));
                        }
                        placeChunk(rideTimes, 0, false, FONTSIZE_DEFAULT - 1, 30, y);
                    }

                    List<OrderTimesModel> serverRideUnLoadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, serverRide.getNr());
                    if(!serverRideUnLoadTimes.isEmpty()) {
                        String rideTimes = "";
                        if(serverRideUnLoadTimes.get(0).getStartTime() > 0) {
                            rideTimes = rideTimes + (getTime(serverRideUnLoadTimes.get(0).getStartTime()));
                        }
                        rideTimes = rideTimes + " - ";
                        if(serverRideUnLoadTimes.get(0).getEndTime() > 0) {
                            rideTimes = rideTimes + (getTime(serverRideUnLoadTimes.get(0).getEndTime()));
                        }
                        placeChunk(rideTimes, 0, false, FONTSIZE_DEFAULT - 1, 55, y);
                    }

                    // A null effort leaves both the title and quantity columns blank, because the
                    // unit comes from the effort.
                    OrderEffortModel serverRideEffort = new OrderEffortTable(context).get(serverRide.getOrderEffortServerId());
                    if(serverRideEffort != null) {
                        // Cut at 35 characters here, because this column is narrower than the
                        // effort table's title column.
                        placeChunk(serverRideEffort.getTitle().length() > 35 ? serverRideEffort.getTitle().substring(0, 35) + ".." : serverRideEffort.getTitle(), 0, false, FONTSIZE_DEFAULT - 1, 85, y);
                    }
                    placeChunk(serverRide.getDeliveryNoteNr(), 0, false, FONTSIZE_DEFAULT - 1, 160, y);
                    if(serverRideEffort != null) {
                        placeChunk(String.format(Locale.GERMAN, "%.3f", serverRide.getQuantity()) + " " + serverRideEffort.getUnit(), PdfContentByte.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, y);
                    }
                    y = y - LINEHEIGHT_DEFAULT;
                }
            }

            // skip efforts
            y = y - (LINEHEIGHT_DEFAULT);
            List<OrderSkipModel> orderSkips = new OrderSkipTable(context).getAllFromOrder(order);
            if(!orderSkips.isEmpty()) {
                placeLine(10, y, 200, y);
                y = y - LINEHEIGHT_DEFAULT;
                placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, 10, y);
                placeChunk("Mulde", 0, true, FONTSIZE_DEFAULT, 30, y);
                placeChunk("Bewegungsart", 0, true, FONTSIZE_DEFAULT, 120, y);
                placeChunk("Volumen (m3)", PdfContentByte.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                y = y - (LINEHEIGHT_DEFAULT - 2);
                placeLine(10, y, 200, y);
                y = y - LINEHEIGHT_DEFAULT;
                List<OrderSkipModel> serverSkips = orderSkips;
                for (OrderSkipModel serverSkip:serverSkips) {
                    // Skip2Nr is shown when set, otherwise SkipNr.
                    placeChunk(serverSkip.getSkip2Nr().isEmpty() ? serverSkip.getSkipNr() : serverSkip.getSkip2Nr(), 0, false, FONTSIZE_DEFAULT, 10, y);
                    placeChunk(serverSkip.getSkipDescription(), 0, true, FONTSIZE_DEFAULT, 30, y);
                    placeChunk(serverSkip.getMovementType().toString(), 0, false, FONTSIZE_DEFAULT, 120, y);
                    placeChunk(Helper.floatToString(serverSkip.getSkipVolume(), 3), PdfContentByte.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);
                    // Dump and material lines each add a row, indented to x 25 under the skip
                    // description.
                    if(serverSkip.getDumpNr() > 0) {
                        y = y - LINEHEIGHT_DEFAULT;
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(serverSkip.getDumpNr()), "", serverSkip.getDumpName1(), "",serverSkip.getDumpStreet(), serverSkip.getDumpZip(), serverSkip.getDumpCity(), ""), 0, false, FONTSIZE_DEFAULT, 25, y);
                    }
                    if(serverSkip.getMaterialNr() > 0) {
                        y = y - LINEHEIGHT_DEFAULT;
                        placeChunk("Material: " + serverSkip.getMaterialNr() + ", " + serverSkip.getMaterialDescription() + (serverSkip.getMaterialUnit().isEmpty() ? "" : " (" + serverSkip.getMaterialUnit() + ")"), 0, false, FONTSIZE_DEFAULT, 25, y);
                    }
                    y = y - LINEHEIGHT_DEFAULT;
                }
            }

            // The times table starts at fixed heights 75 and 69 whatever y the sections above
            // reached, and y restarts at 65.
            placeLine(10, 75, 200, 75);
            placeChunk("Art", 0, true, FONTSIZE_DEFAULT, 10, 71);
            placeChunk("Zeit", 0, true, FONTSIZE_DEFAULT, 40, 71);
            placeChunk("Dauer", 0, true, FONTSIZE_DEFAULT, 70, 71);
            placeChunk("Begründung", 0, true, FONTSIZE_DEFAULT, 90, 71);
            placeLine(10, 69, 200, 69);
            y = 65;

            // waiting times
            List<OrderTimesModel> waitTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel serverWaitTime:waitTimes) {
                placeChunk("Wartezeit", 0, false, FONTSIZE_DEFAULT, 10, y);
                if(serverWaitTime.getStartTime() > 0 && serverWaitTime.getEndTime() > 0) {
                    placeChunk(getTime(serverWaitTime.getStartTime()) + " - " + getTime(serverWaitTime.getEndTime()), 0, false, FONTSIZE_DEFAULT, 40, y);
                }
                // Duration is found by formatting both times as HH:mm and parsing them back, which
                // puts both on the same base day, e.g. 09:15 and 10:45 give 5,400,000 ms, which
                // getTimeUTC shows as "01:30".
                Date d1 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(serverWaitTime.getStartTime()));
                Date d2 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(serverWaitTime.getEndTime()));
                long diff = d2.getTime() - d1.getTime();
                // Parsing runs even for zero times, but the duration is only printed when both
                // start and end are set.
                if(serverWaitTime.getStartTime() > 0 && serverWaitTime.getEndTime() > 0) {
                    placeChunk(getTimeUTC(diff), 0, false, FONTSIZE_DEFAULT, 70, y);
                }
                placeChunk(serverWaitTime.getNote(), 0, false, FONTSIZE_DEFAULT, 90, y);
                y = y - LINEHEIGHT_DEFAULT;
            }

            // pause time
            List<OrderTimesModel> pauseTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            // Pauses follow the same row layout and duration rule as the waiting times above.
            for (OrderTimesModel serverPauseTime:pauseTimes) {
                placeChunk("Pause", 0, false, FONTSIZE_DEFAULT, 10, y);
                if(serverPauseTime.getStartTime() > 0 && serverPauseTime.getEndTime() > 0) {
                    placeChunk(getTime(serverPauseTime.getStartTime()) + " - " + getTime(serverPauseTime.getEndTime()), 0, false, FONTSIZE_DEFAULT, 40, y);
                }
                Date d1 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(serverPauseTime.getStartTime()));
                Date d2 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(serverPauseTime.getEndTime()));
                long diff = d2.getTime() - d1.getTime();
                if(serverPauseTime.getStartTime() > 0 && serverPauseTime.getEndTime() > 0) {
                    placeChunk(getTimeUTC(diff), 0, false, FONTSIZE_DEFAULT, 70, y);
                }
                placeChunk(serverPauseTime.getNote(), 0, false, FONTSIZE_DEFAULT, 90, y);
                y = y - LINEHEIGHT_DEFAULT;
            }

            // y drops before each line, so the driver note starts one row below the last time row;
            // an empty note still yields one empty line.
            for (String line: order.getDriverNote().split(Objects.requireNonNull(System.getProperty("line.separator")))) {
                y = y - LINEHEIGHT_DEFAULT;
                placeChunk(line, 0, false, FONTSIZE_DEFAULT, 35, y);
            }

            // driver signature
            placeChunk("Unterschrift Chauffeur", 0, false, FONTSIZE_DEFAULT, 10, 30);
            // The signature is decoded and drawn only if its file exists; the label and the rule
            // are drawn either way.
            File signatureDriver = Order.getSignatureDriver(context, order);
            if(signatureDriver.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap signature = BitmapFactory.decodeFile(signatureDriver.getAbsolutePath(), options);
                // Drawn with its lower-left corner at y 17, just above the rule at 16 that it sits
                // on.
                placeImage(signature, 72, 17, 45, 17);
            }
            // Rule under the driver signature, spanning x 10 to 86.
            placeLine(10, 16, 86, 16);

            // customer signature
            placeChunk("Unterschrift Kunde", 0, false, FONTSIZE_DEFAULT, 121, 30);
            File signature = Order.getSignature(context, order);
            if(signature.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap signat = BitmapFactory.decodeFile(signature.getAbsolutePath(), options);
                placeImage(signat, 72, 17, 150, 17);
            }
            // Rule under the customer signature, spanning x 121 to 200, matching the driver rule's
            // length.
            placeLine(121, 16, 200, 16);
        } catch(Exception e) {
            XLog.e(context, LogType.ITEXT, e);
            // The partially written file is removed so a broken PDF is not left in the directory.
            file.delete();
            return null;
        } finally {
            // Runs on success and failure, so the document is closed before the file is returned
            // or deleted.
            document.close();
        }

        return file;
    }

    /**
     * Formats a wall-clock time as HH:mm; also used for the format-and-parse step of the duration
     * calculation.
     */
    private String getTime(long millis) {
        return Helper.getMillisAsFormattedString(millis, "HH:mm");
    }

    /**
     * Used only for durations, where the millis are an elapsed span, not a time of day.
     */
    private String getTimeUTC(long millis) {
        return Helper.getMillisAsFormattedStringUTC(millis, "HH:mm");
    }

    /**
     * Draws one line of text at the given position; with ALIGN_RIGHT the x value is the right
     * edge, and with 0 (ALIGN_LEFT) it is the left edge.
     */
    private void placeChunk(String value, int alignment, boolean bold, int fontSize, int fromLeftMillimeter, int fromTopMillimeter) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        String font = "Helvetica";
        if(bold) {
            font = font + "-Bold";
        }
        // Cp1252 covers the umlauts in the labels; the standard Helvetica fonts are not embedded
        // (false).
        BaseFont bf = BaseFont.createFont(font, "Cp1252", false);
        // Saving and restoring the graphics state keeps each call's font and size from leaking
        // into later drawing.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontSize);
        cb.showTextAligned(alignment, value, getPoints(fromLeftMillimeter), getPoints(fromTopMillimeter), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws a straight 0.5-wide stroke between two points in the same coordinate units as the
     * text.
     */
    private void placeLine(int fromLeftMillimeter, int fromTopMillimeter, int toLeftMillimeter,int toTopMillimeter) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(fromLeftMillimeter), getPoints(fromTopMillimeter));
        cb.lineTo(getPoints(toLeftMillimeter), getPoints(toTopMillimeter));
        cb.stroke();
        cb.restoreState();
    }

    private void placeImage() throws DocumentException, IOException {
        // requireNonNull turns a missing logo drawable into an exception, which createPdf catches
        // and logs.
        placeImage(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), R.drawable.logo_nyffenegger_holz_ag_1184, null))).getBitmap(), 28, 23, 10, 270);
    }

    /**
     * scaleToFit takes width then height, so the first size argument bounds the width and the
     * second the height, keeping the aspect ratio; setAbsolutePosition places the lower-left
     * corner.
     */
    private void placeImage(Bitmap drawableOriginal, int height, int width, int fromLeftMillimeter, int fromTopMillimeter) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is turned into PNG bytes because iText's Image.getInstance reads encoded
        // image data; PNG is lossless, so the quality value has no effect.
        drawableOriginal.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(getPoints(height), getPoints(width));
        image.setAbsolutePosition(getPoints(fromLeftMillimeter), getPoints(fromTopMillimeter));
        document.add(image);
    }
}
