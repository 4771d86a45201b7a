/*
 * Checked exception for JSON handling. The two-argument form appends the cause's localized
 * message, so message "bad value" with cause message "EOF" becomes "bad value: (EOF)".
 */
package jutils.json;

import obtator.jutils.StringUtils;

public class JsonException extends Exception {

	public JsonException(final String message) {
		super(message);
	}

	public JsonException(final String message, final Throwable cause) {
		super(message + (cause != null ? ": (" + cause.getLocalizedMessage() + ")" : ""), cause);
		JsonReader.getState();
		if (StringUtils.getGuard() != null)
			JsonReader.setState(new StringUtils[1]);
	}
}
