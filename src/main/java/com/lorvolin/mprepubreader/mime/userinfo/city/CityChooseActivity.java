/*
 * Lets the user pick a province and then a city from the T_SYS_AREA table of the city database,
 * showing provinces and cities in two side-by-side lists. onCreate reads every distinct province
 * and each province's city names into cityMap before any view is set up, so the lists are later
 * filled from memory. CityItemClickListener swaps the city list when a province is tapped and
 * returns the chosen city and province when a city is tapped. The activity's fields are package-
 * or public-visible so those listeners can read and write them.
 */
package com.lorvolin.mprepubreader.mime.userinfo.city;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import adapter.CityAdapter;

import app.account.CityDatabase;

import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CityChooseActivity extends BaseActivity {
    private ListView cityList;
    CityAdapter cityAdapter;
    private CityDatabase dbHelper;
    private SQLiteDatabase mCityDatabase;
    private ListView provinceList;
    CityAdapter provinceAdapter;
    private TitleBarView title_bar_view;
    /**
     * Maps each province name to an ArrayList<String> of its city names, in query order; a city
     * listed twice in the table appears twice.
     */
    HashMap cityMap;
    ArrayList provinces;
    /**
     * Starts as the first province and changes on each province tap; it is sent back together with
     * selectedCity.
     */
    public String selectedProvince;
    public String selectedCity;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's own title bar view stands in
        // for the window title. It must run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_city_choose);

        this.provinces = new ArrayList();
        this.cityMap = new HashMap();
        this.dbHelper = new CityDatabase(this);
        this.dbHelper.openCityDatabase();
        this.mCityDatabase = this.dbHelper.getDatabase();
        // DISTINCT gives one entry per province, so each cityMap key is put once; one further
        // query runs per province, so loading costs one query plus one per province.
        final Cursor provinceCursor = this.mCityDatabase.rawQuery("select distinct PROVINCE_NAME from T_SYS_AREA", (String[]) null);
        while (provinceCursor != null && provinceCursor.moveToNext()) {
            final String province = provinceCursor.getString(0);
            this.provinces.add(province);
            final String sql = "select CITY_NAME from T_SYS_AREA where PROVINCE_NAME=?";
            // The province name is bound as a parameter, so names containing quotes need no
            // escaping.
            final Cursor cityCursor = this.mCityDatabase.rawQuery(sql, new String[]{province});
            final ArrayList<String> list = new ArrayList<String>();
            while (cityCursor != null && cityCursor.moveToNext()) {
                list.add(cityCursor.getString(0));
            }
            if (cityCursor != null) {
                cityCursor.close();
            }
            this.cityMap.put(province, list);
        }
        if (provinceCursor != null) {
            provinceCursor.close();
        }
        this.title_bar_view = (TitleBarView) this.findViewById(R.id.title_bar_view);
        this.title_bar_view.setup(View.VISIBLE, View.GONE, View.GONE, this.getString(R.string.city_choose));
        this.cityList = (ListView) this.findViewById(R.id.city_list);
        this.provinceList = (ListView) this.findViewById(R.id.province_list);
        // On a 1080-pixel-wide screen halfWidth is 540: the city list gets 540 and the province
        // list 562.
        final int screenWidth = DisplayUtils.getScreenWidth(this);
        final int halfWidth = screenWidth / 2;
        final RelativeLayout.LayoutParams cityListParams = new RelativeLayout.LayoutParams(halfWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.cityList.setLayoutParams(cityListParams);
        // The rule is added after setLayoutParams on the same object, so
        // it takes effect only when the params are next applied.
        cityListParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        final RelativeLayout.LayoutParams provinceListParams = new RelativeLayout.LayoutParams(halfWidth + 22, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.provinceList.setLayoutParams(provinceListParams);
        this.provinceAdapter = new CityAdapter(1, this, this.provinces);
        this.provinceList.setAdapter(this.provinceAdapter);
        // Both get(0) calls need at least one province row; with an empty table they throw
        // IndexOutOfBoundsException. The first province's cities are shown at start.
        this.cityAdapter = new CityAdapter(0, this, this.cities = (ArrayList) this.cityMap.get(this.provinces.get(0)));
        this.cityList.setAdapter(this.cityAdapter);
        this.selectedProvince = (String) this.provinces.get(0);
        this.title_bar_view.getBackButton().setOnClickListener(new FinishOnClickListener(this));
        this.provinceList.setOnItemClickListener(new CityItemClickListener(this, 0));
        this.cityList.setOnItemClickListener(new CityItemClickListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        // Closes the database handle opened through dbHelper in onCreate; every cursor was already
        // closed while loading.
        this.mCityDatabase.close();
        super.onDestroy();
    }

    private ArrayList cities;
}
