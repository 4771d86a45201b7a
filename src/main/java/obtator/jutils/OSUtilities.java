package obtator.jutils;

/**
 * Operating system tests.
 */
public final class OSUtilities {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	private OSUtilities() {
	}

	public static boolean isMac() {
		return OS.startsWith("mac");
	}
}
