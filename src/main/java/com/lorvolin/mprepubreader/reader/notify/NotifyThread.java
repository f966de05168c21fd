/*
 * Polling loop run by ReaderNotifyService, with one instance per mode. Mode 0 checks once a minute
 * whether the coming minute is the start of the auto night mode range and, if it is, calls
 * setAutoNightModeEveryDay(true). Any other mode wakes about every minute and, while
 * "ReaderNotify" is on, shows the reminder notification when the current hour and minute match the
 * morning or night time. Each loop ends when the thread is interrupted.
 */
package com.lorvolin.mprepubreader.reader.notify;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.settings.AppPrefs;

final class NotifyThread extends Thread {
    /**
     * 0 runs the auto night mode check; any other value runs the reminder loop.
     */
    public final int mode;
    final ReaderNotifyService service;

    public NotifyThread(ReaderNotifyService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    public final void run() {
        switch (mode) {
            case 0:
                while (!isInterrupted()) {
                    // Both sides of the comparison are parsed with this "HHmmss" format, so they
                    // fall on the same day and only the time of day is compared.
                    DateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
                    AppPrefs.getSingleton();
                    // saveAutoModeTime stores this as the start time, "--" and the end time.
                    String timeRange = AppPrefs.getAutoNightModeTime();
                    // Start of the range, "HH:mm" taken as "HHmm00"
                    String autoTime = timeRange.substring(0, 2) + timeRange.substring(3, 5) + "00";
                    // Looks one minute ahead, so the flag is set in the minute before the start.
                    // For a start of 22:00, a check at 21:59:30 formats "220030", cuts it to
                    // "220000" and matches.
                    Date nextMinute = new Date(System.currentTimeMillis() + 60000L);
                    try {
                        String nextMinuteText = simpleDateFormat.format(nextMinute);
                        if (simpleDateFormat.parse(nextMinuteText.substring(0, 4) + "00").compareTo(simpleDateFormat.parse(autoTime)) == 0) {
                            AppPrefs.getSingleton();
                            AppPrefs.setAutoNightModeEveryDay(true);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Sleep until the next minute begins so every minute is checked once.
                        Thread.sleep(60000L - System.currentTimeMillis() % 60000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during sleep clears the interrupted flag, so without this
                        // break isInterrupted() would be false and the loop would go on. At
                        // 12:00:45.300 the sleep above is 14,700 ms.
                        break;
                    }
                }
                break;
            default:
                while (!isInterrupted()) {
                    AppPrefs.getSingleton();
                    // The default is true, as on the settings screen.
                    boolean remind = AppPrefs.getPrefs().getBoolean("ReaderNotify", true);
                    int sleepTime = 0;
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    if (remind) {
                        AppPrefs.getSingleton();
                        // "07:00" is the default here, in the settings activity and in its click
                        // handler, so change all of them together.
                        String morningTime = AppPrefs.getPrefs().getString("MorningReaderNotityTime", "07:00");
                        String[] morningParts = morningTime.split(":");
                        char[] morningHourChars = morningParts[0].toCharArray();
                        char[] morningMinuteChars = morningParts[1].toCharArray();
                        int notifyHour;
                        // With a leading zero the hour comes from the second character, so "07"
                        // gives 7; otherwise the whole part is parsed, so "21" gives 21. Minutes
                        // are read the same way below.
                        if (morningHourChars[0] == '0') {
                            notifyHour = Integer.parseInt(String.valueOf(morningHourChars[1]));
                        } else {
                            notifyHour = Integer.parseInt(morningParts[0]);
                        }

                        int notifyMinute;
                        if (morningMinuteChars[0] == '0') {
                            notifyMinute = Integer.parseInt(String.valueOf(morningMinuteChars[1]));
                        } else {
                            notifyMinute = Integer.parseInt(morningParts[1]);
                        }

                        // This matches every pass that falls inside that minute, and the sleep
                        // below keeps it to one.
                        if (hour == notifyHour && notifyMinute == min) {
                            // Only a flag that a reminder was shown, not a duration.
                            sleepTime = 1;
                            ReaderNotifyService.showReminderNotification(this.service);
                        }

                        AppPrefs.getSingleton();
                        String nightTime = AppPrefs.getPrefs().getString("NightReaderNotityTime", "21:00");
                        String[] nightParts = nightTime.split(":");
                        char[] nightHourChars = nightParts[0].toCharArray();
                        char[] nightMinuteChars = nightParts[1].toCharArray();
                        if (nightHourChars[0] == '0') {
                            notifyHour = Integer.parseInt(String.valueOf(nightHourChars[1]));
                        } else {
                            notifyHour = Integer.parseInt(nightParts[0]);
                        }

                        if (nightMinuteChars[0] == '0') {
                            notifyMinute = Integer.parseInt(String.valueOf(nightMinuteChars[1]));
                        } else {
                            notifyMinute = Integer.parseInt(nightParts[1]);
                        }

                        if (hour == notifyHour && notifyMinute == min) {
                            sleepTime = 1;
                            ReaderNotifyService.showReminderNotification(this.service);
                        }
                    }

                    // After a reminder, sleep until the next minute begins so it is shown only once
                    int secondsLeft = 60 - sec;
                    try {
                        if (sleepTime != 0) {
                            // sec was read before the checks. At 07:00:20 this sleeps 40 s and
                            // wakes near 07:01:00, past the matching minute.
                            Thread.sleep(secondsLeft * 1000);
                        } else {
                            // A 59 s step is shorter than a minute, so each minute is visited at
                            // least once.
                            Thread.sleep(59000L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The interrupt clears the flag here too, so the break is what ends the
                        // loop.
                        break;
                    }
                }
        }

    }
}
