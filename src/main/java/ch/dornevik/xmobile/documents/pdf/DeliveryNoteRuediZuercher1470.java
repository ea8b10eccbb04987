/*
 * Builds a one-page A4 delivery note for a single order by drawing each text, line and image at
 * absolute positions on the writer's direct content. createPdf opens the document and then draws,
 * from top to bottom, the header, the customer and site block, the effort table, the ride table, a
 * totals block that depends on the order type, the driver note and the signature area. It reads
 * the rows from the effort, ride and times tables. The helpers placeChunk, placeLine and
 * placeImage do all the drawing and depend on the document and writer fields that createPdf sets
 * first. Y values grow from the page bottom upwards, so yPos falls as rows are added.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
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
import java.util.List;
import java.util.Objects;

public class DeliveryNoteRuediZuercher1470 extends Pdf {
    /**
     * Point size for body text and table rows; ride rows use one point less.
     */
    private static final int FONTSIZE_DEFAULT = 12;
    /**
     * Point size for the company lines next to the logo.
     */
    private static final int FONTSIZE_HEADER = 8;
    /**
     * Stroke width applied to every line drawn by placeLine.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    /**
     * Both fields are assigned at the start of createPdf and read by every helper, so the helpers
     * only work during a createPdf call.
     */
    private Document document;
    private PdfWriter writer;

    private final Context context;

    /**
     * Keeps the context for string and drawable resources, the output and signature directories,
     * and the table classes.
     */
    public DeliveryNoteRuediZuercher1470(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public File createPdf(OrderModel order) {
        // Zero margins on all four sides; all content is positioned absolutely, so margins would
        // only affect flowing content.
        document = new Document(PageSize.A4, 0, 0, 0, 0);
        // The file is named after the order number in the delivery receipt directory, so creating
        // the same order again overwrites the earlier file through FileOutputStream.
        File pdf = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");
        try {
            // The writer must be bound to the document before open(), and it supplies the direct
            // content that all helpers draw on.
            this.writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
            document.open();

            //META DATA
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            //HEADER
            placeImage(R.drawable.logo_lieferschein_1470, 30, 15, 10, 274);
            placeChunk("Beispiel Transporte AG", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 48, 279);
            placeChunk("Musterweg 1, 0000 Musterort", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 48, 274);
            placeChunk("T 000 000 00 00", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 98, 279);
            //--------------------------------------------------------------------------------------
            //LINE
            placeLine(10, 272, 200, 272);
            //----------------------------------------------------------------------------------

            placeChunk("Kunde:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 265);
            // Customer name, street, zip and place are joined by Helper.getAddress with ", " as
            // separator and placed to the right of the bold label at x 42.
            placeChunk(Helper.getAddress(", ", "", "", order.getCustomerName1(), "", order.getCustomerStreet(), order.getCustomerZip(), order.getCustomerPlace(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 265);
            placeChunk("Baustellenbez.:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 260);
            placeChunk("Baustellennr.:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 255);
            placeChunk(order.getConstructionAreaNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 255);
            placeChunk("Strasse:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 250);
            placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 250);
            placeChunk("Bst.-Ort:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 245);
            placeChunk(order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 245);
            placeChunk("Ladeort:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 240);
            placeChunk(order.getDumpName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 240);
            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 235);
            placeChunk(order.getVehicleType() + ", " + order.getVehicleNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 235);

            // The initial value 250 matches the y of the "Datum:" label, so the date value lines
            // up with it. Start and end times then follow 5 units lower each, at 245 and 240.
            int yPos = 250;
            // The material row at y 230 is printed only for order types "s" or "k", compared
            // case-insensitively.
            if (order.getType().equalsIgnoreCase("s") || order.getType().equalsIgnoreCase("k")) {
                placeChunk("Material:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 230);
                placeChunk(order.getMaterialDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 42, 230);
            }

            //--------------Right Side-------------
            placeChunk("Auftragsnr.:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 111, 255);
            // Right-hand block: labels start at x 111 and values at x 145.
            placeChunk(String.valueOf(order.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 145, 255);
            placeChunk("Datum:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 111, 250);

            String startDate = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String endDate = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");

            // A range is shown only when the two formatted dates differ and the end date text does
            // not contain "1960". Otherwise only the start date is printed. Equal start and end
            // days therefore produce a single date.
            if (!startDate.equals(endDate) && !endDate.contains("1960")) {
                placeChunk(startDate + " - " + endDate, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 145, yPos);
            } else {
                placeChunk(startDate, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 145, yPos);
            }
            yPos -= 5;
            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 111, yPos);
            // Times of 0 or less leave the value empty and only the label is printed.
            if (order.getActualStartTime() > 0) {
                placeChunk(getTime(order.getActualStartTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 145, yPos);
            }
            yPos -= 5;
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 111, yPos);
            if (order.getActualEndTime() > 0) {
                placeChunk(getTime(order.getActualEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 145, yPos);
            }
            //--------------Line---------------------------------------------------------------------------------
            placeLine(10, 219, 200, 219);
            //----------------------------------------------------------------------------------
            yPos = 214;

            //HEADER
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
            // Column x positions 10, 110, 165 and 200 are reused by the effort rows below. "Menge"
            // is right-aligned, so its text ends at x 200.
            placeChunk("L-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 110, yPos);
            placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 165, yPos);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, yPos);
            //--------------Line---------------------------------------------------------------------------------
            placeLine(10, 211, 200, 211);
            //----------------------------------------------------------------------------------
            yPos = 207;

            // Each effort takes one 5-unit row starting at y 207, plus a further 5 units for each
            // additional-text line. Two efforts, one with two text lines, end at 207 - 5 - 5 - 5 -
            // 5 = 187. The closing line at 165 is drawn at a fixed height that does not depend on
            // yPos.
            OrderEffortTable orderEffortTable = new OrderEffortTable(context);
            for (OrderEffortModel orderEffort : orderEffortTable.get(order)) {
                placeChunk(orderEffort.getTitle(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yPos);
                placeChunk(String.valueOf(orderEffort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 110, yPos);
                placeChunk(orderEffort.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 165, yPos);
                // "%.3f" always prints three decimals, using the default locale's separator. For
                // example, 2.5 becomes 2.500 with a dot separator.
                placeChunk(String.format("%.3f", orderEffort.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, yPos);
                if (!orderEffort.getAdditionalText().isEmpty()) {
                    // Additional text is split on CRLF. Each part is indented with "  - " and
                    // drawn one row lower than the previous one.
                    for (String additionalText : orderEffort.getAdditionalText().split("\r\n")) {
                        yPos -= 5;
                        placeChunk("  - " + additionalText, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, yPos);
                    }
                }
                yPos -= 5;
            }

            //--------------Line---------------------------------------------------------------------------------
            placeLine(10, 165, 200, 165);
            //----------------------------------------------------------------------------------
            yPos = 160;

            placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
            // The unload and wait column headers appear only for type "k", matching the per-ride
            // values printed below.
            if (order.getType().equalsIgnoreCase("k")) {
                placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, yPos);
                placeChunk("Wartezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, yPos);
            }
            placeChunk("Lieferschein", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 80, yPos);
            placeChunk("Bemerkung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 115, yPos);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, yPos);

            //--------------Line---------------------------------------------------------------------------------
            placeLine(10, 157, 200, 157);
            //----------------------------------------------------------------------------------
            yPos = 153;

            // Ride rows start at y 153 and step down by 4 units in an 11-point font. That is
            // tighter than the 5-unit effort rows.
            OrderRideTable orderRideTable = new OrderRideTable(context);
            for (OrderRideModel orderRide : orderRideTable.getAllFromOrder(order)) {
                placeChunk(String.valueOf(orderRide.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 10, yPos);
                // A new OrderTimesTable is created for each ride, and the times are queried by
                // order, time type and ride number.
                OrderTimesTable orderTimesTable = new OrderTimesTable(context);
                List<OrderTimesModel> unloadTimes = orderTimesTable.getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, orderRide.getNr());
                // Per-ride unload and wait hours are printed only for type "k" when the ride has
                // at least one unload entry. A ride with wait times but no unload time shows
                // neither column.
                if (!unloadTimes.isEmpty() && order.getType().equalsIgnoreCase("k")) {
                    placeChunk(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(unloadTimes)) + " Std", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 30, yPos);
                    List<OrderTimesModel> waitTimes = orderTimesTable.getAllFromOrder(order, TimeTypeOrder.WAITTIME, orderRide.getNr());
                    placeChunk(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(waitTimes)) + " Std", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 55, yPos);
                }
                placeChunk(orderRide.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 80, yPos);
                placeChunk(orderRide.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 115, yPos);
                placeChunk(String.format("%.3f", orderRide.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, yPos);
                yPos -= 4;
            }

            // The "r" and "k" blocks both start at y 90. Because both test the same type string,
            // at most one of them is drawn.
            yPos = 90;
            if (order.getType().equalsIgnoreCase("r")) {
                //--------------Line---------------------------------------------------------------------------------
                placeLine(10, yPos, 200, yPos);
                //----------------------------------------------------------------------------------
                yPos -= 5;
                placeChunk("Regiearbeit:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
                // Pause entries for the whole order. They are subtracted from the worked span here
                // and shown again as the "Pause:" total below.
                List<OrderTimesModel> pauseTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
                // A temporary times entry spanning actual start to actual end, so the same minute
                // helper can measure the whole order.
                OrderTimesModel orderTimesModel = new OrderTimesModel();
                orderTimesModel.setStartTime(order.getActualStartTime());
                orderTimesModel.setEndTime(order.getActualEndTime());
                // Net minutes equal the span minus the pauses. For example, a 480-minute span with
                // 30 minutes of pause gives 450. A result of zero or below is printed as 0, which
                // also covers unset times or pauses longer than the span.
                int minutes = Helper.getMinutesFromOrderTimes(orderTimesModel) - Helper.getMinutesFromOrderTimes(pauseTimes);
                placeChunk(Helper.getMinutesAsHoursDecimal(minutes <= 0 ? 0 : minutes) + " Std", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 60, yPos);
                yPos -= 5;
                placeChunk("Arbeitszeit:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
                placeChunk(Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm") + " - " + Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 60, yPos);
                yPos -= 5;
                placeChunk("Total LSVA:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
                OrderEffortTable effortTable = new OrderEffortTable(context);
                int kmTotal = 0;
                // Only efforts numbered 1005 or 1006 are summed. Each quantity is truncated to int
                // before adding, so 12.7 and 3.9 give 12 + 3 = 15 km.
                for (OrderEffortModel orderEffort : effortTable.get(order)) {
                    if (orderEffort.getNr() == 1005 || orderEffort.getNr() == 1006) {
                        kmTotal += (int) orderEffort.getQuantity();
                    }
                }
                placeChunk(kmTotal + " km", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 60, yPos);
                yPos -= 5;
                placeChunk("Pause:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
                placeChunk(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(pauseTimes)) + " Std", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 60, yPos);
            }
            yPos = 90;
            if (order.getType().equalsIgnoreCase("k")) {
                //--------------Line---------------------------------------------------------------------------------
                placeLine(10, yPos, 200, yPos);
                //----------------------------------------------------------------------------------
                yPos -= 5;
                placeChunk("Total Abladezeit:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
                // Totals over all rides. Unlike the per-ride query, these calls pass no ride
                // number.
                List<OrderTimesModel> unloadTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME);
                placeChunk(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(unloadTimes)) + " Std", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 60, yPos);
                yPos -= 5;
                placeChunk("Total Wartezeit:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, yPos);
                List<OrderTimesModel> waitTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
                placeChunk(Helper.getMinutesAsHoursDecimal(Helper.getMinutesFromOrderTimes(waitTimes)) + " Std", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 60, yPos);
            }
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 45);
            // The driver note is wrapped inside a column box between x 40 and 200 and y 36 and 49,
            // with 12-point leading. go() writes only as much text as fits in that box.
            PdfContentByte cb = writer.getDirectContent();
            ColumnText ct = new ColumnText(cb);
            ct.setSimpleColumn(new Phrase(order.getDriverNote()), getPoints(40), getPoints(49), getPoints(200), getPoints(36), 12, Element.ALIGN_LEFT);
            ct.go();

            // The driver signature block on the left has a label at y 30, a line at y 20 and the
            // driver's name at y 7.
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 30);
            //--------------Line---------------------------------------------------------------------------------
            placeLine(10, 20, 86, 20);
            //----------------------------------------------------------------------------------
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 7);

            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            // The customer signature is a PNG in the signatures directory named after the order
            // number. When no such file exists, only the label and the line are drawn.
            File signatureFile = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
            if (signatureFile.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), bmOptions);
                // The bitmap is scaled to fit a 72 by 17 box with its lower-left corner at x 150,
                // y 17, so it sits just below the signature line at y 20.
                placeImage(bitmap, 72, 17, 150, 17);
            }
            //--------------Line---------------------------------------------------------------------------------
            placeLine(121, 20, 200, 20);
            //----------------------------------------------------------------------------------

        } catch (Exception e) {
            // Any failure is logged, the incomplete file is deleted and null is returned.
            XLog.e(context, LogType.ITEXT, e);
            pdf.delete();
            return null;
        } finally {
            // Runs after either return, so the document is closed on success and after the partial
            // file has been deleted.
            document.close();
        }
        return pdf;
    }

    /**
     * Formats epoch milliseconds as hours and minutes, used for the actual start and end time
     * values.
     */
    private String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * A base font is created on every call: Helvetica or Helvetica-Bold, WinAnsi encoded and not
     * embedded. The x and y values are converted with getPoints. The alignment is relative to x,
     * so ALIGN_RIGHT makes the text end at x. Text rotation is 0.
     */
    private void placeChunk(String text, int align, boolean bold, int fontsize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont((bold ? "Helvetica-Bold" : "Helvetica"), BaseFont.WINANSI, false);
        // Saving and restoring the graphics state keeps the font settings from leaking into later
        // drawing on the shared direct content.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontsize);
        cb.showTextAligned(align, text, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Strokes a single straight segment between the two converted points at LINEWIDTH_DEFAULT.
     * Every separator in createPdf uses this with y1 equal to y2.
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
     * The drawable must be a BitmapDrawable. A null result fails requireNonNull, and another
     * drawable type fails the cast. Both exceptions reach the catch in createPdf.
     */
    private void placeImage(int id, int width, int height, int x, int y) throws DocumentException, IOException {
        Drawable d = ResourcesCompat.getDrawable(context.getResources(), id, null);

        BitmapDrawable bitDw = ((BitmapDrawable) Objects.requireNonNull(d));
        Bitmap bitmap = bitDw.getBitmap();

        placeImage(bitmap, width, height, x, y);
    }

    /**
     * The bitmap is re-encoded as PNG, whose quality argument is ignored because the format is
     * lossless, and then turned into an iText Image. scaleToFit keeps the aspect ratio within the
     * converted width and height. The absolute position sets the lower-left corner, so
     * document.add places the image there and not in the flow.
     */
    private void placeImage(Bitmap bitmap, int width, int height, int x, int y) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());

        image.scaleToFit(getPoints(width), getPoints(height));
        image.setAbsolutePosition(getPoints(x), getPoints(y));

        document.add(image);
    }
}
