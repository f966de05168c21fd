package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import app.account.AccountApi;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.activity.MyAppSettingActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The "Mine" tab, tab 3 of the main screen (job J15): the profile answer and the entries it gates. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private MainActivity main;

    @Before
    public void startOffline() {
        MPREpubReader app = MPREpubReader.getInstance();
        // started after consent, offline: no request leaves the test
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the chat service does not run under Robolectric, so the main screen's bind to it is refused
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
    }

    private MineFragment openMineTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("item", 3));
        shadowOf(Looper.getMainLooper()).idle();
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:3");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileAnswerIsShownAndRemembered() {
        AccountApi.saveSession("c1", "u1", "");
        LoginInfoEntity login = new LoginInfoEntity();
        login.isLogin = true;
        login.password = "pw";
        login.userName = "13800000000";
        login.loginType = "0";
        AccountApi.saveLoginInfo(login);
        MineFragment mine = openMineTab();

        MineDataLoader.parseUserInfo(mine.presenter, "{\"return_code\":0,\"status\":{\"phone_number\":\"13800000000\","
                + "\"user_logo_url\":\"\",\"user_nickname\":\"Reader Li\",\"user_gender\":\"1\",\"user_livein\":\"Xi'an\","
                + "\"fav_number\":\"2\",\"order_number\":\"0\",\"amount_order_number\":\"5\",\"foot_number\":\"3\","
                + "\"follow_number\":\"4\",\"contact_number\":\"6\",\"note_number\":\"8\",\"lv\":\"3\",\"rank\":\"17\","
                + "\"foot_list\":[{\"goods_id\":\"b1\",\"goods_name\":\"Call to Arms\",\"cover_url\":\"\",\"cfi\":\"\"}]}}");

        assertEquals("Reader Li", text(R.id.tv_name));
        assertEquals("Lv.3", text(R.id.tv_level));
        assertEquals("17", text(R.id.rank_num));
        assertEquals("8", text(R.id.note_num));
        assertEquals("4", text(R.id.focus_press_txt));
        assertEquals("Reader Li", AppPrefs.getNickname());
        assertEquals("3", AppPrefs.getPrefs().getString("level", ""));

        // opening the tab again shows the remembered profile before any answer comes
        main.finish();
        openMineTab();
        assertEquals("Reader Li", text(R.id.tv_name));
        assertEquals("17", text(R.id.rank_num));
    }

    @Test
    public void aVisitorIsAskedToLogInButReachesTheSettings() throws InterruptedException {
        openMineTab();
        assertEquals(main.getString(R.string.click_login), text(R.id.tv_name));
        main.findViewById(R.id.note_lay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(1100); // the tab ignores a second tap within a second
        main.findViewById(R.id.iv_set).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAppSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("isLogin", true));
    }
}
