/*
 * Holds one sentence's text with its TRectEntity rectangles and its top and bottom values.
 */
package com.lorvolin.epubreader.entity;

public class TextSentenceEntity {
	
	public String text;
	
	public TRectEntity[] rects;
	
	public int top;
	
	public int bottom;

	
}
