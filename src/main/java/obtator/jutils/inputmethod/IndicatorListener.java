/*
 * Shows or hides a warning indicator beside a text field when its FilteredDocument reports
 * overflow, and creates a gradient FieldHighlighter over the field on each overflow. The indicator
 * is a CardLayout panel right after the field in its parent, switched between the INDICATOR,
 * ANOTHER and NONE cards, or a JLabel taken from the field's INDICATOR client property or from
 * that same next position. applyState finds and caches this target on first use and looks again
 * once the cached component is no longer displayable. setLabelVisible lets other code toggle a
 * secondary label in that card panel without hiding an indicator already on show.
 */
package obtator.jutils.inputmethod;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import obtator.jutils.FieldHighlighter;

public class IndicatorListener extends FieldStateListener {

    /**
     * Positions in the card panel: the label at index 0 carries the ANOTHER_LABEL_KEY flag, and
     * the component at index 1 being visible means its card is on show.
     */
    private final static int SHOWN_INDEX = 1;
    private final static int HIDDEN_INDEX = 0;
    private final static String INDICATOR_CARD = "INDICATOR";
    private static final String ANOTHER_CARD = "ANOTHER";
    private static final String NONE_CARD = "NONE";
    /**
     * Client property holding a Boolean that records whether the secondary label should be shown,
     * so applyState can return to the ANOTHER card after the indicator is hidden.
     */
    private static final String ANOTHER_LABEL_KEY = "ANOTHER_LABEL_VISIBLE";

    private final static int MIN_WIDTH = 200;
    private final static int GRADIENT_STEPS = 10;
    /**
     * Ten colors running from the error border color to white, handed to each FieldHighlighter.
     */
    private final static Color[] GRADIENT_COLORS = FieldHighlighter.createGradient(
	    FieldStateListener.BORDER_COLOR, FieldStateListener.BACKGROUND_COLOR,
	    GRADIENT_STEPS);

    public static JPanel createLabelPanel(final JLabel anotherLabel, final boolean anotherLabelShown) {
	return new IndicatorPanel(anotherLabel, anotherLabelShown, null);
    }

    public static JLabel createLabel(final boolean enabled) {
	return createFieldLabel(null, enabled);
    }

    public static JLabel createFieldLabel(final JTextField field, final boolean enabled) {
	return new InputMethodWarningLabel(field, enabled, null);
    }

    /**
     * A label whose parent is not a JPanel, or whose panel does not use CardLayout while the
     * listeners are enabled, just has its visibility set.
     */
    public static void setLabelVisible(final JLabel label, final boolean visible) {
	JPanel parent;
	final Container parentObj = label.getParent();

	boolean disabled = isDisabled();
	
	parent = (parentObj instanceof JPanel) ? (JPanel) parentObj : null;
	if (parent == null || (!disabled && !(parent.getLayout() instanceof CardLayout))) {
	    label.setVisible(visible);
	} else {
	    final JPanel cardPanel = parent;
	    final CardLayout cardLayout = (CardLayout)cardPanel.getLayout();

	    // If the card at index 1 is not on show, switch straight to ANOTHER or NONE; if it is,
	    // leave it and only record the wish, which applyState reads when the indicator is cleared.
	    if (!(cardPanel.getComponent(IndicatorListener.SHOWN_INDEX).isVisible())) {
		cardLayout.show(cardPanel, visible ? ANOTHER_CARD : NONE_CARD);
		label.putClientProperty(IndicatorListener.ANOTHER_LABEL_KEY,
			Boolean.valueOf(visible));
	    } else {
		label.putClientProperty(IndicatorListener.ANOTHER_LABEL_KEY,
			Boolean.valueOf(visible));
	    }
	    if(disabled) label.putClientProperty(IndicatorListener.ANOTHER_LABEL_KEY,
			Boolean.valueOf(visible));
	    if(disabled) label.setVisible(visible);
	    return;
	}
    }

    /**
     * Targets cached by applyState; when a card panel is found it is used and the label is
     * ignored.
     */
    private JPanel cardPanel;
    private JLabel indicator;

