// Stand-in for the Weibo SDK (renamed to the top-level package weibo; not on Maven Central): answer of a bind-account sign-in.
package weibo;

// The bind flow's answer; it shows nothing when a sign-in starts.
public interface AuthListener extends WeiboAuthListener {
    void onError();
    default void onStart() {}
}
