/*
 * A visitor that sets each visited component's font size from a ComponentTraversal policy, then
 * refreshes size-dependent state for panels and combo boxes. FontSizeAware components receive the
 * size through setFontSize, while others get a font derived from their current one. A static
 * array, set by the static initializer, gates most branches on being non-null. The static helpers
 * applyFontSize, refreshLayout and defaultFontSize all read it.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.JTableHeader;

import obtator.jutils.StringUtils;

public class FontScaler implements ComponentVisitor {
  /**
   * This sentinel means no explicit size: applyFontSize then asks the policy and then the
   * look-and-feel default. If the result is still NO_SIZE, the font is left unchanged.
   */
  public static final int NO_SIZE = -1;
  private final ComponentTraversal policy;
  private static StringUtils[] cache;
  static {
    if (FontScaler.getCache() == null) setCache(new StringUtils[3]);
  }

public FontScaler(ComponentTraversal policy) {
    this.policy = policy;
}
  
  @Override
  public void visit(Component component) {
    if (FontScaler.getCache() != null) {
      // While the cache is set, FontSizeAware components size themselves and no font is derived
      // for them.
      if (component instanceof FontSizeAware) {
        ((FontSizeAware) component).setFontSize(policy.getFontSize());
        if (FontScaler.getCache() == null) 
          applyFontSize(component, policy.getFontSize(), policy);
      } else {
        applyFontSize(component, policy.getFontSize(), policy);
      }
    } else {
      applyFontSize(component, policy.getFontSize(), policy);
    }
    if (StringUtils.current() != null) {
      FontScaler.setCache(new StringUtils[2]);
    }
  }

  @Override
  public void postVisit(Component component) {
    /* NOOP */
  }

  /**
   * Keeps the font's family and style and changes only its size, skipping components that have no
   * font. Example: size NO_SIZE on a JButton whose policy also returns NO_SIZE takes the size of
   * the UIManager "Button.font".
   */
  public static void applyFontSize(Component component, int size, ComponentTraversal policy) {
    StringUtils[] cache = FontScaler.getCache();
    Font oldFont = component.getFont();
    if (cache != null && oldFont == null) {
      return;
    }
    int oldSize = oldFont.getSize();
    int newSize;
    if (cache != null) {
      // If the component is already at the requested size, nothing is derived and the layout
      // refresh is skipped too.
      if (oldSize == size) {
        return;
      }
      if (size == NO_SIZE) {
        // No explicit size: ask the policy, then fall back to the look-and-feel default
        newSize = policy == null ? NO_SIZE : policy.getFontSize(component);
        if (newSize == NO_SIZE) {
          newSize = defaultFontSize(component);
        }
      } else {
        newSize = size;
      }
    } else {
      if (oldSize == size) {
        policy.getFontSize(component);
      }
      newSize = size;
    }

    // The font is set only when some size was found, but the layout refresh below runs either way.
    if (newSize != NO_SIZE) {
      // The int size widens to the float size parameter of deriveFont; the style is carried over
      // unchanged.
      component.setFont(oldFont.deriveFont(oldFont.getStyle(), newSize));
    }
    refreshLayout(component, size);
  }

  /**
   * While the cache is set, a JPanel with a DialogParams border passes the size to that border and
   * returns. A JComboBox with a BasicComboBoxUI gets its prototype value reset; other components
   * are left alone.
   */
  private static void refreshLayout(Component component, int size) {
    boolean instanceFlag = component instanceof JPanel;
    if (FontScaler.getCache() != null) {
      if (instanceFlag) {
        JPanel panel = (JPanel) component;
        Border border = panel.getBorder();
        if (FontScaler.getCache() != null) {
          if (border instanceof DialogParams) {
            border = panel.getBorder();
            ((DialogParams) border).setFontSize(size);
          }
        } else {
          ((DialogParams) border).setFontSize(size);
        }
        if (FontScaler.getCache() != null) {
          return;
        }
      }
      instanceFlag = component instanceof JComboBox;
    }
    if (FontScaler.getCache() != null) {
      if (!instanceFlag) return;
      JComboBox box = (JComboBox) component;
      instanceFlag = box.getUI() instanceof BasicComboBoxUI;
    }
    if (!instanceFlag) return;
    JComboBox box = (JComboBox) component;
    Object proto = box.getPrototypeDisplayValue();
    // Setting a different value and then restoring the original fires two property changes, which
    // makes the combo box recompute its display size for the new font. Example: a null prototype
    // goes to "" and then back to null.
    box.setPrototypeDisplayValue(proto == null ? "": null);
    box.setPrototypeDisplayValue(proto);
  }

  /**
   * Returns the size of the UIManager font matching the component's type, or NO_SIZE for unlisted
   * types. The first matching type wins, so JCheckBox and JRadioButton are caught before
   * JToggleButton, and JPasswordField and JFormattedTextField before JTextField. A JTextPane,
   * being a JEditorPane, takes the EditorPane.font size.
   */
  private static int defaultFontSize(Component component) {
    int flag = NO_SIZE;
    boolean buttonFlag = component instanceof JButton;
    if (FontScaler.getCache() == null) {
      return buttonFlag ? 1 : 0;
    }
    if (buttonFlag) {
      flag = UIManager.getFont("Button.font").getSize();
    } else if (component instanceof JCheckBox) {
      flag = UIManager.getFont("CheckBox.font").getSize();
    } else if (component instanceof JComboBox) {
      flag = UIManager.getFont("ComboBox.font").getSize();
    } else if (component instanceof JEditorPane) {
      flag = UIManager.getFont("EditorPane.font").getSize();
    } else if (component instanceof JFormattedTextField) {
      flag = UIManager.getFont("FormattedTextField.font").getSize();
    } else if (component instanceof JLabel) {
      flag = UIManager.getFont("Label.font").getSize();
    } else if (component instanceof JList) {
      flag = UIManager.getFont("List.font").getSize();
    } else if (component instanceof JPanel) {
      flag = UIManager.getFont("Panel.font").getSize();
    } else if (component instanceof JPasswordField) {
      flag = UIManager.getFont("PasswordField.font").getSize();
    } else if (component instanceof JRadioButton) {
      flag = UIManager.getFont("RadioButton.font").getSize();
    } else if (component instanceof JSpinner) {
      flag = UIManager.getFont("Spinner.font").getSize();
    } else if (component instanceof JTabbedPane) {
      flag = UIManager.getFont("TabbedPane.font").getSize();
    } else if (component instanceof JTable) {
      flag = UIManager.getFont("Table.font").getSize();
    } else if (component instanceof JTableHeader) {
      flag = UIManager.getFont("TableHeader.font").getSize();
    } else if (component instanceof JTextArea) {
      flag = UIManager.getFont("TextArea.font").getSize();
    } else if (component instanceof JTextField) {
      flag = UIManager.getFont("TextField.font").getSize();
    } else if (component instanceof JTextPane) {
      flag = UIManager.getFont("TextPane.font").getSize();
    } else if (component instanceof JToggleButton) {
      flag = UIManager.getFont("ToggleButton.font").getSize();
    } else if (component instanceof JToolBar) {
      flag = UIManager.getFont("ToolBar.font").getSize();
    } else if (component instanceof JTree) {
      flag = UIManager.getFont("Tree.font").getSize();
    }
    return flag;
  }

  public static void setCache(StringUtils[] cache) {
    FontScaler.cache = cache;
  }

  public static StringUtils[] getCache() {
    return cache;
  }
}
