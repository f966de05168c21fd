/*
 * Models a reading-statistics response: a return code plus a list of per-book entries, each
 * carrying book metadata and a list of metric records. Only the per-book entry is Parcelable. It
 * writes its eight string fields in a fixed order, and its parcel constructor reads them back in
 * that same order, with ReadingStatisticInfoCreator as its CREATOR. The nested metric list is not
 * written to the parcel, so an entry rebuilt from a parcel has a null data list.
 */
package com.lorvolin.mprepubreader.entity.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnalysisBookEntity
{
    /**
     * Response status code, kept as the raw string.
     */
    private String return_code;
    /**
     * Per-book entries; null until set.
     */
    private List<ReadingStatisticInfo> status;

    public String getReturn_code()
    {
        return return_code;
    }

    public List<ReadingStatisticInfo> getStatus()
    {
        return status;
    }

    public void setReturn_code(String return_code)
    {
        this.return_code = return_code;
    }

    public void setStatus(List<ReadingStatisticInfo> status)
    {
        this.status = status;
    }

    /**
     * One book's metadata plus its metric records; only the metadata strings survive parcelling.
     */
    public static class ReadingStatisticInfo implements Parcelable
    {
        private String book_author;
        private String book_cover;
        private String book_id;
        private String book_name;
        private String prefix_code;
        private String total_file_count;
        private String version_code;
        private String book_type;  // 图书类型

        /**
         * Not part of the parcel: neither writeToParcel nor the parcel constructor touches it.
         */
        private List<DataBean> data;

        /**
         * Reads fields in exactly the order writeToParcel writes them, starting with book_id
         * rather than the declaration order. Reordering either side alone would shift every later
         * value into the wrong field.
         */
        protected ReadingStatisticInfo(Parcel in)
        {
            book_id = in.readString();
            book_author = in.readString();
            book_name = in.readString();
            book_cover = in.readString();
            version_code = in.readString();
            total_file_count = in.readString();
            prefix_code = in.readString();
            book_type = in.readString();
        }

        /**
         * Android finds this public static CREATOR field when unparcelling; the creator calls the
         * protected constructor above.
         */
        public static final Creator<ReadingStatisticInfo> CREATOR = new ReadingStatisticInfoCreator();

        public String getBook_author()
        {
            return book_author;
        }

        public String getBook_cover()
        {
            return book_cover;
        }

        public String getBook_id()
        {
            return book_id;
        }

        public String getBook_name()
        {
            return book_name;
        }

        public String getBook_type()
        {
            return book_type;
        }

        public List<DataBean> getData()
        {
            return data;
        }

        public String getPrefix_code()
        {
            return prefix_code;
        }

        public String getTotal_file_count()
        {
            return total_file_count;
        }

        public String getVersion_code()
        {
            return version_code;
        }

        public void setBook_author(String book_author)
        {
            this.book_author = book_author;
        }

        public void setBook_cover(String book_cover)
        {
            this.book_cover = book_cover;
        }

        public void setBook_id(String book_id)
        {
            this.book_id = book_id;
        }

        public void setBook_name(String book_name)
        {
            this.book_name = book_name;
        }

        public void setBook_type(String book_type)
        {
            this.book_type = book_type;
        }

        public void setData(List<DataBean> data)
        {
            this.data = data;
        }

        public void setPrefix_code(String prefix_code)
        {
            this.prefix_code = prefix_code;
        }

        public void setTotal_file_count(String total_file_count)
        {
            this.total_file_count = total_file_count;
        }

        public void setVersion_code(String version_code)
        {
            this.version_code = version_code;
        }

        @Override
        public int describeContents()
        {
            // No file descriptors are written, so the content mask is zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Adding a field means adding a write here and a read at the same position in the
            // parcel constructor.
            dest.writeString(book_id);
            dest.writeString(book_author);
            dest.writeString(book_name);
            dest.writeString(book_cover);
            dest.writeString(version_code);
            dest.writeString(total_file_count);
            dest.writeString(prefix_code);
            dest.writeString(book_type);
        }

        /**
         * One metric record: a data_type string alongside unparsed count and rate strings. It is
         * not Parcelable, which is one reason the data list is left out of the parcel.
         */
        public static class DataBean
        {
            private String data_type;
            private String max_target_count;
            private String num_view_target;
            private String reading_rate;
            private String total_read_count;

            public String getData_type()
            {
                return data_type;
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

            public void setData_type(String data_type)
            {
                this.data_type = data_type;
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
}
