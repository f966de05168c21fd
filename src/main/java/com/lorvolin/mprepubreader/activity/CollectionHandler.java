/*
 * Handles replies to three kinds of request on the collection screen, with the kind fixed by the
 * mode given at construction: mode 0 the owner's book-club list, mode 1 the friend list, and any
 * other mode a delete. Each message keeps the request JSON under "request" and the reply under
 * "result" in its data bundle. A what of 0 carries a reply to parse, while -1 and -2 both take the
 * failure path. For the owner list, refreshBookClubList turns the reply into BookClubEntity items
 * and updates the activity's empty view, loading flags, paging and item list. It then notifies the
 * adapter and saves the cache.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CollectionHandler extends Handler {
    public final int mode;
    final CollectionActivity activity;

    public CollectionHandler(CollectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Parses the "status" array of result into entities, reading params only for its page_index. A
     * null result gives a null list, which leaves ownerItems as they are. If ownerItems is also
     * empty, the method shows the empty view and returns before any flag is reset.
     */
    private void refreshBookClubList(JSONObject params, String result) {
        List<BookClubEntity> bookClubList;
        if (result == null) {
            bookClubList = null;
        } else {
            Log.e("readerdev", "json== " + result);
            bookClubList = new ArrayList<BookClubEntity>();
            // Only JSONException is caught here, thrown by getJSONObject when owner, goods or
            // basic is missing, and the entities added before it are kept. A missing status array
            // or a non-numeric content_type throws an unchecked exception instead, which reaches
            // the catch in handleMessage.
            try {
                JSONArray list = new JSONObject(result).optJSONArray("status");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.optJSONObject(i);
                    BookClubEntity entity = new BookClubEntity();
                    entity.contentType = Integer.valueOf(json.optString("content_type"));
                    entity.mpId = json.optString("content_id");
                    JSONObject owner = json.getJSONObject("owner");
                    entity.owner.ownerImage = owner.optString("logo_url");
                    entity.owner.ownerName = owner.optString("nickname");
                    entity.owner.ownerId = owner.optString("id");
                    JSONObject goods = json.getJSONObject("goods");
                    entity.book.takeOffFlag = goods.optString("takeoff_flag");
                    entity.book.bookId = goods.optString("id");
                    entity.book.bookName = goods.optString("name");
                    entity.book.bookAuthor = goods.optString("author");
                    entity.book.bookImage = goods.optString("cover_image_url");
                    entity.book.bookPerface = goods.optString("perface");
                    entity.book.trialFlag = goods.optString("trial_flag");
                    entity.book.bookDes = goods.optString("describe");
                    entity.book.bookPrice = goods.optString("price");
                    JSONObject basic = json.getJSONObject("basic");
                    entity.book.bookProductTime = basic.optString("time");
                    bookClubList.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty-view rules: no list over an empty ownerItems shows it and stops here, a non-empty
        // page hides it, and an empty page over an empty ownerItems shows it but carries on.
        if (bookClubList == null && activity.ownerItems.size() == 0) {
            if (activity.ownerEmptyView.getVisibility() == View.GONE) {
                activity.ownerEmptyView.setVisibility(View.VISIBLE);
            }
            return;
        } else if (bookClubList != null && bookClubList.size() != 0) {
            if (activity.ownerEmptyView.getVisibility() == View.VISIBLE) {
                activity.ownerEmptyView.setVisibility(View.GONE);
            }
        } else if (activity.ownerItems.size() == 0 && activity.ownerEmptyView.getVisibility() == View.GONE) {
            activity.ownerEmptyView.setVisibility(View.VISIBLE);
        }
        // The load is marked finished from here on: the refresh flag is cleared,
        // ownerRequestPending is reset, ownerFetched is set, the loading view is hidden and the
        // pull-to-refresh list is told the refresh is complete.
        if (activity.ownerNeedRefresh) {
            activity.ownerNeedRefresh = false;
        }
        activity.ownerRequestPending = false;
        if (!activity.ownerFetched) {
            activity.ownerFetched = true;
        }
        if (activity.ownerLoadingState != null) {
            activity.ownerLoadingState.setVisibility(View.GONE);
        }
        if (activity.ownerList != null) {
            activity.ownerList.onRefreshComplete();
        }
        if (bookClubList != null) {
            // A page shorter than ownerPageSize clears ownerFirstPage. With a page size of 20, a
            // reply of 12 items sets it to false, while 20 items leaves it as it was.
            if (bookClubList.size() < activity.ownerPageSize) {
                activity.ownerFirstPage = false;
            }
        }
        // A page index above 0 appends and records the index. Page 0 replaces the whole list. A
        // null list leaves both as they are.
        if (bookClubList != null && params.optInt("page_index") > 0) {
            // Within this handler, ownerPageIndex changes only here, after a non-null page is
            // appended, so a failed page leaves the previous index.
            activity.ownerPageIndex = params.optInt("page_index");
            activity.ownerItems.addAll(bookClubList);
        } else if (bookClubList != null) {
            activity.ownerItems.clear();
            activity.ownerItems.addAll(bookClubList);
        }
        if (activity.ownerAdapter != null) {
            activity.ownerAdapter.notifyDataSetChanged();
        }
        activity.saveCache(false);
    }

    @Override
    public final void handleMessage(Message message) {
        CollectionActivity target = this.activity;
        switch (mode) {
            case 0: {
                BaseBundle data = message.getData();
                switch (message.what) {
                    case -2:
                        CollectionActivity.finishOwnerLoad(target);
                        return;
                    case -1:
                        CollectionActivity.finishOwnerLoad(target);
                        return;
                    case 0:
                        if (data == null) {
                            return;
                        }
                        String req = (String) data.get("request");
                        String jsonStr = (String) data.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // A reply with no return_code is dropped without calling
                            // finishOwnerLoad, so loading state stays as it was. A non-zero code
                            // does call it.
                            if (!jsonObject.isNull("return_code")) {
                                if (jsonObject.optInt("return_code") == 0) {
                                    org.json.JSONObject param = new org.json.JSONObject(req);
                                    refreshBookClubList(param, jsonStr);
                                } else {
                                    CollectionActivity.finishOwnerLoad(target);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            CollectionActivity.finishOwnerLoad(target);
                            e.printStackTrace();
                            return;
                        }
                    default:
                        return;
                }
            }
            // Same shape as mode 0, but a non-zero return_code does nothing. onFriendLoadFailed
            // runs only for what -1 or -2, or after an exception.
            case 1: {
                BaseBundle data = message.getData();
                switch (message.what) {
                    case -2:
                        CollectionActivity.onFriendLoadFailed(target);
                        return;
                    case -1:
                        CollectionActivity.onFriendLoadFailed(target);
                        return;
                    case 0:
                        if (data == null) {
                            return;
                        }
                        String req = (String) data.get("request");
                        String result = (String) data.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.isNull("return_code")) {
                                if (jsonObject.optInt("return_code") == 0) {
                                    org.json.JSONObject reqJson = new org.json.JSONObject(req);
                                    CollectionActivity.handleFriendResponse(target, reqJson, result);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            CollectionActivity.onFriendLoadFailed(target);
                            e.printStackTrace();
                            return;
                        }
                    default:
                        return;
                }
            }
            // Delete reply: on success the item is removed from the list picked by
            // ownerRequesting, a success toast is shown and action_refresh_mine is broadcast. What
            // -1 and -2 show del_fail, and a non-zero code does nothing.
            default: {
                BaseBundle data = message.getData();
                switch (message.what) {
                    case -2:
                        target.showToast(R.string.del_fail);
                        return;
                    case -1:
                        target.showToast(R.string.del_fail);
                        return;
                    case 0:
                        if (data == null) {
                            return;
                        }
                        String resultStr = (String) data.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            if (!jsonObject.isNull("return_code")) {
                                if (jsonObject.optInt("return_code") == 0) {
                                    // With ownerRequesting false the owner item is removed,
                                    // otherwise the friend item.
                                    if (!target.ownerRequesting) {
                                        CollectionActivity.removeOwnerItem(target);
                                    } else {
                                        CollectionActivity.removeFriendItem(target);
                                    }
                                    target.showToast(R.string.deletes_success);
                                    Intent intent = new Intent("action_refresh_mine");
                                    target.sendBroadcast(intent);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            // A parse failure is only logged and shows no toast, unlike what -1
                            // and -2.
                            e.printStackTrace();
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }
}
