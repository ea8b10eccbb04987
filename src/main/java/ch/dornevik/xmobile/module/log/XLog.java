/*
 * Static logging front end. Each call builds a LogModel through XLogHandler and writes the message
 * to logcat, tagged with the LogType name. It then stores the record in the database and fires it
 * through BroadcastHandler.fireSocketLog. Only info entries carry extra data, only error entries
 * carry a throwable, and warnings carry neither.
 */
package ch.dornevik.xmobile.module.log;

import android.content.Context;
import android.util.Log;

import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.module.log.enums.LogClass;
import ch.dornevik.xmobile.module.log.enums.LogType;

public class XLog {

    public static void i(Context context, LogType type, String message) {
        i(context, type, message, null);
    }

    /**
     * The data string is stored with the record but is not written to logcat.
     */
    public static void i(Context context, LogType type, String message, String data) {
        final LogModel log = new XLogHandler(context).get(LogClass.INFO, type, message, data, null);

        Log.i(type.toString(), message);

        handleLog(context, log);
    }

    public static void w(Context context, LogType type, String message) {
        final LogModel log = new XLogHandler(context).get(LogClass.WARNING, type, message, null, null);

        Log.w(type.toString(), message);

        handleLog(context, log);
    }

    public static void e(Context context, LogType type, String message) {
        e(context, type, message, null);
    }

    public static void e(Context context, LogType type, Throwable tr) {
        e(context, type, null, tr);
    }

    /**
     * Called with only a throwable, message is null here, and the stored record falls back to the
     * throwable's own message.
     */
    public static void e(Context context, LogType type, String message, Throwable tr) {
        final LogModel log = new XLogHandler(context).get(LogClass.ERROR, type, message, null, tr);

        // Passing tr makes logcat print its stack trace as well, while the stored record keeps
        // that trace as text.
        if (tr != null) {
            Log.e(type.toString(), message, tr);
        } else {
            Log.e(type.toString(), message);
        }

        handleLog(context, log);
    }

    public static void delete(Context context) {
        XLogHandler xlh = new XLogHandler(context);

        xlh.deleteLog();
    }

    /**
     * The record is persisted before the broadcast goes out, and both use the same model instance.
     * A new XLogHandler per call is cheap because it only holds the context.
     */
    private static void handleLog(Context context, LogModel log) {
        XLogHandler xlh = new XLogHandler(context);

        xlh.insertToDB(log);

        BroadcastHandler.fireSocketLog(log);
    }
}
