package obtator.jauthentication.crypt;

/**
 * The shared success result.
 */
class SuccessAuthResult extends AuthResult {

    @Override
    public boolean isSuccess() {
        return true;
    }
}
