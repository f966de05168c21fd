package analytics;

/**
 * Settings of the page analytics.
 */
public final class AppConfig {
    /**
     * Whether Analytics writes its page and session events to the log; MainActivity turns it off.
     */
    public static boolean enabled = true;

    private AppConfig() {
    }
}
