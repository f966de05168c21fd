package app.download2;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.audio.FileUtils;
import app.download.DownloadFileUtils;

/**
 * Downloads one note file (image, sound, video, 3D model, text) into its category folder under
 * the .mpr name, resuming after the bytes already there. Clearing running stops it once the
 * server has answered or after the current read; the finished file is encrypted at rest like the
 * other cached media.
 */
final class DownloadTask implements Runnable {
    final DownloadManager manager;
    DownLoadFileEntity fileInfo;
    volatile boolean running = true;

    DownloadTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (fileInfo == null || !running) {
            return;
        }
        String name = DownloadManager.toMprFileName(fileInfo.downLoadUrl);
        String path = DownloadFileUtils.getCategoryPath(name, fileInfo.fileType);
        long done = DownloadFileUtils.getCategoryFileSize(name, fileInfo.fileType);
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(fileInfo.downLoadUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (!running) {
                // Stopped while waiting for the answer: stopTask/stopAll already stored the state.
                return;
            }
            if (code == HttpURLConnection.HTTP_OK && done > 0) {
                // The server ignored the range: start over.
                DownloadFileUtils.deleteCategoryFile(name, fileInfo.fileType);
                done = 0;
            } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            fileInfo.fileSize = done + connection.getContentLength();
            fileInfo.fileSavePath = path;
            fileInfo.fileDownLoadState = "1";
            // Stored too: a download screen opened now keeps a running file's stored row as it is.
            manager.fileDao.updateProgress(fileInfo);
            manager.notifyStart(fileInfo);
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            // running is checked again after the read: a task stopped while its read waited may
            // already have a new task for the same file, so what it reads is not written.
            while (running && (read = in.read(buffer)) != -1 && running) {
                DownloadFileUtils.writeToFile(path, buffer, read);
                done += read;
                fileInfo.loadSize = done;
                manager.notifyDownloading(fileInfo);
            }
            if (!running) {
                // Stopped by stopTask/stopAll, which already stored the state.
                return;
            }
            fileInfo.fileDownLoadState = "2";
            manager.fileDao.updateProgress(fileInfo);
            if ("8".equals(fileInfo.fileType)) {
                // The text player reads text targets in the AES form keyed by their path
                // (FileUtils.decryptFileToString).
                FileUtils.reencryptFile(path);
            } else {
                SecureFileCache.getInstance().encryptFile(path);
            }
            manager.finishTask(fileInfo);
        } catch (IOException e) {
            if (!running) {
                // Stopped by stopTask/stopAll, which already stored the state; a new task for the
                // same file may be running or done, so a read failing after the stop changes nothing.
                return;
            }
            e.printStackTrace();
            fileInfo.fileDownLoadState = "0";
            manager.fileDao.updateProgress(fileInfo);
            DownloadManager.removeTaskByUrl(manager, fileInfo.downLoadUrl);
            manager.notifyError(fileInfo);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Nothing left to release.
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
