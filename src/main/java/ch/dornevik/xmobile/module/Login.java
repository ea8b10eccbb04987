/*
 * Keeps login state in static fields shared across the whole process: the current vehicle number,
 * the vehicle number and time of the last login attempt, and the last result. The three constants
 * are the result codes, but setLastResult accepts any int and does not check it against them.
 */
package ch.dornevik.xmobile.module;

public class Login {
    public static final int LOGIN_DONE = 0;
    public static final int VEHICLE_INACTIVE = 1;
    public static final int VEHICLE_INVALID = 2;

    private static int VEHICLE_NR;

    public static int getVehicleNr() {
        return VEHICLE_NR;
    }

    public static void setVehicleNr(int vehicleNr) {
        VEHICLE_NR = vehicleNr;
    }


    private static int LAST_ATTEMPT_VEHICLE_NR;

    public static int getLastAttemptVehicleNr() {
        return LAST_ATTEMPT_VEHICLE_NR;
    }

    public static void setLastAttemptVehicleNr(int vehicleNr) {
        LAST_ATTEMPT_VEHICLE_NR = vehicleNr;
    }


    /**
     * The setter stores whatever long it is given, so the unit is set by the callers.
     */
    private static long LAST_LOGIN_ATTEMPT;

    public static long getLastLoginAttempt() {
        return LAST_LOGIN_ATTEMPT;
    }

    public static void setLastLoginAttempt(long time) {
        LAST_LOGIN_ATTEMPT = time;
    }


    private static int LAST_RESULT;

    public static int getLastResult() {
        return LAST_RESULT;
    }

    public static void setLastResult(int result) {
        LAST_RESULT = result;
    }
}
