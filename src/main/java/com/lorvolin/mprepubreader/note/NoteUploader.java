/*
 * Gathers note content for a book or PDF mark (text, images, voice recordings and videos), builds
 * the JSON parameters for each and hands them to HttpClient2.upload together with one of two
 * shared RequestCallback instances. init must be called first, because both parameter builders
 * read the license, mark and activity it stores. ensureDirectories must run before recording or
 * image uploads, because it creates the per-user folders held in voiceDir and imageDir. The plain
 * upload methods build their parameters with buildBaseParams and report to textCallback, while the
 * "Note" methods use buildNoteParams and noteCallback. The recorder is created on the first
 * recording, and its file is deleted by clearVoiceTemp or release.
 */
package com.lorvolin.mprepubreader.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.TakePhotoActivity;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import viewutil.DisplayUtils;

import java.io.File;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import voice.ToastHost;
import voice.VoiceRecorder;

import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.bookclub.BookClubApi;

public final class NoteUploader {
    /**
     * Null until startRecording first runs; the voice upload methods, getVoicePath, clearVoiceTemp
     * and release all read its filePath.
     */
    private VoiceRecorder recorder;
    LicenseEntity license;
    private NoteMarkEntity noteMark;
    String sourceId;
    public ToastHost toastHost;
    AddNoteActivity activity;
    public File imageDir, bookDir;
    private File voiceDir, videoDir;
    /**
     * When set, buildBaseParams takes the source and book ids from this mark instead of from
     * license and noteMark.
     */
    private PdfMarkEntity pdfMark;
    public NoteUploader(ToastHost toastHost) {
        this.toastHost = toastHost;
    }

    /**
     * Stores the context for later calls without checking it; only pdfMark is tested for null
     * later, in buildBaseParams, while license, noteMark and activity are read unconditionally by
     * the builders that use them.
     */
    public final void init(LicenseEntity license, NoteMarkEntity noteMark, PdfMarkEntity pdfMark, String sourceId, AddNoteActivity activity) {
        this.license = license;
        this.noteMark = noteMark;
        this.sourceId = sourceId;
        this.activity = activity;
        this.pdfMark = pdfMark;
    }

