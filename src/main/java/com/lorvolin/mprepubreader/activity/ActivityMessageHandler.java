/*
 * Routes Android Handler messages to one of many screens: handlerType, fixed at construction,
 * picks the branch, and owner holds the screen that branch casts to. Many branches finish network
 * requests. In those, what -2 or -1 runs the screen's failure path, while what 0 reads the
 * "result" JSON (often also "request") from the message bundle and passes data on only when
 * return_code is 0. Other branches drive verification-code countdown buttons, audio playback
 * state, a payment result and private-message refreshes. Any type outside 0 to 28 falls to the
 * video-player branch, and refreshMyNotes serves the error paths of type 15.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.PrivateMessageAdapter;
import com.lorvolin.mprepubreader.entity.ActiveDetailEntity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.MessageEntity;
import com.lorvolin.mprepubreader.entity.RankingEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import app.note.parser.NoteJsonParser;
import org.json.JSONException;
import org.json.JSONObject;
import app.bookclub.BookClubApi;
import pay.PayResult;
import app.settings.AppPrefs;
import app.util.ToastUtils;
import app.audio.FileUtils;
import app.audio.StringUtils2;

/**
 * Holds no state beyond its type and owner, so one instance serves one screen. Messages sent to it
 * must use the what codes of that screen's branch; in most branches an unknown what code returns
 * without effect.
 */
final class ActivityMessageHandler extends Handler {
    // Selects which owning screen this handler serves
    public final int handlerType;
    /**
     * Either the screen itself or, for type 5, a WeakReference to it. Each branch casts this to
     * one concrete class, so pairing a handlerType with the wrong kind of owner throws
     * ClassCastException on the first message that branch handles.
     */
    Object owner;

    /**
     * Uses the no-argument Handler constructor, which binds to the Looper of the constructing
     * thread. It must therefore be built on a thread that has a Looper, and the branches touch
     * views, so that is normally the screen's main thread.
     */
    public ActivityMessageHandler(Activity theActivity, int i) {
        this.handlerType = i;
        this.owner = theActivity;
    }

    /**
     * Lets the caller choose the Looper. The branches still update views and show dialogs, so
     * messages must be delivered on the thread that created those views.
     */
    public ActivityMessageHandler(Activity owner, Looper looper, int handlerType) {
        super(looper);
        this.handlerType = handlerType;
        this.owner = owner;
    }

    /**
     * Always produces type 5, the only branch that unwraps a WeakReference. The handler's
     * reference does not keep the browse screen from being collected, and the branch checks for a
     * cleared reference before using it.
     */
    public ActivityMessageHandler(WeakReference owner) {
        this.handlerType = 5;
        this.owner = owner;
    }

