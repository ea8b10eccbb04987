/*
 * Plain holder for one dispo order kept as flat fields: row id, server id, number, the customer's
 * number and address, a load and an unload address each with a phone, load and unload dates with
 * separate time texts, reference texts, and totals for weight, volume, loading meter and pallets.
 * Every getter and setter passes values through without checks. The constructor starts every field
 * but id at 0 or an empty string, so a fresh order has no null text until a setter passes one.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class DispoOrderModel {
    /**
     * id is never set in the constructor and stays at Java's default 0 until setId; serverId below
     * is a separate value that also starts at 0.
     */
    private long id;
    private int serverId;
    private int nr;
    /**
     * The customer's name and address are copied onto the order as text next to customerNr. No
     * CustomerModel is referenced, so these fields do not follow later changes to a customer.
     */
    private int customerNr;
    private String customerName;
    private String customerName2;
    private String customerStreet;
    private String customerZip;
    private String customerCity;
    private String customerCountry;
    /**
     * The load block has the same name, name2, street, zip, city and country shape as the customer
     * block, plus a phone; the unload block below repeats that shape.
     */
    private String loadName;
    private String loadName2;
    private String loadStreet;
    private String loadZip;
    private String loadCity;
    private String loadCountry;
    private String loadPhone;
    private String unloadName;
    private String unloadName2;
    private String unloadStreet;
    private String unloadZip;
    private String unloadCity;
    private String unloadCountry;
    private String unloadPhone;
    /**
     * Dates are longs and times are Strings in separate fields, so a time text is neither parsed
     * nor checked against its date here.
     */
    private long loadDate;
    private String loadTime;
    private long unloadDate;
    private String unloadTime;
    private String purchaser;
    private String note;
    private String additionalNote;
    private String dossier;
    private String travelNr;
    private String deliveryNoteNr;
    private String loadInfo;
    private String unloadInfo;
    /**
     * The totals are floats with about seven significant digits, so 16777217 would be stored as
     * 16777216; pallets is an int and holds whole counts only.
     */
    private float weight;
    private float volume;
    private float loadingMeter;
    private int pallets;

    /**
     * Assigns all 39 fields after id, so only id relies on Java's default value.
     */
    public DispoOrderModel() {

        serverId = 0;
        nr = 0;
        customerNr = 0;
        customerName = "";
        customerName2 = "";
        customerStreet = "";
        customerZip = "";
        customerCity = "";
        customerCountry = "";
        loadName = "";
        loadName2 = "";
        loadStreet = "";
        loadZip = "";
        loadCity = "";
        loadCountry = "";
        loadPhone = "";
        unloadName = "";
        unloadName2 = "";
        unloadStreet = "";
        unloadZip = "";
        unloadCity = "";
        unloadCountry = "";
        unloadPhone = "";
        // The dates start at 0 and the times empty; setting one of a pair never changes the other.
        loadDate = 0;
        loadTime = "";
        unloadDate = 0;
        unloadTime = "";
        purchaser = "";
        note = "";
        additionalNote = "";
        dossier = "";
        travelNr = "";
        deliveryNoteNr = "";
        loadInfo = "";
        unloadInfo = "";
        // The totals start at 0 as well, so an order given no totals reads as zero weight, volume,
        // loading meter and pallets.
        weight = 0;
        volume = 0;
        loadingMeter = 0;
        pallets = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Like every setter here it stores the value without checks, so a negative or 0 server id is
     * kept as given.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(int customerNr) {
        this.customerNr = customerNr;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerName2() {
        return customerName2;
    }

    public void setCustomerName2(String customerName2) {
        this.customerName2 = customerName2;
    }

    public String getCustomerStreet() {
        return customerStreet;
    }

    public void setCustomerStreet(String customerStreet) {
        this.customerStreet = customerStreet;
    }

    public String getCustomerZip() {
        return customerZip;
    }

    public void setCustomerZip(String customerZip) {
        this.customerZip = customerZip;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    public void setCustomerCity(String customerCity) {
        this.customerCity = customerCity;
    }

    public String getCustomerCountry() {
        return customerCountry;
    }

    public void setCustomerCountry(String customerCountry) {
        this.customerCountry = customerCountry;
    }

    public String getLoadName() {
        return loadName;
    }

    public void setLoadName(String loadName) {
        this.loadName = loadName;
    }

    public String getLoadName2() {
        return loadName2;
    }

    public void setLoadName2(String loadName2) {
        this.loadName2 = loadName2;
    }

    public String getLoadStreet() {
        return loadStreet;
    }

    public void setLoadStreet(String loadStreet) {
        this.loadStreet = loadStreet;
    }

    public String getLoadZip() {
        return loadZip;
    }

    public void setLoadZip(String loadZip) {
        this.loadZip = loadZip;
    }

    public String getLoadCity() {
        return loadCity;
    }

    public void setLoadCity(String loadCity) {
        this.loadCity = loadCity;
    }

    public String getLoadCountry() {
        return loadCountry;
    }

    public void setLoadCountry(String loadCountry) {
        this.loadCountry = loadCountry;
    }

    public String getLoadPhone() {
        return loadPhone;
    }

    public void setLoadPhone(String loadPhone) {
        this.loadPhone = loadPhone;
    }

    public String getUnloadName() {
        return unloadName;
    }

    public void setUnloadName(String unloadName) {
        this.unloadName = unloadName;
    }

    public String getUnloadName2() {
        return unloadName2;
    }

    public void setUnloadName2(String unloadName2) {
        this.unloadName2 = unloadName2;
    }

    public String getUnloadStreet() {
        return unloadStreet;
    }

    public void setUnloadStreet(String unloadStreet) {
        this.unloadStreet = unloadStreet;
    }

    public String getUnloadZip() {
        return unloadZip;
    }

    public void setUnloadZip(String unloadZip) {
        this.unloadZip = unloadZip;
    }

    public String getUnloadCity() {
        return unloadCity;
    }

    public void setUnloadCity(String unloadCity) {
        this.unloadCity = unloadCity;
    }

    public String getUnloadCountry() {
        return unloadCountry;
    }

    public void setUnloadCountry(String unloadCountry) {
        this.unloadCountry = unloadCountry;
    }

    public String getUnloadPhone() {
        return unloadPhone;
    }

    public void setUnloadPhone(String unloadPhone) {
        this.unloadPhone = unloadPhone;
    }

    public long getLoadDate() {
        return loadDate;
    }

    /**
     * Accepts any long and leaves loadTime untouched, so both must be set when the load moment
     * changes.
     */
    public void setLoadDate(long loadDate) {
        this.loadDate = loadDate;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public long getUnloadDate() {
        return unloadDate;
    }

    public void setUnloadDate(long unloadDate) {
        this.unloadDate = unloadDate;
    }

    public String getUnloadTime() {
        return unloadTime;
    }

    public void setUnloadTime(String unloadTime) {
        this.unloadTime = unloadTime;
    }

    public String getPurchaser() {
        return purchaser;
    }

    public void setPurchaser(String purchaser) {
        this.purchaser = purchaser;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAdditionalNote() {
        return additionalNote;
    }

    public void setAdditionalNote(String additionalNote) {
        this.additionalNote = additionalNote;
    }

    public String getDossier() {
        return dossier;
    }

    public void setDossier(String dossier) {
        this.dossier = dossier;
    }

    public String getTravelNr() {
        return travelNr;
    }

    public void setTravelNr(String travelNr) {
        this.travelNr = travelNr;
    }

    public String getDeliveryNoteNr() {
        return deliveryNoteNr;
    }

    public void setDeliveryNoteNr(String deliveryNoteNr) {
        this.deliveryNoteNr = deliveryNoteNr;
    }

    public String getLoadInfo() {
        return loadInfo;
    }

    public void setLoadInfo(String loadInfo) {
        this.loadInfo = loadInfo;
    }

    public String getUnloadInfo() {
        return unloadInfo;
    }

    public void setUnloadInfo(String unloadInfo) {
        this.unloadInfo = unloadInfo;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Stores the float as given, negative values and NaN included.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getLoadingMeter() {
        return loadingMeter;
    }

    public void setLoadingMeter(float loadingMeter) {
        this.loadingMeter = loadingMeter;
    }

    public int getPallets() {
        return pallets;
    }

    /**
     * Whole pallets only; a fractional count cannot be held.
     */
    public void setPallets(int pallets) {
        this.pallets = pallets;
    }
}
