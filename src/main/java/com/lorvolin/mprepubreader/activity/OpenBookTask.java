/*
 * Opens a book for the reader screen in three stages. onPreExecute sets the title and the dialog
 * text on the UI thread. doInBackground runs only when a license exists: it points the shared book
 * path at the license's local file, unpacks it if prepareBookDir says so, and builds the
 * decryption key; it then creates the render controller once. onPostExecute opens the renderer
 * with that key. On failure it closes the screen; on success it wires up notes, the license, the
 * read position, the drawer menu and the night-mode prompt.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.FirstNightModeTipDialog;

import app.bookshelf.ReaderDrawerFragment;
import app.audio.FileUtils;
import app.settings.AppPrefs;
import reader.popup.LicenseManager;
import reader.popup.NoteManager;
import reader.popup.ReaderCache;

import java.io.IOException;

// 后台打开书籍的线程
final class OpenBookTask extends AsyncTask<String, Void, byte[]> {
	/**
	 * Reader screen the task works on; its fields are written from both the worker thread and the
	 * UI thread.
	 */
	final ReaderActivity activity;

	OpenBookTask(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final byte[] doInBackground(String[] params) {
		Log.e("ttt", "doInBackground");

		final ReaderActivity readerActivity = activity;

		// Stays null when there is no license, or when unpacking or key building throws
		// IOException; openRenderer then receives null.
		byte[] decrypt_key = null;
		if (readerActivity.license != null) {
			Log.e("ttt", "doInBackground1");
			try {
				// bookPath is static on ReaderActivity, so it is shared by every reader instance.
				ReaderActivity.bookPath = readerActivity.license.localSavePath;
				readerActivity.license.isOperatl = readerActivity.canRecordProgress;

				if (ReaderActivity.prepareBookDir(readerActivity,
						ReaderActivity.bookPath)) {
					FileUtils.unzipFile(ReaderActivity.bookDir, new java.io.File(ReaderActivity.bookPath));
				}
				decrypt_key = ReaderActivity.buildDecryptKey(readerActivity);
			} catch (IOException e) {
				decrypt_key = null;
				e.printStackTrace();
			}
		}

		// 创建渲染层
		if (readerActivity.renderController == null) {
			// Built only when absent, so a later run reuses the existing controller with its
			// original screen size.
			readerActivity.renderController = new RenderController(
					readerActivity, readerActivity.controlEventListener,
					readerActivity.displayMetrics.widthPixels,
					readerActivity.displayMetrics.heightPixels,
					readerActivity.displayMetrics.density);
		}

		return decrypt_key;
	}

	@Override
	protected final void onPostExecute(byte[] decrypt_key) {
		System.currentTimeMillis();
		final ReaderActivity readerActivity = activity;

		String bookId = readerActivity.license.bookId;
		boolean isLocal = readerActivity.isLocal;
		readerActivity.readerPresenter.initReaderSettings();

		// 打开电子书
		boolean isBookOpened = ReaderActivity.openRenderer(readerActivity,
				readerActivity.displayMetrics.widthPixels,
				readerActivity.displayMetrics.heightPixels,
				decrypt_key);

		// On failure, the dialog is closed, a toast is shown and the screen finishes; nothing
		// after this branch runs.
		if (!isBookOpened) {
			if (null != readerActivity.downLoadDialog) {
				readerActivity.downLoadDialog.close();
			}

			readerActivity
					.showToast(readerActivity.getString(R.string.reader_open_book_failed));
			readerActivity.finish();
		} else {
			System.currentTimeMillis();

			NoteManager noteManager = NoteManager.getInstance();
			String currentBookId = readerActivity.book.bookId;
			noteManager.setListener(readerActivity.pageEventListener);

			LicenseManager.getInstance().loadLicense(readerActivity.book,
					readerActivity.isLocal);

			System.currentTimeMillis();

			// 设置阅读位置
			readerActivity.readerPresenter.restoreReadPosition(
					readerActivity.book.last_read_cfi,
					readerActivity.shouldSyncProgress,
					readerActivity.canRecordProgress);

			System.currentTimeMillis();

			if (null != readerActivity.downLoadDialog) {
				readerActivity.downLoadDialog.close();
			}

			// With progress recording, notes are fetched, note push is subscribed, the pull layout
			// is linked to the renderer and page touches go through a TouchDispatchListener of
			// type 7. Without it, pulling and drawer interception are disabled, the back button is
			// shown and drawNoteSourceHight is called for the book.
			if (readerActivity.canRecordProgress) {
			    NoteManager.getInstance().fetchNotes(readerActivity.book.bookId);

                readerActivity.subscribeNotePush(true);
                readerActivity.pullLayout
                        .setRenderController(readerActivity.renderController);
                readerActivity.pagerSlide
                        .setOnTouchListener(new TouchDispatchListener(this, 7));
                ReaderActivity.loadReadEvents(readerActivity);
            } else {
                readerActivity.pullLayout.setPullDownEnabled(false);
                readerActivity.pullLayout.setPullUpEnabled(false);
                readerActivity.drawerLayout.setInterceptEnabled(false);
                readerActivity.backButton.setVisibility(View.VISIBLE);
                readerActivity.renderController
                        .drawNoteSourceHight(readerActivity.book);
            }

			// If the reference is cleared or the activity is finishing, the menu is neither
			// created nor refreshed.
			final Activity activity = (Activity) ReaderActivity.activityRef.get();

			// The first run adds a new drawer fragment using commitAllowingStateLoss, which does
			// not throw if state was already saved. Later runs only refresh the fragment's section
			// list from the cache.
			if (readerActivity.menuFragment == null && activity != null
					&& !activity.isFinishing()) {
				readerActivity.menuFragment = new ReaderDrawerFragment();
				final FragmentTransaction transaction = readerActivity
						.getSupportFragmentManager().beginTransaction();
				final ReaderDrawerFragment leftDrawerReaderMenuFragment = readerActivity.menuFragment;
				transaction.add(R.id.drawer, leftDrawerReaderMenuFragment);
				transaction.commitAllowingStateLoss();
			} else {
				// 建立本地菜单
				if (activity != null && !activity.isFinishing()) {
					readerActivity.menuFragment.setSectionList(ReaderCache
							.getInstance().getSectionList());
				}
			}

			// The tip dialog shows only when night mode changed and "firstnotice" is still 0,
			// after which markFirstNotice is called. The loading thread starts in auto night mode
			// whether or not the tip shows.
			if (AppPrefs.getSingleton().isAutoNightMode()) {
                if (readerActivity.nightModeChanged) {
                    Dialog dialog = new FirstNightModeTipDialog(readerActivity);
                    SharedPreferences preferences = readerActivity
                            .getSharedPreferences("epubreader_setting",
                                    Context.MODE_PRIVATE);
                    // A null preferences object counts as not yet noticed (0).
                    int firstNotice = preferences != null
                            ? preferences.getInt("firstnotice", 0)
                            : 0;
                    if (firstNotice == 0) {
                        dialog.show();
                        readerActivity.markFirstNotice();
                    }
                }

                ReaderActivity.startLoadingThread(readerActivity);
            }

		}

		System.currentTimeMillis();
	}

	@Override
	protected final void onPreExecute() {
		Log.e("ttt", "OpenBookTaskonPreExecute");
		final ReaderActivity readerActivity = activity;
		if(readerActivity.license !=null){
			readerActivity.readerPresenter.setTitle(readerActivity.license.bookName);
		}
		if (null != readerActivity.downLoadDialog) {
			readerActivity.downLoadDialog.messageText.setText(R.string.reader_opening_book);
		}
	}
}
