/*
 * Holds one log entry: a long time, a LogType, a LogClass, and three strings for message, data and
 * exception text. The fields are plain storage behind getters and setters that do no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.log.enums.LogClass;
import ch.dornevik.xmobile.module.log.enums.LogType;

public class LogModel {
    private long id;
    private long time;
    private LogType logType;
    private LogClass logClass;
    private String message;
    private String data;
    private String exception;

    /**
     * Both enums start at UNDEFINED and all three strings empty, so a fresh entry has no null
     * fields; time and id start at 0.
     */
    public LogModel() {

        time = 0;
        logType = LogType.UNDEFINED;
        logClass = LogClass.UNDEFINED;
        message = "";
        data = "";
        exception = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public LogType getLogType() {
        return logType;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    public LogClass getLogClass() {
        return logClass;
    }

    public void setLogClass(LogClass logClass) {
        this.logClass = logClass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getException() {
        return exception;
    }

    /**
     * exception is a String, not a Throwable, so any exception details must already be text when
     * they are stored.
     */
    public void setException(String exception) {
        this.exception = exception;
    }
}
