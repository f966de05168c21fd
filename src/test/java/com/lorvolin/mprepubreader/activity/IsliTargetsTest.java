/*
 * Runs one end-to-end scan-to-playback flow against the test servers: consent and log in, open
 * AllIsliTarget for a code, and wait for its six targets. The second target routes through
 * ShowIsliActivity to the text player, which must show the fetched text. The list's Download
 * action then saves the video target, and the test polls the settings database until that download
 * is marked done. Finally it plays the video from the app's local server, and a media provider
 * reports a duration only when decrypts() shows that the served playlist, key and segment decrypt
 * to MPEG-TS.
 */
package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.database.DatabaseManager;
import download.ui.DownloadServerTest;
import viewutil.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A scanned ISLI code lists the targets the server links to it, a text target opens in its player, and a downloaded video plays. */
@RunWith(RobolectricTestRunner.class)
public class IsliTargetsTest {

    @Test
    public void aScannedCodeListsItsTargetsItsTextOpensInTheTextPlayerAndItsDownloadedVideoPlays() throws Exception {
        afterConsent();
        LoginActivity login = openLogin(true);
        logIn(login, "13800000001", "reader123");
        waitUntil(login::isFinishing);
        // Login starts activities of its own, so the shared started-activity queue is emptied here
        // and later reads see only this flow's intents.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // as the scanner opens the screen for a code in the ISLI format
        Intent scanned = new Intent().putExtra("isliCode", "100000000000200100001").putExtra("from", 0);
        AllIsliTarget targets = Robolectric.buildActivity(AllIsliTarget.class, scanned).setup().get();
        waitUntil(() -> targets.notesList.size() == 6);
        List<String> types = new ArrayList<>();
        for (Object note : targets.notesList) {
            types.add(((NotesEntity) note).note_type);
        }
        // The order matters below: index 1 ("8") is the text target and index 2 ("4") is the
        // video.
        assertEquals(List.of("3", "8", "4", "7", "2", "5"), types);

        GridView grid = targets.findViewById(R.id.isli_list);
        // Position 1 is the type "8" text target.
        grid.performItemClick(null, 1, 1);
        Intent show = shadowOf(targets).getNextStartedActivity();
        assertEquals(ShowIsliActivity.class.getName(), show.getComponent().getClassName());
        ShowIsliActivity one = Robolectric.buildActivity(ShowIsliActivity.class, show).setup().get();
        // a free text target opens straight in the text player
        waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent play = shadowOf(one).getNextStartedActivity();
        assertEquals(TextPlayerActivity.class.getName(), play.getComponent().getClassName());
        TextPlayerActivity player = Robolectric.buildActivity(TextPlayerActivity.class, play).setup().get();
        TextView text = player.textPlayerText;
        // The text arrives asynchronously, so the test waits for a non-empty TextView before
        // comparing.
        waitUntil(() -> text.getText().length() > 0);
        assertEquals("The harbour town grew up around its lighthouse.", text.getText().toString());

        // "Download" on the list, then Continue (not on Wi-Fi): the video's playlist, segment and key are fetched
        DownloadServerTest.grantStorage();
        ((TitleBarView) targets.findViewById(R.id.title_bar_view)).getRightText().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        NotesEntity video = (NotesEntity) targets.notesList.get(2);
        waitUntil(() -> {
            // A download is found by the video's prefix code and playlist path, and a
            // fileDownLoadState of "2" means it is finished.
            DownLoadFileEntity saved = DatabaseManager.getInstance().getSettingsDao().findByPrefixAndUrl(video.prefix_code, video.m3u8_path);
            return saved != null && "2".equals(saved.fileDownLoadState);
        });

        // the downloaded video plays from the phone: the app's local server hands the player the playlist, and the key that opens the segment
        String folder = DatabaseManager.getInstance().getSettingsDao().findByPrefixAndUrl(video.prefix_code, video.m3u8_path).fileSavePath;
        String local = "http://127.0.0.1:8080/file" + folder.substring(folder.lastIndexOf("MPREpubReader") + 13) + "/" + new File(folder).getName() + ".m3u8";
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // MediaInfo(2000, 0) gives a 2000 ms duration, but only for exactly this URL when
                // its content decrypts; any other source, or a failed fetch, gives null.
                return source.equals(DataSource.toDataSource(local)) && decrypts(local) ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
        // The first grid click sets this static last-click time, and zeroing it keeps that earlier
        // click from counting against the next one.
        ReflectionHelpers.setStaticField(DisplayUtils.class, "lastClickTime", 0L);
        grid.performItemClick(null, 2, 2);
        ShowIsliActivity page = Robolectric.buildActivity(ShowIsliActivity.class, shadowOf(targets).getNextStartedActivity()).setup().get();
        // The play button is added after the screen sets up, so the test waits for it.
        waitUntil(() -> page.findViewById(R.id.video_play_img) != null);
        page.findViewById(R.id.video_play_img).performClick();
        MediaPlayerActivity screen = Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surface_view);
        // Robolectric creates no real surface, so surfaceCreated is called on each registered
        // callback by hand to let the player start.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // a video that can't be played is retried for five seconds, then "Could not play"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // A duration of 2000 can only come from the provider above, which shows that the player
        // was given the local URL.
        assertEquals(2000, screen.player.getDuration());
        assertFalse(screen.getString(R.string.play_fails).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static byte[] get(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // (the local server leaves a 404 open)
        connection.setReadTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** What an HLS player does with the playlist: AES-128 (IV the media sequence, 0) on its segment with its key gives MPEG-TS. */
    private static boolean decrypts(String playlistUrl) throws Exception {
        URL playlist = new URL(playlistUrl);
        String text = new String(get(playlist), StandardCharsets.UTF_8);
        // The regex keeps only the quoted value after URI=, and the key is fetched from it
        // resolved against the playlist URL.
        byte[] key = get(new URL(playlist, text.replaceAll("(?s).*URI=\"([^\"]+)\".*", "$1")));
        // The greedy leading .* picks the last line that doesn't start with "#" and is followed by
        // a newline, which is the segment's URI.
        byte[] segment = get(new URL(playlist, text.replaceAll("(?s).*\n([^#\n][^\n]*)\n.*", "$1")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Sixteen zero bytes as the IV match media sequence 0.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // 0x47 is the MPEG-TS sync byte, and doFinal throws if the padding doesn't check out, so a
        // wrong key fails either way.
        return aes.doFinal(segment)[0] == 0x47;
    }
}
