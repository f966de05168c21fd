/*
 * Lets a long-pressed grid item be dragged as a floating image and dropped onto a folder area
 * above the grid. A touch down on an item records offsets, copies the item's drawing into
 * dragBitmap and schedules longPressTask after longPressDelay; moving off the item, lifting or
 * cancelling removes that task. Once dragging is set, onTouchEvent moves the image, posts dragTask
 * on each move and tracks whether the finger is more than 20 pixels above the grid. A lift there
 * broadcasts a createfolder intent with the item's position, while any other lift or a cancel
 * shows the item again; both remove the image through stopDrag.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookShelfForderActivity;

import app.util.ToastUtils;

public class BookShelfPopGridView extends GridView {

    private int touchX;
    private int dragPosition;
    private WindowManager.LayoutParams dragParams;
    private int statusBarHeight;
    /**
     * grabOffset is the finger's position inside the pressed item and rawOffset is the grid's
     * screen origin, both taken at touch down. Together with statusBarHeight they turn a
     * grid-local touch into the floating image's window position.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    private int rawOffsetX;
    private int rawOffsetY;
    private WindowManager windowManager;

    int downX;
    int downY;
    Bitmap dragBitmap;
    private Context context;
    int touchY;
    /**
     * Milliseconds a touch must stay on an item before longPressTask runs.
     */
    private long longPressDelay = 600;
    boolean dragging = false;
    private ImageView dragImage;
    View pressedView = null;
    /**
     * True while the finger is over the folder area, so the toast and the activity call fire only
     * when that line is crossed, not on every move.
     */
    private boolean overFolder = false;

    public BookShelfPopGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity for the display-frame lookup, and a BookShelfForderActivity
     * for the folder calls made during a drag.
     */
    public BookShelfPopGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.windowManager = ((WindowManager) context.getSystemService("window"));
        Rect frame = new Rect();
        ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame serves as the status bar height. If it is 0, the framework
        // dimen is read by reflection; if that also fails, the height stays 0.
        int top = frame.top;
        if (top == 0) {
            // fall back to the framework's status bar height resource
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
                top = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.statusBarHeight = top;
    }

    Handler handler = new UiMessageHandler(this, 4);

    static void markDragging(BookShelfPopGridView view) {
        view.dragging = true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = ((int) event.getX());
                this.downY = ((int) event.getY());
                // -1 means the touch is not on an item, and the event is then passed on without
                // scheduling a long press.
                this.dragPosition = pointToPosition(this.downX, this.downY);
                if (this.dragPosition == -1) {
                    return super.dispatchTouchEvent(event);
                }
                this.handler.postDelayed(this.longPressTask, this.longPressDelay);
                // 获取长摁view
                this.pressedView = getChildAt(this.dragPosition - getFirstVisiblePosition());
                this.grabOffsetY = (this.downY - this.pressedView.getTop());
                this.grabOffsetX = (this.downX - this.pressedView.getLeft());
                this.rawOffsetY = ((int) (event.getRawY() - this.downY));
                this.rawOffsetX = ((int) (event.getRawX() - this.downX));
                // The drawing cache is copied with createBitmap before being destroyed, so
                // dragBitmap outlives the cache.
                this.pressedView.setDrawingCacheEnabled(true);
                this.dragBitmap = Bitmap.createBitmap(this.pressedView.getDrawingCache());
                this.pressedView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = ((int) event.getX());
                int y = ((int) event.getY());
                boolean inside = true;
                View view = this.pressedView;
                if (view != null) {
                    int left = view.getLeft();
                    int top = view.getTop();
                    // The bounds check compares grid-local coordinates with the item's position in
                    // the grid.
                    if (x < left || x > view.getWidth() + left || y < top || y > view.getHeight() + top) {
                        inside = false;
                    }
                } else {
                    inside = false;
                }
                // leaving the pressed item cancels the pending long press
                if (!inside) {
                    this.handler.removeCallbacks(this.longPressTask);
                }
                break;
            // A cancel, like a lift, drops the pending long press, so no drag starts once the
            // touch is over.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.longPressTask != null) {
                    this.handler.removeCallbacks(this.longPressTask);
                }
                if (this.dragTask != null) {
                    this.handler.removeCallbacks(this.dragTask);
                    break;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows the bitmap about 10 percent larger in a new window. Each side is scaled to its
     * truncated 110 percent, so a width of 200 becomes 220 (scale 1.1) and a width of 95 becomes
     * 104 (scale about 1.095).
     */
    static void startDrag(BookShelfPopGridView view, Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double widthD = (double) width;
        double heightD = (double) height;
        Matrix matrix = new Matrix();
        float scaleX = (float) ((int) (widthD + 0.1D * widthD)) / (float) width;
        float scaleY = (float) ((int) (heightD + 0.1D * heightD)) / (float) height;
        matrix.postScale(scaleX, scaleY);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        view.dragParams = new WindowManager.LayoutParams();
        // The floating image is neither focusable nor touchable, so touches keep reaching the grid.
        view.dragParams.format = PixelFormat.TRANSLUCENT;
        view.dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Window position is the touch minus the grab offset plus the grid's screen origin, less
        // the status bar. For y 300, grabOffsetY 40, rawOffsetY 250 and a 60-pixel bar, the result
        // is 450.
        view.dragParams.x = x - view.grabOffsetX + view.rawOffsetX;
        view.dragParams.y = y - view.grabOffsetY + view.rawOffsetY - view.statusBarHeight;
        view.dragParams.alpha = 1.0F;
        view.dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        view.dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        view.dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        view.dragImage = new ImageView(view.getContext());
        view.dragImage.setImageBitmap(scaled);
        view.windowManager.addView(view.dragImage, view.dragParams);
    }

    private Runnable longPressTask = new GridAutoScrollRunnable(this, 0);

    Runnable dragTask = new GridAutoScrollRunnable(this, 1);

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // While a drag image exists, events are handled here instead of by GridView, and false is
        // returned for them.
        if (this.dragging && this.dragImage != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                this.touchX = (int) ev.getX();
                this.touchY = (int) ev.getY();
                this.dragParams.x = this.touchX - this.grabOffsetX + this.rawOffsetX;
                this.dragParams.y = this.touchY - this.grabOffsetY + this.rawOffsetY - this.statusBarHeight;
                this.windowManager.updateViewLayout(this.dragImage, this.dragParams);
                // dragTask is posted on every move and is only removed on lift, cancel or
                // stopDrag.
                this.handler.post(this.dragTask);
                // dragged above the grid's top edge
                if (this.touchY < -20) {
                    if (!this.overFolder) {
                        this.overFolder = true;
                        ToastUtils.show(R.string.move_folders, Toast.LENGTH_SHORT);
                        ((BookShelfForderActivity) this.context).setMoveVisible(true);
                    }
                } else if (this.overFolder) {
                    this.overFolder = false;
                    ToastUtils.show(R.string.cancl_merge, Toast.LENGTH_SHORT);
                    ((BookShelfForderActivity) this.context).setMoveVisible(false);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                this.touchX = (int) ev.getX();
                this.touchY = (int) ev.getY();
                // The broadcast carries type 4 and the adapter position found at touch down.
                if (this.overFolder) {
                    Intent intent = new Intent();
                    intent.setAction("createfolder");
                    intent.putExtra("type", 4);
                    intent.putExtra("item", this.dragPosition);
                    this.context.sendBroadcast(intent);
                    stopDrag(false);
                } else {
                    stopDrag(true);
                }
                this.dragging = false;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                stopDrag(true);
                this.dragging = false;
            }
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Removes the pending tasks and the floating image. With showItem true, it also makes visible
     * the pressed item, or the child at dragPosition if none was stored. dragImage is set to null,
     * so a repeated call skips removal.
     */
    private void stopDrag(boolean showItem) {
        if (showItem) {
            if (this.pressedView != null) {
                this.pressedView.setVisibility(View.VISIBLE);
            } else {
                View child = this.getChildAt(this.dragPosition - this.getFirstVisiblePosition());
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

        if (this.longPressTask != null) {
            this.handler.removeCallbacks(this.longPressTask);
        }

        if (this.dragTask != null) {
            this.handler.removeCallbacks(this.dragTask);
        }

        if (this.dragImage != null) {
            this.windowManager.removeView(this.dragImage);
            Bitmap bitmap = ((BitmapDrawable) this.dragImage.getDrawable()).getBitmap();
            if (bitmap != null) {
                bitmap.isRecycled();
            }

            this.dragImage = null;
        }

    }


}
