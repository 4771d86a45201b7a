package obtator.jclient;

import obtator.jutils.WindowGroupManager;

/**
 * Raises a frame and the group windows it owns.
 */
class FrameToFrontTask implements Runnable {

    final ToFrontFrameBase frame;

    FrameToFrontTask(ToFrontFrameBase frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        WindowGroupManager.raiseGroup(frame);
    }
}
