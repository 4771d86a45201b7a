package obtator.jclient.login;

/**
 * Named settings of the running installation.
 */
public interface SettingsStore {

    String getValue(String key);

    void setValue(String key, String value);

    boolean isRestricted();

    String getId();
}
