/*
 * Fills a fixed A4 form for one order by writing text at absolute coordinates on the page's direct
 * content, with no margins and no flowing layout. createPdf binds an iText document to a file
 * named after the order number in the delivery receipt directory. It draws order, vehicle,
 * customer, site, movement type, planned date and one text entry in a single text block, then
 * closes the document in finally. Any exception is logged, the partial file is deleted and null is
 * returned, so callers must handle a null result.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeliveryNoteMinder1084 extends Pdf {

    private Context context;

    public DeliveryNoteMinder1084(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public File createPdf(OrderModel order) {

        // Zero margins, because every value is placed by absolute coordinates and the document
        // flow is never used.
        Document document = new Document(PageSize.A4,0,0,0,0);
        File file = new File(FileHandler.getDeliveryreceiptDir(context),
                order.getNr() + ".pdf");
        try {
            // getInstance has to come before open; the writer is kept only for its direct content,
            // where all text below is drawn.
            final PdfWriter pdfWriter = PdfWriter.getInstance(document,
                    new FileOutputStream(file));
            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());
            Font font = new Font(Font.FontFamily.HELVETICA);
            BaseFont baseFont = font.getCalculatedBaseFont(false);
            PdfContentByte cb = pdfWriter.getDirectContent();
            // Every showTextAligned call must lie between beginText and endText; one font and size
            // is set once for the whole block.
            cb.beginText();
            cb.setFontAndSize(baseFont, 10);
            cb.showTextAligned(Element.ALIGN_LEFT, "" + order.getNr(), getPoints(180), getPoints(286), 0f);
            cb.showTextAligned(Element.ALIGN_LEFT, order.getVehiclePoliceNr(), getPoints(40), getPoints(278), 0f);
            cb.showTextAligned(Element.ALIGN_LEFT, order.getVehicleDescription(), getPoints(80), getPoints(278), 0f);
            cb.showTextAligned(Element.ALIGN_LEFT, order.getVehicleInventoryNr(), getPoints(127), getPoints(278), 0f);
            // Joins the customer number and each non-empty address part with ", ", so no empty
            // segments or doubled commas appear; e.g. number 42, name1 "Alpha", name2 "" and place
            // "Beta" give "42, Alpha, Beta". Each part is tested with isEmpty, so a null getter
            // result would throw.
            cb.showTextAligned(Element.ALIGN_LEFT,
                    order.getCustomerNr()
                        + (order.getCustomerName1().isEmpty() ? "" : ", " + order.getCustomerName1())
                        + (order.getCustomerName2().isEmpty() ? "" : ", " + order.getCustomerName2())
                        + (order.getCustomerStreet().isEmpty() ? "" : ", " + order.getCustomerStreet())
                        + (order.getCustomerZip().isEmpty() ? "" : ", " + order.getCustomerZip())
                        + (order.getCustomerPlace().isEmpty() ? "" : ", " + order.getCustomerPlace())
                        + (order.getCustomerCountry().isEmpty() ? "" : ", " + order.getCustomerCountry())
                    , getPoints(45), getPoints(268), 0f);
            cb.showTextAligned(Element.ALIGN_LEFT,
                    order.getConstructionAreaNr()
                    + (order.getConstructionAreaDescription().isEmpty() ? "" : ", " + order.getConstructionAreaDescription())
                    + (order.getConstructionAreaStreet().isEmpty() ? "" : ", " + order.getConstructionAreaStreet())
                    + (order.getConstructionAreaZip().isEmpty() ? "" : ", " + order.getConstructionAreaZip())
                    + (order.getConstructionAreaPlace().isEmpty() ? "" : ", " + order.getConstructionAreaPlace())
                    + (order.getConstructionAreaCountry().isEmpty() ? "" : ", " + order.getConstructionAreaCountry())
                    , getPoints(45), getPoints(263), 0f);
            // Marks at most one box in the same column: the movement type, compared
            // case-insensitively with s, w or a, picks the y position 219, 214 or 208; any other
            // value leaves all three unmarked.
            if(order.getSkipMovementType().toLowerCase().equals("s")) {
                cb.showTextAligned(Element.ALIGN_LEFT, "X", getPoints(174), getPoints(219), 0f);
            }else if(order.getSkipMovementType().toLowerCase().equals("w")) {
                cb.showTextAligned(Element.ALIGN_LEFT, "X", getPoints(174), getPoints(214), 0f);
            }else if(order.getSkipMovementType().toLowerCase().equals("a")) {
                cb.showTextAligned(Element.ALIGN_LEFT, "X", getPoints(174), getPoints(208), 0f);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            Calendar calendar = Calendar.getInstance();
            // The planned start is taken as epoch milliseconds, and Calendar.getInstance uses the
            // default time zone, so the printed day follows the device setting.
            calendar.setTimeInMillis(order.getPlannedStartTime());
            cb.showTextAligned(Element.ALIGN_LEFT, simpleDateFormat.format(calendar.getTime()), getPoints(90), getPoints(160), 0f);
            // Only the second text entry is printed, cut to its first 15 characters; e.g. a
            // 20-character entry shows characters 0 to 14. With fewer than two entries, or an
            // empty second one, nothing is drawn.
            if(order.getText().size() > 1 && !order.getText().get(1).isEmpty()) {
                cb.showTextAligned(Element.ALIGN_LEFT, order.getText().get(1).length() <= 15 ? order.getText().get(1) : order.getText().get(1).substring(0, 15), getPoints(174), getPoints(278), 0f);
            }
            cb.endText();
        } catch (Exception e) {
            // Logged, then the file the output stream may already have created is deleted so no
            // half-written PDF is left behind.
            XLog.e(context, LogType.ITEXT, e);
            file.delete();
            return null;
        } finally {
            // Runs on both paths; on success, closing is what finishes the PDF before the file is
            // returned.
            document.close();
        }
        return  file;
    }
}
