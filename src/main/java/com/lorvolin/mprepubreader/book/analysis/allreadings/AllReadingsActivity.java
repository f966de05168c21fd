/*
 * Shows the books passed in the allBooks extra as a three-column grid, with a back button and a
 * date-filter popup. Each click goes through a ReadingsClickListener whose code selects the
 * action: 0 goes back, 1 toggles the popup, and 2 to 4 dismiss it and ask BookDataLoader to load
 * periods 0 to 2. The popup is built on first use and reused after that.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import java.util.ArrayList;

public class AllReadingsActivity extends BaseActivity implements ReadingsCallback {

    /**
     * Package-private, like dataLoader, so ReadingsClickListener can dismiss it after a choice;
     * null until the first filter tap.
     */
    PopupWindow datePopup;
    private TextView backButton;
    private LinearLayout dateFilterLayout;
    private RecyclerView bookList;
    private BookAdapter bookAdapter;
    BookDataLoader dataLoader;
    private ArrayList books = new ArrayList();

    /**
     * Toggles the popup below view: the first call inflates it and wires the three period rows,
     * and later calls reuse it.
     */
    static void showDatePopup(AllReadingsActivity activity, View view){
        if(activity.datePopup == null){
            View popView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_choose_date, null);
            activity.datePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //点击区域外可消失
            activity.datePopup.setOutsideTouchable(true);
            //不获取焦点
            activity.datePopup.setFocusable(false);

            popView.findViewById(R.id.ll_recent_7_days).setOnClickListener(new ReadingsClickListener(activity, 2));
            popView.findViewById(R.id.ll_recent_30_days).setOnClickListener(new ReadingsClickListener(activity, 3));
            popView.findViewById(R.id.ll_recent_until_now).setOnClickListener(new ReadingsClickListener(activity, 4));
        }

        if(activity.datePopup.isShowing()){
            activity.datePopup.dismiss();
        }else{
            activity.datePopup.showAsDropDown(view, 0, 0);
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_analysis_all_readings);

        this.backButton = (TextView)this.findViewById(R.id.iv_reading_analysis_back);
        this.dateFilterLayout = (LinearLayout) this.findViewById(R.id.ll_reading_analysis_date);
        this.bookList = (RecyclerView)this.findViewById(R.id.rv_reading_books);
        this.backButton.setOnClickListener(new ReadingsClickListener(this, 0));
        this.dateFilterLayout.setOnClickListener(new ReadingsClickListener(this, 1));
        dataLoader = new BookDataLoader(getApplicationContext(), this);

        Intent intent = this.getIntent();
        // If the extra is absent this is null, and BookAdapter then reports zero items rather than
        // failing.
        books = intent.getParcelableArrayListExtra("allBooks");
        bookAdapter = new BookAdapter(this.getApplicationContext(), books);
        bookAdapter.setListener(new BookItemListener(this));
        this.bookList.setAdapter(bookAdapter);
        this.bookList.setLayoutManager(new GridLayoutManager(this, 3));
    }
}
