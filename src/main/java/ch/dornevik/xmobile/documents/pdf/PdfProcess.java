/*
 * Creates a delivery-note PDF off the UI thread as an AsyncTask. onPreExecute can show a progress
 * dialog. doInBackground picks the generator for the project stored in Settings and returns the
 * file it writes. onPostExecute closes the dialog and passes that file to the listener. The
 * listener is read only in onPostExecute, so it has to be set before the task finishes; if none is
 * set, the result is dropped. As with any AsyncTask, an instance can be executed only once.
 */
package ch.dornevik.xmobile.documents.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

public class PdfProcess extends AsyncTask<Void, Void, File> {

    private ProgressDialog dialog;
    private Context context;
    private OrderModel order;
    /**
     * Decides both whether the dialog is created and whether it is cancelled afterwards. The
     * dialog field stays null when this is false.
     */
    private boolean showDialog;

    public interface OnPdfCreatedListener {
        void onPdfCreated(File file);
    }

    /**
     * Optional; when null, the created file is not delivered anywhere.
     */
    private OnPdfCreatedListener pdfCreatedListener;

    public PdfProcess(Context context, OrderModel order, boolean showDialog) {
        this.context = context;
        this.order = order;
        this.showDialog = showDialog;
    }

    public void setOnPdfCreatedListener(OnPdfCreatedListener listener) {
        this.pdfCreatedListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built on the UI thread before the background work starts. Making it
        // non-cancellable keeps the user from dismissing it while the PDF is still being
        // generated.
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.pdf_is_generated___));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        // The project is read again on each run. Any project without its own case here, including
        // those that only have a Zebra receipt layout, gets the default delivery note.
        switch (Settings.getProject(context)) {
            case MINDER:
                return new DeliveryNoteMinder1084(context).createPdf(order);
            case ZUERCHER:
                return new DeliveryNoteZuercher1024(context).createPdf(order);
            case ZIMMERMANN:
                return new DeliveryNoteZimmermann1387(context).createPdf(order);
            case ECKERT:
                return new DeliveryNoteEckert1947(context).createPdf(order);
            case RUEDI_ZUERCHER:
                return new DeliveryNoteRuediZuercher1470(context).createPdf(order);
            case JOSEFFREY:
                return new DeliveryNoteFrey1014(context).createPdf(order);
            case TITIMHOF:
                return new DeliveryNoteTITImhof1395(context).createPdf(order);
            case ISS_KANAL:
                return new DeliveryNoteISSKanal1344(context).createPdf(order);
            case BETSCHARTS:
                return new DeliveryNoteBetscharts2615(context).createPdf(order);
            case STIFFLER:
                return new DeliveryNoteStiffler2244(context).createPdf(order);
            case RISCH:
                return new DeliveryNoteRisch1602(context).createPdf(order);
            case JAKOB_GSCHWEND:
                return new DeliveryNoteJakobGschwend1033(context).createPdf(order);
            case BAENZIGER:
                return new DeliveryNoteBaenziger1864(context).createPdf(order);
            case FLUECKIGER:
                return new DeliveryNoteFlueckiger1131(context).createPdf(order);
            case ABDERHALDEN:
                return new DeliveryNoteAbderhalden1724(context).createPdf(order);
            case DORNEVIK_MESSE:
                return new DeliveryNoteMesse1000(context).createPdf(order);
            case MUEHLE:
                return new DeliveryNoteMuehle1029(context).createPdf(order);
            case WERMELINGER:
                return new DeliveryNoteWermelinger1432(context).createPdf(order);
            case NYFFENEGGER:
                return new DeliveryNoteNyffenegger1184(context).createPdf(order);
            case NEUNESCHWANDER:
                return new DeliveryNoteNeuenschwanderAG1089(context).createPdf(order);
            case MAXMUELLER:
                return new DeliveryNoteMaxMueller1012(context).createPdf(order);
            case MANGOLD:
                return new DeliveryNoteMangold1782(context).createPdf(order);
            case OTTO_KELLER:
                return new DeliveryNoteOttoKeller1964(context).createPdf(order);
            default:
                return new DeliveryNoteDefault(context).createPdf(order);
        }
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // Guarded by the same flag as in onPreExecute, because dialog is only assigned when
        // showDialog is true.
        if (showDialog) {
            dialog.cancel();
        }
        // Runs on the UI thread, so the listener may update views directly. It receives whatever
        // the chosen generator returned.
        if (pdfCreatedListener != null) {
            pdfCreatedListener.onPdfCreated(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

}
