/*
 * On click, posts a message to the adapter's handler, with arg1 and arg2 holding the two
 * constructor values.
 */
package app.bookclub2;

import android.os.Message;
import android.view.View;

final class MessageClickListener implements View.OnClickListener {
    final int what;
    final int arg;
    final BookClubAdapter controller;

    MessageClickListener(BookClubAdapter controller, int what, int arg) {
        this.controller = controller;
        this.what = what;
        this.arg = arg;
    }

@Override
public final void onClick(View view) {
        Message message = controller.handler.obtainMessage();
        message.arg1 = this.what;
        message.arg2 = this.arg;
        // Message codes are offset by one from the action argument
        message.what = message.arg2 + 1;
        this.controller.handler.sendMessage(message);
     }
}
