/*
 * A RecyclerView adapter that shows paid e-book orders as rows with cover, name, author, price and
 * a pdf tag, followed by one extra footer row for load-more progress. The row count is
 * orders.size() + 1, and the footer sits at position orders.size(). The footer is shown only while
 * showFooterLoading is true, a flag the owning fragment sets before a page request and clears
 * after it. The adapter keeps the list reference it is given, so the owner changes that list and
 * then notifies. Cover size is computed once from the screen in the constructor.
 */
package com.lorvolin.mprepubreader.mime.order.paid.ebook;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.widgets.nomal.ItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能描述:已支付电子书商品列表Adapter
 */

public class PaidEBookOrderAdapter extends RecyclerView.Adapter {
	private final String bookType = "pdf";
	private final String categoryName = "fm_ebook";
	private final int itemViewType = 1;
	private final int footerViewType = 2;
	/**
	 * Public flag read when the footer row is bound; a change shows only after the owner rebinds
	 * that position.
	 */
	public boolean showFooterLoading = false;
	Context context;
	/**
	 * The caller's own list instance, not a copy, so orders the caller appends show after a
	 * notify.
	 */
	private List<OrderEntity> orders;
	private ImageLoader imageConfig;


	private int coverWidth = 0;
	private int coverHeight = 0;

	public PaidEBookOrderAdapter(Context context, List<OrderEntity> orderEntites) {
		this.context = new WeakReference<Context>(context).get();
		orders = orderEntites;
		imageConfig = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		// The cover width is a quarter of the shorter screen side, with integer division: a 1080 x
		// 1920 screen gives 1080 / 4 = 270.
		coverWidth = Math.min(
				DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()))
				/ 4;
		// Multiplying before dividing keeps the 3:4 ratio in integers: 270 * 4 = 1080, and 1080 /
		// 3 = 360.
		coverHeight = coverWidth * 4 / 3;

		imageConfig.setImageSize(coverWidth, coverHeight);
		imageConfig.setDefaultImage(R.drawable.default_book_icon);

	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == footerViewType) {
			View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false);
			return new ItemViewHolder(footerView);
		}
		View vv = LayoutInflater.from(context).inflate(R.layout.paid_list_item, null);

		return new BookViewHolder(this, vv);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The footer branch needs a non-empty list. With an empty list the only row, position 0,
		// matches neither branch and is left unbound.
		if (position == orders.size() && orders.size() > 0) {
			ItemViewHolder footViewHolder = (ItemViewHolder) holder;
			if (showFooterLoading) {
				footViewHolder.itemView.setVisibility(View.VISIBLE);
			} else {
				footViewHolder.itemView.setVisibility(View.GONE);
			}
		} else if (orders.size() > 0) {

			BookViewHolder item = (BookViewHolder) holder;

			// Each order is read as a BookEntity; this compiles because OrderEntity is assignable
			// to BookEntity.
			final BookEntity bookEntity = orders.get(position);
			item.nameText.setText(bookEntity.bookName);
			item.authorText.setText(bookEntity.bookAuthor);
			item.priceText.setText(bookEntity.bookPrice);
			item.adapter.imageConfig.displayImage(bookEntity.bookImage, item.coverImage, null);

			// The tag is shown on pdf rows and hidden on every other row.
			if (bookType.equals(bookEntity.bookType)) {
				item.pdfTag.setVisibility(View.VISIBLE);
			} else {
				item.pdfTag.setVisibility(View.GONE);
			}
			item.readButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			item.coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position orders.size() gets the footer type; every lower position uses the item
		// layout.
		return position == orders.size() ? footerViewType : itemViewType;
	}

	@Override
	public int getItemCount() {
		// The extra one is the footer row, counted even when orders is empty.
		return orders.size() + 1;
	}

}
