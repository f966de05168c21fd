/*
 * Serializable bookmark record with public fields for the book, user, title, text, CFI location,
 * progress and time, plus section, text and item indices.
 */
package com.lorvolin.epubreader.entity;

import java.io.Serializable;

public class BookMarkEntity implements Serializable{
	/**
	 * id stays 0 until something assigns it.
	 */
	public int id = 0;
	public String bookId;
	public String userId;
	public String title;
	public String text;
	public String bookMarkCfi;
	public String bookMarkProgress;
	public String bookMarkTime;

	/**
	 * 章节索引号
	 */
	public int sectionIndex;
	
	/**
	 * 内容索引号
	 */
	public int textIndex;
	
	/**
	 * 段落项索引值
	 */
	public int itemIndex;
}
