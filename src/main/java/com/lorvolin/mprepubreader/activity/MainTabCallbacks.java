/*
 * Drives MainActivity's four bottom tabs and several of its callbacks. selectTab keeps one
 * fragment per tab in R.id.fragment_layout under the tag android:switcher:N, where N is the tab
 * index (0 RecommendWebFragment, 1 BookShelfFragment, 2 BookClubFragment, 3 MineFragment), and
 * sets the header and search controls for that tab. onProgress compares two heights and posts
 * VisibilityRunnable jobs. The permission onResult either offers the settings screen or shows the
 * transfer popup, and the remaining callbacks forward to the book club fragment or to
 * MainActivity.submitComment. All state lives in the wrapped activity.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.hjq.permissions.OnPermissionCallback;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.fragment.RecommendWebFragment;
import com.lorvolin.mprepubreader.widgets.nomal.OnPageActionListener;

import app.audio.VoicePlayer;
import app.bookclub2.BookClubFragment;
import app.bookshelf.BookShelfFragment;
import viewutil.DisplayUtils;
import mine.MineFragment;
import media.player.OnScrollChangeListener;
import tabs.OnTabChangedListener;

import java.util.List;

/**
 * Callback handler for tab selection, permission results, scrolling and page actions of MainActivity.
 */
