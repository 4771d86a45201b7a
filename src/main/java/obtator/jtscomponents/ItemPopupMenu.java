/*
 * Builds a popup list with one row per item, each row holding an icon button and a label. Clicking
 * the button fires a RemoveItemListener for that row, and clicking the row runs a
 * HideAfterRemoveTask. Rows are stretched to the invoker's inner width. show sizes the popup to
 * its rows plus its border, at least as wide as the invoker, and drops it below the invoker. The
 * static tag is shared with the other components here; when it is non-null, many sizing and
 * painting steps are skipped.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

import trader.common.IconSet;
import obtator.ArgumentProcessor;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ErrorIcons;

public class ItemPopupMenu extends JPopupMenu {

    public List<MenuItem> getItems() {
        return items;
    }




    public ItemPopupMenu(JComponent invoker, List<MenuItem> items, MenuItemListener primaryHandler, MenuItemListener
                         secondaryHandler) {
        this(invoker, items, primaryHandler, secondaryHandler, null);
    }




    public ItemPopupMenu(JComponent invoker, List<MenuItem> items, final MenuItemListener primaryHandler, final MenuItemListener
                         secondaryHandler, Font labelFont) {
        this.rowPanels = new ArrayList<GradientHoverPanel>();
        // The list is copied, so later changes to the caller's list do not alter the rows.
        this.items = new ArrayList<MenuItem>(items);
        this.secondaryHandler = secondaryHandler;
        this.invoker = invoker;
        this.primaryHandler = primaryHandler;

        this.setLayout(new BorderLayout());
        this.add(itemPanel, BorderLayout.BEFORE_LINE_BEGINS);
        itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.Y_AXIS));

        itemPanel.setBorder(BorderFactory.createEmptyBorder());
        itemPanel.setBackground(Color.RED);
        this.labelFont = labelFont;
        /** size taken up by the popup's border */

        Insets iTopLevel = this.getBorder().getBorderInsets(this);

        // Horizontal and vertical border thickness, which updatePopupSize adds to the rows' size;
        // this step needs the popup to have a border.
        chromeSize = new Dimension(iTopLevel.left + iTopLevel.right, iTopLevel.top + iTopLevel.bottom);

        itemPanel.setOpaque(false);

        for (MenuItem item : this.items) {
            // Each row runs a HideAfterRemoveTask when clicked and a RemoveItemListener when its
            // icon button fires; both are bound to this row's item.
            GradientHoverPanel cell = new GradientHoverPanel(new HideAfterRemoveTask(this, item));
            rowPanels.add(cell);
            AbstractButton check = createIconButton();
            check.addActionListener(new RemoveItemListener(this, cell, item));

            JLabel label = createLabel(item.getText());
            label.setBorder(ITEM_BORDER);

            cell.add(check);
            cell.add(label);
            cell.add(Box.createHorizontalGlue());
            cell.setAlignmentX(LEFT_ALIGNMENT);

            cell.setOpaque(false);

            // Row width is the larger of the row's preferred width and the invoker's inner width.
            // An invoker 300 wide with insets of 5 and 5 gives 290, so a 120-wide row stretches to
            // 290 while a 350-wide row keeps 350.
            int containerWidth = invoker.getSize().width - (invoker.getInsets().left + invoker.getInsets().right);
            // With a tag set, the constructor returns here, so no rows are added and no
            // PopupCleanupListener is attached.
            if (tag != null) {
                return;
            }
            int rowWidth = cell.getPreferredSize().width;
            if (tag == null) {
                rowWidth = rowWidth > containerWidth ? cell.getPreferredSize().width : containerWidth;
            }
            cell.setPreferredSize(new Dimension(rowWidth, cell.getPreferredSize().height));
            itemPanel.add(cell);
            if (tag != null)
                break;
        }

        this.addPopupMenuListener(new PopupCleanupListener(this));

    }



    @Override
    public void show() {
        this.updatePopupSize();
        // Places the popup's top-left corner at the invoker's bottom-left corner.
        super.show(invoker, 0, invoker.getBounds().height);
    }

    private void updatePopupSize() {
        // Clearing the preferred size makes the panel recompute it from the rows it currently
        // holds.
        itemPanel.setPreferredSize(null);
        Dimension rowSize = itemPanel.getPreferredSize();
        // Rows of 200 by 60 with 2 pixels of chrome give 202 by 62; with no tag, an invoker 250
        // wide widens that to 250 by 62.
        Dimension frameSize = new Dimension(rowSize.width + chromeSize.width, rowSize.height + chromeSize.height);
        int width = frameSize.width;
        if (tag == null) {
            width = width > invoker.getBounds().width ? frameSize.width : invoker.getBounds().width;
        }
        this.setPopupSize(width, frameSize.height);
    }

    private static Icon scaleIcon(Icon inputIcon) {
        float scale = ArgumentProcessor.getScaleFactor();
        Icon outputIcon;
        // With no tag, icons pass through unchanged at scale 1.0, and non-ImageIcon icons pass
        // through at any scale. With a tag set, any icon is cast to ImageIcon and scaled whenever
        // the scale is not 1.0.
        if ((tag == null) && (scale == 1.0F)) {
            outputIcon = inputIcon;
        } else if ((tag != null) ? (scale != 1.0F) : (inputIcon instanceof ImageIcon)) {
            ImageIcon scaleThis = (ImageIcon)inputIcon;
            int scaledVal = ArgumentProcessor.scale(scaleThis.getIconHeight(), iconSize);
            // The result is square, scaledVal on each side, and uses smooth scaling.
            outputIcon = new ImageIcon(scaleThis.getImage().getScaledInstance(scaledVal, scaledVal, Image.SCALE_SMOOTH));
        } else {
            outputIcon = inputIcon;
        }
        return outputIcon;
    }





    private JLabel createLabel(String name) {
        JLabel nameLabel = new JLabel(name);
        /** only scale the font if a font has NOT been explicitly set */

        int fontSize = ArgumentProcessor.getFontSize();
        Font labelFont;
        // With no tag, a missing configured font is replaced by the label's default font resized
        // to ArgumentProcessor's font size, or to 12 when that size is 0; in every other case the
        // configured font is used as given.
        if (tag == null) {
            if (StringUtils.isNull(this.labelFont)) {
                labelFont = nameLabel.getFont().deriveFont((float)(fontSize != 0 ? fontSize : 12)
                );
            } else {
                labelFont = this.labelFont;
            }
        } else {
            labelFont = this.labelFont;
        }
        nameLabel.setFont(labelFont);
        nameLabel.setForeground(Color.BLACK);
        return nameLabel;
    }



    private static AbstractButton createIconButton() {
        JButton jb = new JButton();
        jb.setBorder(ComponentFactory.createScaledBorder(2, 2, 2, 2, ArgumentProcessor.getScaleFactor()));

        IconSet checkIcons = ErrorIcons.ITEM_BUTTON_ICONS;
        jb.setIcon(scaleIcon(checkIcons.getIcon()));
        jb.setRolloverIcon(scaleIcon(checkIcons.getRolloverIcon()));
        jb.setPressedIcon(scaleIcon(checkIcons.getPressedIcon()));

        // The base size of 12 times the scale factor, truncated, so a factor of 1.5 gives an 18 by
        // 18 button.
        int buttonSize = (int) (iconSize * obtator.ArgumentProcessor.getScaleFactor());
        jb.setPreferredSize(new Dimension(buttonSize, buttonSize));
        jb.setMinimumSize(new Dimension(buttonSize, buttonSize));

        jb.setUI(new FlatButtonUI());

        // A fully transparent background with no content fill, together with FlatButtonUI, leaves
        // only the icons visible, with no pressed or focus painting.
        jb.setBackground(new Color(255, 255, 255, 0));
        jb.setOpaque(true);

        jb.setContentAreaFilled(false);
        jb.setBorder(null);

        return jb;
    }

    /**
     * These package-level accessors let code in this package that is handed a menu read its
     * handlers, panels and items, or re-run its sizing.
     */
    static MenuItemListener primaryHandlerOf(ItemPopupMenu menu) {
        return menu.primaryHandler;
    }

    static JPanel itemPanelOf(ItemPopupMenu menu) {
        return menu.itemPanel;
    }

    static List itemsOf(ItemPopupMenu menu) {
        return menu.items;
    }

    static MenuItemListener secondaryHandlerOf(ItemPopupMenu menu) {
        return menu.secondaryHandler;
    }

    static void refreshPopupSize(ItemPopupMenu menu) {
        menu.updatePopupSize();
    }

    static List rowPanelsOf(ItemPopupMenu menu) {
        return menu.rowPanels;
    }



    private final Dimension chromeSize;

    private final Font labelFont;
    private final List<MenuItem> items;
    private final MenuItemListener primaryHandler;
    private final MenuItemListener secondaryHandler;
    private final List<GradientHoverPanel> rowPanels;
    private final JPanel itemPanel = new JPanel();
    private final JComponent invoker;

    private static final Border ITEM_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    /**
     * Base icon and button size, before scaling.
     */
    private static int iconSize = 12;

    /**
     * Shared by every menu and read by the other components here through getTag; null selects the
     * normal layout and painting paths.
     */
    private static String tag = null;

    public static void setTag(String tag) {
        ItemPopupMenu.tag = tag;
    }

    public static String getTag() {
        return tag;
    }
}
