package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvolin.mprepubreader.adapter.BookshelfAdapter;

import java.util.Timer;

/**
 * The bookshelf grid. A long-pressed book floats under the finger; dropped on another slot it is
 * moved there, held over the centre of another book it is merged with it into a folder (the
 * "createfolder" broadcast with type 2 that the bookshelf handles). Near the top or bottom edge
 * the grid scrolls by itself.
 */
public class BookShelfBaseGridView extends GridView {
    /** Hover time over a book before the merge test runs. */
    private static final long MERGE_DELAY = 500;

    Context context;
    PullToRefreshMoveGridview parentView;
    /** Runs the merge test (UiMessageHandler kind 3) after the hover timer. */
    Handler handler = new UiMessageHandler(this, 3);
    Handler scrollHandler = new Handler();
    Runnable scrollRunnable = new GridScrollRunnable(this, 1);
    private final Runnable tipRunnable = new GridScrollRunnable(this, 0);
    int scrollDirection;
    private Timer timer;
    boolean timerPending;

    private final WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private int grabOffsetX;
    private int grabOffsetY;
    ImageView dragImage;
    Matrix savedMatrix;
    /** Book under the finger while merging, else -1. */
    int dragPosition = -1;
    /** True while the dragged book is held over another book's centre (merge armed). */
    public boolean dragging;
    /** True while a book is being dragged. */
    public boolean moving;
    boolean mergeMode;
    String mergeText;
    String cancelMergeText;
    Boolean touchActive = Boolean.FALSE;
    int touchX;
    int touchY;
    // Bounds of the book under the finger in grid coordinates: itemWidth/itemHeight hold its
    // left/top and viewWidth/viewHeight its right/bottom edge, so the merge test finds its centre.
    int itemWidth;
    int itemHeight;
    int viewWidth;
    int viewHeight;

    TextView tipView;
    boolean tipShowing;
    boolean hideAnimating;
    Animation hideAnimation;
    boolean needRelayout;
    boolean needRefresh;
    int scrollPosition;
    int targetPosition;
    Object movingItem;
    int fromPosition;
    int toPosition;
    View movingView;
    boolean itemMoved;

