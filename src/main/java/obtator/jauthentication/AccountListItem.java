package obtator.jauthentication;

class AccountListItem {
    private final TokenProtocolVersion version;

    /**
     * Only code in this class can construct it.
     */
    private AccountListItem(TokenProtocolVersion version)
    {
        this.version = version;
    }

    @Override
    public String toString() {
        // version must be non-null. The display name is preceded by a space.
        return " " + version.getDisplayName();
    }
}
