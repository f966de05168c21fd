/*
 * Plain holder for four reading figures: single-read count, reading rate, total file count and
 * total reading count, all kept as strings with getters and setters and no validation or
 * conversion.
 */
package com.lorvolin.mprepubreader.entity.analysis;

/**
 * 书籍详情里的实体类
 */

public class ReadingInfo
{
    /**
     * All fields start null; callers parse them to numbers when they need to.
     */
    private String oneReadingCount;
    private String readingRate;
    private String totalFileCount;
    private String totalReadingCount;

    public String getOneReadingCount()
    {
        return oneReadingCount;
    }

    public String getReadingRate()
    {
        return readingRate;
    }

    public String getTotalFileCount()
    {
        return totalFileCount;
    }

    public String getTotalReadingCount()
    {
        return totalReadingCount;
    }

    public void setOneReadingCount(String oneReadingCount)
    {
        this.oneReadingCount = oneReadingCount;
    }

    public void setReadingRate(String readingRate)
    {
        this.readingRate = readingRate;
    }

    public void setTotalFileCount(String totalFileCount)
    {
        this.totalFileCount = totalFileCount;
    }

    public void setTotalReadingCount(String totalReadingCount)
    {
        this.totalReadingCount = totalReadingCount;
    }
}
