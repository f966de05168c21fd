/*
 * Public-field pair of a book category id and its name.
 */
package com.lorvolin.mprepubreader.entity.dictionary;

public class BookClassificationListEntity
{
    public String classId;
    public String className;
}
