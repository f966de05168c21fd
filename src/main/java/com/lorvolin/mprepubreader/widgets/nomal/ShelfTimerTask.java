/*
 * Timer task whose mode chooses both the target's type and the work. Mode 0 clears a
 * BookShelfBaseGridView's timerPending flag and sends its handler a message carrying 0. Mode 1
 * posts an ActionRunnable built around this task to the application handler. Any other mode
 * messages a RegisterDialog with what 1 while its countdown is above zero, and with what 2
 * otherwise.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.os.Message;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.TimerTask;

final class ShelfTimerTask extends TimerTask {
    final Object target;
    public final int mode;

    public ShelfTimerTask(Object object, int mode) {
        super();
        this.mode = mode;
        target = object;
    }

    @Override
    public final void run() {
      switch (mode) {
        case 0: {
        BookShelfBaseGridView gridView = ((BookShelfBaseGridView) target);
        // The flag is cleared before the message is sent, so the handler already sees no timer
        // pending when it runs.
        gridView.timerPending = false;
        Message m = new Message();
        m.obj = 0;
        gridView.handler.sendMessage(m);
        break;
      }
      case 1: {
          MPREpubReader.getInstance().getHandler().post(new ActionRunnable(this, 2));
          break;
      }
      default: {
          RegisterDialog dialog = (RegisterDialog) target;
          // A countdown of exactly zero, or below zero, sends 2.
          if (dialog.countdown > 0) {
              Message obtainMessage = new Message();
              obtainMessage.what = 1;
              dialog.messageHandler.sendMessage(obtainMessage);
          } else {
              Message obtainMessage = new Message();
              obtainMessage.what = 2;
              dialog.messageHandler.sendMessage(obtainMessage);
          }
          break;
      }
      }
    }
}
