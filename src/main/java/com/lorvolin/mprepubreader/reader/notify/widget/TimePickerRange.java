package com.lorvolin.mprepubreader.reader.notify.widget;

import android.app.TimePickerDialog;
import android.content.Context;

import picker.TimeRangeListener;

/**
 * Asks for a start and then an end time, starting from the given range "HH:mm--HH:mm", and
 * reports both as "HH:mm".
 */
public class TimePickerRange {
    private TimeRangeListener listener;

    public TimePickerRange(Context context) {
    }

    public void setOnTimeRangeListener(TimeRangeListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String range) {
        String[] times = range == null ? new String[0] : range.split("--");
        int[] start = TimePickerNormal.parse(times.length > 0 ? times[0] : "");
        int[] end = TimePickerNormal.parse(times.length > 1 ? times[1] : "");
        new TimePickerDialog(context, (view, hour, minute) -> {
            String startTime = TimePickerNormal.format(hour, minute);
            new TimePickerDialog(context, (endView, endHour, endMinute) -> {
                if (listener != null) {
                    listener.onAutoTimeSet(startTime, TimePickerNormal.format(endHour, endMinute));
                }
            }, end[0], end[1], true).show();
        }, start[0], start[1], true).show();
    }
}
