/*
 * Builds a title bar with left, middle and right columns: the constructor inflates
 * cp_category_title into this layout and collects each column's text, container and icon.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

public class CPCategrayLayout extends LinearLayout {

    private View titleView;
    private ArrayList titleTexts;
    private ArrayList titleLayouts;
    private ArrayList titleIcons;

    public CPCategrayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        titleView = LayoutInflater.from(context).inflate(R.layout.cp_category_title, this);
        // The three lists are filled in left, middle, right order, so one index selects the text,
        // container and icon of the same column.
        titleTexts = new ArrayList<>();
        titleTexts.add((TextView) titleView.findViewById(R.id.cp_title_left));
        titleTexts.add((TextView) titleView.findViewById(R.id.cp_title_mid));
        titleTexts.add((TextView) titleView.findViewById(R.id.cp_title_right));
        titleLayouts = new ArrayList();
        titleLayouts.add((RelativeLayout) titleView.findViewById(R.id.cp_title_left_layout));
        titleLayouts.add((RelativeLayout) titleView.findViewById(R.id.cp_title_mid_layout));
        titleLayouts.add((RelativeLayout) titleView.findViewById(R.id.cp_title_right_layout));
        titleIcons = new ArrayList();
        titleIcons.add((ImageView) titleView.findViewById(R.id.cp_title_left_icon));
        titleIcons.add((ImageView) titleView.findViewById(R.id.cp_title_mid_icon));
        titleIcons.add((ImageView) titleView.findViewById(R.id.cp_title_right_icon));
    }

}
