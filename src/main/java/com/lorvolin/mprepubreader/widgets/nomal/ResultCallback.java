/*
 * Routes HTTP results to one of four hosts chosen by mode, casting target to that host's type, so
 * mode and target must match. onCancel acts only in mode 0, and onFail shows an error in modes 0
 * and default but ignores modes 1 and 2. onSuccess parses the response for its mode and hands the
 * result to the host.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookFriendFilterEntity;
import com.lorvolin.mprepubreader.entity.FilterBookEntity;
import com.lorvolin.mprepubreader.entity.FilterTypeEntity;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import http.HttpClient2;
import app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action depends on mode. 0 is comment loading for CommentPopupWindow, 1 is the filter list
 * for BookFriendFilterMenu, 2 is notes for IsliDownloadPopup, and any other value is account
 * binding for RegisterDialog.
 */
final class ResultCallback implements http.ResultCallback {
	public final int mode;
	final Object target;

	public ResultCallback(Object host, int method) {
		this.mode = method;
		this.target = host;
	}

	@Override
	public final void onCancel() {
		switch (mode) {
			case 0:
				CommentPopupWindow host = (CommentPopupWindow) target;
				// The loading view is hidden before the network error is shown, so the two are
				// never visible together.
				host.loadingView.setVisibility(View.GONE);
				host.showNetworkError();
				return;
			default:
				return;
		}
	}

	@Override
	public final void onFail(String errorMsg) {
		switch (mode) {
			case 0:
				CommentPopupWindow host = (CommentPopupWindow) target;
				host.loadingView.setVisibility(View.GONE);
				host.showNetworkError();
				return;
			case 1:
				return;
			case 2:
				return;
			default:
                // Account binding failures show the del_fail toast.
                ToastUtils.show(R.string.del_fail, Toast.LENGTH_SHORT);
        }
    }

	@Override
	public final void onSuccess(String responseString) {
        switch (mode) {
            case 0:
                ((CommentPopupWindow) target).loadingView.setVisibility(View.GONE);
                try {
                    ((CommentPopupWindow) this.target).setPageInfo(new JSONObject(responseString), BookClubApi.parseBookComments(responseString));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                // A response that isHttpClient2.isSuccess rejects is ignored, and setupFilterList
                // is not called.
                if (HttpClient2.isSuccess(responseString)) {
                    BookFriendFilterEntity filterEntity = new BookFriendFilterEntity();
                    try {
                        // Both lists are read from the "status" object. If it is missing, the
                        // exception is caught below and setupFilterList still runs with whatever
                        // was filled before the throw, possibly nothing.
                        JSONObject jsonObject = new JSONObject(responseString).getJSONObject("status");
                        JSONArray jsonArray = jsonObject.optJSONArray("goods_list");
                        // A missing goods_list makes optJSONArray return null. The book list is
                        // then left empty and type_list is still read before the entity is passed
                        // on.
                        for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                            JSONObject jsonObj = jsonArray.optJSONObject(j);
                            FilterBookEntity bookEntity = new FilterBookEntity();
                            bookEntity.bookId = jsonObj.optString("goods_id");
                            bookEntity.bookName = jsonObj.optString("goods_name");
                            // Only "1" marks a book as selected. Any other value, including a
                            // missing field (optString gives ""), unchecks it.
                            if ("1".equals(jsonObj.optString("selected_flag"))) {
                                bookEntity.isChecked = Boolean.valueOf(true);
                            } else {
                                bookEntity.isChecked = Boolean.valueOf(false);
                            }
                            filterEntity.bookList.add(bookEntity);
                        }
                        JSONArray typeArray = jsonObject.optJSONArray("type_list");
                        // type_list gets the same null guard as goods_list, and only a "1" flag
                        // sets the type's flag.
                        for (int m = 0; typeArray != null && m < typeArray.length(); m++) {
                            JSONObject typeJsonObj = typeArray.optJSONObject(m);
                            FilterTypeEntity typeEntity = new FilterTypeEntity();
                            typeEntity.typeName = typeJsonObj.optString("type_name");
                            typeEntity.typeId = typeJsonObj.optString("type_id");
                            if ("1".equals(typeJsonObj.optString("flag"))) {
                                typeEntity.flag = true;
                            } else {
                                typeEntity.flag = false;
                            }
                            filterEntity.typeList.add(typeEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BookFriendFilterMenu.setupFilterList((BookFriendFilterMenu) target, filterEntity);
                    return;
                }
                return;
            case 2:
                // Mode 2 hands the raw response string to loadNotes, and only when it succeeds.
                if (HttpClient2.isSuccess(responseString)) {
                    ((IsliDownloadPopup) target).loadNotes(responseString);
                    return;
                }
                return;
            default:
                // An empty response does nothing.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObj = new JSONObject(responseString);
                        String isRegister = responseObj.optString("return_code");
                        // A return_code of "0" counts as success: a toast is shown, the dialog's
                        // phone number is saved as the user name, and the dialog closes. Any other
                        // code shows the response's "status" text if it is non-empty, and the
                        // dialog stays open.
                        if ("0".equals(isRegister)) {
                            ToastUtils.show(R.string.build_success, Toast.LENGTH_SHORT);
                            AppPrefs appPrefs = ((RegisterDialog) this.target).userSession;
                            String phoneNumber = ((RegisterDialog) this.target).phoneNumber;
                            appPrefs.getClass();
                            AppPrefs.setUserName(phoneNumber);
                            ((RegisterDialog) this.target).dismiss();
                            return;
                        }
                        String errorMsg = responseObj.optString("status");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.show(errorMsg);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
        }
    }
}
