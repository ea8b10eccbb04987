/*
 * Carries a device id and a server log string; with no explicit constructor, deviceId starts at 0
 * and serverLog at null until the setters run.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class LoggingServerModel {
    private int deviceId;
    private String serverLog;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getServerLog() {
        return serverLog;
    }

    public void setServerLog(String serverLog) {
        this.serverLog = serverLog;
    }
}
