/*
 * Holds the paper-book cart state: the groups loaded from the server, the invalid books and the
 * selected-book list. It keeps the view's total price and select-all state in step with selection
 * changes. requestCartData posts the load request, and deleteCartItems and deleteSelectedItems
 * send the book ids joined by ";" to the delete endpoint, running the call on an io thread and
 * observing the result on the main thread. The selection methods set isSelected flags on groups
 * and books, then recompute the total with calculateTotal and formatPrice. Several methods cast
 * view to CartFragment, so it must be one.
 */
package app.cart;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.cart.CartService;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;
import com.lorvolin.epubreader.entity.CommonUtils;

import app.audio.StringUtils2;
import app.pay.ShopApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;
import http.ResultCallback;
import http.RetrofitClient;
import cartview.PaperCartView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 购物车P层
 */

public final class CartPresenter2 implements ApplicationListener{
    // 页码，请求购物车数据时重置为0
    private int pageNumber = 0;

    // 视图接口
    PaperCartView view;
    // 上下文
    private Context context;
    // 加载到的购物车数据
    ArrayList cartGroups;

    /**
     * The books that the deleteCartItems request sends for removal.
     */
    ArrayList invalidBooks;

    // 选中的商品项
    ArrayList selectedBooks;


    /**
     * 可选商品总数，与选中数量相等时为全选
     */
    int totalCount = 0;

    /**
     * Receives the response of requestCartData. It is created once in the constructor and reused
     * for every request.
     */
    private ResultCallback loadCallback;

    public CartPresenter2(Context context, PaperCartView view) {
        this.context = context;
        this.view = view;
        cartGroups = new ArrayList<>();
        invalidBooks = new ArrayList<>();
        selectedBooks = new ArrayList<>();
        // 初始化选中项
        selectedBooks = new ArrayList<>();
        this.loadCallback = new CartLoadCallback(this, 2);
    }


    /**
     * 计算选中商品的总价
     */
    private static float calculateTotal(ArrayList selectedList) {
        // Books with stock "0" or an empty price add nothing. An empty amount or "0" counts as a
        // quantity of 1, so a book with price "12.30" and amount "2" adds 24.6.
        if (selectedList.size() == 0) {
            return 0.0f;
        }
        float tempTotal = 0.0f;

        for (Object object : selectedList) {
            BookEntity bookEntity = (BookEntity) object;

            if (bookEntity.bookStock.equals("0")) {
                continue;
            }

            String b2 = bookEntity.bookPrice;
            if (TextUtils.isEmpty(b2)) {
                continue;
            }

            // 加入购物车时不传number 则默认为1
            int number;
            if (StringUtils2.isEmpty(bookEntity.bookAmount)
                    || bookEntity.bookAmount.equals("0")) {
                number = 1;
            } else {
                number = Integer.valueOf(bookEntity.bookAmount);
            }
            tempTotal += Float.valueOf(b2) * number;
            // The running sum is rounded to two decimals after each book. Locale.ROOT keeps '.' as
            // the decimal separator so that new Float can parse the text back.
            NumberFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            Float allPrice = new Float(format.format(tempTotal).toString());
            tempTotal = allPrice;
        }
        return tempTotal;
    }

    /**
     * String.valueOf on a float always has a decimal point. A text of three characters or fewer
     * gets a trailing zero, so 3.5 becomes "3.50", while 12.5 stays "12.5".
     */
    private static String formatPrice(float allPrice) {
        String text = String.valueOf(allPrice);
        if (!TextUtils.isEmpty(text) && !"0".equals(text) && text.length() <= 3) {
            text = text + "0";
        }
        return text;
    }

