/*
 * Shows one publisher-store category as a book list with pull-to-refresh and load-more. The root
 * view is inflated once and reused. onViewCreated wires the adapter, the refresh and load-more
 * listeners and item clicks, creates the PublishHandler and the BookListPresenter, and starts the
 * first load with titleMenu, so setTitleMenu must come before the view is created. The presenter
 * reports through onBooksLoaded or onNoBooks, which post their view changes through the handler: a
 * refresh replaces books and a load-more appends to them. A click opens BookDetailForWebView with
 * a BookEntity filled from the clicked book and the menu's shopId.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.publishstore.views.OnLoadMoreListener;
import com.lorvolin.mprepubreader.publishstore.views.SuperRecycler;
import viewutil.DisplayUtils;
import app.util.ToastUtils;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.ArrayList;
import java.util.List;

public class PublishPagerFragment extends Fragment implements PublishView {
	View loadingView;
	RecycleAdapter adapter;
	Intent webIntent;
	private View rootView;
	BookEntity bookEntity;
	PublishHandler handler;
	public DefaultView emptyView;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Set when a load-more request starts and cleared by either result callback, so a second
	 * request cannot start while one is pending.
	 */
	boolean loadingMore = false;
	/**
	 * Load-more runs only while this is true; onBooksLoaded sets it to false.
	 */
	boolean hasMore;
	List<PublishBookEntity> books;
	private SuperRecycler recyclerView;
	PublishPresenter presenter;
	PublishTitleMenuEntity titleMenu;
	private Intent detailIntent;

	public static PublishPagerFragment newInstance() {
		return new PublishPagerFragment();
	}

	public final void setTitleMenu(PublishTitleMenuEntity menu) {
		this.titleMenu = menu;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept, so when the view is recreated the same tree is returned and
		// only the view lookups run again.
		if (this.rootView == null)
			this.rootView = inflater.inflate(R.layout.publish_pager, null);
		this.swipeRefresh = ((SwipeRefreshLayout) this.rootView.findViewById(R.id.layout_swipe_refresh));
		this.recyclerView = ((SuperRecycler) this.rootView.findViewById(R.id.chain_recyclerview));
		this.loadingView = this.rootView.findViewById(R.id.recycle_morview);
		this.emptyView = ((DefaultView) this.rootView.findViewById(R.id.defaultview));
		// The empty view first shows a loading message; the result callbacks hide it or switch it
		// to a no-data message.
		this.emptyView.setImage(R.drawable.icon_no_data);
		this.emptyView.setMessage(this.getResources().getString(R.string.data_loding), "");
		this.emptyView.setVisibility(View.VISIBLE);
		return this.rootView;

	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list object is reused but cleared, so a recreated view starts empty and the first
		// load fills it.
		if (this.books == null) {
			this.books = new ArrayList();
		} else {
			this.books.clear();
		}
		this.adapter = new RecycleAdapter(this.books);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		this.recyclerView.setHasFixedSize(true);
		// Because the root view is reused, this check stops a second decoration from doubling the
		// spacing.
		if (this.recyclerView.getItemDecorationCount() == 0)
			this.recyclerView.addItemDecoration(new SpacesItemDecoration());
		this.recyclerView.setAdapter(this.adapter);
		this.detailIntent = new Intent(this.getContext(), BookDetailActivity.class);
		this.swipeRefresh.setColorSchemeResources(new int[]{android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light});
		this.swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			public final void onRefresh() {
				// When offline, the spinner is stopped at once and a toast is shown, with no
				// request sent.
				if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
					ToastUtils.show(PublishPagerFragment.this.getString(R.string.no_aviliable_network));
					PublishPagerFragment.this.swipeRefresh.setRefreshing(false);
				} else {
					// false marks a refresh, so onBooksLoaded clears books before adding the
					// results.
					PublishPagerFragment.this.presenter.loadBooks(PublishPagerFragment.this.titleMenu, false);
				}

			}
		});

		this.recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			public final void onLoadMore() {
				if ((PublishPagerFragment.this.hasMore) && (!PublishPagerFragment.this.loadingMore)) {
					PublishPagerFragment.this.loadingView.setVisibility(View.VISIBLE);
					// The flag is set before the request, so repeated scroll events cannot queue
					// duplicate loads.
					PublishPagerFragment.this.loadingMore = true;
					PublishPagerFragment.this.presenter.loadBooks(PublishPagerFragment.this.titleMenu, true);
				}

			}
		});

		this.adapter.setOnItemClickListener(new OnItemClickListener() {
			public final void onItemClick(int position) {
				PublishBookEntity book = (PublishBookEntity) PublishPagerFragment.this.books
						.get(position);
				// One BookEntity is reused and overwritten on each click. It and webIntent are
				// created at the end of onViewCreated, which comes before any click.
				PublishPagerFragment.this.bookEntity.bookId = book.bookId;
				PublishPagerFragment.this.bookEntity.bookName = book.bookName;
				PublishPagerFragment.this.bookEntity.bookType = book.bookType;
				PublishPagerFragment.this.bookEntity.publishId = PublishPagerFragment.this.titleMenu.shopId;
				PublishPagerFragment.this.webIntent.putExtra("book_entity", PublishPagerFragment.this.bookEntity);
				PublishPagerFragment.this.startActivity(PublishPagerFragment.this.webIntent);
			}
		});

		// The handler must exist before the first load, because both result callbacks post through
		// it.
		this.handler = new PublishHandler(this);
		this.presenter = new BookListPresenter(this);
		this.presenter.loadBooks(this.titleMenu, false);
		if (this.bookEntity == null) {
			this.bookEntity = new BookEntity();
		}
		this.webIntent = new Intent(this.getActivity(), BookDetailForWebView.class);
	}

	public final void onTitleMenus(List<PublishTitleMenuEntity> menus) {
	}

	public final void onExtraData(Object object) {
	}

	public final void onBooksLoaded(final List<PublishBookEntity> loadedBooks, final boolean isLoadMore) {
		// A null or empty result goes to onNoBooks. For example, a refresh that returns 0 books
		// while 10 are shown leaves those 10 in place.
		if ((loadedBooks != null) && (loadedBooks.size() > 0)) {
			// Posting makes the list and views change on the handler's looper thread.
			this.handler.post(new Runnable() {
				public final void run() {
					PublishPagerFragment.this.loadingMore = false;
					PublishPagerFragment.this.swipeRefresh.setRefreshing(false);
					// Only a refresh clears; a load-more keeps the current books and adds the new
					// ones after them.
					if (!isLoadMore)
						PublishPagerFragment.this.books.clear();
					PublishPagerFragment.this.books.addAll(loadedBooks);
					// PublishHandler receives message 1 after the list has been updated.
					PublishPagerFragment.this.handler.sendEmptyMessage(1);
					PublishPagerFragment.this.emptyView.setVisibility(View.GONE);
					PublishPagerFragment.this.hasMore = false;
					PublishPagerFragment.this.loadingView.setVisibility(View.GONE);
				}
			});
		} else {
			onNoBooks();
		}
	}

	public final void onNoBooks() {
		this.handler.post(new Runnable() {
			public final void run() {
				PublishPagerFragment.this.handler.post(new Runnable() {
					public final void run() {
						// The empty state only shows when nothing has loaded yet; an empty
						// load-more leaves the existing list as it is and only clears the
						// loading indicators.
						PublishPagerFragment.this.loadingMore = false;
						PublishPagerFragment.this.loadingView.setVisibility(View.GONE);
						PublishPagerFragment.this.swipeRefresh.setRefreshing(false);
						if (PublishPagerFragment.this.books.size() == 0) {
							PublishPagerFragment.this.emptyView.setImage(R.drawable.icon_no_data);
							PublishPagerFragment.this.emptyView.setMessage(
									MPREpubReader.getInstance().getResources().getString(R.string.no_datas), "");
							PublishPagerFragment.this.emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	public class SpacesItemDecoration extends ItemDecoration {


		/**
		 * The gap is 50 pixels.
		 */
		private int spacing = 50;

		public SpacesItemDecoration() {
			super();
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			outRect.left = 0;
			outRect.right = 0;
			outRect.bottom = this.spacing;
			// Only the first child gets a top gap. With a spacing of 50, item 0 has 50 above and
			// 50 below, and each later item has 50 below, so all gaps are equal.
			if (parent.getChildPosition(view) == 0)
				outRect.top = this.spacing;
		}
	}
}
