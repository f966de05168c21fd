/*
 * Runs on its own thread to fetch one clip for an AudioPlayerManager, following the same steps as
 * AudioDownloadTask but using the manager's fields. A non-empty cached file goes straight to the
 * manager's play. Otherwise the task claims pendingStart under the manager's lock, so only one
 * fetch runs at a time, and a task that loses the claim returns. Clips under 3 MB are buffered
 * whole, encoded with DisplayUtils.encode and written to the cache file, then played if canStart
 * is still set, with message 1 sent to the bubble afterwards; larger clips go to playOnline.
 * pendingStart is cleared on success and on any exception.
 */
package app.audio;

import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.widgets.nomal.VideoPlayBubble;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

final class VideoDownloadTask implements Runnable {
    final VideoPlayBubble bubble;
    final File file;
    final VideoPlayBubble fallbackBubble;
    final AudioPlayerManager owner;
    final String url;

    VideoDownloadTask(AudioPlayerManager audioPlayerManager, File file, VideoPlayBubble videoPlayBubble, String url) {
        this.owner = audioPlayerManager;
        this.file = file;
        this.bubble = videoPlayBubble;
        this.url = url;
        this.fallbackBubble = null;
    }

    @Override
    public final void run() {
        // canStart is set at the start of every run, and the file is played only if it is still
        // set after the write.
        if (!this.owner.canStart) {
            this.owner.canStart = true;
        }
        VideoPlayBubble videoPlayBubble = this.bubble;
        File file = this.file;
        String url = this.url;
        // Same as: no file, or an existing file longer than zero bytes; only the second case
        // plays, without touching the network.
        if (file == null || file.exists() && (!file.exists() || file.length() > 0)) {
            if (file != null) {
                this.owner.play(videoPlayBubble, url, file, true);
            }
            return;
        }
        boolean claimed;
        synchronized (this.owner) {
            // Testing and setting inside one lock on the manager keeps two tasks from downloading
            // together.
            claimed = !this.owner.pendingStart;
            if (claimed) {
                this.owner.pendingStart = true;
            }
        }
        if (claimed) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                AudioPlayerManager audioPlayerManager = this.owner;
                if (audioPlayerManager.playing) {
                    videoPlayBubble.handler.sendEmptyMessage(0);
                }
                audioPlayerManager.pendingStart = true;
                System.setProperty("http.keepAlive", "false");
                URLConnection openConnection = new URL(url).openConnection();
                openConnection.connect();
                inputStream = openConnection.getInputStream();
                if (inputStream == null) {
                    audioPlayerManager = this.owner;
                    if (audioPlayerManager.currentFile == null) {
                        audioPlayerManager.currentFile = file;
                    }
                    videoPlayBubble.handler.sendEmptyMessage(3);
                }
                // only files under 3 MB are cached locally, larger ones are streamed
                if (openConnection.getContentLength() / 1024 / 1024 < 3) {
                    // The byte count is truncated to whole megabytes: 3,145,727 bytes gives 2 and
                    // is cached, 3,145,728 gives 3 and is streamed, and an unknown length of -1
                    // gives 0 and is cached.
                    this.owner.playing = true;
                    fileOutputStream = new FileOutputStream(file);
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(8192);
                    byte[] chunk = new byte[8192];
                    while (true) {
                        int read = inputStream.read(chunk);
                        if (read == -1) {
                            break;
                        }
                        byteArrayBuffer.append(chunk, 0, read);
                    }
                    // The cache file ends up holding only the encoded bytes, never the raw
                    // download.
                    chunk = DisplayUtils.encode(byteArrayBuffer.toByteArray());
                    fileOutputStream.write(chunk, 0, chunk.length);
                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    if (this.owner.canStart) {
                        audioPlayerManager = this.owner;
                        audioPlayerManager.play(videoPlayBubble, url, file, true);
                        videoPlayBubble.handler.sendEmptyMessage(1);
                    }
                } else {
                    audioPlayerManager = this.owner;
                    audioPlayerManager.playOnline(url, videoPlayBubble);
                }
                // Reset outside the lock; the claim above is the only synchronized step.
                this.owner.pendingStart = false;
            } catch (Exception e) {
                e.printStackTrace();
                this.owner.pendingStart = false;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(fileOutputStream);
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
