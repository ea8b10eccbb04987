// Stand-in for the FTDI D2xx driver: lists the attached USB serial chips and opens them. One device is
// always present (see FT_Device).
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {

    private static D2xxManager instance;

    public static class D2xxException extends Exception {
    }

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    public int createDeviceInfoList(Context context) {
        return 1;
    }

    public FT_Device openByIndex(Context context, int index) {
        return new FT_Device(index);
    }
}
