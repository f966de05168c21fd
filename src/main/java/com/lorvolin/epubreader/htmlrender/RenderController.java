/*
 * Bridges a native EPUB layout engine to Android views: it opens a book through UserEventHandler,
 * asks the engine for a section's page table, and renders pages into bitmaps held by a PageBuffer
 * that exposes previous, current and next pages. Navigation methods (getNextPage, getPrevPage, the
 * gotoPosition methods, redraw) first load the page table for mSectionIndex, then render a buffer
 * page and return its FrameLayout. Several calls switch the engine's current section, so
 * mSectionIndex and the engine can differ until a method syncs them. Touch handlers turn screen
 * points into section coordinates (startPos plus transPageYtoY) to drive text selection and a
 * read-aloud sentence drag. Overlay views for selection, highlights and indicators are attached to
 * whichever buffered page holds the affected rectangle.
 */
package com.lorvolin.epubreader.htmlrender;

import app.audio.StringUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout.LayoutParams;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.entity.TRectEntity;
import com.lorvolin.epubreader.entity.TextSentenceEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.ttsvoice.SpeechSynth;

import viewutil.DisplayUtils;

import reader.popup.NoteManager;
import reader.popup.PageBuffer;
import reader.popup.ReaderCache;
import reader.popup.SearchNavigator;
import reader.popup.SelectionHighlighter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * Implements IActionListener so the native engine can call back into this controller; link, image
 * and selection events arrive through these overrides. Several other callbacks are left empty.
 */
public class RenderController implements IActionListener {

    private final int CANVAS_BUFFER = 3;

    /**
     * Border sizes are unscaled; the constructor and setBorder multiply them by mDesity. With
     * mDesity 1.5, TOP_AND_BOTTOM_BORDER_5 gives 300 pixels in total, half of it above the text
     * area and half below it, because every coordinate transform uses border / 2.
     */
    private final int TOP_AND_BOTTOM_BORDER_1 = 120;
    private final int TOP_AND_BOTTOM_BORDER_2 = 140;
    private final int TOP_AND_BOTTOM_BORDER_3 = 160;
    private final int TOP_AND_BOTTOM_BORDER_4 = 180;
    private final int TOP_AND_BOTTOM_BORDER_5 = 200;
    private final int LEFT_AND_RIGHT_BORDER_NONE = 0;
    private final int LEFT_AND_RIGHT_BORDER_1 = 60;
    private final int LEFT_AND_RIGHT_BORDER_2 = 70;
    private final int LEFT_AND_RIGHT_BORDER_3 = 80;
    private final int LEFT_AND_RIGHT_BORDER_4 = 90;
    private final int LEFT_AND_RIGHT_BORDER_5 = 100;
    /**
     * Line spacing factors chosen by setSpacing. The chosen factor is kept in mLineScale, which
     * showSelectBar uses to decide how close the two selection handles may sit.
     */
    private final float SPACING_SCALE_1 = 1.2f;
    private final float SPACING_SCALE_2 = 1.4f;
    private final float SPACING_SCALE_3 = 1.5f;
    private final float SPACING_SCALE_4 = 1.6f;
    private final float SPACING_SCALE_5 = 1.8f;
    /**
     * Pixel size of the selection handles, converted from the dp constants at construction. Only
     * the width is used, as the horizontal extent of each indicator hit rectangle.
     */
    private int mSelectIconWidth = 0;
    private int mSelectIconHeight = 0;

    int mWidth;
    int mHeight;
    /**
     * This is not the raw display density but density multiplied by the screen's width-to-height
     * ratio (see the constructor), and it scales borders, the bookmark bounds and the Y offsets in
     * the transforms.
     */
    float mDesity;

    private ViewConfiguration viewConfiguration;

    public static final String TAG = "RenderController";

    ControlEventListener mEventListener;

    Canvas mCanvas = null;
    Paint mPaint;
    Drawable mBackgroudDrawable;

    /**
     * Indexed by background type WHITE_BG through BACKGOUND_NIGHT. setBackgroudResid accepts only
     * 0 to 4, so each of these per-background arrays must keep at least five entries.
     */
    private int[] mBackgroudRes = {R.drawable.epubreader_bg0, R.drawable.epubreader_bg1,
            R.drawable.epubreader_bg2, R.drawable.epubreader_bg3, R.drawable.epubreader_bg4};

    /**
     * Body and info text colors per background type, read with mBackgroundType as the index, the
     * same index used for mBackgroudRes.
     */
    private int[] mTextColor = {-12105913, -12105913, -12105913, -12955301, -7829368};
    private int[] mInfoTextColor = {-12105913, -12105913, -12105913, -12955301, -7829368};
    /**
     * These two arrays have six entries, but mBackgroundType only ever takes values 0 to 4, so
     * only the first five are reachable through it.
     */
    private int[] mIsliSourceColor = {-8350305, -8350305, -8350305, -12357499, -8814968,
            -11651519};
    private int[] mLinkTextColor = {-14651431, -14651431, -14651431, -14651431, -14651431,
            -14729365};
    private int mBackgroundType = WHITE_BG;

    /**
     * 白色背景
     */
    public static final int WHITE_BG = 0;
    /**
     * 黄色背景
     */
    public static final int YELLOW_BG = 1;
    /**
     * 绿色背景
     */
    public static final int GREEN_BG = 2;
    /**
     * 蓝色背景
     */
    public static final int BLUE_BG = 3;
    /**
     * 黑夜模式
     */
    public static final int BACKGOUND_NIGHT = 4;

    /**
     * Font scale is changed in steps of 0.2 by addTextSize and reduceTextSize. initTextSize only
     * accepts values inside TEXT_SCALE_MIN to TEXT_SCALE_MAX, while setFontScale stores whatever
     * it is given.
     */
    float mFontScale = 1.3f;
    public static final float TEXT_SCALE_MAX = 1.5f;
    public static final float TEXT_SCALE_MIN = 0.9f;

    float mLineScale = 1.5f;

    /**
     * Sentences of the current view in section coordinates, used by the read-aloud drag in
     * doMoveEvent. curTextSentenceEntity is the highlighted sentence, and drawNoteSourceHight
     * overwrites its top, bottom and rects.
     */
    public List<TextSentenceEntity> sentenceRectList;
    public SpeechSynth mSpeechSynth;
    public TextSentenceEntity curTextSentenceEntity;

    Paint mBookInfoPaint;
    private Drawable mSelectStartDrawable;
    private Drawable mSelectEndDrawable;
    /**
     * Static, so every controller shares one instance of each typeface; the constructor loads them
     * from assets only when they are still null.
     */
    private static Typeface isliTypeface;
    private static Typeface mainTypeface;

    /**
     * True while the finger holds the start handle or the end handle. They are set on down or move
     * and cleared on up and by clearSelectedState.
     */
    private boolean mHitSelectStart;

    private boolean mHitSelectEnd;

    Context mContext;

    private final ExecutorService mRenderPageWorker = Executors.newSingleThreadExecutor();

    /**
     * Page table of the section last loaded by getCurrentPageInfosWithSection. Each entry carries
     * a startPos/endPos range in section coordinates, which rendering copies into a buffer page.
     */
    PageInfoEntity[] currentPageInfos;
    /**
     * The last page handed to setCurrentPageInfoEngity; getTitle compares its range against
     * table-of-contents anchors.
     */
    PageInfoEntity currenDrawingPageInfoEntity;
    int mTopAndBottomBorder;
    int mLeftAndRightBorder;
    /**
     * Screen point of the fixed end of the selection while the other handle is dragged. It stays
     * -1 until doDownEvent or onLongPress records it.
     */
    private int sX = -1;
    private int sY = -1;
    /**
     * isMutiSelecting is raised when a handle drag turns the page, so later moves keep extending
     * the same selection. isLongPressSelecting marks a selection started by onLongPress. In both
     * cases doMoveEvent stops re-pinning the anchor end.
     */
    private boolean isSelecting = false;
    private boolean isMutiSelecting = false;
    private boolean isLongPressSelecting = false;
    /**
     * Vertical distance between the touch point and the grabbed handle's edge, added to every move
     * so the selection edge does not jump to the finger.
     */
    private int mSelectYOffset = 0;

    /**
     * Per-section sizes from the engine and their sum, filled by countSectionSize. While
     * mTotalSize is 0, the progress methods return 0, false or section 0.
     */
    private ArrayList<Integer> mSectionSizeArray = new ArrayList<Integer>();
    private int mTotalSize;
    private final int SELECT_ICON_WIDTH = 25;
    private final int SELECT_ICON_HEIGHT = 35;

    /**
     * Table of contents, fetched once by getSectionTitles and cached for the controller's
     * lifetime.
     */
    private SectionInfoEntity[] mEntities = null;

    /**
     * The section the controller treats as current. Only gotoSectionNoReset changes it, and only
     * after the engine accepts the switch.
     */
    private int mSectionIndex = 0;

    private String mPreffix;
    private String mPath;
    /**
     * State of the read-aloud drag. downY is the touch-down Y, curListenY is the listening line's
     * position in section coordinates, and startPos is the current page's section offset captured
     * at touch-down.
     */
    public int downY = 0;
    public int curListenY = 0;
    public int startPos = 0;
    /**
     * Set when the read-aloud drag runs past the top or bottom of the text area, and cleared on
     * the next speech touch-down.
     */
    public boolean isToPre = false;
    public boolean isToNext = false;
    /**
     * The active text selection. OnSelectionChanged is the only place that sets it to a non-null
     * value; touch-down and a failed selection clear it.
     */
    private NoteMarkEntity currentNoteMarkEntity;
    private Drawable mBookMarkDrawable;
    private float deviceDensity;

    static {
        System.loadLibrary("EpubJNI");
    }

    /**
     * Registers the painter, canvas, action-listener and text-split callbacks with the engine.
     * Both open methods call it before epubOpen, and delete calls nativeUnInit.
     */
    public static native void nativeInit(IHtmlPainter painter, IHtmlCanvas canvas,
            IActionListener actionListener, ITextSplit iTextSplit);

    public static native void nativeUnInit();

    private IHtmlCanvas mHtmlCanvas;

    IHtmlPainter mHtmlPainter;

    private ITextSplit iTextSplitcallBack;

    private ZoomImageEntity mZoomImageEntity;

