/*
 * Shows two mutually exclusive toggle buttons in one ButtonGroup and recolors them so the selected
 * one gets the toggle background and the selected foreground while the other turns transparent.
 * Subclasses change the look through the protected color and paper-mode hooks. In paper mode the
 * toggles are wrapped in padded flow panels, and the selected one gets a one-pixel bottom rule.
 * Callers register a Runnable with addSelectionListener and use onSelectedChange or selectByText
 * to bring the colors in line with the selection. detach clears the adapters and releases both
 * toggles.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import obtator.jclient.ApplicationContext;
import obtator.trader.common.ComponentFactory;

public class ToggleGroupPanel extends JPanel {
    public static final String SELECTED_BG_COLOR_KEY = "selectedBGColor";
    public static final String TEXT_ONLY_KEY = "textOnly";

    private ModernToggleButton firstToggle;
    private ModernToggleButton secondToggle;
    private ButtonGroup buttonGroup;

    /**
     * Five pixels of bottom padding; BORDER gives the unselected paper-mode toggle this padding
     * without the one-pixel rule the selected toggle gets.
     */
    private static final Border BOTTOM_EMPTY_BORDER = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private static final CompoundBorder BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(), BOTTOM_EMPTY_BORDER
    );

    public JToggleButton getFirstToggle() {
        return firstToggle;
    }

    public JToggleButton getSecondToggle() {
        return secondToggle;
    }

    protected Color getToggleBackground() {
        return UIManager.getColor("LoginToggleButton.background");
    }

    protected Color getTransparentColor() {
        // Alpha 0 makes the unselected toggle's background invisible.
        return new Color(0, 0, 0, 0);
    }

    protected int getGap() {
        return 0;
    }

    protected Color getUnselectedForeground() {
        return UIManager.getColor("LoginToggleButtonunselected.foreground");
    }

    protected Color getSelectedForeground() {
        return isPaperMode()
                ? UIManager.getColor("Label.foreground")
                : UIManager.getColor("LoginToggleButtonselected.foreground");
    }

    /**
     * buildUi calls this during construction, so an override must not depend on fields that a
     * subclass constructor sets.
     */
    protected boolean isPaperMode() {
        return false;
    }

    public ToggleGroupPanel(String firstKey, String secondKey) {
        firstToggle = new ModernToggleButton(this, firstKey, SwingConstants.RIGHT);
        secondToggle = new ModernToggleButton(this, secondKey, SwingConstants.LEFT);

        buildUi();
    }

    public ToggleGroupPanel(String secondKey) {
        // The first toggle starts with an empty key; setLabels can give it a caption later.
        firstToggle = new ModernToggleButton(this, "");
        secondToggle = new ModernToggleButton(this, secondKey);

        buildUi();
    }

    public String getSelectedText() {
        // Falls back to the second toggle's text whenever the first is not selected, including
        // before anything is selected.
        return firstToggle.isSelected() ? firstToggle.getText() : secondToggle.getText();
    }

    public boolean isSecondSelected() {
        return secondToggle.isSelected();
    }

    public void selectByText(String selectedText) {
        // Any text that does not match the first toggle selects the second, and a null argument
        // throws NullPointerException. ButtonGroup.setSelected fires no action event, so colors
        // are updated here and selection listeners do not run.
        if (selectedText.equals(firstToggle.getText())) {
            buttonGroup.setSelected(firstToggle.getModel(), true);
            updateColors(false);
        } else {
            buttonGroup.setSelected(secondToggle.getModel(), true);
            updateColors(true);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // JPanel's constructor can call setFont while installing its UI, before the toggle fields
        // are assigned; this check keeps that early call from failing.
        if (firstToggle == null || secondToggle == null) {
            return;
        }

        firstToggle.setFont(font);
        secondToggle.setFont(font);
    }

    /**
     * A true argument marks the second toggle as selected, as onSelectedChange passes
     * isSecondSelected(); the first toggle is then made transparent with the unselected
     * foreground.
     */
    public void updateColors(boolean isSelectedToggle1) {
        if (isSelectedToggle1) {
            secondToggle.setBackground(getToggleBackground());
            secondToggle.setForeground(getSelectedForeground());
            firstToggle.setForeground(getUnselectedForeground());
            firstToggle.setBackground(getTransparentColor());
            if (isPaperMode()) {
                // In paper mode the selected toggle gets a one-pixel rule in this color above the
                // 5-pixel padding, and the other keeps only the padding.
                Color c = UIManager.getColor("LoginButtonpaper.background");
                secondToggle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, c), BOTTOM_EMPTY_BORDER));
                firstToggle.setBorder(BORDER);
            }
        } else {
            firstToggle.setBackground(getToggleBackground());
            firstToggle.setForeground(getSelectedForeground());
            secondToggle.setForeground(getUnselectedForeground());
            secondToggle.setBackground(getTransparentColor());
            if (isPaperMode()) {
                // When the first toggle is selected, the rule uses the live color instead of the
                // paper color.
                Color c = UIManager.getColor("LoginButtonlive.background");
                firstToggle.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, c), BOTTOM_EMPTY_BORDER));
                secondToggle.setBorder(BORDER);
            }

        }
    }

    public void onSelectedChange() {
        updateColors(isSecondSelected());
    }

    public void setLabels(String labelForButton1, String labelForButton2) {
        firstToggle.setText(labelForButton1);
        secondToggle.setText(labelForButton2);
    }

    private void buildUi() {
        // One row with zero columns gives each child its own column: two toggles normally, or one
        // wrapper panel in paper mode.
        GridLayout layout = new GridLayout(1, 0);

        setLayout(layout);
        if (isPaperMode()) {
            JPanel boxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            boxPanel.setOpaque(false);
            boxPanel.add(wrapWithPadding(firstToggle));
            boxPanel.add(wrapWithPadding(secondToggle));
            boxPanel.add(ComponentFactory.createPaddingSpacer());
            add(boxPanel);
        } else {
            add(firstToggle);
            add(secondToggle);
        }

        setOpaque(false);
        // Grouping the toggles makes selecting one deselect the other; selectByText needs this
        // group.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(firstToggle);
        buttonGroup.add(secondToggle);
    }

    public void addSelectionListener(Runnable runnable) {
        // The same Runnable runs on an action event from either toggle; the event itself is not
        // passed on.
        firstToggle.addActionListener(e -> runForFirst(runnable, e));
        secondToggle.addActionListener(e -> runForSecond(runnable, e));
    }

    private JPanel wrapWithPadding(Component component) {
        // The vertical gap puts five pixels above and below each toggle, and the right border adds
        // ten pixels between the paper-mode pair.
        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        wrapper.add(component);
        wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        wrapper.setOpaque(false);
        return wrapper;
    }


    public void detach() {
        // Adapters are cleared before the toggles are released; in paper mode, colors and borders
        // are then reapplied from the current selection.
        ApplicationContext.getInstance().clearAdapters(firstToggle);
        ApplicationContext.getInstance().clearAdapters(secondToggle);

        ModernToggleButton.release(firstToggle);
        ModernToggleButton.release(secondToggle);

        if (isPaperMode()) {
            onSelectedChange();
        }
    }

    private static void runForSecond(Runnable r, ActionEvent e) {
        r.run();
    }

    private static void runForFirst(Runnable r, ActionEvent e) {
        r.run();
    }
}
