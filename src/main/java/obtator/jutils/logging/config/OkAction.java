package obtator.jutils.logging.config;

/**
 * Receives the text of each event sent to a MessageAppender.
 */
public interface OkAction {
    void accept(String message);
}
