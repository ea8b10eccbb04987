/*
 * Builds the text of a printed delivery note for one order through a ZebraDataBuilder and returns
 * it as a string. It appends a logo, a fixed company header and an optional orderer line, then the
 * order number, type, date and vehicle. Next come customer and construction area side by side, and
 * a material table whose volume is derived from a conversion factor in the effort table. It ends
 * with the order's waiting and unloading times and the signature image if one has been saved.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderTimesTable;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class ZebraMuellerKies1091 {

    /**
     * Each builder call appends in print order, so the sequence of blocks here is the layout of
     * the note. String fields of the order that are tested with isEmpty must not be null.
     */
    public static String getMuellerKies(OrderModel order, Context context) {

        ZebraDataBuilder builder = new ZebraDataBuilder();

        //region Picture
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1091);
        // decodeResource returns null when the logo cannot be decoded; the note is then printed
        // without it.
        if (bitmap != null)
            builder.addImage(bitmap, 200, 100, 25);
        //endregion

        //region Header

        builder.setFont(7, 0, 24);

        builder.setBold(1);
        builder.addString("  Beispiel AG Kies und Erdbau" + builder.getCRLF());
        builder.addString("  Kieswerk:" + builder.getCRLF());

        builder.setBold(0);
        builder.addString("  Werkweg 1, CH-0000 Musterdorf" + builder.getCRLF());
        builder.addString("  Telefon 000 000 00 02" + builder.getCRLF());

        builder.setBold(1);
        builder.addString("  Verwaltung:" + builder.getCRLF());
        builder.setBold(0);
        builder.addString("  Musterstrasse 3, CH-0000 Musterdorf" + builder.getCRLF());
        builder.addString("  Telefon 000 000 00 03" + builder.getCRLF());
        builder.addString("  info@beispiel-kies.example" + builder.getCRLF() + builder.getCRLF());
        // The orderer line appears only when the order has a customer contact person.
        if (!order.getCustomerContactPerson().isEmpty()) {
            builder.addString("  Besteller: " + order.getCustomerContactPerson() + builder.getCRLF());
        }

        builder.setFont(7, 1, 48);

        builder.setBold(2);
        builder.addString("  Franko Kiesbestellung:  NEUE NUMMER 000 000 00 04" + builder.getCRLF() + builder.getCRLF());
        builder.addString("  Lieferschein      Auftrag " + order.getNr() + "   (" + order.getType() + ")" + builder.getCRLF());

        builder.setFont(7, 0, 24);

        builder.addString("  Datum / Zeit      ");
        builder.setBold(0);
        builder.addString(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yyyy HH:mm") + builder.getCRLF());

        builder.setBold(2);
        builder.addString("  Fahrzeug          ");
        builder.setBold(0);
        builder.addString(ReceiptsZebra.padRight(String.valueOf(order.getVehicleNr()), 6));
        builder.addString(ReceiptsZebra.padRight(order.getVehiclePoliceNr(), 15));
        builder.addString(ReceiptsZebra.padRight(order.getVehicleGroupDescription1091(), 44) + builder.getCRLF());

        builder.addString(builder.getCRLF());
        //endregion

        //region Address
        builder.addString(builder.getCRLF());
        builder.setBold(2);
        // There are two columns: the customer is padded to 35 characters on the left and the
        // construction area follows on the right, padded to 30. Each line below pairs one customer
        // field with the matching construction area field.
        builder.addString(ReceiptsZebra.padRight("  Kunde", 35) + "Baustelle" + builder.getCRLF());
        builder.setBold(0);
        // The construction area number gets its own line only when it is set, with the left column
        // left blank.
        if (!order.getConstructionAreaNr().isEmpty()) {
            builder.addString(ReceiptsZebra.padRight(" ", 35) + ReceiptsZebra.padRight(order.getConstructionAreaNr(), 30) + builder.getCRLF());
        }
        builder.addString(ReceiptsZebra.padRight("  " + order.getCustomerName1(), 35) + ReceiptsZebra.padRight(order.getConstructionAreaDescription(), 30) + builder.getCRLF());
        builder.addString(ReceiptsZebra.padRight("  " + order.getCustomerStreet(), 35) + ReceiptsZebra.padRight(order.getConstructionAreaStreet(), 30) + builder.getCRLF());
        builder.addString(ReceiptsZebra.padRight("  " + order.getCustomerZip() + " " + order.getCustomerPlace(), 35) + ReceiptsZebra.padRight(order.getConstructionAreaZip() + " " + order.getConstructionAreaPlace(), 30) + builder.getCRLF());
        builder.addString(ReceiptsZebra.padRight("  " + order.getCustomerCountry(), 35) + ReceiptsZebra.padRight(order.getConstructionAreaCountry(), 30) + builder.getCRLF());
        builder.addString(builder.getCRLF());
        //endregion

        //region Effort
        //Effort Header
        builder.addString(builder.getCRLF());
        builder.setBold(2);
        builder.addString(ReceiptsZebra.padRight("  Material", 37) + ReceiptsZebra.padLeft("Menge", 8) + ReceiptsZebra.padLeft("Einheit", 9) + ReceiptsZebra.padLeft("Volumen m3", 12) + builder.getCRLF());
        builder.setBold(0);

        //Effort
        for (OrderEffortModel item : new OrderEffortTable(context).get(order)) {
            // Effort master data is looked up by the item number. When none is found, the volume
            // stays 0 and is printed as such.
            EffortModel effortModel = new EffortTable(context).get(item.getNr());
            float volume = 0;
            if (effortModel != null) {
                // The quantity is scaled by 1000 and divided by the effort's volume conversion
                // factor. For example, quantity 2.5 and factor 1600 give 2500 / 1600 = 1.5625,
                // which is then formatted by floatToString with 2 as its second argument.
                volume = (item.getQuantity() * 1000f) / effortModel.getConversionFactorVolume();
            }
            // String.format without a Locale uses the device's default locale, so the decimal
            // separator of the quantity follows the device settings.
            builder.addString(ReceiptsZebra.padRight("  " + item.getTitle(), 37) + ReceiptsZebra.padLeft(String.format("%.3f", item.getQuantity()), 8) + ReceiptsZebra.padLeft(item.getUnit(), 9) + ReceiptsZebra.padLeft(Helper.floatToString(volume, 2), 12) + builder.getCRLF());
        }

        builder.addString(builder.getCRLF());
        builder.addString(builder.getCRLF());

        // All waiting times go on one line after the label; firstItem keeps the comma off the
        // first entry, so two entries print as " start - end (diffh), start - end (diffh)".
        List<OrderTimesModel> orderTimesModels = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.WAITTIME);
        boolean firstItem = true;
        if (orderTimesModels.size() > 0) {
            builder.setBold(2);
            builder.addString("  Wartezeit:  ");
            builder.setBold(0);
            for (OrderTimesModel item : orderTimesModels) {
                if (!firstItem) builder.addString(",");
                builder.addString(" " + Helper.getMillisAsFormattedString(item.getStartTime(), "HH:mm") + " - " +
                        Helper.getMillisAsFormattedString(item.getEndTime(), "HH:mm") +
                        " (" + Helper.getDiffAsFormattedString(item.getStartTime(), item.getEndTime(), "HH:mm") + "h)");
                firstItem = false;
            }
        }

        // The unloading label starts with a line break only when there are entries, which also
        // ends the waiting-time line. With no unloading times nothing is added here.
        orderTimesModels = new OrderTimesTable(context).getAllFromOrder(order, TimeTypeOrder.UNLOADTIME);
        firstItem = true;
        if (orderTimesModels.size() > 0) {
            builder.addString(builder.getCRLF());
            builder.setBold(2);
            builder.addString("  Abladezeit: ");
            builder.setBold(0);
            for (OrderTimesModel item : orderTimesModels) {
                if (!firstItem) builder.addString(",");
                builder.addString(" " + Helper.getMillisAsFormattedString(item.getStartTime(), "HH:mm") + " - " +
                        Helper.getMillisAsFormattedString(item.getEndTime(), "HH:mm") +
                        " (" + Helper.getDiffAsFormattedString(item.getStartTime(), item.getEndTime(), "HH:mm") + "h)");
                firstItem = false;
            }
        }

        // This ends whichever time line was printed last.
        builder.addString(builder.getCRLF());

        //endregion
        builder.addString(builder.getCRLF());
        builder.setBold(2);
        builder.addString("  Ware erhalten bestätigt mit Unterschrift:" + builder.getCRLF());

        // The signature PNG is named after the order number; when it is missing, only the
        // confirmation label is printed, with no line to sign on.
        File signature = new File(FileHandler.getSignaturesDir(context), order.getNr() + ".png");
        if (signature.exists()) {
            builder.addImage(signature, 500, 100, 170);
        }

        builder.addString(builder.getCRLF());
        // Returns everything appended to the builder as one string.
        return builder.getData();
    }
}
