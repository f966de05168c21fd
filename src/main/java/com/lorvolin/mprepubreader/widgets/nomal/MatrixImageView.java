/*
 * Shows a drawable through imageMatrix and lets the user drag it with one finger, pinch-zoom or
 * rotate it with two, and toggle zoom with a double tap. onTouchEvent runs a state machine on
 * touchMode. Down copies the matrix into savedMatrix, each move rebuilds imageMatrix from that
 * copy, and release snaps a rotation to a quarter turn. After a change, enforceMinScale keeps the
 * scale at or above getMinScale, fitToBounds centres or edge-clamps the image, and setImageMatrix
 * applies it. Drawable size comes from the setImage overrides and view size from onSizeChanged,
 * and either one can start the first fit in resetToFit.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import viewutil.DisplayUtils;

public class MatrixImageView extends ImageView {
    /**
     * Intrinsic drawable size, swapped on each 90° or 270° snap so getMinScale measures the image
     * as it now stands.
     */
    float drawableWidth;
    float drawableHeight;
    /**
     * Intrinsic size that is never swapped; fitToBounds and PicsShowViewPager map this rect
     * through imageMatrix, whose rotation already turns it.
     */
    float imageWidth;
    float imageHeight;
    float viewWidth;
    float viewHeight;
    /**
     * savedMatrix holds imageMatrix as it was when a gesture started; drag, pinch and rotate
     * rebuild from it on each move, so offsets do not pile up.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    PointF startPoint = new PointF();
    PointF endPoint = new PointF();
    PointF midPoint = new PointF();//记录图片的中点
    PointF lastClickPoint = new PointF();
    long lastClickTime = 0;
    float oldDistance = 1;
    /**
     * 0 idle, 1 one-finger drag or tap, 4 two fingers down but undecided, 2 pinch, 3 rotate.
     */
    int touchMode = 0;
    /**
     * Last angle of the finger line in radians, from 0 to 2π, used to snap on release.
     */
    double rotation = 0;
    private Context context;
    private GestureDetector gestureDetector;
    public ProgressListener listener;

    public MatrixImageView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this, 0));
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public MatrixImageView(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this, 0));
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * The scale is read as |a|+|b| of the matrix so that it holds after a 90 degree rotation, when
     * the scale moves from MSCALE_X into MSKEW_X; at other angles the sum is only approximate.
     */
    private void enforceMinScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float mx = Math.abs(values[Matrix.MSCALE_X]);
        float my = Math.abs(values[Matrix.MSKEW_X]);
        float currentScale = mx + my;
        float minScale = getMinScale();
        // Multiplying all four linear entries scales about the origin and keeps any rotation;
        // translation is untouched, so callers run fitToBounds afterwards. Example: sum 0.4 and
        // minimum 0.8 give ratio 2.
        if (currentScale < minScale) {
            if (currentScale > 0) {
                double ratio = minScale / currentScale;
                values[Matrix.MSCALE_X] *= ratio;
                values[Matrix.MSKEW_X] *= ratio;
                values[Matrix.MSKEW_Y] *= ratio;
                values[Matrix.MSCALE_Y] *= ratio;
                imageMatrix.setValues(values);
            } else {
                imageMatrix.setScale(minScale, minScale);
            }
        }
    }

    /**
     * On each axis, centres the mapped image if it is smaller than the view, otherwise pulls in
     * whichever edge leaves a gap. Example: view 1080 and mapped width 800 at left 100 give x =
     * 140 - 100 = 40.
     */
    private void fitToBounds() {
        RectF rectf = new RectF(0, 0, imageWidth, imageHeight);
        imageMatrix.mapRect(rectf);
        float x = 0;
        float y = 0;
        float width = rectf.width();
        float height = rectf.height();
        if (width < viewWidth) {
            x = (viewWidth - width) / 2 - rectf.left;
        } else if (rectf.left > 0) {
            x = -rectf.left;
        } else if (rectf.right < viewWidth) {
            x = viewWidth - rectf.right;
        }
        if (height < viewHeight) {
            y = (viewHeight - height) / 2 - rectf.top;
        } else if (rectf.top > 0) {
            y = -rectf.top;
        } else if (rectf.bottom < viewHeight) {
            y = viewHeight - rectf.bottom;
        }
        imageMatrix.postTranslate(x, y);
    }

    /**
     * Returns 1 unless the drawable exceeds the view on some axis, then the fit-inside ratio;
     * drawable 2000x1000 in a 1000x1000 view gives min(0.5, 1) = 0.5.
     */
    private float getMinScale() {
        float minScale = 1;
        if (drawableWidth > viewWidth || drawableHeight > viewHeight) {
            minScale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        }
        return minScale;
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        loadDrawableSize();
    }

    @Override
    public final void setImageResource(int resId) {
        super.setImageResource(resId);
        loadDrawableSize();
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        loadDrawableSize();
    }

    /**
     * Each setImage override lands here; while the view has no size yet, as during construction,
     * resetToFit returns at once and onSizeChanged does the fit later.
     */
    private void loadDrawableSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
        imageWidth = drawableWidth;
        imageHeight = drawableHeight;
        resetToFit();
    }

    /**
     * Scales so the image width matches what DisplayUtils.getScreenWidth returns, then
     * enforceMinScale and fitToBounds clamp and centre it; all four sizes must be positive or
     * nothing changes.
     */
    private void resetToFit() {
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        touchMode = 0;
        imageMatrix.setScale((float) DisplayUtils.getScreenWidth(context) / imageWidth, (float) DisplayUtils.getScreenWidth(context) / imageWidth);
        enforceMinScale();
        fitToBounds();
        setImageMatrix(imageMatrix);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The first layout fits from scratch; later size changes keep the user's zoom and only
        // re-clamp it.
        if (oldw == 0) {
            resetToFit();
        } else {
            enforceMinScale();
            fitToBounds();
            setImageMatrix(imageMatrix);
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and its result is ignored; this method always returns
        // true, so it receives the whole gesture.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // endPoint follows the finger from here so release can tell a tap from a drag.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                endPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture and sets touchMode to 0, so a remaining finger
            // does not pan until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == 1) {
                    // A tap moves less than 50 px; a second tap within 500 ms and 50 px of the
                    // last one toggles zoom around the tap point.
                    if (distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y) < 50) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime < 500 && distance(startPoint.x, startPoint.y, lastClickPoint.x, lastClickPoint.y) < 50) {
                            float px = startPoint.x;
                            float py = startPoint.y;
                            float[] values = new float[9];
                            imageMatrix.getValues(values);
                            float mx = Math.abs(values[Matrix.MSCALE_X]);
                            float my = Math.abs(values[Matrix.MSKEW_X]);
                            float currentScale = mx + my;
                            float minScale = getMinScale();
                            // At the minimum scale, zoom to max(minScale, 5); otherwise go back to
                            // the minimum. Example: minimum 0.5 and current 0.5 give factor 10,
                            // landing at 5.
                            if (currentScale <= minScale + 0.01) {
                                float scale = Math.max(minScale, 5) / currentScale;
                                imageMatrix.postScale(scale, scale, px, py);
                                fitToBounds();
                            } else {
                                float scale = minScale / currentScale;
                                imageMatrix.postScale(scale, scale, px, py);
                                fitToBounds();
                            }
                            setImageMatrix(imageMatrix);
                            // Zeroing the time stores lastClickTime as 0, so a third quick tap
                            // starts a new pair instead of toggling again.
                            currentTime = 0;
                        }
                        lastClickPoint.set(startPoint);
                        lastClickTime = currentTime;
                    }
                } else if (touchMode == 3) {
                    int angle = 90;
                    // Snaps to the nearest quarter turn: rotation 1.2 rad gives floor(1.985 /
                    // 1.571) = 1, i.e. 90°; near 2π the section reaches 4 and wraps to 0.
                    int section = (int) Math.floor((rotation + Math.PI / 4) / (Math.PI / 2));
                    if (section == 4) {
                        section = 0;
                    }
                    // Rebuilt from the matrix saved at gesture start, so the snapped rotation
                    // replaces the live one.
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postRotate(section * angle, midPoint.x, midPoint.y);
                    // A 90° or 270° turn swaps the drawable's width and height for getMinScale, so
                    // the minimum is applied again for the new orientation.
                    if (section == 1 || section == 3) {
                        float tmp = drawableWidth;
                        drawableWidth = drawableHeight;
                        drawableHeight = tmp;
                        enforceMinScale();
                    }
                    fitToBounds();
                    setImageMatrix(imageMatrix);
                }
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first or second pointer going down starts a two-finger gesture; fingers
                // closer than 10 px leave touchMode unchanged. startPoint and endPoint become the
                // two finger positions.
                if (event.getActionIndex() <= 1) {
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (oldDistance > 10) {
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(0), event.getY(0));
                        endPoint.set(event.getX(1), event.getY(1));
                        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        touchMode = 4;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 4) { //双指准备旋转
                    // Finger 1's position shifted so finger 0 sits at startPoint: d1 is the
                    // starting finger distance, d3 the current one, and d2 how far finger 1 moved
                    // relative to finger 0.
                    PointF endPointFor1 = new PointF(event.getX(1) - event.getX(0) + startPoint.x, event.getY(1) - event.getY(0) + startPoint.y);
                    double d2 = distance(endPoint.x, endPoint.y, endPointFor1.x, endPointFor1.y);
                    double d3 = distance(startPoint.x, startPoint.y, endPointFor1.x, endPointFor1.y);
                    double d1 = distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                    // Once that relative move reaches 10 px, the law of cosines gives the angle at
                    // endPoint between the finger line and the move. A move mostly across the line
                    // (45° to 135°) means rotate; mostly along it means pinch.
                    if (d2 >= 10) {
                        double cos = (d1 * d1 + d2 * d2 - d3 * d3) / (2 * d2 * d1);
                        double angle = Math.acos(cos);//反余弦
                        if (angle > Math.PI / 4 && angle < 3 * Math.PI / 4) {
                            touchMode = 3;
                            rotation = 0;
                        } else
                            touchMode = 2;
                    }
                }
                if (touchMode == 1) { //单指移动
                    // Translates by the total offset from the down point, applied to the saved
                    // matrix.
                    imageMatrix.set(savedMatrix);
                    endPoint.set(event.getX(), event.getY());
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    fitToBounds();
                    setImageMatrix(imageMatrix);
                } else if (touchMode == 2) { //双指缩放中
                    float newDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (newDistance > 10) {
                        imageMatrix.set(savedMatrix);
                        // Scale relative to the saved matrix, capped so the result stays at most
                        // max(minScale, 5): current 2 with ratio 4 is cut to 2.5. enforceMinScale
                        // then covers the lower bound.
                        float scale = newDistance / oldDistance;
                        float[] values = new float[9];
                        imageMatrix.getValues(values);
                        float mx = Math.abs(values[Matrix.MSCALE_X]);
                        float my = Math.abs(values[Matrix.MSKEW_X]);
                        float currentScale = mx + my;
                        float maxScale = Math.max(getMinScale(), 5);
                        scale = Math.min(scale, maxScale / currentScale);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        enforceMinScale();
                        fitToBounds();
                        setImageMatrix(imageMatrix);
                    }
                } else if (touchMode == 3) { //双指旋转中
                    PointF endPointFor1 = new PointF(event.getX(1) - event.getX(0) + startPoint.x, event.getY(1) - event.getY(0) + startPoint.y);
                    double d2 = distance(endPoint.x, endPoint.y, endPointFor1.x, endPointFor1.y);
                    double d3 = distance(startPoint.x, startPoint.y, endPointFor1.x, endPointFor1.y);
                    double d1 = distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                    if (d3 > 10) {
                        // The law of cosines at startPoint gives how far the finger line has
                        // turned from its start, in 0 to π.
                        double cos = (d1 * d1 + d3 * d3 - d2 * d2) / (2 * d3 * d1);
                        double angle = Math.acos(cos);//反余弦
                        // Twice the signed area of the triangle, whose sign gives the turn's
                        // direction; a positive value maps the angle into π to 2π, so rotation
                        // covers a full circle.
                        double area = (endPoint.y - startPoint.y) * endPointFor1.x + (startPoint.x - endPoint.x) * endPointFor1.y + (endPoint.x * startPoint.y - startPoint.x * endPoint.y);
                        if (area > 0) {
                            angle = Math.PI * 2 - angle;
                        }
                        rotation = angle;
                        imageMatrix.set(savedMatrix);
                        angle = (angle * 180) / Math.PI;
                        imageMatrix.postRotate((float) angle, midPoint.x, midPoint.y);
                        // No fitToBounds while rotating; bounds are applied after the snap on
                        // release.
                        setImageMatrix(imageMatrix);
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }
}
