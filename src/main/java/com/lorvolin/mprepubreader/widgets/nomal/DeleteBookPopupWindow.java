/*
 * A full-screen popup that confirms deleting a book or a folder, with a check that decides whether
 * local files go too. bindDeleteText sets the target: a targetId of -1 means a book named in the
 * title, and any other value goes into the folder message. The selectable flag marks a
 * multi-selection. DeleteMenuClickListener reads targetId, selectable, selected and callback to
 * choose which DeleteCallback method runs. Each showAtLocation resets the check to selected, and
 * toggleSelection flips it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.callback.DeleteCallback;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;

import java.lang.ref.WeakReference;

public final class DeleteBookPopupWindow extends PopupWindow {

    /**
     * -1 means book mode; any other value means a folder deletion, chosen first by the click
     * listener.
     */
    int targetId = -1;
    private TextView titleView;
    private WeakReference<Context> contextRef;
    View contentView;
    /**
     * When true and targetId is -1, the deletion goes through deleteSelected with the current
     * check state.
     */
    boolean selectable;
    /**
     * Starts as true and is set back to true on every showAtLocation.
     */
    boolean selected = true;

    DeleteCallback callback;

    public DeleteBookPopupWindow(Context context) {
        super();
        if (this.contextRef == null) {
            this.contextRef = new WeakReference(context);
        }
        // The layout is inflated with the context held by the WeakReference.
        this.contentView = LayoutInflater.from(this.contextRef.get()).inflate(R.layout.layout_bookshelf_delete, null);
        this.contentView.setFocusable(true);
        this.setContentView(contentView);
        this.titleView = contentView.findViewById(R.id.text);
        // The five listeners are: 0 for the backdrop and 3 for cancel, which dismiss; 1 for the
        // icon and 2 for its row, which toggle; and 4 for delete, which performs the deletion.
        this.contentView.findViewById(R.id.parentview).setOnClickListener(new DeleteMenuClickListener(this, 0));
        this.contentView.findViewById(R.id.iv_delete_select).setOnClickListener(new DeleteMenuClickListener(this, 1));
        this.contentView.findViewById(R.id.select_view).setOnClickListener(new DeleteMenuClickListener(this, 2));
        this.contentView.findViewById(R.id.cancl_collection).setOnClickListener(new DeleteMenuClickListener(this, 3));
        this.contentView.findViewById(R.id.delete_collection).setOnClickListener(new DeleteMenuClickListener(this, 4));
        this.setAnimationStyle(R.style.popupAnimations);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Flips selected and recolours the icon and label to match. A selected check uses the selected
     * icon and dark text; an unselected one uses the unselected icon and grey text.
     */
    static void toggleSelection(DeleteBookPopupWindow m) {
        m.selected = !m.selected;
        if (m.selected) {
            m.contentView.findViewById(R.id.iv_delete_select).setBackgroundResource(R.drawable.delete_file_selected_icon);
            ((TextView) m.contentView.findViewById(R.id.tv_delete_file_text)).setTextColor(Color.parseColor("#333434"));
        } else {
            m.contentView.findViewById(R.id.iv_delete_select).setBackgroundResource(R.drawable.delete_file_unselected_icon);
            ((TextView) m.contentView.findViewById(R.id.tv_delete_file_text)).setTextColor(Color.parseColor("#a8a8a8"));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * For example, (-1, "Foo", false) puts "Foo" into the book message. (3, name, x) formats the
     * folder message with 3 and ignores the name.
     */
    public void bindDeleteText(int index, String bookName, boolean selectable) {
        this.targetId = index;
        this.selectable = selectable;
        if (-1 == index) {
            this.titleView.setText(String.format(CommonUtils.getStringResource(R.string.delete_book_by_name), bookName));
        } else {
            this.titleView.setText(String.format(CommonUtils.getStringResource(R.string.delete_dialog_folder), index ));
        }
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The animation style is set again before every show.
        this.setAnimationStyle(R.style.popupAnimations);
        // The reset draws the same look that toggleSelection uses for the selected state, so every
        // show starts with local-file deletion checked.
        this.selected = true;
        this.contentView.findViewById(R.id.iv_delete_select).setBackgroundResource(R.drawable.delete_file_selected_icon);
        ((TextView) this.contentView.findViewById(R.id.tv_delete_file_text)).setTextColor(Color.parseColor("#333434"));
        super.showAtLocation(parent, gravity, x, y);
    }

}
