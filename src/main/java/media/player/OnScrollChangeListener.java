package media.player;

/**
 * 描述：滚动条监听器
 */
public interface OnScrollChangeListener {
    /**
     * Receives two progress values on a scroll change.
     */
    void onProgress(int progress1, int progress2);
}
