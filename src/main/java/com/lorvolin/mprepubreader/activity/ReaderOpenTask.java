/*
 * Opens a book in the reader screen as an AsyncTask. onPreExecute sets the title and shows a
 * loading dialog, and doInBackground records the book path, starts a fresh read history and builds
 * the render controller once. onPostExecute opens the renderer. On failure it reports the error
 * and finishes the activity; on success it restores the reading position, wires the pager, caches
 * a cover image, remembers the book's folder and adds the drawer menu. In note mode the
 * application's syncing flag is cleared before opening and set again only after a successful open.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.audio.FileUtils;
import app.bookshelf.ReaderDrawerFragment;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import reader.popup.LicenseManager;
import reader.popup.ReaderMenuController;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.widgets.nomal.FirstNightModeTipDialog;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class ReaderOpenTask extends AsyncTask
{

    final ReaderActivity readerActivity;

    ReaderOpenTask(ReaderActivity readeractivity)
    {
        super();
        readerActivity = readeractivity;
    }

    /**
     * Runs off the UI thread. An existing render controller is reused; otherwise one is created
     * and sized from the screen's width, height and density.
     */
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // bookPath is static on ReaderActivity, so it is shared across reader instances.
        // onPostExecute reads it back for the failure message and for the book folder.
        ReaderActivity.bookPath = readerActivity.book.localBookPath;
        readerActivity.readHistory = new ReadHistoryEntity();
        if (readerActivity.renderController == null)
        {
            readerActivity.renderController = new RenderController(readerActivity, readerActivity.controlEventListener, readerActivity.displayMetrics.widthPixels, readerActivity.displayMetrics.heightPixels, readerActivity.displayMetrics.density);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        ReaderActivity readeractivity = readerActivity;
        ReaderMenuController readermenucontroller = readeractivity.readerPresenter;
        String s = readeractivity.book.bookId;
        boolean flag = readeractivity.isLocal;
        readermenucontroller.initReaderSettings();
        int width = readeractivity.displayMetrics.widthPixels;
        int height = readeractivity.displayMetrics.heightPixels;
        FileOutputStream fileoutputstream = null;
        boolean opened = ReaderActivity.openRenderer(readeractivity, width, height, null);
        readeractivity.recordHistory = opened;
        // On failure the message depends on whether any book path was set at all. syncing is then
        // cleared and the screen closes.
        if (!opened)
        {
            if (readeractivity.loadingTask != null)
            {
                readeractivity.loadingTask.dismiss();
            }
            if (TextUtils.isEmpty(ReaderActivity.bookPath))
            {
                readeractivity.showToast(readeractivity.getString(R.string.reader_open_book_empty));
            } else
            {
                readeractivity.showToast(readeractivity.getString(R.string.reader_open_book_failed));
            }
            MPREpubReader.getInstance().syncing = false;
            readeractivity.finish();
        } else
        {
            LicenseManager.getInstance().loadLicense(readeractivity.book, readeractivity.isLocal);
            readeractivity.readerPresenter.restoreReadPosition(readeractivity.book.last_read_cfi, true, readeractivity.canRecordProgress);
            if (readeractivity.loadingTask != null)
            {
                readeractivity.loadingTask.dismiss();
            }
            // Without progress recording, pulling is turned off in both directions and a back
            // button is shown instead of the pull layout driving the renderer.
            if (readeractivity.canRecordProgress)
            {
                readeractivity.pullLayout.setRenderController(readeractivity.renderController);
                readeractivity.pagerSlide.setOnTouchListener(new TouchDispatchListener(this, 6));
            } else
            {
                readeractivity.pullLayout.setPullDownEnabled(false);
                readeractivity.pullLayout.setPullUpEnabled(false);
                readeractivity.backButton.setVisibility(View.VISIBLE);
                readeractivity.renderController.drawNoteSourceHight(readeractivity.book);
            }
            // The cover is cached as coverDir, then bookId, then ".jpg". An existing file is
            // reused as is, so a cover is decoded only while no cached file exists.
            File file = new File(android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(new StringBuilder().append(AppEnvironment.coverDir), readeractivity.book.bookId, ".jpg"));
            String bookDir = "";
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
                byte abyte0[] = UserEventHandler.getCoverImageData();
                Bitmap bitmap;
                if (abyte0 != null && abyte0.length > 0)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Covers over 102400 bytes are decoded with inSampleSize 2, which halves width
                    // and height; for example, a 1200x1600 cover becomes 600x800. RGB_565 stores
                    // two bytes per pixel.
                    if (abyte0.length > 102400)
                    {
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length, options);
                    } else
                    {
                        bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length, options);
                    }
                } else
                {
                    bitmap = null;
                }
                if (bitmap != null)
                {
                    String coverPath = file.getAbsolutePath();
                    Bitmap.CompressFormat compressformat = Bitmap.CompressFormat.JPEG;
                    try
                    {
                        if (!FileUtils.isFile(coverPath))
                        {
                            File coverFile = new File(coverPath);
                            File coverDir = coverFile.getParentFile();
                            if (coverDir != null && !coverDir.exists())
                            {
                                coverDir.mkdirs();
                            }
                            coverFile.createNewFile();
                        }
                        fileoutputstream = new FileOutputStream(coverPath);
                    }
                    catch (IOException ioexception1)
                    {
                        ioexception1.printStackTrace();
                    }
                    // If the file could not be opened for writing, or no cover was decoded, the
                    // empty file created above is deleted and bookImage is set to an empty string.
                    // This leaves no zero-length cover behind.
                    if (fileoutputstream != null)
                    {
                        try
                        {
                            // The cover is written as JPEG at quality 95, and the stream is closed
                            // in finally even if compress throws.
                            bitmap.compress(compressformat, 95, fileoutputstream);
                        }
                        finally
                        {
                            try
                            {
                                fileoutputstream.close();
                            }
                            catch (IOException ioexception2)
                            {
                                ioexception2.printStackTrace();
                            }
                        }
                        readeractivity.readHistory.bookImage = file.getAbsolutePath();
                    } else
                    {
                        file.delete();
                        readeractivity.readHistory.bookImage = "";
                    }
                } else
                {
                    file.delete();
                    readeractivity.readHistory.bookImage = "";
                }
            } else
            {
                readeractivity.readHistory.bookImage = file.getAbsolutePath();
            }
            // The book's folder is saved under "book_path" only when the path contains the book
            // name. For example, "/sdcard/books/Title.epub" stores "/sdcard/books".
            if (readeractivity.book != null && !TextUtils.isEmpty(ReaderActivity.bookPath) && ReaderActivity.bookPath.contains(readeractivity.book.bookName))
            {
                String path = ReaderActivity.bookPath;
                if (!TextUtils.isEmpty(path))
                {
                    bookDir = path.substring(0, path.lastIndexOf("/"));
                }
                if (!TextUtils.isEmpty(bookDir))
                {
                    readeractivity.getApplication();
                    AppPrefs.getInstance().getClass();
                    AppPrefs.getEditor().putString("book_path", bookDir).commit();
                }
            }
            // Setting syncing here, after a successful open, pairs with onPreExecute clearing it
            // for note mode.
            if (readeractivity.isNoteMode)
            {
                MPREpubReader.getInstance().syncing = true;
            }
            Activity activity = (Activity)ReaderActivity.activityRef.get();
            // The drawer fragment is added once, and only while the referenced activity is alive
            // and not finishing. commitAllowingStateLoss avoids the IllegalStateException a plain
            // commit throws after the activity state has been saved.
            if (readeractivity.menuFragment == null && activity != null && !activity.isFinishing())
            {
                readeractivity.menuFragment = new ReaderDrawerFragment();
                FragmentTransaction fragmenttransaction = readeractivity.getSupportFragmentManager().beginTransaction();
                fragmenttransaction.add(R.id.drawer, readeractivity.menuFragment);
                fragmenttransaction.commitAllowingStateLoss();
            }
            AppPrefs.getInstance().getClass();
            // The night-mode tip appears only when nightModeChanged is set and the "firstnotice"
            // preference is still 0. startLoadingThread runs only when auto night mode is on.
            if (AppPrefs.isAutoNightMode())
            {
                if (readeractivity.nightModeChanged)
                {
                    Dialog dialog = new FirstNightModeTipDialog(readeractivity);
                    SharedPreferences sharedpreferences = readeractivity.getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
                    int j1;
                    if (sharedpreferences != null)
                    {
                        j1 = sharedpreferences.getInt("firstnotice", 0);
                    } else
                    {
                        j1 = 0;
                    }
                    if (j1 == 0)
                    {
                        dialog.show();
                        readeractivity.markFirstNotice();
                    }
                }
                ReaderActivity.startLoadingThread(readeractivity);
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        BookEntity bookentity = readerActivity.book;
        if (bookentity != null)
        {
            readerActivity.readerPresenter.setTitle(bookentity.bookName);
        }
        // An existing dialog is reused and not shown again. A new one cannot be cancelled by the
        // user, so it stays until onPostExecute dismisses it on either outcome.
        if (readerActivity.loadingTask == null)
        {
            readerActivity.loadingTask = new LoadingDialog2(readerActivity, readerActivity.getString(R.string.reader_opening_book));
            readerActivity.loadingTask.setCancelable(false);
            readerActivity.loadingTask.show();
            readerActivity.loadingTask.setLoadingBackground(readerActivity.backgroundRes);
        }
        if (readerActivity.isNoteMode && MPREpubReader.getInstance().syncing)
        {
            MPREpubReader.getInstance().syncing = false;
        }
    }
}
