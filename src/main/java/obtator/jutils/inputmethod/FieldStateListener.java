package obtator.jutils.inputmethod;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

import obtator.trader.common.UiComponents;
import obtator.trader.common.document.FilteredDocument;

/**
 * attaches to a field and custom actions based on whether or not the field
 * contains only valid authentication characters...
 */
public abstract class FieldStateListener implements ChangeListener {

        /**
         * These two colours are the ends of the highlight gradient that IndicatorListener builds.
         */
        public final static Color BORDER_COLOR = UiComponents.ERROR_COLOR;
        public final static Color BACKGROUND_COLOR = Color.WHITE;
        /**
         * keys within the login dialog's option pane used to store the
         * components...
         */
        public final static String USERNAME_KEY = "userNameField";
        /**
         * Client-property keys on the field under which the username and password labels are
         * stored. IconUpdater looks them up.
         */
        public final static String PASSWORD_KEY = "passwordField";
        
        /**
         * the field that this listener is attached to and that the listener
         * operates on based upon whether it contains an invalid character or
         * not...
         */
        private final JTextField field;

        /**
         * @return Returns the field.
         */
        public JTextField getField() {
                return field;
        }

        public FieldStateListener(JTextField field) {
                this.field = field;
        }

        /**
         * apply the listener's functional state to its field based upon
         * whether the filter represents an invalid character or not.
         * 
         * @param isFilterCharPresent
         *            the my filter represents an invalid character in the
         *            field.
         */
        public abstract void applyState(boolean isFilterCharPresent);

        @Override
        public void stateChanged(ChangeEvent e) {
                // While enabled, fields whose document is not a FilteredDocument are ignored.
                // Otherwise applyState receives the document's overflow flag.
                boolean enabled = isEnabled();
                
                Document doc = field.getDocument();
                if(enabled && !(doc instanceof FilteredDocument)) return;
                applyState(((FilteredDocument)field.getDocument()).isOverflow());
        }
        
        /**
         * a switch for all of the field factory's behavior.  disables all of the field listener and factory behavior...
         * 
         */
        private static boolean disabled;
        /**
         * @return the disabled
         */
        public static boolean isDisabled() {
        	return disabled;
        }
        
        /**
         * convenience negation of is disabled method...
         * 
         */
        public static boolean isEnabled(){
        	return !isDisabled();
        }
        
        /**
         * @param disabled the disabled to set
         */
        public static void setDisabled(boolean disabled) {
        	FieldStateListener.disabled = disabled;
        }
        
        static{
        	// Listeners start enabled. setDisabled is one static switch shared by every listener
        	// and factory.
        	setDisabled(false);
        }

        /**
         * sets the field decorator to appropriately decorate the error
         * indicator fields
         * 
         */

    	public static final FieldDecorator iconFactory = new IconFieldFactory();
        /**
         * Shared decorators. They keep no per-field state, so one instance serves all fields.
         */
        public static final FieldDecorator indicatorFactory = new IndicatorFieldFactory();
}
