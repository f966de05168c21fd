/*
 * Walks the app from launch to the first screen that stays open, printing each screen's visible
 * widgets. It builds the splash screen, accepts the privacy dialog and registers the background
 * upload service for binding. It then keeps building whichever activity the current one started,
 * until a screen starts nothing or does not finish. print walks each view tree recursively,
 * labelling fields, buttons, texts and clickable images.
 */
package com.lorvolin.mprepubreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.activity.SplashActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.service.BackUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on Robolectric as a user would (launcher, agree to the privacy dialog) and prints
 * the screen the user lands on. Not part of the test suite; run it with
 * {@code mvn -B test -Dtest=LandingScreen}.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingScreen {

    /**
     * The host's part of binding the chat service that the main screen binds: Robolectric hands
     * the bound connection the binder of the app's own service, as the system would.
     */
    public static void hostBackUploadService() {
        MPREpubReader app = MPREpubReader.getInstance();
        BackUploadService service = Robolectric.buildService(BackUploadService.class).create().get();
        // Registering the service's binder under its component name lets a later bindService from
        // the app connect to it, so start calls this before building the screens that follow the
        // privacy dialog.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackUploadService.class), service.onBind(null));
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("-- dialog: " + privacy.getClass().getName());
        print(privacy.getWindow().getDecorView(), "  ");
        privacy.findViewById(R.id.privacy_enter).performClick();
        System.out.println("-- tapped: " + ((TextView) privacy.findViewById(R.id.privacy_enter)).getText());
        hostBackUploadService();
        Intent next = null;
        while (true) {
            // Up to 200 rounds of idling with 50 ms pauses, about ten seconds, give the current
            // screen time to start another. If none is started, next stays null and the walk ends.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            if (next == null) {
                break;
            }
            // The started Intent names the next activity's class, and building that class from the
            // same Intent passes its extras along as a real launch would.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
            next = null;
            // A screen that is not finishing is where the user stays, so the walk stops there. One
            // that finishes itself lets the loop look for the activity it started.
            if (!screen.isFinishing()) {
                break;
            }
        }
        System.out.println("== landed on: " + screen.getClass().getName());
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with all their children, since isShown is false when
        // the view or any ancestor is not visible.
        if (!view.isShown()) {
            return;
        }
        // Only ids from the app's own resource package, whose top byte is 0x7f, are turned into
        // entry names. Framework and generated ids print as an empty name instead of failing the
        // lookup.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Order matters because EditText and Button both extend TextView: fields print their hint,
        // and buttons or clickable texts print their text, before the plain-text case, which only
        // prints non-empty texts.
        if (view instanceof EditText) {
            System.out.println(indent + "field " + id + ": " + ((EditText) view).getHint());
        } else if (view instanceof Button || (view instanceof TextView && view.isClickable())) {
            System.out.println(indent + "button " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + "text " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println(indent + "image button " + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
