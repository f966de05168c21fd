/*
 * Gives the layout engine its measurements: page size, font sizes, text and character widths, line
 * heights, heading margins, indents, and image and video sizes. Text measurements set the text
 * size on the controller's shared mPaint, so each one leaves that paint at the size last measured.
 * Image sizes come from the same ReaderCache bitmaps that the canvas draws, so a size query also
 * preloads the bitmap. onFindWord finds the word around a touched character using an external
 * word-splitting service.
 */
package com.lorvolin.epubreader.htmlrender;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.RemoteException;
import android.os.Vibrator;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import reader.popup.NoteManager;
import reader.popup.ReaderCache;

import java.util.ArrayList;
import java.util.List;

final class HtmlPainterImpl implements IHtmlPainter, ITextSplit {
	final RenderController controller;

	public HtmlPainterImpl(RenderController controller) {
		this.controller = controller;
	}

	@Override
	public final void GetAudioWidgetSize(int[] width, int[] height) {

	}

	@Override
	public final int GetCharactorWidth(char c, int lang, int fontSize) {
		float width = 0;
		controller.mPaint.setTextSize(fontSize);
		char[] chars = new char[1];
		chars[0] = c;
		// The fractional width is truncated to an int.
		width = controller.mPaint.measureText(chars, 0, 1);
		return (int) width;
	}

	@Override
	public final float GetDefalutBlockFontScale(int type) {
		return controller.getBlockTypeScale(type);
	}

	@Override
	public final int GetDefaultCanvasMarginLeft() {
		return 0;
	}

	@Override
	public final int GetDefaultCanvasMarginRight() {
		return 0;
	}

	@Override
	public final int GetDefaultLineHeight(int fontSize) {
		float lineHeight = 0;
		controller.mPaint.setTextSize(fontSize);
		Paint.FontMetricsInt exactMetrics = controller.mPaint.getFontMetricsInt();
		// Line height is bottom minus top; with top -30 and bottom 8 it is 38.
		lineHeight = exactMetrics.bottom - exactMetrics.top;
		return (int) lineHeight;
	}

	// types 1 to 6 are the heading levels h1 to h6
	@Override
	public final int GetDefaultMarginBottom(int type, int fontSize) {
		int defaultLineHeight = GetDefaultLineHeight(fontSize);
		// With a line height of 40, h1 gets a bottom margin of 140 and h4 one of 53.
		switch (type) {
		case 1:
			return (int) (defaultLineHeight * 3.5f);
		case 2:
			return defaultLineHeight * 1;
		case 3:
			return defaultLineHeight * 1;
		case 4:
			return (int) (defaultLineHeight * 1.33f);
		case 5:
			return (int) (defaultLineHeight * 1.67f);
		case 6:
			return (int) (defaultLineHeight * 2.33f);
		default:
			return defaultLineHeight;

		}
	}

	@Override
	public final int GetDefaultMarginTop(int type, int fontSize) {
		int defaultLineHeight = GetDefaultLineHeight(fontSize);
		// With a line height of 40, h1 gets a top margin of 26 and h2 one of 66.
		switch (type) {
		case 1:
			return (int) (defaultLineHeight * 0.67f);
		case 2:
			return (int) (defaultLineHeight * 1.67f);
		case 3:
			return defaultLineHeight * 1;
		case 4:
			return (int) (defaultLineHeight * 1.33f);
		case 5:
			return (int) (defaultLineHeight * 1.67f);
		case 6:
			return (int) (defaultLineHeight * 2.33f);
		default:
			return defaultLineHeight;

		}
	}

	@Override
	public final int GetDefaultTextIndent(int fontSize) {
		int indentWidth = 0;
		controller.mPaint.setTextSize(fontSize);
		// The indent equals the width of two CJK characters at this size.
		indentWidth = (int) controller.mPaint.measureText("中文", 0, 2);
		return indentWidth;
	}

	@Override
	public final float GetFontScale() {
		return controller.mFontScale;
	}

	@Override
	public final int GetFontSize(int type) {
		// The size comes from the style type scaled by the screen density.
		int fontSize = StyleFontSize.getFontSizeWithStyle(type,
				controller.mDesity);
		return fontSize;
	}

	@Override
	public final int GetFontHeight(int fontSize) {
		int fontHeight = 0;
		controller.mPaint.setTextSize(fontSize);
		Paint.FontMetricsInt exactMetrics = controller.mPaint.getFontMetricsInt();
		fontHeight = exactMetrics.bottom - exactMetrics.top;
		return fontHeight;
	}

	@Override
	public final int GetHeight() {
		// Usable page height, with the border removed.
		return controller.mHeight - controller.mTopAndBottomBorder;
	}

	

	@Override
	public final void GetISLIMarkBadgeSize(int param, int maxWidth, int[] width,
			int[] height) {
		width[0] = 0;
		height[0] = 0;

	}

	@Override
	public NoteMarkEntity[] GetISLIMarks(int sectionId) {
		NoteMarkEntity[] notes = null;
		List slilis = NoteManager.getInstance().getNotesForSection(
				sectionId);
		notes = new NoteMarkEntity[0];
		if (slilis.size() > 0) {
			NoteMarkEntity note = (NoteMarkEntity) slilis.get(0);
		}
		return notes;
	}

