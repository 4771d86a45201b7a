/*
 * Holds the closing message of authentication, code 771, whose body is a single result string, and
 * acts on it in handle according to its type and a global flag. With the flag on, type 3 marks the
 * protocol active and sets authenticated only when result is "PASSED". Type 5 does the same on
 * "PASSED", then finishes the channel and queues a FinishTask once all windows close.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public class AuthFinishMessage extends AuthMessage {

	private String result;
	public static final int messageType = 771;

	public boolean hasResult() {
		return StringUtils.isNotEmpty(result);
	}

	public AuthFinishMessage() { }

	public AuthFinishMessage(int type) {
		super(false);
		setType(type);
	}

	/** A finish the client sends with its result, e.g. the read-only token (type 6, hex). */
	public AuthFinishMessage(int type, String result) {
		this(type);
		this.result = result;
	}

	@Override
	public int getCode() {
		return messageType;
	}

	@Override
	public void reset() {
		super.reset();
		setType(0);
		result = null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected void readBody(ByteArrayInputStream stream) throws Exception {
		result = readString(stream);
	}

	@Override
	protected void writeBody(ByteArrayOutputStream stream) throws Exception {
		writeString(stream, result);
	}

	@Override
	public void handle(int channelId, AuthenticationProtocol protocol,
			AuthListener listener, AuthChannel channel, AuthClient client) throws Exception {

		boolean flag = ObfuscationFlags.on();
		int type = getType();
		if (flag && type == 3) {
			AppLog.v("Received Finish");
			AppLog.v("Finished authentication.");
			protocol.setActive(true);
			if (!"PASSED".equals(result)) {
				protocol.setAuthenticated(false);
			} else {
				protocol.setAuthenticated(true);
			}
		} else if (flag ? type == 5 : type == 3) {
			AppLog.v("Received Finish by SDSA");
			AppLog.v("Finished authentication.");
			protocol.setActive(true);
			// With the flag off this branch handles type 3 and returns early, so authentication
			// stays unchanged and the listener is never notified.
			if (!flag) {
				return;
			}
			if ("PASSED".equals(result)) {
				protocol.setAuthenticated(true);
				channel.finish();
				DialogUtil.closeAllWindowsThen(new FinishTask(this));
			}
		} else {
			AppLog.w("Received unknown msg id " + type);
		}

		// Reached by every other path, including unknown types.
		listener.onResponse(channelId, null);
	}
}
