package app.bookshelf;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * Colours the two drawer tab labels from the checked state and a fixed flag. Together the four
 * combinations cover both button states for both schemes.
 */
final class TabColorListener implements CompoundButton.OnCheckedChangeListener {
    final ReaderDrawerFragment owner;
    final boolean firstTabSelected;

    TabColorListener(ReaderDrawerFragment owner, boolean firstTabSelected) {
        this.owner = owner;
        this.firstTabSelected = firstTabSelected;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean z = this.firstTabSelected;
        ReaderDrawerFragment readerDrawerFragment = this.owner;
        // Checked: the first scheme highlights catalogButton, the second shows it white (-1).
        if (isChecked) {
            if (z) {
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
        if (z) {
            readerDrawerFragment.catalogButton.setTextColor(Color.parseColor("#555555"));
            readerDrawerFragment.bookmarkButton.setTextColor(Color.parseColor("#3f709e"));
        } else {
            readerDrawerFragment.catalogButton.setTextColor(Color.parseColor("#3cadfd"));
            readerDrawerFragment.bookmarkButton.setTextColor(Color.WHITE);
        }
    }
}
