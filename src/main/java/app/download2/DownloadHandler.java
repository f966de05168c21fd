/*
 * Receives the event messages DownloadController sends and keeps the controller's status field
 * equal to the latest event code. It runs on the Looper the handler was bound to when the
 * controller was built.
 */
package app.download2;

import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

final class DownloadHandler extends Handler {
    final DownloadController controller;

    DownloadHandler(DownloadController controller) {
        this.controller = controller;
    }

    public final void handleMessage(Message message) {
        int what = message.what;
        final DownloadController controller = this.controller;
        DownLoadFileEntity fileInfo;
        // Codes 0, 1, 2 and 4 leave status equal to the code; 3, 5 and any other code leave it
        // unchanged. Example: onFinished sends 4, so status becomes 4. For those four codes, obj
        // must be a DownLoadFileEntity or the cast throws.
        switch (what) {
            case 0:

                if (controller.status != 0) {
                    controller.status = 0;
                }

                fileInfo = (DownLoadFileEntity) message.obj;

                break;
            case 1:
                if (controller.status != 1) {
                    controller.status = 1;
                }

                fileInfo = (DownLoadFileEntity) message.obj;

                break;
            case 2:
                if (controller.status != 2) {
                    controller.status = 2;
                }

                fileInfo = (DownLoadFileEntity) message.obj;

                break;
            case 3:
                break;
            case 4:

                if (controller.status != 4) {
                    controller.status = 4;
                }

                fileInfo = (DownLoadFileEntity) message.obj;

                break;
            case 5:
                String str = (String) message.obj;
                break;
            default:
                break;
        }
    }
}
