/*
 * Watches a download on its own thread: every 200 ms it polls through the handler and reports an
 * error whenever one is flagged, then reports completion once the download finishes.
 */
package obtator.jconnection;

import obtator.download.util.DownloadManager;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;

class DownloadCompletionThread extends NamedThread {
	final DownloadManager download;

	final DownloadHandler listener;

	DownloadCompletionThread(DownloadHandler listener, String name, DownloadManager download) {
		super(name);
		this.listener = listener;
		this.download = download;
	}

	@Override
	public void run() {
		while (!this.download.isFinished()) {
			DownloadHandler.poll(this.listener, this.download);
			boolean contentChange = this.download.hasError();
			// Fires on every poll while the error persists, not just once.
			if (contentChange) {
				this.listener.onDownloadError();
			}
			StringUtils.sleep(200L);
		}
		if (this.download.isFinished()) {
			this.listener.onDownloadComplete();
		}
	}
}
