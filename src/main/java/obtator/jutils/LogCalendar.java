package obtator.jutils;

import java.util.GregorianCalendar;

/**
 * A calendar that gives its time as a log timestamp, HH:mm:ss.SSS.
 */
public class LogCalendar extends GregorianCalendar {

    public String formatTime() {
        return String.format("%tT.%<tL", this);
    }
}
