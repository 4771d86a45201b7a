/*
 * Key listener that submits the owning CardValuesDialog when Enter is released.
 */
package obtator.jauthentication;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {
    final CardValuesDialog owner;
    
    EnterKeyListener(CardValuesDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void keyReleased(KeyEvent event) {
        // '\n' has the value 10, which equals KeyEvent.VK_ENTER, so this matches the Enter key.
        if(event.getKeyCode() == '\n') CardValuesDialog.callSubmit(owner);
    }
}
