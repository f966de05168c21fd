/*
 * Edits one profile field, chosen by the "type" extra, and saves it to the server. onCreate fills
 * the input with the "hint" extra and wires the back and save buttons to SettingActionListener.
 * Saving calls updateProfile, which validates the text for the current type and sends it through
 * NoteJsonParser.requestUpdateInfo with an UpdateResultCallback that closes the screen on success.
 * Only types 1 and 4 are sent; any other type makes the save button do nothing.
 */
package com.lorvolin.mprepubreader.mime.userinfo.setting;

import app.audio.StringUtils2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.note.parser.NoteJsonParser;
import app.pay.packet.StatusBarUtils;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class PersonSettingActivity extends Activity {


    private int type;
    String title;
    String hint;
    String content;

    private TextView backImage;
    private TextView titleView;
    private TextView saveView;
    EditText inputEdit;
    UpdateResultCallback updateCallback;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_setting);
        StatusBarUtils.setStatusBar(this);
        backImage = (TextView) findViewById(R.id.setting_back_img);
        titleView = (TextView) findViewById(R.id.setting_title);
        saveView = (TextView) findViewById(R.id.setting_save);
        inputEdit = (EditText) findViewById(R.id.setting_edit);
        Intent intent = getIntent();
        // Defaults to -1 when the caller sends no type, which gets the 20-character filter and
        // sends nothing on save.
        type = intent.getIntExtra("type", -1);
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        if (title != null && !title.equals(""))
            titleView.setText(title);
        if (type == 1) {
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else {
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        // The hint is the starting text, not a placeholder; the cursor goes after it so typing
        // appends.
        inputEdit.setText(hint);
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.requestFocus();
        backImage.setOnClickListener(new SettingActionListener(this, 0));
        saveView.setOnClickListener(new SettingActionListener(this, 1));
    }

    /**
     * Static helper that reads activity.type; user_id and p_version go into every request.
     */
    static void updateProfile(PersonSettingActivity activity, String edit, UpdateResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
            jsonObject.put("p_version", "1");
            switch (activity.type) {
                case 1:
                    // Same 10-character cap as the input filter, plus a 2-character minimum: "A"
                    // (length 1) shows the length message and nothing is sent.
                    if (edit.length() > 10 || edit.length() < 2) {
                        ToastUtils.show(R.string.nick_name_maxlength, Toast.LENGTH_SHORT);
                    } else if (!StringUtils2.isLegalName(edit)) {
                        ToastUtils.show(R.string.nick_name_legal, Toast.LENGTH_SHORT);
                    } else {
                        jsonObject.put("nickname", edit);
                        NoteJsonParser.requestUpdateInfo(callback, jsonObject);
                    }
                    break;
                case 4:
                    if (edit.equals("")) {
                        ToastUtils.show(R.string.state_must_not_null, Toast.LENGTH_SHORT);
                    } else {
                        // Line breaks are removed before sending, so "a\nb" is sent as "ab".
                        jsonObject.put("states", edit.replace("\n", ""));
                        NoteJsonParser.requestUpdateInfo(callback, jsonObject);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A JSONException is only logged; the user sees no message and no request goes out.
            e.printStackTrace();
        }
    }

}
