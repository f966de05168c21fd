/*
 * Shows the user's bought e-book orders as a paged list. onActivityCreated prepares the list and
 * adapter, builds one ResultCallback that every request reuses, then calls resetPage from the base
 * class. loadData sends the current page index with a page size of 20 to ShopApi.getOrderBought.
 * The callback parses the reply into orderList: page 0 replaces the list, later pages append to
 * it, and an empty first page shows the default view. The hosting context must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.lorvolin.mprepubreader.order.Ebook;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.settings.AppPrefs;
import http.ResultCallback;
import http.HttpClient2;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.mime.order.BaseOrderFragment;
import app.order.OrderBookAdapter;
import app.pay.ShopApi;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * E 直销图书界面显示类
 **/
public class EBookFragment extends BaseOrderFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;
    private OnFragmentInteractionListener interactionListener;
    private ResultCallback listener;
    OrderBookAdapter listAdapter;
    ArrayList<OrderEntity> orderList;

    public EBookFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing list is kept when the view is rebuilt, so only a fresh instance starts with
        // an empty list.
        if (orderList == null) {
            orderList = new ArrayList<>();
        }
            listAdapter = new OrderBookAdapter(context);
            getListView().setAdapter(listAdapter);
        listener = new ResultCallback() {
            @Override
            public void onSuccess(String t) {
                // A reply that HttpClient2.isSuccess rejects is dropped. The list, the default
                // view and the refresh state are left untouched.
                if (HttpClient2.isSuccess(t)) {
                    finishRefreshDelayed();

                    ArrayList<OrderEntity> list = (ArrayList) ShopApi.getInstance().parseOrderBooks(t);
                    // An empty result on page 0 clears the list and shows the default view. An
                    // empty result on page 2 takes the else branch instead: it hides the default
                    // view and appends nothing, so the orders already shown stay.
                    if (getPage() == 0 && list.size() == 0) {
                        orderList.clear();
                        listAdapter.notifyDataSetChanged();
                        getDefaultView().setVisibility(View.VISIBLE);
                    } else {
                        getDefaultView().setVisibility(View.GONE);
                        if (getPage() == 0) {
                            orderList.clear();
                            orderList.addAll(list);
                        } else {
                            orderList.addAll(list);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(String errorInfo) {
                // The current count is passed to the base class, so it can decide the default view
                // from whether any orders are already on screen.
                setDefaultViewVisible(orderList.size());
            }

            @Override
            public void onCancel() {
                setDefaultViewVisible(orderList.size());
            }
        };

        resetPage();
    }

    @Override
    public final void loadData() {
        JSONObject object = new JSONObject();
        try {
            object.put("p_version", "1");
            object.put("user_id", AppPrefs.getInstance().getUserId());
            object.put("page_size", "20");
            // The page index comes from getPage, the same value the callback compares with 0 to
            // choose between replacing and appending.
            object.put("page_index", String.valueOf(getPage()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ShopApi.getInstance().getOrderBought(object, listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once.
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

}
