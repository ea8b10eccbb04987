/*
 * Records a login as a vehicle number, a driver number and a timestamp under its own id, each
 * reached only through its getter and setter.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class LoginModel {
    private long id;
    private int vehicleNr;
    private int driverNr;
    private long timestamp;

    /**
     * All three values start at 0; id is not touched here and so also stays 0 until setId is
     * called.
     */
    public LoginModel() {

        vehicleNr = 0;
        driverNr = 0;
        timestamp = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVehicleNr() {
        return vehicleNr;
    }

    public void setVehicleNr(int vehicleNr) {
        this.vehicleNr = vehicleNr;
    }

    public int getDriverNr() {
        return driverNr;
    }

    public void setDriverNr(int driverNr) {
        this.driverNr = driverNr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
