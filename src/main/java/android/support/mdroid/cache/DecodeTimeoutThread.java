/*
 * Waits 6000 ms and then asks the given BitmapFactory.Options to cancel any decode using them.
 * Both modes behave the same, and an interrupt ends the wait without cancelling.
 */
package android.support.mdroid.cache;

import android.graphics.BitmapFactory;

final class DecodeTimeoutThread extends Thread {
	final BitmapFactory.Options options;
	public final int mode;
	
	public DecodeTimeoutThread(BitmapFactory.Options opt, int mode) {
        super("BitmapTimeoutThread");
        this.mode = mode;
        this.options = opt;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			try {
				sleep(6000);
				options.requestCancelDecode();
			} catch (InterruptedException e) {
			}
			break;
		default:
			try {
				sleep(6000);
				options.requestCancelDecode();
			} catch (InterruptedException e) {
			}
			break;
		}
	}
}
