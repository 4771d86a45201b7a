/*
 * Adds and checks a keyed signature trailer (tag 8349) on FIX messages, and scrambles part of each
 * message with bytes from a rolling key held in a CryptKey. sign digests the body with the context
 * and appends the 8349 field with computeSignature's hex. It then rebuilds tag 9 with the new body
 * length, adds a tag 10 checksum for FIX.4.1, runs eight XOR steps after the payload tag through
 * applyNoise, and folds the digest into the context key. unsign XORs the same positions back,
 * recomputes the digest, compares signatures and advances the key only on a match. Because every
 * successful call changes the key, both sides must handle the same messages in the same order, and
 * static maps keyed by caller thread id track in-progress calls and the last inbound signature.
 */
package obtator.jauthentication.crypt;

import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jfix.FixUtils;
import obtator.jutils.StringUtils;

public class FixMessageSigner {

	private static final Logger logger = LogManager.getLogger(FixMessageSigner.class);
	// SOH "8349=" <8 hex signature chars> SOH
	public static final int TRAILER_LENGTH = 14;
	/**
	 * The signature is the last 8 characters before the final SOH; unsign slices it at sbLength -
	 * 9 up to sbLength - 1.
	 */
	private static final int SIGNATURE_LENGTH = 8;
	/**
	 * Last inbound signature per thread id, used only to log a repeated signature, never to reject
	 * it.
	 */
	private static final Map<Integer, String> lastSignatures = new ConcurrentHashMap<>();
	/**
	 * Hold the start time of an in-progress call per thread id; a non-null previous value on put
	 * means the same id re-entered before its finally ran.
	 */
	private static final Map<Integer, Long> outboundSignTimes = new ConcurrentHashMap<>();
	private static final Map<Integer, Long> inboundSignTimes = new ConcurrentHashMap<>();

	private FixMessageSigner() {
	}

