/*
 * Opens a local book file handed to the app by a VIEW intent and then closes itself without
 * showing a layout. It resolves the file path, looks up a stored BookEntity by an id derived from
 * that path or builds a new one, and passes it on. Logged-in users go to ReaderActivity; others go
 * to LoginActivity with the same bundle; a logged-in user with no usable file gets nothing opened.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import app.settings.AppPrefs;
import app.audio.Base642;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import viewutil.DisplayUtils;

public class ReadLocalActivity extends BaseActivity {

	private BookEntity localBook;
	private FootprintDao bookDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MPREpubReader.getInstance().setCurrentActivity(this);

		Intent localBookIntent = getIntent();
		String action = localBookIntent.getAction();
		if (!TextUtils.isEmpty(action) && "android.intent.action.VIEW".equals(action)) {

			Uri uri = localBookIntent.getData();
			String path = DisplayUtils.getPath(MPREpubReader.getInstance(), uri);

			if (!TextUtils.isEmpty(path)) {
				// The id is built from the path alone, so opening the same file again finds the
				// same stored entry; every '/' is stripped from the encoded text.
				String bookId = Base642.encode(path.getBytes()).replace("/", "");
				if (bookDao == null) {
					bookDao = DatabaseManager.getInstance().getBookDao();
				}

				localBook = bookDao.findByBookId(bookId);
				// An unknown file gets a new entity with isLocal set to "0" and the resolved path,
				// but it is not saved here.
				if (localBook == null) {
					localBook = new BookEntity();
					localBook.bookId = bookId;
					localBook.bookName = DisplayUtils.getFileName(path);
					localBook.isLocal = "0";
					localBook.localBookPath = path;
				}
			} else {
				// Clearing the intent marks the request as unusable, which the login branch below
				// treats as a reason to finish.
				localBookIntent = null;
			}
		} else {
			localBookIntent = null;
		}

		Intent intent;
		if (AppPrefs.getInstance().isLoggedIn()) {
			if (localBookIntent == null) {
				finish();
				return;
			}

			intent = new Intent(this, ReaderActivity.class);

			intent.putExtra("fromType", 9);  // 阅读本地书
		}
		else {
			intent = new Intent(this, LoginActivity.class);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("mBookEntity", localBook);
		intent.putExtras(bundle);
		startActivity(intent);

		// This screen only forwards, so it finishes right after starting the next activity.
		finish();
	}
}
