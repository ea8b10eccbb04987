/*
 * Builds an order's delivery note as an A4 PDF with iText, placing every text piece, rule and
 * image at fixed coordinates on the writer's direct content instead of letting text flow.
 * createPdf moves down the page with a running y value (lineHeight) that shrinks as rows are
 * added. It resets that value to fixed heights for the right header column, the effort table, the
 * time table, the remarks and the signature row. Data comes from the order model plus lookups in
 * the effort, ride, skip, times, dump and material tables. The drawing helpers read the writer and
 * document fields, so they work only after createPdf has bound the writer and opened the document.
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

public class DeliveryNoteMesse1000 extends Pdf {
    /**
     * Kept for resource access, localized strings and building the table helpers that createPdf
     * queries.
     */
    private final Context context;
    /**
     * Set in createPdf before anything is drawn. placeChunk and placeLine read it, so calling them
     * earlier fails on a null writer.
     */
    private PdfWriter writer;
    /**
     * Replaced on each createPdf call. placeImage adds images to it, and createPdf always closes
     * it in its finally block.
     */
    private Document document;

    /**
     * Size for the body text and section labels. The smaller size below is used for the company
     * header and also for the ride rows.
     */
    private static final int FONTSIZE_DEFAULT = 10;
    private static final int FONTSIZE_HEADER = 9;
    /**
     * Stroke width passed to setLineWidth for every rule drawn by placeLine.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;
    private static final int LINEHEIGHT_DEFAULT = 4;

    public DeliveryNoteMesse1000(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes the note for one order and returns its file. When building fails part way, the
     * exception is logged, the incomplete file is deleted and null is returned.
     */
    public File createPdf(OrderModel orderModel) {
        int lineHeight = 0;

        //A4 (595 x 842)
        document = new Document(PageSize.A4, 0, 0, 0, 0);
        // The file is named after the order number in the delivery receipt directory.
        // FileOutputStream truncates an existing file, so writing a note again for the same order
        // replaces the earlier one.
        File file = new File(FileHandler.getDeliveryreceiptDir(context), orderModel.getNr() + ".pdf");

        try {
            // The writer must be bound to the document and stream before open(), and before any
            // direct-content drawing.
            this.writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // Opening creates the first page, and the absolute drawing below needs that page.
            document.open();

            // The title metadata is the localized word for order followed by the order number.
            addMetaData(document, context.getString(R.string.order) + " " + orderModel.getNr());

            // scaleToFit keeps the logo's aspect ratio within the 60 by 15 box, with its
            // lower-left corner at (10, 269).
            placeImage(R.drawable.logo_lieferschein_1000, 60, 15, 10, 269);

            // Company header rows sit 5 units apart, at y 279, 274 and 269. The y value grows
            // upward, so a smaller y is lower on the page.
            placeChunk("Musterfirma AG", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 60, 279);
            placeChunk("Musterstrasse 99", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 60, 279 - 5);
            placeChunk("8888 Musterhausen", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 60, 279 - 5 - 5);

            placeChunk("T 071 333 33 33", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 115, 279 - 5);
            placeChunk("F 071 333 33 34", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 115, 279 - 5 - 5);

            // With right alignment, x 200 is where the text ends, so this column lines up on the
            // page's right margin.
            placeChunk("info@musterfirma.example", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279);
            placeChunk("www.musterfirma.example", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279 - 5);
            placeChunk("CHE-999.999.999 MWST", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279 - 5 - 5);

            //Line under header
            placeLine(10, 267, 200, 267);

            //Customer
            lineHeight = 260;
            // The customer block starts at y 260. The number shares the label's row, 25 units to
            // the right.
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight); //Kunde
            placeChunk(String.valueOf(orderModel.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10 + 25, lineHeight); //Kunden Nr

            //--------------------------------------------------------
            lineHeight -= 4;
            placeChunk(orderModel.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); // Auftraggeber Firma 1
            lineHeight -= 4;
            placeChunk(orderModel.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); // Auftraggeber Strasse
            lineHeight -= 4;
            // The space goes in only when a zip exists, so an empty zip with place "P" prints "P"
            // with no leading space.
            placeChunk(orderModel.getCustomerZip() + (orderModel.getCustomerZip().isEmpty() ? "" : " ") + orderModel.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); // Auftraggeber Ort
            //--------------------------------------------------------

            //Construction Area
            lineHeight -= 8;
            // The construction area block follows the customer block after an 8-unit gap. Its rows
            // use the same 4-unit spacing and zip/place joining.
            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight); //Baustelle
            placeChunk(orderModel.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10 + 25, lineHeight); //Baustellen Nr

            //--------------------------------------------------------
            lineHeight -= 4;
            placeChunk(orderModel.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Bezeichung der Baustelle
            lineHeight -= 4;
            placeChunk(orderModel.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Strasse der Baustelle
            lineHeight -= 4;
            placeChunk(orderModel.getConstructionAreaZip() + (orderModel.getConstructionAreaZip().isEmpty() ? "" : " ") + orderModel.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Ort der Baustelle
            //--------------------------------------------------------

            //Load-Address
            lineHeight -= 6;
            placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Ladeadresse:
            // The address value column starts 30 units right of the label, and the value is drawn
            // in bold.
            placeChunk(Helper.getAddress(", ", "", "", orderModel.getLoadName1(), "", orderModel.getLoadStreet(), orderModel.getLoadZip(), orderModel.getLoadPlace(), orderModel.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10 + 30, lineHeight);

            //Unload-Address
            lineHeight -= 4;
            placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Abladeadresse:
            placeChunk(Helper.getAddress(", ", "", "", orderModel.getUnloadName1(),"", orderModel.getUnloadStreet(), orderModel.getUnloadZip(), orderModel.getUnloadPlace(), orderModel.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10 + 30, lineHeight);

            //Dump
            lineHeight -= 4;
            // The row is lowered before the check, so its space stays reserved even when the order
            // has no dump (dump number 0 or below).
            if (orderModel.getDumpNr() > 0) {
                placeChunk("Deponie:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Deponie:
                placeChunk(Helper.getAddress(", ", "", "", orderModel.getDumpName1(),"", orderModel.getDumpStreet(), orderModel.getDumpZip(), orderModel.getDumpPlace(), orderModel.getDumpCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10 + 30, lineHeight);
            }

            // Unlike the dump, the material row lowers lineHeight only when a description exists.
            // The unit is appended in parentheses only when it is non-empty.
            if (!orderModel.getMaterialDescription().isEmpty()) {
                //Material
                lineHeight -= 4;
                placeChunk("Material:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Material
                placeChunk(orderModel.getMaterialDescription() + (orderModel.getMaterialUnit().isEmpty() ? "" : " (" + orderModel.getMaterialUnit() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10 + 30, lineHeight);
            }

            //right side of header
            lineHeight = 260;
            // The right column restarts at y 260 so it lines up with the customer row. Labels sit
            // at x 85 and values at x 120.
            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight);
            // The order number is joined to the type text by " / ". The skip movement text is
            // appended in parentheses only when the order carries a movement type.
            String dataText = orderModel.getNr() + " / " + Order.getTypeText(context, orderModel.getType());
            if (!orderModel.getSkipMovementType().isEmpty()) {
                dataText += " (" + Order.getMovementTypeText(context, orderModel.getSkipMovementType()) + ")";
            }
            placeChunk(dataText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);

            lineHeight -= 4;
            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight); // Datum:
            String startDateText = Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yyyy");
            String endDateText = Helper.getMillisAsFormattedString(orderModel.getPlannedEndTime(), "dd.MM.yyyy");
            // When start and end format to the same day string, only that day is shown. Otherwise
            // the note prints "start - end".
            String dateText = startDateText + (startDateText.equals(endDateText) ? "" : " - " + endDateText);
            placeChunk(dateText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);

            lineHeight -= 6;
            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight); //Fahrzeug:
            // A vehicle number of 0 or below leaves the label alone. The comma appears only with a
            // description, so number 12 with no description and police number "X" reads "12 (X)".
            if (orderModel.getVehicleNr() > 0) {
                dataText = orderModel.getVehicleNr() + (orderModel.getVehicleDescription().isEmpty() ? "" : ", ") + orderModel.getVehicleDescription() + (orderModel.getVehiclePoliceNr().isEmpty() ? "" : " (" + orderModel.getVehiclePoliceNr() + ")");
                placeChunk(dataText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);
            }


            lineHeight -= 4;
            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight); //Anhänger:
            if (orderModel.getTrailerNr() > 0) {
                // Same joining as for the vehicle. A trailer number of 0 or below leaves the label
                // alone.
                dataText = orderModel.getTrailerNr() + (orderModel.getTrailerDescription().isEmpty() ? "" : ", ") + orderModel.getTrailerDescription() + (orderModel.getTrailerPoliceNr().isEmpty() ? "" : " (" + orderModel.getTrailerPoliceNr() + ")");
                placeChunk(dataText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);
            }

            lineHeight -= 4;
            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight); //Fahrer:
            // Co-driver names are appended with " / " only when present. Without a driver
            // signature value the row stays blank, even if co-drivers exist.
            if (!orderModel.getDriverSignature().isEmpty()) {
                dataText = orderModel.getDriverSignature() + (orderModel.getCoDriverName().isEmpty() ? "" : " / " + orderModel.getCoDriverName()) + (orderModel.getCoDriver2Name().isEmpty() ? "" : " / " + orderModel.getCoDriver2Name());
                placeChunk(dataText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);
            }


            lineHeight -= 6;
            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight);
            // A time above 0 counts as recorded, and only its HH:mm part is printed. A 0 leaves
            // the value empty.
            if (orderModel.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);
            }

            lineHeight -= 4;
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, lineHeight);
            if (orderModel.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85 + 35, lineHeight);
            }

            //Line over title
            lineHeight = 204;
            // The effort table always starts at y 204, whatever height the address block on the
            // left reached.
            placeLine(10, lineHeight, 200, lineHeight);

            lineHeight -= 4;
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, lineHeight);
            placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 170, lineHeight);
            // The quantity column is right-aligned so its numbers end at x 200.
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, lineHeight);

            //Line under Title
            lineHeight -= 2;
            placeLine(10, lineHeight, 200, lineHeight);

            //Linefeed
            lineHeight -= 4;

            // Each effort gets a main row, then optional dump, material and note rows, each 4
            // units lower, then a 4-unit gap before the next effort.
            List<OrderEffortModel> orderEffortModelList = new OrderEffortTable(context).get(orderModel);
            for (OrderEffortModel orderEffortModel : orderEffortModelList) {
                placeChunk(String.valueOf(orderEffortModel.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight);

                String effortText = orderEffortModel.getTitle();
                // Titles longer than 40 characters are cut. A 45-character title prints its first
                // 40 characters followed by "..".
                if (effortText.length() > 40) {
                    effortText = effortText.substring(0, 40) + "..";
                }
                placeChunk(effortText, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, lineHeight);

                placeChunk(orderEffortModel.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 170, lineHeight);

                // %.3f uses the device's default locale, so the decimal separator follows the
                // device settings. A quantity of 2.5 prints as 2.500 or 2,500.
                placeChunk(String.format("%.3f", orderEffortModel.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, lineHeight);

                // Each effort triggers its own dump lookup. A null result adds no row and does not
                // move lineHeight.
                DumpModel dumpModel = new DumpTable(context).get(orderEffortModel.getDumpNr());
                if (dumpModel != null) {
                    lineHeight -= 4;
                    placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(dumpModel.getNr()), "", dumpModel.getName1(), "", dumpModel.getStreet(), dumpModel.getZip(), dumpModel.getCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, lineHeight);
                }

                // The material row is added only when the lookup finds a material type. Its unit
                // is appended in parentheses only when non-empty.
                MaterialTypeModel materialTypeModel = new MaterialTypeTable(context).get(orderEffortModel.getMaterialNr());
                if (materialTypeModel != null) {
                    lineHeight -= 4;
                    placeChunk("Material: " + materialTypeModel.getNr() + ", " + materialTypeModel.getDescription() + (materialTypeModel.getUnit().isEmpty() ? "" : " (" + materialTypeModel.getUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, lineHeight);
                }

                if (!orderEffortModel.getNote().isEmpty()) {
                    // The note is split on the system line separator, and each part takes its own
                    // row. If that property were missing, requireNonNull would throw and the catch
                    // would discard the note.
                    String[] strings = orderEffortModel.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
                    for (String str : strings) {
                        lineHeight -= 4;
                        placeChunk(str, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, lineHeight);
                    }
                }

                //Linefeed after effort
                lineHeight -= 4;
            }


            //Linefeed after efforts
            lineHeight -= 4;


            //Ride-List
            List<OrderRideModel> rideModelList = new OrderRideTable(context).getAllFromOrder(orderModel);
            // The ride table is drawn only when rides exist and the order's skip count is not
            // exactly one. An order with a single skip shows no ride table even if it has rides.
            if (!rideModelList.isEmpty() && new OrderSkipTable(context).getAllFromOrder(orderModel).size() != 1) {

                //Line under Efforts
                placeLine(10, lineHeight, 200, lineHeight);

                //Linefeed
                lineHeight -= 4;

                placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight);
                placeChunk("Ladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, lineHeight);
                placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, lineHeight);
                placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85, lineHeight);
                placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, lineHeight);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, lineHeight);


                //Line under Title
                lineHeight -= 2;
                placeLine(10, lineHeight, 200, lineHeight);

                //Linefeed
                lineHeight -= 4;

                //Rides
                for (OrderRideModel model : rideModelList) {
                    // Ride rows use the smaller header font, which fits the six narrower columns.
                    placeChunk(String.valueOf(model.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 10, lineHeight);

                    // Only the first LOADTIME entry for this ride number is used. A missing start
                    // or end leaves that side blank, so an entry with only a start prints "07:30 -
                    // ".
                    List<OrderTimesModel> list = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.LOADTIME, model.getNr());
                    if (!list.isEmpty()) {
                        String timeText = "";
                        if (list.get(0).getStartTime() > 0) {
                            timeText += getTime(list.get(0).getStartTime());
                        }
                        timeText += " - ";
                        if (list.get(0).getEndTime() > 0) {
                            timeText += getTime(list.get(0).getEndTime());
                        }
                        placeChunk(timeText, Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 30, lineHeight);
                    }

                    // The unload time is built the same way from the first UNLOADTIME entry and
                    // placed at x 55.
                    list = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.UNLOADTIME, model.getNr());
                    if (!list.isEmpty()) {
                        String timeText = "";
                        if (list.get(0).getStartTime() > 0) {
                            timeText += getTime(list.get(0).getStartTime());
                        }
                        timeText += " - ";
                        if (list.get(0).getEndTime() > 0) {
                            timeText += getTime(list.get(0).getEndTime());
                        }
                        placeChunk(timeText, Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 55, lineHeight);
                    }

                    //Search the description in effort
                    OrderEffortModel orderEffortModel = new OrderEffortTable(context).get(model.getOrderEffortServerId());
                    // The description comes from the effort that matches the ride's server id. A
                    // missing effort leaves this column empty, and titles over 35 characters are
                    // cut with "..".
                    if (orderEffortModel != null) {
                        String text = orderEffortModel.getTitle();
                        if (text.length() > 35) {
                            text = text.substring(0, 35) + "..";
                        }
                        placeChunk(text, Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 85, lineHeight);
                    }

                    placeChunk(model.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 160, lineHeight);

                    // Locale-dependent formatting, the same as in the effort quantity column.
                    placeChunk(String.format("%.3f", model.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_HEADER, 200, lineHeight);

                    //Linefeed
                    lineHeight -= 4;
                }
            }

            //skiplist
            //Linefeed after rides
            lineHeight -= 4;

            // The skip list is queried again here. This table appears whenever at least one skip
            // exists, independent of the ride table check above.
            List<OrderSkipModel> skipModelList = new OrderSkipTable(context).getAllFromOrder(orderModel);
            if (!skipModelList.isEmpty()) {

                //Line  before title
                placeLine(10, lineHeight, 200, lineHeight);

                //Linefeed
                lineHeight -= 4;

                placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, lineHeight);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, lineHeight);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, lineHeight);

                //Line under title
                lineHeight -= 2;
                placeLine(10, lineHeight, 200, lineHeight);

                //Linefeed under line
                lineHeight -= 4;


                for (OrderSkipModel model : skipModelList) {
                    // The second skip number, when non-empty, takes precedence over the first one
                    // in the Nr column.
                    placeChunk((model.getSkip2Nr().isEmpty() ? model.getSkipNr() : model.getSkip2Nr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight);
                    placeChunk(model.getSkipDescription(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, lineHeight);
                    // The movement type is printed through toString. The header instead translates
                    // its value with getMovementTypeText.
                    placeChunk(model.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, lineHeight);
                    placeChunk(Helper.floatToString(model.getSkipVolume(),3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, lineHeight);

                    // Dump and material rows for a skip are indented to x 25 and appear only for
                    // numbers above 0. Each adds 4 units before the row gap.
                    if (model.getDumpNr() > 0) {
                        lineHeight -= 4;
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(model.getDumpNr()), "", model.getDumpName1(), "", model.getDumpStreet(), model.getDumpZip(), model.getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, lineHeight);
                    }

                    if (model.getMaterialNr() > 0) {
                        lineHeight -= 4;
                        placeChunk("Material: " + model.getMaterialNr() + ", " + model.getMaterialDescription() + (model.getMaterialUnit().isEmpty() ? "" : " (" + model.getMaterialUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, lineHeight);
                    }

                    //linefeed
                    lineHeight -= 4;
                }
            }

            //Line above the time list
            lineHeight = 75;
            // The time table is pinned at y 75, independent of how far the skip and ride rows went
            // down.
            placeLine(10, lineHeight, 200, lineHeight);

            //Linefeed
            lineHeight -= 4;
            placeChunk("Art", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, lineHeight);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 70, lineHeight);
            placeChunk("Begründung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 90, lineHeight);
            lineHeight -= 2;
            placeLine(10, lineHeight, 200, lineHeight);



        //List WAITTIME
            List<OrderTimesModel> orderTimesModelList = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.WAITTIME);
            // Every WAITTIME entry gets a row, and its note is placed at x 90. Time range and
            // duration appear only when both start and end are above 0.
            for (OrderTimesModel orderTimesModel : orderTimesModelList) {
                lineHeight -= 4;
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight);
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    placeChunk(getTime(orderTimesModel.getStartTime()) + " - " + getTime(orderTimesModel.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, lineHeight);

                    // The duration comes from reparsing the HH:mm strings, so seconds are dropped and
                    // both times fall on the same parsed day. Example: 08:15 to 09:40 gives 5,100,000
                    // ms, which shows as 01:25. The duration is shown only when both start and end are
                    // recorded.
                    Date startDate = new SimpleDateFormat("HH:mm").parse(getTime(orderTimesModel.getStartTime()));
                    Date endDate = new SimpleDateFormat("HH:mm").parse(getTime(orderTimesModel.getEndTime()));
                    long difference = endDate.getTime() - startDate.getTime();

                    // The duration is formatted as HH:mm through the UTC formatter, so the local
                    // offset is not added to the difference.
                    placeChunk(getTimeUTC(difference), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, lineHeight);
                }
                placeChunk(orderTimesModel.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, lineHeight);
            }

            //List PAUSETIME
            orderTimesModelList = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.PAUSETIME);
            // PAUSETIME rows continue straight below the wait rows and follow the same rules for
            // times, duration and note.
            for (OrderTimesModel orderTimesModel : orderTimesModelList) {
                lineHeight -= 4;
                placeChunk("Pause", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight);
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    placeChunk(getTime(orderTimesModel.getStartTime()) + " - " + getTime(orderTimesModel.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, lineHeight);

                    Date startDate = new SimpleDateFormat("HH:mm").parse(getTime(orderTimesModel.getStartTime()));
                    Date endDate = new SimpleDateFormat("HH:mm").parse(getTime(orderTimesModel.getEndTime()));
                    long difference = endDate.getTime() - startDate.getTime();

                    placeChunk(getTimeUTC(difference), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, lineHeight);
                }
                placeChunk(orderTimesModel.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, lineHeight);
            }


            //Bemerkungen Auftrag
            lineHeight = 49;
            // The remarks block is pinned at y 49, with values at x 35.
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, lineHeight);

            //First remark line shares the row of the label
            lineHeight += 4;

            // At most the first two entries are checked. Empty ones take no row but still count
            // toward the limit. For remarks "", "A", "B", only "A" prints, at y 49.
            List<String> remarks = orderModel.getText();
            for (int i = 0; i < remarks.size(); i++) {
                if (!remarks.get(i).isEmpty()) {
                    lineHeight -= 4;
                    placeChunk(remarks.get(i), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, lineHeight);
                }

                // The break after index 1 caps this loop at two entries, whatever the list length.
                if (i == 1) {
                    //2 lines only
                    break;
                }
            }

            //Bemerkungen Chauffeur
            String[] strings = orderModel.getDriverNote().split(Objects.requireNonNull(System.getProperty("line.separator")));
            // Driver note lines continue below the remarks, at most two. Empty lines are not
            // skipped and still use a row, so after one remark at 49 the driver lines fall at 45
            // and 41.
            for (int i = 0; i < strings.length; i++) {
                //Linefeed
                lineHeight -= 4;
                placeChunk(strings[i], Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, lineHeight);

                if (i == 1) {
                    //2 lines only
                    break;
                }
            }

            //Signatures
            lineHeight = 30;
            // Both signature labels sit at y 30, above signature images whose bottom edge is at y
            // 17 and rules at y 16.
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lineHeight); //Unterschrift Chauffeur
            //Show driver signature
            File signatureFile = Order.getSignatureDriver(context, orderModel);
            // The signature is drawn only when its file exists. If BitmapFactory cannot decode the
            // file it returns null, the call below then throws, and the outer catch discards the
            // note.
            if (signatureFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                // The driver signature fits a 72 by 17 box starting at x 45, over the rule that
                // runs from x 10 to x 86.
                placeImage(bitmap, 72, 17, 45, 17);
            }
            placeLine(10, 16, 10 + 76, 16);

            lineHeight = 30;
            // The customer signature half starts at x 121. Its image is placed at x 150 and its
            // rule runs to x 200.
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10 + 111, lineHeight); //Unterschrift Kunde
            //Show signature
            signatureFile = Order.getSignature(context, orderModel);
            // A missing customer signature file leaves only the label and the empty rule.
            if (signatureFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                placeImage(bitmap, 72, 17, 150, 17);
            }
            placeLine(10 + 111, 16, 200, 16);
        } catch (Exception e) {
            // Any failure is logged and the partial file is deleted before null is returned. The
            // finally block still closes the document afterwards.
            XLog.e(context, LogType.ITEXT, e);
            file.delete();
            return null;
        } finally {

            //Close the document
            document.close();
        }
        // Reached only when every step succeeded, after the document has been closed and the file
        // written.
        return file;
    }

    /**
     * Formats in the formatter's normal zone as HH:mm. It is used for ride times, wait and pause
     * ranges, and the reparsing that computes durations.
     */
    private String getTime(long millis) {
        return Helper.getMillisAsFormattedString(millis, "HH:mm");
    }

    /**
     * Used only to render wait and pause durations, which are millisecond differences rather than
     * points in time.
     */
    private String getTimeUTC(long millis) {
        return Helper.getMillisAsFormattedStringUTC(millis, "HH:mm");
    }

    /**
     * A non-embedded Helvetica, or its bold variant, is created with CP1252 encoding on each call.
     * Left alignment starts text at x and right alignment ends it there. saveState and
     * restoreState keep font settings from leaking into later drawing.
     */
    private void placeChunk(String text, int align, boolean bold, int fontSize, int posX, int posY) throws IOException, DocumentException {
        PdfContentByte pdfContentByte = writer.getDirectContent();

        BaseFont baseFont = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.CP1252, false);

        pdfContentByte.saveState();
        pdfContentByte.beginText();
        pdfContentByte.setFontAndSize(baseFont, fontSize);
        pdfContentByte.showTextAligned(align, text, getPoints(posX), getPoints(posY), 0);
        pdfContentByte.endText();
        pdfContentByte.restoreState();
    }

    /**
     * Draws one straight stroke in its own saved graphics state, so the line width setting affects
     * nothing else.
     */
    private void placeLine(int startX, int startY, int endX, int endY) {
        PdfContentByte pdfContentByte = writer.getDirectContent();
        pdfContentByte.saveState();
        pdfContentByte.setLineWidth(DeliveryNoteMesse1000.LINEWIDTH_DEFAULT);
        pdfContentByte.moveTo(getPoints(startX), getPoints(startY));
        pdfContentByte.lineTo(getPoints(endX), getPoints(endY));
        pdfContentByte.stroke();
        pdfContentByte.restoreState();
    }

    /**
     * The drawable must be a BitmapDrawable. Any other kind fails the cast, and a null drawable
     * fails requireNonNull. createPdf catches both and discards the note.
     */
    private void placeImage(int drawableId, int width, int height, int posX, int posY) throws DocumentException, IOException {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        Bitmap bitmap = Objects.requireNonNull(bitmapDrawable).getBitmap();
        placeImage(bitmap, width, height, posX, posY);
    }

    /**
     * The bitmap is encoded as PNG, a lossless format where the quality value has no effect, and
     * handed to iText as bytes. scaleToFit keeps the aspect ratio within the given box, and the
     * position is the image's lower-left corner.
     */
    private void placeImage(Bitmap bitmap, int width, int height, int posX, int posY) throws DocumentException, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Image image = Image.getInstance(byteArray);
        image.scaleToFit(getPoints(width), getPoints(height));
       image.setAbsolutePosition(getPoints(posX), getPoints(posY));
        document.add(image);
    }
}
