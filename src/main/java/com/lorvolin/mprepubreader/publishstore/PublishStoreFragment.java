/*
 * Shows one store category's book list in a swipe-refresh RecyclerView. Setup builds the adapter
 * over bookList and sends refresh, scroll-end and item clicks to ReloadListener instances. It then
 * creates a handler and a PublishListLoader and starts the first load for menuEntity. The loader
 * reports back through onDataLoaded or showEmpty, and both post runnables on the handler rather
 * than touching views directly. setMenuEntity needs to run before the view is created, because the
 * first load reads menuEntity there.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.publishstore.views.SuperRecycler;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import contract.PublishStoreView;
import common.RecyclerDecoration;

import java.util.ArrayList;

public class PublishStoreFragment extends Fragment implements PublishStoreView {
    PublishBookAdapter adapter;
    /**
     * This list is shared with the adapter. It is cleared, not replaced, on view creation, so the
     * click handler reads the same list the adapter shows.
     */
    ArrayList bookList;
    /**
     * A single BookEntity is reused for every click, and each click overwrites its fields before
     * sending it.
     */
    BookEntity bookEntity;
    PublishStoreHandler handler;
    public DefaultView defaultView;
    boolean loading;
    PublishTitleMenuEntity menuEntity;
    View moreView;
    /**
     * True while a load more is under way; its answer, or its failure, clears it.
     */
    boolean pending = false;
    PublishListLoader presenter;
    private View rootView;
    private SuperRecycler recyclerView;
    SwipeRefreshLayout swipeRefresh;
    Intent webIntent;

    public final void setMenuEntity(PublishTitleMenuEntity publishTitleMenuEntity) {
        this.menuEntity = publishTitleMenuEntity;
    }

    @Override
    public final void onDataLoaded(ArrayList books, boolean loadMore) {
        // An empty page shows the empty state, whether it came from a first load or a load more.
        if (books.size() > 0) {
            // Posting through the handler made in onViewCreated runs the list change on that
            // handler's looper thread.
            this.handler.post(new UpdateListRunnable(this, loadMore, books));
        } else {
            showEmpty();
        }
    }

    @Override
    public final void onTitleMenusFailed() {
    }

    @Override
    public final void onTitleMenusLoaded(ArrayList arrayList) {
    }

    @Override
    public final void showEmpty() {
        this.handler.post(new EmptyStateRunnable(this, 1));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is inflated only once and kept if the view is created again, but its child
        // views are looked up again each time.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.publish_pager, null);
        }
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.layout_swipe_refresh);
        this.recyclerView = (SuperRecycler) this.rootView.findViewById(R.id.chain_recyclerview);
        this.moreView = this.rootView.findViewById(R.id.recycle_morview);
        this.defaultView = (DefaultView) this.rootView.findViewById(R.id.defaultview);
        this.defaultView.setImage(R.drawable.icon_no_data);
        this.defaultView.setMessage(getResources().getString(R.string.data_loding), "");
        // The loading placeholder shows until data or the empty state replaces
        // it.
        this.defaultView.setVisibility(View.VISIBLE);
        return this.rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Reusing and clearing the existing list drops the books of an earlier view before the
        // first load starts.
        if (this.bookList == null) {
            this.bookList = new ArrayList();
        } else {
            this.bookList.clear();
        }
        this.adapter = new PublishBookAdapter(this.bookList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.recyclerView.setHasFixedSize(true);
        // A reused recycler view may already hold the decoration from an earlier onViewCreated, so
        // it is added only when none exists.
        if (this.recyclerView.getItemDecorationCount() == 0) {
            this.recyclerView.addItemDecoration(new RecyclerDecoration());
        }
        this.recyclerView.setAdapter(this.adapter);
        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        this.swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Refresh, scroll end and item click each get their own ReloadListener wrapping this
        // fragment, and the adapter's onClick relies on the click one to reach the fragment.
        this.swipeRefresh.setOnRefreshListener(new ReloadListener(this));
        this.recyclerView.setOnScrollEndListener(new ReloadListener(this));
        this.adapter.setOnItemClickListener(new ReloadListener(this));
        this.handler = new PublishStoreHandler(this);
        this.presenter = new PublishListLoader(this);
        // The first load for the current menu passes false for load more.
        this.presenter.loadBookList(this.menuEntity, false);
        // bookEntity is kept across view recreation, while webIntent is rebuilt each time.
        if (this.bookEntity == null) {
            this.bookEntity = new BookEntity();
        }
        this.webIntent = new Intent(getActivity(), (Class<?>) BookDetailForWebView.class);
    }
}
