/*
 * Builds the printer data for one order's receipt as a single string by driving one
 * ZebraDataBuilder from top to bottom, so the order of calls is the order of lines on paper. Each
 * row is a bold label padded to 13 columns followed by a plain value, and continuation lines pad
 * an empty string to 13 so addresses line up under the value. The middle section branches on the
 * order type: one branch describes a container and its movement, the other prints load and unload
 * addresses and an effort table read from OrderEffortTable. Remarks and either the stored
 * signature image or a blank signature line close the receipt.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ZebraFrey1014 {

    /**
     * Nothing is written anywhere: the method decodes the logo resource, may query
     * OrderEffortTable, checks for a signature file and returns builder.getData().
     */
    public static String getFrey(OrderModel orderModel, Context context) {
        ZebraDataBuilder builder = new ZebraDataBuilder();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1014);
        // The logo is optional; if decoding yields null, the data starts directly with the font
        // command.
        if (bmp != null)
            builder.addImage(bmp, 500, 150, 0);
        // The font is set once, after the image, and every text line below uses it, so moving or
        // repeating this call changes the whole layout.
        builder.setFont(7, 0, 24);
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Datum:", 13));
        builder.setBold(0);
        // Date and time come from the device clock when the receipt is built, not from the order,
        // so each reprint carries a new timestamp.
        builder.addString(Helper.getMillisAsFormattedString(System.currentTimeMillis(), "dd.MM.yyyy") + builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Zeit:", 13));
        builder.setBold(0);
        builder.addString(Helper.getMillisAsFormattedString(System.currentTimeMillis(), "HH:mm") + builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Auftrag:", 13));
        builder.addString(orderModel.getNr() + builder.getCRLF());
        // The barcode encodes the fixed prefix followed by the order number, so order 4711 gives
        // the prefix with 4711 appended.
        builder.addBarcode(ZebraDataBuilder.BarcodeType.BARCODE_128, "XWAU00" + orderModel.getNr(), 70, false);
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Fahrzeug:", 13));
        builder.setBold(0);
        builder.addString(orderModel.getVehiclePoliceNr()  + builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Chauffeur:", 13));
        builder.setBold(0);
        builder.addString(orderModel.getDriverName() + " " + orderModel.getDriverForename() + builder.getCRLF());
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Kunde:", 13));
        builder.setBold(0);
        builder.addString(orderModel.getCustomerName1() + builder.getCRLF());
        // Empty street or place lines are left out. Zip is shown only together with a non-empty
        // place and gets its space only when present, e.g. zip "8000" and place "Bern" give "8000
        // Bern".
        if (!orderModel.getCustomerStreet().isEmpty())
        	builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getCustomerStreet() + builder.getCRLF());
        if (!orderModel.getCustomerPlace().isEmpty()) {
        	builder.addString(ReceiptsZebra.padRight("", 13) + (orderModel.getCustomerZip().isEmpty() ? "" : orderModel.getCustomerZip() + " ") + orderModel.getCustomerPlace() + builder.getCRLF());
		}
        builder.addString(builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Baustelle:", 13));
        builder.setBold(0);
        builder.addString((orderModel.getConstructionAreaNr().isEmpty() ? "" : orderModel.getConstructionAreaNr() + " ") + orderModel.getConstructionAreaDescription() + builder.getCRLF());
        if (!orderModel.getConstructionAreaStreet().isEmpty())
        	builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getConstructionAreaStreet() + builder.getCRLF());
        // Here the line prints when either zip or place is set; with no zip it is padding plus
        // place, and with no place it ends in the zip and a trailing space.
        if (!orderModel.getConstructionAreaZip().isEmpty() || !orderModel.getConstructionAreaPlace().isEmpty()) {
        	builder.addString((orderModel.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + orderModel.getConstructionAreaZip() + " ") + orderModel.getConstructionAreaPlace() + builder.getCRLF());
		}
        builder.addString(builder.getCRLF());

        // A case-insensitive substring test, so any type containing "m" or "M" takes the container
        // branch; every other type, including an empty one, takes the address branch.
        if (orderModel.getType().toLowerCase().contains("m")) {
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Mulde:", 13));
			builder.setBold(0);
			// The volume suffix appears only for values above 0, formatted with 2 decimals and
			// followed by " m3"; 0 or less prints the description alone.
			builder.addString(orderModel.getSkipTypeDescription() + (orderModel.getDumpContent1014() > 0 ? " " + Helper.floatToString(orderModel.getDumpContent1014(), 2) + " m3" : "") + builder.getCRLF());
			builder.addString(ReceiptsZebra.padRight(" ", 13));
			// The weighing suffix is added only when the weighing flag is set and the skip type is
			// neither "s" nor "v", compared case-insensitively.
			String weighText = (orderModel.isWeighing1014() && !orderModel.getSkipType().toLowerCase().equals("s") && !orderModel.getSkipType().toLowerCase().equals("v")) ? " - w\u00e4gen" : "";
			builder.addString(Order.getMovementTypeText(context, orderModel.getSkipMovementType()) + weighText + builder.getCRLF());
			builder.addString(builder.getCRLF());
		} else {
			// The load address is printed only when the order says one exists, while the unload
			// address below is always printed, even with empty fields.
			if (orderModel.isLoadAddressExists()) {
				builder.setBold(1);
				builder.addString(ReceiptsZebra.padRight("Aufladeort:", 13));
				builder.setBold(0);
				builder.addString(orderModel.getLoadName1() + builder.getCRLF());
				if (!orderModel.getLoadStreet().isEmpty())
					builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getLoadStreet() + builder.getCRLF());
				if (!orderModel.getLoadZip().isEmpty() || !orderModel.getLoadPlace().isEmpty()) {
					builder.addString((orderModel.getLoadZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + orderModel.getLoadZip() + " ") + orderModel.getLoadPlace() + builder.getCRLF());
				}
			}
			builder.addString(builder.getCRLF());
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Abladeort:", 13));
			builder.setBold(0);
			builder.addString(orderModel.getUnloadName1() + builder.getCRLF());
			if (!orderModel.getUnloadStreet().isEmpty())
				builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getUnloadStreet() + builder.getCRLF());
			if (!orderModel.getUnloadZip().isEmpty() || !orderModel.getUnloadPlace().isEmpty()) {
				builder.addString((orderModel.getUnloadZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + orderModel.getUnloadZip() + " ") + orderModel.getUnloadPlace() + builder.getCRLF());
			}
			builder.addString(builder.getCRLF());

			// Efforts are read fresh for this order; the header and separator are emitted only
			// when the list is non-empty, and the columns are 6 + 27 + 12 = 45 characters wide.
			List<OrderEffortModel> efforts = new OrderEffortTable(context).get(orderModel);
			if (!efforts.isEmpty()) {
				builder.setBold(1);
				builder.addString(ReceiptsZebra.padRight("Nr", 6) + ReceiptsZebra.padRight("Leistung", 27) + ReceiptsZebra.padLeft("Menge", 12) + builder.getCRLF());
				builder.setBold(0);
				builder.addString("---------------------------------------------" + builder.getCRLF());
				for (OrderEffortModel effort : efforts) {
					// The quantity is formatted with 3 decimals plus its unit and right-aligned in
					// the 12-column field.
					String menge = Helper.floatToString(effort.getQuantity(), 3) + " " + effort.getUnit();
					builder.addString(ReceiptsZebra.padRight(String.valueOf(effort.getNr()), 6) + ReceiptsZebra.padRight(effort.getTitle(), 27) + ReceiptsZebra.padLeft(menge, 12) + builder.getCRLF());
				}
				builder.addString(builder.getCRLF());
			}
		}

        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Material:", 13));
        builder.setBold(0);
        builder.addString(orderModel.getMaterialDescription() + builder.getCRLF());
        builder.addString(builder.getCRLF());

        // The block appears when the driver note or text entry 1 or 2 is non-empty; entry 0 is
        // never printed. The size checks keep this condition from throwing.
        if (!orderModel.getDriverNote().isEmpty() || (orderModel.getText().size() > 1 && !orderModel.getText().get(1).isEmpty()) || (orderModel.getText().size() > 2 && !orderModel.getText().get(2).isEmpty())) {
            builder.setBold(1);
            builder.addString("Bemerkungen: " + builder.getCRLF());
            builder.setBold(0);
            // order text 1
			try {
				if (!orderModel.getText().get(1).isEmpty())
					builder.addString(orderModel.getText().get(1) + builder.getCRLF() );
			} catch (IndexOutOfBoundsException ignore) {}
			// order text 2
			try {
				if (!orderModel.getText().get(2).isEmpty())
					builder.addString(orderModel.getText().get(2) + builder.getCRLF() );
			} catch (IndexOutOfBoundsException ignore) {}
			// driver note
			if (!orderModel.getDriverNote().isEmpty())
            	builder.addString(orderModel.getDriverNote().replaceAll("\n", builder.getCRLF()) + builder.getCRLF());
            builder.addString(builder.getCRLF());
        }

        // The signature is looked up as the order number plus ".png" in the signatures directory;
        // when it is missing, an underscore line is printed for a hand signature.
        File signatureFile = new File (FileHandler.getSignaturesDir(context), orderModel.getNr() + ".png");
        if (signatureFile.exists()) {
            builder.setBold(1);
            builder.addString("Unterschrift Kunde:");
            builder.addImage(signatureFile, 500, 100, 10);
        } else {
            builder.addString(builder.getCRLF());
            builder.setBold(1);
            builder.addString("Unterschrift Kunde: ");
            builder.setBold(0);
            builder.addString( "_________________________");
        }

        // Three CRLFs end the data, leaving blank lines after the signature.
        builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());

        return builder.getData();
    }

}
