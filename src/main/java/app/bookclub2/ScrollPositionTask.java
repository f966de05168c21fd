/*
 * Runs deferred list work for the book club screen, with mode choosing the branch and target cast
 * to match it. Modes 0 to 2 take a BookClubHandler and scroll the selected row so that it ends
 * above the reply input. They get the row view from the adapter, measure some of its children with
 * no constraints, and give the list a top offset. That offset is visibleHeight minus the
 * activity's inputHeight, minus those heights and a dp margin. Any other mode takes the fragment
 * itself and ends the pull-to-refresh animation.
 */
package app.bookclub2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import viewutil.DisplayUtils;

final class ScrollPositionTask implements Runnable
{
    public final int mode;
    /**
     * A target of the wrong type for the mode causes a ClassCastException in run.
     */
    final Object target;

    public ScrollPositionTask (Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                BookClubHandler handler = (BookClubHandler) target;
                // Clamps a selection past the end back to the last item. A value exactly equal to
                // the count is clamped as well.
                if (handler.fragment.listAdapter.getCount() <= handler.fragment.selectedPosition) {
                    handler.fragment.selectedPosition = handler.fragment.listAdapter.getCount() - 1;
                }

                if (handler.fragment.listAdapter.getCount() != 0)
                {
                    // The view returned for a null convertView and null parent is only measured
                    // and is never added to the list.
                    ViewGroup viewGroup = (ViewGroup) handler.fragment.listAdapter.getView(handler.fragment.selectedPosition, null, null);
                    ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                    viewGroup2.getChildCount();
                    View childAt = viewGroup2.getChildAt(0);
                    // measure(0, 0) passes UNSPECIFIED for both dimensions, so the result is the
                    // child's natural height, not one bounded by the list's width.
                    childAt.measure(0, 0);
                    int measuredHeight = childAt.getMeasuredHeight();
                    // Targets list position selectedPosition + 1. For example, visibleHeight 1200,
                    // inputHeight 300, a child of 150 and 42 dp as 126 px at density 3 give a top
                    // offset of 1200 - 300 - 276 = 624.
                    handler.fragment.listView.getRefreshableView().setSelectionFromTop(handler.fragment.selectedPosition + 1, (handler.fragment.visibleHeight - ((com.lorvolin.mprepubreader.activity.MainActivity) handler.fragment.getContext()).inputHeight) - (measuredHeight + DisplayUtils.dip2px(handler.fragment.getContext(), 42.0f)));
                }

                return;

            }
            case 1:
            {
                BookClubHandler handler = (BookClubHandler) target;
                ViewGroup viewGroup = (ViewGroup) handler.fragment.listAdapter.getView(handler.fragment.selectedPosition, null, null);
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                View childAt = viewGroup2.getChildAt(0);
                childAt.measure(0, 0);
                int measuredHeight = childAt.getMeasuredHeight();
                View childAt2 = viewGroup2.getChildAt(1);
                childAt2.measure(0, 0);
                int measuredHeight2 = childAt2.getMeasuredHeight();
                // The row is fetched from the adapter a second time to read the third child of the
                // row's first child.
                ViewGroup viewGroup3 = (ViewGroup) ((ViewGroup) ((ViewGroup) handler.fragment.listAdapter.getView(handler.fragment.selectedPosition, null, null)).getChildAt(0))
                        .getChildAt(2);
                View childAt3 = viewGroup3.getChildAt(0);
                childAt3.measure(0, 0);
                int measuredHeight3 = childAt3.getMeasuredHeight();
                // Mode 1 counts the second child twice, plus the first child and the third child's
                // first child, with an 85 dp margin. For example, heights of 100, 40 and 60 at
                // density 2 give 80 + 160 + 170 = 410 subtracted.
                handler.fragment.listView.getRefreshableView().setSelectionFromTop(handler.fragment.selectedPosition + 1, (handler.fragment.visibleHeight - ((com.lorvolin.mprepubreader.activity.MainActivity) handler.fragment.getActivity()).inputHeight) - (((measuredHeight2 * 2) + (measuredHeight + measuredHeight3)) + DisplayUtils.dip2px(handler.fragment.getActivity(), 85.0f)));

                return;
            }
            case 2:
            {
                BookClubHandler handler = (BookClubHandler) target;

                ViewGroup viewGroup = (ViewGroup) handler.fragment.listAdapter.getView(handler.fragment.selectedPosition, null, null);
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                View childAt = viewGroup2.getChildAt(0);
                childAt.measure(0, 0);
                int measuredHeight = childAt.getMeasuredHeight();
                View childAt2 = viewGroup2.getChildAt(1);
                childAt2.measure(0, 0);
                int measuredHeight2 = childAt2.getMeasuredHeight();
                ViewGroup viewGroup3 = (ViewGroup) ((ViewGroup) handler.fragment.listAdapter.getView(handler.fragment.selectedPosition, null, null))
                        .getChildAt(0);
                ViewGroup viewGroup4 = (ViewGroup) viewGroup3.getChildAt(2);
                View childAt3 = viewGroup4.getChildAt(0);
                childAt3.measure(0, 0);
                int measuredHeight3 = childAt3.getMeasuredHeight();
                View childAt4 = viewGroup3.getChildAt(2);
                View childAt5 = ((ViewGroup) childAt4).getChildAt(1);
                childAt5.measure(0, 0);
                int measuredHeight4 = childAt5.getMeasuredHeight();
                // Mode 2 adds the first and second children once each, plus the first two children
                // of the third child. It then subtracts the same 85 dp margin as mode 1, as a
                // separate step.
                handler.fragment.listView.getRefreshableView().setSelectionFromTop(handler.fragment.selectedPosition + 1, (handler.fragment.visibleHeight - ((com.lorvolin.mprepubreader.activity.MainActivity) handler.fragment.getActivity()).inputHeight) - ((measuredHeight4 + (measuredHeight + measuredHeight3)) + measuredHeight2) - DisplayUtils.dip2px(handler.fragment.getActivity(), 85.0f));

                return;
            }
            default:
            {
                BookClubFragment fragment = (BookClubFragment) this.target;

                // listView is null after onDestroyView, so a task posted before the view was
                // destroyed does nothing.
                if (fragment.listView != null) {
                    fragment.listView.onRefreshComplete();
                }
                return;
            }
        }
    }
}
