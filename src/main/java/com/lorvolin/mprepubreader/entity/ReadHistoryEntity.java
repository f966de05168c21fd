/*
 * Extends a book entry with reading-history, download-progress and folder data for a history list.
 * Each entry is shown either as a single book or as a folder that holds further entries.
 */
package com.lorvolin.mprepubreader.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ReadHistoryEntity extends BookEntity {
    private static final long serialVersionUID = 1L;
    public String readHostotyId;
    public String readHistory;/*阅读记录*/
    /**
     * Values for view_type: "0" shows the entry as a book and "2" as a folder. New entries default
     * to the book view.
     */
    public static final String BOOK_VIEW = "0";
    public static final String FOLDER_VIEW = "2";
    public long updateTime = 0;//非数据库返回字段
    public int isUpdate = 0;//非数据库返回字段  0为默认值
    public int isFolderUpdate = 0;
    public String view_type = BOOK_VIEW;//非数据库返回字段
    public boolean isDownLoadEd = false;//非数据库返回字段
    public boolean isDownLoadIng = false;//非数据库返回字段
    public Bitmap mConverIcon = null;
    public long currentSize;
    public long tolsize;
    public boolean isSelect = false;//非数据库返回字段
    public String note_number;//笔记数量
    public long folderYystemTime;
    /**
     * Holds the child entries when this entry is a folder, and starts empty.
     */
    public ArrayList<ReadHistoryEntity> mFolder = new ArrayList<>();//非数据库返回字段
    public String folderId;
    public String floderName;
    public String read_policy = "";
    public String reserve2;
    public String book_local_path;
}
