/*
 * Seek-bar listener for the reader's page progress, which the bar counts in tenths of a percent.
 * While the thumb is dragged, it updates the percent label and, if the title popup view exists,
 * the title for that position. On release it may snap to one of two marks and checks the license
 * for the target section. It then moves the renderer, re-reads the real progress, applies it to
 * the bar and label, and saves the position and CFI to preferences.
 */
package reader.popup;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

final class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderMenuController reader;

    /**
     * True when the last release snapped to lastValue; reset on each release and passed on to
     * updateSeekProgress.
     */
    boolean snapped;

    PageSeekListener(ReaderMenuController controller) {
        reader = controller;
        snapped = false;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ReaderMenuController reader = this.reader;
        // Integer division drops the tenth, so progress 457 shows "45%".
        reader.pageProgressText.setText((progress / 10) + "%");
        if (reader.titlePopupView != null) {
            ((TextView) reader.titlePopupView.findViewById(R.id.reader_pop_title_txt)).setText(reader.activity.renderController.getTitle(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        ReaderMenuController reader = this.reader;
        if (reader.titlePopupView != null) {
            ReaderMenuController.showTitlePopup(reader);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.snapped = false;
        int progress = seekBar.getProgress();
        ReaderMenuController reader = this.reader;
        boolean progressChanged;

        // Snap to a nearby marked position when the thumb is released close to it
        if (Math.abs(progress - reader.pageProgressSeek.lastValue) < 50 && reader.pageProgressSeek.seekState > 0) {
            // For example, a lastValue of 300 and a release at 340 differ by 40, which is under
            // 50, so the bar jumps to 300; either snap needs seekState above 0.
            seekBar.setProgress(reader.pageProgressSeek.lastValue);
            this.snapped = true;
        } else if (Math.abs(seekBar.getProgress() - reader.pageProgressSeek.secondMark) < 50 && reader.pageProgressSeek.seekState > 0) {
            // Tried only when lastValue did not match, and snapping here leaves snapped false.
            seekBar.setProgress(reader.pageProgressSeek.secondMark);
        }

        int current_section_idx = reader.activity.renderController.caclSectionIndexWithProgress(seekBar.getProgress());
        // An invalid license shows the limited-free popup and stops before the renderer moves.
        if (!LicenseManager.getInstance().isLicenseValidNow()) {
            reader.showLimitedFreePopup(1);
            return;
        }
        // A section the license does not cover shows the buy popup instead of moving there.
        if (!LicenseManager.getInstance().canShowSectionIndex(current_section_idx)) {
            reader.showBuyPopup(0);
            return;
        }
        progressChanged = reader.activity.renderController.gotoProgress(seekBar.getProgress());
        // Nothing is refreshed or saved when gotoProgress reports no move.
        if (progressChanged) {
            int progress1;
            reader.activity.refreshPage();
            // The multiply runs before the cast, so the tenths are kept: "45.7" becomes
            // 45.7 * 10 = 457.
            progress1 = (int) (Float.parseFloat(reader.activity.renderController.getReadProgroess()) * 10);
            seekBar.setProgress(progress1);

            ReaderMenuController.updateSeekProgress(reader, progress1, this.snapped);
            reader.pageProgressText.setText((progress1 / 10) + "%");
            SharedPreferences.Editor editor = reader.worldPrefs.edit();
            // Stores the bar value after the re-read progress was applied, under keys carrying
            // getPrefSuffix, so each suffix keeps its own position; commit writes before
            // returning.
            editor.putInt("pageSeek" + reader.getPrefSuffix(), seekBar.getProgress());
            editor.putString("pageSeekCfi" + reader.getPrefSuffix(), reader.activity.renderController.getReadCfi());
            editor.commit();
        }
    }
}
