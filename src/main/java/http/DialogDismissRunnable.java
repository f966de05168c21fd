package http;

import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog;

final class DialogDismissRunnable implements Runnable
{
    public final int kind;

    final LoadingDialog dialog;

    public DialogDismissRunnable(LoadingDialog dialog2, int i)
    {
        kind = i;
        dialog = dialog2;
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
