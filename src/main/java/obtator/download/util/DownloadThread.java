/*
 * Runs the download manager's loop on a named thread, logs any exception that ends the loop, and
 * logs the thread's finish however the loop exits.
 */
package obtator.download.util;

import obtator.jutils.NamedThread;

class DownloadThread extends NamedThread
{
	final DownloadManager	manager;

	DownloadThread(DownloadManager downloadManager, String name)
	{
		super(name);
		this.manager = downloadManager;
	}

	@Override
	public void run()
	{
		try
		{
			DownloadManager.runLoop(manager);
		} catch (Exception e)
		{
			DownloadManager.getLogger().error("Download loop exited with exception.", e);
		} finally
		{
			DownloadManager.getLogger().info("'{}' thread has finished downloading files.", getName());
		}
	}
}
