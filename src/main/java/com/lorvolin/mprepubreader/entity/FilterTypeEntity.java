/*
 * One selectable filter type: an id, a display name and a boolean flag.
 */
package com.lorvolin.mprepubreader.entity;

/**
 * Class Note: 亲友圈筛选用的类型
 */
public class FilterTypeEntity {
    public String typeId;
    public String typeName;
    public boolean flag;
}
