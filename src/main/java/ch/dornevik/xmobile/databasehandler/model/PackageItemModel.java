/*
 * Mutable holder for a package item: a number, a long and a short title, a dimensions text and an
 * accounting flag, filled and read through plain getters and setters.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class PackageItemModel {
    /**
     * id stays 0 until setId is called, and the constructor sets every other field.
     */
    private long id;
    private int nr;
    private String title;
    private String titleShort;
    /**
     * dimensions is free text, and the class does not parse it or check its format.
     */
    private String dimensions;
    private boolean accounting;

    public PackageItemModel() {

        nr = 0;
        title = "";
        titleShort = "";
        dimensions = "";
        accounting = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

    public boolean isAccounting() {
        return accounting;
    }

    public void setAccounting(boolean accounting) {
        this.accounting = accounting;
    }
}
