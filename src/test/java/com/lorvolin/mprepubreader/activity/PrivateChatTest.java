package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.activity.ContactsTest.logInAs;
import static com.lorvolin.mprepubreader.activity.ContactsTest.shows;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.im.connection.ConnectionItem;
import com.lorvolin.mprepubreader.im.connection.XmppManager;
import com.lorvolin.mprepubreader.login.LoginTest;
import com.lorvolin.mprepubreader.service.BackUploadService;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.account.AccountApi;
import app.bookshelf.ShelfServerTest;
import app.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/** Private chat over the XMPP server (Prosody): a message from one signed-in reader reaches the other's message centre and chat. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
    /** The main screens the test opened. */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void leaveMainScreen() {
        ShelfServerTest.end(screens);
    }

    /** The main screen with the chat service running, for the test that opened it to end; it signs the current user in to XMPP. */
    public static ActivityController<MainActivity> startChat() throws InterruptedException {
        MPREpubReader app = MPREpubReader.getInstance();
        // the sign-in's ask for the chat account is answered (with no service bound, the answer is only stored)
        waitUntil(() -> !AppPrefs.getJid().isEmpty());
        BackUploadService service = Robolectric.buildService(BackUploadService.class).create().get();
        ConnectionItem stored = XmppManager.getInstance().connectionItem;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackUploadService.class), service.onBind(null));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen asks again and signs in anew, replacing the stored account's session, which may be up first
        waitUntil(() -> XmppManager.getInstance().connectionItem != stored);
        waitForChat();
        return screen;
    }

    /** Waits until the signed-in user's XMPP session is up (with the chat service bound, each sign-in starts one). */
    public static void waitForChat() throws InterruptedException {
        String jid = AppPrefs.getUserId() + "@";
        waitUntil(() -> {
            XMPPConnection connection = XmppManager.getInstance().getXmppConnection();
            return connection != null && connection.isAuthenticated() && connection.getUser().startsWith(jid);
        });
    }

    /** Signs the current reader out as the settings screen's log-out does; it ends the XMPP session and stops the chat service. */
    public static void logOut() throws InterruptedException {
        XMPPConnection connection = XmppManager.getInstance().getXmppConnection();
        AccountApi.logout();
        assertEquals(BackUploadService.class.getName(),
                shadowOf(MPREpubReader.getInstance()).getNextStoppedService().getComponent().getClassName());
        waitUntil(() -> connection == null || !connection.isConnected());
    }

    /** The items the screen's lists hold (lists lay out no rows under the title bar here). */
    static List<Object> listed(View view) {
        List<Object> items = new ArrayList<>();
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                items.add(((ListView) view).getAdapter().getItem(i));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items.addAll(listed(((ViewGroup) view).getChildAt(i)));
            }
        }
        return items;
    }

    static PrivateSessionEntity session(Activity screen, String name) {
        for (Object item : listed(screen.getWindow().getDecorView())) {
            if (item instanceof PrivateSessionEntity && name.equals(((PrivateSessionEntity) item).getName())) {
                return (PrivateSessionEntity) item;
            }
        }
        return null;
    }

    static boolean holdsMessage(Activity screen, String text) {
        for (Object item : listed(screen.getWindow().getDecorView())) {
            if (item instanceof PrivateMessageEntity && ((PrivateMessageEntity) item).getMsgContent().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPrivateMessageReachesTheOtherReadersSessionListAndChat() throws Exception {
        LoginTest.afterConsent();
        // Bo signs in once, so that Bo has an XMPP account; then Ann writes to Bo from Bo's page
        logInAs("bo@example.com", "bo123456");
        screens.add(startChat());
        logOut();
        logInAs("ann@example.com", "ann12345");
        waitForChat();
        SearchAttentionActivity search = Robolectric.buildActivity(SearchAttentionActivity.class).setup().get();
        search.searchEdit.setText("Bo");
        search.findViewById(R.id.titlebar_mid_img).performClick();
        waitUntil(() -> search.results.size() == 1);
        search.resultList.getRefreshableView().performItemClick(null, 1, 0);
        ContactInfoActivity page = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        waitUntil(() -> shows(page, "Bo"));
        Thread.sleep(1100); // the page ignores a second tap within a second
        page.findViewById(R.id.tv_person_private_message).performClick();
        PrivateMessageActivity chat = Robolectric.buildActivity(PrivateMessageActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        String text = "See you at the club " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.edit_content)).setText(text);
        chat.findViewById(R.id.send_text).performClick();
        waitUntil(() -> holdsMessage(chat, text));

        // Bo signs in again: the message waited on the XMPP server and shows in Bo's sessions and chat
        logOut();
        logInAs("bo@example.com", "bo123456");
        waitForChat();
        // the message comes as Bo signs in; the message centre is opened once the app has kept it and
        // marks it new, so the list it loads holds it
        waitUntil(AppPrefs::hasNewPrivateMsg);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("position", 2)).setup().get();
        waitUntil(() -> session(messages, "Ann") != null);
        PrivateMessageActivity bosChat = Robolectric.buildActivity(PrivateMessageActivity.class,
                new Intent().putExtra("PrivateSessionEntity", session(messages, "Ann"))).setup().get();
        waitUntil(() -> holdsMessage(bosChat, text));
        String reply = "Bo will be there " + System.nanoTime();
        ((EditText) bosChat.findViewById(R.id.edit_content)).setText(reply);
        bosChat.findViewById(R.id.send_text).performClick();
        waitUntil(() -> holdsMessage(bosChat, reply));

        // Ann signs in again: Bo's reply, sent after Ann's log out and Bo's sign-in, reached her
        logOut();
        logInAs("ann@example.com", "ann12345");
        waitForChat();
        MessageActivity annsMessages = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("position", 2)).setup().get();
        waitUntil(() -> session(annsMessages, "Bo") != null);
        PrivateMessageActivity annsChat = Robolectric.buildActivity(PrivateMessageActivity.class,
                new Intent().putExtra("PrivateSessionEntity", session(annsMessages, "Bo"))).setup().get();
        waitUntil(() -> holdsMessage(annsChat, reply));
    }
}
