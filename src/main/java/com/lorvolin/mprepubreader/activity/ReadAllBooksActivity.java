/*
 * Shows a grid of the books another user has read, whose count and user id come from the launching
 * intent. onCreate sets the title from the count, enables pull from both ends, sends the first
 * page request through BookClubApi and then attaches an adapter over an empty books list. The
 * reply is routed to ReadAllBooksHandler, which is built with this activity; ReadAllBooksCallback
 * instances serve as the adapter's image loader and as the grid's refresh listener.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ReadHistoryAdapter2;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.PullToRefreshGridview;
import app.bookclub.BookClubApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReadAllBooksActivity extends BaseActivity implements OnClickListener {

	Handler handler = new ReadAllBooksHandler(this);
	PullToRefreshGridview bookGrid;
	ReadHistoryAdapter2 adapter;
	ArrayList books;
	int pageIndex = 0;
	boolean loading = false;
	private String userId;
	private String contactId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_all_books_detail);
		userId = CommonUtils.getSessionValue();

		findViewById(R.id.read_history_back).setOnClickListener(this);
		Intent intent = getIntent();
		String count = intent.getStringExtra("book_count");
		contactId = intent.getStringExtra("contact_id");

		TextView title = (TextView) findViewById(R.id.tv_title_txt);
		// The count string is placed into a resource format string; a missing extra produces the
		// text "null".
		title.setText(String.format(getResources().getString(R.string.have_read_books_and_number), count));
		bookGrid = (PullToRefreshGridview) findViewById(R.id.booklist_grid);
		bookGrid.setMode(PullToRefreshBase.Mode.BOTH);
		// The request is sent before books and the adapter exist, using page 0.
		loadBooks(pageIndex);

		books = new ArrayList();
		adapter = new ReadHistoryAdapter2(this, books, 1);
		bookGrid.setAdapter(adapter);
		adapter.setImageLoader(new ReadAllBooksCallback(this));
		bookGrid.setShowIndicator(false);
		bookGrid.setOnRefreshListener(new ReadAllBooksCallback(this));
	}

	/**
	 * The parameter hides the pageIndex field, so callers choose the page and this method never
	 * changes the field.
	 */
	void loadBooks(int pageIndex) {
		JSONObject request = new JSONObject();
		try {
			request.put("p_version", "1");
			request.put("user_id", "" + userId);
			// String concatenation turns a null id into the text "null" rather than failing.
			request.put("query_user_id", "" + contactId);
			request.put("page_index", "" + pageIndex);
			// Every request asks for 50 books per page.
			request.put("page_size", "50");
		} catch (Exception e) {
			e.printStackTrace();
		}
		BookClubApi.requestReadBookList(request, handler);
	}

	/**
	* 回退
	*/
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.read_history_back) {
			finish();
		}
	}
}
