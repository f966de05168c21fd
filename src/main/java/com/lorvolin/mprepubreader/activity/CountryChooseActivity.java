/*
 * Builds a country picker for the list view. For each key/resource-id pair in
 * CountryCodes.countries, onCreate resolves the display name and converts it to pinyin. The
 * pinyin's first letter becomes the row's section key. The finished list is sorted with a
 * PinyinComparator and then given to a SortAdapter. Back-button taps, row taps and SideBar letter
 * changes go to listener objects that take this activity and an integer mode.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.login.CountryCodes;
import com.lorvolin.mprepubreader.widgets.countrysort.SideBar;
import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import app.pay.packet.StatusBarUtils;
import pinyin.PinyinComparator;
import pinyin.PinyinConverter;
import pinyin.SortAdapter;

/**
 * Lists every entry of CountryCodes.countries, sorted by the pinyin of its localized name under
 * letter-index headings driven by a SideBar.
 */
public class CountryChooseActivity extends FragmentActivity {
	private PinyinConverter characterParser;
	/**
	 * Holds SortModel rows. It is assigned only once, at the end of the build loop, and it is the
	 * same list the adapter receives.
	 */
	private ArrayList sourceDateList;
	
	private TitleBarView titleBarView;

	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	SortAdapter adapter;
	ListView countryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_choose);
		StatusBarUtils.setStatusBar(this);

		/*
		 * 实例化汉字转拼音类和按字典排序比较类
		 */
		characterParser = PinyinConverter.getInstance();
		pinyinComparator = new PinyinComparator(0);

		/*
		 * 初始化控件
		 */
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		TextView dialog = (TextView) findViewById(R.id.dialog);
		// The SideBar shows the letter currently under the finger in this TextView.
		sideBar.setLetterHint(dialog);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.country_choose));
		titleBarView.getBackButton().setOnClickListener(new MultiActionClickListener(this, 9));
		countryListView = (ListView) findViewById(R.id.country_lvcountry);

		countryListView.setOnItemClickListener(new ItemClickDispatcher(this, 8));

		sideBar.setOnTouchingLetterChangedListener(new MultiCallbackHandler(this, 10));

		ArrayList sourceList = new ArrayList();
		/*
		 * 将数据保存在自己定义的数据类中
		 */
		Resources resources = MPREpubReader.getInstance().getResources();
		for (Iterator iterator = (CountryCodes.countries).entrySet().iterator(); iterator.hasNext();) {
			SortModel sortModel = new SortModel();

			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			int value = ((Integer) entry.getValue()).intValue();
			// group keeps the map key untouched, and name holds the localized string that is shown
			// and sorted.
			sortModel.group = key;
			sortModel.name = resources.getString(value);
			
			
			
			// toPinyin must return at least one character, because substring(0, 1) is taken on the
			// next step.
			String strPinYin = characterParser.toPinyin(resources.getString(value));
			
			// 取该字符串的首字母.改变大小写
			String firstWord = strPinYin.substring(0, 1).toUpperCase();
			
			// For example, a pinyin starting "zh" gives sort key "Z". A name whose pinyin starts
			// with a digit or symbol fails the [A-Z] test and is grouped under "#".
			if (firstWord.matches("[A-Z]")) {
				sortModel.setSortKey(firstWord.toUpperCase());
			} else {
				sortModel.setSortKey("#");
			}

			sourceList.add(sortModel);
		}
		// 根据a-z进行排序源数据
		this.sourceDateList = sourceList;
		// The sort happens before the adapter is created, so rows and their section headings
		// appear in order from the start.
		Collections.sort(this.sourceDateList, pinyinComparator);

		// 为ListView填充数据
		adapter = new SortAdapter(this, sourceDateList);
		countryListView.setAdapter(adapter);
	}

}
