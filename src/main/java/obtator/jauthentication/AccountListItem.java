package obtator.jauthentication;

class AccountListItem {
    private final TokenProtocolVersion version;

    /**
     * Made by the account selection dialog for each version it lists.
     */
    AccountListItem(TokenProtocolVersion version)
    {
        this.version = version;
    }

    static TokenProtocolVersion versionOf(AccountListItem item) {
        return item.version;
    }

    @Override
    public String toString() {
        // version must be non-null. The display name is preceded by a space.
        return " " + version.getDisplayName();
    }
}
