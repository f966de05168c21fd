/*
 * Dismisses a LoadingDialog when run; HttpRequestThread posts it to the application Handler, and
 * kind is stored but every value takes the same branch.
 */
package http;

import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog;

final class DialogDismissRunnable implements Runnable
{
    public final int kind;

    final LoadingDialog dialog;

    public DialogDismissRunnable(LoadingDialog dialog, int kind)
    {
        this.kind = kind;
        this.dialog = dialog;
    }

    public final void run()
    {
        switch (kind) {
            default:
                dialog.dismiss();
                return;
        }
    }
}
