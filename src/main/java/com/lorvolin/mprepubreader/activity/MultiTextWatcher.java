/*
 * One TextWatcher shared by many input screens, where mode selects both the activity type the
 * stored Activity is cast to and the behaviour. onTextChanged does the per-keystroke work: the
 * 30-character counter, comment drafts, send-button icons, clearing dependent fields and stripping
 * characters from search boxes. afterTextChanged toggles clear buttons, sends message 3 to
 * phone-binding handlers, updates the feedback counter and runs the book searches. A mode must be
 * paired with its matching activity or the cast throws ClassCastException. In afterTextChanged,
 * any mode outside 0 to 11 is treated as RegisterActivity.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

import app.util.ToastUtils;
import viewutil.DisplayUtils;

final class MultiTextWatcher implements TextWatcher {
    /**
     * Held as the base Activity type so one field serves every mode, and each branch casts it to
     * the screen type its mode expects.
     */
    final Activity activity;
    public final int mode;
    public MultiTextWatcher(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch(this.mode) {
            case 0:
                // 限制字数
                AttentionRequestActivity attentionRequestAc = (AttentionRequestActivity) activity;
                // The count reads the edit field rather than s. Below 30 characters it shows the
                // remaining number, so 12 typed gives "18/30" in black.
                if(attentionRequestAc.detailEdit.getText().toString().length() < 30){
                    attentionRequestAc.remainNumText.setTextColor(Color.BLACK);
                    attentionRequestAc.remainNumText.setText(30 - attentionRequestAc.detailEdit.getText().toString().length() + "/" + 30);
                }else if(attentionRequestAc.detailEdit.getText().toString().length() == 30){
                    attentionRequestAc.remainNumText.setTextColor(-559997);
                    attentionRequestAc.remainNumText.setText(0 + "/" + 30);
                    ToastUtils.show(R.string.remain_null, Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                // Do nothing
                break;
            case 2:
                // Do nothing
                break;
            case 3:
                BooKCommentListActivity BooKCommentListActivity = (BooKCommentListActivity) activity;
                // Text typed while replyTarget is set is not saved as savedDraft, and emptying the
                // box keeps the previous draft rather than clearing it.
                if (s.toString().length() > 0) {
                    if (BooKCommentListActivity.replyTarget == null) {
                        BooKCommentListActivity.savedDraft = s.toString();
                    }
                }
                break;
            case 4:
                ContentDetailActivity contentDetailActivity = (ContentDetailActivity) activity;
                // Any non-empty text switches the send button to the pressed icon.
                // afterTextChanged mode 4 switches it back to the normal icon once the text is
                // empty.
                if (s.toString().length() > 0) {
                    contentDetailActivity.sendButton
                            .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_commit_pressed, 0, 0);
                }
                break;
            case 5:
                // Do nothing
                break;
            case 6:
                ForgetPasswordActivity forgetPasswordActivity = (ForgetPasswordActivity) activity;
                // The phone field itself is read, so emptying the phone number also empties
                // checkCodeEdit.
                if (TextUtils.isEmpty(forgetPasswordActivity.phoneEdit.getText().toString())) {
                    forgetPasswordActivity.checkCodeEdit.setText("");
                }
                break;
            case 7:
                GroupDetailActivity groupDetailActivity = (GroupDetailActivity) activity;
                // The save label shows only when the trimmed name is non-empty and differs from
                // groupName. With groupName "Readers", typing "Readers " trims to "Readers" and
                // keeps it hidden, while "Readers2" shows it.
                if(groupDetailActivity.nameEdit.getText().toString().trim().length() == 0){
                    groupDetailActivity.saveText.setVisibility(View.GONE);
                }else{
                    if(groupDetailActivity.nameEdit.getText().toString().trim().equals(groupDetailActivity.groupName)){
                        groupDetailActivity.saveText.setVisibility(View.GONE);
                    }else{
                        groupDetailActivity.saveText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 8:
                MessageDetailActivity messageDetailActivity = (MessageDetailActivity) activity;
                if (s.toString().length() > 0) {
                    messageDetailActivity.sendButton
                            .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_commit_pressed, 0, 0);
                }
                break;
            case 9:
                NanFangLoginActivity nanFangLoginActivity = (NanFangLoginActivity) activity;
                // Emptying the account also clears the password field.
                if (TextUtils.isEmpty(nanFangLoginActivity.accountEdit.getText().toString())) {
                    nanFangLoginActivity.passwordEdit.setText("");
                }
                break;
            case 10:
                NetworkBookSearchActivity searchActivity = (NetworkBookSearchActivity) activity;
                String filter = searchActivity.searchInput.getText().toString();

                // The filtered text replaces the input only when filtering changed it, and the
                // cursor is moved to the end. setText makes this watcher fire again with the
                // filtered text.
                String tmpStr = DisplayUtils.filterText(filter.toString());
                if (!filter.equals(tmpStr)) {
                    searchActivity.searchInput.setText(tmpStr);
                    searchActivity.searchInput.setSelection(tmpStr.length());
                }
                break;
            case 11:
                ReadrSearchActivity readrSearchActivity = (ReadrSearchActivity) activity;
                String filter1 = readrSearchActivity.searchInput.getText().toString();

                // The same filtering is applied to ReadrSearchActivity's search box.
                String tmpStr02 = DisplayUtils.filterText(filter1.toString());
                if (!filter1.equals(tmpStr02)) {
                    readrSearchActivity.searchInput.setText(tmpStr02);
                    readrSearchActivity.searchInput.setSelection(tmpStr02.length());
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (this.mode) {
            case 0:
                // Do nothing
                break;
            case 1:
                // The clear button appears once the field has text and disappears when it is
                // emptied. The visibility checks skip the call when the button is already in the
                // wanted state.
                BindingPhoneNanfangActivity bindingPhoneNanfangActivity = (BindingPhoneNanfangActivity) activity;
                String phoneNumberInput = bindingPhoneNanfangActivity.phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneNumberInput)) {
                    if (bindingPhoneNanfangActivity.clearPhoneButton.getVisibility() == View.GONE) {
                        bindingPhoneNanfangActivity.clearPhoneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (bindingPhoneNanfangActivity.clearPhoneButton.getVisibility() == View.VISIBLE) {
                        bindingPhoneNanfangActivity.clearPhoneButton.setVisibility(View.GONE);
                    }
                }
                // Notify the handler when the input differs from the last requested number
                if (!TextUtils.isEmpty(phoneNumberInput) && (!phoneNumberInput.equals(bindingPhoneNanfangActivity.phoneNumber))) {
                    // Typing back exactly the stored phoneNumber sends nothing. If phoneNumber is
                    // null, any non-empty input sends message 3, since equals(null) is false.
                    bindingPhoneNanfangActivity.countdownHandler.sendEmptyMessage(3);
                }
                break;
            case 2:
                BindingPhoneOtherActivity bindingPhoneOtherActivity = (BindingPhoneOtherActivity) activity;
                String phoneNumberInput2 = bindingPhoneOtherActivity.phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneNumberInput2)) {
                    if (bindingPhoneOtherActivity.deleteButton.getVisibility() == View.GONE) {
                        bindingPhoneOtherActivity.deleteButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (bindingPhoneOtherActivity.deleteButton.getVisibility() == View.VISIBLE) {
                        bindingPhoneOtherActivity.deleteButton.setVisibility(View.GONE);
                    }
                }
                // Notify the handler when the input differs from the last requested number
                if (!TextUtils.isEmpty(phoneNumberInput2) && (!phoneNumberInput2.equals(bindingPhoneOtherActivity.pendingPhone))) {
                    // Here the comparison is against pendingPhone, so a null pendingPhone makes
                    // every non-empty input send message 3 to responseHandler.
                    bindingPhoneOtherActivity.responseHandler.sendEmptyMessage(3);
                }
                break;
            case 3:
                s.toString();
                break;
            case 4:
                ContentDetailActivity contentDetailActivity = (ContentDetailActivity) activity;
                // This pairs with onTextChanged mode 4: an empty box restores the normal send
                // icon.
                if (s.toString().length() == 0) {
                    contentDetailActivity.sendButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_commit_nomal, 0, 0);
                }
                break;
            case 5:
                // The counter uses the length of s after the change, passed as the only argument
                // to the format string.
                int textSize = s.length();
                FeedBackActivity feedBackActivity = (FeedBackActivity) activity;
                feedBackActivity.countText.setText(String.format(
                        feedBackActivity.getString(R.string.format_feedback_content_count),
                        textSize));
                // Commit is disabled only when the text is empty and commitEnabled is false. Any
                // text, or commitEnabled already true, sets hasPictures and enables commit, so
                // clearing the text while commitEnabled is true keeps commit enabled.
                if (textSize == 0 && !feedBackActivity.commitEnabled) {
                    feedBackActivity.hasPictures = false;
                    feedBackActivity.setCommitState(false);
                } else {
                    feedBackActivity.hasPictures = true;
                    feedBackActivity.setCommitState(true);
                }
                break;
            case 6:
                ForgetPasswordActivity forgetPasswordActivity = (ForgetPasswordActivity) activity;
                String phoneNumberInput3 = forgetPasswordActivity.phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneNumberInput3) ) {
                    if (forgetPasswordActivity.clearPhoneButton.getVisibility() == View.GONE) {
                        forgetPasswordActivity.clearPhoneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (forgetPasswordActivity.clearPhoneButton.getVisibility() == View.VISIBLE) {
                        forgetPasswordActivity.clearPhoneButton.setVisibility(View.GONE);
                    }
                }
                // Notify the handler when the input differs from the last requested number
                if (!TextUtils.isEmpty(phoneNumberInput3) && (!phoneNumberInput3.equals(forgetPasswordActivity.phoneNumber))) {
                    forgetPasswordActivity.countdownHandler.sendEmptyMessage(3);
                }
                break;
            case 7:
                // Do nothing
                break;
            case 8:
                MessageDetailActivity messageDetailActivity = (MessageDetailActivity) activity;
                if (s.toString().length() == 0) {
                    messageDetailActivity.sendButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.note_commit_nomal, 0, 0);
                }
                break;
            case 9:
                NanFangLoginActivity nanFangLoginActivity = (NanFangLoginActivity) activity;
                // The clear-account button is shown for any account text and hidden when the field
                // is empty.
                if(!TextUtils.isEmpty(nanFangLoginActivity.accountEdit.getText().toString())){
                    if(nanFangLoginActivity.clearAccountButton.getVisibility() == View.GONE){
                        nanFangLoginActivity.clearAccountButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(nanFangLoginActivity.clearAccountButton.getVisibility() == View.VISIBLE){
                        nanFangLoginActivity.clearAccountButton.setVisibility(View.GONE);
                    }
                }
                break;
            case 10:
                NetworkBookSearchActivity searchActivity = (NetworkBookSearchActivity) activity;
                String filter = searchActivity.searchInput.getText().toString();
                // An empty query undoes the previous search and returns early, so the search steps
                // below never run with an empty keyword.
                if (TextUtils.isEmpty(filter)) {
                    if (searchActivity.clearButton.getVisibility() == View.VISIBLE) {
                        searchActivity.clearButton.setVisibility(View.GONE);
                    }

                    if (null != searchActivity.resultData) {
                        searchActivity.resultData.clear();
                    }

                    if (searchActivity.loadView.getVisibility() == View.VISIBLE) {
                        searchActivity.loadView.setVisibility(View.GONE);
                    }

                    if (searchActivity.emptyView.getVisibility() == View.VISIBLE) {
                        searchActivity.emptyView.setVisibility(View.GONE);
                    }

                    if (null != searchActivity.resultAdapter) {
                        searchActivity.resultAdapter.notifyDataSetChanged();
                    }

                    searchActivity.refreshHistoryView();

                    if (2 != searchActivity.pageType) {
                        // This block runs only when mySearchView is GONE; it shows mySearchView
                        // again along with the hot-search views.
                        if (searchActivity.mySearchView.getVisibility() == View.GONE) {
                            searchActivity.mySearchView.setVisibility(View.VISIBLE);
                            searchActivity.hotSearchList.setVisibility(View.VISIBLE);
                            searchActivity.hostSearchView.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }

                // The clear button and loading view are shown together only on the change from
                // hidden to shown, so later keystrokes leave the loading view as the search left
                // it.
                if (searchActivity.clearButton.getVisibility() == View.GONE) {
                    searchActivity.clearButton.setVisibility(View.VISIBLE);
                    searchActivity.loadView.setVisibility(View.VISIBLE);
                }

                if (!searchActivity.searchEnabled) {
                    searchActivity.searchEnabled = true;
                }

                // The untrimmed text becomes the keyword, so leading and trailing spaces reach the
                // search.
                searchActivity.keyword = filter;
                // Page type 2 searches local books through bookManager on this thread, passing the
                // keyword for both arguments. Any other page type searches over the network, or
                // shows the empty view when offline.
                if (2 == searchActivity.pageType) {
                    if (searchActivity.historyList.getVisibility() == View.VISIBLE) {
                        searchActivity.historyList.setVisibility(View.GONE);
                        searchActivity.mySearchView.setVisibility(View.GONE);
                        searchActivity.hostSearchView.setVisibility(View.GONE);
                        searchActivity.hotSearchList.setVisibility(View.GONE);
                    }

                    ArrayList dataList = searchActivity.bookManager.searchBooks(searchActivity.keyword, searchActivity.keyword);
                    // Matches are highlighted before they are copied into resultData, and the
                    // adapter is notified after the copy so the list shows the new rows.
                    if (dataList.size() > 0) {
                        searchActivity.highlightKeywords(dataList);
                        searchActivity.loadingStateLayout.setVisibility(View.GONE);
                        searchActivity.resultList.setVisibility(View.VISIBLE);
                        searchActivity.resultData.clear();
                        searchActivity.resultData.addAll(dataList);
                        searchActivity.resultAdapter.notifyDataSetChanged();
                    } else {
                        searchActivity.loadView.setVisibility(View.GONE);
                        searchActivity.emptyView.setVisibility(View.VISIBLE);
                        searchActivity.emptyView.setMessage(
                                searchActivity.getResources().getString(R.string.no_results),
                                searchActivity.getResources().getString(R.string.no_results_rest));
                        searchActivity.emptyView.setImage(R.drawable.icon_no_data);
                        searchActivity.emptyView.setOnClickListener(new NetworkSearchClickListener(searchActivity, 3));
                        searchActivity.resultList.setVisibility(View.GONE);
                    }
                } else {
                    // With a network, search runs with the current keyword on every change that
                    // leaves non-empty text.
                    if (searchActivity.hasNetwork()) {
                        searchActivity.search(searchActivity.keyword, true);
                    } else {
                        if (searchActivity.historyList.getVisibility() == View.VISIBLE) {
                            searchActivity.historyList.setVisibility(View.GONE);
                            searchActivity.mySearchView.setVisibility(View.GONE);
                            searchActivity.hostSearchView.setVisibility(View.GONE);
                            searchActivity.hotSearchList.setVisibility(View.GONE);
                        }

                        if (searchActivity.resultList.getVisibility() == View.GONE) {
                            searchActivity.resultList.setVisibility(View.VISIBLE);
                        }

                        if (searchActivity.loadView.getVisibility() == View.VISIBLE) {
                            searchActivity.loadView.setVisibility(View.GONE);
                        }

                        // When offline no search is made: the history and search sections are
                        // hidden, the result list and empty view are shown, and the loading view
                        // is hidden.
                        searchActivity.emptyView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 11:
                ReadrSearchActivity readrSearchActivity = (ReadrSearchActivity) activity;
                // Unlike mode 10, this mode trims the query, so input made only of spaces counts
                // as empty.
                String keyword = readrSearchActivity.searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (readrSearchActivity.cancelButton.getVisibility() == View.GONE) {
                        readrSearchActivity.cancelButton.setVisibility(View.VISIBLE);
                    }
                    // setMarked is called only while marked is false.
                    if (!readrSearchActivity.marked){
                        ReadrSearchActivity.setMarked(readrSearchActivity);
                    }
                    // Each non-empty change starts a new SearchTask with the trimmed keyword.
                    new SearchTask(readrSearchActivity)
                            .execute(keyword);
                } else {
                    if (readrSearchActivity.cancelButton.getVisibility() == View.VISIBLE) {
                        readrSearchActivity.cancelButton.setVisibility(View.GONE);
                    }
                    if (readrSearchActivity.noResultView.getVisibility() == View.VISIBLE) {
                        readrSearchActivity.noResultView.setVisibility(View.GONE);
                    }
                    readrSearchActivity.hideCancelButton();
                    // After this branch results is non-null and empty, whether it existed before
                    // or was just created.
                    if (readrSearchActivity.results != null) {
                        readrSearchActivity.results.clear();
                    } else {
                        readrSearchActivity.results = new ArrayList<>();
                    }
                    readrSearchActivity.resultAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // Every mode not handled above, negatives and values over 11 included, lands here
                // and is cast to RegisterActivity.
                RegisterActivity registerActivity = (RegisterActivity) activity;
                String phoneNumberInput4 = registerActivity.phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phoneNumberInput4)) {
                    if (registerActivity.clearPhoneButton.getVisibility() == View.GONE) {
                        registerActivity.clearPhoneButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (registerActivity.clearPhoneButton.getVisibility() == View.VISIBLE) {
                        registerActivity.clearPhoneButton.setVisibility(View.GONE);
                    }
                }
                // Notify the handler when the input differs from the last requested number
                if (!TextUtils.isEmpty(phoneNumberInput4) && (!phoneNumberInput4.equals(registerActivity.pendingPhone))) {
                    // The comparison is against pendingPhone, so a null pendingPhone makes every
                    // non-empty input send message 3.
                    registerActivity.handler.sendEmptyMessage(3);
                }
                break;
        }
    }
}
