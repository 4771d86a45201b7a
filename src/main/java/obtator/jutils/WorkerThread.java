package obtator.jutils;

/**
 * A named thread running a task.
 */
public class WorkerThread extends NamedThread {

    public WorkerThread(Runnable target, String name) {
        super(target, name);
    }
}
