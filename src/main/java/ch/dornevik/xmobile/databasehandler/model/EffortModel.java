/*
 * Holds one effort entry: a number, title, unit, text, dump settings, a volume conversion factor,
 * a group and a string of allowed order types. All of these are plain fields set through setters.
 * The no-argument constructor gives every field except id a neutral value, and toString builds a
 * one-line label from nr, title and text.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class EffortModel {
    private long id;
    private int nr;
    private String title;
    private String unit;
    private String text;
    private boolean dumpInput;
    private int dumpNr;
    private float conversionFactorVolume;
    private int groupNr;
    private String allowedOrderTypes;

    /**
     * Strings start empty rather than null, so toString can call isEmpty on text. dumpInput starts
     * true, while id keeps the Java default 0 until setId is called.
     */
    public EffortModel() {

        nr = 0;
        title = "";
        unit = "";
        text = "";
        dumpInput = true;
        dumpNr = 0;
        conversionFactorVolume = 0;
        groupNr = 0;
        allowedOrderTypes = "";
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isDumpInput() {
        return dumpInput;
    }

    public void setDumpInput(boolean dumpInput) {
        this.dumpInput = dumpInput;
    }

    public int getDumpNr() {
        return dumpNr;
    }

    public void setDumpNr(int dumpNr) {
        this.dumpNr = dumpNr;
    }

    public float getConversionFactorVolume() {
        return conversionFactorVolume;
    }

    public void setConversionFactorVolume(float conversionFactorVolume) {
        this.conversionFactorVolume = conversionFactorVolume;
    }

    public int getGroupNr() {
        return groupNr;
    }

    public void setGroupNr(int groupNr) {
        this.groupNr = groupNr;
    }

    public String getAllowedOrderTypes() {
        return allowedOrderTypes;
    }

    public void setAllowedOrderTypes(String allowedOrderTypes) {
        this.allowedOrderTypes = allowedOrderTypes;
    }

    @Override
    public String toString() {
        // The text part is appended only when text is non-empty, and text must not be null because
        // isEmpty is called on it. Example: nr 12, title "Haul" and text "" give "12  |   Haul";
        // with text "night" the result is "12  |   Haul (night)".
        return nr + "  |   " + title + (!text.isEmpty() ? (" (" + text + ")") : "");
    }
}
