package obtator.jtscomponents;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class ItemPopupMenuTest {

    @Test
    public void removeButtonDropsTheRememberedEntry() {
        MenuItem first = new MenuItem("alice", "alice");
        MenuItem second = new MenuItem("bob", "bob");
        List<MenuItem> removed = new ArrayList<>();
        List<MenuItem> chosen = new ArrayList<>();
        JTextField field = new JTextField(20);
        field.setSize(200, 24);
        ItemPopupMenu popup = new ItemPopupMenu(field, Arrays.asList(first, second), removed::add, chosen::add);

        JPanel rows = ItemPopupMenu.itemPanelOf(popup);
        assertEquals(2, rows.getComponentCount());
        GradientHoverPanel row = (GradientHoverPanel) rows.getComponent(0);
        ((AbstractButton) row.getComponent(0)).doClick();

        assertEquals(Arrays.asList(first), removed);
        assertEquals(Arrays.asList(second), popup.getItems());
        assertEquals(1, rows.getComponentCount());
        assertTrue(chosen.isEmpty());

        new HideAfterRemoveTask(popup, second).run();
        assertEquals(Arrays.asList(second), chosen);
    }
}
