package obtator.jtscomponents;

/**
 * One entry of an ItemPopupMenu: the text shown and the value it stands for.
 */
public class MenuItem {
    private final String text;
    private final String value;

    public MenuItem(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
