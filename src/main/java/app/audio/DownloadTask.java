/*
 * Runs on its own thread, started by VoicePlayer.downloadAndPlay, and either caches an audio URL
 * to a file or hands it to streaming playback. An existing non-empty file is played directly.
 * Otherwise small responses are written encoded to disk and then played through startPlayback,
 * while large ones go to playUrl. The player's downloading flag makes a second task skip its work
 * while one is running. Bubble changes are posted to the app handler as BubbleTask objects.
 */
package app.audio;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

import viewutil.DisplayUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

final class DownloadTask implements Runnable {

    final File file;
    final boolean autoStart;
    final String url;
    final AudioPlayBubble bubble;
    final VoicePlayer player;
    final boolean resume;
    final AudioPlayBubble fallbackBubble;

    DownloadTask(VoicePlayer player, File file, AudioPlayBubble bubble, String url, AudioPlayBubble fallbackBubble, boolean resume, boolean autoStart){
        this.player = player;
        this.file = file;
        this.bubble = bubble;
        this.url = url;
        this.fallbackBubble = fallbackBubble;
        this.resume = resume;
        this.autoStart = autoStart;
    }

    @Override
    public final void run() {
        if (!this.player.ready) {
            this.player.ready = true;
        }

        AudioPlayBubble tempBubble = this.bubble;
        File audioFile = this.file;
        String audioUrl = this.url;
        // A missing or zero-length file counts as not cached; a null file does nothing at all.
        if (audioFile != null && (!audioFile.exists() || audioFile.exists() && audioFile.length() <= 0L)) {
            // While another task has downloading set, this one does nothing.
            if (!this.player.downloading) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    if (this.player.wasPlaying) {
                        MPREpubReader.getInstance().getHandler().post(new BubbleTask(this, 0));
                    }

                    this.player.downloading = true;
                    System.setProperty("http.keepAlive", "false");
                    URLConnection conn = (new URL(audioUrl)).openConnection();
                    conn.connect();
                    in = conn.getInputStream();
                    if (in == null) {
                        if (this.player.cacheFile == null) {
                            this.player.cacheFile = audioFile;
                        }

                        MPREpubReader.getInstance().getHandler().post(new BubbleTask(this, 1));
                    }

                    // Files under 3 MB are cached locally; larger ones are streamed from the URL.
                    int contentLength = conn.getContentLength();
                    // Integer division: 3,145,727 bytes gives 2 and is cached, while 3,145,728
                    // gives 3 and is streamed. An unknown length of -1 gives 0 and is cached.
                    if (contentLength / 1024 / 1024 < 3) {
                        this.player.wasPlaying = true;
                        out = new FileOutputStream(audioFile);
                        ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
                        byte[] readBuffer = new byte[8192];

                        int len;
                        while((len = in.read(readBuffer)) != -1) {
                            buffer.append(readBuffer, 0, len);
                        }

                        byte[] inbyte = buffer.toByteArray();
                        // Stored encoded; VoicePlayer.playFile reads it back through
                        // DisplayUtils.decode into a ".temp" copy.
                        inbyte = DisplayUtils.encode(inbyte);
                        out.write(inbyte, 0, inbyte.length);
                        in.close();
                        out.flush();
                        out.close();
                        // VoicePlayer.stopAll clears ready, so a stop during the download keeps
                        // the finished file from starting.
                        if (this.player.ready) {
                            this.player.startPlayback(tempBubble, audioUrl, audioFile, true, true);
                            MPREpubReader.getInstance().getHandler().post(new BubbleTask(this, 3));

                        }
                    } else {
                        if (this.player.bubbleRef != null && this.player.bubbleRef.get() != null) {
                            MPREpubReader.getInstance().getHandler().post(new BubbleTask(this, 2));
                        }

                        this.player.playUrl(audioUrl, this.fallbackBubble, resume, autoStart);
                    }

                    // Cleared on success and on any exception, so later tasks can download again.
                    this.player.downloading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.player.downloading = false;
                } finally {
                    // Closes whatever an exception left open; streams already closed above are
                    // closed a second time.
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        } else if (audioFile != null) {
            this.player.startPlayback(tempBubble, audioUrl, audioFile, true, true);
        }

    }

    /**
     * A null-safe close that logs an IOException rather than throwing it.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
