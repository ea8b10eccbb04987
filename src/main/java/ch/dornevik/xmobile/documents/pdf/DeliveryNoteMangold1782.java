/*
 * Builds a single A4 delivery note PDF for an order from the order model and several database
 * tables. createPdf creates an iText document and writer and stores them in fields. It then draws
 * every element at absolute positions through placeChunk, placeLine and placeImage, which write to
 * that writer's direct content or add to that document. Coordinates pass through getPoints from
 * the Pdf base class, and rows in the variable-length tables move down the page by lowering y by
 * LINEHEIGHT_DEFAULT. The helpers rely on the fields set at the start of createPdf, so they work
 * only while it runs, and its finally block closes the document.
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
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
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
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Lays out the note purely by absolute coordinates; images are also placed at fixed positions
 * rather than flowed into the page.
 */
public class DeliveryNoteMangold1782 extends Pdf {
    /**
     * Vertical step between rows; it is also halved by integer division (4 / 2 = 2) for the small
     * gap under table headers.
     */
    private static final int LINEHEIGHT_DEFAULT = 4;
    /**
     * Stroke width of ruled lines, applied inside placeLine's saved graphics state.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;
    /**
     * Base font size; ride rows use one size smaller, 9.
     */
    private static final int FONTSIZE_DEFAULT = 10;

    private final Context context;
    /**
     * Document and writer for the call in progress, set anew by each createPdf call and read by
     * the place helpers.
     */
    private Document document;
    private PdfWriter writer;

