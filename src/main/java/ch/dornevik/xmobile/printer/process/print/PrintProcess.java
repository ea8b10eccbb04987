package ch.dornevik.xmobile.printer.process.print;

import android.content.Context;
import android.os.AsyncTask;

import ch.dornevik.xmobile.helper.Helper;

/**
 * Base of the print processes: doInBackground prints and returns an error text, or null when
 * printing went through; a returned text is shown as a toast.
 */
public abstract class PrintProcess extends AsyncTask<Void, Void, String> {
    protected Context context;

    public PrintProcess(Context context) {
        this.context = context;
    }

    public void launchPrintProcess() {
        execute();
    }

    @Override
    protected void onPostExecute(String error) {
        if (error != null) {
            Helper.showToast(context, error);
        }
    }
}
