/*
 * Holds the title, text and delay shared by push notification infos, parsed from JSON during
 * construction.
 */
package notify.push;

import org.json.JSONObject;

/**
 * 描述：通知消息基础信息
 *
 */
class PositionClickListener {
    /**
     * title：标题 || text：内容 || delay：延时
     */
    private long delay;
    private String text;
    private String title;

    public PositionClickListener(JSONObject json) {
        // Calls the overridable parseJson, so subclasses parse their own fields during
        // construction.
        parseJson(json);
    }

    public final long getDelay() {
        return delay;
    }

    public final String getText() {
        return text;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * 解析通知json对象
     */
    protected void parseJson(JSONObject json) {
        this.text = json.optString("notification_text");
        this.title = json.optString("notification_title");
        // Missing keys give "" for the strings and 0 for the delay.
        this.delay = json.optLong("notification_delay");
    }
}
