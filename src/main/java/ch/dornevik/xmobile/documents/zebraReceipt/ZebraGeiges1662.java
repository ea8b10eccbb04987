/*
 * Builds the printer data for one order's receipt with a ZebraDataBuilder, appending logo, header
 * line, order details, addresses, material, vehicle, an effort table, remarks and a signature in
 * that fixed order. Labels are bold and padded to 13 columns, and continuation lines pad an empty
 * string to the same width. Whether the load address shows depends on its name, and a
 * construction-area flag chooses between the site and the unload address. Efforts from
 * OrderEffortTable are printed only when MaterialTypeTable knows their number, and the method
 * returns the builder's accumulated string.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class ZebraGeiges1662 {

    /**
     * Reads the logo resource, the effort and material-type tables and the signature directory;
     * nothing is written, and the result is builder.getData().
     */
    public static String getGeiges(OrderModel orderModel, Context context) {
        ZebraDataBuilder builder = new ZebraDataBuilder();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_lieferschein_1662);
        if (bmp != null)
            builder.addImage(bmp, 295, 112, 140);
       	// The first font applies only to the single header line; the call at 193 switches to the
       	// body font used for all remaining text.
       	builder.setFont(0, 2, 18);
		builder.setBold(0);
		builder.addString("          Beispiel Transport AG, Musterweg 1, 1234 Musterdorf" + builder.getCRLF());
		builder.addString(builder.getCRLF());
       	builder.setFont(7, 0, 24);
		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Datum:", 13));
		builder.setBold(0);
		// The date comes from the order's planned start time, so reprints show the same date.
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
        if (!orderModel.getCustomerStreet().isEmpty())
        	builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getCustomerStreet() + builder.getCRLF());
        if (!orderModel.getCustomerPlace().isEmpty()) {
			builder.addString(ReceiptsZebra.padRight("", 13) + (orderModel.getCustomerZip().isEmpty() ? "" : orderModel.getCustomerZip() + " ") + orderModel.getCustomerPlace() + builder.getCRLF());
		}
        // The load section depends only on the load name: a street or zip with an empty name is
        // not printed.
        if (!orderModel.getLoadName1().isEmpty()) {
			builder.addString(builder.getCRLF());
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Ladeort:", 13));
			builder.setBold(0);
			builder.addString(orderModel.getLoadName1() + builder.getCRLF());
			if (!orderModel.getLoadStreet().isEmpty())
				builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getLoadStreet() + builder.getCRLF());
			if (!orderModel.getLoadZip().isEmpty() || !orderModel.getLoadPlace().isEmpty()) {
				builder.addString((orderModel.getLoadZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + orderModel.getLoadZip() + " ") + orderModel.getLoadPlace() + builder.getCRLF());
			}
		}
        // A non-zero flag prints the construction site, zero prints the unload address, so exactly
        // one of the two appears.
        if (orderModel.getConstructionAreaOrObject() != 0) {
			builder.addString(builder.getCRLF());
			builder.setBold(1);
			builder.addString(ReceiptsZebra.padRight("Baustelle:", 13));
			builder.setBold(0);
			builder.addString((orderModel.getConstructionAreaNr().isEmpty() ? "" : orderModel.getConstructionAreaNr() + " ") + orderModel.getConstructionAreaDescription() + builder.getCRLF());
			if (!orderModel.getConstructionAreaStreet().isEmpty())
				builder.addString(ReceiptsZebra.padRight("", 13) + orderModel.getConstructionAreaStreet() + builder.getCRLF());
			if (!orderModel.getConstructionAreaZip().isEmpty() || !orderModel.getConstructionAreaPlace().isEmpty()) {
				builder.addString((orderModel.getConstructionAreaZip().isEmpty() ? ReceiptsZebra.padRight("", 13) : ReceiptsZebra.padRight("", 13) + orderModel.getConstructionAreaZip() + " ") + orderModel.getConstructionAreaPlace() + builder.getCRLF());
			}
		} else {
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
		}
		builder.addString(builder.getCRLF());
        builder.setBold(1);
        builder.addString(ReceiptsZebra.padRight("Material:", 13));
        builder.setBold(0);
        builder.addString(orderModel.getMaterialDescription() + builder.getCRLF());
		builder.setBold(1);
		builder.addString(ReceiptsZebra.padRight("Fahrzeug:", 13));
		builder.setBold(0);
		builder.addString(orderModel.getVehicleType() + ", " + orderModel.getVehicleNr() + builder.getCRLF());
		builder.addString(builder.getCRLF());
		builder.setBold(1);
		// Header and separator are emitted even when no effort follows; the columns are 6 + 33 + 9
		// = 48 characters wide.
		builder.addString(ReceiptsZebra.padRight("Nr", 6) + ReceiptsZebra.padRight("Leistung", 33)  + ReceiptsZebra.padLeft("Menge", 9) + builder.getCRLF());
		builder.setBold(0);
		builder.addString("------------------------------------------------" + builder.getCRLF());
		// Efforts whose number MaterialTypeTable cannot find are skipped, and a new table object
		// is created for each effort. Quantities print with 3 decimals and no unit.
		for (OrderEffortModel effort : new OrderEffortTable(context).get(orderModel)) {
			if ( (new MaterialTypeTable(context).get(effort.getNr()) == null) )
				continue;
			builder.addString(ReceiptsZebra.padRight(String.valueOf(effort.getNr()), 6) + ReceiptsZebra.padRight(effort.getTitle(), 33) + ReceiptsZebra.padLeft( Helper.floatToString(effort.getQuantity(), 3), 9) + builder.getCRLF());
		}
		builder.addString(builder.getCRLF());

		// The note follows the label on the same line, and newlines inside it are passed through
		// unchanged.
		if (!orderModel.getDriverNote().isEmpty()) {
			builder.setBold(1);
			builder.addString("Bemerkungen: ");
			builder.setBold(0);
			builder.addString(orderModel.getDriverNote() + builder.getCRLF());
		}
		builder.addString(builder.getCRLF());

        // With a stored image the label is preceded by two blank lines and followed by the image;
        // without one, the label and an underscore line share one string. Bold is never switched
        // on for this label.
        File signatureFile = new File (FileHandler.getSignaturesDir(context), orderModel.getNr() + ".png");
        if (signatureFile.exists()) {
			builder.addString(builder.getCRLF() + builder.getCRLF() );
            builder.addString("Unterschrift Kunde:");
            builder.addImage(signatureFile, 500, 100, 10);
        } else {
            builder.addString(builder.getCRLF());
            builder.addString("Unterschrift Kunde: ____________________________");
        }

        // Three CRLFs end the data with blank lines after the signature.
        builder.addString(builder.getCRLF() + builder.getCRLF() + builder.getCRLF());

        return builder.getData();
    }

}
