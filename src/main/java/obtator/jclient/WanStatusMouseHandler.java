package obtator.jclient;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the WAN check status ends the check (after a failure it also unchecks the box).
 */
class WanStatusMouseHandler extends MouseAdapter {

    final WanLoginCheck check;

    WanStatusMouseHandler(WanLoginCheck check) {
        this.check = check;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        WanLoginCheck.onCheckDoneFor(check);
    }
}
