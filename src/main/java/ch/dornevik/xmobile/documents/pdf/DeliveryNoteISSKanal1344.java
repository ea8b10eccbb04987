/*
 * Renders one order as a single A4 delivery note PDF, in German or Italian depending on the
 * customer's language, and returns the written file, or null when anything fails. createPdf opens
 * a fresh Document and PdfWriter and stores them in fields. It then calls placeChunk, placeLine
 * and placeImage, which draw at fixed layout coordinates converted by the inherited getPoints and
 * rely on those fields, so they only work inside a createPdf call. Order efforts are split by
 * Order.isISSActivity into an activity list and a job table. A positional evaluation string fills
 * the soiling, cleaning, defect and miscellaneous sections, and stored signature images are drawn
 * above the signature lines when their files exist.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Language;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.Order;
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
import java.util.List;
import java.util.Objects;

public class DeliveryNoteISSKanal1344 extends Pdf {
    /**
     * Used only for the three signature status notes; every other text call passes its size as a
     * literal 10 or 8.
     */
    private static final int FONTSIZE_DEFAULT = 10;
    /**
     * Stroke width for every line drawn by placeLine.
     */
    private static final float LINEWIDTH_DEFAULT = 0.5f;

    /**
     * Replaced on each createPdf call; placeImage adds images to it directly, and placeChunk and
     * placeLine draw through the writer bound to it, so none of the helpers work before createPdf
     * has set both fields.
     */
    private Document document;
    private PdfWriter writer;
    private final Context context;

    public DeliveryNoteISSKanal1344(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the note top to bottom in fixed sections, stepping y down as lines are printed. Any
     * exception inside the try is logged, the partial file is deleted and null is returned. That
     * includes a missing drawable, an undecodable signature or a non-numeric evaluation code. The
     * finally block closes the document in both cases.
     */
    public File createPdf(OrderModel order) {
        // Zero margins; content is placed absolutely through the writer and images are given
        // absolute positions, so margins play no part in the layout.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // Named after the order number; FileOutputStream replaces an existing file, so generating
        // the note again for the same order overwrites the earlier PDF.
        File file = new File(
                FileHandler.getDeliveryreceiptDir(context),
                order.getNr() + ".pdf"
        );

        try {
            //Writing
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // iText accepts drawn or added content only after open, so every placement below must
            // follow this call.
            document.open();

            //Add MetaData to pdf
            String title = context.getString(R.string.order) + " " + order.getNr();
            // addMetaData is inherited from Pdf; the title is the localized order resource string
            // followed by a space and the order number.
            addMetaData(document,title);

            int x;
            int y;

            // Logo
            x = 10;
            y = 274;
            // Drawn from a drawable resource and scaled into a 120 by 15 box whose lower-left
            // corner is at (10, 274).
            placeImage(R.drawable.logo_lieferschein_1334_2, 120, 15, x, y);

            //Order data
            y = 285;
            // Header block: bold labels at x=132 and values at x=160, each row 4 below the
            // previous one (285, 281, 277, 273).
            placeChunk(getTranslation(order, "Auftrag-Nr.:", "Nr. Ordine:"), Element.ALIGN_LEFT, true, 10, 132, y);
            placeChunk(String.valueOf(order.getNr()), Element.ALIGN_LEFT, false, 10, 160, y);
            y = 281;
            placeChunk(getTranslation(order, "Wagen-Nr.:", "Nr. Veicolo:"), Element.ALIGN_LEFT, true, 10, 132, y);
            // The label is always printed, but the value only for a positive vehicle number; a
            // police number is appended in parentheses, e.g. 42 with "AB 1" gives "42 (AB 1)" and
            // 42 with "" gives "42".
            if (order.getVehicleNr() > 0) {
                placeChunk(
                        order.getVehicleNr()
                                + (order.getVehiclePoliceNr().isEmpty()
                                ? ""
                                : " (" + order.getVehiclePoliceNr() +")"
                                ),
                        Element.ALIGN_LEFT,
                        false,
                        10,
                        160,
                        y
                );
            }
            y = 277;
            placeChunk(getTranslation(order, "Datum:", "Data:"), Element.ALIGN_LEFT, true, 10, 132, y);
            // Planned start time in milliseconds, printed as day.month.year.
            placeChunk(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy"), Element.ALIGN_LEFT, false, 10, 160, y);
            y = 273;
            placeChunk(getTranslation(order, "Kunden-Nr.:", "Nr. Cliente:"), Element.ALIGN_LEFT, true, 10, 132, y);
            placeChunk(String.valueOf(order.getCustomerNr()), Element.ALIGN_LEFT, false, 10, 160, y);

            // Customer Data
            x = 10;
            y = 263;
            // Customer column at x=10; each non-empty field takes a line and moves y down by 4, so
            // empty fields leave no gaps.
            placeChunk(getTranslation(order, "Kunde:", "Cliente:"), Element.ALIGN_LEFT, true, 10, x, y);
            y = 259;
            if (!order.getCustomerName1().isEmpty()) {
                placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if (!order.getCustomerStreet().isEmpty()) {
                placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            // Zip and place share one line: "1000" and "Town" give "1000 Town", while "" and
            // "Town" give just "Town".
            if (!order.getCustomerZip().isEmpty() || ! order.getCustomerPlace().isEmpty()) {
                placeChunk(
                        order.getCustomerZip().isEmpty()
                                ? order.getCustomerPlace()
                                : order.getCustomerZip() + " " + order.getCustomerPlace(),
                        Element.ALIGN_LEFT,
                        false,
                        10,
                        x, y
                );
            }

            // Construction Site Data
            x = 80;
            y = 263;
            // Site column at x=80, using the same line-skipping rule for up to four lines.
            placeChunk(getTranslation(order, "Ausführungsort:", "Luogo d'intervento:"), Element.ALIGN_LEFT, true, 10, x, y);
            y = 259;
            if (!order.getConstructionAreaNr().isEmpty()) {
                placeChunk(order.getConstructionAreaNr(), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if (!order.getConstructionAreaDescription().isEmpty()) {
                placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if (!order.getConstructionAreaStreet().isEmpty()) {
                placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if (!order.getConstructionAreaZip().isEmpty() || ! order.getConstructionAreaPlace().isEmpty()) {
                placeChunk(
                        order.getConstructionAreaZip().isEmpty()
                                ? order.getConstructionAreaPlace()
                                : order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace(),
                        Element.ALIGN_LEFT,
                        false,
                        10,
                        x, y
                );
            }

            // Dump Place
            if (!order.getDumpPlace().isEmpty()) {
                // Third column at x=120, printed only when a dump place exists.
                x = 120;
                y = 263;
                placeChunk(getTranslation(order, "Abladeort:", "Luogo di scarico:"), Element.ALIGN_LEFT, true, 10, x, y);
                y = 259;
                placeChunk(order.getDumpPlace(), Element.ALIGN_LEFT, false, 10, x, y);
            }


            //Activities
            x = 10;
            y = 226;
            placeChunk(getTranslation(order, "Tätigkeiten","Attività"), Element.ALIGN_LEFT, true, 10, x, y);

            // Counts only activity efforts; the count decides both the column switch and where the
            // job table starts.
            int position = 0;
            int x_row = x;
            int y_row = 222;
            String text;
            String quantity;

            // One query for all efforts of the order; the list is walked twice, first for
            // activities and then for everything else.
            List<OrderEffortModel> list = new OrderEffortTable(context).get(order);

            for (OrderEffortModel orderEffort : list) {
                if (Order.isISSActivity(orderEffort.getGroupNr())) {
                    // After 20 activities continue in a second column
                    if (position == 20) {
                        x_row = 100;
                        y_row = 220;
                    }

                    // Additional text wins over the title whenever it is non-empty.
                    if (!orderEffort.getAdditionalText().isEmpty()) {
                        text = orderEffort.getAdditionalText();
                    } else {
                        text = orderEffort.getTitle();
                    }

                    placeChunk(text, Element.ALIGN_LEFT, false, 10, x_row, y_row);
                    y_row -= 4;
                    position++;
                }
            }

            // Jobs
            x = 10;
            // After a second column the job header sits at a fixed y=140; otherwise it sits 5
            // below the next free activity row, e.g. 3 activities leave y_row at 210, so the
            // header is at 205, and no activities put it at 217.
            y = (position >= 20
                    ? 140
                    : (y_row - 5)
            );
            placeChunk(getTranslation(order, "Leistungen","Prestazioni"), Element.ALIGN_LEFT, true, 10, x, y);

            x = 165;
            placeChunk(getTranslation(order, "Einheit","Pezzi"), Element.ALIGN_LEFT, true, 10, x, y);

            x = 200;
            // Right-aligned at x=200 so the header and every quantity share the same right edge.
            placeChunk(getTranslation(order, "Menge", "Quantità"), Element.ALIGN_RIGHT, true, 10, x, y);

            x = 10;
            y -= 2;
            // Rule under the header runs from x=10 to 200; the first job row sits 4 below it.
            placeLine(x, y, x+190, y);

            x = 10;
            y -= 4;

            // One row per effort not classed as an activity, in the order the table returned them.
            for (OrderEffortModel orderEffort : list) {
                if (Order.isISSActivity(orderEffort.getGroupNr())) {
                    continue;
                }

                // x is 10 here on every pass because each iteration ends by resetting it after the
                // unit and quantity columns changed it.
                x_row = x;
                y_row = y;

                if (!orderEffort.getAdditionalText().isEmpty()) {
                    // Additional text longer than 100 characters is cut to 98 plus "..", so a
                    // 150-character text prints as 100 characters; titles are printed uncut.
                    text =  orderEffort.getAdditionalText().length() > 100
                            ? orderEffort.getAdditionalText().substring(0, 98) + ".."
                            : orderEffort.getAdditionalText();
                } else {
                    text = orderEffort.getTitle();
                }
                // Three decimals in the device's default locale, so 2.5 prints as "2.500" or
                // "2,500" depending on the locale.
                quantity = String.format("%.3f", orderEffort.getQuantity());

                placeChunk(text, Element.ALIGN_LEFT, false, 10, x_row, y_row);

                x = 165;
                placeChunk(orderEffort.getUnit(), Element.ALIGN_LEFT, false, 10, x, y_row);

                x = 200;
                placeChunk(quantity, Element.ALIGN_RIGHT, false, 10, x, y_row);

                x = 10;
                // Each row is underlined 1 below its baseline, and the next row starts 5 below the
                // current one.
                y_row -= 1;
                placeLine(x, y_row, x+190, y_row);

                y -= 5;
            }

            //Memo
            x = 10;
            // Remarks start at a fixed y=114, independent of how far the job table reached.
            y = 114;
            placeChunk(getTranslation(order, "Bemerkungen:", "Osservazioni:"), Element.ALIGN_LEFT, true, 10, x, y);

            y = 110;
            // Only the first two text entries are printed, each only when non-empty; the size
            // check keeps get(1) from failing on a one-entry list.
            if (!order.getText().isEmpty() && !order.getText().get(0).isEmpty()) {
                placeChunk(order.getText().get(0), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if (order.getText().size() > 1 && !order.getText().get(1).isEmpty()) {
                placeChunk(order.getText().get(1), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }

            // The driver note is printed in 100-character slices: up to 100 characters on one
            // line, 101 to 200 on two, and above 200 a third line takes all the rest, e.g. 250
            // characters print as 100, 100 and 50.
            if (!order.getDriverNote().isEmpty()) {
                if (order.getDriverNote().length() > 100) {
                    placeChunk(order.getDriverNote().substring(0, 100), Element.ALIGN_LEFT, false, 10, x, y);
                    y -= 4;

                    if (order.getDriverNote().length() > 200) {
                        placeChunk(order.getDriverNote().substring(100, 200), Element.ALIGN_LEFT, false, 10, x, y);
                        y -= 4;

                        placeChunk(order.getDriverNote().substring(200), Element.ALIGN_LEFT, false, 10, x, y);
                    } else {
                        placeChunk(order.getDriverNote().substring(100), Element.ALIGN_LEFT, false, 10, x, y);
                    }
                } else {
                    placeChunk(order.getDriverNote(), Element.ALIGN_LEFT, false, 10, x, y);
                }
            }

            //Evaluation
            x = 10;
            // The evaluation string is read by character position: 2-3 soiling level, 4-5 cleaning
            // interval, 6-8 miscellaneous flags, 9-15 defect flags, and 16 onward free text. A
            // flag counts when its character is "1", and every check first tests the length, so a
            // short string just leaves entries out.
            y = 90;

            text = getTranslation(order, "Verschmutzungsgrad:", "Grado di incrostazione:");
            // The label always prints; a recognised level is appended after two spaces once the
            // string has at least four characters.
            if(order.getEvaluation1344().length() > 3) {
                // Characters 2-3 of the evaluation string are read as a two-digit number, so "01"
                // through "03" pick a soiling level and any other number adds nothing. A non-digit
                // pair makes parseInt throw, and the outer catch then discards the note.
                switch (Integer.parseInt(order.getEvaluation1344().substring(2,4))) {
                    case 1:
                        text += "  " + getTranslation(order, "Leicht", "minimo");
                        break;
                    case 2:
                        text += "  " + getTranslation(order, "Mittel", "medio");
                        break;
                    case 3:
                        text += "  " + getTranslation(order, "Stark", "forte");
                        break;
                }
            }
            placeChunk(text, Element.ALIGN_LEFT, true, 10, x, y);

            x = 85;

            text = getTranslation(order, "Reinigungsempfehlung:", "Consiglio di pulitura:");
            // Same two-digit reading at positions 4-5: "01" to "06" map to 6, 12, 24, 36, 48 and
            // 60 months, e.g. "03" appends "24 Mt."; other numbers leave only the label, and a
            // non-digit pair throws just like the soiling code.
            if(order.getEvaluation1344().length() > 5) {
                switch (Integer.parseInt(order.getEvaluation1344().substring(4,6))) {
                    case 1:
                        text += "  " + getTranslation(order, "6 Mt.", "6 Mesi");
                        break;
                    case 2:
                        text += "  " + getTranslation(order, "12 Mt.", "12 Mesi");
                        break;
                    case 3:
                        text += "  " + getTranslation(order, "24 Mt.", "24 Mesi");
                        break;
                    case 4:
                        text += "  " + getTranslation(order, "36 Mt.", "36 Mesi");
                        break;
                    case 5:
                        text += "  " +getTranslation(order, "48 Mt.", "48 Mesi");
                        break;
                    case 6:
                        text += "  " + getTranslation(order, "60 Mt.", "60 Mesi");
                        break;
                }
            }
            placeChunk(text, Element.ALIGN_LEFT, true, 10, x, y);

            x = 10;
            y = 82;
            placeChunk(getTranslation(order, "Mängel:", "Difetto:"), Element.ALIGN_LEFT, true, 10, x, y);
            y = 78;
            // Defect lines stack downward from y=78 in this fixed order, with only set flags
            // taking a line.
            if(order.getEvaluation1344().length() > 9 && order.getEvaluation1344().substring(9,10).contains("1")) {
                placeChunk(getTranslation(order, "Ablagerung", "Sedimento"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 10 && order.getEvaluation1344().substring(10,11).contains("1")) {
                placeChunk(getTranslation(order, "Kalkansatz","Deposito di calcio"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 11 && order.getEvaluation1344().substring(11,12).contains("1")) {
                placeChunk(getTranslation(order, "Leitung gebrochen", "Rottura condotta"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 12 && order.getEvaluation1344().substring(12,13).contains("1")) {
                placeChunk(getTranslation(order, "Wurzel eingewachsen", "Radici"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 13 && order.getEvaluation1344().substring(13,14).contains("1")) {
                placeChunk(getTranslation(order, "Tauchbogen fehlt/defekt", "Ovalizzazione"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 14 && order.getEvaluation1344().substring(14,15).contains("1")) {
                placeChunk(getTranslation(order, "Schachtdeckel defekt", "Tombino difettato"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 15 && order.getEvaluation1344().substring(15,16).contains("1")) {
                placeChunk(getTranslation(order, "Senkung", "Cedimento"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            // Everything from position 16 onward is printed as one free-text line below the last
            // flagged defect.
            if(order.getEvaluation1344().length() > 16) {
                placeChunk(order.getEvaluation1344().substring(16), Element.ALIGN_LEFT, false, 10, x, y);
            }

            x = 85;
            y = 82;
            placeChunk(getTranslation(order, "Diverses:", "Diversi"), Element.ALIGN_LEFT, true, 10, x, y);
            y = 78;
            // Miscellaneous column at x=85, reading positions 6-8 with the same flag rule.
            if(order.getEvaluation1344().length() > 6 && order.getEvaluation1344().substring(6,7).contains("1")) {
                placeChunk(getTranslation(order, "Verstopfungen behoben", "Otturazioni rimosse"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 7 && order.getEvaluation1344().substring(7,8).contains("1")) {
                placeChunk(getTranslation(order, "Bei erneuter Verstopfung Kontrolle mit Kanal-TV", "Ispezione TV"), Element.ALIGN_LEFT, false, 10, x, y);
                y -= 4;
            }
            if(order.getEvaluation1344().length() > 8 && order.getEvaluation1344().substring(8,9).contains("1")) {
                placeChunk(getTranslation(order, "Schächte noch entleeren", "Pozzetti da svuotare"), Element.ALIGN_LEFT, false, 10, x, y);
            }

            //Signature
            x = 10;
            y = 42;
            // Full-width rule above the signature labels.
            placeLine(x, y, x+190, y);

            x = 10;
            y = 38;
            placeChunk(getTranslation(order, "Auftrag zur vollen Zufriedenheit ausgeführt:", "Incarico svolto a piena soddisfazione:"), Element.ALIGN_LEFT, true, 10, x, y);

            x = 105;
            placeChunk(getTranslation(order, "Unterschrift Kunden", "Firma del cliente"), Element.ALIGN_LEFT, false, 10, x, y);

            x = 155;
            placeChunk(getTranslation(order, "Unterschrift Chauffeur", "Firma del conducente"), Element.ALIGN_LEFT, false, 10, x, y);

            x = 10;
            y = 33;
            // Footer text uses the smaller size 8.
            placeChunk(getTranslation(order, "Garantie:", "Garanzia:"), Element.ALIGN_LEFT, false, 8, x, y);
            y = 29;
            placeChunk(
                    getTranslation(
                            order,
                            "Nur bei bestelltem Einsatz mit der Fernsehkamera möglich.",
                            "Possibile solo in caso di impiego ordinato della telecamera"
                    ),
                    Element.ALIGN_LEFT,
                    false,
                    8,
                    x,
                    y
            );
            y = 25;
            placeChunk(
                    getTranslation(
                            order,
                            "Allgemeine Geschäftsbedingungen gemäss Anhang.",
                            "Sono applicabili le condizioni generali di contratto (vedi retro)"
                    ),
                    Element.ALIGN_LEFT,
                    false,
                    8,
                    x,
                    y
            );

            y = 18;
            placeChunk(getTranslation(order, "Telefon:", "Telefono:"), Element.ALIGN_LEFT, true, 8, x, y);

            x = 35;
            // Printed the same way in both languages; only the label before it is translated.
            placeChunk("0800 000 000  24h-Service", Element.ALIGN_LEFT, true, 8, x, y);

            x = 105;
            y = 17;
            // Customer signature line, 45 wide; the driver's line below starts at x=155.
            placeLine(x, y, x+45, y);

            x = 155;
            y = 17;
            placeLine(x, y, x+45, y);

            x = 155;
            y = 13;
            // Driver's name printed under the driver's signature line.
            placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, false, 10, x, y);

            File signatureCustomerFile = Order.getSignature(context, order);
            // Drawn only when the signature file exists. decodeFile returns null for a file it
            // cannot decode, which makes placeImage throw, so the whole PDF is discarded through
            // the catch. The image fits a 65 by 15 box with its bottom edge at y=19, just above
            // the line at 17.
            if (signatureCustomerFile.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap customerSignatureMap = BitmapFactory.decodeFile(
                        signatureCustomerFile.getAbsolutePath(),
                        options
                );
                x = 105;
                y = 19;
                placeImage(customerSignatureMap, 65, 15, x, y);
            }

            // Only the first true status is printed, in the order not present, refused,
            // conditional; all three share the spot (105, 12) under the customer line.
            if (order.isSignatureCustomerNotPresent()) {
                x = 105;
                y = 12;
                placeChunk(getTranslation(order, "Kunde nicht anwesend", "Cliente non presente"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, x, y);
            } else if (order.isSignatureReceivingRefused()) {
                x = 105;
                y = 12;
                placeChunk(getTranslation(order, "Annahme verweigert","Accettazione rifiutata"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, x, y);
            } else if (order.isSignatureConditionally()) {
                x = 105;
                y = 12;
                placeChunk(getTranslation(order, "Unter Vorbehalt","Soggetto a modifiche"), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, x, y);
            }

            File signatureDriverFile = Order.getSignatureDriver(context, order);
            // Driver signature follows the same rules as the customer's, placed above the line at
            // x=155.
            if (signatureDriverFile.exists()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap driverSignatureMap = BitmapFactory.decodeFile(
                        signatureDriverFile.getAbsolutePath(),
                        options
                );

                x = 155;
                y = 19;
                placeImage(driverSignatureMap, 65, 15, x, y);
            }
        } catch (Exception e) {
            // Logged under the ITEXT log type before the partial file is removed.
            XLog.e(context, LogType.ITEXT,e);
            file.delete();
            return null;
        } finally {
            // Runs on both success and failure, so the file stream is released before the method
            // returns.
            document.close();
        }

        return file;
    }

    /**
     * Italian text only for ITALIAN; any other language value, including null, selects German.
     */
    private String getTranslation(final OrderModel order, final String de, final String it) {
        return (order.getCustomerLanguage() == Language.ITALIAN)
                ? it
                : de;
    }

    /**
     * Draws one line of text at an absolute position without wrapping. Alignment is relative to x:
     * left-aligned text starts at x, and right-aligned text ends at x.
     */
    private void placeChunk(
            String content,
            int alignment,
            boolean bold,
            int fontsize,
            int x,
            int y
    ) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();

        BaseFont bf;
        // Built-in Helvetica fonts with CP1252 encoding and no embedding; CP1252 covers the
        // umlauts, ß and Italian accented letters used in the labels.
        String font = bold ? "Helvetica-Bold" :"Helvetica";
        bf = BaseFont.createFont(font, BaseFont.CP1252, false);

        // Saving and restoring the graphics state keeps this font setting from carrying over to
        // the next drawing call.
        cb.saveState();
        cb.beginText();
        cb.setFontAndSize(bf, fontsize);
        // Rotation is 0, so text always runs horizontally.
        cb.showTextAligned(
                alignment,
                content,
                getPoints(x),
                getPoints(y),
                0
        );
        cb.endText();
        cb.restoreState();
    }

    private void placeLine(
            int startX,
            int startY,
            int endX,
            int endY
    ) {
        PdfContentByte cb = writer.getDirectContent();

        cb.saveState();
        // Set inside the saved state so the width applies to this stroke only.
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        cb.moveTo(getPoints(startX), getPoints(startY));
        cb.lineTo(getPoints(endX), getPoints(endY));
        cb.stroke();
        cb.restoreState();
    }

    private void placeImage(
            int drawable,
            int width,
            int height,
            int x,
            int y
    ) throws DocumentException, IOException {
        // requireNonNull throws if the resource cannot be loaded, and the cast requires a bitmap
        // drawable; either failure ends in createPdf's catch.
        Bitmap bm = ((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), drawable, null))).getBitmap();
        placeImage(bm, width, height, x, y);
    }

    private void placeImage(
            Bitmap bitmap,
            int width,
            int height,
            int x,
            int y
    ) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
        byte[] byteArray = stream.toByteArray();

        Image image = Image.getInstance(byteArray);
        // scaleToFit keeps the aspect ratio, so the image fills the box in only one dimension
        // unless the proportions match.
        image.scaleToFit(getPoints(width), getPoints(height));
        // The absolute position sets the image's lower-left corner, so y is its bottom edge.
        image.setAbsolutePosition(getPoints(x), getPoints(y));

        // Added with its absolute position rather than in the text flow, so the zero margins do
        // not affect it.
        document.add(image);
    }
}
