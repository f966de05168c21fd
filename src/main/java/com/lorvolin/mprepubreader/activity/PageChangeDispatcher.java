/*
 * Page-selection listener for ViewPager that several screens reuse; mode decides which activity
 * type the stored FragmentActivity is cast to and what a newly selected page does. Mode 0 stops
 * voice playback on page 0, 1 and 4 update image counters, 2 swaps the active media player, 3
 * clears unread flags of message tabs, and any other value handles note pages in ShowIsliActivity.
 * The scroll callbacks are empty, so all work happens in onPageSelected.
 */
package com.lorvolin.mprepubreader.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.audio.VoicePlayer;
import app.bookshelf.RecentAttentionFragment;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioTempWidget;
import com.lorvolin.mprepubreader.widgets.nomal.AudioWidget;
import com.lorvolin.mprepubreader.widgets.nomal.PlaybackControl;
import com.lorvolin.mprepubreader.widgets.nomal.VideoWidget;

final class PageChangeDispatcher implements ViewPager.OnPageChangeListener {
    /**
     * Must match the activity passed in, because each case casts activity to one specific subclass
     * and a mismatch throws ClassCastException.
     */
    public final int mode;
    final FragmentActivity activity;

    public PageChangeDispatcher(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageSelected(int position) {
        switch (mode) {
            case 0:
                if (position == 0) {
                    VoicePlayer.getInstance().stopAll();
                }
                return;
            case 1:
                {
                    ImagePreViewActivity imageActivity = (ImagePreViewActivity) activity;
                    imageActivity.position = position;
                    // Turns the zero-based position into a one-based label; e.g. position 0 of 4
                    // images shows "1/4".
                    imageActivity.titleText.setText(position + 1 + "/" + imageActivity.images.size());
                    return;
                }
            case 2:
                {
                    IsliShowActivity isliActivity = (IsliShowActivity) activity;
                    isliActivity.position = position;
                    LinearLayout playerView = isliActivity.playerView;
                    // The previously active player is stopped before a new one is chosen, so the
                    // page being left does not keep playing.
                    if (playerView != null) {
                        ((PlaybackControl) playerView).stopPlay();
                    }
                    // Pages are looked up by the tag "position:" plus their index; if no video or
                    // audio widget carries that tag, playerView becomes null.
                    View view = isliActivity.viewPager.findViewWithTag("position:" + position);
                    if (view instanceof VideoWidget) {
                        VideoWidget widget = (VideoWidget) view;
                        isliActivity.playerView = widget;
                        NoteBaseEntity entity = (NotesEntity) isliActivity.isliList.get(position);
                        // Video prefers m3u8_path and falls back to note_media_path when m3u8_path
                        // is null or empty.
                        widget.setVideoUri(Uri.parse(!TextUtils.isEmpty(entity.m3u8_path) ? entity.m3u8_path
                                : entity.note_media_path));
                    } else if (view != null && view instanceof AudioWidget) {
                        AudioWidget widget = (AudioWidget) view;
                        isliActivity.playerView = widget;
                        // Audio pages are handed to a newly started AudioWidgetThread.
                        new AudioWidgetThread(widget).start();
                    } else {
                        isliActivity.playerView = null;
                    }
                    // The selected index becomes the activity's result code, so the caller
                    // receives the last viewed page.
                    isliActivity.setResult(isliActivity.position);
                    return;
                }
            case 3:
                {
                    // clear the "new message" flag of the tab being left
                    MessageActivity messageActivity = (MessageActivity) activity;
                    // currentTab still holds the tab being left, so that tab's stored flag and red
                    // dot are cleared before currentTab is overwritten; e.g. moving from tab 2 to
                    // tab 0 clears the private-message flag. If currentTab is outside 0 to 2, it
                    // is left unchanged.
                    int currentTab = messageActivity.currentTab;
                    if (currentTab != 0) {
                        if (currentTab != 1) {
                            if (currentTab == 2) {
                                messageActivity.appPrefs.getClass();
                                if (AppPrefs.hasNewPrivateMsg()) {
                                    messageActivity.appPrefs.getClass();
                                    AppPrefs.setNewPrivateMsg(false);
                                    messageActivity.hideRedDot(messageActivity.currentTab);
                                }
                                messageActivity.currentTab = position;
                            }
                        } else {
                            messageActivity.appPrefs.getClass();
                            if (AppPrefs.hasNewStateMsg()) {
                                messageActivity.appPrefs.getClass();
                                AppPrefs.setNewStateMsg(false);
                                messageActivity.hideRedDot(messageActivity.currentTab);
                            }
                            messageActivity.currentTab = position;
                        }
                    } else {
                        messageActivity.appPrefs.getClass();
                        if (AppPrefs.hasNewSystemMsg()) {
                            messageActivity.appPrefs.getClass();
                            AppPrefs.setNewSystemMsg(false);
                            messageActivity.hideRedDot(messageActivity.currentTab);
                        }
                        messageActivity.currentTab = position;
                    }
                    // Entering tab 1 also clears the messages of the fragment registered under
                    // "android:switcher:1", if that fragment exists.
                    if (position == 1) {
                        RecentAttentionFragment fragment = (RecentAttentionFragment) messageActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
                        if (fragment != null) {
                            fragment.clearMessages();
                        }
                    }
                    return;
                }
            case 4:
                {
                    MutilPicBrowseActivity mutilActivity = (MutilPicBrowseActivity) activity;
                    mutilActivity.position = position;
                    String indicator = mutilActivity.getString(R.string.mutilpic_indicator, Integer.valueOf(position + 1),
                            Integer.valueOf(mutilActivity.viewPager.getAdapter().getCount()));
                    mutilActivity.indicator.setText(indicator);
                    // A single page needs no counter, so the formatted indicator is replaced with
                    // an empty string when the adapter has one item or none.
                    if (mutilActivity.viewPager.getAdapter().getCount() <= 1) {
                        mutilActivity.indicator.setText("");
                    }
                    return;
                }
            default:
                {
                    ShowIsliActivity showActivity = (ShowIsliActivity) activity;
                    // position still points to the page being left; for note_type "3" that page's
                    // AudioTempWidget is stopped before position moves on.
                    if (((NotesEntity) showActivity.notes.get(showActivity.position)).note_type.equals("3")) {
                        View view = showActivity.viewPager.findViewWithTag("position:" + showActivity.position);
                        if (view != null && view.findViewById(R.id.audio_widget) instanceof AudioTempWidget) {
                            ((AudioTempWidget) view.findViewById(R.id.audio_widget)).stop();
                        }
                    }
                    showActivity.position = position;
                    String targtName = ((NotesEntity) showActivity.notes.get(0)).targtName;
                    // A single note shows its target name and keeps the old title if that name is
                    // empty; several notes show a counter, e.g. position 2 of 5 gives "3/5".
                    if (showActivity.notes.size() == 1) {
                        if (!TextUtils.isEmpty(targtName)) {
                            showActivity.titleText.setText(targtName);
                        }
                    } else {
                        showActivity.titleText.setText(showActivity.position + 1 + "/" + showActivity.notes.size());
                    }
                    return;
                }
        }
    }
}
