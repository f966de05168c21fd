/*
 * Single front end for starting downloads. startDownload validates the entity and drops files
 * already downloaded. It then registers this controller as the manager's callback and hands the
 * rest to DownloadManager, or shows an offline toast instead. Callback events arrive on whatever
 * thread the manager notifies from and are forwarded as Messages to a DownloadHandler, which
 * records the latest event code in status on the handler's thread. Finish and reported errors also
 * broadcast the com.update.MyDownLoadActivity intent, and fileIds remembers each file started here
 * and decides which errors are reported.
 */
package app.download2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

import app.settings.AppPrefs;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.database.ReaderTableDao;
import app.download.DownloadFileUtils;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

/**
 * 文件下载。此类是和外界交互的总接口
 */
public final class DownloadController implements DownloadCallback {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static DownloadController instance;
    private DownloadStatusDao fileDao;                     //文件下载信息的操作类
    private ReaderTableDao store;
    /**
     * Entities handed to DownloadManager.startDownload, in the order they were started.
     */
    private ArrayList pendingEntities;
    /**
     * Last event code written by DownloadHandler: 0 after onStart, 1 after onDownloading, 2 after
     * a reported onError, 4 after onFinished; it starts at 4.
     */
    int status;
    /**
     * fileId of each file started through startDownload; once this list is non-empty, onError
     * reports only errors for these ids.
     */
    private ArrayList fileIds;
    private DownloadFileUtils fileHelper;

    /**
     * The handler is built first, and Handler() binds to the Looper of the calling thread, so the
     * first getInstance call must come from a thread that has one, normally the main thread.
     */
    private DownloadController() {
        status = 4;
        this.handler = new DownloadHandler(this);
        if (this.pendingEntities == null) {
            this.pendingEntities = new ArrayList();
        } else {
            this.pendingEntities.clear();
        }

        if (this.fileIds == null) {
            this.fileIds = new ArrayList();
        } else {
            this.fileIds.clear();
        }

        if (this.fileHelper == null) {
            this.fileHelper = new DownloadFileUtils();
        }

        if (this.store == null) {
            this.store = DatabaseManager.getInstance().getDownloadFileDao();
        }

        if (this.fileDao == null) {
            this.fileDao = DatabaseManager.getInstance().getSettingsDao();
        }

        AppPrefs.getSingleton();
    }

    public final static DownloadController getInstance() {

        if (instance == null) {

            instance = new DownloadController();
        }
        return instance;

    }

    @Override
    public final void onDownloading(DownLoadFileEntity fileInfo) {
        // Progress becomes message 1, which DownloadHandler copies into status.
        Message message = this.handler.obtainMessage();
        message.obj = fileInfo;
        message.what = 1;
        this.handler.sendMessage(message);
    }

