package obtator.jutils;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The time zones a user can choose: the region ids ("Area/City") the JDK knows, sorted.
 */
public class TimeZoneUtils {

    private static final String[] IDS = Arrays.stream(TimeZone.getAvailableIDs())
            .filter(id -> id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/"))
            .sorted().toArray(String[]::new);

    public static String[] getTimeZoneIds() {
        return IDS.clone();
    }

    public static String getId(TimeZone zone) {
        return zone.getID();
    }

    public static boolean isListed(String id) {
        return Arrays.binarySearch(IDS, id) >= 0;
    }
}
