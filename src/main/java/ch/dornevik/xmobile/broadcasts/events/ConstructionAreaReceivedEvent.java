/*
 * Event that carries one customer number, which is set only in the constructor and read back
 * through its getter.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class ConstructionAreaReceivedEvent {
    private int customerNr;

    public ConstructionAreaReceivedEvent(int customerNr) {
        this.customerNr = customerNr;
    }

    public int getCustomerNr() {
        return this.customerNr;
    }
}
