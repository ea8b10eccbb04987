/*
 * Holds one station state record as a mutable bean: a station id, a StationState, a long timestamp
 * and a sent flag, each read and written through a getter and setter that do no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.dispo.enums.StationState;

public class DispoStationStateModel {
    private long id;
    private int stationId;
    private StationState state;
    private long timestamp;
    private boolean sent;

    /**
     * Every field except id gets a neutral start: station 0, state UNDEFINED, timestamp 0 and sent
     * false; id keeps Java's default 0 until setId is called.
     */
    public DispoStationStateModel() {

        stationId = 0;
        state = StationState.UNDEFINED;
        timestamp = 0;
        sent = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public StationState getState() {
        return state;
    }

    /**
     * Stores the argument as given, so passing null replaces the UNDEFINED default with null.
     */
    public void setState(StationState state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
