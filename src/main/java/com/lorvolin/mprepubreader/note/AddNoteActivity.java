/*
 * Builds a screen for composing a note or an ISLI-type annotation as text, a photo, a voice
 * recording, or, for the ISLI type only, a video, and passes the chosen content to a NoteUploader
 * for upload. onCreate reads the book, note mark and PDF mark from the Intent, initialises the
 * uploader with them, then inflates the layout and wires every button to onClick. The String field
 * mediaType is the shared state: the tab buttons, onActivityResult and the delete button set it,
 * and the Save branch reads it to pick which payload and which uploader method to use. Photo and
 * video picks come back through onActivityResult and fill imageFile/photoBitmap or
 * videoFile/videoThumbnail. onStop and onDestroy stop playback and end any recording, and
 * onDestroy also frees bitmaps and the temporary image.
 */
package com.lorvolin.mprepubreader.note;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.audio.VoicePlayer;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import viewutil.DisplayUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppPrefs;
import app.bookclub.BookClubApi;
import media.player.AudioPlayer;
import voice.ToastHost;
import app.util.ToastUtils;

/**
 * Acts as its own click listener for every button wired in onCreate, so onClick dispatches on the
 * view id.
 */
@SuppressLint({"ClickableViewAccessibility"})
public class AddNoteActivity extends BaseActivity implements View.OnClickListener, ToastHost {
    TextView recordButton;
    RelativeLayout recordLayout;
    TextView recordStartText;
    TextView recordStopText;
    TextView recordMaxAlert;
    AudioWaveView audioWaveView;
    EditText noteContent;
    ImageView inputBtn;
    public RelativeLayout showLayout;
    LinearLayout noteAudioLayout;
    AudioPlayBubble audioPlayBubble;
    // Length of the finished voice recording; a value above zero is what lets Save upload voice
    // and makes the voice tab show the playback bubble instead of the recorder.
    long recordDuration;
    TextView noteDel;
    View mUserInfoView;
    private InputMethodManager inputMethodManager;
    private ImageLoader imageLoader;
    private TextView titleText;
    private LicenseEntity licenseEntity;
    private NoteMarkEntity noteMark;
    private PdfMarkEntity pdfMark;
    // Photo to upload; it survives recreation through the "tempImgFile" key written in
    // onSaveInstanceState and read back in onCreate.
    private File imageFile;
    private File videoFile;
    // Decoded preview of imageFile; Save accepts an image only when both this and imageFile are
    // non-null, and it is recycled on delete and in onDestroy.
    private Bitmap photoBitmap;
    // Thumbnail of the picked video; a non-null value lets the video tab reuse the earlier pick
    // instead of opening the chooser again.
    private Bitmap videoThumbnail;
    private AudioPlayer audioPlayer;
    // Toggled only by the record button; while it is true the video, image and text tabs ignore
    // taps, so the view cannot switch away from an active recording.
    boolean isRecording = false;
    private TextView noteText;
    private CheckBox noteCheck;
    private TextView imageBtn;
    private ImageView noteImg;
    private TextView noteAddImg;
    private TextView voiceBtn;
    private TextView saveText;
    private TextView btnVideo;
    private RelativeLayout videoLayout;
    private ImageView videoShowImg;
    private CircleImageView editorImg;
    private TextView editorText;
    // "1" text, "2" image, "3" voice, "4" video, "1000" nothing selected
    String mediaType = "1000";
    // "note" unless the note mark supplies its own type or a PDF mark is passed, in which case it
    // becomes "ISLI"; it decides the title, whether the video tab shows, and which upload methods
    // Save calls.
    private String noteSrcType = "note";
    // When the Intent sets "showPic", the screen opens straight onto a preview of the image at the
    // "filePath" extra instead of the text editor.
    private boolean showPic = false;
    private String imagePath;
    // Shared by the AudioPlayer and the recorder that the uploader starts, so both report back
    // through the same handler.
    private Handler handler = new RecordHandler(this, 0);
    public NoteUploader notePresenter;
    // Filled by getNeightModeData from the "epubreader_setting" preferences and applied by
    // setMask.
    public boolean isNightMode;
    public int nightBrightness;

