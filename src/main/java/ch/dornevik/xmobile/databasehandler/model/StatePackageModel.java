/*
 * Mutable holder for a state entry: a package type, a state and an additional info value as raw
 * ints, plus a timestamp.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class StatePackageModel {
    private long id;
    /**
     * These three ints are plain numbers with no enum behind them here, so their meaning lies with
     * the code that sets and reads them; all three start at 0.
     */
    private int packageType;
    private int state;
    private int additionalInfo;
    private long timestamp;

    public StatePackageModel() {

        packageType = 0;
        state = 0;
        additionalInfo = 0;
        timestamp = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(int additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
