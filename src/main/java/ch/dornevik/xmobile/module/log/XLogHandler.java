/*
 * Builds LogModel records and reads or writes them through LogTable. It keeps only a Context, and
 * each database call opens a fresh LogTable with it.
 */
package ch.dornevik.xmobile.module.log;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.LogTable;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.module.log.enums.LogClass;
import ch.dornevik.xmobile.module.log.enums.LogType;

import java.io.PrintWriter;
import java.io.StringWriter;

public class XLogHandler {

    private Context context;

    public XLogHandler(Context context) {
        this.context = context;
    }

    /**
     * Stamps the record with the current wall-clock time in milliseconds. The time, class and type
     * are copied as given.
     */
    public LogModel get(LogClass logClass, LogType type, String message, String data, Throwable tr) {
        LogModel log = new LogModel();

        log.setTime(System.currentTimeMillis());
        log.setLogClass(logClass);
        log.setLogType(type);
        // Message falls back to the throwable's message, then to an empty string, so it is never
        // stored as null. For example, a null message with an exception whose getMessage() is
        // "timeout" stores "timeout".
        log.setMessage(message == null ? (tr != null && tr.getMessage() != null ? tr.getMessage() : "") : message);
        // Data and exception text likewise default to empty strings rather than null.
        log.setData(data == null ? "" : data);
        log.setException(tr != null ? getStackTrace(tr) : "");

        return log;
    }

    public void insertToDB(LogModel log) {
        final LogTable lh = new LogTable(context);

        lh.insert(log);
    }

    public void deleteLog() {
        final LogTable lh = new LogTable(context);

        lh.deleteAll();
    }

    /**
     * Prints the full stack trace, including any causes, into an in-memory writer and returns it
     * as one string.
     */
    private String getStackTrace(Throwable throwable) {
        StringWriter errors = new StringWriter();

        throwable.printStackTrace (new PrintWriter(errors));

        return errors.toString();
    }
}
