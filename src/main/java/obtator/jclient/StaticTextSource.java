package obtator.jclient;

/**
 * A key whose label stays the same whatever the shift state (the special characters).
 */
class StaticTextSource extends KeyModifier {

    StaticTextSource(int keyCode, String label) {
        super(keyCode, label);
    }
}
