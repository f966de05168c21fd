package com.lorvolin.epubreader.entity;

/**
 * One hit of a full-text search, made by the native renderer (UserEventHandler.searchText): the
 * CFI range of the match, its section, the text around it, where the keyword lies in that text,
 * and how far into the book it is (0..1). The chapter name is added from the section table.
 */
public class SearchResultEntity {
    public String startCFIStr;
    public String endCFIStr;
    public String context;
    public int sectionIndex;
    public int index;
    public int beginIndex;
    public int endIndex;
    public double progress;
    public String chapterName;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getIndex() {
        return index;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public double getProgress() {
        return progress;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
