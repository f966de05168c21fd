/*
 * Opens the preview book in the three AsyncTask phases, with all state kept in fields of the
 * activity, some of them static. onPreExecute shows a loading dialog that cannot be cancelled.
 * doInBackground unzips the licensed file when prepareBookDirectory agrees, reads the book key and
 * builds the RenderController if there is none. onPostExecute opens the book with that key on the
 * UI thread. On success it restores the last read position, locks gestures, shows the back button
 * and highlights the last read range; on failure it shows a toast and finishes the activity.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.os.AsyncTask;
import android.view.View;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog2;
import app.audio.StringUtils2;
import app.audio.FileUtils;

import java.io.IOException;

final class OpenBookTask2 extends AsyncTask {
    final ReaderPreviewActivityNoMVP activity;

    OpenBookTask2(ReaderPreviewActivityNoMVP activity) {
        this.activity = activity;
    }

    protected final Object doInBackground(Object[] params) {
        String[] paths = (String[]) params;
        ReaderPreviewActivityNoMVP previewActivity = this.activity;
        // Stays null when there is no license or when an IOException is thrown, and that null is
        // then handed to openBook in onPostExecute.
        byte[] bookKey = null;

        try {
            if (previewActivity.license != null) {
                // The license path goes into a static field of the activity, where
                // prepareBookDirectory and later steps read it through the class.
                ReaderPreviewActivityNoMVP.bookFilePath = previewActivity.license.localSavePath;
                // The unzip is skipped when prepareBookDirectory returns false, but the key is
                // still read below.
                if (ReaderPreviewActivityNoMVP.prepareBookDirectory(previewActivity, ReaderPreviewActivityNoMVP.bookFilePath)) {
                    FileUtils.unzipFile(ReaderPreviewActivityNoMVP.bookDirPath, new java.io.File(ReaderPreviewActivityNoMVP.bookFilePath));

                }

                bookKey = ReaderPreviewActivityNoMVP.decryptBookKey(previewActivity);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The controller is built once per activity from screen width, height and density, and
        // later runs reuse it. Here it is created on the background thread.
        if (previewActivity.renderController == null) {
            previewActivity.renderController = new RenderController(previewActivity, previewActivity.controlListener, previewActivity.displayMetrics.widthPixels, previewActivity.displayMetrics.heightPixels, previewActivity.displayMetrics.density);
        }

        return bookKey;
    }

    protected final void onPostExecute(Object result) {
        byte[] bookKey = (byte[]) result;
        long startTime = System.currentTimeMillis();
        ReaderPreviewActivityNoMVP previewActivity = this.activity;


        previewActivity.applyReaderSetting();

        // Uses the same screen size as the controller and the key from doInBackground; the boolean
        // result picks the branch.
        if (ReaderPreviewActivityNoMVP.openBook(previewActivity, previewActivity.displayMetrics.widthPixels, previewActivity.displayMetrics.heightPixels, bookKey)) {
            // The saved position is restored before the dialog is dismissed, so the first page
            // shown is the last read one.
            previewActivity.restorePosition(StringUtils2.parseCfi(previewActivity.bookEntity.last_read_cfi));
            long openedTime = System.currentTimeMillis();
            if (previewActivity.loadingView != null) {
                previewActivity.loadingView.dismiss();
            }

            // Pull gestures and drawer interception are switched off once the book is showing.
            previewActivity.pullLayout.setPullDownEnabled(false);
            previewActivity.pullLayout.setPullUpEnabled(false);
            previewActivity.drawerLayout.setInterceptEnabled(false);
            previewActivity.backButton.setVisibility(View.VISIBLE);
            String lastReadCfi = previewActivity.bookEntity.last_read_cfi;
            String lastReadCfiEnd = previewActivity.bookEntity.last_read_cfi_end;
            // Highlights the range from last_read_cfi to last_read_cfi_end, passing an empty
            // string as the third argument.
            previewActivity.renderController.drawNoteSourceHight(UserEventHandler.getRangeLocateByCFI(StringUtils2.parseCfi(lastReadCfi), StringUtils2.parseCfi(lastReadCfiEnd), ""));
        } else {
            // The dialog is dismissed on failure too, before the activity finishes.
            if (previewActivity.loadingView != null) {
                previewActivity.loadingView.dismiss();
            }

            previewActivity.showToast(previewActivity.getString(R.string.reader_open_book_failed));
            previewActivity.finish();
        }


        long endTime = System.currentTimeMillis();
    }

    protected final void onPreExecute() {
        ReaderPreviewActivityNoMVP previewActivity = this.activity;
        // The dialog is only created and shown when none exists. Because it cannot be cancelled,
        // it stays up until onPostExecute dismisses it.
        if (previewActivity.loadingView == null) {
            previewActivity.loadingView = new LoadingDialog2(previewActivity, previewActivity.getString(R.string.reader_opening_book));
            previewActivity.loadingView.setCancelable(false);
            previewActivity.loadingView.show();
            previewActivity.loadingView.setLoadingBackground(previewActivity.backgroundRes);
        }

    }
}