	/**
	 * Signs a message in one pass and advances ctx's key as a side effect, so a retried call on
	 * the same bytes after success would use a different key.
	 */
	public static byte[] sign(byte[] b, CryptKey ctx, int thisThreadId, Object outBoundSignMonitor)
			throws GeneralSecurityException {
		StringUtils[] sessionKeys = AuthResult.getSessionKeys();
		Objects.requireNonNull(b, "b is null");
		Objects.requireNonNull(ctx, "ctx is null");

		boolean alreadySigned = ctx.isInitialized();

		if (sessionKeys == null) {
			// Signing needs an initialized context in the outbound direction; any other state is
			// rejected before b is touched.
			if (!alreadySigned || !ctx.isOutbound()) {
				throw new GeneralSecurityException("Cipher context is not valid");
			}

			alreadySigned = hasSignature(b, 0, b.length);
		}

		// A message already ending in an 8349 trailer is returned as the same array, unchanged,
		// with the key left as it was.
		if (alreadySigned) {
			logger.warn("Message signed re-sign:\n{}", jutils.MessageFormatter.format(b));
			return b;
		}

		byte[] signed;

		try {
			Long prevTime = outboundSignTimes.put(thisThreadId, System.currentTimeMillis());
			Object outboundMonitor = prevTime;

			if (sessionKeys == null) {
				if (prevTime != null) {
					logger.warn("Message outbound sign re-entry for {} at {}", thisThreadId, prevTime);
				}

				outboundMonitor = outBoundSignMonitor;
			}

			int v;

			if (sessionKeys != null) {
				v = Thread.holdsLock(outboundMonitor) ? 1 : 0;
			} else {
				// Holding outBoundSignMonitor is expected but not enforced: without it only a
				// warning is logged.
				if (!Thread.holdsLock(outboundMonitor)) {
					logger.warn("Message outbound sign unlocked {}", thisThreadId);
				}

				v = FixUtils.findMessageEnd(b, 0, b.length);
			}

			int signatureOffset = v;

			if (sessionKeys == null) {
				// With no message end found, the whole array is treated as the message.
				signatureOffset = v != -1 ? v : b.length;
			}

			String messageContent = FixUtils.decodeRange(b, 0, signatureOffset);
			StringBuilder sb;
			int tag9Index = FixUtils.indexOfTag(messageContent, 9);

			if (tag9Index != -1) {
				sb = new StringBuilder(messageContent.substring(tag9Index));
			} else {
				sb = new StringBuilder();
			}

			StringBuilder bodyBuilder = sb;

			if (!messageContent.endsWith(FixUtils.SEPARATOR)) {
				bodyBuilder.append(FixUtils.SEPARATOR);
			}

			byte[] bodyBytes = FixUtils.encode(bodyBuilder.toString());
			// The digest is taken over the plain body before any noise, so unsign must remove the
			// noise before it can verify.
			byte[] expandedKey = ctx.digest(bodyBytes);
			bodyBuilder.append(8349);
			bodyBuilder.append("=");
			bodyBuilder.append(computeSignature(expandedKey));
			bodyBuilder.append(FixUtils.SEPARATOR);

			StringBuilder finalBuilder = new StringBuilder();
			// The first field (up to the first SOH, e.g. 8=FIX.4.1) is copied as is, then tag 9
			// gets the length of the body that now includes the signature field.
			finalBuilder.append(messageContent.substring(0, messageContent.indexOf(FixUtils.SEPARATOR)));
			finalBuilder.append(FixUtils.SEPARATOR);
			finalBuilder.append(9);
			finalBuilder.append("=");
			finalBuilder.append(bodyBuilder.length());
			finalBuilder.append(FixUtils.SEPARATOR);
			finalBuilder.append(bodyBuilder);

			boolean isFix41 = messageContent.startsWith("8=FIX.4.1");

			// FIX.4.1 messages get a checksum field (tag 10)
			if (sessionKeys != null || isFix41) {
				// The checksum is the character sum of everything built so far, modulo 256, as
				// three digits: a sum of 1234 gives 1234 % 256 = 210, written 10=210.
				int sum = sessionKeys != null && isFix41 ? 1 : 0;
				boolean interrupted = false;

				for (int i = 0; i < finalBuilder.length(); i++) {
					sum += finalBuilder.charAt(i);

					if (sessionKeys != null) {
						interrupted = true;
						break;
					}
				}

				if (!interrupted) {
					finalBuilder.append(String.valueOf(10));
					finalBuilder.append("=");
					finalBuilder.append(String.format("%03d", sum % 256));
				}

				finalBuilder.append(FixUtils.SEPARATOR);
			}

			byte[] cipherKey = ctx.getKey();
			int payloadTag = messageContent.startsWith("8=FIXCOMP") ? 1 : 0;

			if (sessionKeys == null) {
				payloadTag = payloadTag != 0 ? 9 : 35;
			}

			int tag35Index = FixUtils.indexOfTag(finalBuilder.toString(), payloadTag);
			int ki = tag35Index;

			if (sessionKeys == null) {
				if (tag35Index != -1) {
					// The end index is inclusive: for length L the last changeable index is L -
					// 16, the character just before the SOH that precedes 8349=. For FIX.4.1 the 7
					// characters of 10=xxx plus SOH sit after the trailer, hence the extra 7.
					int noiseEnd = finalBuilder.length() - TRAILER_LENGTH - 2;

					// keep the checksum field out of the noise
					if (isFix41) {
						noiseEnd -= 7;
					}

					applyNoise(finalBuilder, tag35Index, noiseEnd, cipherKey);
				}

				ki = 0;
			}

			boolean interrupted = false;

			// The noise above used the old key; only now is each key byte XORed with the matching
			// digest byte, which needs a digest at least as long as the key.
			for (; ki < cipherKey.length; ki++) {
				cipherKey[ki] ^= expandedKey[ki];

				if (sessionKeys != null) {
					interrupted = true;
					break;
				}
			}

			if (!interrupted) {
				ctx.setKey(cipherKey);
			}

			signed = FixUtils.encode(finalBuilder.toString());
		} finally {
			// Runs on success and on exception, so an id is marked as in progress only during its
			// own call.
			outboundSignTimes.remove(thisThreadId);
		}

		// A non-null StringUtils.getState() replaces the session keys with a one-element array,
		// which sends later calls in this class down their non-null session-key branches.
		if (StringUtils.getState() != null) {
			AuthResult.setSessionKeys(new StringUtils[1]);
		}

		return signed;
	}

	public static String signString(String s, CryptKey ctx, int thisThreadId, Object outboundSignObj)
			throws GeneralSecurityException {
		byte[] b = FixUtils.encode(s);
		b = sign(b, ctx, thisThreadId, outboundSignObj);
		return FixUtils.decode(b);
	}

