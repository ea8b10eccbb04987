/*
 * Describes one attachment by a number, a name and a long size, with no id field of its own.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class ExpenseAttachmentModel {
    private int nr;
    private String name;
    private long size;

    public ExpenseAttachmentModel() {

        nr = 0;
        name = "";
        size = 0;
    }

    /**
     * Takes the three arguments as given; unlike the no-argument constructor, it does not put an
     * empty string in place of a null name.
     */
    public ExpenseAttachmentModel(int nr, String name, long size) {

        this.nr = nr;
        this.name = name;
        this.size = size;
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
