package obtator.jconnection.validate;

/**
 * Runs a validator's check on its worker thread.
 */
class IspCheckTask implements Runnable {

    final IspConnectivityValidator validator;

    IspCheckTask(IspConnectivityValidator validator) {
        this.validator = validator;
    }

    @Override
    public void run() {
        IspConnectivityValidator.runCheck(this.validator);
    }
}
