/*
 * Handles a click on a cart row by branching on a mode fixed at construction. Mode 0 opens the
 * detail screen for an ebook row. Mode 1 asks the presenter to show its delete dialog. Any other
 * mode opens the store screen of a paper-cart publisher. The holder and entity are held as Object
 * and cast per mode, so each mode must be paired with its matching holder and entity types or the
 * cast throws ClassCastException.
 */
package app.cart;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

final class CartActionClickListener implements View.OnClickListener {
   final Object holder;
   final Object entity;
   public final int mode;

   public CartActionClickListener(int mode, Object holder, Object entity) {
      this.mode = mode;
      this.holder = holder;
      this.entity = entity;
   }

   @Override
   public final void onClick(View view) {
      int mode = this.mode;
      Object entity = this.entity;
      Object holder = this.holder;
      Intent intent;
      switch(mode) {
      case 0:
         // The row holder reaches its adapter's context through its owner field, and that context
         // both builds and starts the intent.
         intent = new Intent(((CartItemHolder)holder).owner.context, BookDetailForWebView.class);
         intent.putExtra("book_entity", (OrderEntity)entity);
         ((CartItemHolder)holder).owner.context.startActivity(intent);
         return;
      case 1:
         ((InvalidViewHolder)holder).adapter.presenter.showDeleteDialog();
         return;
      default:
         // The default branch covers every mode other than 0 and 1. It copies the publisher id,
         // name and logo from the cart group into a fresh CPEntity, which reaches the store screen
         // under the "cp" extra.
         PublisherViewHolder publisherHolder = (PublisherViewHolder)holder;
         intent = new Intent(publisherHolder.adapter.context, PublishStoreActivity.class);
         CPEntity cpEntity = new CPEntity();
         PaperCartEntity paperCart = (PaperCartEntity)entity;
         cpEntity.ownerId = paperCart.publisherId;
         cpEntity.ownerName = paperCart.publisherName;
         cpEntity.ownerImage = paperCart.publisherLogo;
         intent.putExtra("cp", cpEntity);
         publisherHolder.adapter.context.startActivity(intent);
      }
   }
}
