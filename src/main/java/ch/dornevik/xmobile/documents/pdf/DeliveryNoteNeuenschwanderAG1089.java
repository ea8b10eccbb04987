/*
 * Renders an A4 delivery note PDF for an order, drawing every text, line and image at fixed
 * positions instead of using flowing layout. createPdf opens an iText Document and PdfWriter on
 * the order's output file. It then fills, in order, the logos, address and order header, vehicle
 * block, effort and skip tables, wait and pause times, remarks and two signatures, and finally
 * closes the document. The private helpers placeChunk, placeLine and placeImage draw through the
 * shared writer and document fields, so they only work while createPdf has those open. Y values
 * grow upward from the bottom edge and pass through getPoints before reaching iText. On any
 * exception the partial file is deleted and null is returned.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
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

public class DeliveryNoteNeuenschwanderAG1089 extends Pdf {

    /**
     * Vertical step between consecutive text rows, in the same layout units as every x/y passed to
     * getPoints.
     */
    private static final int LINEHEIGHT_DEFAULT = 4;
    private static final int FONTSIZE_DEFAULT = 10;
    private static final int FONTSIZE_BIG = 18;
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    /**
     * Used for string and drawable resources, the database tables and the output directory.
     */
    private final Context context;
    /**
     * Reassigned by each createPdf call; placeImage adds images to it, so it must be open before
     * any image is placed.
     */
    private Document document;
    /**
     * Bound to the current document in createPdf; placeChunk and placeLine draw on its direct
     * content.
     */
    private PdfWriter writer;


    public DeliveryNoteNeuenschwanderAG1089(Context context) {
        super(context);
        this.context = context;
    }

    public File createPdf(OrderModel order) {
        // Zero margins make every absolute coordinate relative to the page edge itself.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // Named after the order number, so generating the same order again writes over the earlier
        // file.
        File fileOut = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");

        try {

            // The writer must be attached before document.open(), otherwise no content would reach
            // the file.
            writer = PdfWriter.getInstance(document, new FileOutputStream(fileOut));
            document.open();

            //Set Attributes
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // Logo and footer by mandator
            if (order.getMandatorNr() == Project.MANDANT_NEUNESCHWANDER_MULDENSERVICE.getValue()) {
                // Arguments are max width, max height, then x and y of the lower-left corner; any
                // other mandator number gets no logos or footer at all.
                placeImage(R.drawable.logo_lieferschein_mandant1_h1_1089, 87, 14, 10, 280);
                placeImage(R.drawable.logo_lieferschein_mandant1_h2_1089, 95, 10, 110, 280);
                placeImage(R.drawable.logo_lieferschein_mandant1_f1_1089, 184, 4, 10, 5);
            } else if (order.getMandatorNr() == Project.MANDANT_NEUNESCHWANDER_ENTSORGUNGSCENTER.getValue()) {
                placeImage(R.drawable.logo_lieferschein_mandant2_h1_1089, 83, 14, 10, 280);
                placeImage(R.drawable.logo_lieferschein_mandant2_h2_1089, 91, 5, 110, 280);
                placeImage(R.drawable.logo_lieferschein_mandant2_f1_1089, 200, 3, 10, 5);
            }

            int positionY, positionX;

            positionY = 265;
            positionX = 140;
            placeChunk(order.getCustomerName1(), 0, false, FONTSIZE_DEFAULT, positionX, positionY);
            // When a second name line exists, offset pushes street and zip down one row. Example:
            // name1 at 265, name2 at 261, street at 257, zip at 253; without name2, street lands
            // at 261 and zip at 257.
            int offset=0;
            if(!order.getCustomerName2().isEmpty()) {
                offset = 4;
                placeChunk(order.getCustomerName2(), 0, false, FONTSIZE_DEFAULT, positionX, positionY - LINEHEIGHT_DEFAULT);
            }
            positionY = positionY - LINEHEIGHT_DEFAULT; //-4
            placeChunk(order.getCustomerStreet(), 0, false, FONTSIZE_DEFAULT, positionX, positionY-offset);
            positionY = positionY - LINEHEIGHT_DEFAULT; //-4
            // The separating space is only added when a zip is present, so an empty zip does not
            // leave a leading blank before the place.
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), 0, false, FONTSIZE_DEFAULT, positionX, positionY-offset);

            positionX = 10;
            // Vehicle block sits at x = 120, with its values 30 units further right.
            positionX = positionX + 110;
            // The assignment inside the call resets positionY to 235 for this block; the following
            // rows each step down 5.
            placeChunk("Fahrzeug", 0, false, FONTSIZE_DEFAULT, positionX, positionY = 235);
            placeChunk(order.getVehicleDescription() + " " + order.getVehicleNr(), 0, false, FONTSIZE_DEFAULT, positionX + 30, positionY);
            placeChunk("Anhänger", 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 5);
            // The label is always printed, but the trailer text only appears when a trailer number
            // is set.
            if (order.getTrailerNr() != 0) {
                placeChunk(order.getTrailerDescription() + " " + order.getTrailerNr(), 0, false, FONTSIZE_DEFAULT, positionX + 30, positionY);
            }
            placeChunk("Fahrer", 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 5);
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), 0, false, FONTSIZE_DEFAULT, positionX + 30, positionY);

            positionX = 10;
            positionY = 250;
            placeChunk("Lieferschein", 0, false, FONTSIZE_BIG, positionX, positionY);
            // The order number is concatenated with an empty string to turn it into text for
            // placeChunk.
            placeChunk("" + order.getNr(), 0, false, FONTSIZE_BIG, positionX + 35, positionY);

            placeChunk("Datum", 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 5);
            placeChunk(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy"), 0, false, 10, positionX + 35, positionY);

            placeChunk("Kundennummer", 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 10);
            placeChunk("" + order.getCustomerNr(), 0, false, FONTSIZE_DEFAULT, positionX + 35, positionY);

            placeChunk("Auftrags Nr.", 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 5);
            placeChunk("" + order.getNr(), 0, false, FONTSIZE_DEFAULT, positionX + 35, positionY);

            placeChunk("Komissons Nr.", 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 5);
            placeChunk("" + order.getCustomerNr(), 0, false, FONTSIZE_DEFAULT, positionX + 35, positionY);

            placeChunk(order.getConstructionAreaDescription(), 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 10);
            placeChunk(order.getConstructionAreaStreet(), 0, false, FONTSIZE_DEFAULT, positionX, positionY = positionY - 5);
            placeChunk(order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace(), 0, false, FONTSIZE_DEFAULT,  positionX, positionY = positionY - 5);

            positionX = 10;
            positionY = 190;
            // Horizontal rule across the content width (10 to 200) that opens the effort table.
            placeLine(positionX, positionY, 200, positionY);

            positionY = positionY - LINEHEIGHT_DEFAULT;
            placeChunk("Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, positionX, positionY);
            placeChunk("Deponie", 0, true, FONTSIZE_DEFAULT, positionX+80, positionY);
            placeChunk("Einheit", 0, true, FONTSIZE_DEFAULT, 160, positionY);
            // Alignment 2 is iText's right alignment, so quantities end flush at x = 200 instead
            // of starting there.
            placeChunk("Menge", 2, true, FONTSIZE_DEFAULT, 200, positionY);

            positionY = positionY - 2;
            placeLine(positionX, positionY, 200, positionY);

            positionY = positionY - LINEHEIGHT_DEFAULT;
            // get all efforts from the order and output them
            List<OrderEffortModel> orderEfforts = new OrderEffortTable(context).get(order);
            for (OrderEffortModel effort : orderEfforts) {
                // Titles longer than 40 characters are cut to their first 40 plus "..", e.g. a
                // 45-character title prints as 40 characters followed by "..", keeping it clear of
                // the Deponie column at x + 80.
                placeChunk((effort.getTitle().length()>40 ? effort.getTitle().substring(0, 40) +".." : effort.getTitle()), 0, true, FONTSIZE_DEFAULT, positionX, positionY);
                placeChunk("" + effort.getUnit(), 0, false, FONTSIZE_DEFAULT, 160, positionY);
                // The German locale prints a comma decimal separator with three places, e.g. 2.5
                // becomes "2,500".
                placeChunk(String.format(Locale.GERMAN, "%.3f", effort.getQuantity()), 2, false, FONTSIZE_DEFAULT, 200, positionY);

                // The dump is looked up per effort; when none is found, the Deponie cell stays
                // blank and the row is still advanced.
                DumpModel dump = new DumpTable(context).get(effort.getDumpNr());
                if (dump != null) {
                    placeChunk(dump.getName1(), 0, false, FONTSIZE_DEFAULT, positionX+80, positionY);
                }

                // next line
                positionY = positionY - LINEHEIGHT_DEFAULT;
            }

            // Skips section
            positionY = positionY - LINEHEIGHT_DEFAULT*2;
            // A gap of two rows separates the efforts from this table; if the order has no skips,
            // the whole table including its header is omitted.
            List<OrderSkipModel> orderSkips = new OrderSkipTable(context).getAllFromOrder(order);
            if (!orderSkips.isEmpty()) {

                placeLine(positionX, positionY, 200, positionY);

                positionY = positionY - LINEHEIGHT_DEFAULT;
                placeChunk("Nr", 0, true, FONTSIZE_DEFAULT, positionX, positionY);
                placeChunk("Muldenbezeichnung", 0, true, FONTSIZE_DEFAULT, positionX+40, positionY);
                placeChunk("Bewegungsart", 0, true, FONTSIZE_DEFAULT, positionX+130, positionY);
                placeChunk("Volumen(m3)", 2, true, FONTSIZE_DEFAULT, 200, positionY);

                positionY = positionY - 2;
                placeLine(positionX, positionY, 200, positionY);

                positionY = positionY - LINEHEIGHT_DEFAULT;

                for (OrderSkipModel orderSkip : orderSkips) {
                    placeChunk(orderSkip.getSkipNr(), 0, true, FONTSIZE_DEFAULT, positionX, positionY);
                    // When the skip has a dump number, the remaining columns drop one row below
                    // the skip number, so that entry takes two rows.
                    if (orderSkip.getDumpNr()>0) {
                        positionY = positionY - LINEHEIGHT_DEFAULT;
                    }
                    placeChunk(orderSkip.getSkipDescription(), 0,false, FONTSIZE_DEFAULT, positionX+40, positionY);
                    placeChunk("" + orderSkip.getMovementType().toString(), 0, false, FONTSIZE_DEFAULT, positionX+130, positionY);
                    placeChunk(Helper.floatToString(orderSkip.getSkipVolume(),3), 2, false, FONTSIZE_DEFAULT, 200, positionY);

                    positionY = positionY - LINEHEIGHT_DEFAULT * 1;
                }
            }

            // Time section
            positionY = 75;
            placeLine(positionX, positionY, 200, positionY);

            positionY = positionY - LINEHEIGHT_DEFAULT;
            placeChunk("Art", 0, true, FONTSIZE_DEFAULT, positionX, positionY);
            placeChunk("Zeit", 0, true, FONTSIZE_DEFAULT, 40, positionY);
            placeChunk("Dauer", 0, true, FONTSIZE_DEFAULT, 70, positionY);
            placeChunk("Begründung", 0, true, FONTSIZE_DEFAULT, 90, positionY);


            positionY = positionY - 2;
            placeLine(positionX, positionY, 200, positionY);
            positionY = positionY - LINEHEIGHT_DEFAULT;

            // Wait times are listed first. Pauses then continue from the same positionY, so both
            // kinds form one combined list.
            List<OrderTimesModel> orderWaits = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel orderWait : orderWaits) {
                placeChunk("Wartezeit", 0, false, FONTSIZE_DEFAULT, positionX, positionY);

                // The range is only shown when both timestamps are set; otherwise the Zeit and
                // Dauer cells stay empty while the label and note still print.
                if (orderWait.getStartTime()>0 && orderWait.getEndTime()>0) {
                    String timeRange = getTime(orderWait.getStartTime()) + " - " + getTime(orderWait.getEndTime());
                    placeChunk(timeRange, 0, false, FONTSIZE_DEFAULT, 40, positionY);
                }

                // calc duration
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.GERMAN);
                if (orderWait.getStartTime()>0 && orderWait.getEndTime()>0) {
                    Date d1 = sdf1.parse(getTime(orderWait.getStartTime()));
                    Date d2 = sdf1.parse(getTime(orderWait.getEndTime()));
                    long diffMillis = d2.getTime() - d1.getTime();
                    String timeRange = getTimeUTC(diffMillis);
                    placeChunk(timeRange, 0, false, FONTSIZE_DEFAULT, 70, positionY);
                }

                placeChunk(orderWait.getNote(), 0, false, FONTSIZE_DEFAULT, 90, positionY);

                positionY = positionY - LINEHEIGHT_DEFAULT * 1;
            }

            List<OrderTimesModel> orderPauses = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            for (OrderTimesModel orderPause : orderPauses) {
                // Same layout and duration computation as the wait-time rows above, labelled as a
                // pause.
                placeChunk("Pause", 0, false, FONTSIZE_DEFAULT, positionX, positionY);

                if (orderPause.getStartTime()>0 && orderPause.getEndTime()>0) {
                    String timeRange = getTime(orderPause.getStartTime()) + " - " + getTime(orderPause.getEndTime());
                    placeChunk(timeRange, 0, false, FONTSIZE_DEFAULT, 40, positionY);
                }

                // calc duration
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.GERMAN);
                if (orderPause.getStartTime()>0 && orderPause.getEndTime()>0) {
                    Date d1 = sdf1.parse(getTime(orderPause.getStartTime()));
                    Date d2 = sdf1.parse(getTime(orderPause.getEndTime()));
                    long diffMillis = d2.getTime() - d1.getTime();
                    String timeRange = getTimeUTC(diffMillis);
                    placeChunk(timeRange, 0, false, FONTSIZE_DEFAULT, 70, positionY);
                }

                placeChunk(orderPause.getNote(), 0, false, FONTSIZE_DEFAULT, 90, positionY);

                positionY = positionY - LINEHEIGHT_DEFAULT * 1;
            }

            // The label sits at 49, and positionY is then set to 53 so that the first
            // pre-decremented text line lands on 49 beside it.
            positionY = 49;
            positionX = 10;
            placeChunk("Bemerkung:", 0, true, FONTSIZE_DEFAULT, positionX, positionY);

            List<String> text = order.getText();
            positionY = 53;
            // Only the first two entries of the order text are printed, at 49 and 45; any further
            // entries are ignored.
            for (int idx=0; idx<text.size(); idx++) {
                if (idx ==0 || idx==1) {
                    placeChunk(text.get(idx), 0, false, FONTSIZE_DEFAULT, 35, positionY=positionY-LINEHEIGHT_DEFAULT);
                }
            }

            // The driver note is split on the platform line separator, and each part goes on its
            // own row below the order text. An empty note still yields one empty part, so the
            // position still moves down one row.
            String[] multiRemarks = order.getDriverNote().split(System.getProperty("line.separator"));
            for (String multiRemark : multiRemarks) {
                placeChunk(multiRemark, 0,false, FONTSIZE_DEFAULT, 35, positionY=positionY-LINEHEIGHT_DEFAULT);
            }

            placeChunk("Unterschrift Chauffeur", 0, false, FONTSIZE_DEFAULT, positionX, positionY = 30);
            // The driver signature is scaled to fit a 72 by 17 box with its lower-left corner at
            // (45, 17), just above the signature line at height 16.
            File signatureFile = Order.getSignatureDriver(context, order);
            if (signatureFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                placeImage(bitmap, 72, 17, 45, 17);
            }
            placeLine(positionX, 16, 86, 16);


            // The customer block starts at x = 121, mirroring the driver block on the right half
            // of the page.
            placeChunk("Unterschrift Kunde", 0, false, FONTSIZE_DEFAULT, positionX+111, positionY = 30);

            File signatureFile2 = Order.getSignature(context, order);
            if (signatureFile2.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile2.getAbsolutePath(), options);
                placeImage(bitmap, 72, 17, 150, 17);
            }
            placeLine(positionX+111, 16, 200, 16);


        } catch (Exception e) {
            // Any failure, from database, image or parse code, is logged. The incomplete file is
            // removed, and callers must handle the null result.
            XLog.e(context, LogType.ITEXT, e);
            fileOut.delete();
            return null;
        } finally {
            // Runs on success as well, which is when the PDF content is written out before fileOut
            // is returned.
            document.close();
        }
        return fileOut;
    }

    private String getTime(long startTime) {
        // Formats the timestamp as local wall-clock hours and minutes.
        return Helper.getMillisAsFormattedString(startTime, "HH:mm");
    }

    private String getTimeUTC(long timeMillisUTC) {
        // Formats in UTC so that a duration in millis prints as elapsed hours and minutes without
        // a time-zone shift.
        return Helper.getMillisAsFormattedStringUTC(timeMillisUTC, "HH:mm");
    }

    /**
     * Creates a Helvetica or Helvetica-Bold font with the CP1252 encoding, not embedded, which
     * covers the umlauts used in labels such as "Anhänger". The font is created on every call.
     */
    private void placeChunk(String text, int alignment, boolean isBold, int fontSize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont(
                isBold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA,
                BaseFont.CP1252,
                BaseFont.NOT_EMBEDDED);
        // Saving and restoring the graphics state keeps this chunk's font and size from affecting
        // later drawing on the shared direct content.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontSize);
        // Alignment 0 anchors the text's left end at x and 2 anchors its right end there; the
        // final 0 means no rotation.
        cb.showTextAligned(alignment, text, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    private void placeLine(int startX, int startY, int endX, int endY) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        // Every rule uses the same thin stroke width, and the saved state is restored afterwards.
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(startX), getPoints(startY));
        cb.lineTo(getPoints(endX), getPoints(endY));
        cb.stroke();
        cb.restoreState();
    }

    private void placeImage(int drawable, int maxWidth, int maxHeight, int absX, int absY) throws DocumentException, IOException {
        // The resource must be a bitmap drawable, otherwise the cast fails and createPdf ends with
        // null.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, drawable)).getBitmap();
        placeImage(bitmap, maxWidth, maxHeight, absX, absY);
    }

    private void placeImage(Bitmap bitmap, int maxWidth, int maxHeight,int absX, int absY) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG encoding is lossless, so the quality argument has no effect and the bitmap reaches
        // iText unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Image image = Image.getInstance(byteArray);
        // scaleToFit keeps the aspect ratio, so the image fills at most the given width and
        // height, whichever limit is reached first.
        image.scaleToFit(getPoints(maxWidth), getPoints(maxHeight));
        image.setAbsolutePosition(getPoints(absX), getPoints(absY));
        // Because an absolute position is set, the image is drawn at that spot on the current page
        // rather than in document flow.
        document.add(image);
    }

}
