/*
 * Adds the target package, link scheme and fallback URL, read from a push JSON object, to the base
 * notification fields.
 */
package notify.push;

import org.json.JSONObject;

/**
 * 描述：消息 Deep 连接信息
 *
 */
final class DeepLinkInfo extends PositionClickListener {
    /**
     * url：网址 || scheme：scheme || packageName: 包名
     */
    private String packageName;
    private String scheme;
    private String url;

    /**
     * Parsing runs inside the superclass constructor, so these fields must stay without
     * initializers or they would erase the parsed values.
     */
    public DeepLinkInfo(JSONObject json) {
        super(json);
    }

    @Override
    public final void parseJson(JSONObject json) {
        super.parseJson(json);

        this.packageName = json.optString("package");
        this.scheme = json.optString("scheme");
        this.url = json.optString("url");
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getScheme() {
        return scheme;
    }

    public final String getUrl() {
        return url;
    }
}
