/*
 * Draws a single PDF page on a SurfaceView. Each onDraw paints a white screen-sized fill, takes
 * the bitmap for pageIndex from the shared BitmapPool when none is held, draws it at the origin
 * and outlines hot areas as closed cubic Bezier contours. In STANDARD_MODE the outlines follow the
 * note-visibility setting and zoomLevel, and a centred placeholder is drawn while contentBounds is
 * empty. In any other mode the outlines blink for a fixed number of redraws before a broadcast is
 * sent. While a pinch is in progress the canvas is scaled by scaleFactor around focusX, focusY.
 */
package com.lorvolin.pdf.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.pdf.entity.BezierPoint;
import com.lorvolin.pdf.entity.PdfHotArea;

import viewutil.DisplayUtils;

import app.pdf.BitmapPool;

import app.settings.AppPrefs;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PDFPageX  extends SurfaceView implements SurfaceHolder.Callback {

	private Drawable pageBackground;
	private ColorDrawable background;
	/**
	 * Held across draws; a null or recycled value makes onDraw fetch it again from the pool.
	 */
	Bitmap pageBitmap;
	int pageIndex;
	private String displayMode;
	private ScaleGestureDetector scaleDetector;
	float scaleFactor = 1;
	float focusX;
	float focusY;
	Matrix zoomMatrix;
	final RectF visibleRect;
	float maxScale;
	float minScale;
	Matrix pageMatrix;
	float zoomLevel;
	Rect pageBounds;
	/**
	 * While empty, onDraw draws the placeholder pageBackground instead of the bitmap and its
	 * outlines.
	 */
	final Rect contentBounds;
	private boolean bitmapLoaded;
    
    /**
     * Shared by every hot area and reset before each one, so each drawPath shows only that area's
     * contours.
     */
    private Path hotAreaPath;
	private Paint hotAreaPaint;
	private Paint fillPaint;
	private Paint textPaint;
	boolean showHotAreas;
	boolean enabled;
	/**
	 * Both lists hold PdfHotArea items and are read while holding the list's own monitor, so
	 * writers locking the same list cannot change them mid-draw.
	 */
	private ArrayList zoomHotAreas;
	private ArrayList hotAreas;
	/**
	 * Decremented before each draw outside STANDARD_MODE; starting from 20, the blink runs for 19
	 * frames, then every later draw takes the final branch.
	 */
	private int flashCountdown;
	/**
	 * Steps by 51, which divides 255 into five steps, so the checks for exactly 0 and 255 are hit.
	 */
	private int flashAlpha; 
	private boolean flashFading;
	/**
	 * Copied from the holder in surfaceCreated and surfaceChanged so it tracks the current surface
	 * size.
	 */
	private final Rect surfaceFrame;
    
	public PDFPageX(Context context, AttributeSet attributeSet) {  
		super(context, attributeSet,0);
        zoomMatrix = new Matrix();
        visibleRect = new RectF();
        maxScale = 4f;
        minScale = 0.25f;
        pageMatrix = new Matrix();
        new Matrix();
        zoomLevel = 1f;
        pageBounds = new Rect();
        contentBounds = new Rect();
        surfaceFrame = new Rect();
        
        Executors.newSingleThreadExecutor();
        Executors.newSingleThreadExecutor();
    	pageIndex = -1;
    	new ArrayList();
    	flashCountdown = 20;
    	bitmapLoaded = false;
    	showHotAreas = true;
    	enabled = true; 
    	
    	zoomHotAreas = new ArrayList();
    	hotAreas = new ArrayList();
    	new ArrayList();
    	new ArrayList();
    	
    	flashAlpha = 255; 
    	flashFading = false;
    	
    	displayMode = "STANDARD_MODE";
    	int width = DisplayUtils.getScreenWidth(context);
		int height = DisplayUtils.getScreenHeight(context); 
		background = new ColorDrawable(Color.WHITE);
		background.setBounds(0, 0, width, height);
		pageBackground = context.getResources().getDrawable(R.drawable.pdf_default_pagebg);
		// Centres the placeholder at its intrinsic size: on a 1080-pixel-wide screen a 600-wide
		// drawable gets left (1080 - 600) / 2 = 240 and right 840.
		pageBackground.setBounds((width-pageBackground.getIntrinsicWidth())/2, (height-pageBackground.getIntrinsicHeight())/2, (width-pageBackground.getIntrinsicWidth())/2+pageBackground.getIntrinsicWidth(), (height-pageBackground.getIntrinsicHeight())/2+pageBackground.getIntrinsicHeight());
		
    	scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        
        hotAreaPath = new Path();
        hotAreaPaint = new Paint();
        hotAreaPaint.setAntiAlias(true);
        hotAreaPaint.setStyle(Paint.Style.STROKE);
        
       // The outline style is chosen once here from displayMode, so changing the mode later does
       // not restyle hotAreaPaint.
       if (displayMode.equals("PREVIEW_MODE")) {
    	   hotAreaPaint.setStrokeWidth(2f);
    	   hotAreaPaint.setColor(Color.parseColor("#FF3433"));
       }else
       {
		hotAreaPaint.setStrokeWidth(1.5f);
		hotAreaPaint.setColor(Color.parseColor("#ff4400"));
		hotAreaPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
       }       

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(2f);
		fillPaint.setColor(Color.parseColor("#ff4400"));
		
        textPaint = new Paint();
        textPaint.setTextSize(22);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.parseColor("#ffffff"));
    }
	@Override
    protected final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
    
	
	@Override
	public final void onDraw(Canvas canvas) {  
		super.onDraw(canvas);
		// The save lets the restore calls in the branches below undo the pinch scale.
		canvas.save();
		
		// Drawn before any scaling, so the white fill covers its screen-sized bounds unscaled.
		background.draw(canvas);
		
		if (scaleDetector.isInProgress()) {
			 canvas.scale(scaleFactor, scaleFactor,
		    		focusX, focusY);
		}else {
			 canvas.translate(0, 0);
		}
		
		
		//从缓存中获取当前页的图片
        if (pageBitmap == null || pageBitmap.isRecycled()) {
        	pageBitmap = BitmapPool.getInstance().get(pageIndex);
        	if (pageBitmap != null) {
				bitmapLoaded = true;
			} 
        }
        
        // displaying regular page
    	if (displayMode.equals("STANDARD_MODE")) {
    		if (pageBitmap != null && !contentBounds.isEmpty() ) {
    				
	   			canvas.drawBitmap(pageBitmap, 0, 0, null);
	   			getContext();
	   			
				AppPrefs.getInstance().getClass();
				boolean note_visible = AppPrefs.isNoteVisible();
	   			 // Zoomed pages (zoomLevel above 1) outline zoomHotAreas and unzoomed pages
	   			 // (exactly 1) outline hotAreas; no outlines appear mid-pinch or below zoom 1.
	   			 if (note_visible && zoomLevel > 1f && !scaleDetector.isInProgress()) {
					synchronized (zoomHotAreas) {
						for (int j = 0; j < zoomHotAreas.size(); j++) {
							PdfHotArea hotArea = (PdfHotArea) this.zoomHotAreas.get(j);
							hotAreaPath.reset();
							// Each entry of hotArea.points is one contour, a list of BezierPoints,
							// added to hotAreaPath as its own subpath.
							for (int a = 0; a < hotArea.points.size(); a++) {
								ArrayList points = (ArrayList) hotArea.points.get(a);
								Path curvePath = new Path();
								for (int b = 0; b < points.size(); b++) {
									BezierPoint bezierPoint = (BezierPoint) points.get(b);
									if (b == 0) {
										curvePath.moveTo(0 + bezierPoint.anchorX,
												0 + bezierPoint.anchorY);
									}
									// The last point's segment runs back to the first anchor using
									// the first point's left control, closing the contour: points
									// A, B, C give moveTo A, then A to B, B to C and C to A.
									if (b == points.size() - 1) {
										curvePath.cubicTo(0 + bezierPoint.rightControlX,
												0 + bezierPoint.rightControlY,
												0 + ((BezierPoint) points.get(0)).leftControlX,
												0 + ((BezierPoint) points.get(0)).leftControlY,
												0 + ((BezierPoint) points.get(0)).anchorX,
												0 + ((BezierPoint) points.get(0)).anchorY);
									} else {
										curvePath.cubicTo(0 + bezierPoint.rightControlX,
												0 + bezierPoint.rightControlY, 0
												+ ((BezierPoint) points.get(b + 1)).leftControlX,
												0 + ((BezierPoint) points.get(b + 1)).leftControlY, 0
												+ ((BezierPoint) points.get(b + 1)).anchorX, 0
														+ ((BezierPoint) points.get(b + 1)).anchorY);
									}
								}
								hotAreaPath.addPath(curvePath);
							}
							// fillType stores a Path.FillType ordinal; any value other than
							// WINDING's falls back to EVEN_ODD.
							if (hotArea.fillType == Path.FillType.WINDING.ordinal()) {
								hotAreaPath.setFillType(Path.FillType.WINDING);
							} else {
								hotAreaPath.setFillType(Path.FillType.EVEN_ODD);
							}
							canvas.drawPath(hotAreaPath, hotAreaPaint);
						} 
					}
	   			 // show regular hot areas when not zoomed
	   			 }else if (note_visible && zoomLevel == 1f && !scaleDetector.isInProgress()) {
	   				 drawHotAreas(canvas);
	   			 }
    		}
    		
    		if (contentBounds.isEmpty()) {
    			pageBackground.draw(canvas); 
    		}
    		
    		canvas.restore();
    	}else {
    		if(pageBitmap != null && !contentBounds.isEmpty()){
    			// Pre-decrement: from 20 the values 19 down to 1 blink, and 0 and below take the
    			// final branch.
    			if (--flashCountdown > 0) {
    				canvas.drawBitmap(pageBitmap, 0, 0, null);
    				drawHotAreas(canvas); 
    				// Fading out applies the alpha before lowering it and fading in applies it
    				// after raising it, giving 255, 204, 153, 102, 51, then 51, 102, 153, 204,
    				// 255.
    				if (!flashFading) {
    				hotAreaPaint.setAlpha(flashAlpha);
    				flashAlpha = flashAlpha - 51;
    				} else {
    					flashAlpha = flashAlpha + 51;
    					hotAreaPaint.setAlpha(flashAlpha);
    				}
    				
    				if (flashAlpha == 0) {
    					flashFading = true;
    				} else if (flashAlpha == 255) {
    					flashFading = false;
    				}
    				
    				// keep refreshing until the flash countdown ends
    	            PDFPageX.this.postInvalidateDelayed(100);
    	            canvas.restore();
				}else{
					canvas.drawBitmap(pageBitmap, 0, 0, null);
					drawHotAreas(canvas);
					// Back to full opacity so the final outlines do not keep the last blink alpha.
					hotAreaPaint.setAlpha(255);
					canvas.restore(); 
					// Since flashCountdown keeps decreasing below zero, this broadcast repeats on
					// every later draw in this mode, not just once.
					getContext().sendBroadcast(new Intent("PDFPAGE_SHOW_ISLI_PLAYER"));
				} 
    		}
    	} 
	}
	
	/**
	 * 画热区
	 * @param canvas
	 */
	private void drawHotAreas(Canvas canvas)
	{
		// Builds each contour as the zoomed branch of onDraw does, but from hotAreas.
		synchronized (hotAreas) {		
			for (int j = 0; j < hotAreas.size(); j++) {
				PdfHotArea hotArea = (PdfHotArea) hotAreas.get(j);
				hotAreaPath.reset();
				for (int a = 0; a < hotArea.points.size(); a++) {
					ArrayList points = (ArrayList) hotArea.points.get(a);
					Path curvePath = new Path();
					for (int b = 0; b < points.size(); b++) {
						BezierPoint bezierPoint = (BezierPoint) points.get(b);
						if (b == 0) {
							curvePath.moveTo(bezierPoint.anchorX,
									bezierPoint.anchorY);
						}
						if (b == points.size() - 1) {
							curvePath.cubicTo(bezierPoint.rightControlX,
									bezierPoint.rightControlY,
									((BezierPoint) points.get(0)).leftControlX,
									((BezierPoint) points.get(0)).leftControlY,
									((BezierPoint) points.get(0)).anchorX,
									((BezierPoint) points.get(0)).anchorY);
						} else {
							curvePath.cubicTo(bezierPoint.rightControlX, bezierPoint.rightControlY,
									((BezierPoint) points.get(b + 1)).leftControlX,
									((BezierPoint) points.get(b + 1)).leftControlY,
									((BezierPoint) points.get(b + 1)).anchorX,
									((BezierPoint) points.get(b + 1)).anchorY);
						}
					}
					hotAreaPath.addPath(curvePath);
				}
				if (hotArea.fillType == Path.FillType.WINDING.ordinal()) {
					hotAreaPath.setFillType(Path.FillType.WINDING);
				} else {
					hotAreaPath.setFillType(Path.FillType.EVEN_ODD);
				}
				canvas.drawPath(hotAreaPath, hotAreaPaint); 
			} 
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		throw null;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		surfaceFrame.set(surfaceholder.getSurfaceFrame());
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		surfaceFrame.set(surfaceholder.getSurfaceFrame());
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}
}
