/*
 * Renders one order as a delivery note PDF in the delivery-receipt directory, with the order
 * number as the file name. createPdf opens an iText document and writer and stores them in the
 * fields that placeChunk, placeLine and placeImage draw through, so those helpers only work while
 * createPdf has the document open. The header, order details, one row per ride and a totals row
 * are drawn in that order, and load/unload minutes and ride quantities are summed along the way.
 * Any exception stops drawing, the file is deleted and null is returned instead of the file.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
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
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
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

import static ch.dornevik.xmobile.module.log.enums.LogType.ITEXT;
import static ch.dornevik.xmobile.module.order.enums.TimeTypeOrder.LOADTIME;
import static ch.dornevik.xmobile.module.order.enums.TimeTypeOrder.UNLOADTIME;
import static java.util.Objects.requireNonNull;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;

/**
 * Builds an A4 delivery note by drawing text, lines and a logo at absolute positions. The
 * y values count up from the bottom of the page, so smaller y means lower on the page.
 */
public class DeliveryNoteEckert1947 extends Pdf {

    private final Context context;
    /**
     * Size in points, as taken by setFontAndSize; every text chunk uses it.
     */
    private final static int FONTSIZE_DEFAULT = 12;
    /**
     * Stroke width for every separator line drawn by placeLine.
     */
    private final static float LINEWIDTH_DEFAULT = 0.5f;
    /**
     * Assigned in createPdf; placeChunk and placeLine read its direct content, so they must not
     * run before createPdf sets it.
     */
    private PdfWriter writer;
    /**
     * Replaced on each createPdf call; placeImage adds images to it.
     */
    private Document document;