    /**
     * 删除失效的书籍
     */
    public final void deleteCartItems() {
        // 封装参数
        try {
            // 封装参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppPrefs.getSingleton().getUserId());
            jsonObject.put("p_version", "1");
            // The ids are joined with ";" and the last separator is dropped, so ids 11 and 12
            // become "11;12". An empty list sends "".
            StringBuffer stringBuffer = new StringBuffer();
            for (BookEntity b : (ArrayList<BookEntity>) invalidBooks) {
                stringBuffer.append(b.bookId);
                stringBuffer.append(";");
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            jsonObject.put("goods_ids", stringBuffer.toString());
            RequestBody requestBody =
                    RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
            RetrofitClient.getInstance().getRetrofit().create(CartService.class).deletePaperBook(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CartLoadObserver(CartPresenter2.this));
        } catch (Exception e) {
            // A JSON or request-building failure is only printed; no request is sent and the view
            // is not told.
            e.printStackTrace();
        }
    }

    /**
     * 删除选中的书籍
     */
    public final void deleteSelectedItems() {
        // 封装参数
        try {
            // 封装参数
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppPrefs.getSingleton().getUserId());
            jsonObject.put("p_version", "1");
            StringBuffer stringBuffer = new StringBuffer();
            for (BookEntity b : (ArrayList<BookEntity>) selectedBooks) {
                stringBuffer.append(b.bookId);
                stringBuffer.append(";");
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            jsonObject.put("goods_ids", stringBuffer.toString());
            RequestBody requestBody =
                    RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
            // Unlike deleteCartItems, the result goes to DeleteResultObserver rather than
            // CartLoadObserver.
            RetrofitClient.getInstance().getRetrofit().create(CartService.class).deletePaperBook(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DeleteResultObserver(CartPresenter2.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showDeleteDialog() {
        CartFragment fragment = (CartFragment) view;
        fragment.showDeleteConfirm(true);
    }

    /**
     * Each selected book is removed from the first group that contains it, and a group left empty
     * is removed too. The break after the removal means the index shift from cartGroups.remove(i)
     * is never stepped over.
     */
    public final void removeSelectedFromCart() {
        Iterator<BookEntity> iterator = 
                selectedBooks.iterator();
        while (iterator.hasNext()) {
            BookEntity selected = iterator.next();
            for (int i = 0; i < cartGroups.size(); i++) {
                 PaperCartEntity group = (PaperCartEntity) cartGroups.get(i);
                if (group.bookList.contains(selected)) {
                    group.bookList.remove(selected);
                    if (group.bookList.size() == 0) {
                         cartGroups.remove(i);
                    }
                    break;
                }
            }
        }
        // The broadcast tells other screens listening for "action_refresh_mine" to refresh. The
        // selection is then cleared and the fragment reloads the list from the updated groups.
        context.sendBroadcast(new Intent("action_refresh_mine"));
        // 选中的款清空 ！
        selectedBooks.clear();
        CartFragment fragment = (CartFragment) view;
        fragment.loadCart();
    }

    public final ArrayList getInvalidBooks() {
        return invalidBooks;
    }

    protected final int getPageNumber() {
        return pageNumber;
    }

    public final ArrayList getCartGroups() {
        return cartGroups;
    }

    public final ArrayList getSelectedBooks() {
        return selectedBooks;
    }

    public final void requestCartData() {
        // reset the page number(make sure it is 0)
        pageNumber = 0;
        JSONObject params = new JSONObject();
        try {
            params.put("p_version","1");
            params.put("user_id", AppPrefs.getInstance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopApi.getInstance();
        HttpClient2.post(true, false,
                CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.pending.pbook.order"),
                params.toString(), loadCallback);
    }

    /**
     * The selected list is rebuilt from scratch. Selecting all skips books with stock "0", but
     * their groups are still marked selected.
     */
    public final void selectAll(boolean isSelectAll) {
        selectedBooks.clear();
        if (isSelectAll) {
            for (PaperCartEntity a : (ArrayList<PaperCartEntity>) cartGroups) {
                a.isSelected = true;
                for (BookEntity b : a.bookList) {
                    // 无库存的商品说明已经是不可删除 因此不需要处理
                    if (!b.bookStock.equals("0")) {
                        b.isSelected = true;
                        selectedBooks.add(b);
                    }
                }
            }
        } else {
            for (PaperCartEntity a : (ArrayList<PaperCartEntity>) cartGroups) {
                a.isSelected = false;
                for (BookEntity b : a.bookList) {
                    b.isSelected = false;
                }
            }
        }
        CartFragment fragment = (CartFragment) view;
        fragment.loadCart();

        // The total is computed after the reload, from the list just rebuilt. It is 0 when
        // everything has been deselected.
        float totalPrice = calculateTotal(selectedBooks);
        ((CartFragment) view).setTotalPrice(formatPrice(totalPrice));
    }

    /**
     * Clears every selection flag and the selected list and reloads the list, but does not update
     * the total price or the select-all state.
     */
    public final void clearSelection() {
        selectedBooks.clear();
        for (int i = 0; i < cartGroups.size(); i++) {
             PaperCartEntity group = (PaperCartEntity) cartGroups.get(i);
            group.isSelected = false;
            Iterator<BookEntity> iterator = group.bookList.iterator();
            while (iterator.hasNext()) {
                BookEntity cartBook = iterator.next();
                cartBook.isSelected = false;
            }
        }
        CartFragment fragment = (CartFragment) view;
        fragment.loadCart();
    }

    /**
     * pos indexes cartGroups directly, so an out-of-range position throws. Every book in the group
     * is added, including ones with stock "0", but calculateTotal skips those when summing.
     */
    public final void selectGroup(int pos, boolean isSelectGroup) {
        if (isSelectGroup) {
             PaperCartEntity group = (PaperCartEntity) cartGroups.get(pos);
            group.isSelected = true;
            Iterator<BookEntity> iterator = group.bookList.iterator();
            while (iterator.hasNext()) {
                BookEntity cartBook =iterator.next();
                cartBook.isSelected = true;
                if (!selectedBooks.contains(cartBook)) {
                    selectedBooks.add(cartBook);
                }
            }
        } else {
             PaperCartEntity group = (PaperCartEntity) cartGroups.get(pos);
            group.isSelected = false;
            Iterator<BookEntity> iterator = group.bookList.iterator();
            while (iterator.hasNext()) {
                BookEntity cartBook =iterator.next();
                cartBook.isSelected = false;
                if (selectedBooks.contains(cartBook)) {
                    selectedBooks.remove(cartBook);
                }
            }
        }
        float totalPrice = calculateTotal(selectedBooks);
        CartFragment fragment = (CartFragment) view;
        fragment.setTotalPrice(formatPrice(totalPrice));
        // Select-all is shown only when totalCount equals the number of selected books.
        if (totalCount == selectedBooks.size()) {
            ((CartFragment) view).setSelectAllState(true);
        } else {
            ((CartFragment) view).setSelectAllState(false);
        }
    }

    /**
     * Callers set book.isSelected before calling this, and the check that the whole group is
     * selected depends on that flag. Entries are matched by bookId here, but the group lookup
     * below uses equals.
     */
    public final void selectBook(BookEntity book, boolean isSelected) {
        if (isSelected) {
            boolean isNewCartBook = true;
            for (int i = 0; i < selectedBooks.size(); i++) {
                BookEntity cartBook =
                        (BookEntity) selectedBooks.get(i);
                // 检查是否已经存在 避免重复
                if (cartBook.bookId.equals(book.bookId)) {
                    // 已经存在改变其value为当前值，起到同步数量的作用
                    ((BookEntity) selectedBooks.get(i)).bookAmount = book.bookAmount;
                    isNewCartBook = false;
                    break;
                }
            }
            if (isNewCartBook) {
                selectedBooks.add(book);
                // 如果组内全部选中则所在组也会变成选中状态
                int groupId = -1;
                // The break only leaves the inner loop, so groupId ends as the last group that
                // contains the book.
                for (int i = 0; i < cartGroups.size(); i++) {
                    Iterator<BookEntity> inIter =
                            ((PaperCartEntity) cartGroups.get(i)).bookList.iterator();
                    while (inIter.hasNext()) {
                        BookEntity cartBook = inIter.next();
                        if (cartBook.equals(book)) {
                            groupId = i;
                            break;
                        }
                    }
                }
                if (groupId >= 0) {
                     PaperCartEntity group = (PaperCartEntity) cartGroups.get(groupId);
                    boolean isAllChecked = true;
                    for (BookEntity b : group.bookList) {
                        // 如果有本未选中则说明没有全部选中
                        if (!b.isSelected) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    // The group is marked and redrawn only when every book in it is selected,
                    // including the one just added.
                    if (isAllChecked) {
                        group.isSelected = true;
                        CartFragment fragment = (CartFragment) view;
                        fragment.refreshItemAt(groupId);
                    }
                }
            }
        } else {
            // After removing by index the counter steps back, so the element that moves into slot i
            // is checked too.
            for (int i = 0; i < selectedBooks.size(); i++) {
                BookEntity cartBook =
                        (BookEntity) selectedBooks.get(i);
                // 移除已选中的同一本书
                if (cartBook.bookId.equals(book.bookId)) {
                    // The step back after each removal means that every entry with the same bookId
                    // is removed, including adjacent ones.
                    selectedBooks.remove(i);
                    i--;
                }
            }
            int groupId = -1;
            for (int i = 0; i < cartGroups.size(); i++) {
                Iterator<BookEntity> inIter =
                        ((PaperCartEntity) cartGroups.get(i)).bookList.iterator();
                while (inIter.hasNext()) {
                    BookEntity cartBook = inIter.next();
                    if (cartBook.equals(book)) {
                        groupId = i;
                        break;
                    }
                }
            }
            if (groupId >= 0) {
                 PaperCartEntity group = (PaperCartEntity) cartGroups.get(groupId);
                // Only a group that is currently selected can lose its mark, and only once one of
                // its books is no longer selected.
                if (group.isSelected) {
                    boolean isAllChecked = true;
                    for (BookEntity b : group.bookList) {
                        // 如果有本未选中则说明没有全部选中
                        if (!b.isSelected) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    if (!isAllChecked) {
                        group.isSelected = false;
                        CartFragment fragment = (CartFragment) view;
                        fragment.refreshItemAt(groupId);
                    }
                }
            }
        }
        // Both branches end here, so the total and the select-all state are refreshed after every
        // change, including pure amount syncs.
        float totalPrice = calculateTotal(selectedBooks);
        CartFragment fragment = (CartFragment) view;
        fragment.setTotalPrice(formatPrice(totalPrice));
        if (totalCount == selectedBooks.size()) {
            ((CartFragment) view).setSelectAllState(true);
        } else {
            ((CartFragment) view).setSelectAllState(false);
        }
    }
}
