package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvolin.mprepubreader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opening the app: the privacy dialog, then the screen the app's own code chooses. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // the app's init() installs the crash reporter as the default handler; later tests keep the JVM's
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    static Intent agreeAndWait(SplashActivity splash) throws InterruptedException {
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_enter).performClick();
        // the visitor login runs on a worker thread and answers on the main thread
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void agreeingToPrivacyGoesOnToTheScreenTheLoginAnswerChooses() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = agreeAndWait(splash);

        assertTrue(splash.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false));
        assertNotNull(next);
        // the visitor login through the API server stand-in succeeds, so the main screen follows
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingPrivacyLeavesTheAppWithoutConsent() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.privacy_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(privacy.isShowing());
        assertFalse(splash.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("isAgreePrivacy", false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
