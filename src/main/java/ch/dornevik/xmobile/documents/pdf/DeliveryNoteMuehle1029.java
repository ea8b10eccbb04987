/*
 * Builds a narrow receipt for one order, with the page height sized to its content before the
 * document exists. calculatePageHigh queries skips and efforts, sets signatureFile and returns the
 * height. createPdf then starts lineY at a fraction of that height and moves it down one fixed
 * step per nextLine, drawing each text through placeChunk at absolute positions on the writer's
 * direct content. Sections follow in a fixed order: company header, order and vehicle, customer,
 * construction site, skips, efforts, remarks and an optional signature image. On any exception the
 * error is logged, the file deleted and null returned.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Narrow receipt, 223.83 pt wide. Its height is computed from the skips, the efforts and the
 * signature before the page is created.
 */
public class DeliveryNoteMuehle1029 extends Pdf {

    private static final int FONTSIZE_HEADER = 8;
    private static final int FONTSIZE_DEFAULT = 8;
    /**
     * Used twice: as the factor from page height to the starting lineY, and as the divisor that
     * turns line steps into extra page height in calculatePageHigh, so changing it moves the start
     * line and the added height together.
     */
    private static final float RECALCULATION = 0.347f;
    /**
     * Left and right text anchors, passed through getPoints like every coordinate here;
     * right-aligned text ends at X_END.
     */
    private static final int X_START = 14;
    private static final int X_END = 64;
    /**
     * Vertical step per line, subtracted from lineY by nextLine.
     */
    private static final int NEXT_LINE = 5;

    /**
     * writer, document and lineY are shared between createPdf and the helpers, so one instance
     * builds one document at a time.
     */
    private PdfWriter writer;
    private Document document;
    private int lineY;
    /**
     * Set by calculatePageHigh and read later in createPdf to decide on the signature section, so
     * calculatePageHigh must run first.
     */
    private File signatureFile;

    private final Context context;

    public DeliveryNoteMuehle1029(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public File createPdf(OrderModel order) {

        // The height has to be known when the Document is built; this call also sets
        // signatureFile.
        RectangleReadOnly rectangle = new RectangleReadOnly(223.83f, calculatePageHigh(order));
        document = new Document(rectangle, 0,0,0,0);
        File file = new File(FileHandler.getDeliveryreceiptDir(context),
                order.getNr() + ".pdf");
        try {
            writer = PdfWriter.getInstance(document,
                    new FileOutputStream(file));
            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // Start line: e.g. with no skips, no efforts and no signature the height is 434, so
            // lineY starts at (int)(434 * 0.347) = 150, and the two nextLine calls move it to 140
            // before the first header line.
            lineY = (int) (calculatePageHigh(order) * RECALCULATION);
            nextLine();
            nextLine();

            /*
             * Header - Company data
             */
            placeChunk("Beispiel Transport AG", Element.ALIGN_LEFT, true, FONTSIZE_HEADER,
                    X_START, lineY);
            // Passing nextLine() as the argument moves lineY down before the text is drawn, so
            // these lines stack downward one step apart.
            placeChunk("0000 Musterstadt", Element.ALIGN_LEFT, false, FONTSIZE_HEADER,
                    X_START, nextLine());
            placeChunk("T +41 (0) 00 000 00 00", Element.ALIGN_LEFT, false, FONTSIZE_HEADER,
                    X_START, nextLine());
            placeChunk("info@transport.example", Element.ALIGN_LEFT, false, FONTSIZE_HEADER,
                    X_START, nextLine());

            nextLine();
            nextLine();

            /*
             * Header - Order Nr, Vehicle, Time
             */

            placeChunk("Auftragsnummer:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER,
                    X_START, lineY);
            // Right-aligned at X_END on the same lineY as the left label, giving two columns on
            // one line.
            placeChunk("Fahrzeug / Datum", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER,
                    X_END, lineY);

            placeChunk(String.valueOf(order.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_HEADER,
                    X_START, nextLine());
            // A vehicle number of zero or less is printed as ?; the date is the current time of
            // printing, not a time from the order.
            if (order.getVehicleNr() > 0) {
                placeChunk(order.getVehicleNr() + " / " + Helper.getMillisAsFormattedString(System
                                .currentTimeMillis(), "dd.MM.yyyy HH:mm"),
                        Element.ALIGN_RIGHT, false, FONTSIZE_HEADER, X_END, lineY);
            } else {
                placeChunk("? / " + Helper.getMillisAsFormattedString(System.currentTimeMillis()
                                , "dd.MM.yyyy HH:mm"), Element.ALIGN_RIGHT, false,
                                FONTSIZE_HEADER, X_END, lineY);
            }

            nextLine();
            placeChunk("Kunde: " + order.getCustomerNr(), Element.ALIGN_LEFT, true,
                    FONTSIZE_HEADER, X_START, nextLine());
            placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false,
                    FONTSIZE_HEADER, X_START, nextLine());
            placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false,
                    FONTSIZE_HEADER, X_START, nextLine());
            // When the zip is empty the zip and its space are left out, so the place has no
            // leading blank.
            placeChunk(order.getCustomerZip().isEmpty() ? order.getCustomerPlace()
                    : order.getCustomerZip() + " " + order.getCustomerPlace(),
                    Element.ALIGN_LEFT, false, FONTSIZE_HEADER, X_START, nextLine());

            nextLine();
            placeChunk("Baustelle: " + order.getConstructionAreaNr(), Element.ALIGN_LEFT, true,
                    FONTSIZE_HEADER, X_START, nextLine());
            placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false,
                    FONTSIZE_HEADER, X_START, nextLine());
            placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false,
                    FONTSIZE_HEADER, X_START, nextLine());
            placeChunk(order.getConstructionAreaZip().isEmpty() ? order.getConstructionAreaPlace()
                    : order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace(),
                    Element.ALIGN_LEFT, false, FONTSIZE_HEADER, X_START, nextLine());
            placeChunk("Referenz-Nr: " + order.getConstructionCustomerReference(),
                    Element.ALIGN_LEFT, false, FONTSIZE_HEADER, X_START, nextLine());

