/*
 * Holds one expense type as a number, a name and a float valuation, each with a getter and setter
 * that do no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class ExpenseTypeModel {
    private long id;
    private int nr;
    private String name;
    private float valuation;

    /**
     * Starts nr and valuation at 0 and name as an empty string; id keeps Java's default 0 until
     * setId is called.
     */
    public ExpenseTypeModel() {

        nr = 0;
        name = "";
        valuation = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValuation() {
        return valuation;
    }

    public void setValuation(float valuation) {
        this.valuation = valuation;
    }
}
