package app.bookclub2;

/**
 * Marks the activity that hosts the main tabs; the tab fragments keep it as their host and reach
 * its panels through MainActivity.
 */
public interface MainTabListener {
}
