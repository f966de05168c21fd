/*
 * Bit flags for inline text formatting. Each value is a distinct power of two, so flags combine
 * with bitwise OR; for example FORMAT_BOLD | FORMAT_ITALICS is 33.
 */
package com.lorvolin.epubreader.htmlrender;

public class FormatType {
	public static final int FORMAT_NONE = 0;
	public static final int FORMAT_BOLD = 1;
	public static final int FORMAT_BIG = 2;
	public static final int FORMAT_SMALL = 4;
	public static final int FORMAT_STRONG = 8;
	public static final int FORMAT_QUOTE = 16;
	public static final int FORMAT_ITALICS = 32;
	public static final int FORMAT_SUP = 64;
	public static final int FORMAT_SUB = 128;
	public static final int FORMAT_LINK = 256;
	public static final int FORMAT_ISLI = 512;
}
