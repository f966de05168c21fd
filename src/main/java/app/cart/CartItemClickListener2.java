package app.cart;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;

/**
 * actionType picks what happens on click: 0 adds one copy, 1 removes one copy, 2 toggles
 * selection, and any other value opens the book detail page.
 */
final class CartItemClickListener2 implements View.OnClickListener {

    public final int actionType;

    public CartItemClickListener2(CartItemHolder2 viewHolder, BookEntity cartBook, int actionType) {
        this.actionType = actionType;
        this.holder = viewHolder;
        this.book =cartBook;
    }

     final CartItemHolder2 holder;
     final BookEntity book;

    @Override
    public final void onClick(View v) {
        int type = this.actionType;
        BookEntity cartBook = this.book;
        CartItemHolder2 viewHolder = this.holder;
        // 0: 数量加一, 1: 数量减一, 2: 切换选中, 其他: 打开图书详情
        switch (type) {
            case 0:
                // The current count is read from the edit field, so a value typed there is used;
                // empty text keeps the current count; other text that is not a number throws
                // NumberFormatException.
                viewHolder.amount = readAmount(viewHolder);
                viewHolder.amount++;
                viewHolder.updateAmount( viewHolder.stock,  cartBook);
                // Re-selecting an already selected book copies the new amount into the selection
                // so the total can follow. The decrease path does the same.
                if (cartBook.isSelected) {
                    viewHolder.presenter.selectBook(cartBook, true);
                }
                break;
            case 1:
                viewHolder.amount = readAmount(viewHolder);
                viewHolder.amount--;
                viewHolder.updateAmount( viewHolder.stock, cartBook);
                if (cartBook.isSelected) {
                    viewHolder.presenter.selectBook(cartBook, true);
                }
                break;
            case 2:
                // The entity flag and the checkbox are updated before the presenter is told,
                // because the group check inside selectBook reads isSelected.
                if (cartBook.isSelected) {
                    cartBook.isSelected = false;
                    viewHolder.selectBox.setSelected(false);
                    viewHolder.presenter.selectBook(cartBook,false);
                } else {
                    cartBook.isSelected = true;
                    viewHolder.selectBox.setSelected(true);
                    viewHolder.presenter.selectBook(cartBook, true);
                }
                break;
            default:
                // 跳转到图书详情
                Intent intent = new Intent(viewHolder.context, BookDetailForWebView.class);
                // These fields are set before the entity is put into the intent, so the detail
                // screen receives them.
                cartBook.isPagerBook=true;
                cartBook.bookType = "paper";
                intent.putExtra("book_entity", cartBook);
                viewHolder.context.startActivity(intent);
                break;
        }
    }

    private static int readAmount(CartItemHolder2 viewHolder) {
        String text = viewHolder.numberEdit.getText().toString();
        return text.isEmpty() ? viewHolder.amount : Integer.valueOf(text);
    }
}
