package obtator.jconnection;

/**
 * For connections that process input asynchronously: the limit follows the largest backlog seen,
 * so a slow consumer does not stall the socket.
 */
class AsyncBufferSizer extends DefaultBufferSizer {

    private int largest;

    @Override
    public void onAvailable(int available) {
        this.largest = Math.max(this.largest, available);
    }

    @Override
    public void onRead(int size) {
        this.largest = Math.max(this.largest, size);
    }

    @Override
    public void reset() {
        this.largest = 0;
    }

    @Override
    public int getLimit() {
        return Math.max(LIMIT, 2 * this.largest);
    }
}
