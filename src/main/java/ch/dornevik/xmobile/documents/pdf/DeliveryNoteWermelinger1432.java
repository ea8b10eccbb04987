/*
 * Builds an A4 delivery note PDF for one order and writes it to the delivery-receipt directory as
 * "<order number>.pdf". createPdf reads the order and its related effort, ride, skip and time
 * records, and draws every value at a fixed position through placeChunk, placeLine and placeImage.
 * A running y value moves downward through the variable-length tables, while the header, the
 * customer block, the times table and the signature sit at fixed heights. The document and writer
 * fields are set at the start of createPdf, and the drawing helpers need both of them. The result
 * is the written file, or null when any step throws.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Uses addMetaData and getPoints from Pdf. Every position handed to the drawing helpers goes
 * through getPoints before it reaches iText.
 */
public class DeliveryNoteWermelinger1432 extends Pdf {

    /**
     * Both fields are replaced by each createPdf call, and placeChunk, placeLine and placeImage
     * draw onto whichever document and writer were set last, so calls to createPdf must not
     * overlap.
     */
    private Document document;
    private PdfWriter writer;

    private static final float LINEWIDTH_DEFAULT = 0.5f;
    /**
     * Only the wait-time loop uses this constant, while the other loops step down by a literal 4,
     * which is the same distance.
     */
    private static final int LINEHEIGHT_DEFAULT = 4;
    private static final int FONTSIZE_DEFAULT = 10;
    /**
     * Besides the letterhead, this size is also used for the columns in the effort rows and the
     * ride rows.
     */
    private static final int FONTSIZE_HEADER = 9;
    /**
     * Kept so that the class can read string and drawable resources, reach the delivery-receipt
     * directory and open the order tables.
     */
    private final Context context;

    public DeliveryNoteWermelinger1432(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Draws the note top to bottom in a single pass and returns the file on success.
     * FileOutputStream replaces any earlier file with the same order number.
     */
    public File createPdf(OrderModel orderItem) {
        document = new Document(PageSize.A4, 0, 0, 0, 0);
        File path = new File(FileHandler.getDeliveryreceiptDir(context), orderItem.getNr() + ".pdf");

        // Any exception is logged, the incomplete file is deleted and null is returned.
        try {
            // The writer must exist and the document must be open before the first placeChunk
            // call, because every helper draws on writer.getDirectContent() or adds to document.
            writer = PdfWriter.getInstance(document, new FileOutputStream(path));

            document.open();

            // The PDF metadata is labelled with the localized word for order plus the order
            // number.
            addMetaData(document, context.getString(R.string.order) + " " + orderItem.getNr());

            //Header
            placeChunk("Beispiel Logistik GmbH", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 10, 284);
            placeChunk("Beispielweg 1", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 10, 279);
            placeChunk("1000 Beispielstadt", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 10, 274);
            // The letterhead has a label column at x 50 and a value column at x 63, on the same
            // three rows (284, 279, 274) as the address block at x 10.
            placeChunk("Telefon", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 50, 284);
            placeChunk("E-Mail", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 50, 279);
            placeChunk("Internet", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 50, 274);
            placeChunk("000 000 00 00", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 63, 284);
            placeChunk("info@beispiel.example", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 63, 279);
            placeChunk("www.beispiel.example", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 63, 274);
            // The logo is scaled to fit a box of 80 by 20, with its lower-left corner at x 120, y
            // 274.
            placeImage(R.drawable.logo_lieferschein_1432_wermelinger, 80, 20, 120, 274);

            // placeLine always ends at x 200, so passing the same y twice draws a full-width
            // horizontal rule.
            placeLine(10, 270, 270);

            // iText places y from the bottom of the page, so a smaller y means lower on the page.
            // With a construction-area block, y becomes 260 and the order line lands at 235.
            // Without one, y stays 285 and the order line lands at 260.
            int y = 285;
            // The block appears when at least one of the five construction-area fields is
            // non-empty, except for type "SW" orders, where the construction area becomes the load
            // address instead.
            if (isConstructionAreaAvailable(orderItem) && !orderItem.getType().equalsIgnoreCase("SW")) {
                y = 260;

                placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
                placeChunk(orderItem.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);
                placeChunk(orderItem.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y - 5);
                placeChunk(orderItem.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y - 10);
                // The space is added only when a zip is present, so an empty zip does not leave a
                // leading blank before the place.
                placeChunk(orderItem.getConstructionAreaZip() + (orderItem.getConstructionAreaZip().isEmpty() ? "" : " ") + orderItem.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y - 15);
            }

            //Data
            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y -= 25);
            // The order line is formatted as "<nr> / <type text>", and " (<movement text>)" is
            // appended only when a skip movement type is set.
            String order = orderItem.getNr() + " / " + Order.getTypeText(context, orderItem.getType());
            if (!orderItem.getSkipMovementType().isEmpty()) {
                order += " (" + Order.getMovementTypeText(context, orderItem.getSkipMovementType()) + ")";
            }
            placeChunk(order, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);

            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y -= 5);
            // Both dates are formatted as dd.MM.yyyy. The end date is shown as " - <end>" only
            // when it differs from the start date as a formatted string, so different times on the
            // same day print a single date.
            String plannedStartDate = Helper.getMillisAsFormattedString(orderItem.getPlannedStartTime(), "dd.MM.yyyy");
            String plannedEndDate = Helper.getMillisAsFormattedString(orderItem.getPlannedEndTime(), "dd.MM.yyyy");
            placeChunk(plannedStartDate + (plannedStartDate.equals(plannedEndDate) ? "" : " - " + plannedEndDate), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);

            // The step of 10 instead of 5 leaves an empty row between the date and the vehicle
            // lines. The labels are always drawn, but the vehicle and trailer values only appear
            // when their numbers are positive.
            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y -= 10);
            if (orderItem.getVehicleNr() > 0) {
                placeChunk(orderItem.getVehicleDescription() + " (" + orderItem.getVehicleNr() + ")", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);
            }

