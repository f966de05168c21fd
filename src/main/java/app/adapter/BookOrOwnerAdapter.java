/*
 * Adapts one of two lists to a list view, and the order of the constructor arguments picks which.
 * (Context, ArrayList) sets mode 0 and shows BookEntity rows with author, title, a cover loaded by
 * Glide and a format badge. (List, Context) sets mode 1 and shows WonerMessage rows with a name,
 * an amount and an optional line. Each BaseAdapter method switches on the final mode. Rows keep
 * their views in a BookHolder or ItemHolder tag, so recycled rows skip findViewById.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.pagerconfir.WonerMessage;
import com.lorvolin.mprepubreader.entity.BookEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public final class BookOrOwnerAdapter extends BaseAdapter {
    /**
     * Fixed per constructor; any value other than 0 takes the WonerMessage path.
     */
    public final int mode;
    private Context context;
    private List items;

    public BookOrOwnerAdapter(Context pContext, ArrayList list) {
        mode = 0;
        context = pContext;
        items = list;
    }

    public BookOrOwnerAdapter(List list, Context context) {
        mode = 1;
        this.items = list;
        this.context = context;
    }

    public final int getCount() {
        switch(mode) {
            case 0:
                List bookEntities = this.items;
                // In book mode a null list counts as empty and gives zero rows.
                if (bookEntities != null) {
                    return bookEntities.size();
                } else return 0;
            default:
                return this.items.size();
        }
    }

    public final Object getItem(int i) {
        switch(mode) {
            case 0:
                // Book mode hands back the position boxed as an Integer, not the BookEntity, so
                // getItem(3) returns 3.
                return i;
            default:
                return this.items.get(i);
        }
    }

    public final long getItemId(int i) {
        switch(mode) {
            case 0:
                return i;
            default:
                return i;
        }
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch(mode) {
            case 0: {
                BookHolder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.book_choose_itme, null);
                    holder = new BookHolder();
                    holder.bookAuthor =  view.findViewById(R.id.book_author);
                    holder.bookName =  view.findViewById(R.id.book_name);
                    holder.cover =  view.findViewById(R.id.book_img);
                    holder.typeBadge = (ImageView) view.findViewById(R.id.book_type);
                    view.setTag(holder);
                } else {
                    holder = (BookHolder) view.getTag();
                }
                holder.bookAuthor.setText(((BookEntity) items.get(i)).bookAuthor);
                holder.bookName.setText(((BookEntity) items.get(i)).bookName);
                // Each builder call configures the same request. into() starts it and, on a
                // recycled ImageView, replaces the load that view held, so a stale cover does not
                // land on a reused row.
                DrawableRequestBuilder request = Glide.with(context).load(((BookEntity) items.get(i)).bookImage);
                // The default book icon shows while the cover loads and stays if loading fails.
                request.placeholder(R.drawable.default_book_icon);
                request.error(R.drawable.default_book_icon);
                request.into(holder.cover);
                // A null or unknown bookType hides the badge.
                if ("epub".equals(((BookEntity) items.get(i)).bookType)) {
                    // epub also hides the badge. Setting visibility in every branch keeps a
                    // recycled row from showing the badge of the book it held before.
                    holder.typeBadge.setVisibility(View.GONE);
                } else if ("paperbook".equals(((BookEntity) items.get(i)).bookType)) {
                    holder.typeBadge.setVisibility(View.VISIBLE);
                    holder.typeBadge.setImageResource(R.drawable.book_detail_pagerbook);

                } else if ("pdf".equals(((BookEntity) items.get(i)).bookType)) {
                    holder.typeBadge.setVisibility(View.VISIBLE);
                    holder.typeBadge.setImageResource(R.drawable.book_detail_pdf);
                } else {
                    holder.typeBadge.setVisibility(View.GONE);
                }

            }
            return view;
            default: {
                ItemHolder mview = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.online_play, null);
                    mview = new ItemHolder();
                    mview.nameView = (TextView) view.findViewById(R.id.woner_names);
                    mview.numberView = (TextView) view.findViewById(R.id.monerys_number);
                    mview.lineView = view.findViewById(R.id.play_lines);
                    view.setTag(mview);
                } else {
                    mview = (ItemHolder) view.getTag();
                }

                // This cast assumes the list passed to the (List, Context) constructor holds
                // WonerMessage objects.
                WonerMessage wonerMessage = (WonerMessage) items.get(i);
                mview.nameView.setText(wonerMessage.wonerName);
                mview.numberView.setText(wonerMessage.playMoney);
                // Visibility is set both ways, so a reused row follows this item's isShowLine and
                // not the previous one's.
                if (wonerMessage.isShowLine) {
                    mview.lineView.setVisibility(View.VISIBLE);
                }else {
                    mview.lineView.setVisibility(View.GONE);
                }
                return view;
            }
        }
    }
}
