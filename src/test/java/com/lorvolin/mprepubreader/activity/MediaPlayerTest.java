/*
 * Checks that a finished HLS download plays from the app's local server, without fetching anything
 * over the network. The test writes a playlist, a segment and a key into a video folder and marks
 * the download complete through M3u8DownloadManager.complete. MediaPlayerActivity is then opened
 * for that entry, and the media provider gives a duration only for the local playlist URL, and
 * only when playable() finds that the served playlist names a key and segment whose bytes match
 * those written. A 2000 ms duration and no "could not play" toast after the retry window mean
 * playback worked.
 */
package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.download.DownInfo;
import com.lorvolin.mprepubreader.download.DownLoadManagerListener;
import com.lorvolin.mprepubreader.download.M3u8DownloadManager;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import app.settings.AppEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** A downloaded HLS video plays from the phone through the app's local server. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    /**
     * ID is both the folder name and the playlist's base name.
     */
    private static final String ID = "0123456789abcdef0123456789abcdef";
    /**
     * Exactly 16 ASCII bytes, the length of an AES-128 key.
     */
    private static final byte[] KEY = "sixteen byte key".getBytes(StandardCharsets.US_ASCII);
    /**
     * The segment is only compared byte for byte and never decrypted, so any content will do.
     */
    private static final byte[] SEGMENT = "segment-0 bytes".getBytes(StandardCharsets.US_ASCII);

    private static byte[] get(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // (the server leaves a 404 open, so a missing file ends at the timeout)
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        // A non-200 answer gives an empty array, which never equals KEY or SEGMENT, so playable()
        // returns false.
        if (connection.getResponseCode() != 200) {
            return new byte[0];
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** What the platform's HLS player reads: the playlist, then the key and the segment it names. */
    private static boolean playable(String playlistUrl) throws Exception {
        URL playlist = new URL(playlistUrl);
        String text = new String(get(playlist), StandardCharsets.UTF_8);
        String key = text.replaceAll("(?s).*URI=\"([^\"]+)\".*", "$1");
        String segment = text.replaceAll("(?s).*\n([^#\n][^\n]*)\n.*", "$1");
        // Each check must pass: an HLS header, then the key and segment fetched from the URIs in
        // the served playlist, resolved against the playlist's own URL.
        return text.startsWith("#EXTM3U") && Arrays.equals(KEY, get(new URL(playlist, key)))
                && Arrays.equals(SEGMENT, get(new URL(playlist, segment)));
    }

    @Test
    public void aDownloadedHlsVideoPlaysThroughTheLocalServer() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        // The privacy-consent flag is written before init() runs.
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        // the download has fetched the playlist, its segment and its key into the video's folder
        // (under this test's cache folder: the static folder names keep the first test's one)
        String folder = AppEnvironment.getCacheBasePath() + "/MPREpubReader/notes/video/u1/" + ID;
        new File(folder).mkdirs();
        // The stored playlist still names remote URIs, so playable() passes only if what the
        // server hands back points at the local files instead.
        Files.write(new File(folder, ID + ".m3u8").toPath(), ("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"https://media.example/keys/k1\"\n"
                + "#EXTINF:2.0,\nhttps://media.example/v/seg0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "seg0.ts").toPath(), SEGMENT);
        Files.write(new File(folder, "video.key").toPath(), KEY);
        DownLoadFileEntity video = new DownLoadFileEntity();
        video.fileId = ID;
        // fileType "4" is the same type code the target list gives the video.
        video.fileType = "4";
        video.downLoadUrl = "https://media.example/v/index.m3u8";
        video.fileSavePath = folder;
        // The listener's callbacks do nothing, because the test only needs complete() to run.
        M3u8DownloadManager downloads = new M3u8DownloadManager(new DownLoadManagerListener() {
            public void start(DownInfo info) { }
            public void complete(DownInfo info) { }
            public void updateProgress(DownInfo downInfo, long readLength, long countLength) { }
            public void stop(DownInfo info) { }
            public void error(DownInfo info) { }
        });
        // complete() works on this download info and on entityList, which holds one blank entry
        // here.
        downloads.curM3u8DownInfo = new DownInfo(video);
        downloads.entityList.add(new DownLoadFileEntity());
        // the last entry, the key, is done
        downloads.complete(downloads.curM3u8DownInfo);

        // the platform player plays what the app's server hands it
        String local = "http://127.0.0.1:8080/file" + folder.substring(folder.lastIndexOf("MPREpubReader") + 13) + "/" + ID + ".m3u8";
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                return source.equals(org.robolectric.shadows.util.DataSource.toDataSource(local)) && playable(local)
                        ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
        MediaPlayerActivity screen = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtra("mDownLoadFileEntity", video)).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().getCallbacks()) {
            // Each surface callback is fired by hand, since no real surface is ever created.
            callback.surfaceCreated(surface.getHolder());
        }
        // a video that can't be played is retried for five seconds, then "Could not play"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertEquals(2000, screen.player.getDuration());
        // The screen must still be open.
        assertFalse(screen.isFinishing());
        assertFalse(screen.getString(R.string.play_fails).equals(ShadowToast.getTextOfLatestToast()));
    }
}
