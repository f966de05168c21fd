/*
 * Builds a bottom popup of three linked number wheels over the region table read from the assets,
 * and keeps the chosen names and codes in its fields. The constructor parses the table, builds the
 * views and fills all wheels from the builder's preset names. Turning the province or city wheel
 * refills the wheels below it. Every path ends in updateSelection, which recomputes the fields
 * from the wheel positions. show needs the builder's context to be an Activity.
 */
package app.address;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Bottom popup with province, city and district wheels over the local region table. The
 * selection is kept in the fields that AddressPickerClickListener reports on confirm.
 */
public final class RegionPicker implements NumberPicker.OnValueChangeListener {
    RegionPickerListener listener;
    String province;
    String city;
    String district;
    String zipCode;
    String districtCode;

    private final PickerBuilder builder;
    private final PopupWindow popup;
    private final NumberPicker[] wheels = new NumberPicker[3];
    /**
     * Rows of the region table in file order; it stays empty, or keeps the rows read before the
     * failure, when parsing fails.
     */
    private final List<JSONObject> areas = new ArrayList<>();
    /**
     * The areas now on each wheel, indexed by wheel level; a wheel's value is an index into its
     * list here.
     */
    private final List<List<JSONObject>> shown = new ArrayList<>();

    public RegionPicker(PickerBuilder builder) {
        this.builder = builder;
        try {
            JSONArray array = new JSONArray(AddressUtils.getJson(builder.context));
            for (int i = 0; i < array.length(); i++) {
                areas.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(builder.context);
        // 0 goes with the cancel button and 1 with the confirm button.
        bar.addView(button("取消", new AddressPickerClickListener(this, 0)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button("确定", new AddressPickerClickListener(this, 1)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        View divider = new View(builder.context);
        divider.setBackgroundColor(Color.parseColor(builder.dividerColor));
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(builder.context);
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = new NumberPicker(builder.context);
            // Keeps the wheel's inner text field from taking focus, so tapping a wheel does not
            // bring up the keyboard.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener(this);
            // NumberPicker has setTextColor and setTextSize only from Android Q, so older devices
            // keep the default look; the size is in sp and scaledDensity turns it into pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(builder.textColor);
                wheel.setTextSize(builder.textSize * builder.context.getResources().getDisplayMetrics().scaledDensity);
            }
            wheel.setPadding(0, builder.itemPadding, 0, builder.itemPadding);
            wheels[i] = wheel;
            shown.add(new ArrayList<JSONObject>());
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        // Focusable, so the popup gets key events; the background drawable lets a touch outside it
        // dismiss it.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Initial fill from the top, preselecting the builder's province and, down the chain, its
        // city and district.
        fill(0, null, builder.province);
    }

    private TextView button(String text, View.OnClickListener click) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 30, 0, 30);
        view.setOnClickListener(click);
        return view;
    }

    /** The areas under parentId; provinces are the areas whose parent is not in the table. */
    private List<JSONObject> children(String parentId) {
        // With no parent, ids gathers every area id so provinces can be found as rows whose
        // parent_id matches none of them; each call scans the whole table.
        HashSet<String> ids = new HashSet<>();
        if (parentId == null) {
            for (JSONObject area : areas) {
                ids.add(area.optString("id"));
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject area : areas) {
            String parent = area.optString("parent_id");
            if (parentId == null ? !ids.contains(parent) : parentId.equals(parent)) {
                list.add(area);
            }
        }
        return list;
    }

    /** Fills wheel level from level on down, preselecting the area named wanted when present. */
    private void fill(int level, String parentId, String wanted) {
        for (; level < 3; level++) {
            List<JSONObject> list = children(parentId);
            shown.set(level, list);
            NumberPicker wheel = wheels[level];
            // At least one entry, because the wheel needs a non-empty range; an empty level shows
            // one blank name.
            String[] names = new String[Math.max(1, list.size())];
            names[0] = "";
            int selected = 0;
            for (int i = 0; i < list.size(); i++) {
                names[i] = list.get(i).optString("name");
                // When names repeat, the last match wins.
                if (names[i].equals(wanted)) {
                    selected = i;
                }
            }
            // Clearing first stops the previous, possibly shorter names array from being read past
            // its end while the new range is set.
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setWrapSelectorWheel(builder.cyclic);
            wheel.setValue(selected);
            // The area just selected becomes the parent of the next level.
            parentId = list.isEmpty() ? "" : list.get(selected).optString("id");
            // Preset names carry down only from an initial fill: level 0 hands on builder.city,
            // level 1 builder.district. A refill started with null stays null, so every lower
            // wheel lands on index 0.
            wanted = wanted == null ? null : level == 0 ? builder.city : builder.district;
        }
        updateSelection();
    }

    private void updateSelection() {
        String[] names = new String[3];
        JSONObject last = null;
        for (int i = 0; i < 3; i++) {
            List<JSONObject> list = shown.get(i);
            // An empty level gives a blank name; last ends as the deepest level that has an area.
            JSONObject area = list.isEmpty() ? null : list.get(wheels[i].getValue());
            names[i] = area == null ? "" : area.optString("name");
            if (area != null) {
                last = area;
            }
        }
        province = names[0];
        city = names[1];
        district = names[2];
        // Zip code and code come from that deepest area, so where a city has no districts they are
        // the city's own.
        zipCode = last == null ? "" : last.optString("zip_code");
        districtCode = last == null ? "" : last.optString("id");
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the province and city wheels have wheels below them. Example: moving the province
        // wheel calls fill(1, id, null), which resets city and district to their first entries and
        // then updates the selection; the district wheel only updates it.
        for (int i = 0; i < 2; i++) {
            if (picker == wheels[i]) {
                List<JSONObject> list = shown.get(i);
                fill(i + 1, list.isEmpty() ? "" : list.get(newVal).optString("id"), null);
                return;
            }
        }
        updateSelection();
    }

    public void setOnRegionSelectedListener(RegionPickerListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show() {
        // The cast requires the builder's context to be an Activity; the popup sits at the bottom
        // of that window.
        View anchor = ((Activity) builder.context).getWindow().getDecorView();
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void close() {
        // Closing a popup that is not shown does nothing, so close can be called more than once.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
