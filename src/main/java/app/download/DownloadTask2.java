/*
 * Downloads one file entity on a pool thread, resuming from the bytes already in the cache file
 * when a stored record exists. run() first looks up the saved record for the entity's file id and
 * the session user and checks free space. If the cached file is already complete, it finishes at
 * once. Otherwise it requests the URL, adding a Range header when resuming, writes the body into
 * the cache file in 4096-byte chunks, and reports start, progress, completion or failure through
 * the manager's static helpers. Once the entity check passes, the finally block always removes the
 * task from the manager's list; after a dropped connection it also saves the record and sends the
 * entity to the handler after a delay.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;

import http.TlsSocketFactory;

import app.util.StorageSpaceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * It extends Thread, but the manager submits it to an executor, so run() runs on a pool thread
 * rather than on a thread of its own.
 */
final class DownloadTask2 extends Thread implements Runnable {
    /**
     * The manager sets this right after construction; run() returns at once, with no cleanup, if
     * it is still null.
     */
    public DownLoadFileTable.FileEntity fileEntity = null;
    /**
     * Checked before each chunk is read; pauseAll clears it to end the loop between chunks.
     */
    public boolean keepRunning = true;
    private DownloadFileUtils fileHelper = new DownloadFileUtils();
    final DownloadManager2 manager;

    /**
     * The session value is read once, at construction, and used together with fileId to look up
     * the stored record.
     */
    private String userId;
    private Handler handler;
    /**
     * Only the SocketException handler sets this; the finally block reads it and resets it.
     */
    public boolean restartRequested;
    /**
     * Reused by showToast, so repeated messages update one toast instead of creating new ones.
     */
    private Toast toast;

    DownloadTask2(DownloadManager2 downloadManager) {
        super();
        this.manager = downloadManager;
        this.userId = CommonUtils.getSessionValue();
        this.restartRequested = false;
        this.handler = new DownloadMessageHandler(this, 1);
    }

