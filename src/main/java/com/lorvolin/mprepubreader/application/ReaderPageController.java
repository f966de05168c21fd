package com.lorvolin.mprepubreader.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps MPREpubReader's current activity up to date, so dialogs started from the application
 * (getTopActivity) get the activity in front.
 */
final class ReaderPageController implements Application.ActivityLifecycleCallbacks {
    private final MPREpubReader application;

    ReaderPageController(Context context) {
        this.application = (MPREpubReader) context;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        application.setCurrentActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity still recorded is cleared; another one may already be in front.
        if (application.getCurrentActivity() == activity) {
            application.setCurrentActivity(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
