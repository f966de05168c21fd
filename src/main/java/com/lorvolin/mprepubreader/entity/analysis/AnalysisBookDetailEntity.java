/*
 * Holds a response made of a return code and a list of per-day reading records. Each record keeps
 * its day, its target counts, its reading rate and its total read count as strings, with plain
 * getters and setters and no checks or conversion.
 */
package com.lorvolin.mprepubreader.entity.analysis;

import java.util.List;

// 阅读详情实体
public class AnalysisBookDetailEntity
{
    /**
     * Response status code, kept as the raw string.
     */
    private String return_code;

    /**
     * Per-day records; this stays null unless setStatus or a deserializer assigns it, so callers
     * should check for null before iterating.
     */
    private List<ReadingBookBean> status;

    public String getReturn_code()
    {
        return return_code;
    }

    public List<ReadingBookBean> getStatus()
    {
        return status;
    }

    public void setReturn_code(String return_code)
    {
        this.return_code = return_code;
    }

    public void setStatus(List<ReadingBookBean> status)
    {
        this.status = status;
    }

    // 阅读详情实体类
    public static class ReadingBookBean
    {
        /**
         * Every metric is held as a String, so callers must parse numbers themselves and handle
         * null or non-numeric values.
         */
        private String day;
        private String max_target_count;
        private String num_view_target;
        private String reading_rate;
        private String total_read_count;

        public String getDay()
        {
            return day;
        }

        public String getMax_target_count()
        {
            return max_target_count;
        }

        public String getNum_view_target()
        {
            return num_view_target;
        }

        public String getReading_rate()
        {
            return reading_rate;
        }

        public String getTotal_read_count()
        {
            return total_read_count;
        }

        public void setDay(String day)
        {
            this.day = day;
        }

        public void setMax_target_count(String max_target_count)
        {
            this.max_target_count = max_target_count;
        }

        public void setNum_view_target(String num_view_target)
        {
            this.num_view_target = num_view_target;
        }

        public void setReading_rate(String reading_rate)
        {
            this.reading_rate = reading_rate;
        }

        public void setTotal_read_count(String total_read_count)
        {
            this.total_read_count = total_read_count;
        }
    }
}
