/*
 * Holds the screen rectangles that cover one sentence, both as a list and as a TRectEntity array,
 * together with the sentence's top and bottom.
 */
package com.lorvolin.mprepubreader.entity;

import android.graphics.Rect;

import com.lorvolin.epubreader.entity.TRectEntity;

import java.util.List;

/**
 * 单句实体
 */
public class SentenceRectEntity {

    public List<Rect> sentenceRects;
    public TRectEntity[] rectsArray;
    public int top, bottom;

}
