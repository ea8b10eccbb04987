/*
 * Mutable record of an effort number, title, unit and quantity, with strings starting empty and
 * numbers at 0. The quantity is a float, so fractional amounts keep float precision.
 */
package ch.dornevik.xmobile.module.order.models;

public class EffortSummaryModel {

    private int nr = 0;
    private String title = "";
    private String unit = "";
    private float quantity = 0;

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