    public final void showToast(String text) {
        Toast current = this.toast;
        if (current == null) {
            this.toast = Toast.makeText(MPREpubReader.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            current.setText(text);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

    /**
     * run() executes on a pool thread that has no Looper, so the toast is posted to the main
     * thread.
     */
    private void showSpaceToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MPREpubReader.getInstance().getApplicationContext(), MPREpubReader.getInstance().getString(R.string.sdcard_unavailablespace), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public final void run() {
        if (this.fileEntity == null) {
            return;
        }

        DownLoadFileTable.FileEntity localEntity;
        HttpClient httpClient = null;
        InputStream inputStream = null;
        HttpEntity httpEntity;
        HttpGet httpGet;
        HttpResponse httpResponse;

        long totalSize;
        long length;

        try {
            localEntity = this.manager.config.getDownloadFileDetails(this.fileEntity.fileId, this.userId);
            if (localEntity != null) {
                // length is both the number of bytes already cached and the resume offset. If the
                // stored fileSize is not a number, parseLong throws, and the generic catch reports
                // a failure.
                length = this.fileHelper.getCacheFileSize(localEntity.fileDownUrl);
                totalSize = Long.parseLong(localEntity.fileSize);
                // Only the remaining bytes need to fit. Example: a fileSize of 10,000,000 with
                // 4,000,000 cached needs 6,000,000 bytes free; with less, a toast is shown and no
                // listener is told.
                if (StorageSpaceUtil.getAvailableSpace() < totalSize - length) {
                    showSpaceToast();
                    return;
                }
                // The cached file is already complete
                if (localEntity.fileDownLoadState.equals("1") && length > 0L && Long.valueOf(localEntity.fileSize).longValue() == length) {
                    // The stored sizes and save path are copied into the caller's entity before
                    // listeners receive it, and no request is made.
                    this.fileEntity.fileLoadSize = "" + length;
                    this.fileEntity.fileSize = "" + totalSize;
                    this.fileEntity.fileSavePath = localEntity.fileSavePath;
                    DownloadManager2.cancelTasksForUrl(this.manager, this.fileEntity.fileDownUrl);
                    DownloadManager2.notifyComplete(this.manager, this.fileEntity);
                    return;
                }
            } else {
                // With no record there is no known size to resume against, so any leftover cache
                // file for this URL is deleted and the download starts at byte zero.
                length = 0L;
                this.fileHelper.deleteCacheFile(this.fileEntity.fileDownUrl);
            }

            // Start is reported before connecting, so a failed request still comes after
            // onStarted.
            DownloadManager2.notifyStart(this.manager, this.fileEntity);
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            // A read that stalls for more than 60 seconds throws SocketTimeoutException, which is
            // handled below.
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            if (this.fileEntity.fileDownUrl.toLowerCase().contains("https://")) {
                httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 60000);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
                httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }
            httpGet = new HttpGet(this.fileEntity.fileDownUrl);
            // Resume from the already downloaded part
            if (length > 0L) {
                // Example: with 4,000,000 bytes cached, the header is bytes=4000000-, which asks
                // for the rest of the file.
                httpGet.setHeader("Range", "bytes=" + length + "-");
            }

            httpResponse = httpClient.execute(httpGet);
            httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Any other status ends the attempt with no listener callback; only the finally
            // cleanup runs.
            if (200 == statusCode || 206 == statusCode) {
                // A 200 reply to a Range request carries the whole file, so the partial cache is
                // dropped; appending to it would repeat the first length bytes.
                if (200 == statusCode && length > 0L) {
                    this.fileHelper.deleteCacheFile(this.fileEntity.fileDownUrl);
                    length = 0L;
                }
                if (StorageSpaceUtil.getAvailableSpace() >= httpEntity.getContentLength()) {
                    // The body holds only the bytes still to come. Example: 6,000,000 body bytes
                    // after a 4,000,000-byte resume give a totalSize of 10,000,000.
                    totalSize = httpEntity.getContentLength() + length;
                    this.fileEntity.fileDownLoadState = "0";
                    this.fileEntity.fileLoadSize = "" + length;
                    this.fileEntity.fileSize = "" + totalSize;
                    this.fileEntity.fileSavePath = this.fileHelper.getCachePath(this.fileEntity.fileDownUrl);
                    // The record is saved in state "0" before streaming so it exists for a later
                    // resume. The resume offset is later taken from the cache file size, not from
                    // the stored load size, which is not saved again for each chunk.
                    this.manager.config.saveDownloadFile(this.fileEntity);
                    if (inputStream != null) {
                        System.setProperty("http.keepAlive", "false");
                        byte[] buffer = new byte[4096];
                        long downloaded = 0L;
                        while (this.keepRunning) {
                            int read = inputStream.read(buffer, 0, 4096);
                            if (read == -1) {
                                break;
                            }
                            downloaded += (long) read;
                            this.fileHelper.writeToFile(this.fileEntity.fileSavePath, buffer, read);
                            this.fileEntity.fileLoadSize = "" + (downloaded + length);
                            DownloadManager2.notifyProgress(this.manager, this.fileEntity);
                        }
                        // After a pause or a short body the sizes differ, so no completion is
                        // reported and the record stays in state "0".
                        if (totalSize == downloaded + length) {
                            this.fileEntity.fileDownLoadState = "1";
                            this.manager.config.saveDownloadFile(this.fileEntity);
                            DownloadManager2.notifyComplete(this.manager, this.fileEntity);
                        }
                    }
                } else {
                    showSpaceToast();
                }
            }
        } catch (SocketTimeoutException socketTimeoutException) {
            // A read timeout reports failure and sends message 1 with the file name to the
            // handler; it never sets up a restart.
            DownloadManager2.notifyError(this.manager, this.fileEntity);
            localEntity = this.fileEntity;
            if (localEntity != null && !TextUtils.isEmpty(localEntity.fileName)) {
                Message message = new Message();
                message.what = 1;
                message.obj = this.fileEntity.fileName;
                this.handler.sendMessage(message);
            }
            this.restartRequested = false;
            this.keepRunning = false;
            socketTimeoutException.printStackTrace();
        } catch (SocketException socketException) {
            DownloadManager2.notifyError(this.manager, this.fileEntity);
            // A dropped connection schedules a restart of the download
            this.restartRequested = true;
            this.keepRunning = false;
            socketException.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as a non-numeric stored size, reports failure without a
            // restart.
            this.keepRunning = false;
            this.restartRequested = false;
            e.printStackTrace();
            DownloadManager2.notifyError(this.manager, this.fileEntity);
        } finally {
            // Runs on every path after the entity check, so the task leaves the manager's list
            // whether it completed, paused, failed or stopped for lack of space; isDownloading
            // then returns false for this URL.
            DownloadManager2.cancelTasksForUrl(this.manager, this.fileEntity.fileDownUrl);
            if (httpClient != null) {
                httpClient.getConnectionManager().closeExpiredConnections();
                // Shutting down the connection manager frees the connection even when the body was
                // not fully read.
                httpClient.getConnectionManager().shutdown();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    DownloadManager2.notifyError(manager, fileEntity);
                    ioe.printStackTrace();
                }
            }
            // Only the SocketException path reaches here with the flag set. The flags are reset,
            // the record is saved back in state "0", and the entity is sent to the handler as
            // message 0 after 300 ms.
            if (restartRequested) {
                keepRunning = true;
                restartRequested = false;
                this.fileEntity.fileDownLoadState = "0";
                manager.config.saveDownloadFile(fileEntity);
                Message message = new Message();
                message.obj = fileEntity;

                this.handler.sendMessageDelayed(message, 300L);
            }
        }
    }
}
