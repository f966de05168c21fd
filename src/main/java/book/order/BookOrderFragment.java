/*
 * Shows the user's bought books, fetched a page at a time through ShopApi and listed by
 * BookOrderAdapter. onCreateView inflates the layout only once and attaches the load-more
 * listener. onActivityCreated makes the list and the response callback, then asks for the current
 * page if nothing is listed yet. OrderResponseCallback fills books, sets hasMore and creates the
 * adapter on the first non-empty result. The load-more classes raise page before asking again, and
 * the fields are package-visible so these helpers can update them.
 */
package book.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.pay.ShopApi;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.CommonRecycleView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import http.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookOrderFragment extends Fragment {
    BookOrderAdapter adapter;

    ArrayList books;

    private ResultCallback callback;

    DefaultView emptyView;

    /**
     * Cleared by the response callback when a page is shorter than 20 items or the first page is
     * empty, which stops further load-more requests.
     */
    boolean hasMore = true;

    private View rootView;

    CommonRecycleView recyclerView;

    /**
     * Zero-based page index sent as page_index; starts at 0 and is also moved up and back by the
     * load-more and failure paths.
     */
    int page;

    public BookOrderFragment() {
        super();

    }

    /**
     * The page size of 20 sent here matches the short-page test in OrderResponseCallback. The
     * callback field is only set in onActivityCreated, so any earlier call would pass null.
     */
    public final void loadPage(int pageIndex) {
        JSONObject jsonobject = new JSONObject();
        try {

            jsonobject.put("p_version", "1");

            AppPrefs.getInstance().getClass();
            jsonobject.put("user_id", AppPrefs.getUserId());
            jsonobject.put("page_size", "20");
            jsonobject.put("page_index", String.valueOf(pageIndex));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        ShopApi shopapi = ShopApi.getInstance();
        this.getContext();
        shopapi.getClass();
        ShopApi.getOrderBought(jsonobject,callback);
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        if(books == null) {
            books = new ArrayList();
        }

        // Created before the first loadPage call below, since loadPage hands this field to the
        // API.
        callback = new OrderResponseCallback(this);
        // Shows a loading message until the response callback replaces it or hides the empty view.
        if(books == null || books.size() == 0) {
            emptyView.setMessage(this.getString(R.string.loading), null);
            emptyView.setImage(R.drawable.pdf_default_pagebg);
        }
        // Requests only when the list is empty, so a fragment whose list already holds rows does
        // not load again.
        if(books.size() == 0) {
            loadPage(page);
        }
    }

    public final View onCreateView(LayoutInflater layoutinflater,ViewGroup viewgroup,Bundle bundle)
    {
        // The view is built once and reused, so later calls return the same views, recycler and
        // load-more listener.
        if(rootView == null) {
            View layout = layoutinflater.inflate(R.layout.book_order_layout, null);
            rootView = layout;
            CommonRecycleView commonrecycleview =   (CommonRecycleView)layout.findViewById(R.id.recycleview);
            recyclerView = commonrecycleview;
            commonrecycleview.setLoadMoreListener(new LoadMoreListener(this));
            emptyView = (DefaultView)rootView.findViewById(R.id.defaultview);
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }


}
