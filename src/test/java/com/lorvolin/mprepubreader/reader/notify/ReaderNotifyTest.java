/*
 * Robolectric tests check the reading reminder service and the reader's automatic night mode
 * against clock times built by hhmm relative to now. The reminder test sets reminder preferences,
 * starts the service, polls the notification manager and checks the notification's target and its
 * removal on destroy. The night-mode test runs one helper over several windows, each written as
 * "start--end", and reads back the stored reader background.
 */
package com.lorvolin.mprepubreader.reader.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorvolin.mprepubreader.activity.ReaderActivity;

import app.settings.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Reading reminders and automatic night mode: the time-of-day rules. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotifyTest {

    private static String hhmm(long offsetMinutes) {
        // The offset is applied in minutes, and the time is formatted in the default time zone as
        // 24-hour "HH:mm". For example, at 14:05 an offset of -60 gives "13:05".
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + offsetMinutes * 60000L));
    }

    @Test
    public void theReminderFiresInTheSetMinute() throws Exception {
        // morning = this minute, night = the next one, so a minute turning over cannot miss both
        AppPrefs.getPrefs().edit().putBoolean("ReaderNotify", true).putString("MorningReaderNotityTime", hhmm(0))
                .putString("NightReaderNotityTime", hhmm(1)).commit();
        // The start command uses flags 0 and start id 1.
        ServiceController<ReaderNotifyService> service = Robolectric.buildService(ReaderNotifyService.class).create()
                .startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The test polls up to 100 times at 50 ms, about five seconds, until a notification is
        // posted.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(manager).size());
        // The content PendingIntent's saved intent shows which screen a tap on the reminder opens.
        Intent open = shadowOf(shadowOf(manager).getNotification(786565).contentIntent).getSavedIntent();
        assertEquals("com.lorvolin.mprepubreader.activity.MainActivity", open.getComponent().getClassName());
        service.destroy();
        // Destroying the service also removes the reminder it posted.
        assertEquals(0, shadowOf(manager).size());
    }

    private static int backgroundAfterOpening(String window, int background) {
        AppPrefs.getPrefs().edit().putString("AutoChangeNightModeTime", window).commit();
        AppPrefs.setReaderBackground(background);
        // get() without create() gives an activity whose lifecycle never ran. The two time updates
        // are called first so autoSwitchNightMode reads the window that was just stored.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).get();
        reader.updateStartTime();
        reader.updateEndTime();
        reader.autoSwitchNightMode();
        return AppPrefs.getReaderBackground();
    }

    @Test
    public void theReaderTurnsNightInsideTheWindowAndDayOutsideIt() {
        // background 4 is night, 0 is day; windows may wrap past midnight
        assertEquals(4, backgroundAfterOpening(hhmm(-60) + "--" + hhmm(60), 0));
        assertEquals(0, backgroundAfterOpening(hhmm(60) + "--" + hhmm(120), 4));
        assertEquals(0, backgroundAfterOpening(hhmm(-120) + "--" + hhmm(-60), 4));
        // This window runs from an hour ago back round to two hours ago, so it wraps past midnight
        // and now falls inside it. For example, at 14:05 the window is 13:05 to 12:05.
        assertEquals(4, backgroundAfterOpening(hhmm(-60) + "--" + hhmm(-120), 0));
        // This window also wraps, from an hour ahead to an hour ago, and now falls outside it, so
        // a night background turns back to day.
        assertEquals(0, backgroundAfterOpening(hhmm(60) + "--" + hhmm(-60), 4));
        // switched off by the reader's own choice for today: the background stays
        AppPrefs.setAutoNightModeEveryDay(false);
        assertEquals(0, backgroundAfterOpening(hhmm(-60) + "--" + hhmm(60), 0));
    }
}
