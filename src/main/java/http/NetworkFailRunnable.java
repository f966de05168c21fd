/*
 * Reports a no-network failure to a ResultCallback when run, using the no_aviliable_network string
 * resource.
 */
package http;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class NetworkFailRunnable implements Runnable
{
    public final int kind;

    final ResultCallback listener;

    public NetworkFailRunnable(ResultCallback callback, int i)
    {
        kind = i;
        listener = callback;
    }

    public final void run()
    {
        // Kinds 0 and 1 call the listener directly and need it to be non-null; other kinds skip
        // the call when it is null.
        switch (kind) {
            case 0:
                listener.onFail(MPREpubReader.getInstance().getString(R.string.no_aviliable_network));
                return;
            case 1:
                listener.onFail(MPREpubReader.getInstance().getString(R.string.no_aviliable_network));
                return;
            default:
                if (listener != null)
                    listener.onFail(MPREpubReader.getInstance().getString(R.string.no_aviliable_network));

                return;
        }
    }
}
