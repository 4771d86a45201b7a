package obtator.trader.common.traverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.Test;

public class TraversalTest {

    static class Hidden extends JPanel implements NonTraversable {
    }

    @Test
    public void walksSubtreesAndMenusButSkipsNonTraversable() {
        JPanel root = new JPanel();
        JPanel inner = new JPanel();
        JLabel label = new JLabel("a");
        inner.add(label);
        JMenu menu = new JMenu("m");
        JMenuItem item = menu.add(new JMenuItem("i"));
        Hidden hidden = new Hidden();
        JLabel hiddenLabel = new JLabel("h");
        hidden.add(hiddenLabel);
        root.add(inner);
        root.add(menu);
        root.add(hidden);
        List<Component> seen = new ArrayList<>();
        ComponentVisitor visitor = new ComponentVisitor() {
            public void visit(Component c) { seen.add(c); }
            public void postVisit(Component c) { }
        };

        Traversal attached = TraverserFactory.attach(visitor, root);
        attached.traverse();
        assertTrue(seen.contains(label) && seen.contains(item));
        assertFalse(seen.contains(hidden) || seen.contains(hiddenLabel));
        // attached: components added later are visited too
        JLabel late = new JLabel("late");
        inner.add(late);
        assertTrue(seen.contains(late));
    }

    @Test
    public void fontScalerSizesComponentsButNotTables() {
        JPanel root = new JPanel();
        JLabel label = new JLabel("a");
        JTable table = new JTable(1, 1);
        root.add(label);
        root.add(table);
        int tableSize = table.getFont().getSize();
        FontScaler scaler = new FontScaler(new ComponentTraversal() {
            public int getFontSize() { return 21; }
            public int getFontSize(Component c) { return 21; }
        });
        TraverserFactory.create(TraverserFactory.ATTACH_OTHER_TYPE, scaler, root).traverse();
        assertEquals(21, label.getFont().getSize());
        assertEquals(tableSize, table.getFont().getSize());
    }
}
