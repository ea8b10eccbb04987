/*
 * A result code that is either OK (0) or ERROR (-1). getRDLResult turns every code other than 0
 * into ERROR, so 5, for example, reads as a failure.
 */
package ch.dornevik.xmobile.module.remotedownload.enums;

public enum RDLResult {

    ERROR(-1),
    OK(0);

    private int value;

    private RDLResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static RDLResult getRDLResult(int value) {
        for (RDLResult i : values()) {
            if(i.value == value) {
                return i;
            }
        }
        return ERROR;
    }
}
