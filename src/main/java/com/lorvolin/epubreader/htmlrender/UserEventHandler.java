/*
 * Static JNI bridge to the native EPUB engine, with no Java fields. It covers opening and closing
 * a book, layout, pagination and drawing, touch and selection handling, CFI lookup, search,
 * navigation, metadata and media data. setPainter gives the native side the IHtmlPainter that
 * supplies its measurements.
 */
package com.lorvolin.epubreader.htmlrender;

import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.entity.TRectEntity;
import com.lorvolin.epubreader.entity.TextSentenceEntity;

public class UserEventHandler {
	public native static int drawPage(int height, int screenWidth);

	public native static int reflow();

	public native static boolean onSingleTap(int x, int y);

	public native static void onLongPress(int x, int y);

	public native static void onMoveEvent(int x, int y);

	public native static void selectStartMove(int x, int y);

	public native static void selectEndMove(int x, int y);

	public native static void clearSelect();

	/**
	 * The caller supplies the NoteMarkEntity to be filled with the current selection's details.
	 */
	public native static boolean getSelectInfo(NoteMarkEntity noteMark);
	
	/**
	 * Writes the start and end CFIs of a section range into element 0 of the two arrays.
	 * NoteClickListener passes one-element arrays and treats an empty result as no usable range.
	 */
	public native static void getAreaFrontAndBackCFI(int nSectionId, int nStartPos, int nEndPos, String[] strStartCFI, String[] strEndCFI);

	public native static String getCFIOnPos(int nSectionId, int x, int y);

	/**
	 * Results come back as an array of SearchResultEntity rather than through a callback.
	 */
	public native static SearchResultEntity[] searchText(String strKey);

	public static native byte[] getCoverImageData();

	public static native void setNotes(NoteMarkEntity[] notes);

	public static native PageInfoEntity locateHref(String strHref);

	public static native PageInfoEntity[] OnSeparatePage();

	public static native SectionInfoEntity[] onGetNavigation();

	public static native byte[] getImageData(long nId);

	public static native int getSectionSize(int dwIndex);

	/**
	 * Fills the passed BookMarkEntity with information for a position id.
	 */
	public static native boolean getPosInfo(int nPosId, BookMarkEntity mark);

	public static native boolean gotoSection(int nIndex);

	/**
	 * Writes the location of a CFI into the passed TRectEntity instead of returning it.
	 */
	public static native void getlocateByCFI(String strCompletCFI, TRectEntity rc);
	
	public static native PageInfoEntity getPageWithCFI(String strCFI);

	public native static String getMetaByName(String strName);

	public native static String getHitMPRCode();

	public native static String getPreffixCode();
	
	public native static String getSectionFilePath();

	/**
	 * Three overloads open a book: with a test path and key, with a key and its length, or with
	 * the file path alone.
	 */
	public static native boolean epubOpen(String epubFile, String testPath, byte[] key, int keyLen);
	public static native boolean epubOpen(String epubFile, byte[] key, int keyLen);
	public static native boolean epubOpen(String epubFile);
	
	public static native int getTotalHeight();

	public static native void epubClose();

	public static native int getItemPos(int nSectionId, int nItemId);

	public static native SectionInfoEntity[] getSectionTitles();

	public static native int getSectionCount();

	public static native String getSectionTitle();
	
	public static native TextSentenceEntity[] getSectionTextSentenceWithPos(int nSectionIndex, int dwSectionPos);//获取段落中的句子

	/**
	 * Returns the rectangles covered by a CFI range within the given file, so one range can span
	 * several rectangles.
	 */
	public native static TRectEntity[] getRangeLocateByCFI(String strStartCFI, String strEndCFI, String strFile);

	public static native boolean isCoverPage();

	/**
	 * Registers the painter that the native layout calls back for sizes, fonts and dimensions.
	 */
	public static native void setPainter(IHtmlPainter pPainter);

}
