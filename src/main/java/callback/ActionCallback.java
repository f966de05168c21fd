package callback;

/**
 * Listener of the letter side bar (SideBar): the letter under the finger changed.
 */
public interface ActionCallback {
    void onTouchingLetterChanged(String letter);
}
