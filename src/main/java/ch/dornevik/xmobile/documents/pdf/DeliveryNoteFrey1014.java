/*
 * Builds a one-page A4 delivery note PDF for an order and saves it in the delivery-receipt
 * directory, named after the order number. createPdf opens an iText document with zero margins,
 * then draws every label, value, rule and image at fixed coordinates through placeChunk, placeLine
 * and placeImage. These helpers share the document and writer fields, so they work only while
 * createPdf has the document open. Coordinates go through the inherited getPoints, and larger y
 * values sit higher on the page, as PDF coordinates start at the bottom left. Effort rows come
 * from OrderEffortTable, dump names from DumpTable, and the customer signature from a PNG in the
 * signatures directory.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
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
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Each instance keeps one Context and rebuilds document and writer on every createPdf call, so one
 * instance must not render two PDFs at the same time.
 */
public class DeliveryNoteFrey1014 extends Pdf {
    private final static float LINEWIDTH_DEFAULT = 0.5f;
    private final static int FONTSIZE_DEFAULT = 12;
    private final static int FONTSIZE_HEADER = 8;

    /**
     * Created afresh in createPdf and used by placeImage, which adds images through it.
     */
    private Document document;
    /**
     * Bound to document in createPdf; placeChunk and placeLine draw on its direct content, so it
     * must be set before either is called.
     */
    private PdfWriter writer;

    private final Context context;

