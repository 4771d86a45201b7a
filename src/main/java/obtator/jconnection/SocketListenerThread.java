/*
 * Drains a connection's socket input stream on its own thread into the connection's InputBuffer.
 * The constructor takes both from the ConnectionInfo; run sizes a read array from the receive
 * buffer size, replays any transfer-join data, sets ready, then loops reading only as many bytes
 * as the InputBuffer has room for, sleeping while it is full. Peer close, I/O errors and
 * interruption end the loop; shutdown and interrupt close the socket and set closing.
 */
package obtator.jconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeLocator;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;

/**
 * Reads incoming socket data.
 * 
 */
public class SocketListenerThread extends NamedThread {

	private static final Logger logger = LogManager.getLogger(SocketListenerThread.class);

    private static final int SLEEP_MILLIS = 500;

    private static final int MAX_BUFFER_SIZE = 65536;

    private static final BufferSizer DEFAULT_BUFFER_SIZER = new DefaultBufferSizer();

    private final ConnectionInfo connection;

    private final int sessionId;

    private final InputBuffer protocolState;

    private final BufferSizer bufferSizer;

    /**
     * Set by shutdown; a later call to interrupt with this flag set does not log the
     * unexpected-interrupt warning.
     */
    private volatile boolean closing;

    private volatile boolean ready;

    private final InputStream input;

    public int getSessionId() {
		return this.sessionId;
	}

	public String getStatus() {
		return this.protocolState.getStatus();
	}

	public boolean isReady() {
		return this.ready;
	}	

    public SocketListenerThread(int sessionId, String client, ConnectionInfo co) throws IOException {
        this(sessionId, client, co, false);
    }

    public SocketListenerThread(int sessionId, String client, ConnectionInfo co, boolean asyncWrites) throws IOException {
        super(client + "ListenerS" + sessionId);
        this.sessionId = sessionId;
        this.connection = co;
        this.protocolState = co.getInputBuffer();
		this.input = co.getSocketHandle().getSocket().getInputStream();
        this.bufferSizer = asyncWrites ? new AsyncBufferSizer() : DEFAULT_BUFFER_SIZER;
    }

    public ConnectionInfo getConnection() {
		return this.connection;
	}

	@Override
    public void interrupt() {
		// Warns unless a shutdown was already requested or the server bridge is shutting down;
		// either way the socket is closed.
		if (!(this.closing || ServerBridgeLocator.getBridge().isShuttingDown())) {
			logger.warn("Unexpected Interrupted: {}", this.sessionId);
		}
        shutdown(true);
    }

    public final void shutdown(boolean closeSocket) {
        if (closeSocket) {
			try {
				// Closing the socket unblocks a read stuck in the input stream, which interrupting
				// the thread alone would not do.
				if (this.connection.getSocketHandle() != null) this.connection.getSocketHandle().getSocket().close();
			}
			catch (IOException e) {
				logger.catching(e);
			}
		}
        this.closing = true;
        super.interrupt();
    }

    /**
     * Returns null here, so run skips the transfer-join step unless a subclass supplies buffered
     * data.
     */
    protected InputBuffer createTransferState() {
        return null;
    }

