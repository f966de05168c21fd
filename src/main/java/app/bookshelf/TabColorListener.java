package app.bookshelf;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * Colours the two drawer tab labels from the checked state and the night flag. Together the four
 * combinations cover both button states for both schemes.
 */
final class TabColorListener implements CompoundButton.OnCheckedChangeListener {
    final ReaderDrawerFragment owner;
    final boolean night;

    TabColorListener(ReaderDrawerFragment owner, boolean night) {
        this.owner = owner;
        this.night = night;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ReaderDrawerFragment readerDrawerFragment = this.owner;
        // Checked: the night scheme highlights catalogButton, the day scheme shows it white.
        if (isChecked) {
            if (night) {
                readerDrawerFragment.catalogButton.setTextColor(Color.parseColor("#3f709e"));
                readerDrawerFragment.bookmarkButton.setTextColor(Color.parseColor("#555555"));
                return;
            } else {
                readerDrawerFragment.catalogButton.setTextColor(Color.WHITE);
                readerDrawerFragment.bookmarkButton.setTextColor(Color.parseColor("#3cadfd"));
                return;
            }
        }
        // Unchecked: the colours of the two buttons swap from the checked case.
        if (night) {
            readerDrawerFragment.catalogButton.setTextColor(Color.parseColor("#555555"));
            readerDrawerFragment.bookmarkButton.setTextColor(Color.parseColor("#3f709e"));
        } else {
            readerDrawerFragment.catalogButton.setTextColor(Color.parseColor("#3cadfd"));
            readerDrawerFragment.bookmarkButton.setTextColor(Color.WHITE);
        }
    }
}
