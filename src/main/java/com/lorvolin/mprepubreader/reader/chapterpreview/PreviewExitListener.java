package com.lorvolin.mprepubreader.reader.chapterpreview;

/**
 * 退出接口
 */
interface PreviewExitListener
{

    /**
     * 退出
     */
    void exit();
}
