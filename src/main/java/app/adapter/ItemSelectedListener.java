/*
 * Callback handed the position of the chosen item.
 */
package app.adapter;

public interface ItemSelectedListener {
    void onItemSelected(int position);
}
