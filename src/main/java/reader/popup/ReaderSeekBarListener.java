/*
 * Applies reader-setting changes from seek bars, with the kind fixed at construction. Kind 0
 * tracks progress in the panel's lastPageIndex, snaps it to 0, 25, 50, 75 or 100 on release and
 * passes it to speechSynth. Kind 1 sets the window brightness while the bar moves and stores it
 * under the day or night key. Kinds 2 and 3 and the default round to the nearest ten on release,
 * store a font scale, spacing or border value, hand it to the render controller and refresh the
 * page.
 */
package reader.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.SeekBar;

/**
 * Reader-settings seek-bar listener. Handles brightness (case 1), font size
 * (case 2), space (case 3), border (default) and TTS speed (case 0).
 * Dispatched by {@link #kind}.
 */
final class ReaderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    final ReaderMenuController panel;

    public ReaderSeekBarListener(ReaderMenuController panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.kind) {
            case 0:
                // Progress within 100 of the last value is accepted. A larger jump resets both the
                // stored value and the bar to timerMinutes.
                if (progress <= this.panel.lastPageIndex + 100
                        && progress >= this.panel.lastPageIndex - 100) {
                    this.panel.lastPageIndex = progress;
                } else {
                    this.panel.lastPageIndex = this.panel.timerMinutes;
                    seekBar.setProgress(this.panel.timerMinutes);
                }
                break;

            case 1:
                Activity act = this.panel.activity;
                WindowManager.LayoutParams params = act.getWindow().getAttributes();
                // The offset of 2 means progress 0 maps to 2/255, about 0.008, and progress 253
                // maps to 1.0.
                params.screenBrightness = (progress + 2) / 255.0f;
                act.getWindow().setAttributes(params);
                SharedPreferences.Editor editor = this.panel.worldPrefs.edit();
                if (this.panel.nightMode) {
                    // Night and day brightness are kept under separate keys, chosen by the panel's
                    // nightMode.
                    editor.putInt("neightbrightness", progress);
                } else {
                    editor.putInt("brightness", progress);
                }
                // commit writes synchronously, on every progress step while dragging.
                editor.commit();
                break;

            default:
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                // The bands snap as 0..20 to 0, 21..40 to 25, 41..60 to 50 and 61..80 to 75.
                // Anything else, including negative values, goes to 100, so 37 snaps to 25.
                if (this.panel.lastPageIndex >= 0 && this.panel.lastPageIndex <= 20) {
                    this.panel.timerMinutes = 0;
                    this.panel.lastPageIndex = 0;
                    seekBar.setProgress(0);
                } else if (this.panel.lastPageIndex > 20 && this.panel.lastPageIndex <= 40) {
                    this.panel.timerMinutes = 25;
                    this.panel.lastPageIndex = 25;
                    seekBar.setProgress(25);
                } else if (this.panel.lastPageIndex > 40 && this.panel.lastPageIndex <= 60) {
                    this.panel.timerMinutes = 50;
                    this.panel.lastPageIndex = 50;
                    seekBar.setProgress(50);
                } else if (this.panel.lastPageIndex > 60 && this.panel.lastPageIndex <= 80) {
                    this.panel.timerMinutes = 75;
                    this.panel.lastPageIndex = 75;
                    seekBar.setProgress(75);
                } else {
                    this.panel.timerMinutes = 100;
                    this.panel.lastPageIndex = 100;
                    seekBar.setProgress(100);
                }
                // Speed goes to speechSynth only when it exists; the snapped value is kept in the
                // panel either way.
                if (this.panel.speechSynth != null) {
                    this.panel.speechSynth.setSpeedPreferenc(this.panel.lastPageIndex);
                }
                break;

            case 1:
                break;

            case 2:
                // Rounds to the nearest multiple of ten, so 34 becomes 30 and 35 becomes 40.
                seekBar.setProgress(Math.round(seekBar.getProgress() / 10.0f) * 10);
                SharedPreferences.Editor fontEditor = this.panel.worldPrefs.edit();
                float fontSize = seekBar.getProgress() / 100.0f;
                // Scale is 0.9 plus progress over 100, so progress 30 gives 1.2.
                float fontScale = fontSize + 0.9f;
                fontEditor.putFloat("fontsize", fontScale);
                fontEditor.commit();
                this.panel.activity.renderController.setFontScale(fontScale);
                this.panel.activity.refreshPage();
                break;

            case 3:
                seekBar.setProgress(Math.round(seekBar.getProgress() / 10.0f) * 10);
                SharedPreferences.Editor spaceEditor = this.panel.worldPrefs.edit();
                // The step is progress over ten plus one, so 40 gives 5 and 0 gives 1.
                int space = (seekBar.getProgress() / 10) + 1;
                spaceEditor.putInt("space", space);
                spaceEditor.commit();
                this.panel.activity.renderController.setSpacing(space);
                this.panel.activity.refreshPage();
                break;

            default:
                // Border uses the same rounding and mapping as spacing.
                seekBar.setProgress(Math.round(seekBar.getProgress() / 10.0f) * 10);
                SharedPreferences.Editor borderEditor = this.panel.worldPrefs.edit();
                int border = (seekBar.getProgress() / 10) + 1;
                borderEditor.putInt("border", border);
                borderEditor.commit();
                this.panel.activity.renderController.setBorder(border);
                this.panel.activity.refreshPage();
        }
    }
}
