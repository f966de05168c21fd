/*
 * Runs on its own thread to fetch one audio clip for AudioPlayer. A non-empty cached file goes
 * straight to play. Otherwise the task claims AudioPlayer's downloading flag under the player's
 * lock, so only one download runs at a time, and a task that loses the claim does nothing. Small
 * clips are read whole, passed through DisplayUtils.encode and written to the cache file, then
 * played unless detachBubble cleared playAfterDownload in the meantime. Larger clips go to playUrl
 * to be streamed, and the flag is cleared again on success or on any exception.
 */
package app.audio;

import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.widgets.nomal.IslsPlayBubble;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

final class AudioDownloadTask implements Runnable {
    final IslsPlayBubble bubble;
    final File file;
    final IslsPlayBubble fallbackBubble;
    final AudioPlayer owner;
    final String url;

    AudioDownloadTask(AudioPlayer owner, File file, IslsPlayBubble bubble, String url) {
        this.owner = owner;
        this.file = file;
        this.bubble = bubble;
        this.url = url;
        this.fallbackBubble = null;
    }

    @Override
    public final void run() {
        // Re-arms autoplay for this download; detachBubble turns it off, which skips the play call
        // after the file is written.
        if (!this.owner.playAfterDownload) {
            this.owner.playAfterDownload = true;
        }
        IslsPlayBubble bubble = this.bubble;
        File file = this.file;
        String url = this.url;
        // Reduces to: no file, or a file that exists and is longer than zero bytes. A null file
        // returns without playing; an existing non-empty file counts as cached and is played
        // without any network access.
        if (file == null || file.exists() && (!file.exists() || file.length() > 0)) {
            if (file != null) {
                this.owner.play(bubble, url, file, true);
            }
            return;
        }
        boolean claimed;
        synchronized (this.owner) {
            // The test and the set happen inside one lock on the player, so two tasks started
            // together cannot both download.
            claimed = !this.owner.downloading;
            if (claimed) {
                this.owner.downloading = true;
            }
        }
        if (claimed) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                AudioPlayer audioPlayer = this.owner;
                // Message 2 is the one startPlayback sends when it begins preparing a clip.
                if (audioPlayer.wasPlaying) {
                    bubble.handler.sendEmptyMessage(2);
                }
                audioPlayer.downloading = true;
                System.setProperty("http.keepAlive", "false");
                URLConnection openConnection = new URL(url).openConnection();
                openConnection.connect();
                inputStream = openConnection.getInputStream();
                if (inputStream == null) {
                    audioPlayer = this.owner;
                    if (audioPlayer.cacheFile == null) {
                        audioPlayer.cacheFile = file;
                    }
                    bubble.handler.sendEmptyMessage(1);
                }
                // only files under 3 MB are cached locally, larger ones are streamed
                if (openConnection.getContentLength() / 1024 / 1024 < 3) {
                    // The size check above uses integer division on a byte count: 3,145,727 bytes
                    // gives 2 and is cached, 3,145,728 gives 3 and is streamed, and an unknown
                    // length of -1 gives 0 and is cached.
                    this.owner.wasPlaying = true;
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
                    // The whole body is buffered in memory first, so the file holds only the
                    // encoded bytes; startPlayback decodes them back into a .temp copy before
                    // playing.
                    chunk = DisplayUtils.encode(byteArrayBuffer.toByteArray());
                    fileOutputStream.write(chunk, 0, chunk.length);
                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    if (this.owner.playAfterDownload) {
                        this.owner.play(bubble, url, file, true);
                    }
                } else {
                    this.owner.playUrl(url, bubble);
                }
                this.owner.downloading = false;
            } catch (Exception e) {
                e.printStackTrace();
                this.owner.downloading = false;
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
