/*
 * Handles responses to the fragment's bought-books requests and keeps its page, hasMore, books and
 * adapter state in step. Cancel and failure step page back to retry the same page, hide the footer
 * if an adapter exists and show the no-purchases message. On success, the footer is hidden and the
 * response is parsed. An empty first page shows the empty view and stops paging. Otherwise a short
 * page ends paging, page 0 replaces the list and later pages append to it. On the first such
 * success the adapter and a vertical layout manager are set; later ones only notify.
 */
package book.order;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.pay.ShopApi;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import http.HttpClient2;
import http.ResultCallback;

import java.util.ArrayList;

final class OrderResponseCallback implements ResultCallback
{

    final BookOrderFragment fragment;

    OrderResponseCallback(BookOrderFragment bookorderfragment) {
        super();
        fragment = bookorderfragment;
    }

    public final void onCancel() {
        // Cancel is handled like failure: page goes back one, never below 0, so the next load-more
        // asks for the same page.
        if (fragment.page > 0) fragment.page--;
        // The adapter is null until the first non-empty page arrives, so the footer reset is
        // skipped before then.
        if (fragment.adapter != null) {
            fragment.adapter.footerVisible = false;
            // The footer always sits at position books.size().
            fragment.adapter.notifyItemChanged(fragment.books.size());
        }
        DefaultView defaultview = fragment.emptyView;
        // Shown even when earlier pages are already listed.
        defaultview.setMessage(defaultview.getContext().getString(R.string.no_byu_messages), null);
        fragment.emptyView.setImage(R.drawable.icon_no_data);
    }


    public final void onFail(String s) {
        // A failed page is asked for again on the next load-more.
        if (fragment.page > 0) fragment.page--;
        if (fragment.adapter != null) {
            fragment.adapter.footerVisible = false;
            fragment.adapter.notifyItemChanged(fragment.books.size());
        }
        DefaultView defaultview = fragment.emptyView;
        defaultview.setMessage(defaultview.getContext().getString(R.string.no_byu_messages), null);
        fragment.emptyView.setImage(R.drawable.icon_no_data);
    }

    public final void onSuccess(String s) {
        // Responses that fail this check are handled as failures, hiding the footer and
        // showing the empty message.
        if(!HttpClient2.isSuccess(s)) {
            onFail(s);
            return;
        }
        if(HttpClient2.isSuccess(s)) {
            BookOrderFragment bookorderfragment = fragment;
            if(bookorderfragment.adapter != null) {
                bookorderfragment.adapter.footerVisible = false;
                bookorderfragment.adapter.notifyItemChanged(bookorderfragment.books.size());
            }
            ShopApi.getInstance().getClass();
            ArrayList arraylist = ShopApi.parseOrderBooks(s);
            // First page with no books: the empty view is shown, paging stops, and no adapter is
            // created, so the footer never appears.
            if(fragment.page == 0 && arraylist.size() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
                DefaultView defaultview = fragment.emptyView;
                defaultview.setMessage(defaultview.getContext().getString(R.string.no_byu_messages), null);
                fragment.emptyView.setImage(R.drawable.icon_no_data);
                fragment.hasMore = false;
                return;
            }
            // Must match the page_size of 20 sent by loadPage. For example, a page of 13 items
            // ends paging, while a page of 20 keeps hasMore true.
            Integer pageSize = Integer.valueOf("20");
            // a short page means the last page has been loaded
            if(arraylist.size() < pageSize.intValue()) {
                fragment.hasMore = false;
            }
            fragment.emptyView.setVisibility(View.GONE);
            if(fragment.page == 0) {
                // Clearing first means reloading page 0 replaces the rows rather than duplicating
                // them.
                fragment.books.clear();
                fragment.books.addAll(arraylist);
            } else {
                // On a later page with no items, nothing is added and hasMore was already cleared
                // by the short-page test.
                fragment.books.addAll(arraylist);
            }
            if(fragment.adapter == null) {
                // Given the fragment's own list, so later addAll calls plus notifyDataSetChanged
                // update the same data.
                fragment.adapter = new BookOrderAdapter(fragment.getContext(),fragment.books);
                fragment.getActivity();
                // The layout manager is set only together with the first adapter, which is created
                // just once.
                fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.VERTICAL, false));
                fragment.recyclerView.setAdapter(fragment.adapter);
                return;
            } else {
                fragment.adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