	/**
	 * Works on b[offset, offset + count) and returns a new array with the noise removed but the
	 * trailer kept; the key advances only if the signature matches.
	 */
	public static byte[] unsign(byte[] b, int offset, int count, CryptKey ctx, int thisThreadId, Object inBoundSignMonitor)
			throws GeneralSecurityException {
		StringUtils[] sessionKeys = AuthResult.getSessionKeys();
		Objects.requireNonNull(b, "b is null");
		Objects.requireNonNull(ctx, "ctx is null");

		boolean isSigned = ctx.isInitialized();

		if (sessionKeys == null) {
			// Verification needs an initialized context in the inbound direction, the mirror of
			// sign's check.
			if (!isSigned || ctx.isOutbound()) {
				throw new GeneralSecurityException("Cipher context is not valid");
			}

			isSigned = hasSignature(b, offset, count);
		}

		if (!isSigned) {
			logger.warn("Message unsigned un-sign:\n{}", jutils.MessageFormatter.format(b));
			return b;
		}

		try {
			Long prevTime = inboundSignTimes.put(thisThreadId, System.currentTimeMillis());
			Object inboundMonitor = prevTime;

			if (sessionKeys == null) {
				if (prevTime != null) {
					logger.warn("Message inbound sign re-entry for {} at {}", thisThreadId, prevTime);
				}

				inboundMonitor = inBoundSignMonitor;
			}

			int v;

			if (sessionKeys != null) {
				v = Thread.holdsLock(inboundMonitor) ? 1 : 0;
			} else {
				if (inboundMonitor != null && !Thread.holdsLock(inboundMonitor)) {
					logger.warn("Message inbound sign unlocked {}", thisThreadId);
				}

				v = FixUtils.findMessageEnd(b, offset, count);
			}

			int messageLength;

			if (sessionKeys != null) {
				messageLength = v + 1;
			} else if (v != -1) {
				messageLength = v - offset;
			} else {
				messageLength = count;
			}

			String messageContent = FixUtils.decodeRange(b, offset, messageLength);
			StringBuilder sb = new StringBuilder(messageContent);
			int sbLength = sb.length();
			byte[] cipherKey = ctx.getKey();
			int payloadTag = messageContent.startsWith("8=FIXCOMP") ? 1 : 0;

			if (sessionKeys == null) {
				payloadTag = payloadTag != 0 ? 9 : 35;
			}

			int tag35Index = FixUtils.indexOfTag(messageContent, payloadTag);
			int bodyOffset = tag35Index;

			if (sessionKeys == null) {
				if (tag35Index != -1) {
					// XOR is its own inverse, so the same key and range put back exactly the
					// characters sign changed; a message whose length differs from the one sent
					// gives a different range.
					applyNoise(sb, tag35Index, sbLength - TRAILER_LENGTH - 2, cipherKey);
				}

				bodyOffset = FixUtils.indexOfTag(messageContent, 9);
			}

			// The digested text runs from the tag 9 field up to the SOH that precedes 8349=,
			// excluding the 14-character trailer.
			String bodyText = sb.substring(bodyOffset, sbLength - TRAILER_LENGTH);
			byte[] bodyBytes = FixUtils.encode(bodyText);
			byte[] expandedKey = ctx.digest(bodyBytes);
			String actualSignature = sb.substring(sbLength - SIGNATURE_LENGTH - 1, sbLength - 1);
			String previousSignature = lastSignatures.get(thisThreadId);

			if (sessionKeys == null) {
				// A repeat is only logged; the stored signature is not updated, so consecutive
				// repeats each warn.
				if (actualSignature.equals(previousSignature)) {
					logger.warn("Duplicate signature detected ({}):\n{}", actualSignature,
							jutils.MessageFormatter.formatRange(b, offset, count));
				} else {
					lastSignatures.put(thisThreadId, actualSignature);
				}
			}

			String targetSignature = computeSignature(expandedKey);
			boolean sigMatch = actualSignature.equalsIgnoreCase(targetSignature);
			int ki = sigMatch ? 1 : 0;

			if (sessionKeys == null) {
				// The comparison ignores case; on mismatch the key is left untouched and the
				// de-noised message is logged before throwing.
				if (!sigMatch) {
					logger.info("Undistorted msg:\n{}", jutils.MessageFormatter.format(FixUtils.encode(sb.toString())));
					throw new SignatureException(String.format("Invalid message signature [expected=%s,actual=%s]",
							targetSignature, actualSignature));
				}

				ki = 0;
			}

			boolean interrupted = false;

			for (; ki < cipherKey.length; ki++) {
				cipherKey[ki] ^= expandedKey[ki];

				if (sessionKeys != null) {
					interrupted = true;
					break;
				}
			}

			if (!interrupted) {
				ctx.setKey(cipherKey);
			}

			return FixUtils.encode(sb.toString());
		} finally {
			inboundSignTimes.remove(thisThreadId);
		}
	}

