/*
 * Collects the data for adding an order in one mutable object. It holds header values (mandator,
 * variant, vehicle, trailer, person, date, time range, contact and note), the customer and
 * construction area, and a load address and an unload address, each with its own AddressOrigin. It
 * also holds dump and material type numbers, a material flag, and two child lists of
 * OrderEffortModel and OrderSkipModel. The constructor gives every field except id a neutral value
 * with no null strings, enums or lists. The child lists are handed out and replaced by reference,
 * so callers can fill them directly through the getters.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.order.enums.AddressOrigin;

import java.util.ArrayList;
import java.util.List;

public class OrderAddModel {
    /**
     * Stays 0 after construction because the constructor does not set it; setId is the only way to
     * assign it.
     */
    private long id;
    private int mandatorNr;
    private int orderVariantNr;
    private int vehicleNr;
    private int trailerNr;
    private int personNr;
    /**
     * date, timeFrom and timeTo are separate long values; nothing here checks that timeFrom comes
     * before timeTo or that either relates to date.
     */
    private long date;
    private long timeFrom;
    private long timeTo;
    private String contactName;
    private String contactPhone;
    private String note;
    private boolean sendToDevice;
    private boolean proMobileCard;

    /**
     * From here on, the fields describe where the order goes: customerNr and constructionAreaId,
     * then two parallel blocks of nine fields each, one for the load side and one for the unload
     * side.
     */
    private int customerNr;
    private int constructionAreaId;
    /**
     * Paired with unloadAddressOrigin. Both start as AddressOrigin.UNDEFINED, so a caller can
     * compare against UNDEFINED rather than test for null to see whether an origin was set.
     */
    private AddressOrigin loadAddressOrigin;
    private int loadNr;
    private String loadName;
    private String loadName2;
    private String loadStreet;
    private String loadZip;
    private String loadCity;
    private String loadCountry;
    /**
     * Stored as a String next to the numeric loadNr; the class keeps the two independent and never
     * derives one from the other.
     */
    private String loadAddressNrOriginCode;
    private AddressOrigin unloadAddressOrigin;
    private int unloadNr;
    private String unloadName;
    private String unloadName2;
    private String unloadStreet;
    private String unloadZip;
    private String unloadCity;
    private String unloadCountry;
    private String unloadAddressNrOriginCode;

    /**
     * dumpNr, materialTypeNr and materialOnCustomer sit at order level here. OrderEffortModel
     * carries its own dumpNr, materialNr and materialOnCustomer for each effort, and nothing in
     * this class copies values between the two.
     */
    private int dumpNr;
    private int materialTypeNr;
    private boolean materialOnCustomer;

    /**
     * Both lists are created empty in the constructor, so an order with no efforts or skips still
     * returns a usable list. A setter may later replace either list, including with null.
     */
    private List<OrderEffortModel> orderEfforts;
    private List<OrderSkipModel> orderSkips;

    /**
     * Each field is set explicitly to 0, false, an empty string, UNDEFINED or a new empty list.
     * Because of this, each instance owns its lists, and two orders built this way never share
     * child entries.
     */
    public OrderAddModel() {

        mandatorNr = 0;
        orderVariantNr = 0;
        vehicleNr = 0;
        trailerNr = 0;
        personNr = 0;
        date = 0;
        timeFrom = 0;
        timeTo = 0;
        contactName = "";
        contactPhone = "";
        note = "";
        sendToDevice = false;
        proMobileCard = false;

        customerNr = 0;
        constructionAreaId = 0;
        loadAddressOrigin = AddressOrigin.UNDEFINED;
        loadNr = 0;
        loadName = "";
        loadName2 = "";
        loadStreet = "";
        loadZip = "";
        loadCity = "";
        loadCountry = "";
        loadAddressNrOriginCode = "";
        unloadAddressOrigin = AddressOrigin.UNDEFINED;
        unloadNr = 0;
        unloadName = "";
        unloadName2 = "";
        unloadStreet = "";
        unloadZip = "";
        unloadCity = "";
        unloadCountry = "";
        unloadAddressNrOriginCode = "";

        dumpNr = 0;
        materialTypeNr = 0;
        materialOnCustomer = false;
        orderEfforts = new ArrayList<>();
        orderSkips = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMandatorNr() {
        return mandatorNr;
    }

    public void setMandatorNr(int mandatorNr) {
        this.mandatorNr = mandatorNr;
    }

    public int getOrderVariantNr() {
        return orderVariantNr;
    }

    public void setOrderVariantNr(int orderVariantNr) {
        this.orderVariantNr = orderVariantNr;
    }

    public int getVehicleNr() {
        return vehicleNr;
    }

    public void setVehicleNr(int vehicleNr) {
        this.vehicleNr = vehicleNr;
    }

    public int getTrailerNr() {
        return trailerNr;
    }

    public void setTrailerNr(int trailerNr) {
        this.trailerNr = trailerNr;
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSendToDevice() {
        return sendToDevice;
    }

    public void setSendToDevice(boolean sendToDevice) {
        this.sendToDevice = sendToDevice;
    }

    public boolean isProMobileCard() {
        return proMobileCard;
    }

    public void setProMobileCard(boolean proMobileCard) {
        this.proMobileCard = proMobileCard;
    }

    public int getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(int customerNr) {
        this.customerNr = customerNr;
    }

    public int getConstructionAreaId() {
        return constructionAreaId;
    }

    public void setConstructionAreaId(int constructionAreaId) {
        this.constructionAreaId = constructionAreaId;
    }

    public AddressOrigin getLoadAddressOrigin() {
        return loadAddressOrigin;
    }

    public void setLoadAddressOrigin(AddressOrigin loadAddressOrigin) {
        this.loadAddressOrigin = loadAddressOrigin;
    }

    public int getLoadNr() {
        return loadNr;
    }

    public void setLoadNr(int loadNr) {
        this.loadNr = loadNr;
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

    public String getLoadAddressNrOriginCode() {
        return loadAddressNrOriginCode;
    }

    public void setLoadAddressNrOriginCode(String loadAddressNrOriginCode) {
        this.loadAddressNrOriginCode = loadAddressNrOriginCode;
    }

    public AddressOrigin getUnloadAddressOrigin() {
        return unloadAddressOrigin;
    }

    public void setUnloadAddressOrigin(AddressOrigin unloadAddressOrigin) {
        this.unloadAddressOrigin = unloadAddressOrigin;
    }

    public int getUnloadNr() {
        return unloadNr;
    }

    public void setUnloadNr(int unloadNr) {
        this.unloadNr = unloadNr;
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

    public String getUnloadAddressNrOriginCode() {
        return unloadAddressNrOriginCode;
    }

    public void setUnloadAddressNrOriginCode(String unloadAddressNrOriginCode) {
        this.unloadAddressNrOriginCode = unloadAddressNrOriginCode;
    }

    public int getDumpNr() {
        return dumpNr;
    }

    public void setDumpNr(int dumpNr) {
        this.dumpNr = dumpNr;
    }

    public int getMaterialTypeNr() {
        return materialTypeNr;
    }

    public void setMaterialTypeNr(int materialTypeNr) {
        this.materialTypeNr = materialTypeNr;
    }

    public boolean isMaterialOnCustomer() {
        return materialOnCustomer;
    }

    public void setMaterialOnCustomer(boolean materialOnCustomer) {
        this.materialOnCustomer = materialOnCustomer;
    }

    /**
     * Returns the stored list itself, so adding to the returned list changes this order's efforts
     * directly.
     */
    public List<OrderEffortModel> getOrderEfforts() {
        return orderEfforts;
    }

    /**
     * Replaces the list by reference, so later changes to the caller's list show up here; passing
     * null makes getOrderEfforts return null.
     */
    public void setOrderEfforts(List<OrderEffortModel> orderEfforts) {
        this.orderEfforts = orderEfforts;
    }

    /**
     * Like getOrderEfforts, hands out the stored list itself rather than a copy.
     */
    public List<OrderSkipModel> getOrderSkips() {
        return orderSkips;
    }

    public void setOrderSkips(List<OrderSkipModel> orderSkips) {
        this.orderSkips = orderSkips;
    }
}