    @Override
    public final void onError(DownLoadFileEntity fileInfo) {
        // A null entity is dropped silently.
        if (fileInfo == null) {
            return;
        }
        // flag stays true when nothing has been started here yet or the entity has no fileId;
        // otherwise it turns true only for a fileId found in fileIds. Example: with fileIds = [a,
        // b], an error for c is ignored and one for b is sent.
        boolean flag = true;
        if (this.fileIds != null && this.fileIds.size() > 0 && fileInfo.fileId != null) {
            flag = false;
            for (int i = 0; i < this.fileIds.size(); i++) {
                if (fileInfo.fileId.equals(this.fileIds.get(i))) {
                    flag = true;
                    break;
                }
            }
        }

        // A reported error sends message 2 to the handler and then the update broadcast.
        if (flag) {
            Message message = this.handler.obtainMessage();
            message.obj = fileInfo;
            message.what = 2;
            this.handler.sendMessage(message);
            Intent intent = new Intent("com.update.MyDownLoadActivity");

            MPREpubReader.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * 下载开始
     **/
    @Override
    public final void onStart(DownLoadFileEntity fileInfo) {
        // Start becomes message 0.
        Message message = this.handler.obtainMessage();
        message.obj = fileInfo;
        message.what = 0;
        this.handler.sendMessage(message);
    }

    /**
     * 下载完成
     **/
    @Override
    public final void onFinished(DownLoadFileEntity fileInfo) {
        // Throws if fileInfo is null. Types "3" and "4" (audio, video) get their header scrambled
        // at the saved path; the players unscramble it while playing.
        String fileType = fileInfo.fileType;
        if ("3".equals(fileType) || "4".equals(fileType)) {
            SecureFileCache.getInstance().setEncryptionState(fileInfo.fileSavePath, true);
        }
        // Message 4 goes out after the encryption flag is set, followed by the update broadcast.
        Message message = this.handler.obtainMessage();
        message.obj = fileInfo;
        message.what = 4;
        this.handler.sendMessage(message);
        Intent intent = new Intent("com.update.MyDownLoadActivity");

        MPREpubReader.getInstance().sendBroadcast(intent);
    }

    /**
     * 开始下载下载
     **/
    public final void startDownload(DownLoadFileEntity fileInfo) {

        // A null entity only shows a no-data toast.
        if (fileInfo == null) {
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
            return;
        }
        String bookId = fileInfo.bookId;
        String downloadUrl = fileInfo.downLoadUrl;
        boolean flag = false;
        // Looks up the stored record by bookId and url. A record in state "2" whose file on disk,
        // under the .mpr name from toMprFileName, has a size above zero sets flag, and the whole
        // request is then skipped without any toast.
        DownLoadFileEntity savedInfo = fileDao.findByPrefixAndUrl(bookId, downloadUrl);
        if ((savedInfo != null) && (savedInfo.fileDownLoadState.equals("2"))) {
            DownloadFileUtils fileUtil = this.fileHelper;
            String fileName = DownloadManager.getInstance().toMprFileName(savedInfo.downLoadUrl);
            String filetype = savedInfo.fileType;
            long fileSize = fileUtil.getCategoryFileSize(fileName, filetype);
            Log.e("dlwatch", "文件下载的大小== " + fileSize);
            Log.e("dlwatch", "文件总大小" + savedInfo.fileSize);
            if (fileSize > 0) {
                flag = true;
            }
        }
        if (!flag) {
            // Registers this controller with the manager only once, so repeated starts add no
            // duplicate callbacks.
            if (!DownloadManager.getInstance().getCallbacks().contains(this)) {
                DownloadManager.getInstance().addCallback(((DownloadCallback) this));
            }
            // Required fields are checked in turn; the first empty one shows its own toast and
            // nothing starts.
            if (TextUtils.isEmpty(fileInfo.bookId)) {

                ToastUtils.show(R.string.no_datas_download_bookid, Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(fileInfo.fileId)) {
                ToastUtils.show(R.string.no_datas_download_fileid, Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(fileInfo.fileType)) {
                ToastUtils.show(R.string.no_datas_download_type, Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(fileInfo.downLoadUrl)) {
                ToastUtils.show(R.string.no_datas_download_url, Toast.LENGTH_SHORT);
            } else {
                DownLoadFileEntity storedInfo = fileDao
                        .findByPrefixAndUrl(fileInfo.bookId, fileInfo.downLoadUrl);
                // Outcomes are chosen in order. Offline with no record gives a kind 0 toast.
                // Offline with a record not in state "2" gives kind 1; that branch can dereference
                // storedInfo because the first one already ruled out null when offline. The third
                // test short-circuits on being online, so storedInfo is read there only offline,
                // where it is known non-null and in state "2", and its file size decides.
                if ((!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
                        && (storedInfo == null)) {
                    MPREpubReader.getInstance().getHandler().post(new ConnectionToastTask(this, 0));
                } else if ((!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
                        && (!storedInfo.fileDownLoadState.equals("2"))) {
                    MPREpubReader.getInstance().getHandler().post(new ConnectionToastTask(this, 1));
                } else if ((DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
                        || (!storedInfo.fileDownLoadState.equals("2"))
                        || (this.fileHelper.getCategoryFileSize(
                        DownloadManager.getInstance().toMprFileName(
                                storedInfo.downLoadUrl),
                        storedInfo.fileType) > 0L)) {
                    // Online, or offline with a state "2" file whose size is above zero: start the
                    // download unless its url is already downloading.
                    String name = fileInfo.fileName;
                    String url = fileInfo.downLoadUrl;
                    //文件是否在下载
                    if (!DownloadManager.getInstance().isDownloading(url)) {
                        // Only a url with no task in state "1" gets here; the entity is then kept
                        // in pendingEntities, a start toast is posted and its fileId joins
                        // fileIds.
                        DownloadManager.getInstance().startDownload(fileInfo);
                        this.pendingEntities.add(fileInfo);
                        Log.e("dlwatch", "开始下载---------------------");
                        MPREpubReader.getInstance().getHandler()
                                .post(new StatusToastTask(this, name, 0));
                        this.fileIds.add(fileInfo.fileId);
                    } else {
                        // Already downloading: the file name, when present, is put before the
                        // downloading text.
                        if (!TextUtils.isEmpty(fileInfo.fileName)) {
                            ToastUtils.show(fileInfo.fileName + MPREpubReader.getInstance().getString(R.string.downing));
                        } else {
                            ToastUtils.show(R.string.downing, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // Offline with a state "2" record whose file on disk has size zero or less:
                    // kind 2 toast.
                    MPREpubReader.getInstance().getHandler().post(new ConnectionToastTask(this, 2));
                }
            }
        }
    }

    /**
     * Set in the constructor; every callback method sends its event through it.
     */
    private Handler handler;

}
