/*
 * Serializable section entry with a title, src, a source number, a selection flag and a level.
 */
package com.lorvolin.epubreader.entity;

import java.io.Serializable;

public class SectionInfoEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String src;
	public int source;
	public boolean isSelect;
	public int level;
}
