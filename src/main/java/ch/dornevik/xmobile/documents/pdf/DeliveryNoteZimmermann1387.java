/*
 * Draws a delivery note for one order as an A4 PDF with iText, placing every text, rule and image
 * at absolute positions on the page. createPdf sets the shared document and writer fields, then
 * draws in order: a header whose variant depends on the company name setting, customer and site
 * blocks, order details, a body, and a footer with the driver note and signature lines. The body
 * is a fixed image chosen by order type when the order has no efforts; otherwise it is an effort
 * table, plus a ride table for type "k". The placeChunk, placeLine and placeImage helpers pass
 * layout coordinates through getPoints before drawing, with y growing upward from the page bottom.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DumpTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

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

/**
 * addMetaData and getPoints are not defined here and come from the Pdf superclass chain; this
 * class supplies the layout in createPdf.
 */
public class DeliveryNoteZimmermann1387 extends Pdf {
    private final Context context;
    /**
     * Both fields are replaced on each createPdf call and read by the place helpers, so those
     * helpers only work during createPdf, after PdfWriter.getInstance has run.
     */
    private Document document;
    private PdfWriter writer;

    /**
     * Point sizes for setFontAndSize: 8 for the header lines and 12 for the customer and order
     * blocks, while the body tables pass 12 and 11 as literals.
     */
    private final static int FONTSIZE_DEFAULT = 12;
    private final static int FONTSIZE_HEADER = 8;
    private final static float LINEWIDTH_DEFAULT = 0.5f;

    public DeliveryNoteZimmermann1387(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes "<order nr>.pdf" into the delivery receipt directory, replacing any earlier file of
     * that name. Any exception is logged, the incomplete file is deleted and null is returned.
     */
    @Override
    public File createPdf(OrderModel order) {
        // All margins are zero because nothing flows; every element is positioned absolutely.
        document = new Document(PageSize.A4,0,0,0,0);
        File file = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // The document must be open before anything is drawn to the writer's direct content or
            // added as an image.
            document.open();

            addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

            /* ###########Header Start############## */
            if (Settings.getCompanyName(context).toLowerCase().contains("uri")) {
                placeImage(R.drawable.logo_lieferschein_1387,60,15,10,274);

                //Company Address
                placeChunk("Example Logistics North Ltd.", 0, false, FONTSIZE_HEADER, 80,279);
                placeChunk("Sample Street 1", 0, false, FONTSIZE_HEADER, 80,274);
                placeChunk("1000 Sampletown", 0, false, FONTSIZE_HEADER, 80, 269);

                //Company contact
                placeChunk("000 000 00 00", 0, false, FONTSIZE_HEADER, 170,279);
                placeChunk("north@company.example", 0, false, FONTSIZE_HEADER, 170,274);
                placeChunk("www.company.example", 0, false, FONTSIZE_HEADER, 170,269);
            } else {
                placeImage(R.drawable.logo_lieferschein_1387,60,15,10,269);

                //Company Address
                placeChunk("Example Logistics Ltd.", 0, true, FONTSIZE_HEADER, 75,279);
                placeChunk("Sample Street 2, 1001 Sampleville", 0, true, FONTSIZE_HEADER, 75,274);
                placeChunk("Sample Road 3, 1002 Exampleton", 0, true, FONTSIZE_HEADER, 75,269);

                //Company contact
                placeChunk("Tel:    000 000 00 01", 0, true, FONTSIZE_HEADER, 133,274);
                placeChunk("Email: dispatch@company.example", 0, true, FONTSIZE_HEADER, 133,269);
                // Alignment 2 is right alignment in iText, so x 200 marks where the text ends, in
                // line with the rule that ends at x 200.
                placeChunk("www.company.example", 2, true, FONTSIZE_HEADER, 200,269);
            }
            /* ###########Header End############## */

            placeLine(LINEWIDTH_DEFAULT,10,267,200,267);

            //Customer
            placeChunk("Kunde", 0, true, FONTSIZE_DEFAULT, 10,260);
            placeChunk(String.valueOf(order.getCustomerNr()), 0, true, FONTSIZE_DEFAULT, 35,260);
            placeChunk(order.getCustomerName1(), 0, false, FONTSIZE_DEFAULT, 10,255);
            placeChunk(order.getCustomerStreet(), 0, false, FONTSIZE_DEFAULT, 10,250);
            // The space is added only for a non-empty zip; for example "8000" and "Town" give
            // "8000 Town", and an empty zip gives just "Town".
            placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), 0, false, FONTSIZE_DEFAULT, 10,245);

