/*
 * Mutable holder for a project: a number, a name and a finished flag, with id left at 0 until
 * setId is called.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class ProjectModel {
    private long id;
    private int nr;
    private String name;
    /**
     * Starts false, and nothing here derives it from other fields, so it changes only through
     * setFinished.
     */
    private boolean finished;

    public ProjectModel() {

        nr = 0;
        name = "";
        finished = false;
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

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
