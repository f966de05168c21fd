/*
 * Holds mutable decoder settings: a decode mode chosen from three int constants, a horizontal or
 * vertical orientation, and the most recent ISLITagResult written by the decode interceptors. The
 * setters store whatever value they are given and do not check it against the constants.
 */
package com.lorvolin.codescanner.isli;

public class DecodeStateManager {
    /***
     * ISLI 普通解码状态
     */
    public static final int STATE_NORMAL = 305414945;

    /***
     * ISLI 一维码解码状态
     */
    public static final int STATE_ISLI_LINE = 343419207;


    public static final int STATE_ISLI = 878077251;

    /**
     * A new manager starts in the one-dimensional ISLI mode.
     */
    private int mState = STATE_ISLI_LINE;

    /***
     * 水平方向ISLI
     */
    public static final int ORIENTATION_HORIZONTAL = 1;

    /***
     * 垂直方向ISLI
     */
    public static final int ORIENTATION_VERTICAL = 2;

    private int orientation = ORIENTATION_HORIZONTAL;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mstate) {
        this.mState = mstate;
    }

    private ISLITagResult tagResult;

    public ISLITagResult getTagResult() {
        return tagResult;
    }

    /**
     * Only this setter is synchronized on the instance; the decode methods in this package
     * overwrite the result on every call, even when no code was read.
     */
    public synchronized void setTagResult(ISLITagResult mTagResult) {
        this.tagResult = mTagResult;
    }

}
