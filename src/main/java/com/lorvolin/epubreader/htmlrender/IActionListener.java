/*
 * Callbacks for user interaction with the rendered page (hot areas, links, images, text selection
 * and notes) and for redraw, selection-change and note-renewal events.
 */
package com.lorvolin.epubreader.htmlrender;

public interface IActionListener {
	public void onHotAreaTouched(int nType, int dwRunId, int dwIndex,
			int dwLength, String pszParams);

	public void onLinkTouched(String pszParams);

	public void onImageTouched(long nId, int nPointX, int nPointY, int nWidth, int nHeight);

	public void onTextSelected(char[] ucaText);

	public void onRedraw();

	public void onNotesTouched(int nType, int nPointX, int nPointY);

	public void OnRenewNotes(int dwIndex);

	public void OnSelectionChanged();
}
