package obtator.jconnection;

/**
 * Watches the sizes the socket listener sees and gives the limit the input buffer may grow to.
 */
interface BufferSizer {

    void onAvailable(int available);

    void onRead(int size);

    void reset();

    int getLimit();
}
