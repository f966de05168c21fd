/*
 * Receives the result of a cart load request and routes it to one of two presenters by mode. Mode
 * 0 serves the ebook cart presenter, and any other mode serves the paper cart presenter. On
 * success each branch parses the "status" array from the JSON reply into entities, sorts them into
 * live and removed or invalid items, and then asks the view to redraw. On cancel or failure each
 * branch schedules the refresh-complete callback and shows the empty view when the presenter holds
 * nothing. The owner is stored as ApplicationListener and cast per mode, so the mode must match
 * the presenter type passed in.
 */
package app.cart;

import android.text.TextUtils;
import android.view.View;

import app.audio.StringUtils2;
import app.pay.ShopApi;

import cartview.PaperCartView;
import cartview.ShoppingCartView;

import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;

import http.HttpClient2;
import http.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CartLoadCallback implements ResultCallback {
  final ApplicationListener owner;

  public final int mode;

  public CartLoadCallback(ApplicationListener owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void onCancel() {
     int mode = this.mode;
     ApplicationListener owner = this.owner;
     switch(mode) {
     case 0:
        ((ShoppingCartFragment) ((CartPresenter) owner).view).refreshLater();
        ShoppingCartView cartView = ((CartPresenter) owner).view;
        int bookCount = ((CartPresenter) owner).allBooks.size();
        ((ShoppingCartFragment) cartView).showEmptyView(bookCount);
        return;
     default:
        ((CartFragment) ((CartPresenter2) owner).view).scheduleRefresh();
        PaperCartView paperView = ((CartPresenter2) owner).view;
        int groupCount = ((CartPresenter2) owner).cartGroups.size();
        ((CartFragment) paperView).setEmptyState(groupCount);
     }
  }

  @Override
  public final void onFail(String message) {
     int mode = this.mode;
     ApplicationListener owner = this.owner;
     switch(mode) {
     case 0:
        ((ShoppingCartFragment) ((CartPresenter) owner).view).refreshLater();
        ShoppingCartView cartView = ((CartPresenter) owner).view;
        int bookCount = ((CartPresenter) owner).allBooks.size();
        ((ShoppingCartFragment) cartView).showEmptyView(bookCount);
        return;
     default:
        ((CartFragment) ((CartPresenter2) owner).view).scheduleRefresh();
        PaperCartView paperView = ((CartPresenter2) owner).view;
        int groupCount = ((CartPresenter2) owner).cartGroups.size();
        ((CartFragment) paperView).setEmptyState(groupCount);
     }
  }

  @Override
  public final void onSuccess(String response) {
    int mode = this.mode;
    ApplicationListener owner = this.owner;
    switch (mode) {
      case 0: {
        // EBook cart loading
        if (HttpClient2.isSuccess(response)) {
          ((ShoppingCartFragment) ((CartPresenter) owner).view).refreshLater();
          ShopApi shopApi = ShopApi.getInstance();
          shopApi.getClass();
          List<OrderEntity> parsedList = null;
          if (!TextUtils.isEmpty(response)) {
            parsedList = new ArrayList<OrderEntity>();
            try {
              JSONObject root = new JSONObject(response);
              JSONArray statusArray = root.optJSONArray("status");
              if (statusArray != null) {
                // getJSONObject throws on a non-object entry. The catch below then ends the loop
                // and keeps the entries already added.
                for (int i = 0; i < statusArray.length(); i++) {
                  OrderEntity entity = new OrderEntity();
                  JSONObject statusObj = statusArray.getJSONObject(i);
                  if (statusObj != null) {
                    // optString returns "" for a missing key, so an entry without takeoff_flag
                    // gets "" and is sorted into the removed list below.
                    entity.rechargeId = statusObj.optString("id");
                    entity.bookId = statusObj.optString("goods_id");
                    entity.contentId = statusObj.optString("content_id");
                    entity.bookName = statusObj.optString("book_name");
                    entity.bookAuthor = statusObj.optString("book_auth");
                    entity.bookPrice = statusObj.optString("book_price");
                    entity.bookType = statusObj.optString("book_type");
                    entity.takeOffFlag = statusObj.optString("takeoff_flag");
                    entity.trialFlag = statusObj.optString("trial_flag");
                    entity.offGoodReadable = statusObj.optString("off_goods_readable");
                    entity.bookImage = statusObj.optString("book_url");
                    entity.bookDes = statusObj.optString("book_desc");
                    entity.bookProductTime = statusObj.optString("time");
                  }
                  parsedList.add(entity);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          CartPresenter presenter = (CartPresenter) owner;
          int pageIndex = presenter.getPageIndex();
          // Only an empty first page counts as an empty cart. An empty later page still takes the
          // else branch and redraws.
          if (pageIndex == 0 && ((ArrayList<?>)parsedList).size() == 0) {
            ((ShoppingCartFragment) presenter.view).showEmptyView(0);
            ((ShoppingCartFragment) presenter.view).setSettlementVisible(View.GONE);
          } else {
            ((ShoppingCartFragment) presenter.view).showEmptyView(View.GONE);
            ((ShoppingCartFragment) presenter.view).setSettlementVisible(View.VISIBLE);
            // The selection is reset on every successful load. allBooks is reset only for page 0,
            // so page 0 replaces the list and later pages append to it.
            presenter.selectedOrders.clear();
            if (presenter.getPageIndex() == 0) {
              presenter.allBooks.clear();
            }
            // takeoff flag "0" keeps a book in the cart, anything else moves it to the removed list
            Iterator<OrderEntity> iter = ((ArrayList<OrderEntity>) parsedList).iterator();
            while (iter.hasNext()) {
              OrderEntity order = iter.next();
              if (order.takeOffFlag.equals("0")) {
                presenter.allBooks.add(order);
              } else {
                presenter.removedOrders.add(order);
              }
            }
            ((ShoppingCartFragment) presenter.view).updateList();
          }
        }
        break;
      }
      default: {
        // Paper cart loading
        if (HttpClient2.isSuccess(response)) {
          ((CartFragment) ((CartPresenter2) owner).view).scheduleRefresh();
          ShopApi shopApi = ShopApi.getInstance();
          shopApi.getClass();
          // This list is always created, so the count check below works even for an empty
          // response.
          ArrayList<PaperCartEntity> parsedList = new ArrayList<PaperCartEntity>();
          if (!StringUtils2.isEmpty(response)) {
            try {
              JSONObject root = new JSONObject(response);
              JSONArray statusArray = root.optJSONArray("status");
              if (statusArray != null) {
                for (int i = 0; i < statusArray.length(); i++) {
                  // optJSONObject returns null for a non-object entry, so that shop is skipped
                  // without stopping the loop.
                  JSONObject statusObj = statusArray.optJSONObject(i);
                  if (statusObj != null) {
                    PaperCartEntity paperCart = new PaperCartEntity();
                    paperCart.publisherId = statusObj.optString("shop_id");
                    paperCart.publisherName = statusObj.optString("shop_name");
                    paperCart.publisherLogo = statusObj.optString("shop_logo");
                    JSONArray goodsArray = statusObj.optJSONArray("goods_list");
                    if (goodsArray != null) {
                      for (int j = 0; j < goodsArray.length(); j++) {
                        // A book is added to the group even when its JSON entry is not an object,
                        // and its fields then keep their defaults.
                        BookEntity book = new BookEntity();
                        JSONObject goodsObj = goodsArray.optJSONObject(j);
                        if (goodsObj != null) {
                          book.bookId = goodsObj.optString("goods_id");
                          book.bookName = goodsObj.optString("book_name");
                          book.bookType = goodsObj.optString("book_type");
                          book.bookImage = goodsObj.optString("book_cover_path");
                          book.bookPrice = goodsObj.optString("book_price");
                          book.bookAmount = goodsObj.optString("amount");
                          book.bookStock = goodsObj.optString("stock");
                          // The paper cart takes its sale flag from goods_in_sale_status. Below,
                          // "0" here marks a book invalid, the opposite of the ebook branch.
                          book.takeOffFlag = goodsObj.optString("goods_in_sale_status");
                        }
                        paperCart.bookList.add(book);
                      }
                    }
                    parsedList.add(paperCart);
                  }
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          CartPresenter2 presenter = (CartPresenter2) owner;
          int pageNum = presenter.getPageNumber();
          // As in the ebook branch, only an empty first page shows the empty state.
          if (pageNum == 0 && parsedList.size() == 0) {
            ((CartFragment) presenter.view).setEmptyState(0);
            ((CartFragment) presenter.view).setBottomBarVisible(View.GONE);
          } else {
            ((CartFragment) presenter.view).setEmptyState(View.GONE);
            ((CartFragment) presenter.view).setBottomBarVisible(View.VISIBLE);
            presenter.selectedBooks.clear();
            ArrayList<BookEntity> invalidBooks = new ArrayList<BookEntity>();
            ArrayList<PaperCartEntity> emptyGroups = new ArrayList<PaperCartEntity>();
            Iterator<PaperCartEntity> iter = parsedList.iterator();
            while (iter.hasNext()) {
              PaperCartEntity group = iter.next();
              // One scratch list is reused for every group, so it is cleared at the start of each
              // group.
              invalidBooks.clear();
              Iterator<BookEntity> bookIter = group.bookList.iterator();
              while (bookIter.hasNext()) {
                BookEntity book = bookIter.next();
                // For example, a group with books flagged "0" and "1" sends the first book to the
                // presenter's invalid list and adds 1 to totalCount for the second.
                if (book.takeOffFlag.equals("0")) {
                  presenter.invalidBooks.add(book);
                  invalidBooks.add(book);
                } else {
                  presenter.totalCount++;
                }
              }
              if (invalidBooks.size() > 0) {
                group.bookList.removeAll(invalidBooks);
              }
              // A group whose books were all invalid is dropped. For instance, a shop with two "0"
              // books contributes both books to the invalid list and no group.
              if (group.bookList.size() == 0) {
                emptyGroups.add(group);
              }
            }
            if (emptyGroups.size() > 0) {
              parsedList.removeAll(emptyGroups);
            }
            // This method appends to cartGroups and increments totalCount without resetting
            // either.
            presenter.cartGroups.addAll(parsedList);
            ((CartFragment) presenter.view).loadCart();
          }
        }
        break;
      }
    }
  }
}
