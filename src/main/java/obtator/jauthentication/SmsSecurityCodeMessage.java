/*
 * Carries the SMS security-code message, code 774, whose body holds a delivery method, then fields
 * chosen by version, type and a global flag (a challenge, a token with timeout, or a second
 * version number), then a result string. resolveVersion supplies the version writeBody uses.
 * handle either reports a result or pauses the channel and hands off to SmsRequestTask on the
 * Swing event thread. createSmsRequest either builds the outgoing request or schedules that task
 * itself.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

public class SmsSecurityCodeMessage extends AuthMessage {

	/**
	 * Integer.MAX_VALUE marks version2 as unset; writeBody sends that value as 0.
	 */
	private int version2 = Integer.MAX_VALUE;
	private int tokenTimeout = 0;
	private String token;
	private String deliveryMethod;
	private String challenge;
	private static final int challengeVersion = 16;
	private static final int tokenVersion = 18;
	public static final int messageType = 774;
	private String result;

	public void setDeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	private void setVersion2(int version2) {
		this.version2 = version2;
	}

	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	public SmsSecurityCodeMessage() { }

	public SmsSecurityCodeMessage(int requestMessageType, String challenge) {
		super(false);
		setType(requestMessageType);
		this.challenge = challenge;
	}

	@Override
	public int getCode() {
		return messageType;
	}

	@Override
	public void reset() {
		super.reset();
		setType(0);
		deliveryMethod = null;
		result = null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected void readBody(ByteArrayInputStream stream) throws Exception {
		// With flag true, only a version of exactly 16 adds a field, version2. Otherwise, for
		// example, type 5 at version 18 reads the delivery method, challenge, token, timeout and
		// then result.
		boolean flag = ObfuscationFlags.off();
		int version = getVersion();
		deliveryMethod = readString(stream);
		if (flag) {
			if (version == challengeVersion) {
				version2 = readInt(stream);
			}
		} else {
			if (version >= challengeVersion) {
				challenge = readString(stream);
			}
			if (version >= tokenVersion) {
				if (getType() == 5) {
					token = readString(stream);
					tokenTimeout = readInt(stream);
				} else if (getType() == 4) {
					version2 = readInt(stream);
				}
			}
		}
		result = readString(stream);
	}

	@Override
	protected void writeBody(ByteArrayOutputStream stream) throws Exception {
		boolean flag = ObfuscationFlags.on();
		writeString(stream, deliveryMethod);
		if (flag) {
			if (getEffectiveVersion() >= challengeVersion) {
				writeString(stream, challenge);
			}
		}
		// With the flag off only the delivery method is written and the result is not sent.
		int version = getEffectiveVersion();
		if (!flag) {
			return;
		}
		if (version >= tokenVersion) {
			if (getType() == 5) {
				writeString(stream, token);
				writeInt(stream, tokenTimeout);
			} else if (getType() == 4) {
				// an unset version is sent as 0
				writeInt(stream, version2 == Integer.MAX_VALUE ? 0 : version2);
			}
		}
		writeString(stream, result);
	}

	@Override
	public int getEffectiveVersion() {
		return resolveVersion();
	}

	/**
	 * With the flag on, a stored version is returned as is, and an unset one becomes 20, which the
	 * challenge and version2 checks below leave at 20 since it already exceeds 16 and 18. With the
	 * flag off, version2 is returned, possibly still the unset value.
	 */
	private int resolveVersion() {
		boolean flag = ObfuscationFlags.on();
		int version = getVersion();
		if (flag) {
			if (version != Integer.MAX_VALUE)
				return this.getVersion();
			version = 20;
		}
		if (!flag) {
			return this.version2;
		}
		if (this.challenge != null) {
			version = Math.max(version, challengeVersion);
		}
		if (version2 != Integer.MAX_VALUE) {
			version = Math.max(version, tokenVersion);
		}
		return version;
	}

	@Override
	public void handle(int channelId, AuthenticationProtocol protocol,
			AuthListener listener, AuthChannel channel, AuthClient client) throws Exception {

		boolean flag = ObfuscationFlags.on();
		int type = getType();
		if (flag && type == 2) {
			AppLog.v("Received Result");
			if ("PASSED".equals(result)) {
				AppLog.v("Passed token authentication.");
			} else if (getDeliveryMethod() != null && getDeliveryMethod().length() > 0) {
				listener.onError(channelId, getDeliveryMethod());
			} else if ("FAILED".equals(result)) {
				AppLog.v("Failed token authentication.");
				listener.onError(channelId, "incorrect security code");
			}
		} else if (flag ? type == 5 : type == 2) {
			AppLog.v("Received Result_Sms");
			channel.pause();
			SwingUtilities.invokeLater(new SmsRequestTask(channelId, listener, channel, client, protocol, this));
			// With the flag off this branch handles type 2, so the task is scheduled and the
			// warning is logged too.
			if (!flag) {
				AppLog.w("Received unknown msg id " + type);
			}
		} else {
			AppLog.w("Received unknown msg id " + type);
		}
		listener.onResponse(channelId, null);
	}

	/**
	 * Returns a type 4 request only when the flag is false, stage and subtype match V4_2 and the
	 * protocol version is at least 36. Subtype 7, for example, gives challenge "7". Otherwise it
	 * returns null and schedules SmsRequestTask with no message.
	 */
	public static AuthMessage createSmsRequest(int channelId, AuthListener listener,
			AuthChannel channel, AuthClient client, AuthenticationProtocol protocol) {
		int authStage = protocol.getStage();
		boolean flag = ObfuscationFlags.off();
		int tokenSubType = protocol.getTokenSubType();
		boolean supportTokenv42 = TokenProtocolVersion.V4_2.matches(authStage, tokenSubType);
		if (!flag) {
			supportTokenv42 = supportTokenv42 && protocol.getProtocolVersion() >= 36;
			if (supportTokenv42) {
				String challengeCode = Integer.toString(tokenSubType);
				AppLog.v("Requesting Sms");
				SmsSecurityCodeMessage message = new SmsSecurityCodeMessage(4,
						challengeCode);
				if (protocol.getReadOnly()) {
					message.setDeliveryMethod(String.valueOf(DeliveryMethod.SMS.code()));
				}
				return message;
			}
			channel.pause();
		}
		SwingUtilities.invokeLater(new SmsRequestTask(channelId, listener, channel, client, protocol, null));
		return null;
	}

	static int getVersion2(SmsSecurityCodeMessage thisMessage) {
		return thisMessage.version2;
	}

	static int getTokenTimeout(SmsSecurityCodeMessage thisMessage) {
		return thisMessage.tokenTimeout;
	}

	static String getToken(SmsSecurityCodeMessage thisMessage) {
		return thisMessage.token;
	}

	static void applyVersion(SmsSecurityCodeMessage thisMessage, int version) {
		thisMessage.setVersion2(version);
	}
}
