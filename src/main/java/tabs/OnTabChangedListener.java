package tabs;

/**
 * Listener of the main tab bar (TabIndicator).
 */
public interface OnTabChangedListener {

    /**
     * A tab was chosen; index 0..3.
     */
    void selectTab(int index);

    /**
     * The current tab was tapped again; the listener refreshes its page.
     */
    void refreshNotesFragment();
}
