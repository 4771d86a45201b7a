/*
 * Immutable description of an automatic restart, assembled by the nested Builder, which collects
 * the type, session id, account id, login state and paper-mode flag and hands itself to the
 * private constructor. The static guard string is shared with AutoRestartType.forValue, where a
 * non-null value changes which constant matches. While the guard is non-null, toString also sets
 * the StringUtils flow guard.
 */
package obtator.autorestart;

import obtator.jauthentication.LoginState;
import obtator.jutils.StringUtils;

public class AutoRestartDescriptor {
    private final AutoRestartType autoRestartType;
    private final String sessionId;
    private final String accountId;
    private final LoginState sessionToken;
    private final boolean paperMode;
    /**
     * Starts null. The static block replaces it only when it is already set, so in practice it
     * changes only through setGuard.
     */
    private static String guard;

    static {
        if (getGuard() != null) {
            setGuard("vWKRjb");
        }
    }

    /**
     * Values are copied once, so later changes to the builder don't affect a built descriptor.
     */
    private AutoRestartDescriptor(final Builder builder) {
        this.autoRestartType = builder.autoRestartType;
        this.sessionId = builder.sessionId;
        this.accountId = builder.accountId;
        this.sessionToken = builder.sessionToken;
        this.paperMode = builder.paperMode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AutoRestartDescriptor[");
        String tag = getGuard();
        // accountId is not part of this text.
        sb.append("autoRestartType=").append(autoRestartType);
        sb.append(",sessionId=").append(sessionId);
        sb.append(",sessionToken=").append(sessionToken);
        sb.append(",paperMode=").append(paperMode);
        sb.append("]");
        String result = sb.toString();
        // The flow guard is set only after the string is built, so the returned text is
        // unaffected.
        if (tag != null) { StringUtils.setFlowGuard(new int[5]); }
        return result;
    }

    public AutoRestartType getAutoRestartType() {
        return autoRestartType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public LoginState getSessionToken() {
        return sessionToken;
    }

    public boolean isPaperMode() {
        return paperMode;
    }

    public static void setGuard(String val) {
        AutoRestartDescriptor.guard = val;
    }

    public static String getGuard() {
        return guard;
    }

    public static class Builder {
        private AutoRestartType autoRestartType;
        private String sessionId;
        private String accountId;
        private LoginState sessionToken;
        private boolean paperMode;

        /**
         * Each setter returns the same builder for chaining; unset fields stay null, and paperMode
         * stays false.
         */
        public Builder autoRestartType(final AutoRestartType value) { autoRestartType = value; return this; }

        public Builder sessionId(final String value) { sessionId = value; return this; }

        public Builder accountId(final String value) { accountId = value; return this; }

        public Builder sessionToken(final LoginState value) { sessionToken = value; return this; }

        public Builder paperMode(final boolean value) { paperMode = value; return this; }

        public AutoRestartDescriptor build() {
            return new AutoRestartDescriptor(this);
        }
    }
}
