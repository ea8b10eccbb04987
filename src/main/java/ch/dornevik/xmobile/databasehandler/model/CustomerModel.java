/*
 * Plain holder for one customer: row id, number, search name, two name lines and a postal address
 * of street, zip, city and country. Getters and setters pass values through without checks. The
 * constructor starts the number at 0 and every text at an empty string, leaving id at Java's
 * default 0, so a fresh instance has no null text until a setter passes one.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class CustomerModel {
    private long id;
    private int nr;
    private String searchname;
    private String name;
    private String name2;
    private String street;
    /**
     * zip is text, so leading zeros are kept.
     */
    private String zip;
    private String city;
    private String country;

    public CustomerModel() {

        nr = 0;
        searchname = "";
        name = "";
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

    public String getSearchname() {
        return searchname;
    }

    public void setSearchname(String searchname) {
        this.searchname = searchname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
