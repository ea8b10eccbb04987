/*
 * Mutable holder for a person: a number, a search name, a forename and a last name, a password
 * string and an expenses flag. Every string starts empty rather than null, so a fresh object needs
 * no null check, but the setters accept null.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class PersonModel {
    /**
     * id stays 0 until setId is called.
     */
    private long id;
    private int nr;
    private String searchname;
    private String forename;
    private String lastname;
    /**
     * The value is stored and returned exactly as given, and the class applies no change to it.
     */
    private String password;
    private boolean expenses;

    public PersonModel() {

        nr = 0;
        searchname = "";
        forename = "";
        lastname = "";
        password = "";
        expenses = false;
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

    public String getSearchname() {
        return searchname;
    }

    public void setSearchname(String searchname) {
        this.searchname = searchname;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isExpenses() {
        return expenses;
    }

    public void setExpenses(boolean expenses) {
        this.expenses = expenses;
    }
}
