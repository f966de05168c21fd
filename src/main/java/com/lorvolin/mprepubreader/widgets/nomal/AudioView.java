/*
 * Records voice notes on a reader's text selection. A tap on the start image begins a take through
 * RecordManager, and a second tap ends it; the take is kept only if it lasted at least one second.
 * A kept take can be played through AudioPlayer, deleted, or sent, which uploads the audio file
 * with the current book and selection as JSON parameters. RecordManager.state is static, so every
 * instance of this panel reads and writes the same value. setHandler must be called before any
 * click or drag, because onClick and sendDragMessage use the host handler directly.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.view.RecordManager;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.database.BookNoteDao;
import app.database.DatabaseManager;
import viewutil.DisplayUtils;
import http.HttpClient2;
import http.ResultCallback;
import media.player.AudioPlayer;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioView extends LinearLayout implements View.OnClickListener {

    TextView lengthText;
    ImageView playImage;
    ImageView startImage;
    ImageView sendImage;
    TextView rerecordText;
    ProgressBar seekBar;
    CheckBox shareCheck;
    /**
     * Holds the current take's file. getFilePath supplies the path for play, delete, upload and
     * the saved note entity.
     */
    com.lorvolin.epubreader.view.RecordManager recorder;
    AudioPlayer player;
    BookNoteDao sessionTracker;
    private File voiceDir;

    long mediaLength;
    Context context;
    Handler handler;
    /**
     * rawX and rawY are screen coordinates from the latest touch, while downX and downY are
     * view-local coordinates from the last down. sendDragMessage subtracts one from the other.
     */
    private float rawX;
    private float rawY;
    private float downX;
    private float downY;
    /**
     * license and noteMark are set only by the send branch of onClick. buildNoteEntity reads them,
     * so it must run after a send.
     */
    LicenseEntity license;
    private NoteMarkEntity noteMark;
    boolean playing = false;

    /**
     * progress rises by 0.1 per advanceProgress call and is zeroed by resetProgress and
     * resetRecording.
     */
    float progress = 0;

    public View rootView;

    private ResultCallback uploadCallback = new NoteUploadCallback(this, 0);

    /**
     * Delegates all layout, player and recorder setup to the two-argument constructor; the context
     * assignment repeats what that constructor already did.
     */
    public AudioView(ReaderActivity context) {
        this(context, (AttributeSet) null);
        this.context = context;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns the panel to its empty state. It stops playback, ends an active take by moving state
     * 1 to 2, deletes the take's file, and disables play and send until a new take is kept. The
     * share box is reset to checked.
     */
    public final void resetRecording() {
        if (player.isPlaying()) {
            player.stop();
        }

        playImage.setBackgroundResource(R.drawable.audio_unplay);
        playImage.setClickable(false);

        if (RecordManager.state == 1) {
            RecordManager.state = 2;
            startImage.setImageResource(R.drawable.audio_record__selector);
        }

        rerecordText.setVisibility(View.GONE);
        startImage.setImageResource(R.drawable.audio_record__selector);
        startImage.setVisibility(View.VISIBLE);

        // Only a non-null path is deleted, so resetting before any take exists leaves the
        // filesystem untouched.
        if (recorder.getFilePath() != null) {
            RecordManager.deleteFile(recorder.getFilePath());
        }

        sendImage.setBackgroundResource(R.drawable.audio_unsend);
        sendImage.setClickable(false);
        seekBar.setProgress(0);
        shareCheck.setChecked(true);
        seekBar.setSecondaryProgress(0);
        progress = 0;
        lengthText.setText("0");
        playing = false;
    }

    /**
     * Reports the drag as the current screen position minus the down position in view coordinates.
     * For example, a down at local x 40 followed by a raw x of 300 gives arg1 260.
     */
    public final void sendDragMessage() {
        Message message = this.handler.obtainMessage();
        message.what = 104;
        message.arg1 = (int) (this.rawX - this.downX);
        message.arg2 = (int) (this.rawY - this.downY);
        this.handler.sendMessage(message);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The layout is inflated without a parent and then added, so rootView is the top view and
        // a child of this panel.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.rootView = inflater.inflate(R.layout.audio_layout, null);
        this.addView(this.rootView);
        lengthText = (TextView) rootView.findViewById(R.id.audio_len_text);
        playImage = (ImageView) rootView.findViewById(R.id.audio_play_img);
        playImage.setOnClickListener(this);
        playImage.setClickable(false);
        startImage = (ImageView) rootView.findViewById(R.id.audio_start_img);
        startImage.setOnClickListener(this);
        sendImage = (ImageView) rootView.findViewById(R.id.audio_send_img);
        sendImage.setOnClickListener(this);
        sendImage.setClickable(false);
        ImageView deleteImage = (ImageView) rootView.findViewById(R.id.audio_del_img);
        deleteImage.setOnClickListener(this);
        // rerecordText is looked up on the panel itself, which finds it because rootView was added
        // just above.
        rerecordText = (TextView) findViewById(R.id.audio_rerecord_text);
        rerecordText.setOnClickListener(this);
        seekBar = (ProgressBar) rootView.findViewById(R.id.audio_seekbar);
        // The bar's range is 0 to 180. Its progress and secondary progress are zeroed again in
        // resetRecording.
        seekBar.setMax(180);

        // Takes are stored per user, under noteSoundDir followed by the user id and a separator.
        // The directory is created the first time it is missing.
        String dirPath = AppEnvironment.noteSoundDir + AppPrefs.getInstance().getUserId() + File.separator;
        this.voiceDir = new File(dirPath);
        if (!this.voiceDir.exists()) {
            this.voiceDir.mkdirs();
        }

        shareCheck = (CheckBox) this.rootView.findViewById(R.id.audio_check);
        player = new AudioPlayer(this.context, this.uiHandler);
        recorder = new RecordManager(this.context, this.voiceDir);
        recorder.setHandler(uiHandler);
        this.sessionTracker = DatabaseManager.getInstance().getBookNoteDao();
    }

    /** Frees the player when the view leaves the reader. */
    public final void release() {
        player.release();
    }

    /**
     * Unlike the play button's toggle, this does nothing when the player is idle, so it can be
     * called at any time.
     */
    public final void stopPlaying() {
        if (player.isPlaying()) {
            player.stop();
            playImage.setBackgroundResource(R.drawable.audio_play_btn_selector);
            playing = false;
        }
    }

    /**
     * Runs the recorder's task on a new thread on each call, which keeps recording off the UI
     * thread.
     */
    final void startRecording() {
        Thread recordThread = new Thread(recorder.recordTask);
        recordThread.start();
    }

    static void stopProgress(AudioView view) {
        view.playing = false;
    }

    static void resetProgress(AudioView view) {
        view.progress = 0.0F;
    }

    /**
     * The addition is done in double and narrowed to float, so ten calls take progress from 0 to
     * about 1.0, with float rounding.
     */
    static void advanceProgress(AudioView view) {
        view.progress = (float) (view.progress + 0.1);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Delete clears the take first and then sends message 101 to the host handler.
            case R.id.audio_del_img:
                resetRecording();
                this.handler.sendEmptyMessage(101);
                break;
            case R.id.audio_play_img:
                // A second tap stops playback. Starting playback sends 105 to the host first, then
                // plays the take's file and starts a new WorkerThread each time.
                if (player.isPlaying()) {
                    player.stop();
                    playImage.setBackgroundResource(R.drawable.audio_play_btn_selector);
                    playing = false;
                } else {
                    handler.sendEmptyMessage(105);
                    player.play(recorder.getFilePath());
                    playing = true;
                    WorkerThread worker = new WorkerThread(this, 0);
                    worker.start();
                    playImage.setBackgroundResource(R.drawable.audio_stop_selector);
                }
                break;
            case R.id.audio_rerecord_text:
            case R.id.audio_start_img:
                // Any state other than 1 starts a take. While the state is 1, a tap ends the take
                // by setting it to 2.
                if (RecordManager.state != 1) {
                    recorder.startRecord();
                } else if (RecordManager.state == 1) {
                    RecordManager.state = 2;
                    // A take shorter than one second is discarded. At 0.6 seconds the file is
                    // deleted and the panel stays as it was. At 2.3 seconds, play and send are
                    // enabled, the length is shown, and the start image gives way to re-record.
                    if (RecordManager.elapsedSeconds < 1.0F) {
                        startImage.setImageResource(R.drawable.audio_record__selector);
                        ToastUtils.show(R.string.record_undersize, Toast.LENGTH_SHORT);
                        RecordManager.deleteFile(recorder.getFilePath());
                    } else {
                        startImage.setImageResource(R.drawable.audio_record__selector);
                        playImage.setBackgroundResource(R.drawable.audio_play_btn_selector);
                        playImage.setClickable(true);
                        lengthText.setText(StringUtils2.formatDuration(RecordManager.getDuration()));
                        startImage.setVisibility(View.GONE);
                        rerecordText.setVisibility(View.VISIBLE);
                        sendImage.setClickable(true);
                        sendImage.setBackgroundResource(R.drawable.audio_send_selector);
                    }
                }
                break;
            case R.id.audio_send_img:
                // Playback is stopped before the upload so the player no longer holds the file
                // being sent.
                if (player.isPlaying()) {
                    player.stop();
                    playing = false;
                }

                // The note goes on the reader's book and its current text selection, which this
                // panel was opened on.
                Context viewContext = this.getContext();
                LicenseEntity currentLicense = ((ReaderActivity) viewContext).getLicense();
                NoteMarkEntity currentNoteMark = ((ReaderActivity) viewContext).renderController.getCurrentSelectedSource();
                this.license = currentLicense;
                this.noteMark = currentNoteMark;
                // Any JSONException while filling params skips the upload and is only logged.
                JSONObject params = new JSONObject();

                try {
                    params.put("user_id", AppPrefs.getInstance().getUserId());
                    params.put("goods_id", currentLicense.bookId);
                    params.put("book_name", currentLicense.bookName);
                    params.put("book_author", currentLicense.bookAutor);

                    NoteMarkEntity noteMarkEntity;
                    noteMarkEntity = currentNoteMark;
                    params.put("note_start_pos", noteMarkEntity.startCFIStr);
                    params.put("note_end_pos", noteMarkEntity.endCFIStr);
                    params.put("note_source_content", noteMarkEntity.text);

                    // Every value is sent as a string; voice_duration becomes one through
                    // concatenation with an empty string.
                    params.put("note_type", "2");
                    params.put("p_version", "1");
                    params.put("share_flag", "1");
                    params.put("local_time", DisplayUtils.getLocalTime());
                    String dirPath = AppEnvironment.notePicsDir + AppPrefs.getInstance().getUserId() + File.separator;
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    params.put("postfix", ".aac");
                    params.put("voice_duration",
                            "" + RecordManager.getDuration());
                    // 发送 - 上传
                    HttpClient2.upload(viewContext, "note", "3", recorder.getFilePath(), params, uploadCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Both up and move report the drag offset.
        int action = event.getAction();
        // Raw coordinates are stored on every event before the switch, so each drag message uses
        // the latest screen position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are view-local, so the reported offset is screen position minus
                // this local point.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                sendDragMessage();
                break;
            case MotionEvent.ACTION_MOVE:
                sendDragMessage();
                break;
        }

        // The event still reaches LinearLayout's own handling, and its result is returned
        // unchanged.
        return super.onTouchEvent(event);
    }

    /**
     * UI handler 消息处理
     */
    public Handler uiHandler = new UiMessageHandler(this, 1);

    /**
     * An empty noteId sends nothing. Otherwise the note is forwarded through BookClubApi with a
     * NoteUploadCallback built with 1, where the upload uses one built with 0.
     */
    static void submitReview(AudioView view, String noteId) {
        if (!noteId.equals("")) {
            JSONObject params = new JSONObject();

            try {
                params.put("user_id", AppPrefs.getInstance().getUserId());
                params.put("forward_review", "");
                params.put("note_id", noteId);
                params.put("mp_id", "-1");
                params.put("p_version", "1");
                BookClubApi.requestShareNoteToday(false, params, new NoteUploadCallback(view, 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the local record of a sent voice note from the stored license and selection plus the
     * user's profile from AppPrefs. needShare follows the share box, share_flag is fixed at 0, and
     * the ids and update time start empty.
     */
    static NotesEntity buildNoteEntity(AudioView myInst) {
        NotesEntity note = new NotesEntity();
        note.note_id = "";
        note.isUpload = "0";
        if (myInst.shareCheck.isChecked()) { // 是否分享
            note.needShare = "1";
        } else {
            note.needShare = "0";
        }
        note.srcType = "note";
        LicenseEntity license = myInst.license;
        note.book_id = license.bookId;
        note.book_name = license.bookName;
        note.book_author = license.bookAutor;
        note.content_id = "";
        note.isUpload = "0";
        note.local_time = DisplayUtils.getLocalTime();
        NoteMarkEntity noteMark = myInst.noteMark;
        note.note_start_cfi = noteMark.startCFIStr;
        note.note_end_cfi = noteMark.endCFIStr;
        note.note_source_content = noteMark.text;
        note.note_type = "3";
        note.share_flag = "0";
        note.user_logo_url = AppPrefs.getInstance().getLogoUrl();
        note.user_id = AppPrefs.getInstance().getUserId();
        note.user_nick_name = AppPrefs.getInstance().getNickname();
        note.update_time = "";
        // The media length is stored as text, and the local path is the recorder's current file.
        note.note_media_length = "" + myInst.mediaLength;
        note.note_media_local_path = myInst.recorder.getFilePath();
        return note;
    }

}