    /**
     * 删除一条笔记
     */
    public final void deleteNote(String noteId) {
        // An empty id returns before any request is built.
        if (noteId.equals("")) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", AppPrefs.getInstance().getUserId());
            param.put("forward_review", "");
            param.put("note_id", noteId);
            param.put("mp_id", "-1");
            param.put("p_version", "1");
            // Sent with the flag false and a RequestCallback built with code 3, which differs from
            // the codes 0 and 1 used by the upload callbacks.
            BookClubApi.requestShareNoteToday(false, param, new RequestCallback(this, 3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开图片预览页面
     */
    public final void openImage(String path) {
        Intent intent = new Intent(activity, ViewSingleLargeImageActivity.class);
        intent.putExtra("file", path);
        activity.startActivity(intent);
    }

    /**
     * 开始录音
     * @param context 上下文实例
     * @param reftime 参考Handler实例
     */
    public final void startRecording(Context context, Handler reftime) {
        // The recorder is built once and then reused, so the voiceDir and Handler from the first
        // call stay in effect for every later recording; voiceDir is null until ensureDirectories
        // has run.
        if (null == recorder){
            recorder = new VoiceRecorder(context, voiceDir, reftime);
        }
        recorder.start();
    }
    public final void finishRecording() {
        if (null != recorder) {
            // Only sets the recorder's state field to 2; if no recording was ever started, nothing
            // happens.
            recorder.state = 2;
        }
    }

    /**
     * 拍照
     */
    public final void takePhoto() {
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        // The result comes back to the activity's onActivityResult under request code 1002.
        activity.startActivityForResult(intent, 1002);
    }

    /**
     * 上传一张图片
     */
    public final void uploadImage(File compressedImage, Bitmap b) {
        try {
            //构建上传数据
            JSONObject param = buildBaseParams();
            //添加数据--图片
            String name = SystemClock.elapsedRealtime() + "_note.jpgx";
            param.put("image_name", name);
            //再次压缩时图片的保存路径
            File imageFile = new File(imageDir, name);
            //图片文件大小
            long fileSize = FileUtils.getFileSize(compressedImage);

            // A 500000-byte file is over the limit, so the Bitmap is recompressed into imageDir
            // and that copy is uploaded; if the save fails, nothing is uploaded. A 300000-byte
            // file is sent as is.
            if (fileSize > 400000) {//大于400000字节
                //将Bitmap压缩保存后上传
                if (FileUtils.saveBitmapCompressed(b, imageFile.getPath())) {
                    HttpClient2.upload(activity, sourceId, "2", imageFile.getPath(), param, textCallback);
                }
            } else {
                //直接上传图片本身
                HttpClient2.upload(activity, sourceId, "2", compressedImage.getPath(), param, textCallback);
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * 上传笔记中的图片
     */
    public final void uploadNoteImage(File file, Bitmap b) {
        try {
            //构建上传数据
            JSONObject param = buildNoteParams();
            //添加数据--图片
            String name = SystemClock.elapsedRealtime() + "_note.jpgx";
            param.put("image_name", name);
            //再次压缩时图片的保存路径
            File imageFile = new File(imageDir, name);
            //图片文件大小
            long fileSize = FileUtils.getFileSize(file);
            // Same size rule as uploadImage, but with the note parameters and the note callback.
            if (fileSize > 400000) {//大于400000字节
                //将Bitmap压缩保存后上传
                if (FileUtils.saveBitmapCompressed(b, imageFile.getPath())) {
                    HttpClient2.upload(activity, sourceId, "2", imageFile.getPath(), param, noteCallback);
                }
            } else {
                //直接上传图片本身
                HttpClient2.upload(activity, sourceId, "2", file.getPath(), param, noteCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文本
     */
    public final void uploadText(String text) {
        try {
            //构建上传数据
            JSONObject param = buildBaseParams();
            // Whitespace-only text shows a toast and returns before any request; when text passes
            // the check, the untrimmed text is what gets uploaded.
            if (TextUtils.isEmpty(text.trim())) {
                toastHost.showToast(R.string.content_notnull);
                return;
            }
            //添加数据--文本
            param.put("text_content", text);
            // No file path is passed for text; the content travels only in the parameters, with
            // upload type "1".
            HttpClient2.upload(activity, sourceId, "1", null, param, textCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传笔记
     */
    public final void uploadNoteText(String text) {
        try {
            //构建上传数据
            JSONObject param = buildNoteParams();
            //添加数据--文本
            param.put("note_text_content", text);
            // Unlike uploadText, empty text is not rejected here.
            HttpClient2.upload(activity, sourceId, "1", null, param, noteCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传录音文件
     */
    public final void uploadVoice() {
        try {
            //构建上传数据
            JSONObject param = buildBaseParams();
            param.put("postfix", ".aac");
            // The duration is turned into a string by concatenation; the recorder must already
            // exist, as it is read without a null check.
            param.put("voice_duration", "" + recorder.getDuration());
            HttpClient2.upload(activity, sourceId, "3", recorder.filePath, param, textCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传录音文件
     */
    public final void uploadNoteVoice() {
        try {
            //构建上传数据
            JSONObject param = buildNoteParams();
            param.put("postfix", ".aac");
            param.put("voice_duration", "" + recorder.getDuration());
            HttpClient2.upload(activity, sourceId, "3", recorder.filePath, param, noteCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传视频文件
     */
    public final void uploadVideo(File parentFile) {
        try {
            //构建上传数据
            JSONObject param = buildBaseParams();
            // Postfix is the name from its last dot, e.g. "clip.mp4" gives ".mp4"; a name with no
            // dot gives an empty postfix.
            param.put("postfix", parentFile.getName().lastIndexOf(".") < 0 ? "" : parentFile.getName().substring(parentFile.getName().lastIndexOf("."), parentFile.getName().length()));
            // Video duration is always sent as "0", and the file goes up by its absolute path with
            // upload type "4".
            param.put("video_duration", "0");
            HttpClient2.upload(activity, sourceId, "4", parentFile.getAbsolutePath(), param, textCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除录音缓存
     */
    public final void clearVoiceTemp() {
        if (null != recorder && null != recorder.filePath){
            // Built from the recorder's file path, so this removes the recording.
            File file = new File(recorder.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 构造upload上传笔记的基本的数据
     */
    public final JSONObject buildBaseParams() throws JSONException {
        JSONObject param = new JSONObject();
        //您所登陆的账号
        param.put("user_id", AppPrefs.getInstance().getUserId());
        //本地时间
        param.put("local_time", DisplayUtils.getLocalTime());
        //协议版本
        param.put("p_version", "1");
        // PDF marks take priority: when pdfMark is set, both ids come from it, and license and
        // noteMark are not read.
        if (null != pdfMark) {
            param.put("isli_source_id", pdfMark.isliId);
            //书籍id
            param.put("goods_id", pdfMark.bookId);
        } else {
            //书籍id
            param.put("goods_id", license.bookId);
            param.put("isli_source_id", noteMark.isliId);
        }
        return param;
    }

    /**
     * 构造上传笔记中文字/图片的数据
     */
    public final JSONObject buildNoteParams() throws JSONException {
        // Always reads license, noteMark and activity and ignores pdfMark; share_flag is "1" only
        // if the activity's checkbox is checked at the moment of building.
        JSONObject param = new JSONObject();
        //您所登陆的账号
        param.put("user_id", AppPrefs.getInstance().getUserId());
        //书籍id
        param.put("goods_id", license.bookId);
        //书籍名
        param.put("book_name", license.bookName);
        //书籍作者
        param.put("book_author", license.bookAutor);
        //笔记开始位置的CFI字符串
        param.put("note_start_pos", noteMark.startCFIStr);
        //笔记结束位置的CFI字符串
        param.put("note_end_pos", noteMark.endCFIStr);
        //笔记摘录内容
        param.put("note_source_content", noteMark.text);
        //笔记类型
        param.put("note_type", "1");

        //协议版本
        param.put("p_version", "1");

        //共享标识
        param.put("share_flag", activity.isCheckBoxChecked() ? "1" : "0");

        //本地时间
        param.put("local_time", DisplayUtils.getLocalTime());
        return param;
    }

    public final void chooseVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // The picked video comes back to the activity under request code 1004.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.video_choose)), 1004);
    }

    public final String getVoicePath() {
        // Returns an empty string, not null, before any recording has started.
        return null != recorder ? recorder.filePath : "";
    }

    /**
     * Both callbacks are created with this instance when the object is constructed; code 0 serves
     * the note uploads and code 1 the base uploads.
     */
    private ResultCallback noteCallback = new RequestCallback(this, 0);
    private ResultCallback textCallback = new RequestCallback(this, 1);

    /**
     * 判断笔记文件目录是否存在
     */
    public final void ensureDirectories() {
        String sdDir = File.separator;
        // Each folder is a base directory plus the current user id plus File.separator, e.g. user
        // id 42 gives noteTextDir + "42/" where the separator is "/"; mkdirs also creates missing
        // parents.
        String noteTextDirPath = AppEnvironment.noteTextDir + AppPrefs.getInstance().getUserId() + sdDir;
        bookDir = new File(noteTextDirPath);
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        String imageDirPath = AppEnvironment.notePicsDir + AppPrefs.getInstance().getUserId() + sdDir;
        imageDir = new File(imageDirPath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        String voiceDirPath = AppEnvironment.noteSoundDir + AppPrefs.getInstance().getUserId() + sdDir;
        voiceDir = new File(voiceDirPath);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        String videoDirPath = AppEnvironment.noteVideoDir + AppPrefs.getInstance().getUserId() + sdDir;
        videoDir = new File(videoDirPath);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
    }

    /**
     * 释放所有资源
     */
    public final void release() {
        // Clearing the activity and toast host lets them be collected; then the recording file is
        // removed in the same way as in clearVoiceTemp.
        activity = null;
        toastHost = null;
        //录音文件需要删除
        if (recorder != null) {
            File f = new File(recorder.filePath);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
