/*
 * Builds a one-order delivery note as an A4 PDF with iText, placing every text, rule and image at
 * absolute coordinates instead of using flowing layout. createPdf opens the document and writer
 * and draws a letterhead, the customer and site block, and an order block in a right-hand column.
 * It then draws up to three tables (efforts, rides, skips) read from the local database tables,
 * and ends with a fixed footer holding remarks and the customer signature. The helpers placeChunk,
 * placeLine and placeImage draw through the writer and document fields that createPdf sets, so
 * they only work during a createPdf run. A shared vertical cursor, currentY, moves down through
 * the nextLine methods, which also start a new page when a row would run into the footer zone.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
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
import java.util.List;
import java.util.Objects;

/**
 * Coordinates passed to the helpers are layout units that getPoints from Pdf converts to PDF
 * points; y grows upward from the page bottom, so moving down the page means lowering y.
 */
public class DeliveryNoteAbderhalden1724 extends Pdf {

    private final Context context;
    /**
     * Both are set anew at the start of each createPdf call and are used by every drawing helper.
     */
    private PdfWriter writer;
    private Document document;

    private static final int FONTSIZE_DEFAULT = 10;
    /**
     * Header rows use one point less than body text: 9 instead of 10.
     */
    private static final int FONTSIZE_HEADER = FONTSIZE_DEFAULT - 1;
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    /**
     * Vertical cursor in layout units. It is 270 at the top of each page, lowered by the nextLine
     * methods, and reset to fixed values (250, 205, 53) where a block must start at a set height.
     */
    private int currentY;

