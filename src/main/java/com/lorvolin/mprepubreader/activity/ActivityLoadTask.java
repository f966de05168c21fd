/*
 * Runs the background load for four screens and applies the result on the UI thread, with the
 * integer mode choosing the branch in every callback. Modes 0 and 1 read download rows from the
 * settings DAO through loadList and render them with showList; mode 2 fetches the user's cached
 * notes list; mode 3 opens a PDF, returns a status code and then sets up the viewer or closes the
 * screen. Each step writes straight into the owning activity's fields. The usual AsyncTask order
 * applies: onPreExecute, doInBackground, then onPostExecute or onCancelled.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.view.View;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.download.FileSizeUtils;
import app.download2.DownloadManager;
import app.pdf.BookPurchaseManager;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.ToastUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.download.DownManager;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.pdf.entity.PdfSectionEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Async loading task for activity data. Uses int mode to select behavior.
 */
final class ActivityLoadTask extends AsyncTask
{

    /**
     * Set by the constructors: 0 download status, 1 my downloads, 2 notes, 3 PDF. Each callback
     * switches on it, and an unlisted value falls into that method's default branch. loadList and
     * showList treat the default as the download list, doInBackground and onPostExecute treat it
     * as the PDF, and onPreExecute and onCancelled do nothing beyond the superclass call.
     */
    public int mode;
    /**
     * Cast in each branch to the class its mode expects. The two-argument constructor with a
     * mismatched mode therefore fails with ClassCastException when that branch runs.
     */
    final Activity activity;

    /**
     * The typed constructors fix the mode from the activity class, so the casts made later in each
     * branch always match.
     */
    public ActivityLoadTask(MyDownLoadActivity activity)
    {
        this(activity, 1);
    }

    public ActivityLoadTask(MyNotesActivity activity)
    {
        this(activity, 2);
    }

    public ActivityLoadTask(FileDownLoadStatusActivity activity)
    {
        this(activity, 0);
    }

    public ActivityLoadTask(PDFReadActivity activity)
    {
        this(activity, 3);
    }

