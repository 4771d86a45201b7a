package obtator.jtscomponents.html;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Read-only HTML panes whose links are reported to an ActionListener; the event's command is the
 * link's href.
 */
public class HtmlPaneFactory {
    private static final HtmlPaneFactory INSTANCE = new HtmlPaneFactory();

    public static HtmlPaneFactory getInstance() {
        return INSTANCE;
    }

    public static String wrap(String body) {
        return body != null && body.regionMatches(true, 0, "<html>", 0, 6) ? body : "<html><body>" + body + "</body></html>";
    }

    public static String wrapHtml(String body) {
        return wrap(body);
    }

    public JTextPane createPane(String html, ActionListener linkListener) {
        JTextPane pane = new JTextPane();
        pane.setContentType("text/html");
        pane.setText(wrap(html));
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && linkListener != null) {
                linkListener.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, e.getDescription()));
            }
        });
        return pane;
    }

    public JTextPane createStyledPane(String html, Font font, ActionListener linkListener) {
        JTextPane pane = createPane(html, linkListener);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(font);
        return pane;
    }

    /**
     * Text without a link of its own becomes one link.
     */
    public JTextPane createLinkPane(String text, ActionListener linkListener) {
        return createPane(text.contains("<a ") ? text : "<a href=\"link\">" + text + "</a>", linkListener);
    }
}
