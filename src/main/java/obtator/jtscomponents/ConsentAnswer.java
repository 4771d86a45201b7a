package obtator.jtscomponents;

/**
 * The user's answer to the consent question; getValue is the form it is stored in.
 */
public enum ConsentAnswer {
    ACCEPTED("1"),
    DECLINED("0");
    private final String value;

    ConsentAnswer(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
