/*
 * Turns an order-count response into the title of one OrderActivity tab. Type 0 reads the ebook
 * count into tab 0, and any other type, which the activity passes as 1, reads the paper count into
 * tab 1. A count that is present and not "0" yields the formatted count title. An empty or "0"
 * count, or any failure, resets the tab to its plain title. A response that fails
 * HttpClient2.isSuccess, or a cancel, leaves the title unchanged.
 */
package com.lorvolin.mprepubreader.mime.order;

import app.audio.StringUtils2;

import com.lorvolin.mprepubreader.R;

import http.HttpClient2;
import http.ResultCallback;

import app.pay.ShopApi;

final class OrderCountCallback implements ResultCallback {
    public final int type;
    final OrderActivity activity;

    public OrderCountCallback(OrderActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String result)
    {
        switch(this.type)
        {
            // Handles every type other than 0.
            default:
                if(HttpClient2.isSuccess(result))
                {
                    // The cast assumes the parsed map holds the count as a String.
                    String paperCount = (String) ShopApi.getInstance().parsePbookOrderCount(result).get("paid_pbook_order_count");
                    // For example "0" or an empty value gives the plain paper_book title, while
                    // "3" gives paper_book_count formatted with "3".
                    if(StringUtils2.isEmpty(paperCount) || paperCount.equals("0"))
                    {
                        activity.tabLayout.getTabAt(1).setText(activity.getString(R.string.paper_book));
                        // Leaves the switch so the count format is skipped.
                        break;
                    }
                    activity.tabLayout.getTabAt(1).setText(String.format(activity.getString(R.string.paper_book_count), new Object[] {
                            paperCount
                    }));
                }
            break;

            case 0:
                if(HttpClient2.isSuccess(result))
                {
                    String ebookCount = (String) ShopApi.getInstance().parseEbookOrderCount(result).get("paid_ebook_order_count");
                    if(StringUtils2.isEmpty(ebookCount) || ebookCount.equals("0"))
                    {
                        activity.tabLayout.getTabAt(0).setText(activity.getString(R.string.ebook));
                        // Has the same effect as break here, since nothing follows the switch.
                        return;
                    }
                    activity.tabLayout.getTabAt(0).setText(String.format(activity.getString(R.string.ebook_count), new Object[] {
                            ebookCount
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
        // The failure branches mirror onSuccess: type 0 resets tab 0, and every other type resets
        // tab 1.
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
