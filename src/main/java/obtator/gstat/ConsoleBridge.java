package obtator.gstat;

/**
 * The "console" object of a status page: its messages go to the log.
 */
public class ConsoleBridge {

    public void log(Object message) {
        GstatMessagePanel.getLogger().info("GstatMessagePanel console: {}", message);
    }

    public void error(Object message) {
        GstatMessagePanel.getLogger().error("GstatMessagePanel console: {}", message);
    }
}