            // Same query as in calculatePageHigh; each skip here uses three nextLine calls,
            // matching the three steps per skip added to the page height.
            List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(order);

            if (skips.isEmpty() == false) {

                nextLine();
                // This overload cuts text to 40 characters and always draws left-aligned at
                // X_START in the default size.
                placeChunk("Mulden zu diesem Auftrag:", true, nextLine(), 40);
                for (OrderSkipModel skip : skips) {
                    placeChunk("- " + skip.getSkipDescription() + " " + skip.getSkip2Nr(),
                            false, nextLine(), 40);
                    placeChunk("- " + skip.getMovementType().name(), false, nextLine(), 40);
                    nextLine();
                }
            }

            List<OrderEffortModel> efforts = new OrderEffortTable(context).get(order);
            // Drawn whenever the table returns a list; an empty list still prints the heading.
            if (efforts != null) {
                nextLine();
                placeChunk("Leistung:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER,
                        X_START, nextLine());
                for (OrderEffortModel e : efforts) {
                    // One step per effort, matching the one step per effort in the page height;
                    // getLine then keeps title and quantity on the same y.
                    nextLine();
                    String temp = e.getQuantity() + " " + e.getUnit();
                    // The title's room shrinks as the quantity text grows, so it does not run into
                    // the right-aligned quantity; e.g. "2.5 m3" is 6 characters, so the title is
                    // cut to 31. temp uses the quantity's plain string form, not the three-decimal
                    // format printed below.
                    int blankSpace = 37 - temp.length();

                    placeChunk(e.getNr() + " " + e.getTitle(), false,
                            getLine(), blankSpace);
                    // Three decimals with the German locale give a decimal comma, e.g. 2,500 m3,
                    // right-aligned at X_END.
                    placeChunk(String.format(Locale.GERMAN, "%.3f", e.getQuantity())
                            + " " + e.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_HEADER, X_END,
                            getLine());
                }
            }

