/*
 * Draws the elements of a laid-out HTML page onto the RenderController's page. Bitmaps and text
 * are painted directly on the controller's canvas. Audio, video and GIF elements become child
 * views placed at translated page coordinates in the current page's FrameLayout. Each drawing
 * method first calls drawHeaderFooter, which paints the background, chapter title and page
 * progress the first time it runs on a page and reports whether a canvas exists. The controller
 * must therefore set its canvas, page entity and mNeedDrawBackground flag before elements are
 * drawn.
 */
package com.lorvolin.epubreader.htmlrender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvolin.epubreader.entity.FontInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.AudioWidget;
import com.lorvolin.mprepubreader.widgets.nomal.GifView;

import app.audio.FileUtils;
import app.settings.AppEnvironment;
import reader.popup.ReaderCache;
import viewutil.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class HtmlCanvasImpl implements IHtmlCanvas {

	/**
	 * Shared render state: canvas, paints, page size, borders and the page currently being drawn.
	 */
	final RenderController controller;

	HtmlCanvasImpl(RenderController controller) {
		this.controller = controller;
	}

	@Override
	public final void drawAudio(final int imgId, final int x, final int y,
			final int width, final int height) {
		// An element is drawn only if it fits vertically in full; with mHeight 1000 and
		// mTopAndBottomBorder 80, y 900 and height 50 ends at 950 > 920, so it is skipped.
		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);
		if (!valid)
			return;
		final int finalX = controller.transXtoPageX(x);
		final int finalY = controller.transYtoPageY(y);
		byte[] imgBytes = null;
		try {
			// A failed fetch leaves imgBytes null, so no widget is created.
			imgBytes = UserEventHandler.getImageData(imgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String audioPath = "";
		if (imgBytes != null && imgBytes.length > 0) {
			// The cached file name depends only on imgId, so later draws of the same element reuse
			// it; drawVideo builds the same name.
			audioPath = AppEnvironment.getCacheBasePath() + "/MPREpubReader/" + imgId + ".temp";
			FileOutputStream out = null;
			try {
				// the cached file is written only once
				if (FileUtils.isFile(audioPath)) {
				} else {
					out = new FileOutputStream(audioPath);
					out.write(imgBytes);
					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The file could not be opened for writing, so no widget is added.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written file is removed so the existence check does not treat it as
				// complete next time.
				new File(audioPath).delete();
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The widget is created only when the cached file already existed or was written.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					width, height);

			// Margins with TOP|LEFT gravity place the widget at the translated page position
			// inside the page FrameLayout.
			param.topMargin = finalY;
			param.leftMargin = finalX;
			param.gravity = Gravity.TOP | Gravity.LEFT;
			AudioWidget audioWidget = new AudioWidget(controller.mContext);
			audioWidget.setPath(audioPath);
			audioWidget.setLayoutParams(param);
			// The widget is attached only when a canvas exists; drawHeaderFooter also paints the
			// header on the first element of a page.
			if (drawHeaderFooter()) {
				controller.currenDrawingPageInfoEntity.getFrameLayout()
						.addView(audioWidget);
			}

		}

	}

	@Override
	public final void drawBitmap(long imgId, int x, int y, int width, int height) {
		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);
		if (!valid)
			return;
		final int finalX = controller.transXtoPageX(x);
		final int finalY = controller.transYtoPageY(y);
		// Decoded bitmaps are cached under the id as a string, and GetImageSize uses the same key,
		// so a size query made earlier avoids a second decode here.
		Bitmap target = ReaderCache.getInstance().getBitmap(imgId + "");
		if (target == null) {
			try {

				byte[] imgBytes = UserEventHandler.getImageData(imgId);
				if (imgBytes != null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel and has no alpha channel.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;

					int length = imgBytes.length;
					// images larger than 1 MB are decoded at half size
					if (length > 1048576) {
						opt.inJustDecodeBounds = false;
						// Sample size 2 halves each dimension; a 2 MB image of 4000x3000 decodes
						// to 2000x1500.
						opt.inSampleSize = 2;
						target = BitmapFactory.decodeByteArray(imgBytes, 0, length,
								opt);
					} else
						target = BitmapFactory.decodeByteArray(imgBytes, 0, length,
								opt);
				}
				if (target == null)
					return;
				else
					ReaderCache.getInstance().putBitmap(target, imgId + "");
			} catch (OutOfMemoryError e) {
			}
			// decoding ran out of memory, nothing to draw
			if (target == null)
				return;
		}

		if (drawHeaderFooter()) {
			Rect src = null;
			// A null source rect scales the whole bitmap into the destination box.
			Rect dst = new Rect(finalX, finalY, width + finalX, height + finalY);
			controller.mCanvas.drawBitmap(target, src, dst, controller.mPaint);
		}
	}

	@Override
	public final void drawEmpty() {
		// Gives a page with no content its background, title and progress.
		drawHeaderFooter();
	}

	@Override
	public final void drawGif(int imgId, int x, int y, int width, int height) {
		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);
		if (!valid)
			return;
		final int finalX = controller.transXtoPageX(x);
		final int finalY = controller.transYtoPageY(y);
		View resultView = null;
		byte[] imgBytes = null;
		try {
			imgBytes = UserEventHandler.getImageData(imgId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (imgBytes != null) {
			// The GIF view is built straight from the raw bytes; nothing is cached.
			resultView = new GifView(controller.mContext, imgBytes);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					width, height);
			param.topMargin = finalY;
			param.leftMargin = finalX;
			param.gravity = Gravity.TOP | Gravity.LEFT;
			resultView.setLayoutParams(param);
		} else {
			return;
		}

		if (drawHeaderFooter()) {
			controller.currenDrawingPageInfoEntity.getFrameLayout().addView(
					resultView);
			// Taps on the GIF are handled by ToolBarClickListener.
			resultView.setOnClickListener(new ToolBarClickListener(this));
		}

	}

	@Override
	public final void drawISLIMark(String text, int clickFlag, int index,
			int x, int y) {

	}

	@Override
	public final void drawISLIMarkBadge(String imagePath, int x,
			int y, int width, int height) {

		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);
		if (!valid)
			return;
		// Only the header and footer are drawn here; the badge itself is not painted.
		drawHeaderFooter();
	}

	@Override
	public final void drawSvg(int imgId, int x, int y, int width, int height) {

		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);
		if (!valid)
			return;

		if (drawHeaderFooter()) {

		}
	}

	@Override
	public final void drawText(String text, int type, int x,
			int y, FontInfoEntity fontInfo) {

	}

	@Override
	public final void drawVideo(int imgId, int x, final int y, int width,
			final int height) {
		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);
		if (!valid)
			return;
		final int finalX = controller.transXtoPageX(x);
		final int finalY = controller.transYtoPageY(y);
		byte[] imgBytes = null;
		try {
			imgBytes = UserEventHandler.getImageData(imgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String videoPath = "";
		if (imgBytes != null && imgBytes.length > 0) {
			videoPath = AppEnvironment.getCacheBasePath() + "/MPREpubReader/" + imgId + ".temp";
			
			FileOutputStream out = null;
			try {
				// the cached file is written only once
				if (FileUtils.isFile(videoPath)) {
				} else {
					out = new FileOutputStream(videoPath);
					out.write(imgBytes);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				new File(videoPath).delete();
				return;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					width, height);

			param.topMargin = finalY;
			param.leftMargin = finalX;
			param.gravity = Gravity.TOP | Gravity.LEFT;
			// Video is shown as a placeholder frame with a default image; the cached file path is
			// passed to the click listener.
			FrameLayout layout = new FrameLayout(controller.mContext);
			layout.setLayoutParams(param);
			layout.setBackgroundResource(R.drawable.video_default_img);
			if (drawHeaderFooter()) {
				controller.currenDrawingPageInfoEntity.getFrameLayout()
						.addView(layout);
				layout.setOnClickListener(new VideoClickListener(this, videoPath));
			}
		}
	}

	@Override
	public final void drawText(String text, int style, int x, int y,
			String fontName, int fontStyle, boolean isBold, boolean isItalic,
			int fontSize) {
		// Unlike the other methods, the header is painted before the fit check.
		if (!drawHeaderFooter()) {
			return;
		}
		// The fit check uses the font height for this size, not a caller-supplied height.
		int height = controller.mHtmlPainter.GetFontHeight(fontSize);
		boolean valid = y >= 0;
		valid = valid
				&& (y + height <= controller.mHeight
						- controller.mTopAndBottomBorder);

		if (!valid)
			return;
		controller.setFormatType(style);
		// style 1 is bold, style 32 is italic
		if (isBold || style == 1 || fontStyle >= 700)
			controller.mPaint.setFakeBoldText(true);
		if (isItalic || style == 32)
			controller.mPaint.setTextSkewX(-0.25f);
		if (!isItalic && style != 32)
			controller.mPaint.setTextSkewX(0f);
		if (!isBold && style != 1 && fontStyle < 700)
			controller.mPaint.setFakeBoldText(false);
		int negitiveXLeft = controller.transXtoPageX(x);
		// y is the top of the line; metrics top is negative, so subtracting it moves down to the
		// baseline, e.g. page y 100 with top -30 gives baseline 130.
		int nagitiveYTop = controller.transYtoPageY(y)
				- controller.mPaint.getFontMetricsInt().top;
		controller.mCanvas.drawText(text, negitiveXLeft,
				nagitiveYTop, controller.mPaint);
	}

	/**
	 * Returns true only when a canvas exists; clearing mNeedDrawBackground limits the painting to
	 * once per page.
	 */
	private boolean drawHeaderFooter() {
		boolean valid = controller.mCanvas != null;
		if (valid && controller.mNeedDrawBackground) {
			controller.mBackgroudDrawable.draw(controller.mCanvas);
			String chapterTitle = controller.getTitle() == null ? null
					: controller.getTitle().title;
			if (TextUtils.isEmpty(chapterTitle)) {
				// With no chapter title, the book name is shown instead.
				chapterTitle = "";
				chapterTitle += controller.mEventListener.getBookInfo().bookName;
			}
			// Width is estimated from the first character only; a zero width is forced to 1 so the
			// division below cannot fail. An empty title is treated as zero width.
			int everySingleCharLen = chapterTitle.length() == 0 ? 0 : Math.round(controller.mBookInfoPaint
					.measureText(chapterTitle, 0, 1));
			if (everySingleCharLen == 0)
				everySingleCharLen = 1;
			// The characters that fit are estimated from the first character's width; with a page
			// width of 1000 and a 40 px character, 25 fit, so a 30-character title becomes its
			// first 25 characters plus "...".
			int charNumInEveryLine = controller.getPageCanvasWidth()
					/ everySingleCharLen;

			String chapterTitleTmp = chapterTitle;
			if (chapterTitleTmp.length() > charNumInEveryLine) {
				chapterTitleTmp = chapterTitleTmp.substring(
						0,
						charNumInEveryLine > chapterTitleTmp.length() ? chapterTitleTmp
								.length() : charNumInEveryLine)
						+ "...";
			}

			int stringHeight = controller.mBookInfoPaint.getFontMetricsInt().bottom
					- controller.mBookInfoPaint.getFontMetricsInt().top + 2;
			// The title's top sits 15 dp below the page top, and its left edge is at half the side
			// border.
			int chapterTitleHeight = DisplayUtils.dip2px(
					controller.mContext, 15.0f);
			controller.mCanvas.drawText(
					chapterTitleTmp,
					controller.mLeftAndRightBorder / 2,
					chapterTitleHeight
							- controller.mBookInfoPaint.getFontMetricsInt().top,
					controller.mBookInfoPaint);
			// The page index is shown 1-based; with no page entity or page list, 0 is shown.
			int currentPageIndex = (controller.currenDrawingPageInfoEntity == null ? 0
					: controller.currenDrawingPageInfoEntity.pageIndex + 1);
			int totalPageCount = controller.currentPageInfos == null ? 0
					: controller.currentPageInfos.length;
			String progress = String
					.format(controller.mContext.getString(R.string.reader_page_progress),
							currentPageIndex, totalPageCount);
			int everLen = Math.round(controller.mBookInfoPaint.measureText(
					progress, 0, progress.length()));
			int progressHeight = controller.mHeight - stringHeight
					- controller.mBookInfoPaint.getFontMetricsInt().top
					- DisplayUtils.dip2px(controller.mContext, 10.0f);
			// Right-aligns the progress text, ending half a border from the right edge.
			int progressLeft = controller.mWidth - controller.mLeftAndRightBorder
					/ 2 - everLen;

			controller.mCanvas.drawText(progress, progressLeft,
					progressHeight, controller.mBookInfoPaint);
			controller.mNeedDrawBackground = false;
		}

		if (controller.mCanvas == null) {
			valid = false;
		}
		return valid;
	}
}
