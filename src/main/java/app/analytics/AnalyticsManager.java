/*
 * Lazily builds one process-wide Analytics instance around the measurement service for the given
 * context. getInstance validates its arguments on every call, then uses double-checked locking so
 * that only the first caller creates the instance. When the supplied app is the default one,
 * DefaultCallback is subscribed once, through DirectExecutor, before the instance is created.
 * Later calls return that first instance whatever arguments they pass.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import checks.Checks;

import com.google.android.gms.measurement.AppMeasurement;

import core.CoreApp;

import events.EventSubscriber;

import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsManager implements Analytics {
    /**
     * Volatile so that a thread reading a non-null value outside the lock also sees the fully
     * built object.
     */
    private static volatile AnalyticsManager instance;

    private AnalyticsManager(AppMeasurement measurement) {
        Checks.checkNotNull(measurement);
        new ConcurrentHashMap<>();
    }

    public static Analytics getInstance(CoreApp firebaseApp, Context context, EventSubscriber subscriber) {
        Checks.checkNotNull(firebaseApp);
        Checks.checkNotNull(context);
        Checks.checkNotNull(subscriber);
        // Only non-nullness of the application context is checked here; the raw context is what is
        // handed on to the measurement service.
        Checks.checkNotNull(context.getApplicationContext());
        // First, unlocked check avoids taking the class lock once the instance exists.
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                // Rechecked under the lock because another thread may have created the instance
                // between the first check and acquiring the lock.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runs only on the first successful call, so a default app seen later
                        // never subscribes.
                        subscriber.subscribe(DirectExecutor.INSTANCE, DefaultCallback.INSTANCE);
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsManager(AppMeasurement.getInstance(context));
                }
            }
        }
        return instance;
    }
}
