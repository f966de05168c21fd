/*
 * Delivers a finished HttpRequestThread's result to its listener: kind 0 calls onSuccess, and any
 * other kind calls onFail.
 */
package http;

final class ResultDispatchRunnable implements Runnable
{
    public final int kind;

    final HttpRequestThread owner;

    public ResultDispatchRunnable(HttpRequestThread owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    public final void run()
    {
        switch (kind) {
        default:
            // A listener cleared by cancelRequest is skipped here.
            if (owner.listener != null)
                owner.listener.onFail(owner.result);
            return;

        case 0:
            if (owner.listener != null)
                owner.listener.onSuccess(owner.result);
            return;
        }
    }
}
