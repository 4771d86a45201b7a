package obtator.jauthentication.crypt;

/**
 * The key a cipher engine agreed, for one direction.
 */
class EngineCryptKey extends CryptKey {

    EngineCryptKey(CipherEngine engine, boolean outbound) {
        super(engine.getSessionKey(), outbound);
    }
}
