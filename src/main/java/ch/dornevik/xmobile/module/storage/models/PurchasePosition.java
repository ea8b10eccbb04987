/*
 * Mutable position holding a material number and text, a quantity, an arrived quantity and a unit,
 * with strings starting empty and numbers at 0. The two quantities are independent floats. Nothing
 * here limits the arrived quantity to the quantity or derives one from the other, so a quantity of
 * 10 with 12 arrived is accepted.
 */
package ch.dornevik.xmobile.module.storage.models;

public class PurchasePosition {

    private int materialNr = 0;
    private String material = "";
    private float quantity = 0;
    private float quantityArrived = 0;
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

    public float getQuantityArrived() {
        return quantityArrived;
    }

    public void setQuantityArrived(float quantityArrived) {
        this.quantityArrived = quantityArrived;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
