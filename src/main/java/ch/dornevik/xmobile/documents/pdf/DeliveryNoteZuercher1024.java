/*
 * Lays out a one-page A4 delivery note for an order, drawing directly onto the PDF canvas at fixed
 * coordinates, and writes it to a file named after the order number. createPdf opens the iText
 * document and writer, stores them in fields, then draws from the top down: a mandator-specific
 * header, order and site fields, the effort table, the ride table, wait and pause times, the
 * driver note and the signatures. Every drawing helper reads the writer or document field, so the
 * helpers only work while createPdf holds an open document. Efforts, rides and times are queried
 * from their tables for the given order during layout.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.order.enums.Charging;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal", "IntegerDivisionInFloatingPointContext"})
public class DeliveryNoteZuercher1024 extends Pdf {

  // Used for string and drawable resources, the output and signature directories, the table
  // helpers and error logging.
  private final Context context;
  private static final float LINEWIDTH_DEFAULT = 0.5f;
  private static final int FONTSIZE_DEFAULT = 12;
  private static final int FONTSIZE_HEADER = 8;
  // Replaced on each createPdf call and read by placeImage; an instance therefore lays out one
  // note at a time.
  private Document document;
  // Set by createPdf before any drawing; placeChunk and placeLine draw onto its direct content.
  private PdfWriter writer;

  public DeliveryNoteZuercher1024(Context context) {
    super(context);
    this.context = context;
  }

  // Builds the A4 delivery note as <order nr>.pdf in the delivery receipt dir, replacing any file
  // with that name. Errors are logged, never thrown; on an error null is returned.
  public File createPdf(OrderModel orderModel) {
    // Margins are zero because every element is placed at absolute coordinates rather than flowed
    // by the document.
    document = new Document(PageSize.A4, 0.0f, 0.0f, 0.0f, 0.0f);

    File destinationFile =
        new File(FileHandler.getDeliveryreceiptDir(context), orderModel.getNr() + ".pdf");
    try {
      // The writer has to be bound to the document before open(), and it must exist before any
      // placeChunk or placeLine call.
      writer = PdfWriter.getInstance(document, new FileOutputStream(destinationFile));
      document.open();

      addMetaData(document, context.getString(R.string.order) + " " + orderModel.getNr());

      // Mandator 2 gets the second logo and header block; any other mandator number, including 0,
      // gets the first.
      if (orderModel.getMandatorNr() != 2) {
        placeImage(R.drawable.logo_lieferschein_1024);
        placeChunk("Musterfirma A AG", 0, true, FONTSIZE_HEADER, 48, 279);
        placeChunk("Musterstrasse 1, 0000 Musterdorf", 0, true, FONTSIZE_HEADER, 48, 274);
        placeChunk("T 000 000 00 01", 0, true, FONTSIZE_HEADER, 98, 279);
        placeChunk("F 000 000 00 02", 0, true, FONTSIZE_HEADER, 98, 274);
        placeChunk("CHE-000.000.001 MWST", 0, true, FONTSIZE_HEADER, 124, 279);
        placeChunk("info@company-a.example", 0, true, FONTSIZE_HEADER, 124, 274);
        // Alignment 2 is iText's right alignment, so this text ends at x = 200, the right edge
        // used by all rules and quantity columns.
        placeChunk("www.company-a.example", 2, true, FONTSIZE_HEADER, 200, 274);
      } else {
        placeImage(R.drawable.logo_lieferschein_1024_baechtold);
        placeChunk("Musterfirma B AG", 0, true, FONTSIZE_HEADER, 48, 279);
        placeChunk("Beispielweg 2, 0000 Beispielort", 0, true, FONTSIZE_HEADER, 48, 274);
        placeChunk("T 000 000 00 03", 0, true, FONTSIZE_HEADER, 92, 279);
        placeChunk("F 000 000 00 04", 0, true, FONTSIZE_HEADER, 92, 274);
        placeChunk("CHE-000.000.002 MWST", 0, true, FONTSIZE_HEADER, 118, 279);
        placeChunk("info@company-b.example", 0, true, FONTSIZE_HEADER, 118, 274);
        placeChunk("www.company-b.example", 2, true, FONTSIZE_HEADER, 200, 274);
      }

      placeLine(10, 272, 200, 272);

      placeChunk("Kunde:", 0, true, FONTSIZE_DEFAULT, 10, 265);
      placeChunk(
          getAddress(
              orderModel.getCustomerName1(),
              orderModel.getCustomerStreet(),
              orderModel.getCustomerZip(),
              orderModel.getCustomerPlace()),
          0,
          false,
          FONTSIZE_DEFAULT,
          42,
          265);

      placeChunk(
          "Baustellenbez.:",
          0,
          true,
          FONTSIZE_DEFAULT,
          10,
          260);
      placeChunk(
          orderModel.getConstructionAreaDescription(), 0, false, FONTSIZE_DEFAULT, 42, 260);

      placeChunk(
          "Baustellennr.:",
          0,
          true,
          FONTSIZE_DEFAULT,
          10,
          255);
      placeChunk(orderModel.getConstructionAreaNr(), 0, false, FONTSIZE_DEFAULT, 42, 255);

      placeChunk(
          "Strasse:",
          0,
          true,
          FONTSIZE_DEFAULT,
          10,
          250);
      placeChunk(orderModel.getConstructionAreaStreet(), 0, false, FONTSIZE_DEFAULT, 42, 250);

      placeChunk(
          "Bst.-Ort:",
          0,
          true,
          FONTSIZE_DEFAULT,
          10,
          245);
      placeChunk(
          orderModel.getConstructionAreaZip() + " " + orderModel.getConstructionAreaPlace(),
          0,
          false,
          FONTSIZE_DEFAULT,
          42,
          245);

      placeChunk(
          "Polizei-Nr.:",
          0,
          true,
          FONTSIZE_DEFAULT,
          10,
          240);
      placeChunk(orderModel.getVehiclePoliceNr(), 0, false, FONTSIZE_DEFAULT, 42, 240);

      placeChunk(
          "Int.Nr.:",
          0,
          true,
          FONTSIZE_DEFAULT,
          10,
          235);
      placeChunk(
          orderModel.getVehicleNr() + " / " + orderModel.getTrailerNr(),
          0,
          false,
          FONTSIZE_DEFAULT,
          42,
          235);

      // add load place only when different to dump place
      placeChunk("Ladeort:", 0, true, FONTSIZE_DEFAULT, 10, 230);
      // Compared case-insensitively and field by field; all three of street, zip and place must
      // match for the load place to count as the dump.
      boolean isLoadDumpSamePlace =
          orderModel.getLoadStreet().equalsIgnoreCase(orderModel.getDumpStreet())
              && orderModel.getLoadZip().equalsIgnoreCase(orderModel.getDumpZip())
              && orderModel.getLoadPlace().equalsIgnoreCase(orderModel.getDumpPlace());
      // but always when charging is Customer, regardless if it's the same address as the dump
      // place
      if (orderModel.isChargingOfCustomer() || !isLoadDumpSamePlace) {
        // Example: load street and zip equal the dump's but the place differs, so the full load
        // address is printed; if all three matched and charging were not the customer's, only the
        // dump number would appear.
        placeChunk(
            getAddress(
                orderModel.getLoadName1(),
                orderModel.getLoadStreet(),
                orderModel.getLoadZip(),
                orderModel.getLoadPlace()),
            0,
            false,
            FONTSIZE_DEFAULT,
            42,
            230);
      } else {
        // otherwise add load dump field
        placeChunk(String.valueOf(orderModel.getDumpNr()), 0, false, FONTSIZE_DEFAULT, 42, 230);
      }

      // add unload place only when different to dump place
      placeChunk("Abladeort:", 0, true, FONTSIZE_DEFAULT, 10, 225);
      // Same rule as for the load place, applied to the unload address.
      boolean isUnloadDumpSamePlace =
          orderModel.getUnloadStreet().equalsIgnoreCase(orderModel.getDumpStreet())
              && orderModel.getUnloadZip().equalsIgnoreCase(orderModel.getDumpZip())
              && orderModel.getUnloadPlace().equalsIgnoreCase(orderModel.getDumpPlace());
      // but always when charging is Customer, regardless if it's the same address as the dump
      // place
      if (orderModel.isChargingOfCustomer() || !isUnloadDumpSamePlace) {
        placeChunk(
            getAddress(
                orderModel.getUnloadName1(),
                orderModel.getUnloadStreet(),
                orderModel.getUnloadZip(),
                orderModel.getUnloadPlace()),
            0,
            false,
            FONTSIZE_DEFAULT,
            42,
            225);
      } else {
        // otherwise add unload dump field
        placeChunk(String.valueOf(orderModel.getDumpNr()), 0, false, FONTSIZE_DEFAULT, 42, 225);
      }

      placeChunk(
          "Auftragsnr./Kst.:",
          0,
          true,
          FONTSIZE_DEFAULT,
          100,
          255);
      placeChunk(
          orderModel.getNr() + "/" + orderModel.getConstructionAreaCostCenter(),
          0,
          false,
          FONTSIZE_DEFAULT,
          145,
          255);

      placeChunk("Datum:", 0, true, FONTSIZE_DEFAULT, 100, 250);
      // Both planned times are reduced to day strings, so two times on the same day compare equal.
      String datePlannedStart =
          Helper.getMillisAsFormattedString(
              orderModel.getPlannedStartTime(), "dd.MM.yyyy");
      String datePlannedEnd =
          Helper.getMillisAsFormattedString(
              orderModel.getPlannedEndTime(), "dd.MM.yyyy");

      // check if orders is over multiple days -> Date Planned from - to
      if (!datePlannedStart.equals(datePlannedEnd) && !datePlannedEnd.contains("1960"))
        placeChunk(
            datePlannedStart + " - " + datePlannedEnd, 0, false, FONTSIZE_DEFAULT, 145, 250);
        // or just in one day -> Date Planned single
      else placeChunk(datePlannedStart, 0, false, FONTSIZE_DEFAULT, 145, 250);

      placeChunk(
          "Auftragsbeginn:",
          0,
          true,
          FONTSIZE_DEFAULT,
          100,
          245);
      // A start or end time of 0 or less leaves the value blank and prints only the label.
      if (orderModel.getActualStartTime() > 0)
        placeChunk(
            Helper.getMillisAsFormattedString(orderModel.getActualStartTime(), "HH:mm"),
            0,
            false,
            FONTSIZE_DEFAULT,
            145,
            245);

      placeChunk(
          "Auftragsende:",
          0,
          true,
          FONTSIZE_DEFAULT,
          100,
          240);
      if (orderModel.getActualEndTime() > 0)
        placeChunk(
            Helper.getMillisAsFormattedString(orderModel.getActualEndTime(), "HH:mm"),
            0,
            false,
            FONTSIZE_DEFAULT,
            145,
            240);

      // Type "m", in any case, adds the skip number field, the Mulde column and the skip movement
      // type, and it hides the load and unload time headers.
      if (orderModel.getType().equalsIgnoreCase("m")) {
        placeChunk("Muldennr.:", 0, true, FONTSIZE_DEFAULT, 111, 235);
        placeChunk(orderModel.getSkipNr(), 0, false, FONTSIZE_DEFAULT, 145, 235);
      }

      placeLine(10, 219, 200, 219);
      placeChunk(
          "Leistungsbezeichnung", 0, true, FONTSIZE_DEFAULT, 10, 214);
      placeChunk("L-Nr.", 0, true, FONTSIZE_DEFAULT, 110, 214);
      if (orderModel.getType().equalsIgnoreCase("m"))
        placeChunk("Mulde", 0, true, FONTSIZE_DEFAULT, 130, 214);
      placeChunk("Dep.", 0, true, FONTSIZE_DEFAULT, 148, 214);
      placeChunk("Einheit", 0, true, FONTSIZE_DEFAULT, 165, 214);
      placeChunk("Menge", 2, true, FONTSIZE_DEFAULT, 200, 214);
      placeLine(10, 211, 200, 211);
      // Effort rows begin at y = 207 and step down 5 per row and per line of additional text; the
      // y == 207 checks below depend on this starting value.
      int y = 207;

      // table with efforts (LV)
      OrderEffortTable orderEffortTable = new OrderEffortTable(context);

      for (OrderEffortModel orderEffortModel : orderEffortTable.get(orderModel)) {
        placeChunk(orderEffortModel.getTitle(), 0, false, FONTSIZE_DEFAULT, 10, y);
        placeChunk(
            String.valueOf(orderEffortModel.getNr()), 0, false, FONTSIZE_DEFAULT, 110, y);

        // add skip movement type
        if (y == 207 && orderModel.getType().equalsIgnoreCase("m")) {
          placeChunk(orderModel.getSkipMovementType(), 0, false, FONTSIZE_DEFAULT, 130, y);
        }

        // add dump Nr
        if (y == 207) {
          placeChunk(String.valueOf(orderModel.getDumpNr1024()), 0, false, FONTSIZE_DEFAULT, 148,
              y);
        }

        placeChunk(orderEffortModel.getUnit(), 0, false, FONTSIZE_DEFAULT, 165, y);
        // Three decimals in the device locale, e.g. 2.5 becomes "2.500" or "2,500" depending on
        // the locale's decimal separator.
        placeChunk(
            String.format(Locale.getDefault(), "%.3f", orderEffortModel.getQuantity()),
            2,
            false,
            FONTSIZE_DEFAULT,
            200,
            y);
        // Additional text
        if (!orderEffortModel.getAdditionalText().isEmpty()) {
          // Each CRLF-separated line of additional text becomes an indented row under its effort,
          // each moving y down by 5.
          for (String t : orderEffortModel.getAdditionalText().split("\r\n")) {
            y -= 5;
            placeChunk("  - " + t, 0, false, FONTSIZE_DEFAULT, 10, y);
          }
        }
        y -= 5;
      }


      // Joins the first two order text entries with one space and skips empty ones: ["A", ""]
      // gives "A", ["", "B"] gives "B", ["A", "B"] gives "A B"; entries after the second are
      // ignored.
      String leistungenAusLs = "";
      if (orderModel.getText().size() > 0 && !orderModel.getText().get(0).isEmpty()) {
        leistungenAusLs = leistungenAusLs + orderModel.getText().get(0);
      }
      if (orderModel.getText().size() > 1 && !orderModel.getText().get(1).isEmpty()) {
        if (!leistungenAusLs.isEmpty()) {
          leistungenAusLs = leistungenAusLs + " ";
        }
        leistungenAusLs = leistungenAusLs +  orderModel.getText().get(1);
      }

      // Drawn at a fixed y = 167, independent of how far the effort rows above have moved y.
      placeChunk(
          leistungenAusLs, 0, false, FONTSIZE_DEFAULT, 10, 167);

      placeLine(10, 165, 200, 165);
      placeChunk(
          "Fuhr", 0, true, FONTSIZE_DEFAULT, 10, 160);

      // x-pos: 30, 65
      // only for non skip orders
      if (!orderModel.getType().equalsIgnoreCase("m")) {
        // Headers depend on both the order type and the print flags, while the per-ride times
        // below check only the print flags.
        if (orderModel.isPrintLoadTimes()) placeChunk(
            "Ladezeit", 0, true, FONTSIZE_DEFAULT, 30, 160);
        if (orderModel.isPrintUnloadTimes()) placeChunk(
            "Abladezeit", 0, true, FONTSIZE_DEFAULT, 65, 160);
      }

      // x-pos: 105
      placeChunk(
          "Dep. / LS-Nr.",
          0,
          true,
          FONTSIZE_DEFAULT,
          105,
          160);

      // x-pos: 145
      placeChunk(
          "Ausgestellt auf", 0, true, FONTSIZE_DEFAULT, 145, 160);

      placeChunk(
          "Menge", 2, true, FONTSIZE_DEFAULT, 200, 160);
      placeLine(10, 157, 200, 157);
      // Ride rows use font size 11 and step down 4 per ride, starting at 153.
      int yRides = 153;

      // each ride of the order is listed in the delivery note
      OrderRideTable orderRideTable = new OrderRideTable(context);
      for (OrderRideModel orderRideModel : orderRideTable.getAllFromOrder(orderModel)) {
        placeChunk(String.valueOf(orderRideModel.getNr()), 0, false, 11, 10, yRides);

        // only print the load and unload times when the setting of the order says so
        List<OrderTimesModel> timesList = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.LOADTIME, orderRideModel.getNr());
        // Only the first load-time entry of the ride is used; a missing start or end is left
        // blank, e.g. "08:10 - " when only the start is set.
        if (timesList.size() > 0) {
          String times = "";
          if (timesList.get(0).getStartTime() > 0) {
            times = times + getTime(timesList.get(0).getStartTime());
          }
          times = times + " - ";
          if (timesList.get(0).getEndTime() > 0) {
            times = times + getTime(timesList.get(0).getEndTime());
          }
          if (orderModel.isPrintLoadTimes()) placeChunk(times, 0, false, 11, 30, yRides);
        }

        // A new times table is queried for the unload times of the same ride number; it is
        // formatted the same way as the load times.
        timesList = new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.UNLOADTIME, orderRideModel.getNr());
        if (timesList.size() > 0) {
          String times = "";
          if (timesList.get(0).getStartTime() > 0) {
            times = times + getTime(timesList.get(0).getStartTime());
          }
          times = times + " - ";
          if (timesList.get(0).getEndTime() > 0) {
            times = times + getTime(timesList.get(0).getEndTime());
          }
          if (orderModel.isPrintUnloadTimes()) placeChunk(times, 0, false, 11, 65, yRides);
        }

        placeChunk(orderRideModel.getDeliveryNoteNr(), 0, false, 11, 105, yRides);
        // Customer charging prints "Kunde", ZKT prints the mandator's company name using the same
        // mandator 2 test as the header, and any other charging value leaves the column empty.
        if (orderRideModel.getCharging() == Charging.CUSTOMER)
          placeChunk("Kunde", 0, false, 11, 145, yRides);
        else if (orderRideModel.getCharging() == Charging.ZKT)
          placeChunk(orderModel.getMandatorNr() == 2 ? "Musterfirma B" : "Musterfirma A", 0, false, 11, 145, yRides);

        placeChunk(
            String.format(Locale.getDefault(), "%.3f", orderRideModel.getQuantity()),
            2,
            false,
            11,
            200,
            yRides);
        yRides -= 4;
      }

      // table with wait and pause times
      placeLine(10, 75, 200, 75);
      placeChunk(
          "Art", 0, true, FONTSIZE_DEFAULT, 10, 70);
      placeChunk("Zeit", 0, true, FONTSIZE_DEFAULT, 40, 70);
      placeChunk("Dauer", 0, true, FONTSIZE_DEFAULT, 70, 70);
      placeChunk("Begründung", 0, true, FONTSIZE_DEFAULT, 90, 70);
      placeLine(10, 67, 200, 67);
      // The wait rows and then the pause rows share y, so pauses continue directly below the last
      // wait row, 5 units per row.
      y = 63;

      // wait times
      OrderTimesTable orderTimesTable = new OrderTimesTable(context);
      for (OrderTimesModel orderTimesModel :
          orderTimesTable.getAllFromOrder(orderModel, TimeTypeOrder.WAITTIME)) {
        placeChunk("Wartezeit", 0, false, FONTSIZE_DEFAULT, 10, y);
        if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0)
          placeChunk(
              getTime(orderTimesModel.getStartTime()) + " - " + getTime(orderTimesModel.getEndTime()),
              0,
              false,
              FONTSIZE_DEFAULT,
              40,
              y);

        // The duration is computed from the HH:mm strings: both are parsed with the same pattern
        // and locale, then subtracted. Example: 09:15 to 09:50 gives 35 × 60000 = 2,100,000 ms,
        // which getTimeUTC renders as "00:35".
        Date date1 =
            new SimpleDateFormat("HH:mm", Locale.getDefault())
                .parse(getTime(orderTimesModel.getStartTime()));
        Date date2 =
            new SimpleDateFormat("HH:mm", Locale.getDefault())
                .parse(getTime(orderTimesModel.getEndTime()));
        // The parse runs even when a time is 0; only printing is skipped then. A parse failure
        // throws ParseException, which aborts the whole layout.
        long millis = Objects.requireNonNull(date2).getTime() - Objects.requireNonNull(date1).getTime();
        if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0)
          placeChunk(getTimeUTC(millis), 0, false, FONTSIZE_DEFAULT, 70, y);

        placeChunk(orderTimesModel.getNote(), 0, false, FONTSIZE_DEFAULT, 90, y);
        y -= 5;
      }

      // pause times
      for (OrderTimesModel orderTimesModel :
          orderTimesTable.getAllFromOrder(orderModel, TimeTypeOrder.PAUSETIME)) {
        // Pause rows repeat the wait-row logic, but their note is not printed.
        placeChunk("Pause", 0, false, FONTSIZE_DEFAULT, 10, y);
        if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0)
          placeChunk(
              getTime(orderTimesModel.getStartTime()) + " - " + getTime(orderTimesModel.getEndTime()),
              0,
              false,
              FONTSIZE_DEFAULT,
              40,
              y);

        Date date1 =
            new SimpleDateFormat("HH:mm", Locale.getDefault())
                .parse(getTime(orderTimesModel.getStartTime()));
        Date date2 =
            new SimpleDateFormat("HH:mm", Locale.getDefault())
                .parse(getTime(orderTimesModel.getEndTime()));
        long millis = Objects.requireNonNull(date2).getTime() - Objects.requireNonNull(date1).getTime();
        if (orderTimesModel.getStartTime() > 0 && orderTimesModel.getEndTime() > 0)
          placeChunk(getTimeUTC(millis), 0, false, FONTSIZE_DEFAULT, 70, y);

        y -= 5;
      }

      placeChunk(
          "Bemerkung:", 0, true, FONTSIZE_DEFAULT, 10, 45);

      // driver note as a wrapping column
      PdfContentByte canvas = writer.getDirectContent();
      ColumnText ct = new ColumnText(canvas);
      Phrase phrase = new Phrase(orderModel.getDriverNote());
      // The column spans x 40 to 200, between y 49 and 36, with 12-point leading and left
      // alignment; go() is called once, so text beyond that box is not drawn.
      ct.setSimpleColumn(phrase, getPoints(40), getPoints(49), getPoints(200), getPoints(36), 12, 0);
      ct.go();

      // signatures
      placeChunk(
          "Unterschrift Chauffeur", 0, false, FONTSIZE_DEFAULT, 10, 30);
      placeLine(10, 20, 86, 20);
      placeChunk(
          orderModel.getDriverForename() + " " + orderModel.getDriverName(),
          0,
          false,
          FONTSIZE_DEFAULT,
          10,
          7);

      placeChunk(
          "Unterschrift Kunde", 0, false, FONTSIZE_DEFAULT, 121, 30);

      // Check if signature exists
      File signature =
          new File(
              FileHandler.getSignaturesDir(context), orderModel.getNr() + ".png");
      // The signature is read from <order nr>.png in the signatures directory; without that file
      // only the label and the line are drawn. A file that cannot be decoded gives a null bitmap,
      // which fails in placeImage and ends in the catch block.
      if (signature.exists()) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(signature.getAbsolutePath(), bmOptions);
        placeImage(bitmap, 72, 17, 150, 17);
      }

      placeLine(121, 20, 200, 20);
    } catch (Exception e) {
      // Any failure, including a ParseException from the duration parsing, stops the layout here.
      // The error is logged, not rethrown; the incomplete file is deleted and null is returned.
      XLog.e(context, LogType.ITEXT, e);
      destinationFile.delete();
      return null;
    } finally {
      document.close();
    }

    return destinationFile;
  }

  // Builds "name, street, zip place" and adds each separator only when text already precedes it
  // and the next part is non-empty. Examples: ("Meier", "", "8000", "Zürich") gives "Meier, 8000
  // Zürich" and ("Meier", "Weg 1", "", "Bern") gives "Meier, Weg 1, Bern". Only the place
  // separator depends on the zip: a space follows the zip, a comma follows anything else.
  private String getAddress(
      String customerName1, String customerStreet, String customerZip, String customerPlace) {
    String address = "";

    address = address + customerName1;
    if (!address.isEmpty() && !customerStreet.isEmpty()) address = address + ", ";
    address = address + customerStreet;
    if (!address.isEmpty() && !customerZip.isEmpty()) address = address + ", ";
    address = address + customerZip;
    if (!address.isEmpty() && !customerPlace.isEmpty())
      address = address + (customerZip.isEmpty() ? ", " : " ");
    address = address + customerPlace;

    return address;
  }

  // Formats a millisecond timestamp as HH:mm; used for ride times and for the strings parsed back
  // into durations.
  private String getTime(long timeInMillis) {
    return Helper.getMillisAsFormattedString(timeInMillis, "HH:mm");
  }

  // Renders a millisecond duration as HH:mm through the helper's UTC variant, so the local zone
  // offset does not shift the result.
  private String getTimeUTC(long timeInMillis) {
    return Helper.getMillisAsFormattedStringUTC(timeInMillis, "HH:mm");
  }

  // Draws one line of Helvetica text, bold or regular in CP1252 without embedding, at (x, y)
  // converted by getPoints. Alignment follows iText: 0 anchors the left edge at x and 2 the right
  // edge. Rotation is always 0. A BaseFont is created on every call.
  private void placeChunk(String text, int alignment, boolean bold, int fontSize, int x, int y)
      throws IOException, DocumentException {
    // get the canvas to draw on
    PdfContentByte cb = writer.getDirectContent();

    String fontType = bold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA;
    BaseFont bf = BaseFont.createFont(fontType, BaseFont.CP1252, false);
    // save the state to restore it later
    cb.saveState();
    // place the text
    cb.beginText();
    cb.setFontAndSize(bf, fontSize);
    cb.showTextAligned(alignment, text, getPoints(x), getPoints(y), 0);
    cb.endText();
    // restore the state
    cb.restoreState();
  }

  // Strokes a straight segment of width 0.5 between the two converted points; the state is saved
  // around it so the line width does not leak.
  private void placeLine(int x1, int y1, int x2, int y2) {
    PdfContentByte cb = writer.getDirectContent();
    cb.saveState();
    cb.setLineWidth(LINEWIDTH_DEFAULT);
    cb.moveTo(getPoints(x1), getPoints(y1));
    cb.lineTo(getPoints(x2), getPoints(y2));
    cb.stroke();
    cb.restoreState();
  }

  // The drawable must be a BitmapDrawable: a missing resource throws from requireNonNull and
  // another drawable type fails the cast; either one aborts createPdf. The logo is fitted into a
  // 20 by 10 box with its lower-left corner at (10, 274).
  private void placeImage(int imageId) throws DocumentException, IOException {
    BitmapDrawable bitDw =
        ((BitmapDrawable) Objects.requireNonNull(ContextCompat.getDrawable(context, imageId)));
    Bitmap bitmap = bitDw.getBitmap();
    placeImage(bitmap, 20, 10, 10, 274);
  }

  // Re-encodes the bitmap as PNG in memory, since iText takes image bytes and not an Android
  // Bitmap; for PNG the quality argument has no effect. scaleToFit keeps the aspect ratio within
  // width by height, and (x, y) is the image's lower-left corner.
  private void placeImage(Bitmap bitmap, int width, int height, int x, int y)
      throws DocumentException, IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    Image image;
    image = Image.getInstance(stream.toByteArray());
    image.scaleToFit(getPoints(width), getPoints(height));
    image.setAbsolutePosition(getPoints(x), getPoints(y));
    document.add(image);
  }
}
