/*
 * An ImageView that fits its drawable once per image, then lets the user pinch-zoom and pan it
 * within the view's edges. Touches reach onTouch, which passes events to a GestureDetector and to
 * the ScaleGestureDetector, whose onScale callback scales drawMatrix. It then runs its own pan
 * logic from the average pointer position. The first global layout after a drawable is set
 * computes normalScale and the bounds derived from it. The setImage overrides reset the matrix and
 * the initialized flag so that fit runs again.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.ArrayList;

public class NewZoomImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener,
View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
	
	boolean scrollEnabled;
	/**
	 * Set on each move: an axis on which the image fits inside the view is locked and not
	 * edge-clamped.
	 */
	private boolean horizontalMovable;
	private boolean verticalMovable;
	
	 Matrix drawMatrix;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Set by the first fit; minScale is 0.7, midScale 2 and maxScale 4 times normalScale.
	 */
	float normalScale;
	float midScale;
	float maxScale;
    /**
     * Average pointer position at the previous event; pans use the change in this average.
     */
    private float lastFocusX = 0;
    private float lastFocusY = 0;
    private int lastPointerCount;
    private boolean isDragging;
    private int touchSlop;
	/**
	 * Marks that a pinch went below normalScale, so release posts a ZoomAnimator.
	 */
	private boolean scaledBelowNormal;
	private int skipLayoutPass = -1;
	/**
	 * True once the current drawable has had its first fit; the setImage overrides clear it.
	 */
	private boolean initialized;

	private float minScale;

	OnClickListener clickListener;
	private GestureDetector gestureDetector ;

	public NewZoomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		drawMatrix = new Matrix();
		new ArrayList<String>();
		scaleDetector =  new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, new ZoomGestureListener(this, 1));
		// Touches arrive through onTouch; touchSlop is the step a move must exceed before a pan
		// starts.
		setOnTouchListener(this);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}


	

	/**
	 * Only reads MSCALE_X, so this is the plain x scale and assumes the matrix has no rotation.
	 */
	static float getCurrentScale(NewZoomImageView imageView) {
		float[] values = new float[9];
		imageView.drawMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Centres an axis where the image is smaller than the view; on a wider axis it closes an edge
	 * gap.
	 */
	final void centerImage() {
		float deltaX = 0f, deltaY = 0f;
		RectF drawable = getDisplayRect();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable.width() >= viewWidth) {//左右贴边
			if (drawable.left > 0) {
				deltaX = -drawable.left;
			}

			if (drawable.right < viewWidth) {
				deltaX = viewWidth - drawable.right;
			}
		}

		if (drawable.height() >= viewHeight) {
			if (drawable.top > 0) {
				deltaY = -drawable.top;
			}

			if (drawable.bottom < viewHeight) {
				deltaY = viewHeight - drawable.bottom;
			}
		}

		// These run after the edge checks and override them on a narrow axis: deltaX is
		// viewWidth/2 minus the rect's centre. Example: view 1000 and rect 100..500 give 200,
		// moving it to 300..700.
		if (drawable.width() < viewWidth) {
			deltaX = viewWidth / 2f - drawable.right + drawable.width() / 2f;
		}

		if (drawable.height() < viewHeight) {
			deltaY = viewHeight / 2f - drawable.bottom + drawable.height() / 2f;
		}

		drawMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Drawable bounds mapped through drawMatrix into view coordinates, or an empty rect at the
	 * origin when there is no drawable.
	 */
	private RectF getDisplayRect() {
		RectF rectF = new RectF();
		Drawable draw = getDrawable();
		if (draw != null) {
			rectF.set(0.f, 0.f, draw.getIntrinsicWidth(),
					draw.getIntrinsicHeight());
			drawMatrix.mapRect(rectF);
		}
		return rectF;
	}
	
	   /**
	    * Added here and removed on detach, so onGlobalLayout runs only while the view is attached.
	    */
	   @Override
		protected final void onAttachedToWindow() {
		    	super.onAttachedToWindow();
		        getViewTreeObserver().addOnGlobalLayoutListener(this);
			}
	    
	    @Override
	    protected final void onDetachedFromWindow() {
	        super.onDetachedFromWindow();
	        getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    }


		@Override
		public final void onGlobalLayout() {
			// Any value other than -1 skips exactly one pass and resets the field.
			if (skipLayoutPass != -1) {
				skipLayoutPass  = -1;
				return;
			}
			int screenWidth, screenHeight, bitmapWidth, bitmapHeight;
			float scale;
			setScaleType(ImageView.ScaleType.MATRIX);
			Drawable drawable = getDrawable();
			if (drawable == null)
				return;
			screenWidth = getWidth();
			screenHeight = getHeight();
			if (screenWidth == 0 || screenHeight == 0) return;
			// The fit runs once per drawable; later layout passes leave the user's zoom alone.
			if (!initialized) {
			bitmapHeight = getDrawable().getIntrinsicHeight();
			bitmapWidth = getDrawable().getIntrinsicWidth();
			scale = 1.0f;
			// Shrinks to fit when the bitmap is larger on an axis, and scales up to fit when it is
			// smaller on both. Example: 2000x500 in a 1000x1500 view takes this branch, 0.5;
			// 200x300 in the same view becomes min(5, 5) = 5.
			if (bitmapWidth > screenWidth && bitmapHeight < screenHeight) {
				scale = screenWidth * 1.0f / bitmapWidth;// 缩小相同比例
			}
			if (bitmapHeight > screenHeight && bitmapWidth < screenWidth) {
				scale = screenHeight * 1.0f / bitmapHeight;// 缩小相同比例
			}
			if (bitmapHeight > screenHeight && bitmapWidth > screenWidth) {
				scale = Math.min(screenWidth * 1.0f / bitmapWidth,
						screenHeight * 1.0f / bitmapHeight);// 缩小相同比例
			}
			if (bitmapHeight < screenHeight && bitmapWidth < screenWidth) {
				scale = Math.min(screenWidth * 1.0f / bitmapWidth,
						screenHeight * 1.0f / bitmapHeight);
			}

			normalScale =scale;			
			minScale =normalScale * 0.7f;
			midScale = normalScale * 2;
			maxScale = normalScale * 4;
			// Centres the unscaled bitmap first, then scales about the view centre so it stays
			// centred; the halves use integer division.
			int dx = getWidth() / 2 - bitmapWidth / 2;
			int dy = getHeight() / 2 - bitmapHeight / 2;
			// 平移到屏幕的中间，移动的量为与ImageView中点的差
			drawMatrix.postTranslate(dx, dy);
			drawMatrix.postScale(normalScale, normalScale, screenWidth/2, screenHeight/2);
			setImageMatrix(drawMatrix);
			initialized = true;
			}
		}

	
	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		float scale = getCurrentScale(this);
		Log.e("ttt", "scaleFactor:"+scaleFactor);
		Log.e("ttt", "scale:"+scale);
		Log.e("ttt", "mNormalScale:"+normalScale);
		Log.e("ttt", "mMaxScale:"+maxScale);
		Drawable draw = getDrawable();
		if (draw == null) return true;
		// Shrinking below normalScale is allowed down to minScale but flagged for release, and
		// growing past maxScale is refused. With normalScale 1, a step from 0.75 by 0.9 reaches
		// 0.675 < 0.7 and is dropped.
		if (scale * scaleFactor < normalScale && scaleFactor < 1f) {
			scaledBelowNormal = true;
			if (scale * scaleFactor < minScale)
				return true;
		}

		if ((scale * scaleFactor > maxScale && scaleFactor > 1f)) {
			return true;
		}
		// Scales about the pinch focus, then centerImage re-centres or re-clamps the result.
		drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(),detector.getFocusY());

		centerImage();
		setImageMatrix(drawMatrix);
		return true;
	}


	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}


	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {

	}
	

	
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// When the GestureDetector reports the event handled, the scale and pan logic are skipped
		// for that event.
		if (gestureDetector.onTouchEvent(event)) return true;
		if (event.getPointerCount() > 1) {
			scaleDetector.onTouchEvent(event);
		}
		int pointerCount = event.getPointerCount();
		float X = 0;
		float Y = 0;
		for (int i = 0; i < pointerCount; i++) {
			X += event.getX(i);
			Y += event.getY(i);
		}

		X = X / pointerCount;
		Y = Y / pointerCount;

		// A change in pointer count shifts the average point, so the focus is set again and
		// dragging restarts instead of jumping.
		if (lastPointerCount != pointerCount) {
			isDragging = false;
			lastFocusX = X;
			lastFocusY = Y;
		}
		lastPointerCount = pointerCount;
		// getAction is compared unmasked, so only the plain down, move, up and cancel codes reach
		// these cases.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			RectF rectF = getDisplayRect();
		// While the image overflows the view and neither side edge sits exactly on the view
		// border, the parent is asked not to intercept, keeping the touch here.
		if ((rectF.width() > getWidth() + 0.01f || rectF.height() > getHeight()
				+ 0.01f)
				&& rectF.right != getWidth() && rectF.left != 0.f) {
			try {
				getParent().requestDisallowInterceptTouchEvent(true);
			} catch (Exception e) {
				e.toString();
			}

		}

			break;
		case MotionEvent.ACTION_MOVE:
			float dx = X - lastFocusX;
			float dy = Y - lastFocusY;
			if (!isDragging) {
				// lastFocus is updated after every move, so dragging begins only when a single
				// move step exceeds touchSlop.
				isDragging = Math.sqrt((dx * dx) + (dy * dy)) > touchSlop;
			}
			if (isDragging) {
				RectF drawable = getDisplayRect();
				Drawable sw = getDrawable();
				if (sw != null) {
					horizontalMovable = true;
					verticalMovable = true;
					// Adjust glides according to rectangle border and
					// pan layout style
					if (drawable.width() <= getWidth()) {
						dx = 0;
						horizontalMovable = false;
					}

					if (drawable.height() <= getHeight()) {
						dy = 0;
						verticalMovable = false;
					}

					drawMatrix.postTranslate(dx, dy);
					drawable = getDisplayRect();
					float deltaX = 0f, deltaY = 0f;
					int viewWidth = getWidth();
					int viewHeight = getHeight();

					// Check if edges are close to the bounds of the image
					// view
					if (drawable.top > 0
							&& verticalMovable) {
						deltaY = -drawable.top;
					} else if (drawable.bottom < viewHeight
							&& verticalMovable) {
						deltaY = viewHeight - drawable.bottom;
					}
					if (drawable.left > 0
							&& horizontalMovable) {
						deltaX = -drawable.left;
					} else if (drawable.right < viewWidth
							&& horizontalMovable) {
						deltaX = viewWidth - drawable.right;
					}
					// Finally actually translate the matrix

					drawMatrix.postTranslate(deltaX, deltaY);
					setImageMatrix(drawMatrix);
					setImageMatrix(drawMatrix);
				}
			}
			lastFocusX = X;
			lastFocusY = Y;
			RectF rectF2 = getDisplayRect();
			// Checked again after the pan, so once an edge reaches the view border the parent may
			// intercept the following moves.
			if ((rectF2.width() > getWidth() + 0.01f || rectF2.height() > getHeight()
					+ 0.01f)
					&& rectF2.right != getWidth() && rectF2.left != 0.f) {
				try {
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				} catch (Exception e) {
					e.toString();
				}

			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Resetting the count makes the next gesture set its focus again.
			lastPointerCount = 0;
			if (scaledBelowNormal) {
				// Posted with a 16 ms delay and built from normalScale and the final average
				// point.
				postDelayed(new ZoomAnimator(this, normalScale, X, Y), 16);
				scaledBelowNormal = false;
			
			}
			break;
		}

		return true;
	}


	@Override
	public final void setImageBitmap(Bitmap bm) {
		// Clearing initialized and the matrix makes the next global layout fit the new image from
		// scratch.
		initialized = false;
		setTag(null);
		drawMatrix.reset();
		super.setImageBitmap(bm);
	}

	@Override
	public final void setImageDrawable(Drawable drawable) {
		initialized = false;
		setTag(null);
		// drawMatrix is assigned after super() in the constructor, and the ImageView constructor
		// can call setImageDrawable, so it may still be null here.
		if (drawMatrix != null) {
			drawMatrix.reset();
		}
		
		super.setImageDrawable(drawable);
	}

	@Override
	public final void setImageResource(int resId) {
		 initialized = false;
		setTag(null);
		drawMatrix.reset();
		super.setImageResource(resId);
	}

	
	@Override
	public final void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	





}
