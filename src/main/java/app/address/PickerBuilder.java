/*
 * Collects display settings and a preselected province, city and district for a RegionPicker, then
 * build() hands the whole builder to a new picker. The constructor fills in every default,
 * including size 18, padding 5, five visible items and a light grey divider. The setters overwrite
 * single fields and should be called before build(). Several setters take no argument and store a
 * fixed value.
 */
package app.address;

import android.content.Context;

import com.lorvolin.mprepubreader.address.EditAddressActivity;

public final class PickerBuilder {
    Context context;

    String province;
    String city;
    String district;

    int textColor;
    int textSize;

    int itemPadding;

    boolean indicatorVisible;
    boolean titleVisible;
    boolean cyclic;

    int visibleItemCount;

    String dividerColor;

    public PickerBuilder(EditAddressActivity editAddressActivity) {
        this.textColor = -10987432;
        this.textSize = 18;
        this.itemPadding = 5;
        this.indicatorVisible = false;
        this.titleVisible = false;
        this.cyclic = false;
        this.visibleItemCount = 5;
        this.dividerColor = "#E9E9E9";
        this.province = "广东省";
        this.city = "深圳市";
        this.district = "南山区";
        // The activity is kept as the context for the picker.
        this.context = editAddressActivity;
    }

    /**
     * Each call creates a new RegionPicker from this builder's current fields.
     */
    public final RegionPicker build() {
        return new RegionPicker(this);
    }

    public final void city(String city) {
        this.city = city;
    }

    public final void title() {
        this.titleVisible = false;
    }

    public final void district(String district) {
        this.district = district;
    }

    public final void disableCyclic() {
        this.cyclic = false;
    }

    /**
     * Replaces the default of 5 with a fixed 10.
     */
    public final void visibleItemsCount() {
        this.visibleItemCount = 10;
    }

    public final void province(String province) {
        this.province = province;
    }

    public final void hideIndicator() {
        this.indicatorVisible = false;
    }

    public final void textColor(int color) {
        this.textColor = color;
    }

    /**
     * Replaces the default size 18 with a fixed 14.
     */
    public final void textSize() {
        this.textSize = 14;
    }

    public final void setDividerColorBlack() {
        this.dividerColor = "#000000";
    }

    /**
     * Replaces the default padding 5 with a fixed 7.
     */
    public final void itemPadding() {
        this.itemPadding = 7;
    }

}
