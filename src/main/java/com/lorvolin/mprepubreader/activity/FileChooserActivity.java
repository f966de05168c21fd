/*
 * Lets the user browse folders and pick EPUB and PDF files to import as reading records. onCreate
 * loads saved history and then calls loadDirectory on the saved book folder or, if none is saved,
 * on the cache base path. loadDirectory rebuilds fileList, pre-marks files already in history,
 * sorts the list and decides whether select-all can be used; the adapter is built afterwards on
 * that same list. Selection counts come back through updateCountText, which keeps allSelected and
 * the select-all label in step. importSelectedBooks starts a background runnable only when
 * something is selected, and the back key walks up folders until rootPath.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.FileChooserAdapter;
import com.lorvolin.mprepubreader.adapter.FileInfo;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import pinyin.PinyinComparator;
import pinyin.PinyinConverter;
import app.audio.Base642;
import app.audio.StringUtils2;
import viewutil.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可以浏览SD卡上的PDF或EPUB 支持多文件导入 Activity
 *
 */
public class FileChooserActivity extends BaseActivity
{

    /**
     * 根路径地址
     */
    private String rootPath;

    /**
     * 返回键所在布局
     */
    private View backFolderView;

    /**
     * 遍历后的文件列表
     */
    private ArrayList fileList;

    /**
     * 文件列表适配器
     */
    FileChooserAdapter adapter;

    /**
     * 文件列表
     */
    private ListView fileListView;

    /**
     * 记录当前所处的目录路径
     */
    String currentPath;

    /**
     * 点击导入后书的数量
     */
    private TextView countText;

    /**
     * Label that flips between select-all and select-none; loadDirectory also enables it or greys
     * it out, depending on whether the folder has books to import.
     */
    private TextView selectAllText;

    /**
     * 关于文件排序
     */
    private PinyinComparator fileComparator;

    private PinyinConverter sortHelper;

    /**
     * Records loaded once in onCreate from getNetworkBooks; loadDirectory marks a listed file as
     * selected when its absolute path equals a record's book_local_path.
     */
    private ArrayList historyEntities;

    private TextView pathText;

    /**
     * 上一次浏览过的目录路径
     */
    private String lastBookPath = "";

    /**
     * True only when the current folder holds at least one EPUB or PDF and not every one of them
     * already matched a history record.
     */
    private boolean hasReadableBooks = false;

    /**
     * 是否全选
     */
    public boolean allSelected = false;

    View progressView;

    /**
     * Position loadDirectory scrolls to after a reload; -1 skips the scroll.
     */
    int scrollPosition = -1;

    FootprintDao historyManager;

    /**
     * Receives the entities that addHistoryEntities builds from the chosen files.
     */
    List historyToAdd;

    private Toast toast;

    /**
     * Starts at -1 and is raised once per entry matching a history record, so it holds the match
     * count minus one; 3 matches leave it at 2.
     */
    private int historyMatchIndex = -1;

    /**
     * Uses the same -1 based scheme for EPUB and PDF files, so the two counters compare directly:
     * 3 books, all in history, give 2 == 2.
     */
    private int bookCount = -1;

    /**
     * Books in the folder that are not already in history; updateCountText compares the selection
     * count against it.
     */
    private int newBookCount = 0;

    /**
     * 把选中的文件转换为阅读记录并加入待导入列表
     */
    static void addHistoryEntities(FileChooserActivity activity, ArrayList list)
    {
        // Each chosen file with a non-empty path becomes a record stamped with the current time as
        // updateTime; empty paths are skipped without notice.
        for (int i = 0; i < list.size(); i++)
        {
            FileInfo fileInfo = (FileInfo) list.get(i);
            String path = fileInfo.getPath();
            if (!TextUtils.isEmpty(path))
            {
                ReadHistoryEntity entity = new ReadHistoryEntity();
                entity.bookName = DisplayUtils.getFileName(path);
                entity.book_local_path = path;
                // bookId is the Base64 of the path bytes with every '/' removed.
                // createHistoryEntity derives it the same way, so a file imported here is found
                // again by findByBookId.
                entity.bookId = Base642.encode(path.getBytes()).replace("/", "");
                entity.isLocal = "0";
                entity.bookType = fileInfo.getExtension();
                entity.updateTime = System.currentTimeMillis();
                activity.historyToAdd.add(entity);
            }
        }
    }

    /**
     * 按本地路径查找阅读记录, 没有则新建
     */
    static ReadHistoryEntity createHistoryEntity(FileChooserActivity activity, String localBookPath, String bookType)
    {
        ReadHistoryEntity entity;
        // An empty path shows a toast and returns null, so callers must handle null.
        if (TextUtils.isEmpty(localBookPath))
        {
            activity.showToastById(R.string.reader_open_book_empty);
            entity = null;
        }
        else
        {
            String bookId = Base642.encode(localBookPath.getBytes()).replace("/", "");
            // The DAO is fetched lazily here as well as in onCreate, so this works even before
            // historyManager is set.
            if (activity.historyManager == null)
            {
                activity.historyManager = DatabaseManager.getInstance().getBookDao();
            }
            entity = activity.historyManager.findByBookId(bookId);
            // With no stored record, a fresh unsaved entity is returned; nothing here writes it to
            // the database.
            if (entity == null)
            {
                entity = new ReadHistoryEntity();
                entity.bookName = DisplayUtils.getFileName(localBookPath);
                entity.localBookPath = localBookPath;
                entity.bookId = bookId;
                entity.isLocal = "0";
                entity.bookType = bookType;
            }
        }
        return entity;
    }

