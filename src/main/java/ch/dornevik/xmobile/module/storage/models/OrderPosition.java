/*
 * Mutable position holding a material number, material text, quantity and unit, with strings
 * starting empty and numbers at 0. The number and the text are separate fields, and nothing here
 * keeps them consistent with each other.
 */
package ch.dornevik.xmobile.module.storage.models;

public class OrderPosition {

    private int materialNr = 0;
    private String material = "";
    private float quantity = 0;
    private String unit = "";

    public int getMaterialNr() {
        return materialNr;
    }

    public void setMaterialNr(int materialNr) {
        this.materialNr = materialNr;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
