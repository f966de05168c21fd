/*
 * Cancels the running AsyncTask when its progress dialog is cancelled. The int chosen at
 * construction decides which task class the stored task is cast to: 0 for ImageUploadTask, 1 for
 * FootViewHolder, and any other value for BookDetailPresenter. The type passed in must therefore
 * match the task's actual class.
 */
package http;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int type;

    final AsyncTask task;

    public DialogCancelListener(AsyncTask task, int type) {
        this.type = type;
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the worker thread, and AsyncTask then skips onPostExecute, so
        // the task's callback gets no success or failure call from its post-execute step.
        switch (this.type) {
            case 0:
                ((ImageUploadTask) task).cancel(true);
                break;
            case 1:
                ((FootViewHolder) task).cancel(true);
                break;
            default:
                ((BookDetailPresenter) task).cancel(true);
                break;
        }
    }

}
