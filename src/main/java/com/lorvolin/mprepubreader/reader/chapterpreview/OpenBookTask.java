/*
 * Opens a downloaded EPUB for the chapter preview and hands the result to the reader UI.
 * onPreExecute shows the opening and loading dialogs. doInBackground unpacks the archive next to
 * the downloaded file, builds the book key from the license and creates the presenter's
 * RenderController if it is missing. onPostExecute then opens the book, restores the last reading
 * position and highlights the saved range. All state lives on the shared ReaderPreviewPresenter,
 * including its static book file and directory paths.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.os.AsyncTask;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;

import app.audio.StringUtils2;
import app.audio.FileUtils;

import java.io.IOException;

/**
 * 解析epub文件
 */
final  class OpenBookTask extends AsyncTask<String, Integer, byte[]>{
    final ReaderPreviewPresenter presenter;
    OpenBookTask(ReaderPreviewPresenter presenter){
        this.presenter = presenter;
    }
    @Override
    protected byte[] doInBackground(String... params){
        byte[] buffer = null;
        // Without a license there is no local path or key, so the returned buffer stays null.
        if (presenter.license != null) {
            try {
                // The path goes into a static field, so every presenter instance sees the path of
                // the most recent book.
                ReaderPreviewPresenter.bookFilePath = presenter.license.localSavePath;
                // The archive is unpacked into the static bookDirPath only when
                // ensureBookDirectory returns true.
                if (ReaderPreviewPresenter.ensureBookDirectory(presenter, ReaderPreviewPresenter.bookFilePath)) {
                    FileUtils.unzipFile(ReaderPreviewPresenter.bookDirPath, new java.io.File(ReaderPreviewPresenter.bookFilePath));

                }
                // 解密书籍密钥
                buffer = ReaderPreviewPresenter.buildDecryptKey(presenter);
            } catch (IOException e) {
                // An IOException from unpacking or building the key is only logged; buffer stays
                // null and onPostExecute still tries to open the book with it.
                e.printStackTrace();
            }
        }

        // The renderer is sized from the display metrics and created only once; an existing
        // controller is reused.
        if (null == presenter.renderController) {
            // 渲染引擎
            presenter.renderController = new RenderController(
                    presenter.getActivity(), presenter.controlListener,
                    presenter.displayMetrics.widthPixels,
                    presenter.displayMetrics.heightPixels,
                    presenter.displayMetrics.density);
        }

        return buffer;
    }

    @Override
    protected void onPostExecute(byte[] buffer){
        long start_time_openbook_6 = System.currentTimeMillis();
        presenter.applyReaderSettings();

        boolean res = ReaderPreviewPresenter.openBook(presenter, presenter.displayMetrics.widthPixels,
                presenter.displayMetrics.heightPixels, buffer);

        // A failed open dismisses the dialog, shows the failure toast and exits the host, so no
        // position restore or highlight happens.
        if (!res) {
            ((ReaderPreviewActivity)presenter.getHost()).dismissOpeningDialog();

            ((ReaderPreviewActivity)presenter.getHost()).
                    showToast(presenter.getActivity().getString(R.string.reader_open_book_failed));
            presenter.getHost().exit();

            return;
        }
        // The stored last_read_cfi is parsed first; restorePosition receives the parsed form.
        String cfi = StringUtils2.parseCfi(presenter.bookEntity.last_read_cfi);
        ReaderPreviewPresenter.restorePosition(presenter, cfi);
        long end_time_openbook_6 = System.currentTimeMillis();

        ((ReaderPreviewActivity)presenter.getHost()).dismissOpeningDialog();

        ((ReaderPreviewActivity)presenter.getHost()).enterReadMode();
        BookEntity bookEntity = presenter.bookEntity;
        String cfi_start = bookEntity.last_read_cfi;
        String cfi_end = bookEntity.last_read_cfi_end;
        // The saved start and end CFIs are both parsed and turned into one range, which is drawn
        // as a highlight after read mode is entered.
        presenter.renderController.drawNoteSourceHight(UserEventHandler.getRangeLocateByCFI(StringUtils2.parseCfi(cfi_start),
                StringUtils2.parseCfi(cfi_end), ""));

        long openbook_time_record_6 = end_time_openbook_6 - start_time_openbook_6;

    }

    /**
     * Runs on the UI thread before doInBackground, so the dialogs are visible while unpacking and
     * key work run.
     */
    @Override
    protected void onPreExecute(){
        ((ReaderPreviewActivity)presenter.getHost()).showOpeningDialog();

        ((ReaderPreviewActivity)presenter.getHost()).showLoadingDialog();
        ((ReaderPreviewActivity)presenter.getHost()).
                updateProgress(presenter.backgroundRes);
    }
}
