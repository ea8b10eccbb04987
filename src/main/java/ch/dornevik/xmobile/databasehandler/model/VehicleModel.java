/*
 * Mutable holder for a vehicle: a number, a title, a license plate, a trailer flag and an order
 * variant number, with id left at 0 until setId is called.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class VehicleModel {
    private long id;
    private int nr;
    private String title;
    private String licensePlate;
    private boolean trailer;
    /**
     * Stored as a plain int, not as an OrderVariantModel, so this class does not check that a
     * variant with that number exists; it starts at 0.
     */
    private int orderVariantNumber;

    public VehicleModel() {

        nr = 0;
        title = "";
        licensePlate = "";
        trailer = false;
        orderVariantNumber = 0;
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

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public boolean isTrailer() {
        return trailer;
    }

    public void setTrailer(boolean trailer) {
        this.trailer = trailer;
    }

    public int getOrderVariantNumber() {
        return orderVariantNumber;
    }

    public void setOrderVariantNumber(int orderVariantNumber) {
        this.orderVariantNumber = orderVariantNumber;
    }
}
