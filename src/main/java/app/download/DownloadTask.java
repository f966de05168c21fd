/*
 * Downloads one file over HTTP into a cache file, resuming from bytes already saved, and reports
 * each stage to its DownloadManager. run reads the stored record first: with none it starts from
 * zero, and a finished record whose cache matches the stored size is reported complete without a
 * request. Otherwise it asks for the missing bytes with a Range header, appends 4096-byte chunks,
 * then saves the record and notifies progress after each chunk. The cancelled, running and
 * retrying flags are read across threads and steer both the loop and the cleanup in finally.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.util.StorageSpaceUtil;

final class DownloadTask extends Thread implements Runnable {
    /**
     * Must be set before run; run returns at once while it is null.
     */
    public DownLoadFileTable.FileEntity fileEntity = null;
    /**
     * Checked after every chunk; when set, the record is saved, cancel is notified and the loop
     * ends.
     */
    public boolean cancelled;
    public boolean running = true;
    /**
     * Set by a SocketException so that finally keeps the task registered and schedules a restart.
     */
    public boolean retrying;
    final DownloadManager manager;
    private String accountKey;
    private Handler messageHandler;
    private Toast toast;

    private DownloadFileUtils pathHelper = new DownloadFileUtils();

    DownloadTask(DownloadManager downloadManager) {
        this.manager = downloadManager;
        int intValue = MPREpubReader.appState;
        this.accountKey = CommonUtils.getSessionValue();
        this.cancelled = false;
        this.retrying = false;
        // The handler uses Handler's implicit no-argument constructor, so it is bound to the
        // constructing thread's looper, which must exist; toasts and restarts run on that thread.
        this.messageHandler = new DownloadMessageHandler(this, 0);
    }

    /**
     * One Toast is reused, so a new message replaces the old text.
     */
    public void showToast(String message) {
        if (this.toast == null) {
            this.toast = Toast.makeText(MPREpubReader.getInstance(), message, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(message);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

    /**
     * run works on a pool thread, which has no looper, so the toast is made on the main thread.
     */
    private void showSpaceToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MPREpubReader.getInstance().getApplicationContext(),
                        MPREpubReader.getInstance().getString(R.string.sdcard_unavailablespace),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void run() {
        if (this.fileEntity == null) {
            return;
        }
        HttpURLConnection connection = null;
        InputStream userFile = null;
        try {
            // The record is looked up by file id and the session value read in the constructor.
            DownLoadFileTable.FileEntity existingEntity = this.manager.settings.getDownloadFileDetails(this.fileEntity.fileId, this.accountKey);

            long cachedSize;
            long currentSize = 0L;
            if (existingEntity == null) {
                cachedSize = 0L;
                DownloadFileUtils helper = this.pathHelper;
                helper.deleteCacheFile(this.fileEntity.fileDownUrl);
            } else {
                cachedSize = this.pathHelper.getCacheFileSize(existingEntity.fileDownUrl);
                // Only the missing bytes need room: fileSize 1000 with 400 cached requires 600
                // free. A non-numeric size throws and ends in the generic catch.
                if (StorageSpaceUtil.getAvailableSpace() < Long.parseLong(existingEntity.fileSize) - cachedSize) {
                    showSpaceToast();
                    return;
                }

                // A zero-byte or truncated cache is not complete and is fetched again.
                boolean isCompleted = existingEntity.fileDownLoadState.equals("1") && cachedSize > 0L &&
                        Long.valueOf(existingEntity.fileSize) == cachedSize;

                if (isCompleted) {
                    this.fileEntity.fileLoadSize = cachedSize + "";
                    this.fileEntity.fileSize = Long.parseLong(existingEntity.fileSize) + "";
                    this.fileEntity.fileSavePath = existingEntity.fileSavePath;
                    this.manager.removeTask(this.fileEntity.fileDownUrl);
                    this.manager.notifyCompleted(this.fileEntity);
                    return;
                }
            }

            this.manager.notifyStarted(this.fileEntity);
            connection = (HttpURLConnection) new URL(this.fileEntity.fileDownUrl).openConnection();
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Resume after the bytes already in the cache file
            connection.setRequestProperty("Range", "bytes=" + cachedSize + "-");
            // 4xx and 5xx replies throw here and end in the generic catch, so the status check
            // only sees other codes.
            userFile = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == responseCode) {
                // A 200 to a ranged request carries the whole file, so the old cache is dropped:
                // 400 cached plus a 200 of 1000 bytes gives totalSize 1000, not 1400.
                if (HttpURLConnection.HTTP_OK == responseCode && cachedSize > 0L) {
                    this.pathHelper.deleteCacheFile(this.fileEntity.fileDownUrl);
                    cachedSize = 0L;
                }
                int contentLength = connection.getContentLength();
                if (StorageSpaceUtil.getAvailableSpace() < contentLength) {
                    showSpaceToast();
                    return;
                }
                long totalSize = contentLength + cachedSize;
                this.fileEntity.fileDownLoadState = "0";
                this.fileEntity.fileLoadSize = cachedSize + "";
                this.fileEntity.fileSize = totalSize + "";
                this.fileEntity.fileSavePath = this.pathHelper.getCachePath(this.fileEntity.fileDownUrl);
                // Saved with state "0" before any byte is written, so an interrupted run finds a
                // record and resumes.
                this.manager.settings.saveDownloadFile(this.fileEntity);

                if (userFile != null) {
                    System.setProperty("http.keepAlive", "false");
                    byte[] buffer = new byte[4096];
                    while (this.running) {
                        int read = userFile.read(buffer, 0, buffer.length);
                        if (read == -1) {
                            break;
                        }
                        currentSize += read;
                        this.pathHelper.writeToFile(this.fileEntity.fileSavePath, buffer, read);
                        // Counts the cache plus this session, so progress is measured against
                        // totalSize.
                        this.fileEntity.fileLoadSize = (currentSize + cachedSize) + "";
                        this.manager.notifyProgress(this.fileEntity);
                        if (this.cancelled) {
                            this.fileEntity.fileDownLoadState = "0";
                            this.manager.settings.saveDownloadFile(this.fileEntity);
                            this.manager.notifyCanceled(this.fileEntity);
                            this.running = false;
                        }
                    }
                    // Judged by byte count only; a stream that ends early leaves state "0" for a
                    // later resume.
                    if (totalSize == cachedSize + currentSize) {
                        this.fileEntity.fileDownLoadState = "1";
                        this.manager.settings.saveDownloadFile(this.fileEntity);
                        this.manager.notifyCompleted(this.fileEntity);
                    }
                }
            }
        } catch (SocketTimeoutException socketTimeoutException) {
            Log.e("ttt", "SocketTimeoutException--" + socketTimeoutException.toString());
            this.manager.notifyFailed(this.fileEntity);
            if (this.fileEntity != null && !TextUtils.isEmpty(this.fileEntity.fileName)) {
                Message message = new Message();
                message.what = 1;
                message.obj = this.fileEntity.fileName;
                this.messageHandler.sendMessage(message);
            }
            this.retrying = false;
            this.running = false;
            socketTimeoutException.printStackTrace();
        } catch (SocketException socketException) {
            Log.e("ttt", "SocketException--" + socketException.toString());
            this.retrying = true;
            this.running = false;
            socketException.printStackTrace();
        } catch (Exception e) {
            Log.e("ttt", "Exception--" + e.toString());
            this.running = false;
            this.retrying = false;
            e.printStackTrace();
            this.manager.notifyFailed(this.fileEntity);
        } finally {
            if (!this.retrying) {
                this.manager.removeTask(this.fileEntity.fileDownUrl);
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (userFile != null) {
                try {
                    userFile.close();
                } catch (IOException e) {
                    this.manager.notifyFailed(this.fileEntity);
                    e.printStackTrace();
                }
            }
            // After a socket error the download is started again shortly
            if (this.retrying) {
                // The row is saved as state "0" before posting, so the next run treats the cache
                // as partial; after 300 ms the handler passes the entity to manager.startTask.
                this.running = true;
                this.retrying = false;
                this.fileEntity.fileDownLoadState = "0";
                this.manager.settings.saveDownloadFile(this.fileEntity);
                Message msg = new Message();
                msg.obj = this.fileEntity;
                this.messageHandler.sendMessageDelayed(msg, 300L);
            }
        }
    }
}
