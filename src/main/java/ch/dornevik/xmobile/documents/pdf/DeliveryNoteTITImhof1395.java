/*
 * Renders an order as an A4 delivery note PDF by drawing every text, line and image at absolute
 * layout coordinates. createPdf is the only public entry point: it opens the shared document and
 * writer fields, then reads skips, efforts, rides and times from their tables for the order and
 * draws them through the private placeChunk, placeLine and placeImage helpers. Those helpers
 * depend on writer and document, so they only work between document.open and the close in
 * createPdf's finally block. The vertical position runs downward from a fixed start through the
 * address, effort and ride sections, while header and footer sit at fixed heights.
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
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DeliveryNoteTITImhof1395 extends Pdf {
    // fontsizes
    private static final int FONTSIZE_DEFAULT = 12;
    private static final int FONTSIZE_HEADER = 8;
    // linewidth
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    // document
    private Document document;
    /**
     * Set by createPdf before any drawing; placeChunk and placeLine draw onto its direct content,
     * so calling them outside createPdf has no writer to use.
     */
    private PdfWriter writer;

    // context
    private final Context context;

    /**
     * Keeps its own reference to the context for string resources, drawables, the tables and the
     * delivery receipt and signature directories.
     */
    public DeliveryNoteTITImhof1395(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes the file <order nr>.pdf into the delivery receipt directory and replaces any existing
     * file of that name. On any exception the error is logged, the incomplete file is deleted and
     * null is returned.
     */
    public File createPdf(OrderModel order) {
        // document create
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // The FileOutputStream opened on this file truncates an existing file of the same name.
        // Example: order 1234 gives 1234.pdf.
        File result = new File(FileHandler.getDeliveryreceiptDir(this.context), order.getNr() + ".pdf");
        try {
            // The writer must be bound to the document before open, otherwise the content would
            // not be written to the file.
            writer = PdfWriter.getInstance(document, new FileOutputStream(result));
            document.open();

            // Passes the localized order word and the number as one label to the metadata helper
            // of the Pdf base class.
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // header left
            placeImage(R.drawable.logo_lieferschein_1395, 40, 10, 10, 274);
            // Header strings use the smaller header font. The bold flag selects Helvetica-Bold in
            // placeChunk.
            placeChunk("Musterstrasse 1", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 56, 279);
            placeChunk("1000 Musterstadt", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 56, 274);

            // header right
            placeChunk("T +41 (0) 00 000 00 00", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 110, 279);
            placeChunk("F +41 (0) 00 000 00 01", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 110, 274);

            // headline
            placeChunk("MwSt. Nr. CHE-000.000.000", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279);
            // This service line uses a literal size of 8 instead of FONTSIZE_HEADER, and it is not
            // bold.
            placeChunk("Kran- u. Spezialtransporte  -  Offen- u. \u00dcberlandtransporte  -  Kippertransporte  -  Kieslieferung  -  Muldenservice / Entsorgung", Element.ALIGN_LEFT, false, 8, 10, 269);
            // line
            placeLine(10, 267, 200, 267);

            // customer header
            placeChunk("Kunde:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 255);
            placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 250);
            // An empty zip prints only the place. Otherwise it prints "zip place", for example
            // "8000 Zurich".
            placeChunk(order.getCustomerZip().isEmpty() ? order.getCustomerPlace() : order.getCustomerZip() + " " + order.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 245);

            // construction area header
            placeChunk("Baustelle:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 235);
            // Description and construction area number are always joined with a space, even when
            // one of them is empty.
            placeChunk(order.getConstructionAreaDescription() + " " + order.getConstructionAreaNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 230);
            placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 225);
            placeChunk(order.getConstructionAreaZip().isEmpty() ? order.getConstructionAreaPlace() : order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 220);

            // order header
            placeChunk("Lieferschein", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 125, 260);
            placeChunk(String.valueOf(order.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 155, 260);

            // Skip details are printed only for order types M or MU, compared case-insensitively,
            // and only the first skip of the order is shown.
            if (order.getType().equalsIgnoreCase("M") || order.getType().equalsIgnoreCase("MU")) {
                OrderSkipTable oskt = new OrderSkipTable(context);
                List<OrderSkipModel> listSkip = oskt.getAllFromOrder(order);

                if (!listSkip.isEmpty()) {
                    OrderSkipModel skip = listSkip.get(0);

                    // skip nr
                    placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 125, 255);
                    placeChunk(String.valueOf(skip.getSkipNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 155, 255);

                    // skip description
                    placeChunk("Mulden Bez.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 125, 250);
                    placeChunk(String.valueOf(skip.getSkipDescription()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 155, 250);
                }
            }

            // date
            placeChunk("Datum", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 125, 245);
            // The printed date is the time the PDF is created, not a time taken from the order.
            placeChunk(Helper.getMillisAsFormattedString(System.currentTimeMillis(), "dd.MM.yyyy HH:mm"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 155, 245);

            // vehicle nr
            placeChunk("Fahrzeug", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 125, 240);
            // A vehicle number of zero or less leaves the label without a value.
            if (order.getVehicleNr() > 0) {
                placeChunk(String.valueOf(order.getVehicleNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 155, 240);
            }

            // loading/unloading address
            int currentYPosition = 210;
            // Only types ST, ZZ and KT get address rows. Each row takes 5 units, so the table line
            // moves from 210 to 200. For other types the line stays at 210.
            if (order.getType().equalsIgnoreCase("ST") || order.getType().equalsIgnoreCase("ZZ") || order.getType().equalsIgnoreCase("KT")) {
                // loading header
                placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentYPosition);
                // getAddress joins only the non-empty parts. The result is drawn bold at x 45,
                // next to the plain label.
                String loadingAddress = getAddress(order.getLoadName1(), order.getLoadStreet(), order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry());

                placeChunk(loadingAddress, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, currentYPosition);

                currentYPosition -= 5;

                // unloading header
                placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentYPosition);
                String unloadingAddress = getAddress(order.getUnloadName1(), order.getUnloadStreet(), order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry());

                placeChunk(unloadingAddress, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, currentYPosition);
                currentYPosition -= 5;
            }

            // line
            placeLine(10, currentYPosition, 200, currentYPosition);
            // Trace without addresses: line at 210, column header at 205, header underline at 203,
            // first effort row at 198.
            currentYPosition -= 5;

            // Effort header
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentYPosition);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, currentYPosition);
            placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 165, currentYPosition);
            // With ALIGN_RIGHT, x 200 is the right edge of the text, so quantities line up on the
            // right page margin.
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, currentYPosition);
            currentYPosition -= 2;
            // line
            placeLine(10, currentYPosition, 200, currentYPosition);

            OrderEffortTable oet = new OrderEffortTable(context);
            List<OrderEffortModel> listEffort = oet.get(order);
            currentYPosition -= 5;

            // Effort
            for (OrderEffortModel effort : listEffort) {
                placeChunk(String.valueOf(effort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentYPosition);

                placeChunk(effort.getTitle(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, currentYPosition);

                placeChunk(effort.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 165, currentYPosition);

                // Formatting uses the device locale, so 2.5 prints as "2.500" or "2,500" depending
                // on the device settings.
                placeChunk(String.format(Locale.getDefault(), "%.3f", effort.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, currentYPosition);

                // Description
                if (!effort.getAdditionalText().isEmpty()) {
                    // Additional text is split on CRLF only. Each part gets its own indented row,
                    // 5 units lower. Example: an effort at 198 with two text lines puts them at
                    // 193 and 188, and the next effort at 183.
                    String[] temp = effort.getAdditionalText().split("\r\n");
                    for (String str : temp) {
                        currentYPosition -= 5;
                        placeChunk("  - " + str, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentYPosition);

                    }
                }

                currentYPosition -= 5;
            }

            // Payload
            if (!order.getPayload().isEmpty()) {
                currentYPosition -= 5;
                // Only the first payload entry is printed, after an extra 5-unit gap below the
                // last effort.
                placeChunk(order.getPayload().get(0), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, currentYPosition);
            }

            // line
            currentYPosition -= 5;
            placeLine(10, currentYPosition, 200, currentYPosition);
            currentYPosition -= 5;

            // Ride header
            placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, currentYPosition);
            placeChunk("Ladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 25, currentYPosition);
            placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, currentYPosition);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85, currentYPosition);
            placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, currentYPosition);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, currentYPosition);

            currentYPosition -= 2;
            // line
            placeLine(10, currentYPosition, 200, currentYPosition);

            OrderRideTable ort = new OrderRideTable(context);
            List<OrderRideModel> listRide = ort.getAllFromOrder(order);

            // Ride
            currentYPosition -= 5;
            // countRows counts the ride rows and their note rows, and it limits how far the ride
            // table extends toward the fixed footer.
            int countRows = 0;
            for (OrderRideModel ride : listRide) {
                // RideNr
                placeChunk(String.valueOf(ride.getNr()), Element.ALIGN_LEFT, false, 11, 10, currentYPosition);

                // LoadTime
                OrderTimesTable ott = new OrderTimesTable(context);
                // Only the first load time record for this ride number is used.
                List<OrderTimesModel> timesList = ott.getAllFromOrder(order, TimeTypeOrder.LOADTIME, ride.getNr());
                if (!timesList.isEmpty()) {
                    String str = "";
                    if (timesList.get(0).getStartTime() > 0) {
                        // A start or end time of zero or less is left out, while the " - "
                        // separator is always printed. A missing end therefore gives "07:30 - ".
                        str += getTime(timesList.get(0).getStartTime());
                    }

                    str += " - ";

                    if (timesList.get(0).getEndTime() > 0) {
                        str += getTime(timesList.get(0).getEndTime());
                    }

                    placeChunk(str, Element.ALIGN_LEFT, false, 11, 25, currentYPosition);
                }

                // UnloadTime
                timesList = ott.getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, ride.getNr());
                if (!timesList.isEmpty()) {
                    String str = "";

                    if (timesList.get(0).getStartTime() > 0) {
                        str += getTime(timesList.get(0).getStartTime());
                    }

                    str += " - ";

                    if (timesList.get(0).getEndTime() > 0) {
                        str += getTime(timesList.get(0).getEndTime());
                    }

                    placeChunk(str, Element.ALIGN_LEFT, false, 11, 55, currentYPosition);
                }

                // Effort
                OrderEffortTable rideEffortTable = new OrderEffortTable(context);
                // The effort comes from the ride's server id rather than from the order effort
                // list. When no effort is found, the column stays empty.
                OrderEffortModel effort = rideEffortTable.get(ride.getOrderEffortServerId());
                if (effort != null) {
                    // Titles longer than 35 characters are cut to 35 and get "..", so they print
                    // as 37 characters and stay clear of the LS-Nr. column at x 160.
                    if (effort.getTitle().length() > 35) {
                        placeChunk(effort.getTitle().substring(0, 35) + "..", Element.ALIGN_LEFT, false, 11, 85, currentYPosition);
                    } else {
                        placeChunk(effort.getTitle(), Element.ALIGN_LEFT, false, 11, 85, currentYPosition);
                    }
                }

                // DeliveryNoteNr
                placeChunk(ride.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, 11, 160, currentYPosition);

                // Quantity
                placeChunk(String.format(Locale.getDefault(), "%.3f", ride.getQuantity()), Element.ALIGN_RIGHT, false, 11, 200, currentYPosition);

                // Note
                if (!ride.getNote().isEmpty()) {
                    // A note takes an extra row below the ride in the description column and
                    // counts toward the row limit.
                    currentYPosition -= 5;
                    countRows++;
                    placeChunk(ride.getNote(), Element.ALIGN_LEFT, false, 11, 85, currentYPosition);
                }
                currentYPosition -= 5;
                countRows++;

                // Stops after 23 counted rows. For example, 20 rides where 3 have notes reach 23
                // rows, and the rides that follow are skipped.
                if (countRows >= 23) {
                    break;
                }
            }


            // Footer
            // note
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 45);
            // The driver note can be long, so it is laid out with ColumnText inside the box from x
            // 40 to 200 and y 49 to 36, with a line height of the default font size. Text that
            // does not fit in the box is not drawn.
            PdfContentByte cb = writer.getDirectContent();
            ColumnText ct = new ColumnText(cb);
            ct.setSimpleColumn(new Phrase(order.getDriverNote()), getPoints(40), getPoints(49), getPoints(200), getPoints(36), FONTSIZE_DEFAULT, Element.ALIGN_LEFT);
            ct.go();

            // driver
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 30);
            placeLine(10, 20, 86, 20);
            // The driver name is printed below the signature line at 20, as forename, then name.
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 7);

            // customer
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            // The customer signature is read from <order nr>.png in the signatures directory. If
            // the file does not exist, only the empty signature line is drawn.
            File signature = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
            if (signature.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Scaled to fit within 72 by 17 units, with its lower left corner at 150, 17, so
                // it sits just above the line at 20.
                placeImage(BitmapFactory.decodeFile(signature.getAbsolutePath(), options), 72, 17, 150, 17);
            }
            placeLine(121, 20, 200, 20);

            // complete
            return result;
        } catch (Exception e) {
            // Any failure, including a missing or non-bitmap drawable or a failed database read,
            // ends up here. The file is deleted and the caller gets null.
            XLog.e(this.context, LogType.ITEXT, e);
            result.delete();
            return null;
        } finally {
            // Runs after both the return and the catch. Closing the document is what finishes the
            // PDF, so the returned file is complete only once this has run.
            document.close();
        }
    }

    /**
     * Builds one comma-separated line from the non-empty parts. Place follows zip with a space, or
     * follows a comma when zip is empty. Example: "A", "", "8000", "Bern", "CH" gives "A, 8000
     * Bern, CH". With an empty zip the same parts give "A, Bern, CH".
     */
    private String getAddress(String name1, String street, String zip, String place, String country) {
        String address = "";

        address += name1;
        address += (!address.isEmpty() && !street.isEmpty()) ? ", " + street : street;
        address += (!address.isEmpty() && !zip.isEmpty()) ? ", " + zip : zip;
        address += (!address.isEmpty() && !place.isEmpty()) ? ((zip.isEmpty()) ? ", " : " ") + place : place;
        address += (!address.isEmpty() && !country.isEmpty()) ? ", " + country : country;

        return address;
    }

    /**
     * Formats epoch milliseconds as hours and minutes only, for the load and unload columns.
     */
    private String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * Coordinates go through getPoints of the Pdf base class before drawing. align decides whether
     * x is the left edge, the right edge or the centre of the text.
     */
    private void placeChunk(String str, int align, boolean bold, int fontsize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();

        // A base font is created on every call: WinAnsi (CP1252) encoding, not embedded.
        BaseFont font = BaseFont.createFont((bold) ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.CP1252, false);

        // Saving and restoring the state keeps the font setting of one chunk from carrying over
        // into later drawing.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(font, fontsize);
        cb.showTextAligned(align, str, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws a straight stroke between the two points. Saving and restoring the state keeps the 0.5
     * line width local to this line.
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
     * The resource must be a BitmapDrawable. A null drawable or any other drawable type throws,
     * and createPdf handles the exception.
     */
    private void placeImage(int id, int sizeX, int sizeY, int x, int y) throws DocumentException, IOException {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
        BitmapDrawable bitDw = (BitmapDrawable) Objects.requireNonNull(drawable);
        Bitmap bmp = bitDw.getBitmap();

        placeImage(bmp, sizeX, sizeY, x, y);
    }

    /**
     * Re-encodes the bitmap as PNG bytes so iText can build an Image from them. scaleToFit keeps
     * the aspect ratio within sizeX by sizeY, and x, y set the lower left corner.
     */
    private void placeImage(Bitmap bmp, int sizeX, int sizeY, int x, int y) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(getPoints(sizeX), getPoints(sizeY));
        img.setAbsolutePosition(getPoints(x), getPoints(y));

        document.add(img);
    }
}
