/*
 * Callback that receives the picked address as a variable number of strings.
 */
package app.address;

public interface RegionPickerListener {
    void onAddressSelected(String... values);
}