    public DeliveryNoteMangold1782(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes the note to the delivery receipt directory as "<order nr>.pdf", replacing any file of
     * that name. Any exception is logged, the incomplete file is deleted and null is returned.
     */
    public File createPdf(OrderModel orderModel) {
        // All margins are zero, since every element is placed at absolute coordinates.
        document = new Document(PageSize.A4, 0, 0, 0, 0);
        String filename = orderModel.getNr() + ".pdf";
        File file = new File(FileHandler.getDeliveryreceiptDir(context), filename);
        try {
            // The writer must exist before document.open and before any place helper, all of which
            // read writer.getDirectContent().
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            addMetaData(document, context.getString(R.string.order) + " " + orderModel.getNr());
            // Fixed letterhead block: address lines in the first column, contact labels at x 50
            // and their values at x 70, rows 5 apart.
            placeChunk("Muster Transporte AG", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 290);
            placeChunk("Industrie Musterfeld", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 285);
            placeChunk("Musterstrasse 1", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 280);
            placeChunk("CH-0000 Musterhausen", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 275);
            placeChunk("Telefon", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 50, 290);
            placeChunk("Fax", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 50, 285);
            placeChunk("Mail", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 50, 280);
            placeChunk("Internet", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 50, 275);
            placeChunk("+41 (0)00 000 00 00", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, 290);
            placeChunk("+41 (0)00 000 00 01", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, 285);
            placeChunk("info@muster-transporte.example", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, 280);
            placeChunk("www.muster-transporte.example", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, 275);
            // The logo is scaled to fit an 80 by 20 box with its lower-left corner at (119, 279).
            placeImage(R.drawable.logo_lieferschein_1782, 80, 20, 119, 279);

            placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 260);
            placeChunk(String.valueOf(orderModel.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 260);
            placeChunk(orderModel.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 256);
            placeChunk(orderModel.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 252);
            // The space is added only for a non-empty zip, so zip 3000 and place Bern give "3000
            // Bern", and an empty zip gives just "Bern".
            placeChunk(orderModel.getCustomerZip() + (orderModel.getCustomerZip().isEmpty() ? "" : " ") + orderModel.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 248);

            placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 240);
            placeChunk(orderModel.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 240);
            placeChunk(orderModel.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 236);
            placeChunk(orderModel.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 232);
            placeChunk(orderModel.getConstructionAreaZip() + (orderModel.getConstructionAreaZip().isEmpty() ? "" : " ") + orderModel.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 228);

            placeChunk("Ladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 222);
            placeChunk(Helper.getAddress(", ", "", "", orderModel.getLoadName1(), "", orderModel.getLoadStreet(), orderModel.getLoadZip(), orderModel.getLoadPlace(), orderModel.getLoadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 222);

            placeChunk("Abladeadresse:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 218);
            placeChunk(Helper.getAddress(", ", "", "", orderModel.getUnloadName1(), "", orderModel.getUnloadStreet(), orderModel.getUnloadZip(), orderModel.getUnloadPlace(), orderModel.getUnloadCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 218);
            // The dump row is drawn only for a positive dump number; otherwise y 214 stays blank
            // and the rows below keep their fixed positions.
            if (orderModel.getDumpNr() > 0) {
                placeChunk("Deponie:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 214);
                placeChunk(Helper.getAddress(", ", "", "", orderModel.getDumpName1(), "", orderModel.getDumpStreet(), orderModel.getDumpZip(), orderModel.getDumpPlace(), orderModel.getDumpCountry()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 214);
            }

            // The unit is appended in parentheses only when set, so description Kies and unit t
            // give "Kies (t)".
            if (!orderModel.getMaterialDescription().isEmpty()) {
                placeChunk("Material:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 210);
                placeChunk(orderModel.getMaterialDescription() + (orderModel.getMaterialUnit().isEmpty() ? "" : " (" + orderModel.getMaterialUnit() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, 210);
            }

            placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 260);
            // The order line reads "<nr> / <type text>", followed by the movement text in
            // parentheses when the order has a skip movement type.
            String order = orderModel.getNr() + " / " + Order.getTypeText(context, orderModel.getType());
            if (!orderModel.getSkipMovementType().isEmpty()) {
                order += " (" + Order.getMovementTypeText(context, orderModel.getSkipMovementType()) + ")";
            }
            placeChunk(order, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 260);

            placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 256);
            String dateStart = Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yyyy");
            String dateEnd = Helper.getMillisAsFormattedString(orderModel.getPlannedEndTime(), "dd.MM.yyyy");
            // When start and end format to the same day, only one date is shown; otherwise both,
            // as "dd.MM.yyyy - dd.MM.yyyy".
            String date = dateStart + (dateStart.equals(dateEnd) ? "" : " - " + dateEnd);
            placeChunk(date, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 256);

            placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 250);
            // The vehicle value is shown only for a positive number. The comma appears only before
            // a non-empty description, and the police number is bracketed only when present.
            if (orderModel.getVehicleNr() > 0) {
                placeChunk(orderModel.getVehicleNr() + (orderModel.getVehicleDescription().isEmpty() ? "" : ", ") + orderModel.getVehicleDescription() + (orderModel.getVehiclePoliceNr().isEmpty() ? "" : " (" + orderModel.getVehiclePoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 250);
            }

            placeChunk("Anhänger:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 246);
            if (orderModel.getTrailerNr() > 0) {
                placeChunk(orderModel.getTrailerNr() + (orderModel.getTrailerDescription().isEmpty() ? "" : ", ") + orderModel.getTrailerDescription() + (orderModel.getTrailerPoliceNr().isEmpty() ? "" : " (" + orderModel.getTrailerPoliceNr() + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 246);
            }

            placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 242);
            placeChunk(orderModel.getDriverForename() + " " + orderModel.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 242);

            placeChunk("Auftragsbeginn:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 236);
            // A start time of 0 or less counts as not started and leaves the value blank.
            if (orderModel.getActualStartTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualStartTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 236);
            }

            placeChunk("Auftragsende:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 232);
            // Without an actual end time, the order is shown as still running instead of a time.
            if (orderModel.getActualEndTime() > 0) {
                placeChunk(Helper.getMillisAsFormattedString(orderModel.getActualEndTime(), "HH:mm"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 232);
            } else {
                placeChunk("Auftrag wird aufgeführt", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 232);
            }

            // Effort table header between two rules; Menge is right-aligned, so x 200 is its right
            // edge.
            placeLine(10, 204, 200, 204);
            placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 200);
            placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, 200);
            placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, 200);
            placeLine(10, 198, 200, 198);

            // Effort rows start here. Each row lowers y by LINEHEIGHT_DEFAULT, and so does every
            // dump, material and note line under it.
            int y = 194;
            List<OrderEffortModel> orderEffortModels = new OrderEffortTable(context).get(orderModel);
            for (OrderEffortModel models : orderEffortModels) {
                placeChunk(String.valueOf(models.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                // Titles over 40 characters are cut to 40 and marked with "..", so a 45-character
                // title prints as 42 characters.
                String title = models.getTitle().length() > 40 ? models.getTitle().substring(0, 40) + ".." : models.getTitle();
                placeChunk(title, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                // Locale.GERMAN gives a decimal comma with three places, so 2.5 prints as "2,500".
                placeChunk(String.format(Locale.GERMAN, "%.3f", models.getQuantity()) + " " + models.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);

                // A null lookup result skips the dump line without moving y; the material lookup
                // below works the same way.
                DumpModel dumpModel = new DumpTable(context).get(models.getDumpNr());
                if (dumpModel != null) {
                    y -= LINEHEIGHT_DEFAULT;
                    placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(dumpModel.getNr()), "", dumpModel.getName1(), "", dumpModel.getStreet(), dumpModel.getZip(), dumpModel.getCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, y);
                }

                MaterialTypeModel materialTypeModel = new MaterialTypeTable(context).get(models.getMaterialNr());
                if (materialTypeModel != null) {
                    y -= LINEHEIGHT_DEFAULT;
                    placeChunk("Material: " + materialTypeModel.getNr() + ", " + materialTypeModel.getDescription() + (materialTypeModel.getUnit().isEmpty() ? "" : " (" + materialTypeModel.getUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, y);
                }

                if (!models.getNote().isEmpty()) {
                    // Notes are split on the platform line separator, and each part is printed on
                    // its own line at x 30.
                    for (String line : models.getNote().split(java.lang.System.getProperty("line.separator"))) {
                        y -= LINEHEIGHT_DEFAULT;
                        placeChunk(line, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, y);
                    }
                }
                y -= LINEHEIGHT_DEFAULT;
            }

            // An extra blank step separates the effort table from the ride table.
            y -= LINEHEIGHT_DEFAULT;
            List<OrderRideModel> orderRideModels = new OrderRideTable(context).getAllFromOrder(orderModel);
            // The ride table is drawn only when rides exist and the order does not have exactly
            // one skip entry; with one skip, only the skip table below appears.
            if (!orderRideModels.isEmpty() && new OrderSkipTable(context).getAllFromOrder(orderModel).size() != 1) {
                placeLine(10, y, 200, y);
                y -= LINEHEIGHT_DEFAULT;
                placeChunk("Fuhr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
                placeChunk("Ladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                placeChunk("Abladezeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 55, y);
                placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 85, y);
                placeChunk("LS-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 160, y);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                // The integer half step (2) puts the lower rule just under the header text.
                y -= LINEHEIGHT_DEFAULT / 2;
                placeLine(10, y, 200, y);
                y -= LINEHEIGHT_DEFAULT;
                for (OrderRideModel models : orderRideModels) {
                    // The ride number is left out for rides with zero quantity, while their times,
                    // title and note number still print.
                    if (models.getQuantity() != 0) {
                        placeChunk(String.valueOf(models.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 10, y);
                    }
                    // Only the first load time record for this ride is used. A missing start or
                    // end leaves its side of " - " empty, so start 07:10 with no end gives "07:10
                    // - ".
                    List<OrderTimesModel> loadOrderTimesModels = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.LOADTIME, models.getNr());
                    if (!loadOrderTimesModels.isEmpty()) {
                        String loadTime = "";
                        loadTime += loadOrderTimesModels.get(0).getStartTime() > 0 ? getTime(loadOrderTimesModels.get(0).getStartTime()) : "";
                        loadTime += " - ";
                        loadTime += loadOrderTimesModels.get(0).getEndTime() > 0 ? getTime(loadOrderTimesModels.get(0).getEndTime()) : "";
                        placeChunk(loadTime, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 30, y);
                    }
                    List<OrderTimesModel> unloadOrderTimesModels = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.UNLOADTIME, models.getNr());
                    if (!unloadOrderTimesModels.isEmpty()) {
                        String unloadTime = "";
                        unloadTime += unloadOrderTimesModels.get(0).getStartTime() > 0 ? getTime(unloadOrderTimesModels.get(0).getStartTime()) : "";
                        unloadTime += " - ";
                        unloadTime += unloadOrderTimesModels.get(0).getEndTime() > 0 ? getTime(unloadOrderTimesModels.get(0).getEndTime()) : "";
                        placeChunk(unloadTime, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 55, y);
                    }
                    // The effort is looked up by the ride's server id; when it is not found, both
                    // title and quantity stay blank.
                    OrderEffortModel orderEffortModel = new OrderEffortTable(context).get(models.getOrderEffortServerId());
                    if (orderEffortModel != null) {
                        // Titles are cut at 35 characters here, shorter than in the effort table,
                        // and marked with "..".
                        String title = orderEffortModel.getTitle().length() > 35 ? orderEffortModel.getTitle().substring(0, 35) + ".." : orderEffortModel.getTitle();
                        placeChunk(title, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 85, y);
                    }
                    placeChunk(models.getDeliveryNoteNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT - 1, 160, y);
                    if (orderEffortModel != null) {
                        placeChunk(String.format(Locale.GERMAN, "%.3f", models.getQuantity()) + " " + orderEffortModel.getUnit(), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT - 1, 200, y);
                    }
                    y -= LINEHEIGHT_DEFAULT;
                }
            }

            y -= LINEHEIGHT_DEFAULT;
            // Skips are queried again, independent of the check above; the table is drawn whenever
            // at least one exists.
            List<OrderSkipModel> orderSkipModelList = new OrderSkipTable(context).getAllFromOrder(orderModel);
            if (!orderSkipModelList.isEmpty()) {
                placeLine(10, y, 200, y);
                y -= LINEHEIGHT_DEFAULT;
                placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
                placeChunk("Mulde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                placeChunk("Bewegungsart", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, y);
                placeChunk("Volumen (m3)", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, y);
                y -= LINEHEIGHT_DEFAULT / 2;
                placeLine(10, y, 200, y);
                y -= LINEHEIGHT_DEFAULT;
                for (OrderSkipModel models : orderSkipModelList) {
                    // The second skip number takes precedence when it is non-empty.
                    placeChunk(models.getSkip2Nr().isEmpty() ? models.getSkipNr() : models.getSkip2Nr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                    placeChunk(models.getSkipDescription(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, y);
                    // This shows the movement type's toString, not the localized text used in the
                    // order line.
                    placeChunk(models.getMovementType().toString(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 120, y);
                    placeChunk(Helper.floatToString(models.getSkipVolume(), 3), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, y);
                    // Dump and material sub-lines sit at x 25, each adding one step to y.
                    if (models.getDumpNr() > 0) {
                        y -= LINEHEIGHT_DEFAULT;
                        placeChunk("Deponie: " + Helper.getAddress(", ", String.valueOf(models.getDumpNr()), "", models.getDumpName1(), "", models.getDumpStreet(), models.getDumpZip(), models.getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, y);
                    }
                    if (models.getMaterialNr() > 0) {
                        y -= LINEHEIGHT_DEFAULT;
                        placeChunk("Material: " + models.getMaterialNr() + ", " + models.getMaterialDescription() + (models.getMaterialUnit().isEmpty() ? "" : " (" + models.getMaterialUnit() + ")"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 25, y);
                    }
                    y -= LINEHEIGHT_DEFAULT;
                }
            }

            // The time table starts at a fixed height rather than continuing after the tables
            // above.
            y = 75;
            placeLine(10, y, 200, y);
            y -= LINEHEIGHT_DEFAULT;
            placeChunk("Art", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
            placeChunk("Zeit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 40, y);
            placeChunk("Dauer", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 70, y);
            placeChunk("Begründung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 90, y);
            y -= LINEHEIGHT_DEFAULT / 2;
            placeLine(10, y, 200, y);
            y -= LINEHEIGHT_DEFAULT;
            List<OrderTimesModel> orderTimesModelList = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel models : orderTimesModelList) {
                placeChunk("Wartezeit", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                // The time span and the duration below are shown only when both ends are set.
                if (models.getStartTime() > 0 && models.getEndTime() > 0) {
                    String time = getTime(models.getStartTime()) + " - " + getTime(models.getEndTime());
                    placeChunk(time, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, y);
                }
                // Start and end are reduced to HH:mm and parsed back, which drops date and
                // seconds; for example, 09:15 and 10:45 differ by 5,400,000 ms. A ParseException
                // here ends in the catch block.
                long startTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(models.getStartTime())).getTime();
                long endTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(models.getEndTime())).getTime();
                long duration = endTime - startTime;
                // The duration is formatted in UTC, so the millisecond difference reads as hours
                // and minutes (5,400,000 ms as "01:30") without a time-zone offset. It is blank
                // unless both ends are set.
                placeChunk(models.getStartTime() > 0 && models.getEndTime() > 0 ? getTimeUTC(duration) : "", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, y);
                placeChunk(models.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, y);
                y -= LINEHEIGHT_DEFAULT;
            }
            // Pause rows continue from the y where the wait rows ended and are laid out the same
            // way.
            orderTimesModelList = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.PAUSETIME);
            for (OrderTimesModel models : orderTimesModelList) {
                placeChunk("Pause", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
                if (models.getStartTime() > 0 && models.getEndTime() > 0) {
                    String time = getTime(models.getStartTime()) + " - " + getTime(models.getEndTime());
                    placeChunk(time, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 40, y);
                }
                long startTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(models.getStartTime())).getTime();
                long endTime = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(models.getEndTime())).getTime();
                long duration = endTime - startTime;
                placeChunk(models.getStartTime() > 0 && models.getEndTime() > 0 ? getTimeUTC(duration) : "", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 70, y);
                placeChunk(models.getNote(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 90, y);
                y -= LINEHEIGHT_DEFAULT;
            }

            // The label sits at y 49. y is then set to 53, so the first decrement puts the first
            // text line level with the label, at 49.
            y = 49;
            placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, y);
            List<String> bemerkung = orderModel.getText();
            y = 53;
            // Only the first two entries of the order text are printed, at 49 and 45; any further
            // entries are skipped.
            for (int i = 0; i < bemerkung.size(); i++) {
                if (i == 0 || i == 1) {
                    y -= LINEHEIGHT_DEFAULT;
                    placeChunk(bemerkung.get(i), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, y);
                }
            }
            // Driver note lines follow directly under the printed text lines. An empty note still
            // splits into one empty string, so it costs one step.
            for (String line : orderModel.getDriverNote().split(java.lang.System.getProperty("line.separator"))) {
                y -= LINEHEIGHT_DEFAULT;
                placeChunk(line, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 35, y);
            }
            y = 30;
            placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, y);
            File signatureDriver = Order.getSignatureDriver(context, orderModel);
            // The image is drawn only when the signature file exists. It is scaled to fit 72 by 17
            // with its lower-left corner at (45, 17), just above the rule at y 16.
            if (signatureDriver.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap signature = BitmapFactory.decodeFile(signatureDriver.getAbsolutePath(), options);
                placeImage(signature, 72, 17, 45, 17);
            }
            placeLine(10, 16, 86, 16);

            // The customer column starts 111 to the right of the driver column, at x 121.
            placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10 + 111, y);
            File signature = Order.getSignature(context, orderModel);
            if (signature.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap signatureCustomer = BitmapFactory.decodeFile(signature.getAbsolutePath(), options);
                placeImage(signatureCustomer, 72, 17, 160 - 10, 17);
            }
            placeLine(10 + 111, 16, 200, 16);

        } catch (Exception e) {
            XLog.e(context, LogType.ITEXT, e);
            file.delete();
            return null;
        } finally {
            // This also runs after a failure, so the document is closed after the partial file has
            // already been deleted.
            document.close();
        }
        return file;
    }

    /**
     * Formats clock times as HH:mm through Helper; durations go through getTimeUTC instead.
     */
    private String getTime(long time) {
        return Helper.getMillisAsFormattedString(time, "HH:mm");
    }

    /**
     * Formats a millisecond duration as HH:mm using the UTC variant, so a span of 5,400,000 ms
     * reads "01:30".
     */
    private String getTimeUTC(long time) {
        return Helper.getMillisAsFormattedStringUTC(time, "HH:mm");
    }

    /**
     * Draws one text item at an absolute position inside its own saved graphics state, so font
     * settings do not carry over to later drawing. Alignment refers to x: left-aligned text starts
     * there and right-aligned text ends there.
     */
    private void placeChunk(String text, int alignment, boolean bold, int fontSize, int x, int y) throws IOException, DocumentException {
        PdfContentByte contentByte = writer.getDirectContent();
        // Uses standard Helvetica in Cp1252, not embedded; this encoding covers the umlauts in
        // labels such as "Anhänger" and "Begründung".
        BaseFont baseFont = BaseFont.createFont(bold ? "Helvetica-Bold" : "Helvetica", "Cp1252", false);
        contentByte.saveState();
        contentByte.beginText();
        contentByte.setFontAndSize(baseFont, fontSize);
        contentByte.showTextAligned(alignment, text, getPoints(x), getPoints(y), 0);
        contentByte.endText();
        contentByte.restoreState();
    }

    /**
     * Strokes a straight rule between two layout points at LINEWIDTH_DEFAULT, isolated by
     * saveState and restoreState.
     */
    private void placeLine(int x1, int y1, int x2, int y2) {
        PdfContentByte contentByte = writer.getDirectContent();
        contentByte.saveState();
        contentByte.setLineWidth(LINEWIDTH_DEFAULT);
        contentByte.moveTo(getPoints(x1), getPoints(y1));
        contentByte.lineTo(getPoints(x2), getPoints(y2));
        contentByte.stroke();
        contentByte.restoreState();
    }

    /**
     * Loads a drawable resource and hands its bitmap to the Bitmap overload. The resource must be
     * a BitmapDrawable or the cast fails, and a null drawable throws from requireNonNull.
     */
    private void placeImage(int drawableId, int width, int height, int x, int y) throws DocumentException, IOException {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        Bitmap bitmap = ((BitmapDrawable) Objects.requireNonNull(drawable)).getBitmap();
        placeImage(bitmap, width, height, x, y);
    }

    /**
     * Re-encodes the bitmap as PNG bytes for iText, scales it to fit the width-by-height box
     * keeping its aspect ratio, and places its lower-left corner at (x, y).
     */
    private void placeImage(Bitmap image, int width, int height, int x, int y) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(getPoints(width), getPoints(height));
        img.setAbsolutePosition(getPoints(x), getPoints(y));
        document.add(img);
    }
}
