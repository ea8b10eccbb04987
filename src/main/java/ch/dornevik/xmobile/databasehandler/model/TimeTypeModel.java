/*
 * Mutable holder for a time type: a number, a name and five flags for work, pause, vacation,
 * compensation and absence. All five flags start false and are set one at a time.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class TimeTypeModel {
    /**
     * id stays 0 until setId is called, and the constructor sets every other field.
     */
    private long id;
    private int nr;
    private String name;
    /**
     * The five flags are independent booleans and nothing here makes them exclusive, so a type may
     * have several of them set or none, and readers must handle both cases.
     */
    private boolean work;
    private boolean pause;
    private boolean vacation;
    private boolean compensation;
    private boolean absence;

    public TimeTypeModel() {

        nr = 0;
        name = "";
        work = false;
        pause = false;
        vacation = false;
        compensation = false;
        absence = false;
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

    public boolean isWork() {
        return work;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isVacation() {
        return vacation;
    }

    public void setVacation(boolean vacation) {
        this.vacation = vacation;
    }

    public boolean isCompensation() {
        return compensation;
    }

    public void setCompensation(boolean compensation) {
        this.compensation = compensation;
    }

    public boolean isAbsence() {
        return absence;
    }

    public void setAbsence(boolean absence) {
        this.absence = absence;
    }
}