            nextLine();
            placeChunk("Bemerkungen:", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, X_START,
                    nextLine());
            // Without a text entry an empty line is printed.
            placeChunk(order.getText().isEmpty() ? "" : order.getText().get(0),
                    Element.ALIGN_LEFT, false, FONTSIZE_HEADER, X_START, nextLine());

            // Uses the file found in calculatePageHigh; the 120 added to the height there is the
            // room for this section.
            if (signatureFile.exists()) {
                nextLine();
                placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, true, FONTSIZE_HEADER,
                        24, nextLine());

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                // The image's lower-left corner goes 18 units below the heading line, in the same
                // units as lineY, so it sits beneath the heading.
                placeImage(bitmap, getLine() - 18);
            }
        } catch (Exception e) {
            // Logged, then the partly written file is deleted and null returned so callers get no
            // incomplete receipt.
            XLog.e(context, LogType.ITEXT, e);
            file.delete();
            return null;
        } finally {
            document.close();
        }
        return file;
    }

    /**
     * Method to get the y coordinate of the line.
     *
     * @return y coordinate of the line
     */
    private int getLine() {
        return lineY;
    }

    /**
     * Method to proceed to the next line.
     *
     * @return y coordinate of the new line
     */
    private int nextLine() {
        // Moves before returning, so a call passed as an argument draws on the new line.
        lineY -= NEXT_LINE;
        return lineY;
    }

    /**
     * Also sets signatureFile as a side effect. It adds 463 instead of 434 plus three lines per
     * skip, one line per effort, and 120 for a signature.
     */
    private float calculatePageHigh(OrderModel order) {

        // Base height used when there are no skips, efforts or signature.
        float high = 434;
        List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(order);
        if (skips.isEmpty() == false) {
            // Any skip raises the base to 463, then each skip adds 3 * 5 / 0.347, about 43.2.
            high = 463;

            for (OrderSkipModel skip : skips) {
                high += 3 * NEXT_LINE / RECALCULATION;
            }
        }

        List<OrderEffortModel> efforts = new OrderEffortTable(context).get(order);
        if (efforts != null) {
            // e.g. 4 efforts add 4 * 5 / 0.347, about 57.6; a null list adds nothing.
            high += efforts.size() * NEXT_LINE / RECALCULATION;
        }

        // does a signature exists?
        signatureFile = new File(FileHandler.getSignaturesDir(context),
                order.getNr() + ".png");
        if (signatureFile.exists()) {
            high += 120;
        }

        return high;
    }

    private void placeChunk(String text, int alignment, boolean bold, int size, int lineX,
                            int lineY)
            throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();

        // A base font is created for each chunk; Cp1252 without embedding covers Western European
        // letters such as umlauts, but not characters outside that code page.
        BaseFont baseFont = BaseFont.createFont((bold) ? "Helvetica-Bold" : "Helvetica",
                "Cp1252", false);
        // Each chunk is its own text block inside saveState and restoreState, so font settings do
        // not carry over between chunks.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(baseFont, size);
        cb.showTextAligned(alignment, text, getPoints(lineX), getPoints(lineY), 0f);
        cb.endText();
        cb.restoreState();
    }

    private void placeChunk (String string, boolean bold, int y, int maxLength)
            throws IOException, DocumentException{

        // Longer strings become maxLength - 3 characters plus "...", exactly maxLength long; e.g.
        // 45 characters with maxLength 40 become 37 plus the dots. maxLength below 3 makes
        // substring throw.
        if(string.length() > maxLength) {
            string = string.substring(0, (maxLength - 3)) + "...";
        }

        placeChunk(string, Element.ALIGN_LEFT, bold, FONTSIZE_DEFAULT, X_START, y);
    }

    private void placeImage(Bitmap bitmap, int lineY) throws DocumentException, IOException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The decoded bitmap is re-encoded as PNG at full quality so iText can read the image from
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        // Scaled to fit the box while keeping its aspect ratio, then placed by its lower-left
        // corner.
        image.scaleToFit(getPoints(72), getPoints(17));
        image.setAbsolutePosition(getPoints(10), getPoints(lineY));
        document.add(image);
    }
}
