/*
 * Detail states of a remote-download session, each tied to an integer code so that getValue and
 * getRDLDetailState can convert between constant and number.
 */
package ch.dornevik.xmobile.module.remotedownload.enums;

public enum RDLDetailState {

    /**
     * Positive codes are progress steps and events.
     */
    AUTHENTICATING(1),
    AUTHENTICATION_COMPLETE(2),
    DOWNLOADING_DDI_FIRMWARE(3),
    DDI_FIRMWARE_UPDATING(4),
    DDI_FIRMWARE_UPDATE_COMPLETE(5),
    UPGRADE_PROMPT(6),
    INCREMENT_PROG_BAR(7),
    SET_PROG_BAR_MAX_SIZE(8),
    CANCEL_DOWNLOAD_IN_PROG(9),
    DOWNLOAD_INIT(10),
    DOWNLOADING(11),
    DOWNLOAD_COMPLETE(12),
    UPLOAD_INIT(13),
    UPLOADING(14),
    UPLOAD_COMPLETE(15),
    INCOMING_PHONE_CALL(16),
    NORMAL_SCREEN(17),
    BT_INIT(18),
    BT_CONNECTING(19),
    BT_CONNECTED(20),
    DIGIDOWNT_INIT(21),
    DIGIDOWNT_CONNECTED(22),
    IDLE(23),
    CHECK_INTERNET_CONNECTION(24),
    INTERNET_CONNECTED(25),
    PING_RESPONSE(26),
    /**
     * No constant has code 27.
     */
    PING_DRIVER_RESPONSE(28),
    PING_VIN_RESPONSE(29),
    PING_VRN_RESPONSE(30),
    PING_CAN2_SETTINGS_RESPONSE(31),

    /**
     * Zero is OK and negative codes are failures. UNDEFINED (-1) is also the lookup fallback.
     */
    OK(0),
    UNDEFINED(-1),
    AUTHENTICATION_FAILURE(-2),
    RE_SEND_ERROR(-3),
    UPLOAD_ERROR(-4),
    FATAL_ERROR(-5),
    BT_CONNECTION_FAILED(-6),
    BT_NO_ADAPTER(-7),
    BT_CONNECTION_LOST(-8),
    NO_INTERNET_CONNECTION(-9),
    INVALID_MAC_ADDR(-10),
    DDI_FIRMWARE_UPDATE_FAILED(-11);


    private int value;

    private RDLDetailState(int value) {
        this.value = value;
    }


    public int getValue() {
        return this.value;
    }
    
    /**
     * Scans every constant in turn. An unknown code such as 27 or 99 gives UNDEFINED, the same
     * result as code -1, so the two cannot be told apart after the lookup.
     */
    public static RDLDetailState getRDLDetailState(int value) {
        for (RDLDetailState i : values()) {
            if (i.value == value) {
                return i;
            }
        }

        return UNDEFINED;
    }
    
    
}