	@Override
	public final void GetISlIMarkSize(int param, int maxWidth, int[] width,
			int[] height) {
		// The mark box is the full usable width and half as tall.
		width[0] = GetWidth();
		height[0] = GetWidth() * 1 / 2;
	}

	@Override
	public final void GetImageSize(long imgId, int[] retWidth, int[] retHeight) {
		Bitmap bitmap = ReaderCache.getInstance().getBitmap(imgId + "");
		if (bitmap == null) {			
			byte[] imgBytes = null;
			try {
				imgBytes = UserEventHandler.getImageData(imgId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (imgBytes != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				int length = imgBytes.length;
				// images larger than 1 MB are decoded at half size
				if (length > 1048576) {
					opt.inJustDecodeBounds = false;
					opt.inSampleSize = 2;
					bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, length,
							opt);
				} else
					bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, length,
							opt);
			}
			// A failed decode reports 0x0, and nothing is cached.
			if (bitmap == null) {
				retWidth[0] = 0;
				retHeight[0] = 0;
				return;
			} else {
				ReaderCache.getInstance().putBitmap(bitmap, imgId + "");
			}
		}

		// Images over 1 MB report half their source dimensions, because they were decoded at
		// sample size 2.
		retWidth[0] = bitmap.getWidth();
		retHeight[0] = bitmap.getHeight();
	}

	@Override
	public final void GetMathFormulaSize(int flag, int maxWidth, int[] width,
			int[] height) {

	}

	@Override
	public final float GetLineHeightScale() {
		return controller.mLineScale;
	}

	@Override
	public final int GetListItemIndent(int fontSize) {
		int indentWidth = 0;
		controller.mPaint.setTextSize(fontSize);
		indentWidth = (int) controller.mPaint.measureText("中文", 0, 2);
		return indentWidth;
	}

	@Override
	public final int GetTextWidth(String text, int lang, int fontSize,
			float[] charwidth) {
		float width = 0;
		controller.mPaint.setTextSize(fontSize);
		// charwidth must hold at least one entry per character; the per-character advances are
		// summed and truncated.
		int glen = controller.mPaint.getTextWidths(text, charwidth);
		for (int i = 0; i < glen; i++)
			width += charwidth[i];
		return (int) width;
	}

	@Override
	public final void GetSvgSize(int flag, int maxWidth, int[] width, int[] height) {

	}

	@Override
	public final void GetTableSize(int type, int maxWidth, int[] width, int[] height) {

	}

	@Override
	public final void GetVideoWidgetSize(int src_w, int src_h, int[] dst_w,
			int[] dst_h) {
		// The video keeps its aspect ratio at full width; 640x360 on a 1000 px width gives a
		// height of 562.
		float scale = (float) src_h / (float) src_w;
		dst_w[0] = GetWidth();
		dst_h[0] = (int) (dst_w[0] * scale);

	}

	@Override
	public final int GetWidth() {
		// Usable page width, with the side borders removed.
		return controller.mWidth - controller.mLeftAndRightBorder;
	}

	@Override
	public final boolean IsCoverImageFullScreen() {
		return false;
	}

	@Override
	public final double PointPerPT() {
		return controller.mDesity * 2.2222222222222223;
	}

	@Override
	public final String[] onSplit(String text) {
		ArrayList<String> results = new ArrayList<String>();
		String[] ret = new String[results.size()];
		ret = results.toArray(ret);

		return ret;
	}

	@Override
	public final int[] onFindWord(String text, int index) {
		int start = index;
		int end = 1;
		int[] selectRange = { start, end };
		String[] words = null;
		if (MPREpubReader.getInstance().remoteService != null) {
			try {
				words = MPREpubReader.getInstance().remoteService.splitWords(text);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			return selectRange;
		}
		if (words == null)
			return selectRange;

		String selectWord = text.substring(index, index + 1).toLowerCase();
		text = text.toLowerCase();
		int searchStartIndex = 0;
		String everyWordTmp;
		int wordIndex = 0;
		for (int i = 0; i < words.length; i++) {
			everyWordTmp = words[i].toLowerCase();
			// Words are searched in order, so repeated words map to successive occurrences in the
			// text.
			wordIndex = text.indexOf(everyWordTmp, searchStartIndex);
			if (everyWordTmp.contains(selectWord)) {
				// Example: "Hello world", index 7, words [Hello, world]: "hello" covers 0 to 5, so
				// the search moves to 6; "world" at 6 covers 7, so the result is {6, 5}.
				if (index >= wordIndex
						&& index <= wordIndex + everyWordTmp.length()) {
					selectRange[0] = wordIndex;
					selectRange[1] = everyWordTmp.length();
					break;
				}
				searchStartIndex = wordIndex + everyWordTmp.length() + 1;
			}
		}
		Vibrator vibrator = (Vibrator) MPREpubReader.getInstance().getSystemService(
				Service.VIBRATOR_SERVICE);
		// A 20 ms vibration follows each lookup that received a word list.
		vibrator.vibrate(20);
		return selectRange;
	}

}
