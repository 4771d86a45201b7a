package obtator.jclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserCredentialsTest {

    @Test
    public void fieldsAreKeptEncryptedAndReadBack() {
        UserCredentials creds = new UserCredentials("Bob", "secret1");
        assertEquals("bob", creds.getUserName());
        assertEquals("Bob", creds.getAccount());
        assertEquals("secret1", creds.getPassword());
        assertTrue(creds.hasPassword());
        assertFalse(creds.toString().contains("bob"));
        creds.setAlias("bobalias");
        assertEquals("bobalias", creds.getAliasOrNull());
        assertEquals("bobalias", creds.getEffectiveAccount());
        assertEquals("bob", creds.getDecryptedUserName());
        assertEquals("grün", new UserCredentials("gus", "grün").getPassword());
    }

    @Test
    public void cipherRoundTripsAndValidatorsAccept() {
        String hex = UserCredentials.encrypt("k", "plain text");
        assertFalse(hex.equals("plain text"));
        assertEquals("plain text", UserCredentials.decrypt("k", hex));
        assertTrue(UserCredentials.isValidUserName("bob.smith_1"));
        assertFalse(UserCredentials.isValidUserName("bob smith"));
    }
}
