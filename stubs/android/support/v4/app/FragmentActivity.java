// Stand-in for the support-library FragmentActivity that Glide 3.7.0 names in Glide.with(...) and
// tests with instanceof (a jetified app has androidx there). The app's activities are androidx
// ones, so none is an instance of this and Glide takes its Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