    public DeliveryNoteFrey1014(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the written file, or null if any step threw, in which case the partial file is
     * deleted. An existing file for the same order number is overwritten.
     */
    public File createPdf(OrderModel orderModel) {
        // Margins are zero because every element is placed absolutely, never through the
        // document's flowing layout.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        File file = new File(FileHandler.getDeliveryreceiptDir(context), orderModel.getNr() +".pdf");
        boolean failed = false;
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + orderModel.getNr());

            // Header
            placeImage(R.drawable.logo_lieferschein_1014_2, 38, 20, 10, 269);
            placeChunk("Muster Transport AG", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 52, 284);
            placeChunk("Beispielweg 1, 0000 Musterort", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 52, 279);
            placeChunk("T 000 000 00 00", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 52, 274);
            placeChunk("www.transport.example", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 110, 279);
            placeChunk("info@transport.example", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 110, 274);

            // Address, Customer, Order... information
            placeLine(10, 267, 200, 267);
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(String.valueOf(orderModel.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 260);
            placeChunk(orderModel.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 255);
            placeChunk(orderModel.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 250);
            // Joins zip and place with a space only when a zip exists, so "1234" and "Ort" give
            // "1234 Ort", while an empty zip leaves just "Ort".
            placeChunk(orderModel.getCustomerZip() + (orderModel.getCustomerZip().isEmpty() ? "" : " ") + orderModel.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 245);
            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 235);
            placeChunk(orderModel.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 235);
            placeChunk(orderModel.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 230);
            placeChunk(orderModel.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 225);
            placeChunk(orderModel.getConstructionAreaZip() + (orderModel.getConstructionAreaZip().isEmpty() ? "" : " ") + orderModel.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 220);
            placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 210);
            placeChunk(getAddress(orderModel.getLoadName1(), orderModel.getLoadStreet(), orderModel.getLoadZip(), orderModel.getLoadPlace(), orderModel.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, 210);
            placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 205);
            placeChunk(getAddress(orderModel.getUnloadName1(), orderModel.getUnloadStreet(), orderModel.getUnloadZip(), orderModel.getUnloadPlace(), orderModel.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, 205);

            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 260);
            String orderNumberType = orderModel.getNr() +" / "+ Order.getTypeText(context, orderModel.getType());
            // The movement type is added in brackets only when the order has one; otherwise the
            // line holds just the number and type text.
            if(!orderModel.getSkipMovementType().isEmpty()) {
                orderNumberType += " ("+ Order.getMovementTypeText(context, orderModel.getSkipMovementType()) +")";
            }
            placeChunk(orderNumberType, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 260);

            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 255);
            String plannedStart = Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yyyy");
            String plannedEnd = Helper.getMillisAsFormattedString(orderModel.getPlannedEndTime(), "dd.MM.yyyy");
            // A one-day order shows a single date; if start and end fall on different days it
            // shows "start - end".
            placeChunk(
                    plannedStart + (plannedStart.equals(plannedEnd) ? "" : (" - " + plannedEnd)),
                    Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 255
            );

            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 245);
            // The label is always printed, but the value only for a vehicle number above zero; 12
            // with description "Kipper" and police number "AB 1" gives "12, Kipper (AB 1)".
            if(orderModel.getVehicleNr() > 0) {
                placeChunk(orderModel.getVehicleNr() +
                           (orderModel.getVehicleDescription().isEmpty() ? "" : ", ") + orderModel.getVehicleDescription() +
                           (orderModel.getVehiclePoliceNr().isEmpty() ? "" : " ("+ orderModel.getVehiclePoliceNr() +")"),
                        Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 245
                );
            }

            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 240);
            if(orderModel.getTrailerNr() > 0) {
                placeChunk(orderModel.getTrailerNr() +
                           (orderModel.getTrailerDescription().isEmpty()  ? "" : ", ") + orderModel.getTrailerDescription() +
                           (orderModel.getTrailerPoliceNr().isEmpty() ? "" : " ("+ orderModel.getTrailerPoliceNr() +")"),
                        Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 240
                );
            }

            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 235);
            // The driver signature gates the whole value; co-driver names are appended with " / "
            // only when they are non-empty.
            if(!orderModel.getDriverSignature().isEmpty()) {
                placeChunk(orderModel.getDriverSignature() +
                           (orderModel.getCoDriverName().isEmpty() ? "" : " / "+ orderModel.getCoDriverName()) +
                           (orderModel.getCoDriver2Name().isEmpty() ? "" : " / "+ orderModel.getCoDriver2Name()),
                        Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 235
                );
            }

            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 225);
            // A time of zero or less counts as not yet recorded and leaves the field blank;
            // otherwise only hours and minutes are shown.
            if(orderModel.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 225);
            }
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 220);
            if(orderModel.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 220);
            }

            // Efforts
            placeLine(10, 200, 200, 200);
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 195);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, 195);
            placeChunk("Deponie", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 110, 195);
            placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 165, 195);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 195);
            placeLine(10, 192, 200, 192);

            // Rows grow downward from here, 5 units per effort plus 5 per additional text line: a
            // first effort with two extra lines uses 187, 182 and 177, so the next effort starts
            // at 172.
            int lastYPosition = 187;
            OrderEffortTable orderEffortTable = new OrderEffortTable(context);
            for(OrderEffortModel orderEffortModel : orderEffortTable.get(orderModel)) {
                placeChunk(String.valueOf(orderEffortModel.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lastYPosition);

                // Titles longer than 35 characters are cut to 35 and marked with "..", so they end
                // before the dump column at x 110.
                String title = orderEffortModel.getTitle().length() > 35 ? orderEffortModel.getTitle().substring(0, 35) +".." : orderEffortModel.getTitle();
                placeChunk(title, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, lastYPosition);

                DumpTable dumpTable = new DumpTable(context);
                // When no dump matches the effort's dump number, the dump column of that row stays
                // empty.
                DumpModel dumpModel = dumpTable.get(orderEffortModel.getDumpNr());
                if(dumpModel != null) {
                    String description = dumpModel.getDescription().length() > 20 ? dumpModel.getDescription().substring(0, 20) +".." : dumpModel.getDescription();
                    placeChunk(description, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 110, lastYPosition);
                }

                placeChunk(orderEffortModel.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 165, lastYPosition);
                // Three decimals, right-aligned at x 200 like the "Menge" heading; String.format
                // uses the default locale, so the decimal separator follows the device setting.
                placeChunk(String.format("%.3f", orderEffortModel.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, lastYPosition);

                if(!orderEffortModel.getAdditionalText().isEmpty()) {
                    // Lines are split only on "\r\n"; text separated by a bare "\n" stays in one
                    // chunk.
                    for (String additionalText : orderEffortModel.getAdditionalText().split("\r\n")) {
                        // The y position is decremented inside the call, so each extra line sits 5
                        // units below the previous one and the row's last position carries into
                        // the next effort.
                        placeChunk("  - " + additionalText, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, lastYPosition-=5);
                    }
                }

                lastYPosition-=5;
            }

            // Notes
            int noteYPosition = 65;
            // Only entries 1 and 2 of the order text are printed, and the heading appears if
            // either is non-empty; entry 0 is never shown here.
            if((orderModel.getText().size() > 1 && !orderModel.getText().get(1).isEmpty()) ||
                    (orderModel.getText().size() > 2 && !orderModel.getText().get(2).isEmpty())) {
                placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, noteYPosition);
                try {
                    if(!orderModel.getText().get(1).isEmpty()) {
                        placeChunk(orderModel.getText().get(1), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, noteYPosition - 5);
                    }
                } catch (IndexOutOfBoundsException ignore) {}
                try {
                    if(!orderModel.getText().get(2).isEmpty()) {
                        placeChunk(orderModel.getText().get(2), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, noteYPosition - 10);
                    }
                } catch (IndexOutOfBoundsException ignore) {}
            }

            if(!orderModel.getDriverNote().isEmpty()) {
                placeChunk("Bemerkung Chauffeur:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 45);
                // The driver note may be long, so ColumnText wraps it inside a box from x 60 to
                // 200 and y 49 down to 36 with a 12-point leading; text that does not fit the box
                // is not drawn.
                PdfContentByte cb = writer.getDirectContent();
                ColumnText ct = new ColumnText(cb);
                ct.setSimpleColumn(new Phrase(orderModel.getDriverNote()), getPoints(60), getPoints(49), getPoints(200), getPoints(36), 12, Element.ALIGN_LEFT);
                ct.go();
            }

            // Signatures
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 30);
            placeLine(10, 20, 86, 20);
            // The driver's printed name goes below the signature line at y 20.
            placeChunk(orderModel.getDriverForename() +" "+ orderModel.getDriverName(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 7);

            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            File signatureFile = new File(FileHandler.getSignaturesDir(context), orderModel.getNr() + ".png");
            // The customer signature image is optional; without the PNG file only the blank line
            // is drawn.
            if(signatureFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap signatureBitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options);
                // scaleToFit keeps the aspect ratio, so the signature fits inside a 72 by 17 box
                // whose lower left corner is at x 150, y 17.
                placeImage(signatureBitmap, 72, 17, 150, 17);
            }
            placeLine(121, 20, 200, 20);
        } catch (Exception e) {
            // Any failure, including a missing logo drawable, is logged and turns the result into
            // null instead of passing the exception to the caller.
            XLog.e(context, LogType.ITEXT, e);
            failed = true;
        } finally {
            // Closing runs even after a failure so the writer is finished before the file is
            // deleted.
            document.close();
        }

        if(failed) {
            file.delete();
            return null;
        }

        return file;
    }

    /**
     * Appends each non-empty part with ", " once something came before it, except that place
     * follows a zip with a space. Name "A", empty street, zip "1234", place "Ort", country "CH"
     * gives "A, 1234 Ort, CH"; with an empty zip the place is added as ", Ort".
     */
    private String getAddress(String name, String street, String zip, String place, String country) {
        String address = "";
        address += name;
        address += !address.isEmpty() && !street.isEmpty() ? ", "+ street : street;
        address += !address.isEmpty() && !zip.isEmpty() ? ", "+ zip : zip;
        address += (!address.isEmpty() && !place.isEmpty() ? (zip.isEmpty() ? ", " : " ")+ place : place);
        address += !address.isEmpty() && !country.isEmpty() ? ", "+ country: country;
        return address;
    }

    /**
     * Draws one text line anchored at (x, y); with ALIGN_RIGHT the text ends at x, which is how
     * the quantity column lines up. A Helvetica or bold Helvetica font is created with CP1252
     * encoding so that umlauts like "ä" render; the saved state keeps font settings from leaking
     * into later drawing.
     */
    private void placeChunk(String string, int align, boolean bold, int fontSize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.CP1252, false);

        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontSize);
        cb.showTextAligned(align, string, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Strokes a single straight line at 0.5 width and restores the state so the width does not
     * affect other drawing.
     */
    private void placeLine(int startX, int startY, int endX, int endY) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(startX), getPoints(startY));
        cb.lineTo(getPoints(endX), getPoints(endY));
        cb.stroke();
        cb.restoreState();
    }

    private void placeImage(int id, int scaleWidth, int scaleHeight, int x, int y) throws DocumentException, IOException {
        // The drawable must be a BitmapDrawable; a missing resource makes requireNonNull throw,
        // which createPdf reports as a failed PDF.
        Bitmap image = ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), id, null))).getBitmap();
        placeImage(image, scaleWidth, scaleHeight, x, y);
    }

    private void placeImage(Bitmap bitmap, int scaleWidth, int scaleHeight, int x, int y) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as lossless PNG, the quality value being ignored for PNG,
        // because iText builds its Image from encoded bytes rather than from an Android Bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());

        image.scaleToFit(getPoints(scaleWidth), getPoints(scaleHeight));
        // Absolute positioning makes document.add draw the image at these coordinates instead of
        // in the text flow.
        image.setAbsolutePosition(getPoints(x), getPoints(y));
        document.add(image);
    }
}
