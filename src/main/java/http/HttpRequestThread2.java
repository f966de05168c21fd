/*
 * Holds one HttpRequestThread worker and starts it on the given executor, or on its own thread
 * when the executor is null. The worker's name is set from the first string argument. cancel uses
 * this name to leave alone a worker whose name equals the server URL plus the configured
 * "url_killer_upload" path. It swallows any exception raised while cancelling.
 */
package http;

import app.settings.AppEnvironment;
import app.settings.SystemUtils;

import java.util.concurrent.ExecutorService;

final class HttpRequestThread2 {

	private HttpRequestThread worker;

	public final void cancel() {
		if (this.worker != null) {
			try {
				// The comparison uses the name set in launch or launchWithOptions, so a caller can
				// only protect the upload request by passing exactly that full URL as the first
				// argument.
				if (!this.worker.getName().equals(AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_upload"))) {
					this.worker.cancelRequest();
				}
			} catch (Exception e) {

			}
		}
	}

	final void launch(String sUrl, String cookie, ResultCallback listener, ExecutorService
			executor) {
		this.worker = new HttpRequestThread(listener, sUrl, cookie, true);
		this.worker.setName(sUrl);

		if (executor != null) {
			executor.execute(worker);
		}
		else {
			worker.start();
		}
	}

	public final void launchWithOptions(String sUrl, String cookie,
			boolean append, boolean isBackground, ResultCallback listener, ExecutorService
					executor) {
		// The two worker constructors take the same values in different orders. The background
		// path puts listener last, the foreground path puts it first.
		if (isBackground) {
			this.worker = new HttpRequestThread(sUrl, cookie, append, listener);
			this.worker.setName(sUrl);

			if (executor != null) {
				executor.execute(worker);
			}
			else {
				worker.start();
			}
		}
		else {
			this.worker = new HttpRequestThread(listener, sUrl, cookie, append);
			this.worker.setName(sUrl);

			if (executor != null) {
				executor.execute(worker);
			}
			else {
				worker.start();
			}
		}
	}

}
