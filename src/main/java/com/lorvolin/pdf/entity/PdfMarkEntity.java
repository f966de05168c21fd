package com.lorvolin.pdf.entity;

import java.io.Serializable;

/**
 * An ISLI mark on a PDF page: the book it belongs to, its page and the XML outline of its hot
 * area, as the server and the reader table store them. Passed between activities in intents.
 */
public class PdfMarkEntity implements Serializable {
    public String bookId;
    public String bookName;
    public String bookAuthor;
    public String bookCover;
    public String bookType;
    public String buy;
    public String free;
    public String isliId;
    public String isliCode;
    public String pageNumber;
    public String sourceAreaXml;
    public String sourceText;
    public String sourceDesc;
    public String sourceRawTime;
    public String sourceFuzzyTime;
    public int sourceCount;
    public int verifyCount;
    public int unverifyCount;
    public int syncFlag;
    public String editorId;
    public String editorName;
    public String editorLogo;
}
