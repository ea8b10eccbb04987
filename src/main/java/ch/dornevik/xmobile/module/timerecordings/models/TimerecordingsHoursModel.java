/*
 * Pairs one header with its list of child rows.
 */
package ch.dornevik.xmobile.module.timerecordings.models;

import java.util.ArrayList;
import java.util.List;

public class TimerecordingsHoursModel {

    private TimerecordingsHoursHeaderModel header;
    /**
     * Starts as an empty ArrayList, so getChilds does not return null unless setChilds stores
     * null.
     */
    private List<TimerecordingsHoursChildModel> childs = new ArrayList<>();

    public TimerecordingsHoursHeaderModel getHeader() {
        return header;
    }

    public void setHeader(TimerecordingsHoursHeaderModel header) {
        this.header = header;
    }

    /**
     * Returns the live list, so adding or removing through it changes this model.
     */
    public List<TimerecordingsHoursChildModel> getChilds() {
        return childs;
    }

    public void setChilds(List<TimerecordingsHoursChildModel> childs) {
        // Keeps the given list itself, not a copy.
        this.childs = childs;
    }
}
