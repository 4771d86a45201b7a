package obtator.jtscomponents;

/**
 * Cell insets of a GridBagHelper; the header top is the space above a section header.
 */
public class Spacing {
    private final int top;
    private final int left;
    private final int bottom;
    private final int right;
    private final int headerTop;

    public Spacing() {
        this(2, 0, 2, 5, 10);
    }

    public Spacing(int top, int left, int bottom, int right, int headerTop) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.headerTop = headerTop;
    }

    static int getTop(Spacing s) {
        return s.top;
    }

    static int getLeft(Spacing s) {
        return s.left;
    }

    static int getBottom(Spacing s) {
        return s.bottom;
    }

    static int getRight(Spacing s) {
        return s.right;
    }

    static int getHeaderTop(Spacing s) {
        return s.headerTop;
    }
}
