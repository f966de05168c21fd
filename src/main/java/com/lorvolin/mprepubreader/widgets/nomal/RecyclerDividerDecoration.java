/*
 * Item decoration for the folder list that draws the item_divider drawable between rows of a
 * vertical RecyclerView. Each divider is inset 16 dp from both sides. getItemOffsets reserves
 * space below every item equal to the drawable's intrinsic width.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;

import viewutil.DisplayUtils;

public final class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public RecyclerDividerDecoration(FolderPopupWindow folderPopupWindow) {
        divider = folderPopupWindow.context.getResources().getDrawable(R.drawable.item_divider);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicWidth());
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = DisplayUtils.dip2px(parent.getContext(), 16);
        int right = parent.getWidth() - left;

        int childCount = parent.getChildCount();
        // The loop stops one short, so the last visible child gets no divider; 5 children give 4
        // dividers.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
