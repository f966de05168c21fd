/*
 * Maps the seven style font-size levels to sizes by multiplying a base value by a scale and
 * truncating toward zero.
 */
package com.lorvolin.epubreader.htmlrender;

public class StyleFontSize {
	/**
	 * Font-weight values, separate from the size levels below.
	 */
	public final static int STYLE_FONT_WEIGHT_NORMAL = 400;
	public final static int STYLE_FONT_WEIGHT_BOLD = 700;

	public final static int STYLE_FONT_XXSMALL = 0;
	public final static int STYLE_FONT_XSMALL = 1;
	public final static int STYLE_FONT_SMALL = 2;
	public final static int STYLE_FONT_MEDIUM = 3;
	public final static int STYLE_FONT_LARGE = 4;
	public final static int STYLE_FONT_XLARGE = 5;
	public final static int STYLE_FONT_XXLARGE = 6;

	/**
	 * The bases for levels 0 to 6 are 14, 16, 22, 28, 34, 36 and 38. For example, LARGE with a
	 * scale of 1.5 gives (int) 51.0, which is 51. Any index outside 0 to 6 falls back to the
	 * MEDIUM base of 28.
	 */
	public static int getFontSizeWithStyle(int dwIndex, float fStyleScale) {
		switch (dwIndex) {
		case STYLE_FONT_XXSMALL:
			return (int) (14 * fStyleScale);
		case STYLE_FONT_XSMALL:
			return (int) (16 * fStyleScale);
		case STYLE_FONT_SMALL:
			return (int) (22 * fStyleScale);
		case STYLE_FONT_MEDIUM:
			return (int) (28 * fStyleScale);
		case STYLE_FONT_LARGE:
			return (int) (34 * fStyleScale);
		case STYLE_FONT_XLARGE:
			return (int) (36 * fStyleScale);
		case STYLE_FONT_XXLARGE:
			return (int) (38 * fStyleScale);
		}
		return (int) (28 * fStyleScale);
	}

}
