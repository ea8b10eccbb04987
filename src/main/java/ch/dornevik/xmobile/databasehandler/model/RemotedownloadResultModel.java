/*
 * Mutable holder for the outcome of one download: an RDLResult, a DownloadType, an info text, a
 * file name and a timestamp. Every field but id gets a non-null start value, so a fresh result
 * reads as an ERROR of UNDEFINED type with empty texts until the setters fill it.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLResult;

public class RemotedownloadResultModel {
    /**
     * id stays 0 until setId is called.
     */
    private long id;
    private RDLResult result;
    private DownloadType type;
    private String info;
    /**
     * fileName is only a name string, and the class does not open or check any file.
     */
    private String fileName;
    private long timestamp;

    public RemotedownloadResultModel() {

        // RDLResult has no UNDEFINED value, so a result starts as ERROR until set.
        result = RDLResult.ERROR;
        type = DownloadType.UNDEFINED;
        info = "";
        fileName = "";
        timestamp = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RDLResult getResult() {
        return result;
    }

    public void setResult(RDLResult result) {
        this.result = result;
    }

    public DownloadType getType() {
        return type;
    }

    public void setType(DownloadType type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
