/*
 * Lets an ImageView be pinched and dragged. baseMatrix fits the drawable centred in the view,
 * zoomMatrix holds the user's zoom and pan, and their product is what the view shows. Every
 * gesture edits zoomMatrix and then calls apply, which also stores its edge correction in
 * zoomMatrix. update resets both matrices whenever the image or the view size changes.
 */
package zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView pinch-zoomable and draggable through its image matrix; the image starts fitted
 * to the view and zooms between that and 4 times.
 */
public class ZoomAttacher implements View.OnTouchListener {
    private static final float MAX_SCALE = 4f;
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Its scale is relative to the fitted size, so 1 means fitted.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private TapListener tapListener;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the total scale stays between 1 and 4. At scale 3.5 a factor
                // of 1.5 is cut to 4/3.5 ≈ 1.14, landing on 4. At scale 1.2 a factor of 0.5 is
                // raised to 1/1.2 ≈ 0.83, landing on 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last event, opposite to the
                // finger's motion, so they are negated.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change in size refits the image. When the constructor runs before layout,
                // the width is 0 and base stays identity until this first real layout.
                if (r - l != or - ol || b - t != ob - ot) {
                    update();
                }
            }
        });
        update();
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    /** Fits a new drawable to the view and drops any zoom; call it after the image changes. */
    public void update() {
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        // Without a drawable, a laid-out view or a known image size, base stays identity and the
        // image is shown unscaled.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale detector must see every event, even when the gesture detector handles it, so
        // its result is kept before the second call.
        boolean handled = scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }

    private float currentScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Scale and translation are the only edits made to zoomMatrix, so MSCALE_X is its whole
        // scale.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed image over the view (centred where it is smaller), then shows it. */
    private void apply() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            int vw = imageView.getWidth(), vh = imageView.getHeight();
            // A narrower image is centred. A wider one is pulled so that no gap shows at either
            // edge. For example, with vw 1000 and the image at 100..1500, this gives -100 and
            // moves it to 0..1400.
            float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, vw - r.right);
            float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, vh - r.bottom);
            // The correction goes into zoomMatrix so later gestures start from the corrected
            // position.
            zoomMatrix.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(m);
    }
}
