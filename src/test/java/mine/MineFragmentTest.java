package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.bookshelf.ShelfServerTest;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ActiveValueActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.activity.MyAppSettingActivity;
import com.lorvolin.mprepubreader.activity.RankingListActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.login.LoginTest;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.mime.userinfo.setting.PersonSettingActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "Mine" tab, tab 3 of the main screen, through the API server stand-in: profile, level, ranking, nickname; the entries it gates. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private MainActivity main;
    /** The main screens the test opened, the finished ones too. */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void start() {
        MPREpubReader app = MPREpubReader.getInstance();
        // started after consent; requests go to the API server stand-in
        LoginTest.afterConsent();
        // the chat service does not run under Robolectric, so the main screen's bind to it is refused
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
    }

    @After
    public void leaveMainScreens() {
        ShelfServerTest.end(screens);
    }

    private MineFragment openMineTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        main = controller.get();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("item", 3));
        shadowOf(Looper.getMainLooper()).idle();
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:3");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Finds the shown text view with this id anywhere in the activity's window (list headers too). */
    private static TextView shown(android.app.Activity activity, int id) {
        return (TextView) activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void theTabShowsProfileLevelAndRankingAndAnEditedNicknameStays() throws Exception {
        LoginActivity login = LoginTest.openLogin(false);
        String phone = LoginTest.newPhone();
        LoginTest.logIn(login, phone, LoginTest.requestLoginCode(login, phone));
        LoginTest.waitUntil(login::isFinishing);
        // a new account without a nickname is shown under the server's default name
        String name = "User" + AppPrefs.getUserId();
        openMineTab();
        LoginTest.waitUntil(() -> name.equals(text(R.id.tv_name)));
        assertEquals("Lv.1", text(R.id.tv_level));
        String rank = text(R.id.rank_num);

        // the ranking shows the user at the same place, and the level page the one sign-in's points
        main.findViewById(R.id.ll_rank).performClick();
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LoginTest.waitUntil(() -> shown(ranking, R.id.ranking_ower_name_text).getText().toString().equals(name));
        assertEquals(main.getString(R.string.ranks) + rank, shown(ranking, R.id.ranking_ower_rank).getText().toString());
        Thread.sleep(1100); // the tab ignores a second tap within a second
        main.findViewById(R.id.tv_level).performClick();
        ActiveValueActivity level = Robolectric.buildActivity(ActiveValueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LoginTest.waitUntil(() -> "2".equals(shown(level, R.id.my_value_text).getText().toString()));

        // the profile screen's nickname row opens the editor; an empty nickname is not sent
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        LoginTest.waitUntil(() -> name.equals(shown(profile, R.id.personal_info_nike_name).getText().toString()));
        profile.findViewById(R.id.personal_info_relaylayout_nike_name).performClick();
        PersonSettingActivity editor = Robolectric.buildActivity(PersonSettingActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        EditText nickname = editor.findViewById(R.id.setting_edit);
        assertEquals(name, nickname.getText().toString());
        nickname.setText("");
        editor.findViewById(R.id.setting_save).performClick();
        assertFalse(editor.isFinishing());
        nickname.setText("Lily");
        editor.findViewById(R.id.setting_save).performClick();
        LoginTest.waitUntil(editor::isFinishing);
        assertEquals(main.getString(R.string.update_success), LoginTest.toast());

        // the new nickname comes back from the server on the next visit of the tab
        main.finish();
        openMineTab();
        LoginTest.waitUntil(() -> "Lily".equals(text(R.id.tv_name)));
        assertEquals("0", text(R.id.focus_press_txt));

        // two publishers followed from their shops: the tab counts them
        for (String shop : new String[] {"102", "103"}) {
            PublishStoreActivity store = Robolectric.buildActivity(PublishStoreActivity.class, new Intent(main, PublishStoreActivity.class)
                    .putExtra("book_shop_json", "{\"shopId\":\"" + shop + "\"}")).setup().get();
            TextView follow = store.findViewById(R.id.follow);
            LoginTest.waitUntil(() -> shown(store, R.id.publish_people_size).getText().toString().endsWith(" followers"));
            assertEquals("关注", follow.getText().toString());
            follow.performClick();
            LoginTest.waitUntil(() -> "已关注".equals(follow.getText().toString()));
        }
        main.finish();
        openMineTab();
        LoginTest.waitUntil(() -> "2".equals(text(R.id.focus_press_txt)));
    }

    /** A new avatar sent while the server is out of reach says the update failed, not that it succeeded. */
    @Test
    public void anAvatarSentWhileTheServerIsOutOfReachSaysTheUpdateFailed() throws Exception {
        LoginActivity login = LoginTest.openLogin(false);
        String phone = LoginTest.newPhone();
        LoginTest.logIn(login, phone, LoginTest.requestLoginCode(login, phone));
        LoginTest.waitUntil(login::isFinishing);
        String name = "User" + AppPrefs.getUserId();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        LoginTest.waitUntil(() -> name.equals(shown(profile, R.id.personal_info_nike_name).getText().toString()));

        // a picture picked in the photo picker goes to the system's crop screen, which writes the square it cut
        File picture = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.personal_info_relaylayout_icon).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", picture.getPath()));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Files.copy(picture.toPath(), Paths.get(((Uri) crop.getParcelableExtra("output")).getPath()));
        String server = AppEnvironment.serverHost;
        ShadowToast.reset();
        try {
            AppEnvironment.serverHost = "127.0.0.1:9";
            shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
            LoginTest.waitUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            AppEnvironment.serverHost = server;
        }
        assertEquals(profile.getString(R.string.update_fail), LoginTest.toast());
    }

    @Test
    public void aVisitorIsAskedToLogInButReachesTheSettings() throws InterruptedException {
        LoginTest.offline();
        openMineTab();
        assertEquals(main.getString(R.string.click_login), text(R.id.tv_name));
        Thread.sleep(1100); // the app ignores a tap within a second of the last one, also one of an earlier test
        main.findViewById(R.id.note_lay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(1100); // the tab ignores a second tap within a second
        main.findViewById(R.id.iv_set).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAppSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("isLogin", true));
    }
}
