/*
 * Records one scan: when it happened, and the book's name, author, cover, id and ISLI code.
 */
package com.lorvolin.mprepubreader.entity;

public class SweepRecordEntity {
    public String time;
    public String bookName;
    public String bookAuthor;
    public String bookCover;
    public String bookId;
    public String isliCode;
}
