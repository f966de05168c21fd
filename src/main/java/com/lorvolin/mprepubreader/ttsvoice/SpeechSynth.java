/*
 * Reads page text aloud one sentence at a time for ReaderActivity, using the cloud
 * SpeechSynthesizer. Callers give the page's sentences with setPlayData and the current index with
 * setCurPosition; initTtsOrPlayVoice, setInformant and setSpeedPreferenc then speak
 * mSpackTestData[arrayDataPosition], so the data must be set first. Voice and speed are loaded
 * from and saved to AppPrefs, and SpeechSynthCallback serves as both the init and the synthesis
 * listener. stopSpeakIng and destroySpeakIng destroy the synthesizer, so the next spackOneText
 * creates a new one.
 */
package com.lorvolin.mprepubreader.ttsvoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.TextSentenceEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.ttsvoice.interfaces.ListenBook;
import com.lorvolin.mprepubreader.ttsvoice.interfaces.VoicePlayback;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppPrefs;

/**
 * 语音合成类
 */
public class SpeechSynth implements VoicePlayback {
    /**
     * Voice name values, matched by index to mCloudVoicersEntries. selectedNum indexes both
     * arrays.
     */
    String[] mCloudVoicersValue;
    String voicer = "xiaoyan";
    int selectedNum = 0;
    private AppPrefs mSharedPreferences;
    SpeechSynthesizer mTts;
    Toast mToast;
    /**
     * Index into mSpackTestData of the sentence spoken whenever the current sentence is started or
     * restarted.
     */
    int arrayDataPosition =0;
    private String[] mCloudVoicersEntries;
    public boolean isvoiceplaying= false;
    boolean isLastPager =false;
    ListenBook mListenBook;
    boolean isLastPags ;
     boolean isPause =false ;
    TextSentenceEntity[] mIndexPagerData;
    /**
     * Vertical span of each sentence on the current page, built by mergeRectList.
     */
    public List<TextSentenceEntity> sentenceRectList ;
    boolean isExitNextText =false;
    PopupWindow xunfeiApkInstaller;
    private TextView mInstallText;
    ReaderActivity mActivity;
    TextSentenceEntity[] mSpackTestData;
    private InitListener mTtsInitListener = new SpeechSynthCallback(this);
    SynthesizerListener mTtsListener = new SpeechSynthCallback(this);
    public SpeechSynth(ReaderActivity activity){
        this.mActivity = activity ;
        // The field starts null, so this block runs on every construction. The saved voiceNum must
        // be a valid index into voicer_cloud_values.
        if (mSharedPreferences == null){
            mSharedPreferences =AppPrefs.getSingleton() ;
            mCloudVoicersEntries =  activity.getResources().getStringArray(R.array.voicer_cloud_entries);
            mCloudVoicersValue = activity.getResources().getStringArray(R.array.voicer_cloud_values);
            selectedNum = mSharedPreferences.getPrefs().getInt("voiceNum",0);
            voicer = mCloudVoicersValue[selectedNum];
        }
        sentenceRectList = new ArrayList<>();

    }

    public void setIndexPageEnd(TextSentenceEntity[] indexPagerData){
        this.mIndexPagerData = indexPagerData;
        mergeRectList(indexPagerData);

    }

