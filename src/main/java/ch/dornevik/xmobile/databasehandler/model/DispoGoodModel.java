/*
 * Plain holder for one dispo good: row id, dispoOrderServerId, mark, count, packaging,
 * description, weight, volume and load meters. Getters and setters pass values through without
 * checks. The constructor starts the numbers at 0 and the texts empty, leaving id at Java's
 * default 0.
 */
package ch.dornevik.xmobile.databasehandler.model;

public class DispoGoodModel {
    private long id;
    /**
     * Held as a plain int; no order object is referenced here.
     */
    private int dispoOrderServerId;
    private String mark;
    /**
     * count is a whole number, unlike the float weight, volume and load meters below.
     */
    private int count;
    private String packaging;
    private String description;
    /**
     * As floats these keep about seven significant digits; 16777217 would be stored as 16777216.
     */
    private float weight;
    private float volume;
    private float loadMeters;

    public DispoGoodModel() {

        dispoOrderServerId = 0;
        mark = "";
        count = 0;
        packaging = "";
        description = "";
        weight = 0;
        volume = 0;
        loadMeters = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDispoOrderServerId() {
        return dispoOrderServerId;
    }

    public void setDispoOrderServerId(int dispoOrderServerId) {
        this.dispoOrderServerId = dispoOrderServerId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getLoadMeters() {
        return loadMeters;
    }

    public void setLoadMeters(float loadMeters) {
        this.loadMeters = loadMeters;
    }
}
