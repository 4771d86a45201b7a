package obtator.jutils.logging.config;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Filter of the server-mode output (console or the -Diserver.log4j.output file): INFO and above,
 * every level with -Ddebug=true.
 */
public class OutputFilter extends AbstractFilter {

    @Override
    public Result filter(LogEvent event) {
        return Boolean.valueOf(System.getProperty("debug")) || event.getLevel().isMoreSpecificThan(Level.INFO)
            ? Result.NEUTRAL
            : Result.DENY;
    }
}
