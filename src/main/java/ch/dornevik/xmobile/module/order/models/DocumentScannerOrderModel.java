/*
 * Plain holder for five order fields, with getters and setters that copy values straight through
 * without checks.
 */
package ch.dornevik.xmobile.module.order.models;

public class DocumentScannerOrderModel {

    /**
     * The String fields have no initial value and stay null until set, while auftragsNr starts at
     * 0.
     */
    private String kennzeichen;
    private int auftragsNr;
    private String baustellenBez;
    private String suchname;
    private String nameVorname;

    public String getKennzeichen() {
        return kennzeichen;
    }

    public void setKennzeichen(String kennzeichen) {
        this.kennzeichen = kennzeichen;
    }

    public int getAuftragsNr() {
        return auftragsNr;
    }

    public void setAuftragsNr(int auftragsNr) {
        this.auftragsNr = auftragsNr;
    }

    public String getBaustellenBez() {
        return baustellenBez;
    }

    public void setBaustellenBez(String baustellenBez) {
        this.baustellenBez = baustellenBez;
    }

    public String getSuchname() {
        return suchname;
    }

    public void setSuchname(String suchname) {
        this.suchname = suchname;
    }

    public String getNameVorname() {
        return nameVorname;
    }

    public void setNameVorname(String nameVorname) {
        this.nameVorname = nameVorname;
    }

    @Override
    public String toString() {

        // Only the order number is shown, e.g. auftragsNr 4711 gives "4711", so anything that
        // displays this object through toString shows none of the other fields.
        return String.valueOf(getAuftragsNr());
    }
}
