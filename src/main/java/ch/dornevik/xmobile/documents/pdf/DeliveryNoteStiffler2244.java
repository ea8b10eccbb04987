/*
 * Builds a delivery-note PDF for one order with iText and writes it to the delivery receipt
 * directory under the order number. createPdf creates the Document and PdfWriter in the instance
 * fields. It then draws every element at a fixed position through placeChunk, placeLine and
 * placeImage, and all three read those fields. The data come from the OrderModel and from the
 * effort, skip and pause-time tables, each queried for that order. If anything throws, the partial
 * file is deleted and the caller gets null instead of a File.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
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

@SuppressWarnings("FieldCanBeLocal")
public class DeliveryNoteStiffler2244 extends Pdf {

	/**
	 * Font sizes are in points: 12 for body text and 8 for the small header lines.
	 */
	private static final int FONTSIZE_DEFAULT = 12;
	private static final int FONTSIZE_HEADER = 8;

	private static final float LINEWIDTH_DEFAULT = 0.5f;

	/**
	 * writer and document are reassigned on each createPdf call. The drawing helpers use them, so
	 * they only work after the writer has been assigned.
	 */
	private final Context context;
	private PdfWriter writer;
	private Document document;

	public DeliveryNoteStiffler2244(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns the finished file, or null on any failure. A PDF already present under the same
	 * order number is overwritten, because FileOutputStream truncates it.
	 */
	public File createPdf(OrderModel order) {
		int row;

		// A4 with zero margins, because every element is placed at absolute coordinates rather
		// than flowed as text.
		document = new Document(PageSize.A4, 0, 0, 0, 0);
		File filePdf = new File(FileHandler.getDeliveryreceiptDir(context), order.getNr() + ".pdf");

		try {
			// The writer must exist and the document must be open before anything is drawn,
			// because the helpers take the direct content from this writer.
			writer = PdfWriter.getInstance(document, new FileOutputStream(filePdf));
			document.open();

			// Set metadata
			addMetaData(document, context.getString(R.string.order) + " " + order.getNr());

			// ---- Pre Print Header ----

			placeImage(R.drawable.logo_lieferschein_2244, 60, 16, 10, 269);

			placeChunk("Beispiel Logistik GmbH", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 75, 279);
			placeChunk("Musterweg 1, CH-0000 Beispielort", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 75, 274);

			placeChunk("Tel. +41 (0)00 000 00 00", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 130, 279);
			placeChunk("Fax  +41 (0)00 000 00 01", Element.ALIGN_LEFT, true, FONTSIZE_HEADER, 130, 274);

			placeChunk("www.beispiel-logistik.example", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 279);
			placeChunk("CHE-000.000.000 MWST", Element.ALIGN_RIGHT, true, FONTSIZE_HEADER, 200, 274);

			placeLine(10, 267, 200, 267);

			// ---- Main Area ----

			placeChunk("Kunde", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 255);
			placeChunk(String.valueOf(order.getCustomerNr()), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 255);
			placeChunk(order.getCustomerName1(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 250);
			placeChunk(order.getCustomerStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 245);
			// The space is only inserted when a zip exists. Zip "1234" with place "Town" gives
			// "1234 Town"; an empty zip gives just "Town", with no leading space.
			placeChunk(order.getCustomerZip() + (order.getCustomerZip().isEmpty() ? "" : " ") + order.getCustomerPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 240);

			placeChunk("Baustelle", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 230);
			placeChunk(order.getConstructionAreaNr(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 35, 230);
			placeChunk(order.getConstructionAreaDescription(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 225);
			placeChunk(order.getConstructionAreaStreet(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 220);
			placeChunk(order.getConstructionAreaZip() + (order.getConstructionAreaZip().isEmpty() ? "" : " ") + order.getConstructionAreaPlace(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 215);

			placeChunk("Auftrag:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 255);
			// Combines the order number and the type text, and appends the movement type in
			// parentheses only when one is set.
			placeChunk(order.getNr() + " / " + Order.getTypeText(context, order.getType()) + (order.getSkipMovementType().isEmpty() ? "" : " (" + Order.getMovementTypeText(context, order.getSkipMovementType()) + ")"), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 255);

			placeChunk("Datum:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 250);
			String from = Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy");
			String to = Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yyyy");
			// A single-day order shows one date. Different days show a range, such as "01.03.2024
			// - 02.03.2024".
			placeChunk(from + (from.equals(to) ? "" : " - " + to), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 250);

			placeChunk("Zeit:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 240);
			// The end time is only appended when a start time exists. Start 07:30 and end 16:00
			// give "07:30 bis 16:00"; a missing start leaves the field empty.
			String times = "";
			if (order.getActualStartTime() > 0) {
				times += Helper.getMillisAsFormattedString(order.getActualStartTime(), "HH:mm");
				if (order.getActualEndTime() > 0)
					times += " bis " + Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm");
			}
			placeChunk(times, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 240);
			List<OrderTimesModel> pauseTimes = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.PAUSETIME);
			times = "";
			boolean first = true;
			// Only pauses with both a start and an end are listed, joined by ", ". The label is
			// drawn once, when the first complete pause is found.
			for (OrderTimesModel pauseTime : pauseTimes) {
				if (pauseTime.getStartTime() > 0 && pauseTime.getEndTime() > 0) {
					if (first)
						placeChunk("Pause:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 235);
					times += (first ? "" : ", ") + getTime(pauseTime.getStartTime()) + " bis " + getTime(pauseTime.getEndTime());
					first = false;
				}
			}
			// The value is drawn whenever any pause records exist. If none of them is complete,
			// times is still empty and nothing visible appears.
			if (!pauseTimes.isEmpty())
				placeChunk(times, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 235);

			placeChunk("Fahrzeug:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 225);
			// Vehicle number 12 with an empty description and police number "AB 123" gives "12 (AB
			// 123)".
			if (order.getVehicleNr() > 0) {
				String vehicle = order.getVehicleNr() + (order.getVehicleDescription().isEmpty() ? "" : ", ") + order.getVehicleDescription() + (order.getVehiclePoliceNr().isEmpty() ? "" : " (" + order.getVehiclePoliceNr() + ")");
				placeChunk(vehicle, Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 225);
			}

			placeChunk("Fahrer:", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 85, 220);
			// Skipped when both name parts are empty, which avoids drawing a lone space.
			if (!order.getDriverForename().isEmpty() || !order.getDriverName().isEmpty())
				placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 120, 220);

			// In PDF space y grows upward, so lowering row moves text down the page. The header
			// sits at 200 with rules at 205 and 197, and the first content row lands at 192. The
			// skip-number check below relies on that value.
			row = 200;

			// ---- Header table

			placeLine(10, row + 5, 200, row + 5);
			placeChunk("Nr", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, row);
			placeChunk("Leistungsbezeichnung", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 30, row);
			// The skip-number column header only appears when the order has skip records.
			if (!new OrderSkipTable(context).getAllFromOrder(order).isEmpty()) {
				placeChunk("Mulden-Nr.", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 135, row);
			}
			placeChunk("Einheit", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 165, row);
			placeChunk("Menge", Element.ALIGN_RIGHT, true, FONTSIZE_DEFAULT, 200, row);
			placeLine(10, row - 3, 200, row - 3);
			row -= 8;

			// ---- Content rows

			List<OrderEffortModel> effortList = new OrderEffortTable(context).get(order);

			for (OrderEffortModel effort : effortList) {
				placeChunk(String.valueOf(effort.getNr()), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, row);
				// Long titles are cut so they stay clear of the next column. A 60-character title
				// becomes its first 50 characters plus "..", which is 52 characters.
				placeChunk(effort.getTitle().length() > 50 ? effort.getTitle().substring(0, 50) + ".." : effort.getTitle(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, row);

				List<OrderSkipModel> orderSkips = new OrderSkipTable(context).getAllFromOrder(order);
				if (!orderSkips.isEmpty()) {
					// The skip number is only shown on the first content row
					if (row == 192)
						placeChunk(!orderSkips.get(0).getSkip2Nr().isEmpty() ? orderSkips.get(0).getSkip2Nr() : orderSkips.get(0).getSkipNr(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 135, row);
				}
				placeChunk(effort.getUnit(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 165, row);

				// String.format without a locale uses the default locale, so the decimal separator
				// follows the device. A quantity of 2.5 shows as "2.500" or "2,500".
				placeChunk(String.format("%.3f", effort.getQuantity()), Element.ALIGN_RIGHT, false, FONTSIZE_DEFAULT, 200, row);
				if (!effort.getAdditionalText().isEmpty()) {
					// Each line of the additional text goes on its own row, 5 units lower,
					// indented to the title column.
					for (String line : effort.getAdditionalText().split(Objects.requireNonNull(System.getProperty("line.separator")))) {
						row -= 5;
						placeChunk(line, Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, row);
					}
				}
				// Every effort takes at least one 5-unit row. Extra text lines add 5 more each.
				row -= 5;
			}

			// ---- Dump and note

			placeChunk("Deponie:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 60);
			// Skip data take precedence: the dump of the first skip record is used when any exist.
			// Otherwise the dump fields on the order are used, with a dump number of 0 shown as
			// empty.
			List<OrderSkipModel> orderSkips = new OrderSkipTable(context).getAllFromOrder(order);
			if (!orderSkips.isEmpty()) {
				placeChunk(Helper.getAddress(", ", String.valueOf(orderSkips.get(0).getDumpNr()), orderSkips.get(0).getDumpDescription(), orderSkips.get(0).getDumpName1(), "", orderSkips.get(0).getDumpStreet(), orderSkips.get(0).getDumpZip(), orderSkips.get(0).getDumpCity(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, 60);
			} else {
				placeChunk(Helper.getAddress(", ", order.getDumpNr() > 0 ? String.valueOf(order.getDumpNr()) : "", order.getDumpDescription(), order.getDumpName1(), "", order.getDumpStreet(), order.getDumpZip(), order.getDumpPlace(), ""), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 30, 60);
			}

			placeChunk("Bemerkung:", Element.ALIGN_LEFT, true, FONTSIZE_DEFAULT, 10, 45);
			PdfContentByte canvas = writer.getDirectContent();
			ColumnText columnText = new ColumnText(canvas);
			// setSimpleColumn takes the lower and upper corners in either order, so the note wraps
			// inside the box from x 40 to 200 and y 36 to 49, with 12-point leading. Text that
			// does not fit is not drawn by go().
			columnText.setSimpleColumn(new Phrase(order.getDriverNote()), getPoints(40), getPoints(49), getPoints(200), getPoints(36), FONTSIZE_DEFAULT, Element.ALIGN_LEFT);
			columnText.go();

			// ---- Sign area

			placeChunk("Unterschrift Chauffeur", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 30);
			placeLine(10, 20, 86, 20);
			// Printed under the driver signature line even when both name parts are empty.
			placeChunk(order.getDriverForename() + " " + order.getDriverName(), Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 10, 7);

			placeChunk("Unterschrift Kunde", Element.ALIGN_LEFT, false, FONTSIZE_DEFAULT, 121, 30);
			// The signature image is looked up by the order number and drawn only when the file
			// exists. If it exists but cannot be decoded, decodeFile returns null and placeImage
			// throws, which ends in the null result.
			File fileSignature = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
			if (fileSignature.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				placeImage(BitmapFactory.decodeFile(fileSignature.getAbsolutePath(), options), 72, 17, 150, 17);
			}
			placeLine(121, 20, 200, 20);

		} catch (Exception e) {
			// Logs the error and removes the half-written file. The finally block still closes the
			// document on both paths.
			XLog.e(context, LogType.ITEXT, e);
			filePdf.delete();
			return null;
		} finally {
			document.close();
		}

		return filePdf;
	}

	private String getTime(long timeInMilliseconds) {
		return Helper.getMillisAsFormattedString(timeInMilliseconds, "HH:mm");
	}

	/**
	 * Draws one line of text, choosing between the regular and bold built-in Helvetica. The x
	 * coordinate is the anchor for the alignment, so ALIGN_RIGHT at 200 makes text end at that
	 * edge.
	 */
	private void placeChunk(String string, int align, boolean doBold, int fontSize, int positionXmm, int positionYmm) throws IOException, DocumentException {
		PdfContentByte canvas = writer.getDirectContent();

		// A standard font with WINANSI encoding, not embedded in the file.
		BaseFont bf = BaseFont.createFont(doBold ? BaseFont.HELVETICA_BOLD : BaseFont.HELVETICA, BaseFont.WINANSI, false);

		// Saving and restoring the graphics state keeps the font settings of one chunk from
		// carrying over to the next drawing call.
		canvas.saveState();
		canvas.beginText();
		canvas.setFontAndSize(bf, fontSize);
		canvas.showTextAligned(align, string, getPoints(positionXmm), getPoints(positionYmm), 0);
		canvas.endText();
		canvas.restoreState();
	}

	/**
	 * Strokes one straight line with the shared 0.5 line width. State is saved and restored, as in
	 * placeChunk.
	 */
	private void placeLine(int positionX1mm, int positionY1mm, int positionX2mm, int positionY2mm) {
		PdfContentByte canvas = writer.getDirectContent();

		canvas.saveState();
		canvas.setLineWidth(LINEWIDTH_DEFAULT);
		canvas.moveTo(getPoints(positionX1mm), getPoints(positionY1mm));
		canvas.lineTo(getPoints(positionX2mm), getPoints(positionY2mm));
		canvas.stroke();
		canvas.restoreState();
	}

	private void placeImage(@DrawableRes int resourceId, int widthMm, int heightMm, int positionXmm, int positionYmm) throws DocumentException, IOException {
		// The resource must be a BitmapDrawable. A missing resource throws from requireNonNull,
		// and any other drawable type fails the cast.
		placeImage(((BitmapDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(context.getResources(), resourceId, null))).getBitmap(), widthMm, heightMm, positionXmm, positionYmm);
	}

	/**
	 * Re-encodes the bitmap as PNG bytes so iText can build an Image from them. The quality
	 * argument is ignored for PNG, which is lossless.
	 */
	private void placeImage(Bitmap drawable, int widthMm, int heightMm, int positionXmm, int positionYmm) throws DocumentException, IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		drawable.compress(Bitmap.CompressFormat.PNG, 100, stream);
		Image image = Image.getInstance(stream.toByteArray());

		// scaleToFit keeps the aspect ratio, so the image fits within the given width and height.
		// The position sets its lower-left corner.
		image.scaleToFit(getPoints(widthMm), getPoints(heightMm));
		image.setAbsolutePosition(getPoints(positionXmm), getPoints(positionYmm));

		// Because an absolute position is set, the image is drawn at that spot rather than in the
		// text flow.
		document.add(image);
	}

}
