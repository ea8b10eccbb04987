/*
 * Renders one order as an A4 delivery-note PDF by drawing text, lines and images at absolute
 * positions rather than through flowing layout. createPdf opens the shared document and writer
 * fields, then works down the page: logo, customer and site block, order header, pause and wait
 * totals, optional load and unload addresses, then skip, ride and effort tables read from the
 * local tables, and finally remarks and signatures anchored near the bottom. placeChunk, placeLine
 * and placeImage all draw through those fields, so they only work while createPdf has the document
 * open. Every coordinate passes through getPoints from the base class, and y decreases as content
 * moves down the page.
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
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.DumpModel;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal"})
public class DeliveryNoteMaxMueller1012 extends Pdf {

    private static final int FONTSIZE_DEFAULT = 10;
    // Stroke width for every rule drawn by placeLine; the save and restore around it keep it from
    // leaking into later drawing.
    private static final float LINEWIDTH_DEFAULT = .5f;
    // Vertical step between table rows and remark lines, in the same units as the x and y values
    // passed to getPoints.
    private static final int LINEHEIGHT_DEFAULT = 4;

    // Set anew by each createPdf call and read by placeImage, so the helpers must not run before
    // createPdf has opened it.
    private Document document;
    // Gives placeChunk and placeLine their direct content; it is only valid after
    // PdfWriter.getInstance in createPdf.
    private PdfWriter writer;

    private final Context context;

    public DeliveryNoteMaxMueller1012(Context context) {
        super(context);
        // Kept for string and drawable resources, the database table helpers, the output directory
        // and the signature files.
        this.context = context;
    }

    // Writes <order nr>.pdf into the delivery receipt directory, replacing any file of that name,
    // and returns it. Any exception is logged, the incomplete file is deleted and null is returned.
    @Override
    public File createPdf(OrderModel _order) {
        // All margins are zero because nothing goes through the page flow; every element is placed
        // absolutely.
        document = new Document(PageSize.A4, 0, 0, 0, 0);

        // Diretoria do ficheiro
        File dest = new File(FileHandler.getDeliveryreceiptDir(context), _order.getNr() + ".pdf");

        // Every drawing step runs inside this block, so any failure, including a missing logo
        // drawable or a parse error, ends in the catch below.
        try {
            // Iniciar
            writer = PdfWriter.getInstance(document, new FileOutputStream(dest));
            // The document must be open before the writer's direct content can be drawn on or
            // images added.
            document.open();

            // Imprimir Meta dados
            addMetaData(document, context.getString(R.string.order) + " " + _order.getNr());

            // Imagem
            placeImage();

            // Kunde
            int x = 10;
            // The left column starts high on the page, just under the logo, whose lower edge sits
            // at y 265.
            int y = 260;
            // Second x column for the customer number beside the bold label; it is reused later
            // for the totals and the address values.
            int x1 = 40;
            // Local font size used for most text; the ride rows use one point less.
            int fz = 10;

            // Adresse
            placeChunk("Kunde", 0, true, fz, x, y);
            // The customer number is printed on the same row as the label, 30 units to its right.
            placeChunk(String.valueOf(_order.getCustomerNr()), 0, true, fz, x1, y);
            y -= 5;
            placeChunk(_order.getCustomerName1(), 0, false, fz, x, y);
            y -= 4;
            placeChunk(_order.getCustomerStreet(), 0, false, fz, x, y);
            y -= 4;
            // The separating space is added only when there is a zip, so zip "8000" with place
            // "Bern" gives "8000 Bern", while an empty zip gives just "Bern".
            placeChunk(_order.getCustomerZip() + (_order.getCustomerZip().isEmpty() ? "" : " ") + _order.getCustomerPlace(), 0, false, fz, x, y);

            // Baustelle
            y -= 7;
            placeChunk("Baustelle", 0, true, fz, x, y);
            y -= 6;
            placeChunk(_order.getConstructionAreaNr(), 0, false, fz, x, y);
            y -= 4;
            placeChunk(_order.getConstructionAreaDescription(), 0, false, fz, x, y);
            y -= 4;
            placeChunk(_order.getConstructionAreaStreet(), 0, false, fz, x, y);
            y -= 4;
            // The same zip-then-place rule as the customer address, applied to the construction
            // site.
            placeChunk(_order.getConstructionAreaZip() + (_order.getConstructionAreaZip().isEmpty() ? "" : " ") + _order.getConstructionAreaPlace(), 0, false, fz, x, y);

            // Auftrag
            y = 260;        // Altura no inicio
            // The right-hand header column starts again at y 260, level with the customer block,
            // and puts its values 35 units to the right of the labels.
            x = 85;         // Largura auftrag

            String auftrag = _order.getNr() + " / " + Order.getTypeText(context, _order.getType());
            placeChunk("Auftrag:", 0, false, fz, x, y);
            // The skip movement type is appended in parentheses only when it is non-empty, giving
            // "nr / type text (movement text)" or else just "nr / type text".
            placeChunk(_order.getSkipMovementType().isEmpty() ? auftrag : auftrag + " (" + Order.getMovementTypeText(context, _order.getSkipMovementType()) + ")", 0, true, fz, x + 35, y);

            // Datum
            y -= 5;
            placeChunk("Datum:", 0, false, fz, x, y);
            String dateStr = Helper.getMillisAsFormattedString(_order.getPlannedStartTime(), "EEEE, dd.MM.yyyy");
            // Two trailing spaces are added only when the formatted date is not empty.
            placeChunk(dateStr + (dateStr.equals("") ? "" : "  "), 0, true, fz, x + 35, y);

            // Fahrzeug
            y -= 7;
            placeChunk("Fahrzeug:", 0, false, fz, x, y);
            if (_order.getVehicleNr() > 0) {
                // Printed only for a positive vehicle number; the comma before the description
                // appears only when a description exists, while the police number is always
                // appended after ", ".
                placeChunk(_order.getVehicleNr() + (_order.getVehicleDescription().isEmpty() ? "" : ", ") + _order.getVehicleDescription() + ", " + _order.getVehiclePoliceNr(), 0, true, fz, x + 35, y);
            }

            // Anhanger
            y -= 6;
            placeChunk("Anhänger:", 0, false, fz, x, y);
            if (_order.getTrailerNr() > 0) {
                // The trailer police number is shown in parentheses only when it is non-empty.
                placeChunk(_order.getTrailerNr() + (_order.getTrailerDescription().isEmpty() ? "" : ", ") + _order.getTrailerDescription() + (_order.getTrailerPoliceNr().isEmpty() ? "" : " (" + _order.getTrailerPoliceNr() + ")"), 0, true, fz, x + 35, y);
            }

            // Fahrer
            y -= 6;
            placeChunk("Fahrer:", 0, false, fz, x, y);
            placeChunk(_order.getDriverForename() + " " + _order.getDriverName(), 0, true, fz, x + 35, y);

            // Beginn
            y -= 8;
            placeChunk("Auftragsbeginn:", 0, false, fz, x, y);
            // A start time of zero or less means none is recorded, so the value is left blank.
            if (_order.getActualStartTime() > 0) {
                placeChunk(getTime(_order.getActualStartTime()), 0, true, fz, x + 35, y);
            }

            // Fim
            y -= 6;
            placeChunk("Auftragsende:", 0, false, fz, x, y);
            if (_order.getActualEndTime() > 0) {
                placeChunk(getTime(_order.getActualEndTime()), 0, true, fz, x + 35, y);
            } else {
                // Without a recorded end time the order is shown as still active.
                placeChunk("Aktiv", 0, true, fz, x + 35, y);
            }

            // Pausas
            long totalPausezeiten = 0;
            // Each pause entry is reduced to HH:mm on both ends and parsed back, so seconds drop
            // and the difference is whole minutes; only entries whose start and end are both
            // positive count. For example 10:15 to 10:45 adds 1,800,000 ms.
            List<OrderTimesModel> pausetimes = new OrderTimesTable(context).getAllFromOrder(_order, TimeTypeOrder.PAUSETIME);
            for (OrderTimesModel orderTimesModel : pausetimes) {
                Date d1 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getStartTime()));
                Date d2 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getEndTime()));
                long millis = Objects.requireNonNull(d2).getTime() - Objects.requireNonNull(d1).getTime();
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    totalPausezeiten += millis;
                }
            }

            // Pause Total
            x1 = 148;
            // The totals sit in a separate column on the right, below the header block, beginning
            // at y 228.
            y = 228;
            placeChunk("Total Pause:", 0, false, fz, x1, y);
            if (totalPausezeiten > 0) {
                // The summed milliseconds are formatted in UTC so a pure duration is not shifted
                // by the time zone; 1,800,000 ms prints as "00:30".
                placeChunk(getTimeUTC(totalPausezeiten), 0, true, fz, x1 + 37, y);
            } else {
                placeChunk("00:00", 0, true, fz, x1 + 37, y);
            }

            // Wartezeiten
            long totalWartezeiten = 0;
            // Waiting times are totalled in exactly the same way as the pauses above.
            List<OrderTimesModel> wartetimes = new OrderTimesTable(context).getAllFromOrder(_order, TimeTypeOrder.WAITTIME);
            for (OrderTimesModel orderTimesModel : wartetimes) {
                Date d1 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getStartTime()));
                Date d2 = new SimpleDateFormat("HH:mm", Locale.GERMAN).parse(getTime(orderTimesModel.getEndTime()));
                long millis = Objects.requireNonNull(d2).getTime() - Objects.requireNonNull(d1).getTime();
                if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0) {
                    totalWartezeiten += millis;
                }
            }

            // Wartezeit Total
            y -= 6;
            placeChunk("Total Wartezeit:", 0, false, fz, x1, y);
            if (totalWartezeiten > 0) {
                placeChunk(getTimeUTC(totalWartezeiten), 0, true, fz, x1 + 37, y);
            } else {
                placeChunk("00:00", 0, true, fz, x1 + 37, y);
            }

            y = 215;
            x = 10;
            // Only type "T", compared without case, gets the load and unload address lines plus an
            // extra 5-unit gap before the tables; other types start the tables at y 215.
            if (_order.getType().equalsIgnoreCase("T")) {
                // Ladeadresse
                x1 = 40;
                y -= 3;
                placeChunk("Ladeadresse:", 0, false, fz, x, y);
                String loadAddress = Helper.getAddress(", ", "", "", _order.getLoadName1(), "", _order.getLoadStreet(), _order.getLoadZip(), _order.getLoadPlace(), _order.getLoadCountry());
                placeChunk(loadAddress, 0, false, fz, x1, y);

                // Abladeadresse
                y -= 4;
                placeChunk("Abladeadresse:", 0, false, fz, x, y);
                String unloadAddress = Helper.getAddress(", ", "", "", _order.getUnloadName1(), "", _order.getUnloadStreet(), _order.getUnloadZip(), _order.getUnloadPlace(), _order.getUnloadCountry());
                placeChunk(unloadAddress, 0, false, fz, x1, y);

                // Offset para tabela
                y -= 5;
            }

            // Mulde
            List<OrderSkipModel> skips = new OrderSkipTable(context).getAllFromOrder(_order);
            if (!skips.isEmpty()) {
                // The skip table opens with a rule at the current y, then a header row, then a
                // second rule 2 units below the header baseline.
                placeLine(x, y, 200, y);

                y -= LINEHEIGHT_DEFAULT;
                placeChunk("Nr", 0, true, fz, x, y);
                placeChunk("Mulde", 0, true, fz, x + 20, y);
                placeChunk("Bewegungsart", 0, true, fz, x + 90, y);
                placeChunk("Werk", Element.ALIGN_RIGHT, true, fz, x + 170, y);

                // Linha
                placeLine(x, y - 2, 200, y - 2);

                y -= 6;
                for (OrderSkipModel skip : skips) {
                    // The second skip number is preferred whenever it is non-empty.
                    placeChunk(skip.getSkip2Nr().isEmpty() ? skip.getSkipNr() : skip.getSkip2Nr(), 0, false, fz, x, y);
                    placeChunk(skip.getSkipDescription(), 0, true, fz, x + 20, y);
                    placeChunk(skip.getMovementType().toString(), 0, false, fz, x + 90, y);
                    // A dump number of zero leaves the right-aligned Werk cell empty.
                    placeChunk(skip.getDumpNr() != 0 ? skip.getDumpNr() + "" : "", Element.ALIGN_RIGHT, false, fz, x + 170, y);

                    // A skip with a material takes an extra row, indented under the description;
                    // the unit is added in parentheses only when it is set.
                    if (skip.getMaterialNr() > 0) {
                        y -= LINEHEIGHT_DEFAULT;
                        placeChunk("Material: " + skip.getMaterialNr() + ", " + skip.getMaterialDescription() + (skip.getMaterialUnit().isEmpty() ? "" : " (" + skip.getMaterialUnit() + ")"), 0, false, fz, x + 20, y);
                    }

                    y -= LINEHEIGHT_DEFAULT;
                }
            }

            // Fuhren
            List<OrderRideModel> rides = new OrderRideTable(context).getAllFromOrder(_order);
            // The ride table is drawn only when there are rides, the order does not have exactly
            // one skip, and the type is not "S"; the skip list is queried again here.
            if (!rides.isEmpty() && new OrderSkipTable(context).getAllFromOrder(_order).size() != 1 && !_order.getType().equalsIgnoreCase("S")) {
                // Linha
                y -= LINEHEIGHT_DEFAULT;
                placeLine(x, y, 200, y);

                // Cabecalho
                y -= LINEHEIGHT_DEFAULT;
                placeChunk("Fuhr", 0, true, fz, x, y);
                placeChunk("Bezeichnung", 0, true, fz, x + 15, y);
                // For type "M" the load and unload time columns are left out of the header; the
                // rows below skip them in the same way.
                if (!_order.getType().equalsIgnoreCase("M")) {
                    placeChunk("Ladezeit", 0, true, fz, x + 75, y);
                }
                if (!_order.getType().equalsIgnoreCase("M")) {
                    placeChunk("Abladezeit", 0, true, fz, x + 100, y);
                }
                placeChunk("Werk", 0, true, fz, x + 130, y);
                placeChunk("LS-Nr.", 0, true, fz, x + 145, y);
                placeChunk("Menge", Element.ALIGN_RIGHT, true, fz, x + 180, y);
                placeChunk("MaK", Element.ALIGN_RIGHT, true, fz, x + 190, y);

                // Linha
                y -= 2;
                placeLine(x, y, 200, y);

                // Fuhrungen
                y -= LINEHEIGHT_DEFAULT;
                for (OrderRideModel ride : rides) {
                    // Nr
                    if (ride.getQuantity() != 0) {
                        // The ride number is printed only for a non-zero quantity.
                        placeChunk(ride.getNr() + "", 0, false, fz - 1, x, y);
                    }

                    // Efforts
                    OrderEffortModel orderEffortModel = new OrderEffortTable(context).get(ride.getOrderEffortServerId());
                    if (orderEffortModel != null) {
                        String text = orderEffortModel.getTitle();
                        if (text.length() > 35) {
                            // Titles longer than 35 characters are cut to their first 35 and
                            // followed by "..", which keeps them clear of the time columns.
                            text = text.substring(0, 35) + "..";
                        }
                        placeChunk(text, 0, false, fz - 1, x + 15, y);
                    }

                    // Ladezeit
                    List<OrderTimesModel> times = new OrderTimesTable(context).getAllFromOrder(_order, TimeTypeOrder.LOADTIME, ride.getNr());
                    if (times.size() > 0) {
                        // Only the first load-time entry of the ride is used; the " - " is always
                        // present, so a missing end gives something like "07:30 - ", and a missing
                        // start gives " - 08:10".
                        String time = ((times.get(0).getStartTime() > 0) ? getTime(times.get(0).getStartTime()) : "") + " - ";
                        if (times.get(0).getEndTime() > 0) {
                            time += getTime(times.get(0).getEndTime());
                        }

                        if (!_order.getType().equalsIgnoreCase("M")) {
                            placeChunk(time, 0, false, fz - 1, x + 75, y);
                        }
                    }

                    // Abladezeit
                    List<OrderTimesModel> times2 = new OrderTimesTable(context).getAllFromOrder(_order, TimeTypeOrder.UNLOADTIME, ride.getNr());
                    if (times2.size() > 0) {
                        // Unload times follow the same first-entry and partial-range rules as the
                        // load times.
                        String time = ((times2.get(0).getStartTime() > 0) ? getTime(times2.get(0).getStartTime()) : "") + " - ";
                        if (times2.get(0).getEndTime() > 0) {
                            time += getTime(times2.get(0).getEndTime());
                        }

                        if (!_order.getType().equalsIgnoreCase("M")) {
                            placeChunk(time, 0, false, fz - 1, x + 100, y);
                        }
                    }

                    // Werk
                    if (orderEffortModel != null) {
                        placeChunk(orderEffortModel.getDumpNr() + "", 0, false, fz - 1, x + 130, y);
                    }

                    // LS-Nr
                    placeChunk(ride.getDeliveryNoteNr(), 0, false, fz - 1, x + 145, y);

                    // Menge
                    if (orderEffortModel != null) {
                        // The quantity is right-aligned at x+180 with three decimals in German
                        // style, so 12.5 prints as "12,500", and the unit starts one unit further
                        // right, just after the number.
                        placeChunk(String.format(Locale.GERMAN, "%.3f", ride.getQuantity()), Element.ALIGN_RIGHT, false, fz - 1, x + 180, y);
                        placeChunk(orderEffortModel.getUnit(), 0, false, fz - 1, x + 181, y);
                    }

                    // MaK
                    if (orderEffortModel != null && orderEffortModel.isMaterialOnCustomer()) {
                        // An "X" marks an effort whose material is on the customer.
                        placeChunk("X", Element.ALIGN_RIGHT, false, fz - 1, x + 190, y);
                    }

                    y -= LINEHEIGHT_DEFAULT;
                    // A non-empty ride note takes a full-width row under the ride.
                    if (!ride.getNote().isEmpty()) {
                        placeChunk(ride.getNote(), 0, false, fz, x, y);
                        y -= LINEHEIGHT_DEFAULT;
                    }
                }
            }

            // Leistungen
            // Linha
            y -= LINEHEIGHT_DEFAULT;
            // The effort table is always drawn, even when no effort has a row to show.
            placeLine(x, y, 200, y);

            // Cabecalho
            y -= LINEHEIGHT_DEFAULT;
            placeChunk("Leistung", 0, true, fz, x, y);
            placeChunk("Bezeichnung", 0, true, fz, x + 20, y);
            placeChunk("Werk", 0, true, fz, x + 90, y);
            if (!_order.getType().equalsIgnoreCase("M") && !_order.getType().equalsIgnoreCase("S")) {
                placeChunk("Fuhren", 0, true, fz, x + 140, y);
            }
            placeChunk("Menge", Element.ALIGN_RIGHT, true, fz, x + 190, y);

            // Linha
            y -= 2;
            placeLine(x, y, 200, y);

            // Efforts
            List<OrderEffortModel> efforts = new OrderEffortTable(context).get(_order);
            y -= LINEHEIGHT_DEFAULT;
            // For each effort, the rides linked to it by server id are counted and their
            // quantities summed; two rides of 1.5 and 2.25 give a count of 2 and a sum of 3.75.
            for (OrderEffortModel effort : efforts) {
                double sum = 0;
                int qnt = 0;
                for (OrderRideModel ride : rides) {
                    if (ride.getOrderEffortServerId() == (effort.getIdServer())) {
                        qnt++;
                        sum += ride.getQuantity();
                    }
                }

                // An effort is listed only if its rides sum to more than zero or its own quantity
                // is positive.
                if (sum > 0 || effort.getQuantity() > 0) {
                    placeChunk(effort.getNr() + "", 0, false, fz, x, y);
                    String str = effort.getTitle();
                    if (str.length() > 40) {
                        str = str.substring(0, 40) + "..";
                    }
                    placeChunk(str, 0, false, fz, x + 20, y);

                    // The Werk cell shows the dump's number and first name line when the dump
                    // record exists, and stays empty otherwise.
                    DumpModel dumpModel = new DumpTable(context).get(effort.getDumpNr());
                    if (dumpModel != null) {
                        placeChunk(dumpModel.getNr() + ", " + dumpModel.getName1(), 0, false, fz, x + 90, y);
                    }

                    // The ride count column is shown for every type except "M" and "S", matching
                    // the header.
                    if (!_order.getType().equalsIgnoreCase("M") && !_order.getType().equalsIgnoreCase("S")) {
                        placeChunk(qnt + "", Element.ALIGN_RIGHT, false, fz, x + 150, y);
                    }

                    // A non-zero ride sum takes precedence over the effort's own quantity, so the
                    // 3.75 above prints as "3,750".
                    if (sum != 0) {
                        placeChunk(String.format(Locale.GERMAN, "%.3f", sum), Element.ALIGN_RIGHT, false, fz, x + 180, y);
                    } else {
                        placeChunk(String.format(Locale.GERMAN, "%.3f", effort.getQuantity()), Element.ALIGN_RIGHT, false, fz, x + 180, y);
                    }
                    placeChunk(effort.getUnit(), 0, false, fz, x + 181, y);

                    y -= LINEHEIGHT_DEFAULT;
                    if (!effort.getNote().isEmpty()) {
                        placeChunk(effort.getNote(), 0, false, fz, x, y);
                        y -= LINEHEIGHT_DEFAULT;
                    }
                }
            }

            // Behemerkung
            List<String> ls = _order.getText();
            // Remarks are stacked upward from y 26, so the block grows from the bottom of the page
            // toward the tables.
            y = 26;
            boolean bemerkung = false;
            for (int i = 9; i >= 5; i--) {
                if (ls.size() > i && !ls.get(i).isEmpty()) {
                    placeChunk(ls.get(i), 0, false, fz, x + 25, y);
                    y += LINEHEIGHT_DEFAULT;
                    bemerkung = true;
                }
            }

            // Driver note
            if (!_order.getDriverNote().isEmpty()) {
                String[] noteStr = _order.getDriverNote().split("\n");
                // Driver note lines are also drawn from last to first, above the order text, so
                // the first line is the topmost.
                for (int i = noteStr.length - 1; i >= 0; i--) {
                    placeChunk(noteStr[i], 0, false, fz, x + 25, y);
                    y += LINEHEIGHT_DEFAULT;
                    bemerkung = true;
                }
            }

            // Bemerkung label
            placeLine(x, y, 200, y);
            // y now lies one step above the topmost remark, so the rule sits just above the block
            // and the label lands level with the first remark line, to its left.
            if (bemerkung) {
                placeChunk("Bemerkung:", 0, true, fz, x, y - LINEHEIGHT_DEFAULT);
            }

            // Data
            y = 20;
            placeChunk("Datum:", 0, false, fz, x, y);
            String datestr = Helper.getMillisAsFormattedString(_order.getPlannedStartTime(), "EEEE, dd.MM.yyyy");
            placeChunk(datestr, 0, true, fz, x + 20, y);

            // Signature
            y = 20;
            placeChunk("Unterschrift Chauffeur", 0, false, fz, x + 65, y);
            File signatureDriverFile = Order.getSignatureDriver(context, _order);
            // The driver signature is drawn only if its file exists, fitted into a 72 by 7 box
            // just below the caption.
            if (signatureDriverFile.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap myBitmap = BitmapFactory.decodeFile(signatureDriverFile.getAbsolutePath(), bmOptions);
                placeImage(myBitmap, 72, 7, 80, y - 13);
            }

            // Linha
            placeLine(75, y - 14, 75 + 55, y - 14);

            // Signature
            x1 = 75 + 65;
            placeChunk("Unterschrift Kunde", 0, false, fz, x1, y);
            File signatureFile = Order.getSignature(context, _order);
            // The customer signature follows the same existence check and 72 by 7 box, offset 10
            // units to the right of its caption.
            if (signatureFile.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap myBitmap = BitmapFactory.decodeFile(signatureFile.getAbsolutePath(), bmOptions);
                placeImage(myBitmap, 72, 7, x1 + 10, y - 13);
            }

            // Linha
            placeLine(75 + 65, y - 14, 75 + 65 + 60, y - 14);
        } catch (Exception e) {
            // The error is logged; the incomplete dest is deleted and null is returned.
            XLog.e(context, LogType.ITEXT, e);
            dest.delete();
            return null;
        } finally {
            // Runs on success and on failure, so the document is closed before the method returns
            // either dest or null.
            document.close();
        }
        return dest;
    }

    private String getTime(long timestamp) {
        // Formats in local time; createPdf also uses it to reduce pause and wait timestamps to
        // HH:mm before taking differences.
        return Helper.getMillisAsFormattedString(timestamp, "HH:mm");
    }

    // Used for durations in milliseconds, not points in time, so the hour and minute come out
    // without a zone offset.
    private String getTimeUTC(long timestamp) {
        return Helper.getMillisAsFormattedStringUTC(timestamp, "HH:mm");
    }

    // orientation is an iText alignment constant: 0 is left-aligned at x, and Element.ALIGN_RIGHT
    // ends the text at x, which the numeric columns rely on.
    private void placeChunk(String str, int orientation, boolean bold, int fontSize, int x, int y) throws IOException, DocumentException {
        PdfContentByte cb = writer.getDirectContent();
        // A standard Helvetica font is created on every call, in CP1252 encoding and not embedded.
        BaseFont bf = BaseFont.createFont((bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA), BaseFont.CP1252, false);

        // Saving and restoring state keeps the font setting local to this text.
        cb.saveState();

        cb.beginText();
        cb.setFontAndSize(bf, fontSize);
        cb.showTextAligned(orientation, str, getPoints(x), getPoints(y), 0);
        cb.endText();

        cb.restoreState();
    }

    private void placeLine(int x0, int y0, int x1, int y1) {
        PdfContentByte cb = writer.getDirectContent();

        cb.saveState();

        // Linha
        cb.setLineWidth(LINEWIDTH_DEFAULT);
        // Both end points go through getPoints, so callers pass the same units as they do for
        // text.
        cb.moveTo(getPoints(x0), getPoints(y0));
        cb.lineTo(getPoints(x1), getPoints(y1));
        cb.stroke();

        cb.restoreState();
    }

    private void placeImage() throws DocumentException, IOException {
        // The logo drawable must be a BitmapDrawable; if it is missing, requireNonNull throws and
        // createPdf's catch aborts the whole PDF.
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) Objects.requireNonNull(ContextCompat.getDrawable(context, R.drawable.logo_lieferschein_1012)));
        int x = 10;
        int y = 265;
        int width = 198;
        int height = 31;

        // The logo box spans 198 units from x 10, near the top of the page.
        placeImage(bitmapDrawable.getBitmap(), width, height, x, y);
    }

    private void placeImage(Bitmap bitmap, int width, int height, int x, int y) throws DocumentException, IOException {
        // Compress the bitmap to PNG and place it scaled at the given position
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the bitmap keeps its full
        // detail before iText reads it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        // scaleToFit keeps the aspect ratio, so the image may fill only one dimension of the box.
        image.scaleToFit(getPoints(width), getPoints(height));
        image.setAbsolutePosition(getPoints(x), getPoints(y));

        // Because an absolute position is set, the image lands at that point and not in the page
        // flow.
        document.add(image);
    }
}
