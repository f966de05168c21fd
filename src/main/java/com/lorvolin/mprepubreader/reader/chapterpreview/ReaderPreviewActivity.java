/*
 * Runs the full-screen chapter preview reader. onCreate registers the activity with the
 * application instance, keeps the screen on, inflates the layout and starts ReaderPreviewPresenter
 * loading. onPostCreate posts a delayed task, and onDestroy releases the presenter. The other
 * public methods drive the views: page turns, dialogs, backgrounds and read mode. Methods that
 * touch pullLayout, drawerLayout or backButton without a null check rely on initViews having run
 * first.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvolin.epubreader.view.EpubPullLayout;
import com.lorvolin.epubreader.view.SizeChangedListenerLayout;
import com.lorvolin.epubreader.view.ViewPagerSlide;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.ReaderDrawerLayout;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog2;

import reader.popup.FullscreenController;
import app.pay.packet.StatusBarUtils;
import viewutil.DisplayUtils;

public class ReaderPreviewActivity extends BaseActivity implements PreviewExitListener {
    private FrameLayout readerLayout;

    public static final int NO_VALUE = 0;
    public ReaderDrawerLayout drawerLayout;
    private Button backButton;
    private LoadingDialog2 loadingDialog;
    private EpubPullLayout pullLayout;
    private SizeChangedListenerLayout readingRoot;
    ViewPagerSlide viewPager = null;
    ReaderPreviewPresenter presenter;
    FullscreenController controller;

    /**
     * viewPager is null until initViews has run.
     */
    public final void turnToNextPage() {
        viewPager.nextPage();
    }

    public final void turnToPreviousPage() {
        viewPager.prevPage();
    }

    public final void initViews() {
        readingRoot = findViewById(R.id.reading_root);
        // A separate ReaderPreviewPageSource wrapping this activity is created for the size
        // listener, the view source and the select listener.
        readingRoot.setSizeChangeListener(new ReaderPreviewPageSource(this));
        drawerLayout = findViewById(R.id.drawer);
        drawerLayout.setEnabled(false);
        readerLayout = findViewById(R.id.reder_layout);
        controller = FullscreenController.create(this, readingRoot);
        // The controller works on readingRoot, so it is created only after that view is found.
        controller.restoreLayoutFlags();
        pullLayout = new EpubPullLayout(this);
        readerLayout.addView(pullLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewPager = pullLayout.getViewPager();
        viewPager.notifyPageChanged();
        viewPager.viewSource = new ReaderPreviewPageSource(this);
        viewPager.selectListener = new ReaderPreviewPageSource(this);
        backButton = (Button) findViewById(R.id.back_btn);
        // The back button stays hidden until enterReadMode shows it.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new FinishOnClickListener(this, 0));
    }

    public final void finishScroll() {
        if (this.viewPager != null) {
            if (this.viewPager.getPageState() == 3) {
                this.viewPager.setPageState(32767);
            }
            this.viewPager.notifyPageChanged();
        }
    }

    /**
     * Before showOpeningDialog has created the dialog, this does nothing.
     */
    public final void updateProgress(int i) {
        if (this.loadingDialog != null) {
            this.loadingDialog.setLoadingBackground(i);
        }
    }

    /**
     * The page type styles the pager, while applyLayoutSetting styles readingRoot.
     */
    public final void applyReaderSetting(int pageType) {
        if (viewPager != null) {
            DisplayUtils.applyBackground(pageType, viewPager);
        }
    }

    /**
     * Turns off both pull gestures and drawer interception, then shows the back button.
     */
    public final void enterReadMode() {
        pullLayout.setPullDownEnabled(false);
        pullLayout.setPullUpEnabled(false);
        drawerLayout.setInterceptEnabled(false);
        backButton.setVisibility(View.VISIBLE);
    }

    public final void applyLayoutSetting(int layoutType) {
        if (readingRoot != null) {
            DisplayUtils.applyBackground(layoutType, readingRoot);
        }
    }
    /**
     * This only shows a dialog created earlier by showOpeningDialog.
     */
    public final void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public final void exit() {
        finish();
    }

    /**
     * The Handler is created on the thread that constructs the activity, normally the main thread,
     * and postCreateTask runs there.
     */
    Handler handler = new Handler();
    Runnable postCreateTask = new ReaderRunnable(this, 0);


    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        // The window flag and status bar setup come before super.onCreate and setContentView.
        MPREpubReader.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        presenter = new ReaderPreviewPresenter(this,this);
        presenter.startLoading();
    }

    @Override
    protected final void onDestroy() {
        // presenter is created in onCreate, so it is set here.
        presenter.release();
        super.onDestroy();
    }

    @Override
    final protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Removing before posting keeps at most one pending copy of the task if onPostCreate runs
        // again.
        handler.removeCallbacks(this.postCreateTask);
        handler.postDelayed(this.postCreateTask, 100);
    }

    /**
     * This only creates the dialog once and does not show it. It cannot be cancelled, so Back does
     * not dismiss it.
     */
    public final void showOpeningDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this, getString(R.string.reader_opening_book));
            loadingDialog.setCancelable(false);
        }
    }
    public final void dismissOpeningDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
