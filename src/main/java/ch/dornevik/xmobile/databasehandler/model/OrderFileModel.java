/*
 * Records one file tied to an order number, with a FileType, a FileAction, a file name, a long
 * timestamp and a note, all behind getters and setters that do no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;

public class OrderFileModel {
    private long id;
    private int orderNr;
    private FileType fileType;
    /**
     * action is independent of fileType, so any pairing of the two enum values can be stored.
     */
    private FileAction action;
    private String fileName;
    private long timestamp;
    private String note;

    /**
     * Both enums start at UNDEFINED, orderNr and timestamp at 0, and fileName and note as empty
     * strings; id keeps Java's default 0.
     */
    public OrderFileModel() {

        orderNr = 0;
        fileType = FileType.UNDEFINED;
        action = FileAction.UNDEFINED;
        fileName = "";
        timestamp = 0;
        note = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public FileAction getAction() {
        return action;
    }

    public void setAction(FileAction action) {
        this.action = action;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Stores the name as given; no path, extension or null check happens here.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
