/*
 * One status page of printed-book orders, created with its tab index. The index is written to the
 * saved instance state and read back in onCreate when the fragment is recreated. loadData asks
 * ShopApi.getPaidPbookOrder for the first 50 orders of the current user and passes the callback
 * held in listener. The host context must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
package com.lorvolin.mprepubreader.order.PBook;

import android.content.Context;
import android.os.Bundle;

import app.settings.AppPrefs;
import http.ResultCallback;
import com.lorvolin.mprepubreader.mime.order.BaseOrderFragment;
import app.pay.ShopApi;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * P直销图书数据显示界面类
 **/

public class PBookItemFragment extends BaseOrderFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String STATE_TAB_INDEX = "tab_index";

    private String param1;
    private String param2;
    private int tabIndex;
    private ResultCallback listener;
    private OnFragmentInteractionListener interactionListener;

    /**
     * tabIndex records which status tab this fragment serves. It is set through this
     * constructor and kept across recreation in the saved instance state.
     */
    PBookItemFragment(int index) {
        super();
        tabIndex = index;
    }

    /**
     * The framework uses this public no-argument constructor when it recreates the fragment.
     * tabIndex then stays 0 until onCreate restores it from the saved state.
     */
    public PBookItemFragment() {
        super();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB_INDEX, tabIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current value is the fallback when the key is absent, so an index set by the
            // constructor is kept.
            tabIndex = savedInstanceState.getInt(STATE_TAB_INDEX, tabIndex);
        }
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public final void loadData() {
        JSONObject object = new JSONObject();
        try {
            object.put("p_version", "1");
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("page_size", "50");
            // The page index is fixed at 0, so each call fetches the same first page of up to 50
            // orders, unlike the paged e-book request.
            object.put("page_index", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // get() runs straight away while the listener field still holds a strong reference, so the
        // call receives the same object as listener.
        WeakReference<ResultCallback> ref = new WeakReference<ResultCallback>(listener);
        ShopApi.getInstance().getPaidPbookOrder(object, ref.get());
    }
}