    public IndicatorListener(final JTextField field) {
	super(field);
    }

    @Override
    public void applyState(final boolean isFilterCharPresent) {
    boolean disabled = isDisabled();
	
	if(isFilterCharPresent) new FieldHighlighter(getField(), IndicatorListener.GRADIENT_COLORS,
		IndicatorListener.MIN_WIDTH, IndicatorListener.GRADIENT_STEPS);

	// while disabled only the indicator label is toggled, without any lookup
	if (disabled) {
	    this.indicator.setVisible(isFilterCharPresent);
	    if (isFilterCharPresent) {
		SwingUtilities.getWindowAncestor(getField()).pack();
	    }
	    return;
	}

	// A lookup runs only when neither cached target is still displayable, e.g. after the window
	// holding them has been disposed.
	if (this.cardPanel == null || !this.cardPanel.isDisplayable()) {

	if (this.indicator == null || !this.indicator.isDisplayable()) {
	    // A label stored on the field under INDICATOR is preferred over searching the parent.
	    final JLabel property = (JLabel) getField().getClientProperty(INDICATOR_CARD);
	    if (property != null) {
		this.indicator = property;
	    } else {
		final Container parent = getField().getParent();
		if (parent != null) {
		    // Only the component right after the field is looked at; e.g. children [label, field,
		    // panel] match at i = 1 and take index 2, a CardLayout panel becoming cardPanel and a
		    // JLabel becoming indicator.
		    for (int i = 0; i < parent.getComponentCount(); i++) {
			final Component next = parent.getComponent(i);

			if (next == getField() && i + 1 < parent.getComponentCount()) {
			    final Component possibleCardPanel = parent.getComponent(i + 1);
			    final boolean isPossibleCardPanel = possibleCardPanel instanceof JPanel;
			    if (isPossibleCardPanel && ((JPanel) possibleCardPanel)
				    .getLayout() instanceof CardLayout) {
				this.cardPanel = (JPanel) possibleCardPanel;
				break;
			    }
			    if (possibleCardPanel instanceof JLabel) {
				this.indicator = (JLabel) possibleCardPanel;
			    }
			    break;
			}
		    }
		}
	    }
	}
	}

	if (this.cardPanel != null) {
	    final CardLayout cards = (CardLayout) this.cardPanel.getLayout();

	    if (isFilterCharPresent) {
	    	
		// The window is packed only when an IndicatorPanel reports its indicator as shown.
		cards.show(this.cardPanel, IndicatorListener.INDICATOR_CARD);
		if (this.cardPanel instanceof IndicatorPanel) {
		    if (IndicatorPanel.indicatorShownOf((IndicatorPanel) this.cardPanel)) {
			// getWindowAncestor returns null for a field not yet in a window, so pack is skipped
			// then.
			final Window w = SwingUtilities.getWindowAncestor(getField());
			if (w != null) {
			    w.pack();
			}
		    }
		}
	    } else {
		final JLabel label = ((JLabel) this.cardPanel
			.getComponent(IndicatorListener.HIDDEN_INDEX));
		final Boolean showAnother = (Boolean)label.getClientProperty(IndicatorListener.ANOTHER_LABEL_KEY);

		// After the indicator clears, ANOTHER comes back if the secondary label is visible or its
		// flag is TRUE; e.g. a hidden label with a null flag gives NONE.
		cards.show(
			this.cardPanel,
			label.isVisible() ? ANOTHER_CARD : Boolean.TRUE.equals(showAnother) ? ANOTHER_CARD
				: NONE_CARD);
	    }
	    return;
	}

	if (this.indicator != null) {
	    this.indicator.setVisible(isFilterCharPresent);

	    if (isFilterCharPresent) {
		// Only an InputMethodWarningLabel whose enabled flag is set causes a pack when shown.
		if (this.indicator instanceof InputMethodWarningLabel) {
		    if (InputMethodWarningLabel.enabledOf((InputMethodWarningLabel) this.indicator)) {
			final Window w = SwingUtilities.getWindowAncestor(getField());
			if (w != null) {
			    w.pack();
			}
		    }
		}
	    }
	}
    }
}
