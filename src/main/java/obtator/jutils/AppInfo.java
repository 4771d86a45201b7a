package obtator.jutils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Facts about the running application.
 */
public class AppInfo {

    /** Today's date as yyyyMMdd. */
    public static String getCurrentDate() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