    public ActivityLoadTask(Activity activity, int mode)
    {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Runs on the background thread for modes 0 and 1 and returns the rows that showList renders.
     * Mode 0 returns the rows of one prefix, or null when the status activity's taskActive flag is
     * off. Any other mode returns one entity per distinct prefix, with its counters filled in.
     */
    protected final ArrayList loadList()
    {
        switch (mode)
        {
        default:
            MyDownLoadActivity mydownloadactivity = (MyDownLoadActivity)activity;
            // The database helper and DAO are created lazily and cached on the activity, so later
            // loads reuse them.
            if (mydownloadactivity.helper == null)
            {
                mydownloadactivity.helper = DatabaseManager.getInstance();
            }
            if (mydownloadactivity.downloadManager == null)
            {
                mydownloadactivity.downloadManager = mydownloadactivity.helper.getSettingsDao();
            }
            // One row per distinct prefix. When there are none, the list is returned at once and
            // the full table is not read.
            ArrayList arraylist = mydownloadactivity.downloadManager.getDistinctPrefixEntities();
            if(arraylist.size() <= 0) return arraylist;
            ArrayList arraylist1 = mydownloadactivity.downloadManager.getAllEntities();
            // For each prefix row, all stored rows with the same prefix are scanned. Example:
            // three rows with prefix A in states 2, 1 and 2, one of them being fetched, give
            // downSize 3 and downDone 2, and raise downIng by 1.
            for(int k = 0; k < arraylist.size(); k++)
            {
                DownLoadFileEntity queuedEntity = (DownLoadFileEntity)arraylist.get(k);
                String prefix = queuedEntity.prefix_code;
                int doneCount = 0;
                int sizeCount = 0;
                for(int j2 = 0; j2 < arraylist1.size(); j2++)
                {
                    DownLoadFileEntity storedEntity = (DownLoadFileEntity)arraylist1.get(j2);
                    String storedPrefix = storedEntity.prefix_code;
                    // A prefix row with an empty prefix_code skips every stored row, so its
                    // counters are left as they were.
                    if (TextUtils.isEmpty(prefix))
                    {
                        continue;
                    }
                    if (prefix.equals(storedPrefix))
                    {
                        // Counted as the start and finish notices count them, which then add to
                        // it: this work's files being fetched, not those still queued.
                        if (DownloadManager.getInstance().isDownloading(storedEntity.downLoadUrl)
                                || DownManager.getInstance().isDowning(storedEntity.downLoadUrl))
                        {
                            queuedEntity.downIng++;
                        }
                        // downDone and downSize are written only when a matching row is counted. A
                        // prefix with no row in state "2" therefore keeps its earlier downDone
                        // value.
                        if ("2".equals(storedEntity.fileDownLoadState))
                        {
                            doneCount++;
                            queuedEntity.downDone = doneCount;
                        }
                        sizeCount++;
                        queuedEntity.downSize = sizeCount;
                    }
                }

            }

            return arraylist;

        case 0: // '\0'
            FileDownLoadStatusActivity filedownloadstatusactivity = (FileDownLoadStatusActivity)activity;
            // Stays null unless taskActive is set, and showList treats null like an empty result.
            ArrayList arraylist2 = null;
            if (filedownloadstatusactivity.taskActive)
            {
                if (filedownloadstatusactivity.fileStatusHelper == null)
                {
                    filedownloadstatusactivity.fileStatusHelper = DatabaseManager.getInstance();
                }
                if (filedownloadstatusactivity.downLoadFileManager == null)
                {
                    filedownloadstatusactivity.downLoadFileManager = filedownloadstatusactivity.fileStatusHelper.getSettingsDao();
                }
                // The per-user book directory is built as epubDir, then the user id, then a
                // separator, and it is prepared when it is not a directory yet.
                String s = AppEnvironment.epubDir;
                int l = MPREpubReader.appState;
                AppPrefs.getInstance().getClass();
                String userEpubDir = (new StringBuilder()).append(s).append(AppPrefs.getUserId()).append(File.separator).toString();
                if (!FileUtils.isDirectory(userEpubDir))
                {
                    FileUtils.ensureParentDir(userEpubDir);
                }
                // These are the rows for this activity's prefixCode; the loop below refreshes them
                // before they are shown.
                ArrayList arraylist3 = filedownloadstatusactivity.downLoadFileManager.getEntitiesByPrefix(filedownloadstatusactivity.prefixCode);
                arraylist2 = arraylist3;
                if (arraylist3 != null && arraylist3.size() > 0)
                {
                    boolean stateReset = false;
                    for (int j1 = 0; j1 < arraylist3.size(); j1++)
                    {
                        DownLoadFileEntity downloadfileentity3 = (DownLoadFileEntity)arraylist3.get(j1);
                        boolean flag5 = DownloadManager.getInstance().isDownloading(downloadfileentity3.downLoadUrl);
                        boolean flag6 = DownManager.getInstance().isDowning(downloadfileentity3.downLoadUrl);
                        // Rows being fetched by either download manager are skipped entirely:
                        // neither their state nor their loadSize is touched.
                        if (flag5 || flag6)
                        {
                            continue;
                        }
                        // A row that is not running and not in state "2" is reset to "0". stateReset
                        // records that at least one row changed.
                        if (!"2".equals(downloadfileentity3.fileDownLoadState))
                        {
                            downloadfileentity3.fileDownLoadState = "0";
                            if (!stateReset)
                            {
                                stateReset = true;
                            }
                        }
                        // loadSize is refreshed from the file on disk for every idle row,
                        // including finished ones. An empty path, or a path that is not an
                        // existing regular file, leaves it unchanged.
                        if (!TextUtils.isEmpty(downloadfileentity3.fileSavePath))
                        {
                            File file = new File(downloadfileentity3.fileSavePath);
                            if (file.exists() && file.isFile())
                            {
                                FileSizeUtils filesizeutils = FileSizeUtils.getInstance();
                                String s3 = downloadfileentity3.fileSavePath;
                                filesizeutils.getClass();
                                downloadfileentity3.loadSize = FileSizeUtils.getFileLength(s3);
                            }
                        }
                    }

                    // Only a reset causes a write back through updateStates, and the same list is
                    // returned either way. The caller therefore sees refreshed loadSize values
                    // even when nothing is saved. Example: one idle row in state "1" becomes "0",
                    // and the whole list is passed to updateStates.
                    if (stateReset)
                    {
                        filedownloadstatusactivity.downLoadFileManager.updateStates(arraylist3);
                        return arraylist3;
                    }
                }
            }
            return arraylist2;
        }
    }

    /**
     * Applies a loaded list on the UI thread. Mode 0 renders the download status screen and any
     * other mode renders the my-downloads list; null and empty lists both show the default
     * no-downloads view.
     */
    protected final void showList(List list)
    {
        switch (mode)
        {
        case 0: // '\0'
            super.onPostExecute(list);
            FileDownLoadStatusActivity filedownloadstatusactivity1 = (FileDownLoadStatusActivity)activity;
            filedownloadstatusactivity1.loadingView.setVisibility(View.GONE);
            filedownloadstatusactivity1.downloadAllButton.setEnabled(true);
            filedownloadstatusactivity1.stopAllButton.setEnabled(true);
            if (list == null || list.size() <= 0)
            {
                filedownloadstatusactivity1.previousVersionImage.setVisibility(View.GONE);
                filedownloadstatusactivity1.nextVersionImage.setVisibility(View.GONE);
                filedownloadstatusactivity1.defaultView.setMessage(filedownloadstatusactivity1.getResources().getString(R.string.no_download_messages), filedownloadstatusactivity1.getResources().getString(R.string.download_messages));
                filedownloadstatusactivity1.defaultView.setImage(R.drawable.icon_note);
                filedownloadstatusactivity1.defaultView.setVisibility(View.VISIBLE);
                return;
            }
            filedownloadstatusactivity1.defaultView.setVisibility(View.GONE);
            filedownloadstatusactivity1.loadingView.setVisibility(View.GONE);
            filedownloadstatusactivity1.versionLayout.setVisibility(View.VISIBLE);
            // Splits the list into runs of consecutive rows with equal version, so rows of one
            // version must arrive next to each other; a version that reappears later forms a
            // second group. A group closes when the version changes or at the last row. If it
            // matches currentVersion, versionIndex is set to the index the group is about to take
            // and the group is copied into currentEntities. Example: versions v1, v1, v2 with
            // currentVersion v2 give two groups and versionIndex 1.
            filedownloadstatusactivity1.versionGroups.clear();
            int i = 0;
            ArrayList arraylist = null;
            while(i < list.size()) {
                // The first row opens the first group. With a one-row list it is also the last
                // row, so the same pass closes that group.
                if(i == 0)
                {
                    DownLoadFileEntity downloadfileentity = (DownLoadFileEntity)list.get(i);
                    arraylist = new ArrayList();
                    arraylist.add(downloadfileentity);
                }
                else
                if(!((DownLoadFileEntity)list.get(i)).version.equals(((DownLoadFileEntity)list.get(i - 1)).version))
                {
                    if(filedownloadstatusactivity1.currentVersion.equals(((DownLoadFileEntity)list.get(i - 1)).version))
                    {
                        filedownloadstatusactivity1.versionNameText.setText(((DownLoadFileEntity)list.get(i - 1)).versionName);
                        filedownloadstatusactivity1.versionIndex = filedownloadstatusactivity1.versionGroups.size();
                        filedownloadstatusactivity1.currentEntities.clear();
                        filedownloadstatusactivity1.currentEntities.addAll(arraylist);
                    }
                    filedownloadstatusactivity1.versionGroups.add(arraylist);
                    DownLoadFileEntity downloadfileentity1 = (DownLoadFileEntity)list.get(i);
                    arraylist = new ArrayList();
                    arraylist.add(downloadfileentity1);
                } else
                {
                    DownLoadFileEntity downloadfileentity2 = (DownLoadFileEntity)list.get(i);
                    arraylist.add(downloadfileentity2);
                }

                if(i == list.size() - 1)
                {
                    if(filedownloadstatusactivity1.currentVersion.equals(((DownLoadFileEntity)list.get(i)).version))
                    {
                        filedownloadstatusactivity1.versionNameText.setText(((DownLoadFileEntity)list.get(i)).versionName);
                        filedownloadstatusactivity1.versionIndex = filedownloadstatusactivity1.versionGroups.size();
                        filedownloadstatusactivity1.currentEntities.clear();
                        filedownloadstatusactivity1.currentEntities.addAll(arraylist);
                    }
                    filedownloadstatusactivity1.versionGroups.add(arraylist);
                }
                i++;
            }
            // versionIndex is assigned only when some group matches currentVersion; otherwise its
            // earlier value drives the arrows. Index 0 disables previous, and next is clickable
            // while the index is below the last group. In the v1, v1, v2 example, previous is
            // clickable and next is not.
            if(filedownloadstatusactivity1.versionIndex == 0)
            {
                filedownloadstatusactivity1.previousVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.previous_version_icon, 0, 0);
                filedownloadstatusactivity1.previousVersionImage.setClickable(false);
            } else
            {
                filedownloadstatusactivity1.previousVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.previous_clickable_icon, 0, 0);
                filedownloadstatusactivity1.previousVersionImage.setClickable(true);
            }
            if(filedownloadstatusactivity1.versionIndex < -1 + filedownloadstatusactivity1.versionGroups.size())
            {
                filedownloadstatusactivity1.nextVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.next_clickable_icon, 0, 0);
                filedownloadstatusactivity1.nextVersionImage.setClickable(true);
            } else
            {
                filedownloadstatusactivity1.nextVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.next_version_icon, 0, 0);
                filedownloadstatusactivity1.nextVersionImage.setClickable(false);
            }
            // With a single group, or with fromSource 2, both arrows are hidden whatever state was
            // set above.
            if(filedownloadstatusactivity1.versionGroups.size() == 1 || filedownloadstatusactivity1.fromSource == 2)
            {
                filedownloadstatusactivity1.previousVersionImage.setVisibility(View.GONE);
                filedownloadstatusactivity1.nextVersionImage.setVisibility(View.GONE);
            }
            if(filedownloadstatusactivity1.downLoadAdapter != null)
            {
                filedownloadstatusactivity1.downLoadAdapter.notifyDataSetChanged();
            }
            return;

        default:
            super.onPostExecute(list);
            MyDownLoadActivity mydownloadactivity1 = (MyDownLoadActivity)activity;
            mydownloadactivity1.loadingView.setVisibility(View.GONE);
            mydownloadactivity1.defaultView.setVisibility(View.GONE);
            mydownloadactivity1.downloadAllButton.setEnabled(true);
            mydownloadactivity1.stopAllButton.setEnabled(true);
            // downList is refilled in place rather than replaced, so anything holding that list
            // object sees the new rows. Empty or null results clear it and show the default view.
            if(list != null && list.size() > 0)
            {
                mydownloadactivity1.downloadList.clear();
                mydownloadactivity1.downloadList.addAll(list);
                if(mydownloadactivity1.adapter != null)
                {
                    mydownloadactivity1.adapter.notifyDataSetChanged();
                }
                return;
            }
            mydownloadactivity1.downloadList.clear();
            if(mydownloadactivity1.adapter != null)
            {
                mydownloadactivity1.adapter.notifyDataSetChanged();
            }
            mydownloadactivity1.defaultView.setMessage(mydownloadactivity1.getResources().getString(R.string.no_download_messages), mydownloadactivity1.getResources().getString(R.string.download_messages));
            mydownloadactivity1.defaultView.setImage(R.drawable.icon_note);
            mydownloadactivity1.defaultView.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Background step. Modes 0 and 1 delegate to loadList, and mode 2 looks up the cached notes
     * list under "key_my_notes" followed by the user id. Any other mode opens the PDF and returns
     * an Integer status: 0 opened, -1 empty bookPath, -2 missing file, -3 a failure while opening.
     */
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        switch (mode)
        {
        case 0: // '\0'
            return loadList();

        case 1: // '\001'
            return loadList();

        case 2: // '\002'
            MyNotesActivity mynotesactivity = (MyNotesActivity)activity;
            int i = MyNotesActivity.defaultFlag;
            AppPrefs.getInstance().getClass();
            String s = AppPrefs.getUserId();
            return CachedModel.find(MPREpubReader.getInstance().getModelCache(), "key_my_notes".concat(s), CachedList.class);

        default:
            PDFReadActivity pdfreadactivity1 = (PDFReadActivity)activity;
            pdfreadactivity1.historyDao = DatabaseManager.getInstance().getBookDao();
            int l;
            // l holds the status code, and the File is built only when the path is non-empty.
            if (TextUtils.isEmpty(pdfreadactivity1.bookPath))
            {
                l = -1;
            } else
            {
                l = 0;
            }
            File file = l == 0 ? new File(pdfreadactivity1.bookPath) : null;
            if (file == null)
            {
                l = -1;
            } else
            if (!file.exists())
            {
                l = -2;
            } else
            {
                try
                {
                    // The stream is kept in an activity field and not closed here, because closing
                    // it would also close the descriptor passed to openDocument.
                    pdfreadactivity1.inputStream = new FileInputStream(file);
                    pdfreadactivity1.fileHolder = pdfreadactivity1.pdfiumCore.openDocument(pdfreadactivity1.inputStream.getFD());
                    // The values read here are stored on the activity for onPostExecute to use.
                    // pageCount copies totalPages once the license has loaded, and an exception at
                    // any of these steps gives status -3.
                    pdfreadactivity1.totalPages = pdfreadactivity1.pdfiumCore.getPageCount(pdfreadactivity1.fileHolder);
                    pdfreadactivity1.pdfiumCore.loadPage(pdfreadactivity1.fileHolder, 0);
                    pdfreadactivity1.spareCount = pdfreadactivity1.pdfiumCore.getPageCount(pdfreadactivity1.fileHolder);
                    pdfreadactivity1.savedIndex = pdfreadactivity1.pdfiumCore.getPageWidth(pdfreadactivity1.fileHolder);
                    BookPurchaseManager.getInstance().loadLicense(pdfreadactivity1.bookId);
                    pdfreadactivity1.pageCount = pdfreadactivity1.totalPages;
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    l = -3;
                }
            }
            // Bookmarks are read only after a successful open, and the existing bookmarks list is
            // refilled in place.
            if (l == 0)
            {
                pdfreadactivity1.licenseService = DatabaseManager.getInstance().getBookMarkDao();
                pdfreadactivity1.bookmarks.clear();
                pdfreadactivity1.bookmarks.addAll(pdfreadactivity1.licenseService.getBookMarksWithPage(pdfreadactivity1.bookId));
                PdfSectionEntity apdfsectionentity[] = pdfreadactivity1.pdfiumCore.getSectionInfo(pdfreadactivity1.fileHolder);
                if (apdfsectionentity != null)
                {
                    for (int k = 0; k < apdfsectionentity.length; k++)
                    {
                        pdfreadactivity1.catalogItems.add(null);
                    }

                }
            }
            return Integer.valueOf(l);
        }
    }

    @Override
    protected final void onCancelled()
    {
        // Only mode 3 does more than the superclass call: it hides the PDF loading view shown in
        // onPreExecute, unless the activity is already finishing.
        switch (mode)
        {
        default:
            super.onCancelled();
            return;

        case 3: // '\003'
            super.onCancelled();
            break;
        }
        PDFReadActivity pdfreadactivity = (PDFReadActivity)activity;
        if (pdfreadactivity.loadingView != null && !pdfreadactivity.isFinishing())
        {
            pdfreadactivity.loadingView.hide();
            return;
        }
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // UI-thread step for the doInBackground result. Modes 0 and 1 go to showList.
        switch (mode)
        {
        case 0: // '\0'
            showList((List)obj);
            return;

        case 1: // '\001'
            showList((List)obj);
            return;

        case 2: // '\002'
            obj = (CachedList)obj;
            // A null or empty notes list sets forceRefresh, while a non-empty one replaces
            // notesList and clears the flag. The loading view is hidden in both cases.
            if(obj != null && ((CachedList) (obj)).size() > 0)
            {
                MyNotesActivity mynotesactivity1 = (MyNotesActivity)activity;
                mynotesactivity1.notesList.clear();
                mynotesactivity1.notesList.addAll(((CachedList) (obj)).getList());
                mynotesactivity1.forceRefresh = false;
                if(mynotesactivity1.notesAdapter != null)
                {
                    mynotesactivity1.notesAdapter.notifyDataSetChanged();
                }
                if(mynotesactivity1.defaultView.getVisibility() == View.VISIBLE)
                {
                    mynotesactivity1.defaultView.setVisibility(View.GONE);
                }
            } else
            {
                MyNotesActivity mynotesactivity = (MyNotesActivity)activity;
                mynotesactivity.forceRefresh = true;
            }
            MyNotesActivity mynotesactivity2 = (MyNotesActivity)activity;
            if(mynotesactivity2.loadingView.getVisibility() == View.VISIBLE)
            {
                mynotesactivity2.loadingView.setVisibility(View.GONE);
            }
            super.onPostExecute(obj);
            return;

        default:
            // The default branch handles the PDF status. Any non-zero status hides the loading
            // view, shows a toast and finishes the activity.
            Integer integer = (Integer)obj;
            super.onPostExecute(integer);
            if (integer.intValue() == 0)
            {
                PDFReadActivity pdfreadactivity1 = (PDFReadActivity)activity;
                PDFReadActivity.updateProgress(pdfreadactivity1);
                if (pdfreadactivity1.isStandardMode())
                {
                    // A saved pageIndex of 0 counts as unset, and read_progress is then taken as a
                    // percentage of totalPages. For example, "25" with 200 pages gives start page
                    // 50. If parsing fails, the start page stays 0.
                    int i = pdfreadactivity1.getBookPrefs().getInt("pageIndex", 0);
                    if (i == 0 && pdfreadactivity1.book != null && !TextUtils.isEmpty(pdfreadactivity1.book.read_progress))
                    {
                        try
                        {
                            i = (int)((Float.parseFloat(pdfreadactivity1.book.read_progress) / 100F) * (float)pdfreadactivity1.totalPages);
                        }
                        catch (Exception exception)
                        {
                            int j = PDFReadActivity.initialValue;
                        }
                    }
                    pdfreadactivity1.pdfView.setStartPage(i);
                    pdfreadactivity1.pdfView.setVertical(true);
                    pdfreadactivity1.pdfView.setPageLimit(pdfreadactivity1.pageCount);
                    pdfreadactivity1.pdfView.loadDocument(pdfreadactivity1.pdfiumCore, pdfreadactivity1.fileHolder, pdfreadactivity1.spareCount, pdfreadactivity1.savedIndex);
                } else
                {
                    try
                    {
                        // Outside standard mode, read_progress is read as a whole page number and
                        // shown over the total, so "12" with 200 pages shows "12/200". A value
                        // that is not an integer leaves pageText as it was.
                        int l = Integer.valueOf(pdfreadactivity1.book.read_progress).intValue() - 1;
                        pdfreadactivity1.pageText.setText((new StringBuilder()).append(l + 1).append("/").append(pdfreadactivity1.totalPages).toString());
                        pdfreadactivity1.pageText.setVisibility(View.VISIBLE);
                    }
                    catch (Exception exception1)
                    {
                        int j = PDFReadActivity.initialValue;
                    }
                }
                if (pdfreadactivity1.loadingView != null && !pdfreadactivity1.isFinishing())
                {
                    pdfreadactivity1.loadingView.hide();
                }
            } else
            {
                PDFReadActivity pdfreadactivity = (PDFReadActivity)activity;
                if (pdfreadactivity.loadingView != null && !pdfreadactivity.isFinishing())
                {
                    pdfreadactivity.loadingView.hide();
                }
                ToastUtils.show("open pdf failed");
                pdfreadactivity.finish();
            }
            return;
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // Only mode 3 shows anything before the background step: the PDF loading view, which is
        // hidden later in onPostExecute or onCancelled.
        switch (mode)
        {
        default:
            super.onPreExecute();
            return;

        case 3: // '\003'
            PDFReadActivity pdfreadactivity = (PDFReadActivity)activity;
            if (pdfreadactivity.loadingView != null)
            {
                pdfreadactivity.loadingView.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
            return;
        }
    }
}
