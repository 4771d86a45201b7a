/*
 * Loops until interrupted: waits one interval, then pings the connection with that interval; a
 * false result from pause also ends the loop.
 */
package obtator.jconnection;

import obtator.jutils.AppLog;
import obtator.jutils.NamedThread;

/**
 * Periodically sends pings over a connection.
 *
 */
public class PingThread extends NamedThread {

    private final PingConnection connection;

    private final int interval;

    public PingThread(PingConnection co, int clientVersion, int interval, String client) {
        super(client + "S" + clientVersion);
        this.connection = co;
        this.interval = interval;
    }

    @Override
    public void run() {
        AppLog.debug("Starting ping thread");
        while (!isInterrupted()) {
			// Pausing first means the first ping goes out only after one full interval.
			if (!pause((long) this.interval)) {
				break;
			}
			this.connection.ping(this.interval);
		}
        AppLog.info("Terminating ping thread");
    }
}
