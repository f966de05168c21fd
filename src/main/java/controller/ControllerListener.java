package controller;

/**
 * A screen hosting a VideoControllerView; the controller drives the screen's player and tells it
 * when the controls have hidden themselves.
 */
public interface ControllerListener {
    /** The controls hid after their timeout; screens that show more overlays may follow. */
    default void onControllerHidden() {
    }
}
