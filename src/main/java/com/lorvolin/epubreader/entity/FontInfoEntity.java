/*
 * Mutable record of font settings: family, size, weight, and italic and bold flags.
 */
package com.lorvolin.epubreader.entity;

public class FontInfoEntity {
	public String family;
	public int size;
	public int weight;
	public boolean isItalic;
	public boolean isBold;
}
