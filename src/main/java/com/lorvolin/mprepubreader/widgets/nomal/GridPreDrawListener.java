/*
 * One-shot pre-draw hook that starts the grid's reorder animation once the new layout is about to
 * draw.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.ViewTreeObserver;

final class GridPreDrawListener
  implements ViewTreeObserver.OnPreDrawListener
{
  final ViewTreeObserver observer;
  final BookShelfBaseGridView gridView;

  GridPreDrawListener(BookShelfBaseGridView book_shelf_base_grid_view, ViewTreeObserver view_tree_observer)
  {
    this.gridView = book_shelf_base_grid_view;
    this.observer = view_tree_observer;
  }

  public final boolean onPreDraw()
  {
    // Removing itself first makes it fire for a single frame only.
    this.observer.removeOnPreDrawListener(this);
    // Animates from the item after scrollPosition up to targetPosition, then stores targetPosition
    // so the next reorder starts from there; returning true lets the frame draw.
    BookShelfBaseGridView.animateReorder(gridView, gridView.scrollPosition + 1, gridView.targetPosition);
    gridView.scrollPosition = gridView.targetPosition;
    return true;
  }
}
