/*
 * Holds a number and two name strings, name and name1, behind getters and setters that do no
 * checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class MandatorModel {
    private long id;
    private int nr;
    private String name;
    private String name1;

    /**
     * Sets nr to 0 and both names to the empty string; id keeps Java's default 0.
     */
    public MandatorModel() {

        nr = 0;
        name = "";
        name1 = "";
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

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }
}
