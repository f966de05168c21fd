/*
 * Detects changes in the window's visible height, such as the soft keyboard opening, and asks the
 * fragment's handler to scroll the selected row into view. The first layout sets the baseline
 * height. After that, any different height sends one message with what 3 and sets measurePending
 * until the height matches the baseline again.
 */
package app.bookclub2;

import android.graphics.Rect;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.Window;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final BookClubFragment fragment;
    final Window window;

    KeyboardLayoutListener(BookClubFragment bookClubFragment, Window window) {
        this.fragment = bookClubFragment;
        this.window = window;
    }

    @Override
    public final void onGlobalLayout()
    {
        Rect rect = new Rect();
        this.window.getDecorView().getWindowVisibleDisplayFrame(rect);
        if (fragment.layoutPending) {
            fragment.lastVisibleHeight = rect.bottom - rect.top;
            fragment.layoutPending = false;
        }
        if (rect.bottom - rect.top != fragment.lastVisibleHeight) {
            if (!fragment.measurePending) {
                int i = fragment.selectedPosition;
                fragment.heightSum = 0;
                // Walks back from the selected row, adding cached heights until their sum exceeds
                // the visible height. For example, with a 1000 px frame, 400 px rows and position
                // 3, the sums are 400, 800 and then 1200, so the message is sent at i=1. Position
                // 0 sends at once. If the sum never exceeds the height, no message is sent and
                // measurePending stays false, so the next layout tries again.
                while (i >= 0) {
                    int h = fragment.heightSum;
                    fragment.heightSum = h + fragment.listAdapter.getCachedHeight(i);
                    if (fragment.selectedPosition == 0) {
                        fragment.visibleHeight = rect.bottom - rect.top;
                        Message message = fragment.handler.obtainMessage();
                        message.what = 3;
                        fragment.handler.sendMessage(message);
                        fragment.measurePending = true;
                        return;
                    } else if (fragment.heightSum > rect.bottom - rect.top) {
                        fragment.visibleHeight = rect.bottom - rect.top;
                        Message message = fragment.handler.obtainMessage();
                        message.what = 3;
                        fragment.handler.sendMessage(message);
                        fragment.measurePending = true;
                        return;
                    } else {
                        i--;
                    }
                }
                return;
            }
        } else {
            fragment.measurePending = false;
        }
    }
}
