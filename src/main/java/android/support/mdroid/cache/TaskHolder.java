/*
 * Lets a view's drawable report its load task and callback.
 */
package android.support.mdroid.cache;

interface TaskHolder {
	BitmapLoadTask getTask();
	ImageCallback getImageCallback();
}
