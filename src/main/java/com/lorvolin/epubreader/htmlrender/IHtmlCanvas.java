/*
 * Drawing target for a laid-out page. It paints text runs, bitmaps found by id, video, audio, GIF
 * and SVG items indexed by dwIndex, ISLI marks and their badges, and empty output.
 */
package com.lorvolin.epubreader.htmlrender;

import com.lorvolin.epubreader.entity.FontInfoEntity;

public interface IHtmlCanvas {
	public void drawBitmap(long nId, int nOriginX, int nOriginY, int nWidth,
			int nHeight);

	public void drawText(String psText, int nOriginX, int nOriginY, int nWidth,
			FontInfoEntity pFontInfo);

	public void drawVideo(int nOriginX, int nOriginY, int nWidth, int nHeight,
			int dwIndex);

	public void drawAudio(int nOriginX, int nOriginY, int nWidth, int nHeight,
			int dwIndex);

	public void drawGif(int nOriginX, int nOriginY, int nWidth, int nHeight,
			int dwIndex);

	public void drawSvg(int nOriginX, int nOriginY, int nWidth, int nHeight,
			int dwIndex);

	public void drawEmpty();
	
	public void drawISLIMark(String psStartText, int nPointX, int nPointY, int nWidth, int nHeight);

	/**
	 * Overload of drawText that takes the font face, size, bold and italic flags and colour as
	 * separate arguments instead of a FontInfoEntity.
	 */
	public void drawText(String psText, int nPointX, int nPointY, int nWidth,
			String bFontDesc/* 字体 */,
			int dwFontSize/* 字号 */,
			boolean bIsBold/* 是否为粗体 */,
			boolean bIsItalic/* 是否为斜体 */, int dwColor);
	
	public void drawISLIMarkBadge(String psText, int nPointX, int nPointY, int nWidth,
			int nHeight);
}
