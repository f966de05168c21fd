/*
 * Implementers show a toast for the int passed to showToast.
 */
package voice;

public interface ToastHost {
    void showToast(int res);
}
