/*
 * Mutable holder for an order variant: a number, a long and a short name, and four independent
 * boolean flags. The constructor sets every field but id to zero, empty or false, and the setters
 * store whatever they receive without checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class OrderVariantModel {
    /**
     * Left at the Java default of 0 until setId is called.
     */
    private long id;
    private int number;
    private String name;
    private String nameShort;
    /**
     * All four with-flags start false, so a fresh variant has none of them set until each is set
     * on its own; nothing here rules out any combination of them.
     */
    private boolean withConstructionArea;
    private boolean withDumpMaterial;
    private boolean withLoadUnload;
    private boolean withSkips;

    public OrderVariantModel() {

        number = 0;
        name = "";
        nameShort = "";
        withConstructionArea = false;
        withDumpMaterial = false;
        withLoadUnload = false;
        withSkips = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameShort() {
        return nameShort;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    public boolean isWithConstructionArea() {
        return withConstructionArea;
    }

    public void setWithConstructionArea(boolean withConstructionArea) {
        this.withConstructionArea = withConstructionArea;
    }

    public boolean isWithDumpMaterial() {
        return withDumpMaterial;
    }

    public void setWithDumpMaterial(boolean withDumpMaterial) {
        this.withDumpMaterial = withDumpMaterial;
    }

    public boolean isWithLoadUnload() {
        return withLoadUnload;
    }

    public void setWithLoadUnload(boolean withLoadUnload) {
        this.withLoadUnload = withLoadUnload;
    }

    public boolean isWithSkips() {
        return withSkips;
    }

    public void setWithSkips(boolean withSkips) {
        this.withSkips = withSkips;
    }
}
