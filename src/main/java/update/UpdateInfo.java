package update;

/**
 * Texts and mode of the app-update dialog (ProgressDialog2).
 */
public class UpdateInfo {
    /** A forced update can only be confirmed, not skipped. */
    public boolean forceUpdate;
    public String title;
    public String description;
    public String cancelText;
    public String confirmText;
}