            //ConstructionArea
            placeChunk("Baustelle", 0, true, FONTSIZE_DEFAULT, 10,230);
            placeChunk(order.getConstructionAreaNr(), 0, true, FONTSIZE_DEFAULT, 35,230);
            placeChunk(order.getConstructionAreaDescription(), 0, false, FONTSIZE_DEFAULT, 10,225);
            placeChunk(order.getConstructionAreaStreet(), 0, false, FONTSIZE_DEFAULT, 10,220);
            placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), 0, false, FONTSIZE_DEFAULT, 10,215);

            //Order information
            placeChunk("Auftrags Nr.", 0, false, FONTSIZE_DEFAULT, 85,260);
            // For example, nr 512 gives "512 / <type text>", followed by " (<movement text>)" when
            // a skip movement type is set.
            String orderText = order.getNr() + " / " + Order.getTypeText(context, order.getType());
            //add movement type if exist
            if (!order.getSkipMovementType().isEmpty()) {
                orderText = orderText + " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")";
            }
            placeChunk(orderText, 0, true, FONTSIZE_DEFAULT, 120,260);

            placeChunk("Datum:", 0, false, FONTSIZE_DEFAULT, 85,255);
            String plannedStartTime = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
            String plannedEndTime = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
            // A single date is shown when start and end fall on the same day, and otherwise a
            // range such as "03.04.2023 - 05.04.2023".
            placeChunk(plannedStartTime + (plannedStartTime.equals(plannedEndTime) ? "" : " - " + plannedEndTime), 0, true, FONTSIZE_DEFAULT, 120,255);

            placeChunk("Fahrzeug:", 0, false, FONTSIZE_DEFAULT, 85,245);
            if(order.getVehicleNr() > 0) {
                // The comma appears only with a description and the parenthesised police number
                // only when one exists, e.g. "12, Truck (AB 123)" or just "12".
                placeChunk(order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")"), 0, true, FONTSIZE_DEFAULT, 120,245);
            }

            placeChunk("Anhänger:", 0, false, FONTSIZE_DEFAULT, 85,240);
            if(order.getTrailerNr() > 0) {
                placeChunk(order.getTrailerNr() + (order.getTrailerDescription().isEmpty() ? "" : ", ") + order.getTrailerDescription() + (order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")"), 0, true, FONTSIZE_DEFAULT, 120,240);
            }

            placeChunk("Fahrer:", 0, false, FONTSIZE_DEFAULT, 85,235);
            // The driver line is filled only when a driver signature exists; co-driver names are
            // appended with " / " only if non-empty.
            if(!order.getDriverSignature().isEmpty()) {
                placeChunk(order.getDriverSignature() + (order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName()) + (order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name()), 0, true, FONTSIZE_DEFAULT, 120,235);
            }

            placeChunk("KM (einfach):", 0, false, FONTSIZE_DEFAULT, 85,230);
            if(order.getKm() > 0) {
                placeChunk(String.valueOf(order.getKm()), 0, true, FONTSIZE_DEFAULT, 120,230);
            }

            /* ###########Body Start############## */
            int bodyY;
            // An empty effort list selects a static form image for the body; the list is queried
            // again below for the table rows.
            if(new OrderEffortTable(context).get(order).isEmpty()) {
                // Types k, kr and d (case-insensitive) get the first image and a remark label;
                // type e gets the third image placed lower, with no label; every other type gets
                // the second image and the label.
                if(order.getType().equalsIgnoreCase("k") || order.getType().equalsIgnoreCase("kr") || order.getType().equalsIgnoreCase("d")) {
                    placeImage(R.drawable.nr_1_fuhrschein_zimmermann,185,167,9, 52);

                    bodyY = 45;
                    placeChunk("Bemerkung:", 0, true, FONTSIZE_DEFAULT, 10,bodyY);

                } else if(order.getType().equalsIgnoreCase("e")) {
                    placeImage(R.drawable.nr_3_fuhrschein_zimmermann,190,190,9, 30);
                } else {
                    placeImage(R.drawable.nr_2_fuhrschein_zimmermann,185,167,9, 52);

                    bodyY = 45;
                    placeChunk("Bemerkung:", 0, true, FONTSIZE_DEFAULT, 10,bodyY);
                }
            } else {
                // Table layout: a rule at 209, headers at 204, and a rule at 201 from which rows
                // step down.
                bodyY = 209;
                placeLine(LINEWIDTH_DEFAULT,10,bodyY,200,bodyY);

                bodyY = 204;
                placeChunk("Nr", 0, true, 12, 10, bodyY);
                placeChunk("Leistungsbezeichnung", 0, true, 12, 30, bodyY);
                placeChunk("Deponie / Werk", 0, true, 12, 110, bodyY);
                placeChunk("Einheit", 0, true, 12, 165, bodyY);
                placeChunk("Menge", 2, true, 12, 200, bodyY);

                bodyY = 201;
                placeLine(0.5F,10,bodyY,200,bodyY);

                for (OrderEffortModel effort : new OrderEffortTable(context).get(order)) {
                    // Each effort row sits 5 units below the previous line, so the first row lands
                    // at 196.
                    bodyY = bodyY - 5;
                    String nr = String.valueOf(effort.getNr());
                    placeChunk(nr, 0, false, 12, 10,bodyY);

                    //max length
                    String effortTitle = effort.getTitle();
                    // Titles longer than 35 characters keep their first 35 plus "..", so a
                    // 40-character title prints as 37 characters.
                    if(effort.getTitle().length() > 35) {
                        effortTitle = effort.getTitle().substring(0,35) + "..";
                    }
                    placeChunk(effortTitle, 0, false, 12, 30,bodyY);

                    // The dump column stays empty when the effort's dump number finds no dump;
                    // descriptions are cut to 20 characters plus "..".
                    DumpModel dumpModel = new DumpTable(context).get(effort.getDumpNr());
                    if(dumpModel != null) {
                        //max length
                        String description = dumpModel.getDescription();
                        if(dumpModel.getDescription().length() > 20) {
                            description = dumpModel.getDescription().substring(0, 20) + "..";
                        }
                        placeChunk(description, 0, false, 12,110,bodyY);
                    }

                    placeChunk(effort.getUnit(), 0, false, 12, 165, bodyY);

                    // Three decimals in the app locale; a quantity of 2.5 prints as "2.500" or
                    // "2,500", depending on the locale's decimal separator.
                    String quantity = String.format(Helper.getLocale(context), "%.3f", effort.getQuantity());
                    placeChunk(quantity, 2, false, 12, 200,bodyY);

                    if(!effort.getAdditionalText().isEmpty()) {
                        // Each CRLF-separated line of additional text takes its own row, indented
                        // with "  - ", and pushes the following rows down.
                        for(String line : effort.getAdditionalText().split("\r\n")) {
                            bodyY = bodyY - 5;
                            placeChunk("  - " + line, 0, false, 12, 10,bodyY);
                        }
                    }
                }

                // Only type k gets the ride table. It starts at height 175, or lower when the
                // effort rows reach further down.
                if(order.getType().equalsIgnoreCase("k")) {
                    // The table starts at 175 unless the effort rows already reach lower. For
                    // example, three single-line efforts end at 186, giving min(175, 185) = 175;
                    // six end at 171, giving 170.
                    bodyY = Math.min(175, bodyY - 1);
                    placeLine(LINEWIDTH_DEFAULT, 10, bodyY, 200, bodyY);

                    bodyY = bodyY - 5;
                    placeChunk("Fuhr", 0, true, 12, 10, bodyY);
                    placeChunk("Ladezeit", 0, true, 12, 25, bodyY);
                    placeChunk("Abladezeit", 0, true, 12, 55, bodyY);
                    placeChunk("Leistungsbezeichnung", 0, true, 12, 85, bodyY);
                    placeChunk("LS-Nr.", 0, true, 12, 160, bodyY);
                    placeChunk("Menge", 2, true, 12, 200, bodyY);

                    bodyY = bodyY - 3;
                    placeLine(LINEWIDTH_DEFAULT,10,bodyY,200,bodyY);

                    // From a start of 175, rows fall at 167 - 5k, and the lowest allowed row is 52
                    // at k = 23, so both stop rules then allow the same 23 rides.
                    int rideCounter = 0;
                    for (OrderRideModel ride : new OrderRideTable(context).getAllFromOrder(order)) {
                        // Rides stop above the driver note box, which starts at y 49.
                        if (bodyY - 5 < 52) {
                            break;
                        }
                        bodyY = bodyY - 5;
                        placeChunk(String.valueOf(ride.getNr()), 0, false, 11, 10,bodyY);

                        //loadtime
                        List<OrderTimesModel> orderTimesLoadtime = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.LOADTIME, ride.getNr());
                        if(!orderTimesLoadtime.isEmpty()) {
                            String orderTimeString = "";
                            if (orderTimesLoadtime.get(0).getStartTime() > 0) {
                                orderTimeString += getTime(orderTimesLoadtime.get(0).getStartTime());
                            }
                            orderTimeString += " - ";
                            if (orderTimesLoadtime.get(0).getEndTime() > 0) {
                                orderTimeString += getTime(orderTimesLoadtime.get(0).getEndTime());
                            }
                            placeChunk(orderTimeString, 0, false, 11, 25, bodyY);
                        }

                        //unloadtime
                        List<OrderTimesModel> orderTimesUnloadtime = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME, ride.getNr());
                        if(!orderTimesUnloadtime.isEmpty()) {
                            String orderTimeString = "";
                            if (orderTimesUnloadtime.get(0).getStartTime() > 0) {
                                orderTimeString += getTime(orderTimesUnloadtime.get(0).getStartTime());
                            }
                            orderTimeString += " - ";
                            if (orderTimesUnloadtime.get(0).getEndTime() > 0) {
                                orderTimeString += getTime(orderTimesUnloadtime.get(0).getEndTime());
                            }
                            placeChunk(orderTimeString, 0, false, 11, 55, bodyY);
                        }

                        // The ride's effort is looked up by its server id; when none is found, the
                        // title column stays empty.
                        OrderEffortModel orderEffort = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
                        if(orderEffort != null) {
                            //max length
                            String title = orderEffort.getTitle();
                            if(orderEffort.getTitle().length() > 35) {
                                title = orderEffort.getTitle().substring(0,35) + "..";
                            }
                            placeChunk(title, 0, false, 11, 85,bodyY);
                        }

                        placeChunk(ride.getDeliveryNoteNr(), 0, false, 11, 160,bodyY);
                        String quantity = String.format(Helper.getLocale(context), "%.3f", ride.getQuantity());
                        placeChunk(quantity, 2, false, 11, 200,bodyY);

                        rideCounter++;
                        //max rides
                        if(rideCounter >= 23) {
                            break;
                        }
                    }
                }
            }
            /* ###########Body End################### */

            /* ###########Footer Start############## */
            PdfContentByte cb = writer.getDirectContent();
            ColumnText ct = new ColumnText(cb);
            ct.setSimpleColumn(new Phrase(order.getDriverNote()), getPoints(40), getPoints(49), getPoints(200), getPoints(36), 12f, Element.ALIGN_LEFT);
            ct.go();

            // Signature
            placeChunk("Unterschrift Chauffeur", 0, false, 12, 10,20);
            placeLine(LINEWIDTH_DEFAULT,10,10,86,10);
            placeChunk("Unterschrift Kunde", 0, false, 12, 121,20);

            // A customer signature is drawn only when "<order nr>.png" exists in the signatures
            // directory, scaled into a 72 by 12 box at x 150.
            File signatureFile = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
            if (signatureFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                placeImage(BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), options), 72, 12, 150,12);
            }

            // The customer signature rule spans x 121 to 200, mirroring the driver rule at 10 to
            // 86.
            placeLine(LINEWIDTH_DEFAULT,121,10,200,10);
            /* ###########Footer End################### */
        } catch (Exception e) {
            XLog.e(context, LogType.ITEXT, e);
            file.delete();
            return null;
        } finally {
            // close runs on both paths, including after the catch has deleted the file and
            // returned null.
            document.close();
        }

        return file;
    }

    /**
     * Formats a millisecond timestamp as hours and minutes, e.g. "07:30".
     */
    private String getTime(long timestamp) {
        return Helper.getMillisAsFormattedString(timestamp, "HH:mm");
    }

    /**
     * Creates the font on each call, Helvetica or Helvetica bold with Cp1252 encoding and not
     * embedded, then writes one unrotated line at the converted position; alignment 0 is left and
     * 2 is right.
     */
    private void placeChunk(String text, int alignment, boolean bold, int size, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        BaseFont bf = BaseFont.createFont(bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, "Cp1252", false);
        // saveState and restoreState keep the font setting from carrying over to later drawing on
        // the shared direct content.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, size);
        cb.showTextAligned(alignment, text, getPoints(x), getPoints(y), 0);
        cb.endText();
        cb.restoreState();
    }

    /**
     * Strokes one straight segment between two layout points, restoring the previous line width
     * afterwards.
     */
    private void placeLine(float lineWidth, int startX, int startY, int endX, int endY) {
        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        cb.setLineWidth(lineWidth);

        cb.moveTo(getPoints(startX), getPoints(startY));
        cb.lineTo(getPoints(endX), getPoints(endY));
        cb.stroke();

        cb.restoreState();
    }

    private void placeImage(int resId, int width, int height, int startX, int startY) throws DocumentException, IOException {
        Resources resources = context.getResources();

        // A missing resource throws NullPointerException and a non-bitmap drawable throws
        // ClassCastException; createPdf catches either and returns null.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(resources, resId, null));
        Bitmap bitmap = bitmapDrawable.getBitmap();

        placeImage(bitmap, width, height, startX, startY);
    }

    /**
     * Re-encodes the bitmap as PNG bytes so iText can load it; the quality value 100 has no effect
     * for PNG.
     */
    private void placeImage(Bitmap bitmap, int width, int height, int startX, int startY) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());

        // scaleToFit keeps the aspect ratio, so the image may fill only one dimension of the
        // width-by-height box, with its lower-left corner at the start point.
        image.scaleToFit(getPoints(width), getPoints(height));
        image.setAbsolutePosition(getPoints(startX), getPoints(startY));

        document.add(image);
    }
}