            placeChunk("Anh\u00e4nger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y -= 5);
            if (orderItem.getTrailerNr() > 0) {
                // The trailer value is built as number, then ", description", then " (police nr)",
                // and the separator and parentheses are dropped for empty parts. For example, 7
                // with an empty description and police number "AB 1" gives "7 (AB 1)".
                placeChunk(orderItem.getTrailerNr() + (orderItem.getTrailerDescription().isEmpty() ? "" : ", ") + orderItem.getTrailerDescription() + (orderItem.getTrailerPoliceNr().isEmpty() ? "" : " (" + orderItem.getTrailerPoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);
            }

            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y -= 5);
            placeChunk(orderItem.getDriverForename() + " " + orderItem.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);

            // In the right-hand column, y + 5 puts the load address on the trailer row and the
            // unload address on the driver row.
            if (!orderItem.getType().equalsIgnoreCase("SW")) {
                placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, y + 5);
                placeChunk(Helper.getAddress(", ", "", "", orderItem.getLoadName1(), "", orderItem.getLoadStreet(), orderItem.getLoadZip(), orderItem.getLoadPlace(), orderItem.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, y + 5);

                placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, y);
                placeChunk(Helper.getAddress(", ", "", "", orderItem.getUnloadName1(), "", orderItem.getUnloadStreet(), orderItem.getUnloadZip(), orderItem.getUnloadPlace(), orderItem.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, y);
            } else {
                // SW orders show only a load address, built from the construction-area fields
                // including the construction area number, and placed on the driver row.
                placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, y);
                placeChunk(Helper.getAddress(", ", orderItem.getConstructionAreaNr(), "", orderItem.getConstructionAreaDescription(), "", orderItem.getConstructionAreaStreet(), orderItem.getConstructionAreaZip(), orderItem.getConstructionAreaPlace(), orderItem.getConstructionAreaCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, y);
            }

            // The right-hand customer and status block uses fixed heights from 260 down to 220 and
            // does not follow the running y.
            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 100, 260);
            placeChunk(String.valueOf(orderItem.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, 260);
            placeChunk(orderItem.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 255);
            placeChunk(orderItem.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 250);
            placeChunk(orderItem.getCustomerZip() + (orderItem.getCustomerZip().isEmpty() ? "" : " ") + orderItem.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 245);

            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 235);
            // A time of zero means the order has not started or ended yet, so only the label is
            // printed.
            if (orderItem.getActualStartTime() > 0)
                placeChunk(Helper.getMillisAsFormattedString(orderItem.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, 235);
            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 230);
            if (orderItem.getActualEndTime() > 0)
                placeChunk(Helper.getMillisAsFormattedString(orderItem.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, 230);

            if (orderItem.getDumpNr() > 0) {
                placeChunk("Deponie:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 225);
                placeChunk(orderItem.getDumpName1(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, 225);
            }

            if (!orderItem.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 100, 220);
                placeChunk(orderItem.getMaterialDescription() + (orderItem.getMaterialUnit().isEmpty() ? "" : " (" + orderItem.getMaterialUnit() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 140, 220);
            }

            isConstructionAreaAvailable(orderItem);

            // The effort table header is placed between rules at 207 and 201. Menge is
            // right-aligned at x 200, so quantities end flush with the rules.
            placeLine(10, 207, 207);
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 203);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, 203);
            placeChunk("Zusatztext", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 100, 203);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 203);

