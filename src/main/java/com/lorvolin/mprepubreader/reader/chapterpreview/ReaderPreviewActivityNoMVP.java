/*
 * A chapter preview screen that keeps all of its state in the activity itself. It collects a
 * private key and a chapter license, downloads the chapter file and then opens it in the EPUB
 * renderer. onCreate reads the book, builds the reader views and background, registers with the
 * shared DownloadManager, and starts the first missing step: the private key (reply to
 * keyHandler), the chapter license (reply to chapterHandler) or the download. Download callbacks
 * for this chapter become messages for downloadHandler, and openBook, decryptBookKey and
 * prepareBookDirectory work on the static path fields. onDestroy unregisters the listener, cancels
 * the task and releases the renderer.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import app.audio.FileUtils;
import app.audio.StringUtils2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.view.EpubPullLayout;
import com.lorvolin.epubreader.view.SizeChangedListenerLayout;
import com.lorvolin.epubreader.view.ViewPagerSlide;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DownLoadDialog;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog2;
import com.lorvolin.mprepubreader.widgets.nomal.ReaderDrawerLayout;
import com.lorvolin.util.encrypt.DecryptUtil;

import app.download.DownloadFileUtils;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.note.parser.LicenseRequests;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import reader.popup.FullscreenController;
import viewutil.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍预览界面
 */
public class ReaderPreviewActivityNoMVP extends BaseActivity  implements DownloadListener
{
    public ReaderDrawerLayout drawerLayout;
    private SizeChangedListenerLayout readingRoot;
    /** 书籍信息 */
    public BookEntity bookEntity;

    LicenseEntity license;
    LoadingDialog2 loadingView;
    /************************************************topAndBottomBar*************************************************/
    Button backButton;
    /************************************************Renderer*************************************************/
    /** 阅读控制器 */
    public RenderController renderController = null;
    /** 打开书籍任务 */
    private OpenBookTask2 openTask = null;
    /** 书本路径 */
    static String bookFilePath;
    /** 书本目录 */
    static String bookDirPath;
    public static final int DEFAULT_MODE;
    DisplayMetrics displayMetrics;
    /** 背景色 */
    int backgroundRes = -1;
    /**
     * Main-thread handler used only to post delayedStart from onPostCreate.
     */
    Handler handler = new Handler();
    Runnable delayedStart = new  ReaderRunnable(this,1);
    /** 书籍控制事件回调接口实例 */
    RenderController.ControlEventListener controlListener = new NoMvpControlEventListener(this);
    ViewPagerSlide viewPager = null;
    FullscreenController readerHelper;
    private FrameLayout readerLayout;
    EpubPullLayout pullLayout;

