package obtator.jutils.inputmethod;

import javax.swing.JTextField;

/**
 * The input-method warning's switches, and the registry that gives code fields their indicator.
 */
final class InputMethods {

    /** Gives each registered field the invalid-character indicator. */
    static final class Registry {

        void register(JTextField field) {
            FieldStateListener.indicatorFactory.decorate(field);
        }
    }

    static final Registry registry = new Registry();

    private static volatile boolean ready;

    private InputMethods() {
    }

    static boolean isActive() {
        return true;
    }

    static boolean isSuppressed() {
        return false;
    }

    static void setReady(boolean value) {
        ready = value;
    }
}
