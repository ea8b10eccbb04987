/*
 * Sends a device log message as JSON to the server's /Logging endpoint, by a POST through
 * HttpHelper. The public method wraps the message and device id in a LoggingServerModel. The
 * private one maps it to the JSON field names, and LoggingSendCallback logs how the call ended.
 */
package ch.dornevik.xmobile.helper;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.LoggingServerModel;
import ch.dornevik.xmobile.json.packages.JsonCustom;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingServerHelper {
    public void sendLogging(String logging, Context context){
        LoggingServerModel logData = new LoggingServerModel();
        logData.setDeviceId(Settings.getDeviceId(context));
        logData.setServerLog(logging);
        sendLogging(logData, context);
    }

    private void sendLogging(LoggingServerModel logData, Context context){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("GeraeteNummer", logData.getDeviceId());
            // A null log text is replaced with a fixed placeholder, so the field is always
            // present.
            jsonObject.put("ServerLogging", logData.getServerLog() != null ?
                    logData.getServerLog() : "Unknown exception on device!");
        } catch(JSONException e){
            e.printStackTrace();
            Helper.showToast(context, Helper.getExceptionString(e));
        }

        // Only errors while building the URL or queuing the call are caught here; network failures
        // go to the callback.
        try {
            HttpHelper.sendPostRequest(
                    new JsonCustom(context).getRequestUrl("/Logging"),
                    new LoggingSendCallback(context),
                    jsonObject, context);
        }
        catch (Exception e){
            XLog.e(context, LogType.GENERAL, e);
        }
    }

    private class LoggingSendCallback implements Callback {
        Context context;

        public LoggingSendCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            XLog.e(context, LogType.GENERAL, e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is never read. Closing it in finally releases the connection even if
            // logging throws.
            try {
                XLog.i(context, LogType.GENERAL, response.message());
            } finally {
                response.close();
            }
        }
    }
}
