/*
 * Shows the current user's groups and lets the user add or delete one through two custom dialogs.
 * onCreate builds the title bar and default view and registers a receiver for attention and
 * group-member change broadcasts. It then calls loadGroups, which sends a group list request whose
 * answer goes to ActivityCallback with code 14. List taps and long taps, like the title bar and
 * dialog buttons, go to small listener classes that get this activity and a numeric code. The list
 * is requested again when a returning activity reports result code 102.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.MultiTypeListAdapter;
import app.audio.FileUtils;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerActivity extends BaseActivity {
    InputMethodManager inputMethodManager;
    ListView groupList;
    ArrayList groups;
    MultiTypeListAdapter groupAdapter;
    private TitleBarView titleBar;
    Dialog addGroupDialog;
    DefaultView defaultView;
    private TextView defaultText;
    Dialog deleteDialog;
    /**
     * Created in onCreate and unregistered in onDestroy; both change actions share this one
     * receiver.
     */
    private BroadcastReceiver changeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.group_manager_layout);
         this.groupList =(ListView)this.findViewById(R.id.group_list);
         this.titleBar =(TitleBarView)this.findViewById(R.id.title_bar_view);
         this.titleBar.setup(View.VISIBLE, View.VISIBLE, View.GONE, this.getString(R.string.manage_group));
         this.titleBar.getMidImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_group_btn_selector, 0, 0);
         this.titleBar.getMidImage().setText(R.string.add_group);
         // Code 1 is the add-group button and code 2 the back button; the same listener class
         // serves the default text with code 3 and the dialog cancel buttons with codes 0 and 4.
         this.titleBar.getMidImage().setOnClickListener(new GroupManagerClickListener(this, 1));
         this.titleBar.getBackButton().setOnClickListener(new GroupManagerClickListener(this, 2));
         this.defaultView =(DefaultView)this.findViewById(R.id.defualt_view);
         this.defaultText =this.defaultView.titleText;
         this.defaultText.setTextColor(0xffdd8688);
         this.defaultText.setOnClickListener(new GroupManagerClickListener(this, 3));
         this.inputMethodManager =((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)); 
         this.changeReceiver =new ActivityBroadcastReceiver(this, 7);
         IntentFilter filter =new IntentFilter();
         filter.addAction("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
         filter.addAction("com.lorvolin.mprepubreader.GROUP_MEMBER_CHANGE");
         // Registered before loadGroups, so a change broadcast sent while the first request is in
         // flight is still received.
         FileUtils.registerReceiver(this, this.changeReceiver, filter);
         this.loadGroups();
         this.groupList.setOnItemClickListener(new ItemClickDispatcher(this, 13));
         this.groupList.setOnItemLongClickListener(new ListLongClickListener(this, 3));
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // to a destroyed activity.
        this.unregisterReceiver(this.changeReceiver);
}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancelled return, leaves the current list as it is.
        if(resultCode ==102) {
        this.loadGroups();
 }
 }

    public final void loadGroups() {
        // The request body holds user_id from stored preferences and p_version fixed at "1". If
        // putting user_id throws, p_version is skipped as well, since both sit in one try, and the
        // request is still sent with whatever was added.
        JSONObject requestArgs =new JSONObject();
        try {
        requestArgs.put("user_id",AppPrefs.getInstance().getUserId());
         requestArgs.put("p_version", "1");
 }catch(JSONException exc) {
        exc.printStackTrace();
 }
         // The reply is delivered to ActivityCallback code 14, so this method returns before the
         // list changes.
         NoteJsonParser.requestGroupManageList(true,requestArgs, new ActivityCallback(this, 14));
}
    public final void showAddGroupDialog() {
        // Each call builds a new dialog and overwrites the field, so it always refers to the add
        // dialog shown last.
        this.addGroupDialog =new Dialog(this,R.style.CustomDialog);
        this.addGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView =LayoutInflater.from(this).inflate(R.layout.add_group,null);
        this.addGroupDialog.setContentView(dialogView);
         EditText input =(EditText)dialogView.findViewById(R.id.group_add_edit);
         // Focus is requested before show; the show listener gets the same EditText so it can act
         // on it once the dialog window is up.
         input.requestFocus();
         this.addGroupDialog.setOnShowListener(new GroupManagerShowListener(this,input));
         Button cancelBtn =(Button)dialogView.findViewById(R.id.group_cancel_btn);
         Button okBtn =(Button)dialogView.findViewById(R.id.group_sure_btn);
         cancelBtn.setOnClickListener(new GroupManagerClickListener(this,0));
         // The confirm listener, code 4, is given the EditText itself, so the typed text is
         // available at click time rather than when the dialog is built.
         okBtn.setOnClickListener(new DispatchClickListener(4, this,input));
         this.addGroupDialog.show();
    }

    /**
     * The group is held by the confirm listener, code 5; the dialog itself only shows a fixed
     * confirmation string.
     */
    public final void showDeleteDialog(final GroupEntity group) {
        this.deleteDialog =new Dialog(this,R.style.CustomDialog);
        this.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView =LayoutInflater.from(this).inflate(R.layout.comfirm_dialog,null);
         TextView message =(TextView)dialogView.findViewById(R.id.comfirm_text);
         message.setText(R.string.delete_groud);
         TextView cancelBtn =(TextView)dialogView.findViewById(R.id.cancel_text);
         TextView okBtn =(TextView)dialogView.findViewById(R.id.sure_text);
         cancelBtn.setOnClickListener(new GroupManagerClickListener(this, 4));
         okBtn.setOnClickListener(new DispatchClickListener(5, this, group));
         this.deleteDialog.setContentView(dialogView);
         this.deleteDialog.show();
    }

}
