/*
 * Builds the print data for one order's delivery receipt by appending to a single ZebraDataBuilder
 * in a fixed top-to-bottom order and returning its getData() string. The order goes: logo, fixed
 * address header, date/order/customer block, optional construction site and loading place,
 * unloading place, material and vehicle, then tables of efforts, rides and skips, two note lines
 * and the signature. Most values come from the OrderModel. Efforts, rides, ride times and skips
 * are queried through table classes built from the Context, which is also used for the logo
 * resource and the signatures directory.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class ZebraWermelinger1432 {
	/**
	 * Each label is printed with setBold(1) and followed by setBold(0), so only the label is bold
	 * and the value after it is normal weight; keep that pairing when adding rows.
	 */
	public static String getData(OrderModel orderModel, Context context) {
		ZebraDataBuilder builder = new ZebraDataBuilder();

		// Image always on Top
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1432_wermelinger);
		// decodeResource returns null when the drawable can't be decoded; the logo is then skipped
		// and the rest of the receipt still prints.
		if (bitmap != null) {
			builder.addImage(bitmap, 295, 112, 140);
		}

		/*
		 HEADER
		 */
		builder.setFont(7, 0, 18);
		builder.setBold(0);
		builder.addString("Beispielstrasse 1, 9999 Beispielort, 000 000 00 00" + builder.getCRLF());
		builder.addString(builder.getCRLF());

		/*
		 FIRST_PART
		 */
		builder.setFont(7, 0, 24);
		builder.setBold(1);
		// Labels are padded to 13 characters so values start in one column; continuation lines use
		// padRight("", 13) to indent to that same column.
		builder.addString(ReceiptsZebra.padRight("Datum:", 13));
		builder.setBold(0);
		builder.addString(Helper.getMillisAsFormattedString(orderModel.getPlannedStartTime(), "dd.MM.yyyy") + builder.getCRLF());
		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Auftrag:", 13));
		builder.setBold(0);
		builder.addString(orderModel.getNr() + builder.getCRLF());
		builder.addString(builder.getCRLF());

		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Kunde:", 13));
		builder.setBold(0);
		builder.addString(orderModel.getCustomerName1() + builder.getCRLF());
		if (!orderModel.getCustomerStreet().isEmpty()) {
			builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getCustomerStreet() + builder.getCRLF());
		}
		if (!orderModel.getCustomerPlace().isEmpty()) {
			// The zip and a trailing space are prepended only when a zip exists; zip "1234" and
			// place "Ort" give "1234 Ort" under the value column, while an empty zip gives just
			// "Ort".
			builder.addString(
					ReceiptsZebra.padRight("", 13) + (orderModel.getCustomerZip().isEmpty() ? "" : orderModel.getCustomerZip() + " ")
							+ orderModel.getCustomerPlace() + builder.getCRLF());
		}

		// The construction site block is printed only when this value is non-zero; otherwise all
		// its fields are ignored.
		if (orderModel.getConstructionAreaOrObject() != 0) {
			builder.addString(builder.getCRLF());
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Baustelle:", 13));
			builder.setBold(0);
			if (orderModel.getConstructionAreaNr().isEmpty()) {
				// A description of exactly 35 characters still fits on one line. For an
				// 80-character description, the second line starts at index 33 and is then
				// shortened again by padRight to 35, so text beyond that is cut.
				if (orderModel.getConstructionAreaDescription().length() <= 35) {
					builder.addString(orderModel.getConstructionAreaDescription() + builder.getCRLF());
				} else {
					builder.addString(ReceiptsZebra.padRight(orderModel.getConstructionAreaDescription(), 35) + builder.getCRLF());
					// The description is longer than 35 characters here, so padRight shows its first
					// 33 and "..". The second line continues from index 33 and is indented under
					// the 13-wide label column.
					builder.addString(ReceiptsZebra.padRight(" ", 13)
							+ ReceiptsZebra.padRight(orderModel.getConstructionAreaDescription().substring(33).trim(), 35)
							+ builder.getCRLF());
				}
			} else {
				// The length test counts the number, the space and the description together; for
				// example "B12" plus a 30-character description is 34 characters and stays on one
				// line.
				if ((orderModel.getConstructionAreaNr() + " " + orderModel.getConstructionAreaDescription()).length()
						<= 35) {
					builder.addString(orderModel.getConstructionAreaNr() + " " + orderModel.getConstructionAreaDescription()
							+ builder.getCRLF());
				} else {
					builder.addString(ReceiptsZebra.padRight(orderModel.getConstructionAreaNr() + " "
							+ orderModel.getConstructionAreaDescription(), 35) + builder.getCRLF());
					// Same split as for a bare description. The combined "Nr Description" text is
					// longer than 35 characters, so substring(33) is in range.
					builder.addString(ReceiptsZebra.padRight(" ", 13) + ReceiptsZebra.padRight((orderModel.getConstructionAreaNr() + " "
							+ orderModel.getConstructionAreaDescription()).substring(33).trim(), 35) + builder.getCRLF());
				}
			}
			if (!orderModel.getConstructionAreaStreet().isEmpty()) {
				builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getConstructionAreaStreet() + builder.getCRLF());
			}
			// The address line prints when either zip or place is set; with only a zip it ends in
			// "zip " followed by an empty place.
			if (!orderModel.getConstructionAreaZip().isEmpty() || !orderModel.getConstructionAreaPlace().isEmpty()) {
				builder.addString(
						(orderModel.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 13)
								: ReceiptsZebra.padRight("", 13) + orderModel.getConstructionAreaZip()
										+ " ") + orderModel.getConstructionAreaPlace() + builder.getCRLF());
			}
		}
		if (!orderModel.getLoadName1().isEmpty()) {
			builder.addString(builder.getCRLF());
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Ladeort:", 13));
			builder.setBold(0);
			builder.addString(orderModel.getLoadName1().isEmpty() ? orderModel.getLoadName2() : orderModel.getLoadName1() + builder.getCRLF());
			if (!orderModel.getLoadStreet().isEmpty()) {
				builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getLoadStreet() + builder.getCRLF());
			}
			if (!orderModel.getLoadZip().isEmpty() || !orderModel.getLoadPlace().isEmpty()) {
				builder.addString(
						(orderModel.getLoadZip().isEmpty() ? ReceiptsZebra.padRight("", 13)
								: ReceiptsZebra.padRight("", 13) + orderModel.getLoadZip()
										+ " ") + orderModel.getLoadPlace() + builder.getCRLF());
			}
		}
		// Unlike the loading place, the unloading block is always printed, even when the name and
		// address fields are empty.
		builder.addString(builder.getCRLF());
		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Abladeort:", 13));
		builder.setBold(0);
		builder.addString(orderModel.getUnloadName1() + builder.getCRLF());
		if (!orderModel.getUnloadStreet().isEmpty()) {
			builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getUnloadStreet() + builder.getCRLF());
		}
		if (!orderModel.getUnloadZip().isEmpty() || !orderModel.getUnloadPlace().isEmpty()) {
			builder.addString(
					(orderModel.getUnloadZip().isEmpty() ? ReceiptsZebra.padRight("", 13)
							: ReceiptsZebra.padRight("", 13) + orderModel.getUnloadZip()
									+ " ") + orderModel.getUnloadPlace() + builder.getCRLF());
		}
		builder.addString(builder.getCRLF());

		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Material:", 13));
		builder.setBold(0);
		builder.addString(orderModel.getMaterialDescription() + builder.getCRLF());

		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Fahrzeug:", 13));
		builder.setBold(0);
		builder.addString(orderModel.getVehicleNr() + " " + orderModel.getVehicleDescription() + builder.getCRLF());
		builder.addString(builder.getCRLF());

		/*
		 EFFORTS
		 */
		builder.setBold(1);
		builder.setBold(1);
		// Header and rows of each table add up to 48 characters (here 6+33+9), so columns line up
		// with the dashed separator.
		builder.addString(ReceiptsZebra.padRight("Nr", 6) + ReceiptsZebra.padRight("Leistung", 33) + ReceiptsZebra.padLeft("Menge", 9)
				+ builder.getCRLF());
		builder.setBold(0);
		builder.addString("------------------------------------------------" + builder.getCRLF());

		// The effort header and separator are printed even when the order has no efforts; only the
		// rides and skips sections are skipped when empty.
		List<OrderEffortModel> efforts = new OrderEffortTable(context).get(orderModel);
		for (OrderEffortModel orderEffortModel : efforts) {
			// The title gets 31 instead of 33 characters and quantity plus unit gets 11 instead of
			// 9, so the quantity column reaches two characters left of the "Menge" header while
			// the row stays 48 wide.
			builder.addString(ReceiptsZebra.padRight(String.valueOf(orderEffortModel.getNr()), 6)
					+ ReceiptsZebra.padRight(orderEffortModel.getTitle(), 31)
					+ ReceiptsZebra.padLeft(Helper.floatToString(orderEffortModel.getQuantity(), 3) + " " + orderEffortModel.getUnit(),
							11)
					+ builder.getCRLF());
			// A non-empty note goes on its own line, indented 6 so it sits under the title column.
			if (orderEffortModel.getNote().length() > 0) {
				builder.addString(ReceiptsZebra.padRight("", 6) + ReceiptsZebra.padRight(orderEffortModel.getNote(), 33)
						+ builder.getCRLF());
			}
		}
		builder.addString(builder.getCRLF());

		/*
		 RIDES
		 */
		List<OrderRideModel> orderRideModels = new OrderRideTable(context).getAllFromOrder(orderModel);
		if (!orderRideModels.isEmpty()) {
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Fuhr", 6) + ReceiptsZebra.padRight("Lieferschein", 14)
					+ ReceiptsZebra.padRight("Bemerkung", 19) + ReceiptsZebra.padLeft("Menge", 9) + builder.getCRLF());
			builder.setBold(0);
			builder.addString("------------------------------------------------" + builder.getCRLF());

			for (OrderRideModel rideModel : orderRideModels) {
				// The effort is looked up by the ride's server id only to get the unit; if none is
				// found the ride row is left out, but its load time can still print.
				OrderEffortModel effortModel = new OrderEffortTable(context).get(rideModel.getOrderEffortServerId());
				OrderTimesModel rideTime = new OrderTimesTable(context).getOrderTimeRide(rideModel.getOrderNr(), rideModel.getNr());

				if (effortModel != null) {
					builder.addString(ReceiptsZebra.padRight(String.valueOf(rideModel.getNr()), 6)
							+ ReceiptsZebra.padRight(rideModel.getDeliveryNoteNr(), 14) + ReceiptsZebra.padRight(rideModel.getNote(), 17)
							+ ReceiptsZebra.padLeft(
									Helper.floatToString(rideModel.getQuantity(), 3) + " " + effortModel.getUnit(), 11)
							+ builder.getCRLF());
				}

				// rideTime only gates the lookup; the printed time comes from the load-time
				// entries for this ride number.
				if (rideTime != null) {
					List<OrderTimesModel> orderTimesModels =
							new OrderTimesTable(context).getAllFromOrder(orderModel, TimeTypeOrder.LOADTIME, rideModel.getNr());

					// Only the first load-time entry is checked. An end time of 0 or less counts
					// as not yet recorded and prints nothing; otherwise the row shows "an: " and
					// the time as HH:mm, padded to 11.
					boolean n1 = orderTimesModels.size() > 0;
					boolean n2 = n1 && orderTimesModels.get(0).getEndTime() > 0;
					if (n1
							& n2) {
						builder.addString(ReceiptsZebra.padRight("an: " + Helper.getMillisAsFormattedString(
								orderTimesModels.get(0).getEndTime(), "HH:mm"), 11) + builder.getCRLF());
					}
				}
			}
			builder.addString(builder.getCRLF());
		}

		/*
		 SKIP
		 */
		List<OrderSkipModel> orderSkipModels = new OrderSkipTable(context).getAllFromOrder(orderModel);
		// Skip rows use widths 20+9+19; the number column shows skip2Nr when it is non-empty and
		// falls back to skipNr.
		if (!orderSkipModels.isEmpty()) {
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Mulde", 20) + ReceiptsZebra.padRight("Nr", 9)
					+ ReceiptsZebra.padRight("Bewegungsart", 19) + builder.getCRLF());
			builder.setBold(0);
			builder.addString("------------------------------------------------" + builder.getCRLF());

			for (OrderSkipModel orderSkipModel : orderSkipModels) {
				builder.addString(ReceiptsZebra.padRight(orderSkipModel.getSkipDescription(), 20)
						+ ReceiptsZebra
								.padRight(orderSkipModel.getSkip2Nr().isEmpty() ? orderSkipModel.getSkipNr()
										: orderSkipModel.getSkip2Nr(), 9)
						+ ReceiptsZebra.padRight(orderSkipModel.getMovementType().toString(), 19) + builder.getCRLF());
			}
			builder.addString(builder.getCRLF());
		}

		/*
		 NOTES
		 */
		List<String> orderText = orderModel.getText();
		// Only entries at index 2 and 3 of the text list are printed. With fewer than three
		// entries, just the "Bemerkungen:" heading appears.
		if (!orderText.isEmpty()) {
			builder.setBold(1);
			builder.addString("Bemerkungen: " + builder.getCRLF());
			builder.setBold(0);
			for (int i = 0; i < orderText.size(); i++) {
				if (i == 2
						|| i == 3) {
					builder.addString(orderText.get(i) + builder.getCRLF());
				}
			}
		}
		builder.addString(builder.getCRLF());

		/*
		 SIGNATURE
		 */
		File imgFile = new File(FileHandler.getSignaturesDir(context), orderModel.getNr() + ".png");
		// The signature image is looked up as "<order number>.png" in the signatures directory. If
		// it exists, it is drawn after the label. If not, a line is printed for a handwritten
		// signature.
		if (imgFile.exists()) {
			builder.addString(builder.getCRLF() + builder.getCRLF());
			builder.addString("Unterschrift Kunde:");
			builder.addImage(imgFile, 500, 100, 10);
		} else {
			builder.addString(builder.getCRLF());
			builder.addString("Unterschrift Kunde: ____________________________");
		}

		// Three line breaks close the receipt before getData returns everything that has been
		// added to the builder.
		builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());
		return builder.getData();
	}
}
