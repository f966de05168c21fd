// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): answer of a bind-account sign-in.
package weibo;

import android.os.Bundle;

public interface AuthListener {
    void onComplete(Bundle values);
    void onError();
    void onCancel();
}
