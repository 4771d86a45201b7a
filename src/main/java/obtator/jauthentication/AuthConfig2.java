/*
 * Describes the authentication choices for one log-in: a password type, a soft-token type, and a
 * list of token protocol versions with one of them selected. It is either unpacked from one packed
 * int or built from explicit values. getSelectedType reads the list at the selected index, and
 * selectType only moves that index to an entry already in the list. The long-password flag,
 * soft-only flag and the two labels are plain settable properties.
 */
package obtator.jauthentication;

import java.util.ArrayList;
import java.util.List;

public class AuthConfig2 {
    private final int pwdType;
    private final int softType;
    private final List<TokenProtocolVersion> types = new ArrayList<>();
    /**
     * Starts at 0, so the first entry stays selected until selectType finds another; an empty list
     * makes getSelectedType throw.
     */
    private int selectedIndex = 0;

    private boolean allowLongPwd;
    public boolean getAllowLongPwd() { return allowLongPwd; }
    public void setAllowLongPwd(boolean val) { allowLongPwd = val; }

    private boolean softOnly;
    public boolean getSoftOnly() { return softOnly; }
    public void setSoftOnly(boolean val) { softOnly = val; }

    private String pwdLabel;
    public String getPwdLabel() { return pwdLabel; }
    public void setPwdLabel(String str) { pwdLabel = str; }

    private String softLabel;
    public String getSoftLabel() { return softLabel; }
    public void setSoftLabel(String val) { softLabel = val; }

    public int getPwdType() {
        return pwdType;
    }

    public int getSoftType() {
        return softType;
    }

    public List<TokenProtocolVersion> getTypes() {
        return types;
    }

    void selectType(final TokenProtocolVersion type) {
        final int index = types.indexOf(type);
        // A type that is not in the list is logged, and the previous selection is kept.
        if (index < 0) {
            AuthenticationHandlerBase.getLogger().info("AuthConfig.AuthConfig: attempt set {} which out of range {}", type, types);
            return ;
        }
        selectedIndex = index;
    }

    public AuthConfig2(int authConfig) {
        // Each type takes one hex nibble: 0x321 gives pwdType 1, softType 2 and a single token
        // version with major 3.
        this.pwdType = (authConfig / 1) & 0x0f;
        this.softType = (authConfig / 0x10) & 0x0f;
        types.add(new TokenProtocolVersion((authConfig / 0x100) & 0x0f, 0, ""));
    }

    public AuthConfig2(int password, int soft, List<TokenProtocolVersion> tokens) {
        this.pwdType = password;
        this.softType = soft;
        types.addAll(tokens);
    }

    public boolean containsOnlyPassword() {
        boolean hasOnlyPwd = false;
        // In production mode the result is true only if every entry equals NONE, and the walk
        // stops at the first other entry. Otherwise only the first entry decides. [NONE, X] gives
        // false in production and true elsewhere, and an empty list gives false.
        for (TokenProtocolVersion tkType : types) {
            final boolean isPwd = TokenProtocolVersion.NONE.equals(tkType);
            if (AuthMessageBase.isProduction()) {
                hasOnlyPwd = isPwd;
                if (isPwd)
                    continue;
                break;
            } else {
                hasOnlyPwd = isPwd;
                break;
            }
        }
        return hasOnlyPwd;
    }

    public TokenProtocolVersion getSelectedType() {
        return types.get(selectedIndex);
    }

    public int getSelectedTypeId() {
        return getSelectedType().getMajor();
    }

    @Override
    public String toString() {
        return "AuthConfig [pwd=" + pwdType + ", soft=" + softType + types + " ,m_allowLongPwd=" + allowLongPwd + "]";
    }

}