    public DeliveryNoteAbderhalden1724(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Moves one text row down, by 4 layout units. nextBigLine moves 6 units, and nextLineWith
     * moves a chosen gap. A row that would cross into the remark area (its rule at 53) continues
     * at the top of a new page; the footer starts below that line and never crosses it.
     */
    private void nextLine() {
        nextLineWith(4);
    }

    private void nextBigLine() {
        nextLineWith(6);
    }

    private void nextLineWith(int spaceBefore) {
        currentY = currentY - spaceBefore;
        // The break fires only on the step that crosses 57, not while the cursor already sits
        // below it, so the footer code, which starts at 53, never triggers a page. Example: at 59,
        // nextLine gives 55, which is below 57 while 59 was not, so a new page starts and the row
        // is drawn at 270 instead; no letterhead is repeated on that page.
        if (currentY < 57 && currentY + spaceBefore >= 57) {
            document.newPage();
            currentY = 270;
        }
    }

    /**
     * Each call creates a new Document with zero margins, since all content is placed at absolute
     * positions. It returns the written file on success, or null after any failure.
     */
    public File createPdf(OrderModel model) {
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // The file is named after the order number, so a second run for the same order writes the
        // same path; FileOutputStream truncates an existing file.
        File file = new File(FileHandler.getDeliveryreceiptDir(context), model.getNr() + ".pdf");
        boolean failed = false;

        try {
            // The writer must exist before document.open and before any placeChunk or placeLine
            // call, since those draw through its direct content.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + model.getNr());

            currentY = 270;
            // The logo's lower-left corner sits at y 270 and the image is scaled to fit a 140 by
            // 18 box, so it reaches up from the starting cursor.
            placeImage(R.drawable.logo_lieferschein_1724, 140, 18, 10, currentY);
            nextBigLine();
            placeChunk("Musterstrasse 1", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 10, currentY);
            placeChunk("Tel.:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 80, currentY);
            placeChunk("+41 (0) 00 000 00 00", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 92, currentY);
            placeChunk("Mail:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 145, currentY);
            placeChunk("transporte@transport.example", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 155, currentY);
            nextLine();
            placeChunk("CH - 0000 Musterort", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 10, currentY);
            placeChunk("Mobile:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 80, currentY);
            placeChunk("+41 (0) 00 000 00 01", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 92, currentY);
            placeChunk("Web:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 145, currentY);
            placeChunk("www.transport.example", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 155, currentY);
            // The smaller 2-unit step puts the rule just under the second address row, at 258.
            nextLineWith(2);
            placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);
            nextBigLine();
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentY);
            placeChunk(String.valueOf(model.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, currentY);
            nextBigLine();
            placeChunk(model.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
            nextLine();
            placeChunk(model.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
            nextLine();
            // The space is added only with a non-empty zip, so an empty zip with place "X" prints
            // "X" alone.
            placeChunk(model.getCustomerZip() + (model.getCustomerZip().isEmpty() ? "" : " ") + model.getCustomerPlace(),
                    Element.ALIGN_LEFT,
                    false,
                    FONTSIZE_DEFAULT,
                    10,
                    currentY);
            nextBigLine();
            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentY);
            placeChunk(model.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, currentY);
            nextBigLine();
            placeChunk(model.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
            nextLine();
            placeChunk(model.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
            nextLine();
            placeChunk(model.getConstructionAreaZip() + (model.getConstructionAreaZip().isEmpty() ? "" : " ") + model.getConstructionAreaPlace(),
                    Element.ALIGN_LEFT,
                    false,
                    FONTSIZE_DEFAULT,
                    10,
                    currentY);
            nextBigLine();

            // This is true when the order has no skip rows; only then are the load and unload
            // addresses printed in the left column.
            boolean isSkipped = new OrderSkipTable(context).getAllFromOrder(model).isEmpty();
            if (isSkipped) {
                placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
                String loadAddress = Helper.getAddress(", ",
                        "",
                        "",
                        model.getLoadName1(),
                        "",
                        model.getLoadStreet(),
                        model.getLoadZip(),
                        model.getLoadPlace(),
                        model.getLoadCountry());
                // Address values start at x 40, beside their labels at x 10.
                placeChunk(loadAddress, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, currentY);
                nextLine();
                placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
                String unloadAddress = Helper.getAddress(", ",
                        "",
                        "",
                        model.getUnloadName1(),
                        "",
                        model.getUnloadStreet(),
                        model.getUnloadZip(),
                        model.getUnloadPlace(),
                        model.getUnloadCountry());
                // By this point the fixed steps above have lowered the cursor from 270 to 208, so
                // this literal matches the row of the unload label.
                placeChunk(unloadAddress, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 208);
            }

            // Order details form a right-hand column starting at x 85, so the cursor jumps back up
            // to 250 instead of continuing below the customer block.
            currentY = 250;

            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, currentY);
            String orderName = model.getNr() + " / " + Order.getTypeText(context, model.getType());
            // With a non-empty skip movement type the text becomes "nr / type (movement)";
            // otherwise it stays "nr / type".
            orderName = model.getSkipMovementType().isEmpty() ? orderName : orderName + " (" + Order.getMovementTypeText(context, model.getSkipMovementType()) + ")";
            placeChunk(orderName, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, currentY);

            nextLine();
            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, currentY);
            String from = Helper.getMillisAsFormattedString(model.getPlannedStartTime(), "dd.MM.yyyy");
            String to = Helper.getMillisAsFormattedString(model.getPlannedEndTime(), "dd.MM.yyyy");
            // Both times are formatted to the day first, so a plan that starts and ends on the
            // same day shows one date, and any other plan shows "from - to".
            placeChunk(from + (from.equals(to) ? "" : " - " + to), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, currentY);

            // An 8-unit gap separates the vehicle rows from the order and date rows.
            nextLineWith(8);
            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, currentY);
            // The label always prints, but the value only for a positive vehicle number. Example:
            // number 7, an empty description and police number "X" give "7 (X)".
            if (model.getVehicleNr() > 0) {
                placeChunk(
                        model.getVehicleNr() +
                                (model.getVehicleDescription().isEmpty() ? "" : ", ") +
                                model.getVehicleDescription() +
                                (model.getVehiclePoliceNr().isEmpty() ? "" : " (" + model.getVehiclePoliceNr() + ")"),
                        Element.ALIGN_LEFT,
                        true,
                        FONTSIZE_DEFAULT,
                        120,
                        currentY);
            }

            nextLine();
            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, currentY);
            // Same rule as for the vehicle: the label always prints, the value only for a positive
            // trailer number.
            if (model.getTrailerNr() > 0) {
                placeChunk(
                        model.getTrailerNr() +
                                (model.getTrailerDescription().isEmpty() ? "" : ", ") +
                                model.getTrailerDescription() +
                                (model.getTrailerPoliceNr().isEmpty() ? "" : " (" + model.getTrailerPoliceNr() + ")"),
                        Element.ALIGN_LEFT,
                        true,
                        FONTSIZE_DEFAULT,
                        120,
                        currentY);
            }

            nextLine();
            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, currentY);
            placeChunk(model.getDriverForename() + " " + model.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, currentY);

            nextLine();

            List<OrderRideModel> rideModel = new OrderRideTable(context).getAllFromOrder(model);
            // Only the first ride's delivery note number is used; an order without rides yields an
            // empty string.
            String ridesNr = rideModel.isEmpty() ? "" : rideModel.get(0).getDeliveryNoteNr();

            // The weighing-slip row shows only when the order type text contains "MU".
            if (model.getType().contains("MU")) {
                nextLine();
                placeChunk("Waagscheine: ", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, currentY);
                placeChunk(
                        ridesNr,
                        Element.ALIGN_LEFT,
                        true,
                        FONTSIZE_DEFAULT,
                        120,
                        currentY);
            }


            // The effort table always starts at the fixed height 205, however much space the
            // blocks above used: rule at 205, column titles at 201, second rule at 199, first row
            // at 195.
            currentY = 205;
            placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);
            nextLine();
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentY);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, currentY);
            placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, currentY);
            // Right alignment makes x 200 the right edge, so the quantity column ends flush with
            // the rules.
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, currentY);
            nextLineWith(2);
            placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);
            List<OrderEffortModel> orderEffortList = new OrderEffortTable(context).get(model);

            nextLine();
            for (OrderEffortModel effort : orderEffortList) {

                placeChunk(String.valueOf(effort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
                // Titles longer than 50 characters are cut to their first 50 and get "..", so a
                // 60-character title prints as 52 characters.
                placeChunk(effort.getTitle().length() > 50 ? effort.getTitle().substring(0, 50) + ".." : effort.getTitle(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                placeChunk(effort.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 160, currentY);
                // Quantities print with three decimals in the app's locale, so 2.5 prints as 2.500
                // or 2,500 depending on the locale's decimal mark.
                placeChunk(String.format(Helper.getLocale(context), "%.3f", effort.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, currentY);

                DumpTable dumpTable = new DumpTable(context);
                // A dump row is added under the effort only when a dump with the effort's dump
                // number is found; a null result skips it.
                DumpModel deponie = dumpTable.get(effort.getDumpNr());

                if (deponie != null) {
                    nextLine();
                    String dumpAddress = "Deponie: " + Helper.getAddress(", ",
                            String.valueOf(deponie.getNr()),
                            "",
                            deponie.getName1(),
                            "",
                            deponie.getStreet(),
                            deponie.getZip(),
                            deponie.getCity(),
                            "");
                    placeChunk(dumpAddress, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                }

                MaterialTypeTable materialTypeTable = new MaterialTypeTable(context);
                // Likewise, the material row appears only when the lookup returns a material type,
                // and its unit is appended in brackets only if non-empty.
                MaterialTypeModel materialType = materialTypeTable.get(effort.getMaterialNr());

                if (materialType != null) {
                    nextLine();
                    String material = "Material: " + materialType.getNr() +
                            ", " + materialType.getDescription() +
                            (materialType.getUnit().isEmpty() ? "" : " (" + materialType.getUnit() + ")");
                    placeChunk(material, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                }

                if (!effort.getAdditionalText().isEmpty()) {
                    nextLine();
                    placeChunk(effort.getAdditionalText(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                }

                if (!effort.getNote().isEmpty()) {
                    // The note is split on the platform line separator, one printed line per part.
                    // If the property were unset, requireNonNull would throw, and the catch block
                    // would discard the note.
                    for (String line : effort.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")))) {
                        nextLine();
                        placeChunk(line, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                    }
                }
                // This closes the effort row, so each effort takes one row plus one row per dump,
                // material, additional text and note line.
                nextLine();
            }

            nextLineWith(8);

            // The ride table is drawn only when the order has rides and its skip count is anything
            // but exactly one, so both zero skips and two or more skips show it.
            if (!rideModel.isEmpty() && new OrderSkipTable(context).getAllFromOrder(model).size() != 1) {
                placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);
                nextLine();
                placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentY);
                placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, currentY);
                placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, currentY);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, currentY);
                nextLineWith(2);
                placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);

                nextLine();
                for (OrderRideModel ride : rideModel) {
                    placeChunk(String.valueOf(ride.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
                    OrderEffortTable orderEffortTable = new OrderEffortTable(context);
                    // The ride's effort is looked up by its server id. When none is found the
                    // description column stays blank, while the number, note number and quantity
                    // still print.
                    OrderEffortModel effort = orderEffortTable.get(ride.getOrderEffortServerId());
                    if (effort != null) {
                        // Here the title limit is 35 characters, tighter than the 50 of the effort
                        // table, since the LS-Nr. column at x 160 follows.
                        String children = effort.getTitle().length() > 35 ? effort.getTitle().substring(0, 35) + ".." : effort.getTitle();
                        placeChunk(children, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                    }
                    placeChunk(ride.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 160, currentY);
                    placeChunk(String.format(Helper.getLocale(context), "%.3f", ride.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, currentY);

                    nextLine();
                    // A non-empty ride note takes its own row under the ride, cut to 35 characters
                    // plus "..".
                    if (!ride.getNote().isEmpty()) {
                        String noteLine = ride.getNote().length() > 35 ? ride.getNote().substring(0, 35) + ".." : ride.getNote();
                        placeChunk(noteLine, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                        nextLine();
                    }
                }
            }

            nextLine();
            List<OrderSkipModel> skipModel = new OrderSkipTable(context).getAllFromOrder(model);
            if (!skipModel.isEmpty()) {
                placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);
                nextLine();
                placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentY);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, currentY);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, currentY);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, currentY);
                nextLineWith(2);
                placeLine(LINEWIDTH_DEFAULT, 10, currentY, 200, currentY);
                nextLine();
                for (OrderSkipModel skip : skipModel) {
                    // The second skip number takes precedence whenever it is non-empty; the first
                    // is the fallback.
                    String nr = skip.getSkip2Nr().isEmpty() ? skip.getSkipNr() : skip.getSkip2Nr();
                    placeChunk(nr, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentY);
                    placeChunk(skip.getSkipDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentY);
                    placeChunk(skip.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, currentY);
                    placeChunk(Helper.floatToString(skip.getSkipVolume(), 3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, currentY);

                    // The dump and material rows come from fields stored on the skip itself and
                    // show only for numbers above zero. They are indented to x 25, five units left
                    // of the effort table's sub-rows.
                    if (skip.getDumpNr() > 0) {
                        nextLine();
                        String dumpAddress = "Deponie: " + Helper.getAddress(", ",
                                String.valueOf(skip.getDumpNr()),
                                "",
                                skip.getDumpName1(),
                                "",
                                skip.getDumpStreet(),
                                skip.getDumpZip(),
                                skip.getDumpCity(),
                                "");
                        placeChunk(dumpAddress, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, currentY);
                    }

                    if (skip.getMaterialNr() > 0) {
                        nextLine();
                        String material = "Material: " + skip.getMaterialNr() +
                                ", " + skip.getMaterialDescription() +
                                (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")");
                        placeChunk(material, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, currentY);
                    }
                    nextLine();
                }
            }

            // The footer uses fixed positions that do not depend on currentY, so it is drawn at
            // the same place of the last page however long the tables above were.
            placeLine(LINEWIDTH_DEFAULT, 10, 53, 200, 53);
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 49);

            // Setting the cursor to the footer rule makes the first nextLine land on 49, the same
            // row as the label, with the text starting at x 35. From below 57 these steps never
            // start a new page.
            currentY = 53;
            List<String> text = model.getText();
            // only the first two text lines fit into the remark area
            for (int i = 0; i < text.size(); i++) {
                // Empty entries print nothing and do not move the cursor, yet they still count
                // towards the limit: for entries "", "A", "B" only "A" is printed, at 49.
                if (!text.get(i).isEmpty()) {
                    nextLine();
                    placeChunk(text.get(i), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, currentY);
                }
                if (i == 1) break;
            }

            // The signature block sits at fixed heights: the label at 30, the image fitted into a
            // 72 by 17 box with its lower-left corner at (150, 17), a rule at 16 just below, and
            // the complaint notice at 9.
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            File signatureFile = Order.getSignature(context, model);
            // Without a signature file the label and rule still print, leaving the space above the
            // rule empty.
            if (signatureFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile returns null for an unreadable image. compress then throws, and the
                // catch block discards the note.
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                placeImage(bitmap, 72, 17, 150, 17);
            }

            placeLine(LINEWIDTH_DEFAULT, 121, 16, 200, 16);
            placeChunk("Reklamationen sind innert 5 Tagen anzubringen", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 9);

        } catch (Exception e) {
            // This catches every exception from the drawing steps, including runtime ones thrown
            // by the helpers, so any failure ends in the null return below.
            XLog.e(context, LogType.ITEXT, e);
            failed = true;
        } finally {
            // Closing runs on success and failure alike, which writes out the finished pages when
            // no step failed.
            document.close();
        }

        if (failed) {
            // The partial file is deleted, and null tells the caller that no note was produced.
            file.delete();
            return null;
        }
        return file;
    }


    /**
     * Draws one line of text anchored at (x, y) in layout units: with ALIGN_LEFT the text starts
     * at x, with ALIGN_RIGHT it ends there. The font is created on every call, Helvetica or
     * Helvetica-Bold in Cp1252 and not embedded, and saveState/restoreState keep the font setting
     * from carrying into later drawing.
     */
    private void placeChunk(
            String text, int textAlign, boolean bold, int fontSize, int x, int y) throws IOException, DocumentException {

        PdfContentByte cb = writer.getDirectContent();
        BaseFont base = BaseFont.createFont(
                bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, "Cp1252", false);

        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(base, fontSize);
        cb.showTextAligned(textAlign, text, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Strokes a straight line between two layout-unit points; the saved state confines the line
     * width to this one stroke.
     */
    private void placeLine(float lineWidth, int fromX, int fromY, int toX, int toY) {

        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(lineWidth);
        cb.moveTo(getPoints(fromX), getPoints(fromY));
        cb.lineTo(getPoints(toX), getPoints(toY));
        cb.stroke();
        cb.restoreState();
    }

    /**
     * Loads a drawable resource and hands its bitmap to the Bitmap overload. A missing resource
     * makes requireNonNull throw, and a drawable that is not a BitmapDrawable fails the cast; both
     * end createPdf with null.
     */
    private void placeImage(int imageId, int fitWidth, int fitHeight, int x, int y) throws DocumentException, IOException {

        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), imageId, null);
        Bitmap bitmap = ((BitmapDrawable) Objects.requireNonNull(drawable)).getBitmap();

        placeImage(bitmap, fitWidth, fitHeight, x, y);
    }

    /**
     * Re-encodes the bitmap as PNG bytes, since iText's Image.getInstance reads encoded image
     * data. It then scales the image to fit the box while keeping its aspect ratio and sets its
     * lower-left corner at (x, y).
     */
    private void placeImage(Bitmap bitmap, int fitWidth, int fitHeight, int x, int y) throws DocumentException, IOException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(getPoints(fitWidth), getPoints(fitHeight));
        image.setAbsolutePosition(getPoints(x), getPoints(y));
        document.add(image);
    }
}