    /**
     * Encodes each byte as two upper-case hex digits, high nibble first. For example, {0x1F, -1}
     * gives "1FFF", because the unsigned shift and the mask turn -1 into nibbles 15 and 15. A null
     * array gives null, and an empty array gives an empty string.
     */
    public static String byteArrayToHexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] ds = "0123456789ABCDEF".toCharArray();
        char[] provide = new char[2 * bytes.length];
        for (int j = 0; j < bytes.length; j++) {
            int byte0 = bytes[j];
            provide[j * 2] = ds[(byte0 >>> 4) & 0xf];
            provide[j * 2 + 1] = ds[byte0 & 0xf];
        }
        return new String(provide);
    }

    /**
     * Raised each time mCanvas is pointed at a fresh page bitmap, just before that page is
     * rendered.
     */
    boolean mNeedDrawBackground = false;
    private PageBuffer mPageInfoBuffer;

    public RenderController(Context context, ControlEventListener listener, int width, int height,
            float density) {

        // The text-split callback is a separate HtmlPainterImpl instance, not mHtmlPainter.
        mHtmlCanvas = new HtmlCanvasImpl(this);
        mHtmlPainter = new HtmlPainterImpl(this);
        iTextSplitcallBack = new HtmlPainterImpl(this);

        curTextSentenceEntity = new TextSentenceEntity();

        mWidth = width;
        mHeight = height;
        // Example: a 1080 by 1920 screen at density 3 gives 1080 / 1920 * 3 = 1.6875. The border
        // constants below are then scaled by that value rather than by 3.
        mDesity = 1.0f * DisplayUtils.getScreenWidth(context) / DisplayUtils.getScreenHeight(context)
                * density;
        mContext = context;
        deviceDensity = density;

        mEventListener = listener;

        mPageInfoBuffer = new PageBuffer(this, mContext, width, height);

        // Starts with the last background resource in mBackgroudRes; setBackgroudResid later
        // replaces the drawable together with the matching text colors.
        mBackgroudDrawable = mContext.getResources().getDrawable(R.drawable.epubreader_bg4);
        mBackgroudDrawable.setBounds(0, 0, width, height);

        mBookMarkDrawable = mContext.getResources().getDrawable(
                R.drawable.reading__shared__bookmark_highlight_bg);

        // Places the bookmark ribbon at the top right: from 43 to 5 scaled units in from the right
        // edge, and 50 units tall.
        mBookMarkDrawable.setBounds(mWidth - (int)(43 * mDesity), 0, mWidth - (int)(5 * mDesity),
                (int)(50 * mDesity));
        // The initial borders pair the level-5 vertical value with the level-3 horizontal value, a
        // combination that no single setBorder type produces.
        mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_5 * mDesity);
        mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_3 * mDesity);
        mBookInfoPaint = new Paint();
        if (isliTypeface == null) {
            isliTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/hfws.ttf");
        }
        mBookInfoPaint.setTypeface(isliTypeface);
        mBookInfoPaint.setTextSize(20 * mDesity);
        mBookInfoPaint.setAntiAlias(true);
        mBookInfoPaint.setStyle(Paint.Style.FILL);
        mBookInfoPaint.setColor(mInfoTextColor[mBackgroundType]);
        mBookInfoPaint.setFakeBoldText(true);

        mSelectStartDrawable =
                mContext.getResources().getDrawable(
                        R.drawable.reading__shared__selection_start_indicator_normal);
        mSelectEndDrawable =
                mContext.getResources().getDrawable(
                        R.drawable.reading__shared__selection_end_indicator_normal);

        mSelectIconWidth = DisplayUtils.dip2px(mContext, SELECT_ICON_WIDTH);
        mSelectIconHeight = DisplayUtils.dip2px(mContext, SELECT_ICON_HEIGHT);

        mPaint = new Paint();
        if (mainTypeface == null) {
            mainTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/lantinghei_GBK.TTF");
        }
        mPaint.setColor(mTextColor[mBackgroundType]);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(mainTypeface);
        viewConfiguration = ViewConfiguration.get(context);
    }

    /**
     * Rebuilds the size table from the engine; clearing it first keeps repeated calls from
     * appending. Example: sizes 100, 300 and 600 give mTotalSize 1000, which the progress methods
     * use as the denominator.
     */
    final void countSectionSize() {
        mSectionSizeArray.clear();
        mTotalSize = 0;
        int count = UserEventHandler.getSectionCount();
        for (int i = 0; i < count; i++) {
            int size = UserEventHandler.getSectionSize(i);
            mSectionSizeArray.add(i, size);
            mTotalSize += size;
        }
    }

    private void drawBookMark(PageInfoEntity info) {
        if (info != null) {
            info.getThisPageBookMark();
        }
    }

    /**
     * Attaches the end handle only when the selection rectangle lies wholly inside this page's
     * [startPos, endPos] range; otherwise it returns and the page keeps its current endIndicator.
     */
    private void drawEndIndicator(Rect rect, PageInfoEntity info) {
        if (rect.top - info.startPos < 0) {
            return;
        }
        if (rect.bottom - info.endPos > 0) {
            return;
        }
        int x = transXtoPageX(rect.right);
        int y = transYtoPageY(rect.bottom - info.startPos);
        // The hit rectangle is centred on the line's right-bottom corner and spans three quarters
        // of the line height on each side. For a 40-pixel line it reaches from y-30 to y+30 and is
        // mSelectIconWidth wide.
        Rect r = new Rect(x - mSelectIconWidth / 2, y - rect.height() * 3 / 4, x + mSelectIconWidth
                / 2, y + rect.height() * 3 / 4);
        info.endIndicator = r;
        View view = new View(mContext);
        LayoutParams lp = new LayoutParams(r.width(), r.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // The visible view is placed one full line height above the bottom edge (y-40 in the
        // example), so it does not coincide with the hit rectangle stored in endIndicator.
        lp.topMargin = y - rect.height();
        lp.leftMargin = r.left;
        view.setBackgroundDrawable(mSelectEndDrawable);
        view.setLayoutParams(lp);
        info.addEndIndicatorView(view);
    }

    /**
     * Called after each successful render and by refreshNotesAndISLI, so note and ISLI overlays
     * follow the page's current content.
     */
    private void drawNotes(PageInfoEntity info) {
        if (info != null) {
            info.getThisPageNotesList();
            info.showISLI();
        }
    }

    /**
     * Renders one buffered page through the engine. Callers first call setCurrentPageInfoEngity
     * and point mCanvas at the page bitmap. An out-of-range index keeps the positions already
     * stored in pageInfo. The return value is the engine's result, and only a positive result adds
     * bookmark and note overlays.
     */
    private int drawPage(PageInfoEntity pageInfo, int pageIndex) {
        PageInfoEntity drawingPageInfoEntity = null;
        if (pageIndex < currentPageInfos.length && pageIndex > -1) {
            drawingPageInfoEntity = currentPageInfos[pageIndex];
            pageInfo.startPos = drawingPageInfoEntity.startPos;
            pageInfo.endPos = drawingPageInfoEntity.endPos;
            pageInfo.sectionIndex = drawingPageInfoEntity.sectionIndex;
            pageInfo.pageIndex = pageIndex;
        }

        // Resets the handle rectangles so that handles left from earlier content on this recycled
        // buffer page cannot be hit-tested.
        pageInfo.startIndicator = new Rect(0, 0, 0, 0);
        pageInfo.endIndicator = new Rect(0, 0, 0, 0);
        int ret =
                UserEventHandler.drawPage(pageInfo.startPos, pageInfo.endPos);


        mHtmlCanvas.drawEmpty();
        if (ret > 0) {
            drawBookMark(pageInfo);
            drawNotes(pageInfo);
        }

        return ret;
    }

    /**
     * Adds a selection tint view for one merged line rectangle. As with the handles, a rectangle
     * that crosses this page's start or end offset is skipped.
     */
    private void drawSelectedBackground(Rect rect, PageInfoEntity info) {

        if (rect.top - info.startPos < 0) {
            return;
        }
        if (rect.bottom - info.endPos > 0) {
            return;
        }
        View view = new View(mContext);
        LayoutParams lp = new LayoutParams(rect.width(), rect.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = transXtoPageX(rect.left);
        lp.topMargin = transYtoPageY(rect.top - info.startPos);
        view.setLayoutParams(lp);
        int selectcolor = Color.parseColor("#353badfc");
        view.setBackgroundColor(selectcolor);
        info.addSelectedViews(view);
    }

    /**
     * Hit rectangle as in drawEndIndicator, centred on the line's top-left corner. For a 40-pixel
     * line it runs from y-30 to y+30.
     */
    private void drawStartIndicator(Rect rect, PageInfoEntity info) {

        if (rect.top - info.startPos < 0) {
            return;
        }
        if (rect.bottom - info.endPos > 0) {
            return;
        }

        int x = transXtoPageX(rect.left);
        int y = transYtoPageY(rect.top - info.startPos);

        Rect r = new Rect(x - mSelectIconWidth / 2, y - rect.height() * 3 / 4, x + mSelectIconWidth
                / 2, y + rect.height() * 3 / 4);

        info.startIndicator = r;
        View view = new View(mContext);
        LayoutParams lp = new LayoutParams(r.width(), r.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // y - 60 + 40 = y - 20 in the example: the view's bottom edge lines up with the bottom of
        // the hit rectangle's lower half.
        lp.topMargin = y - r.height() + rect.height();
        lp.leftMargin = r.left;
        view.setBackgroundDrawable(mSelectStartDrawable);
        view.setLayoutParams(lp);
        info.addStartIndicatorView(view);
    }

    /**
     * Loads the page table without touching mSectionIndex, so callers pair it with
     * gotoSectionNoReset when the controller's section must follow.
     */
    private void getCurrentPageInfosWithSection(int section) {
        UserEventHandler.gotoSection(section);
        currentPageInfos = UserEventHandler.OnSeparatePage();
    }

    @Override
    public void onHotAreaTouched(int windowid, int type, int x, int y, String pdata) {

    }

    /**
     * Invoked by the engine when a link is tapped. Empty targets are ignored. Web URLs open
     * through a chooser started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onLinkTouched(String linkTo) {
        if (!TextUtils.isEmpty(linkTo)) {
            if (linkTo.toLowerCase(Locale.getDefault()).startsWith("http://")
                    || linkTo.toLowerCase().startsWith("https://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkTo));
                intent = Intent.createChooser(intent, "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MPREpubReader.getInstance().startActivity(intent);
            } else {
                // Internal hrefs are resolved to a section by the engine. The listener receives a
                // SectionInfoEntity that carries the section index and the raw href and performs
                // the navigation itself.
                PageInfoEntity infoEntity = UserEventHandler.locateHref(linkTo);
                SectionInfoEntity sectionInfoEntity = new SectionInfoEntity();
                sectionInfoEntity.source = infoEntity.sectionIndex;
                sectionInfoEntity.src = linkTo;
                mEventListener.onGotoSection(sectionInfoEntity);
            }
        }
    }

    @Override
    public void onNotesTouched(int x, int y, int page) {

    }

    @Override
    public void onRedraw() {

    }

    /**
     * Engine callback after the selection changes. The method rebuilds selection overlays from
     * scratch: it clears them on all buffered pages, reads the selection from the engine, and
     * redraws only when the selection has text and its first rectangle lies on the current page.
     */
    @Override
    public void OnSelectionChanged() {
        PageInfoEntity currentPageInfoEntity = mPageInfoBuffer.getCurrent();
        if (currentPageInfoEntity != null) {
            // Clearing all three pages first matters because a selection crossing a page boundary
            // leaves views on a neighbour page.
            currentPageInfoEntity.clearSelectedViews();
            if (mPageInfoBuffer.getPrevious() != null)
                mPageInfoBuffer.getPrevious().clearSelectedViews();
            if (mPageInfoBuffer.getNext() != null)
                mPageInfoBuffer.getNext().clearSelectedViews();

            NoteMarkEntity entity = new NoteMarkEntity();
            UserEventHandler.getSelectInfo(entity);

            if (entity.selectedRects != null && entity.selectedRects.length > 0
                    && StringUtils2.isNotEmpty(entity.text)
                    && isRectInPageRect(entity.selectedRects[0], currentPageInfoEntity)) {
                currentNoteMarkEntity = entity;
                Rect startIdc, endIdc;
                // The first and last raw rectangles mark where the handles go. A one-line
                // selection uses the same rectangle for both.
                if (entity.selectedRects.length > 1) {
                    startIdc = entity.selectedRects[0];
                    endIdc = entity.selectedRects[entity.selectedRects.length - 1];
                } else {
                    startIdc = entity.selectedRects[0];
                    endIdc = startIdc;
                }
                SelectionHighlighter.getInstance().setSelectedNote(entity);

                PageInfoEntity previous = mPageInfoBuffer.getPrevious();
                PageInfoEntity next = mPageInfoBuffer.getNext();
                // Merged line rectangles are routed by position. Example with startPos 2000,
                // mHeight 1920 and border 320: a rectangle with top 1990 goes to the previous
                // page, one with bottom 3700 (1700 > 1600) goes to the next page, and others go to
                // the current page.
                List<Rect> drawField = currentPageInfoEntity.megreRects(entity.selectedRects);
                for (int index = 0; index < drawField.size(); index++) {
                    Rect rect = drawField.get(index);

                    if (rect.top - currentPageInfoEntity.startPos < 0) {
                        if (previous != null)
                            drawSelectedBackground(rect, previous);
                    } else if (rect.bottom - currentPageInfoEntity.startPos > mHeight
                            - mTopAndBottomBorder) {
                        if (next != null)
                            drawSelectedBackground(rect, next);
                    } else
                        drawSelectedBackground(rect, currentPageInfoEntity);
                }

                // 添加左边和右边的小三角
                if (startIdc != null) {
                    // The start handle goes on the current page when its line fits within the page
                    // height. Otherwise it goes on the previous page, where drawStartIndicator
                    // still rejects it unless that page's range contains it.
                    if (startIdc.top - currentPageInfoEntity.startPos >= 0
                            && startIdc.bottom - currentPageInfoEntity.startPos <= mHeight
                                    - mTopAndBottomBorder) {
                        drawStartIndicator(startIdc, currentPageInfoEntity);
                    } else if (previous != null) {
                        drawStartIndicator(startIdc, previous);
                    }
                }

                if (endIdc != null) {
                    if (endIdc.top - currentPageInfoEntity.startPos >= 0
                            && endIdc.bottom - currentPageInfoEntity.startPos <= mHeight
                                    - mTopAndBottomBorder) {
                        drawEndIndicator(endIdc, currentPageInfoEntity);
                    } else if (next != null) {
                        drawEndIndicator(endIdc, next);
                    }
                }
                return;
            }
            // With no usable selection, the stored selection and handle rectangles are cleared so
            // that touch handling no longer sees a selection.
            currentNoteMarkEntity = null;
            currentPageInfoEntity.startIndicator = new Rect(0, 0, 0, 0);
            currentPageInfoEntity.endIndicator = new Rect(0, 0, 0, 0);
            SelectionHighlighter.getInstance().setSelectedNote(null);
        }
    }

    public void addBookMark() {

        if (mPageInfoBuffer.getCurrent() != null) {
            mPageInfoBuffer.getCurrent().addBookMark();
        }

    }

    /**
     * Grows the font one step and reflows while the scale is below TEXT_SCALE_MAX. It returns the
     * new scale, or -1 when already at the limit so callers can tell that nothing changed.
     */
    public float addTextSize() {
        if (mFontScale < TEXT_SCALE_MAX) {
            mFontScale += 0.2f;
            reflow();
            return mFontScale;
        } else {
            return -1;
        }
    }

    public void addUnderLine() {
        if (mPageInfoBuffer.getCurrent() != null) {
            mPageInfoBuffer.getCurrent().addUnderLine();
        }
    }

    /**
     * Maps a permille progress value to a section by accumulating section sizes. Sizes 100, 300,
     * 600 and progress 500 give target 500; the running sums 100, 400, 1000 stop at index 2. If
     * mTotalSize is 0 the result is 0; if no sum reaches the target, the loop ends at the section
     * count.
     */
    public int caclSectionIndexWithProgress(int progress) {
        int size = mSectionSizeArray.size();
        int i = 0;
        float fraction = (float)progress / 1000.0f;
        int targetSize = (int)(mTotalSize * fraction);
        int sum = 0;
        int count = 0;
        if (mTotalSize > 0)
            for (; i < size; i++) {
                count = mSectionSizeArray.get(i);
                sum += count;
                if (sum >= targetSize) {
                    break;
                }
            }
        return i;
    }

    public void cancelBookMark() {
        if (mPageInfoBuffer.getCurrent() != null) {
            mPageInfoBuffer.getCurrent().cancelBookMark();
        }
    }

    /**
     * Removes read-aloud highlight views using the same routing as drawNoteSourceHight. Each
     * routed rectangle clears every highlight view on its page, not only the views for that
     * rectangle.
     */
    public void cleanBookSourceHight(TRectEntity[] sources) {
        if (sources.length == 0) {
            return;
        }
        if (mPageInfoBuffer.getCurrent() != null) {
            PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
            PageInfoEntity previous = mPageInfoBuffer.getPrevious();
            PageInfoEntity next = mPageInfoBuffer.getNext();
            List<Rect> rects = PageInfoEntity.megreRects(sources);
            for (int i = 0; i < rects.size(); i++) {
                Rect r = rects.get(i);
                if (r.top - pageInfo.startPos < 0) {
                    if (previous != null) {
                        previous.clearHighlightViews();
                    }
                } else if (r.bottom - pageInfo.startPos > getPageCanvasHeight()
                        && r.bottom - pageInfo.startPos < 2 * getPageCanvasHeight()) {
                    if (next != null) {
                        next.clearHighlightViews();
                    }
                } else {
                    pageInfo.clearHighlightViews();
                }
            }
        }
    }

    public void cleanCurTextSentenceHight() {
        if (mPageInfoBuffer.getCurrent() != null) {
            mPageInfoBuffer.getCurrent().clearHighlightViews();
        }
    }

    /**
     * Drops all drag flags and clears selection, note-click and ISLI-click overlays on all three
     * buffered pages. The current page's handle rectangles are also reset so later touches cannot
     * hit them.
     */
    public void clearSelectedState() {
        mHitSelectStart = false;
        mHitSelectEnd = false;
        isSelecting = false;
        isMutiSelecting = false;
        isLongPressSelecting = false;
        if (mPageInfoBuffer.getCurrent() != null) {
            PageInfoEntity info = mPageInfoBuffer.getCurrent();
            info.startIndicator = new Rect(0, 0, 0, 0);
            info.endIndicator = new Rect(0, 0, 0, 0);
            mPageInfoBuffer.getCurrent().clearSelectedViews();
            mPageInfoBuffer.getCurrent().clearNotesClickedViews();
            mPageInfoBuffer.getCurrent().clearISLIClickedViews();
        }
        if (mPageInfoBuffer.getPrevious() != null) {
            mPageInfoBuffer.getPrevious().clearSelectedViews();
            mPageInfoBuffer.getPrevious().clearNotesClickedViews();
            mPageInfoBuffer.getPrevious().clearISLIClickedViews();
        }

        if (mPageInfoBuffer.getNext() != null) {
            mPageInfoBuffer.getNext().clearSelectedViews();
            mPageInfoBuffer.getNext().clearNotesClickedViews();
            mPageInfoBuffer.getNext().clearISLIClickedViews();
        }
    }

    public void close() {
        UserEventHandler.epubClose();
    }

    /**
     * Returns progress in permille. Sizes before the section count fully, and the section itself
     * counts in proportion to heightOffset over the engine's total height. Example: sizes 100,
     * 300, 600, section 1, offset 500 of height 1000 gives 100 + 300*500/1000 = 250, which is
     * 250.0 permille.
     */
    public float countProgress(int section, int heightOffset) {
        int size = mSectionSizeArray.size();
        int i = 0;
        long total = 0;
        for (; i < size; i++) {
            long sectionSize = mSectionSizeArray.get(i);
            if (i < section) {
                total += sectionSize;
            } else if (i == section) {
                int totalHeight = UserEventHandler.getTotalHeight();
                if (totalHeight > 0) {
                    // sectionSize is a long, so the product is computed in 64 bits before the
                    // division by totalHeight.
                    total += sectionSize * heightOffset / totalHeight;
                }
                break;
            }
        }
        if (mTotalSize > 0) {
            return (float)(total * 1000) / mTotalSize;
        }
        return 0;
    }

    /**
     * Closes the book, unregisters native callbacks, frees page bitmaps, and then empties the
     * shared singletons so the next book starts with no cached images, notes, selection or search
     * state.
     */
    public void delete() {
        UserEventHandler.epubClose();
        nativeUnInit();
        if (mPageInfoBuffer != null) {
            mPageInfoBuffer.recycle();
        }
        ReaderCache.getInstance().clear();
        NoteManager.getInstance().clear();
        SelectionHighlighter.getInstance().reset();
    }

    /**
     * Touch-down entry point. In speech mode it records where the drag began and returns true.
     * Otherwise it returns true only when an existing selection's start or end handle is hit,
     * which begins a handle drag.
     */
    public boolean doDownEvent(int downX, int downY, boolean isSpeecheStock) {
        if (isSpeecheStock) {
            this.downY = downY;
            isToNext = false;
            isToPre = false;
            if (mPageInfoBuffer.getCurrent() != null) {
                this.startPos = mPageInfoBuffer.getCurrent().startPos;
            }
            return true;
        } else {
            // A touch-down always drops the stored selection and hides the select bar; only the
            // handle hit flags decide whether dragging continues.
            if (currentNoteMarkEntity != null) {
                isSelecting = false;
                currentNoteMarkEntity = null;
                mHitSelectStart = false;
                mHitSelectEnd = false;
                mEventListener.onHideSelectBar();
                PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
                if (pageInfo != null) {
                    // The offsets keep the grab point relative to the handle: grabbing the start
                    // handle 12 pixels above its bottom edge gives mSelectYOffset 12, which each
                    // move then adds back.
                    if (pageInfo.startIndicator.contains(downX, downY)) {
                        mHitSelectStart = true;

                        mSelectYOffset = pageInfo.startIndicator.bottom - downY;
                    }

                    if (pageInfo.endIndicator.contains(downX, downY)) {
                        mHitSelectEnd = true;

                        mSelectYOffset = pageInfo.endIndicator.top - downY;
                    }

                    // The opposite handle becomes the anchor. When both rectangles contain the
                    // point, the later assignment wins, so the start handle becomes the anchor.
                    if (mHitSelectStart || mHitSelectEnd) {
                        if (mHitSelectStart) {
                            sX = pageInfo.endIndicator.centerX();
                            sY = pageInfo.endIndicator.top;
                        }

                        if (mHitSelectEnd) {
                            sX = pageInfo.startIndicator.centerX();
                            sY = pageInfo.startIndicator.bottom;
                        }

                    }
                }

                if (mHitSelectStart || mHitSelectEnd) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Touch-move entry point. In speech mode it moves the listening line and the sentence
     * highlight; in selection mode it moves a selection edge in the engine. A true return tells
     * the caller the move was consumed.
     */
    public boolean doMoveEvent(int moveX, int moveY, boolean isSpeecheStock) {
        PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
        boolean isStart = false, isEnd = false;
        // During a drag, the moving edge is chosen by the finger's side of the anchor: below sY
        // the end moves, otherwise the start moves. Dragging past the fixed end therefore swaps
        // which edge follows the finger.
        if (isSelecting) {
            if (moveY > sY) {
                isStart = false;
                isEnd = true;
            } else {
                isStart = true;
                isEnd = false;
            }
        }
        // Speech mode assumes a current page exists, since pageInfo is read without a null check.
        if (isSpeecheStock) {
            int deliForUpAndDown = moveY - this.downY;
            boolean isToNext = moveY >= this.downY ? false : true;
            if (pageInfo.listenMoveView != null) {
                // The line's section position is its previous position plus the finger's travel.
                // For example, curListenY 2500, downY 800 and moveY 860 give listenY 2560, which
                // is then shown at transYtoPageY(2560 - startPos).
                int listenY = deliForUpAndDown + this.curListenY;
                int curMoveY = listenY - this.startPos;
                int pageY = transYtoPageY(curMoveY);
                boolean hasSentences = sentenceRectList != null && sentenceRectList.size() > 0;
                // The line may move only while it stays between half a border from the top and
                // half a border from the bottom, and within the first sentence's top and the last
                // sentence's bottom.
                if (pageY <= mHeight - mTopAndBottomBorder / 2
                        && (!hasSentences || listenY <= this.sentenceRectList
                                .get(this.sentenceRectList.size() - 1).bottom)) {
                    if (pageY >= mTopAndBottomBorder / 2
                            && (!hasSentences || listenY >= this.sentenceRectList.get(0).top)) {
                        if (sentenceRectList != null && sentenceRectList.size() > 0) {
                            //当轻拖选中位置更换时，当前选中的句子起始位置不在当前句
                            if (listenY >= this.curTextSentenceEntity.bottom
                                    || listenY <= this.curTextSentenceEntity.top) {
                                for (int i = 0; i < sentenceRectList.size(); i++) {
                                    TextSentenceEntity t = sentenceRectList.get(i);
                                    if (listenY <= t.bottom && listenY >= t.top) {
                                        this.cleanBookSourceHight(this.curTextSentenceEntity.rects);
                                        this.curTextSentenceEntity = t;
                                        this.drawNoteSourceHight(t.rects);
                                        if (mSpeechSynth != null) {
                                            mSpeechSynth.setCurPosition(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        this.drawListenMoveView(listenY);
                        return true;
                    } else {
                        // Above the top limit, the drag runs into the previous page. When the
                        // presenter reports an earlier sentence, the last sentence of the list is
                        // highlighted and downY is rebased to the finger so later moves count from
                        // here.
                        pageInfo.clearListenView();
                        pageInfo.clearHighlightViews();
                        this.isToPre = true;
                        ReaderActivity activity = (ReaderActivity)mContext;
                        if (activity.readerPresenter.hasPreviousSentence()) {
                            if (mPageInfoBuffer.getCurrent() != null) {
                                this.startPos = mPageInfoBuffer.getCurrent().startPos;
                            }
                            if (hasSentences) {
                                this.curTextSentenceEntity = this.sentenceRectList
                                        .get(this.sentenceRectList.size() - 1);
                                this.drawNoteSourceHight(this.curTextSentenceEntity.rects);
                                this.curListenY = curTextSentenceEntity.bottom;
                                this.downY = moveY;
                                if (mSpeechSynth != null) {
                                    mSpeechSynth.setCurPosition(this.sentenceRectList.size() - 1);
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    // Below the bottom limit, the same happens in the other direction: the first
                    // sentence of the list is highlighted.
                    pageInfo.clearListenView();
                    pageInfo.clearHighlightViews();
                    this.isToNext = true;

                    ReaderActivity activity = (ReaderActivity)mContext;
                    if (activity.readerPresenter.hasNextSentence()) {
                        if (mPageInfoBuffer.getCurrent() != null) {
                            this.startPos = mPageInfoBuffer.getCurrent().startPos;
                        }
                        if (hasSentences) {
                            this.curTextSentenceEntity = this.sentenceRectList.get(0);
                            this.drawNoteSourceHight(this.curTextSentenceEntity.rects);
                            this.curListenY = curTextSentenceEntity.top;
                            this.downY = moveY;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                // With no listening line yet, nothing moves until the finger passes the touch
                // slop. Speech is then paused and the line is created on the current sentence.
                if (Math.abs(moveY - this.downY) > viewConfiguration.getScaledTouchSlop()) {

                    if (mSpeechSynth != null) {
                        mSpeechSynth.setSpakPause();
                    }

                    // isToNext here is the local flag, true when the finger moved up. With upward
                    // movement the line starts at the sentence bottom if the drag had run into the
                    // previous page, else at its top. With downward movement the field isToNext
                    // chooses the top, otherwise the bottom.
                    if (isToNext) {
                        if (isToPre) {
                            this.curListenY = this.curTextSentenceEntity.bottom;
                            this.drawListenMoveView(this.curListenY);
                        } else {
                            this.curListenY = this.curTextSentenceEntity.top;
                            this.drawListenMoveView(curListenY);
                        }
                    } else {
                        if (this.isToNext) {
                            this.curListenY = this.curTextSentenceEntity.top;
                            this.drawListenMoveView(curListenY);
                        } else {
                            this.curListenY = this.curTextSentenceEntity.bottom;
                            this.drawListenMoveView(curListenY);
                        }
                    }
                }
                return true;
            }
        } else {
            // A move that starts over a handle begins a drag even if touch-down missed it.
            if (!isSelecting) {
                if (pageInfo.startIndicator.contains(moveX, moveY)) {
                    mHitSelectStart = true;
                }

                if (pageInfo.endIndicator.contains(moveX, moveY)) {
                    mHitSelectEnd = true;
                }

                if (mHitSelectStart || mHitSelectEnd) {
                    isSelecting = true;
                    if (mHitSelectStart) {
                        isStart = true;
                        isEnd = false;
                    }
                    if (mHitSelectEnd) {
                        isStart = false;
                        isEnd = true;// 向终点方向移动
                    }
                }
            }
            if (isMutiSelecting) {
                if (mHitSelectStart) {
                    isStart = true;
                    isEnd = false;
                }
                if (mHitSelectEnd) {
                    isStart = false;
                    isEnd = true;// 向终点方向移动
                }
            }
            // The magnifier type is 1 for the start edge and -1 for the end edge. Unless the
            // selection spans pages, the anchor edge is re-sent first so that it stays fixed. Both
            // points are converted to section coordinates, so with startPos 2000 a finger at Y 500
            // maps to 2000 + transPageYtoY(500) + mSelectYOffset.
            if (isSelecting) {
                if (isStart) {
                    mEventListener.onShowMirror(moveX, moveY, pageInfo.bitmap, 1);
                    if (!isMutiSelecting && !isLongPressSelecting)
                        UserEventHandler.selectEndMove(transPageXtoX(sX), pageInfo.startPos
                                + transPageYtoY(sY));
                    UserEventHandler.selectStartMove(transPageXtoX(moveX), mSelectYOffset
                            + pageInfo.startPos + transPageYtoY(moveY));
                }

                if (isEnd) {
                    mEventListener.onShowMirror(moveX, moveY, pageInfo.bitmap, -1);
                    if (!isMutiSelecting && !isLongPressSelecting)
                        UserEventHandler.selectStartMove(transPageXtoX(sX), pageInfo.startPos
                                + transPageYtoY(sY));
                    UserEventHandler.selectEndMove(transPageXtoX(moveX), mSelectYOffset
                            + pageInfo.startPos + transPageYtoY(moveY));
                }
                return true;
            }

            if (currentNoteMarkEntity != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Touch-up entry point. In speech mode a real drag ends by removing the listening line and
     * speaking the current sentence. In selection mode it ends the drag, may turn the page to
     * extend the selection, and shows the select bar while a selection exists.
     */
    public boolean doUpEvent(int upX, int upY, boolean isSpeecheStock) {
        if (isSpeecheStock) {
            // Movement within the touch slop is treated as a tap (false), unless the drag had run
            // into both the previous and the next page.
            if (Math.abs(upY - this.downY) < viewConfiguration.getScaledTouchSlop()
                    && (!this.isToNext || !this.isToPre)) {
                return false;
            }
            mPageInfoBuffer.getCurrent().clearListenView();
            if (mSpeechSynth != null) {
                String text = this.curTextSentenceEntity.text;
                if (!TextUtils.isEmpty(text)) {
                    mSpeechSynth.spackOneText(text);
                }
            }
            return true;
        } else {
            isLongPressSelecting = false;
            isSelecting = false;
            mEventListener.onHideMirror();
            if (!mHitSelectStart && !mHitSelectEnd) {
                if (currentNoteMarkEntity != null) {
                    showSelectBar();
                    return true;
                }
                return false;
            } else {
                // When the dragged handle has no view on the current page, the selection edge lies
                // beyond this page; the listener turns the page and multi-page selection begins.
                if (mHitSelectStart) {
                    if (isMoveToPre(upX, upY)) {
                        mEventListener.goPrePage();
                        isMutiSelecting = true;
                    }
                }

                if (mHitSelectEnd) {
                    if (isMoveToNext(upX, upY)) {
                        mEventListener.goNextPage();
                        isMutiSelecting = true;
                    }
                }
                mHitSelectStart = false;
                mHitSelectEnd = false;
                if (currentNoteMarkEntity != null) {
                    showSelectBar();
                }

                return true;
            }
        }
    }

    /**
     * Moves the listening line to section offset y, creating it as a full-width 3dp line on first
     * use. The top margin is clamped to half a border from each edge: with mHeight 1920 and border
     * 320, it stays within 160 to 1760.
     */
    public void drawListenMoveView(int y) {
        if (mPageInfoBuffer.getCurrent() != null) {
            PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
            if (pageInfo.listenMoveView != null) {
                LayoutParams lp = (LayoutParams)pageInfo.listenMoveView.getLayoutParams();
                int pageY = transYtoPageY(y - pageInfo.startPos);
                lp.topMargin = pageY;
                if (pageY > mHeight - mTopAndBottomBorder / 2) {
                    lp.topMargin = mHeight - mTopAndBottomBorder / 2;
                } else if (pageY < mTopAndBottomBorder / 2) {
                    lp.topMargin = mTopAndBottomBorder / 2;
                }
                pageInfo.listenMoveView.setLayoutParams(lp);
            } else {
                View view = new View(mContext);
                view.setBackgroundColor(Color.parseColor("#66000000"));
                if (mContext instanceof ReaderActivity) {
                    ReaderActivity activity = (ReaderActivity)mContext;
                    if (activity.readerPresenter.isTtsPlaying()) {
                        view.setBackgroundColor(Color.parseColor("#66858f99"));
                    }
                }
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        DisplayUtils.dip2px(mContext, 3));
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                int pageY = transYtoPageY(y - pageInfo.startPos);
                lp.topMargin = pageY;
                if (pageY > mHeight - mTopAndBottomBorder / 2) {
                    lp.topMargin = mHeight - mTopAndBottomBorder / 2;
                } else if (pageY < mTopAndBottomBorder / 2) {
                    lp.topMargin = mTopAndBottomBorder / 2;
                }
                view.setLayoutParams(lp);
                pageInfo.addListenMoveView(view);
            }
        }
    }

    /**
     * Highlights the range stored on the book record, resolved by the engine from its start and
     * end CFI and source text.
     */
    public void drawNoteSourceHight(BookEntity book) {
        drawNoteSourceHight(UserEventHandler.getRangeLocateByCFI(book.last_read_cfi,
                book.last_read_cfi_end, book.note_source));
    }

    /**
     * Draws read-aloud highlights and records their span and raw rects in curTextSentenceEntity,
     * so doMoveEvent can detect when the line leaves the sentence and cleanBookSourceHight can
     * remove it. An empty array returns before the record changes.
     */
    public void drawNoteSourceHight(TRectEntity[] sources) {
        if (sources.length == 0) {
            return;
        }
        if (mPageInfoBuffer.getCurrent() != null) {
            PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
            PageInfoEntity previous = mPageInfoBuffer.getPrevious();
            PageInfoEntity next = mPageInfoBuffer.getNext();
            List<Rect> rects = PageInfoEntity.megreRects(sources);
            this.curTextSentenceEntity.top = rects.get(0).top;
            this.curTextSentenceEntity.bottom = rects.get(rects.size() - 1).bottom;
            this.curTextSentenceEntity.rects = sources;
            for (int i = 0; i < rects.size(); i++) {
                Rect r = rects.get(i);
                if (r.top - pageInfo.startPos < 0) {
                    if (previous != null) {
                        drawTextHight(previous, r);
                    }
                } else if (r.bottom - pageInfo.startPos > getPageCanvasHeight()
                        && r.bottom - pageInfo.startPos < 2 * getPageCanvasHeight()) {
                    if (next != null) {
                        drawTextHight(next, r);
                    }
                } else {
                    drawTextHight(pageInfo, r);
                }
            }
        }
    }

    /**
     * Tints the current search result on the current page only. Rectangles that start above the
     * page or end below its canvas height are skipped rather than routed to neighbour pages.
     */
    public void drawSearchHight() {
        if (mPageInfoBuffer.getCurrent() != null) {
            PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
            SearchResultEntity entity = SearchNavigator.getInstance().getCurrentResult();
            TRectEntity[] s = UserEventHandler.getRangeLocateByCFI(entity.startCFIStr,
                    entity.endCFIStr, entity.context);
            if (s.length == 0) {
                return;
            }
            List<Rect> rects = PageInfoEntity.megreRects(s);
            for (int i = 0; i < rects.size(); i++) {
                Rect r = rects.get(i);
                if (r.top - pageInfo.startPos < 0) {
                    continue;
                }
                if (r.bottom - pageInfo.startPos > getPageCanvasHeight()) {
                    continue;
                }

                // Night tint is chosen from the stored background preference rather than from
                // mBackgroundType.
                SharedPreferences sp = mContext.getSharedPreferences(
                        "epubreader_setting", Context.MODE_PRIVATE);
                boolean isNight = false;
                if (sp != null) {
                    int backgroudNightModel = sp.getInt("background", 0);
                    if (backgroudNightModel == BACKGOUND_NIGHT) {
                        isNight = true;
                    }
                }
                View view = new View(mContext);
                if(isNight){
                    view.setBackgroundColor(Color.parseColor("#4c3f709e"));
                }else{
                    view.setBackgroundColor(Color.parseColor("#4c3badfc"));
                }

                LayoutParams lp = new LayoutParams(r.width(), r.height());
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = transXtoPageX(r.left);
                lp.topMargin = transYtoPageY(r.top - pageInfo.startPos);
                view.setLayoutParams(lp);
                pageInfo.getFrameLayout().addView(view);
                pageInfo.addSearchHighlightViews(view);

            }

        }
    }

    /**
     * Adds one highlight view on the given page, at position r.top - startPos converted to screen
     * Y. A lighter tint is used while TTS is playing.
     */
    public void drawTextHight(PageInfoEntity pageInfoEntity, Rect r) {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#343badfc"));
        if (mContext instanceof ReaderActivity) {
            ReaderActivity activity = (ReaderActivity)mContext;
            if (activity.readerPresenter.isTtsPlaying()) {
                view.setBackgroundColor(Color.parseColor("#34aee8fe"));
            }
        }
        LayoutParams lp = new LayoutParams(r.width(), r.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = transXtoPageX(r.left);
        lp.topMargin = transYtoPageY(r.top - pageInfoEntity.startPos);
        view.setLayoutParams(lp);
        pageInfoEntity.getFrameLayout().addView(view);
        pageInfoEntity.addSearchHighlightViews(view);
    }

    public int getBackGroundType() {
        return mBackgroundType;
    }

    public int[] getBackgroudRes() {
        return mBackgroudRes;
    }

    /**
     * Returns the text scale for an engine block type and sets the paint color for it. Types 1 to
     * 6 use scales 1.7, 1.4, 1.17, 1, 0.83 and 0.67 with the info color. Types 0 and 7 keep scale
     * 1 and leave the color untouched, and any other type uses the body color.
     */
    public float getBlockTypeScale(int type) {
        float scale = 1;
        switch (type) {
            case 0:
            case 7:
                break;
            case 1:
                scale = 1.7f;
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 2:
                scale = 1.4f;
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 3:
                scale = 1.17f;
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 4:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 5:
                scale = 0.83f;
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 6:
                scale = 0.67f;
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;

            default:
                mPaint.setColor(mTextColor[mBackgroundType]);
                break;
        }
        return scale;
    }

    public LicenseEntity getBookInfo() {
        if (mEventListener != null)
            return mEventListener.getBookInfo();
        else
            return null;
    }

    /**
     * Finds the next or previous table-of-contents entry that belongs to a different section. It
     * starts from the entry for the current page, steps once, then keeps stepping while the
     * entries share the current section. Running off either end throws, which is caught, and null
     * is returned.
     */
    public SectionInfoEntity getChapterInfo(boolean isNext) {
        SectionInfoEntity curEntity = getTitle();

        if (curEntity == null) {
            // With no title for the current section, moving forward from section 0 returns the
            // first entry; otherwise a placeholder for the adjacent section index is searched for.
            if (isNext && mSectionIndex == 0 && getSectionTitles() != null
                    && getSectionTitles().length > 0) {
                return getSectionTitles()[0];
            }
            int testSection = isNext ? mSectionIndex + 1 : mSectionIndex - 1;
            curEntity = new SectionInfoEntity();
            curEntity.source = testSection;
        }


        int section = curEntity.source;
        SectionInfoEntity[] entities = getSectionTitles();
        if (entities == null) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < entities.length; i++) {
            if (section == entities[i].source) {
                index = i;
                break;
            }
        }

        try {
            if (isNext) {
                index++;
            } else {
                index--;
            }

            while (curEntity.source == entities[index].source) {
                if (isNext) {
                    index++;
                } else {
                    index--;
                }
            }
            return entities[index];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On first display the buffer has no current page, so this falls through to getNextPage, which
     * renders one.
     */
    public View getCurrentPage() {
        PageInfoEntity pageInfoEntity = mPageInfoBuffer.getCurrent();

        if (pageInfoEntity != null) {
            return pageInfoEntity.getFrameLayout();
        } else {
            return getNextPage();
        }
    }

    /**
     * Moves the engine to sectionIndex and asks for the sentences in the [startPos, endPos] range.
     * mSectionIndex is not updated.
     */
    public TextSentenceEntity[] getCurrentSectionTextSentenceWithPos(int sectionIndex, int startPos,
            int endPos) {
        UserEventHandler.gotoSection(sectionIndex);
        return UserEventHandler.getSectionTextSentenceWithPos(startPos, endPos);
    }

    public NoteMarkEntity getCurrentSelectedSource() {
        return currentNoteMarkEntity;
    }

    public ControlEventListener getEventListener() {
        return mEventListener;
    }

    public float getFontScale() {
        return mFontScale;
    }

    public Typeface getIsliTypeface() {
        return isliTypeface;
    }

    public int getLeftAndRightBorder() {
        return mLeftAndRightBorder;
    }

    public PageBuffer getLoopPageInfoBuffer() {
        return mPageInfoBuffer;
    }

    public int getMainTextColor() {
        return mTextColor[mBackgroundType];
    }

    /**
     * Advances the buffer. When no rendered page lies ahead, a new slot from advanceHead is
     * rendered: the page after the current one, or page 0 of the next section once the current
     * section's table is exhausted. If there is no next section, commitPositions is called and
     * moveNext may still return null. The engine is then switched to the returned page's section.
     */
    public View getNextPage() {
        if (currentPageInfos == null) {
            UserEventHandler.gotoSection(mSectionIndex);
            getCurrentPageInfosWithSection(mSectionIndex);
        }
        PageInfoEntity pageInfo = mPageInfoBuffer.moveNext();
        int pageIndex = 0;
        int drawPageIndex = 0;
        if (pageInfo == null) {
            PageInfoEntity current = mPageInfoBuffer.getCurrent();
            if (current != null) {
                pageIndex = current.pageIndex + 1;
            }
            PageInfoEntity newPage = mPageInfoBuffer.advanceHead();
            mCanvas = new Canvas(newPage.bitmap);
            mNeedDrawBackground = true;
            // Example: with 12 pages in the section and the current page at index 11, pageIndex 12
            // is past the end, so the next section is loaded and drawn from page 0.
            if (pageIndex > currentPageInfos.length - 1) {
                if (gotoSectionNoReset(mSectionIndex + 1)) {
                    getCurrentPageInfosWithSection(mSectionIndex);
                    setCurrentPageInfoEngity(newPage, drawPageIndex);
                    drawPage(newPage, drawPageIndex);
                } else {
                    mPageInfoBuffer.commitPositions();
                }
            } else {
                setCurrentPageInfoEngity(newPage, pageIndex);
                drawPage(newPage, pageIndex);
            }
            pageInfo = mPageInfoBuffer.moveNext();
        }

        if (pageInfo != null) {
            UserEventHandler.gotoSection(pageInfo.sectionIndex);
            if (gotoSectionNoReset(pageInfo.sectionIndex)) {
                getCurrentPageInfosWithSection(mSectionIndex);
            }
            return pageInfo.getFrameLayout();
        } else
            return null;
    }

    public int getPageCanvasHeight() {
        return mHeight - mTopAndBottomBorder;
    }

    public int getPageCanvasWidth() {
        return mWidth - mLeftAndRightBorder;
    }

    /**
     * Mirror of getNextPage using movePrevious and retreatTail. Before the first page of a
     * section, it loads the previous section and renders that section's last page.
     */
    public View getPrevPage() {
        if (currentPageInfos == null) {
            UserEventHandler.gotoSection(mSectionIndex);
            getCurrentPageInfosWithSection(mSectionIndex);
        }
        PageInfoEntity pageInfo = mPageInfoBuffer.movePrevious();
        int pageIndex = 0;
        if (pageInfo == null) {
            PageInfoEntity current = mPageInfoBuffer.getCurrent();
            if (current != null) {
                pageIndex = current.pageIndex - 1;
            }
            PageInfoEntity newPage = mPageInfoBuffer.retreatTail();
            mCanvas = new Canvas(newPage.bitmap);
            mNeedDrawBackground = true;
            if (pageIndex < 0) {
                if (gotoSectionNoReset(mSectionIndex - 1)) {
                    getCurrentPageInfosWithSection(mSectionIndex);
                    pageIndex = currentPageInfos.length - 1;

                    setCurrentPageInfoEngity(newPage, pageIndex);
                    drawPage(newPage, pageIndex);
                } else {
                    mPageInfoBuffer.commitPositions();
                }
            } else {
                setCurrentPageInfoEngity(newPage, pageIndex);
                drawPage(newPage, pageIndex);
            }
            pageInfo = mPageInfoBuffer.movePrevious();
        }
        if (pageInfo != null) {
            if (gotoSectionNoReset(pageInfo.sectionIndex)) {
                getCurrentPageInfosWithSection(mSectionIndex);
            }

            return pageInfo.getFrameLayout();
        } else
            return null;
    }

    public String getReadCfi() {
        if (mPageInfoBuffer.getCurrent() != null) {
            PageInfoEntity info = mPageInfoBuffer.getCurrent();
            return info.getThisPageCFI();
        }
        return null;
    }

    /**
     * Progress in percent with one decimal place, measured to the bottom of the current page. For
     * example, 250 permille becomes "25.0", formatted in Locale.US so the decimal point does not
     * depend on the device locale.
     */
    public String getReadProgroess() {
        if (mPageInfoBuffer.getCurrent() != null) {
            float p = countProgress(mSectionIndex, mPageInfoBuffer.getCurrent().endPos) / 10f;
            return String.format(Locale.US, "%.1f", p);
        }
        return null;
    }

    public ArrayList<SectionInfoEntity> getSectionInfoList() {
        ArrayList<SectionInfoEntity> entitis = new ArrayList<>();
        SectionInfoEntity[] entities = getSectionTitles();
        for (int i = 0; i < entities.length; i++) {
            entitis.add(entities[i]);
        }
        return entitis;
    }

    /**
     * The engine is asked once; later calls return the cached array, even after reflow.
     */
    public SectionInfoEntity[] getSectionTitles() {
        if (mEntities == null) {
            mEntities = UserEventHandler.getSectionTitles();
        }
        return mEntities;
    }

    /**
     * Picks the table-of-contents entry for mSectionIndex. For each matching entry with an href,
     * it resolves that anchor and the next entry's anchor in the same section. It returns the
     * entry whose range contains the page last set by setCurrentPageInfoEngity, or the entry when
     * no later anchor follows it.
     */
    public SectionInfoEntity getTitle() {
        getSectionTitles();

        SectionInfoEntity matchSectionToFile = null;

        for (int i = 0; i < mEntities.length; i++) {
            SectionInfoEntity tempEntity = mEntities[i];
            if (tempEntity.source == mSectionIndex) {
                if (!TextUtils.isEmpty(tempEntity.src)) {

                    PageInfoEntity previous = UserEventHandler.locateHref(mEntities[i].src);

                    PageInfoEntity next = null;
                    if (i + 1 < mEntities.length) {
                        SectionInfoEntity entity = mEntities[i + 1];
                        if (entity.source == mSectionIndex && !TextUtils.isEmpty(entity.src)) {
                            next = UserEventHandler.locateHref(mEntities[i + 1].src);
                        }
                    }

                    // A missing next anchor, or one at offset 0, means this entry runs to the end
                    // of the section.
                    if (next == null || next.startPos == 0) {
                        matchSectionToFile = mEntities[i];
                        break;
                    }

                    if (currenDrawingPageInfoEntity.startPos >= previous.startPos
                            && currenDrawingPageInfoEntity.endPos <= next.startPos) {
                        matchSectionToFile = mEntities[i];
                        break;
                    }
                }
                // Reached when no break occurs, so the last matching entry in the list wins when
                // no range test succeeds.
                matchSectionToFile = mEntities[i];
            }
        }
        return matchSectionToFile;
    }

    public int getTopAndBottomBorder() {
        return mTopAndBottomBorder;
    }

    /**
     * Opens the page that holds a CFI. The engine returns that page's range, and the index with
     * the same startPos and endPos is looked up in the section's table (0 if none matches). The
     * buffer is reset and the page is rendered as its new head. A non-positive render result
     * returns null.
     */
    public View gotoPositionWithCFI(String cfi) {
        if (StringUtils2.isNotEmpty(cfi)) {
            PageInfoEntity pageInfo = UserEventHandler.getPageWithCFI(cfi);
            gotoSectionNoReset(pageInfo.sectionIndex);
            getCurrentPageInfosWithSection(pageInfo.sectionIndex);
            mPageInfoBuffer.reset();
            PageInfoEntity newPage = mPageInfoBuffer.advanceHead();
            mCanvas = new Canvas(newPage.bitmap);
            mNeedDrawBackground = true;

            pageInfo.pageIndex = 0;
            for (int i = 0; i < currentPageInfos.length; i++) {
                PageInfoEntity info = currentPageInfos[i];
                if (info.startPos == pageInfo.startPos && info.endPos == pageInfo.endPos) {
                    pageInfo.pageIndex = i;
                    break;
                }
            }
            int ret = 0;
            setCurrentPageInfoEngity(newPage, pageInfo.pageIndex);
            ret = drawPage(newPage, pageInfo.pageIndex);
            if (ret <= 0) {
                mPageInfoBuffer.commitPositions();
                return null;
            }
            pageInfo = mPageInfoBuffer.moveNext();
            if (pageInfo != null) {
                return pageInfo.getFrameLayout();
            }
        }
        return null;
    }

    /**
     * Same flow as gotoPositionWithCFI for a table-of-contents entry. Without an href the
     * section's first page is shown; otherwise the page whose range equals the href's located
     * range is shown.
     */
    public View gotoPositionWithSection(SectionInfoEntity section) {
        if (section != null) {
            gotoSectionNoReset(section.source);
            getCurrentPageInfosWithSection(section.source);
            mPageInfoBuffer.reset();
            PageInfoEntity newPage = mPageInfoBuffer.advanceHead();
            mCanvas = new Canvas(newPage.bitmap);
            mNeedDrawBackground = true;
            newPage.pageIndex = 0;

            if (!TextUtils.isEmpty(section.src)) {
                PageInfoEntity pageInfo = UserEventHandler.locateHref(section.src);

                for (int i = 0; i < currentPageInfos.length; i++) {
                    PageInfoEntity info = currentPageInfos[i];
                    if (info.startPos == pageInfo.startPos && info.endPos == pageInfo.endPos) {
                        newPage.pageIndex = i;
                        break;
                    }
                }
            }
            int ret = 0;
            setCurrentPageInfoEngity(newPage, newPage.pageIndex);
            ret = drawPage(newPage, newPage.pageIndex);
            if (ret <= 0) {
                mPageInfoBuffer.commitPositions();
                return null;
            }

            PageInfoEntity pageInfo = mPageInfoBuffer.moveNext();
            if (pageInfo != null) {
                return pageInfo.getFrameLayout();
            }
        }
        return null;
    }

    /**
     * Moves to a permille position but does not render; it only stores the target page index on
     * the current buffer page, which redraw then reads. Example: sizes 100, 300, 600 and progress
     * 500 stop at section 2 with sum 1000. left = 500 - 1000 = -500, localTarget = 100, and offset
     * = 100/600 of the section height.
     */
    public boolean gotoProgress(int progress) {
        //1to 1000
        int size = mSectionSizeArray.size();
        int i = 0;
        float fraction = (float)progress / 1000.0f;
        int targetSize = (int)(mTotalSize * fraction);
        int sum = 0;
        int count = 0;
        int sectionIndex = 0;
        if (mTotalSize > 0) {
            for (i = 0; i < size; i++) {
                count = mSectionSizeArray.get(i);
                sum += count;
                if (sum >= targetSize) {
                    break;
                }
            }
            sectionIndex = i;
            if (count > 0) {

                gotoSectionNoReset(sectionIndex);
                getCurrentPageInfosWithSection(sectionIndex);

                float left = mTotalSize * fraction - sum;
                float localTarget = left + count;

                float offset = localTarget / count * UserEventHandler.getTotalHeight();
                PageInfoEntity entity = mPageInfoBuffer.getCurrent();
                // The offset is clamped to half a screen above the section's end, so the chosen
                // page still holds some content. With a section height of 5000 and mHeight 1920,
                // the limit is 4040.
                int maxTotalHeight = UserEventHandler.getTotalHeight() - mHeight / 2;
                if (maxTotalHeight <= 0) {
                    maxTotalHeight = 0;
                }

                if (offset > (float)maxTotalHeight) {
                    offset = maxTotalHeight;
                }

                // Returns true only when a current page exists to receive the index, even when no
                // page range contains the offset.
                if (entity != null) {
                    for (int index = 0; index < currentPageInfos.length; index++) {
                        PageInfoEntity info = currentPageInfos[index];
                        if (info.startPos <= (int)offset && info.endPos >= (int)offset) {
                            entity.pageIndex = index;
                            break;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Changes the engine's section and mSectionIndex together. The same section returns true
     * without a native call. A rejected switch returns false and leaves mSectionIndex unchanged.
     */
    public boolean gotoSectionNoReset(int section) {

        if (section == mSectionIndex) {
        } else {
            if (UserEventHandler.gotoSection(section)) {
                mSectionIndex = section;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Out-of-range values are ignored, and the current scale is returned either way. No reflow
     * happens here.
     */
    public float initTextSize(float scale) {
        if (scale <= TEXT_SCALE_MAX && scale >= TEXT_SCALE_MIN) {
            mFontScale = scale;
        }
        return mFontScale;
    }

    /**
     * True when the point lies inside the text area bounded by half-borders. With width 1080 and
     * side border 120, x must be within 60 to 1020.
     */
    public boolean isEventInCanvas(int x, int y) {
        boolean in = false;
        if (x >= mLeftAndRightBorder / 2 && x <= mWidth - mLeftAndRightBorder / 2) {
            if (y >= mTopAndBottomBorder / 2 && y <= mHeight - mTopAndBottomBorder / 2) {
                in = true;
            }
        }

        return in;
    }

    /**
     * True only on page 0 of the section named by the first table-of-contents entry, not
     * necessarily section 0.
     */
    public boolean isFirtstPage() {
        getSectionTitles();

        boolean current = mPageInfoBuffer.getCurrent() != null;
        boolean sectionExit = false, pageExit = false;
        if (mEntities != null && mEntities.length > 0) {
            sectionExit = true;
        }
        if (currentPageInfos != null && currentPageInfos.length > 0) {
            pageExit = true;
        }
        if (current && sectionExit && pageExit) {
            if (mEntities[0].source == mPageInfoBuffer.getCurrent().sectionIndex) {
                if (mPageInfoBuffer.getCurrent().pageIndex == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True on the last page of the loaded page table, when the current page's section is the one
     * named by the last table-of-contents entry.
     */
    public boolean isLastPage() {
        getSectionTitles();

        boolean current = mPageInfoBuffer.getCurrent() != null;
        boolean sectionExit = false, pageExit = false;
        if (mEntities != null && mEntities.length > 0) {
            sectionExit = true;
        }
        if (currentPageInfos != null && currentPageInfos.length > 0) {
            pageExit = true;
        }
        if (current && sectionExit && pageExit) {
            if (mEntities[mEntities.length - 1].source == mPageInfoBuffer.getCurrent().sectionIndex) {
                if (mPageInfoBuffer.getCurrent().pageIndex == currentPageInfos.length - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The touch point is not used: the selection end counts as beyond this page whenever the page
     * has no end-handle view.
     */
    public boolean isMoveToNext(int x, int y) {
        PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
        if(pageInfo.endIndicatorView == null) {
            return true;
        }
        return false;
    }

    public boolean isMoveToPre(int x, int y) {
        PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
        if(pageInfo.startIndicatorView == null) {
            return true;
        }
        return false;
    }

    /**
     * True when the rectangle lies wholly inside the page's [startPos, endPos] range in section
     * coordinates.
     */
    public boolean isRectInPageRect(Rect rect, PageInfoEntity pageInfo) {
        if (rect.top - pageInfo.startPos < 0) {
            return false;
        }
        if (rect.bottom - pageInfo.endPos > 0) {
            return false;
        }
        return true;
    }

    public boolean isSelectingState() {
        if (mPageInfoBuffer != null && mPageInfoBuffer.getCurrent() != null)
            return mPageInfoBuffer.getCurrent().isSelectingState();
        else
            return false;
    }

    /**
     * Same conversion as transPageYtoY, but with a 55-unit offset instead of 10; it is used for
     * the image viewer's start location.
     */
    public int moveTransPageYtoY(int y) {
        return (int)(y - mTopAndBottomBorder / 2 - 55 * mDesity);
    }

    /**
     * Repeated clicks on an ISLI source within 500 ms are ignored. Only a hit is timed, so a tap
     * elsewhere does not count as a click that would make the page-turn tap after it a repeat.
     */
    public boolean onIsliSrcClicked(int x, int y) {
        {
            PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
            if (pageInfo != null) {
                int clickX = transPageXtoX(x);
                // Points below the page's last content offset are ignored, so taps in the bottom
                // margin never hit an ISLI icon.
                int clickY = pageInfo.startPos + transPageYtoY(y);
                if (clickY < pageInfo.endPos) {
                    Point iconPoint = new Point();
                    NoteMarkEntity entity = pageInfo.getClickedIsli(clickX, clickY, iconPoint);
                    if (entity != null && !DisplayUtils.isFastClick(500L)) {
                        return mEventListener.onShowIsliTargetView(x, y, iconPoint.x, iconPoint.y,
                                entity);
                    }
                }
            }
        }
        return false;
    }

    public void onISLIClicked(int x, int y, int index) {
        if (mEventListener != null) {
            mEventListener.onISLITouched(x, y, index);
        }
    }

    /**
     * Engine callback for a tapped image. The bitmap comes from the shared cache keyed by the
     * image id as text, or is decoded from the engine's bytes and cached. The image viewer then
     * opens without an animation, given the image's on-screen location and size.
     */
    @Override
    public void onImageTouched(long imgID, int x, int y, int width, int height) {
        Bitmap bitmap = ReaderCache.getInstance().getBitmap(imgID + "");
        if (bitmap == null) {
            byte[] buffer = UserEventHandler.getImageData(imgID);
            if (buffer != null) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                if (bitmap != null) {
                    ReaderCache.getInstance().putBitmap(bitmap, imgID + "");
                }
            }
        }
        if (bitmap != null) {

            // The debounce check runs only after a bitmap exists, so a tap on an undecodable image
            // never counts as a click.
            if (DisplayUtils.isFastClick(500L)) {
                return;
            }

            if (mZoomImageEntity == null) {
                mZoomImageEntity = new ZoomImageEntity();
            }
            Intent intent = new Intent(mContext, ViewSingleLargeImageActivity.class);
            mZoomImageEntity.LocationX = transXtoPageX(x);
            mZoomImageEntity.LocationY = moveTransPageYtoY(y);
            mZoomImageEntity.ViewWidth = width;
            mZoomImageEntity.ViewHeight = height;
            mZoomImageEntity.keyPath = "" + imgID;
            intent.putExtra("mZoomImageEntity", mZoomImageEntity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            ((Activity)mContext).overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts a selection at the pressed point unless one already exists. Only OnSelectionChanged
     * sets currentNoteMarkEntity, so the check after the native call tells whether the press
     * produced a selection. In that case the start handle becomes the drag anchor.
     */
    public void onLongPress(int currentX, int currentY) {
        if(currentNoteMarkEntity != null) {
            return;
        }
        PageInfoEntity current = mPageInfoBuffer.getCurrent();
        if (current != null && isEventInCanvas(currentX, currentY)) {
            UserEventHandler.onLongPress(transPageXtoX(currentX), current.startPos
                    + transPageYtoY(currentY));
            if (currentNoteMarkEntity != null) {
                mEventListener.onShowMirror(currentX, currentY, current.bitmap, 0);
                sX = current.startIndicator.centerX();
                sY = current.startIndicator.bottom;
                mHitSelectStart = false;
                mHitSelectEnd = false;
                isSelecting = false;
                isMutiSelecting = false;
                isLongPressSelecting = true;
            }
        }
    }

    public void onNotesClicked(int x, int y, int noteid, int id) {
        if (mEventListener != null) {
            mEventListener.onNotesTouched(x, y, noteid, id);
        }
    }

    /**
     * Hit-tests a tap in section coordinates. The engine is switched to the page's section first,
     * because a buffered page may belong to a section other than the engine's current one.
     */
    public boolean onSingleTap(int x, int y) {
        PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
        int localX;
        int localY;
        if (pageInfo != null) {
            localX = transPageXtoX(x);
            localY = pageInfo.startPos + transPageYtoY(y);
            if (localY < pageInfo.endPos) {
                UserEventHandler.gotoSection(pageInfo.sectionIndex);

                if (UserEventHandler.onSingleTap(localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the listener's answer when the tap lands on an underline of the current page,
     * passing the page's line-up height for positioning the popup.
     */
    public boolean onUnderLineClicked(int x, int y) {
        PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
        int localX;
        int localY;
        if (pageInfo != null) {
            localX = transPageXtoX(x);
            localY = pageInfo.startPos + transPageYtoY(y);
            if (localY < pageInfo.endPos) {
                NoteBaseEntity lineEntity = pageInfo.getClickedLine(localX, localY);
                if (lineEntity != null) {
                    return mEventListener.onShowUnderlineClickedView(x, y,
                            pageInfo.getLineUpHeight(), lineEntity);
                }
            }
        }
        return false;
    }

    /**
     * Callbacks are registered before epubOpen so the engine can report back while it opens. On
     * success, initBook starts section sizing in the background.
     */
    public boolean open(String path) {
        nativeInit(mHtmlPainter, mHtmlCanvas, this, iTextSplitcallBack);

        mPath = path;
        boolean result = false;
        if (UserEventHandler.epubOpen(path)) {
            result = true;
            initBook();
        }

        return result;
    }

    /**
     * Variant that opens from mPreffix2 with a data buffer; the path argument is only stored.
     */
    public boolean open(String path, String mPreffix2, byte[] passData, int dataLength) {
        System.currentTimeMillis();
        mPath = path;
        nativeInit(mHtmlPainter, mHtmlCanvas, this, iTextSplitcallBack);

        Log.e("ttt", "unZipPath" + mPreffix2);
        Log.e("ttt", "smmType" + dataLength);

        boolean result = false;
        if (UserEventHandler.epubOpen(mPreffix2, passData, dataLength)) {
            System.currentTimeMillis();
            result = true;
            initBook();
            System.currentTimeMillis();

        }

        return result;
    }

    @Override
    public void onTextSelected(char[] text) {

    }

    /**
     * 刷新页面
     */
    public View redraw() {
        getCurrentPageInfosWithSection(mSectionIndex);
        PageInfoEntity current = mPageInfoBuffer.getCurrent();
        if (current != null) {
            mPageInfoBuffer.reset();
            PageInfoEntity newPage = mPageInfoBuffer.advanceHead();
            mCanvas = new Canvas(newPage.bitmap);
            mNeedDrawBackground = true;
            int index = current.pageIndex;
            if (index < 0) {
                index = 0;
            } else if (index > currentPageInfos.length - 1) {
                index = currentPageInfos.length - 1;
            }
            setCurrentPageInfoEngity(newPage, index);
            int ret = drawPage(newPage, index);
            if (ret <= 0) {
                mPageInfoBuffer.commitPositions();
                return null;
            }
            PageInfoEntity pageInfo = mPageInfoBuffer.moveNext();
            if (pageInfo != null) {
                return pageInfo.getFrameLayout();
            }
        }
        return null;
    }

    /**
     * Returns null without work when the size is unchanged. Otherwise it resizes the bitmaps,
     * reflows and redraws. The borders are not rescaled.
     */
    public View redrawWithNewSize(int width, int height) {
        if (mHeight == height && mWidth == width) {
            return null;
        } else {
            mHeight = height;
            mWidth = width;
            mBackgroudDrawable.setBounds(0, 0, width, height);
            mPageInfoBuffer.resize(width, height);
            UserEventHandler.reflow();
            return redraw();
        }
    }

    /**
     * Shrinks the font one step and reflows while above TEXT_SCALE_MIN, returning the new scale,
     * or -1 when already at the minimum.
     */
    public float reduceTextSize() {
        if (mFontScale > TEXT_SCALE_MIN) {
            mFontScale -= 0.2f;
            reflow();
            return mFontScale;
        } else {
            return -1;
        }
    }

    private void reflow() {
        UserEventHandler.reflow();
    }

    /**
     * Re-renders the current page into its own bitmap without resetting the buffer or reloading
     * the page table, so neighbour pages keep their content.
     */
    public View refresh() {
        PageInfoEntity current = mPageInfoBuffer.getCurrent();
        if (current != null) {
            mCanvas = new Canvas(current.bitmap);
            mNeedDrawBackground = true;
            setCurrentPageInfoEngity(current, current.pageIndex);
            int ret = drawPage(current, current.pageIndex);
            if (ret <= 0) {
                return null;
            } else {
                return current.getFrameLayout();
            }
        }
        return null;
    }

    public void refreshNotesAndISLI() {
        if (mPageInfoBuffer.getCurrent() != null) {
            drawNotes(mPageInfoBuffer.getCurrent());
        }
    }

    /**
     * Values outside 0 to 4 are ignored. A valid type swaps the background drawable, sizes it to
     * the current screen, updates both paints and tells the listener which resource to show.
     */
    public void setBackgroudResid(int resid) {
        if (resid >= WHITE_BG && resid <= BACKGOUND_NIGHT) {
            mBackgroundType = resid;
            mBackgroudDrawable = mContext.getResources().getDrawable(mBackgroudRes[resid]);
            mBackgroudDrawable.setBounds(0, 0, mWidth, mHeight);
            mPaint.setColor(mTextColor[resid]);
            mBookInfoPaint.setColor(mInfoTextColor[resid]);
            mEventListener.onSetViewBackGround(mBackgroudRes[resid]);
        }
    }

    /**
     * Sets only the paint color for an engine block type: the info color for types 1 to 6, the
     * body color otherwise. Unlike getBlockTypeScale, types 0 and 7 get the body color here.
     */
    public void setBlockType(int type) {
        switch (type) {
            case 1:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 2:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 3:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 4:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 5:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;
            case 6:
                mPaint.setColor(mInfoTextColor[mBackgroundType]);
                break;

            default:
                mPaint.setColor(mTextColor[mBackgroundType]);

                break;
        }
    }

    /**
     * Chooses one of five margin levels (3 for unknown types), scaled by mDesity, then reflows.
     * Example: type 1 at mDesity 1.5 gives 180 pixels top and bottom and 90 at the sides. Existing
     * buffered pages are not redrawn here.
     */
    public void setBorder(int type) {

        switch (type) {
            case 1:
                mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_1 * mDesity);
                mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_1 * mDesity);
                break;
            case 2:
                mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_2 * mDesity);
                mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_2 * mDesity);
                break;
            case 3:
                mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_3 * mDesity);
                mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_3 * mDesity);
                break;
            case 4:
                mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_4 * mDesity);
                mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_4 * mDesity);
                break;
            case 5:
                mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_5 * mDesity);
                mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_5 * mDesity);
                break;

            default:
                mTopAndBottomBorder = (int)(TOP_AND_BOTTOM_BORDER_3 * mDesity);
                mLeftAndRightBorder = (int)(LEFT_AND_RIGHT_BORDER_3 * mDesity);
                break;
        }
        reflow();
    }

    /**
     * Prepares a buffer page for rendering: it clears its frame, makes it the drawing page, and
     * copies the range, section and index from the page table.
     */
    private void setCurrentPageInfoEngity(PageInfoEntity info, int pageIndex) {
        info.clearFrame();
        currenDrawingPageInfoEntity = info;
        if (pageIndex < currentPageInfos.length && pageIndex > -1) {
            PageInfoEntity drawingPageInfoEntity = currentPageInfos[pageIndex];
            info.startPos = drawingPageInfoEntity.startPos;
            info.endPos = drawingPageInfoEntity.endPos;
            info.sectionIndex = drawingPageInfoEntity.sectionIndex;
            info.pageIndex = pageIndex;
        } else {
            info.startPos = 0;
            info.endPos = getPageCanvasHeight();
            currenDrawingPageInfoEntity.sectionIndex = mSectionIndex;
            currenDrawingPageInfoEntity.pageIndex = 0;
        }

    }

    public void setCurTextSentenceEntity(TextSentenceEntity textSentenceEntity) {
        this.curTextSentenceEntity = textSentenceEntity;
    }

    public void setFontScale(float scale) {
        mFontScale = scale;
        reflow();
    }

    /**
     * Only the paint color depends on the format code: 256, 320 and 384 use the link color, and
     * all other values use the body color.
     */
    public void setFormatType(int type) {
        switch (type) {
            case 256:
                mPaint.setColor(mLinkTextColor[mBackgroundType]);
                break;
            case 320:
                mPaint.setColor(mLinkTextColor[mBackgroundType]);
                break;
            case 384:
                mPaint.setColor(mLinkTextColor[mBackgroundType]);
                break;
            case 512:
                mPaint.setColor(mTextColor[mBackgroundType]);
                break;
            case 768:
                mPaint.setColor(mTextColor[mBackgroundType]);
                break;

            default:
                mPaint.setColor(mTextColor[mBackgroundType]);
                break;
        }
    }

    /**
     * Replaces the sentence list contents, keeping the same list object when it is non-empty. A
     * null argument leaves an empty list rather than null.
     */
    public void setSentenceRectList(List<TextSentenceEntity> rectList) {
        if (sentenceRectList != null && sentenceRectList.size() > 0) {
            this.sentenceRectList.clear();
        } else {
            this.sentenceRectList = new ArrayList<TextSentenceEntity>();
        }
        if (rectList == null) {
            this.sentenceRectList.clear();
        } else {
            this.sentenceRectList.addAll(rectList);
        }
    }

    /**
     * Stores the line spacing factor (1.5 for unknown types) and reflows.
     */
    public void setSpacing(int type) {
        switch (type) {
            case 1:
                mLineScale = SPACING_SCALE_1;
                break;
            case 2:
                mLineScale = SPACING_SCALE_2;
                break;
            case 3:
                mLineScale = SPACING_SCALE_3;
                break;
            case 4:
                mLineScale = SPACING_SCALE_4;
                break;
            case 5:
                mLineScale = SPACING_SCALE_5;
                break;

            default:
                mLineScale = SPACING_SCALE_3;
                break;
        }
        reflow();
    }

    public void setmSpeechSynth(SpeechSynth mSpeechSynth) {
        this.mSpeechSynth = mSpeechSynth;
    }

    /**
     * Applies the visibility flag to every page the buffer holds, not only the current one.
     */
    public void showMyNotes(boolean isShow) {
        Enumeration<PageInfoEntity> enumeration = mPageInfoBuffer.getPages().elements();
        while (enumeration.hasMoreElements()) {
            PageInfoEntity entity = enumeration.nextElement();
            entity.showMyNotes(isShow);
        }
    }

    public void showNotes(boolean isShow) {
        Enumeration<PageInfoEntity> enumeration = mPageInfoBuffer.getPages().elements();
        while (enumeration.hasMoreElements()) {
            PageInfoEntity entity = enumeration.nextElement();
            entity.showNotes(isShow);
        }
    }

    /**
     * Shows the select bar only when a handle rectangle exists. Height is the font's line height
     * times 1.5 times mLineScale. A start handle left of the end handle and less than that height
     * above it centres the bar between them. Otherwise the bar sits midway between the start
     * handle and the text area's right edge: 1080 wide, border 120, start.left 200 gives (1020 +
     * 200) / 2 = 610.
     */
    public void showSelectBar() {
        PageInfoEntity pageInfo = mPageInfoBuffer.getCurrent();
        if (pageInfo.startIndicator.width() > 0 || pageInfo.endIndicator.width() > 0) {
            if (mEventListener != null) {
                FontMetricsInt metricsInt = mPaint.getFontMetricsInt();
                int height = (int)((metricsInt.bottom - metricsInt.top) * 1.5f * mLineScale);

                int x = mWidth / 2;

                Rect startIndicator = pageInfo.startIndicator;
                Rect endIndicator = pageInfo.endIndicator;
                if (startIndicator.left < endIndicator.left
                        && endIndicator.top - startIndicator.bottom <= height) {
                    // stator 在上 end 在下距离过小
                    x = (startIndicator.left + endIndicator.right) / 2;
                } else {
                    x = (mWidth - mLeftAndRightBorder / 2 + startIndicator.left) / 2;
                }

                int selectHeight = endIndicator.bottom - startIndicator.top;

                mEventListener.onShowSelectBar(x, startIndicator.top, selectHeight, mWidth, mHeight);
            }
        }
    }

    /**
     * Screen X to section X: removes the left half-border. transXtoPageX reverses it.
     */
    public int transPageXtoX(int x) {
        return x - mLeftAndRightBorder / 2;
    }

    /**
     * Screen Y to page-local Y: removes the top half-border and a 10-unit offset. With border 320
     * and mDesity 1.5, screen Y 500 becomes 500 - 160 - 15 = 325; callers add startPos to reach
     * section coordinates.
     */
    public int transPageYtoY(int y) {
        return (int)(y - mTopAndBottomBorder / 2 - 10 * mDesity);
    }

    public int transXtoPageX(int x) {
        return x + mLeftAndRightBorder / 2;
    }

    public int transYtoPageY(int y) {
        return (int)(y + mTopAndBottomBorder / 2 + 10 * mDesity);
    }

    /**
     * Callbacks the host view implements. The controller uses them for page turns, section jumps,
     * the magnifier, the select bar, popups for notes, ISLI and underlines, and the book's license
     * info.
     */
    public interface ControlEventListener {
        public void goNextPage();

        public void goPrePage();

        public void onGotoSection(SectionInfoEntity info);

        public void onISLITouched(int x, int y, int index);

        public void onNotesTouched(int x, int y, int noteid, int index);

        public void onSetViewBackGround(int resid);

        public void onShowMirror(int x, int y, Bitmap bitmap, int type);
        
        public boolean onShowIsliTargetView(int x, int y, int iconX, int iconY, NoteMarkEntity entity);

        public boolean onShowUnderlineClickedView(int x, int y, int upHeight, NoteBaseEntity entity);

        public void onShowSelectBar(int x, int y, int height, int width, int canvasHeight);

        public void onHideMirror();

        public void onHideSelectBar();

        public void OnRefresh();

        public void OnRedraw();

        public LicenseEntity getBookInfo();

        public void onSwitchToolBar();
    }

    @Override
    public void OnRenewNotes(int sectionIndex) {
    }

    /**
     * Starts a plain background thread that runs SectionSizeRunnable with this controller; open
     * returns without waiting for it.
     */
    private void initBook() {
        Thread thread = new Thread(new SectionSizeRunnable(this));
        thread.start();
    }

    /**
     * Returns the chapter title for a permille position without moving the reader. It repeats
     * gotoProgress's section and offset arithmetic on a temporary page table, then matches
     * table-of-contents anchors as getTitle does. With no match it falls back to the book name
     * from the listener.
     */
    public String getTitle(int progress) {
        int size = mSectionSizeArray.size();
        int i = 0;
        float fraction = (float)progress / 1000.0f;
        int targetSize = (int)(mTotalSize * fraction);
        long sum = 0;
        int count = 0;
        int sectionIndex = 0;
        PageInfoEntity targetPage = null;
        if (mTotalSize > 0) {
            for (i = 0; i < size; i++) {
                count = mSectionSizeArray.get(i);
                sum += count;
                if (sum >= targetSize) {
                    break;
                }
            }
            sectionIndex = i;
            if (count > 0) {
                UserEventHandler.gotoSection(sectionIndex);
                PageInfoEntity[] pages = UserEventHandler.OnSeparatePage();

                float left = mTotalSize * fraction - sum;
                float localTarget = left + count;

                float offset = localTarget / count * UserEventHandler.getTotalHeight();

                int maxTotalHeight = UserEventHandler.getTotalHeight() - mHeight / 2;
                if (maxTotalHeight <= 0) {
                    maxTotalHeight = 0;
                }

                if (offset > (float)maxTotalHeight) {
                    offset = maxTotalHeight;
                }

                for (int index = 0; index < pages.length; index++) {
                    targetPage = pages[index];
                    if (targetPage.startPos <= (int)offset && targetPage.endPos >= (int)offset) {
                        break;
                    }
                }
            }
        }
        SectionInfoEntity matchSectionToFile = null;
        getSectionTitles();
        for (i = 0; i < mEntities.length; i++) {
            SectionInfoEntity tempEntity = mEntities[i];
            if (tempEntity.source == sectionIndex) {
                PageInfoEntity previous = UserEventHandler.locateHref(mEntities[i].src);
                PageInfoEntity next = null;
                if (i + 1 < mEntities.length && !TextUtils.isEmpty(mEntities[i + 1].src)) {
                    next = UserEventHandler.locateHref(mEntities[i + 1].src);
                }

                if (next == null || next.startPos == 0) {
                    matchSectionToFile = mEntities[i];
                    break;
                }

                if (targetPage != null && targetPage.startPos >= previous.startPos
                        && targetPage.endPos <= next.startPos) {
                    matchSectionToFile = mEntities[i];
                    break;
                }

            }
        }
        // The section lookups above moved the engine away from the displayed section, so it is
        // switched back to mSectionIndex before returning.
        UserEventHandler.gotoSection(mSectionIndex);
        return matchSectionToFile == null ? mEventListener.getBookInfo().bookName :
                matchSectionToFile.title;
    }
}
