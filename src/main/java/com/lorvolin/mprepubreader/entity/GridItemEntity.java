/*
 * One grid cell, holding an int icon id and its display name.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * GridView实体类
 *
 */

public class GridItemEntity {
	public int icon_id;
	public String icon_name;
}
