/*
 * Background service that runs the two NotifyThread loops, mode 1 for reminders and mode 0 for
 * auto night mode. onCreate builds the notification builder and both threads and takes a partial
 * wake lock. onStartCommand starts both threads and asks to be restarted if killed. onDestroy
 * cancels the notification, interrupts both threads and releases the lock.
 * showReminderNotification runs on the reminder thread and relies on the builder and manager from
 * onCreate.
 */
package com.lorvolin.mprepubreader.reader.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;

public class ReaderNotifyService extends Service {
    private PowerManager.WakeLock wakeLock;
    /**
     * One builder serves every reminder, so each shares its icon, title, defaults and auto cancel.
     */
    private Notification.Builder notificationBuilder = null;
    private NotificationManager notificationManager;
    private NotifyThread reminderThread;
    private NotifyThread autoNightThread;

    /**
     * Uses the fixed id 786565, so a new reminder replaces an earlier one still shown, and
     * onDestroy cancels that same id.
     */
    static void showReminderNotification(ReaderNotifyService service) {
        service.notificationBuilder.setContentText(service.getString(R.string.reader_notify_helper_nofify_des));
        Intent intent = new Intent(service, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        // Flags clear what is above a running MainActivity and bring it forward instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and updates it on each
        // reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        service.notificationBuilder.setContentIntent(contentIntent);
        service.notificationManager.notify(786565, service.notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.reminderThread = new NotifyThread(this, 1);
        this.autoNightThread = new NotifyThread(this, 0);
        // Auto cancel removes it when tapped.
        this.notificationBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon_small).setContentTitle(this.getResources().getString(R.string.app_name)).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setAutoCancel(true);
        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off, so the sleeping threads
        // keep waking. It is held from onCreate until onDestroy.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifyServiceWakeLock");
        this.wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.notificationManager != null) {
            this.notificationManager.cancel(786565);
        }

        if (this.reminderThread != null) {
            try {
                // The interrupt makes the thread's sleep throw, and its loop treats that as the
                // signal to stop.
                this.reminderThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.autoNightThread != null) {
            try {
                this.autoNightThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.wakeLock != null) {
            this.wakeLock.release();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Starting a thread twice throws IllegalThreadStateException. Catching it here means a
            // repeated start command leaves the running threads as they are.
            this.reminderThread.start();
            this.autoNightThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system recreate the service after killing it, and the new onCreate
        // makes fresh threads.
        return START_STICKY;
    }
}
