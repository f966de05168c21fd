package app.dialog;

/**
 * Callback for choosing a reply on a comment, keyed by list position.
 */
public interface ReplySelectListener {

    /**
     * 回复选中时调用. 发送回复
     *
     * @param position position
     */
    void onReplySelected(int position);
}
