/*
 * Toggles the activity window's FLAG_FULLSCREEN and reports each change to a listener. A boolean
 * records which state was last entered, so toggleFullscreen can flip it. The mode bitmask gates
 * the window changes: with bit 2 set the flag is written, and with bit 1 clear restoreLayoutFlags
 * adds the layout-in-screen and no-limits flags. The default mode 6 passes both tests, and until
 * setListener runs a shared no-op listener receives the callbacks.
 */
package reader.popup;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public final class FullscreenController {
    private static FullscreenListener noOpListener = new NoOpFullscreenListener();
    /**
     * Shared by every controller, so callbacks have a target before setListener is called.
     */
    protected FullscreenListener listener = FullscreenController.noOpListener;
    protected Activity activity;
    protected int mode;
    private boolean fullscreen;
    protected View view;

    protected FullscreenController(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.mode = 6;
        this.fullscreen = true;
    }

    public static FullscreenController create(Activity activity, View view) {
        return new FullscreenController(activity, view);
    }

    public final void exitFullscreen() {
        if ((this.mode & 2) != 0) {
            this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.listener.onFullscreenChanged(false);
        this.fullscreen = false;
    }

    public final void setListener(FullscreenListener listener) {
        this.listener = listener;
    }

    public final void restoreLayoutFlags() {
        if ((this.mode & 1) == 0) {
            this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    public final void enterFullscreen() {
        if ((this.mode & 2) != 0) {
            // A value of 0 under the mask clears FLAG_FULLSCREEN.
            this.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.listener.onFullscreenChanged(true);
        this.fullscreen = true;
    }

    public final void toggleFullscreen() {
        // The flag starts true, so the first toggle calls exitFullscreen, which sets
        // FLAG_FULLSCREEN and reports false.
        if (this.fullscreen) {
            this.exitFullscreen();
        } else {
            this.enterFullscreen();
        }

    }
}
