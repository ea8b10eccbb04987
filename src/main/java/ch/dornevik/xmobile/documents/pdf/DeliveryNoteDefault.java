/*
 * Renders a delivery note for one order as an A4 PDF in the delivery receipt directory and returns
 * that file, or null when any step throws. createPdf opens an iText Document and PdfWriter and
 * stores them in fields. It then draws every item with placeChunk, placeLine and placeImage at
 * absolute coordinates passed through getPoints. The header blocks sit at fixed heights, and the
 * effort, ride and skip tables flow downward from a running y value. The time table, remarks and
 * signatures restart at fixed heights near the bottom of the page. Besides the order itself, it
 * reads efforts, rides, skips, times, dumps and materials from the database tables.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
import java.util.Locale;
import java.util.Objects;

public class DeliveryNoteDefault extends Pdf {

    /**
     * Font size used only by the skip table; the other texts pass their size as a literal.
     */
    private static final int FONTSIZE_DEFAULT = 10;
    /**
     * Vertical step between consecutive rows, in the same units as the y arguments of placeChunk
     * and placeLine; half of it (integer 2) separates a table header from its rule.
     */
    private static final int LINEHEIGHT_DEFAULT = 4;
    /**
     * Stroke width for every rule drawn by placeLine.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;
    /**
     * Kept for string resources, database table access and file locations.
     */
    private final Context context;
    /**
     * Set anew by each createPdf call; placeImage adds to it, so it must be open before any image
     * is placed.
     */
    private Document document;
    /**
     * Set by createPdf before drawing starts; placeChunk and placeLine read its direct content and
     * would fail if called before a writer exists.
     */
    private PdfWriter writer;

    public DeliveryNoteDefault(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public File createPdf(OrderModel order) {
        // Zero margins, because all content here is placed at absolute coordinates rather than
        // through the document flow.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // Named after the order number; FileOutputStream replaces an existing file of the same
        // name, so regenerating a note overwrites the earlier one.
        File file = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");
        // Set by the catch block so the result can be discarded after the document has been closed
        // in finally.
        boolean failed = false;

        try {
            // The writer must be created before open() so the document output goes to the file,
            // and before any placeChunk, which uses writer.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            placeChunk("Kunde", Element.ALIGN_LEFT, true, 10, 10, 260);
            placeChunk(String.valueOf(order.getCustomerNr()), Element.ALIGN_LEFT, true, 10, 40, 260);
            placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false, 10, 10, 256);
            placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false, 10, 10, 252);
            // The space is added only when a zip exists, so an empty zip gives just the place
            // instead of a leading blank.
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), Element.ALIGN_LEFT, false, 10, 10, 248);

            placeChunk("Baustelle", Element.ALIGN_LEFT, true, 10, 10, 240);
            placeChunk(order.getConstructionAreaNr(), Element.ALIGN_LEFT, true, 10, 40, 240);
            placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, 10, 10, 236);
            placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, 10, 10, 232);
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, 10, 10, 228);

            placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, 10, 10, 222);
            placeChunk(Helper.getAddress(", ", "", "", order.getLoadName1(), "", order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry()), Element.ALIGN_LEFT, true, 10, 40, 222);

            placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, 10, 10, 218);
            placeChunk(Helper.getAddress(", ", "", "", order.getUnloadName1(), "", order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry()), Element.ALIGN_LEFT, true, 10, 40, 218);

            // The dump row is drawn only for a positive dump number; otherwise its height stays
            // empty and the material row below keeps its own fixed height.
            if (order.getDumpNr() > 0) {
                placeChunk("Deponie:", Element.ALIGN_LEFT, false, 10, 10, 214);
                placeChunk(Helper.getAddress(", ", "", "", order.getDumpName1(), "", order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry()), Element.ALIGN_LEFT, true, 10, 40, 214);
            }

            // Material is shown only when a description exists; the unit is appended in
            // parentheses only when it is non-empty.
            if (!order.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", Element.ALIGN_LEFT, false, 10, 10, 210);
                placeChunk(order.getMaterialDescription() + (order.getMaterialUnit().isEmpty() ? "" : " (" + order.getMaterialUnit() + ")"), Element.ALIGN_LEFT, true, 10, 40, 210);
            }

            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, 10, 85, 260);
            String orderText = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            // When a skip movement type is set, its display text is appended in parentheses after
            // "number / type".
            placeChunk(!order.getSkipMovementType().isEmpty() ? orderText + " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")" : orderText, Element.ALIGN_LEFT, true, 10, 120, 260);

            String from = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String to = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            placeChunk("Datum:", Element.ALIGN_LEFT, false, 10, 85, 256);
            // A single date is shown when start and end fall on the same formatted day, otherwise
            // the range "from - to".
            placeChunk(from + (from.equals(to) ? "" : " - " + to), Element.ALIGN_LEFT, true, 10, 120, 256);

            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, 10, 85, 250);

            // Labels are always drawn, but vehicle and trailer values only for a positive number;
            // for example vehicle 12 with no description and no police number prints just "12".
            if (order.getVehicleNr() > 0) {
                placeChunk(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")"), Element.ALIGN_LEFT, true, 10, 120, 250);
            }

            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, 10, 85, 246);

            if (order.getTrailerNr() > 0) {
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription() + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), Element.ALIGN_LEFT, true, 10, 120, 246);
            }

            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, 10, 85, 242);
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, true, 10, 120, 242);

            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, 10, 85, 236);

            // The start time is printed only when it is set (positive millis); the end row instead
            // falls back to a status text while no end time exists.
            if (order.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, 10, 120, 236);
            }

            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, 10, 85, 232);

            if (order.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, 10, 120, 232);
            } else {
                placeChunk("Auftrag wird aufgeführt", Element.ALIGN_LEFT, true, 10, 120, 232);
            }

            // Top rule of the effort table, spanning the same x range (10 to 200) as every other
            // rule.
            placeLine(10, 204, 200, 204);

            placeChunk("Nr", Element.ALIGN_LEFT, true, 10, 10, 200);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, 10, 30, 200);
            // With ALIGN_RIGHT the x coordinate is the right edge of the text, so quantities end
            // exactly at the rule's right end 200.
            placeChunk("Menge", Element.ALIGN_RIGHT, true, 10, 200, 200);
            placeLine(10, 198, 200, 198);

            // Running y value for the flowing tables; each printed row lowers it by
            // LINEHEIGHT_DEFAULT.
            int linePosY = 194;

            // One block per effort: the main row, optional dump and material rows, then one row
            // per note line, each 4 units lower. For example, an effort at 194 with a dump and a
            // two-line note puts the dump at 190, the notes at 186 and 182, and the next effort at
            // 178.
            List<OrderEffortModel> efforts = new OrderEffortTable(context).get(order);
            for (OrderEffortModel effort : efforts) {
                placeChunk(String.valueOf(effort.getNr()), Element.ALIGN_LEFT, false, 10, 10, linePosY);

                // Titles longer than 60 characters are cut to their first 60 characters plus "..",
                // giving 62 characters.
                String description = effort.getTitle().length() > 60 ? effort.getTitle().substring(0, 60) + ".." : effort.getTitle();
                placeChunk(description, Element.ALIGN_LEFT, true, 10, 30, linePosY);
                // Locale.GERMAN gives a comma decimal separator with three places, so a quantity
                // of 2.5 prints as "2,500" followed by the unit.
                placeChunk(String.format(Locale.GERMAN, "%.3f", effort.getQuantity()) + " " + effort.getUnit(), Element.ALIGN_RIGHT, false, 10, 200, linePosY);

                // The dump and the material are looked up by the numbers stored on the effort; a
                // null result simply omits that sub-row.
                DumpModel dump = new DumpTable(context).get(effort.getDumpNr());
                if (dump != null) {
                    linePosY -= LINEHEIGHT_DEFAULT;
                    placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(dump.getNr()), "", dump.getName1(), "", dump.getStreet(), dump.getZip(), dump.getCity(), ""), Element.ALIGN_LEFT, false, 10, 30, linePosY);
                }

                MaterialTypeModel material = new MaterialTypeTable(context).get(effort.getMaterialNr());
                if (material != null) {
                    linePosY -= LINEHEIGHT_DEFAULT;
                    placeChunk("Material: " + material.getNr() + ", " + material.getDescription() + (material.getUnit().isEmpty() ? "" : " (" + material.getUnit() + ")"), Element.ALIGN_LEFT, false, 10, 30, linePosY);
                }

                // The note is split on the platform line separator so each line gets its own row;
                // requireNonNull throws if that property is missing, which sends the whole note to
                // the failure path.
                if (!effort.getNote().isEmpty()) {
                    String[] noteLines = effort.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
                    for (String noteLine : noteLines) {
                        linePosY -= LINEHEIGHT_DEFAULT;
                        placeChunk(noteLine, Element.ALIGN_LEFT, false, 10, 30, linePosY);
                    }
                }

                // This step moves to the next effort's row; the step after the loop adds one blank
                // row before the next table.
                linePosY -= LINEHEIGHT_DEFAULT;
            }

            linePosY -= LINEHEIGHT_DEFAULT;

            List<OrderRideModel> rides = new OrderRideTable(context).getAllFromOrder(order);
            // The ride table is drawn only when rides exist and the order does not have exactly
            // one skip; with two skips and three rides it is shown, with one skip it is not.
            if (!rides.isEmpty() && new OrderSkipTable(context).getAllFromOrder(order).size() != 1) {
                placeLine(10, linePosY, 200, linePosY);

                linePosY -= LINEHEIGHT_DEFAULT;

                placeChunk("Fuhr", Element.ALIGN_LEFT, true, 10, 10, linePosY);
                placeChunk("Ladezeit", Element.ALIGN_LEFT, true, 10, 30, linePosY);
                placeChunk("Abladezeit", Element.ALIGN_LEFT, true, 10, 55, linePosY);
                placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, 10, 85, linePosY);
                placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, 10, 160, linePosY);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, 10, 200, linePosY);

                // Header, half step, rule, full step: the same pattern is used for the skip and
                // time table headers below.
                linePosY -= LINEHEIGHT_DEFAULT / 2;

                placeLine(10, linePosY, 200, linePosY);

                linePosY -= LINEHEIGHT_DEFAULT;

                for (OrderRideModel ride : rides) {
                    // A ride's number is printed only for a non-zero quantity; the other columns
                    // are filled regardless.
                    if (ride.getQuantity() != 0) {
                        placeChunk(String.valueOf(ride.getNr()), Element.ALIGN_LEFT, false, 9, 10, linePosY);
                    }

                    // Only the first load entry for this ride is shown; a missing start or end
                    // leaves that side blank, as in "07:30 - ".
                    List<OrderTimesModel> loads = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, ride.getNr());
                    if (!loads.isEmpty()) {
                        String load = "";
                        if (loads.get(0).getStartTime() > 0) {
                            load += getTime(loads.get(0).getStartTime());
                        }
                        // The dash is always added, so an entry with neither time set prints just
                        // " - ".
                        load += " - ";
                        if (loads.get(0).getEndTime() > 0) {
                            load += getTime(loads.get(0).getEndTime());
                        }
                        placeChunk(load, Element.ALIGN_LEFT, false, 9, 30, linePosY);
                    }

                    List<OrderTimesModel> unloads = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, ride.getNr());
                    if (!unloads.isEmpty()) {
                        String unload = "";
                        if (unloads.get(0).getStartTime() > 0) {
                            unload += getTime(unloads.get(0).getStartTime());
                        }
                        unload += " - ";
                        if (unloads.get(0).getEndTime() > 0) {
                            unload += getTime(unloads.get(0).getEndTime());
                        }
                        placeChunk(unload, Element.ALIGN_LEFT, false, 9, 55, linePosY);
                    }

                    // The effort is found by the ride's server id; without it, the title and the
                    // quantity are omitted but the delivery note number is still printed.
                    OrderEffortModel effort = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
                    if (effort != null) {
                        // Titles are cut to 35 characters plus ".." to fit before the delivery
                        // note number column at x 160.
                        String title = effort.getTitle().length() > 35 ? effort.getTitle().substring(0, 35) + ".." : effort.getTitle();
                        placeChunk(title, Element.ALIGN_LEFT, false, 9, 85, linePosY);
                    }
                    placeChunk(ride.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, 9, 160, linePosY);
                    if (effort != null) {
                        placeChunk(String.format(Locale.GERMAN, "%.3f", ride.getQuantity()) + " " + effort.getUnit(), Element.ALIGN_RIGHT, false, 9, 200, linePosY);
                    }

                    linePosY -= LINEHEIGHT_DEFAULT;
                }
            }

            linePosY -= LINEHEIGHT_DEFAULT;

            // The skip table continues from wherever the ride table (or the gap after the efforts)
            // left linePosY.
            List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(order);
            if (!skips.isEmpty()) {
                placeLine(10, linePosY, 200, linePosY);

                linePosY -= LINEHEIGHT_DEFAULT;

                placeChunk("Nr", Element.ALIGN_LEFT, true, 10, 10, linePosY);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, 10, 30, linePosY);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, 10, 120, linePosY);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, 10, 200, linePosY);

                linePosY -= LINEHEIGHT_DEFAULT / 2;

                placeLine(10, linePosY, 200, linePosY);

                linePosY -= LINEHEIGHT_DEFAULT;

                for (OrderSkipModel skip : skips) {
                    // The second skip number takes precedence when it is non-empty; otherwise the
                    // first one is shown.
                    placeChunk(skip.getSkip2Nr().isEmpty() ? skip.getSkipNr() : skip.getSkip2Nr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, linePosY);

                    String description = skip.getSkipDescription();
                    placeChunk(description, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, linePosY);
                    placeChunk(skip.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, linePosY);
                    placeChunk(Helper.floatToString(skip.getSkipVolume(), 3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, linePosY);

                    // Dump and material sub-rows appear only for positive numbers and are indented
                    // to x 25, left of the description column.
                    if (skip.getDumpNr() > 0) {
                        linePosY -= LINEHEIGHT_DEFAULT;
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(skip.getDumpNr()), "", skip.getDumpName1(), "", skip.getDumpStreet(), skip.getDumpZip(), skip.getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, linePosY);
                    }

                    if (skip.getMaterialNr() > 0) {
                        linePosY -= LINEHEIGHT_DEFAULT;
                        placeChunk("Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, linePosY);
                    }

                    linePosY -= LINEHEIGHT_DEFAULT;
                }
            }

            // The time table starts at a fixed height, independent of how far the tables above
            // reached.
            linePosY = 75;

            placeLine(10, linePosY, 200, linePosY);

            linePosY -= LINEHEIGHT_DEFAULT;

            placeChunk("Art", Element.ALIGN_LEFT, true, 10, 10, linePosY);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, 10, 40, linePosY);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, 10, 70, linePosY);
            placeChunk("Begründung", Element.ALIGN_LEFT, true, 10, 90, linePosY);

            linePosY -= LINEHEIGHT_DEFAULT / 2;

            placeLine(10, linePosY, 200, linePosY);

            linePosY -= LINEHEIGHT_DEFAULT;

            // Wait rows come first and pause rows follow, both advancing the same linePosY; each
            // row prints its label and note even when times are missing.
            List<OrderTimesModel> waits = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel orderTimesModel : waits) {
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, 10, 10, linePosY);
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    placeChunk(getTime(orderTimesModel.getStartTime()) + " - " + getTime(orderTimesModel.getEndTime()), Element.ALIGN_LEFT, false, 10, 40, linePosY);
                }
                // The duration is taken from the two times reformatted as HH:mm and parsed back,
                // so seconds are dropped. It is shown through the UTC formatter so no zone offset
                // is added. For example, 09:15 to 10:40 gives 85 minutes, shown as "01:25". Across
                // midnight the difference is negative and wraps: 23:30 to 00:15 gives "00:45".
                // Like the time range above, it is shown only when both times are set.
                Date startTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getStartTime()));
                Date endTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getEndTime()));
                long diff = endTime.getTime() - startTime.getTime();
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    placeChunk(getTimeUTC(diff), Element.ALIGN_LEFT, false, 10, 70, linePosY);
                }
                placeChunk(orderTimesModel.getNote(), Element.ALIGN_LEFT, false, 10, 90, linePosY);
                linePosY -= LINEHEIGHT_DEFAULT;
            }

            List<OrderTimesModel> pauses = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            for (OrderTimesModel orderTimesModel : pauses) {
                placeChunk("Pause", Element.ALIGN_LEFT, false, 10, 10, linePosY);
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    placeChunk(getTime(orderTimesModel.getStartTime()) + " - " + getTime(orderTimesModel.getEndTime()), Element.ALIGN_LEFT, false, 10, 40, linePosY);
                }
                // Same duration calculation and display condition as for the wait rows.
                Date startTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getStartTime()));
                Date endTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getEndTime()));
                long diff = endTime.getTime() - startTime.getTime();
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    placeChunk(getTimeUTC(diff), Element.ALIGN_LEFT, false, 10, 70, linePosY);
                }
                placeChunk(orderTimesModel.getNote(), Element.ALIGN_LEFT, false, 10, 90, linePosY);
                linePosY -= LINEHEIGHT_DEFAULT;
            }

            // The label and the remark lines below use fixed heights, not the value left by the
            // time table.
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, 10, 10, 49);

            // the first remark line is placed on the same row as the label
            linePosY = 53;

            List<String> note = order.getText();
            for (int i = 0; i < note.size(); i++) {
                // Only the first two order text entries are printed, at 49 and 45; any further
                // entries are ignored. The driver note lines then continue below, so with two text
                // entries a two-line driver note lands at 41 and 37.
                if (i == 0 || i == 1) {
                    linePosY -= LINEHEIGHT_DEFAULT;
                    placeChunk(note.get(i), Element.ALIGN_LEFT, false, 10, 35, linePosY);
                }
            }

            // The driver note is always split and printed; an empty note yields one empty string
            // and thus one blank row.
            String[] note2 = order.getDriverNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
            for (String note2_line : note2) {
                linePosY -= LINEHEIGHT_DEFAULT;
                placeChunk(note2_line, Element.ALIGN_LEFT, false, 10, 35, linePosY);
            }

            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, 10, 10, 30);

            // Without a signature file the area keeps only its label and the line below it.
            File signatureDriver = Order.getSignatureDriver(context, order);
            // BitmapFactory.decodeFile returns null for a file it cannot decode. placeImage then
            // fails, and no note is returned.
            if (signatureDriver.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureDriver.getAbsolutePath(), bmOptions);
                placeImage(bitmap, 45);
            }

            // Signature rule at height 16, directly below the image bottom at 17.
            placeLine(10, 16, 86, 16);
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, 10, 121, 30);

            File signature = Order.getSignature(context, order);
            // The customer signature is drawn the same way, starting at x 150 above the right
            // rule.
            if (signature.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signature.getAbsolutePath(), bmOptions);
                placeImage(bitmap, 150);
            }

            placeLine(121, 16, 200, 16);
        } catch (Exception exception) {
            XLog.e(context, LogType.ITEXT, exception);
            failed = true;
        } finally {
            document.close();
        }

        // Callers must expect null here when generation failed.
        if (failed) {
            // An incomplete note is not handed out as a valid file.
            file.delete();
            return null;
        }

        return file;
    }

    /**
     * Also used to build the strings that the duration calculation parses back, so both must use
     * the same HH:mm pattern.
     */
    private String getTime(long millis) {
        return Helper.getMillisAsFormattedString(millis, "HH:mm");
    }

    /**
     * Formats a duration in millis as HH:mm through the UTC variant of the helper, so a difference
     * is shown as hours and minutes with no zone offset added.
     */
    private String getTimeUTC(long millis) {
        return Helper.getMillisAsFormattedStringUTC(millis, "HH:mm");
    }

    /**
     * Writes one text line at (posX, y) after converting both through getPoints; the alignment
     * decides whether posX is the left edge, as for most columns, or the right edge, as for the
     * quantity columns.
     */
    private void placeChunk(String chunk, int alignment, boolean bold, int size, int posX, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        // Standard Helvetica in WinAnsi encoding, not embedded; this encoding covers German
        // umlauts such as those in the labels.
        BaseFont bf = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.WINANSI, false);
        // Save and restore keep the font setting of this text from affecting later drawing on the
        // same content.
        cb.saveState();
        cb.beginText();

        cb.setFontAndSize(bf, size);
        cb.showTextAligned(alignment, chunk, getPoints(posX), getPoints(y), 0);

        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws a straight rule between two points in layout units; the state is restored so the line
     * width does not carry over to other content.
     */
    private void placeLine(int x1, int y1, int x2, int y2) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(x1), getPoints(y1));
        cb.lineTo(getPoints(x2), getPoints(y2));
        cb.stroke();
        cb.restoreState();
    }

    /**
     * Draws a signature bitmap with its lower-left corner at (posX, 17), scaled to fit a 72 by 17
     * box while keeping its aspect ratio.
     */
    private void placeImage(Bitmap bitmap, int posX) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encodes the Android bitmap as PNG bytes, which iText's Image can read; PNG is
        // lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image imageSign = Image.getInstance(stream.toByteArray());
        imageSign.scaleToFit(getPoints(72), getPoints(17));
        imageSign.setAbsolutePosition(getPoints(posX), getPoints(17));
        document.add(imageSign);
    }

}
