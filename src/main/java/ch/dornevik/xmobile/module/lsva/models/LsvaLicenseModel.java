/*
 * Holds a number, an IMEI string and a description. There are only setters, so the values cannot
 * be read back through this class.
 */
package ch.dornevik.xmobile.module.lsva.models;

public class LsvaLicenseModel {

    private int nr = 0;
    private String imei = "";
    private String description = "";

    public void setNr(int nr) {
        this.nr = nr;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
