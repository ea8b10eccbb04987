/*
 * Renders an order as a single A4 delivery-note PDF in the delivery-receipt directory, named after
 * the order number, and returns that file, or null if rendering failed. createPdf draws everything
 * at absolute positions: a mandator-specific letterhead, order and customer data, a table of the
 * order's rides and remaining efforts, a summary block of times, vehicle and driver, the
 * signature, and a footer line. The text, line and image helpers all draw through the shared
 * writer and document, so createPdf must open those first. The field yMM is a vertical cursor that
 * the table and summary code move down the page by fixed steps.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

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
import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.BaseColor;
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
import java.util.List;
import java.util.Objects;

public class DeliveryNoteJakobGschwend1033 extends Pdf {

    /**
     * Used for string and drawable resources, for the database table helpers and for the output
     * directories.
     */
    private final Context context;
    /**
     * Created anew by each createPdf call; placeImage adds images to it, so it must be open before
     * any image is placed.
     */
    private com.itextpdf.text.Document document;
    /**
     * Bound to the current document in createPdf; every placeChunk and placeLine call draws on its
     * direct content, so it must be set before they run.
     */
    private PdfWriter writer;
    /**
     * Vertical cursor shared by createPdf and the step helpers; larger values are higher on the
     * page, since PDF coordinates start at the bottom-left corner.
     */
    private int yMM;

    private static final float LINEWIDTH_DEFAULT = 0.5f;
    private static final int FONTSIZE_DEFAULT = 12;
    private static final int FONTSIZE_BIG = 14;
    private static final int FONTSIZE_HEADER = 8;
    private static final int FONTSIZE_DEFAULT_SMALL = 10;
    private static final int FONTSIZE_DEFAULT_VERYSMALL = 8;

    public DeliveryNoteJakobGschwend1033(Context context) {
        super(context);
        this.context = context;
    }

    public File createPdf(OrderModel order) {
        document = new com.itextpdf.text.Document(PageSize.A4, 0, 0, 0, 0);
        // The file name is only the order number, so creating a note again for the same order
        // writes over the earlier file.
        File pdfFile = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");
        boolean failed = false;
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            // Only these two mandators get a logo and red header lines; for any other mandator
            // number this top-left block stays empty.
            if (order.getMandatorNr() == Project.MANDANT_JAKOBGSCHWEND.getValue()) {
                placeImage(R.drawable.logo_lieferschein_1060, 60, 18, 10, 269);
                placeChunk("Alpha Logistik AG", 258);
                placeChunk("Transportunternehmen", 255);
                placeChunk("Musterstrasse 1", false, FONTSIZE_HEADER, 10, 249);
                placeChunk("9000 Musterort", false, FONTSIZE_HEADER, 10, 245);
                placeChunk("Tel 000 000 00 01", false, FONTSIZE_HEADER, 10, 240);
                placeChunk("Fax 000 000 00 02", false, FONTSIZE_HEADER, 10, 236);
                placeChunk("info@firma-a.example", false, FONTSIZE_HEADER, 10, 231);
                placeChunk("www.firma-a.example", false, FONTSIZE_HEADER, 10, 227);
            } else if (order.getMandatorNr() == Project.MANDANT_STADLER.getValue()) {
                placeImage(R.drawable.logo_lieferschein_1033, 60, 18, 10, 269);
                placeChunk("Beta Fuhren AG", 258);
                placeChunk("Transportunternehmen", 255);
                placeChunk("Beispielweg 2", false, FONTSIZE_HEADER, 10, 249);
                placeChunk("9001 Beispielstadt", false, FONTSIZE_HEADER, 10, 245);
                placeChunk("Tel 000 000 00 03", false, FONTSIZE_HEADER, 10, 240);
                placeChunk("Fax 000 000 00 04", false, FONTSIZE_HEADER, 10, 236);
                placeChunk("info@firma-b.example", false, FONTSIZE_HEADER, 10, 231);
                placeChunk("www.firma-b.example", false, FONTSIZE_HEADER, 10, 227);
            }

            placeChunk("Auftrag:", true, FONTSIZE_BIG, 95, 280);
            placeChunk("" + order.getNr(), true, FONTSIZE_BIG, 130, 280);
            placeChunk("Datum:", false, FONTSIZE_DEFAULT, 95, 272);
            placeChunk(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy"), false, FONTSIZE_DEFAULT, 130, 272);

            placeChunk("Kunde", false, FONTSIZE_DEFAULT, 95, 255);
            placeChunk("" + order.getCustomerNr(), true, FONTSIZE_DEFAULT, 130, 255);
            placeChunk(order.getCustomerName1(), false, FONTSIZE_DEFAULT, 130, 250);
            placeChunk(order.getCustomerStreet(), false, FONTSIZE_DEFAULT, 130, 245);
            // The space between zip and place is added only when a zip exists, so an empty zip
            // gives just the place.
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), false, FONTSIZE_DEFAULT, 130, 240);

            // From here on rows are placed relative to yMM; the header block above uses fixed
            // positions.
            yMM = 220;
            placeChunk("Baustelle: " + getAddress(order.getConstructionAreaNr(), order.getConstructionAreaDescription(), order.getConstructionAreaStreet(), order.getConstructionAreaZip(), order.getConstructionAreaPlace()), true, FONTSIZE_DEFAULT, 10, yMM);

            // Cursor trace for the column headings: 220 to 215 for the separator, 211 for the
            // first heading row, 207 for the second, then 206 for the next separator and 201 for
            // the first table row.
            nextLine();
            placeLine(yMM, yMM);
            nextSmallLine();
            placeChunk("Fu", true, FONTSIZE_DEFAULT_SMALL, 10, yMM);
            placeChunk("Leistung", true, FONTSIZE_DEFAULT_SMALL, 20, yMM);
            placeChunk("Bezeichnung", true, FONTSIZE_DEFAULT_SMALL, 40, yMM);
            // The skip column heading, the skip value in each row and the shorter title limit all
            // depend on a non-empty skip number.
            if (!order.getSkipNr().isEmpty()) {
                placeChunk("Mulde", true, FONTSIZE_DEFAULT_SMALL, 95, yMM);
            }
            placeChunk("LS-Nr.", true, FONTSIZE_DEFAULT_SMALL, 120, yMM);
            placeChunk("Menge", true, FONTSIZE_DEFAULT_SMALL, 138, yMM);
            placeChunk("BST", true, FONTSIZE_DEFAULT_SMALL, 160, yMM);
            placeChunk("BST", true, FONTSIZE_DEFAULT_SMALL, 175, yMM);
            placeChunk("hh:mm", true, FONTSIZE_DEFAULT_SMALL, 188, yMM);

            nextSmallLine();
            placeChunk("Bemerkung", true, FONTSIZE_DEFAULT_SMALL, 10, yMM);
            if (!order.getSkipNr().isEmpty()) {
                placeChunk("Nr.", true, FONTSIZE_DEFAULT_SMALL, 95, yMM);
            }
            placeChunk("Zusatztext Leistung", true, FONTSIZE_DEFAULT_SMALL, 80, yMM);
            placeChunk("an", true, FONTSIZE_DEFAULT_SMALL, 160, yMM);
            placeChunk("ab", true, FONTSIZE_DEFAULT_SMALL, 175, yMM);
            line();
            placeLine(yMM, yMM);
            nextLine();

            // effort description and times
            List<OrderRideModel> orderRides = new OrderRideTable(context).getAllFromOrder(order);
            List<OrderEffortModel> orderEfforts = new OrderEffortTable(context).getAllByOrderNr(order.getNr());

            // Counts the ride rows drawn. Each ride moves the cursor down 8 in total (3 + 1 + 4),
            // so with the first row at 201 the fourteenth row sits at 97 and the cursor ends at
            // 89, above the summary block that starts at 85.
            int max = 0;
            for (OrderRideModel orderRide : orderRides) {
                placeChunk("" + orderRide.getNr(), false, FONTSIZE_DEFAULT_SMALL, 10, yMM);
                OrderEffortModel orderEffort = new OrderEffortTable(context).get(orderRide.getOrderEffortServerId());
                // Takes the effort linked to this ride out of the full effort list, so the second
                // loop prints only efforts without a listed ride. A ride with no linked effort
                // removes nothing, and rides after the cap are never reached, so their efforts
                // stay in the list.
                orderEfforts.removeIf(it -> orderEffort != null && it.getIdServer() == orderEffort.getIdServer());
                if (orderEffort != null) {
                    placeChunk("" + orderEffort.getNr(), false, FONTSIZE_DEFAULT_SMALL, 20, yMM);
                    int maxDescriptionLength = 45;
                    // Narrows the title limit from 45 to 35 characters when a skip column is
                    // shown. For example, a 40-character title is then cut to its first 35
                    // characters followed by "..".
                    maxDescriptionLength = (order.getSkipNr().isEmpty()) ? maxDescriptionLength : maxDescriptionLength - 10;
                    placeChunk((orderEffort.getTitle().length() > maxDescriptionLength) ? orderEffort.getTitle().substring(0, maxDescriptionLength) + ".." : orderEffort.getTitle(), false, FONTSIZE_DEFAULT_SMALL, 40, yMM);
                }
                if (!order.getSkipNr().isEmpty()) {
                    placeChunk(order.getSkipNr(), false, FONTSIZE_DEFAULT_SMALL, 95, yMM);
                }
                placeChunk(orderRide.getDeliveryNoteNr(), false, FONTSIZE_DEFAULT_SMALL, 120, yMM);

                if (orderEffort != null) {
                    // The quantity is always printed with three decimals in the app's locale; the
                    // unit is appended only when a linked effort exists.
                    placeChunk(String.format(Helper.getLocale(context), "%.3f", orderRide.getQuantity()) + " " + orderEffort.getUnit(), false, FONTSIZE_DEFAULT_SMALL, 138, yMM);
                } else {
                    placeChunk(String.format(Helper.getLocale(context), "%.3f", orderRide.getQuantity()), false, FONTSIZE_DEFAULT_SMALL, 138, yMM);
                }

                long timeStart = 0;
                long timeEnd = 0;
                // Times come from loading time entries when the load address is a construction
                // area. Otherwise they come from unloading entries when the unload address is one.
                // In either case only the first matching entry for this ride number is used. If
                // neither address is a construction area, both times stay 0 and the time columns
                // stay blank.
                if (order.getLoadAddressType() == AddressType.CONSTRUCTION_AREA) {
                    List<OrderTimesModel> orderTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, orderRide.getNr());
                    if (!orderTimes.isEmpty()) {
                        timeStart = orderTimes.get(0).getStartTime();
                        timeEnd = orderTimes.get(0).getEndTime();
                    }
                } else if (order.getUnloadAddressType() == AddressType.CONSTRUCTION_AREA) {
                    List<OrderTimesModel> orderTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, orderRide.getNr());
                    if (!orderTimes.isEmpty()) {
                        timeStart = orderTimes.get(0).getStartTime();
                        timeEnd = orderTimes.get(0).getEndTime();
                    }
                }
                if (timeStart > 0) {
                    placeChunk(getTime(timeStart), false, FONTSIZE_DEFAULT_SMALL, 160, yMM);
                }
                if (timeEnd > 0) {
                    placeChunk(getTime(timeEnd), false, FONTSIZE_DEFAULT_SMALL, 175, yMM);
                }
                // Duration is printed only when both ends exist, because a zero start or end would
                // yield a meaningless minute difference.
                if (timeStart > 0 && timeEnd > 0) {
                    placeChunk(Helper.getTimeAsString(Helper.getMinutesFromTimes(timeStart, timeEnd)), false, FONTSIZE_DEFAULT_SMALL, 188, yMM);
                }
                // Moves down to the sub-row that holds the ride note under the first heading and
                // the effort's extra text under the second.
                yMM -= 3;

                if (!orderRide.getNote().isEmpty()) {
                    placeChunk(orderRide.getNote(), false, FONTSIZE_DEFAULT_VERYSMALL, 10, yMM);
                }
                if (orderEffort != null && !orderEffort.getAdditionalText().isEmpty()) {
                    placeChunk(orderEffort.getAdditionalText(), false, FONTSIZE_DEFAULT_VERYSMALL, 80, yMM);
                }
                line();
                placeLine(yMM, yMM);
                nextSmallLine();
                max++;
                if (max >= 14) {
                    break;
                }
            }

            // efforts not linked to any listed ride
            for (OrderEffortModel orderEffort : orderEfforts) {
                line();
                placeChunk("" + orderEffort.getNr(), false, FONTSIZE_DEFAULT_SMALL, 20, yMM);
                int maxDescriptionLength = 45;
                maxDescriptionLength = (order.getSkipNr().isEmpty()) ? maxDescriptionLength : maxDescriptionLength - 10;
                placeChunk((orderEffort.getTitle().length() > maxDescriptionLength) ? orderEffort.getTitle().substring(0, maxDescriptionLength) + ".." : orderEffort.getTitle(), false, FONTSIZE_DEFAULT_SMALL, 40, yMM);
                if (!order.getSkipNr().isEmpty()) {
                    placeChunk(order.getSkipNr(), false, FONTSIZE_DEFAULT_SMALL, 95, yMM);
                }
                placeChunk(String.format(Helper.getLocale(context), "%.3f", orderEffort.getQuantity()) + " " + orderEffort.getUnit(), false, FONTSIZE_DEFAULT_SMALL, 138, yMM);
                yMM -= 3;

                if (!orderEffort.getAdditionalText().isEmpty()) {
                    placeChunk(orderEffort.getAdditionalText(), false, FONTSIZE_DEFAULT_VERYSMALL, 80, yMM);
                }
                line();
                placeLine(yMM, yMM);
                nextSmallLine();
            }

            // bottom - start
            if (yMM > 90) {
                nextLine();
                placeLine(90, 90);
            }
            // bottom - row 1
            yMM = 85;
            placeChunk("Arbeitszeit:", false, FONTSIZE_DEFAULT, 10, yMM);
            if (order.getActualStartTime() > 0) {
                // The start-and-end text is printed only when a start time exists; a missing end
                // time leaves it as "HH:mm-".
                placeChunk(((order.getActualStartTime() > 0) ? Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm") : "") + "-" + ((order.getActualEndTime() > 0) ? Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm") : ""), false, FONTSIZE_DEFAULT, 50, yMM);
            }
            placeChunk("Fahrzeug:", false, FONTSIZE_DEFAULT, 100, yMM);
            if (order.getVehicleNr() > 0) {
                // The comma after the vehicle number appears only with a description, but the
                // police number always follows after ", ".
                placeChunk(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + ", " + order.getVehiclePoliceNr(), false, FONTSIZE_DEFAULT, 120, yMM);
            }

            // bottom - row 2
            nextLine();
            placeChunk("Pause:", false, FONTSIZE_DEFAULT, 10, yMM);
            final List<OrderTimesModel> orderTimesPause = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
            // Sums the minutes of all pause entries of the order; the same total is printed here
            // and subtracted in the total hours row.
            final int totalMinutesPause = Helper.getMinutesFromOrderTimes(orderTimesPause);
            placeChunk(Helper.getMinutesAsHoursDecimal(totalMinutesPause) + " h", false, FONTSIZE_DEFAULT, 50, yMM);

            placeChunk("Anhänger:", false, FONTSIZE_DEFAULT, 100, yMM);
            if (order.getTrailerNr() > 0) {
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription(), false, FONTSIZE_DEFAULT, 120, yMM);
            }

            // bottom - row 3
            nextLine();
            placeChunk("Total Stunden:", false, FONTSIZE_DEFAULT, 10, yMM);
            final boolean hasWorkTimes = order.getActualStartTime() > 0 && order.getActualEndTime() > 0;
            // Total hours are actual end minus actual start, less pauses, and 0 unless both times
            // are set. Example: 07:00 to 16:30 gives 570 minutes, and 30 minutes of pause leaves
            // 540 minutes to convert.
            placeChunk(Helper.getMinutesAsHoursDecimal(hasWorkTimes ? Helper.getMinutesFromTimes(order.getActualStartTime(), order.getActualEndTime()) - totalMinutesPause : 0) + " h", false, FONTSIZE_DEFAULT, 50, yMM);

            placeChunk("Fahrer:", false, FONTSIZE_DEFAULT, 100, yMM);
            if (!order.getDriverForename().isEmpty() || !order.getDriverName().isEmpty()) {
                placeChunk(order.getDriverForename() + " " + order.getDriverName(), false, FONTSIZE_DEFAULT, 120, yMM);
            }

            // bottom - row 4
            nextLine();
            placeChunk("Wartezeit:", false, FONTSIZE_DEFAULT, 10, yMM);
            final List<OrderTimesModel> orderTimesWaiting = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
            final int totalMinutesWaiting = Helper.getMinutesFromOrderTimes(orderTimesWaiting);
            placeChunk(Helper.getMinutesAsHoursDecimal(totalMinutesWaiting) + " h", false, FONTSIZE_DEFAULT, 50, yMM);

            // bottom - row 5
            nextLine();
            placeChunk("Total Kilometer:", false, FONTSIZE_DEFAULT, 10, yMM);
            placeChunk(order.getKm() + " km", false, FONTSIZE_DEFAULT, 50, yMM);

            // driver note
            nextLine();
            placeChunk("Bemerkungen:", false, FONTSIZE_DEFAULT, 10, yMM);
            if (!order.getDriverNote().isEmpty()) {
                // The note is split on the platform line separator, and each part is drawn 5 lower
                // than the last. Starting at 60, the fifth line lands at 40, just above the
                // separator at 39.
                final String[] lines = order.getDriverNote().split(System.getProperty("line.separator"));
                for (String line : lines) {
                    placeChunk(line, false, FONTSIZE_DEFAULT, 50, yMM);
                    yMM = yMM - 5;
                }
            }
            // The signature block uses fixed positions, so it is not moved by the table or the
            // note.
            placeLine(39, 39);

            // signature
            placeChunk("Name Kunde:", false, FONTSIZE_DEFAULT, 10, 35);
            placeChunk(order.getCustomerName1(), false, FONTSIZE_DEFAULT, 50, 35);
            // A signature is drawn only if a PNG named after the order number exists in the
            // signatures directory; otherwise the area stays blank.
            File sig = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
            if (sig.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap signatureImage = BitmapFactory.decodeFile(sig.getAbsolutePath(), options);
                placeImage(signatureImage, 72, 17, 70, 15);
            }

            // bottom - end
            placeChunk("Mulden & Entsorgung", false, FONTSIZE_HEADER, 10, 11);
            // A small dot image sits between each pair of service names in the footer row.
            placeImage(R.drawable.lieferschein_punkt_1033, 4, 4, 38, 10);
            placeChunk("Kippertransporte", false, FONTSIZE_HEADER, 42, 11);
            placeImage(R.drawable.lieferschein_punkt_1033, 4, 4, 63, 10);
            placeChunk("Belagstransporte", false, FONTSIZE_HEADER, 67, 11);
            placeImage(R.drawable.lieferschein_punkt_1033, 4, 4, 88, 10);
            placeChunk("Betontransporte", false, FONTSIZE_HEADER, 92, 11);
            placeImage(R.drawable.lieferschein_punkt_1033, 4, 4, 113, 10);
            placeChunk("Kranarbeiten", false, FONTSIZE_HEADER, 117, 11);
            placeImage(R.drawable.lieferschein_punkt_1033, 4, 4, 134, 10);
            placeChunk("Baumaschinen-Transporte", false, FONTSIZE_HEADER, 138, 11);
            placeImage(R.drawable.lieferschein_punkt_1033, 4, 4, 171, 10);
            placeChunk("Kies & Recycling", false, FONTSIZE_HEADER, 175, 11);

        } catch (Exception ex) {
            XLog.e(context, LogType.ITEXT, ex);
            failed = true;
        } finally {
            // Closing in finally releases the document and its output stream even after an error.
            document.close();
        }
        if (failed) {
            // A failed run deletes the partly written file, so callers get either a finished file
            // or null.
            pdfFile.delete();
            return null;
        }
        return pdfFile;
    }

    /**
     * Row step for normal-size lines.
     */
    private void nextLine() {
        yMM = yMM - 5;
    }

    /**
     * Row step used between table rows and headings.
     */
    private void nextSmallLine() {
        yMM = yMM - 4;
    }

    /**
     * One-unit nudge used to set a separator just below a row of text.
     */
    private void line() {
        yMM = yMM - 1;
    }

    /**
     * Joins the non-empty parts with ", ", but puts a plain space between zip and place. Example:
     * nr "12", empty description, street "Weg 3", zip "8000", place "Ort" gives "12, Weg 3, 8000
     * Ort"; with an empty zip it gives "12, Weg 3, Ort".
     */
    private String getAddress(String nr, String description, String street, String zip, String place) {
        String address = "";
        address = address + nr;
        address = address + ((!address.isEmpty() && !description.isEmpty()) ? ", " + description : description);
        address = address + ((!address.isEmpty() && !street.isEmpty()) ? ", " + street : street);
        address = address + ((!address.isEmpty() && !zip.isEmpty()) ? ", " + zip : zip);
        address = address + ((!address.isEmpty() && !place.isEmpty()) ? (zip.isEmpty() ? ", " : " ") + place : place);
        return address;
    }

    private String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * Draws one left-aligned text line with Helvetica or Helvetica-Bold in Cp1252 encoding,
     * without embedding the font. saveState and restoreState keep this call's font from carrying
     * over into later drawing.
     */
    private void placeChunk(String text, boolean bold, int fontsize, int xMM, int yMM) throws IOException, DocumentException {
        PdfContentByte content = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont(bold ? "Helvetica-Bold" : "Helvetica", "Cp1252", false);
        content.saveState();
        content.beginText();
        content.setFontAndSize(bf, fontsize);
        content.showTextAligned(PdfContentByte.ALIGN_LEFT, text, getPoints(xMM), getPoints(yMM), 0);
        content.endText();
        content.restoreState();
    }

    /**
     * Header-line variant: always bold, size 8, at the fixed left position 10, and filled red. The
     * restored graphics state keeps the red fill from leaking into later text.
     */
    private void placeChunk(String text, int yMM) throws IOException, DocumentException {
        PdfContentByte content = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
        content.saveState();
        content.beginText();
        content.setFontAndSize(bf, FONTSIZE_HEADER);
        content.setColorFill(BaseColor.RED);
        content.showTextAligned(PdfContentByte.ALIGN_LEFT, text, getPoints(10), getPoints(yMM), 0);
        content.endText();
        content.restoreState();
    }

    /**
     * Draws a horizontal rule from x 10 to x 200 at a width of 0.5. Callers pass the same value
     * twice so the rule stays level.
     */
    private void placeLine(int y1, int y2) {
        PdfContentByte content = writer.getDirectContent();
        content.saveState();
        content.setLineWidth(LINEWIDTH_DEFAULT);
        content.moveTo(getPoints(10), getPoints(y1));
        content.lineTo(getPoints(200), getPoints(y2));
        content.stroke();
        content.restoreState();
    }

    private void placeImage(int resId, int widthMM, int heightMM, int xMM, int yMM) throws DocumentException, IOException {
        // The drawable must be a BitmapDrawable; requireNonNull throws for a missing resource, and
        // createPdf then treats the run as failed.
        placeImage(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), resId, null))).getBitmap(), widthMM, heightMM, xMM, yMM);
    }

    private void placeImage(Bitmap bitmap, int widthMM, int heightMM, int xMM, int yMM) throws DocumentException, IOException {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encodes the bitmap as PNG so iText can read it from bytes; PNG is lossless, so the
        // quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        // scaleToFit keeps the aspect ratio, so the image fills the width or the height of the
        // box, not always both.
        image.scaleToFit(getPoints(widthMM), getPoints(heightMM));
        image.setAbsolutePosition(getPoints(xMM), getPoints(yMM));
        document.add(image);
    }
}
