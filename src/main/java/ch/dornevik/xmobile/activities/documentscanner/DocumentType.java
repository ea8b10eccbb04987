/*
 * Lists the document types a page can be captured as, each with an id that also serves as the
 * camera chooser's request code.
 */
package ch.dornevik.xmobile.activities.documentscanner;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public enum DocumentType {
    LIEFERSCHEIN(1001),
    RECHNUNG(1002),
    WAAGSCHEIN(1003),
    BILD(1004);

    public final int id;

    DocumentType(int id) {
        this.id = id;
    }

    public static DocumentType FromInteger(int id) {
        for (DocumentType entry : DocumentType.values()) {
            if (entry.id == id) {
                return entry;
            }
        }
        // An id that matches no entry throws InvalidParameterException.
        throw new InvalidParameterException();
    }

    public static ArrayList<Integer> getNumberedValues() {
        ArrayList<Integer> ret = new ArrayList<>();
        for (DocumentType entry : DocumentType.values()) {
            ret.add(entry.id);
        }
        // Returns a new list each call, with ids in declaration order: 1001 to 1004.
        return ret;
    }
}
