/*
 * Holds an order's header data: its number, vehicle, person, date and time range, type and
 * DetailState, plus customer, load and unload address fields. Every field starts with a non-null
 * default: 0 for numbers, an empty string for text and DetailState.UNDEFINED for the state. A
 * fresh instance can therefore be read before any setter runs. Getters and setters pass values
 * straight through with no checks.
 */
package ch.dornevik.xmobile.module.order.models;

import ch.dornevik.xmobile.module.order.enums.DetailState;

public class OrderHeaderModel {

    // Order Table
    private int nr = 0;
    /**
     * The numeric ids default to 0, so a 0 cannot be told apart from a value that was never set.
     */
    private int vehicleNr = 0;
    private int personNr = 0;
    /**
     * date, timeFrom and timeTo are longs that stay 0 until set; no unit or conversion is applied
     * here.
     */
    private long date = 0;
    private long timeFrom = 0;
    private long timeTo = 0;
    private String type = "";
    /**
     * state holds a DetailState, not an OrderState, so getState and setState take and return that
     * type.
     */
    private DetailState state = DetailState.UNDEFINED;

    // Customer
    private int customerNr = 0;
    /**
     * The customer has street, zip and city but no country field, while the load and unload groups
     * below each carry a country.
     */
    private String customerNameForename = "";
    private String customerStreet = "";
    /**
     * Zip codes are kept as text, so any leading zeros in a value that is set stay as they are.
     */
    private String customerZip = "";
    private String customerCity = "";

    // Load
    private String loadName1 = "";
    private String loadName2 = "";
    private String loadStreet = "";
    private String loadZip = "";
    private String loadCity = "";
    private String loadCountry = "";

    // Unload
    private String unloadName1 = "";
    private String unloadName2 = "";
    private String unloadStreet = "";
    private String unloadZip = "";
    private String unloadCity = "";
    private String unloadCountry = "";

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getVehicleNr() {
        return vehicleNr;
    }

    public void setVehicleNr(int vehicleNr) {
        this.vehicleNr = vehicleNr;
    }

    public int getPersonNr() {
        return personNr;
    }

    public void setPersonNr(int personNr) {
        this.personNr = personNr;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(long timeTo) {
        this.timeTo = timeTo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DetailState getState() {
        return state;
    }

    /**
     * Passing null replaces the non-null default, and getState then returns null.
     */
    public void setState(DetailState state) {
        this.state = state;
    }

    public int getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(int customerNr) {
        this.customerNr = customerNr;
    }

    public String getCustomerNameForename() {
        return customerNameForename;
    }

    public void setCustomerNameForename(String customerNameForename) {
        this.customerNameForename = customerNameForename;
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

    /**
     * loadName1 and loadName2 are two separate name fields of the load group, each defaulting to
     * an empty string; the unload group mirrors them.
     */
    public String getLoadName1() {
        return loadName1;
    }

    public void setLoadName1(String loadName1) {
        this.loadName1 = loadName1;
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

    public String getUnloadName1() {
        return unloadName1;
    }

    public void setUnloadName1(String unloadName1) {
        this.unloadName1 = unloadName1;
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

    /**
     * Returns the field itself; the empty-string default stands until setUnloadCountry is called.
     */
    public String getUnloadCountry() {
        return unloadCountry;
    }

    public void setUnloadCountry(String unloadCountry) {
        this.unloadCountry = unloadCountry;
    }
}
