/*
 * Turns each log event into a string and hands it to an OkAction sink. With a tag set and no
 * layout, the raw message text is sent. With a tag set and a layout, the layout's bytes are
 * decoded with the layout's charset if it is a StringLayout, and with the platform default
 * otherwise. With no tag, the sink gets the event's message text after the layout has run.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

public class MessageAppender extends AbstractAppender {
    /**
     * Receives one string per event; it is not null-checked in this class, and LogConfig skips
     * registration when it is null.
     */
    private final OkAction sink;

    public MessageAppender(String name, Filter filter,
                           Layout<? extends Serializable> layout,
                           boolean ignoreExceptions, OkAction sink) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.sink = sink;
    }

    @Override
    public void append(LogEvent event) {
        String message;
        final Layout<? extends Serializable> layout = getLayout();
        final String runtimeTag = LogConfig.getRuntimeTag();
        if ((runtimeTag != null) && (layout == null)) {
            message = event.getMessage().toString();
            sink.accept(message);
            return;
        }
        Charset charset;
        // For example, with a tag set and the PatternLayout from LogConfig, which is a
        // StringLayout fixed to UTF-8, the bytes are decoded as UTF-8.
        if ((runtimeTag == null) || (layout instanceof StringLayout)) {
            charset = ((StringLayout) layout).getCharset();
            if (runtimeTag == null) {
                charset = Charset.defaultCharset();
            }
        } else {
            charset = Charset.defaultCharset();
        }
        message = new String(layout.toByteArray(event), charset);
        if (runtimeTag == null) {
            message = event.getMessage().toString();
        }
        sink.accept(message);
    }
}
