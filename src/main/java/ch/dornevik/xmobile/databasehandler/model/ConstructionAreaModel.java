/*
 * Plain holder for one construction area: row id, server id, its number as text, name, address
 * parts, customer number and excavation status. Each field has a getter and a setter that store
 * values without checks. The constructor starts every field but id at 0, an empty string or
 * NICHT_VORHANDEN, so a fresh instance has no null field until a setter passes one.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.weighing.enums.ExcavationStatus;

public class ConstructionAreaModel {
    private long id;
    /**
     * serverId is kept apart from the row id in id; both start at 0.
     */
    private int serverId;
    /**
     * nr is a String here, unlike the int nr of the other models in this package, so leading zeros
     * or letters are kept as given.
     */
    private String nr;
    private String name;
    private String street;
    private String zip;
    private String city;
    private String country;
    private int customerNr;
    private ExcavationStatus excavationStatus;

    public ConstructionAreaModel() {

        serverId = 0;
        nr = "";
        name = "";
        street = "";
        zip = "";
        city = "";
        country = "";
        customerNr = 0;
        // The table keeps no excavation status. NICHT_VORHANDEN ("0") is also what
        // JsonConstructionAreasProtocol takes when the server sends none.
        excavationStatus = ExcavationStatus.NICHT_VORHANDEN;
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

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(int customerNr) {
        this.customerNr = customerNr;
    }

    public ExcavationStatus getExcavationStatus() {
        return excavationStatus;
    }

    public void setExcavationStatus(ExcavationStatus excavationStatus) {
        this.excavationStatus = excavationStatus;
    }
}
