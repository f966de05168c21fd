/*
 * Supplies the layout engine with measurements and defaults: media and widget sizes, font sizes,
 * character and text widths, margins, indents, line heights, scales and the page dimensions. Most
 * size queries do not return a value; they fill the int arrays passed in.
 */
package com.lorvolin.epubreader.htmlrender;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

public interface IHtmlPainter {
	/**
	 * The audio widget's size is written into nWidth and nHeight; no value is returned.
	 */
	public void GetAudioWidgetSize(int[] nWidth, int[] nHeight);

	public void GetVideoWidgetSize(int nMaxWidth, int nMaxHeight,
			int[] nWidth, int[] nHeight);

	public void GetImageSize(long nId, int[] nWidth, int[] nHeight);
	
	/**
	 * Sizes here, and for ISLI marks, badges, formulas and tables, are bounded by the nMaxWidth
	 * argument and written into the passed arrays.
	 */
	public void GetSvgSize(int nFlag, int nMaxWidth, int[] nWidth,
			int[] nHeight);
	
	/**
	 * bParaHeader is an int, not a boolean, and the marks are returned as an array.
	 */
	public NoteMarkEntity[] GetISLIMarks(int bParaHeader);
	
	public void GetISLIMarkBadgeSize(int nParam, int nMaxWidth, int[] pnWidth, int[] pnHeight);
	
	public float GetDefalutBlockFontScale(int dwFlag);

	public int GetFontSize(int dwFlag);

	public int GetFontHeight(int dwFontSize);
	
	public int GetCharactorWidth(char ucChar, int dwFontSize, int dwFormat);

	/**
	 * Returns a width as an int and also takes a float array, pnCharPos, alongside the first
	 * nCount characters.
	 */
	public int GetTextWidth(String pszText, int nCount, int dwFontSize,
			float[] pnCharPos);

	public int GetDefaultCanvasMarginLeft();

	public int GetDefaultCanvasMarginRight();

	public int GetHeight();

	public int GetWidth();

	public float GetFontScale();

	public float GetLineHeightScale();

	public int GetDefaultTextIndent(int dwFontSize);
	
	public int GetDefaultLineHeight(int dwBlockType);

	public int GetDefaultMarginTop(int dwBlockType, int nLevel);

	int GetDefaultMarginBottom(int dwBlockType, int nLevel);

	public int GetListItemIndent(int bOrdered);

	public double PointPerPT();
	
	public void GetISlIMarkSize(int nParam, int nMaxWidth, int[] pnWidth, int[] pnHeight);
	
	public void GetMathFormulaSize(int nFlag, int nMaxWidth, int[] pnWidth,
			int[] pnHeight);
	public void GetTableSize(int nType, int nMaxWidth, int[] pnWidth,
			int[] pnHeight);
	
	/**
	 * Lets the painter decide whether a cover image should fill the whole screen.
	 */
	public boolean IsCoverImageFullScreen();
}
