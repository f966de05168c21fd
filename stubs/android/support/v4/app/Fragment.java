// Stand-in for the support-library Fragment that Glide 3.7.0 names in Glide.with(...) (a jetified
// app has androidx there). The app uses androidx fragments, so nothing is an instance of this.
package android.support.v4.app;

public class Fragment {
}
