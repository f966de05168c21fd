/*
 * Passes picker results to the settings activity. The range callback always saves the auto night
 * mode range, and the single-time callback saves the morning time for kind 0 and the night time
 * for any other kind.
 */
package com.lorvolin.mprepubreader.reader.notify;

import picker.TimeRangeListener;
import picker.TimeSetListener;

final class NotifyTimeListener implements TimeRangeListener, TimeSetListener {
    /**
     * Only onTimeSet reads this; the activity passes 0 for morning, 1 for night and 2 for the
     * range picker.
     */
    public final int kind;
    final NotitySettingActivity activity;

    public NotifyTimeListener(NotitySettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAutoTimeSet(String startTime, String endTime) {
        this.activity.saveAutoModeTime(startTime, endTime);
    }

    @Override
    public final void onTimeSet(String time) {
        int kind = this.kind;
        NotitySettingActivity settingActivity = this.activity;
        switch (kind) {
            case 0:
                settingActivity.saveMorningTime(time);
                break;
            default:
                settingActivity.saveNightTime(time);
        }
    }
}
