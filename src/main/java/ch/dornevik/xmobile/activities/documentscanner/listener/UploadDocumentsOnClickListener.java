/*
 * Uploads all scanned documents for the selected order. On click, every file of every entry goes
 * into one flat list, and a JSON array records each entry's type and file names. Both go to
 * HttpHelper together with the order's file URL. The OkHttp callbacks run off the UI thread, so
 * toasts and the recreate on success are posted to the UI thread.
 */
package ch.dornevik.xmobile.activities.documentscanner.listener;

import android.view.View;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.documentscanner.DocumentScannerActivity;
import ch.dornevik.xmobile.activities.documentscanner.DocumentScannerRequestData;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDocumentsOnClickListener implements View.OnClickListener {

    private final DocumentScannerActivity context;
    /**
     * The list is the caller's own instance and is read only at click time, so entries added
     * before the click are included.
     */
    private final ArrayList<DocumentScannerRequestData> data;

    public UploadDocumentsOnClickListener(DocumentScannerActivity context, ArrayList<DocumentScannerRequestData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        // The order number is read at click time. For order 1234, "/Auftrag/1234/File/" is passed
        // to getRequestUrl.
        String url = new JsonCustom(context).getRequestUrl("/Auftrag/"
                + context.currentSelectedOrderNr + "/File/");

        JSONArray jsonArray = new JSONArray();
        ArrayList<File> files = new ArrayList<>();

        // Example: an entry LIEFERSCHEIN with a.jpg and b.jpg and an entry BILD with c.jpg give
        // [{"type":"LIEFERSCHEIN","files":["a.jpg","b.jpg"]},{"type":"BILD","files":["c.jpg"]}]
        // and the files list a, b, c, in the same order.
        for (DocumentScannerRequestData request : data) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", request.docType.name());
                JSONArray jsonFilenames = new JSONArray();
                for (File f : request.files) {
                    // Only the bare file name goes into the JSON. The File itself is added to the
                    // upload list.
                    jsonFilenames.put(f.getName());
                    files.add(f);
                }
                obj.put("files", jsonFilenames);
            } catch (JSONException e) {
                // The checked JSONException is rethrown unchecked, which would end the click
                // handler.
                throw new RuntimeException(e);
            }
            jsonArray.put(obj);
        }

        HttpHelper.sendDocumentScannerRequest(
                url,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        XLog.e(context, LogType.JSON, e);
                        context.runOnUiThread(() -> Helper.showToast(context, R.string.upload_fail));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The status is read before the response is closed. Closing releases the
                        // connection, and the body is not used.
                        boolean successful = response.isSuccessful();
                        response.close();
                        if (!successful) {
                            context.runOnUiThread(() -> Helper.showToast(context, R.string.upload_fail));
                            return;
                        }
                        context.runOnUiThread(() -> {
                            Helper.showToast(context, R.string.upload_file_successful);
                            // recreate restarts the activity, so the screen is built again after a
                            // successful upload.
                            context.recreate();
                        });
                    }
                }, files, jsonArray, context.getApplicationContext());
    }
}
