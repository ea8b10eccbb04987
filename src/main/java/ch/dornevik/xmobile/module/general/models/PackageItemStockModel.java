/*
 * Mutable holder of a number, name, unit, stock amount and note. Strings start empty and numbers
 * start at 0, so no field is null unless a setter is passed null. The number can be set but has no
 * getter here.
 */
package ch.dornevik.xmobile.module.general.models;

public class PackageItemStockModel {

    private int nr = 0;
    private String name = "";
    private String unit = "";
    private float stock = 0;
    private String note = "";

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

    public float getStock() {
        return stock;
    }

    public void setStock(float stock) {
        this.stock = stock;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
