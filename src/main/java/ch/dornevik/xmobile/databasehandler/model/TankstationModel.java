/*
 * Mutable holder for a tank station: a number, a short and a long name, and an id that stays 0
 * until setId is called.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class TankstationModel {
    private long id;
    private int nr;
    /**
     * Both names start empty rather than null, and the setters accept any value.
     */
    private String nameShort;
    private String name;

    public TankstationModel() {

        nr = 0;
        nameShort = "";
        name = "";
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

    public String getNameShort() {
        return nameShort;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
