package obtator.jconnection;

/**
 * Fixed limit for connections that process input as it arrives.
 */
class DefaultBufferSizer implements BufferSizer {

    static final int LIMIT = 65536;

    @Override
    public void onAvailable(int available) {
    }

    @Override
    public void onRead(int size) {
    }

    @Override
    public void reset() {
    }

    @Override
    public int getLimit() {
        return LIMIT;
    }
}
