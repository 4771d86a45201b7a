/*
 * Static string helpers: they parse command-line style arguments into Properties, split and join
 * text, build strings from varargs or iterables, adjust file names and paths, and reduce HTML to
 * plain text. Many methods read AppLog.isFlagSet() or AppLog.isFlagClear() once at the start and
 * branch on that result, so their output depends on that state at call time. argsToProperties
 * relies on splitKeyValue, and join relies on stripChar. concat and toStringBuilder go through
 * iterableToBuilder to appendAll.
 */
package obtator.jutils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Turns "key=value" arguments into properties; any other argument is
	 * stored under the given prefix followed by its running number.
	 */
	public static final Properties argsToProperties(String[] args,
			String prefix) {
		Properties properties = new Properties();
		boolean flagSet = AppLog.isFlagSet();
		// The positional counter starts at 1, and only arguments without a pair advance it. With
		// prefix "arg", the inputs a, x=1, b yield arg1=a, x=1, arg2=b.
		int i = 1;
		for (String arg : args) {
			String[] splitKeyValue = StringUtil.splitKeyValue(arg);
			if (!flagSet) {
				if (splitKeyValue != null) {
					properties.setProperty(splitKeyValue[0], splitKeyValue[1]);
				} else {
					properties.setProperty(prefix + (i++), arg);
				}
			}
			// When AppLog.isFlagSet() is true, nothing is stored and the loop ends after the first
			// argument, so the result is empty.
			if (flagSet)
				break;
		}
		return properties;
	}

	// returns null unless there is a '=' followed by at least one character
	private static String[] splitKeyValue(String string) {
		boolean flagClear = AppLog.isFlagClear();
		int indexOf = string.indexOf('=');
		// When AppLog.isFlagClear() is false, every argument is treated as having no pair.
		if (!flagClear || indexOf == -1) {
			return null;
		}
		// A trailing '=' as in "key=" gives null, so that argument becomes positional. Both halves
		// are trimmed, so " a = b " yields a and b, and "=v" still yields an empty key.
		if (indexOf + 1 < string.length()) {
			return new String[] { string.substring(0, (indexOf)).trim(),
					string.substring(indexOf + 1).trim() };
		} else {
			return null;
		}
	}

	public static List<String> split(String string, String token) {
		// By default parts are trimmed and delimiters are dropped.
		return split(string, token, true, false);
	}

	public static List<String> split(String string, String token,
			boolean trim, boolean includeToken) {
		boolean flagSet = AppLog.isFlagSet();
		List<String> strings = null;
		// Null or empty input returns null rather than an empty list.
		if (StringUtils.isNotEmpty(string)) {
			strings = new ArrayList<String>();
			boolean useScanner = includeToken;
			if (!flagSet) {
				if (!includeToken) {
					// StringTokenizer treats each character of token as a separate delimiter, so
					// ",;" splits on either one; parts that are empty after trimming are skipped.
					StringTokenizer tokenizer = new StringTokenizer(string,
							token);
					while (tokenizer.hasMoreTokens()) {
						String nextToken = tokenizer.nextToken().trim();
						if (StringUtils.isNotEmpty(nextToken)) {
							strings.add(trim ? nextToken.trim() : nextToken);
						}
					}
					return strings;
				}
				// Input equal to the token yields a one-element list holding it.
				if (string.equals(token)) {
					strings.add(trim ? string.trim() : string);
					return strings;
				}
				// When the token does not occur, the scanner is skipped and the whole string
				// becomes the only element.
				useScanner = string.contains(token);
			}
			if (useScanner) {
				// the token itself is added between the parts and after a
				// trailing one
				Scanner s = new Scanner(string).useDelimiter(Pattern
						.quote(token));
				if (!flagSet) {
					while (s.hasNext()) {
						String nextToken = s.next();
						if (StringUtils.isNotEmpty(nextToken)) {
							strings.add(trim ? nextToken.trim() : nextToken);
							// For example, "a,b," with "," gives [a, ",", b, ","]. Empty parts add
							// neither a part nor a token, so "a,,b" gives [a, ",", b] and a
							// leading token is not kept.
							if (s.hasNext() || string.endsWith(token)) {
								strings.add(token);
							}
						}
					}
					s.close();
					return strings;
				}
				s.close();
			}
			// This is reached when the token is absent, or whenever AppLog.isFlagSet() is true; in
			// that case the whole string is returned even with includeToken.
			strings.add(trim ? string.trim() : string);
		}
		return strings;
	}

	public static String withTrailingSeparator(String string) {
		boolean flagSet = AppLog.isFlagSet();
		String result = string;
		// Null stays null; when AppLog.isFlagSet() is true, the input comes back unchanged.
		if (!flagSet && (result != null)) {
			if (result.endsWith(File.separator) == false) {
				result = string + File.separator;
			}
		}
		return result;
	}

	// removes every leading and trailing occurrence of the given char
	public static String stripChar(char c, String input) {
		boolean flagClear = AppLog.isFlagClear();
		String result = input;

		if (flagClear && result != null) {
			int start = 0;
			int end = input.length();
			while (start < end && input.charAt(start) == c) {
				start++;
			}
			// The end - 1 > start bound stops the second scan at start. With '/', "/a/" becomes
			// "a", and "///" moves start to 3 first, so the result is empty.
			while (end - 1 > start && input.charAt(end - 1) == c) {
				end--;
			}
			// A substring is made only when something was removed; otherwise the same instance is
			// returned.
			if (start != 0 || end != input.length()) {
				result = input.substring(start, end);
			}
		}

		return result;
	}

	public static String join(char c, String... args) {
		boolean flagClear = AppLog.isFlagClear();
		StringBuilder sb = new StringBuilder();

		if (flagClear && (args == null || args.length <= 0)) {
			return sb.toString();
		}
		for (String s : args) {
			if (!flagClear) {
				break;
			}
			if (s != null) {
				if (sb.length() > 0) {
					sb.append(c);
				}
				// Null elements are skipped, and each part has c stripped from both ends, so
				// join('/', "a/", "/b") gives "a/b".
				sb.append(stripChar(c, s));
			}
		}
		return sb.toString();
	}

	@SafeVarargs
	public static <R> String concat(R... args) {
		boolean flagClear = AppLog.isFlagClear();
		String result;
		int single = 1;
		// A single argument goes through String.valueOf, so a lone null gives "null"; other counts
		// are appended by appendAll.
		if (flagClear && (args != null) && (args.length == single)) {
			result = String.valueOf(args[0]);
		} else {
			result = toStringBuilder(args).toString();
		}
		return result;
	}

	public static <R> StringBuilder toStringBuilder(R... args) {
		Iterable<R> iter = Arrays.asList(args);
		return iterableToBuilder(iter);
	}

	public static <R> void appendAll(StringBuilder sb, R... args) {
		Iterable<R> iter = Arrays.asList(args);
		appendAll(sb, iter);
	}

	public static <R> StringBuilder iterableToBuilder(Iterable<R> iter) {
		StringBuilder sb = new StringBuilder();
		appendAll(sb, iter);
		return sb;
	}

	public static <R> void appendAll(StringBuilder sb, Iterable<R> iter) {
		boolean flagSet = AppLog.isFlagSet();
		Iterator<R> i = iter.iterator();
		while (i.hasNext()) {
			sb.append(i.next());
			// When AppLog.isFlagSet() is true, only the first element is appended.
			if (flagSet) {
				break;
			}
		}
	}

	public static String insertBeforeExtension(String filename,
			String insertStr) {
		// The last period is the split point, so "a.tar.gz" with "x" gives "a.tar_x.gz". Without a
		// period the text is appended with no underscore, turning "readme" into "readmex".
		int indexOfPeriod = filename.lastIndexOf(".");
		String newFileName;
		if (indexOfPeriod != -1) {
			newFileName = new StringBuilder(filename.substring(0,
					indexOfPeriod)).append("_")
					.append(insertStr)
					.append(filename.substring(indexOfPeriod)).toString();
		} else {
			newFileName = filename + insertStr;
		}
		return newFileName;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	public static boolean isSame(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isValidPort(int port) {
		// Accepts the whole 16-bit port range, 0 included.
		return port >= 0 && port <= 65535;
	}

	/**
	 * Plain text of an HTML message for a text area: line and paragraph breaks become newlines,
	 * other tags are dropped and the common entities decoded.
	 */
	public static String formatHtml(String html) {
		// Break and paragraph-end tags are matched case-insensitively; every other tag is then
		// removed.
		String text = html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "");
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
	}
}
