// Stand-in for Play services measurement (com.google.android.gms.measurement, not on Maven
// Central): the measurement handle, one per process; nothing is sent anywhere.
package com.google.android.gms.measurement;

import android.content.Context;

public class AppMeasurement {
    private static AppMeasurement instance;

    private AppMeasurement() {
    }

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) instance = new AppMeasurement();
        return instance;
    }
}
