/*
 * Describes a material type by number, description, short and long unit strings and two float
 * conversion factors, conversionFactorKg and conversionFactorM3, each held as a plain field behind
 * a getter and setter.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class MaterialTypeModel {
    private long id;
    private int nr;
    private String description;
    private String unitShort;
    private String unit;
    /**
     * Both factors are stored as given; no conversion is done in this class, so any arithmetic
     * with them happens in callers.
     */
    private float conversionFactorKg;
    private float conversionFactorM3;

    /**
     * Strings start empty and numbers at 0, so an unset factor reads as 0 and a product with it is
     * 0 rather than an error; id stays 0 until setId is called.
     */
    public MaterialTypeModel() {

        nr = 0;
        description = "";
        unitShort = "";
        unit = "";
        conversionFactorKg = 0;
        conversionFactorM3 = 0;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnitShort() {
        return unitShort;
    }

    public void setUnitShort(String unitShort) {
        this.unitShort = unitShort;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getConversionFactorKg() {
        return conversionFactorKg;
    }

    public void setConversionFactorKg(float conversionFactorKg) {
        this.conversionFactorKg = conversionFactorKg;
    }

    public float getConversionFactorM3() {
        return conversionFactorM3;
    }

    public void setConversionFactorM3(float conversionFactorM3) {
        this.conversionFactorM3 = conversionFactorM3;
    }
}