    @Override
    public void run() {
        try {
	        logger.info("Starting listener thread [sessionID={}]...", this.sessionId);
	        int bufferCapacity = this.connection.getReceiveBufferSize();
	        logger.info("Initial listener buffer size is {}.", bufferCapacity);
			// For example a receive buffer size of 131072 is cut to 65536, so the read array never
			// exceeds 64 KiB.
			if (bufferCapacity > MAX_BUFFER_SIZE) {
				logger.info("Capping listener buffer size at {}.", MAX_BUFFER_SIZE);
				bufferCapacity = MAX_BUFFER_SIZE;
			}
			if (bufferCapacity == 0) { // 0 signifies closed connection
				logger.error("Connection is already closed. Terminating listener thread [sessionID={}]...", this.sessionId);
				return;
			}
	        InputBuffer transferJoinData = createTransferState();
			if ((!isInterrupted()) && (transferJoinData != null)) {
				if (transferJoinData.getBufferedCount() > 0) {
					logger.info("Received transfer-join data: {}", transferJoinData.getBufferedCount());
					// Pending data is moved into the connection's buffer before ready is set, so
					// it is processed ahead of anything read from the socket.
					if (this.protocolState != null) {
						this.connection.markActivity();
						transferJoinData.transferTo(this.protocolState);
					}
				}
			}
			logger.info("Listener thread [sessionID={}] is ready to process messages.", this.sessionId);
			this.ready = true;
	        byte[] data = new byte[bufferCapacity];
	        while (true) {
				if (isInterrupted()) break;
				// skipCount holds the InputBuffer capacity; the room left is skipCount minus the
				// buffered count.
				final int skipCount = this.protocolState.getCapacity();
				int sz = 0;
				try {
					while (true) {
						this.protocolState.setWaiting(false);
						final int available = this.input.available();
						this.bufferSizer.onAvailable(available);
						// Reads only when the buffer has room, capped at the array length: with
						// capacity 100000, 40000 buffered and a 65536-byte array, at most 60000
						// bytes are read.
						if (skipCount - this.protocolState.getBufferedCount() > 0) {
							sz = this.input.read(data, 0, Math.min(data.length, skipCount - this.protocolState.getBufferedCount()));
							try {
								this.bufferSizer.onRead(sz);
								// Records what remains readable after this read; if available
								// fails, zero is recorded instead of ending the listener.
								this.protocolState.setAvailable(this.input.available());
							} catch (IOException e) {
								this.protocolState.setAvailable(0);
							}
							break;
						}
						// no room left in the buffer: wait for it to drain
						this.protocolState.setAvailable(available);
						this.protocolState.setWaiting(true);
						Thread.sleep(SLEEP_MILLIS);
						this.protocolState.setWaiting(false);
					}
					if (sz < 0) {
						logger.info("Socket for connection {} was closed by peer.", this.connection.getName());
						this.connection.onPeerClosed(this.sessionId);
						this.bufferSizer.reset();
						break;
					}
				} catch (final InterruptedIOException e) {
					logger.catching(e);
					break;
				} catch (final InterruptedException e) {
					logger.catching(e);
					break;
				} catch (final SSLException e) {
					// A certificate failure anywhere in the cause chain gets its own message;
					// either way the connection is disconnected as a broken socket.
					final CertificateException ce = StringUtils.findCause(e, CertificateException.class);
					if (ce != null) {
						logger.error("SSL certificate verification problem: {}", ce.getMessage());
					} else {
						logger.error("SSL Error reading from socket {}", this.connection.getName());
						logger.catching(e);
					}
					this.connection.disconnect(
							new DisconnectEvent(this.sessionId, this.connection.getEndpoint(), DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
									"recv: " + e.getMessage(), e));
					break;
				} catch (final IOException e) {
					logSocketError(e);
					this.connection.disconnect(
							new DisconnectEvent(this.sessionId, this.connection.getEndpoint(), DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
									"recv: " + e.getMessage(), e));
					break;
				} catch (final Exception e) {
					logger.error("Error reading from socket " + this.connection.getName(), e);
					this.connection.disconnect(
							new DisconnectEvent(this.sessionId, this.connection.getEndpoint(), DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET,
									"recv: " + e.getMessage(), e));
					break;
				}
				if (this.protocolState != null) {
					this.connection.markActivity();
					this.protocolState.append(data, sz, this.bufferSizer.getLimit());
				}
			}
        } catch (final Exception e) {
			// An exception wrapping an InterruptedException is logged quietly rather than as an
			// error.
			boolean interrupted = ((e instanceof InterruptedException)) || ((e.getCause() != null) && ((e.getCause() instanceof InterruptedException)));
			if (interrupted) {
				logger.catching(e);
			} else {
				logger.error("Error", e);
			}
		}
        // Cleared after the loop ends or an exception is caught; the early return for a closed
        // connection skips this, but ready was never set on that path.
        this.ready = false;
        logger.info("Listener thread terminating [sessionID={}] [{}]", this.sessionId, this.protocolState.getStatus());
    }

    protected void logSocketError(IOException e) {
		// Socket closed or stream closed messages mean another thread closed the socket, so they
		// are logged at info and not as errors.
		if ((e.getLocalizedMessage() != null)
				&& ((e.getLocalizedMessage().equalsIgnoreCase("socket closed")) || (e.getLocalizedMessage()
						.toLowerCase().contains("stream closed")))) {
			logger.info("Socket or stream for connection {} was closed by another thread.", this.connection
					.getName());
			return;
		}
        StringBuilder sb = new StringBuilder("Error reading from socket ").append(this.connection.getName()).append(" - ")
				.append(e);
        String msg = sb.toString();
        int idx = -1;
		// Connection resets are downgraded to info only while the server bridge is shutting down;
		// all other errors log at error.
		if (ServerBridgeLocator.getBridge().isShuttingDown()) {
			idx = msg.toLowerCase().indexOf("connection reset");
		}
		if (idx != -1) {
			logger.info(msg);
		} else {
			logger.error(msg);
		}
    }
}