            placeLine(10, 201, 201);

            // The effort rows start at 197, and each row takes 4 plus 4 more for every note line.
            y = 197;
            for (OrderEffortModel item : new OrderEffortTable(context).get(orderItem)) {
                placeChunk(String.valueOf(item.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                // Titles longer than 40 characters are cut to their first 40 and followed by
                // "...", while the additional text gets only "..".
                placeChunk((item.getTitle().length() > 40) ? item.getTitle().substring(0, 40) + "..." : item.getTitle(), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 30, y);
                placeChunk((item.getAdditionalText().length() > 40) ? (item.getAdditionalText().substring(0, 40) + "..") : item.getAdditionalText(), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 100, y);
                // Locale.GERMAN gives a decimal comma with three places, so 2.5 with unit "t"
                // prints as "2,500 t".
                placeChunk(String.format(Locale.GERMAN, "%.3f", item.getQuantity()) + " " + item.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_HEADER, 200, y);

                if (!item.getNote().isEmpty()) {
                    // Notes are split on the platform line separator, and each part goes on its
                    // own line under the title column.
                    for (String note : item.getNote().split(Objects.requireNonNull(System.getProperty("line.separator")))) {
                        placeChunk(note, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, y -= 4);
                    }
                }
                y -= 4;
            }

            // Fuhraufstellung
            y -= 4;
            // A separate blank step of 4 comes before this section. The ride table is then drawn
            // only for orders that are not type "SW" and that have rides.
            List<OrderRideModel> rides = new OrderRideTable(context).getAllFromOrder(orderItem);
            if (!orderItem.getType().equalsIgnoreCase("SW") && !rides.isEmpty() && new OrderSkipTable(context).getAllFromOrder(orderItem).size() != 1) { // no rides table when the order has exactly one skip
                placeLine(10, y, y);
                placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y -= 4);
                placeChunk("Bst.Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 25, y);
                placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 45, y);
                placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, y);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                placeLine(10, y - 2, y - 2);

                y -= 6;
                for (OrderRideModel item : rides) {
                    placeChunk(String.valueOf(item.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 10, y);
                    // The load time shown is the end time of the first LOADTIME record for this
                    // ride number. It is blank when that end time is zero, and the column is
                    // skipped when no record exists.
                    List<OrderTimesModel> loadtimes = new OrderTimesTable(context).getAllFromOrder(orderItem, TimeTypeOrder.LOADTIME, item.getNr());
                    if (!loadtimes.isEmpty())
                        placeChunk(loadtimes.get(0).getEndTime() > 0 ? getTime(loadtimes.get(0).getEndTime()) : "", Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 25, y);
                    // The effort is looked up by the ride's server id. When none is found, the
                    // description and quantity cells stay empty, because the unit comes from that
                    // effort.
                    OrderEffortModel effort = new OrderEffortTable(context).get(item.getOrderEffortServerId());
                    if (effort != null) {
                        placeChunk((effort.getTitle().length() > 35) ? effort.getTitle().substring(0, 35) + "..." : effort.getTitle(), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 45, y);
                    }
                    placeChunk(item.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 160, y);
                    if (effort != null) {
                        placeChunk(String.format(Locale.GERMAN, "%.3f", item.getQuantity()) + " " + effort.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_HEADER, 200, y);
                    }

                    if (!item.getNote().isEmpty()) {
                        // Ride notes go on one line under the description column and are cut to
                        // 100 characters plus "...".
                        placeChunk(item.getNote().length() > 100 ? item.getNote().substring(0, 100) + "..." : item.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_HEADER, 45, y -= 4);
                    }
                    y -= 4;
                }
            }

            // Mulden
            y -= 4;
            // The skips are read for every order. The table below uses them for orders that are
            // not type "SW", and the unload address section uses the same list for SW orders.
            List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(orderItem);
            if (!skips.isEmpty() && !orderItem.getType().equalsIgnoreCase("SW")) {
                placeLine(10, y, y);
                placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y -= 4);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, y);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                placeLine(10, y - 2, y - 2);

