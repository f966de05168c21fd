package pagertitle;

/**
 * Told when its title's page is picked, and how far the title has entered or left the selection
 * while the pager scrolls (0 to 1).
 */
public interface TitleStateListener {
    void onPageSelected(int index);

    void onEnter(float enterPercent);

    void onLeave(float leavePercent);
}
