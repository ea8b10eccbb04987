/*
 * Activities of a remote-download session. RemotedownloadHelper treats every value except IDLE as
 * running.
 */
package ch.dornevik.xmobile.module.remotedownload.enums;

public enum RDLState {

    IDLE,
    DOWNLOAD,
    UPLOAD,
    PING,
    REQUEST_DRIVER,
    REQUEST_VIN,
    REQUEST_VRN,
    CHECK_CAN2_SETTINGS

}
