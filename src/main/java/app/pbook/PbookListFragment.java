/*
 * List page whose load hook builds a JSON request for the current user, asking for page 0 with up
 * to 50 entries, and passes it to ShopApi.getPaidPbookOrder.
 */
package app.pbook;

import android.content.Context;
import android.os.Bundle;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import base.BaseListFragment;

import java.lang.ref.WeakReference;

import http.ResultCallback;

import org.json.JSONObject;

import app.pay.ShopApi;
import app.settings.AppPrefs;

public final class PbookListFragment extends BaseListFragment {
  @Override
  public final void loadPbookList() {
    JSONObject jSONObject = new JSONObject();
    try {
      jSONObject.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      jSONObject.put("user_id", AppPrefs.getUserId());
      // Every value is sent as a string; page_index 0 asks for the first page.
      jSONObject.put("page_size", "50");
      jSONObject.put("page_index", String.valueOf(0));
    } catch (Exception e) {
      e.printStackTrace();
    }
    ShopApi shopApi = ShopApi.getInstance();
    getContext();
    // A WeakReference to null always yields null, so getPaidPbookOrder receives no callback.
    ResultCallback callback = (ResultCallback) new WeakReference(null).get();
    shopApi.getClass();
    ShopApi.getPaidPbookOrder(jSONObject, callback);
  }
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
  }
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The reads are guarded because the fragment can be created without arguments.
    if (getArguments() != null) {
      getArguments().getString("param1");
      getArguments().getString("param2");
    }
  }
  @Override
  public final void onDetach() {
    super.onDetach();
  }
}
