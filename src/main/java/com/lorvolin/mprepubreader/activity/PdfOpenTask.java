/*
 * Background task that opens a licensed PDF for the reading screen and then sets up its view.
 * doInBackground reads the user's private key and the book's license, deletes the file if the
 * license check fails, passes the two decoded keys to DecryptUtil.a with a 16-byte output buffer,
 * and opens the document with that buffer as its key. It returns 0 on success, -1 after a failed
 * license check or a missing key or path, -2 when the file is absent and -3 when opening fails.
 * onPostExecute then either configures and loads the PDF view or shows a toast and finishes the
 * screen.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import app.audio.FileUtils;
import app.database.FootprintDao;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.pdfviewer.HotAreaRenderer;
import com.lorvolin.pdf.entity.PdfSectionEntity;
import com.lorvolin.util.encrypt.DecryptUtil;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import app.pdf.BookPurchaseManager;
import app.pdf.PdfDocumentHandle;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

final class PdfOpenTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Page count read from the document itself and passed to loadDocument, whereas the activity's
     * pageCount holds the count after purchase limits.
     */
    int pageCount;
    final PDFReadActivity activity;
    /**
     * Output buffer for the document key, and its 16 bytes match the length given in outBuffLen.
     */
    byte[] key = new byte[16];

    PdfOpenTask(PDFReadActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        int result = -1;
        ReaderTableDao keyDao = DatabaseManager.getInstance().getPrivateKeyDao();
        int initFlag = MPREpubReader.appState;
        AppPrefs.getInstance().getClass();
        String privateKey = keyDao.getPrivateKey(AppPrefs.getUserId());
        ReaderTableDao licenseDao = DatabaseManager.getInstance().getLicenseDao();
        FootprintDao historyDao = DatabaseManager.getInstance().getBookDao();
        this.activity.historyDao = historyDao;
        this.activity.license = licenseDao.getLicense(CommonUtils.getSessionValue(), this.activity.bookId);
        String bookMd5 = DisplayUtils.getFileMd5(this.activity.bookPath);
        // The file is deleted when there is no license, or when the license has a non-empty MD5
        // that differs from the file's, and the result then stays -1.
        if (this.activity.license == null || !(this.activity.license.book_md5.equals("") || this.activity.license.book_md5.equals(bookMd5))) {
            FileUtils.deleteFile(this.activity.bookPath);
        } else {
            // Success is assumed only with a stored private key and a book path, and the file
            // checks below can still replace it with -2 or -3.
            if (!(TextUtils.isEmpty(privateKey) || this.activity.license == null || TextUtils.isEmpty(this.activity.bookPath))) {
                result = 0;
            }
            String bookKey = this.activity.license.bookKey;
            ReaderTableDao userKeyDao = DatabaseManager.getInstance().getPrivateKeyDao();
            AppPrefs.getInstance().getClass();
            String userPrivateKey = userKeyDao.getPrivateKey(AppPrefs.getUserId());
            byte[] diminateTotal = FileUtils.decodeKey(bookKey);
            byte[] userPrimaryKey = FileUtils.decodeKey(userPrivateKey);
            int[] outBuffLen = new int[]{16};
            DecryptUtil.a(userPrimaryKey, userPrimaryKey.length, diminateTotal, diminateTotal.length, this.key, outBuffLen);
            File document = new File(this.activity.bookPath);
            if (!document.exists()) {
                result = -2;
            } else {
                try {
                    this.activity.inputStream = new FileInputStream(document);
                    // The stream is stored on the activity rather than closed here, because the
                    // document is opened from its file descriptor.
                    this.activity.fileHolder = this.activity.pdfiumCore.openDocumentWithKey(this.activity.inputStream.getFD(), this.key);
                    PdfDocumentHandle pdfDocumentHandle = this.activity.fileHolder;
                    String str = this.activity.bookId;
                    pdfDocumentHandle.getClass();
                    this.activity.pdfiumCore.loadPage(this.activity.fileHolder, 0);
                    this.pageCount = this.activity.pdfiumCore.getPageCount(this.activity.fileHolder);
                    this.activity.savedIndex = this.activity.pdfiumCore.getPageWidth(this.activity.fileHolder);
                    this.activity.totalPages = this.activity.pdfiumCore.getPageCount(this.activity.fileHolder);
                    BookPurchaseManager.getInstance().loadLicense(this.activity.bookId);
                    // limitPages may return fewer pages than totalPages, and the view later uses
                    // this value as its page limit.
                    this.activity.pageCount = BookPurchaseManager.getInstance().limitPages(this.activity.totalPages);
                } catch (Exception e) {
                    result = -3;
                }
            }
            // Bookmarks and sections are read only after full success, and the bookmark list is
            // cleared first so that a second run does not duplicate entries.
            if (result == 0) {
                this.activity.licenseService = DatabaseManager.getInstance().getBookMarkDao();
                this.activity.bookmarks.clear();
                this.activity.bookmarks.addAll(this.activity.licenseService.getBookMarksWithPage(this.activity.bookId));
                PdfSectionEntity[] contents = this.activity.pdfiumCore.getSectionInfo(this.activity.fileHolder);
                if (contents != null) {
                    for (PdfSectionEntity section : contents) {
                        this.activity.catalogItems.add(null);
                    }
                }
            }
        }
        return Integer.valueOf(result);
    }

    @Override
    protected final void onPreExecute() {
        View view = this.activity.loadingView;
        if (view != null) {
            view.setVisibility(0);
        }
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        int savedIndex;
        if (result.intValue() == 0) {
            new HotAreaRenderer(this.activity.pdfView, this.activity.bookId);
            PDFReadActivity.updateProgress(this.activity);
            // In standard mode the start page comes from the saved pageIndex. When that is 0,
            // read_progress is treated as a percentage of totalPages, so "25.5" with 200 pages
            // gives (int)(0.255 * 200) = 51, and an unparsable value leaves the start page at 0.
            if (this.activity.isStandardMode()) {
                savedIndex = this.activity.getBookPrefs().getInt("pageIndex", 0);
                if (savedIndex == 0 && this.activity.book != null && !TextUtils.isEmpty(this.activity.book.read_progress)) {
                    try {
                        savedIndex = (int) (Float.parseFloat(this.activity.book.read_progress) / 100.0F * this.activity.totalPages);
                    } catch (Exception e) {
                        int initial = PDFReadActivity.initialValue;
                    }
                }
                PDFReadActivity.sendReadEvents(this.activity);
            } else {
                savedIndex = 0;
                try {
                    savedIndex = Integer.valueOf(this.activity.book.read_progress).intValue() - 1;
                    this.activity.pageText.setText((savedIndex + 1) + "/" + this.activity.totalPages);
                    this.activity.pageText.setVisibility(0);
                } catch (Exception e2) {
                    int initial = PDFReadActivity.initialValue;
                }
            }
            this.activity.pdfView.setReadMode(this.activity.readMode, this.activity.pdfMark);
            this.activity.pdfView.setStartPage(savedIndex);
            this.activity.pdfView.setPageLimit(this.activity.pageCount);
            this.activity.pdfView.loadDocument(this.activity.pdfiumCore, this.activity.fileHolder, this.pageCount, this.activity.savedIndex);
            // Preview mode shows the overlay and, after a 2000 ms timer, runs PdfReloadConsumer
            // with code 1.
            if ("PREVIEW_MODE".equals(this.activity.readMode)) {
                this.activity.overView.setVisibility(0);
                this.activity.overView.setOnTouchListener(new TouchDispatchListener(this, 3));
                Observable.timer(2000L, TimeUnit.MILLISECONDS).subscribe(new PdfReloadConsumer(this, 1));
            }
            if (this.activity.loadingView != null && !this.activity.isFinishing()) {
                this.activity.loadingView.hide();
            }
            return;
        }
        if (!(this.activity.loadingView == null || this.activity.isFinishing())) {
            this.activity.loadingView.hide();
        }
        // Any nonzero result closes the screen after the toast.
        ToastUtils.show("open pdf failed");
        this.activity.finish();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Cancelling only hides the loading view, and any fields doInBackground already set on the
        // activity are kept.
        if (this.activity.loadingView != null && !this.activity.isFinishing()) {
            this.activity.loadingView.hide();
        }
    }
}
