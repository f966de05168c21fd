/*
 * Shows the contacts that can be added to a group. onCreate takes the group id from the intent,
 * wires the back and save buttons, and sets up the letter side bar with its popup hint. It then
 * posts user_id, p_version and group_id to the configured add-member list URL, and the reply goes
 * to memberListCallback; onCreate fills no list itself.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.countrysort.SideBar;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import app.settings.AppPrefs;
import app.settings.SystemUtils;
import app.settings.AppEnvironment;
import http.HttpClient2;
import http.ResultCallback;
import pinyin.PinyinConverter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddMemberActivity extends BaseActivity
{
    String groupId;

    /**
     * 汉语拼音字裔助手
     */
    PinyinConverter sortHelper;

    ContactComparator contactComparator;

    ArrayList contacts = new ArrayList();

    ListView memberListView;

    /**
     * 顶部悬浮部分
     */
    private TextView letterDialog;

    SideBar letterSideBar;

    com.lorvolin.mprepubreader.adapter.MultiModeListAdapter contactAdapter;

    DefaultView emptyView;

    /**
     * Callback for the member-list request, built with mode 10.
     */
    ResultCallback memberListCallback = new ActivityCallback(this, 10);



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_member_layout);
        this.groupId = getIntent().getStringExtra("groupId");
        this.findViewById(R.id.titlebar_back).setOnClickListener(new GroupAddMemberClickListener(this, 0));
        this.findViewById(R.id.save_text).setOnClickListener(new GroupAddMemberClickListener(this, 1));
        this.sortHelper = PinyinConverter.getInstance();
        this.contactComparator = new ContactComparator();

        this.letterSideBar = (SideBar) this.findViewById(R.id.sidrbar);
        this.letterDialog = (TextView) this.findViewById(R.id.dialog);
        this.letterSideBar.setVisibility(View.VISIBLE);
        // The side bar shows the letter being touched in letterDialog.
        this.letterSideBar.setLetterHint(this.letterDialog);

        this.letterSideBar.setOnTouchingLetterChangedListener(new MultiCallbackHandler(this, 13));

        this.emptyView = (DefaultView) findViewById(R.id.group_add_member_view);
        this.memberListView = (ListView) findViewById(R.id.group_add_member_list);

        // Every put and the post share one try block, so a JSONException skips the request
        // entirely and the screen stays unfilled.
        try
        {
            JSONObject params = new JSONObject();
            params.put("user_id", AppPrefs.getInstance().getUserId());
            params.put("p_version", "1");
            params.put("group_id", this.groupId);
            HttpClient2.post(true, true,AppEnvironment.serverUrl
                    + SystemUtils.getConfigProperty("url.killer.group.add.member.list"), params.toString(), this.memberListCallback);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
