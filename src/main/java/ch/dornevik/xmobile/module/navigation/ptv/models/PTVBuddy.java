/*
 * Holds a name and an X and a Y position, all stored as strings that start empty. The positions
 * are kept as text, so no number format is checked here.
 */
package ch.dornevik.xmobile.module.navigation.ptv.models;

public class PTVBuddy {

    private String name = "";
    private String posX = "";
    private String posY = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosX() {
        return posX;
    }

    public void setPosX(String posX) {
        this.posX = posX;
    }

    public String getPosY() {
        return posY;
    }

    public void setPosY(String posY) {
        this.posY = posY;
    }
}
