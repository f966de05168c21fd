/*
 * Shows a popup filter menu for the book club page and asks the server for its filter options.
 * showFilterMenu checks the network, builds a popup three fifths of the screen in each dimension
 * and dims the activity window to alpha 0.8. It then posts a JSON request with a ResultCallback of
 * type 1. setupFilterList fills the popup's book list from a BookFriendFilterEntity and wires the
 * item and confirm listeners to the fragment tagged "android:switcher:" plus pagerIndex.
 * FilterDismissListener calls resetWindowAlpha when the popup closes.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.AssetFilterAdapter;
import app.bookclub2.BookClubFragment;
import app.settings.AppEnvironment;
import app.settings.SystemUtils;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.entity.BookFriendFilterEntity;
import com.lorvolin.mprepubreader.entity.FilterBookEntity;
import com.lorvolin.mprepubreader.entity.FilterTypeEntity;
import http.HttpClient2;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookFriendFilterMenu {

    /**
     * A new window is created on each showFilterMenu call, and setupFilterList reads its content
     * view, so showFilterMenu must run first.
     */
    PopupWindow filterWindow;
    private MainActivity activity;
    /**
     * Set to 2 in showFilterMenu, which makes the fragment tag "android:switcher:2".
     */
    private int pagerIndex;

    static void setupFilterList(BookFriendFilterMenu menu, BookFriendFilterEntity filter) {
        ArrayList typeIds = new ArrayList();
        ArrayList bookIds = new ArrayList();
        // The cast fails if the fragment under that tag is not a BookClubFragment; a missing
        // fragment yields null.
        BookClubFragment fragment = (BookClubFragment) menu.activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"+menu.pagerIndex);
        for (int i = 0; i < filter.typeList.size(); i++) {
            FilterTypeEntity tmp = filter.typeList.get(i);
            if (!tmp.flag) {
                typeIds.add(tmp.typeId);
            }
        }
        // Collects the ids of books that are not checked; the list goes to the item click listener
        // together with the adapter.
        for (int i = 0; i < filter.bookList.size(); i++) {
            FilterBookEntity tmp = filter.bookList.get(i);
            if (!tmp.isChecked) {
                bookIds.add(tmp.bookId);
            }
        }

        AssetFilterAdapter adapter = new AssetFilterAdapter(filter.bookList);
        ListView contentView = (ListView) menu.filterWindow.getContentView().findViewById(R.id.filter_book_list);
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(
                new BookFilterItemClickListener(filter, bookIds, fragment, adapter ));

        TextView textView = (TextView) menu.filterWindow.getContentView().findViewById(R.id.filter_sure_btn);
       // The confirm button is handled by DialogClickListener2 of type 0, which gets the same
       // fragment.
       textView.setOnClickListener(new DialogClickListener2(menu, fragment, 0));
    }

    /**
     * Undoes the 0.8 dim that showFilterMenu applies to the activity window.
     */
    static void resetWindowAlpha(BookFriendFilterMenu menu) {
        WindowManager.LayoutParams lp = menu.activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        menu.activity.getWindow().setAttributes(lp);
    }

    public BookFriendFilterMenu(MainActivity activity) {
        this.activity = activity;
    }

    public void showFilterMenu(View targetView) {
        // Without a network, only a toast is shown, and no popup or request is made.
        if (!DisplayUtils.isNetworkAvailable(this.activity)) {
            ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
            return;
        }
        int screenWidth = DisplayUtils.getScreenWidth(this.activity);
        int screenHeight = DisplayUtils.getScreenHeight(this.activity);
        View contentView = (LayoutInflater.from(this.activity).inflate(R.layout.filter_menu_layout, null));
        // On a 1080 x 1920 screen, the popup is 648 x 1152 and focusable.
        this.filterWindow = new PopupWindow(contentView, (screenWidth * 3) / 5, (screenHeight * 3) / 5, true);
        this.filterWindow.setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), (Bitmap) null));
        this.filterWindow.setOutsideTouchable(true);
        this.filterWindow.setOnDismissListener(new FilterDismissListener(this));
        this.pagerIndex = 2;
        if (this.filterWindow.isShowing()) {
            this.filterWindow.dismiss();
        } else {
            // The x offset centres the popup under the target: a 300 px target and a 648 px popup
            // give (300 - 648) / 2 = -174. The y offset lifts it by 10 dp.
            this.filterWindow.showAsDropDown(targetView, (targetView.getWidth() - this.filterWindow.getWidth()) / 2, -DisplayUtils.dip2px(this.activity, 10.0f));
            // After the popup is shown, the null-bitmap background is replaced with a transparent
            // colour.
            this.filterWindow.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
            lp.alpha = 0.8f;
            this.activity.getWindow().setAttributes(lp);
        }
        // The request body carries user_id from the session and p_version "1". The URL is
        // serverUrl plus a configured path.
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", CommonUtils.getSessionValue());
            json.put("p_version", "1");
            HttpClient2.post(true, false, new StringBuilder().append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty("url.killer.bookfriend.filter.contion")).toString(), json.toString(), new ResultCallback(this, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
