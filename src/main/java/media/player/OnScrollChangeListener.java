package media.player;

/**
 * 描述：滚动条监听器
 */
public interface OnScrollChangeListener {
    /**
     * Receives the new and the old height when the watched layout changes height.
     */
    void onProgress(int newHeight, int oldHeight);
}
