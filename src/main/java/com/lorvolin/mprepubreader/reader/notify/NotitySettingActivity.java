/*
 * Settings screen for reading reminders and auto night mode. onCreate binds the views, gives each
 * row a picker with a NotifyTimeListener of kind 0, 1 or 2, attaches NotifySwitchListeners to both
 * check boxes, then loads the stored values from AppPrefs into the boxes and labels. A row click
 * opens its picker at the stored time. The picker result returns through saveMorningTime,
 * saveNightTime or saveAutoModeTime, which update the label and the preference. Leaving by either
 * back route returns RESULT_OK.
 */
package com.lorvolin.mprepubreader.reader.notify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.pay.packet.StatusBarUtils;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.reader.notify.widget.TimePickerNormal;
import com.lorvolin.mprepubreader.reader.notify.widget.TimePickerRange;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

public class NotitySettingActivity extends Activity implements View.OnClickListener {


    private CheckBox notifyCheckBox;
    private TextView morningTimeView;
    private TextView nightTimeView;

    private TimePickerNormal morningPicker;
    private TimePickerNormal nightPicker;
    /**
     * Package-visible so NotifySwitchListener can enable and disable the rows.
     */
    View morningRow;
    View nightRow;
    View autoRow;

    private CheckBox changeModeCheckBox;
    private TextView autoModeTimeView;
    private TimePickerRange autoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__reader_notity_setting);
        StatusBarUtils.setStatusBar(this);

        changeModeCheckBox = findViewById(R.id.cb_reader_changemode);
        notifyCheckBox = findViewById(R.id.cb_reader_notity);
        morningTimeView = findViewById(R.id.txt_reader_notity_morning);
        nightTimeView = findViewById(R.id.txt_reader_notity_night);
        autoModeTimeView = findViewById(R.id.txt_reader_notity_modechange);

        morningRow = findViewById(R.id.rl_reader_notity_morning);
        nightRow = findViewById(R.id.rl_reader_notity_night);
        autoRow = findViewById(R.id.rl_reader_notity_auto);

        morningRow.setOnClickListener(this);
        nightRow.setOnClickListener(this);
        autoRow.setOnClickListener(this);


        TitleBarView title = findViewById(R.id.title_bar);
        title.setup(View.VISIBLE, View.GONE, View.GONE,getString(R.string.reader_notify_helper));
        findViewById(R.id.titlebar_back).setOnClickListener(this);


        morningPicker = new TimePickerNormal(this);
        nightPicker = new TimePickerNormal(this);
        autoPicker = new TimePickerRange(this);

        // Each picker has its own listener with its own kind. Only kind tells morning from night,
        // since both go through onTimeSet.
        morningPicker.setOnTimeSetListener(new NotifyTimeListener(this, 0));
        nightPicker.setOnTimeSetListener(new NotifyTimeListener(this, 1));
        autoPicker.setOnTimeRangeListener(new NotifyTimeListener(this, 2));

        // Listeners are attached before the boxes are set below, so loading a stored state that
        // differs from the box's current state fires them and rewrites the same value.
        notifyCheckBox.setOnCheckedChangeListener(new NotifySwitchListener(this, 0));
        changeModeCheckBox.setOnCheckedChangeListener(new NotifySwitchListener(this, 1));


        AppPrefs.getSingleton();
        // The default true matches NotifyThread's reading of the same key.
        boolean isClose = AppPrefs.getPrefs().getBoolean("ReaderNotify", true);
        notifyCheckBox.setChecked(isClose);

        AppPrefs.getSingleton();
        boolean isCloseAuto = AppPrefs.isAutoNightMode();
        changeModeCheckBox.setChecked(isCloseAuto);


        AppPrefs.getSingleton();
        // The defaults "07:00" and "21:00" are repeated in onClick and NotifyThread.
        String morningTime = AppPrefs.getPrefs().getString("MorningReaderNotityTime", "07:00");
        morningTimeView.setText(morningTime);

        AppPrefs.getSingleton();
        String nightTime = AppPrefs.getPrefs().getString("NightReaderNotityTime", "21:00");
        nightTimeView.setText(nightTime);

        AppPrefs.getSingleton();
        String auto = AppPrefs.getAutoNightModeTime();
        autoModeTimeView.setText(auto);
    }

    final void saveAutoModeTime(String startTime, String endTime) {
        // The label and the stored value are both this start "--" end text, and NotifyThread reads
        // its start time from the first five characters.
        StringBuilder timeRange = android.support.mdroid.cache.CacheDirectoryUtils.newBuilderThree(startTime, "--", endTime);
        this.autoModeTimeView.setText(timeRange.toString());
        AppPrefs.getSingleton();
        // Saving a range also calls setAutoNightModeEveryDay(true).
        AppPrefs.setAutoNightModeEveryDay(true);
        AppPrefs.getSingleton();
        String timeRangeText = timeRange.toString();
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putString("AutoChangeNightModeTime", timeRangeText);
        // commit writes to storage before returning, unlike apply in the two setters below.
        editor.commit();
    }

    final void saveMorningTime(String time) {
        morningTimeView.setText(time);
        AppPrefs.getSingleton();
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putString("MorningReaderNotityTime", time);
        editor.apply();
    }

    final void saveNightTime(String time) {
        nightTimeView.setText(time);
        AppPrefs.getSingleton();
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putString("NightReaderNotityTime", time);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK when leaving by back key or title
        // back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                // Gives the same result as the back key in onBackPressed.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.rl_reader_notity_morning:
                AppPrefs.getSingleton();
                String morningTime = AppPrefs.getPrefs().getString("MorningReaderNotityTime", "07:00");
                // The picker opens at the stored time, not at the label text.
                morningPicker.show(this, morningTime);
                break;
            case R.id.rl_reader_notity_night:
                AppPrefs.getSingleton();
                String nightTime = AppPrefs.getPrefs().getString("NightReaderNotityTime", "21:00");
                nightPicker.show(this, nightTime);
                break;
            case R.id.rl_reader_notity_auto:
                AppPrefs.getSingleton();
                String autoTime = AppPrefs.getAutoNightModeTime();
                // The range picker is seeded with the full stored range text.
                autoPicker.show(this, autoTime);
                break;
        }
    }
}
