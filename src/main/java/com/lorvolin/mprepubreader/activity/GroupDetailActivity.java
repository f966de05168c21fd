/*
 * Shows and edits a group: its name and a grid of member avatars. onCreate reads the group id and
 * name from the intent, sizes items from the screen width, registers a receiver for two change
 * broadcasts, and calls loadGroupDetail, whose reply goes to GroupDetailLoadCallback.
 * rebuildMemberGrid redraws the grid from members, with an add button first. In editMode each
 * member shows a delete badge, and any touch outside the member container leaves edit mode and
 * hides the badges. The receiver is unregistered in onDestroy.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.audio.FileUtils;
import com.lorvolin.epubreader.entity.CommonUtils;
import http.HttpClient2;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity
{
    String groupId;

    EditText nameEdit;


    String groupName;

    /**
     * 成员头像的边长
     */
    private int itemSize;

    /**
     * 好友图标剧中 水平方向的间距.
     */
    private LinearLayout.LayoutParams itemParams;

    /**
     * Delete badges of the current grid, replaced on every rebuild; setDeleteButtonsVisible relies
     * on a grid having been built first.
     */
    private ArrayList deleteButtons;

    private int screenWidth;

    private LayoutInflater inflater;

    /**
     * 当前行
     */
    private LinearLayout currentRow;

    /*保存群成员列表*/
    ArrayList members = new ArrayList();

    TextView saveText;

    /**
     * While true, delete badges are shown; dispatchTouchEvent clears it when a touch lands outside
     * the member container.
     */
    boolean editMode = false;

    private LinearLayout memberContainer;

    private ImageLoader imageLoader;

    private TextView addButton;

    /**
     * user_id, group_id and p_version go to the group-detail URL; a JSONException is only printed
     * and the request is still sent.
     */
    final void loadGroupDetail()
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("user_id", AppPrefs.getInstance().getUserId());
            params.put("group_id", this.groupId);
            params.put("p_version", "1");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        GroupDetailLoadCallback groupListener = new GroupDetailLoadCallback(this);
        HttpClient2.post(true, true,CommonUtils
                .appendEncoded(new StringBuilder(), AppEnvironment.serverUrl,
                        "url.killer.group.detail"), params.toString(), groupListener);
    }

    /**
     * 显示或隐藏成员的删除按钮
     *
     * @param visible
     */
    public final void setDeleteButtonsVisible(boolean visible)
    {
        // Shows or hides every badge in deleteButtons.
        if (!visible)
        {
            for (Iterator iter = this.deleteButtons.iterator(); iter.hasNext(); )
            {
                View deleteView = (View) iter.next();
                deleteView.setVisibility(View.GONE);
            }
        }
        else
        {
            for (Iterator iter1 = this.deleteButtons.iterator(); iter1.hasNext(); )
            {
                View deleteView = (View) iter1.next();
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Only the vertical span is checked. With the container at window y 200 and height 400, a
        // touch at y 350 passes through, while one at y 700 ends edit mode; the event is
        // dispatched normally in both cases.
        if (editMode)
        {
            int[] location = {0, 0};
            this.memberContainer.getLocationInWindow(location);
            int i = location[1];
            int j = i + this.memberContainer.getHeight();
            if ((event.getY() > i) && (event.getY() < j))
            {
                return super.dispatchTouchEvent(event);
            }
            else
            {
                editMode = false;
                setDeleteButtonsVisible(false);
            }

        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * 创建添加按钮
     */
    public final void createAddButton()
    {
        // A fresh button is made each time because the old one still belongs to the previous first
        // row, and a view that has a parent cannot be added again.
        this.addButton = new TextView(this);
        this.itemParams = new LinearLayout.LayoutParams(this.itemSize, this.itemSize);
        this.itemParams.setMargins(15, 10, 15, 10);
        this.addButton.setLayoutParams(this.itemParams);
        this.addButton.setBackgroundResource(R.drawable.group_add_btn_selector);
        // its word on the art, which is a placeholder
        this.addButton.setText(R.string.group_add_member);
        this.addButton.setGravity(Gravity.CENTER);
        this.addButton.setOnClickListener(new GroupDetailClickListener(this, 3));
    }

    /**
     * 刷新成员列表
     */
    public final void rebuildMemberGrid()
    {
        // The grid is rebuilt from scratch each time, and deleteButtons is replaced, so old delete
        // icons are no longer toggled.
        createAddButton();
        this.deleteButtons = new ArrayList();
        memberContainer.removeAllViews();
        this.currentRow = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.currentRow.setLayoutParams(rowParams);
        this.currentRow.addView(this.addButton);
        memberContainer.addView(this.currentRow);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(this.itemSize, this.itemSize);
        // Member items are 30dp taller than the avatar and use the same 15px side margins as the
        // add button.
        this.itemParams = new LinearLayout.LayoutParams(this.itemSize, this.itemSize
                + DisplayUtils.dip2px(this, 30.0f));
        this.itemParams.setMargins(15, 10, 15, 10);
        int j = this.members.size();
        int k = 0;//第一个元素
        while (k < j)
        {

            // The first row holds the add button plus members 0–4. A new row starts at member 5
            // and then at 11, 17 and so on, so later rows hold six; member 6 fails the test
            // because k > 6 is false and 7 is not a multiple of 6.
            if ((k == 5) || ((k > 6) && ((k+1) % 6 == 0)))
            {
                this.currentRow = new LinearLayout(this);
                LinearLayout.LayoutParams lgParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lgParams.setMargins(0, 0, 0, 20);
                this.currentRow.setLayoutParams(lgParams);
                memberContainer.addView(this.currentRow);
            }

            String accountId = ((ContactEntity) this.members.get(k)).getAccountId();
            View itemView = inflater.inflate(R.layout.group_del_item, null);
            CircleImageView avatarImage = (CircleImageView) itemView.findViewById(R.id.group_item_img);
            avatarImage.setLayoutParams(avatarParams);
            TextView deleteButton = (TextView) itemView.findViewById(R.id.groud_item_del_img);

            // Badges stay hidden unless the grid is rebuilt during edit mode.
            if (!this.editMode)
            {
                deleteButton.setVisibility(View.GONE);
            }
            itemView.setLayoutParams(this.itemParams);
            // Both listeners carry the member's accountId; mode 0 is the delete badge and mode 1
            // the avatar tap.
            deleteButton.setOnClickListener(new GroupMemberClickListener(this, accountId, 0));
            this.deleteButtons.add(deleteButton);

            TextView nameText = (TextView) itemView.findViewById(R.id.group_item_name);
            nameText.setText(((ContactEntity) this.members.get(k)).getName());
            imageLoader.displayImage(DisplayUtils.getImageUrl(((ContactEntity) this.members.get(k)).getImgUrl()), avatarImage, null);
            avatarImage.setOnClickListener(new GroupMemberClickListener(this, accountId, 1));
            avatarImage.setOnLongClickListener(new BookActionListener(this, 1));
            this.currentRow.addView(itemView);
            k += 1;

        }

    }

    private BroadcastReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        this.groupId = this.getIntent().getStringExtra(
                "groupId");
        this.groupName = this.getIntent().getStringExtra("groupName");
        setContentView(R.layout.group_detail_layout);
        this.findViewById(R.id.titlebar_back).setOnClickListener(new GroupDetailClickListener(this, 0));
        findViewById(R.id.group_detail_clean).setOnClickListener(
                new GroupDetailClickListener(this, 1));
        this.saveText = ((TextView) this.findViewById(R.id.save_text));
        this.saveText.setOnClickListener(new GroupDetailClickListener(this, 2));

        this.nameEdit = (EditText) findViewById(R.id.group_detail_edit);
        this.nameEdit.addTextChangedListener(new MultiTextWatcher(this, 7));

        this.memberContainer = ((LinearLayout) this
                .findViewById(R.id.group_detial_layout));

        this.nameEdit.setText(this.groupName);
        this.nameEdit.setSelection(this.groupName.length());
        this.screenWidth = DisplayUtils.getScreenWidth(this);
        this.imageLoader = new ImageLoader(this, this.screenWidth / 6,
                this.screenWidth / 6);
        this.imageLoader.setDefaultImage(R.drawable.default_people_img);
        // On a 1080 px screen this gives 180 - 30 = 150 px per item; the 15 px margins on each
        // side bring that back to 180, so six items fill a row.
        this.itemSize = (screenWidth / 6 - 30);
        this.inflater = LayoutInflater.from(this);

        // Listens for the attention-change and member-change actions; the receiver is unregistered
        // in onDestroy.
        this.refreshReceiver = new ActivityBroadcastReceiver(this, 6);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
        intentFilter.addAction("com.lorvolin.mprepubreader.GROUP_MEMBER_CHANGE");
        FileUtils.registerReceiver(this, this.refreshReceiver, intentFilter);
        // The add button exists before the detail request is sent.
        createAddButton();
        loadGroupDetail();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(this.refreshReceiver);
    }

}
