package obtator.jclient;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label showing an action's icon; clicks on it run the action.
 */
class ActionLabel extends JLabel {

    ActionLabel(ActionIconBase action) {
        super(action.getIcon(), SwingConstants.CENTER);
        setToolTipText((String) action.getValue(javax.swing.Action.SHORT_DESCRIPTION));
    }
}