final class MainTabCallbacks implements OnPermissionCallback,
        OnTabChangedListener, OnScrollChangeListener, OnPageActionListener {

    /**
     * The activity whose views, fragment manager and fields every callback reads and writes.
     */
    final MainActivity activity;

    // --- OnPageActionListener ---

    @Override
    public void refreshNotesFragment() {
        // Finds the book club fragment by its tab tag. If tab 2 has never been opened the lookup
        // returns null and nothing happens; otherwise the list is scrolled to the top and its
        // items are cleared.
        BookClubFragment bookClubFragment = (BookClubFragment) activity
                .getSupportFragmentManager().findFragmentByTag("android:switcher:2");
        if (bookClubFragment != null) {
            bookClubFragment.scrollToTop();
            bookClubFragment.clearClubItems();
        }
    }

    @Override
    public void onResult(String content) {
        MainActivity.submitComment(activity, content);
    }

    @Override
    public void onProgress(int height, int oldHeight) {
        // If either height is zero, no comparison is made and nothing is posted.
        if (height == 0 || oldHeight == 0) {
            return;
        }
        // Any growth posts type 0. A shrink posts type 1 only when it exceeds a quarter of the
        // screen height, found by integer division: with a 2000 px screen the limit is 500, so
        // 1800 to 1200 (a drop of 600) posts, but 1800 to 1500 (300) does nothing.
        if (height > oldHeight) {
            activity.runOnUiThread(new VisibilityRunnable(this, 0));
        } else if (height < oldHeight && Math.abs(height - oldHeight) > DisplayUtils.getScreenHeight(activity) / 4) {
            activity.runOnUiThread(new VisibilityRunnable(this, 1));
        }
    }

    @Override
    public void selectTab(int newTab) {
        // currentTab is written first because the fragment switch below reads it back.
        activity.currentTab = newTab;
        // Indexes outside 0..3 change no views here.
        switch (newTab) {
            // Tabs 0 to 2 set the centre title from titles[newTab] and make a hidden search icon
            // visible; tab 3 leaves the title text and search icon as they were.
            case 0:
                activity.buyedView.setVisibility(View.GONE);
                activity.titleMidText.setText(activity.titles[newTab]);
                activity.messageLayout.setVisibility(View.GONE);
                activity.qrShowImage.setVisibility(View.VISIBLE);
                activity.localFailImage.setVisibility(View.GONE);
                if (activity.searchIcon.getVisibility() == View.GONE) {
                    activity.searchIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // Only tab 1 shows buyedView and localFailImage, and only tab 0 shows qrShowImage.
                activity.buyedView.setVisibility(View.VISIBLE);
                activity.titleMidText.setText(activity.titles[newTab]);
                // messageLayout is INVISIBLE on tabs 1 and 2, so it keeps its space in the layout,
                // but GONE on tabs 0 and 3.
                activity.messageLayout.setVisibility(View.INVISIBLE);
                activity.localFailImage.setVisibility(View.VISIBLE);
                activity.qrShowImage.setVisibility(View.GONE);
                if (activity.searchIcon.getVisibility() == View.GONE) {
                    activity.searchIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                activity.buyedView.setVisibility(View.GONE);
                activity.titleMidText.setText(activity.titles[newTab]);
                activity.messageLayout.setVisibility(View.INVISIBLE);
                activity.qrShowImage.setVisibility(View.GONE);
                activity.localFailImage.setVisibility(View.GONE);
                if (activity.searchIcon.getVisibility() == View.GONE) {
                    activity.searchIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                activity.messageLayout.setVisibility(View.GONE);
                activity.localFailImage.setVisibility(View.GONE);
                activity.qrShowImage.setVisibility(View.GONE);
                activity.buyedView.setVisibility(View.GONE);
                break;
        }
        int tab = activity.currentTab;
        // VoicePlayer audio is stopped on every call, even when the current tab is selected again.
        VoicePlayer.getInstance().stopAll();
        // One transaction shows the chosen tab's fragment, or adds it with its tag if it does not
        // exist yet so later lookups find it, and hides the others.
        androidx.fragment.app.FragmentTransaction beginTransaction = activity.getSupportFragmentManager()
                .beginTransaction();
        if (tab == 0) {
            RecommendWebFragment recommendWebFragment = (RecommendWebFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("android:switcher:0");
            if (recommendWebFragment == null) {
                beginTransaction.add(R.id.fragment_layout, new RecommendWebFragment(),
                        "android:switcher:0");
            } else {
                beginTransaction.show(recommendWebFragment);
            }
            BookClubFragment bookClubFragment = (BookClubFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:2");
            if (bookClubFragment != null) {
                beginTransaction.hide(bookClubFragment);
            }
            MineFragment mineFragment = (MineFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:3");
            // MineFragment is removed rather than hidden when another tab is chosen, so each
            // return to tab 3 finds no fragment and adds a new MineFragment.
            if (mineFragment != null) {
                beginTransaction.remove(mineFragment);
            }
            BookShelfFragment bookShelfFragment = (BookShelfFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:1");
            if (bookShelfFragment != null) {
                beginTransaction.hide(bookShelfFragment);
            }
        } else if (tab == 1) {
            BookShelfFragment bookShelfFragment = (BookShelfFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("android:switcher:1");
            if (bookShelfFragment == null) {
                beginTransaction.add(R.id.fragment_layout, new BookShelfFragment(),
                        "android:switcher:1");
            } else {
                beginTransaction.show(bookShelfFragment);
            }
            BookClubFragment bookClubFragment = (BookClubFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:2");
            if (bookClubFragment != null) {
                beginTransaction.hide(bookClubFragment);
            }
            MineFragment mineFragment = (MineFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:3");
            if (mineFragment != null) {
                beginTransaction.remove(mineFragment);
            }
            RecommendWebFragment recommendWebFragment = (RecommendWebFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:0");
            if (recommendWebFragment != null) {
                beginTransaction.hide(recommendWebFragment);
            }
        } else if (tab == 2) {
            BookClubFragment bookClubFragment = (BookClubFragment) activity
                    .getSupportFragmentManager().findFragmentByTag("android:switcher:2");
            if (bookClubFragment == null) {
                // Tab 2 creates its fragment through the same transaction call as the other tabs.
                beginTransaction.add(R.id.fragment_layout, new BookClubFragment(),
                        "android:switcher:2");
            } else {
                beginTransaction.show(bookClubFragment);
            }
            MineFragment mineFragment = (MineFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:3");
            if (mineFragment != null) {
                beginTransaction.remove(mineFragment);
            }
            BookShelfFragment bookShelfFragment = (BookShelfFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:1");
            if (bookShelfFragment != null) {
                beginTransaction.hide(bookShelfFragment);
            }
            RecommendWebFragment recommendWebFragment = (RecommendWebFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:0");
            if (recommendWebFragment != null) {
                beginTransaction.hide(recommendWebFragment);
            }
        } else if (tab == 3) {
            MineFragment mineFragment = (MineFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:3");
            if (mineFragment == null) {
                beginTransaction.add(R.id.fragment_layout, new MineFragment(),
                        "android:switcher:3");
            } else {
                beginTransaction.show(mineFragment);
            }
            BookClubFragment bookClubFragment = (BookClubFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:2");
            if (bookClubFragment != null) {
                beginTransaction.hide(bookClubFragment);
            }
            BookShelfFragment bookShelfFragment = (BookShelfFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:1");
            if (bookShelfFragment != null) {
                beginTransaction.hide(bookShelfFragment);
            }
            RecommendWebFragment recommendWebFragment = (RecommendWebFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:0");
            if (recommendWebFragment != null) {
                beginTransaction.hide(recommendWebFragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, though the change is then not kept in that saved state.
        // executePendingTransactions applies it at once, so the fragments are already in place for
        // the calls below.
        beginTransaction.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Only the bookshelf tab can turn search mode on, and there it follows the static
        // BookShelfFragment.needRefresh flag; every other tab, including out-of-range indexes,
        // turns it off.
        if (activity.currentTab == 1) {
            activity.setSearchMode(BookShelfFragment.needRefresh);
        } else {
            activity.setSearchMode(false);
        }
        // The title bar is hidden on tabs 0 and 3 and shown for every other value.
        if (newTab == 0 || newTab == 3) {
            activity.setTitleBarVisible(false);
        } else {
            activity.setTitleBarVisible(true);
        }
        // Tab 2 also hides searchImage through the activity's setVisibility helper; other tabs
        // leave it unchanged here.
        if (newTab == 2) {
            activity.setVisibility(activity.searchImage, View.GONE);
        }
    }

    // --- OnPermissionCallback ---

    @Override
    public void onResult(List granted, List denied) {
        // PermissionDialogListener type 0 delivers its result here. The granted list is never
        // read, and a single denied permission is enough to show the dialog.
        if (!denied.isEmpty()) {
            activity.getClass();
            // The dialog is attached to the application's current activity and cannot be
            // cancelled, so it closes only through its positive button, whose
            // PermissionDialogListener type 2 opens the permission settings screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(MPREpubReader.getInstance().getCurrentActivity());
            builder.setTitle(R.string.rw_permission_ungranted);
            builder.setMessage(R.string.goto_setting_rw_permission);
            PermissionDialogListener listener = new PermissionDialogListener(activity, 2);
            builder.setPositiveButton(R.string.goto_seeting, listener);
            builder.setCancelable(false);
            AlertDialog create = builder.create();
            create.show();
            // The button only exists after show(), so its colour is set afterwards.
            create.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
            return;
        }
        // When nothing is denied, the transfer popup is shown centred in the window that holds
        // localFailImage.
        activity.transferPopup.showAtLocation(activity.localFailImage, Gravity.CENTER, 0, 0);
    }

    public MainTabCallbacks(MainActivity activity) {
        this.activity = activity;
    }
}
