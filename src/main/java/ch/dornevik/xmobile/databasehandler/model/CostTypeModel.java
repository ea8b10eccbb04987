/*
 * Plain holder for one cost type: row id, number, name, unit and two flags, kmNotMandatory and
 * withoutAmount. Getters and setters pass values through without checks. The constructor starts
 * both flags false, the number at 0 and the texts empty; id stays at Java's default 0.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class CostTypeModel {
    private long id;
    private int nr;
    private String name;
    private String unit;
    private boolean kmNotMandatory;
    private boolean withoutAmount;

    public CostTypeModel() {

        nr = 0;
        name = "";
        unit = "";
        kmNotMandatory = false;
        withoutAmount = false;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isKmNotMandatory() {
        return kmNotMandatory;
    }

    public void setKmNotMandatory(boolean kmNotMandatory) {
        this.kmNotMandatory = kmNotMandatory;
    }

    public boolean isWithoutAmount() {
        return withoutAmount;
    }

    public void setWithoutAmount(boolean withoutAmount) {
        this.withoutAmount = withoutAmount;
    }
}
