package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import download.ui.DownloadServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A scanned ISLI code (J21) lists the targets the server links to it, and a text target opens in its player (J22). */
@RunWith(RobolectricTestRunner.class)
public class IsliTargetsTest {

    @Test
    public void aScannedCodeListsItsTargetsAndItsTextOpensInTheTextPlayer() throws Exception {
        afterConsent();
        LoginActivity login = openLogin(true);
        logIn(login, "13800000001", "reader123");
        waitUntil(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // as the scanner opens the screen for a code in the ISLI format
        Intent scanned = new Intent().putExtra("isliCode", "100000000000200100001").putExtra("from", 0);
        AllIsliTarget targets = Robolectric.buildActivity(AllIsliTarget.class, scanned).setup().get();
        waitUntil(() -> targets.notesList.size() == 6);
        List<String> types = new ArrayList<>();
        for (Object note : targets.notesList) {
            types.add(((NotesEntity) note).note_type);
        }
        assertEquals(List.of("3", "8", "4", "7", "2", "5"), types);

        GridView grid = targets.findViewById(R.id.isli_list);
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
        waitUntil(() -> text.getText().length() > 0);
        assertEquals("The harbour town grew up around its lighthouse.", text.getText().toString());

        // "Download" on the list, then Continue (not on Wi-Fi): the video's playlist, segment and key are fetched
        DownloadServerTest.grantStorage();
        ((TitleBarView) targets.findViewById(R.id.title_bar_view)).getRightText().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        NotesEntity video = (NotesEntity) targets.notesList.get(2);
        waitUntil(() -> {
            DownLoadFileEntity saved = DatabaseManager.getInstance().getSettingsDao().findByPrefixAndUrl(video.prefix_code, video.m3u8_path);
            return saved != null && "2".equals(saved.fileDownLoadState);
        });
    }
}
