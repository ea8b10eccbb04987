/*
 * Event with no payload; its type alone tells listeners that expenses changed.
 */
package ch.dornevik.xmobile.broadcasts.events;

public class ExpensesChangedEvent {
    public ExpensesChangedEvent() {

    }
}
