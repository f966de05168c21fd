/*
 * Handles the replies to three kinds of server request for ContactInfoPresenter, chosen by type: 0
 * for unfollowing, 1 for a page of the contact's activity entries, and any other value for the
 * profile itself. Each success updates presenter state first (loading flag, paging, follow flag,
 * cached profile) and then calls the activity through presenter.view, skipping UI work when the
 * view is null. Failed or rejected replies go through onFail. There, a failed page load undoes the
 * paging step, and a failed profile load hides the optional profile rows.
 */
package com.lorvolin.mprepubreader.common.usershome;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.StateEntity;

import java.util.ArrayList;

import app.bookclub.BookClubApi;
import util.DateFormatter;
import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContactInfoRequestCallback implements ResultCallback {
    /**
     * Selects the branch in both onFail and onSuccess; any value other than 0 and 1 takes the
     * profile branch.
     */
    public int type;

    final ContactInfoPresenter presenter;

    /**
     * @param type：1 获取动态列表2获取userInfo，0取消关注
     */
    public ContactInfoRequestCallback(ContactInfoPresenter contactPersonInfoPresenter, int type) {
        this.type = type;
        this.presenter = contactPersonInfoPresenter;
    }

    /**
     * Normalises type so that 1 and 2 stay as they are and every other value becomes 0. Through
     * this constructor an unknown type is therefore handled as an unfollow, not as a profile
     * request. The third argument is not used.
     */
    public ContactInfoRequestCallback(ContactInfoPresenter contactPersonInfoPresenter, int type, int ignored) {
        this(contactPersonInfoPresenter, type == 1 ? 1 : (type == 2 ? 2 : 0));
    }

    @Override
    public void onFail(String msg) {
        switch (this.type) {
            case 0:
                // An unfollow failure, including a reply that HttpClient2.isSuccess rejects, only
                // shows a toast and leaves the follow button as it was.
                if (this.presenter.view != null) {
                    ((ContactInfoActivity) this.presenter.view).showToast(R.string.cancel_attention_fail);
                }
                break;
            case 1:
                // A failed page load still clears the loading flag so a later scroll can retry,
                // and steps back from the page loadMore advanced to, so the retry asks for it again.
                this.presenter.isLoading = false;
                if (this.presenter.pageIndex > 0) {
                    this.presenter.pageIndex--;
                }
                if (this.presenter.view != null) {
                    ((ContactInfoActivity) this.presenter.view).showLoadError(msg);
                }
                break;
            default:
                // A failed profile load hides the level, location, separator and signature rows.
                if (this.presenter.view != null) {
                    ((ContactInfoActivity) this.presenter.view).hideUserInfo();
                }
                break;
        }
    }

    @Override
    public void onSuccess(String msg) {
        switch (this.type) {
            case 0:
                // A reply that arrives but is not a success is routed to onFail, which gives the
                // same toast as a network failure.
                if (!HttpClient2.isSuccess(msg)) {
                    onFail(msg);
                    break;
                }
                // The flag is cleared before the UI update, so it holds even when the view is
                // gone.
                this.presenter.attentionChanged = false;
                this.presenter.broadcastAttentionChange(1002, "0"); // 1002: unfollowed
                if (this.presenter.view != null) {
                    ((ContactInfoActivity) this.presenter.view).showToast(R.string.cancel_attention_success);
                    ((ContactInfoActivity) this.presenter.view).showFollowButton();
                }
                break;
            case 1:
                // An invalid response is handled like a failed page load.
                if (HttpClient2.isSuccess(msg)) {
                    // Entries are collected here first; if parsing throws part way through, the
                    // entries already added are still shown.
                    ArrayList list = new ArrayList();
                    try {
                        JSONObject json = new JSONObject(msg);
                        // A missing status array gives an empty page, which also ends paging
                        // below.
                        JSONArray statusArray = json.optJSONArray("status");
                        if (statusArray != null) {
                            for (int idx = 0; idx < statusArray.length(); ++idx) {
                                JSONObject jobject = statusArray.getJSONObject(idx);
                                StateEntity dynamicEntity = new StateEntity();
                                // Fields are read with opt getters, so missing keys become 0 or
                                // empty strings rather than errors; only getJSONObject throws,
                                // when an item is not an object.
                                dynamicEntity.contentType = jobject.optInt("content_type");
                                dynamicEntity.time = jobject.optString("time");
                                dynamicEntity.date = jobject.optString("gmt_time");
                                JSONObject structJson = jobject.optJSONObject("struct");
                                if (structJson != null) {
                                    dynamicEntity.mpId = structJson.optString("mp_id");
                                }
                                JSONObject ownerJson = jobject.optJSONObject("owner");
                                if (ownerJson != null) {
                                    dynamicEntity.owner.ownerId = ownerJson.optString("id");
                                    dynamicEntity.owner.ownerImage = ownerJson.optString("logo_url");
                                    dynamicEntity.owner.ownerName = ownerJson.optString("nickname");
                                }
                                // Forward details are read only for entries whose content_type is
                                // not 0.
                                if (jobject.optJSONObject("forward") != null && dynamicEntity.contentType != 0) {
                                    JSONObject forwardJson = jobject.optJSONObject("forward");
                                    dynamicEntity.forwardNickName = forwardJson.optString("nickname");
                                    dynamicEntity.forwardText = forwardJson.optString("review");
                                    dynamicEntity.fwdUserId = forwardJson.optString("user_id");
                                    dynamicEntity.forwardId = forwardJson.optString("forward_id");
                                    dynamicEntity.logoUrl = forwardJson.optString("logo_url");
                                }
                                JSONObject goodJson = jobject.optJSONObject("goods");
                                if (goodJson != null) {
                                    dynamicEntity.book.bookId = goodJson.optString("id");
                                    dynamicEntity.book.bookImage = goodJson.optString("cover_image_url");
                                    dynamicEntity.book.bookName = goodJson.optString("name");
                                    dynamicEntity.book.bookPerface = goodJson.optString("perface");
                                    dynamicEntity.book.bookDes = goodJson.optString("describe");
                                    dynamicEntity.book.bookProductTime = DateFormatter.formatDate(goodJson.optString("bookpublishtime"));
                                    dynamicEntity.book.bookAuthor = goodJson.optString("author");
                                    dynamicEntity.book.pushId = goodJson.optString("push_id");
                                    dynamicEntity.book.contentId = goodJson.optString("content_id");
                                    // The price arrives as an integer and is stored as text, as 0
                                    // when absent.
                                    dynamicEntity.book.bookPrice = goodJson.optInt("price") + "";
                                    dynamicEntity.book.takeOffFlag = goodJson.optString("takeoff_flag");
                                }
                                JSONObject noteJson = jobject.optJSONObject("note");
                                if (noteJson != null) {
                                    dynamicEntity.note.note_id = noteJson.optString("id");
                                    dynamicEntity.note.content_id = noteJson.optString("content_id");
                                    dynamicEntity.note.book_id = noteJson.optString("goods_id");
                                    dynamicEntity.note.note_source_content = noteJson.optString("note_source_content");
                                    dynamicEntity.note.note_type = noteJson.optString("note_type");
                                    dynamicEntity.note.note_media_path = noteJson.optString("note_mut_url");
                                    dynamicEntity.note.note_media_length = noteJson.optString("note_mut_duration");
                                    dynamicEntity.note.spackTime = noteJson.optString("note_mut_duration");
                                    dynamicEntity.note.note_media_cover = noteJson.optString("note_video_cover_path");
                                    dynamicEntity.note.note_text_content = noteJson.optString("note_content");
                                    dynamicEntity.note.fuzzy_time = noteJson.optString("publisher_time");
                                    dynamicEntity.note.note_end_cfi = noteJson.optString("cfi_end_pos");
                                    dynamicEntity.note.note_start_cfi = noteJson.optString("cfi_start_pos");
                                    dynamicEntity.note.take_off_flag = noteJson.optString("takeoff_flag");
                                }
                                JSONObject abstractJson = jobject.optJSONObject("abstract");
                                if (abstractJson != null) {
                                    dynamicEntity.abstr.abs_id = abstractJson.optString("id");
                                    dynamicEntity.abstr.content_id = abstractJson.optString("content_id");
                                    dynamicEntity.abstr.book_id = abstractJson.optString("goods_id");
                                    dynamicEntity.abstr.take_off_flag = abstractJson.optString("takeoff_flag");
                                    dynamicEntity.abstr.abstract_source = abstractJson.optString("abstract_source_content");
                                    dynamicEntity.abstr.start_cfi = abstractJson.optString("cfi_start_pos");
                                    dynamicEntity.abstr.end_cfi = abstractJson.optString("cfi_end_pos");
                                }

                                list.add(dynamicEntity);
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only logged, and the branch continues with whatever was
                        // parsed.
                        e.printStackTrace();
                    }

                    // Cleared on every reply that passes isSuccess, even one that failed to parse.
                    this.presenter.isLoading = false;
                    // A page shorter than 20 entries is taken as the last one. A page of 12 sets
                    // hasMorePages to false, while exactly 20 leaves it unchanged, so one more
                    // request may come back empty.
                    if (list.size() < 20) {
                        this.presenter.hasMorePages = false;
                    }

                    // Page index 0 means a first load or a refresh, so the activity replaces its
                    // list instead of appending to it.
                    boolean reset = this.presenter.pageIndex == 0;
                    if (this.presenter.view != null) {
                        ((ContactInfoActivity) this.presenter.view).showDynamicList(list, reset);
                    }
                } else {
                    // The rejected reply itself is JSON, so the toast names the failure instead.
                    onFail(MPREpubReader.getInstance().getString(R.string.data_fail));
                }
                break;
            default:
                // The branch does nothing unless the parser returns a profile; a null result
                // leaves the page and canMessage untouched.
                if (BookClubApi.parseUserInfoWithBooks(msg) != null) {
                    this.presenter.userInfo = BookClubApi.parseUserInfoWithBooks(msg);
                    // Becomes true when friend_flag is anything other than "0"; a null flag keeps
                    // the previous value.
                    if (this.presenter.userInfo.friend_flag != null) {
                        this.presenter.attentionChanged = !this.presenter.userInfo.friend_flag.equals("0");
                    }
                    if (this.presenter.view != null) {
                        ((ContactInfoActivity) this.presenter.view).showUserInfo(this.presenter.userInfo);
                    }
                    this.presenter.canMessage = true; // the profile is loaded, so a private message may be started
                    // Cached after the UI update, using the same parsed object.
                    ContactInfoPresenter.saveUserInfoCache(this.presenter, this.presenter.userInfo);
                }
                break;
        }

    }

    @Override
    public void onCancel() {
    }
}
