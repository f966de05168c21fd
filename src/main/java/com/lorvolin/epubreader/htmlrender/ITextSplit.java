/*
 * Hooks for splitting a paragraph's text into pieces and for finding a word at a position.
 */
package com.lorvolin.epubreader.htmlrender;

/**
 *    按段落切分处理接口
 */
public interface ITextSplit {
	public String[] onSplit(String pszOriParagraphText);
	
	public int[] onFindWord(String pszText, int dwPos);
}
