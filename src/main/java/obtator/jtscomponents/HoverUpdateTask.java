package obtator.jtscomponents;

/**
 * Repaints the hovered row after OutsideClickListener has updated its hover flag.
 */
class HoverUpdateTask implements Runnable {
    final OutsideClickListener listener;

    HoverUpdateTask(OutsideClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.target.repaint();
    }
}
