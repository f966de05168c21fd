package readermenu;

/** The reader's menu controller as the dictionary look-up sees it. */
public interface ReaderPageListener {
    /** Ends read-aloud and selection state, as when the menus close. */
    void resetReadStatus();
}