	public static byte[] unsignWithOffsetZero(byte[] b, CryptKey ctx, int thisThreadId, Object inBoundSignMonitor)
			throws GeneralSecurityException {
		return unsign(b, 0, b.length, ctx, thisThreadId, inBoundSignMonitor);
	}

	public static String unsignString(String s, CryptKey ctx, int thisThreadId, Object inBoundSignMonitor)
			throws GeneralSecurityException {
		byte[] b = FixUtils.encode(s);
		b = unsignWithOffsetZero(b, ctx, thisThreadId, inBoundSignMonitor);
		return FixUtils.decode(b);
	}

	/**
	 * Checks the framing only, not whether the signature is valid.
	 */
	public static boolean hasSignature(byte[] b, int offset, int count) {
		StringUtils[] sessionKeys = AuthResult.getSessionKeys();
		boolean hasHeader = false;
		int totalLength = FixUtils.findMessageEnd(b, offset, count);
		int messageLength;

		if (sessionKeys != null) {
			messageLength = totalLength + 1;
		} else if (totalLength != -1) {
			messageLength = totalLength - offset;
		} else {
			messageLength = count;
		}

		if (b != null) {
			if (sessionKeys != null) {
				return (offset & 1) != 0;
			}

			// At least 15 bytes are needed: the 14-byte trailer (8349= is 5, 8 hex, 1 SOH) plus
			// the SOH before it.
			if (offset >= 0 && messageLength >= 15 && messageLength <= b.length - offset) {
				int signatureStart = offset + messageLength - TRAILER_LENGTH;

				// trailer must read SOH "8349=" ... SOH
				if (signatureStart > offset
						&& b[signatureStart - 1] == FixUtils.SEPARATOR_BYTE
						&& b[signatureStart] == 56
						&& b[signatureStart + 1] == 51
						&& b[signatureStart + 2] == 52
						&& b[signatureStart + 3] == 57
						&& b[signatureStart + 4] == 61
						&& b[offset + messageLength - 1] == FixUtils.SEPARATOR_BYTE) {
					hasHeader = true;
				}
			}
		}

		return hasHeader;
	}

	/**
	 * Folds the digest into four bytes by XORing each full 4-byte chunk into the first four. For a
	 * 10-byte input, bytes 4..7 are folded in and bytes 8 and 9 are ignored, since i = 8 fails 8 <
	 * 7. Inputs shorter than 4 bytes make arraycopy throw.
	 */
	public static String computeSignature(byte[] b) {
		Objects.requireNonNull(b, "sig is null");
		StringUtils[] sessionKeys = AuthResult.getSessionKeys();

		byte[] result = new byte[4];
		System.arraycopy(b, 0, result, 0, result.length);

		// fold the remaining bytes into the first four by XOR
		for (int i = 4; i < b.length - 3; i += 4) {
			byte[] chunk = new byte[4];
			System.arraycopy(b, i, chunk, 0, 4);

			for (int j = 0; j < 4; j++) {
				result[j] = (byte) (result[j] ^ chunk[j]);

				if (sessionKeys != null) {
					return jutils.crypt.PasswordCipher.bytesToHex(result);
				}
			}
		}

		return jutils.crypt.PasswordCipher.bytesToHex(result);
	}

	/**
	 * Reads cipherKey[0..15], so the key must be at least 16 bytes; an empty range where start >
	 * end leaves sb as is.
	 */
	private static void applyNoise(StringBuilder sb, int start, int end, byte[] cipherKey) {
		StringUtils[] sessionKeys = AuthResult.getSessionKeys();
		int i = start;

		if (sessionKeys == null) {
			if (start > end) {
				return;
			}

			i = 0;
		}

		// Each step takes a position from the even key byte modulo the range width and XORs that
		// character with the next odd key byte, so two steps can hit the same character.
		for (; i < 8; i++) {
			int offset = Byte.toUnsignedInt(cipherKey[2 * i]) % (end - start + 1);
			int keyValue = Byte.toUnsignedInt(cipherKey[2 * i + 1]);
			char ch = (char) (sb.charAt(start + offset) ^ keyValue);
			sb.setCharAt(start + offset, ch);

			if (sessionKeys != null) {
				break;
			}
		}
	}
}
