/*
 * Builds and keeps one shopping-cart row for a paper book. The constructor inflates the row layout
 * and looks up its widgets, bindBook fills them from a BookEntity and attaches
 * CartItemClickListener2 instances, and updateAmount with clampAmount keeps the quantity between 1
 * and the stock limit. The stock and amount fields are shared with the listener, which changes
 * amount and then calls updateAmount; updateAmount writes the result back into the book's
 * bookAmount string so the presenter's totals use it. The buttons only respond after bindBook has
 * run, because that is where the listeners are attached.
 */
package app.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.epubreader.entity.CommonUtils;

import app.order.ui2.ImageConfig;

//购物车ItemView
public final class CartItemHolder2 {
    // item添加根据P层操作
    CartPresenter2 presenter;

    private BookEntity book;
    private ImageLoader imageLoader;

    // 附加显示购买数量
    public TextView selectBox;
    public ImageView iconView;

    // 图书类型
    public ImageView pdfTypeIcon;
    public ImageView mprTypeIcon;

    public TextView noStockText;

    public TextView authorText;
    public TextView nameText;
    public TextView priceText;

    /**
     * Both are package-private so CartItemClickListener2 can read stock and read and write amount;
     * bindBook parses them from the book's strings.
     */
    int stock;
    int amount;
    public EditText numberEdit;
    public TextView plusButton;
    public TextView minusButton;

    Context context;
    public View itemView;

    public CartItemHolder2(Context context, CartPresenter2 p, BookEntity cartBook) {
        this.context = context;
        this.presenter = p;
        this.book = cartBook;
        // The layout is inflated without a parent, so the caller is responsible for attaching
        // itemView to a container.
        itemView = LayoutInflater.from(context).inflate( R.layout.layout_shopping_cart_book_item, null);
        selectBox = (TextView) itemView.findViewById(R.id.iv_shopping_cart_book_item_select);
        FrameLayout flLayout = (FrameLayout) itemView.findViewById(R.id.fl_shopping_cart_book_layout);
        iconView = (ImageView) itemView.findViewById(R.id.iv_shopping_cart_book_icon);
        pdfTypeIcon = (ImageView) itemView.findViewById(R.id.iv_shopping_cart_type_pdf);
        mprTypeIcon = (ImageView) itemView.findViewById(R.id.iv_shopping_cart_type_mpr);
        noStockText = (TextView) itemView.findViewById(R.id.nostock_text);
        LinearLayout llInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_shopping_cart_item_layout);
        nameText = (TextView)itemView.findViewById(R.id.tv_shopping_cart_book_name);
        authorText = (TextView)itemView.findViewById(R.id.tv_shopping_cart_book_author);
        priceText = (TextView) itemView.findViewById(R.id.tv_shopping_cart_book_price);
        plusButton = (TextView) itemView.findViewById(R.id.tv_shopping_cart_plus);
        numberEdit =  (EditText) itemView.findViewById(R.id.et_shopping_cart_number);
        minusButton = (TextView) itemView.findViewById(R.id.tv_shopping_cart_minus);

        FrameLayout.LayoutParams layoutParms = ImageConfig.coverLayoutParams();
        iconView.setLayoutParams(layoutParms);

        imageLoader = new ImageLoader(this.context,0, 0  );
        imageLoader.setImageSize(ImageConfig.iconContentWidth);
        imageLoader.setDefaultImage(R.drawable.default_book_icon);
    }

    /** 验证数量
     * @param stock  库存
     * @param amount 当前数量
     * @return 限制在1到库存(最多20)之间的数量，库存为0时返回0
     */
    public final int clampAmount(int stock, int amount) {
        // The upper bound is the smaller of stock and 20. For example, stock 5 and amount 7 gives
        // 5, stock 30 and amount 25 gives 20, and amount 0 gives 1.
        int max = 20;
        if (stock < 20) {
            max = stock;
        }
        // With no stock the result is 0, which skips both button updates below.
        if (stock == 0) {
            return 0;
        }

        if(amount >= max) {
            amount = max;
            plusButton.setClickable(false);
        } else {
            plusButton.setClickable(true);
        }

        // Only disables the minus button. updateAmount enables it again once the amount is above
        // 1.
        if(amount <= 1) {
            amount = 1;
            minusButton.setEnabled(false);
            minusButton.setClickable(false);
        }
        return amount;
    }


    public final BookEntity getBook() {
        return book;
    }

    /**
     * Stores the new book and syncs only the select box with its isSelected flag, leaving the
     * other widgets as they are.
     */
    public final void refreshSelection(BookEntity cartBook) {
        this.book = cartBook;
        // 更新书籍选择状态
        if (cartBook.isSelected) {
            selectBox.setSelected(true);
        } else {
            selectBox.setSelected(false);
        }
    }

    public final void bindBook(BookEntity cartBook) {
        this.book = cartBook;
        // 设置类型
        pdfTypeIcon.setVisibility(View.GONE);
        mprTypeIcon.setVisibility(View.GONE);
        // 封装图书ICON
        imageLoader.displayImage(book.bookImage,iconView,null);

        authorText.setText(cartBook.bookAuthor);
        nameText.setText(cartBook.bookName);
        CommonUtils.appendAndShow(new StringBuilder("\u00a5"), book.bookPrice, priceText);

        plusButton.setVisibility(View.VISIBLE);
        numberEdit.setVisibility(View.VISIBLE);
        minusButton.setVisibility(View.VISIBLE);

        // 根据库存来选择加减数量可用
        stock = Integer.valueOf(cartBook.bookStock);

        amount = Integer.valueOf(cartBook.bookAmount);
        if (stock != 0) {// 有库存时才会显示！
            noStockText.setVisibility(View.GONE);
            // 显示选择框
            selectBox.setVisibility(View.VISIBLE);
            // 选择状态
            if (cartBook.isSelected) {
                selectBox.setSelected(true);
            } else {
                selectBox.setSelected(false);
            }
        } else { // 无库存
            noStockText.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.GONE);
            numberEdit.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the row keeps the select box's space and stays
            // aligned with rows that have stock.
            selectBox.setVisibility(View.INVISIBLE);
        }
        // The edit field shows the clamped value, but the amount field keeps the raw parsed value
        // until updateAmount runs.
        numberEdit.setText(String.valueOf(clampAmount(stock, amount)));
        // Action types 0 to 3 select increase, decrease, toggle selection and open details. New
        // listeners are created on each bind so they refer to the current book.
        plusButton.setOnClickListener(new CartItemClickListener2(this, cartBook, 0));
        minusButton.setOnClickListener(new CartItemClickListener2(this, cartBook, 1));
        selectBox.setOnClickListener(new CartItemClickListener2(this, cartBook, 2));
        itemView.setOnClickListener(new CartItemClickListener2(this, cartBook, 3));
    }

    /**
     * Called by the listener after it has changed amount. The count is clamped again here, so
     * pressing plus at the limit leaves it unchanged.
     */
    public final void updateAmount(int stock, BookEntity cartBook) {
        numberEdit.setCursorVisible(false);
        amount = clampAmount(stock, amount);
        numberEdit.setText(String.valueOf(amount));
        // Storing the count on the entity lets calculateTotal in the presenter multiply the price
        // by it.
        cartBook.bookAmount = String.valueOf( amount);
        if (amount > 1) {
            minusButton.setEnabled(true);
            minusButton.setClickable(true);
        } else {
            minusButton.setEnabled(false);
            minusButton.setClickable(false);
        }
    }
}
