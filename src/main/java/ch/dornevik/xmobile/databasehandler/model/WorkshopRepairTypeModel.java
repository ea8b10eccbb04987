/*
 * Mutable holder for a repair type's number and title, with id left at 0 until setId is called;
 * WorkshopDamageModel keeps a list of these in its repairTypes field.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class WorkshopRepairTypeModel {
    private long id;
    private int nr;
    private String title;

    public WorkshopRepairTypeModel() {

        nr = 0;
        title = "";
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
}
