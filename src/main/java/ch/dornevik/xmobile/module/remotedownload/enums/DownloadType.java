package ch.dornevik.xmobile.module.remotedownload.enums;

// The numbers are not in the source: they follow the order ALL_VU, LATEST_VU, CARD, LOG in which Remotedownload uses them.
public enum DownloadType {

    UNDEFINED(0),
    ALL_VU(1),
    LATEST_VU(2),
    CARD(3),
    LOG(4);

    private int value;

    private DownloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unknown values map to UNDEFINED rather than failing.
     */
    public static DownloadType getDownloadType(int value) {
        for (DownloadType i : values()) {
            if (i.value == value) {
                return i;
            }
        }
        return UNDEFINED;
    }
}
