/*
 * Holds one numbered address entry with a number, a description, two name lines, street, zip, city
 * and country, each behind a getter and setter that do no checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class DumpModel {
    private long id;
    /**
     * nr is a separate field from id; nothing here keeps the two in step.
     */
    private int nr;
    private String description;
    private String name1;
    private String name2;
    private String street;
    private String zip;
    private String city;
    private String country;

    /**
     * Sets nr to 0 and every string field to the empty string, so the getters return non-null
     * values until a setter receives null; id keeps Java's default 0.
     */
    public DumpModel() {

        nr = 0;
        description = "";
        name1 = "";
        name2 = "";
        street = "";
        zip = "";
        city = "";
        country = "";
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    /**
     * zip is held as a String, so leading zeros and letters are kept as entered, for example
     * "0123" stays "0123"; no format is checked.
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
