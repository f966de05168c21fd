// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): answer of a sign-in.
package weibo;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onStart();
    void onComplete(Bundle values);
    void onCancel();
}
