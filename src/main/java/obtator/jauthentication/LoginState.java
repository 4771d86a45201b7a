package obtator.jauthentication;

import java.math.BigInteger;

/**
 * A session token the server issued, with the kind of token it is.
 */
public class LoginState {

    private final BigInteger token;

    private final TokenType tokenType;

    public LoginState(BigInteger token, TokenType tokenType) {
        this.token = token;
        this.tokenType = tokenType;
    }

    public BigInteger getToken() {
        return this.token;
    }

    public TokenType getTokenType() {
        return this.tokenType;
    }

    @Override
    public String toString() {
        return "LoginState[" + this.tokenType + "]";
    }
}
