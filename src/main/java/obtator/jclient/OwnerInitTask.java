package obtator.jclient;

/**
 * Task that initializes the owner window.
 * 
 */
class OwnerInitTask implements Runnable {

    final LoginWindow owner;

    OwnerInitTask(final LoginWindow owner) {
        this.owner = owner;
    }

    /**
     * Lets the owner's initialize step be scheduled as a Runnable.
     */
    public void run() {
        owner.initialize();
    }
}