    public BookShelfBaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(300);
    }

    public final void setParentView(PullToRefreshMoveGridview parentView) {
        this.parentView = parentView;
    }

    /**
     * The listener's long press (selection mode on the bookshelf) also lifts the book for dragging.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener((parent, view, position, id) -> {
            boolean handled = listener.onItemLongClick(parent, view, position, id);
            startDrag(view, position);
            return handled;
        });
    }

    private void startDrag(View view, int position) {
        if (view == null || moving) {
            return;
        }
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        if (cache == null) {
            return;
        }
        // Copied before the cache is dropped, since the cached bitmap is reused afterwards.
        Bitmap bitmap = Bitmap.createBitmap(cache);
        view.destroyDrawingCache();
        moving = true;
        itemMoved = false;
        fromPosition = position;
        toPosition = position;
        movingItem = getAdapter().getItem(position);
        movingView = view;
        grabOffsetX = touchX - view.getLeft();
        grabOffsetY = touchY - view.getTop();
        int[] location = new int[2];
        getLocationOnScreen(location);
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = android.graphics.PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the touches keep reaching the grid.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragParams.x = location[0] + view.getLeft();
        dragParams.y = location[1] + view.getTop();
        dragImage = new ImageView(context);
        dragImage.setScaleType(ImageView.ScaleType.MATRIX);
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragParams);
        view.setVisibility(View.INVISIBLE);
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (!moving || dragImage == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int[] location = new int[2];
                getLocationOnScreen(location);
                dragParams.x = location[0] + touchX - grabOffsetX;
                dragParams.y = location[1] + touchY - grabOffsetY;
                windowManager.updateViewLayout(dragImage, dragParams);
                onDragMove();
                break;
            case MotionEvent.ACTION_UP:
                onDrop();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
            default:
                break;
        }
        return true;
    }

    private void onDragMove() {
        // Auto-scroll within a sixth of the height from either edge.
        int edge = getHeight() / 6;
        int direction = touchY < edge ? -1 : (touchY > getHeight() - edge ? 1 : 0);
        if (direction != scrollDirection) {
            scrollDirection = direction;
            scrollHandler.removeCallbacks(scrollRunnable);
            if (direction != 0) {
                scrollHandler.post(scrollRunnable);
            }
        }
        int position = pointToPosition(touchX, touchY);
        View child = position == -1 ? null : getChildAt(position - getFirstVisiblePosition());
        if (child == null || position == fromPosition) {
            return;
        }
        itemWidth = child.getLeft();
        itemHeight = child.getTop();
        viewWidth = child.getRight();
        viewHeight = child.getBottom();
        toPosition = position;
        // Each new book under the finger restarts the hover timer of the merge test.
        if (!timerPending) {
            timerPending = true;
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new ShelfTimerTask(this, 0), MERGE_DELAY);
        }
    }

    private void onDrop() {
        int position = pointToPosition(touchX, touchY);
        ListAdapter adapter = getAdapter();
        boolean isBook = adapter instanceof BookshelfAdapter && ((BookshelfAdapter) adapter).isBookAt(fromPosition);
        if (mergeMode && dragging && dragPosition != -1 && dragPosition != fromPosition && isBook) {
            Intent intent = new Intent("createfolder");
            intent.putExtra("type", 2);
            intent.putExtra("item", fromPosition);
            intent.putExtra("newitem", dragPosition);
            context.sendBroadcast(intent);
            resetState();
        } else if (position != -1 && position != fromPosition) {
            int from = fromPosition;
            resetState();
            toPosition = position;
            animateReorder(this, from, position);
        } else {
            resetState();
        }
    }

    /**
     * Ends any drag: removes the floating image and the tip, shows the dragged book again and
     * clears the merge state.
     */
    public final void resetState() {
        scrollHandler.removeCallbacks(scrollRunnable);
        scrollDirection = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerPending = false;
        handler.removeCallbacksAndMessages(null);
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
        if (tipView != null && tipView.getParent() != null) {
            windowManager.removeView(tipView);
        }
        tipShowing = false;
        if (movingView != null) {
            movingView.setVisibility(View.VISIBLE);
        }
        dragging = false;
        moving = false;
        mergeMode = false;
        dragPosition = -1;
        touchActive = Boolean.FALSE;
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Shows a short hint (merge / cancel merge) at the top of the grid; it fades out again.
     */
    public final void showTip(Object text) {
        if (tipView == null) {
            tipView = new TextView(context);
            tipView.setTextColor(Color.WHITE);
            tipView.setBackgroundColor(0xAA000000);
            tipView.setPadding(20, 10, 20, 10);
        }
        tipView.setText(String.valueOf(text));
        tipView.setVisibility(View.VISIBLE);
        if (tipView.getParent() == null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = android.graphics.PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.y = location[1];
            windowManager.addView(tipView, params);
        }
        tipShowing = true;
        // A new tip replaces one that is still fading.
        hideAnimating = false;
        removeCallbacks(tipRunnable);
        postDelayed(tipRunnable, 1500);
    }

    /**
     * The tip may fade only while it shows and no fade is running yet.
     */
    public final boolean canPlayHideAnimation() {
        return tipShowing && !hideAnimating && tipView != null;
    }

    /**
     * Redraws the grid after books were moved or the shelf changed meanwhile.
     */
    public final void refreshItems() {
        needRelayout = false;
        needRefresh = false;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * The floating image shrinks a little while a merge is armed.
     */
    static Matrix createDragMatrix(BookShelfBaseGridView grid) {
        Matrix matrix = new Matrix();
        float cx = grid.dragImage.getWidth() / 2.0f;
        float cy = grid.dragImage.getHeight() / 2.0f;
        matrix.postScale(0.8f, 0.8f, cx, cy);
        return matrix;
    }

    /**
     * Moves the book in the adapter's list from one slot to another.
     */
    static void moveItem(BookShelfBaseGridView grid, Object item, int from, int to) {
        ListAdapter adapter = grid.getAdapter();
        if (adapter instanceof BookshelfAdapter && item != null && from != to) {
            BookshelfAdapter shelf = (BookshelfAdapter) adapter;
            shelf.removeItem(from);
            shelf.insertItem(to, item);
            grid.needRefresh = true;
        }
        grid.refreshItems();
    }

    /**
     * Slides the book from its old slot to the new one; the data is moved when the slide starts
     * (BookShelfAnimationListener kind 0).
     */
    static void animateReorder(BookShelfBaseGridView grid, int from, int to) {
        int first = grid.getFirstVisiblePosition();
        View source = grid.getChildAt(from - first);
        View target = grid.getChildAt(to - first);
        grid.fromPosition = from;
        grid.toPosition = to;
        grid.movingItem = grid.getAdapter().getItem(from);
        if (source == null || target == null) {
            moveItem(grid, grid.movingItem, from, to);
            return;
        }
        grid.movingView = target;
        TranslateAnimation animation = new TranslateAnimation(source.getLeft() - target.getLeft(), 0,
                source.getTop() - target.getTop(), 0);
        animation.setDuration(200);
        animation.setAnimationListener(new BookShelfAnimationListener(grid, 0));
        target.startAnimation(animation);
    }
}
