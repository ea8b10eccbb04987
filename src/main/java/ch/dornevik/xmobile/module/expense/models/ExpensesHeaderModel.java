/*
 * Holds one timestamp that is set in the constructor and read through getTimestamp.
 */
package ch.dornevik.xmobile.module.expense.models;

public class ExpensesHeaderModel {

    private long timestamp = 0;

    public ExpensesHeaderModel(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
