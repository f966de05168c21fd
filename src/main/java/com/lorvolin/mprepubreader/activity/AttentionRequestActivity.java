/*
 * Shows the user's groups as a selectable list and sends a request to another user, given by the
 * intent's "targetId" extra, together with the ticked group ids and a trimmed description.
 * onCreate fills the views, wraps groupList in a SelectableListAdapter and then calls requestData,
 * whose reply goes to an AttentionRequestCallback in mode 0. The send button posts the same user
 * id and version plus the target, description and groups to a second endpoint, with the callback
 * in mode 1. The add-group row opens a dialog whose buttons are handled by separate listener
 * objects.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.SelectableListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;

import java.util.ArrayList;

import http.HttpClient2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

public class AttentionRequestActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	/**
	 * The adapter is built over this same list instance, so it shows whatever this list holds.
	 */
	ArrayList groupList = new ArrayList();
	SelectableListAdapter adapter;
    TextView remainNumText;
    EditText detailEdit;
    private String targetId;
    private View addGroupLayout;
    Dialog addGroupDialog;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_attention_layout);
		// If the extra is missing this is null, and Android's org.json removes a key that is put
		// with a null value, so target_user_id would be left out of the submit.
		targetId = getIntent().getStringExtra("targetId");
		initView();
		// This must follow initView, which assigns listView; calling setAdapter before that would
		// hit a null field.
		adapter = new SelectableListAdapter(this, groupList);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new TouchDispatchListener(this, 0));
		requestData();
	}

	private void initView() {
		View backButton = this.findViewById(R.id.titlebar_back);
		backButton.setOnClickListener(this);
		TextView saveText = (TextView) this.findViewById(R.id.send_text);
		saveText.setOnClickListener(this);
        addGroupLayout = this.findViewById(R.id.add_group_layout);
        addGroupLayout.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.list);
        remainNumText = (TextView) findViewById(R.id.remain_num_text);
        detailEdit = (EditText) findViewById(R.id.group_detail_edit);
        detailEdit.addTextChangedListener(new MultiTextWatcher(this, 0));
	}

	public final void requestData() {
		JSONObject param = new JSONObject();
		try {
			param.put("user_id", AppPrefs.getInstance().getUserId());
			param.put("p_version", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NoteJsonParser.requestGroupManageList(false, param, new AttentionRequestCallback(this, 0));
	}

	@Override
	public final void onClick(View view) {
		int id = view
				.getId();
		switch (id) {
			case R.id.titlebar_back:
                finish();
				break;

			case R.id.send_text:
                ArrayList selectedList;
                selectedList = adapter.getSelectedIds();
                // The selected ids become the "groups" array, so with nothing ticked the server
                // receives an empty array [].
                JSONArray groups = new JSONArray(selectedList);
                JSONObject param = new JSONObject();
                try {
                    param.put("user_id", AppPrefs.getInstance().getUserId());
                    param.put("p_version", "1");
                    param.put("target_user_id", targetId);
                    param.put("request_desc", detailEdit.getText().toString().trim());
                    param.put("groups", groups);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The endpoint URL is the configured server URL with the given key appended
                // through CommonUtils.appendEncoded.
                HttpClient2.post(true, true, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.group.group.sub"), param.toString(), new AttentionRequestCallback(this, 1));
				break;
            case R.id.add_group_layout:
                // Each tap builds a new dialog and overwrites addGroupDialog, so the field always
                // refers to the most recently opened dialog.
                addGroupDialog = new Dialog(this, R.style.CustomDialog);
                addGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterDl = LayoutInflater.from(this);
                View layout = inflaterDl.inflate(R.layout.add_group, null);
                addGroupDialog.setContentView(layout);
                final EditText groupAddEdit = (EditText) layout.findViewById(R.id.group_add_edit);
                Button cancelBtn = (Button) layout.findViewById(R.id.group_cancel_btn);
                Button sureBtn = (Button) layout.findViewById(R.id.group_sure_btn);
                cancelBtn.setOnClickListener(new MultiActionClickListener(this, 3));

                // The listener gets the input field itself rather than its text, so the group name
                // is read when the button is pressed.
                sureBtn.setOnClickListener(new DispatchClickListener(0, this, groupAddEdit));
                addGroupDialog.show();
                break;
		}
	}

}
