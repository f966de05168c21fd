package com.lorvolin.mprepubreader.mime.order;

import app.audio.StringUtils2;

import com.lorvolin.mprepubreader.R;

import http.HttpClient2;
import http.ResultCallback;

import app.pay.ShopApi;

/**
 * Writes a paid-order count into a tab title, where type 0 means the ebook tab and any other type
 * means the paper tab.
 */
final class OrderCountCallback implements ResultCallback {
    public final int type;
    final OrderActivity activity;

    public OrderCountCallback(OrderActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String s)
    {
        switch(this.type)
        {
            // The default label sits before case 0 but is reached only when type is not 0.
            default:
                if(HttpClient2.isSuccess(s))
                {
                    String s1 = (String) ShopApi.getInstance().parsePbookOrderCount(s).get("paid_pbook_order_count");
                    // A missing or zero count shows the plain tab name with no number.
                    if(StringUtils2.isEmpty(s1) || s1.equals("0"))
                    {
                        activity.tabLayout.getTabAt(1).setText(activity.getString(R.string.paper_book));
                        break;
                    }
                    activity.tabLayout.getTabAt(1).setText(String.format(activity.getString(R.string.paper_book_count), new Object[] {
                            s1
                    }));
                }
            break;

            case 0:
                if(HttpClient2.isSuccess(s))
                {
                    String s2 = (String) ShopApi.getInstance().parseEbookOrderCount(s).get("paid_ebook_order_count");
                    if(StringUtils2.isEmpty(s2) || s2.equals("0"))
                    {
                        activity.tabLayout.getTabAt(0).setText(activity.getString(R.string.ebook));
                        // This return has the same effect as the break in the paper branch,
                        // because nothing follows the switch.
                        return;
                    }
                    activity.tabLayout.getTabAt(0).setText(String.format(activity.getString(R.string.ebook_count), new Object[] {
                            s2
                    }));
                }
            break;
        }
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void onFail(String s)
    {
        switch(this.type)
        {
            default:
                activity.tabLayout.getTabAt(1).setText(activity.getString(R.string.paper_book));
            break;

            case 0:
                activity.tabLayout.getTabAt(0).setText(activity.getString(R.string.ebook));
            break;
        }
    }
}
