/*
 * Returns the Zebra printer receipt text for an order by choosing the builder that matches the
 * configured project, and falls back to a default layout for every other project. It also holds
 * static helpers shared by the builders: an elapsed-time formatter and fixed-width padding that
 * truncates long text.
 */
package ch.dornevik.xmobile.documents.zebraReceipt;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.transfer.Settings;

public class ReceiptsZebra {

    private Context context;

    public ReceiptsZebra(Context c) {
        context = c;
    }


    /**
     * The project is looked up on each call, so a changed setting takes effect on the next receipt
     * without creating a new instance.
     */
    public String getReceipt(OrderModel order) {
        switch (Settings.getProject(context)) {
            case MUELLERKIES:
                return ZebraMuellerKies1091.getMuellerKies(order, context);
            case RUEDI_ZUERCHER:
                return ZebraRuedi_Zuercher1470.getRuediZuercher(order, context);
            case BETSCHARTS:
                return ZebraBetscharts2615.getBetscharts(order, context);
            case BAENZIGER:
                return ZebraBaenziger1864.getBaenziger(order, context);
            case GEIGES:
                return ZebraGeiges1662.getGeiges(order, context);
            case JOSEFFREY:
                return ZebraFrey1014.getFrey(order, context);
            case JAKOB_GSCHWEND:
                return ZebraJakob_Geschwend1033.getJakobGeschwend(order, context);
            case WERMELINGER:
                return ZebraWermelinger1432.getData(order, context);
            case FLUECKIGER:
                return ZebraFlueckiger1131.getFlueckiger(order, context);
            case NYFFENEGGER:
                return ZebraNyffenegger1184.getNyffenegger(order, context);
            default:
                return ZebraDefault.getDefault(order, context);
        }
    }

    /**
     * Formats an elapsed time in milliseconds as hours:minutes, with hours not wrapped at 24 and
     * minutes zero-padded. For example, 5,400,000 ms gives hours 1 and minutes 90 % 60 = 30, so
     * "1:30"; 420,000 ms gives "0:07".
     */
    static String getTimeDiff(long start, long stop) {
        long diff = stop - start;
        long hours = diff / (60 * 60 * 1000);

        long minutes = (diff / (60 * 1000)) % 60;

        if (minutes < 10) {
            return hours + ":0" + minutes;
        } else {
            return hours + ":" + minutes;
        }
    }

    /**
     * Left-justifies s in a field of exactly n characters. Text longer than n is cut to n-2
     * characters plus "..", so a 12-character string with n=10 keeps its first 8 characters
     * followed by "..". Callers rely on the fixed width to keep columns aligned.
     */
    public static String padRight(String s, int n) {
        if (s.length() > n)
            s = s.substring(0, n - 2) + "..";
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Same truncation as padRight, but right-justifies within n characters; used for quantity
     * columns.
     */
    public static String padLeft(String s, int n) {
        if (s.length() > n)
            s = s.substring(0, n - 2) + "..";
        return String.format("%1$" + n + "s", s);
    }
}
