package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.login.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contacts through the API server stand-in: a follow request answered in kind makes two readers contacts; groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    static void logInAs(String account, String password) throws InterruptedException {
        LoginActivity login = LoginTest.openLogin(true);
        LoginTest.logIn(login, account, password);
        waitUntil(login::isFinishing);
    }

    /** True when a shown text view of the window (dialogs aside) has this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** A finger's tap on the middle of the view's part on the screen, handed in by the screen's window. */
    public static void tap(Activity screen, View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches the reader by nickname, opens their page from the result and sends a follow request from it, ticking the groups by their boxes. */
    static void askToFollow(String nickname, String words, String... groups) throws Exception {
        SearchAttentionActivity search = Robolectric.buildActivity(SearchAttentionActivity.class).setup().get();
        search.searchEdit.setText(nickname);
        search.findViewById(R.id.titlebar_mid_img).performClick();
        waitUntil(() -> search.results.size() == 1);
        search.resultList.getRefreshableView().performItemClick(null, 1, 0);
        ContactInfoActivity page = Robolectric.buildActivity(ContactInfoActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        waitUntil(() -> shows(page, nickname));
        Thread.sleep(1100); // the page ignores a second tap within a second
        page.getWindow().getDecorView().findViewById(R.id.tv_attention).performClick();
        AttentionRequestActivity request = Robolectric.buildActivity(AttentionRequestActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = request.findViewById(R.id.list);
        for (String group : groups) {
            waitUntil(() -> shows(list, group));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), group)) {
                    tap(request, list.getChildAt(i).findViewById(R.id.choose_check));
                }
            }
        }
        ((EditText) request.findViewById(R.id.group_detail_edit)).setText(words);
        request.findViewById(R.id.send_text).performClick();
        waitUntil(request::isFinishing);
        assertEquals(request.getString(R.string.attention_success), LoginTest.toast());
    }

    static AttentionActivity openContacts() {
        return Robolectric.buildActivity(AttentionActivity.class).setup().get();
    }

    /** True when the contact list of the screen holds a contact of this name. */
    static boolean listsContact(AttentionActivity contacts, String name) {
        ListAdapter list = ((ListView) contacts.findViewById(R.id.recent_list)).getAdapter();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItem(i) instanceof ContactEntity && name.equals(((ContactEntity) list.getItem(i)).getName())) {
                return true;
            }
        }
        return false;
    }

    /** True when the group list of the screen holds a group of this name. */
    static boolean listsGroup(GroupManagerActivity screen, String name) {
        for (int i = 0; screen.groupList.getAdapter() != null && i < screen.groups.size(); i++) {
            if (name.equals(((GroupEntity) screen.groups.get(i)).groupName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFollowRequestAnsweredInKindMakesContactsAndAGroupIsMadeAndRenamed() throws Exception {
        LoginTest.afterConsent();
        logInAs("cy@example.com", "cy123456");
        // Cy makes a group and asks Di to follow, the group ticked
        GroupManagerActivity groups = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        groups.findViewById(R.id.titlebar_mid_img).performClick();
        ((EditText) groups.addGroupDialog.findViewById(R.id.group_add_edit)).setText("Readers");
        groups.addGroupDialog.findViewById(R.id.group_sure_btn).performClick();
        waitUntil(() -> listsGroup(groups, "Readers"));
        askToFollow("Di", "We met at the book fair", "Readers");

        // Di answers from Cy's page (the request notice's avatar leads there): both are contacts now
        logInAs("di@example.com", "di123456");
        askToFollow("Cy", "Hello");
        AttentionActivity diContacts = openContacts();
        waitUntil(() -> listsContact(diContacts, "Cy"));
        logInAs("cy@example.com", "cy123456");
        AttentionActivity contacts = openContacts();
        waitUntil(() -> listsContact(contacts, "Di"));

        // Cy renames the group, which holds Di now
        groups.groupList.performItemClick(null, 0, 0);
        Intent open = shadowOf(groups).getNextStartedActivity();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, open).setup().get();
        detail.nameEdit.setText("Friends");
        detail.saveText.performClick();
        waitUntil(detail::isFinishing);
        assertEquals(detail.getString(R.string.group_rename_success), LoginTest.toast());
        GroupManagerActivity again = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        waitUntil(() -> listsGroup(again, "Friends") && shows(again, "（1）"));
    }

    @Test
    public void aGroupIsRenamedOnlyToAWellFormedNameThatNoOtherGroupOfTheReaderHas() throws Exception {
        LoginTest.afterConsent();
        NotesListTest.signInWithNewPhone();
        GroupManagerActivity groups = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        for (String name : new String[] {"Poets", "Novelists"}) {
            groups.findViewById(R.id.titlebar_mid_img).performClick();
            ((EditText) groups.addGroupDialog.findViewById(R.id.group_add_edit)).setText(name);
            groups.addGroupDialog.findViewById(R.id.group_sure_btn).performClick();
            waitUntil(() -> listsGroup(groups, name));
        }
        groups.groupList.performItemClick(null, 0, 0);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        // letters, digits and "_" only: the screen says so and sends nothing
        detail.nameEdit.setText("Poets & co");
        detail.saveText.performClick();
        assertEquals(detail.getString(R.string.group_name_legal), LoginTest.toast());
        // the name of the reader's other group: the server refuses it and the screen stays
        detail.nameEdit.setText("Novelists");
        detail.saveText.performClick();
        LoginTest.waitForToast(detail.getString(R.string.group_rename_fail));
        assertFalse(detail.isFinishing());
    }
}
