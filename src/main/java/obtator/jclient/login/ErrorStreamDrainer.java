/*
 * Background thread that reads and throws away every byte of a process's error stream until end of
 * stream, then closes the stream and logs any read failure.
 */
package obtator.jclient.login;

import java.io.IOException;
import java.io.InputStream;

import obtator.jutils.AppLog;
import obtator.jutils.NamedThread;

final class ErrorStreamDrainer extends NamedThread {

	final Process process;

	ErrorStreamDrainer(String name, Process process) {
		super(name);
		this.process = process;
	}

	@Override
	public void run() {
		try {
			InputStream stream = process.getErrorStream();
			while (stream.read() != -1) {
			}

			stream.close();
		} catch (IOException e) {
			AppLog.logException(e);
		}
	}
}
