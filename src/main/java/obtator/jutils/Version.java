package obtator.jutils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java version such as "1.8.0_131" or "17.0.9", compared number by number.
 */
public class Version implements Comparable<Version> {
    private final String text;
    private final List<Integer> parts = new ArrayList<>();

    public Version(String text) {
        this.text = text;
        for (String p : text.split("[._+-]")) {
            int end = 0;
            while (end < p.length() && Character.isDigit(p.charAt(end))) {
                end++;
            }
            if (end == 0) {
                break;
            }
            parts.add(Integer.valueOf(p.substring(0, end)));
        }
    }

    /** The version of the running Java. */
    public static Version current() {
        return new Version(System.getProperty("java.version"));
    }

    public boolean isAtLeast(Version other) {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(Version other) {
        int n = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < n; i++) {
            int a = i < parts.size() ? parts.get(i) : 0;
            int b = i < other.parts.size() ? other.parts.get(i) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