    @Override
    public final void showToast(int text) {
        ToastUtils.show(text, Toast.LENGTH_SHORT);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "bookinfo" extra may be absent, in which case licenseEntity stays null and is passed
        // on as null.
        this.licenseEntity = (LicenseEntity) (getIntent().getSerializableExtra("bookinfo") == null ? null : getIntent().getSerializableExtra("bookinfo"));
        this.noteMark = getIntent().getParcelableExtra("noteMark") == null ? null : (NoteMarkEntity) getIntent().getParcelableExtra("noteMark");
        if (this.noteMark != null) {
            this.noteSrcType = this.noteMark.noteSrcType;
        }
        // A PDF mark overrides any type taken from noteMark, so a caller that passes both gets
        // "ISLI".
        this.pdfMark = (PdfMarkEntity) getIntent().getSerializableExtra("isliSrc");
        if (this.pdfMark != null) {
            this.noteSrcType = "ISLI";
        }
        // Restores the photo path saved by onSaveInstanceState, so a capture in progress can still
        // be matched to its file after the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.getString("tempImgFile") != null) {
            this.imageFile = new File(savedInstanceState.getString("tempImgFile"));
        }
        this.showPic = getIntent().getBooleanExtra("showPic", false);
        if (this.showPic) {
            this.imagePath = getIntent().getStringExtra("filePath");
        }
        // The uploader is created and given its directories before the layout exists; it gets this
        // activity both as its screen and as the ToastHost.
        this.notePresenter = new NoteUploader(this);
        if (this.noteMark != null && this.noteMark.isliCode != null) {
            Log.e("ttt", "noteMark.isliCode" + this.noteMark.isliCode);
        }
        this.notePresenter.init(this.licenseEntity, this.noteMark, this.pdfMark, this.noteSrcType, this);
        this.notePresenter.ensureDirectories();
        setContentView(R.layout.activity_readbook_notes);
        MPREpubReader.getInstance().addActivity(this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
        // Night-mode settings are loaded here but applied only later by setMask, once the layout
        // is in place.
        getNeightModeData();
        // Sizes loaded images to 40dp square, the size used for the editor avatar below.
        this.imageLoader = new ImageLoader(this, DisplayUtils.dip2px(this, 40.0f), DisplayUtils.dip2px(this, 40.0f));
        this.noteText = (TextView) findViewById(R.id.note_text);
        this.noteCheck = (CheckBox) findViewById(R.id.note_check);
        NoteMarkEntity noteMarkEntity = this.noteMark;
        if (noteMarkEntity != null) {
            this.noteText.setText(noteMarkEntity.text);
        }
        this.btnVideo = (TextView) findViewById(R.id.btn_video);
        this.btnVideo.setOnClickListener(this);
        this.videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        this.videoShowImg = (ImageView) findViewById(R.id.video_show_img);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        findViewById(R.id.save_text).setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.title_text);
        // Plain notes hide the video tab. Every other type shows it, fills the editor header from
        // noteMark and hides the checkbox.
        if (this.noteSrcType.equals("note")) {
            this.titleText.setText(R.string.add_note);
            this.btnVideo.setVisibility(View.GONE);
        } else {
            this.btnVideo.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.add_isli);
            ((RelativeLayout) findViewById(R.id.editor_layout)).setVisibility(View.VISIBLE);
            this.editorImg = (CircleImageView) findViewById(R.id.editor_img);
            this.editorText = (TextView) findViewById(R.id.editor_text);
            TextView textView = (TextView) findViewById(R.id.editor_name);
            if (this.noteMark != null) {
                textView.setText(this.noteMark.isliEditorName);
                this.editorText.setText(this.noteMark.isliEditorText);
                this.imageLoader.setDefaultImage(R.drawable.default_people_img);
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(this.noteMark.isliEditorUrl), this.editorImg, null);
            }
            this.noteCheck.setVisibility(View.GONE);
        }
        // The text editor starts focused, so the screen opens in text mode. NoteTextWatcher gets
        // this activity so that it can react to typing.
        this.noteContent = (EditText) findViewById(R.id.note_content);
        this.noteContent.requestFocus();
        this.noteContent.addTextChangedListener(new NoteTextWatcher(this));
        this.audioWaveView = (AudioWaveView) findViewById(R.id.audiowaveview);
        this.inputBtn = (ImageView) findViewById(R.id.input_btn);
        this.inputBtn.setSelected(true);
        this.inputBtn.setOnClickListener(this);
        // The text tab button is hidden from the start even though it is wired and marked
        // selected.
        this.inputBtn.setVisibility(View.GONE);
        this.imageBtn = (TextView) findViewById(R.id.image_btn);
        this.imageBtn.setOnClickListener(this);
        this.noteAddImg = (TextView) findViewById(R.id.note_add_img);
        this.noteAddImg.setOnClickListener(this);
        this.noteImg = (ImageView) findViewById(R.id.note_img);
        this.noteImg.setOnClickListener(this);
        this.saveText = (TextView) findViewById(R.id.save_text);
        this.saveText.setText(R.string.save);
        this.saveText.setOnClickListener(this);
        this.voiceBtn = (TextView) findViewById(R.id.voice_btn);
        this.voiceBtn.setOnClickListener(this);
        this.recordButton = (TextView) findViewById(R.id.recordbtn);
        this.recordButton.setOnClickListener(this);
        this.recordStartText = (TextView) findViewById(R.id.record_start_text);
        this.recordStopText = (TextView) findViewById(R.id.record_stop_text);
        this.recordMaxAlert = (TextView) findViewById(R.id.record_max_alert);
        this.showLayout = (RelativeLayout) findViewById(R.id.show_layout);
        this.noteAudioLayout = (LinearLayout) findViewById(R.id.note_audio_layout);
        this.recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        findViewById(R.id.video_icon_img).setOnClickListener(this);
        this.noteDel = (TextView) findViewById(R.id.note_del);
        this.noteDel.setOnClickListener(this);
        this.audioPlayBubble = (AudioPlayBubble) findViewById(R.id.add_note_audio);
        this.mUserInfoView = findViewById(R.id.bottom_layout);
        this.audioPlayer = new AudioPlayer(this, this.handler);
        // Image-preview entry: the keyboard is hidden (flag 2 is HIDE_NOT_ALWAYS) and the editor
        // removed. mediaType becomes "2" only if decoding succeeds. On failure it stays "1000", so
        // Save shows content_notnull even though the image tab is selected.
        if (this.showPic) {
            if (this.inputMethodManager.isActive()) {
                this.inputMethodManager.hideSoftInputFromWindow(this.noteContent.getApplicationWindowToken(), 2);
            }
            this.noteContent.clearFocus();
            this.noteContent.setVisibility(View.GONE);
            this.noteImg.setVisibility(View.VISIBLE);
            this.imageFile = new File(this.imagePath);
            if (this.showPhotoPreview(this.imageFile.getPath())) {
                this.mediaType = "2";
            } else {
                ToastUtils.show(R.string.not_photo, Toast.LENGTH_SHORT);
            }
            this.imageBtn.setSelected(true);
            this.inputBtn.setSelected(false);
            this.voiceBtn.setSelected(false);
        }
        setMask();
        // Requests the current user's info with "user_id" and "p_version" "1". If building the
        // JSON fails, the error is printed and the request is still sent with whatever fields were
        // added.
        JSONObject params = new JSONObject();
        try {
            String userId = AppPrefs.getInstance().getUserId();
            params.put("user_id", userId);
            params.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BookClubApi.requestMyInfo(params, new RequestCallback(this, 4));
    }

    @Override
    protected final void onSetHttpTaskCancelOnDestory() {
        isCancelHttpTaskOnDestory = false;
    }

    // Exposes the note checkbox state; the checkbox is hidden for non-"note" types, so there it
    // only reflects its default state.
    public final boolean isCheckBoxChecked() {
        return this.noteCheck.isChecked();
    }

    // Decodes the file by passing 800 to FileUtils.decodeBitmap and keeps the result in
    // photoBitmap for upload. It returns true and shows the preview plus delete button only when a
    // bitmap came back. On failure the previous views are left as they were.
    public final boolean showPhotoPreview(String srcFilePath) {
        boolean file;
        this.photoBitmap = FileUtils.decodeBitmap(800, srcFilePath);
        if (this.photoBitmap != null) {
            this.noteImg.setVisibility(View.VISIBLE);
            this.noteImg.setImageBitmap(this.photoBitmap);
            this.noteDel.setVisibility(View.VISIBLE);
            file = true;
        } else {
            file = false;
        }
        return file;
    }


    @Override
    public final void getNeightModeData() {
        SharedPreferences sharedPreferences = getSharedPreferences("epubreader_setting", MODE_PRIVATE);
        if (sharedPreferences != null) {
            this.isNightMode = 4 == sharedPreferences.getInt("background", 0);
            this.nightBrightness = sharedPreferences.getInt("neightbrightness", 0);
        }
    }

    @Override
    public final void setMask() {
        View maskLayer = findViewById(R.id.mask_layer);
        if (this.isNightMode) {
            maskLayer.setVisibility(View.VISIBLE);
            setActScreenBrightness(this.nightBrightness);
        } else {
            maskLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setActScreenBrightness(int brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = ((float) brightness) / 255.0f;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.imageFile != null) {
            bundle.putString("tempImgFile", this.imageFile.getAbsolutePath());
        }
    }

    @Override
    public final void onClick(View view) {
        // Each tab case sets one of the select buttons and matching visibility, and sets mediaType
        // so the later Save press knows which content to send.
        switch (view.getId()) {
            case R.id.recordbtn:
                // Second press stops: the wave view is hidden and its clock reset to "0:00" so the
                // next recording starts from zero. The uploader then finishes the recording.
                if (this.isRecording) {
                    this.audioWaveView.setVisibility(View.GONE);
                    this.recordStartText.setVisibility(View.VISIBLE);
                    this.recordStopText.setVisibility(View.GONE);
                    this.recordMaxAlert.setVisibility(View.VISIBLE);
                    this.audioWaveView.timeText = "0:00";
                    this.audioWaveView.invalidate();
                    this.recordButton.setBackgroundResource(R.drawable.record_btn_nomal);
                    this.notePresenter.finishRecording();
                    this.isRecording = false;
                    return;
                }
                // First press starts recording through the uploader with the shared handler; the
                // max-length hint is hidden while recording.
                this.recordButton.setBackgroundResource(R.drawable.record_btn_pressed);
                this.recordStartText.setVisibility(View.GONE);
                this.recordStopText.setVisibility(View.VISIBLE);
                this.recordMaxAlert.setVisibility(View.GONE);
                this.audioWaveView.setVisibility(View.VISIBLE);
                this.notePresenter.startRecording(this, this.handler);
                this.isRecording = true;
                return;
            case R.id.video_icon_img:
                // Playback is offered only when a video is the current content; mediaType "4" is
                // set only after a video file or thumbnail exists.
                if (this.mediaType.equals("4")) {
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("video", this.videoFile.getAbsolutePath());
                    startActivity(intent);
                    return;
                }
                return;
            case R.id.cancel_text:
                setResult(RESULT_CANCELED);
                finish();
                return;
            case R.id.btn_video:
                // A second tap on an already selected video tab is ignored while the add
                // placeholder is still visible, so the chooser is not opened twice.
                if (this.noteAddImg.getVisibility() != View.GONE && this.btnVideo.isSelected()) {
                    return;
                }
                if (!this.isRecording) {
                    this.btnVideo.setSelected(true);
                    this.voiceBtn.setSelected(false);
                    this.imageBtn.setSelected(false);
                    this.inputBtn.setSelected(false);
                    this.showLayout.setVisibility(View.VISIBLE);
                    this.recordLayout.setVisibility(View.GONE);
                    this.noteAudioLayout.setVisibility(View.GONE);
                    this.noteContent.clearFocus();
                    this.noteContent.setVisibility(View.GONE);
                    this.noteImg.setVisibility(View.GONE);
                    this.noteAddImg.setVisibility(View.GONE);
                    // With a thumbnail already present, the earlier pick is shown again as the
                    // content. Otherwise the chooser opens and mediaType stays "1000" until
                    // onActivityResult sets "4".
                    if (this.videoThumbnail != null) {
                        this.videoLayout.setVisibility(View.VISIBLE);
                        this.mediaType = "4";
                        return;
                    } else {
                        this.notePresenter.chooseVideo();
                        this.mediaType = "1000";
                        return;
                    }
                }
                return;
            case R.id.save_text:
                // Saving needs a usable account: when isCurrentUserId("3") holds, LoginActivity
                // opens instead, and for "5" BindingPhoneOtherActivity. In both cases nothing is
                // uploaded.
                if (CommonUtils.isCurrentUserId("3")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 4145);
                    return;
                } else if (CommonUtils.isCurrentUserId("5")) {
                    startActivityForResult(new Intent(this, BindingPhoneOtherActivity.class), 4369);
                    return;
                } else {
                    try {
                        // Plain notes have three upload paths (text, image, voice). Any other
                        // mediaType, including "4" and "1000", ends in the content_notnull
                        // message.
                        if (this.noteSrcType.equals("note")) {
                            if (this.mediaType.equals("1")) {
                                // The text is trimmed only for this check; the untrimmed text is
                                // what gets uploaded, so "  hi " is sent with its spaces.
                                if (!TextUtils.isEmpty(this.noteContent.getText().toString().trim())) {
                                    this.notePresenter.uploadNoteText(this.noteContent.getText().toString());
                                    return;
                                } else {
                                    ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            if (this.mediaType.equals("2")) {
                                if (this.imageFile != null && this.photoBitmap != null) {
                                    this.notePresenter.uploadNoteImage(this.imageFile, this.photoBitmap);
                                    return;
                                } else {
                                    ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            // Voice needs a recording with positive length; mediaType "3" with
                            // recordDuration 0 falls to the empty-content message.
                            if (this.mediaType.equals("3") && this.recordDuration > 0) {
                                this.notePresenter.uploadNoteVoice();
                                return;
                            } else {
                                ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        // The ISLI branch checks the raw text without trimming, so text made only
                        // of spaces passes here although the note branch above rejects it.
                        if (this.mediaType.equals("1")) {
                            if (!TextUtils.isEmpty(this.noteContent.getText().toString())) {
                                this.notePresenter.uploadText(this.noteContent.getText().toString());
                                return;
                            } else {
                                ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        if (this.mediaType.equals("2")) {
                            if (this.imageFile != null && this.photoBitmap != null) {
                                this.notePresenter.uploadImage(this.imageFile, this.photoBitmap);
                                return;
                            } else {
                                ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        if (this.mediaType.equals("3") && this.recordDuration > 0) {
                            this.notePresenter.uploadVoice();
                            return;
                        } else if (this.mediaType.equals("4")) {
                            if (this.videoFile != null) {
                                this.notePresenter.uploadVideo(this.videoFile);
                                return;
                            } else {
                                ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                                return;
                            }
                        } else {
                            ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case R.id.input_btn:
                // Switching to text is blocked while recording, like the image and video tabs.
                if (this.isRecording) {
                    return;
                }
                this.showLayout.setVisibility(View.VISIBLE);
                this.recordLayout.setVisibility(View.GONE);
                this.noteAudioLayout.setVisibility(View.GONE);
                this.noteImg.setVisibility(View.GONE);
                this.noteAddImg.setVisibility(View.GONE);
                this.inputBtn.setSelected(true);
                this.voiceBtn.setSelected(false);
                this.imageBtn.setSelected(false);
                if (this.noteSrcType.equals("ISLI")) {
                    this.btnVideo.setSelected(false);
                    this.videoLayout.setVisibility(View.GONE);
                }
                // Returning to the text tab counts as text content only when the trimmed text is
                // non-empty; otherwise mediaType becomes "1000" and the delete button is hidden.
                if (this.noteContent.getText().toString().trim().length() > 0) {
                    this.noteDel.setVisibility(View.VISIBLE);
                    this.mediaType = "1";
                } else {
                    this.noteDel.setVisibility(View.GONE);
                    this.mediaType = "1000";
                }
                this.noteContent.setVisibility(View.VISIBLE);
                this.noteContent.setFocusable(true);
                this.noteContent.setFocusableInTouchMode(true);
                this.noteContent.requestFocus();
                this.inputMethodManager.showSoftInput(this.noteContent, 0);
                return;
            case R.id.image_btn:
                // Same guard as the video tab: a repeat tap on the selected image tab does nothing
                // while the add placeholder shows.
                if (this.noteAddImg.getVisibility() != View.GONE && this.imageBtn.isSelected()) {
                    return;
                }
                if (!this.isRecording) {
                    if (this.inputMethodManager.isActive()) {
                        this.inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 2);
                    }
                    this.showLayout.setVisibility(View.VISIBLE);
                    this.recordLayout.setVisibility(View.GONE);
                    this.noteAudioLayout.setVisibility(View.GONE);
                    this.noteContent.clearFocus();
                    this.noteContent.setVisibility(View.GONE);
                    this.noteImg.setVisibility(View.VISIBLE);
                    // Stops any playing recording before showing the image view.
                    if (this.audioPlayer.isPlaying()) {
                        this.audioPlayer.stop();
                    }
                    // With no decoded photo the camera flow starts, yet mediaType is already "2";
                    // until a photo arrives, Save fails its photoBitmap check and shows
                    // content_notnull.
                    if (this.photoBitmap == null) {
                        this.notePresenter.takePhoto();
                        this.noteDel.setVisibility(View.GONE);
                    } else {
                        this.noteDel.setVisibility(View.VISIBLE);
                    }
                    this.mediaType = "2";
                    this.imageBtn.setSelected(true);
                    this.inputBtn.setSelected(false);
                    this.voiceBtn.setSelected(false);
                    if (this.noteSrcType.equals("ISLI")) {
                        this.btnVideo.setSelected(false);
                        this.videoLayout.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                return;
            case R.id.voice_btn:
                // The voice tab has no isRecording guard, unlike the others, and always sets
                // mediaType "3".
                if (this.inputMethodManager.isActive()) {
                    this.inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 2);
                }
                this.noteContent.clearFocus();
                this.noteContent.setVisibility(View.GONE);
                this.noteImg.setVisibility(View.GONE);
                this.noteAddImg.setVisibility(View.GONE);
                // An existing recording is shown as the playback bubble with a delete button;
                // otherwise the recorder panel appears.
                if (this.recordDuration > 0) {
                    this.showLayout.setVisibility(View.VISIBLE);
                    this.noteAudioLayout.setVisibility(View.VISIBLE);
                    this.recordLayout.setVisibility(View.GONE);
                    this.noteDel.setVisibility(View.VISIBLE);
                } else {
                    this.showLayout.setVisibility(View.GONE);
                    this.noteAudioLayout.setVisibility(View.GONE);
                    this.recordLayout.setVisibility(View.VISIBLE);
                }
                this.mediaType = "3";
                this.voiceBtn.setSelected(true);
                this.imageBtn.setSelected(false);
                this.inputBtn.setSelected(false);
                if (this.noteSrcType.equals("ISLI")) {
                    this.btnVideo.setSelected(false);
                    this.videoLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.note_add_img:
                // The add placeholder is shared by photo and video, so the selected tab decides
                // whether the video chooser or the camera opens. With neither selected the tap
                // does nothing.
                if (this.btnVideo.isSelected()) {
                    this.notePresenter.chooseVideo();
                    return;
                } else if (this.imageBtn.isSelected()) {
                    this.notePresenter.takePhoto();
                    return;
                } else {
                    return;
                }
            case R.id.note_img:
                // Opens the full image through the uploader, but only once a photo file is known.
                if (this.imageFile != null) {
                    this.notePresenter.openImage(this.imageFile.getAbsolutePath());
                    return;
                }
                return;
            case R.id.note_del:
                // Deletion clears only the current mediaType's content, and every branch ends with
                // mediaType "1000", so Save then rejects until new content is chosen.
                if (this.mediaType.equals("2")) {
                    // Only a file whose path ends in "temp.jpgx" is removed from disk, so an image
                    // picked from elsewhere is left in place. The bitmap is always recycled and
                    // nulled.
                    if (this.imageFile != null && this.imageFile.exists() && this.imageFile.getAbsolutePath().endsWith("temp.jpgx")) {
                        this.imageFile.delete();
                    }
                    if (this.photoBitmap != null) {
                        this.photoBitmap.recycle();
                        this.photoBitmap = null;
                    }
                    this.noteAddImg.setVisibility(View.VISIBLE);
                    this.noteImg.setVisibility(View.GONE);
                    this.noteImg.setImageBitmap(null);
                } else if (this.mediaType.equals("1")) {
                    // Clearing the text triggers the text watcher like any other edit; the delete
                    // button's visibility is not changed here.
                    this.noteContent.setText("");
                } else if (this.mediaType.equals("3")) {
                    // Both the local AudioPlayer and the VoicePlayer singleton are stopped,
                    // because playback can run on either. recordDuration is then reset and the
                    // uploader's temporary recording cleared, and the recorder panel returns.
                    this.noteAudioLayout.setVisibility(View.GONE);
                    if (this.audioPlayer.isPlaying()) {
                        this.audioPlayer.stop();
                    }
                    VoicePlayer.getInstance().stopAll();
                    this.recordDuration = 0;
                    this.notePresenter.clearVoiceTemp();
                    this.showLayout.setVisibility(View.GONE);
                    this.recordLayout.setVisibility(View.VISIBLE);
                } else if (this.mediaType.equals("4")) {
                    // The thumbnail is recycled and videoFile dropped, so the next tap on the
                    // video tab opens the chooser again instead of reusing the old pick.
                    if (this.videoThumbnail != null) {
                        this.videoThumbnail.recycle();
                        this.videoThumbnail = null;
                    }
                    this.videoLayout.setVisibility(View.GONE);
                    if (this.videoFile != null) {
                        this.videoFile = null;
                    }
                    this.noteAddImg.setVisibility(View.VISIBLE);
                    this.noteDel.setVisibility(View.GONE);
                }
                this.mediaType = "1000";
                return;
            default:
                return;
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                if (data != null) {
                    // The extra key is chosen first: "path" when present, else "photoFile". If
                    // neither holds a path, nothing changes.
                    String photoPath = data.getStringExtra(data.getStringExtra("path") == null ? "photoFile" : "path");
                    if (photoPath != null) {
                        this.imageFile = new File(photoPath);
                        // A path that does not decode as an image leaves the placeholder visible
                        // and shows not_photo; imageFile still holds that path.
                        if (this.showPhotoPreview(this.imageFile.getPath())) {
                            this.noteAddImg.setVisibility(View.GONE);
                            this.mediaType = "2";
                            this.noteImg.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            this.noteAddImg.setVisibility(View.VISIBLE);
                            ToastUtils.show(R.string.not_photo, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    return;
                }
                // A null result, as on cancel, only restores the add placeholder.
                this.noteAddImg.setVisibility(View.VISIBLE);
                return;
            case 1004:
                // Turns the picked Uri into a file path in two passes: first by scheme, then, if
                // that gives nothing, by document-provider authority.
                if (data != null && data.getData() != null) {
                    String videofile = null;
                    Uri uri = data.getData();
                    boolean haiqi = false;
                    // A result Intent without a Uri is handled like a cancelled pick below.
                    if ("content".equalsIgnoreCase(uri.getScheme())) {
                        // For this provider's content Uris the last path segment is used as the
                        // path; other content Uris are resolved through FileUtils.getDataColumn.
                        if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                            videofile = uri.getLastPathSegment();
                        } else {
                            videofile = FileUtils.getDataColumn(this, uri, null, null);
                        }
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        videofile = uri.getPath();
                    }
                    // An empty result is normalised to null so the checks below handle "" and null
                    // the same way.
                    if (TextUtils.isEmpty(videofile)) {
                        videofile = null;
                        // Document Uris: from external storage, for example "primary:DCIM/a.mp4"
                        // becomes the external storage directory plus "/DCIM/a.mp4", and
                        // non-primary volumes stay null. Downloads use the numeric document id.
                        // From the media provider, "video:42" is looked up in the video table with
                        // _id 42.
                        if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) {
                            if (!"com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                    String[] split = FileUtils.getDocumentId(uri).split(":");
                                    String extre = split[0];
                                    Uri contentUri = null;
                                    if ("image".equals(extre)) {
                                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    } else if ("video".equals(extre)) {
                                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    } else if ("audio".equals(extre)) {
                                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    }
                                    videofile = FileUtils.getDataColumn(this, contentUri, "_id=?", new String[] { split[1] });
                                }
                            } else {
                                String idStr = FileUtils.getDocumentId(uri);
                                // The downloads document id must parse as a long; a non-numeric id
                                // leaves videofile null.
                                try {
                                    Uri uriData = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(idStr));
                                    videofile = FileUtils.getDataColumn(this, uriData, null, null);
                                } catch (NumberFormatException e) {
                                    videofile = null;
                                }
                            }
                        } else {
                            String[] split2 = FileUtils.getDocumentId(uri).split(":");
                            String videoExt = split2[0];
                            if ("primary".equalsIgnoreCase(videoExt)) {
                                videofile = Environment.getExternalStorageDirectory() + "/" + split2[1];
                            }
                        }
                    }
                    // If no branch above resolved a path, videofile is still null here and the
                    // pick is rejected as an unsupported format.
                    if (videofile == null) {
                        this.noteAddImg.setVisibility(View.VISIBLE);
                        this.noteDel.setVisibility(View.GONE);
                        ToastUtils.show(R.string.video_unspport_format, Toast.LENGTH_SHORT);
                        return;
                    }
                    this.videoFile = new File(videofile);
                    // A file that does not exist and one whose FileUtils.getFileSize exceeds
                    // 31457280 both end here with video_too_large. mediaType is left unchanged.
                    if (!this.videoFile.exists() || FileUtils.getFileSize(this.videoFile) > 31457280L) {
                        ToastUtils.show(R.string.video_too_large, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Only paths ending in ".mp4" are previewed, and only when a thumbnail can be
                    // built; haiqi records that both held.
                    if (videofile.endsWith(".mp4")) {
                        this.videoThumbnail = ThumbnailUtils.createVideoThumbnail(videofile, 1);
                        if (this.videoThumbnail != null) {
                            this.videoLayout.setVisibility(View.VISIBLE);
                            this.videoShowImg.setImageBitmap(this.videoThumbnail);
                            this.noteDel.setVisibility(View.VISIBLE);
                            haiqi = true;
                        }
                    }
                    // Success makes the video the current content; any other outcome shows the
                    // placeholder again with video_unspport_format.
                    if (haiqi) {
                        this.noteAddImg.setVisibility(View.GONE);
                        this.mediaType = "4";
                        this.noteDel.setVisibility(View.VISIBLE);
                        return;
                    }
                    this.noteAddImg.setVisibility(View.VISIBLE);
                    this.noteDel.setVisibility(View.GONE);
                    ToastUtils.show(R.string.video_unspport_format, Toast.LENGTH_SHORT);
                    return;
                }
                // With no result or no Uri, the delete button is hidden and the add placeholder
                // restored.
                this.noteDel.setVisibility(View.GONE);
                this.noteAddImg.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }


    @Override
    public final void onDestroy() {
        this.notePresenter.release();
        super.onDestroy();
        if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
        }
        if (this.videoThumbnail != null) {
            this.videoThumbnail.recycle();
        }
        if (this.imageFile != null && this.imageFile.getAbsolutePath().endsWith("temp.jpgx")) {
            if (this.imageFile != null && this.imageFile.exists()) {
                this.imageFile.delete();
            }
        }
        if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
        }
        this.notePresenter.finishRecording();
    }

    @Override
    public final void onStop() {
        // Stopping the screen also ends playback and any recording, so a recording does not keep
        // running while the activity is hidden.
        super.onStop();
        if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
        }
        this.notePresenter.finishRecording();
    }

    // Sets up the playback bubble for the recording at path: the shared VoicePlayer is switched to
    // auto-play, and the bubble shows recordDuration formatted by StringUtils2, so that field must
    // already hold the finished length.
    static void initAudioBubble(AddNoteActivity addNoteActivity, String path) {
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        voicePlayer.autoPlay = true;
        addNoteActivity.audioPlayBubble.listener = new BubbleListener(voicePlayer);
        addNoteActivity.audioPlayBubble.setTime(StringUtils2.formatDuration(addNoteActivity.recordDuration));
        addNoteActivity.audioPlayBubble.mainLayout.setOnClickListener(new BubbleClickListener(addNoteActivity, voicePlayer, path));
    }

    @Override
    public final void showToast(String text) {
        ToastUtils.show(text);
    }
}
