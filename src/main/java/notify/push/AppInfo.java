/*
 * Reads app download details from a push JSON object, on top of the title, text and delay parsed
 * by the base class.
 */
package notify.push;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：应用信息
 *
 */
final class AppInfo extends PositionClickListener {
    /**
     * downloadUrl：下载网址 | versionCode ：版本CODE | packages：Packages | signature：签名
     */
    private String downloadUrl;
    private long versionCode;
    private List<String> packages;
    private String signature;

    /**
     * The superclass constructor calls the overridden parseJson, so these fields are set before
     * this body runs; field initializers would overwrite the parsed values.
     */
    public AppInfo(JSONObject json) {
        super(json);
    }

    @Override
    public final void parseJson(JSONObject json) {
        super.parseJson(json);

        downloadUrl = json.optString("download_url");
        String packageList = json.optString("app_package");
        // The value is split on a literal pipe, so "a|b" gives [a, b]; an empty value leaves
        // packages null.
        if (!TextUtils.isEmpty(packageList)) {
            packages = Arrays.asList(packageList.split("\\|"));
        }

        signature = json.optString("app_sign");
        versionCode = json.optLong("app_version");
    }

    public final List<String> getPackages() {
        return packages;
    }

    public final String getSignature() {
        return signature;
    }

    public final long getVersionCode() {
        return versionCode;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }
}
