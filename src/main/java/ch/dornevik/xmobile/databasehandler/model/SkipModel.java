/*
 * Mutable holder for a skip: a server id, a number kept as text, a name, a SkipType, a
 * massenmuldeId and a total stock. Each field starts at zero, empty or UNDEFINED, and the setters
 * store values without checks.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.order.enums.SkipType;

public class SkipModel {
    /**
     * id is a long kept apart from the int serverId; both are 0 on a fresh object and nothing
     * keeps them in step.
     */
    private long id;
    private int serverId;
    /**
     * nr is a String, not an int like the numbers in the other holders, so it keeps leading zeros
     * or letters as given.
     */
    private String nr;
    private String name;
    private SkipType skipType;
    private int massenmuldeId;
    private int totalStock;

    public SkipModel() {

        serverId = 0;
        nr = "";
        name = "";
        skipType = SkipType.UNDEFINED;
        massenmuldeId = 0;
        totalStock = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SkipType getSkipType() {
        return skipType;
    }

    public void setSkipType(SkipType skipType) {
        this.skipType = skipType;
    }

    public int getMassenmuldeId() {
        return massenmuldeId;
    }

    public void setMassenmuldeId(int massenmuldeId) {
        this.massenmuldeId = massenmuldeId;
    }

    public int getTotalStock() {
        return totalStock;
    }

    public void setTotalStock(int totalStock) {
        this.totalStock = totalStock;
    }
}
