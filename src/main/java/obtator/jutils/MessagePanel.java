/*
 * Panel showing an icon beside a vertically scrolling stack of messages, each drawn by a
 * MessagePane in its own padded row. The messages list mirrors the rows in messageContainer in
 * order, so removing a message rebuilds every row from the list. addMessage is the only place that
 * creates rows and records text. The scroll pane is a MessageScrollPane, which caps its preferred
 * height.
 */
package obtator.jutils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

import obtator.jtscomponents.ConditionalViewport;
import obtator.jtscomponents.plaf.ColorScheme;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.trader.common.UiComponents;

public class MessagePanel extends JPanel {

	private static final int MAX_HEIGHT = 300;

	private final JPanel messageContainer = new JPanel();

	private final Font messageFont;

	private final ArrayList<String> messages = new ArrayList<String>();

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public Collection<String> getMessages() {
		return messages;
	}

	public MessagePanel(final String message, final Icon icon) {
		boolean debugEnabled = AppLog.isDebugEnabled();
		JScrollPane scroller = new MessageScrollPane(this, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// ConditionalViewport makes messageContainer the scrolled view.
		final JViewport viewport = new ConditionalViewport(
				messageContainer, false);
		scroller.setViewport(viewport);

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		add(new JLabel(icon));
		add(Box.createHorizontalStrut(15));
		add(scroller);

		messageContainer.setLayout(new BoxLayout(messageContainer,
				BoxLayout.PAGE_AXIS));
		// This leading spacer sits above the first message; removeMessage adds it back after
		// clearing.
		messageContainer.add(UiComponents.createPaddingSpacer());
		Font f = UIManager.getFont("OptionPane.messageFont");
		// With debug off, falls back to the label font when the look and feel defines no
		// option-pane message font.
		if (!debugEnabled) {
			f = f != null ? f : UIManager.getFont("Label.font");	
		}
		messageFont = f;
		
		
		appendMessage(message);
		
		// When a session exists, logging is switched on unless debug logging is on.
		if (StringUtils.getSession() != null) {
			AppLog.setLoggingEnabled(!debugEnabled);
		}
	}

	/**
	 * Removes the specified message.  If the message
	 * is not found, no action is taken.
	 *
	 * @param id the message text to be removed
	 */
	public void removeMessage(String id) {
		boolean debugEnabled = AppLog.isDebugEnabled();
		ArrayList<String> tempMessages = messages;
		if (!debugEnabled) {
			// Unknown text leaves the panel untouched. ArrayList.remove drops only the first equal
			// entry.
			if (!messages.remove(id)) {
				return;
			}
			messageContainer.removeAll();
			messageContainer.add(UiComponents.createPaddingSpacer());

			// The remaining texts are copied out and the list is cleared, because appendMessage
			// records each text again as it recreates its row. For example, removing "b" from [a,
			// b, c] rebuilds rows a and c, and records them in that order.
			tempMessages = new ArrayList<String>();
		}
		tempMessages.addAll(messages);
		messages.clear();
		for (String msg : tempMessages) {
			appendMessage(msg);
			if(debugEnabled) break;
		}
	}

	/**
	 * Adds the specified message to the current list.
	 *
	 * @param message the message text to add
	 */
	public void appendMessage(String message) {
		addMessage(message, null);
	}
	
	public void addMessage(String message, Map<String, ActionListener> listeners) {
		boolean traceEnabled = AppLog.isTraceEnabled();

		// One-based position of the new row, used to alternate colours with trace on: row 1 gets
		// the alt-row colour and row 2 the normal row colour.
		int idx = messages.size() + 1;

		JTextPane messagePane = new MessagePane( message, listeners );

		messagePane.setEditable(false);
		messagePane.setBorder(null);

		JTextPane pane = messagePane;
		ColorScheme theme = ThemeManager.getInstance();

		Color color;
		if (traceEnabled) {
			pane.setForeground(theme.getForeground());
			// alternate row colors
			color = idx % 2 == 1 ? ThemeManager.getInstance()
					.getAltRowColor() : ThemeManager.getInstance()
					.getRowColor();
		} else {
			// With trace off, every row uses the plain row colour and the foreground is left
			// unchanged.
			color = theme.getRowColor();
		}
		pane.setBackground(color);

		messagePane.setFont(messageFont);

		messageContainer.setBorder(null);
		// Each message sits in its own vertical sub-panel, followed by a padding spacer.
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(messagePane);
		p.add(UiComponents.createPaddingSpacer());
		messageContainer.add(p);
		// The text is recorded after the row is built, so idx above counts only the earlier rows.
		messages.add(message);
	}	
}