    /**
     * Loaded on first use from the "epubreader_setting" preferences; restorePosition does nothing
     * while this is still null.
     */
    private SharedPreferences settings;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        //获取书籍信息
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent has no mBookEntity extra, a built-in entity with a fixed start CFI,
            // end CFI and book id is used instead.
            if (intent.getSerializableExtra("mBookEntity")!=null){
                bookEntity = (BookEntity)intent.getSerializableExtra("mBookEntity");
            }else {
                bookEntity = new BookEntity();
                bookEntity.last_read_cfi = "3!2/13/0:62";
                bookEntity.last_read_cfi_end = "3!2/13/0:66";

                bookEntity.bookId = "201704121043384732";
            }

        }
        //容器
        readingRoot = (SizeChangedListenerLayout)findViewById(R.id.reading_root);
        //添加大小改变监听
        readingRoot.setSizeChangeListener(new NoMvpPageSource(this));
        drawerLayout = (ReaderDrawerLayout)findViewById(R.id.drawer);
        drawerLayout.setEnabled(false);
        readerLayout = (FrameLayout)findViewById(R.id.reder_layout);
        readerHelper =  FullscreenController.create(this, readingRoot);
        readerHelper.restoreLayoutFlags();
        pullLayout = new EpubPullLayout(this);
        readerLayout.addView(pullLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        viewPager = pullLayout.getViewPager();
        viewPager.notifyPageChanged();
        viewPager.viewSource = new NoMvpPageSource(this);
        viewPager.selectListener = new NoMvpPageSource(this);

        backButton = (Button)findViewById(R.id.back_btn);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new FinishOnClickListener(this,1));
        // Display metrics are read here because the renderer needs the screen size and density.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // bg0 is set first so that a stored index outside 0 to 4 keeps it; for example, index 2
        // selects bg2, while index 7 leaves bg0.
        backgroundRes = R.drawable.epubreader_bg0;

        final String bookId =  bookEntity.bookId;
        int backgroundIndex = 0;
        if(settings==null){
            settings = getSharedPreferences("epubreader_setting",MODE_PRIVATE);
        }

        backgroundIndex =  settings.getInt("background",0);

        if (4==(backgroundIndex)) {
            backgroundRes=(R.drawable.epubreader_bg4);
        } else {
            switch (backgroundIndex) {
                case 0:
                    backgroundRes=(R.drawable.epubreader_bg0);
                    break;
                case 1:
                    backgroundRes=(R.drawable.epubreader_bg1);
                    break;
                case 2:
                    backgroundRes=(R.drawable.epubreader_bg2);
                    break;
                case 3:
                    backgroundRes=(R.drawable.epubreader_bg3);
                    break;
                default:
                    break;
            }
        }

        DisplayUtils.applyBackground(backgroundRes,readingRoot);

        //下载页面
        //监听书籍下载，在下载完成后打开书籍
        // 避免重复添加本对象
        if (!DownloadManager.getInstance().getListeners().contains(this)) {
            // The contains check keeps the singleton manager from holding this activity twice,
            // which would deliver every callback twice.
            DownloadManager.getInstance().addListener(this);
        }
        DownLoadDialog downLoadDialog = (DownLoadDialog)findViewById(R.id.download_dialog);

        // The chapter id joins the book id and the last-read CFI. The same id keys this download
        // record, the license row, the download request and the callback filter below.
        DownLoadFileTable.FileEntity entity = DatabaseManager.getInstance().getDownloadFileDao().getDownloadFileDetails(StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi), CommonUtils.getSessionValue());
        String rootPath =  AppEnvironment.epubDir + AppPrefs.getInstance().getUserId() + File.separator;
        // Makes sure the per-user folder under epubDir exists before any download writes into it.
        if (!FileUtils.isDirectory(rootPath)) {
            FileUtils.ensureParentDir(rootPath);
        }
        //判断是否是预览书籍，先判断是否有网络
        if (!hasNetwork()&& entity==null) {
            // Offline, the screen goes on only if this chapter has a download record with state
            // "1" and a cached file larger than zero bytes. The null record is tested first, so
            // fileDownLoadState is never read from a null entity.
            showToast(R.string.check_connection);
            finish();
        }else if(!hasNetwork() && !entity.fileDownLoadState.equals("1") ){
            showToast(R.string.check_connection);
            finish();
        }else if(!hasNetwork() && entity.fileDownLoadState.equals("1") && DownloadFileUtils.getCacheFileSize(entity.fileDownUrl) <= 0L){
            showToast(R.string.check_connection);
            finish();
        }else {
            // Online, or offline with a usable cached file, the flow resumes at the first missing
            // piece: with no stored private key one is requested, with no license row one is
            // requested, otherwise the download is queued.
            String privateKey = DatabaseManager.getInstance().getPrivateKeyDao().getPrivateKey(AppPrefs.getInstance().getUserId());
            ReaderTableDao licenseDao = DatabaseManager.getInstance().getLicenseDao();

            if(bookEntity!=null ){
                // The license row is looked up by session value and chapter id and may be null.
                license = licenseDao.getLicense(CommonUtils.getSessionValue(), StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi));

                if (!StringUtils2.isNotEmpty(privateKey)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
                        jsonObject.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Context context = new WeakReference<Context>(this).get();
                    // 请求个人私钥
                    LicenseRequests.requestPrivateKey(jsonObject, keyHandler);
                } else {
                    if (license == null) {
                        startChapterLicenseRequest();
                    } else {
                        enqueueBookDownload(bookEntity);
                    }
                }
            }
        }
        // Reached on every path, including after finish() in the offline branches.
        MPREpubReader.getInstance().addActivity(this);
    }

    /**
     * OpenBookTask2 is created and run only while openTask is null, so repeated calls start at
     * most one task per activity; onDestroy cancels the same field.
     */
    static void startOpenTask(ReaderPreviewActivityNoMVP controller) {
        if (controller.openTask == null) {
            controller.openTask = new OpenBookTask2(controller);
            controller.openTask.execute(new String[0]);
        }
    }
    /**
     * Takes the static bookFilePath, not the parameter, drops its extension and adds a separator;
     * for example "/sd/u1/c.epub" becomes "/sd/u1/c/". Returns false only when that directory
     * already exists, which tells callers to skip unpacking. Otherwise it returns true after
     * calling ensureParentDir, and also when the path is empty or there is no SD card, leaving
     * bookDirPath unchanged.
     */
    static boolean prepareBookDirectory(ReaderPreviewActivityNoMVP controller,final String bookFilePath)
    {
        if (!TextUtils.isEmpty(bookFilePath) && controller.hasSDCard()) {
            bookDirPath = ReaderPreviewActivityNoMVP.bookFilePath.substring(0,
                    ReaderPreviewActivityNoMVP.bookFilePath.lastIndexOf("."))
                    + File.separator;
            if (FileUtils.isDirectory(bookDirPath)) {
                return false;
            }
            FileUtils.ensureParentDir(bookDirPath);
        }
        return true;
    }
    /**
     * Returns null when there is no license. Otherwise it decodes the license's book key and the
     * user's stored private key with FileUtils.decodeKey. It passes both, with their lengths, to
     * DecryptUtil.a together with a 16-byte output buffer and a one-element length array holding
     * 16, then returns that buffer.
     */
    static byte[] decryptBookKey(ReaderPreviewActivityNoMVP controller)
    {
        byte[] buffer = null;
        if (controller.license != null)
        {
            String book_key = controller.license.bookKey;
            String private_key = DatabaseManager.getInstance().getPrivateKeyDao()
                    .getPrivateKey(AppPrefs.getInstance().getUserId());
            byte[] encrypted_private_key = FileUtils
                    .decodeKey(book_key);
            byte[] decode_private_key = FileUtils
                    .decodeKey(private_key);
            buffer = new byte[16];
            int bufferlen = 16;
            DecryptUtil.a(decode_private_key,
                    decode_private_key.length,
                    encrypted_private_key,
                    encrypted_private_key.length, buffer,
                    new int[]
                    { bufferlen });
        }
        return buffer;
    }
    public final void restorePosition(String restoreCFI)
    {
        if (settings != null) {
            String cfi = restoreCFI;
            // An empty CFI falls back to the preference key pageSeekCfi_<bookId>_<userId>; book B1
            // and user U7 give pageSeekCfi_B1_U7, and with no book entity the key is just
            // pageSeekCfi.
            if (TextUtils.isEmpty(restoreCFI)) {
                StringBuilder sb = new StringBuilder();
                sb.append("pageSeekCfi");
                StringBuilder suffix = new StringBuilder();
                if(bookEntity!=null){
                    suffix.append("_");
                    suffix.append(bookEntity.bookId);
                    suffix.append("_");
                    suffix.append(AppPrefs.getInstance().getUserId());
                }

                sb.append(suffix.toString());
                cfi = settings.getString(sb.toString(), "");
            }
            // A CFI jumps to that position, and no CFI redraws the current page. Both paths need
            // renderController, change a pager state of 3 to 32767 before drawing, and notify the
            // pager afterwards.
            if (StringUtils2.isNotEmpty(cfi))
            {
                if (renderController != null) {

                    if(viewPager.getPageState() == 3){
                        viewPager.setPageState(32767);

                    }
                    renderController.gotoPositionWithCFI(cfi);
                    viewPager.notifyPageChanged();
                }
            }else{
                if (renderController != null) {
                    if(viewPager.getPageState() == 3){
                        viewPager.setPageState(32767);
                    }
                    renderController.redraw();
                    viewPager.notifyPageChanged();
                }
            }
        }
    }
	/*
	 * 应用保存的阅读器设置
	 */
    public final void applyReaderSetting()
    {
        if (settings == null) {
            settings = getSharedPreferences("epubreader_setting",MODE_PRIVATE);
        }
        // When nothing is saved, the defaults are font scale 1.2, background 0, border 3 and
        // spacing 3; background index 4 also sets the neightMode flag.
        float textSize = settings.getFloat("fontsize", 1.2f);
        int backgroundIndex = settings.getInt("background", 0);
        neightMode = 4 == backgroundIndex ? true : false;
        // Every setting is pushed into renderController, so this must run only after the renderer
        // exists.
        renderController.setBackgroudResid(backgroundIndex);
        renderController.initTextSize(textSize);
        int border = settings.getInt("border", 3);
        renderController.setBorder(border);
        int space = settings.getInt("space", 3);
        renderController.setSpacing(space);
    }
    /**
     * keyHandler (mode 0) receives the private-key reply, and chapterHandler (mode 1) the
     * chapter-license reply.
     */
    Handler keyHandler = new NoMvpHandler(this,0);
    Handler chapterHandler = new NoMvpHandler(this,1);
    /**
     * Builds a new license keyed by the chapter id from the reply's book_key and book_url, and
     * starts the download only when saving it returns a non-zero row id. The license field is
     * replaced before the reply is read, so a missing field leaves a partly filled license and
     * starts no download.
     */
    public final void parseLicense(String jsonString)
    {
        try
        {
            JSONObject rootObject = new JSONObject(jsonString);
            license = new LicenseEntity();
            license.bookId = StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi);
            license.bookKey =rootObject.getString("book_key");
            license.bookDownLoadPath =rootObject.getString("book_url");

            if (saveLicenseRecord() != 0) {

                enqueueBookDownload(bookEntity);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Saves every license field as a string under the current user id, converting numbers by
     * string concatenation. parseLicense treats a returned id of zero as a failed save.
     */
    private long saveLicenseRecord()
    {
        ReaderTableDao licenseDao = DatabaseManager.getInstance().getLicenseDao();
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("user_id", AppPrefs.getInstance().getUserId());
        values.put("book_id", license.bookId);
        values.put("book_key", license.bookKey);

        values.put("type", "" + license.type);
        values.put("start_point", "" + license.start_point);
        values.put("end_point", "" + license.end_point);
        values.put("percent", "" + license.percent);
        values.put("start_date", "" + license.start_date);
        values.put("end_date", "" + license.end_date);
        values.put("start_time", "" + license.start_time);
        values.put("end_time", "" + license.end_time);
        values.put("in_free_time", "" + license.in_free_time);
        values.put("book_download_path", license.bookDownLoadPath);
        values.put("book_md5", license.book_md5);
        long id = licenseDao.upsertRecord(values);
        return id;
    }

    private void enqueueBookDownload(BookEntity bookEntity)
    {
        // Skips the request when the manager already tracks the license's download URL, so the
        // same file is not downloaded twice; license must therefore be set before this is called.
        if (DownloadManager.getInstance().containsUrl(license.bookDownLoadPath))
        {
            return;
        }
        DownLoadFileTable.FileEntity entity = new DownLoadFileTable.FileEntity();

        entity.fileDownUrl = license.bookDownLoadPath;
        entity.userId = CommonUtils.getSessionValue();
        // The file id is the chapter id, which is what the listener callbacks compare against.
        entity.fileId = StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi);
        DownloadManager.getInstance().startTask(entity);
    }
    /**
     *
     * 开始书籍切割
     */
    static boolean	openBook(ReaderPreviewActivityNoMVP controller,final int width,final int height,final byte[] buffer)
    {
        // Creates the renderer if needed, using the passed width and height. If the static
        // bookFilePath is null, it then returns false. Without a key buffer the file is opened by
        // path alone; with one, the renderer also gets bookDirPath, the key and the flag 1.
        if (controller.renderController == null)
        {
            controller.renderController = new RenderController(
                    controller,
                    controller.controlListener, width, height,
                    controller.displayMetrics.density);
        }
        if (bookFilePath == null)
        {
            return false;
        }
        if (buffer == null)
        {
            return controller.renderController.open(bookFilePath);
        }
        return controller.renderController.open(bookFilePath,
                bookDirPath, buffer, 1);

    }

    @Override
    public final void onStarted(DownLoadFileTable.FileEntity entity) {
        // The DownloadManager is shared, so each callback acts only on the file whose id matches
        // this chapter. Start, progress, failure and completion become messages 0, 1, 2 and 4 for
        // downloadHandler.
        if(entity.fileId.equals(StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi))){
            Message msg = downloadHandler.obtainMessage();
            msg.obj = entity;
            msg.what = 0;
            downloadHandler.sendMessage(msg);
        }
    }

    /**
     * Cancellation posts no message, so the screen stays as it is.
     */
    @Override
    public final void onCanceled(DownLoadFileTable.FileEntity entity) {


    }

    @Override
    public final void onFailed(DownLoadFileTable.FileEntity entity) {
        if(entity.fileId.equals(StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi))){
            Message msg = downloadHandler.obtainMessage();
            msg.obj = entity;
            msg.what = 2;
            downloadHandler.sendMessage(msg);
        }

    }

    @Override
    public final void onCompleted(DownLoadFileTable.FileEntity entity) {

        if(entity.fileId.equals(StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi))){
            // The saved file path is copied into the license before message 4 is posted, so it is
            // set when the handler processes it; without a license the path is not kept.
            if (license != null) {
                license.localSavePath = entity.fileSavePath;
            }
            Message msg = downloadHandler.obtainMessage();
            msg.obj = entity;
            msg.what = 4;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onProgress(DownLoadFileTable.FileEntity entity) {
        if(entity.fileId.equals(StringUtils2.buildChapterId(bookEntity.bookId, bookEntity.last_read_cfi))){
            Message msg = downloadHandler.obtainMessage();
            msg.obj = entity;
            msg.what = 1;
            downloadHandler.sendMessage(msg);
        }
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate registers the
     * listener, so this handler exists before any download callback uses it.
     */
    Handler downloadHandler = new NoMvpHandler(this,2);

    /**
     * Requests the license for the chapter that contains the last-read CFI. It sends the user id,
     * the book id, the chapter index taken from that CFI and p_version 1, and the reply goes to
     * chapterHandler.
     */
    public final void startChapterLicenseRequest()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
            jsonObject.put("book_id", bookEntity.bookId);
            jsonObject.put("chapter_index",
                    "" + StringUtils2.getChapterIndex(bookEntity.last_read_cfi));
            jsonObject.put("p_version", "1");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Context context = new WeakReference<Context>(this).get();
        LicenseRequests.requestChapterLicense(jsonObject, chapterHandler);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // delayedStart is removed before it is posted again, so only one run is ever pending, 100
        // ms later.
        handler.removeCallbacks(delayedStart);
        handler.postDelayed(delayedStart, 100);
    }

    @Override
    protected final void onDestroy() {

        AsyncTask task = openTask;
        if (task != null)
        {
            // Cancelling the open task keeps it from finishing into a destroyed screen.
            task.cancel(true);
        }
        // Drops queued download messages so none reach this activity after it is destroyed.
        downloadHandler.removeCallbacksAndMessages(null);
        if (renderController != null)
        {
            renderController.delete();
            renderController = null;
        }
        DownloadManager.getInstance().resetRunningFlags();
        // Undoes the registration from onCreate, so the shared manager stops calling back into
        // this activity.
        DownloadManager.getInstance().removeListener(this);

        super.onDestroy();
    }

}
