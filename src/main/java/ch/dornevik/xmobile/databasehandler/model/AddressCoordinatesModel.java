/*
 * Plain holder for the coordinates of one address: row id, address id, address type, longitude,
 * latitude and an isInterimNav value kept as an int. Setters store values without checks. The
 * constructor starts the type at UNDEFINED and the numbers at 0, leaving id at Java's default 0.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.general.enums.AddressType;

public class AddressCoordinatesModel {
    private long id;
    private int addressId;
    private AddressType type;
    // double, as ProtocolHandler sets both from Double.parseDouble. The table reads
    // them back as float.
    private double longitude;
    private double latitude;
    /**
     * Kept as an int rather than a boolean, so any int value can be stored, not only 0 and 1.
     */
    private int isInterimNav;

    public AddressCoordinatesModel() {

        addressId = 0;
        type = AddressType.UNDEFINED;
        longitude = 0;
        latitude = 0;
        isInterimNav = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public AddressType getType() {
        return type;
    }

    public void setType(AddressType type) {
        this.type = type;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getIsInterimNav() {
        return isInterimNav;
    }

    public void setIsInterimNav(int isInterimNav) {
        this.isInterimNav = isInterimNav;
    }
}