                y -= 6;
                for (OrderSkipModel skip : skips) {
                    // The second skip number is shown when it is set, and the first one otherwise.
                    placeChunk(skip.getSkip2Nr().isEmpty() ? skip.getSkipNr() : skip.getSkip2Nr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                    placeChunk(skip.getSkipDescription(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                    placeChunk(skip.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, y);
                    placeChunk(Helper.floatToString(skip.getSkipVolume(), 3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);

                    if (skip.getDumpNr() > 0) {
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(skip.getDumpNr()), "", skip.getDumpName1(), "", skip.getDumpStreet(), skip.getDumpZip(), skip.getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, y -= 4);
                    }
                    if (skip.getMaterialNr() > 0) {
                        placeChunk("Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, y -= 4);
                    }
                    y -= 4;
                }
            }

            //Adresse
            if (orderItem.getType().equalsIgnoreCase("SW")) {
                // For SW orders the skip table is replaced by a list of each skip's dump address
                // and material. Skips without either of these only add the 4-step gap.
                placeLine(10, y, y);
                placeChunk("Abladeadresse", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y -= 4);
                // Java evaluates the arguments from left to right, so y is lowered by 2 first and
                // both ends of the rule then use the new value, which keeps the rule horizontal.
                placeLine(10, y -= 2, y);
                y -= 4;
                for (OrderSkipModel skip : skips) {
                    if (skip.getDumpNr() > 0) {
                        placeChunk(Helper.getAddress(", ", String.valueOf(skip.getDumpNr()), "", skip.getDumpName1(), "", skip.getDumpStreet(), skip.getDumpZip(), skip.getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                        y -= 4;
                    }
                    if (skip.getMaterialNr() > 0) {
                        placeChunk("Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                        y -= 4;
                    }
                    y -= 4;
                }
            }

            //Times
            y = 75;
            // The times table always starts at 75 near the bottom of the page, whatever the
            // running y reached above. Its header row sits at 71, with a rule at 69.
            placeLine(10, y, y);
            placeChunk("Art", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y - 4);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y - 4);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 70, y - 4);
            placeChunk("Begr\u00fcndung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 90, y - 4);
            placeLine(10, y - 6, y - 6);

            // The first time row sits at 65, and each wait or pause entry moves 4 lower.
            y -= 10;
            for (OrderTimesModel item : new OrderTimesTable(context).getAllFromOrder(orderItem, TimeTypeOrder.WAITTIME)) {
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                if (item.getStartTime() > 0 && item.getEndTime() > 0)
                    placeChunk(getTime(item.getStartTime()) + " - " + getTime(item.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, y);

                // The duration is found by formatting start and end as HH:mm and parsing them
                // back, so seconds are dropped and both values fall on the same base day. For
                // example, 09:15 to 09:45 gives 1,800,000 ms, which is passed to getTimeUTC.
                @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
                Date d1 = sdf.parse(getTime(item.getStartTime()));
                Date d2 = sdf.parse(getTime(item.getEndTime()));
                long diff = Objects.requireNonNull(d2).getTime() - Objects.requireNonNull(d1).getTime();

                // Time and duration are printed only when both timestamps are positive. The type
                // label and the note are printed for every record.
                if (item.getStartTime() > 0 && item.getEndTime() > 0)
                    placeChunk(getTimeUTC(diff), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, y);
                placeChunk(item.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, y);
                y -= LINEHEIGHT_DEFAULT;
            }
            // Pauses use the same layout and duration steps as wait times, continuing from the y
            // that the wait rows left.
            for (OrderTimesModel item : new OrderTimesTable(context).getAllFromOrder(orderItem, TimeTypeOrder.PAUSETIME)) {
                placeChunk("Pause", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                if (item.getStartTime() > 0 && item.getEndTime() > 0)
                    placeChunk(getTime(item.getStartTime()) + " - " + getTime(item.getEndTime()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, y);

                @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
                Date d1 = sdf.parse(getTime(item.getStartTime()));
                Date d2 = sdf.parse(getTime(item.getEndTime()));
                long diff = Objects.requireNonNull(d2).getTime() - Objects.requireNonNull(d1).getTime();

                if (item.getStartTime() > 0 && item.getEndTime() > 0)
                    placeChunk(getTimeUTC(diff), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, y);
                placeChunk(item.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, y);
                y -= 4;
            }

            // Text
            List<String> report = orderItem.getText();
            // The remark block starts at 49 and is drawn only when the order text list has
            // entries.
            if (!report.isEmpty()) {
                y = 49;
                placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
                for (int i = 0; i < report.size(); i++) {
                    if (!report.get(i).isEmpty()) {
                        // Only entries at index 2 and 3 are printed, and only when non-empty, at
                        // 45 and then 41. Other entries and empty ones are skipped, so the label
                        // can appear with no lines under it.
                        if (i == 2 || i == 3)
                            placeChunk(report.get(i), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, y -= 4);
                    }
                }
            }

            //Signature
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
            // The signature image is drawn only when its file exists, fitted into 72 by 17 above
            // the line at y 16 that runs from x 121 to 200.
            File signature = Order.getSignature(context, orderItem);
            if (signature.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                placeImage(BitmapFactory.decodeFile(signature.getAbsolutePath(), options), 72, 17, 150, 17);
            }
            placeLine(121, 16, 16);

        } catch (Exception e) {
            XLog.e(context, LogType.ITEXT, e);
            path.delete();
            return null;
        } finally {
            // Runs on success and after the catch returns null, so the document is closed in both
            // cases.
            document.close();
        }
        return path;
    }

    /**
     * Returns true when any of the five construction-area fields (number, description, street,
     * zip, place) is non-empty. The country is not checked.
     */
    private boolean isConstructionAreaAvailable(OrderModel orderItem) {
        boolean isAvailable = false;
        if (!orderItem.getConstructionAreaNr().isEmpty()) isAvailable = true;
        if (!orderItem.getConstructionAreaDescription().isEmpty()) isAvailable = true;
        if (!orderItem.getConstructionAreaStreet().isEmpty()) isAvailable = true;
        if (!orderItem.getConstructionAreaZip().isEmpty()) isAvailable = true;
        if (!orderItem.getConstructionAreaPlace().isEmpty()) isAvailable = true;
        return isAvailable;
    }

    /**
     * Formats a timestamp as an HH:mm clock time. It is used for loading, wait and pause times.
     */
    private String getTime(long millis) {
        return Helper.getMillisAsFormattedString(millis, "HH:mm");
    }

    /**
     * Used for the wait and pause durations, which are lengths of time rather than points in time.
     */
    private String getTimeUTC(long millis) {
        return Helper.getMillisAsFormattedStringUTC(millis, "HH:mm");
    }

    /**
     * Writes one line of text directly onto the page content at an absolute position, outside the
     * document's normal flow. The align value decides whether x is the left or the right end of
     * the text.
     */
    private void placeChunk(String txt, int align, boolean bold, int fontsize, int x_mm, int y_mm) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();

        // The built-in Helvetica fonts are used in the Cp1252 encoding without embedding, which
        // covers German umlauts such as those in "Anhänger" and "Begründung".
        BaseFont bf = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, "Cp1252", false);
        // Saving and restoring the graphics state keeps this font and size from carrying over into
        // later drawing on the same content.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontsize);
        cb.showTextAligned(align, txt, getPoints(x_mm), getPoints(y_mm), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Draws a rule from (x1, y1) to the fixed right edge (200, y2) with a 0.5 line width.
     */
    private void placeLine(int x1_mm, int y1_mm, int y2_mm) {
        int x2_mm = 200;
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(x1_mm), getPoints(y1_mm));
        cb.lineTo(getPoints(x2_mm), getPoints(y2_mm));
        cb.stroke();
        cb.restoreState();
    }

    private void placeImage(int image, int width_mm, int height_mm, int x_mm, int y_mm) throws DocumentException, IOException {
        // The drawable must be a BitmapDrawable, and a missing resource fails at requireNonNull.
        // Either failure is handled by createPdf's catch.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), image, null));
        Bitmap bitmap = bitmapDrawable.getBitmap();
        placeImage(bitmap, width_mm, height_mm, x_mm, y_mm);
    }

    private void placeImage(Bitmap bitmap, int width_mm, int height_mm, int x_mm, int y_mm) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as PNG so that iText can read it from bytes. PNG is lossless,
        // so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Image img = Image.getInstance(byteArray);
        // scaleToFit keeps the aspect ratio within the box, and the absolute position sets the
        // image's lower-left corner.
        img.scaleToFit(getPoints(width_mm), getPoints(height_mm));
        img.setAbsolutePosition(getPoints(x_mm), getPoints(y_mm));
        document.add(img);
    }
}