    // For request callbacks, what 0 carries the "request"/"result" bundle and -1/-2 report a failure
    @Override
    public final void handleMessage(Message msg) {
        // Each handlerType value owns its own block, and every path in a block ends with return,
        // so no block falls through into the next case.
        switch (this.handlerType) {
            case 0: {
                // Both failure codes and a non-zero return_code call finishRefresh. A result with
                // no return_code, or a null one, returns without calling anything, so the refresh
                // is not finished in that case.
                Bundle b = msg.getData();
                switch (msg.what) {
                    case -2:
                        ActiveValueActivity.finishRefresh((ActiveValueActivity) this.owner);
                        return;
                    case -1:
                        ActiveValueActivity.finishRefresh((ActiveValueActivity) this.owner);
                        return;
                    case 0:
                        if (b != null) {
                            try {
                                String result = (String) b.get("result");
                                // The entity is parsed before return_code is read. If the parser
                                // throws JSONException, the catch below still calls finishRefresh.
                                ActiveDetailEntity entity = BookClubApi.parseActiveDetail(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    // Example: {"return_code":0} calls onActiveLoaded with the
                                    // parsed entity, while {"return_code":5} calls finishRefresh.
                                    // optInt yields 0 for a value it cannot read as a number, so a
                                    // return_code like "abc" also takes the onActiveLoaded path.
                                    if (jsonObject.optInt("return_code") == 0) {
                                        ActiveValueActivity.onActiveLoaded((ActiveValueActivity) this.owner, entity);
                                    } else {
                                        ActiveValueActivity.finishRefresh((ActiveValueActivity) this.owner);
                                    }
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ActiveValueActivity.finishRefresh((ActiveValueActivity) this.owner);
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                super.handleMessage(msg);
                // Only a what equal to the screen's current retryCount opens the download status.
                // Every other what is treated as a result whose String sits in obj. Example: with
                // retryCount 3, what 3 calls openDownloadStatus, while what 0 hides the loading
                // view and passes obj to handleResult.
                if (msg.what != ((AllIsliTarget) this.owner).retryCount) {
                    // obj is cast to String here, so a sender using any what other than retryCount
                    // must put the result text, or null, in obj.
                    String resultStr = (String) msg.obj;
                    ((AllIsliTarget) this.owner).loadingView.setVisibility(View.GONE);
                    ((AllIsliTarget) this.owner).handleResult(resultStr);
                    return;
                }
                AllIsliTarget.openDownloadStatus((AllIsliTarget) this.owner);
                return;
            }
            case 2: {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Progress ticks do nothing unless isPlaying is set. After what 4, 5 or 6
                        // clears the flag, later ticks are ignored.
                        if (((AudioPlayerActivity) this.owner).isPlaying) {
                            AppPrefs.getSingleton().getClass();
                            // The warning dialog appears only when all three hold: no local media
                            // path, no Wi-Fi, and the media-net setting enabled. If any one fails,
                            // the tick goes straight to updateProgress.
                            boolean isMediaNetEnabled = AppPrefs.isMediaNetEnabled();
                            if (!StringUtils2.isEmpty(((AudioPlayerActivity) this.owner).localMediaPath) || FileUtils.isWifiConnected((AudioPlayerActivity) this.owner) || !isMediaNetEnabled) {
                                AudioPlayerActivity.updateProgress((AudioPlayerActivity) this.owner);
                                return;
                            }
                            ((AudioPlayerActivity) this.owner).handler.sendEmptyMessage(4);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder((AudioPlayerActivity) this.owner);
                            View customDialogLayout = ((AudioPlayerActivity) this.owner).getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
                            ((TextView) customDialogLayout.findViewById(R.id.content)).setText(((AudioPlayerActivity) this.owner).getString(R.string.play_media_net_message));
                            TextView confirmBtn = (TextView) customDialogLayout.findViewById(R.id.confirm);
                            TextView cancelBtn = (TextView) customDialogLayout.findViewById(R.id.cancel);
                            confirmBtn.setText(((AudioPlayerActivity) this.owner).getString(R.string.play_media_continue));
                            cancelBtn.setText(((AudioPlayerActivity) this.owner).getString(R.string.play_media_pause));
                            final AlertDialog dialog = alertDialog.create();
                            // Listener mode 0 goes to the continue button and mode 1 to the pause
                            // button. Both listeners receive this handler and the dialog, so they
                            // can act on the owner and close the dialog.
                            confirmBtn.setOnClickListener(new AudioDialogListener(this, dialog, 0));
                            cancelBtn.setOnClickListener(new AudioDialogListener(this, dialog, 1));
                            dialog.show();
                            // setContentView is called after show(), once the dialog has built its
                            // default content. Setting it here replaces that content with the
                            // inflated custom layout.
                            dialog.setContentView(customDialogLayout);
                            // Not cancelable, so back or an outside touch cannot dismiss the
                            // dialog. The user must pick one of the two buttons.
                            dialog.setCancelable(false);
                            return;
                        }
                        return;
                    case 1:
                        // arg1 selects the loop mode: 0 turns looping off and 1 turns it on. Each
                        // sets the matching loop button icon and shows a toast. Any other arg1
                        // value changes nothing.
                        if (msg.arg1 == 0) {
                            ((AudioPlayerActivity) this.owner).loopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_loop, 0, 0);
                            ToastUtils.show("取消循环");
                            ((AudioPlayerActivity) this.owner).player.setLooping(false);
                            return;
                        } else if (msg.arg1 == 1) {
                            ((AudioPlayerActivity) this.owner).player.setLooping(true);
                            ((AudioPlayerActivity) this.owner).loopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.single_loop, 0, 0);
                            ToastUtils.show("单曲循环");
                            return;
                        } else {
                            return;
                        }
                    case 2:
                        // A pending progress tick is dropped first, so resuming starts one loop only.
                        ((AudioPlayerActivity) this.owner).handler.removeMessages(0);
                        ((AudioPlayerActivity) this.owner).isPlaying = true;
                        ((AudioPlayerActivity) this.owner).player.seekTo((int) ((AudioPlayerActivity) this.owner).positionMs);
                        ((AudioPlayerActivity) this.owner).player.start();
                        ((AudioPlayerActivity) this.owner).playButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.playing, 0, 0);
                        // isPlaying was set just above, so this first updateProgress starts with
                        // the flag that the what 0 tick branch checks already true.
                        AudioPlayerActivity.updateProgress((AudioPlayerActivity) this.owner);
                        return;
                    // Pauses without changing positionMs, so a later what 2 seeks back to whatever
                    // position is stored there at that time.
                    case 4:
                        ((AudioPlayerActivity) this.owner).isPlaying = false;
                        ((AudioPlayerActivity) this.owner).player.pause();
                        ((AudioPlayerActivity) this.owner).playButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pausing, 0, 0);
                        return;
                    // Resets the progress bar, stored position and elapsed label to zero and shows
                    // the paused icon. It does not call pause on the player.
                    case 5:
                        ((AudioPlayerActivity) this.owner).isPlaying = false;
                        ((AudioPlayerActivity) this.owner).playButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pausing, 0, 0);
                        ((AudioPlayerActivity) this.owner).progressBar.setProgress(0);
                        ((AudioPlayerActivity) this.owner).positionMs = 0;
                        ((AudioPlayerActivity) this.owner).lapsedTimeView.setText(((AudioPlayerActivity) this.owner).formatTime(0));
                        return;
                    // Only clears the flag. The player and the play button icon are left as they
                    // are, so ticks stop having any effect but playback itself is not paused here.
                    case 6:
                        ((AudioPlayerActivity) this.owner).isPlaying = false;
                        return;
                    default:
                        return;
                }
            }
            // Drives the verification-code button. what 1 is a countdown tick. what 2 restores the
            // button with the get_check_code_next text, and what 3 restores it with the
            // sends_checkcode text; both restores cancel the timer and make the button clickable
            // again.
            case 3: {
                switch (msg.what) {
                    case 3:
                        ((BindingPhoneNanfangActivity) this.owner).getCodeText.setText(((BindingPhoneNanfangActivity) this.owner).getString(R.string.sends_checkcode));
                        // The null check lets what 3 arrive before any countdown timer has been
                        // assigned.
                        if (((BindingPhoneNanfangActivity) this.owner).countdownTimer != null) {
                            ((BindingPhoneNanfangActivity) this.owner).countdownTimer.cancel();
                        }
                        ((BindingPhoneNanfangActivity) this.owner).getCodeText.setClickable(true);
                        return;
                    case 2:
                        ((BindingPhoneNanfangActivity) this.owner).getCodeText.setText(((BindingPhoneNanfangActivity) this.owner).getString(R.string.get_check_code_next));
                        ((BindingPhoneNanfangActivity) this.owner).countdownTimer.cancel();
                        ((BindingPhoneNanfangActivity) this.owner).getCodeText.setClickable(true);
                        return;
                    case 1:
                        // The post-decrement shows the current value, then lowers it. With
                        // countdown at 60 the button reads the count_down text followed by "60s"
                        // and the field drops to 59, so the next tick shows 59s.
                        CommonUtils.appendIntAndShow(new StringBuilder(((BindingPhoneNanfangActivity) this.owner).getString(R.string.count_down)),
                                ((BindingPhoneNanfangActivity) this.owner).countdown--, "s", ((BindingPhoneNanfangActivity) this.owner).getCodeText);
                        return;
                    default:
                        return;
                }
            }
            // Same three-message countdown protocol as type 3, applied to getCodeView and
            // countdownSeconds on this screen.
            case 4: {
                switch (msg.what) {
                    case 3:
                        ((BindingPhoneOtherActivity) this.owner).getCodeView.setText(((BindingPhoneOtherActivity) this.owner).getString(R.string.sends_checkcode));
                        if (((BindingPhoneOtherActivity) this.owner).countdownTimer != null) {
                            ((BindingPhoneOtherActivity) this.owner).countdownTimer.cancel();
                        }
                        ((BindingPhoneOtherActivity) this.owner).getCodeView.setClickable(true);
                        return;
                    case 2:
                        ((BindingPhoneOtherActivity) this.owner).getCodeView.setText(((BindingPhoneOtherActivity) this.owner).getString(R.string.get_check_code_next));
                        ((BindingPhoneOtherActivity) this.owner).countdownTimer.cancel();
                        ((BindingPhoneOtherActivity) this.owner).getCodeView.setClickable(true);
                        return;
                    case 1:
                        // countdownSeconds is shown before it is decremented. A value of 1
                        // displays "1s" and leaves 0 behind, and the display only resets when a
                        // what 2 or what 3 arrives.
                        CommonUtils.appendIntAndShow(new StringBuilder(((BindingPhoneOtherActivity) this.owner).getString(R.string.count_down)),
                                ((BindingPhoneOtherActivity) this.owner).countdownSeconds--, "s", ((BindingPhoneOtherActivity) this.owner).getCodeView);
                        return;
                    default:
                        return;
                }
            }
            case 5: {
                super.handleMessage(msg);
                // If the weak reference is cleared because the browse screen was collected, the
                // message is dropped instead of dereferencing a missing screen.
                if (this.owner != null && ((WeakReference) this.owner).get() != null) {
                    // what 1 sets the title bar from the String in obj. Any other what copies the
                    // web view's current title instead.
                    if (msg.what == 1) {
                        ((BookCategorySubBrowseActivity) ((WeakReference) this.owner).get()).titleBar.setTitle((String) msg.obj);
                        return;
                    } else if (!TextUtils.isEmpty(((BookCategorySubBrowseActivity) ((WeakReference) this.owner).get()).webView.getTitle())) {
                        // A page whose title is exactly "data:text/html," gets a blank title bar.
                        // An empty or null web view title fails the isEmpty check above and leaves
                        // the bar unchanged.
                        if ("data:text/html,".equals(((BookCategorySubBrowseActivity) ((WeakReference) this.owner).get()).webView.getTitle())) {
                            ((BookCategorySubBrowseActivity) ((WeakReference) this.owner).get()).titleBar.setTitle("");
                            return;
                        } else {
                            ((BookCategorySubBrowseActivity) ((WeakReference) this.owner).get()).titleBar.setTitle("" + ((BookCategorySubBrowseActivity) ((WeakReference) this.owner).get()).webView.getTitle());
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 6: {
                // Both failure codes show a network error. A non-zero or missing return_code shows
                // nothing and leaves the screen as it was.
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((BookPraiseListActivity) this.owner).showNetworkError();
                        return;
                    case -1:
                        ((BookPraiseListActivity) this.owner).showNetworkError();
                        return;
                    case 0:
                        if (bundle != null) {
                            try {
                                String request = (String) bundle.get("request");
                                String result = (String) bundle.get("result");
                                // The praise list is parsed before the status check. The request
                                // JSON is passed with the list, so onDataLoaded receives the
                                // parameters this response answers.
                                ArrayList userInfoEntitys = BookClubApi.parsePraiseList(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    ((BookPraiseListActivity) this.owner).onDataLoaded(new JSONObject(request), userInfoEntitys);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 7: {
                // Both failure codes call reload, so the screen retries or refreshes on any
                // request failure.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((BuyedBookActivity) this.owner).reload();
                        return;
                    case -1:
                        ((BuyedBookActivity) this.owner).reload();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    // requesting decides how a success is used. When true, the
                                    // result body is parsed into the book list. When false, local
                                    // books are shown from the request alone and the result body
                                    // is not used.
                                    if (((BuyedBookActivity) this.owner).requesting) {
                                        BuyedBookActivity.parseBookList((BuyedBookActivity) this.owner, new JSONObject(request), result);
                                        return;
                                    } else {
                                        BuyedBookActivity.showLocalBooks((BuyedBookActivity) this.owner, new JSONObject(request));
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
            case 8: {
                // Failure codes and a non-zero return_code fall back to the cache. A result
                // without return_code, or one that throws while being handled, returns without any
                // fallback.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        CatalogActivity.fallbackToCache((CatalogActivity) this.owner);
                        return;
                    case -1:
                        CatalogActivity.fallbackToCache((CatalogActivity) this.owner);
                        return;
                    case 0:
                        if (data != null) {
                            String request = (String) data.get("request");
                            String result = (String) data.get("result");
                            // This branch catches every Exception rather than only JSONException,
                            // so a runtime error inside parseCatalogResponse is printed and
                            // swallowed as well.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    if (jsonObject.optInt("return_code") == 0) {
                                        new JSONObject(request);
                                        CatalogActivity.parseCatalogResponse((CatalogActivity) this.owner, result);
                                        return;
                                    } else {
                                        CatalogActivity.fallbackToCache((CatalogActivity) this.owner);
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 9: {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((CpDetailActivity) this.owner).showNetworkError();
                        return;
                    case -1:
                        ((CpDetailActivity) this.owner).showNetworkError();
                        return;
                    case 0:
                        // Failure codes show a network error. Success needs both the request and
                        // the result to be non-empty; if either is empty, nothing happens.
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                if (StringUtils2.isNotEmpty(request) && StringUtils2.isNotEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // status is read with getJSONObject before return_code is
                                    // checked. A response without a status object therefore throws
                                    // and ends in the catch, whatever its return_code.
                                    JSONObject status = jsonObject.getJSONObject("status");
                                    if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                        // Each getString throws if its key is missing, so
                                        // showCpInfo runs only when all five fields are present.
                                        // On a throw, the partly filled entity is dropped in the
                                        // catch.
                                        CPEntity cpEntity = new CPEntity();
                                        cpEntity.describe = status.getString("describe");
                                        cpEntity.ownerName = status.getString("name");
                                        cpEntity.followNumber = status.getString("follow_number");
                                        cpEntity.followFlag = status.getString("follow_flag");
                                        cpEntity.ownerImage = status.getString("logo_url");
                                        new JSONObject(request);
                                        ((CpDetailActivity) this.owner).showCpInfo(cpEntity);
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
            case 10: {
                switch (msg.what) {
                    case 3:
                        ((ForgetPasswordActivity) this.owner).sendCodeButton.setText(((ForgetPasswordActivity) this.owner).getString(R.string.sends_checkcode));
                        if (((ForgetPasswordActivity) this.owner).countdownTimer != null) {
                            ((ForgetPasswordActivity) this.owner).countdownTimer.cancel();
                        }
                        ((ForgetPasswordActivity) this.owner).sendCodeButton.setClickable(true);
                        return;
                    case 2:
                        ((ForgetPasswordActivity) this.owner).sendCodeButton.setText(((ForgetPasswordActivity) this.owner).getString(R.string.get_check_code_next));
                        ((ForgetPasswordActivity) this.owner).countdownTimer.cancel();
                        ((ForgetPasswordActivity) this.owner).sendCodeButton.setClickable(true);
                        return;
                    case 1:
                        CommonUtils.appendIntAndShow(new StringBuilder(((ForgetPasswordActivity) this.owner).getString(R.string.count_down)),
                                ((ForgetPasswordActivity) this.owner).countdownSeconds--, "s", ((ForgetPasswordActivity) this.owner).sendCodeButton);
                        return;
                    default:
                        return;
                }
            }
            case 11: {
                // Both failure codes show the comment_fail toast. A success with return_code 0
                // calls refreshItem, and any other response is silent.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        Toast.makeText((MainActivity) this.owner, ((MainActivity) this.owner).getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                        return;
                    case -1:
                        Toast.makeText((MainActivity) this.owner, ((MainActivity) this.owner).getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String result = (String) data.get("result");
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    MainActivity.refreshItem((MainActivity) this.owner);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 12: {
                // Failure codes show a network error. A non-zero return_code or a JSON error
                // clears loading and completes the list refresh. A response without return_code
                // returns with loading still set.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((MainNotesActivity) this.owner).showNetworkError();
                        return;
                    case -1:
                        ((MainNotesActivity) this.owner).showNetworkError();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                // The notes are parsed before the status check, so a JSONException
                                // thrown by the parser also takes the catch path that clears
                                // loading.
                                ArrayList noteEntities = BookClubApi.parseNoteList(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    if (jsonObject.optInt("return_code") == 0) {
                                        ((MainNotesActivity) this.owner).onNotesLoaded(new JSONObject(request), noteEntities);
                                        return;
                                    }
                                    ((MainNotesActivity) this.owner).loading = false;
                                    if (((MainNotesActivity) this.owner).listView != null) {
                                        ((MainNotesActivity) this.owner).listView.onRefreshComplete();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ((MainNotesActivity) this.owner).loading = false;
                                if (((MainNotesActivity) this.owner).listView != null) {
                                    ((MainNotesActivity) this.owner).listView.onRefreshComplete();
                                }
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 13: {
                ((MyAppSettingActivity) this.owner).clearSizeText.setText(msg.obj.toString());
                if (((MyAppSettingActivity) this.owner).loadingDialog != null && ((MyAppSettingActivity) this.owner).loadingDialog.isShowing()) {
                    ((MyAppSettingActivity) this.owner).loadingDialog.dismiss();
                    ToastUtils.show(R.string.clear_success, Toast.LENGTH_SHORT);
                    return;
                }
                return;
            }
            case 14: {
                Bundle b = msg.getData();
                switch (msg.what) {
                    // Every outcome other than success clears the requesting state, with one
                    // exception: a response lacking return_code returns and leaves requesting set.
                    case -2:
                        MyLevelActivity.clearRequesting((MyLevelActivity) this.owner);
                        return;
                    case -1:
                        MyLevelActivity.clearRequesting((MyLevelActivity) this.owner);
                        return;
                    case 0:
                        if (b != null) {
                            try {
                                String result = (String) b.get("result");
                                // The ranking is parsed before return_code is checked, so the
                                // parser must handle error responses. A JSONException skips to
                                // the catch, which releases the requesting state.
                                RankingEntity rankingEntity = BookClubApi.parseRankingInfo(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    if (jsonObject.optInt("return_code") == 0) {
                                        MyLevelActivity.onRankLoaded((MyLevelActivity) this.owner, rankingEntity);
                                        return;
                                    } else {
                                        MyLevelActivity.clearRequesting((MyLevelActivity) this.owner);
                                        return;
                                    }
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyLevelActivity.clearRequesting((MyLevelActivity) this.owner);
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 15: {
                // Failure codes, a non-zero return_code and a JSON error all go through
                // refreshMyNotes. Success passes the request JSON and the unparsed result string
                // to onNotesLoaded.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        refreshMyNotes();
                        return;
                    case -1:
                        refreshMyNotes();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    if (jsonObject.optInt("return_code") == 0) {
                                        ((MyNotesActivity) this.owner).onNotesLoaded(new JSONObject(request), result);
                                        return;
                                    } else {
                                        refreshMyNotes();
                                        return;
                                    }
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                refreshMyNotes();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 16: {
                // Failure codes show the error state through showMiliError. Only a success with
                // return_code 0 updates the wallet, and other responses are silent.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        MyWalletActivity.showMiliError((MyWalletActivity) this.owner);
                        return;
                    case -1:
                        MyWalletActivity.showMiliError((MyWalletActivity) this.owner);
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String result = (String) data.get("result");
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    if (jsonObject.optInt("return_code") == 0) {
                                        ((MyWalletActivity) this.owner).walletLoaded = true;
                                        MyWalletActivity.showMiliNumber((MyWalletActivity) this.owner, jsonObject.optString("status"));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 17: {
                // Failure codes show the empty state. A non-zero return_code hides the loading
                // view, clears loading and completes the list refresh. An exception is only
                // printed, which leaves loading as it was.
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((NotesListActivity) this.owner).showEmptyState();
                        return;
                    case -1:
                        ((NotesListActivity) this.owner).showEmptyState();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                ArrayList noteEntities = BookClubApi.parseNoteList(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code")) {
                                    if (jsonObject.optInt("return_code") == 0) {
                                        ((NotesListActivity) this.owner).onNotesLoaded(new JSONObject(request), noteEntities);
                                        return;
                                    }
                                    ((NotesListActivity) this.owner).loadingView.setVisibility(View.GONE);
                                    ((NotesListActivity) this.owner).loading = false;
                                    if (((NotesListActivity) this.owner).notesListView != null) {
                                        ((NotesListActivity) this.owner).notesListView.onRefreshComplete();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 18: {
                Bundle data = msg.getData();
                String resultStr;
                switch (msg.what) {
                    case -2:
                        ((OrderBookDetail) this.owner).getClass();
                        return;
                    case -1:
                        ((OrderBookDetail) this.owner).getClass();
                        return;
                    case 0:
                        if (data != null) {
                            // Only a success with return_code 0 reaches parseOrderDetail, which
                            // receives the raw result string. Other responses and any exception
                            // return without changing the screen through this handler.
                            resultStr = (String) data.get("result");
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.isNull("return_code")) {
                                    return;
                                }
                                if (jsonObject.optInt("return_code") == 0) {
                                    OrderBookDetail.parseOrderDetail((OrderBookDetail) this.owner, resultStr);
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 19: {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((OtherReaderNotesActivity) this.owner).showNetworkError();
                        return;
                    case -1:
                        ((OtherReaderNotesActivity) this.owner).showNetworkError();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                // Same flow as the other note lists: parse, check return_code,
                                // then pass the request JSON and notes to onNotesLoaded. Failure
                                // codes show a network error, and a non-zero code is silent.
                                ArrayList noteEntities = BookClubApi.parseNoteList(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    ((OtherReaderNotesActivity) this.owner).onNotesLoaded(new JSONObject(request), noteEntities);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 20: {
                switch (msg.what) {
                    case 1:
                        // obj must be a Map, which PayResult wraps; its status is compared as a
                        // string. Example: "9000" shows confirm_success and calls jumpToPayDone,
                        // "8000" shows recharges_istrue, "6001" shows nothing, and any other
                        // value, null included, shows order_fail because TextUtils.equals treats
                        // null as unequal to each literal.
                        String resultStatus = new PayResult((Map) msg.obj).getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.show(R.string.confim_success, Toast.LENGTH_SHORT);
                            PagerBookOnLinePlay.jumpToPayDone((PagerBookOnLinePlay) this.owner);
                            return;
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show(R.string.recharges_istrue, Toast.LENGTH_SHORT);
                            return;
                        } else if (!TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.show(R.string.order_fail, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            return;
                        }
                    // Both failure codes reuse the order_fail toast, so a failed request looks the
                    // same to the user as a rejected payment status.
                    case -2:
                        ToastUtils.show(R.string.order_fail, Toast.LENGTH_SHORT);
                        return;
                    case -1:
                        ToastUtils.show(R.string.order_fail, Toast.LENGTH_SHORT);
                        return;
                    default:
                        return;
                }
            }
            case 21: {
                switch (msg.what) {
                    case 0:
                        Bundle data = msg.getData();
                        if (data != null) {
                            String request = (String) data.get("request");
                            String result = (String) data.get("result");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The parsed userInfo replaces the screen's field first. The
                                // nickname and logo are then each compared with the session and
                                // updated only when they differ.
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    ((PrivateMessageActivity) this.owner).userInfo = BookClubApi.parseUserInfoWithBooks(result);
                                    // equals is called on the parsed nickname, so a null nickname
                                    // throws NullPointerException. The catch (Exception) below
                                    // prints it and ends the branch before the logo check.
                                    if (!((PrivateMessageActivity) this.owner).userInfo.userInfoNickname.equals(((PrivateMessageActivity) this.owner).session.getName())) {
                                        ((PrivateMessageActivity) this.owner).titleBar.getTitleText().setText(((PrivateMessageActivity) this.owner).userInfo.userInfoNickname);
                                        ((PrivateMessageActivity) this.owner).session.setName(((PrivateMessageActivity) this.owner).userInfo.userInfoNickname);
                                        ((PrivateMessageActivity) this.owner).getClass();
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("sessionId", ((PrivateMessageActivity) this.owner).sessionId);
                                        resultIntent.putExtra("userInfo", ((PrivateMessageActivity) this.owner).userInfo);
                                        ((PrivateMessageActivity) this.owner).setResult(1, resultIntent);
                                    }
                                    if (!((PrivateMessageActivity) this.owner).userInfo.userInfoLogo.equals(((PrivateMessageActivity) this.owner).session.getIconUrl())) {
                                        ((PrivateMessageActivity) this.owner).session.setIconUrl(((PrivateMessageActivity) this.owner).userInfo.userInfoLogo);
                                        ((PrivateMessageActivity) this.owner).iconUrl = ((PrivateMessageActivity) this.owner).userInfo.userInfoLogo;
                                        ((PrivateMessageActivity) this.owner).messageAdapter = new PrivateMessageAdapter((PrivateMessageActivity) this.owner,
                                                ((PrivateMessageActivity) this.owner).messages, ((PrivateMessageActivity) this.owner).iconUrl);
                                        ((PrivateMessageActivity) this.owner).messageList.setAdapter(((PrivateMessageActivity) this.owner).messageAdapter);
                                        ((PrivateMessageActivity) this.owner).messageList.setSelection(((PrivateMessageActivity) this.owner).messageAdapter.getCount() - 1);
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("type", "change");
                                        resultIntent.putExtra("sessionId", ((PrivateMessageActivity) this.owner).sessionId);
                                        resultIntent.putExtra("userInfo", ((PrivateMessageActivity) this.owner).userInfo);
                                        ((PrivateMessageActivity) this.owner).setResult(1, resultIntent);
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    case 101:
                        ((PrivateMessageActivity) this.owner).messageAdapter = new PrivateMessageAdapter((PrivateMessageActivity) this.owner,
                                ((PrivateMessageActivity) this.owner).messages, ((PrivateMessageActivity) this.owner).iconUrl);
                        ((PrivateMessageActivity) this.owner).messageList.setAdapter(((PrivateMessageActivity) this.owner).messageAdapter);
                        ((PrivateMessageActivity) this.owner).messageList.setSelection(((PrivateMessageActivity) this.owner).messageAdapter.getCount() - 1);
                        return;
                    default:
                        return;
                }
            }
            case 22: {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((ReaderNotesActivity) this.owner).showNetworkError();
                        return;
                    case -1:
                        ((ReaderNotesActivity) this.owner).showNetworkError();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                // Parses the note list before the status check. Failure codes show
                                // a network error, and a non-zero return_code is silent.
                                ArrayList noteEntities = BookClubApi.parseNoteList(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    ((ReaderNotesActivity) this.owner).onNotesLoaded(new JSONObject(request), noteEntities);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 23: {
                Bundle data = msg.getData();
                String resultStr;
                switch (msg.what) {
                    case -2:
                        // Both failure codes show the person_info_setfail text through showToast.
                        // A success with return_code 0 calls saveNickname, and other responses are
                        // silent.
                        resultStr = ((RegesiterSettingActivity) this.owner).getString(R.string.person_info_setfail);
                        ((RegesiterSettingActivity) this.owner).showToast(resultStr);
                        return;
                    case -1:
                        resultStr = ((RegesiterSettingActivity) this.owner).getString(R.string.person_info_setfail);
                        ((RegesiterSettingActivity) this.owner).showToast(resultStr);
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String result = (String) data.get("result");
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    ((RegesiterSettingActivity) this.owner).saveNickname();
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 24: {
                switch (msg.what) {
                    case 3:
                        ((RegisterActivity) this.owner).sendCodeButton.setText(((RegisterActivity) this.owner).getString(R.string.sends_checkcode));
                        if (((RegisterActivity) this.owner).countdownTimer != null) {
                            ((RegisterActivity) this.owner).countdownTimer.cancel();
                        }
                        ((RegisterActivity) this.owner).sendCodeButton.setClickable(true);
                        return;
                    case 2:
                        ((RegisterActivity) this.owner).sendCodeButton.setText(((RegisterActivity) this.owner).getString(R.string.get_check_code_next));
                        ((RegisterActivity) this.owner).countdownTimer.cancel();
                        ((RegisterActivity) this.owner).sendCodeButton.setClickable(true);
                        return;
                    case 1:
                        CommonUtils.appendIntAndShow(new StringBuilder(((RegisterActivity) this.owner).getString(R.string.count_down)),
                                ((RegisterActivity) this.owner).countdown--, "s", ((RegisterActivity) this.owner).sendCodeButton);
                        return;
                    default:
                        return;
                }
            }
            case 25: {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((ReplayNoteListActivity) this.owner).getClass();
                        return;
                    case -1:
                        ((ReplayNoteListActivity) this.owner).getClass();
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                // The replies are parsed into replayEntities before return_code is
                                // checked. A parse JSONException ends in the catch and nothing is
                                // loaded.
                                ArrayList replayEntities = BookClubApi.parseReplayNotes(result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    ((ReplayNoteListActivity) this.owner).onNotesLoaded(new JSONObject(request), replayEntities);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            case 26: {
                if (msg.what == 102) {
                    // what 102 carries a MessageEntity in obj. It is saved as a session and the
                    // list is refreshed. Result code 1000 is set with from_id and action 1001, and
                    // a broadcast with the change.message action is sent.
                    MessageEntity msgEntity = (MessageEntity) msg.obj;
                    ((RequestAttentionActivity) this.owner).attentionStore.saveSession(msgEntity);
                    ((RequestAttentionActivity) this.owner).refreshAttentions();
                    Intent intent = new Intent();
                    intent.putExtra("from_id", msgEntity.getFromId());
                    intent.putExtra("action", 1001);
                    ((RequestAttentionActivity) this.owner).setResult(1000, intent);
                    ((RequestAttentionActivity) this.owner).sendBroadcast(new Intent("com.lorvolin.mprepubreader.change.message"));
                }
                // what 101 stores the chosen id (obj's toString) and position (arg1), then
                // requests the group management list for the current user with callback type 23.
                // The two ifs are independent, but a single what can match at most one of them.
                if (msg.what == 101) {
                    ((RequestAttentionActivity) this.owner).selectedId = msg.obj.toString();
                    ((RequestAttentionActivity) this.owner).selectedIndex = msg.arg1;
                    RequestAttentionActivity attentionActivity = (RequestAttentionActivity) this.owner;
                    attentionActivity.getClass();
                    JSONObject object = new JSONObject();
                    try {
                        AppPrefs.getInstance().getClass();
                        object.put("user_id", AppPrefs.getUserId());
                        object.put("p_version", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NoteJsonParser.requestGroupManageList(true, object, new ActivityCallback(attentionActivity, 23));
                    return;
                }
                return;
            }
            case 27: {
                switch (msg.what) {
                    case 1:
                        // Each tick shows the pre-decrement count and keeps the view unclickable
                        // for the whole countdown. This screen has no what 3, so what 2 is the
                        // only message that re-enables the view and cancels the timer.
                        CommonUtils.appendIntAndShow(new StringBuilder(((SettingPasswordActivity) this.owner).getString(R.string.count_down)),
                                ((SettingPasswordActivity) this.owner).countdown--, "s", ((SettingPasswordActivity) this.owner).verificationView);
                        ((SettingPasswordActivity) this.owner).verificationView.setClickable(false);
                        return;
                    case 2:
                        ((SettingPasswordActivity) this.owner).verificationView.setText(((SettingPasswordActivity) this.owner).getString(R.string.get_check_code_next));
                        ((SettingPasswordActivity) this.owner).verificationView.setClickable(true);
                        ((SettingPasswordActivity) this.owner).timer.cancel();
                        return;
                    default:
                        return;
                }
            }
            case 28: {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((ShowIsliActivity) this.owner).loadingView.setVisibility(View.GONE);
                        ((ShowIsliActivity) this.owner).showToast(R.string.request_fail);
                        return;
                    case -1:
                        ((ShowIsliActivity) this.owner).loadingView.setVisibility(View.GONE);
                        ((ShowIsliActivity) this.owner).showToast(R.string.request_fail);
                        return;
                    case 0:
                        if (data != null) {
                            ((ShowIsliActivity) this.owner).loadingView.setVisibility(View.GONE);
                            String request = (String) data.get("request");
                            String result = (String) data.get("result");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (!jsonObject.isNull("return_code") && jsonObject.optInt("return_code") == 0) {
                                    new JSONObject(request);
                                    // applyBookClub receives the raw result string after
                                    // return_code 0 is confirmed. The catch hides the loading view
                                    // again and shows request_fail if it throws.
                                    ShowIsliActivity.applyBookClub((ShowIsliActivity) this.owner, result);
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                ((ShowIsliActivity) this.owner).loadingView.setVisibility(View.GONE);
                                ((ShowIsliActivity) this.owner).showToast(R.string.request_fail);
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            default: {
                // Any handlerType outside 0 to 28 lands here, so owner must be a
                // VideoPlayerActivity for such a handler.
                super.handleMessage(msg);
                AppPrefs.getSingleton().getClass();
                // On a connection that is not Wi-Fi with the media-net setting enabled, playback
                // is paused if running. A dialog then offers continue (listener mode 0) or pause
                // (mode 1), built with the builder's own buttons rather than a custom layout.
                if (AppPrefs.isMediaNetEnabled() && !FileUtils.isWifiConnected((VideoPlayerActivity) this.owner)) {
                    if (((VideoPlayerActivity) this.owner).isPlaying()) {
                        ((VideoPlayerActivity) this.owner).showReplayAndPause();
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder((VideoPlayerActivity) this.owner);
                    alertDialog.setTitle(R.string.save_isli_net_title);
                    alertDialog.setMessage(R.string.play_media_net_message);
                    alertDialog.setPositiveButton(R.string.play_media_continue, new VideoPlayerDialogClickListener(this, 0));
                    alertDialog.setNegativeButton(R.string.play_media_pause, new VideoPlayerDialogClickListener(this, 1));
                    alertDialog.create().show();
                    return;
                } else {
                    ((VideoPlayerActivity) this.owner).progressHandler.sendEmptyMessageDelayed(0, 200L);
                    return;
                }
            }
        }
    }

    /**
     * Restores the MyNotes screen after a failed, rejected or unparsable load. It hides the
     * loading view, completes the grid refresh and redraws the adapter, checking each of those
     * members except the loading view for null.
     */
    private void refreshMyNotes() {
        ((MyNotesActivity) this.owner).loadingView.setVisibility(View.GONE);
        // The default view appears only when notesList exists and is empty. A null list, or one
        // that already holds notes, leaves the default view as it is.
        if (((MyNotesActivity) this.owner).notesList != null && ((MyNotesActivity) this.owner).notesList.size() == 0) {
            ((MyNotesActivity) this.owner).defaultView.setVisibility(View.VISIBLE);
        }
        if (((MyNotesActivity) this.owner).noteGridView != null) {
            ((MyNotesActivity) this.owner).noteGridView.onRefreshComplete();
        }
        if (((MyNotesActivity) this.owner).notesAdapter != null) {
            ((MyNotesActivity) this.owner).notesAdapter.notifyDataSetChanged();
        }
    }
}
