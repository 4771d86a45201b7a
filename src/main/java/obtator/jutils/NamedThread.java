package obtator.jutils;

/**
 * A thread created with a name, with an interruptible pause.
 */
public class NamedThread extends Thread {

    public NamedThread(String name) {
        super(formatName(name));
    }

    public NamedThread(String name, ThreadGroup group) {
        super(group, formatName(name));
    }

    public NamedThread(Runnable target, String name) {
        super(target, formatName(name));
    }

    /** The thread name to use: the given one, or a generated one for an empty name. */
    public static String formatName(String name) {
        return StringUtils.isBlank(name) ? "NamedThread-" + System.identityHashCode(new Object()) : name;
    }

    /**
     * Sleeps for the given time; false when interrupted (the interrupt flag is set again).
     */
    public boolean pause(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            interrupt();
            return false;
        }
    }
}
