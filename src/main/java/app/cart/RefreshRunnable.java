/*
 * Posted with a delay to end the pull-to-refresh state of the ebook cart list.
 */
package app.cart;

import com.lorvolin.mprepubreader.application.BaseFragment;

final class RefreshRunnable implements Runnable {
  final BaseFragment fragment;

  public final int mode;

  public RefreshRunnable(BaseFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // Only mode 0 acts. Any other mode makes this a no-op.
    if (this.mode == 0)
      ((ShoppingCartFragment) this.fragment).listView.onRefreshComplete();
  }
}
