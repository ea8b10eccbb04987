/*
 * Holds one selectable entry with a short id and a bezeichnung text, plus a lookup by id over a
 * list. toString returns bezeichnung alone, so that text is what shows wherever the object is
 * printed.
 */
package ch.dornevik.xmobile.databasehandler.model;

import java.util.List;

public class OrderFolgeauftragModel {

    private short id;
    private String bezeichnung;

    public OrderFolgeauftragModel() {

    }

    public void setId(short id) {
        this.id = id;
    }

    public short getId() {
        return this.id;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public String getBezeichnung() {
        return this.bezeichnung;
    }

    /**
     * Walks the list in order and returns the first entry whose id equals the given short, or null
     * when none matches. It reads nothing from this instance, and a null list throws
     * NullPointerException.
     */
    public OrderFolgeauftragModel getElementById(List<OrderFolgeauftragModel> list, short id) {

        for (OrderFolgeauftragModel model : list) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Returns null when bezeichnung was never set, because the empty constructor leaves it
     * unassigned.
     */
    @Override
    public String toString() {

        return bezeichnung;
    }

}
