/*
 * Describes one tour as a mutable bean: tour id and number, a name, two long times, the driver and
 * the trailer each as both a number and a text, a TourState and a read flag. Callers fill it
 * through setters, and nothing here links driverNr to driver or trailerNr to trailer, so keeping
 * each pair consistent is left to the code that sets them.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.dispo.enums.TourState;

public class DispoTourModel {
    private long id;
    private int tourId;
    private int nr;
    private String name;
    private long time;
    private long unloadtime;
    private int driverNr;
    private String driver;
    private int trailerNr;
    private String trailer;
    private TourState state;
    private boolean read;

    /**
     * Every field except id gets a neutral default: numbers 0, strings empty, state UNDEFINED,
     * read false; id keeps Java's default 0.
     */
    public DispoTourModel() {

        tourId = 0;
        nr = 0;
        name = "";
        time = 0;
        unloadtime = 0;
        driverNr = 0;
        driver = "";
        trailerNr = 0;
        trailer = "";
        state = TourState.UNDEFINED;
        read = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTourId() {
        return tourId;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUnloadtime() {
        return unloadtime;
    }

    public void setUnloadtime(long unloadtime) {
        this.unloadtime = unloadtime;
    }

    public int getDriverNr() {
        return driverNr;
    }

    public void setDriverNr(int driverNr) {
        this.driverNr = driverNr;
    }

    public String getDriver() {
        return driver;
    }

    /**
     * Stored as given with no null or length check; passing null makes getDriver return null
     * instead of the empty default.
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    public int getTrailerNr() {
        return trailerNr;
    }

    public void setTrailerNr(int trailerNr) {
        this.trailerNr = trailerNr;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public TourState getState() {
        return state;
    }

    public void setState(TourState state) {
        this.state = state;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Only changes the flag in this object; nothing in the class stores or reports the change
     * elsewhere.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