    static void showNoStyleToast(FileChooserActivity activity)
    {
        activity.showToastById(R.string.select_book_no_style);
    }

    /**
     * 显示 message
     *
     * @param messageId
     */
    final void showToastById(int messageId)
    {
        // One Toast is kept and reused, so a new message replaces the text on screen instead of
        // queueing behind it.
        if (this.toast == null)
        {
            this.toast = Toast.makeText(this, messageId,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            this.toast.setText(messageId);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

    /**
     * onCreate calls this before the adapter exists, which is why every adapter use here is
     * null-checked.
     */
    final void loadDirectory(String path)
    {

        currentPath = path;
        pathText.setText(path);

        // Selections from the previous folder are dropped and all counters are reset before the
        // new listing is built.
        if (this.adapter != null)
        {
            this.adapter.selectedItems.clear();
        }

        this.historyMatchIndex = -1;
        this.bookCount = -1;
        this.newBookCount = 0;
        if (this.hasReadableBooks)
        {
            this.hasReadableBooks = false;
        }

        if (this.allSelected)
        {
            this.allSelected = false;
        }

        // newBookCount was just reset to 0, so this only writes 0 into the counter; allSelected
        // was already cleared above.
        updateCountText(0);
        updateSelectAllText();

        if (this.fileList == null)
        {
            this.fileList = new ArrayList();
        }
        // fileList is cleared and refilled in place, so it stays the same object that onCreate
        // handed to the adapter.
        if (!this.fileList.isEmpty())
        {
            this.fileList.clear();
        }

        File f = new File(path);
        File[] files = f.listFiles();
        // listFiles returns null for an unreadable path or a non-directory. The list stays
        // cleared, the adapter is told, and select-all is disabled.
        if (files == null)
        {
            if (adapter != null)
            {
                this.adapter.notifyDataSetChanged();
            }
            this.selectAllText.setEnabled(false);
            this.selectAllText.setTextColor(this.getResources().getColor(
                    R.color.detail_listview_drivider));
            return;
        }
        FileInfo fieInfo;
        for (int i = 0; i < files.length; i++)
        {
            // Hidden entries are never listed.
            if (files[i].isHidden())
            {
                continue;
            }
            String filePath = files[i].getAbsolutePath();
            String fileName = files[i].getName();
            boolean isDir = files[i].isDirectory();
            fieInfo = new FileInfo(filePath, fileName, isDir);


            // 拿到首字母 拿到拼音
            String pinyin = sortHelper.toPinyin(fieInfo.getName());
            String sortString = "";

            // The first letter of the name's pinyin, upper-cased, becomes the item's description.
            // Anything outside A–Z, or an empty pinyin, becomes "#"; a name whose pinyin starts
            // with "b" gets "B".
            if (StringUtils2.isNotEmpty(pinyin))
            {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }
            if (sortString.matches("[A-Z]"))
            {
                fieInfo.setDescription(sortString.toUpperCase());
            }
            else
            {
                // 其他不相关数字归位#
                fieInfo.setDescription("#");
            }
            // An entry is pre-selected when its absolute path matches a history record; with no
            // history loaded, every entry starts unselected.
            if (!TextUtils.isEmpty(filePath) && this.historyEntities != null
                    && this.historyEntities.size() > 0)
            {
                boolean flag = false;
                for (int j = 0; j < historyEntities.size(); j++)
                {
                    if (filePath
                            .equals(((ReadHistoryEntity) this.historyEntities.get(j)).book_local_path))
                    {
                        fieInfo.setSelected(true);
                        flag = true;
                        this.historyMatchIndex++;
                        break;
                    }
                }
                if (!flag)
                {
                    fieInfo.setSelected(false);
                }
            }
            else
            {
                fieInfo.setSelected(false);
            }
            // Folders and books are inserted at the front and other files are appended, but the
            // sort below sets the final order.
            if (isDir)
            {
                this.fileList.add(0, fieInfo);
            }
            else if (!fieInfo.isEpubFile() && !fieInfo.isPdfFile())
            {
                this.fileList.add(fieInfo);
            }
            else
            {
                // Every EPUB or PDF counts toward bookCount; only those not pre-selected from
                // history count as new.
                this.bookCount += 1;
                this.fileList.add(0, fieInfo);
                if (!fieInfo.isSelected())
                {
                    this.newBookCount += 1;
                }
                // 在同一个目录下遍历到第一本书时置为true, 代表该目录存在可以导入的书
                if (!this.hasReadableBooks)
                {
                    this.hasReadableBooks = true;
                }
            }
        }
        Collections.sort(fileList, fileComparator);
        if (adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }

        if (-1 != this.scrollPosition)
        {
            this.fileListView.smoothScrollToPositionFromTop(
                    this.scrollPosition, 0);
        }
        // 当前目录的书都已在历史记录中时, 没有可以导入的书
        if (-1 != this.historyMatchIndex && -1 != this.bookCount
                && this.bookCount == this.historyMatchIndex
                && this.hasReadableBooks)
        {
            this.hasReadableBooks = false;
        }

        // Select-all is enabled and drawn black only when importable books remain; otherwise it is
        // disabled and drawn in the divider colour.
        if (this.hasReadableBooks)
        {
            this.selectAllText.setEnabled(true);
            this.selectAllText.setTextColor(this.getResources().getColor(
                    android.R.color.black));
        }
        else
        {
            this.selectAllText.setEnabled(false);
            this.selectAllText.setTextColor(this.getResources().getColor(
                    R.color.detail_listview_drivider));
        }

    }

    /**
     * The label shows select_no while allSelected is set and order_alls otherwise.
     */
    final void updateSelectAllText()
    {
        if (this.allSelected)
        {
            this.selectAllText.setText(this.getString(R.string.select_no));
        }
        else
        {

            this.selectAllText.setText(this.getString(R.string.order_alls));
        }
    }

    /**
     * 确认导入的书籍
     */


    static void importSelectedBooks(FileChooserActivity mFileChooserActivity)
    {
        // The import runnable starts on a new thread only when at least one item is selected; with
        // no adapter or an empty selection, a prompt toast is shown instead.
        if (mFileChooserActivity.adapter != null
                && mFileChooserActivity.adapter.selectedItems.size() != 0)
        {
            new Thread(new MultiTaskRunnable(mFileChooserActivity, 1)).start();
        }
        else
        {
            mFileChooserActivity.showToastById(R.string.select_book);
        }
    }

    public final void updateCountText(int count)
    {
        // 更新显示已选图书的个数
        countText.setText(count + "");

        // With 4 new books, selecting all 4 sets allSelected and the select-none label, while 3 of
        // 4 clears it. When newBookCount is 0, the flag and label are left untouched.
        if (newBookCount != 0 && newBookCount == count)
        {
            allSelected = true;
            updateSelectAllText();
        }
        else if (newBookCount > 0)
        {
            allSelected = false;
            updateSelectAllText();
        }

    }

    //back key event
    private View.OnClickListener backClickListener = new FileChooserClickListener(this, 2);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filechooser_show);
        // rootPath is the app cache base path; the back key stops climbing there.
        rootPath = AppEnvironment.getCacheBasePath();
        // A saved "book_path" preference takes precedence over rootPath as the first folder shown.
        this.lastBookPath = AppPrefs.getInstance().getPrefs()
                .getString("book_path", "");
        backFolderView = findViewById(R.id.imgBackFolder);
        this.backFolderView.setOnClickListener(backClickListener);
        progressView = findViewById(R.id.progerss);
        selectAllText = (TextView) findViewById(R.id.select_all);
        pathText = ((TextView) findViewById(R.id.tvPath));
        countText = ((TextView) findViewById(R.id.input_number));
        fileListView = ((ListView) findViewById(R.id.gvFileChooser));
        fileListView.setEmptyView(this
                .findViewById(R.id.tvEmptyHint));
        //ListView item click
        fileListView.setOnItemClickListener(itemClickListener);


        // 为了调用PinyinComparator
        sortHelper = PinyinConverter.getInstance();
        fileComparator = new PinyinComparator(1);

        if (this.historyManager == null)
        {
            this.historyManager = DatabaseManager.getInstance()
                    .getBookDao();
        }
        // History must be loaded before the first loadDirectory so that its entries can be
        // pre-selected.
        this.historyEntities = this.historyManager.getNetworkBooks();

        // Both branches build the adapter on the list that loadDirectory has already filled.
        if (!TextUtils.isEmpty(lastBookPath))
        {
            this.loadDirectory(lastBookPath);
            this.adapter = new FileChooserAdapter(this,
                    this.fileList);
            this.fileListView.setAdapter(adapter);

        }
        else
        {
            this.loadDirectory(rootPath);
            this.adapter = new FileChooserAdapter(this,
                    this.fileList);
            this.fileListView.setAdapter(adapter);
        }

        findViewById(R.id.inputbook).setOnClickListener(new FileChooserClickListener(this, 0));
        this.selectAllText.setOnClickListener(new FileChooserClickListener(this, 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    // Back moves up one level until rootPath is reached, then the screen closes
                    // with RESULT_CANCELED. Going back from a folder outside rootPath keeps moving
                    // up toward the filesystem root, where the screen closes the same way.
                    if (!currentPath.equals(this.rootPath)
                            && new File(currentPath).getParent() != null)
                    {
                        loadDirectory(new File(currentPath).getParent());
                    }
                    else
                    {
                        this.setResult(RESULT_CANCELED);
                        finish();
                    }
                    // Returning true consumes the back key, so the default handling does not also
                    // finish the screen.
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * ListView item click event dispatcher
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickDispatcher(this, 11);
}
