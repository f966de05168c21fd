/*
 * Serializable record of a note sync push, holding the goods id, note id, push type and the start
 * and end CFI of the note. Each field has a plain getter and setter that read or assign it
 * directly, with no checks or conversion.
 */
package com.lorvolin.mprepubreader.entity;

import java.io.Serializable;

public class NotePushEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String goodsId;          //     商品ID
    public String noteId;           //     笔记ID
    public String noteSyncType;      //     推送类型--------0:新增 1:修改
    public String startCfi;
    public String endCfi;


    public String getEndCfi() {
        return endCfi;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getNoteSyncType() {
        return noteSyncType;
    }

    public String getStartCfi() {
        return startCfi;
    }

    public void setEndCfi(String endCfi) {
        this.endCfi = endCfi;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNoteSyncType(String noteSyncType) {
        this.noteSyncType = noteSyncType;
    }

    public void setStartCfi(String startCfi) {
        this.startCfi = startCfi;
    }
}
