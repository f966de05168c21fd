/*
 * Lists the books passed in the launching Intent's "booklist" extra so one can be picked. The
 * adapter is attached to the still empty books list, the back button and item clicks go to shared
 * listener classes with codes 7 and 4, and only then is the extra copied in and the adapter
 * notified.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BookOrOwnerAdapter;
import app.pay.packet.StatusBarUtils;

public class BookChooseActivity extends Activity {
	private TitleBarView titleBar;
	ArrayList books = new ArrayList();
	private ListView listView;
	private BookOrOwnerAdapter adapter;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_choose);
		StatusBarUtils.setStatusBar(this);


		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
		listView = (ListView) findViewById(R.id.list_book);
		adapter = new BookOrOwnerAdapter(BookChooseActivity.this, books);
		listView.setAdapter(adapter);
		titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 7));
		listView.setOnItemClickListener(new ItemClickDispatcher(this, 4));

		Intent intent = getIntent();
		// A missing "booklist" extra makes bookList null, and addAll then throws
		// NullPointerException, so launchers must always supply it.
		List bookList = (List) intent.getSerializableExtra("booklist");
		books.addAll(bookList);
		adapter.notifyDataSetChanged();
	}
}
