package obtator.jutils.logging.config;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.AbstractLookup;
import org.apache.logging.log4j.core.lookup.StrLookup;

/**
 * ${instanceid:} in a pattern: the id of this running instance (its process id), which tells
 * apart the lines of several launchers writing at once.
 */
@Plugin(name = "instanceid", category = StrLookup.CATEGORY)
public class InstanceIdLookup extends AbstractLookup {
    private static final String INSTANCE_ID = Long.toString(ProcessHandle.current().pid());

    @Override
    public String lookup(LogEvent event, String key) {
        return INSTANCE_ID;
    }
}
