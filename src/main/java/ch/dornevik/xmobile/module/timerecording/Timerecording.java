/*
 * Static helpers that read time-recording options from Settings and turn a TimeType into its
 * localized display label.
 */
package ch.dornevik.xmobile.module.timerecording;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.module.timerecording.enums.Edition;
import ch.dornevik.xmobile.module.timerecording.enums.TimeType;
import ch.dornevik.xmobile.transfer.Settings;

public class Timerecording {


    public static Edition getVersion(Context context) {
        return Settings.getTimerecordingVersion(context);
    }

    /**
     * Projects are used only in the ADVANCED edition, and only when the project setting is on.
     */
    public static boolean isWithProject(Context context) {
        return getVersion(context) == Edition.ADVANCED && Settings.isTimerecordingWithProject(context);
    }

    /**
     * Reads only the mandatory flag and does not check isWithProject.
     */
    public static boolean isProjectMandatory(Context context) {
        return Settings.isTimerecordingWithProjectMandatory(context);
    }

    public static String getName(Context context, TimeType timeType) {
        switch(timeType) {
            case COME:
                return context.getString(R.string.come);
            case GO:
                return context.getString(R.string.go);
            case PROJECTCHANGE:
                return context.getString(R.string.projectchange);
            // Any other TimeType, such as UNDEFINED, gets an empty label.
            default:
                return "";
        }
    }

    /**
     * A person is valid when a fixed login driver number above zero is set, or when multi-person
     * recording is on.
     */
    public static boolean isPersonValid(Context context) {
        return Settings.getLoginDriverFix(context) > 0 || Settings.isTimerecordingWithMultiPerson(context);
    }
}