    /**
     * Builds the popup once and reuses it after that. Its three clickable views map to
     * InstallDialogClickListener actions 0, 1 and 2.
     */
    private void initInstallApk() {
        if(xunfeiApkInstaller== null){
            View view = LayoutInflater.from(mActivity).inflate(R.layout.foot_folder_delete,null);
            view.setFocusable(true);
            xunfeiApkInstaller =  new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) ;
            xunfeiApkInstaller.setAnimationStyle(R.style.popupAnimations);
            xunfeiApkInstaller.setOutsideTouchable(true);
            xunfeiApkInstaller.setTouchable(true);
            mInstallText = (TextView)view.findViewById(R.id.text);
            mInstallText.setText(mActivity.getString(R.string.install_xunfei));
            view.findViewById(R.id.parentview).setOnClickListener(new InstallDialogClickListener(this, 0));
            view.findViewById(R.id.cancl_collection).setOnClickListener(new InstallDialogClickListener(this, 1));
            view.findViewById(R.id.delete_collection).setOnClickListener(new InstallDialogClickListener(this, 2));
        }
    }



    /**
     * 合后的复盖成一个rect
     * @param entityRects
     */
    private void mergeRectList(TextSentenceEntity[] entityRects) {
        // Rebuilds the list from scratch. Each sentence's rects are merged, the first merged
        // rect's top and the last one's bottom give its span, and the text and original rects are
        // copied. Sentences whose merged list is empty are dropped, so list indexes can differ
        // from the input array's.
        sentenceRectList.clear();
        for (int i = 0; i < entityRects.length; i++) {
            List<Rect> rectList = PageInfoEntity.megreRects(entityRects[i].rects);
            if (rectList.size() > 0) {
                TextSentenceEntity entityRect = new TextSentenceEntity();
                int top = rectList.get(0).top;
                int bottom = rectList.get(rectList.size() - 1).bottom;

                entityRect.top = top;
                entityRect.bottom = bottom;
                entityRect.text = entityRects[i].text;
                entityRect.rects=entityRects[i].rects;

                sentenceRectList.add(entityRect);
            }
        }
    }

    /**
     * Opens the URL with whichever activity handles a VIEW intent, and always returns true.
     */
    final boolean processInstall(Context context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
        return true;
    }

    final void setParam() {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数

        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // The voice comes from the voicer field, which the constructor loads from the saved
        // voiceNum.
        mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
        mTts.setParameter(SpeechConstant.REQUEST_AUDIO_FOCUS,"true");
        //设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, mSharedPreferences.getPrefs().getString("speed_preference", "50"));

        //设置合成音频格式和保存路径
        mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mTts.setParameter("tts_audio_path", mActivity.getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");

    }

    /**验证是否已安装讯飞**/
    public boolean checkInstallEd(){
        // When the speech service is not installed, the install popup is shown centred over the
        // reader view and false is returned.
        if (!SpeechUtility.getUtility().checkServiceInstalled()){
            initInstallApk();
            xunfeiApkInstaller.showAtLocation(mActivity.getReaderView(), Gravity.CENTER,0,0);
            return false;
        }
        return true;
    }

    /**检查网络连接*/
    public boolean checkNetworkSatus(){
        ConnectivityManager connectivity = (ConnectivityManager) MPREpubReader.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetOk = false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Only an active, connected network counts. Otherwise a tip is shown with resource id 0
        // and the no-network text.
        if (info != null && info.isConnected()) {
            isNetOk = true;
        } else {
            showTip(0,mActivity.getString(R.string.no_aviliable_network));
        }
        return isNetOk;
    }
    /**销毁tts对像*/
    public void destroySpeakIng() {
        try {
            // Clears every playback flag before releasing the engine. Unlike stopSpeakIng, it does
            // not notify mListenBook.
            if (isvoiceplaying) {
                isvoiceplaying = false;
            }
            if (isLastPags) {
                isLastPags = false;
            }
            if (isPause) {
                isPause= false;
            }
            if (mTts != null) {
                // 退出时释放连接
                mTts.stopSpeaking();
                mTts.destroy();
                mTts= null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<TextSentenceEntity> getSentenceRectList() {
        return sentenceRectList;
    }
    /**创建语音合成对象*/
    public void initTtsOrPlayVoice() {
        // The first call only creates the synthesizer with the init listener and speaks nothing.
        // Later calls reapply all parameters and speak the current sentence.
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(mActivity, mTtsInitListener);
        }else {
            setParam();
            spackOneText(mSpackTestData[arrayDataPosition].text) ;
        }
    }

    public boolean isLocalDefaultFormant() {
        // True when no voice name is saved under "informant", or the saved name is empty.
        if (mSharedPreferences == null) {
            mSharedPreferences = AppPrefs.getSingleton();
        }
        String localFormantPeople = mSharedPreferences.getPrefs().getString("informant", "");
        return TextUtils.isEmpty(localFormantPeople);
    }
    /**当前语音发音的位置*/
    public void setCurPosition(int _position) {
        arrayDataPosition = _position;

    }
    /**设置默认的发音人*/
    public void setDefaultVoicer(){
        // Resets to the first entry and saves it through setInformant, which needs mTts to exist.
        voicer="xiaoyan";
        selectedNum=0;
        setInformant(voicer);
    }


    /**设置发音人*/
    public void setInformant(String informant) {
        // Needs mTts and play data to exist. Speech is stopped first because spackOneText ignores
        // calls while the engine is speaking; the current sentence then restarts with the new
        // voice.
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
        mTts.setParameter(SpeechConstant.VOICE_NAME, informant);
        spackOneText(mSpackTestData[arrayDataPosition].text);
        if (mSharedPreferences ==null){
            mSharedPreferences =AppPrefs.getSingleton();
        }
        // Saves the name together with the selectedNum index the caller set, committing each put
        // separately.
        mSharedPreferences.getEditor().putString("informant", informant).commit();
        mSharedPreferences.getEditor().putInt("voiceNum",selectedNum).commit();
    }

    public void setListenBook(ListenBook _listenBook) {

        this.mListenBook = _listenBook;

    }
    /**设置播放数据*/
    @Override
    public void setPlayData(TextSentenceEntity[] entity , boolean isLastPage) {
        // A non-empty array replaces the old data and rewinds to its first sentence. Null or empty
        // data shows a tip and stops playback, which also destroys the engine.
        if (entity != null && entity.length > 0) {
            arrayDataPosition = 0;
            if(mSpackTestData !=null){
                mSpackTestData= null;
            }
            mSpackTestData = entity;
            isLastPager = isLastPage;
        } else {
            showTip(R.string.no_datas_confimor,"");
            stopSpeakIng();
        }

    }
    /**暂停播放音乐*/
    public void setSpakPause() {
        // Pause, stop and resume do nothing when no engine exists.
        if (mTts != null) {

            mTts.pauseSpeaking();
        }
    }
    /**取消合成*/
    public void setSpeakStop() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    /**语音播放*/
    public void setSpeakResum() {
        if (mTts != null) {

            mTts.resumeSpeaking();//当前处于暂停状态：
        }

    }

    public void setSpeedPreferenc(int speed) {
        // Does the same stop-and-restart as setInformant. The speed is saved as a string, e.g. 70
        // becomes "70", matching the string that setParam reads.
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
        mTts.setParameter(SpeechConstant.SPEED,""+speed);
        spackOneText(mSpackTestData[arrayDataPosition].text) ;
        mSharedPreferences.getEditor().putString("speed_preference", "" + speed).commit();
    }
   /** 选择发音*/
   public void showPersonSelectDialog() {
       // The single-choice dialog preselects selectedNum, and VoicerChoiceListener handles the
       // choice.
       new android.app.AlertDialog.Builder(mActivity, R.style.voicerPersonDialog)
               .setTitle("在线合成发音人选项")
               .setSingleChoiceItems(mCloudVoicersEntries, selectedNum, new VoicerChoiceListener(this))
               .show();
   }
    /**显示提示框*/
    void showTip(final int speak_error,String _text) {
        // Posts the toast to the UI thread, so this can be called from any thread. Callers give
        // either a resource id or a text and leave the other as 0 or empty.
        mActivity.runOnUiThread(new ShowToastTask(this, _text, speak_error));
    }

    public void spackOneText(String localText) {
        // Creates the engine on first use, then continues straight on to speak with the new
        // engine.
        if(mTts == null){
            initTtsOrPlayVoice();
        }
        try {
            if (!TextUtils.isEmpty(localText)) {
                // A call while the engine is already speaking is ignored, not queued. Empty text
                // shows a tip, and any exception stops and destroys playback.
                if (!mTts.isSpeaking() ) {
                    mTts.startSpeaking(localText, mTtsListener);
                }
            } else {
                showTip(R.string.void_play_empty, "");
            }
        } catch (Exception e) {
            stopSpeakIng();
            e.printStackTrace();
        }


    }

    /**停止语音播放*/
    public void stopSpeakIng() {
        try {
        // Works like destroySpeakIng, but also tells mListenBook that playback stopped.
        if (isvoiceplaying) {
            isvoiceplaying = false;
        }
        if (isLastPags) {
            isLastPags = false;
        }
        if (mListenBook != null) {

            mListenBook.stopVoicePlay(false);
        }
        if(isPause){
            isPause=false;
        }
            if (mTts != null) {
                // 退出时释放连接
                mTts.stopSpeaking();
                mTts.destroy();
                mTts= null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**播放是否在合成音乐*/
    public boolean ttsIsPlay() {
        // With no engine this returns false, even if isvoiceplaying is still set.
        if (mTts== null){
            return false;
        }
        return mTts.isSpeaking() || isvoiceplaying;
    }

    public boolean xunFeiIsPause() {
         // True only when an engine exists and both the playing and paused flags are set.
         return ( mTts!= null && isvoiceplaying && isPause)?true:false;
    }

    public void xunfeiRePlay() {
        // Calls resumeSpeaking directly, so mTts must already exist.
        mTts.resumeSpeaking();
    }

}
