/*
 * A full-width popup that lists image folders in a RecyclerView, fed and made clickable through
 * its ImageFolderAdapter. showAsDropDown plays the up_in animation on the list, and dismiss plays
 * down_out, guarded by the dismissing flag. The static helpers clearDismissing and finishDismiss
 * let other classes reset that flag and close the window without animation. The window's height
 * leaves room for the status bar and 96 dp above it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ImageFolderAdapter;

import app.adapter.ResultListener;
import viewutil.DisplayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 文件夹选择PopupWindow
 */
public final class FolderPopupWindow extends PopupWindow {

    boolean dismissing = false;
    Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private ImageFolderAdapter adapter;

    public FolderPopupWindow(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.window_folder, null);
        setContentView(contentView);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        setWidth(dm.widthPixels);
        DisplayMetrics dm2 = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int screenHeight = dm2.heightPixels;

        // The status bar height is read through reflection on an internal resource class. On any
        // exception it stays 0 and the window grows by that much. For example, a 1920 px screen
        // with a 63 px bar and 96 dp at density 3 (288 px) gives a height of 1569.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        setHeight(screenHeight - statusBarHeight - DisplayUtils.dip2px(context, 96)); // 减去上面
        setAnimationStyle(R.style.WindowStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // An alpha of 153 out of 255 gives a black backdrop at about 60% opacity.
        ColorDrawable dw = new ColorDrawable(Color.argb(153, 0, 0, 0));
        setBackgroundDrawable(dw);
        adapter = new ImageFolderAdapter(this.context);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.folder_list);
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(contentView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // setTouchModal is a hidden PopupWindow method reached by reflection. Any failure is only
        // printed.
        try {
            Method setTouchModal = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            setTouchModal.setAccessible(true);
            setTouchModal.invoke(this, Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the flag lets a later dismiss run the exit animation again.
     */
    static void clearDismissing(FolderPopupWindow window) {
        window.dismissing = false;
    }

    /**
     * Closes the window through PopupWindow.dismiss, with no animation.
     */
    static void finishDismiss(FolderPopupWindow window) {
        window.superDismiss();
    }

    public final void setFolders(List folderList) {
        adapter.setFolders(folderList);
    }

    /**
     * 重写此方法，自己加动画
     */
    @Override
    public final void dismiss() {
        // The flag is set before the animation starts and stays true until clearDismissing resets
        // it. Until then every call returns at once.
        if (dismissing) {
            return;
        }
        dismissing = true;
        Animation dismissAnimation = AnimationUtils.loadAnimation(context, R.anim.down_out);
        recyclerView.startAnimation(dismissAnimation);
        dismiss();
        dismissAnimation.setAnimationListener(new AnimationDispatcher(this, 2));
    }

    /**
     * 设置文件夹项目点击监听
     */
    public final void selectItem(ResultListener callback) {
        adapter.setListener(callback);
    }

    /**
     * 重写此方法，自己加动画
     */
    @Override
    public final void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.up_in);
        recyclerView.startAnimation(showAnimation);
    }

    // Dismisses without the exit animation.
    private void superDismiss() {
        super.dismiss();
    }
}