    /***************** PUBLIC METHODS *****************/
    /**
     * Constructor
     */
    public DeliveryNoteEckert1947(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * create pdf with delivery data
     * @param orderM OrderModel
     * @return File pdf file location, or null if the pdf could not be written
     */
    public File createPdf(OrderModel orderM) {

        //document
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        //file
        File file = new File(FileHandler.getDeliveryreceiptDir(context), orderM.getNr() + ".pdf");
        // Set only in the catch block, so the file is deleted after the finally block has closed
        // the document rather than while it is still being written.
        boolean failed = false;

        try {
            // Binds the writer to the document; the helpers later draw on this writer's direct
            // content at absolute positions.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // The document must be open before anything is drawn or added.
            document.open();

            addMetaData(document, context.getString(R.string.order) + " " + orderM.getNr());

            //add logo and address
            placeImage(R.drawable.logo_lieferschein_1947, 50, 20, 10, 274);
            // The sender block has two columns, at x 70 and x 145, with four rows each, 5 units
            // apart from 288 down to 273, beside the logo.
            placeChunk("Muster Transport AG", Font.NORMAL, true, 70, 288);
            placeChunk("Musterstrasse 1", Font.NORMAL, true, 70, 283);
            placeChunk("0000 Musterstadt", Font.NORMAL, true, 70, 278);
            placeChunk("www.muster-transport.example", Font.NORMAL, true, 70, 273);
            placeChunk("TDispo 000 000 00 01", Font.NORMAL, true, 145, 288);
            placeChunk("TBüro  000 000 00 02", Font.NORMAL, true, 145, 283);
            placeChunk("FBüro  000 000 00 03", Font.NORMAL, true, 145, 278);
            placeChunk("info@muster-transport.example", Font.NORMAL, true, 145, 273);

            //add order data
            placeChunk("Auftrag:", Font.NORMAL, true, 10, 260);
            // Order number and the planned start date share one row at y 260 with the vehicle.
            placeChunk(String.valueOf(orderM.getNr()), Font.NORMAL, false, 28, 260);
            placeChunk("vom:", Font.NORMAL, false, 52, 260);
            placeChunk(Helper.getMillisAsFormattedString(orderM.getPlannedStartTime(), "dd.MM.yyyy"), Font.NORMAL, true, 63, 260);
            placeChunk("Fz:", Font.NORMAL, true, 100, 260);
            placeChunk(orderM.getVehicleNr() + " " + orderM.getVehicleDescription(), Font.NORMAL, false, 110, 260);

            // Start and end y are equal, so the separator is horizontal.
            placeLine(258, 258);
            placeChunk("Kunde:", Font.NORMAL, true, 10, 250);
            // An empty string is passed for name2, so no trailing part is added to the customer
            // address.
            placeChunk(getAddress(orderM.getCustomerName1(), orderM.getCustomerStreet(), orderM.getCustomerZip(), orderM.getCustomerPlace(), ""), Font.NORMAL, false, 42, 250);
            placeChunk("Baustelle:", Font.NORMAL, true, 10, 245);
            placeChunk(orderM.getConstructionAreaDescription(), Font.NORMAL, false, 42, 245);
            placeChunk("Besteller:", Font.NORMAL, true, 10, 240);
            placeChunk(orderM.getPurchaser1947(), Font.NORMAL, false, 42, 240);
            // Exactly one of three rows is drawn at y 235: the dump when its number is positive,
            // otherwise the load address if one exists, otherwise the unload address.
            if(orderM.getDumpNr() > 0) {
                placeChunk("Deponie:", Font.NORMAL, true, 10, 235);
                placeChunk(Helper.getAddress(", ", "", orderM.getDumpDescription(), orderM.getDumpName1(), orderM.getDumpName2(), orderM.getDumpStreet(), orderM.getDumpZip(), orderM.getDumpPlace(), ""), Font.NORMAL, false, 42, 235);
            } else if(orderM.isLoadAddressExists()) {
                placeChunk("Aufladeort:", Font.NORMAL, true, 10, 235);
                placeChunk(Helper.getAddress(", ", "", "", orderM.getLoadName1(), "", orderM.getLoadStreet(), orderM.getLoadZip(), orderM.getLoadPlace(), ""), Font.NORMAL, false, 42, 235);
            } else {
                placeChunk("Abladeort:", Font.NORMAL, true, 10, 235);
                placeChunk(Helper.getAddress(", ", "", "", orderM.getUnloadName1(), "", orderM.getUnloadStreet(), orderM.getUnloadZip(), orderM.getUnloadPlace(), ""), Font.NORMAL, false, 42, 235);
            }
            // The material row is skipped when the description is empty; a null description would
            // throw here and fail the whole PDF.
            if(!orderM.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", Font.NORMAL, true, 10, 230);
                placeChunk(orderM.getMaterialDescription(), Font.NORMAL, false, 42, 230);
            }
            placeChunk("Leistung:", Font.NORMAL, true, 10, 225);
            List<OrderEffortModel> orderEffortListDB = new OrderEffortTable(context).get(orderM);
            // At most the first two effort entries are printed, at y 225 and 220; any further
            // entries do not appear on the note.
            if(!orderEffortListDB.isEmpty()) {
                placeChunk(orderEffortListDB.get(0).getQuantity() + " " + orderEffortListDB.get(0).getUnit() + " " + orderEffortListDB.get(0).getTitle(), Font.NORMAL, false, 42, 225);
            }
            if(orderEffortListDB.size() > 1) {
                placeChunk(orderEffortListDB.get(1).getQuantity() + " " + orderEffortListDB.get(1).getUnit() + " " + orderEffortListDB.get(1).getTitle(), Font.NORMAL, false, 42, 220);
            }
            placeChunk("Bemerkung:", Font.NORMAL, true, 10, 215);
            placeChunk(orderM.getDriverNote(), Font.NORMAL, false, 42, 215);
            placeLine(210, 210);

            //add rides
            placeChunk("Fuhren:", Font.NORMAL, true, 10, 205);
            placeChunk("Ladezeit", Font.NORMAL, true, 30, 205);
            placeChunk("Abladezeit", Font.NORMAL, true, 65, 205);
            placeChunk("Lieferschein", Font.NORMAL, true, 105, 205);
            // Right-aligned at x 200 like the quantities below, so the column lines up; the unit
            // is added in parentheses only when present, for example "Menge (t)".
            placeChunk("Menge" + (orderM.getMaterialUnit().isEmpty() ? "" : " (" + orderM.getMaterialUnit() + ")"), Element.ALIGN_RIGHT, true, 200, 205);

            // Each ride row is drawn 5 units below the previous one, starting at 200. Rows that
            // would reach the total line continue on a new page, again starting at 200.
            int y = 200;
            // Sum of all ride quantities, printed in the total row with three decimals.
            float totalQuantity = 0;
            long totalTime = 0; // in minutes
            // With rows at 200, 195, … 55, each page holds 30 rides; the 31st finds y at 50 and
            // starts a new page.
            for(OrderRideModel orderRideM : new OrderRideTable(context).getAllFromOrder(orderM)) {

                if (y <= 50) {
                    document.newPage();
                    y = 200;
                }

                //times
                List<OrderTimesModel> loadTimeListDB = new OrderTimesTable(context).getAllFromOrder(orderM, LOADTIME, orderRideM.getNr());
                // Only the first load-time entry of the ride is used.
                if(!loadTimeListDB.isEmpty()) {
                    long startTime = loadTimeListDB.get(0).getStartTime();
                    long endTime = loadTimeListDB.get(0).getEndTime();
                    // A missing start gives " - 10:15" and a missing end gives "09:40 - ", so the
                    // column still shows a range.
                    String timeString = (startTime > 0 ? getTime(startTime) : "") + " - ";
                    if (endTime > 0) timeString += getTime(endTime);
                    placeChunk(timeString, Font.NORMAL, false, 30, y);
                    // Counted only when both ends exist. Both times are truncated to whole seconds
                    // before the minute difference is rounded: 08:00:00.900 to 08:30:29.100 gives
                    // 1829 s, 30.48 min, so 30 is added.
                    if (startTime > 0 && endTime > 0) totalTime += Math.round(((endTime / 1000) * 1000 - (startTime / 1000) * 1000) / 1000f / 60f);
                }
                // Looked up the same way as load times, but with the unload type, and printed in
                // the column at x 65.
                List<OrderTimesModel> unloadTimeListDB = new OrderTimesTable(context).getAllFromOrder(orderM, UNLOADTIME, orderRideM.getNr());
                if(!unloadTimeListDB.isEmpty()) {
                    long startTime = unloadTimeListDB.get(0).getStartTime();
                    long endTime = unloadTimeListDB.get(0).getEndTime();
                    String timeString = (startTime > 0 ? getTime(startTime) : "") + " - ";
                    if (endTime > 0) timeString += getTime(endTime);
                    placeChunk(timeString, Font.NORMAL, false, 65, y);
                    // Unload minutes go into the same total as load minutes, so the total time is
                    // the sum of both.
                    if (startTime > 0 && endTime > 0) totalTime += Math.round(((endTime / 1000) * 1000 - (startTime / 1000) * 1000) / 1000f / 60f);
                }

                //lieferschein
                placeChunk(orderRideM.getDeliveryNoteNr(), Font.NORMAL,false, 105, y);

                //quantity
                placeChunk(String.format("%.3f", orderRideM.getQuantity()), Element.ALIGN_RIGHT, false, 200, y);
                // Summed as a float, so the total can differ slightly from the sum of the rounded
                // values printed per row.
                totalQuantity += orderRideM.getQuantity();

                //add line space
                y -= 5;
            }

            //total
            placeLine(50, 50);
            // The total row sits at y 43, between the lines at 50 and 40, on the page that holds
            // the last ride.
            placeChunk("Total", Font.NORMAL, true, 10, 43);
            placeChunk(getTotalTimeAsString(totalTime), Font.NORMAL, false, 65, 43);
            placeChunk(String.format("%.3f", totalQuantity), Element.ALIGN_RIGHT, false, 200, 43);

            placeLine(40, 40);

        } catch (Exception e) {
            // Any failure is logged, the incomplete file is removed and null is returned.
            XLog.e(context, ITEXT, e);
            // Catches failures from both the drawing helpers and the database lookups, for example
            // a missing logo drawable.
            failed = true;
        } finally {
            // Runs whether drawing succeeded or not, so the document is always closed before the
            // result is decided.
            document.close();
        }

        if (failed) {
            // Removes the partly written file so callers never get a broken PDF, only null.
            file.delete();
            return null;
        }
        return file;
    }

    /***************** PRIVATE METHODS *****************/
    /**
     * get time as string
     * @param time time in minutes
     * @return String
     */
    private String getTotalTimeAsString(long time) {
        // Minutes are zero-padded to two digits. For example, 125 minutes gives "2:05".
        return String.format("%d:%02d",
                MINUTES.toHours(time),
                MINUTES.toMinutes(time) - HOURS.toMinutes(MINUTES.toHours(time)));
    }

    /**
     * Build formatted address
     * @param name1 name1
     * @param street street
     * @param zip zip
     * @param place place
     * @param name2 name2
     * @return String. Address
     */
    private String getAddress(String name1, String street, String zip, String place, String name2) {

        // Concatenating with "" makes a null name1 appear as the text "null" instead of throwing.
        // Each separator below is added only when both sides are non-empty, but every part is
        // appended. For example, "A", "", "8000", "Z", "" gives "A, 8000 Z".
        String address = "" + name1;
        if(!address.isEmpty() && !street.isEmpty()) address += ", "; address += street;
        if(!address.isEmpty() && !zip.isEmpty()) address += ", "; address += zip;
        // A zip is followed by a space before the place, otherwise a comma is used; when the
        // address so far is empty, the place is appended alone.
        if(!address.isEmpty() && !place.isEmpty()) address += (zip.isEmpty() ? ", " : " ") + place; else address += place;
        if(!address.isEmpty() && !name2.isEmpty()) address += ", "; address += name2;

        return address;
    }

    /**
     * Get time from Long as string. According date pattern
     * @param time time
     * @return String
     */
    private String getTime(long time) {

        // Hours and minutes only; the date is shown separately in the header.
        String pattern = "HH:mm";
        return Helper.getMillisAsFormattedString(time, pattern);
    }

    /**
     * Place a chunk of text
     * @param content String
     * @param alignment Int
     * @param bold Boolean
     * @param x Int
     * @param y Int
     * @throws IOException Exception
     * @throws DocumentException Exception
     */
    private void placeChunk(String content, int alignment, boolean bold, int x, int y) throws IOException, DocumentException {

        // The font is created again on every call, so each chunk is independent of the previous
        // one.
        PdfContentByte cb = writer.getDirectContent();
        // CP1252 covers characters such as "ü" in the header; the font is not embedded, so the
        // viewer supplies Helvetica.
        BaseFont font = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);

        // Saving and restoring the state keeps the font setting from carrying over into later
        // drawing.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(font, FONTSIZE_DEFAULT);
        // The alignment decides whether x is the left or right edge of the text; rotation 0 keeps
        // text horizontal.
        cb.showTextAligned(alignment, content, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Place a line
     * @param startY Int
     * @param endY Int
     */
    private void placeLine(int startY, int endY) {

        // Drawn straight onto the page content, outside the document's flowing text.
        PdfContentByte cb = writer.getDirectContent();

        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        // Every line spans x 10 to 200, the same width as the label column on the left and the
        // right-aligned quantity edge.
        cb.moveTo(getPoints(10), getPoints(startY));
        cb.lineTo(getPoints(200), getPoints(endY));
        cb.stroke();
        cb.restoreState();
    }

    /**
     * Place an image
     * @param drawableId Int
     * @param width Int
     * @param height Int
     * @param x Int
     * @param y Int
     * @throws DocumentException Exception
     * @throws IOException Exception
     */
    private void placeImage(int drawableId, int width, int height, int x, int y) throws DocumentException, IOException {

        // A missing drawable throws here, and a non-bitmap drawable fails the cast below; both are
        // caught by createPdf.
        Drawable dr = requireNonNull(ResourcesCompat.getDrawable(context.getResources(), drawableId, null));
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();

        placeImage(bitmap, width, height, x, y);
    }

    /**
     * Place an image
     * @param bitmap Bitmap
     * @param width Int
     * @param height Int
     * @param x Int
     * @param y Int
     * @throws DocumentException Exception
     * @throws IOException Exception
     */
    private void placeImage(Bitmap bitmap, int width, int height, int x, int y) throws DocumentException, IOException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Image image = Image.getInstance(byteArray);
        // The image keeps its aspect ratio while fitting inside the width-by-height box.
        image.scaleToFit(getPoints(width), getPoints(height));
        // x and y set the image's lower-left corner, so the logo reaches upward from y 274.
        image.setAbsolutePosition(getPoints(x), getPoints(y));

        // Added with an absolute position, so it lands on the current page, the first one here.
        document.add(image);
    }
}
