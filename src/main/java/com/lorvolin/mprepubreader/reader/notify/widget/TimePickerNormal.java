package com.lorvolin.mprepubreader.reader.notify.widget;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Locale;

import picker.TimeSetListener;

/** Asks for one time of day, starting at the given "HH:mm", and reports it as "HH:mm". */
public class TimePickerNormal {
    private TimeSetListener listener;

    public TimePickerNormal(Context context) {
    }

    public void setOnTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String time) {
        int[] start = parse(time);
        new TimePickerDialog(context, (view, hour, minute) -> {
            if (listener != null) {
                listener.onTimeSet(format(hour, minute));
            }
        }, start[0], start[1], true).show();
    }

    /** "21:30" gives {21, 30}; anything unreadable gives {0, 0}. */
    static int[] parse(String time) {
        try {
            String[] parts = time.trim().split(":");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    static String format(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
