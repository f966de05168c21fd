package ui;

/**
 * The log-in screen as its presenter sees it; the presenter reaches the screen's members through
 * LoginActivity itself.
 */
public interface LoginView {
}
